/*
 * Holds a patient's allergy, medicine allergy, medical condition and preferred branch data. It
 * exposes getters only and has no setters.
 */
package com.torbedex.activity;

public class EhrModel {

    String allergies,medicineAllergies,medicalCondition,preferredOrgBranch;
    /**
     * This field is boxed, so it can be null and the getter returns null in that case.
     */
    Long preferredOrgBranchId;
    int id;

    public String getMedicineAllergies() {
        return medicineAllergies;
    }

    public int getId() {
        return id;
    }

    public String getAllergies() {
        return allergies;
    }

    public String getMedicalCondition() {
        return medicalCondition;
    }

    public String getPreferredOrgBranch() {
        return preferredOrgBranch;
    }

    public Long getPreferredOrgBranchId() {
        return preferredOrgBranchId;
    }
}
