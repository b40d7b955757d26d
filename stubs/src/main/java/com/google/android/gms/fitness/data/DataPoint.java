package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for play-services-fitness' DataPoint (not served by any registry): the field values of
 * one reading.
 */
public final class DataPoint {

    private final Map<Field, Value> values = new HashMap<>();

    DataPoint() {
    }

    /**
     * A field this point has no value for reads as 0; the value returned is the point's own, so
     * setting it sets the field.
     */
    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            value = new Value(0);
            values.put(field, value);
        }
        return value;
    }
}
