/* Stand-in for the driving sensor's SDK (not available): settings the SDK context is created with. */
package com.bosch.phyd.sdk;

import android.content.Context;

public class SdkConfiguration {
    final Context mContext;
    final boolean mLogEnabled;

    /**
     * @param logEnabled whether the SDK keeps its debug log (shown on the raw log screen)
     */
    public SdkConfiguration(Context context, boolean logEnabled) {
        mContext = context.getApplicationContext();
        mLogEnabled = logEnabled;
    }
}
