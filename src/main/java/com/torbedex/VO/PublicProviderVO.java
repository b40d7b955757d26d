package com.torbedex.VO;

import java.io.Serializable;

public class PublicProviderVO implements Serializable {

    private String emergencyPhoneNo;

    public String getEmergencyPhoneNo() {
        return emergencyPhoneNo;
    }

    public void setEmergencyPhoneNo(String emergencyPhoneNo) {
        this.emergencyPhoneNo = emergencyPhoneNo;
    }
}
