/*
 * Records one medication entry for a patient: drug ids and name, route, dosage type, strength and
 * its measure, meal timing and frequency code, plus the consumption date and time and an org id.
 * Only the default constructor exists, so every field is filled through setters, and none of them
 * is checked.
 */
package com.torbedex.VO;

import java.util.Date;

public class MedicationDiaryVO {

    long id;
    String route;
    String dosageType;
    /**
     * A boxed Integer, so strength may be null; unboxing it into an int while it is null throws
     * NullPointerException.
     */
    Integer strength;
    String strengthMeasure;
    String mealBeforeOrAfter;
    String frequencyCode;
    /**
     * drugId is a String and medicationId is a long; they are separate values, and neither is
     * derived from the other.
     */
    String drugId;
    long medicationId;
    String medicationName;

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

    /**
     * An ordinary instance field despite being declared between methods; where it sits in the
     * class has no effect.
     */
    long patientId;

    /**
     * dateConsumed is a Date and timeConsumed is a long, with no conversion between them here, so
     * the caller must set both. The setter keeps the given Date reference.
     */
    Date dateConsumed;
    long timeConsumed;
    long orgId;

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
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

    public String getFrequencyCode() {
        return frequencyCode;
    }

    public void setFrequencyCode(String frequencyCode) {
        this.frequencyCode = frequencyCode;
    }

    public String getDrugId() {
        return drugId;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
    }

    public long getMedicationId() {
        return medicationId;
    }

    public void setMedicationId(long medicationId) {
        this.medicationId = medicationId;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public Date getDateConsumed() {
        return dateConsumed;
    }

    public void setDateConsumed(Date dateConsumed) {
        this.dateConsumed = dateConsumed;
    }

    public long getTimeConsumed() {
        return timeConsumed;
    }

    public void setTimeConsumed(long timeConsumed) {
        this.timeConsumed = timeConsumed;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
