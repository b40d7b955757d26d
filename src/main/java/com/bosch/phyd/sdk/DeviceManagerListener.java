package com.bosch.phyd.sdk;

/**
 * Listener to get notified about devices.
 */
public interface DeviceManagerListener {
    /**
     * Your application will get notified when the SDK discovers a new device
     *
     * @param device the discovered device
     */
    void onDeviceDiscovered(Device device);

    /**
     * Your application will get notified when automatically connecting to a device fails.
     *
     * @param device The device that did not connect successfully.
     * @param error  The error that occurred during the connection attempt.
     */
    void onAutomaticDeviceConnectionFailed(Device device, ConnectionError error);

    /**
     * Your application will get notified to indicate whether the specific device should be automatically connected.
     *
     * @param device the currently discovered device
     * @return true if your application wants to connect to the device, false otherwise
     */
    boolean onDeviceShouldBeAutomaticallyConnected(Device device);

    /**
     * Your application will get notified when a device had been successfully connected.
     *
     * @param connection a new connection to a device
     */
    void onDeviceAutomaticallyConnected(Connection connection);

    /**
     * Your application will get notified when previously discovered device cannot be discovered
     * anymore. This can be due to the Bluetooth turned off or unclear reasons.
     *
     * @param device The device that cannot be discovered anymore
     */
    void onDeviceRemoved(Device device);
}
