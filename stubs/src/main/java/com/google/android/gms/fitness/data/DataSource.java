package com.google.android.gms.fitness.data;

/**
 * Stand-in for play-services-fitness' DataSource (not served by any registry): where points of
 * one data type come from.
 */
public final class DataSource {

    private final DataType dataType;

    private DataSource(DataType dataType) {
        this.dataType = dataType;
    }

    public DataType getDataType() {
        return dataType;
    }
}
