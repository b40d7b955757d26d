/*
 * Adapts an Android BluetoothGattService, wrapping each of its characteristics in a
 * GattCharacteristicImpl so callers work only with the GattCharacteristic interface.
 */
package com.bosch.phyd.sdk;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

class GattServiceImpl implements GattService {

    private BluetoothGattService mBluetoothService;

    GattServiceImpl(BluetoothGattService bluetoothGattService) {
        mBluetoothService = bluetoothGattService;
    }

    @Override
    public List<GattCharacteristic> getCharacteristics() {
        // Each call builds a new list of new wrappers in the service's order, so wrappers from
        // separate calls are distinct objects.
        List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = mBluetoothService.getCharacteristics();

        List<GattCharacteristic> gattCharacteristics = new ArrayList<>();
        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics) {
            gattCharacteristics.add(new GattCharacteristicImpl(bluetoothGattCharacteristic));
        }

        return gattCharacteristics;
    }
}
