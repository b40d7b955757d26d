package com.bosch.phyd.sdk;

import java.util.HashMap;

/**
 * Contains information about an inconsistent state that was reached during communication with a {@link PhydBoxDevice}.
 */
public class InconsistentState {
    /**
     * Stays null until setAdditionalInformation is called. The getter returns the stored map
     * itself, so callers share it.
     */
    private HashMap<String, String> mAdditionalInformation;

    InconsistentState() {
        // The call stack is retrieved but not used.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
    }

    void setLastReceivedMessageData(byte[] data) {
        // Not yet implemented
    }

    void setConnection(Connection connection) {
        // Not yet implemented
    }

    /**
     * Get all additional information.
     *
     * @return the map with the information
     */
    public HashMap<String, String> getAdditionalInformation() {
        return mAdditionalInformation;
    }

    void setAdditionalInformation(HashMap<String, String> additionalInformation) {
        mAdditionalInformation = additionalInformation;
    }
}
