/* Stand-in for the driving sensor's SDK (not available): hears of stored events that could not be read. */
package com.bosch.phyd.sdk;

public interface CorruptedOfflineMessageListener {
    void onReceivedCorrupterOfflineEventMessage(byte[] data);
}
