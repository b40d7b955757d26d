package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for play-services-fitness' BleDevicesResult (not served by any registry): named by the tree's
 * BleApi, whose calls nothing makes; it holds only its status.
 */
public class BleDevicesResult implements Result {

    private final Status status;

    public BleDevicesResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
