package com.torbedex.VO;

import java.io.Serializable;

public class InsuranceUpload implements Serializable {

    private String contentType;
    private long id;
    private long patientId;

    public String getContentType() {
        return contentType;
    }

    public long getId() {
        return id;
    }
}
