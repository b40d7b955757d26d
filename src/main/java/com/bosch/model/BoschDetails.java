package com.bosch.model;

/**
 * Holds a plate number and a profile id; only the plate has a setter.
 */
public class BoschDetails {

    String licensePlateNo;
    long profileId;

    public String getLicensePlateNo() {
        return licensePlateNo;
    }

    public void setLicensePlateNo(String licensePlateNo) {
        this.licensePlateNo = licensePlateNo;
    }

    /**
     * Returns 0 unless package code assigns the field, as no setter exists.
     */
    public long getProfileId() {
        return profileId;
    }

    public void setDeviceName(String s) {
    }
}
