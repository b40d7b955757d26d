package com.dalrivo.vo;

/**
 * 
 * VO class for one exercise of a day plan or a diary entry
 *
 */
public class ExerciseVO {

	int exerciseId;

	ExerciseCollectionVO exerciseCollectionVO;

	int duration;

	int distance;

	double weight;

	int sets;

	int repetition;

	public int getExerciseId() {
		return exerciseId;
	}

	public void setExerciseId(int exerciseId) {
		this.exerciseId = exerciseId;
	}

	public ExerciseCollectionVO getExerciseCollectionVO() {
		return exerciseCollectionVO;
	}

	public void setExerciseCollectionVO(ExerciseCollectionVO exerciseCollectionVO) {
		this.exerciseCollectionVO = exerciseCollectionVO;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void setSets(int sets) {
		this.sets = sets;
	}

	public void setRepetition(int repetition) {
		this.repetition = repetition;
	}
}
