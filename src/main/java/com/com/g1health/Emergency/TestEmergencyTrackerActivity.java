package com.com.g1health.Emergency;

import com.torbedex.activity.EmergencyTrackerActivity;

/**
 * The tracker at the end of a test emergency: the same tabs, with the notified tab in drill mode,
 * so nothing is dialled from it.
 */
public class TestEmergencyTrackerActivity extends EmergencyTrackerActivity {

    @Override
    protected boolean isTestEmergency() {
        return true;
    }
}
