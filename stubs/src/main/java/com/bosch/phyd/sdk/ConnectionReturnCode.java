/* Stand-in for the driving sensor's SDK (not available): the return code of the sensor's connection acknowledgement. */
package com.bosch.phyd.sdk;

public enum ConnectionReturnCode {
    ACCEPTED(0x00),
    REFUSED(0x01),
    CONNECTION_ERROR(0xC0),
    UNKNOWN(0x100);

    private final int mValue;

    ConnectionReturnCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Values without a constant give UNKNOWN.
     */
    static ConnectionReturnCode getByValue(int value) {
        for (ConnectionReturnCode code : values()) {
            if (code.mValue == value) {
                return code;
            }
        }
        return UNKNOWN;
    }
}
