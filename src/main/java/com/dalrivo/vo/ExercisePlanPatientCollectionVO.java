/*
 * Holds a patient's exercise plan: its span from startDate to endDate, a version date, a week map
 * of string keys to string values, and a list of ExerciseDayPlanVO days. Every field has a getter
 * and none has a setter, so outside code can read the fields but cannot reassign them.
 */
package com.dalrivo.vo;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * VO class to hold a patient's exercise plan.
 *
 */
public class ExercisePlanPatientCollectionVO {

	long id;
	
	long planId;
	
	// Map to hold String keys and values
	Map<String,String> planForWeek;
	
	Date startDate;
	
    Date endDate;
    
    Date version; 
    
    /**
     * patientId is a String here but a long in ExerciseDiaryVO and NutritionDiaryVO.
     */
    String patientId;
    
    String planName;

	List<ExerciseDayPlanVO> dayPlans;
	
	public long getId() {
		return id;
	}

	public long getPlanId() {
		return planId;
	}
	
	public String getPlanName() {
		return planName;
	}

	public String getPatientId() {
		return patientId;
	}

	public Map<String, String> getPlanForWeek() {
		return planForWeek;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getVersion() {
		return version;
	}
	
	public List<ExerciseDayPlanVO> getDayPlans() {
		return dayPlans;
	}

}
