package com.google.android.gms.internal.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.GoalsApi;
import com.google.android.gms.fitness.data.Goal;
import com.google.android.gms.fitness.request.GoalsReadRequest;
import com.google.android.gms.fitness.result.GoalsResult;

import java.util.ArrayList;

/**
 * Stand-in for the play-services-fitness internal GoalsApi implementation the tree's GoalsClient
 * names (not served by any registry): no goals are stored here, so the current goals are none.
 */
public final class zzdg implements GoalsApi {

    @Override
    public PendingResult<GoalsResult> readCurrentGoals(GoogleApiClient client, GoalsReadRequest request) {
        return PendingResults.immediatePendingResult(new GoalsResult(Status.RESULT_SUCCESS, new ArrayList<Goal>()));
    }
}
