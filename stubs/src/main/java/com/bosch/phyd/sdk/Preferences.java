/* Stand-in for the driving sensor's SDK (not available): the SDK's stored settings. */
package com.bosch.phyd.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private final SharedPreferences mSharedPreferences;

    Preferences(Context context) {
        mSharedPreferences = context.getSharedPreferences("PhydSdkPreferences", Context.MODE_PRIVATE);
    }

    /**
     * @return the stored default beacon values, or null when none are stored yet
     */
    public BeaconValues getDefaultBeaconValues() {
        if (!mSharedPreferences.contains("DefaultMajor")) {
            return null;
        }
        return new BeaconValues(mSharedPreferences.getInt("DefaultMajor", 0),
                mSharedPreferences.getInt("DefaultMinor", 0));
    }

    public void setDefaultBeaconValues(BeaconValues beaconValues) {
        mSharedPreferences.edit()
                .putInt("DefaultMajor", beaconValues.getMajor())
                .putInt("DefaultMinor", beaconValues.getMinor())
                .apply();
    }
}
