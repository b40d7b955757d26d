/*
 * One log entry for display. It stamps the current time at construction and keeps a type, optional
 * extra text, a colour, an indicator resource id, an optional device name and a settable position.
 * The formatting methods render the stored Date with the default locale.
 */
package com.bosch.model.logEntry;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogEntry {
    private LogEntryType mLogEntryType;
    private Date mDate;
    private String mExtraInfo;
    private int mColorInt;
    private int mIndicatorResId;
    private double mLongitude;
    private double mLatitude;
    private String mDeviceName;

    public LogEntry(LogEntryType eventType, String extraInfo, int colorInt, int indicatorResId) {
        mLogEntryType = eventType;
        // The timestamp is the construction time and cannot be changed afterwards.
        mDate = new Date();
        // A null extraInfo leaves the field null, and getExtraInfo turns that into an empty
        // string.
        if (extraInfo != null) {
            mExtraInfo = extraInfo;
        }
        // 0 is treated as unset and replaced with opaque white, Color.rgb(255, 255, 255), so a
        // fully transparent black colour cannot be stored.
        if (colorInt == 0) {
            mColorInt = Color.rgb(255, 255, 255);
        } else {
            mColorInt = colorInt;
        }
        mIndicatorResId = indicatorResId;
    }

    /**
     * Device name stays null when the four-argument constructor is used.
     */
    public LogEntry(LogEntryType eventType, String extraInfo, int colorInt, int indicatorResId, String pDeviceName) {
        this(eventType, extraInfo, colorInt, indicatorResId);
        mDeviceName = pDeviceName;
    }

    public String getInfo() {
        String returnValue;
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // callers or threads.
        SimpleDateFormat formattedTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String dateString = formattedTime.format(mDate);
        // For example, at 14:05:09 with extra info "x" this returns "14:05:09 - x", and with null
        // or empty extra info it returns just "14:05:09".
        if (mExtraInfo != null && !mExtraInfo.equals("")) {
            returnValue = dateString + " - " + mExtraInfo;
        } else {
            returnValue = dateString;
        }
        return returnValue;
    }

    public String getFormattedDate() {
        SimpleDateFormat formattedDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return formattedDate.format(mDate);
    }

    public String getFormattedTime() {
        SimpleDateFormat formattedTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return formattedTime.format(mDate);
    }

    public int getColorInt() {
        return mColorInt;
    }

    public String getExtraInfo() {
        if (mExtraInfo == null) {
            return "";
        } else {
            return mExtraInfo;
        }
    }

    public int getIndicatorResId() {
        return mIndicatorResId;
    }

    public LogEntryType getLogEntryType() {
        return mLogEntryType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /**
     * Both coordinates must be nonzero, so an entry with latitude or longitude exactly 0 reports
     * no location.
     */
    public boolean hasLocation() {
        return mLongitude != 0 && mLatitude != 0;
    }

    /**
     * Only driving events, crashes and auto-calibration status changes are expected to carry a
     * position.
     */
    public boolean shouldHaveLocation() {
        return mLogEntryType == LogEntryType.DRIVING_EVENT || mLogEntryType == LogEntryType.CRASH ||
                mLogEntryType == LogEntryType.AUTO_CALIBRATION_STATUS_CHANGE;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
}
