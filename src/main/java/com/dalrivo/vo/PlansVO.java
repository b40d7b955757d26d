package com.dalrivo.vo;

/**
 * 
 * VO class for a nutrition or exercise plan offered to the patient
 *
 */
public class PlansVO {

	int planId;

	String planName;

	String description;

	/**
	 * Drawable resource id of the card background, set by the screen, not sent by the server.
	 */
	int image;

	public int getPlanId() {
		return planId;
	}

	public String getPlanName() {
		return planName;
	}

	public String getDescription() {
		return description;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}
}
