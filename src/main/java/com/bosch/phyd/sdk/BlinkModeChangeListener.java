package com.bosch.phyd.sdk;

/**
 * Callback listener to be used when executing LED Mode Change actions.
 *
 * @deprecated Use new {@link ActionResultListener}
 */
@Deprecated
public interface BlinkModeChangeListener {
    /**
     * Called when an action successfully updates LED blink mode.
     * @deprecated Use new {@link ActionResultListener} and {@link ActionResult#SUCCESS}
     */
    @Deprecated
    void onBlinkModeChangeSuccess();

    /**
     * Called when an action update to LED Mode fails.
     * @deprecated Use new {@link ActionResultListener} and {@link ActionResult#UNKNOWN_ERROR}
     */
    @Deprecated
    void onBlinkModeChangeResultUnknownError();
}
