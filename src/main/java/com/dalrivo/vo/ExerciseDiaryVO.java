/*
 * Records one exercise a patient did on a given date, with the whole ExerciseVO nested rather than
 * just its id, along with the plan and day plan it came from. ExerciseDiariesVO and
 * NutritionExerciseDiariesListVO carry lists of these.
 */
package com.dalrivo.vo;

import java.util.Date;

public class ExerciseDiaryVO {

	long id;
	
	long patientId;
	
	ExerciseVO exerciseVO;
	
	Date dateOfExercise;
	
	/**
	 * planId and dayPlanId are Strings here, while ExercisePlanPatientCollectionVO keeps planId as
	 * a long.
	 */
	String planId;
	
	String dayPlanId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public ExerciseVO getExerciseVO() {
		return exerciseVO;
	}

	public void setExerciseVO(ExerciseVO exerciseVO) {
		this.exerciseVO = exerciseVO;
	}

	public Date getDateOfExercise() {
		return dateOfExercise;
	}

	public void setDateOfExercise(Date dateOfExercise) {
		this.dateOfExercise = dateOfExercise;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getDayPlanId() {
		return dayPlanId;
	}

	public void setDayPlanId(String dayPlanId) {
		this.dayPlanId = dayPlanId;
	}
	
}
