/*
 * Forwards lifecycle events to a CallAmbulance.AppLifecycleObserver. ON_CREATE calls onAppStarted,
 * ON_START calls onAppMovedToForeGround and ON_STOP calls onAppMovedToBackground, and any other
 * event does nothing. When a MethodCallsLogger is passed, each call runs only if its approveCall
 * returns true.
 */
package com.torbedex.activity;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class CallAmbulance_AppLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
    /**
     * Every forwarded call goes to this observer, which is fixed at construction.
     */
    final CallAmbulance.AppLifecycleObserver mReceiver;

    CallAmbulance_AppLifecycleObserver_LifecycleAdapter(CallAmbulance.AppLifecycleObserver receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The any-event pass returns at once, because no receiver method is mapped to every event.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onAppMovedToForeGround", 1)) {
                mReceiver.onAppMovedToForeGround();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onAppMovedToBackground", 1)) {
                mReceiver.onAppMovedToBackground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("onAppStarted", 1)) {
                mReceiver.onAppStarted();
            }
            return;
        }
    }
}
