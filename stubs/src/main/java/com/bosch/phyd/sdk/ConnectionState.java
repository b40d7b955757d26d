/* Stand-in for the driving sensor's SDK (not available): the state of a connection. */
package com.bosch.phyd.sdk;

public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
