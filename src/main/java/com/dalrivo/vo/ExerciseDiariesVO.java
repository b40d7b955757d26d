package com.dalrivo.vo;

import java.util.List;

/**
 * The exercise diaries sent in one logExercises request.
 */
public class ExerciseDiariesVO {

	List<ExerciseDiaryVO> exerciseDiaryVOs;

	public void setExerciseDiaryVOs(
			List<ExerciseDiaryVO> exerciseDiaryVOs) {
		this.exerciseDiaryVOs = exerciseDiaryVOs;
	}
}
