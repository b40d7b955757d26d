/* Stand-in for the driving sensor's SDK (not available): hears what comes over an open connection. */
package com.bosch.phyd.sdk;

public interface ConnectionListener {
    void onDisconnect();

    void onDrivingEventMessage(DrivingEventMessage message);

    void onOfflineEventMessage(OfflineEventMessage message);

    void onCrashMessage(CrashMessage message);

    void onAutocalibrationStatusChange(AutocalibrationStatus autocalibrationStatus);
}
