package com.prisaren.model;

/**
 * One step of the CPR guide: the text spoken and shown, and the drawable resource id of its
 * picture.
 */
public class StepsVO {

    private String description;
    private int id;

    public StepsVO(String description, int id) {
        this.description = description;
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }
}
