/*
 * Holds one settings-menu entry: its MenuOptionsType action kind, a display name and the integer
 * mPicResId, all set once in the constructor and only read back through getters.
 */
package com.bosch.model.settings;

public class MenuOption {
    private MenuOptionsType mType;
    private String mName;
    private int mPicResId;

    public MenuOption(MenuOptionsType type, String name, int picResId) {
        mType = type;
        mName = name;
        mPicResId = picResId;
    }

    public String getName() {
        return mName;
    }

    public int getPicResId() {
        return mPicResId;
    }

    public MenuOptionsType getType() {return mType;}

    /**
     * Action kinds a menu entry can carry; several come as opposite pairs, such as CONNECT and
     * DISCONNECT.
     */
    public enum MenuOptionsType {
        CONNECT,
        DISCONNECT,
        ENABLE_AUTOMATIC_CONNECTION,
        DISABLE_AUTOMATIC_CONNECTION,
        ENABLE_OFFLINE_EVENTS,
        DISABLE_OFFLINE_EVENTS,
        SET_MAJOR_MINOR,
        RESET_CALIBRATION,
        UPDATE_FIRMWARE,
        EXPORT_EVENTS_LOG,
        CLEAR_EVENTS_LOG,
        SHOW_DEBUG_LOG,
        CLEAR_DEBUG_LOG,
        EXPORT_DEBUG_LOG,
        KNOWN_DEVICES,
        INFO,
        ABOUT
    }
}
