package com.google.android.gms.internal.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.fitness.FitnessOptions;

/**
 * Stand-in for the play-services-fitness internal class the tree's RecordingClient names (not
 * served by any registry): zzew is the recording Api a RecordingClient is bound to. Its client
 * never connects (see zzab); the recording calls are answered by zzdt.
 */
public final class zzam {

    public static final Api<FitnessOptions> zzew = new Api<>("Fitness.RECORDING_CLIENT",
            zzab.UNCONNECTED_CLIENT_BUILDER, new Api.ClientKey<Api.Client>());

    private zzam() {
    }
}
