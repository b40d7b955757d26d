package com.torbedex.VO;

import java.io.Serializable;

public class G1UserCashLocal implements Serializable {

    private int code;
    private G1UserCash g1UserCash;

    public int getCode() {
        return code;
    }

    public G1UserCash getG1UserCash() {
        return g1UserCash;
    }

    public static class G1UserCash implements Serializable {

        private double availableCash;
        private String moduleType;
        private long userProfileId;

        public double getAvailableCash() {
            return availableCash;
        }

        public String getModuleType() {
            return moduleType;
        }

        public long getUserProfileId() {
            return userProfileId;
        }
    }
}
