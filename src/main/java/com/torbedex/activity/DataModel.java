package com.torbedex.activity;

/**
 * A name with its number, e.g. a date shown in a picker list with its day number.
 */
public class DataModel {

    String name;
    int id;

    public DataModel(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
