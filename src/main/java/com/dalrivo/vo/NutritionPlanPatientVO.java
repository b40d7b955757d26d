package com.dalrivo.vo;

import java.util.Date;
import java.util.Map;

/**
 * 
 * VO class to hold a patient's nutrition plan.
 *
 */
public class NutritionPlanPatientVO {

	long planId;

	String patientId;

	/**
	 * Maps an uppercase day name to a key of dayPlans.
	 */
	Map<String, String> planForWeek;

	Map<String, NutritionDayPlanVO> dayPlans;

	Date startDate;

	Date endDate;

	Integer version;

	/**
	 * The day plan of the requested week day, filled when the plan is read from the database.
	 */
	String dayPlanId;

	public long getPlanId() {
		return planId;
	}

	public String getPatientId() {
		return patientId;
	}

	public Map<String, String> getPlanForWeek() {
		return planForWeek;
	}

	public Map<String, NutritionDayPlanVO> getDayPlans() {
		return dayPlans;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Integer getVersion() {
		return version;
	}

	public String getDayPlanId() {
		return dayPlanId;
	}
}
