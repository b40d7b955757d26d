/* Stand-in for the driving sensor's SDK (not available): hears whether a requested connection came up. */
package com.bosch.phyd.sdk;

public interface ConnectionEstablishmentListener {
    void onConnectionEstablished(Connection connection);

    void onConnectionFailed(ConnectionError error);
}
