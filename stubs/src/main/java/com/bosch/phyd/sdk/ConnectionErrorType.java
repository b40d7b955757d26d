/* Stand-in for the driving sensor's SDK (not available): the kind of a failed connection. */
package com.bosch.phyd.sdk;

public enum ConnectionErrorType {
    DEVICE_NOT_FOUND,
    REFUSED_BY_DEVICE,
    BEACON_VALUES_ERROR
}
