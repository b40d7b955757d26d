package com.dalrivo.vo;

import java.util.Date;

/**
 * 
 * VO class for one stored exercise log of the patient
 *
 */
public class ExerciseDiaryLocalVO {

	long patientId;

	String planId;

	String dayPlanId;

	Date dateOfExercise;

	long exerciseId;

	String exerciseName;

	int sequence;

	int exerciseCategory;

	String exerciseCategoryName;

	int exerciseType;

	String exerciseTypeName;

	int bodyArea;

	String bodyAreaName;

	String youTubeVideoUrl;

	String benefits;

	int duration;

	int distance;

	double weight;

	int sets;

	int repetition;

	public long getPatientId() {
		return patientId;
	}

	public String getPlanId() {
		return planId;
	}

	public String getDayPlanId() {
		return dayPlanId;
	}

	public Date getDateOfExercise() {
		return dateOfExercise;
	}

	public long getExerciseId() {
		return exerciseId;
	}

	public String getExerciseName() {
		return exerciseName;
	}

	public int getSequence() {
		return sequence;
	}

	public int getExerciseCategory() {
		return exerciseCategory;
	}

	public String getExerciseCategoryName() {
		return exerciseCategoryName;
	}

	public int getExerciseType() {
		return exerciseType;
	}

	public String getExerciseTypeName() {
		return exerciseTypeName;
	}

	public int getBodyArea() {
		return bodyArea;
	}

	public String getBodyAreaName() {
		return bodyAreaName;
	}

	public String getYouTubeVideoUrl() {
		return youTubeVideoUrl;
	}

	public String getBenefits() {
		return benefits;
	}

	public int getDuration() {
		return duration;
	}

	public int getDistance() {
		return distance;
	}

	public double getWeight() {
		return weight;
	}

	public int getSets() {
		return sets;
	}

	public int getRepetition() {
		return repetition;
	}
}
