/*
 * Narrow view of a GATT characteristic that exposes only what the SDK's write and indication setup
 * use.
 */
package com.bosch.phyd.sdk;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

interface GattCharacteristic {

    BluetoothGattCharacteristic getBluetoothCharacteristic();

    BluetoothGattDescriptor getDescriptor(UUID indicationUuid);

    UUID getUuid();

    void setValue(byte[] dataToWrite);
}
