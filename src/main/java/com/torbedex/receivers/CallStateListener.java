package com.torbedex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.torbedex.utils.Log;

import java.util.Date;

/**
 * Turns phone-state broadcasts into call started, ended and missed callbacks. State lives in
 * static fields so it carries over between receiver instances.
 */
public class CallStateListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        String phoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // Unrecognised state strings fall back to IDLE. EXTRA_STATE must be present, because
        // state.equals dereferences it.
        int stateCode = TelephonyManager.CALL_STATE_IDLE;

        if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            stateCode = TelephonyManager.CALL_STATE_IDLE;
        }
        else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            stateCode = TelephonyManager.CALL_STATE_OFFHOOK;
        }
        else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            stateCode = TelephonyManager.CALL_STATE_RINGING;
        }

        onCallStateChanged(context, stateCode, phoneNumber);
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number, Date start){

        Log.e("@@@@", "onIncomingCallStarted" );
    }

    protected void onOutgoingCallStarted(Context ctx, String number, Date start){}

    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end){}

    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end){}

    protected void onMissedCall(Context ctx, String number, Date start){}

    //Deals with actual events
    public void onCallStateChanged(Context context, int state, String number) {
        // A repeated broadcast of the same state is ignored, so each transition fires at most one
        // callback.
        if(lastState == state){
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                callStartTime = new Date();
                // savedNumber is set only here. Outgoing and end callbacks get the number from the
                // last ringing call, or null if none rang yet.
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
                if(lastState != TelephonyManager.CALL_STATE_RINGING){
                    isIncoming = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }

                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if(lastState == TelephonyManager.CALL_STATE_RINGING){
                    //Ring but no pickup-  a miss
                    onMissedCall(context, savedNumber, callStartTime);
                }
                else if(isIncoming){
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                else{
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }
        // Updated after the switch, so the cases above compare against the previous state.
        lastState = state;
    }

    private static String savedNumber;

    //Incoming call-  goes from IDLE to RINGING when it rings, to OFFHOOK when it's answered, to IDLE when its hung up
    //Outgoing call-  goes from IDLE to OFFHOOK when it dials out, to IDLE when hung up
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;

}
