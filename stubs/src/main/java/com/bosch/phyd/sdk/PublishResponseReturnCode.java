/* Stand-in for the driving sensor's SDK (not available): why the sensor refused a firmware update. */
package com.bosch.phyd.sdk;

public enum PublishResponseReturnCode {
    INVALID_BINARY_CHECKSUM(0xF1),
    OLD_SOFTWARE(0xF2),
    VERIFICATION_FAILED(0xF3),
    OTHER_ERROR(0x100);

    private final int mValue;

    PublishResponseReturnCode(int value) {
        mValue = value;
    }

    public int getReturnCodeAsInt() {
        return mValue;
    }
}
