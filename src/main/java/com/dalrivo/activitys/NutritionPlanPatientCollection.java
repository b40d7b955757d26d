/*
 * Holds one numeric id that can only be read through getId; nothing in this class sets it.
 */
package com.dalrivo.activitys;

public class NutritionPlanPatientCollection {

    long id;

    public long getId() {
        return id;
    }
}
