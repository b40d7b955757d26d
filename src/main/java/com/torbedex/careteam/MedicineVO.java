/*
 * Plain mutable holder for one medication entry: a name, a dosage type, a strength with its unit,
 * a before-or-after-meal value, two long time values and a consumed flag, each exposed through a
 * getter and setter with no further logic.
 */
package com.torbedex.careteam;

public class MedicineVO {
    /**
     * Fields are package-private, so classes in com.torbedex.careteam can read and write them
     * without the accessors.
     */
    long id;
    String medicationName;
    String dosageType;
    /**
     * Boxed, so it stays null until set, and unboxing getStrength into an int then throws
     * NullPointerException. The long and boolean fields instead default to 0 and false.
     */
    Integer strength;
    String strengthMeasure;
    String mealBeforeOrAfter;
    long actualTime;
    long takenTime;
    boolean isTimeConsumed;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMedicationName() {
        return medicationName;
    }

    public void setMedicationName(String medicationName) {
        this.medicationName = medicationName;
    }

    public String getDosageType() {
        return dosageType;
    }

    public void setDosageType(String dosageType) {
        this.dosageType = dosageType;
    }

    public Integer getStrength() {
        return strength;
    }

    public void setStrength(Integer strength) {
        this.strength = strength;
    }

    public String getStrengthMeasure() {
        return strengthMeasure;
    }

    public void setStrengthMeasure(String strengthMeasure) {
        this.strengthMeasure = strengthMeasure;
    }

    public String getMealBeforeOrAfter() {
        return mealBeforeOrAfter;
    }

    public void setMealBeforeOrAfter(String mealBeforeOrAfter) {
        this.mealBeforeOrAfter = mealBeforeOrAfter;
    }

    public long getActualTime() {
        return actualTime;
    }

    public void setActualTime(long actualTime) {
        this.actualTime = actualTime;
    }

    public long getTakenTime() {
        return takenTime;
    }

    public void setTakenTime(long takenTime) {
        this.takenTime = takenTime;
    }

    /**
     * The isTimeConsumed and setTimeConsumed pair makes bean-style tools see a boolean property
     * named timeConsumed.
     */
    public boolean isTimeConsumed() {
        return isTimeConsumed;
    }

    public void setTimeConsumed(boolean timeConsumed) {
        isTimeConsumed = timeConsumed;
    }
}
