/*
 * Sends app analytics to three services: Firebase Analytics, a Google Analytics tracker and a
 * Facebook AppEventsLogger. The static Firebase and Facebook handles are built from
 * CallAmbulance.getAppContext() once, when the class is first loaded. Custom events go to Firebase
 * on every call, to Google Analytics only when a context is passed, and to Facebook only when the
 * running package name matches. createPageEvent records the calling activity's simple class name
 * as the screen in both Firebase and Google Analytics.
 */
package com.com.g1health.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.utils.Log;
import com.torbedex.utils.Tag;

public class BaseLogAnalyticsEvents {

    private static FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CallAmbulance.getAppContext());

    private static AppEventsLogger logger = AppEventsLogger.newLogger(CallAmbulance.getAppContext());

    /**
     * Firebase logging runs first and needs no context, so passing a null context still records
     * the event there; only the Google Analytics hit is skipped.
     */
    public static void createCustomEvent(Context context, String message) {
        createCustomFirebaseEvent(message);
        if (context != null)
            createCustomGoogleAnalyticsEvent(context, message);
    }

    public static void setUserProperty(String propertyName, String value) {
        mFirebaseAnalytics.setUserProperty(propertyName, value);
    }

    public static void setUserId(String value) {
        mFirebaseAnalytics.setUserId(value);
    }

    private static void createCustomGoogleAnalyticsEvent(Context context, String message) {
        if (context != null) {
            // The cast requires the application object to be a CallAmbulance, otherwise it throws
            // ClassCastException.
            Tracker mGoogleAnalyticsTracker = ((CallAmbulance) context.getApplicationContext()).getDefaultTracker();
            // Analytics
            mGoogleAnalyticsTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(message)
                    .build());
        }
    }

    /**
     * The screen name is the activity's simple class name, and Tag.getTagForScreen maps that name
     * to the screen class value Firebase records.
     */
    public static void createPageEvent(Activity mContext) {
        Tracker mGoogleAnalyticsTracker = ((CallAmbulance)mContext.getApplicationContext()).getDefaultTracker();
        Log.d("getLocalClassName", "" + mContext.getClass().getSimpleName());
        Log.d("tagForScreen", Tag.getTagForScreen("" + mContext.getClass().getSimpleName()));
        mFirebaseAnalytics.setCurrentScreen(mContext, mContext.getClass().getSimpleName(), Tag.getTagForScreen(mContext.getClass().getSimpleName()));
        mGoogleAnalyticsTracker.setScreenName(mContext.getClass().getSimpleName());
        mGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());


    }


    private static void createCustomFirebaseEvent(String message) {
        Bundle bundle = new Bundle();
        // An empty Bundle logs the event with no parameters.
        mFirebaseAnalytics.logEvent(message, bundle);

        // Facebook events are sent only when the app's package name equals this exact string, so
        // other build variants log to Firebase alone.
        if(CallAmbulance.getAppContext().getPackageName().equals("com.torbedex.activity")) {
            logger.logEvent(message);
        }

    }



    public static void createCustomEventWithParams(String message, Bundle bundle) {
        // A null bundle is logged as an empty string but is still passed on to both loggers.
        Log.d("createCustomEventWithParams", bundle != null ? bundle.toString() : "");
        mFirebaseAnalytics.logEvent(message, bundle);

        if(CallAmbulance.getAppContext().getPackageName().equals("com.torbedex.activity")) {
            logger.logEvent(message, bundle);
        }
    }
}
