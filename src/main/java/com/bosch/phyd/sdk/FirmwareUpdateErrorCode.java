package com.bosch.phyd.sdk;

/**
 * Represents a result code received from the Bosch Box during update
 */
public enum FirmwareUpdateErrorCode {
    /**
     * No error
     */
    NO_ERROR(0xF0),
    /**
     * The firmware update is invalid
     */
    INVALID_BINARY_CHECKSUM(0xF1),
    /**
     * The firmware update is older than the one currently on PHYD
     */
    OLD_SOFTWARE(0xF2),
    /**
     * The firmware update is invalid
     */
    VERIFICATION_FAILED(0xF3),
    /**
     * The firmware chunk could not be decrypted
     */
    PACKET_DECRYPTION_FAILED(0xF4),
    /**
     * Other error code
     */
    OTHER_ERROR(0x100);

    /**
     * OTHER_ERROR is 0x100, above any unsigned byte, so no received result byte matches it
     * directly.
     */
    private int mValue;

    FirmwareUpdateErrorCode(int value) {
        mValue = value;
    }

    int getValue() {
        return mValue;
    }

    /**
     * Any value not listed, received or not, maps to OTHER_ERROR instead of throwing.
     */
    static FirmwareUpdateErrorCode getValue(int value) {
        for (FirmwareUpdateErrorCode updateErrorCode : FirmwareUpdateErrorCode.values()) {
            if (updateErrorCode.getValue() == value) {
                return updateErrorCode;
            }
        }
        return OTHER_ERROR;
    }
}
