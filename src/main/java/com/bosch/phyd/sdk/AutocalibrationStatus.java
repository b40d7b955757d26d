package com.bosch.phyd.sdk;

/**
 * Holds the possible values for calibration status.
 */
public enum AutocalibrationStatus {
    /**
     * Calibration status not known.
     */
    UNKNOWN,

    /**
     * Calibration is running, but result is not available
     */
    CALIBRATING,

    /**
     * Calibration is done, Gravity and Longitudinal are valid.
     */
    CALIBRATED
}
