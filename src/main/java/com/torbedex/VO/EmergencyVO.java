package com.torbedex.VO;

import java.io.Serializable;

public class EmergencyVO implements Serializable {

    private long emergencyProviderId;
    private String emergencyProviderPhoneNumber;
    private String emergencyStatus;
    private String emergencyToken;
    private int emergencyType;
    private boolean hasNotifiedContacts;
    private String launchLocLat;
    private String launchLocLon;
    private long patientId;
    private boolean stranger;
    private boolean underEmergency;
    private int webserviceStatus;

    public long getEmergencyProviderId() {
        return emergencyProviderId;
    }

    public void setEmergencyProviderId(long emergencyProviderId) {
        this.emergencyProviderId = emergencyProviderId;
    }

    public String getEmergencyProviderPhoneNumber() {
        return emergencyProviderPhoneNumber;
    }

    public void setEmergencyProviderPhoneNumber(String emergencyProviderPhoneNumber) {
        this.emergencyProviderPhoneNumber = emergencyProviderPhoneNumber;
    }

    public void setEmergencyStatus(String emergencyStatus) {
        this.emergencyStatus = emergencyStatus;
    }

    public String getEmergencyToken() {
        return emergencyToken;
    }

    public void setEmergencyToken(String emergencyToken) {
        this.emergencyToken = emergencyToken;
    }

    public int getEmergencyType() {
        return emergencyType;
    }

    public void setEmergencyType(int emergencyType) {
        this.emergencyType = emergencyType;
    }

    public void setHasNotifiedContacts(boolean hasNotifiedContacts) {
        this.hasNotifiedContacts = hasNotifiedContacts;
    }

    public void setLaunchLocLat(String launchLocLat) {
        this.launchLocLat = launchLocLat;
    }

    public void setLaunchLocLon(String launchLocLon) {
        this.launchLocLon = launchLocLon;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public void setStranger(boolean stranger) {
        this.stranger = stranger;
    }

    public void setUnderEmergency(boolean underEmergency) {
        this.underEmergency = underEmergency;
    }

    public void setWebserviceStatus(int webserviceStatus) {
        this.webserviceStatus = webserviceStatus;
    }
}
