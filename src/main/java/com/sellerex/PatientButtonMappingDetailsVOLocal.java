/*
 * Top-level shape of the mapping response; the activity treats code 0 as success and reads the
 * record list only then.
 */
package com.sellerex;

import java.util.ArrayList;

public class PatientButtonMappingDetailsVOLocal {
    int code;
    ArrayList<PatientButtonMappingDetailsVO> patientButtonMappingList;

    public int getCode() {
        return code;
    }

    public ArrayList<PatientButtonMappingDetailsVO> getPatientButtonMappingList() {
        return patientButtonMappingList;
    }
}
