/*
 * Describes an organization branch (ids, names, emergency number, coordinates as strings and
 * address parts) plus promotion data. It implements Android's Parcelable so it can be passed
 * between components. writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds an
 * object through the protected Parcel constructor, which reads them back in that same order.
 * Neither promotionsListVO nor promotions is part of that exchange, so an unparceled copy has both
 * null.
 */
package com.torbedex.VO;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PromotionsVO implements Parcelable {

    private long orgId;
    private String orgDisplayName;
    private long orgImgId;
    private long orgBranchId;
    private String orgBranchName;
    private String emergencyPhoneNumber;
    private long orgBranchAddressId;
    /**
     * Latitude and longitude are kept as strings, so any numeric use needs a parse by the caller.
     */
    private String orgBranchLatitude;
    private String orgBranchLongitude;
    private String orgBranchStreetAddress;
    private String orgBranchZone;
    private String orgBranchCity;
    private String orgBranchPostalCode;

    private PromotionsListVO promotionsListVO;

    /**
     * This field is package-private and has no accessor in this class, unlike the other fields.
     */
    ArrayList<PromotionsListVO> promotions;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getOrgDisplayName() {
        return orgDisplayName;
    }

    public void setOrgDisplayName(String orgDisplayName) {
        this.orgDisplayName = orgDisplayName;
    }

    public long getOrgImgId() {
        return orgImgId;
    }

    public void setOrgImgId(long orgImgId) {
        this.orgImgId = orgImgId;
    }

    public long getOrgBranchId() {
        return orgBranchId;
    }

    public void setOrgBranchId(long orgBranchId) {
        this.orgBranchId = orgBranchId;
    }

    public String getOrgBranchName() {
        return orgBranchName;
    }

    public void setOrgBranchName(String orgBranchName) {
        this.orgBranchName = orgBranchName;
    }

    public String getEmergencyPhoneNumber() {
        return emergencyPhoneNumber;
    }

    public void setEmergencyPhoneNumber(String emergencyPhoneNumber) {
        this.emergencyPhoneNumber = emergencyPhoneNumber;
    }

    public long getOrgBranchAddressId() {
        return orgBranchAddressId;
    }

    public void setOrgBranchAddressId(long orgBranchAddressId) {
        this.orgBranchAddressId = orgBranchAddressId;
    }

    public String getOrgBranchLatitude() {
        return orgBranchLatitude;
    }

    public void setOrgBranchLatitude(String orgBranchLatitude) {
        this.orgBranchLatitude = orgBranchLatitude;
    }

    public String getOrgBranchLongitude() {
        return orgBranchLongitude;
    }

    public void setOrgBranchLongitude(String orgBranchLongitude) {
        this.orgBranchLongitude = orgBranchLongitude;
    }

    public String getOrgBranchStreetAddress() {
        return orgBranchStreetAddress;
    }

    public void setOrgBranchStreetAddress(String orgBranchStreetAddress) {
        this.orgBranchStreetAddress = orgBranchStreetAddress;
    }

    public String getOrgBranchZone() {
        return orgBranchZone;
    }

    public void setOrgBranchZone(String orgBranchZone) {
        this.orgBranchZone = orgBranchZone;
    }

    public String getOrgBranchCity() {
        return orgBranchCity;
    }

    public void setOrgBranchCity(String orgBranchCity) {
        this.orgBranchCity = orgBranchCity;
    }

    public String getOrgBranchPostalCode() {
        return orgBranchPostalCode;
    }

    public void setOrgBranchPostalCode(String orgBranchPostalCode) {
        this.orgBranchPostalCode = orgBranchPostalCode;
    }

    public PromotionsListVO getPromotionsListVO() {
        return promotionsListVO;
    }

    public void setPromotionsListVO(PromotionsListVO promotionsListVO) {
        this.promotionsListVO = promotionsListVO;
    }

    /**
     * Static accessor for the same CREATOR instance declared below.
     */
    public static Creator<PromotionsVO> getCREATOR() {
        return CREATOR;
    }

    /**
     * No-argument constructor for building an instance field by field; every field starts at 0 or
     * null.
     */
    public PromotionsVO() {

    }

    /**
     * Reads the thirteen values in exactly the order writeToParcel writes them, with longs and
     * strings interleaved. Swapping any two lines here or there without the matching change
     * misaligns every later read, for example a readLong landing on bytes written by writeString.
     */
    protected PromotionsVO(Parcel in) {
        orgId = in.readLong();
        orgDisplayName = in.readString();
        orgImgId = in.readLong();
        orgBranchId = in.readLong();
        orgBranchName = in.readString();
        emergencyPhoneNumber = in.readString();
        orgBranchAddressId = in.readLong();
        orgBranchLatitude = in.readString();
        orgBranchLongitude = in.readString();
        orgBranchStreetAddress = in.readString();
        orgBranchZone = in.readString();
        orgBranchCity = in.readString();
        orgBranchPostalCode = in.readString();
    }

    /**
     * The flags argument is ignored and each field is written unconditionally. Parcel.writeString
     * accepts null, so unset strings come back as null after reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(orgId);
        dest.writeString(orgDisplayName);
        dest.writeLong(orgImgId);
        dest.writeLong(orgBranchId);
        dest.writeString(orgBranchName);
        dest.writeString(emergencyPhoneNumber);
        dest.writeLong(orgBranchAddressId);
        dest.writeString(orgBranchLatitude);
        dest.writeString(orgBranchLongitude);
        dest.writeString(orgBranchStreetAddress);
        dest.writeString(orgBranchZone);
        dest.writeString(orgBranchCity);
        dest.writeString(orgBranchPostalCode);
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static final field named CREATOR when unparceling. newArray
     * only allocates an empty array of the requested size.
     */
    public static final Creator<PromotionsVO> CREATOR = new Creator<PromotionsVO>() {
        @Override
        public PromotionsVO createFromParcel(Parcel in) {
            return new PromotionsVO(in);
        }

        @Override
        public PromotionsVO[] newArray(int size) {
            return new PromotionsVO[size];
        }
    };

}
