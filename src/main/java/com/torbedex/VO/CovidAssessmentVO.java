package com.torbedex.VO;

import java.io.Serializable;

public class CovidAssessmentVO implements Serializable {

    private long patientId;
    private int status;

    public long getPatientId() {
        return patientId;
    }

    public int getStatus() {
        return status;
    }
}
