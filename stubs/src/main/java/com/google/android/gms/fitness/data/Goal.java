package com.google.android.gms.fitness.data;

/**
 * Stand-in for play-services-fitness' Goal (not served by any registry): a fitness goal, as the
 * tree's GoalsClient lists them.
 */
public final class Goal {
}
