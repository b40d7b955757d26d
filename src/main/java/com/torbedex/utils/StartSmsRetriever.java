package com.torbedex.utils;

import android.app.Activity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class StartSmsRetriever implements OnSuccessListener<Void>, OnFailureListener {

    /**
     * One instance is shared, so results always go to the activity from the most recent start
     * call.
     */
    private static final StartSmsRetriever ourInstance = new StartSmsRetriever();
    private SmsRetrieverCallBacks smsRetrieverCallBacks;

    public static StartSmsRetriever getInstance() {
        return ourInstance;
    }

    private StartSmsRetriever() {
    }

    public void startSmsRetriever(Activity activity) {
        // The activity must implement SmsRetrieverCallBacks, or this cast throws
        // ClassCastException.
        smsRetrieverCallBacks = (SmsRetrieverCallBacks) activity;
        SmsRetrieverClient client = SmsRetriever.getClient(activity);

        // This task only reports whether listening started, not whether any SMS arrived.
        Task<Void> task = client.startSmsRetriever();
        // Listen for success/failure of the start Task.
        task.addOnSuccessListener(this);

        task.addOnFailureListener(this);
    }

    @Override
    public void onFailure(Exception e) {
        smsRetrieverCallBacks.onFailure();

    }

    @Override
    public void onSuccess(Void o) {
        smsRetrieverCallBacks.onSuccess();

    }

    public interface SmsRetrieverCallBacks {
        void onSuccess();

        void onFailure();
    }
}
