package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.request.GoalsReadRequest;
import com.google.android.gms.fitness.result.GoalsResult;

/**
 * Stand-in for play-services-fitness' GoalsApi (not served by any registry): the call the tree's
 * GoalsClient makes.
 */
public interface GoalsApi {

    PendingResult<GoalsResult> readCurrentGoals(GoogleApiClient client, GoalsReadRequest request);
}
