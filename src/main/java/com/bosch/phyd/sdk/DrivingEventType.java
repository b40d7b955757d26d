/*
 * Maps the numeric driving-event codes to enum constants and back; getValueAsType turns a received
 * code into its constant.
 */
package com.bosch.phyd.sdk;

/**
 * Driving event types
 *
 * @see DrivingEventHandler
 */
public enum DrivingEventType {
    NONE(0),
    BRAKING(1),
    ACCELERATION(2),
    LATERAL_RIGHT(3),
    LATERAL_LEFT(4),
    STOP(5),
    START(6);

    private int mValue;

    DrivingEventType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Scans the constants in order and returns the first whose code matches; an unknown code such
     * as 7 throws InvalidInputException instead of returning null.
     */
    public static DrivingEventType getValueAsType(int value) {
        for (DrivingEventType type : DrivingEventType.values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        throw new InvalidInputException("Given event type doesn't exist. Event type: " + value);
    }
}
