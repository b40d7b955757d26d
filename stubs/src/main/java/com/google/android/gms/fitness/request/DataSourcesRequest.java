package com.google.android.gms.fitness.request;

/**
 * Stand-in for play-services-fitness' DataSourcesRequest (not served by any registry): a data source query, named by the tree's SensorsApi.
 */
public final class DataSourcesRequest {
}
