/*
 * Wraps an exercise search result: a numeric code and a list of ExerciseCollectionVO entries.
 */
package com.dalrivo.vo;

import java.util.List;

public class SearchExcerciseStartVo {
  private int code;
  private List<ExerciseCollectionVO> searchExercise;
public int getCode() {
	return code;
}
public List<ExerciseCollectionVO> getSearchExercise() {
	return searchExercise;
}

}
