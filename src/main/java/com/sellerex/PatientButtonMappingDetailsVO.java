/*
 * One button-mapping record that Gson fills from the mapping response by field name;
 * IOTDeviceConfigActivity groups records by deviceMacId. It has only getters, so values come from
 * parsing, and absent JSON fields stay null, 0 or 0.0.
 */
package com.sellerex;

import com.torbedex.VO.AddressVO;

import java.util.Date;

public class PatientButtonMappingDetailsVO {

    String deviceMacId;
    long userProfileId;
    long patientId;
    String buttonType;
    String lastActiveDate;
    double latitude;
    double longitude;
    /**
     * Unlike lastActiveDate, which stays a raw string, this is converted to a Date by Gson.
     */
    Date lastUpdatedDate;
    AddressVO address;

    public long getUserProfileId() {
        return userProfileId;
    }

    public AddressVO getAddress() {
        return address;
    }

    public long getPatientId() {
        return patientId;
    }

    public String getButtonType() {
        return buttonType;
    }

    public String getDeviceMacId() {
        return deviceMacId;
    }

    public String getLastActiveDate() {
        return lastActiveDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }
}
