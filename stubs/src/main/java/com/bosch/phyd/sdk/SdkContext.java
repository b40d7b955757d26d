/* Stand-in for the driving sensor's SDK (not available): the SDK's entry point, one per process. */
package com.bosch.phyd.sdk;

public class SdkContext {
    private static SdkContext sInstance;

    private final Preferences mPreferences;
    private FirmwareUpdate mFirmwareUpdate;

    private SdkContext(SdkConfiguration configuration) {
        mPreferences = new Preferences(configuration.mContext);
        Log.getInstance().setEnabled(configuration.mLogEnabled);
    }

    /**
     * Creates the context; the device manager starts looking for the sensor once it gets a
     * listener.
     */
    public static void init(SdkConfiguration configuration) {
        if (sInstance == null) {
            sInstance = new SdkContext(configuration);
            sInstance.getLog().appendLog("SDK initialized");
        }
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * @return the context, or null before init
     */
    public static SdkContext getInstance() {
        return sInstance;
    }

    public DeviceManager getDeviceManager() {
        return DeviceManager.getInstance();
    }

    public Preferences getPreferences() {
        return mPreferences;
    }

    public Log getLog() {
        return Log.getInstance();
    }

    FirmwareUpdate getFirmwareUpdate() {
        return mFirmwareUpdate;
    }

    void setFirmwareUpdate(FirmwareUpdate firmwareUpdate) {
        mFirmwareUpdate = firmwareUpdate;
    }

    void cleanUpFirmwareUpdate() {
        mFirmwareUpdate = null;
    }
}
