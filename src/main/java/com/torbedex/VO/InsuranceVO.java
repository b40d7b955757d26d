package com.torbedex.VO;

import java.io.Serializable;
import java.util.Date;

public class InsuranceVO implements Serializable, Comparable<InsuranceVO> {

    private String aadharNo;
    private String claimPhoneNumber;
    private Date dateOfBirth;
    private String email;
    private String firstName;
    private String insPolicyCompany;
    private String insPolicyCoverage;
    private Date insPolicyEndDate;
    private String insPolicyName;
    private String insPolicyNo;
    private Date insPolicyStartDate;
    private long insuranceId;
    private long insuranceUploadId;
    private String lastName;
    private String mobileNumber;
    private long patientId;
    private String paytmRefId;
    private InsuranceUpload policyDoc;
    private int status;
    private Date updatedDate;
    private boolean aadharVerified;
    private boolean emailVerified;
    private boolean mobileNumberVerified;

    @Override
    public int compareTo(InsuranceVO other) {
        return updatedDate.compareTo(other.updatedDate);
    }

    public String getAadharNo() {
        return aadharNo;
    }

    public String getClaimPhoneNumber() {
        return claimPhoneNumber;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getInsPolicyCompany() {
        return insPolicyCompany;
    }

    public String getInsPolicyCoverage() {
        return insPolicyCoverage;
    }

    public Date getInsPolicyEndDate() {
        return insPolicyEndDate;
    }

    public String getInsPolicyName() {
        return insPolicyName;
    }

    public String getInsPolicyNo() {
        return insPolicyNo;
    }

    public Date getInsPolicyStartDate() {
        return insPolicyStartDate;
    }

    public long getInsuranceId() {
        return insuranceId;
    }

    public long getInsuranceUploadId() {
        return insuranceUploadId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public long getPatientId() {
        return patientId;
    }

    public String getPaytmRefId() {
        return paytmRefId;
    }

    public InsuranceUpload getPolicyDoc() {
        return policyDoc;
    }

    public int getStatus() {
        return status;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public boolean isAadharVerified() {
        return aadharVerified;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public boolean isMobileNumberVerified() {
        return mobileNumberVerified;
    }
}
