/*
 * Gson maps a response into a status code, a message and a list of VitalsVOList entries, each
 * describing a single vital attribute. The whole object is Serializable.
 */
package com.torbedex.VO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VitalsVO implements Serializable{

    @SerializedName("code")
    @Expose
    private Long code;
    @SerializedName("resposeMessage")
    @Expose
    private String resposeMessage;
    /**
     * Explicitly null, so getVitalsVOList returns null when the JSON lacks vitalsVOList or the
     * setter was never called.
     */
    @SerializedName("vitalsVOList")
    @Expose
    private List<VitalsVOList> vitalsVOList = null;

    public List<VitalsVOList> getVitalsVOList() {
        return vitalsVOList;
    }

    public void setVitalsVOList(List<VitalsVOList> vitalsVOList) {
        this.vitalsVOList = vitalsVOList;
    }

    /**
     * The code is a boxed Long, so compare it with equals, or unbox it only after a null check.
     */
    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public String getResposeMessage() {
        return resposeMessage;
    }

    public void setResposeMessage(String resposeMessage) {
        this.resposeMessage = resposeMessage;
    }

}
