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
     * Returns the profile id read in from the server's reply (Gson fills the field), or 0 if it had none.
     */
    public long getProfileId() {
        return profileId;
    }

    public void setDeviceName(String s) {
    }
}
