package com.torbedex.VO;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class HealthRecordCollection implements Serializable, Comparable<HealthRecordCollection> {

    private Map<String, Object> healthRecord;
    private Date lastUpdated;

    @Override
    public int compareTo(HealthRecordCollection other) {
        return lastUpdated.compareTo(other.lastUpdated);
    }

    public Map<String, Object> getHealthRecord() {
        return healthRecord;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }
}
