/* Stand-in for the driving sensor's SDK (not available): the SDK's debug log, kept in memory. */
package com.bosch.phyd.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log extends LogAbstract {
    private static Log sInstance;

    private final StringBuilder mText = new StringBuilder();
    private boolean mEnabled;
    private Hook mCurrentHook;

    /**
     * Gets each line as it is logged.
     */
    public interface Hook {
        void onLoggedMessage(String message);
    }

    public static synchronized Log getInstance() {
        if (sInstance == null) {
            sInstance = new Log();
        }
        return sInstance;
    }

    /**
     * Lines are kept only while the log is enabled; each ends with a line break.
     */
    @Override
    public synchronized void appendLog(String message) {
        if (!mEnabled) {
            return;
        }
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(new Date()) + " " + message + "\n";
        mText.append(line);
        if (mCurrentHook != null) {
            mCurrentHook.onLoggedMessage(line);
        }
    }

    public void setCurrentHook(Hook hook) {
        mCurrentHook = hook;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public synchronized String getText() {
        return mText.toString();
    }

    public synchronized void clear() {
        mText.setLength(0);
    }
}
