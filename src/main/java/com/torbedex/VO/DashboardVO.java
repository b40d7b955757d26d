/*
 * Describes one dashboard tile by a name, two image ints, a background image int, an int key and a
 * sku string. Six constructors each fill a different subset of these. Any field a constructor
 * skips stays at its default, 0 for ints and null for strings, until its setter is called.
 * Implementing Serializable lets the object be written with Java serialization.
 */
package com.torbedex.VO;

import java.io.Serializable;

public class DashboardVO implements Serializable {
    String name;
    int image;
    int imageSelected;
    int image_bg;
    int key;
    String sku;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getImage_bg() {
        return image_bg;
    }

    public void setImage_bg(int image_bg) {
        this.image_bg = image_bg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getImageSelected() {
        return imageSelected;
    }

    public void setImageSelected(int imageSelected) {
        this.imageSelected = imageSelected;
    }

    public DashboardVO(String name, int image, int imageSelected, int key, String sku) {
        this.name = name;
        this.image = image;
        this.imageSelected = imageSelected;
        this.key = key;
        this.sku = sku;
    }

    public DashboardVO(String name, int image, int key, String sku) {
        this.name = name;
        this.image = image;
        this.image_bg = image_bg;
        this.key = key;
        this.sku = sku;
    }

    /**
     * Sets only name, key and sku; all three image ints stay 0.
     */
    public DashboardVO(String name, int key, String sku) {
        this.name = name;
        this.key = key;
        this.sku = sku;
    }

    /**
     * Overloads are picked by the type of the fourth argument: an int selects this one, a String
     * selects the one taking sku. Here sku stays null and imageSelected stays 0.
     */
    public DashboardVO(String name, int image, int image_bg, int key) {
        this.name = name;
        this.image = image;
        this.image_bg = image_bg;
        this.key = key;

    }

    /**
     * Key stays 0 and sku stays null, so every tile built this way reports key 0.
     */
    public DashboardVO(String name, int image, int image_bg) {
        this.name = name;
        this.image = image;
        this.image_bg = image_bg;
    }

    /**
     * Sets only name and key; every image int is 0 and sku is null.
     */
    public DashboardVO(String name, int key) {
        this.name = name;
        this.key = key;

    }
}
