package com.torbedex.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.torbedex.utils.Log;

import java.util.Collections;

/**
 * Keeps one geofence around the user's last known location. When the activity asking for it
 * implements GeofenceListener, it is told whether adding the geofence worked.
 */
public class GeofenceHandler {

    private static final String TAG = "GeofenceHandler";
    private static final String GEOFENCE_ID = "LAST_KNOWN_LOCATION";
    private static final float GEOFENCE_RADIUS_IN_METERS = 100;
    private static final String ACTION_GEOFENCE_EVENT = "com.torbedex.geofence.ACTION_GEOFENCE_EVENT";

    private final Activity activity;
    private final GeofencingClient geofencingClient;

    public interface GeofenceListener {
        void onSuccessListener();

        void onFailureListener();
    }

    private GeofenceHandler(Activity activity) {
        this.activity = activity;
        this.geofencingClient = LocationServices.getGeofencingClient(activity);
    }

    public static GeofenceHandler getInstance(Activity activity) {
        return new GeofenceHandler(activity);
    }

    public void addGeofence(double latitude, double longitude) {
        Geofence geofence = new Geofence.Builder()
                .setRequestId(GEOFENCE_ID)
                .setCircularRegion(latitude, longitude, GEOFENCE_RADIUS_IN_METERS)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();
        try {
            geofencingClient.addGeofences(request, getPendingIntent())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "Geofence added");
                            if (activity instanceof GeofenceListener) {
                                ((GeofenceListener) activity).onSuccessListener();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "Geofence not added: " + e.getMessage());
                            if (activity instanceof GeofenceListener) {
                                ((GeofenceListener) activity).onFailureListener();
                            }
                        }
                    });
        } catch (SecurityException e) {
            // No location permission yet
            Log.e(TAG, "Geofence not added: " + e.getMessage());
            if (activity instanceof GeofenceListener) {
                ((GeofenceListener) activity).onFailureListener();
            }
        }
    }

    public void removeGeofence() {
        geofencingClient.removeGeofences(Collections.singletonList(GEOFENCE_ID));
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(ACTION_GEOFENCE_EVENT);
        intent.setPackage(activity.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(activity, 0, intent, flags);
    }
}
