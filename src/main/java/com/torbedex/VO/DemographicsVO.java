package com.torbedex.VO;

import java.io.Serializable;
import java.util.Date;

public class DemographicsVO implements Serializable {

    private String bloodGroup;
    private Date dateCreated;
    private PatientUserVO patient;
    private long patientId;
    private String bloodDonation;
    private String organDonation;
    private String registeredAsPublicBloodDonor;
    private boolean notifyBloodDonationRequest;

    public String getBloodGroup() {
        return bloodGroup;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public PatientUserVO getPatient() {
        return patient;
    }

    public long getPatientId() {
        return patientId;
    }
}
