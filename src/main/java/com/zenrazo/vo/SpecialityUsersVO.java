/*
 * Read-only entry for one speciality: an id, a display name, a firebaseUrl string, an int order
 * sequence and the doctors listed under it. getDoctorsList returns the stored list itself, so any
 * change a caller makes to it shows in this object.
 */
package com.zenrazo.vo;

import java.util.ArrayList;

public class SpecialityUsersVO {
    private int orderSeq;
    private long specialityId;
    private String displayName;
    private String firebaseUrl;
    private ArrayList<DoctorDetailsVO> doctorsList;

    public int getOrderSeq() {
        return orderSeq;
    }

    public long getSpecialityId() {
        return specialityId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFirebaseUrl() {
        return firebaseUrl;
    }

    public ArrayList<DoctorDetailsVO> getDoctorsList() {
        return doctorsList;
    }
}
