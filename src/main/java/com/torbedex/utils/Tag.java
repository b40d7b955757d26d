package com.torbedex.utils;

import android.app.Activity;

import com.torbedex.activity.G1DashBoardActivity;

/**
 * Screen tags. A screen's tag is its activity's simple name, so a notification's tag opens that
 * activity.
 */
public class Tag {

    public static String getTagForScreen(String screenName) {
        return screenName;
    }

    /**
     * The activity named by the tag, or the dashboard when no activity has that name.
     */
    public static Class<?> getActivityFromTag(String tag) {
        try {
            Class<?> activityClass = Class.forName("com.torbedex.activity." + tag);
            if (Activity.class.isAssignableFrom(activityClass)) {
                return activityClass;
            }
        } catch (ClassNotFoundException e) {
            Log.e("Tag", "no activity for tag " + tag);
        }
        return G1DashBoardActivity.class;
    }
}
