/* Stand-in for the driving sensor's SDK (not available): a sensor the SDK has found. */
package com.bosch.phyd.sdk;

public class Device {
    private final String mDeviceName;
    private final String mMacAddress;
    private AutocalibrationStatus mAutocalibrationStatus = AutocalibrationStatus.UNKNOWN;
    BeaconValues mBeaconValues;

    Device(String deviceName, String macAddress, BeaconValues beaconValues) {
        mDeviceName = deviceName;
        mMacAddress = macAddress;
        mBeaconValues = beaconValues;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public AutocalibrationStatus getAutocalibrationStatus() {
        return mAutocalibrationStatus;
    }

    void setAutocalibrationStatus(AutocalibrationStatus autocalibrationStatus) {
        mAutocalibrationStatus = autocalibrationStatus;
    }

    /**
     * The sensor calibrates again from the next ride.
     */
    public void discardKnownAutocalibrationData() {
        mAutocalibrationStatus = AutocalibrationStatus.UNKNOWN;
        Log.getInstance().appendLog("Discarded autocalibration data of " + mDeviceName);
    }
}
