/*
 * Base screen that its subclasses extend. On creation it logs a page event, registers an
 * in-process broadcast receiver for the action "ACTION_ORG_BRANCHES_DOWNLOADED" and takes the
 * analytics Tracker from the application object. On each resume it reports a screen view, under
 * the runtime subclass's simple name, to that Tracker and to Firebase. As a geofence listener it
 * posts an ongoing notification that opens the dashboard. It also sends the user to the app's
 * system settings when permission request 6 or 108 is refused, and it fixes the context locale to
 * "en" before any resources load.
 */
package com.torbedex.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torbedex.geofence.GeofenceHandler;
import com.torbedex.receivers.SyncServiceReceiver;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Constant;
import com.torbedex.utils.LocaleHelper;
import com.torbedex.utils.Log;

public class BaseActivity extends AppCompatActivity implements GeofenceHandler.GeofenceListener {
    private String TAG = "BaseActivity";
    /**
     * Both fields are set in registerOrgBranchesReceiver and kept so that onDestroy can unregister
     * the exact receiver instance that onCreate registered.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private SyncServiceReceiver mSyncServiceReceiver;

    /**
     * Assigned in onCreate and read in onResume, which the activity lifecycle always runs after
     * onCreate.
     */
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("onCreate", "onCreate");
        // A VmPolicy built with no detections enabled applies to the whole process, not just this
        // activity, and replaces any VM policy set earlier.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        BaseLogAnalyticsEvents.createPageEvent(this);
        Log.d(TAG, "this instanceof BaseActivity" + (this instanceof BaseActivity));
        registerOrgBranchesReceiver();

        // Obtain the shared Tracker instance.
        CallAmbulance application = (CallAmbulance) getApplication();
        tracker = application.getDefaultTracker();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before registerOrgBranchesReceiver ran, so
        // unregisterReceiver is never called on a receiver that was not registered.
        if (mLocalBroadcastManager != null)
            mLocalBroadcastManager.unregisterReceiver(mSyncServiceReceiver);
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this process through the same
     * manager, and this filter passes only that single action.
     */
    private void registerOrgBranchesReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ORG_BRANCHES_DOWNLOADED");
        mSyncServiceReceiver = new SyncServiceReceiver(this);
        mLocalBroadcastManager.registerReceiver(mSyncServiceReceiver, filter);
    }

    @Override
    public void onSuccessListener() {

        // TaskStackBuilder adds the dashboard's declared parent activities, so Back from the
        // notification's target walks up that chain instead of leaving the app.
        Intent resultIntent = new Intent(getApplicationContext(), G1DashBoardActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(G1DashBoardActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent and
        // refresh its contents; FLAG_IMMUTABLE stops the receiving side from changing the intent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "g1-callambulance");

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mBuilder.setSmallIcon(R.drawable.icon_notification);
        mBuilder.setColor(Color.rgb(255, 0, 0));
        // An ongoing notification cannot be swiped away by the user.
        mBuilder.setOngoing(true);
        mBuilder.setContentTitle(getString(R.string.notification_title_exhibition));
        mBuilder.setContentText(getString(R.string.notification_content_text_exhibition));
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setSound(notificationSound);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(getString(R.string.notification_title_exhibition));
        bigStyle.setSummaryText(getString(R.string.notification_content_text_exhibition));
        bigStyle.bigText(getString(R.string.notification_summary_txt_exhibition));
        bigStyle.setBuilder(mBuilder);

        mBuilder.setStyle(bigStyle);

        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later, a notification whose channel does not exist is not shown. The
        // channel id therefore has to match the "g1-callambulance" id given to the builder.
        // Creating an existing channel again makes no new channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifyMgr.createNotificationChannel(new NotificationChannel("g1-callambulance", Constant.name,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Id 0 is fixed, so a later success replaces the earlier notification instead of adding a
        // second one.
        mNotifyMgr.notify(0, mBuilder.build());
    }

    @Override
    public void onFailureListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResume", "onResume");
        // Only IllegalArgumentException is caught here; any other exception from the analytics
        // calls goes up to the caller.
        try {
            tracker.setScreenName(this.getClass().getSimpleName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CallAmbulance.getAppContext());
            mFirebaseAnalytics.setCurrentScreen(this, this.getClass().getSimpleName(), null /* class override */);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Opens this app's system details page, where the user can switch permissions on; the URI has
     * the form "package:" followed by this app's package name.
     */
    private void launchSettingPermissionScreen() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            super.onStop();
        }
    }


    /**
     * Only request codes 6 and 108 are handled, and for each only the first result is read; an
     * empty permissions array, as delivered when the request is interrupted, is skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // For code 6 the settings screen opens only when the call permission was refused.
            case 6:
                if (permissions.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AppUtil.showToast(this, getString(R.string.switch_on_call_permission));
                    launchSettingPermissionScreen();
                }
                break;

            // Code 108 behaves like code 6 but shows a short toast about the contacts permission
            // before opening settings.
            case 108:
                if (permissions.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AppUtil.showToastShort(this, getString(R.string.grant_contacts_permission));
                    launchSettingPermissionScreen();
                }
                break;
        }
    }

    /**
     * The wrapped context sets the locale before the activity creates its resources, so every
     * subclass shows resources for "en" whatever the device language is.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }
}
