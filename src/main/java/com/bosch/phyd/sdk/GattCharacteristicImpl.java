/*
 * Adapts an Android BluetoothGattCharacteristic to the SDK's GattCharacteristic interface. Every
 * method forwards directly to the wrapped object and keeps no state of its own.
 */
package com.bosch.phyd.sdk;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

/**
 * Wrapper of BluetoothGattCharacteristic.
 */
class GattCharacteristicImpl implements GattCharacteristic {

    private BluetoothGattCharacteristic mBluetoothCharacteristic;

    GattCharacteristicImpl(BluetoothGattCharacteristic bluetoothCharacteristic) {
        mBluetoothCharacteristic = bluetoothCharacteristic;
    }

    @Override
    public BluetoothGattCharacteristic getBluetoothCharacteristic() {
        return mBluetoothCharacteristic;
    }

    @Override
    public BluetoothGattDescriptor getDescriptor(UUID indicationUuid) {
        return mBluetoothCharacteristic.getDescriptor(indicationUuid);
    }

    @Override
    public UUID getUuid() {
        return mBluetoothCharacteristic.getUuid();
    }

    /**
     * Only stores the bytes on the wrapped characteristic; GattImpl transmits them afterwards with
     * writeCharacteristic.
     */
    @Override
    public void setValue(byte[] dataToWrite) {
        mBluetoothCharacteristic.setValue(dataToWrite);
    }
}
