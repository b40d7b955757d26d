/*
 * Collects a postal address for a device and posts it to a backend mapping endpoint. When started
 * with a deviceMacId extra, it first GETs the address saved for that device and fills the form
 * from it. If the server offers no address, or no extra was given, it reads the last known
 * latitude and longitude from default shared preferences and passes them to
 * FetchAddressIntentService, whose reply arrives through AddressResultReceiver and fills the same
 * fields. Fine location permission gates both the reverse lookup and saving, and
 * permissionIsDenied decides whether to ask the system again or stay silent. Saving validates the
 * required fields in order, then POSTs the form with the stored coordinates and, when known, the
 * fetched address id.
 */
package com.torbedex.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sellerex.BluetoothConnectivity;
import com.sellerex.PartnerUserDeviceMappingLocal;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AddressVO;
import com.torbedex.service.FetchAddressIntentService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAddress extends LocationActivity {
    private Toolbar toolbar;
    private EditText etHouseNo, etFloorNo, etLocation, etLandmark, etCity, etState, etStreet, etPincode, etCountry, etDistrict, etInstructions;
    private Button saveAddress;
    /**
     * Created in onCreate with a Handler bound to the main thread, so results from the service
     * arrive where views may be changed. startIntentService must not run before this exists.
     */
    private AddressResultReceiver mResultReceiver;
    /**
     * One dialog is shared by the fetch and the save: it is created lazily on the first request
     * and re-shown afterwards, and every response and error listener dismisses it.
     */
    private ProgressDialog progressDialog1;
    /**
     * Kept only in memory, so it starts false each time the activity is created. Once a refusal
     * sets it, onCreate, getDataFromLocation and the save button stop prompting and return without
     * doing anything.
     */
    boolean permissionIsDenied;
    TextInputLayout input_houseNo, input_floorno, input_location, input_landmark, input_city, input_state, input_street, input_pin, input_country, input_district, input_instructions;
    /**
     * Set only from a successful getDeviceAddress reply; a non-zero id here makes saveAddress send
     * addressId.
     */
    AddressVO addressVO = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Address Config");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Up navigation just finishes and sets no result.
        toolbar.setNavigationOnClickListener(v -> finish());
        // The views must be bound before either pre-fill path can write to them.
        initi();
        mResultReceiver = new AddressResultReceiver(new Handler());
        // A device id takes priority: the server lookup runs, and the location path is used only
        // as its fallback.
        if (getIntent() != null && getIntent().hasExtra("deviceMacId")) {
            AppVolley.getRequestQueue().add(getDeviceAddress(getIntent().getStringExtra("deviceMacId")));
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Asks only if the user has not already refused in this instance; request code 10
                // is the one matched in onRequestPermissionsResult. Either way, nothing is
                // pre-filled on this pass.
                if (!permissionIsDenied) {
                    ActivityCompat.requestPermissions(AddNewAddress.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                    return;
                } else {
                    return;
                }
            }
            // Both coordinates must be non-empty strings. They go through Double.parseDouble, so a
            // stored value that is not a number throws here; for example "12.5" and "77.25"
            // produce a Location at those coordinates.
            if (PreferenceManager.getDefaultSharedPreferences(this).getString("LAST_KNOWN_LOCATION_LAT", "").length() > 0 &&
                    PreferenceManager.getDefaultSharedPreferences(this).getString("LAST_KNOWN_LOCATION_LON", "").length() > 0) {
                // The empty provider name is only a label; this object just carries coordinates to
                // the service.
                Location location = new Location("");
                location.setLatitude(Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(this).getString("LAST_KNOWN_LOCATION_LAT", "")));
                location.setLongitude(Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(this).getString("LAST_KNOWN_LOCATION_LON", "")));
                startIntentService(location);
            }
        }
    }


    /**
     * Builds the GET that looks up the address last saved for a device but does not enqueue it;
     * the caller adds it to the queue. Showing the progress dialog is a side effect of building
     * the request.
     */
    private StringRequest getDeviceAddress(String deviceMacId) {
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialog(this);
        } else {
            progressDialog1.show();
        }
        String szServerUrl = null;
        try {
            // URL-encoding turns characters such as ':' in the id into %3A. The + "" turns a null
            // id into the text "null".
            szServerUrl = "https://www.api-service.example/partnerDeviceButtonMapping/getDeviceAddress?deviceMacId=" + URLEncoder.encode(deviceMacId + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e("szServerUrl", szServerUrl);
        StringRequest request = new StringRequest(
                Request.Method.GET,
                szServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String szData) {
                        Log.e("getDeviceAddress response- ", szData);
                        try {
                            // Four cases fall back to getDataFromLocation: an empty reply, a
                            // non-zero code, an empty mapping list, or a first mapping without an
                            // address. A JSONException skips both pre-fills.
                            if (szData != null && szData.length() != 0) {

                                JSONObject objStringResponse = new JSONObject(szData);
                                int code = objStringResponse.getInt("code");
                                if (code == 0) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<PartnerUserDeviceMappingLocal>() {
                                    }.getType();
                                    // After the code check, the whole body is parsed again with
                                    // Gson, and only the first mapping in the list is used.
                                    PartnerUserDeviceMappingLocal jsonAPIResponseWrapper = gson.fromJson(szData, type);
                                    if (jsonAPIResponseWrapper != null && jsonAPIResponseWrapper.getPartnerUserDeviceMappingList().size() > 0) {
                                        addressVO = jsonAPIResponseWrapper.getPartnerUserDeviceMappingList().get(0).getAddress();
                                        if (addressVO != null) {
                                            Log.e("Address Id - ", addressVO.getId() + "");
                                            // Each field is written only when the server supplied
                                            // a value, so absent values leave the form as it was;
                                            // an id of 0 counts as absent.
                                            if (addressVO.getId() != 0) {
                                                etLocation.setText(addressVO.getId() + "");
                                            }
                                            if (addressVO.getCity() != null) {
                                                etCity.setText(addressVO.getCity() + "");
                                            }
                                            if (addressVO.getState() != null) {
                                                etState.setText(addressVO.getState() + "");
                                            }
                                            if (addressVO.getPostalCode() != null) {
                                                etPincode.setText(addressVO.getPostalCode() + "");
                                            }
                                            if (addressVO.getAdditionalAddress() != null) {
                                                etStreet.setText(addressVO.getAdditionalAddress() + "");
                                            }
                                            if (addressVO.getCountry() != null && addressVO.getCountry().getDisplayName() != null) {
                                                etCountry.setText(addressVO.getCountry().getDisplayName() + "");
                                            }
                                            if (addressVO.getDistrict() != null) {
                                                etDistrict.setText(addressVO.getDistrict() + "");
                                            }
                                            if (addressVO.getNotes() != null) {
                                                etInstructions.setText(addressVO.getNotes() + "");
                                            }
                                            if (addressVO.getLandmarks() != null) {
                                                etLandmark.setText(addressVO.getLandmarks() + "");
                                            }
                                            if (addressVO.getStreetAddress() != null) {
                                                etHouseNo.setText(addressVO.getStreetAddress() + "");
                                            }
                                            if (addressVO.getFloorNum() != null) {
                                                etFloorNo.setText(addressVO.getFloorNum() + "");
                                            }
                                            AppUtil.showToast(AddNewAddress.this, "Auto populated from previous configured address");
                                        } else {
                                            getDataFromLocation();
                                        }
                                    } else {
                                        getDataFromLocation();
                                    }
                                } else {
                                    getDataFromLocation();
                                }
                            } else {
                                getDataFromLocation();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This sits after the try, so the dialog closes whether parsing succeeded
                        // or threw.
                        if (progressDialog1.isShowing()) {
                            progressDialog1.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // A network failure only closes the dialog; this path does not fall back
                        // to the location lookup.
                        Log.i("error1 - ", arg0.getMessage() + "");
                        if (progressDialog1.isShowing()) {
                            progressDialog1.dismiss();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The base headers are passed to AppUtil.addHeadersForApp, and its result is what
                // gets sent.
                Map<String, String> header = super.getHeaders();
                return AppUtil.addHeadersForApp(AddNewAddress.this, header);
            }
        };

        int socketTimeout = 30000;// 30 seconds
        // Volley's DefaultRetryPolicy grows the timeout by timeout × multiplier on each retry: 30
        // s, then 90 s, then 270 s, for at most three attempts.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2.0F);
        request.setRetryPolicy(policy);
        return request;
    }

    /**
     * Repeats the permission and preference checks of onCreate's no-device branch; it is used when
     * the server has no address to offer.
     */
    private void getDataFromLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionIsDenied) {
                ActivityCompat.requestPermissions(AddNewAddress.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                return;
            } else {
                return;
            }
        }
        // Without both stored coordinates nothing happens, and the form keeps whatever it already
        // shows.
        if (PreferenceManager.getDefaultSharedPreferences(this).getString("LAST_KNOWN_LOCATION_LAT", "").length() > 0 &&
                PreferenceManager.getDefaultSharedPreferences(this).getString("LAST_KNOWN_LOCATION_LON", "").length() > 0) {
            Location location = new Location("");
            location.setLatitude(Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(this).getString("LAST_KNOWN_LOCATION_LAT", "")));
            location.setLongitude(Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(this).getString("LAST_KNOWN_LOCATION_LON", "")));
            startIntentService(location);
        }
    }

    /**
     * The receiver and the location travel as intent extras under these two keys, which the
     * service has to read under the same names. Results come back through mResultReceiver.
     */
    protected void startIntentService(Location currentLocation) {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(".RECEIVER", mResultReceiver);
        intent.putExtra(".LOCATION_DATA_EXTRA", currentLocation);
        startService(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 10 is handled; every permission request in this class uses that code.
        if (requestCode == 10) {
            // An empty result array, which the system delivers when a request is interrupted, is
            // ignored and nothing changes.
            if (grantResults.length > 0) {
                Log.d("what is this", "what is this");
                // On grant this opens BluetoothConnectivity rather than retrying the address
                // lookup, and this activity stays underneath it.
                if (AppUtil.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Intent intent = new Intent(this, BluetoothConnectivity.class);
                    startActivity(intent);
                } else {
                    Log.d("LOCATION_PERMISSION_NOT_GRANTED", "LOCATION_PERMISSION_NOT_GRANTED");
                    // Recording the refusal stops the automatic prompts; from here, only the
                    // dialog below can lead back to a request.
                    permissionIsDenied = true;
                    askForPermissions();
                }
            }
        }
    }

    private void askForPermissions() {
        // The dialog cannot be cancelled and has a single button, so the user can leave it only by
        // pressing grant.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.location_permission_is_mandatory))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.grant), (dialog, which) -> {
                    dialog.cancel();
                    // When the system will not show a rationale after a refusal, a new request
                    // would be denied at once, so the user is sent to this app's settings screen
                    // instead.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(AddNewAddress.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        AppUtil.showToast(AddNewAddress.this, getString(R.string.toast_switch_on_permissions));
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 16);
                    } else {
                        // Otherwise the system prompt is shown again under the same request code
                        // 10.
                        ActivityCompat.requestPermissions(AddNewAddress.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                    }
                });
        alertBuilder.create().show();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Binds every field and the save button; the TextInputLayout wrappers are what display
     * validation errors.
     */
    private void initi() {
        etHouseNo = findViewById(R.id.etHouseNo);
        etFloorNo = findViewById(R.id.etFloorNo);
        etLandmark = findViewById(R.id.etLandmark);
        etLocation = findViewById(R.id.etLocation);
        etCity = findViewById(R.id.etCity);
        etState = findViewById(R.id.etState);
        etStreet = findViewById(R.id.etStreet);
        etPincode = findViewById(R.id.etPincode);
        etCountry = findViewById(R.id.etCountry);
        etDistrict = findViewById(R.id.etDistrict);
        etInstructions = findViewById(R.id.etInstructions);

        input_district = findViewById(R.id.input_district);
        input_floorno = findViewById(R.id.input_floorno);
        input_location = findViewById(R.id.input_location);
        input_houseNo = findViewById(R.id.input_houseNo);
        input_landmark = findViewById(R.id.input_landmark);
        input_state = findViewById(R.id.input_state);
        input_city = findViewById(R.id.input_city);
        input_street = findViewById(R.id.input_street);
        input_pin = findViewById(R.id.input_pin);
        input_country = findViewById(R.id.input_country);
        input_instructions = findViewById(R.id.input_instructions);

        saveAddress = findViewById(R.id.saveAddress);
        // Saving needs fine location permission. Without it, a click requests the permission, or
        // does nothing once the user has refused in this instance.
        saveAddress.setOnClickListener((View.OnClickListener) view -> {
            if (ContextCompat.checkSelfPermission(AddNewAddress.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (!permissionIsDenied) {
                    ActivityCompat.requestPermissions(AddNewAddress.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                }
            } else {
                addressValidations();
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one field shows an
     * error and takes focus at a time. The pincode is checked first for presence, then for length.
     */
    private void addressValidations() {
        if (!validate(etHouseNo, input_houseNo, "Please enter house no / flat no / plot no")) {
            return;
        }
        if (!validate(etStreet, input_street, "Please enter street / locality")) {
            return;
        }
        if (!validate(etCity, input_city, "Please enter city")) {
            return;
        }
        if (!validate(etDistrict, input_district, "Please enter district")) {
            return;
        }
        if (!validate(etState, input_state, "Please enter state")) {
            return;
        }
        if (!validate(etCountry, input_country, "Please enter country")) {
            return;
        }
        if (!validate(etPincode, input_pin, "Please enter pincode")) {
            return;
        }
        if (!validatePin(etPincode, input_pin, "Please enter valid pincode")) {
            return;
        }
        Log.e("deviceMacId---", getIntent().getStringExtra("deviceMacId"));
        // The save request is built and enqueued only after every check passes.
        AppVolley.getRequestQueue().add(saveAddress());
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validate(EditText et, TextInputLayout textinput, String msg) {
        // Whitespace-only text counts as empty; for example "  " trims to length 0 and fails. On
        // success the error is cleared by disabling the error state.
        if (et.getText().toString().trim().length() == 0) {
            textinput.setError(msg);
            requestFocus(et);
            return false;
        } else {
            textinput.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatePin(EditText et, TextInputLayout textinput, String msg) {
        // India uses 6-digit pincodes, other countries 5 digits
        int length = (etCountry.getText().toString().trim() != null && !(etCountry.getText().toString().trim().equalsIgnoreCase("India"))) ? 5 : 6;
        // For example, country "india" gives 6, so "123456" passes, while "Nepal" gives 5, so
        // "123456" fails. Only the length is checked, not whether the characters are digits.
        if (et.getText().toString().trim().length() != length) {
            textinput.setError(msg);
            requestFocus(et);
            return false;
        } else {
            textinput.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Builds the POST that saves the form. Like getDeviceAddress, it shows the shared progress
     * dialog and leaves enqueuing to the caller.
     */
    private StringRequest saveAddress() {
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialog(this);
        } else {
            progressDialog1.show();
        }
        String savePartnerUserDeviceMappingurl = "https://www.api-service.example/v1.0/savePartnerUserDeviceMapping";
        Log.d("LocationActivity2", "savePartnerUserDeviceMapping URL - " + savePartnerUserDeviceMappingurl);

        StringRequest request = new StringRequest(
                Request.Method.POST,
                savePartnerUserDeviceMappingurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("LocationActivity2", "savePartnerUserDeviceMapping RESPONSE : " + response);
                        if (response != null) {
                            JSONObject objStringResponse = null;
                            try {
                                objStringResponse = new JSONObject(response);
                                int code = objStringResponse.getInt("code");
                                // Only code 0 closes the screen, passing back the message and,
                                // when present, the device id. Any other code or a parse error
                                // leaves the form open with no message.
                                if (code == 0) {
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("MESSAGE", "Address Configured");
                                    if (getIntent() != null && getIntent().hasExtra("deviceMacId")) {
                                        returnIntent.putExtra("deviceMacId", getIntent().getStringExtra("deviceMacId"));
                                    }
                                    setResult(RESULT_CANCELED, returnIntent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // This sits after the parse, so the dialog closes on every response,
                        // including ones that fail to parse.
                        if (progressDialog1.isShowing()) {
                            progressDialog1.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // A failure only closes the dialog; the form keeps its contents so the
                        // user can try again.
                        Log.d("LocationActivity2", "*******************savePartnerUserDeviceMapping onErrorResponse ******************* \n");
                        if (progressDialog1.isShowing()) {
                            progressDialog1.dismiss();
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    params.put("deviceMacId", URLEncoder.encode(getIntent().getStringExtra("deviceMacId"), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Coordinates come from the stored preferences, not from the form; missing ones
                // are sent as empty strings.
                params.put("latitude", PreferenceManager.getDefaultSharedPreferences(AddNewAddress.this).getString("LAST_KNOWN_LOCATION_LAT", ""));
                params.put("longitude", PreferenceManager.getDefaultSharedPreferences(AddNewAddress.this).getString("LAST_KNOWN_LOCATION_LON", ""));
                params.put("streetAddress", etHouseNo.getText().toString().trim());
                params.put("additionalAddress", etStreet.getText().toString().trim());
                params.put("city", etCity.getText().toString().trim());
                params.put("state", etState.getText().toString().trim());
                params.put("landmarks", etLandmark.getText().toString().trim());
                params.put("postalCode", etPincode.getText().toString().trim());
                params.put("countryName", etCountry.getText().toString().trim());
                params.put("district", etDistrict.getText().toString().trim());
                params.put("notes", etInstructions.getText().toString().trim());
                params.put("floorNum", etFloorNo.getText().toString().trim());
                params.put("format", "json");
                // Only an address loaded by getDeviceAddress with a non-zero id adds addressId; a
                // form filled from location or by hand leaves it out.
                if (addressVO != null && addressVO.getId() != 0L) {
                    params.put("addressId", addressVO.getId() + "");
                }
                Log.d("PARAMS", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = super.getHeaders();
                return AppUtil.addHeadersForApp(AddNewAddress.this, header);
            }
        };
        int socketTimeout = 15000;// 15 seconds
        // One retry with Volley's default multiplier of 1: the first attempt waits 15 s and the
        // retry 30 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        return request;
    }

    /**
     * Receiver for data sent from FetchAddressIntentService.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives data sent from FetchAddressIntentService and fills
         * the address fields.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A missing bundle leaves the form unchanged. resultCode is not checked, so any keys
            // present in the bundle are applied.
            if (resultData == null) {
                return;
            }

            String addressString1 = resultData.getString(Constant.ADDRESS_LINE_1);
            String cityString = resultData.getString(Constant.CITY);
            String stateString = resultData.getString("state");
            String pincodeString = resultData.getString(Constant.POSTAL_CODE);
            String localityString = resultData.getString("locality");
            String countryString = resultData.getString("country");
            String districtString = resultData.getString(Constant.DISTRICT);

            if (addressString1 != null) {
                etLocation.setText(addressString1 + "");
            }
            if (cityString != null) {
                etCity.setText(cityString + "");
            }
            if (stateString != null) {
                etState.setText(stateString + "");
            }
            if (pincodeString != null) {
                etPincode.setText(pincodeString + "");
            }
            if (localityString != null) {
                etStreet.setText(localityString + "");
            }
            if (countryString != null) {
                etCountry.setText(countryString + "");
            }
            if (districtString != null) {
                etDistrict.setText(districtString + "");
            }
        }
    }


}
