/*
 * Holds a language string and a list of SlotsVO entries, each read through a getter.
 */
package com.zenrazo.vo;

import java.util.ArrayList;

public class TimeSlotsModel {
    private String language;
    /**
     * Explicitly null by default, so getTimeSlots can return null rather than an empty list.
     */
    private ArrayList<SlotsVO> timeSlots = null;

    public String getLanguage() {
        return language;
    }

    public ArrayList<SlotsVO> getTimeSlots() {
        return timeSlots;
    }
}
