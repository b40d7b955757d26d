package com.dalrivo.vo;

/**
 * 
 * VO class for one stored exercise of the patient's exercise day plan
 *
 */
public class ExerciseDayPlanLocalVO {

	long patientId;

	long planId;

	long dayPlanId;

	String dayPlanName;

	long exerciseId;

	String exerciseName;

	int sequence;

	int sortOrder;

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

	public long getExerciseId() {
		return exerciseId;
	}

	public void setExerciseId(long exerciseId) {
		this.exerciseId = exerciseId;
	}

	public String getExerciseName() {
		return exerciseName;
	}

	public void setExerciseName(String exerciseName) {
		this.exerciseName = exerciseName;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public int getExerciseCategory() {
		return exerciseCategory;
	}

	public void setExerciseCategory(int exerciseCategory) {
		this.exerciseCategory = exerciseCategory;
	}

	public String getExerciseCategoryName() {
		return exerciseCategoryName;
	}

	public void setExerciseCategoryName(String exerciseCategoryName) {
		this.exerciseCategoryName = exerciseCategoryName;
	}

	public int getExerciseType() {
		return exerciseType;
	}

	public void setExerciseType(int exerciseType) {
		this.exerciseType = exerciseType;
	}

	public String getExerciseTypeName() {
		return exerciseTypeName;
	}

	public void setExerciseTypeName(String exerciseTypeName) {
		this.exerciseTypeName = exerciseTypeName;
	}

	public int getBodyArea() {
		return bodyArea;
	}

	public void setBodyArea(int bodyArea) {
		this.bodyArea = bodyArea;
	}

	public String getBodyAreaName() {
		return bodyAreaName;
	}

	public void setBodyAreaName(String bodyAreaName) {
		this.bodyAreaName = bodyAreaName;
	}

	public String getYouTubeVideoUrl() {
		return youTubeVideoUrl;
	}

	public void setYouTubeVideoUrl(String youTubeVideoUrl) {
		this.youTubeVideoUrl = youTubeVideoUrl;
	}

	public String getBenefits() {
		return benefits;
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
