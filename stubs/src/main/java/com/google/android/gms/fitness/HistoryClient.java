package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for play-services-fitness' HistoryClient (not served by any registry). No fitness store
 * or step sensor is reachable here, so nothing has been recorded and today's total of a data type
 * is an empty DataSet, which callers count as zero.
 */
public class HistoryClient {

    HistoryClient() {
    }

    public Task<DataSet> readDailyTotal(DataType dataType) {
        return Tasks.forResult(DataSet.create(dataType));
    }
}
