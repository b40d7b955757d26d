/*
 * Holds one nutrition day plan, identified by a String id, together with its NutritionTimePlanVO
 * entries.
 */
package com.dalrivo.vo;

import java.util.List;

/**
 * 
 * VO class for holding day plan information
 *
 */
public class NutritionDayPlanVO {
	
	String dayPlanId;
	String dayPlanName;
	List<NutritionTimePlanVO> timePlans;

	public String getDayPlanId() {
		return dayPlanId;
	}

	public String getDayPlanName() {
		return dayPlanName;
	}

	/**
	 * The getter is named after neither the field nor its type, so getter-based mapping sees
	 * nutritionTimePlanVOs, not timePlans.
	 */
	public List<NutritionTimePlanVO> getNutritionTimePlanVOs() {
		return timePlans;
	}
}
