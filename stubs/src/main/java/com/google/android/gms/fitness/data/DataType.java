package com.google.android.gms.fitness.data;

/**
 * Stand-in for play-services-fitness' DataType (not served by any registry): a named kind of
 * fitness data and the fields its points hold.
 */
public final class DataType {

    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_STEP_COUNT_CUMULATIVE = new DataType("com.google.step_count.cumulative", Field.FIELD_STEPS);

    private final String name;
    private final Field[] fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = fields;
    }

    @Override
    public String toString() {
        return name;
    }
}
