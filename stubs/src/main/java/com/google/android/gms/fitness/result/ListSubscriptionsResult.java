package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Subscription;

import java.util.List;

/**
 * Stand-in for play-services-fitness' ListSubscriptionsResult (not served by any registry): the
 * recording subscriptions listed.
 */
public class ListSubscriptionsResult implements Result {

    private final Status status;
    private final List<Subscription> subscriptions;

    public ListSubscriptionsResult(Status status, List<Subscription> subscriptions) {
        this.status = status;
        this.subscriptions = subscriptions;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public List<Subscription> getSubscriptions() {
        return subscriptions;
    }
}
