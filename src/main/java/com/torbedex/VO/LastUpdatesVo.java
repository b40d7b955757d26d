/*
 * Holds last-updated strings for four sections (demographics, ehr, emergency contact, insurance),
 * along with an int code and a response message. The update values are plain strings, so this
 * class does no date parsing or formatting, and callers decide their format.
 */
package com.torbedex.VO;

public class LastUpdatesVo {
    private String demographicsLastUpdated;
    private String ehrLastUpdated;
    private String emergencyContactLastUpdated;
    private String insuranceLastUpdated;
    private String responseMessage;
    /**
     * The code defaults to 0 when never set, while the message and the four update strings default
     * to null.
     */
    private int code;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getEhrLastUpdated() {
        return ehrLastUpdated;
    }

    public void setEhrLastUpdated(String ehrLastUpdated) {
        this.ehrLastUpdated = ehrLastUpdated;
    }

    public String getEmergencyContactLastUpdated() {
        return emergencyContactLastUpdated;
    }

    public void setEmergencyContactLastUpdated(String emergencyContactLastUpdated) {
        this.emergencyContactLastUpdated = emergencyContactLastUpdated;
    }

    public String getInsuranceLastUpdated() {
        return insuranceLastUpdated;
    }

    public void setInsuranceLastUpdated(String insuranceLastUpdated) {
        this.insuranceLastUpdated = insuranceLastUpdated;
    }

    public String getDemographicsLastUpdated() {
        return demographicsLastUpdated;
    }

    public void setDemographicsLastUpdated(String demographicsLastUpdated) {
        this.demographicsLastUpdated = demographicsLastUpdated;
    }

}
