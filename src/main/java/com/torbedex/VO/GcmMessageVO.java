package com.torbedex.VO;

import java.io.Serializable;

public class GcmMessageVO implements Serializable {

    private String eventId;
    private String eventType;
    private long gcId;
    private String goTo;
    private String imageUrl;
    private String onClickType;
    private String onClickUrl;
    private String onClickUrlType;
    private String textLong;
    private String textShort;
    private String title;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public long getGcId() {
        return gcId;
    }

    public void setGcId(long gcId) {
        this.gcId = gcId;
    }

    public void setGoTo(String goTo) {
        this.goTo = goTo;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOnClickType(String onClickType) {
        this.onClickType = onClickType;
    }

    public String getOnClickUrl() {
        return onClickUrl;
    }

    public void setOnClickUrl(String onClickUrl) {
        this.onClickUrl = onClickUrl;
    }

    public void setOnClickUrlType(String onClickUrlType) {
        this.onClickUrlType = onClickUrlType;
    }

    public String getTextLong() {
        return textLong;
    }

    public void setTextLong(String textLong) {
        this.textLong = textLong;
    }

    public String getTextShort() {
        return textShort;
    }

    public void setTextShort(String textShort) {
        this.textShort = textShort;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
