package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Goal;

import java.util.List;

/**
 * Stand-in for play-services-fitness' GoalsResult (not served by any registry): the goals read.
 */
public class GoalsResult implements Result {

    private final Status status;
    private final List<Goal> goals;

    public GoalsResult(Status status, List<Goal> goals) {
        this.status = status;
        this.goals = goals;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public List<Goal> getGoals() {
        return goals;
    }
}
