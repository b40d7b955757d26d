package com.velvarex.vos;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One medication of the patient's pill reminders, or one entry of the medication diary.
 */
public class MedicationVO implements Serializable {

    private long id;
    private long medicationId;
    private long patientId;
    private long orgId;
    private String drugId;
    private String medicationName;
    private String dosageType;
    private Integer strength;
    private String strengthMeasure;
    private String route;
    private String frequencyCode;
    private String mealBeforeOrAfter;
    private String remarks;
    private Date startDate;
    private Date endDate;
    private List<Long> times;
    private long timeConsumed;
    private boolean alreadyTaken;
    private boolean medicineTaken;
    private Long med_take_time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMedicationId() {
        return medicationId;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getDrugId() {
        return drugId;
    }

    public void setDrugId(String drugId) {
        this.drugId = drugId;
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

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getFrequencyCode() {
        return frequencyCode;
    }

    public void setFrequencyCode(String frequencyCode) {
        this.frequencyCode = frequencyCode;
    }

    public String getMealBeforeOrAfter() {
        return mealBeforeOrAfter;
    }

    public void setMealBeforeOrAfter(String mealBeforeOrAfter) {
        this.mealBeforeOrAfter = mealBeforeOrAfter;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<Long> getTimes() {
        return times;
    }

    public void setTimes(List<Long> times) {
        this.times = times;
    }

    public long getTimeConsumed() {
        return timeConsumed;
    }

    public void setTimeConsumed(long timeConsumed) {
        this.timeConsumed = timeConsumed;
    }

    public void setAlreadyTaken(boolean alreadyTaken) {
        this.alreadyTaken = alreadyTaken;
    }

    public boolean isMedicineTaken() {
        return medicineTaken;
    }

    public void setMedicineTaken(boolean medicineTaken) {
        this.medicineTaken = medicineTaken;
    }

    public Long getMed_take_time() {
        return med_take_time;
    }

    public void setMed_take_time(long med_take_time) {
        this.med_take_time = med_take_time;
    }
}
