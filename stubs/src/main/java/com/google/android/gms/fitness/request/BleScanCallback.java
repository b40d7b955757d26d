package com.google.android.gms.fitness.request;

/**
 * Stand-in for play-services-fitness' BleScanCallback (not served by any registry): a BLE scan callback, named by the tree's BleApi.
 */
public abstract class BleScanCallback {
}
