/*
 * Converts messages from the device SDK into what the event log shows: display text, ARGB
 * background colors, drawable ids and LogEntry objects. The methods are static and keep no state,
 * and text comes from string resources through the passed Context, apart from a few hard-coded
 * English fragments. Most switches have no default branch, so a value they don't list keeps the
 * value set before the switch, or falls through to the return after it.
 */
package com.bosch.utils;

import android.content.Context;
import android.graphics.Color;

import com.bosch.model.filter.Filter;
import com.bosch.model.logEntry.LogEntry;
import com.bosch.model.logEntry.LogEntryType;
import com.bosch.phyd.sdk.AutocalibrationStatus;
import com.bosch.phyd.sdk.Connection;
import com.bosch.phyd.sdk.CrashMessage;
import com.bosch.phyd.sdk.DrivingEventMessage;
import com.bosch.phyd.sdk.DrivingEventType;
import com.bosch.phyd.sdk.OfflineEventMessage;
import com.torbedex.activity.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class LogEntryUtils {


    /**
     * Builds the CONNECTED entry. Its text has two newline-terminated lines, the connection mode
     * string and the localized autocalibration status, and it carries the SDK device name that
     * getLogEntryName appends.
     */
    public static LogEntry createConnectedLogEntry(Context context, Connection connection) {
        String connectionMode = connection.getConfiguration().getConnectionMode().getStringValue();
        String autocalibrationMessage = context.getString(R.string.autocalibration_status) +
                ' ' + LogEntryUtils.getAutocalibrationStatus(context,
                connection.getDevice().getAutocalibrationStatus());
        LogEntry logEntry;
            logEntry = new LogEntry(LogEntryType.CONNECTED,
                    "Mode: " + connectionMode + '\n' + autocalibrationMessage + '\n',
                    0,
                    R.drawable.ic_event_connected,
                    connection.getDevice().getDeviceName());
        return logEntry;
    }

    /**
     * Collects the types of filters that are not selected, so the result lists types to leave out
     * rather than to show; an empty filter list gives an empty result, and duplicate filters give
     * duplicate types.
     */
    public static List<LogEntryType> getLogEntryTypeFromFilter(List<Filter> filterList) {
        List<LogEntryType> logEntryTypes = new ArrayList<>();
        for (Filter filter : filterList) {
            if (!filter.isSelected()) {
                logEntryTypes.add(filter.getLogEntryType());
            }
        }
        return logEntryTypes;
    }

    /**
     * Example: a BRAKING message with heaviness 2 gives the braking string followed by " [2] ",
     * trailing space included; a type not in the switch gives " [2] " with no label.
     */
    public static String getDrivingEventInfo(Context context, DrivingEventMessage message) {
        String textInfo = "";
        switch (message.getEventType()){
            case STOP:
                textInfo = context.getResources().getString(R.string.stop);
                break;
            case NONE:
                textInfo =context.getResources().getString(R.string.none);
                break;
            case START:
                textInfo = context.getResources().getString(R.string.start);
                break;
            case BRAKING:
                textInfo = context.getResources().getString(R.string.braking);
                break;
            case ACCELERATION:
                textInfo = context.getResources().getString(R.string.acceleration);
                break;
            case LATERAL_LEFT:
                textInfo = context.getResources().getString(R.string.left);
                break;
            case LATERAL_RIGHT:
                textInfo = context.getResources().getString(R.string.right);
                break;
        }
        return "" + textInfo + " [" + message.getEventHeaviness() + "] ";
    }

    public static String getAutocalibrationStatus(Context context, AutocalibrationStatus autocalibrationStatus) {
        // Fallback for any status other than CALIBRATED or CALIBRATING; unlike those two, it is a
        // fixed English literal rather than a string resource.
        String status = "Calibrating. Will take a few ( around 5 ) kms ride to calibrate your device";
        switch (autocalibrationStatus) {
            case CALIBRATED:
                status = context.getString(R.string.calibrated);
                break;
            case CALIBRATING:
                status = context.getString(R.string.calibrating);
                break;
        }
        return status;
    }

    /**
     * Uses the same label mapping as getDrivingEventInfo, prefixed with the message timestamp and
     * followed by the power-cycle count; with heaviness 1 and 3 cycles, the tail reads " [1] -
     * Power cycles 3".
     */
    public static String getOfflineEventExtraInfo(Context context, OfflineEventMessage message) {
        String textInfo = "";
        switch (message.getEventType()){
            case STOP:
                textInfo = context.getResources().getString(R.string.stop);
                break;
            case NONE:
                textInfo =context.getResources().getString(R.string.none);
                break;
            case START:
                textInfo = context.getResources().getString(R.string.start);
                break;
            case BRAKING:
                textInfo = context.getResources().getString(R.string.braking);
                break;
            case ACCELERATION:
                textInfo = context.getResources().getString(R.string.acceleration);
                break;
            case LATERAL_LEFT:
                textInfo = context.getResources().getString(R.string.left);
                break;
            case LATERAL_RIGHT:
                textInfo = context.getResources().getString(R.string.right);
                break;
        }
        return message.getTimeStamp() + ": " + textInfo + " [" +
                message.getEventHeaviness() + "] - Power cycles " +
                message.getNumberOfPowerCycles();
    }

    /**
     * Example: event 4, message 2 of the crash, index 7 gives "Event 4 - Message 2 - Index 7"; no
     * Context is needed because nothing is localized.
     */
    public static String getCrashMessageExtraInfo(CrashMessage message) {
        return "Event " + message.getEventId() + " - Message " +
                message.getNumberInCrashEvent() + " - Index " +
                message.getCrashIndex();
    }

    public static int getDrivingEventBackgroundColor(DrivingEventMessage message) {
        // Color 0 is fully transparent, which is the result for NONE and for any type not listed.
        int color = 0;

        switch (message.getEventType()) {
            case NONE:
                break;
            case STOP:
            case START:
                // Alpha 128 is about half opacity; STOP and START share grey, and both lateral
                // directions share green, so the two directions look the same by color.
                color = Color.argb(128, 191, 192, 194);
                break;
            case BRAKING:
                color = Color.argb(128, 226, 21, 32);
                break;
            case ACCELERATION:
                color = Color.argb(128, 0, 142, 207);
                break;
            case LATERAL_LEFT:
            case LATERAL_RIGHT:
                color = Color.argb(128, 120, 190, 32);
                break;
        }
        return color;
    }

    public static String getLogEntryName(LogEntry logEntry, Context context) {
        // CONNECTED appends the device name only when one is present; types not listed reach the
        // type_error string after the switch.
        switch (logEntry.getLogEntryType()) {
            case CONNECTED:
                String text = context.getString(R.string.connected);
                if (logEntry.getDeviceName() != null)
                    text += " - " + logEntry.getDeviceName();
                return text;
            case DISCONNECTED:
                return context.getString(R.string.disconnected);
            case DRIVING_EVENT:
                return context.getString(R.string.driving_event);
            case OFFLINE_EVENT:
                return context.getString(R.string.offline_event);
            case MAJOR_MINOR_VALUES_CHANGE:
                return context.getString(R.string.major_minor_values);
            case OFFLINE_EVENT_CHANGE:
                return context.getString(R.string.offline_event_functionality);
            case AUTO_CALIBRATION_STATUS_CHANGE:
                return context.getString(R.string.auto_calib_change);
            case FIRMWARE_UPDATE:
                return context.getString(R.string.firmware_update);
            case CRASH:
                return context.getString(R.string.crash);
            case OFFLINE_EVENT_CORRUPTED:
                return context.getString(R.string.offline_event_corrupted);
            case INCONSISTENT_STATE:
                return context.getString(R.string.error);
            case HARDWARE_ERROR:
                return context.getString(R.string.hardware_error);
        }
        return context.getString(R.string.type_error);
    }

    public static int getCrashMessageBackground(CrashMessage message) {
        // Only the alpha varies with severity over a fixed RGB color: SMALL 51 is about 20 %,
        // START 76 about 30 %, MEDIUM 127 about 50 %, MASSIVE 178 about 70 % and NONE 229 about 90
        // %, while an unlisted severity stays fully opaque at 255.
        int alpha = 255;
        switch (message.getCrashSeverity()) {
            case START:
                alpha = 76;
                break;
            case NONE:
                alpha = 229;
                break;
            case SMALL:
                alpha = 51;
                break;
            case MEDIUM:
                alpha = 127;
                break;
            case MASSIVE:
                alpha = 178;
                break;
        }
        return Color.argb(alpha, 185, 2, 118);
    }

    /**
     * Same colors as getDrivingEventBackgroundColor but with alpha 51, about 20 % opacity instead
     * of about 50 %, so offline events look paler; NONE stays 0, fully transparent.
     */
    public static int getOfflineEventBackGroundColor(OfflineEventMessage message) {
        int color = 0;

        switch (message.getEventType()) {
            case NONE:
                break;
            case STOP:
            case START:
                color = Color.argb(51, 191, 192, 194);
                break;
            case BRAKING:
                color = Color.argb(51, 226, 21, 32);
                break;
            case ACCELERATION:
                color = Color.argb(51, 0, 142, 207);
                break;
            case LATERAL_LEFT:
            case LATERAL_RIGHT:
                color = Color.argb(51, 120, 190, 32);
                break;
        }
        return color;
    }

    /**
     * Returns 0 for a type not listed, a value Android never assigns to a resource, so callers can
     * tell that no icon matched.
     */
    public static int getDrivingEventIndicatorDrawableId(DrivingEventType eventType) {
        switch (eventType) {
            case NONE:
                return R.drawable.ic_no_event;
            case STOP:
                return R.drawable.ic_event_stop;
            case START:
                return R.drawable.ic_event_start;
            case BRAKING:
                return R.drawable.ic_event_breaking;
            case ACCELERATION:
                return R.drawable.ic_event_acceleration;
            case LATERAL_LEFT:
                return R.drawable.ic_event_left;
            case LATERAL_RIGHT:
                return R.drawable.ic_event_right;
        }
        return 0;
    }
}
