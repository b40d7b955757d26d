package com.zenrazo.vo;

/**
 * One doctor of a speciality's doctors list. path is not sent by the server: it is set to the
 * local file of the downloaded profile picture, or "" when there is none.
 */
public class DoctorDetailsVO {
    private long doctorProfileId;
    private String firstName;
    private String lastName;
    private String degrees;
    private double price;
    private long fileId;
    private String path = "";

    public long getDoctorProfileId() {
        return doctorProfileId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDegrees() {
        return degrees;
    }

    public double getPrice() {
        return price;
    }

    public long getFileId() {
        return fileId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
