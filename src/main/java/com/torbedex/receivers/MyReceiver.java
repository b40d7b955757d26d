/*
 * Relays broadcasts with the action com.torbedex.receivers.AN_INTENT to
 * NotificationEventsListenerService, copying the action and the gcmMessageVO extra into a work
 * intent; other actions are ignored.
 */
package com.torbedex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedex.VO.GcmMessageVO;
import com.torbedex.service.NotificationEventsListenerService;

public class MyReceiver extends BroadcastReceiver {

    public MyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.torbedex.receivers.AN_INTENT")){
            // The extra is passed on unchanged, so a missing one arrives at the service as null.
            GcmMessageVO gcmMessageVO = (GcmMessageVO) intent.getSerializableExtra("gcmMessageVO");


            Intent intentNew = new Intent(context, NotificationEventsListenerService.class);
            intentNew.setAction(intent.getAction());
            intentNew.putExtra("gcmMessageVO", gcmMessageVO);
            NotificationEventsListenerService.enqueueWork(context, intentNew);
        }

    }

}
