/*
 * Abstracts a BLE GATT connection so the SDK can be driven without the Android BluetoothGatt
 * directly. The connection callback reports link state. The communication callback reports
 * incoming values, descriptor writes, write confirmations and service discovery. A write
 * characteristic must be set before writeMessage is called.
 */
package com.bosch.phyd.sdk;

import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

interface Gatt {

    interface ConnectionCallback {
        void onConnectionStateChange(Gatt gatt, int status, int newState);
    }

    interface CommunicationCallback {
        void onCharacteristicChanged(Gatt gatt, byte[] newValue);

        void onDescriptorWrite(Gatt gatt, BluetoothGattDescriptor descriptor, int status);

        void onCharacteristicWrite(Gatt gatt, int status);

        void onServicesDiscovered(Gatt gatt, int status);
    }

    void setCommunicationCallback(CommunicationCallback communicationCallback);

    CommunicationCallback getCommunicationCallback();

    void discoverServices();

    void disconnect();

    void close();

    GattService getService(UUID serviceUuid);

    /**
     * Meant to be called after each write confirmation; it sends the next queued packet or reports
     * that the queue is empty.
     */
    boolean sendNextChunkIfAvailable();

    void setCharacteristicForWriting(GattCharacteristic characteristic);

    boolean writeMessage(SentMessage message);

    void setCharacteristicNotification(GattCharacteristic characteristic, boolean enable);

    void writeDescriptor(Connection connection, Device device, GattCharacteristic characteristic, ConnectionConfiguration connectionConfiguration);
}
