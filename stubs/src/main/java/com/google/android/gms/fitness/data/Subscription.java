package com.google.android.gms.fitness.data;

/**
 * Stand-in for play-services-fitness' Subscription (not served by any registry): a recording
 * subscription to a data type, or to one source of it.
 */
public final class Subscription {

    private final DataType dataType;
    private final DataSource dataSource;

    public Subscription(DataType dataType, DataSource dataSource) {
        this.dataType = dataType;
        this.dataSource = dataSource;
    }

    public DataType getDataType() {
        return dataType;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
