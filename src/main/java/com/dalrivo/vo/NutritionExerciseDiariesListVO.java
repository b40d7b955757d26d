/*
 * Bundles a numeric code with one list of nutrition diaries and one list of exercise diaries. Both
 * getters return the stored lists themselves, though the exercise list is exposed only as a List.
 */
package com.dalrivo.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * VO class for Nutrition and Exercise DiariesList class
 *
 */
public class NutritionExerciseDiariesListVO {

	long code;
	
	ArrayList<NutritionDiaryVO> nutritionDiariesVO;
	
	ArrayList<ExerciseDiaryVO> exerciseDiariesVO;

	public  ArrayList<NutritionDiaryVO> getNutritionDiariesVO() {
		return nutritionDiariesVO;
	}

	public  List<ExerciseDiaryVO> getExerciseDiariesVO() {
		return exerciseDiariesVO;
	}

	public long getCode() {
		return code;
	}
	
}
