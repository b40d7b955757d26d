/*
 * Lets the user choose a location by searching with the Places autocomplete screen and then
 * dragging a marker on a map. The chosen coordinates and address are sent to ReportIssueActivity.
 * onCreate checks the API key, initializes Places, adds a map fragment and waits for onMapReady.
 * The search result comes back to onActivityResult under request code 1208, which calls showMarker
 * to store paramLat, paramLang and paramLocality and draw a draggable marker. onMarkerDragEnd
 * replaces the coordinates but leaves the locality. The save button forwards whatever those three
 * fields hold at that moment.
 */
package com.com.g1health.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.maps.android.ui.IconGenerator;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;

import java.util.List;

public class SearchAndDragLoation extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener {

    /**
     * Assigned only in onMapReady. Until then it is null, which is why addIcon and the delayed
     * camera move both check it.
     */
    private GoogleMap mMap;
    /**
     * Starts as the last known location and is replaced by each searched place; it is the target
     * of the delayed camera move.
     */
    private LatLng mLatLng;
    private SupportMapFragment mapFragment;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * These are static, so their values are shared by every instance of this activity.
     * fromPosition is set when a drag ends, and toPosition changes during a drag.
     */
    private static LatLng fromPosition;
    private static LatLng toPosition;
    EditText etLocation;
    Button btnSave;
    /**
     * Boxed Doubles that stay null until a place is picked or the marker is dragged, so Save
     * before either forwards nulls.
     */
    private Double paramLat;
    private Double paramLang;
    String TAG = "SearchAndDragLoation";
    /**
     * The picked place's address, or null when the place has none; a drag does not change it.
     */
    private String paramLocality;


