package com.torbedex.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * A fragment that asks for the device's current location each time it resumes and hands it to
 * OnReceivedLocation. Nothing is asked when location permission is missing.
 */
public class LocationFragment extends Fragment {

    private FusedLocationProviderClient mFusedLocationClient;

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null
                || (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        }
        mFusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (isAdded()) {
                            OnReceivedLocation(location);
                        }
                    }
                });
    }

    /**
     * Stores the fix as strings under the LAST_KNOWN_LOCATION_* keys of the default preferences.
     * The location may be null when none could be had.
     */
    public void OnReceivedLocation(Location location) {
        if (location != null && getActivity() != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putString("LAST_KNOWN_LOCATION_LAT", String.valueOf(location.getLatitude()));
            editor.putString("LAST_KNOWN_LOCATION_LON", String.valueOf(location.getLongitude()));
            editor.putString("LAST_KNOWN_LOCATION_ACC", String.valueOf(location.getAccuracy()));
            editor.apply();
        }
    }
}
