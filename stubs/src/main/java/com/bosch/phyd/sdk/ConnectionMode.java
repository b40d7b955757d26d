/* Stand-in for the driving sensor's SDK (not available): the mode a connection is opened in. */
package com.bosch.phyd.sdk;

public enum ConnectionMode {
    COMBINED(0x01, "Combined"),
    DEVICE_MANAGEMENT(0x02, "Device management");

    private final int mValue;
    private final String mStringValue;

    ConnectionMode(int value, String stringValue) {
        mValue = value;
        mStringValue = stringValue;
    }

    int getValue() {
        return mValue;
    }

    public String getStringValue() {
        return mStringValue;
    }
}
