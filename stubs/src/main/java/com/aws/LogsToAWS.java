package com.aws;

import android.content.Context;

/**
 * Stand-in for the app's log uploader to an outside cloud store (not in the first commit, and
 * the store can't be had). The screens create one and ask it to store their logs when they
 * close; this stand-in keeps and sends nothing.
 */
public class LogsToAWS {

    public LogsToAWS(Context context) {
    }

    /**
     * Would hand the screen's logs to the outside store; here it does nothing.
     */
    public void StoreLogsFile() {
    }
}
