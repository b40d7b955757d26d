/*
 * Represents one vital attribute: a key, a display name, a value, a UI order and a mandatory flag
 * read from JSON, plus a timestamp string, a new-value flag, an id and a patient id set by code.
 * Gson matches the annotated fields to JSON keys, while the unannotated ones are filled only
 * through constructors and setters.
 */
package com.torbedex.VO;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VitalsVOList implements Serializable {


    /**
     * Mapped to the JSON key class, which cannot be a Java field name. It is exposed through
     * getClass_ and setClass_ because Object.getClass is final and cannot be redefined.
     */
    @SerializedName("class")
    @Expose
    private String _class;

    @SerializedName("mandatory")
    @Expose
    private Boolean mandatory;

    /**
     * This field has no Gson annotations. With a Gson built to require Expose, it and the other
     * unannotated fields are skipped in both reading and writing.
     */
    private String lastUpdatedAttributekey;

    @SerializedName("attributekey")
        @Expose
    private String attributekey;
    @SerializedName("uiOrder")
    @Expose
    private Long uiOrder;
    @SerializedName("attributeDisplayName")
    @Expose
    private String attributeDisplayName;
    @SerializedName("attributeValue")
    @Expose
    private String attributeValue;
    private String dateTime;
    /**
     * This flag is public and also reachable through isNewValue and setNewValue, so code can
     * change it without going through the setter.
     */
    public boolean isNewValue;



 /**
  * id and patient_id can be set through the five-argument constructor, setpId or setPatientId, but
  * this class offers no getter for either.
  */
 private int id;
    private long patient_id;

    public VitalsVOList() {
    }


    /**
     * Sets only five fields. The boxed mandatory and uiOrder values, _class,
     * lastUpdatedAttributekey and dateTime stay null, and isNewValue stays false.
     */
    public VitalsVOList(int id, long patient_id, String attributekey, String attributeDisplayName, String attributeValue) {
        this.id = id;
        this.patient_id = patient_id;
        this.attributekey = attributekey;
        this.attributeDisplayName = attributeDisplayName;
        this.attributeValue = attributeValue;
    }


    public String getLastUpdatedAttributekey() {
        return lastUpdatedAttributekey;
    }

    public void setLastUpdatedAttributekey(String lastUpdatedAttributekey) {
        this.lastUpdatedAttributekey = lastUpdatedAttributekey;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public boolean isNewValue() {
        return isNewValue;
    }

    public void setNewValue(boolean newValue) {
        isNewValue = newValue;
    }

    public String getAttributeDisplayName() {
        return attributeDisplayName;
    }

    public void setAttributeDisplayName(String attributeDisplayName) {
        this.attributeDisplayName = attributeDisplayName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }


    public String getAttributekey() {
        return attributekey;
    }

    public void setAttributekey(String attributekey) {
        this.attributekey = attributekey;
    }

    public String getClass_() {
        return _class;
    }

    public void setClass_(String _class) {
        this._class = _class;
    }

    public Boolean getMandatory() {
        return mandatory;
    }

    public void setMandatory(Boolean mandatory) {
        this.mandatory = mandatory;
    }

    public Long getUiOrder() {
        return uiOrder;
    }

    public void setUiOrder(Long uiOrder) {
        this.uiOrder = uiOrder;
    }

    public void setpId(int id) {
        this.id = id;
    }

    public void setPatientId(long patient_id) {
        this.patient_id = patient_id;
    }


}
