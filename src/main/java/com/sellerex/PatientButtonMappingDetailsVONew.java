/*
 * One group of mapping records sharing a MAC id, built by IOTDeviceConfigActivity after parsing:
 * the id keeps its first-seen casing and the list holds every record matching it ignoring case.
 * Setters store the given references as they are.
 */
package com.sellerex;

import java.util.ArrayList;

class PatientButtonMappingDetailsVONew {
    String deviceMacId;
    ArrayList<PatientButtonMappingDetailsVO> patientButtonMappingDetailsVOS;

    public String getDeviceMacId() {
        return deviceMacId;
    }

    public void setDeviceMacId(String deviceMacId) {
        this.deviceMacId = deviceMacId;
    }

    public ArrayList<PatientButtonMappingDetailsVO> getPatientButtonMappingDetailsVOS() {
        return patientButtonMappingDetailsVOS;
    }

    public void setPatientButtonMappingDetailsVOS(ArrayList<PatientButtonMappingDetailsVO> patientButtonMappingDetailsVOS) {
        this.patientButtonMappingDetailsVOS = patientButtonMappingDetailsVOS;
    }
}
