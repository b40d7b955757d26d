package com.bosch.phyd.sdk;

/**
 * SDK's Bluetooth adapter class. Used to verify if Bluetooth is on and to scan for devices.
 */
interface Adapter {
    /**
     * Verifies if the bluetooth is enabled and available
     */
    boolean isEnabled();

    /**
     * Triggered to scan for nearby devices.
     * The callback onLeScan will be triggered when a new device is found
     */
    void startLeScan(LeScanCallback callback);

    /**
     * Set a BlAvailabilityCallback to be triggered when Bluetooth availability is changed.
     * @param callback triggered when Bluetooth availability change with
     */
    void setBlAvailabilityCallback(BlAvailabilityCallback callback);

    /**
     * Used for the receive return when onLeScan is called
     */
    interface LeScanCallback {
        /**
         * Triggered when the scan has found a new device.
         * @param device with the new device from scan
         */
        void onLeScan(Peripheral device);
    }

    /**
     * Used as a callback when bluetooth state changed.
     */
    interface BlAvailabilityCallback {

        /**
         * Triggered when bluetooth availability change.
         */
        void onBluetoothAvailabilityChanged();
    }
}
