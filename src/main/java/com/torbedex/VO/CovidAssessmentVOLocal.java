package com.torbedex.VO;

import java.io.Serializable;
import java.util.List;

public class CovidAssessmentVOLocal implements Serializable {

    private List<CovidAssessmentVO> assesmentDetailsVOList;

    public List<CovidAssessmentVO> getAssesmentDetailsVOList() {
        return assesmentDetailsVOList;
    }
}
