/*
 * Passes calendar-event broadcasts on to NotificationService's work queue in a new intent that
 * carries the same action and a copy of all the extras.
 */
package com.torbedex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torbedex.services.NotificationService;

/**
 * Forwards received calendar event broadcasts to NotificationService.
 */

public class CalendarEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no extras are dropped, and nothing is queued for them.
        if (intent.getExtras() != null) {

            Log.e("onReceive" ,  "CalendarEventReceiver Action : " + intent.getAction() );


            Intent serviceIntent = new Intent(context, NotificationService.class);
            serviceIntent.setAction(intent.getAction());
            serviceIntent.putExtras(intent.getExtras());
            NotificationService.enqueueWork(context.getApplicationContext(), serviceIntent);
        }
    }
}
