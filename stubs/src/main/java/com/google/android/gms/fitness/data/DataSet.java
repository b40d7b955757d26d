package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for play-services-fitness' DataSet (not served by any registry): the points read for
 * one data type.
 */
public final class DataSet {

    private final DataType dataType;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    public static DataSet create(DataType dataType) {
        return new DataSet(dataType);
    }

    public DataPoint createDataPoint() {
        return new DataPoint();
    }

    public void add(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public boolean isEmpty() {
        return dataPoints.isEmpty();
    }
}
