package com.torbedex.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;

import java.util.List;
import java.util.Locale;

/**
 * Turns the location handed under ".LOCATION_DATA_EXTRA" into an address and sends it to the
 * ResultReceiver handed under ".RECEIVER": code 0 with the address bundle, or 1 with none.
 */
public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "FetchAddressIntentService";

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra(".RECEIVER");
        Location location = intent.getParcelableExtra(".LOCATION_DATA_EXTRA");
        if (receiver == null) {
            return;
        }
        if (location == null) {
            receiver.send(1, null);
            return;
        }
        Bundle bundle = null;
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                bundle = new Bundle();
                bundle.putDouble("latitude", location.getLatitude());
                bundle.putDouble("longitude", location.getLongitude());
                bundle.putString(Constant.ADDRESS_LINE_1, address.getAddressLine(0));
                bundle.putString(Constant.CITY, address.getLocality());
                bundle.putString(Constant.DISTRICT, address.getSubAdminArea());
                bundle.putString(Constant.POSTAL_CODE, address.getPostalCode());
                bundle.putString("state", address.getAdminArea());
                bundle.putString("locality", address.getSubLocality());
                bundle.putString("sublocality_level_1", address.getSubLocality());
                bundle.putString("country", address.getCountryName());
            }
        } catch (Exception e) {
            Log.e(TAG, "Geocoder failed: " + e.getMessage());
        }
        receiver.send(bundle != null ? 0 : 1, bundle);
    }
}
