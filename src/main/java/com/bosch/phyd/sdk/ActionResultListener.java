package com.bosch.phyd.sdk;

/**
 * <p>
 *     Callback listener notified about the result of an executed {@link Action}.
 * </p>
 */
public interface ActionResultListener {
    /**
     * Triggered when an action is finished, with an result
     * @param action the action relative to the result
     * @param result the result
     */
    void onActionResult(Action action, ActionResult result);
}
