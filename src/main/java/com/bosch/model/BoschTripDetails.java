package com.bosch.model;

import java.util.Date;

/**
 * One trip record: written at connection with the start and at disconnection with the end, and
 * uploaded later. The id is the local row id.
 */
public class BoschTripDetails {
    Integer id;
    String tripId;
    Long patientId;
    Long profileId;
    String deviceName;
    String deviceMacAddress;
    String vehicleType;
    String licensePlateNo;

    Date tripStartDate;
    String tripStartLatitude;
    String tripStartLongitude;

    Date tripEndDate;
    String tripEndLatitude;
    String tripEndLongitude;

    public Integer getId() {
        return id;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public Long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getLicensePlateNo() {
        return licensePlateNo;
    }

    public void setLicensePlateNo(String licensePlateNo) {
        this.licensePlateNo = licensePlateNo;
    }

    public Date getTripStartDate() {
        return tripStartDate;
    }

    public void setTripStartDate(Date tripStartDate) {
        this.tripStartDate = tripStartDate;
    }

    public String getTripStartLatitude() {
        return tripStartLatitude;
    }

    public void setTripStartLatitude(String tripStartLatitude) {
        this.tripStartLatitude = tripStartLatitude;
    }

    public String getTripStartLongitude() {
        return tripStartLongitude;
    }

    public void setTripStartLongitude(String tripStartLongitude) {
        this.tripStartLongitude = tripStartLongitude;
    }

    public Date getTripEndDate() {
        return tripEndDate;
    }

    public void setTripEndDate(Date tripEndDate) {
        this.tripEndDate = tripEndDate;
    }

    public String getTripEndLatitude() {
        return tripEndLatitude;
    }

    public void setTripEndLatitude(String tripEndLatitude) {
        this.tripEndLatitude = tripEndLatitude;
    }

    public String getTripEndLongitude() {
        return tripEndLongitude;
    }

    public void setTripEndLongitude(String tripEndLongitude) {
        this.tripEndLongitude = tripEndLongitude;
    }
}
