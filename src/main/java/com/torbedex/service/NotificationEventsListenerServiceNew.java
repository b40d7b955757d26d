/*
 * Handles button taps from the app's notifications, which arrive as start intents carrying a view
 * id in the integer extra "KEY_1". onStartCommand matches that id and takes one of two paths. The
 * icon buttons log an analytics event, dismiss notification 101 and open the dashboard on the
 * screen named by "goTo". The incident actions dismiss notification 1234, stop speech and cancel
 * the ProcessTimerReceiver alarm; accept then also runs loadEmergencyFlow. Speech is stopped again
 * in onDestroy, which follows the delayed self-stop set up in onCreate.
 */
package com.torbedex.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.com.g1health.Emergency.EmergencyActivity;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.receivers.ProcessTimerReceiver;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;

public class NotificationEventsListenerServiceNew extends Service {


    @Override
    public void onCreate()
    {
        super.onCreate();
        // The service stops itself five seconds after creation
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, 5000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky service that the system restarts is handed a null intent, so nothing is
        // dispatched in that case.
        if(intent!=null)
        {
            String str = "";
            str += intent.getIntExtra("KEY_1", 0);

            // A missing extra reads as 0. Generated resource ids are nonzero, so it falls through
            // to default and does nothing.
            switch (intent.getIntExtra("KEY_1", 0)) {
                // Every icon case runs the same steps and differs only in the event name and the
                // "goTo" value. Both icon3 and icon4 open "Add_Edit_EHR".
                case R.id.icon1:

                    BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "STICKY_EMERGENCY_CONTACT_CLICKED");
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(101);
                    // Collapses the notification shade so the activity opened next is visible.
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    // FLAG_ACTIVITY_NEW_TASK is required because a Service context has no task to
                    // start an activity into.
                    startActivity(new Intent(getApplicationContext(), G1DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("goTo","Care_Team"));
                    break;

                case R.id.icon2:
                    BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "STICKY_BLOOD_GROUP_CLICKED");
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(101);
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    startActivity(new Intent(getApplicationContext(), G1DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("goTo","Edit_Profile"));
                    break;

                case R.id.icon3:

                    BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "STICKY_EHR_DETAILS_CLICKED");
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(101);
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    startActivity(new Intent(getApplicationContext(), G1DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("goTo","Add_Edit_EHR"));
                    break;

                case R.id.icon4:

                    BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "STICKY_EMERGENCY_PROVIDER_CLICKED");
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(101);
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    startActivity(new Intent(getApplicationContext(), G1DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("goTo","Add_Edit_EHR"));
                    break;

                case R.id.icon5:
                    BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "STICKY_INSURANCE_CLICKED");
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(101);
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    startActivity(new Intent(getApplicationContext(), G1DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("goTo","Insurance_List"));
                    break;

                // The incident-details, accept and reject cases share the same teardown of the
                // incident notification, speech and timer alarm.
                case R.id.ll_incident_details:

                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1234);
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    AppUtil.stopTTS();
                    Intent intent1 = new Intent(getApplicationContext(), ProcessTimerReceiver.class);
                    // AlarmManager.cancel only removes an alarm whose PendingIntent matches this
                    // one: same component, no action or data, and request code 0. These arguments
                    // must stay in step with wherever that alarm is scheduled.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent1, 0);
                    AlarmManager am = (AlarmManager) getSystemService(NotificationEventsListenerServiceNew.ALARM_SERVICE);
                    am.cancel(pendingIntent);
                    break;

                case R.id.nt_accept_emergency:

                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1234);
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    AppUtil.stopTTS();
                    Intent intent2 = new Intent(getApplicationContext(), ProcessTimerReceiver.class);
                    PendingIntent pendingIntent1 = PendingIntent.getBroadcast(getApplicationContext(), 0, intent2, 0);
                    AlarmManager am1 = (AlarmManager) getSystemService(NotificationEventsListenerServiceNew.ALARM_SERVICE);
                    am1.cancel(pendingIntent1);

                    // This runs after the timer alarm is cancelled, so the emergency screen opens
                    // without the timer still pending.
                    loadEmergencyFlow();
                    break;

                case R.id.nt_reject_emergency:

                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1234);
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    AppUtil.stopTTS();
                    Intent intent3 = new Intent(getApplicationContext(), ProcessTimerReceiver.class);
                    PendingIntent pendingIntent3 = PendingIntent.getBroadcast(getApplicationContext(), 0, intent3, 0);
                    AlarmManager am3 = (AlarmManager) getSystemService(NotificationEventsListenerServiceNew.ALARM_SERVICE);
                    am3.cancel(pendingIntent3);
                    break;

                default:
                    break;
            }
        }

        // The base Service return value asks for a sticky restart, which is how the null-intent
        // case above can arise.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void loadEmergencyFlow() {
        // The boolean is written with apply, so it is committed asynchronously while the activity
        // launch proceeds.
        CommonUtils.getSP(getApplicationContext()).edit().putBoolean("iotTriggered", true).apply();

        // The table cleanup and the activity launch both use the context from
        // CallAmbulance.getAppContext rather than the service's own context.
        DatabaseHandler.dbInit(CallAmbulance.getAppContext()).deleteUsersNotInEmergencyFromEmergencyTbl();

        Intent intent = new Intent(CallAmbulance.getAppContext(), EmergencyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CallAmbulance.getAppContext().startActivity(intent);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops any speech still playing, including when the delayed self-stop from onCreate ends
        // the service.
        AppUtil.stopTTS();
    }
}
