package com.torbedex.VO;

import java.io.Serializable;
import java.util.List;

public class UserRecordVO implements Serializable {

    private HealthRecordVO healthRecordVO;
    private List<HealthRecordVO> nutritionVitalsList;
    private UserInfoVO userInfoVO;
    private List<OrganisationVO> orgVOList;

    public HealthRecordVO getHealthRecordVO() {
        return healthRecordVO;
    }

    public List<HealthRecordVO> getNutritionVitalsList() {
        return nutritionVitalsList;
    }

    public UserInfoVO getUserInfoVO() {
        return userInfoVO;
    }
}
