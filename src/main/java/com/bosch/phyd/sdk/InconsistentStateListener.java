package com.bosch.phyd.sdk;

/**
 * The InconsistentStateListener provides an entry to an event informing you about a pattern in the data exchange that was unclear to the SDK.
 */
public interface InconsistentStateListener {
    /**
     * Dispatches an InconsistentState object from the SDK about an inconsistent state that concerns one
     * of your currently active connections.
     *
     * @param inconsistentState A description of the connection at the time when it ran into an inconsistent state, can be used to reproduce the inconsistent state
     */
    void onReachedInconsistentState(InconsistentState inconsistentState);
}
