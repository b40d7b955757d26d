/* Stand-in for the driving sensor's SDK (not available): the one simulated sensor the stand-in finds. It answers a connection and, on a short ride, sends calibration, stored offline events and driving events, then powers off. */
package com.bosch.phyd.sdk;

import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class SimulatedSensor {
    static final String DEVICE_NAME = "TEP Simulated";
    static final String MAC_ADDRESS = "02:00:00:00:00:01";

    private static Device sDevice;

    static synchronized Device getDevice() {
        if (sDevice == null) {
            sDevice = new Device(DEVICE_NAME, MAC_ADDRESS, new BeaconValues(100, 1));
        }
        return sDevice;
    }

    /**
     * The long (23 byte) acknowledgement: mode, customer id, return code, versions (HW 1, SW 2.2,
     * protocol 4), MAC address, beacon values and offline events on.
     */
    static byte[] connectionAcknowledgment(Device device, ConnectionConfiguration configuration) {
        ByteBuffer buffer = ByteBuffer.allocate(23);
        buffer.put((byte) 0x20).put((byte) 0x15);
        buffer.put((byte) configuration.getConnectionMode().getValue());
        buffer.putInt(configuration.getCustomerId());
        buffer.put((byte) ConnectionReturnCode.ACCEPTED.getValue());
        buffer.put(new byte[]{1, 2, 2, 4});
        for (String part : device.getMacAddress().split(":")) {
            buffer.put((byte) Integer.parseInt(part, 16));
        }
        buffer.putShort((short) device.mBeaconValues.getMajor());
        buffer.putShort((short) device.mBeaconValues.getMinor());
        buffer.put((byte) 0x01);
        return buffer.array();
    }

    static byte[] drivingEvent(DrivingEventType type, int heaviness) {
        return new byte[]{'0', 3, 'P', (byte) type.getValue(), (byte) heaviness};
    }

    /**
     * Gravity and longitudinal vectors as IEEE754 floats, then the calibration flag.
     */
    static byte[] autocalibration(boolean calibrated) {
        ByteBuffer buffer = ByteBuffer.allocate(28);
        buffer.put((byte) 0x30).put((byte) 26).put((byte) 0x56);
        buffer.putFloat(0f).putFloat(0f).putFloat(9.81f);
        buffer.putFloat(1f).putFloat(0f).putFloat(0f);
        buffer.put((byte) (calibrated ? 1 : 0));
        return buffer.array();
    }

    /**
     * The ride, in milliseconds after the connection: each step is dropped once the connection
     * has closed.
     */
    static void startRide(final Connection connection) {
        String anHourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - 3600 * 1000));
        final OfflineEventMessage[] offlineEvents = {
                new OfflineEventMessage(DrivingEventType.BRAKING, 150, 1, anHourAgo),
                new OfflineEventMessage(DrivingEventType.ACCELERATION, 90, 1, anHourAgo)};
        final Object[][] ride = {
                {1000, autocalibration(false)},
                {2000, offlineEvents},
                {3000, drivingEvent(DrivingEventType.START, 0)},
                {5000, drivingEvent(DrivingEventType.ACCELERATION, 120)},
                {7000, drivingEvent(DrivingEventType.LATERAL_LEFT, 80)},
                {9000, drivingEvent(DrivingEventType.BRAKING, 200)},
                {11000, drivingEvent(DrivingEventType.LATERAL_RIGHT, 60)},
                {12000, autocalibration(true)},
                {13000, drivingEvent(DrivingEventType.STOP, 0)},
                {15000, null}};
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Object[] step : ride) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (connection.getState() != ConnectionState.CONNECTED) {
                        return;
                    }
                    if (step[1] instanceof byte[]) {
                        connection.receive((byte[]) step[1]);
                    } else if (step[1] instanceof OfflineEventMessage[]) {
                        if (connection.isOfflineEventStorageEnabled()) {
                            for (OfflineEventMessage message : (OfflineEventMessage[]) step[1]) {
                                connection.receiveOfflineEvent(message);
                            }
                        }
                    } else {
                        connection.close("Sensor powered off");
                    }
                }
            }, (Integer) step[0]);
        }
    }
}
