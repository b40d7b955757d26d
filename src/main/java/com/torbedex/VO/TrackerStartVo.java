/*
 * Holds a status code, a message and a list of TrackerDetail entries, set and read through
 * accessors without any checking.
 */
package com.torbedex.VO;

import java.util.List;

public class TrackerStartVo {

    private int code;
    private String responseMessage;
    /**
     * Starts null, so callers must handle a null list when the setter was never called.
     */
    private List<TrackerDetail> trackerDetails = null;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<TrackerDetail> getTrackerDetails() {
        return trackerDetails;
    }

    public void setTrackerDetails(List<TrackerDetail> trackerDetails) {
        this.trackerDetails = trackerDetails;
    }


    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
