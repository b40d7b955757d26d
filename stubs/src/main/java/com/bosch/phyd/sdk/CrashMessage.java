/* Stand-in for the driving sensor's SDK (not available): one message of a crash event. */
package com.bosch.phyd.sdk;

public class CrashMessage {
    private final int mEventId;
    private final int mNumberInCrashEvent;
    private final int mCrashIndex;
    private final CrashSeverity mCrashSeverity;

    CrashMessage(int eventId, int numberInCrashEvent, int crashIndex, CrashSeverity crashSeverity) {
        mEventId = eventId;
        mNumberInCrashEvent = numberInCrashEvent;
        mCrashIndex = crashIndex;
        mCrashSeverity = crashSeverity;
    }

    public int getEventId() {
        return mEventId;
    }

    public int getNumberInCrashEvent() {
        return mNumberInCrashEvent;
    }

    public int getCrashIndex() {
        return mCrashIndex;
    }

    public CrashSeverity getCrashSeverity() {
        return mCrashSeverity;
    }
}
