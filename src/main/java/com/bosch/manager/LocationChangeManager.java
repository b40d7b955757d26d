package com.bosch.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * A Manager related to the location updates of the android device running the app.
 */
public class LocationChangeManager {

    /**
     * Static and taken from the application context, so it does not depend on the lifetime of the
     * context passed in.
     */
    private static LocationManager mLocationManager;

    private LocationListener mLocationListener = new LocationListener(LocationManager.GPS_PROVIDER);
    private Location mCurrentLocation;
    private long mLastLocationUpdate = 0;

    private static LocationChangeManager sInstance;

    /**
     * Creates the shared instance of this manager
     */
    public static void createSharedInstance(Context context) {
        if (sInstance != null) {
            throw new RuntimeException("LocationChangeManager has already been created");
        }

        // Only one instance may exist. A second call throws instead of replacing it.
        sInstance = new LocationChangeManager();

        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns the shared instance of this manager
     *
     * @return The shared instance of this manager
     */
    public static LocationChangeManager getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("LocationChangeManager has to be created first");
        }

        return sInstance;
    }

    /**
     * @return boolean value, if shared instance of this manager is initialized
     */
    public static boolean isInitialized() {
        return sInstance != null;
    }

    public void startLocationUpdates() throws SecurityException, IllegalArgumentException {
        // GPS updates at most every 500 ms, and only after at least 10 m of movement. Throws if
        // location permission is missing.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 10.0F, mLocationListener);
    }

    /**
     * Returns the recent location of the android device running the app
     *
     * @return The current location
     */
    public Location getCurrentLocation() {
        return mCurrentLocation;
    }


    public boolean isLocationAvailable() {
        // A fix counts as usable only with an accuracy between 0 and 200 m inclusive.
        return mCurrentLocation != null && !(mCurrentLocation.getAccuracy() < 0.0) && !(mCurrentLocation.getAccuracy() > 200.0);
    }

    private class LocationListener implements android.location.LocationListener {
        private android.location.Location mLastLocation;

        private LocationListener(String provider) {
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // The initial Location has zero coordinates, so the first real fix is always accepted.
            // A later fix with a zero coordinate is also accepted without the checks below.
            if (mLastLocation.getLongitude() == 0 || mLastLocation.getLatitude() == 0) {
                mLastLocation = location;
                mCurrentLocation = location;
                mLastLocationUpdate = System.currentTimeMillis();
            } else {
                double distance_in_m = location.distanceTo(mLastLocation);
                // if offset distance of new location and last location is less than 20 meters
                if (distance_in_m < 20) {
                    return;
                }
                // Time is measured from the last accepted fix, not the last callback. Example: 100
                // m in 1000 ms is 0.1 m/ms, about 360 km/h, so the fix is rejected. 100 m in 2000
                // ms is 0.05 m/ms, so it is accepted.
                double timediff_in_ms = System.currentTimeMillis() - mLastLocationUpdate;
                double speed_in_m_per_ms = distance_in_m / timediff_in_ms;
                // if speed is above 300 km/h (83 m/s => ~ 0,083 m/ms), this might mean that one of the GPS positions is incorrect
                if (speed_in_m_per_ms >= 0.083) {
                    return;
                }
                mLastLocation = location;
                mCurrentLocation = location;
                mLastLocationUpdate = System.currentTimeMillis();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
