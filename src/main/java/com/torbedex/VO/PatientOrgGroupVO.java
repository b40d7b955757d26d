/*
 * Pairs a patient id with a list of OrgPatientGroupVO entries, a total groups count, a status code
 * and a message. Values only pass in and out through accessors.
 */
package com.torbedex.VO;

import java.util.ArrayList;

public class PatientOrgGroupVO {
    long patientId;
    int code;
    /**
     * This count is set separately from the list, so it need not equal the list's size.
     */
    int totGroupsCount;
    String resposeMessage;

    ArrayList<OrgPatientGroupVO> orgPatientGroupVOList;

    /**
     * Although named with a VOS suffix, this returns orgPatientGroupVOList, which is null until
     * setOrgPatientGroupVOS is called.
     */
    public ArrayList<OrgPatientGroupVO> getOrgPatientGroupVOS() {
        return orgPatientGroupVOList;
    }

    public void setOrgPatientGroupVOS(ArrayList<OrgPatientGroupVO> orgPatientGroupVOList) {
        this.orgPatientGroupVOList = orgPatientGroupVOList;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResposeMessage() {
        return resposeMessage;
    }

    public void setResposeMessage(String resposeMessage) {
        this.resposeMessage = resposeMessage;
    }

    public int getTotGroupsCount() {
        return totGroupsCount;
    }

    public void setTotGroupsCount(int totGroupsCount) {
        this.totGroupsCount = totGroupsCount;
    }

    public long getPatientId() {
        return patientId;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }
}
