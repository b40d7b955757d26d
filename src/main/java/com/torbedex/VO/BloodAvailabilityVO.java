package com.torbedex.VO;

import java.io.Serializable;

public class BloodAvailabilityVO implements Serializable {

    private String bloodComponentType;
    private String bloodGroup;

    public String getBloodComponentType() {
        return bloodComponentType;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }
}
