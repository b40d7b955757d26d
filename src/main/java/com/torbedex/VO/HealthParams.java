/*
 * Holds one named health parameter for a patient: an int pId, a long patient id, a key, a display
 * name and a string value. Fields are filled either by the five-argument constructor or by setters
 * after the no-argument constructor.
 */
package com.torbedex.VO;

public class HealthParams {
    private int pId;
    private long patient_id;
    private String key;
    private String paramName;
    private String value;
    /**
     * Public and set directly rather than through accessors; it defaults to false, and neither
     * constructor sets it.
     */
    public boolean isNewValue;

    public HealthParams() {

    }


    public HealthParams(int pId, long patient_id, String key, String paramName, String value) {
        this.pId = pId;
        this.patient_id = patient_id;
        this.key = key;
        this.paramName = paramName;
        this.value = value;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public int getpId() {
        return pId;
    }

    public void setpId(int pId) {
        this.pId = pId;
    }

    /**
     * Stores into key, which getKey returns.
     */
    public void setSchemaKey(String key) {
        this. key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Stores into patient_id, which getPatient_id returns.
     */
    public void setPatientId(long patient_id) {
        this.patient_id =patient_id;
    }

    public long getPatient_id() {
        return patient_id;
    }
}
