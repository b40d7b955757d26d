package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.internal.fitness.zzdt;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for play-services-fitness' HistoryClient (not served by any registry). The only data
 * recorded is today's steps (kept by the recording side, zzdt, while a step type is subscribed):
 * today's total of TYPE_STEP_COUNT_DELTA is one DataPoint holding them in FIELD_STEPS. With nothing
 * recorded today, or for another data type, the total is an empty DataSet, which callers count as
 * zero.
 */
public class HistoryClient {

    HistoryClient() {
    }

    public Task<DataSet> readDailyTotal(DataType dataType) {
        DataSet dataSet = DataSet.create(dataType);
        int steps = zzdt.todaysSteps();
        if (dataType == DataType.TYPE_STEP_COUNT_DELTA && steps >= 0) {
            DataPoint point = dataSet.createDataPoint();
            point.getValue(Field.FIELD_STEPS).setInt(steps);
            dataSet.add(point);
        }
        return Tasks.forResult(dataSet);
    }
}
