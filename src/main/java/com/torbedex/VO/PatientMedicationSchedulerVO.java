/*
 * Carries one medication scheduling entry for a patient: creation, event and last-update dates, a
 * medication type string and a patient id, all set and read through plain accessors with no
 * checks.
 */
package com.torbedex.VO;

import java.util.Date;

public class PatientMedicationSchedulerVO {

    /**
     * The Date getters return the stored objects themselves and the setters keep the ones passed
     * in, so mutating a Date on either side also changes this entry.
     */
    private Date dateCreated;
    private Date dateOfEvent;

    private Date lastUpdated;

    private String medicationType;

    private long patientId;

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getDateOfEvent() {
        return dateOfEvent;
    }

    public void setDateOfEvent(Date dateOfEvent) {
        this.dateOfEvent = dateOfEvent;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getMedicationType() {
        return medicationType;
    }

    public void setMedicationType(String medicationType) {
        this.medicationType = medicationType;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }
}
