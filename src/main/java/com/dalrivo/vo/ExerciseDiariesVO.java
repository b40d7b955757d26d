package com.dalrivo.vo;

import java.util.List;

/**
 * This class has no fields, so an instance carries nothing whatever the setter receives.
 */
public class ExerciseDiariesVO {

	public void setExerciseDiaryVOs(
			List<ExerciseDiaryVO> exerciseDiaryVOs) {
		// The list is not stored.
	}
}
