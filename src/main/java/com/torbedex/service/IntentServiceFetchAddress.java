package com.torbedex.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;

import com.torbedex.activity.R;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of the current location, keeps it in the default preferences (read by
 * AppUtil.setAddress / setArea and the booking screens) and tells the ResultReceiver. The extra
 * keys are package_name + "..RECEIVER" and package_name + "..LOCATION_DATA_EXTRA"; the address
 * line goes back under package_name + "." + ADDRESS_LINE_1.
 */
public class IntentServiceFetchAddress extends IntentService {

    private static final String TAG = "IntentServiceFetchAddress";

    public IntentServiceFetchAddress() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String packageName = getString(R.string.package_name);
        ResultReceiver receiver = intent.getParcelableExtra(packageName + "..RECEIVER");
        Location location = intent.getParcelableExtra(packageName + "..LOCATION_DATA_EXTRA");
        if (location == null) {
            if (receiver != null) {
                receiver.send(1, null);
            }
            return;
        }
        Bundle bundle = new Bundle();
        int resultCode = 1;
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString(Constant.ADDRESS_LINE_1, address.getAddressLine(0))
                        .putString(Constant.CITY, address.getLocality())
                        .putString(Constant.DISTRICT, address.getSubAdminArea())
                        .putString("state", address.getAdminArea())
                        .putString("sublocality_level_1", address.getSubLocality())
                        .apply();
                bundle.putString(packageName + "." + Constant.ADDRESS_LINE_1, address.getAddressLine(0));
                resultCode = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, "Geocoder failed: " + e.getMessage());
        }
        if (receiver != null) {
            receiver.send(resultCode, bundle);
        }
    }
}
