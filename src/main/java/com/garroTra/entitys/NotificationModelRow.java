package com.garroTra.entitys;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One row of the notification table. Rows parsed from the server's JSON keep fromServer true;
 * rows made on the device set it to false before they are stored.
 */
@Entity(tableName = "notification")
public class NotificationModelRow implements Serializable {

    @PrimaryKey(autoGenerate = true)
    private int uid;
    private String eventId;
    private boolean fromServer = true;
    private String eventType;
    private String gcId;
    private String imageUrl;
    private String onClickType;
    private String onClickUrl;
    private String textLong;
    private String textShort;
    private String title;
    private String communicateDate;
    private String onClickUrlType;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean isFromServer() {
        return fromServer;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getGcId() {
        return gcId;
    }

    public void setGcId(String gcId) {
        this.gcId = gcId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOnClickType() {
        return onClickType;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCommunicateDate() {
        return communicateDate;
    }

    public void setCommunicateDate(String communicateDate) {
        this.communicateDate = communicateDate;
    }

    public String getOnClickUrlType() {
        return onClickUrlType;
    }

    public void setOnClickUrlType(String onClickUrlType) {
        this.onClickUrlType = onClickUrlType;
    }
}
