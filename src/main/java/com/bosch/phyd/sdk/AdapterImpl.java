/*
 * Wraps the platform BluetoothAdapter to report whether Bluetooth is on, run a low-energy scan and
 * announce Bluetooth on/off changes. The constructor fetches the adapter and registers a broadcast
 * receiver on the application context, so state changes are watched from creation, while
 * setBlAvailabilityCallback may attach the listener later. startLeScan drops weak or non-matching
 * results and hands each remaining device, wrapped in a new PeripheralImpl, to the caller's
 * callback on the main thread. State-change notifications are posted to the main thread the same
 * way.
 */
package com.bosch.phyd.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * This is the implementation of {@link Adapter}
 */
class AdapterImpl implements Adapter {

    private BluetoothAdapter mAdapter;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private BlAvailabilityCallback mBlAvailabilityCallback;

    private Context mContext;
    private LogAbstract mLog;

    AdapterImpl(Context context, LogAbstract log) {
        mContext = context;
        BluetoothManager btManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // mAdapter may be null, in which case isEnabled reports false and startLeScan does
        // nothing.
        mAdapter = btManager.getAdapter();
        mLog = log;
        registerBluetoothStateChangeReceiver(context);
    }


    @Override
    public boolean isEnabled() {
        return (mAdapter != null && mAdapter.isEnabled());
    }

    @Override
    public void startLeScan(final Adapter.LeScanCallback callback) {
        if (mAdapter == null) {
            return;
        }
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (device == null) return;

                // Drops weak signals: a result at -81 dBm or lower is ignored, while one at -80 is
                // kept.
                if (rssi < -80) return;

                // Older versions cannot filter the scan by service UUID
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && !validateDevice(
                        scanRecord)) {
                    return;
                }
                // Scan results may arrive off the main thread; posting here makes the caller's
                // callback run on the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // There is no de-duplication: a device seen in several scan results is
                        // reported each time as a separate PeripheralImpl.
                        callback.onLeScan(new PeripheralImpl(mContext, device, mLog));
                    }
                });
            }
        };

        // From API 23 the adapter filters the scan by service UUID; up to API 22 validateDevice
        // makes its own check above, so the two version tests together cover every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAdapter.startLeScan(new UUID[]{Connection.SERVICE_UUID}, mLeScanCallback);
        } else {
            mAdapter.startLeScan(mLeScanCallback);
        }
    }

    private boolean validateDevice(byte[] scanRecord) {
        // Hex-encodes the whole scan record and accepts the device if the fixed hex sequence
        // appears anywhere in it.
        String deviceString = DataUtils.hexEncodedString(scanRecord);
        return deviceString.contains("58d79b40bc2e11e4b2050002a5d5c51b");
    }

    @Override
    public void setBlAvailabilityCallback(BlAvailabilityCallback callback) {
        mBlAvailabilityCallback = callback;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Only ON and OFF are reported; other states are ignored. If setBlAvailabilityCallback
            // has not been called yet, the change is not reported.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // ON and OFF both call the same callback, which takes no argument, so the listener
                // must query isEnabled to learn the new state.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        mLog.appendLog("Bluetooth state change off");
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The field is read when the posted task runs, so a callback set
                                // between the broadcast and the task still receives the
                                // notification.
                                BlAvailabilityCallback callback = mBlAvailabilityCallback;
                                if (callback != null) callback.onBluetoothAvailabilityChanged();
                            }
                        });
                        break;
                    case BluetoothAdapter.STATE_ON:
                        mLog.appendLog("Bluetooth state change on");
                        Handler handler2 = new Handler(Looper.getMainLooper());
                        handler2.post(new Runnable() {
                            @Override
                            public void run() {
                                BlAvailabilityCallback callback = mBlAvailabilityCallback;
                                if (callback != null) callback.onBluetoothAvailabilityChanged();
                            }
                        });
                        break;
                }
            }
        }
    };

    private void registerBluetoothStateChangeReceiver(Context context) {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.getApplicationContext().registerReceiver(mBroadcastReceiver, filter);
    }
}
