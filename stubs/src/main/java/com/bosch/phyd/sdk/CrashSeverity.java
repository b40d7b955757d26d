/* Stand-in for the driving sensor's SDK (not available): how heavy a crash the sensor reports. */
package com.bosch.phyd.sdk;

public enum CrashSeverity {
    NONE(0),
    START(1),
    SMALL(2),
    MEDIUM(3),
    MASSIVE(4);

    private final int mValue;

    CrashSeverity(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
