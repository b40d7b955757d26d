package com.torbedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.torbedex.utils.Log;

/**
 * Parent of the screens that need the device location. While the screen is started it keeps a
 * location client connected, asks the user to switch location on when the settings need it
 * (request code 2324) and passes each fix to OnReceivedLocation. When location is off, refused
 * or not permitted, rejectedToSwitchOnLocation is called instead. Connection errors are resolved
 * under request code 1001.
 */
public class LocationActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult> {

    private static final String TAG = "LocationActivity";

    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected Location mlocation;
    /**
     * A basic request asks for one fix only.
     */
    protected boolean basicLocationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createLocationRequest();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        if (basicLocationRequest) {
            mLocationRequest.setNumUpdates(1);
        }
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest).build();
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, settingsRequest).setResultCallback(this);
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    status.startResolutionForResult(this, 2324);
                } catch (IntentSender.SendIntentException e) {
                    rejectedToSwitchOnLocation();
                }
                break;
            default:
                rejectedToSwitchOnLocation();
                break;
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        if (!hasLocationPermission()) {
            rejectedToSwitchOnLocation();
            return;
        }
        getLastLocation();
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Puts the last known location in mlocation, when the client is connected and one is known.
     */
    @SuppressLint("MissingPermission")
    protected void getLastLocation() {
        if (mGoogleApiClient.isConnected() && hasLocationPermission()) {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (lastLocation != null) {
                mlocation = lastLocation;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mlocation = location;
        OnReceivedLocation(location);
    }

    /**
     * Stores the fix as strings under the LAST_KNOWN_LOCATION_* keys of the default preferences.
     */
    protected void OnReceivedLocation(Location location) {
        if (location != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("LAST_KNOWN_LOCATION_LAT", String.valueOf(location.getLatitude()));
            editor.putString("LAST_KNOWN_LOCATION_LON", String.valueOf(location.getLongitude()));
            editor.putString("LAST_KNOWN_LOCATION_ACC", String.valueOf(location.getAccuracy()));
            editor.apply();
        }
    }

    /**
     * Called when location stays off or can't be used; no fix will come.
     */
    protected void rejectedToSwitchOnLocation() {
        Log.d(TAG, "location not switched on");
    }

    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 1001);
                return;
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "onConnectionFailed: " + e.getMessage());
            }
        }
        // Without Play services the platform's last GPS fix is used, when there is one.
        Location location = hasLocationPermission() ? ((LocationManager) getApplicationContext()
                .getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (location != null) {
            onLocationChanged(location);
            return;
        }
        rejectedToSwitchOnLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2324) {
            if (resultCode == Activity.RESULT_OK && mGoogleApiClient.isConnected()) {
                startLocationUpdates();
            } else {
                rejectedToSwitchOnLocation();
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            } else {
                rejectedToSwitchOnLocation();
            }
        }
    }
}
