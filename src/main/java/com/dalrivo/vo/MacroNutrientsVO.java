package com.dalrivo.vo;

import java.io.Serializable;

/**
 * 
 * VO class for the macro nutrients of a food, in grams
 *
 */
public class MacroNutrientsVO implements Serializable {

	double carbohydrate;

	double protein;

	double fat;

	public double getCarbohydrate() {
		return carbohydrate;
	}

	public void setCarbohydrate(double carbohydrate) {
		this.carbohydrate = carbohydrate;
	}

	public double getProtein() {
		return protein;
	}

	public void setProtein(double protein) {
		this.protein = protein;
	}

	public double getFat() {
		return fat;
	}

	public void setFat(double fat) {
		this.fat = fat;
	}
}
