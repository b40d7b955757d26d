package com.dalrivo.vo;

import java.io.Serializable;

/**
 * 
 * VO class for a serving size of a food, e.g. size "cup", quantity 250, measure "ml"
 *
 */
public class ServingSizeVO implements Serializable {

	String servingSizeId;

	String size;

	Integer quantity;

	String measure;

	double weight;

	public String getServingSizeId() {
		return servingSizeId;
	}

	public void setServingSizeId(String servingSizeId) {
		this.servingSizeId = servingSizeId;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}
}
