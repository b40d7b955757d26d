/*
 * Answers a plans request with a code, a recommended plan id, and separate lists of nutrition and
 * exercise plans. Only nutritionPlans can be replaced through a setter; unset values read as 0 or
 * null.
 */
package com.dalrivo.vo;

import java.util.ArrayList;

/**
 * Plan response VO to hold the recommended plan and list of plans
 *
 */
public class PlansResponseVO {
	
	private int code;
	
	private int recommendedPlanId;

	private ArrayList<PlansVO> nutritionPlans;
	
	private ArrayList<PlansVO> exercisePlans;

	public int getCode() {
		return code;
	}

	public int getRecommendedPlanId() {
		return recommendedPlanId;
	}

	public ArrayList<PlansVO> getNutritionPlans() {
		return nutritionPlans;
	}

	public void setNutritionPlans(ArrayList<PlansVO> nutritionPlans) {
		this.nutritionPlans = nutritionPlans;
	}

	public ArrayList<PlansVO> getExercisePlans() {
		return exercisePlans;
	}
	
	
}
