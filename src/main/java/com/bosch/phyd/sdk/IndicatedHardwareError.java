package com.bosch.phyd.sdk;

import java.io.Serializable;

/**
 * Enumeration of all possible indicated hardware errors on the BoSCH Box.
 */
public enum IndicatedHardwareError implements Serializable {
    /**
     * Values are single bits, so several errors fit together in one flag byte.
     */
    NONE(0x00),
    ERROR_IN_BLUETOOTH(0x01),
    ERROR_IN_G_SENSOR(0x02),
    ERROR_IN_ACCELERATION_MODULE(0x04),
    ERROR_IN_EEPROM(0x08);

    private int mValue;

    IndicatedHardwareError(int value) {
        mValue = value;
    }

    int getValue() {
        return mValue;
    }
}
