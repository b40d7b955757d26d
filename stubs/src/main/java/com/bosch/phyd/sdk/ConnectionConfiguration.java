/* Stand-in for the driving sensor's SDK (not available): what a connection is opened with. */
package com.bosch.phyd.sdk;

import java.io.Serializable;

public class ConnectionConfiguration implements Serializable {
    private final ConnectionMode mConnectionMode;
    private final int mCustomerId;
    private final String mLicenseKey;
    private BeaconValues mBeaconValues;

    /**
     * Temporary licence: combined mode, no customer id.
     */
    public ConnectionConfiguration(String licenseKey, int licenseValidityDays) {
        this(ConnectionMode.COMBINED, 0, licenseKey);
    }

    public ConnectionConfiguration(ConnectionMode connectionMode, int customerId, String licenseKey) {
        mConnectionMode = connectionMode;
        mCustomerId = customerId;
        mLicenseKey = licenseKey;
    }

    public ConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    public int getCustomerId() {
        return mCustomerId;
    }

    /**
     * Null keeps the values the sensor has.
     */
    public void setBeaconValues(BeaconValues beaconValues) {
        mBeaconValues = beaconValues;
    }

    BeaconValues getBeaconValues() {
        return mBeaconValues;
    }
}
