package com.torbedex.VO;

import java.io.Serializable;
import java.util.Date;

public class PublicBloodDonorRequest implements Serializable {

    private String bloodGroup;
    private String bloodUnits;
    private String name;
    private String phoneNumber;
    private String place;
    private String remarks;
    private Date requestedDate;
    private long requestedProfileId;

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getBloodUnits() {
        return bloodUnits;
    }

    public void setBloodUnits(String bloodUnits) {
        this.bloodUnits = bloodUnits;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Date getRequestedDate() {
        return requestedDate;
    }

    public long getRequestedProfileId() {
        return requestedProfileId;
    }

    public void setRequestedProfileId(long requestedProfileId) {
        this.requestedProfileId = requestedProfileId;
    }
}
