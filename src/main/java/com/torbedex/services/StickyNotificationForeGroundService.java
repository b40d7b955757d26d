package com.torbedex.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.service.NotificationEventsListenerServiceNew;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Constant;

/**
 * Keeps the sticky notification (id 101) up to date. For the emergency preparedness action it
 * shows the preparedness score with shortcuts to the missing steps, handled by
 * NotificationEventsListenerServiceNew, and removes the notification once the score is 100. For
 * the complete registration action it asks the user to finish the profile.
 */
public class StickyNotificationForeGroundService extends Service {

    public static final String ACTION_EMERGENCY_PREPAREDNESS = "com.torbedex.activity.stickyforegroundservice.action.emergencypreparedness";
    public static final String ACTION_COMPLETE_REGISTRATION = "com.torbedex.activity.stickyforegroundservice.action.completeregistration";
    private static final String CHANNEL_ID = "g1-callambulance";
    private static final int NOTIFICATION_ID = 101;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, Constant.name,
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notification)
                .setOngoing(true);
        if (ACTION_EMERGENCY_PREPAREDNESS.equals(action)) {
            int score = AppUtil.getEmergencyPreparednessStatus(getApplicationContext());
            if (score >= 100) {
                manager.cancel(NOTIFICATION_ID);
                stopSelf(startId);
                return START_NOT_STICKY;
            }
            builder.setContentTitle(getString(R.string.sticky_preparedness_title, score))
                    .setContentText(getString(R.string.sticky_preparedness_text))
                    .setContentIntent(dashboardIntent("Care_Team"))
                    .addAction(0, getString(R.string.sticky_action_care_team), stepIntent(R.id.icon1))
                    .addAction(0, getString(R.string.sticky_action_blood_group), stepIntent(R.id.icon2))
                    .addAction(0, getString(R.string.sticky_action_health_record), stepIntent(R.id.icon3));
        } else if (ACTION_COMPLETE_REGISTRATION.equals(action)) {
            builder.setContentTitle(getString(R.string.sticky_registration_title))
                    .setContentText(getString(R.string.sticky_registration_text))
                    .setContentIntent(dashboardIntent("Edit_Profile"));
        } else {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        manager.notify(NOTIFICATION_ID, builder.build());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private PendingIntent dashboardIntent(String goTo) {
        Intent intent = new Intent(this, G1DashBoardActivity.class).putExtra("goTo", goTo)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, goTo.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * NotificationEventsListenerServiceNew picks the step by the view id in "KEY_1".
     */
    private PendingIntent stepIntent(int viewId) {
        Intent intent = new Intent(this, NotificationEventsListenerServiceNew.class).putExtra("KEY_1", viewId);
        return PendingIntent.getService(this, viewId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
