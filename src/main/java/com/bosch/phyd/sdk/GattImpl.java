/*
 * Wraps an Android BluetoothGatt and serializes outgoing messages into a FIFO queue of packets of
 * at most 20 bytes. Only one packet is in flight at a time. writeMessage queues a message's
 * packets and starts the first write only when nothing awaits confirmation. Each later packet is
 * sent by sendNextChunkIfAvailable, called once the previous write is confirmed. The awaiting flag
 * and the queue are the state shared between these two methods. The remaining methods forward to
 * the wrapped BluetoothGatt, adding null checks or wrapper objects.
 */
package com.bosch.phyd.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Implementation of a Gatt wrapping a BluetoothGatt.
 */
class GattImpl implements Gatt {

    private LogAbstract mLog;

    private BluetoothGatt mGatt;

    // This implementation uses a data queue for the packets
    // of the BLE connection.
    // This queue is needed in order to send subsequent packets
    // ONLY after they have been confirmed by the PHYD, by
    // calls to {@link BluetoothGattCallback#onCharacteristicWrite(BluetoothGatt, BluetoothGattCharacteristic, int)}
    private LinkedList<byte[]> mDataQueue;
    /**
     * True from the moment a packet is handed to the stack until sendNextChunkIfAvailable finds
     * the queue empty; while true, writeMessage only enqueues.
     */
    private boolean mAwaitingDataWriteConfirmation;

    private GattCharacteristic mCharacteristicWrite;
    CommunicationCallback mCommunicationCallback;

    GattImpl(BluetoothGatt gatt, BluetoothGattCallback gattCallback, LogAbstract log) {
        mGatt = gatt;

        mDataQueue = new LinkedList<>();
        mAwaitingDataWriteConfirmation = false;

        mLog = log;
    }

    @Override
    public CommunicationCallback getCommunicationCallback() {
        return mCommunicationCallback;
    }

    @Override
    public void setCommunicationCallback(CommunicationCallback communicationCallback) {
        mCommunicationCallback = communicationCallback;
    }

    @Override
    public void discoverServices() {
        mGatt.discoverServices();
    }

    @Override
    public void disconnect() {
        if (mGatt != null) {
            mGatt.disconnect();
        }
    }

    @Override
    public void close() {
        if (mGatt != null) {
            mGatt.close();
        }
    }

    @Override
    public GattService getService(UUID serviceUuid) {
        BluetoothGattService bluetoothGattService = mGatt.getService(serviceUuid);

        if (bluetoothGattService != null) {
            return new GattServiceImpl(bluetoothGattService);
        } else {
            return null;
        }
    }

    @Override
    public boolean sendNextChunkIfAvailable() {
        // An empty queue means the last confirmed packet was the final one, so clearing the flag
        // lets the next writeMessage start writing immediately.
        if (mDataQueue.isEmpty()) {
            mAwaitingDataWriteConfirmation = false;
            return true;
        }

        byte[] nextChunk = mDataQueue.pop();
        mCharacteristicWrite.setValue(nextChunk);
        // The flag is set before the write attempt, so a message queued during the retries below
        // is only enqueued.
        mAwaitingDataWriteConfirmation = true;

        // Retry sending this data chunk until the BLE stack accepts it,
        // up to a maximum number of attempts.
        final int MAXIMUM_NUMBER_OF_WRITE_RETRIES = 5;
        final int DELAY_BETWEEN_RETRIES_MILLIS = 200;
        int currentTry = 0;
        // The loop makes at most five attempts and sleeps 200 ms after each refusal, including the
        // last, so a fully refused packet blocks the calling thread for about one second before
        // false is returned.
        do {
            if (mGatt.writeCharacteristic(mCharacteristicWrite.getBluetoothCharacteristic())) {
                // Stack accepted the message and the write was initiated as expected.
                return true;
            } else {
                try {
                    Thread.sleep(DELAY_BETWEEN_RETRIES_MILLIS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mLog.appendLog("GattImpl - Retrying chunk:" + (currentTry + 1));
            }
        } while (++currentTry < MAXIMUM_NUMBER_OF_WRITE_RETRIES);

        return false;
    }

    @Override
    public void setCharacteristicForWriting(GattCharacteristic characteristic) {
        mCharacteristicWrite = characteristic;
    }

    @Override
    public boolean writeMessage(SentMessage message) {
        if (mCharacteristicWrite == null) {
            throw new RuntimeException("Write characteristic must be set prior to sending a message.");
        }

        final int BLE_MAX_PACKET_LENGTH = 20;
        // The 20-byte limit makes, for example, a 130-byte firmware chunk message at least seven
        // packets.
        byte[][] messageChunks = DataUtils.splitIntoPartsOfMaximumSize(message.serializeData(), BLE_MAX_PACKET_LENGTH);

        // Only a message arriving while no packet awaits confirmation starts writing here; otherwise
        // sendNextChunkIfAvailable sends its packets.
        boolean shouldTriggerNotification = !mAwaitingDataWriteConfirmation;
        for (int i = 0; i < messageChunks.length; i++) {
            mDataQueue.add(messageChunks[i]);
        }

        // The packet is popped from the head so that packets from earlier messages still in the
        // queue are written first.
        if (shouldTriggerNotification && !mAwaitingDataWriteConfirmation) {
            byte[] firstChunk = mDataQueue.pop();
            mCharacteristicWrite.setValue(firstChunk);

            if (mGatt.writeCharacteristic(mCharacteristicWrite.getBluetoothCharacteristic())) {
                mAwaitingDataWriteConfirmation = true;
                return true;
            } else {
                // A refused first packet is put back at the head to keep the order; the flag stays
                // false, so the next writeMessage tries again.
                mDataQueue.add(0, firstChunk);
                return false;
            }
        } else {
            // Packets queued while a write is pending are returned as true even though nothing was
            // written yet; sendNextChunkIfAvailable sends them later.
            return true;
        }
    }

    @Override
    public void setCharacteristicNotification(GattCharacteristic characteristic, boolean enable) {
        mGatt.setCharacteristicNotification(characteristic.getBluetoothCharacteristic(), enable);
    }

    @Override
    public void writeDescriptor(Connection connection, Device device, GattCharacteristic boschActiveReadCharacteristic, ConnectionConfiguration connectionConfiguration) {
        // Enables indications, not notifications, on the characteristic's descriptor found under
        // Connection.DESCRIPTOR_UUID. The write result arrives asynchronously, not as a return
        // value.
        BluetoothGattDescriptor notifyDescriptor = boschActiveReadCharacteristic.getDescriptor(Connection.DESCRIPTOR_UUID);
        notifyDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

        SdkContext sdkContext = connection.getSdkContextWeakReference().get();
        sdkContext.getLog().appendLog("Peripheral " + device.getDeviceName() + " found main service");

        mGatt.writeDescriptor(notifyDescriptor);
    }
}
