/*
 * Pairs a display name with a long medicalLicenseAuthorityId. Until their setters are called, the
 * id is 0 and the name is null.
 */
package com.torbedex.VO;

public class LicenseAuthorityVO {
   String displayName;
    long medicalLicenseAuthorityId;

    public long getMedicalLicenseAuthorityId() {
        return medicalLicenseAuthorityId;
    }

    public void setMedicalLicenseAuthorityId(long medicalLicenseAuthorityId) {
        this.medicalLicenseAuthorityId = medicalLicenseAuthorityId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
