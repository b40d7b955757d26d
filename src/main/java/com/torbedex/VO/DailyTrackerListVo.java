/*
 * Holds one tracker entry's display data: text for description, type and status, ints for image
 * type, background colour and status code, and a timestamp kept both as a long and as a separate
 * string. The class does not convert between the two timestamp forms, so callers must set both.
 */
package com.torbedex.VO;

public class DailyTrackerListVo {
    private String description;
    private String trackerType;
    private String status;
    private int imageType;
    /**
     * Defaults to false; its accessors follow the boolean bean form, setFirst and isFirst.
     */
    private boolean isFirst;
    private long timeStamp;
    private int statusBgColor;
    private String timeStampStr;
    /**
     * Kept apart from the status string; the class keeps no link between the code and the text.
     */
    private int statusCode;

    public void setStatusCode(int statusCode){
        this.statusCode = statusCode;
    }
    public int getStatusCode(){
        return statusCode;
    }
    public String getTimeStampStr() {
        return timeStampStr;
    }

    public void setTimeStampStr(String timeStampStr) {
        this.timeStampStr = timeStampStr;
    }

    public void setStatusBgColor(int statusBgColor) {
        this.statusBgColor = statusBgColor;
    }

    public int getStatusBgColor() {
        return statusBgColor;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTrackerType() {
        return trackerType;
    }

    public void setTrackerType(String trackerType) {
        this.trackerType = trackerType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }
}
