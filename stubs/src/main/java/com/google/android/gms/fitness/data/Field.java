package com.google.android.gms.fitness.data;

/**
 * Stand-in for play-services-fitness' Field (not served by any registry): one named value of a
 * data point.
 */
public final class Field {

    public static final Field FIELD_STEPS = new Field("steps");

    private final String name;

    private Field(String name) {
        this.name = name;
    }
}
