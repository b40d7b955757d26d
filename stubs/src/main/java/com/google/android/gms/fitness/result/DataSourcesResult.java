package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for play-services-fitness' DataSourcesResult (not served by any registry): named by the tree's
 * SensorsApi, whose calls nothing makes; it holds only its status.
 */
public class DataSourcesResult implements Result {

    private final Status status;

    public DataSourcesResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
