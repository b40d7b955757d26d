package com.google.android.gms.fitness.request;

/**
 * Stand-in for play-services-fitness' OnDataPointListener (not served by any registry): a live data listener, named by the tree's SensorsApi.
 */
public interface OnDataPointListener {
}
