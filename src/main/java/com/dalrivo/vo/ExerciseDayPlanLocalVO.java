package com.dalrivo.vo;

/**
 * 
 * VO class for one stored exercise of the patient's exercise day plan
 *
 */
public class ExerciseDayPlanLocalVO extends ExerciseCollectionVO {

	long patientId;

	long planId;

	long dayPlanId;

	String dayPlanName;

	int sortOrder;

	int duration;

	int distance;

	double weight;

	int sets;

	int repetition;

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public long getPlanId() {
		return planId;
	}

	public void setPlanId(long planId) {
		this.planId = planId;
	}

	public long getDayPlanId() {
		return dayPlanId;
	}

	public void setDayPlanId(long dayPlanId) {
		this.dayPlanId = dayPlanId;
	}

	public String getDayPlanName() {
		return dayPlanName;
	}

	public void setDayPlanName(String dayPlanName) {
		this.dayPlanName = dayPlanName;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public double getWeight() {
		return weight;
	}

	public int getSets() {
		return sets;
	}

	public void setSets(int sets) {
		this.sets = sets;
	}

	public int getRepetition() {
		return repetition;
	}

	public void setRepetition(int repetition) {
		this.repetition = repetition;
	}
}
