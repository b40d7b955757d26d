package com.bosch.phyd.sdk;

/**
 * <p>
 *     To be used with {@link ActionResultListener}
 * </p>
 */
public enum Action {
    /**
     * Blink mode change action
     */
    BLINK_MODE_CHANGE,

    /**
     * Offline event storage change action
     */
    OFFLINE_EVENT_STORAGE_CHANGE,

    /**
     * Change Beacon values action
     */
    BEACON_VALUES_CHANGE
}
