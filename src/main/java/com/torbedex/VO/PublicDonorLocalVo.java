package com.torbedex.VO;

import java.io.Serializable;
import java.util.List;

public class PublicDonorLocalVo implements Serializable {

    private List<DemographicsVO> bloodDonorsList;
    private int totBloodDonorsCount;

    public List<DemographicsVO> getBloodDonorsList() {
        return bloodDonorsList;
    }

    public int getTotBloodDonorsCount() {
        return totBloodDonorsCount;
    }
}