    /**
     * The layout is set and the two views are bound before the key check, so both exist even when
     * setup stops early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_and_drag_location);
        BaseLogAnalyticsEvents.createPageEvent(this);
        etLocation = findViewById(R.id.et_location);
        btnSave = findViewById(R.id.bt_save);
        String apiKey = getString(R.string.API_KEY);

        // With an empty key resource this shows an error and returns. No map is added, and neither
        // click listener is set.
        if (apiKey.equals("")) {
            Toast.makeText(this, getString(R.string.error_api_key), Toast.LENGTH_LONG).show();
            return;
        }
        // Places may be initialized only once per process, so it is set up only when not already
        // done.
        if (!com.google.android.libraries.places.api.Places.isInitialized()) {
            com.google.android.libraries.places.api.Places.initialize(getApplicationContext(), apiKey);
        }
        com.google.android.libraries.places.api.Places.createClient(this);
        // Initial camera target, used by animateToCurrentLocation once the map is ready.
        mLatLng = AppUtil.getLastKnownLocationLatLng();
        mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_layout, mapFragment);
        ft.commit();
        // The map loads asynchronously; onMapReady is called when it is usable.
        mapFragment.getMapAsync(this);

        etLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlacesActivity();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current coordinates and locality to the report screen as extras.
                Intent intent = new Intent(SearchAndDragLoation.this, ReportIssueActivity.class);
                intent.putExtra("paramLatitude", paramLat);
                intent.putExtra("paramLongitude", paramLang);
                intent.putExtra("paramLocality",paramLocality);
                startActivity(intent);
            }
        });
    }

    private void openPlacesActivity() {
        // Asks for every Place field, which includes the LatLng and address read in
        // onActivityResult.
        List<Place.Field> placeFields = java.util.Arrays.asList(Place.Field.values());
        // The result comes back under request code 1208, which onActivityResult matches.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, placeFields).build(this);

        // 1208: location search result request code
        startActivityForResult(intent, 1208);
    }


    /**
     * Description: Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * This is where we can add markers or lines,
     * add listeners or move the camera.
     * If Google Play services is not installed on the device,
     * the user will be prompted to install it inside the SupportMapFragment.
     * This method will only be triggered once the user has installed
     * Google Play services and returned to the app.
     * Input Params : GoogleMap
     * Return: Void
     * Exception : Void
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d("onMapReady", "onMapReady");
        Log.d("mLatLng", "" + mLatLng);
        mMap = googleMap;
        // The drag listener is registered before the permission check, so dragging works even
        // without location permission.
        mMap.setOnMarkerDragListener(this);

        // Without fine or coarse permission, the method returns before the my-location layer and
        // the camera move.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        animateToCurrentLocation();
    }

    /**
     * Description : This method is used to animate the user current location to map
     * Input Params : void
     * Return : Void
     * Exception : Void
     */
    private void animateToCurrentLocation() {
        // Waits 2000 ms before moving the camera. The map and target are checked again when the
        // delay ends, since either may be null at that point. The zoom level is 14.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLatLng != null && mMap != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14.0f));
                }

            }
        }, 2000);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult" + requestCode + " " + resultCode);
        // Handles four request codes; only 1001 and 1208 change state, and the others just log.
        switch (requestCode) {

            // check location enabled
            case 12:
                Log.d(TAG, "REQUEST_CODE_CHECK_LOCATION_ENABLED");
                break;

            // location connection failure resolution
            case 1001:
                // After a successful resolution, the client connects unless it is already
                // connected or connecting.
                if (resultCode == RESULT_OK) {
                    if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
                break;

            // check settings
            case 2324:
                Log.d(TAG, "REQUEST_CHECK_SETTINGS");
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        Log.d(TAG, "ALL REQUIRED CHANGES ARE MADE");
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings but chose not to
                        Log.d(TAG, "USER WAS ASKED TO CHANGE SETTING,BUT CHOOSE NOT TO");
                        break;
                }
                break;


            // location search result
            case 1208:
                // A cancelled or failed search changes nothing. On success, the place's LatLng
                // becomes mLatLng so the delayed camera move goes to the chosen place.
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "REQUEST_CODE_LOCATION_SEARCH_RESULT");
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    android.util.Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                    LatLng latLng = place.getLatLng();
                    mLatLng = latLng;
                    // The address may be null; showMarker then clears the text field and shows a
                    // hint.
                    showMarker(latLng.latitude, latLng.longitude, place.getAddress());
                    animateToCurrentLocation();
                }
                break;
        }


    }

    /***
     * @param latitude
     * @param longitude
     * @param userAddress
     * Adds a draggable marker at the given position and shows the address in the location field.
     */

    public void showMarker(double latitude, double longitude, String userAddress) {
        // Coordinates are always stored, even when the map is not ready and no marker can be
        // drawn.
        Log.d("Location::", "showMarker::" + latitude + "::" + longitude);
        paramLat = latitude;
        paramLang = longitude;
        // The coordinates are saved even without an address. In that case the field and
        // paramLocality are cleared and the hint is shown.
        if (userAddress == null) {
            etLocation.setText("");
            paramLocality = null;
            etLocation.setHint(getString(R.string.sel_locality));

        } else {
            etLocation.setText(userAddress);
            paramLocality=userAddress;
        }
        // type 0 makes the icon's label "1", since addIcon draws type + 1.
        int type = 0;
        IconGenerator iconFactory = new IconGenerator(getApplicationContext());
        String title = userAddress;
        LatLng koln = new LatLng(latitude, longitude);
        addIcon(type, iconFactory, title, koln);
    }

    private void addIcon(int type, IconGenerator iconFactory, String title, LatLng position) {
        // The icon is a bitmap of the label text. The factory's anchor values place the icon's
        // anchor point on the given position.
        Bitmap iconBitmap = iconFactory.makeIcon(String.valueOf(type + 1));
        MarkerOptions markerOptions = new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(iconBitmap)).
                position(position).
                draggable(true).
                anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
        markerOptions.title(title);
        Log.d("addIcon>>mMap",""+mMap);
        // Before the map is ready no marker is drawn, but showMarker has already saved the
        // coordinates and text.
        if (mMap != null) {
            // Each call replaces the earlier marker with a new one.
            mMap.clear();
            mMap.addMarker(markerOptions);
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning false keeps the map's default marker click behaviour.
                    return false;
                }
            });
        }

    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        // Shows a toast on every drag callback. fromPosition holds the previous drag's end point
        // and is null before the first drag ends.
        toPosition = marker.getPosition();
        Toast.makeText(getApplicationContext(),
                "Marker " + marker.getTitle() + " dragged from " + fromPosition + " to " + toPosition,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The end point becomes the new coordinates to save. paramLocality keeps the searched
        // address, so after a drag the forwarded address may not describe the new point.
        fromPosition = marker.getPosition();
        paramLat = fromPosition.latitude;
        paramLang = fromPosition.longitude;
        Log.d(SearchAndDragLoation.class.getSimpleName(), "Drag start at: " + fromPosition);
    }
}
