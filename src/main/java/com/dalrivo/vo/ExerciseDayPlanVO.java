/*
 * Holds one named exercise day plan and its ExerciseVO list. getExerciseList returns the stored
 * list itself, so changes to that list change this object.
 */
package com.dalrivo.vo;

import java.util.ArrayList;

/**
 * 
 * VO class for the exercise dayplan
 *
 */
public class ExerciseDayPlanVO {
	
	long id;
	
	String dayPlanName; 
	
	ArrayList<ExerciseVO> exerciseList;

	public long getId() {
		return id;
	}
	public ArrayList<ExerciseVO> getExerciseList() {
		return exerciseList;
	}

	public String getDayPlanName() {
		return dayPlanName;
	}

}
