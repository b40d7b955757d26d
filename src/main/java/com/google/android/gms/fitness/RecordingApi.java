/*
 * Declares the recording operations of the fitness API: subscribing to and unsubscribing from data
 * collection, and listing subscriptions. Each method takes a GoogleApiClient and returns a
 * PendingResult, a plain Status for changes and a ListSubscriptionsResult for queries.
 */
package com.google.android.gms.fitness;

import android.annotation.SuppressLint;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.result.ListSubscriptionsResult;

public interface RecordingApi {
    
    @SuppressLint("InlinedApi")
    PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType);
    
    /**
     * A subscription can target a whole DataType or one specific DataSource; unsubscribe also
     * accepts a Subscription object such as those returned by listSubscriptions.
     */
    @SuppressLint("InlinedApi")
    PendingResult<Status> subscribe(GoogleApiClient client, DataSource dataSource);
    
    PendingResult<Status> unsubscribe(GoogleApiClient client, DataType dataType);
    
    PendingResult<Status> unsubscribe(GoogleApiClient client, DataSource dataSource);
    
    PendingResult<Status> unsubscribe(GoogleApiClient client, Subscription subscription);
    
    PendingResult<ListSubscriptionsResult> listSubscriptions(GoogleApiClient client);
    
    PendingResult<ListSubscriptionsResult> listSubscriptions(GoogleApiClient client, DataType dataType);
    
}
