/* Stand-in for the driving sensor's SDK (not available): a failed connection, with its kind and the sensor's return code. */
package com.bosch.phyd.sdk;

public class ConnectionError {
    private final ConnectionErrorType mConnectionErrorType;
    private final ConnectionReturnCode mReturnCode;

    ConnectionError(ConnectionErrorType connectionErrorType, ConnectionReturnCode returnCode) {
        mConnectionErrorType = connectionErrorType;
        mReturnCode = returnCode;
    }

    public ConnectionErrorType getConnectionErrorType() {
        return mConnectionErrorType;
    }

    public ConnectionReturnCode getReturnCode() {
        return mReturnCode;
    }
}
