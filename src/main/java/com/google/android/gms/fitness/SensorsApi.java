/*
 * Declares the live sensor operations of the fitness API: registering for data points described by
 * a SensorRequest, unregistering, and finding data sources. Each method takes a GoogleApiClient
 * and returns a PendingResult.
 */
package com.google.android.gms.fitness;

import android.annotation.SuppressLint;
import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.fitness.result.DataSourcesResult;

public interface SensorsApi {
    
    /**
     * Data points can go either to a PendingIntent or to an OnDataPointListener; remove takes the
     * same kind of target to end a registration.
     */
    @SuppressLint("InlinedApi")
    PendingResult<Status> add(GoogleApiClient client, SensorRequest request, PendingIntent pendingIntent);
    
    @SuppressLint("InlinedApi")
    PendingResult<Status> add(GoogleApiClient client, SensorRequest request, OnDataPointListener listener);
    
    PendingResult<Status> remove(GoogleApiClient client, PendingIntent pendingIntent);
    
    PendingResult<Status> remove(GoogleApiClient client, OnDataPointListener listener);
    
    PendingResult<DataSourcesResult> findDataSources(GoogleApiClient client, DataSourcesRequest request);
    
}
