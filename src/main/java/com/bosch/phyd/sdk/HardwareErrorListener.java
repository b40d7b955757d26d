package com.bosch.phyd.sdk;

import java.util.EnumSet;

/**
 * Listener handling hardware errors.
 */
public interface HardwareErrorListener {
    /**
     * Notifies the application if an indicated hardware error is set for a specified connection.
     *
     * @param connection              the connection of the device
     * @param indicatedHardwareErrors error list of a connected device
     * @see IndicatedHardwareError
     */
    void onIndicatedHardwareErrorsChanged(Connection connection,
                                          EnumSet<IndicatedHardwareError> indicatedHardwareErrors);
}
