package com.torbedex.VO;

import java.io.Serializable;

public class TrackInfoDetailsList implements Serializable {

    private String description;
    private String name;
    private String status;
    private int statusCode;
    private String timeOfRun;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTimeOfRun() {
        return timeOfRun;
    }
}
