/*
 * Describes one food by its id, its name, its nested macronutrients, its energy as a whole number,
 * and the serving sizes it can be measured in. It offers getters only.
 */
package com.dalrivo.vo;

import java.util.List;

/**
 * 
 * VO class for Food object
 *
 */
public class FoodVO {

	long foodId;
	String foodName;
	MacroNutrientsVO macroNutrients;
	long energy;
	List<ServingSizeVO> servingSizes;
	
	public long getFoodId() {
		return foodId;
	}
	public String getFoodName() {
		return foodName;
	}
	public MacroNutrientsVO getMacroNutrients() {
		return macroNutrients;
	}
	public List<ServingSizeVO> getServingSizes() {
		return servingSizes;
	}
	
	public long getEnergy() {
		return energy;
	}
}
