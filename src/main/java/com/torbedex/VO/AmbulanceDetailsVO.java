package com.torbedex.VO;

import java.io.Serializable;

public class AmbulanceDetailsVO implements Serializable {

    private String ambManagerPhoneNo;
    private long ambulanceId;
    private String category;
    private String categoryName;
    private double distanceInKms;
    private String driverName;
    private String latitude;
    private String longitude;
    private String makeAndModel;
    private String orgBranch;
    private long orgId;
    private String orgName;
    private int seatingCapacityNumber;
    private int status;
    private int vehicleType;
    private boolean AED;
    private boolean airConditioner;
    private boolean EMTAvailability;
    private boolean freezerBox;
    private boolean oxygen;
    private boolean partnerAmbulance;
    private boolean ventilator;
    private boolean wheelChair;

    public String getAmbManagerPhoneNo() {
        return ambManagerPhoneNo;
    }

    public long getAmbulanceId() {
        return ambulanceId;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public double getDistanceInKms() {
        return distanceInKms;
    }

    public void setDistanceInKms(double distanceInKms) {
        this.distanceInKms = distanceInKms;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMakeAndModel() {
        return makeAndModel;
    }

    public String getOrgBranch() {
        return orgBranch;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public int getSeatingCapacityNumber() {
        return seatingCapacityNumber;
    }

    public int getStatus() {
        return status;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public boolean isAED() {
        return AED;
    }

    public boolean isAirConditioner() {
        return airConditioner;
    }

    public boolean isEMTAvailability() {
        return EMTAvailability;
    }

    public boolean isFreezerBox() {
        return freezerBox;
    }

    public boolean isOxygen() {
        return oxygen;
    }

    public boolean isPartnerAmbulance() {
        return partnerAmbulance;
    }

    public boolean isVentilator() {
        return ventilator;
    }

    public boolean isWheelChair() {
        return wheelChair;
    }
}
