/*
 * A flat, mutable record of one device event. It carries trip, vehicle and device identity, plus
 * optional groups of fields for crash, driving, auto-calibration, offline, hardware-error and
 * firmware-update data, and a position, timestamp and motion values. Every field is
 * package-private and has a plain getter and setter, with no checks or derived values. Because
 * nearly all fields are boxed types, each stays null until its setter runs. Unboxing an unset
 * getter result into a primitive throws NullPointerException.
 */
package com.bosch.model;

import java.util.Date;

public class BoschEventLog {
    /**
     * Null until set_id is called; the leading underscore in the field name carries into the
     * accessor names get_id and set_id.
     */
    Integer _id;
    String tripId;
    String vehicleType;
    /**
     * Boxed Long, unlike the primitive long in BoschDetails, so an absent profile or patient id
     * reads as null rather than 0.
     */
    Long profileId;
    Long patientId;
    String deviceName;
    String deviceMacAddress;
    String logEntryEventType;
    String extraInfo;

    /**
     * Declared after the vehicle accessors but is still a package-private field like the rest, so
     * code in com.bosch.model can read it without the getter.
     */
    String licensePlateNo;

    public String getLicensePlateNo() {
        return licensePlateNo;
    }

    public void setLicensePlateNo(String licensePlateNo) {
        this.licensePlateNo = licensePlateNo;
    }


    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }


    //crash Event
    Integer crashIndex;
    /**
     * The crash values are independent Integers; nothing here ties crashEventId or crashIndex to
     * noOfCrashEvents or checks their ranges.
     */
    Integer crashSeverityValue;
    Integer crashEventId;
    Integer noOfCrashEvents;

    //Driving Event
    String drivingEventType;
    /**
     * Paired with the String drivingEventType; either can be set without the other.
     */
    Integer drivingEventHeaviness;

    //Auto CalibrationStatus
    String autocalibrationStatus;

    //Offline Event
    Integer offlineEventTypeValue;
    /**
     * The offline group mixes a numeric type value and heaviness with a String change status, each
     * set separately.
     */
    Integer offlineEventHeaviness;
    String offlineEventChangeStatus;

    //Hardware Error
    String hardwareErrorType;

    //Firm Update Status
    String firmUpdateStatus;


    /**
     * Coordinates are kept as Strings with no parsing or range check, so any text, including an
     * empty string, is stored as given.
     */
    String latitude;
    String longitude;

    /**
     * java.util.Date is mutable, and the setter keeps the caller's reference, so a later change to
     * that Date object also changes this record.
     */
    Date deviceTransactionDate;

    /**
     * Boxed Doubles that can be null, and NaN or infinite values are stored unchanged.
     */
    Double acceleration;
    Double speed;

    /**
     * Whole-number Longs, so any fractional part must be dropped before setting, unlike
     * BoschTripSummary where distance is a Double.
     */
    Long duration;
    Long distance;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Long getPatientId() {
        return patientId;
    }

    public void setPatientId(Long patientId) {
        this.patientId = patientId;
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

    public String getLogEntryEventType() {
        return logEntryEventType;
    }

    public void setLogEntryEventType(String logEntryEventType) {
        this.logEntryEventType = logEntryEventType;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Integer getCrashIndex() {
        return crashIndex;
    }

    public void setCrashIndex(Integer crashIndex) {
        this.crashIndex = crashIndex;
    }

    public Integer getCrashSeverityValue() {
        return crashSeverityValue;
    }

    public void setCrashSeverityValue(Integer crashSeverityValue) {
        this.crashSeverityValue = crashSeverityValue;
    }

    public Integer getCrashEventId() {
        return crashEventId;
    }

    public void setCrashEventId(Integer crashEventId) {
        this.crashEventId = crashEventId;
    }

    public Integer getNoOfCrashEvents() {
        return noOfCrashEvents;
    }

    public void setNoOfCrashEvents(Integer noOfCrashEvents) {
        this.noOfCrashEvents = noOfCrashEvents;
    }

    public String getDrivingEventType() {
        return drivingEventType;
    }

    public void setDrivingEventType(String drivingEventType) {
        this.drivingEventType = drivingEventType;
    }

    public Integer getDrivingEventHeaviness() {
        return drivingEventHeaviness;
    }

    public void setDrivingEventHeaviness(Integer drivingEventHeaviness) {
        this.drivingEventHeaviness = drivingEventHeaviness;
    }

    public String getAutocalibrationStatus() {
        return autocalibrationStatus;
    }

    public void setAutocalibrationStatus(String autocalibrationStatus) {
        this.autocalibrationStatus = autocalibrationStatus;
    }

    public Integer getOfflineEventTypeValue() {
        return offlineEventTypeValue;
    }

    public void setOfflineEventTypeValue(Integer offlineEventTypeValue) {
        this.offlineEventTypeValue = offlineEventTypeValue;
    }

    public Integer getOfflineEventHeaviness() {
        return offlineEventHeaviness;
    }

    public void setOfflineEventHeaviness(Integer offlineEventHeaviness) {
        this.offlineEventHeaviness = offlineEventHeaviness;
    }

    public String getOfflineEventChangeStatus() {
        return offlineEventChangeStatus;
    }

    public void setOfflineEventChangeStatus(String offlineEventChangeStatus) {
        this.offlineEventChangeStatus = offlineEventChangeStatus;
    }

    public String getHardwareErrorType() {
        return hardwareErrorType;
    }

    public void setHardwareErrorType(String hardwareErrorType) {
        this.hardwareErrorType = hardwareErrorType;
    }

    public String getFirmUpdateStatus() {
        return firmUpdateStatus;
    }

    public void setFirmUpdateStatus(String firmUpdateStatus) {
        this.firmUpdateStatus = firmUpdateStatus;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Date getDeviceTransactionDate() {
        return deviceTransactionDate;
    }

    /**
     * Stores the reference itself rather than a copy.
     */
    public void setDeviceTransactionDate(Date deviceTransactionDate) {
        this.deviceTransactionDate = deviceTransactionDate;
    }

    public Double getAcceleration() {
        return acceleration;
    }

    public void setAcceleration(Double acceleration) {
        this.acceleration = acceleration;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }
}
