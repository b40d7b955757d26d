/* Stand-in for the driving sensor's SDK (not available): what the SDK's parts write their debug lines to. */
package com.bosch.phyd.sdk;

public abstract class LogAbstract {
    public abstract void appendLog(String message);
}
