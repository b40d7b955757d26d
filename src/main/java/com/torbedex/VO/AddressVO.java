package com.torbedex.VO;

import java.io.Serializable;
import java.util.Date;

public class AddressVO implements Serializable {

    private String additionalAddress;
    private String addressType;
    private String city;
    private CountryVO country;
    private Date dateCreated;
    private String district;
    private String email;
    private String floorNum;
    private long id;
    private String landmarks;
    private Double latitude;
    private Double longitude;
    private String mobileNumber;
    private String name;
    private String notes;
    private String postalCode;
    private String state;
    private String streetAddress;

    public String getAdditionalAddress() {
        return additionalAddress;
    }

    public String getAddressType() {
        return addressType;
    }

    public String getCity() {
        return city;
    }

    public CountryVO getCountry() {
        return country;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public String getDistrict() {
        return district;
    }

    public String getEmail() {
        return email;
    }

    public String getFloorNum() {
        return floorNum;
    }

    public long getId() {
        return id;
    }

    public String getLandmarks() {
        return landmarks;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getState() {
        return state;
    }

    public String getStreetAddress() {
        return streetAddress;
    }
}
