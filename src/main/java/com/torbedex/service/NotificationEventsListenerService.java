package com.torbedex.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

/**
 * Handles a tap on a push notification (the "gcmMessageVO" extra): the tap is logged and the
 * screen of the message is opened, the same way MyFirebaseMessagingService's
 * OnClickPendingIntentReceiver does it. Work is enqueued from MyReceiver, or the service is
 * started by the notification's PendingIntent below Android O.
 */
public class NotificationEventsListenerService extends JobIntentService {

    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NotificationEventsListenerService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        if (intent.getSerializableExtra("gcmMessageVO") == null) {
            return;
        }
        // The receiver shows toasts, so it runs on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new MyFirebaseMessagingService.OnClickPendingIntentReceiver().onReceive(getApplicationContext(), intent);
            }
        });
    }
}
