/* Stand-in for the driving sensor's SDK (not available): the sensor's hardware, firmware and protocol versions. */
package com.bosch.phyd.sdk;

import java.util.Locale;

public class VersionInformation {
    private final int mHardwareVersion;
    private final int mSoftwareVersionMajor;
    private final int mSoftwareVersionMinor;
    private final int mCommunicationProtocolVersion;

    VersionInformation(byte hardwareVersion, byte softwareVersionMajor, byte softwareVersionMinor,
                       byte communicationProtocolVersion) {
        mHardwareVersion = hardwareVersion & 0xFF;
        mSoftwareVersionMajor = softwareVersionMajor & 0xFF;
        mSoftwareVersionMinor = softwareVersionMinor & 0xFF;
        mCommunicationProtocolVersion = communicationProtocolVersion & 0xFF;
    }

    public int getHardwareVersion() {
        return mHardwareVersion;
    }

    public int getSoftwareVersionMajor() {
        return mSoftwareVersionMajor;
    }

    public int getSoftwareVersionMinor() {
        return mSoftwareVersionMinor;
    }

    public int getCommunicationProtocolVersion() {
        return mCommunicationProtocolVersion;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "HW %d, SW %d.%d, Protocol %d", mHardwareVersion,
                mSoftwareVersionMajor, mSoftwareVersionMinor, mCommunicationProtocolVersion);
    }
}
