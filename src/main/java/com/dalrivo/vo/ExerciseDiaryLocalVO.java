package com.dalrivo.vo;

import java.util.Date;

/**
 * 
 * VO class for one stored exercise log of the patient
 *
 */
public class ExerciseDiaryLocalVO extends ExerciseCollectionVO {

	long patientId;

	String planId;

	String dayPlanId;

	Date dateOfExercise;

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
