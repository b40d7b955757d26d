package com.dalrivo.models;

/**
 * One goal card of the nutrition goal screen.
 */
public class DietPlansUiGoalModel {

	long goalId;

	String goalType;

	String goalDescription;

	/**
	 * Drawable resource id of the card background.
	 */
	int background;

	String goalSelectedValue;

	public long getGoalId() {
		return goalId;
	}

	public void setGoalId(long goalId) {
		this.goalId = goalId;
	}

	public String getGoalType() {
		return goalType;
	}

	public void setGoalType(String goalType) {
		this.goalType = goalType;
	}

	public String getGoalDescription() {
		return goalDescription;
	}

	public void setGoalDescription(String goalDescription) {
		this.goalDescription = goalDescription;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public String getGoalSelectedValue() {
		return goalSelectedValue;
	}

	public void setGoalSelectedValue(String goalSelectedValue) {
		this.goalSelectedValue = goalSelectedValue;
	}
}
