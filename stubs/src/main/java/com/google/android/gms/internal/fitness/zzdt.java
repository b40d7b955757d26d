package com.google.android.gms.internal.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.RecordingApi;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.result.ListSubscriptionsResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the play-services-fitness internal RecordingApi implementation the tree's
 * RecordingClient names (not served by any registry): keeps the subscriptions made, in this
 * process, and lists what was subscribed; subscribing twice to the same type or source keeps one.
 */
public final class zzdt implements RecordingApi {

    private static final List<Subscription> subscriptions = new ArrayList<>();

    private static PendingResult<Status> add(Subscription subscription) {
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.getDataType() == subscription.getDataType() && s.getDataSource() == subscription.getDataSource()) {
                    return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
                }
            }
            subscriptions.add(subscription);
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    private static PendingResult<Status> remove(DataType dataType, DataSource dataSource) {
        synchronized (subscriptions) {
            for (Iterator<Subscription> it = subscriptions.iterator(); it.hasNext(); ) {
                Subscription s = it.next();
                if (dataSource != null ? s.getDataSource() == dataSource : s.getDataType() == dataType) {
                    it.remove();
                }
            }
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
        return add(new Subscription(dataType, null));
    }

    @Override
    public PendingResult<Status> subscribe(GoogleApiClient client, DataSource dataSource) {
        return add(new Subscription(dataSource.getDataType(), dataSource));
    }

    @Override
    public PendingResult<Status> unsubscribe(GoogleApiClient client, DataType dataType) {
        return remove(dataType, null);
    }

    @Override
    public PendingResult<Status> unsubscribe(GoogleApiClient client, DataSource dataSource) {
        return remove(dataSource.getDataType(), dataSource);
    }

    @Override
    public PendingResult<Status> unsubscribe(GoogleApiClient client, Subscription subscription) {
        return remove(subscription.getDataType(), subscription.getDataSource());
    }

    @Override
    public PendingResult<ListSubscriptionsResult> listSubscriptions(GoogleApiClient client) {
        return listSubscriptions(client, null);
    }

    @Override
    public PendingResult<ListSubscriptionsResult> listSubscriptions(GoogleApiClient client, DataType dataType) {
        List<Subscription> listed = new ArrayList<>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (dataType == null || s.getDataType() == dataType) {
                    listed.add(s);
                }
            }
        }
        return PendingResults.immediatePendingResult(new ListSubscriptionsResult(Status.RESULT_SUCCESS, listed));
    }
}
