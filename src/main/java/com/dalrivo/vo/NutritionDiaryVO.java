/*
 * Records one food a patient consumed. It holds a copy of the food's id, name, macronutrients and
 * energy, the chosen serving size and count, when the food was eaten, and the plan, day plan, time
 * plan and time key it belongs to. It implements Serializable so Java serialization can write it.
 * That also requires the nested MacroNutrientsVO and ServingSizeVO objects to be serializable, or
 * writing fails with NotSerializableException.
 */
package com.dalrivo.vo;

import java.io.Serializable;
import java.util.Date;

public class NutritionDiaryVO implements Serializable {

	long patientId;
	long foodId;
	String foodName;
	MacroNutrientsVO macroNutrients;
	ServingSizeVO servingSize;
	long energy;
	/**
	 * This is a boxed Double, so it can be null when no count is given. Unboxing a null into a
	 * double throws NullPointerException, unlike TimeFoodVO's primitive double, which defaults to
	 * 0.0.
	 */
	Double noOfServings;
	/**
	 * The day and the time are kept apart: dateConsumed is a Date, while timeConsumed is a String.
	 */
	Date dateConsumed;
	String timeConsumed;
	String planId;
	String dayPlanId;
	String timeKey;
	
	String timePlanId;
	

	public String getTimePlanId() {
		return timePlanId;
	}

	public void setTimePlanId(String timePlanId) {
		this.timePlanId = timePlanId;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getFoodId() {
		return foodId;
	}

	public void setFoodId(long foodId) {
		this.foodId = foodId;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public MacroNutrientsVO getMacroNutrients() {
		return macroNutrients;
	}

	public void setMacroNutrients(MacroNutrientsVO macroNutrients) {
		this.macroNutrients = macroNutrients;
	}

	public ServingSizeVO getServingSize() {
		return servingSize;
	}

	public void setServingSize(ServingSizeVO servingSize) {
		this.servingSize = servingSize;
	}

	public long getEnergy() {
		return energy;
	}

	public void setEnergy(long energy) {
		this.energy = energy;
	}

	public Double getNoOfServings() {
		return noOfServings;
	}

	public void setNoOfServings(Double noOfServings) {
		this.noOfServings = noOfServings;
	}

	public Date getDateConsumed() {
		return dateConsumed;
	}

	public void setDateConsumed(Date dateConsumed) {
		this.dateConsumed = dateConsumed;
	}

	public String getTimeConsumed() {
		return timeConsumed;
	}

	public void setTimeConsumed(String timeConsumed) {
		this.timeConsumed = timeConsumed;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getDayPlanId() {
		return dayPlanId;
	}

	public void setDayPlanId(String dayPlanId) {
		this.dayPlanId = dayPlanId;
	}
	
	public String getTimeKey() {
		return timeKey;
	}

	public void setTimeKey(String timeKey) {
		this.timeKey = timeKey;
	}

}
