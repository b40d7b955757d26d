/*
 * The twelve kinds of log entry. Filter parcels a constant by its ordinal, so the declaration
 * order here matters.
 */
package com.bosch.model.logEntry;

public enum LogEntryType {
    CONNECTED,
    DISCONNECTED,
    CRASH,
    DRIVING_EVENT,
    OFFLINE_EVENT,
    AUTO_CALIBRATION_STATUS_CHANGE,
    FIRMWARE_UPDATE,
    MAJOR_MINOR_VALUES_CHANGE,
    OFFLINE_EVENT_CHANGE,
    OFFLINE_EVENT_CORRUPTED,
    INCONSISTENT_STATE,
    HARDWARE_ERROR
}
