/* Stand-in for the driving sensor's SDK (not available): a sensor that was connected before. */
package com.bosch.phyd.sdk;

import java.util.Date;

public class KnownDevice {
    private final String mDeviceName;
    private final String mMacAddress;
    private final BeaconValues mBeaconValues;
    private final Date mLastConnectionDate;

    KnownDevice(Device device) {
        mDeviceName = device.getDeviceName();
        mMacAddress = device.getMacAddress();
        mBeaconValues = device.mBeaconValues;
        mLastConnectionDate = new Date();
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * @return the values the sensor had at the last connection, or null
     */
    public BeaconValues getBeaconValues() {
        return mBeaconValues;
    }

    public Date getLastConnectionDate() {
        return mLastConnectionDate;
    }
}
