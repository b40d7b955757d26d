package com.torbedex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;
import com.torbedex.activity.WidgetDialog;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;

/**
 * Keeps the emergency raised for the "patientId" extra in an ongoing foreground notification
 * while it lasts. A tap on the notification opens WidgetDialog to revoke it; WidgetDialog stops
 * this service once no user is left in an emergency.
 */
public class ServiceEmergencyStepsBroadCasterNew extends Service {

    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    private static final String CHANNEL_ID = "g1-callambulance";
    private static final int NOTIFICATION_ID = 1235;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !ACTION_START_FOREGROUND_SERVICE.equals(intent.getAction())) {
            return START_NOT_STICKY;
        }
        long patientId = intent.getLongExtra("patientId", 0);
        CommonUtils.getSP(this).edit().putLong("Widget_PatientId", patientId).apply();
        String name = "";
        PatientUserVO patientUserVO = DatabaseHandler.dbInit(getApplicationContext()).getProfile(patientId);
        if (patientUserVO != null && patientUserVO.getFirstName() != null) {
            name = patientUserVO.getFirstName();
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, Constant.name,
                    NotificationManager.IMPORTANCE_HIGH));
        }
        PendingIntent revokeIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, WidgetDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(getString(R.string.emergency_in_progress))
                .setContentText(getString(R.string.widget_emergency_of, name))
                .setOngoing(true)
                .setContentIntent(revokeIntent)
                .build();
        try {
            startForeground(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            Log.e("ServiceEmergencyStepsBroadCasterNew", "Not in foreground: " + e.getMessage());
            manager.notify(NOTIFICATION_ID, notification);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
