package com.torbedex.VO;

import java.io.Serializable;

/**
 * A policy document (policyDoc), and the record of a bought policy that the insurance-upload
 * services answer with: the app stores that record as the purchased InsuranceVO.
 */
public class InsuranceUpload extends InsuranceVO implements Serializable {

    private String contentType;
    private long id;

    public String getContentType() {
        return contentType;
    }

    public long getId() {
        return id;
    }
}
