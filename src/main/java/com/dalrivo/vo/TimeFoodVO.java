/*
 * Pairs one food with the serving size and number of servings planned at a given time, along with
 * a sequence number and a timeFoodKey.
 */
package com.dalrivo.vo;

/**
 * 
 * VO class for TimeFood class
 *
 */
public class TimeFoodVO {
	
	String timeFoodKey;
	
	long sequence;
	 
	String time;
	
	FoodVO food;
	
	ServingSizeVO servingSize;
	
	double noOfServings;
	
	public long getSequence() {
		return sequence;
	}
	
	public String getTime() {
		return time;
	}
	
	public FoodVO getFood() {
		return food;
	}
	
	public ServingSizeVO getServingSize() {
		return servingSize;
	}
	
	public  double getNoOfServings() {
		return noOfServings;
	}

	public String getTimeFoodKey() {
		return timeFoodKey;
	}
}
