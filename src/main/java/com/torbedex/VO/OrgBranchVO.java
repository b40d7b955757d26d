package com.torbedex.VO;

import java.io.Serializable;
import java.util.List;

public class OrgBranchVO implements Serializable {

    private String additionalAddress;
    private String displayName;
    private String distance;
    private double distanceInKms;
    private String duration;
    private String emergencyPhoneNumber;
    private String latitude;
    private String longitude;
    private long orgBranchId;
    private long orgId;
    private long orgLogoId;
    private String orgName;
    private String orgType;
    private List<String> specialities;
    private String streetAddress;
    private String telephone;

    public String getAdditionalAddress() {
        return additionalAddress;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public double getDistanceInKms() {
        return distanceInKms;
    }

    public void setDistanceInKms(double distanceInKms) {
        this.distanceInKms = distanceInKms;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEmergencyPhoneNumber() {
        return emergencyPhoneNumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public long getOrgBranchId() {
        return orgBranchId;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getOrgLogoId() {
        return orgLogoId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgType() {
        return orgType;
    }

    public List<String> getSpecialities() {
        return specialities;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getTelephone() {
        return telephone;
    }
}
