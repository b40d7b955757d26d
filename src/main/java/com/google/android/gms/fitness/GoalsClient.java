/*
 * Exposes goal reading as a Task-based client. readCurrentGoals passes the request and this
 * client's GoogleApiClient view to a shared GoalsApi implementation, then turns the returned
 * PendingResult into a Task holding only the goal list.
 */
package com.google.android.gms.fitness;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.fitness.data.Goal;
import com.google.android.gms.fitness.request.GoalsReadRequest;
import com.google.android.gms.fitness.result.GoalsResult;
import com.google.android.gms.internal.fitness.zzab;
import com.google.android.gms.internal.fitness.zzdg;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class GoalsClient extends GoogleApi<FitnessOptions> {
    
    /**
     * Static, so one instance serves every GoalsClient; each call supplies its own client through
     * asGoogleApiClient().
     */
    private static final GoalsApi goalsApi = new zzdg();
    
    GoalsClient(Context context, FitnessOptions options) {
        super(context, zzab.zzew, options, Settings.DEFAULT_SETTINGS);
    }
    
    GoalsClient(Activity activity, FitnessOptions options) {
        super(activity, zzab.zzew, options, Settings.DEFAULT_SETTINGS);
    }
    
    // API
    
    public Task<List<Goal>> readCurrentGoals(GoalsReadRequest request) {
        // GoalsResult::getGoals unwraps the result so the Task completes with just the list of
        // goals.
        return PendingResultUtil.toTask(goalsApi.readCurrentGoals(asGoogleApiClient(), request), GoalsResult::getGoals);
    }
    
}
