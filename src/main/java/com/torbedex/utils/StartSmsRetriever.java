/*
 * Starts the Play services SMS Retriever and forwards the result of the start Task to the activity
 * that requested it. A single shared instance listens to the Task and holds the activity only
 * through a weak reference. If that activity has been collected, the callbacks are skipped. Each
 * start call replaces the previous target.
 */
package com.torbedex.utils;

import android.app.Activity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

public class StartSmsRetriever implements OnSuccessListener<Void>, OnFailureListener {

    private static final StartSmsRetriever ourInstance = new StartSmsRetriever();
    private WeakReference<SmsRetrieverCallBacks> callBacksRef;

    public static StartSmsRetriever getInstance() {
        return ourInstance;
    }

    private StartSmsRetriever() {
    }

    public void startSmsRetriever(Activity activity) {
        // This cast throws ClassCastException unless the activity implements
        // SmsRetrieverCallBacks.
        callBacksRef = new WeakReference<>((SmsRetrieverCallBacks) activity);
        SmsRetrieverClient client = SmsRetriever.getClient(activity);

        Task<Void> task = client.startSmsRetriever();
        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(this);

        task.addOnFailureListener(this);
    }

    @Override
    public void onFailure(Exception e) {
        // The reference is null before any start, and get returns null once the activity is
        // collected.
        SmsRetrieverCallBacks callBacks = callBacksRef != null ? callBacksRef.get() : null;
        if (callBacks != null) {
            callBacks.onFailure();
        }

    }

    @Override
    public void onSuccess(Void o) {
        SmsRetrieverCallBacks callBacks = callBacksRef != null ? callBacksRef.get() : null;
        if (callBacks != null) {
            callBacks.onSuccess();
        }

    }

    /**
     * Activities passed to startSmsRetriever implement this to learn whether retrieval started.
     */
    public interface SmsRetrieverCallBacks {
        void onSuccess();

        void onFailure();
    }
}
