package com.torbedex.VO;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class HealthRecordVO implements Serializable {

    private Date attendedDate;
    private LinkedHashMap<String, String> healthRecord;
    private long id;
    private Date lastUpdatedDate;
    private long patientId;
    private String recordType;
    private long role;
    private Date startDate;
    private String subRecordType;

    /**
     * Callers hand in plain maps; the record keeps its own insertion-ordered copy.
     */
    public void setHealthRecord(Map<String, String> healthRecord) {
        this.healthRecord = healthRecord == null ? null : new LinkedHashMap<>(healthRecord);
    }

    public Date getAttendedDate() {
        return attendedDate;
    }

    public LinkedHashMap<String, String> getHealthRecord() {
        return healthRecord;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public void setRole(long role) {
        this.role = role;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getSubRecordType() {
        return subRecordType;
    }
}
