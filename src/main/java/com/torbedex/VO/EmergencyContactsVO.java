package com.torbedex.VO;

import java.io.Serializable;

public class EmergencyContactsVO implements Serializable {

    private long contactId;
    private String firstName;
    private String lastName;
    private long patientAccessId;
    private String phoneNumber;
    private String role;
    private String status;
    private long userProfileId;

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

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

    public long getPatientAccessId() {
        return patientAccessId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRole() {
        return role;
    }

    public String getStatus() {
        return status;
    }

    public long getUserProfileId() {
        return userProfileId;
    }
}
