/* Stand-in for the driving sensor's SDK (not available): an open connection to the sensor. Received bytes are read with the SDK's own message classes. */
package com.bosch.phyd.sdk;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public class Connection {
    /**
     * The service the sensor advertises, and the descriptor that turns its indications on.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("58d79b40-bc2e-11e4-b205-0002a5d5c51b");
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Device mDevice;
    private final ConnectionConfiguration mConfiguration;
    private final WeakReference<SdkContext> mSdkContextWeakReference;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionListener> mListeners = new ArrayList<>();
    private final List<CorruptedOfflineMessageListener> mCorruptedOfflineMessageListeners = new ArrayList<>();
    private HardwareErrorListener mHardwareErrorListener;
    private ConnectionState mState = ConnectionState.CONNECTING;
    private VersionInformation mVersionInformation;
    private BeaconValues mBeaconValues;
    private boolean mOfflineEventStorageEnabled;

    Connection(Device device, ConnectionConfiguration configuration) {
        mDevice = device;
        mConfiguration = configuration;
        mSdkContextWeakReference = new WeakReference<>(SdkContext.getInstance());
    }

    public Device getDevice() {
        return mDevice;
    }

    public ConnectionConfiguration getConfiguration() {
        return mConfiguration;
    }

    public ConnectionState getState() {
        return mState;
    }

    void setState(ConnectionState state) {
        mState = state;
    }

    WeakReference<SdkContext> getSdkContextWeakReference() {
        return mSdkContextWeakReference;
    }

    public VersionInformation getVersionInformation() {
        return mVersionInformation;
    }

    public BeaconValues getBeaconValues() {
        return mBeaconValues;
    }

    public boolean isOfflineEventStorageEnabled() {
        return mOfflineEventStorageEnabled;
    }

    /**
     * The simulated sensor reports no hardware error.
     */
    public EnumSet<IndicatedHardwareError> getIndicatedHardwareErrors() {
        return EnumSet.of(IndicatedHardwareError.NONE);
    }

    public void addListener(ConnectionListener listener) {
        mListeners.add(listener);
    }

    public void addCorruptedOfflineMessageListener(CorruptedOfflineMessageListener listener) {
        mCorruptedOfflineMessageListeners.add(listener);
    }

    public void setHardwareErrorListener(HardwareErrorListener listener) {
        mHardwareErrorListener = listener;
    }

    /**
     * Reads a message from the sensor and tells the listeners what it holds.
     */
    void receive(byte[] data) {
        Log log = Log.getInstance();
        log.appendLog("Received " + DataUtils.hexEncodedString(data));
        if (ConnectionAcknowledgmentMessage.canHandleData(data)) {
            ConnectionAcknowledgmentMessage message = ConnectionAcknowledgmentMessage.create(data);
            log.appendLog(message.getDataBreakDown());
            mVersionInformation = message.getVersionInformation();
            mBeaconValues = message.getBeaconValues();
            mOfflineEventStorageEnabled = message.isOfflineEventsEnabled();
        } else if (DrivingEventMessage.canHandleData(data)) {
            DrivingEventMessage message = new DrivingEventMessage(data);
            log.appendLog(message.getDataBreakDown());
            for (ConnectionListener listener : new ArrayList<>(mListeners)) {
                listener.onDrivingEventMessage(message);
            }
        } else if (AutocalibrationMessage.canHandleData(data)) {
            AutocalibrationMessage message = new AutocalibrationMessage(data);
            log.appendLog(message.getDataBreakDown());
            AutocalibrationStatus status = message.isCalibrated() ? AutocalibrationStatus.CALIBRATED : AutocalibrationStatus.CALIBRATING;
            mDevice.setAutocalibrationStatus(status);
            for (ConnectionListener listener : new ArrayList<>(mListeners)) {
                listener.onAutocalibrationStatusChange(status);
            }
        } else {
            log.appendLog("Unknown message");
        }
    }

    void receiveOfflineEvent(OfflineEventMessage message) {
        Log.getInstance().appendLog("Offline event " + message.getEventType() + " at " + message.getTimeStamp());
        for (ConnectionListener listener : new ArrayList<>(mListeners)) {
            listener.onOfflineEventMessage(message);
        }
    }

    public void changeBeaconValues(final BeaconValues beaconValues, final ActionResultListener listener) {
        send(new ChangeBeaconValuesMessage(beaconValues));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBeaconValues = beaconValues;
                mDevice.mBeaconValues = beaconValues;
                listener.onActionResult(Action.BEACON_VALUES_CHANGE, ActionResult.SUCCESS);
            }
        });
    }

    public void setOfflineEventStorageEnabled(final boolean enabled, final ActionResultListener listener) {
        Log.getInstance().appendLog("Setting offline event storage: " + enabled);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mOfflineEventStorageEnabled = enabled;
                listener.onActionResult(Action.OFFLINE_EVENT_STORAGE_CHANGE, ActionResult.SUCCESS);
            }
        });
    }

    /**
     * Sends the images chunk by chunk; the simulated sensor installs them at once.
     */
    public void updateFirmwareWithPartitionData(byte[] data0, byte[] data1, FirmwareUpdateListener listener) {
        FirmwareUpdate firmwareUpdate = new FirmwareUpdate(this, data0, data1, listener);
        mSdkContextWeakReference.get().setFirmwareUpdate(firmwareUpdate);
        send(new FirmwareUpdateInitializationMessage());
        firmwareUpdate.startUpdatingPartition(FirmwarePartition.PARTITION_0);
        while (firmwareUpdate.hasNextMessage()) {
            send(firmwareUpdate.nextMessage());
        }
        firmwareUpdate.finalizePartitionUpdate();
    }

    private void send(SentMessage message) {
        Log.getInstance().appendLog("Sent " + DataUtils.hexEncodedString(message.serializeData()));
    }

    public void cancelConnection() {
        close("Connection cancelled");
    }

    /**
     * Ends the connection, from either side; the listeners hear onDisconnect once.
     */
    void close(String reason) {
        if (mState == ConnectionState.DISCONNECTED) {
            return;
        }
        mState = ConnectionState.DISCONNECTED;
        Log.getInstance().appendLog(reason + ": " + mDevice.getDeviceName());
        DeviceManager.getInstance().onConnectionClosed(this);
        for (ConnectionListener listener : new ArrayList<>(mListeners)) {
            listener.onDisconnect();
        }
    }
}
