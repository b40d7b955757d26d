/*
 * Rebuilds the geofence when organisation branches finish downloading. It uses the Activity given
 * at construction and the last known location saved as strings in default SharedPreferences.
 */
package com.torbedex.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torbedex.geofence.GeofenceHandler;
import com.torbedex.utils.Log;

public class SyncServiceReceiver extends BroadcastReceiver {

	private final Activity activity;

	public SyncServiceReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction().equalsIgnoreCase("ACTION_ORG_BRANCHES_DOWNLOADED")) {
			Log.d("SyncServiceReceiver", "ACTION_ORG_BRANCHES_DOWNLOADED");
			if (activity != null) {
				Log.d("SyncServiceReceiver", "ACTION_ORG_BRANCHES_DOWNLOADED");
				GeofenceHandler geofenceHandler = GeofenceHandler.getInstance(activity);
				// Removal runs before the location check, so without a stored location the
				// receiver leaves no geofence at all.
				geofenceHandler.removeGeofence();
				SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
				// "0" is the stored default meaning no location; lat "12.5" with lon "0" skips
				// adding.
				if (!sf.getString("LAST_KNOWN_LOCATION_LAT", "0").equalsIgnoreCase("0")
						&& !sf.getString("LAST_KNOWN_LOCATION_LON", "0").equalsIgnoreCase("0")) {
					Log.d("SyncServiceReceiver", "Adding Geofence..........");
					geofenceHandler.addGeofence(Double.parseDouble(sf.getString("LAST_KNOWN_LOCATION_LAT", "0")),
							Double.parseDouble(sf.getString("LAST_KNOWN_LOCATION_LON", "0")));
				}

			}
		}

	}
}
