package com.bosch.phyd.sdk;

/**
 * <p>
 *     To be used with {@link ActionResultListener}
 * </p>
 */
public enum ActionResult {
    /**
     * Success. The action was executed with success.
     */
    SUCCESS,

    /**
     * Unknown error.
     */
    UNKNOWN_ERROR,

    /**
     * Invalid Mode error.
     */
    INVALID_MODE,

    /**
     * Timeout error. The Hardware did not respond on timely manner
     */
    TIMEOUT
}
