package com.torbedex.VO;

import java.io.Serializable;
import java.util.List;

public class PatientUserVO implements Serializable {

    private String bloodGroup;
    private String dateOfBirth;
    private String emergencyToken;
    private String fileName;
    private String firstName;
    private String lastName;
    private String patientHandle;
    private long patientId;
    private String phoneNumber;
    private long picId;
    private String picName;
    private String profilePicVO;
    private UserRecordVO recordVO;
    private String relationship;
    private String role;
    private long userProfileId;
    private boolean underEmergency;
    private boolean selected;
    private String status;
    private List<EmergencyContactsVO> emergencyContacts;

    public String getBloodGroup() {
        return bloodGroup;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getEmergencyToken() {
        return emergencyToken;
    }

    public String getFileName() {
        return fileName;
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

    public String getPatientHandle() {
        return patientHandle;
    }

    public long getPatientId() {
        return patientId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getPicId() {
        return picId;
    }

    public String getPicName() {
        return picName;
    }

    public String getProfilePicVO() {
        return profilePicVO;
    }

    public UserRecordVO getRecordVO() {
        return recordVO;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getRole() {
        return role;
    }

    public long getUserProfileId() {
        return userProfileId;
    }

    public boolean isUnderEmergency() {
        return underEmergency;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
