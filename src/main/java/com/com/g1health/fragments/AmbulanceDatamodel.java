/*
 * Holds a name with either a position or a type and price, read back through getters.
 */
package com.com.g1health.fragments;

public class AmbulanceDatamodel {

    String name;
    int position;
    int type;
    double acPrice;


    /**
     * Leaves type and acPrice at their zero defaults.
     */
    public AmbulanceDatamodel(String name,int position) {
        this.name = name;
        this.position = position;

    }

    /**
     * Leaves position at zero, so getPosition has no meaning for objects built here.
     */
    public AmbulanceDatamodel(String name, int type, double acPrice) {
        this.name = name;
        this.type = type;
        this.acPrice = acPrice;
    }

    public int getType() {
        return type;
    }

    public double getAcPrice() {
        return acPrice;
    }

    public int getPosition() {
        return position;
    }


    public String getName() {
        return name;
    }


}
