/*
 * Gson annotations map a JSON response into a code, a message and a list of
 * PatentHealthRecordsList entries. The class is Serializable so it can be stored or passed as a
 * whole.
 */
package com.torbedex.VO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VitalsRecordsVO implements Serializable {

    /**
     * This is a boxed Long, so it is null rather than 0 when the JSON has no code key.
     */
    @SerializedName("code")
    @Expose
    private Long code;
    @SerializedName("resposeMessage")
    @Expose
    private String resposeMessage;
    /**
     * Java serialization of this object succeeds only if the list elements are themselves
     * Serializable. The list stays null when the JSON lacks this key.
     */
    @SerializedName("patentHealthRecordsList")
    @Expose
    private List<PatentHealthRecordsList> patentHealthRecordsList = null;

    public List<PatentHealthRecordsList> getPatentHealthRecordsList() {
        return patentHealthRecordsList;
    }

    public void setPatentHealthRecordsList(List<PatentHealthRecordsList> patentHealthRecordsList) {
        this.patentHealthRecordsList = patentHealthRecordsList;
    }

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
