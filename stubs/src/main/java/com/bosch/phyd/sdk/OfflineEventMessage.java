/* Stand-in for the driving sensor's SDK (not available): a driving event the sensor stored while no phone was connected. */
package com.bosch.phyd.sdk;

public class OfflineEventMessage {
    private final DrivingEventType mEventType;
    private final int mEventHeaviness;
    private final int mNumberOfPowerCycles;
    private final String mTimeStamp;

    OfflineEventMessage(DrivingEventType eventType, int eventHeaviness, int numberOfPowerCycles, String timeStamp) {
        mEventType = eventType;
        mEventHeaviness = eventHeaviness;
        mNumberOfPowerCycles = numberOfPowerCycles;
        mTimeStamp = timeStamp;
    }

    public DrivingEventType getEventType() {
        return mEventType;
    }

    public int getEventHeaviness() {
        return mEventHeaviness;
    }

    /**
     * Power cycles of the sensor since the event was stored.
     */
    public int getNumberOfPowerCycles() {
        return mNumberOfPowerCycles;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }
}
