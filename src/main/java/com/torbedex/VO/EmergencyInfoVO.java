package com.torbedex.VO;

import java.io.Serializable;
import java.util.List;

public class EmergencyInfoVO implements Serializable {

    private AmbulanceManagerProfile ambulanceManagerProfile;
    private String ambulanceNo;
    private Long ambulanceProvider;
    private String ambulanceProviderBranchName;
    private int ambulanceProviderStatus;
    private int ambulanceRequestType;
    private String categoryName;
    private String conversationAddress;
    private String driverName;
    private String driverPhoneNo;
    private int driverStatus;
    private long id;
    private String initiatedAddress;
    private String scheduleDateTime;
    private List<AmbulanceTripPriceVO> tripPriceVOs;
    private int vehicleType;
    private boolean driverAssigned;

    public AmbulanceManagerProfile getAmbulanceManagerProfile() {
        return ambulanceManagerProfile;
    }

    public String getAmbulanceNo() {
        return ambulanceNo;
    }

    public Long getAmbulanceProvider() {
        return ambulanceProvider;
    }

    public String getAmbulanceProviderBranchName() {
        return ambulanceProviderBranchName;
    }

    public int getAmbulanceProviderStatus() {
        return ambulanceProviderStatus;
    }

    public int getAmbulanceRequestType() {
        return ambulanceRequestType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getConversationAddress() {
        return conversationAddress;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhoneNo() {
        return driverPhoneNo;
    }

    public int getDriverStatus() {
        return driverStatus;
    }

    public long getId() {
        return id;
    }

    public String getInitiatedAddress() {
        return initiatedAddress;
    }

    public String getScheduleDateTime() {
        return scheduleDateTime;
    }

    public List<AmbulanceTripPriceVO> getTripPriceVOs() {
        return tripPriceVOs;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public boolean isDriverAssigned() {
        return driverAssigned;
    }

    public static class AmbulanceManagerProfile implements Serializable {

        private String telMobile;

        public String getTelMobile() {
            return telMobile;
        }
    }
}
