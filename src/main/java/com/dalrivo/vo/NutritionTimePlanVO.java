/*
 * Holds one meal time within a nutrition day plan: the time as a string, its description, the
 * plan, day plan and time plan ids, a timestamp, a date, and the TimeFoodVO entries eaten at that
 * time. Every field except timeFoods has a setter, and timeFoods is read through getTimeFoods,
 * which returns the stored list.
 */
package com.dalrivo.vo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * VO class for holding time plan information
 *
 */
public class NutritionTimePlanVO {
	String timeConsumed;

	String timeConsumedDescription;

	String timePlanId;

	/**
	 * planId is a long here but a String in NutritionDiaryVO, so copying one into the other needs
	 * a conversion.
	 */
	long planId;

	String dayPlanId;
	
	long timeConsumedTimeStamp;
	
	Date dateConsumed;

	ArrayList<TimeFoodVO> timeFoods;

	public String getTimeConsumed() {
		return timeConsumed;
	}

	public void setTimeConsumed(String timeConsumed) {
		this.timeConsumed = timeConsumed;
	}

	public ArrayList<TimeFoodVO> getTimeFoods() {
		return timeFoods;
	}

	public String getTimeConsumedDescription() {
		return timeConsumedDescription;
	}

	public void setTimeConsumedDescription(String timeConsumedDescription) {
		this.timeConsumedDescription = timeConsumedDescription;
	}

	public String getTimePlanId() {
		return timePlanId;
	}

	public void setTimePlanId(String timePlanId) {
		this.timePlanId = timePlanId;
	}

	public long getPlanId() {
		return planId;
	}

	public void setPlanId(long planId) {
		this.planId = planId;
	}

	public String getDayPlanId() {
		return dayPlanId;
	}

	public void setDayPlanId(String dayPlanId) {
		this.dayPlanId = dayPlanId;
	}
	
	public long getTimeConsumedTimeStamp() {
		return timeConsumedTimeStamp;
	}

	public void setTimeConsumedTimeStamp(long timeConsumedTimeStamp) {
		this.timeConsumedTimeStamp = timeConsumedTimeStamp;
	}

	public Date getDateConsumed() {
		return dateConsumed;
	}

	public void setDateConsumed(Date dateConsumed) {
		this.dateConsumed = dateConsumed;
	}
}
