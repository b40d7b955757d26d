/*
 * Orders PatientUserVO by first name using case-sensitive String.compareTo; null first names
 * throw.
 */
package com.torbedex.utils;

import com.torbedex.VO.PatientUserVO;

import java.util.Comparator;

public class SortPatientUserVO implements Comparator<PatientUserVO> {
    @Override
    public int compare(PatientUserVO o1, PatientUserVO o2) {
        return o1.getFirstName().compareTo(o2.getFirstName());
    }
}
