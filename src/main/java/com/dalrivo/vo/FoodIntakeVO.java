package com.dalrivo.vo;

import com.google.gson.annotations.SerializedName;
import java.util.Date;

/**
 * 
 * VO class for one stored food of a plan or of the patient's food log
 *
 */
public class FoodIntakeVO {

	String planId;

	String dayPlanId;

	String timePlanId;

	// A logged food carries the key as timeKey, a planned food as timeFoodKey.
	@SerializedName(value = "timeFoodKey", alternate = {"timeKey"})
	String timeFoodKey;

	int sequence;

	long foodId;

	String foodName;

	long energy;

	double carbohydrate;

	double protein;

	double fat;

	String servingSizeId;

	String size;

	Integer quantity;

	String measure;

	double weight;

	Double noOfServings;

	Date dateConsumed;

	String timeConsumed;

	public String getPlanId() {
		return planId;
	}

	public String getDayPlanId() {
		return dayPlanId;
	}

	public String getTimePlanId() {
		return timePlanId;
	}

	public String getTimeFoodKey() {
		return timeFoodKey;
	}

	public int getSequence() {
		return sequence;
	}

	public long getFoodId() {
		return foodId;
	}

	public String getFoodName() {
		return foodName;
	}

	public long getEnergy() {
		return energy;
	}

	public double getCarbohydrate() {
		return carbohydrate;
	}

	public double getProtein() {
		return protein;
	}

	public double getFat() {
		return fat;
	}

	public String getServingSizeId() {
		return servingSizeId;
	}

	public String getSize() {
		return size;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public String getMeasure() {
		return measure;
	}

	public double getWeight() {
		return weight;
	}

	public Double getNoOfServings() {
		return noOfServings;
	}

	public Date getDateConsumed() {
		return dateConsumed;
	}

	public String getTimeConsumed() {
		return timeConsumed;
	}
}
