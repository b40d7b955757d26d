package com.google.android.gms.fitness.request;

/**
 * Stand-in for play-services-fitness' StartBleScanRequest (not served by any registry): a BLE scan request, named by the tree's BleApi.
 */
public final class StartBleScanRequest {
}
