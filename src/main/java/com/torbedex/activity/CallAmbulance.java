package com.torbedex.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.bosch.manager.LogEntryManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.torbedex.utils.Log;

/**
 * Application class. It holds the app context, the G1 cash wallet values, the Bosch log entries
 * and whether the app is in the foreground.
 */
public class CallAmbulance extends Application {
    private static final String TAG = CallAmbulance.class.getSimpleName();

    private static CallAmbulance mInstance;
    private static Context mAppContext;
    /**
     * Static, so a value set on any CallAmbulance instance is read back from every other one.
     */
    private static int g1Cash;
    private static int g1CashPer;

    private Tracker mTracker;
    private LogEntryManager mLogEntryManager;
    private boolean isInForeground;
    private Activity mRunningActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mAppContext = getApplicationContext();
        // No manifest merging here, so the libraries' own init providers do not run.
        FacebookSdk.sdkInitialize(mAppContext);
        FirebaseApp.initializeApp(mAppContext);
        // Once per process: a test JVM may create the Application more than once.
        try {
            WorkManager.getInstance();
        } catch (IllegalStateException e) {
            WorkManager.initialize(mAppContext, new Configuration.Builder().build());
        }
        mLogEntryManager = new LogEntryManager();

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mRunningActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (mRunningActivity == activity) {
                    mRunningActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static CallAmbulance getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }

    public int getG1Cash() {
        return g1Cash;
    }

    public void setG1Cash(int g1Cash) {
        CallAmbulance.g1Cash = g1Cash;
    }

    public int getG1CashPer() {
        return g1CashPer;
    }

    public void setG1CashPer(int g1CashPer) {
        CallAmbulance.g1CashPer = g1CashPer;
    }

    public LogEntryManager getLogEntryManager() {
        return mLogEntryManager;
    }

    public boolean isInForeground() {
        return isInForeground;
    }

    /**
     * The activity now resumed, or null between a pause and the next resume.
     */
    public Activity getRunningActivity() {
        return mRunningActivity;
    }

    /**
     * Follows the process lifecycle through CallAmbulance_AppLifecycleObserver_LifecycleAdapter.
     */
    public class AppLifecycleObserver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onAppStarted() {
            Log.d(TAG, "onAppStarted");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onAppMovedToForeGround() {
            isInForeground = true;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onAppMovedToBackground() {
            isInForeground = false;
        }
    }
}
