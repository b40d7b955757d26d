package com.google.android.gms.fitness.request;

/**
 * Stand-in for play-services-fitness' SensorRequest (not served by any registry): a live data request, named by the tree's SensorsApi.
 */
public final class SensorRequest {
}
