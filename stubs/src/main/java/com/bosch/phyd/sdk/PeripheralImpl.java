/* Stand-in for the driving sensor's SDK (not available): a scanned Bluetooth device. The simulated sensor does not go through Bluetooth, so nothing is done with it. */
package com.bosch.phyd.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

class PeripheralImpl implements Peripheral {
    private final BluetoothDevice mBluetoothDevice;

    PeripheralImpl(Context context, BluetoothDevice bluetoothDevice, LogAbstract log) {
        mBluetoothDevice = bluetoothDevice;
    }
}
