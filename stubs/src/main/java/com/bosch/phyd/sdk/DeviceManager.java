/* Stand-in for the driving sensor's SDK (not available): finds sensors and opens connections. Here it finds one simulated sensor (SimulatedSensor). */
package com.bosch.phyd.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static DeviceManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Device> mAvailableDevices = new ArrayList<>();
    private final List<KnownDevice> mKnownDevices = new ArrayList<>();
    private final List<InconsistentStateListener> mInconsistentStateListeners = new ArrayList<>();
    private DeviceManagerListener mDeviceManagerListener;
    private Connection mCurrentConnection;
    private boolean mConnecting;

    public static synchronized DeviceManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceManager();
        }
        return sInstance;
    }

    /**
     * The scan starts with the listener: the simulated sensor is found a second later.
     */
    public void setDeviceManagerListener(DeviceManagerListener listener) {
        mDeviceManagerListener = listener;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDeviceDiscovered(SimulatedSensor.getDevice());
            }
        }, 1000);
    }

    public void addInconsistentStateListener(InconsistentStateListener listener) {
        mInconsistentStateListeners.add(listener);
    }

    private void onDeviceDiscovered(final Device device) {
        if (mDeviceManagerListener == null) {
            return;
        }
        if (getDevice(device.getMacAddress()) == null) {
            mAvailableDevices.add(device);
        }
        Log.getInstance().appendLog("Peripheral " + device.getDeviceName() + " discovered");
        mDeviceManagerListener.onDeviceDiscovered(device);

        // A known sensor is connected again without asking the user, if the app agrees.
        if (isKnownDevice(device.getMacAddress()) && mCurrentConnection == null && !mConnecting
                && mDeviceManagerListener.onDeviceShouldBeAutomaticallyConnected(device)) {
            connect(device, new ConnectionConfiguration(ConnectionMode.COMBINED, 0, null), new ConnectionEstablishmentListener() {
                @Override
                public void onConnectionEstablished(Connection connection) {
                    mDeviceManagerListener.onDeviceAutomaticallyConnected(connection);
                }

                @Override
                public void onConnectionFailed(ConnectionError error) {
                    mDeviceManagerListener.onAutomaticDeviceConnectionFailed(device, error);
                }
            });
        }
    }

    /**
     * @return a copy of the devices found so far
     */
    public List<Device> getAvailableDevices() {
        return new ArrayList<>(mAvailableDevices);
    }

    /**
     * @return the found device with this MAC address, or null
     */
    public Device getDevice(String macAddress) {
        for (Device device : mAvailableDevices) {
            if (device.getMacAddress().equals(macAddress)) {
                return device;
            }
        }
        return null;
    }

    public List<KnownDevice> getKnownDevices() {
        return new ArrayList<>(mKnownDevices);
    }

    private boolean isKnownDevice(String macAddress) {
        for (KnownDevice knownDevice : mKnownDevices) {
            if (knownDevice.getMacAddress().equals(macAddress)) {
                return true;
            }
        }
        return false;
    }

    public void forgetKnownDevice(String macAddress) {
        for (KnownDevice knownDevice : new ArrayList<>(mKnownDevices)) {
            if (knownDevice.getMacAddress().equals(macAddress)) {
                mKnownDevices.remove(knownDevice);
            }
        }
    }

    public Connection getCurrentConnection() {
        return mCurrentConnection;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * Connects in the background; the result comes to the listener on the main thread.
     *
     * @throws RuntimeException when the device is null or a connection is open or being opened
     */
    public void connect(final Device device, final ConnectionConfiguration configuration,
                        final ConnectionEstablishmentListener listener) {
        if (device == null) {
            throw new InvalidInputException("The device is not available.");
        } else if (mConnecting || mCurrentConnection != null) {
            throw new IllegalStateException("A connection is already open or being opened.");
        }
        mConnecting = true;
        Log.getInstance().appendLog("Connecting to " + device.getDeviceName());
        final Connection connection = new Connection(device, configuration);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mConnecting = false;
                if (configuration.getBeaconValues() != null) {
                    device.mBeaconValues = configuration.getBeaconValues();
                }
                connection.receive(SimulatedSensor.connectionAcknowledgment(device, configuration));
                connection.setState(ConnectionState.CONNECTED);
                mCurrentConnection = connection;
                forgetKnownDevice(device.getMacAddress());
                mKnownDevices.add(new KnownDevice(device));
                listener.onConnectionEstablished(connection);
                SimulatedSensor.startRide(connection);
            }
        }, 1500);
    }

    void onConnectionClosed(Connection connection) {
        if (mCurrentConnection == connection) {
            mCurrentConnection = null;
        }
    }
}
