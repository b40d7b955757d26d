/*
 * Pairs a date string and a week label with a list of TrackerDetail entries, forming one grouped
 * set of tracker data.
 */
package com.torbedex.VO;

import java.util.ArrayList;

public class CustomWeeklyTrackerVo {
    private String date;
    private String dateWeek;
    /**
     * Starts empty, so the list can be added to before any setter call; setTrackerList replaces
     * the list rather than merging into it.
     */
    private ArrayList<TrackerDetail> trackerList = new ArrayList<>();

    public void setDateWeek(String dateWeek) {
        this.dateWeek = dateWeek;
    }

    public String getDateWeek() {
        return dateWeek;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<TrackerDetail> getTrackerList() {
        return trackerList;
    }

    public void setTrackerList(ArrayList<TrackerDetail> trackerList) {
        this.trackerList = trackerList;
    }

    public String getDate() {
        return date;
    }
}
