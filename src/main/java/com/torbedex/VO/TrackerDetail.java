package com.torbedex.VO;

import java.io.Serializable;
import java.util.List;

public class TrackerDetail implements Serializable {

    private String date;
    private String status;
    private int statusCode;
    private String trackInfo;
    private List<TrackInfoDetailsList> trackInfoDetailsList;

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTrackInfo() {
        return trackInfo;
    }

    public List<TrackInfoDetailsList> getTrackInfoDetailsList() {
        return trackInfoDetailsList;
    }
}
