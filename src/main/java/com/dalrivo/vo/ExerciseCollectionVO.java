/*
 * Carries one exercise entry as plain mutable fields, each with a getter and setter pair, so a
 * caller fills it field by field and reads it back. Category, type and body area each come as an
 * int code beside a name string. Nothing here links a code to its name, so both must be set.
 * SearchExcerciseStartVo holds a list of these as its search result.
 */
package com.dalrivo.vo;

import java.sql.Time;

public class ExerciseCollectionVO {

	/**
	 * A java.sql.Time keeps a time of day, and this field stays null until setPreferredTime is
	 * called.
	 */
	Time preferredTime;
	
	public void setPreferredTime(Time preferredTime) {
		this.preferredTime = preferredTime;
	}
	public Time getPreferredTime() {
		return preferredTime;
	}

	long exerciseId;

	int sequence;

	String exerciseName;

	/**
	 * Left unset, an int code like this one reads as 0 rather than as a missing value, so an unset
	 * code cannot be told apart from a real code of 0.
	 */
	int exerciseCategory;

	String exerciseCategoryName;

	int exerciseType;

	String exerciseTypeName;

	int bodyArea;

	String bodyAreaName;

	String youTubeVideoUrl;

	String benefits;

	
public String getExerciseName() {
		return exerciseName;
	}

	public void setExerciseName(String exerciseName) {
		this.exerciseName = exerciseName;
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

	public void setBenefits(String benefits) {
		this.benefits = benefits;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public long getExerciseId() {
		return exerciseId;
	}

	public void setExerciseId(long exerciseId) {
		this.exerciseId = exerciseId;
	}

}
