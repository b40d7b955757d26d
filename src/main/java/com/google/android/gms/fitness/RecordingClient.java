/*
 * Wraps the PendingResult-based RecordingApi in a Task-based client. Every public method forwards
 * its argument, along with asGoogleApiClient(), to one static RecordingApi instance, then converts
 * the PendingResult it gets back into a Task: subscription changes become Task<Void> and listings
 * become a Task of the subscription list. The two constructors differ only in whether they bind to
 * a Context or an Activity, and both use default settings.
 */
package com.google.android.gms.fitness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.result.ListSubscriptionsResult;
import com.google.android.gms.internal.fitness.zzam;
import com.google.android.gms.internal.fitness.zzdt;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class RecordingClient extends GoogleApi<FitnessOptions> {
    
    /**
     * Static, so all RecordingClient instances call the same implementation; what differs per
     * client travels in the asGoogleApiClient() argument.
     */
    private static final RecordingApi recordingApi = new zzdt();
    
    RecordingClient(Context context, FitnessOptions options) {
        super(context, zzam.zzew, options, Settings.DEFAULT_SETTINGS);
    }
    
    RecordingClient(Activity activity, FitnessOptions options) {
        super(activity, zzam.zzew, options, Settings.DEFAULT_SETTINGS);
    }
    
    // API
    
    @SuppressLint("InlinedApi")
    public Task<Void> subscribe(DataType dataType) {
        // toVoidTask drops the Status value, so callers learn only whether the Task succeeds or
        // fails.
        return PendingResultUtil.toVoidTask(recordingApi.subscribe(asGoogleApiClient(), dataType));
    }
    
    @SuppressLint("InlinedApi")
    public Task<Void> subscribe(DataSource dataSource) {
        return PendingResultUtil.toVoidTask(recordingApi.subscribe(asGoogleApiClient(), dataSource));
    }
    
    public Task<Void> unsubscribe(DataType dataType) {
        return PendingResultUtil.toVoidTask(recordingApi.unsubscribe(asGoogleApiClient(), dataType));
    }
    
    public Task<Void> unsubscribe(DataSource dataSource) {
        return PendingResultUtil.toVoidTask(recordingApi.unsubscribe(asGoogleApiClient(), dataSource));
    }
    
    public Task<Void> unsubscribe(Subscription subscription) {
        return PendingResultUtil.toVoidTask(recordingApi.unsubscribe(asGoogleApiClient(), subscription));
    }
    
    public Task<List<Subscription>> listSubscriptions() {
        // The method reference unwraps ListSubscriptionsResult so the Task completes with just its
        // subscription list.
        return PendingResultUtil.toTask(recordingApi.listSubscriptions(asGoogleApiClient()), ListSubscriptionsResult::getSubscriptions);
    }
    
    public Task<List<Subscription>> listSubscriptions(DataType dataType) {
        return PendingResultUtil.toTask(recordingApi.listSubscriptions(asGoogleApiClient(), dataType), ListSubscriptionsResult::getSubscriptions);
    }
    
}
