/*
 * Declares the asynchronous Bluetooth Low Energy operations of the fitness API: listing, claiming
 * and unclaiming devices, and starting and stopping scans. Every method takes a GoogleApiClient
 * and returns a PendingResult, so the outcome arrives later rather than from the call itself.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.BleDevice;
import com.google.android.gms.fitness.request.BleScanCallback;
import com.google.android.gms.fitness.request.StartBleScanRequest;
import com.google.android.gms.fitness.result.BleDevicesResult;

public interface BleApi {
    
    PendingResult<BleDevicesResult> listClaimedBleDevices(GoogleApiClient client);
    
    PendingResult<Status> claimBleDevice(GoogleApiClient client, BleDevice device);
    
    /**
     * Overload that names the device by its address string instead of a BleDevice object;
     * unclaimBleDevice has the same pair.
     */
    PendingResult<Status> claimBleDevice(GoogleApiClient client, String deviceAddress);
    
    PendingResult<Status> unclaimBleDevice(GoogleApiClient client, BleDevice device);
    
    PendingResult<Status> unclaimBleDevice(GoogleApiClient client, String deviceAddress);
    
    @Deprecated
    PendingResult<Status> startBleScan(GoogleApiClient client, StartBleScanRequest request);
    
    PendingResult<Status> stopBleScan(GoogleApiClient client, BleScanCallback callback);
    
}
