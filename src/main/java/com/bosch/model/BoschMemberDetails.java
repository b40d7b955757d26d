package com.bosch.model;

/**
 * A family member with the device details fetched for them.
 */
public class BoschMemberDetails {

    String firstName;
    String lastName;
    String telMobile;
    BoschDetails boschDetails;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setTelMobile(String telMobile) {
        this.telMobile = telMobile;
    }

    public BoschDetails getBoschDetails() {
        return boschDetails;
    }

    public void setBoschDetails(BoschDetails boschDetails) {
        this.boschDetails = boschDetails;
    }
}
