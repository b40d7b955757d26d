package com.google.android.gms.fitness.data;

/**
 * Stand-in for play-services-fitness' Value (not served by any registry): one field's value in a
 * data point.
 */
public final class Value {

    private int value;

    Value(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }

    public void setInt(int value) {
        this.value = value;
    }
}
