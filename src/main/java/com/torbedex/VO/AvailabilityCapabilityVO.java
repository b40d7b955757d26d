package com.torbedex.VO;

import java.io.Serializable;

public class AvailabilityCapabilityVO implements Serializable {

    private String dayOfWeek;
    private String endTime;
    private long facilityId;
    private long specialityId;
    private String startTime;

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getFacilityId() {
        return facilityId;
    }

    public long getSpecialityId() {
        return specialityId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
