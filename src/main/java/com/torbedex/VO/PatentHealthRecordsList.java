package com.torbedex.VO;

import java.io.Serializable;

public class PatentHealthRecordsList implements Serializable {

    private String attributeValue;
    private String dateTime;

    public String getAttributeValue() {
        return attributeValue;
    }

    public String getDateTime() {
        return dateTime;
    }
}
