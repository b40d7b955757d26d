/*
 * Keeps per-device auto-connect choices and the last reported software, hardware and protocol
 * version numbers in one private preferences file, reached through the CallAmbulance application
 * instance. Writes use commit, so they block until stored and return whether they succeeded.
 */
package com.bosch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bosch.phyd.sdk.Device;
import com.bosch.phyd.sdk.VersionInformation;
import com.torbedex.activity.CallAmbulance;

public class SharedPreferencesUtils {

    /**
     * Looked up again on each call; CallAmbulance.getInstance() has to be set before any method
     * here runs.
     */
    private static SharedPreferences getSharedPreferences() {
        return CallAmbulance.getInstance().getApplicationContext().getSharedPreferences("AutomaticConnectionPreferences", Context.MODE_PRIVATE);
    }

    public static boolean setShouldAutomaticallyConnectToDevice(Boolean shouldConnect, Device device) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // The key is the fixed prefix plus the MAC address, so each device has its own flag; a
        // null shouldConnect fails when it is unboxed.
        editor.putBoolean("ShouldAutomaticallyConnectToDevice_" + device.getMacAddress(), shouldConnect);
        return editor.commit();
    }

    public static boolean getShouldAutomaticallyConnectToDevice(Device device) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Defaults to true, so a device with no stored choice is connected automatically.
        return sharedPreferences.getBoolean("ShouldAutomaticallyConnectToDevice_" + device.getMacAddress(), true);
    }

    public static boolean saveVersionInformation(VersionInformation versionInfo) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        // All four numbers go into one commit, so they are stored together or not at all.
        editor.putInt("TepSoftwareMajor", versionInfo.getSoftwareVersionMajor());
        editor.putInt("TepSoftwareMinor", versionInfo.getSoftwareVersionMinor());
        editor.putInt("TepHardware", versionInfo.getHardwareVersion());
        editor.putInt("TepProtocolVersion", versionInfo.getCommunicationProtocolVersion());
        return editor.commit();
    }

    public static int getLastSoftwareMajorVersion() {
        SharedPreferences sp = getSharedPreferences();
        // Returns 0 when nothing has been saved, the same as a stored 0; the three getters below
        // follow the same rule.
        return sp.getInt("TepSoftwareMajor", 0);
    }

    public static int getLastSoftwareMinorVersion() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("TepSoftwareMinor", 0);
    }

    public static int getLastHardwareVersion() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("TepHardware", 0);
    }

    public static int getLastProtocol() {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt("TepProtocolVersion", 0);
    }
}
