package com.torbedex.VO;

import java.io.Serializable;

public class EmergencySearchResponseVO implements Serializable {

    private String driverName;
    private String driverPhoneNo;
    private int driverStatus;
    private String firstResponderName;
    private String firstResponderPhoneNo;
    private int firstResponderStatus;
    private boolean driverAssigned;
    private boolean firstResponderAssigned;

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhoneNo() {
        return driverPhoneNo;
    }

    public int getDriverStatus() {
        return driverStatus;
    }

    public String getFirstResponderName() {
        return firstResponderName;
    }

    public String getFirstResponderPhoneNo() {
        return firstResponderPhoneNo;
    }

    public int getFirstResponderStatus() {
        return firstResponderStatus;
    }

    public boolean isDriverAssigned() {
        return driverAssigned;
    }

    public boolean isFirstResponderAssigned() {
        return firstResponderAssigned;
    }
}
