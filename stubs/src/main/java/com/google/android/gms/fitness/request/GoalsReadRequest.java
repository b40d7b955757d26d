package com.google.android.gms.fitness.request;

/**
 * Stand-in for play-services-fitness' GoalsReadRequest (not served by any registry): a goals query, named by the tree's GoalsClient.
 */
public final class GoalsReadRequest {
}
