/*
 * Runs the first booking step for an ambulance: the user picks pickup and drop points, a request
 * type and, for scheduled trips, a date and time, and the activity then opens
 * ConfirmAmbulanceBookingOldFlow with everything collected. Pickup starts at the location stored
 * in preferences, and each point chosen through the Places autocomplete overlay comes back through
 * onActivityResult, where locationKey decides whether it becomes pickup or drop. Once both points
 * are set, a Volley request to the Distance Matrix web service fills the distance fields and tags
 * tvDistance, and NavigateNextScreen refuses to continue while that tag is null. Request types are
 * offered in a dialog whose adapter rows write the chosen type back into the activity's fields.
 * The Google API client callbacks at the end check the device location settings and track error
 * resolution through the shared mResolvingError flag.
 */
package com.com.g1health.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.torbedex.activity.R;
import com.torbedex.interfaces.LocationSettingsResultListener;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;
import com.torbedex.utils.SharedPreferencesManager;
import com.zenrazo.activitys.TeleHelpActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is passed as the callback for the location settings check, so it must stay a
 * LocationSettingsResultListener as long as checkIfLocationPermissionsSatisfied passes this.
 */
public class BookAmbulanceActivity extends LocationSettingsResultListener implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "BookAmbulanceActivity";
    /**
     * Bundle key that onCreate reads to restore mResolvingError after the activity is recreated.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    /**
     * Request codes that onActivityResult dispatches on; the confirm screen is started with the
     * separate literal code 1.
     */
    private static final int REQUEST_CODE_CHECK_LOCATION_ENABLED = 12;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final int REQUEST_CODE_LOCATION_SEARCH_RESULT = 1208;
    private static final int REQUEST_CHECK_SETTINGS = 2324;
    private ImageView backBtn, ivPickupLoc, ivDropLoc, ivDropLocCancel, ivPickupLocCancel,iv_info;
    /**
     * Read from preferences in getData and forwarded unchanged as the ORGID and AMBULANCEID
     * extras.
     */
    private long orgId, ambulanceId;
    /**
     * ambulanceTypeValue is the parsed category id, where 2 or 4 triggers the AC question;
     * tvReqTypevalue is the position (1 to 4) of the request type picked in the dialog, and 3
     * (Non-Emergency) makes date and time required.
     */
    private int ambulanceTypeValue, tvReqTypevalue;
    private RelativeLayout requestType,rlDate, rlTime;
    private TextView etDropLoc, etPickupLoc, tvDateView, tvtimeview, tvAmbulanceType, tvLocateMe;
    private LinearLayout dateTimeView;
    private Button selServiceBtn, newuiBtn;
    private TextView tvReqType, tvDistance;
    private TextView addTimingView;
    /**
     * mLatLng holds the coordinates of the latest autocomplete pick; setPickUpLocality and
     * setDropLocality treat null here as no selection.
     */
    private LatLng pickUpLatLng, dropLatLng, mLatLng;
    /**
     * 1 means the next autocomplete result is the pickup and 2 means the drop; selectLocation sets
     * it before launching the overlay.
     */
    private int locationKey = 0;
    private ArrayList<AmbulanceDatamodel> requestTypeList;
    private Dialog dialog;
    private ProgressDialog progressDialog;
    /**
     * Static, so the flag survives across instances of this activity; while true,
     * onConnectionFailed returns without starting another resolution.
     */
    protected static boolean mResolvingError;
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    private String ambulanceCategory, ambulanceCategoryName;
    private TextView helpCustomerCare;
    /**
     * Stays null until getData builds the label, and isValidate blocks moving on while it is null.
     */
    private String ambulanceType = null;
    /**
     * Sent as AMBULANCETYPE_AC; set by the Yes/No dialog for categories 2 and 4 and forced true
     * for the others.
     */
    private boolean ambulanceTypeAC = false;
    /**
     * calendar holds the picked day (set in onDateSet) and c holds the picked hour and minute (set
     * in onTimeSet); getTimings merges the two.
     */
    private Calendar calendar,c;
    /**
     * Despite its name, this is the date the date picker opens on, updated only when a date of
     * today or later is accepted.
     */
    private Calendar DateOfBirth;
    /**
     * value is the running result of isValidate; dateFuture is true only when the chosen date is
     * after today, which lets any time of day pass the time check.
     */
    private boolean value,dateFuture=false;
    /**
     * Current position from preferences; stays 0.0 when the stored strings are empty.
     */
    private Double currentLocationLat = 0.0, currentLocationLon = 0.0;
    private SharedPreferencesManager preferencesManager;
    private int vehicleTypeId = 0;
    /**
     * Filled from the distance response: distanceKM is the display text, distanceValue is in
     * meters, distanceKMDouble is meters divided by 1000 and distanceTime is the duration in
     * seconds.
     */
    private String distanceKM="";
    private String city="";
    private String subLocality="";
    private String state="";
    private String district="";
    private long distanceTime=0;
    private long distanceValue=0L;
    private double distanceKMDouble;
    /**
     * Created on the first distance request and stopped in onDestroy.
     */
    private RequestQueue mRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ambulance_booking_stepone);

        // Needed before initializePlacesClient and getData, which both depend on stored values.
        preferencesManager = SharedPreferencesManager.getInstance(this);
        //Start google places client...
        initializePlacesClient();

        pickUpLatLng = null;
        dropLatLng = null;
        backBtn = findViewById(R.id.back);
        ivPickupLoc = findViewById(R.id.iv_picup_loc_icon);
        newuiBtn = findViewById(R.id.sel_service_Price);
        addTimingView= findViewById(R.id.add_timing_view);
        rlDate = findViewById(R.id.rldate);
        rlTime = findViewById(R.id.rltime);
        dateTimeView = findViewById(R.id.date_time_view);
        tvDateView = findViewById(R.id.tvdateview);
        tvtimeview = findViewById(R.id.tvtimeview);
        tvReqType = findViewById(R.id.switchreqtype);
        requestType = findViewById(R.id.requesttype);
        selServiceBtn = findViewById(R.id.sel_service_button);
        ivDropLoc = findViewById(R.id.iv_drop_loc_icon);
        etDropLoc = findViewById(R.id.et_droplocation);
        etPickupLoc = findViewById(R.id.et_pickuplocation);
        ivDropLocCancel = findViewById(R.id.iv_drop_cancel);
        ivPickupLocCancel = findViewById(R.id.iv_picup_cancel);
        tvDistance = findViewById(R.id.tv_distance);
        iv_info = findViewById(R.id.iv_info);
        tvLocateMe = findViewById(R.id.tvLocateMe);
        tvAmbulanceType = findViewById(R.id.tvAmbulanceType);

        // Parsing only non-empty strings keeps a missing value at 0.0 instead of failing in
        // Double.valueOf, which would throw on an empty string.
        if (preferencesManager.getStringTypeValue("book_now_latitude").length() > 0) {
            currentLocationLat = Double.valueOf(preferencesManager.getStringTypeValue("book_now_latitude"));
        }
        if (preferencesManager.getStringTypeValue("book_now_longitude").length() > 0) {
            currentLocationLon = Double.valueOf(preferencesManager.getStringTypeValue("book_now_longitude"));
        }

        // Starting the pickup at the stored location lets the user move on without choosing a
        // pickup point, because isValidate only checks pickUpLatLng for null.
        pickUpLatLng = new LatLng(currentLocationLat, currentLocationLon);

        etPickupLoc.setText(preferencesManager.getStringTypeValue("book_now_address"));

        // These defaults are sent to the next screen unless a pickup chosen through autocomplete
        // overwrites city, district or state; subLocality is only ever set here.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        city = settings.getString(Constant.CITY, "");
        subLocality = settings.getString("sublocality_level_1", "");
        state = settings.getString("state", "");
        district = settings.getString(Constant.DISTRICT, "");

        helpCustomerCare=findViewById(R.id.helpCustomerCare);
        helpCustomerCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookAmbulanceActivity.this, TeleHelpActivity.class);
                startActivity(intent);
            }
        });

        tvLocateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address text and pickUpLatLng are both set back to the stored current
                // location.
                etPickupLoc.setText(preferencesManager.getStringTypeValue("book_now_address"));
                pickUpLatLng = new LatLng(currentLocationLat, currentLocationLon);
                // With no drop point yet there is nothing to measure, so distance is recomputed
                // only once both points exist.
                if (dropLatLng != null) {
                    setDistance();
                }
            }
        });

        // A restored true value keeps onConnectionFailed from starting a second resolution dialog.
        mResolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must be created before getData, which adds the request types to it.
        requestTypeList = new ArrayList<>();

        // Also sets ambulanceType and ambulanceTypeValue, which isValidate and the select button
        // read later.
        getData();

        ivDropLocCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the drop point makes isValidate stop at the drop check until a new
                // point is chosen.
                dropLatLng = null;
                etDropLoc.setText(getString(R.string.sel_locality));
            }
        });

        rlDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the last accepted date, or on today the first time.
                if (DateOfBirth == null) {
                    DateOfBirth = Calendar.getInstance();
                }
                DatePickerDialog dialog = new DatePickerDialog(BookAmbulanceActivity.this, AlertDialog.THEME_HOLO_LIGHT, mDateSetListenerDate,
                        DateOfBirth.get(Calendar.YEAR),
                        DateOfBirth.get(Calendar.MONTH),
                        DateOfBirth.get(Calendar.DAY_OF_MONTH));
                // Keeping the minimum a second before now hides past days while still allowing
                // today.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });

        rlTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(BookAmbulanceActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                Log.d("onTimeSet", "onTimeSet");
                                // c takes today's date with the chosen hour and minute; getTimings
                                // later reads only those two fields from it.
                                c = Calendar.getInstance();
                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                c.set(Calendar.MINUTE, minute);
                                Calendar currentDate = Calendar.getInstance();
                                // A past time is rejected only when the chosen date is today, for
                                // example at 14:00 picking 13:30 clears the field, but the same
                                // 13:30 is kept after a future date set dateFuture to true.
                                if(c.before(currentDate) && !dateFuture){
                                    tvtimeview.setHint("Select Time");
                                    tvtimeview.setText("");
                                    Toast.makeText(BookAmbulanceActivity.this,R.string.text_invalid_time_setion,Toast.LENGTH_SHORT).show();
                                }else {
                                    // Twelve-hour display such as 01:30 PM, matching the picker
                                    // opened with 24-hour mode off.
                                    String time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(c.getTime());
                                    tvtimeview.setText(time);
                                }
                            }
                        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                        Calendar.getInstance().get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        });

        ivPickupLocCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the pickup makes isValidate fail on its first check until a new pickup
                // is picked.
                pickUpLatLng = null;
                etPickupLoc.setText(getString(R.string.sel_locality));
            }
        });

        ivPickupLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Key 1 routes the autocomplete result to the pickup fields in onActivityResult.
                selectLocation(1);
            }
        });

        etPickupLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation(1);
            }
        });

        etDropLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Key 2 routes the autocomplete result to the drop fields.
                selectLocation(2);
            }
        });

        ivDropLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation(2);
            }
        });

        selServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(BookAmbulanceActivity.this, "BOOK_AMBULANCE_SELECT_SERVICE_CLICKED");

                // Validation shows its own toast, so a failed check just leaves the user on this
                // screen.
                if (isValidate()) {
                    // For categories 2 and 4 both answers continue to the next screen and only the
                    // AC flag differs; every other category is sent with AC set to true.
                    if (ambulanceTypeValue == 2 || ambulanceTypeValue == 4) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BookAmbulanceActivity.this);
                        builder.setMessage(getResources().getString(R.string.ac_alert_text));
                        // Not cancelable, so the dialog can only close through Yes or No, and each
                        // of them navigates.
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ambulanceTypeAC = true;
                                        NavigateNextScreen();
                                    }
                                });

                        builder.setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        ambulanceTypeAC = false;
                                        NavigateNextScreen();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        ambulanceTypeAC=true;
                        NavigateNextScreen();
                    }
                }
            }
        });
        // Goes straight to the next screen without the AC question, so ambulanceTypeAC keeps
        // whatever value it already had (false at first).
        newuiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidate()) {
                        NavigateNextScreen();
                }
            }
        });

        requestType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any failure while building the dialog is only printed, leaving the request type
                // unchanged.
                try {
                    showRequestTypes("Request Types", requestTypeList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        iv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bold labels are HTML tags; the plain newlines are turned into line breaks next,
                // since fromHtml would otherwise collapse them.
                String info = "<b>*ALS - </b> Big Ambulance with a Driver, EMT, AC, Stretcher, basic emergency medical equipment and Oxygen Cylinder\n\n" +
                        "<b>*BLS - AC - </b>Big Ambulance with a Driver, AC, Stretcher and Oxygen Cylinder\n\n" +
                        "<b>*BLS - Non AC - </b>Small Ambulance with a Driver,Stretcher and Oxygen Cylinder\n\n" +
                        "<b>*ACLS -</b> Advanced Cardiac Life Support";
                info = info.replace("\n", "<br>");
                AlertDialog.Builder builder = new AlertDialog.Builder(BookAmbulanceActivity.this);
                // The flagged fromHtml overload exists only from API 24, so older devices fall
                // back to the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMessage(Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    builder.setMessage(Html.fromHtml(info));
                }
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                // The positive button only exists after the dialog is shown, so its text size is
                // set from the show listener.
                alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        alertDialog.getButton( AlertDialog.BUTTON_POSITIVE )
                                .setTextSize(16);
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * With an empty key the method returns after a toast and the Places SDK stays uninitialized
     * for this process.
     */
    private void initializePlacesClient() {
        String apiKey = getString(R.string.API_KEY);

        // Show an error if apiKey is not set.
        if (apiKey.equals("")) {
            Toast.makeText(this, getString(R.string.error_api_key), Toast.LENGTH_LONG).show();
            return;
        }

        // Initialize the SDK
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }

        // Create a new PlacesClient instance
        Places.createClient(this);
    }

    /**
     * Forwards everything gathered on this screen as extras, but stops before starting the next
     * screen if no distance response has tagged tvDistance.
     */
    public void NavigateNextScreen() {
        Intent intent = new Intent(this, ConfirmAmbulanceBookingOldFlow.class);
        intent.putExtra("PLOCATION", etPickupLoc.getText().toString().trim());
        intent.putExtra("DLOCATION", etDropLoc.getText().toString().trim());
        intent.putExtra("PLATLANG", pickUpLatLng);
        intent.putExtra("DLATLANG", dropLatLng);
        intent.putExtra("REQTYPE", tvReqTypevalue);
        intent.putExtra("AMBULANCETYPE", ambulanceTypeValue);
        intent.putExtra("ORGID", orgId);
        intent.putExtra("AMBULANCEID", ambulanceId);
        intent.putExtra("AMBULANCETYPE_AC", ambulanceTypeAC);
        // The tag is set only by a successful distance response and cleared by clearDistance, so
        // null means the route was never measured.
        if (tvDistance.getTag() == null) {
            AppUtil.showToast(this, "Unable to get the distance, please select the locations again");
            return;
        }
        int distance_text= (int) tvDistance.getTag();
        intent.putExtra("DISTANCE",distanceValue);
        intent.putExtra("distanceKM",distanceKM);

        // Only Non-Emergency requests carry timings, because only that type shows the pickers that
        // set calendar and c.
        if (tvReqTypevalue == 3)
            intent.putExtra("TIMINGS", getTimings());
        intent.putExtra("city",city);
        intent.putExtra("subLocality",subLocality);
        intent.putExtra("district",district);
        intent.putExtra("state",state);
        intent.putExtra("distanceTime",distanceTime);

        // Code 1 lets onActivityResult close this screen too when the confirm screen returns
        // RESULT_OK.
        startActivityForResult(intent, 1);
    }

    /**
     * Copies the hour and minute from c onto the day held in calendar and formats the result with
     * the date_format3 pattern; picking a day and then 18:45 yields that day at 18:45.
     */
    private String getTimings() {
        calendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
        DateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format3), Locale.ENGLISH);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so exactly one toast names the
     * first missing item.
     */
    private boolean isValidate() {
        value = true;
        if (pickUpLatLng == null) {
            AppUtil.showToast(this, "Please Select Pickup Location");
            value = false;
        } else if (dropLatLng == null) {
            AppUtil.showToast(this, "Please Select Drop Location");
            value = false;
        } else if (ambulanceType==null){
            AppUtil.showToast(this, "Please Select Ambulance Type");
            value = false;
        }
        else if (tvReqType.getText().toString().isEmpty()) {
            AppUtil.showToast(this, "Please Select Request Type");
            value = false;
        } else if(!tvReqType.getText().toString().isEmpty() && tvReqType.getText().toString().equalsIgnoreCase("Non-Emergency")){
            if (tvReqTypevalue == 3) {
                if (tvDateView.getText().toString().isEmpty() || tvtimeview.getText().toString().isEmpty()) {
                    AppUtil.showToast(this, "Please Select Date and Time");
                    value = false;
                }
            }
        }
        return value;
    }

    /**
     * The dialog is kept in a field so that a tap on an adapter row can dismiss it after storing
     * the choice.
     */
    public void showRequestTypes(String header_text,
                                 final ArrayList<AmbulanceDatamodel> requestTypeList) {

        dialog = new Dialog(this);
        View layout = this.getLayoutInflater().inflate(
                R.layout.dialog_main, null);
        ListView lv = (ListView) layout.findViewById(R.id.custom_list);
        TextView tv = (TextView) layout.findViewById(R.id.mem);
        tv.setText(header_text);
        TextView tvSpace = (TextView) layout.findViewById(R.id.member_add);
        // The extra header view from the shared dialog layout is hidden because this list has no
        // add action.
        tvSpace.setVisibility(View.GONE);

        CustomListAdapterDialog adapter = new CustomListAdapterDialog(BookAmbulanceActivity.this, requestTypeList,header_text);
        lv.setAdapter(adapter);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * locationKey has to be set before the overlay opens, because the result arrives later in
     * onActivityResult with no other sign of which point it was for.
     */
    private void selectLocation(int key) {
        locationKey = key;
        openPlacesActivity();
    }

    private void openPlacesActivity() {
        // Set the fields to specify which types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.values());

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields)
                .build(this);
        startActivityForResult(intent, REQUEST_CODE_LOCATION_SEARCH_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult" + requestCode + " " + resultCode);
        // Each request code started from this activity is handled here; codes not listed are
        // ignored.
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_SEARCH_RESULT:
                // A cancelled or failed search leaves both points and their text unchanged.
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "REQUEST_CODE_LOCATION_SEARCH_RESULT");
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    android.util.Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());

                    // Kept in a field because the locality setters read it to decide between the
                    // address and the placeholder text.
                    mLatLng = place.getLatLng();

                    if (locationKey == 1) {
                        pickUpLatLng = mLatLng;
                        setPickUpLocality(place.getAddress());

                        BaseLogAnalyticsEvents.createCustomEvent(this, "BOOK_AMBULANCE_PICKUP_LOCATION_SELECTED");

                        AddressComponents addressComponents = place.getAddressComponents();
                        // Scans every address component; a component has to carry both its level
                        // type and the political type, and a later match overwrites an earlier one
                        // for the same field.
                        for (int i = 0; i < addressComponents.asList().size(); i++) {
                            if ((addressComponents.asList().get(i).getTypes().contains("locality")) && (addressComponents.asList().get(i).getTypes().contains("political"))) {
                                city = addressComponents.asList().get(i).getName();
                            }
                            if ((addressComponents.asList().get(i).getTypes().contains("administrative_area_level_2")) && (addressComponents.asList().get(i).getTypes().contains("political"))) {
                                district = addressComponents.asList().get(i).getName();
                            }
                            if ((addressComponents.asList().get(i).getTypes().contains("administrative_area_level_1")) && (addressComponents.asList().get(i).getTypes().contains("political"))) {
                                state = addressComponents.asList().get(i).getName();
                            }
                        }
                    } else if (locationKey == 2) {
                        dropLatLng = mLatLng;
                        setDropLocality(place.getAddress());
                        BaseLogAnalyticsEvents.createCustomEvent(this, "BOOK_AMBULANCE_DROP_LOCATION_SELECTED");
                    }

                }
                break;

            case REQUEST_CHECK_SETTINGS:
                Log.d(TAG, "REQUEST_CHECK_SETTINGS");
                switch (resultCode) {
                    case RESULT_OK:
                        Log.d(TAG, "ALL REQUIRED CHANGES ARE MADE");
                        break;
                    case RESULT_CANCELED:
                        Log.d(TAG, "USER WAS ASKED TO CHANGE SETTING,BUT CHOOSE NOT TO");
                        break;
                }
                break;

            // Returning from the location settings screen runs the settings check again.
            case REQUEST_CODE_CHECK_LOCATION_ENABLED:
                Log.d(TAG, "REQUEST_CODE_CHECK_LOCATION_ENABLED");
                checkIfLocationPermissionsSatisfied();
                break;

            case REQUEST_RESOLVE_ERROR:
                // Cleared first so later connection failures can start a new resolution.
                mResolvingError = false;
                if (resultCode == RESULT_OK) {
                    // Make sure the app is not already connected or attempting to connect
                    if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
                break;
            // Code 1 is the confirm screen; when it reports RESULT_OK this screen passes the
            // result on and closes.
            case 1:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * Shows the chosen address, or the placeholder when the pick had no coordinates, and starts
     * the distance request once both points are set.
     */
    private void setPickUpLocality(String strLocality) {
        if (mLatLng == null) {
            etPickupLoc.setText(getString(R.string.sel_locality));
        } else {
            etPickupLoc.setText(strLocality);
            Log.e(TAG, "LOCATION:::::P" + pickUpLatLng);

        }

        if (pickUpLatLng != null && dropLatLng != null) {
            Log.e(TAG, "LOCATION:::::setPickUpLocality" + dropLatLng);
            setDistance();
        }
    }

    /**
     * Starts the distance request for the current pickup and drop, or asks the user to pick both
     * when one is missing.
     */
    private void setDistance() {
        if ((pickUpLatLng != null) && (dropLatLng != null)) {
            setDistanceandTime(pickUpLatLng, dropLatLng);
        } else {
            AppUtil.showToast(this, "Please Select Pickup and drop Locations");
        }
    }

    /**
     * Loads the booking ids from preferences, builds the request type list and shows the ambulance
     * label; nothing here touches the network.
     */
    private void getData() {
        if (getIntent() != null) {
            orgId = preferencesManager.getOrgBranchId();
            ambulanceId = preferencesManager.getAmbulanceID();
            ambulanceCategory = String.valueOf(preferencesManager.getCategoryTypeID());
            ambulanceCategoryName = preferencesManager.getCategoryTypeName();
            vehicleTypeId = preferencesManager.getVehicleTypeID();
            if (ambulanceCategory.length() > 0) {
                ambulanceTypeValue = Integer.parseInt(ambulanceCategory);
                // The second argument becomes tvReqTypevalue when the row is tapped, so 1 to 4
                // must stay in step with the checks for 3 elsewhere.
                requestTypeList.add(new AmbulanceDatamodel("Emergency",1));
                requestTypeList.add(new AmbulanceDatamodel("Discharge",2));
                requestTypeList.add(new AmbulanceDatamodel("Non-Emergency",3));
                // Deadbody pickup is left out for ALS and ACLS ambulances, so those categories
                // offer three types.
                if(!ambulanceCategoryName.equalsIgnoreCase("ALS") && !ambulanceCategoryName.equalsIgnoreCase("ACLS"))
                    requestTypeList.add(new AmbulanceDatamodel("Deadbody pickup",4));

                // Label combines the category name with the vehicle type, for example BLS followed
                // by the vehicle name; its being non-null is what isValidate checks.
                ambulanceType = ambulanceCategoryName + " - " +CommonUtils.geVehicleType(vehicleTypeId);
                tvAmbulanceType.setText(ambulanceType);
                tvAmbulanceType.setBackgroundResource(R.drawable.red_curved_background);
                tvAmbulanceType.setTextColor(Color.parseColor("#ffffff"));
            }
            Log.e("DATA:::", "getData::::ambulanceId" + ambulanceId);
        }
    }

    /**
     * Both the selected and current dates are truncated to midnight so the comparison looks only
     * at the day.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListenerDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            Log.d(TAG, "startDateCal3=" + DateOfBirth.getTime());
            Log.d(TAG, "Calendar.getInstance()=" + Calendar.getInstance().getTime());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Calendar currentDate = Calendar.getInstance();
            currentDate.set(Calendar.HOUR_OF_DAY, 0);
            currentDate.set(Calendar.MINUTE, 0);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);
            Date currentDateNew = currentDate.getTime();

            Date selectedDate = calendar.getTime();
            // Any date change clears the time, forcing a new time to be checked against the new
            // dateFuture value.
            tvtimeview.setHint("Select Time");
            tvtimeview.setText("");
            // A later day accepts any time, today keeps the past-time check, and an earlier day is
            // cleared with a toast.
            if(selectedDate.compareTo(currentDateNew)>0) {
                DateOfBirth = calendar;
                DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
                String getDate = dateFormat.format(calendar.getTime());
                tvDateView.setText(getDate);
                dateFuture=true;
            }else if(selectedDate.compareTo(currentDateNew)<0){
                tvDateView.setText("");
                tvDateView.setHint("Select Date");
                Toast.makeText(BookAmbulanceActivity.this,getString(R.string.text_invalid_date_selection),Toast.LENGTH_SHORT).show();
                dateFuture = false;
            }else if(selectedDate.compareTo(currentDateNew)==0){
                DateOfBirth = calendar;
                DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
                String getDate = dateFormat.format(calendar.getTime());
                tvDateView.setText(getDate);
                dateFuture = false;
            }
        }
    };


    /**
     * Same as setPickUpLocality but for the drop point and its text field.
     */
    private void setDropLocality(String strLocality) {
        if (mLatLng == null) {
            etDropLoc.setText(getString(R.string.sel_locality));
        } else {
            etDropLoc.setText(strLocality);
            Log.e(TAG, "LOCATION:::::D" + dropLatLng);
        }

        if (pickUpLatLng != null && dropLatLng != null) {
            Log.e(TAG, "LOCATION:::::setDropLocality" + dropLatLng);
            setDistance();
        }
    }

    /**
     * Coordinates go into the URL as plain "lat,lng" pairs. One request queue is created on the
     * first call and reused, and the request is sent only when the device is online.
     */
    private void setDistanceandTime(LatLng origin, LatLng desti) {
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?" + "origins=" + origin.latitude
                + "," + origin.longitude + "&destinations=" + desti.latitude + "," + desti.longitude + "&key=" + getApplicationContext().getString(R.string.server_api_key);

        Log.d(TAG, "distance_url\n" + url);
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // Offline devices only get a toast, and the old distance tag, if any, stays on tvDistance.
        if (AppUtil.isOnline(getApplicationContext())) {
            mRequestQueue.add(createDistanceRequest(url));
        } else {
            AppUtil.showToast(getApplicationContext(), getApplicationContext().getString(R.string.network_error));
        }
    }

    /**
     * Both the top-level status and the element status must be "OK". Only the first row and first
     * element are read, since the URL holds one origin and one destination. JSON errors and
     * network errors clear the distance fields and tvDistance and tell the user.
     */
    private StringRequest createDistanceRequest(String url) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "createTimeCalRequestToDestination response " + response);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                    // A top-level status other than OK changes nothing, so the fields keep any
                    // earlier result.
                    if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
                        Log.d(TAG, "OK");
                        JSONObject json = jsonObject;
                        JSONArray resultsArray = json.getJSONArray("rows");
                        JSONObject row = resultsArray.getJSONObject(0);
                        JSONArray elements = row.getJSONArray("elements");

                        JSONObject elementObj = elements.getJSONObject(0);

                        if (elementObj.getString("status").equalsIgnoreCase("OK")) {
                            JSONObject distanceObj = elementObj.getJSONObject("distance");
                            JSONObject durationObj = elementObj.getJSONObject("duration");

                            String distanceText = (String) distanceObj.get("text");
                            String durationText = (String) durationObj.get("text");
                            // The distance value is in meters; a response with text 12.3 km and
                            // value 12345 stores 12345 in distanceValue and in the tag.
                            int distance = (int) distanceObj.get("value");
                            distanceValue = (int) distanceObj.get("value");
                            distanceKM = distanceText;
                            // Both operands are integral, so the division truncates, and 12345
                            // meters gives 12.0.
                            distanceKMDouble=(distanceValue/1000);
                            distanceTime = (int) durationObj.get("value");

                            tvDistance.setText(distanceText);
                            // This tag is what NavigateNextScreen requires before it starts the
                            // next screen.
                            tvDistance.setTag(distance);
                            Log.d("dikms", String.valueOf(distance / 1000));
                            tvDistance.setVisibility(View.VISIBLE);
                        }else{
                            // An element status other than OK means no route was found, so the
                            // drop point is cleared and isValidate will ask for a new one.
                            dropLatLng=null;
                            etDropLoc.setText("");
                            AppUtil.showToast(getApplicationContext(),"No Results Found Between Source and Destination");
                        }
                    }
                } catch (JSONException exception) {
                    // A malformed body or a missing key ends up here and is treated like a network
                    // error.
                    clearDistance();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                clearDistance();
            }
        });
        // The tag lets onDestroy cancel any request still in flight.
        request.setTag("cancelVolleyRequest");
        return request;
    }

    /**
     * Resetting the tag to null is what blocks NavigateNextScreen until a new distance succeeds.
     */
    private void clearDistance() {
        distanceValue = 0L;
        distanceKM = "";
        distanceKMDouble = 0;
        distanceTime = 0;
        tvDistance.setText("");
        tvDistance.setTag(null);
        AppUtil.showToast(getApplicationContext(), "Unable to get the distance, please try again");
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag before stopping the queue keeps responses from reaching this
        // activity's views after it is gone.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll("cancelVolleyRequest");
            mRequestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected");
        // A connected client proceeds straight to the location settings check.
        checkIfLocationPermissionsSatisfied();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        dismissLocationProgress();
    }

    private void dismissLocationProgress() {
        // Safe to call whether or not the progress dialog was ever created or shown.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // Called when connect throw error on google_api_client
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "OnConnectionFailed");
        dismissLocationProgress();

        // Already attempting to resolve an error.
        if (mResolvingError) {
            Log.d(TAG, "ALREADY RESOLVING ERROR");
            return;
        } else if (result.hasResolution()) {
            try {
                mResolvingError = true;
                result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                Log.d(TAG, "There was an error with the resolution intent");
                // When the resolution intent cannot be sent, the client simply tries to connect
                // again.
                mGoogleApiClient.connect();
            }
        } else {
            // With no resolution available the flag stays set, so later failures return early.
            mResolvingError = true;
        }
    }

    /**
     * Checks the device location settings through the settings API; the result is delivered to this listener.
     */
    protected void checkIfLocationPermissionsSatisfied() {
        Log.d(TAG, "checkIfLocationPermissionsSatisfied");
        // Without a client or a location request the check is skipped and no callback follows.
        if (mGoogleApiClient != null && mLocationRequest != null) {
            Log.d(TAG, "mGoogleApiClient not null");
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(this);
        }
    }

    /**
     * Renders request types as rows; tapping a row stores its name and value in the activity,
     * shows or hides the date and time views and closes the dialog.
     */
    public class CustomListAdapterDialog extends BaseAdapter {
        private ArrayList<AmbulanceDatamodel> Data = new ArrayList<>();
        private LayoutInflater layoutInflater;

        public CustomListAdapterDialog(Context context, ArrayList<AmbulanceDatamodel> datas,String type) {
            // Holds the list passed in, so rows show whatever requestTypeList contains at bind
            // time.
            this.Data = datas;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return Data.size();
        }

        @Override
        public Object getItem(int position) {
            return Data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows have no other key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A new row is inflated only when no recycled view is available; recycled rows reuse
            // the holder saved in the tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.custom_spinner_items, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.mName);
                viewHolder.iv_proView = (ImageView) convertView.findViewById(R.id.mImage);
                viewHolder.iv_proView.setVisibility(View.GONE);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Show the request type name
            viewHolder.nameView.setText(Data.get(position).getName());

            // The listener is set on every bind, so a recycled row always reacts with the position
            // it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseLogAnalyticsEvents.createCustomEvent(BookAmbulanceActivity.this, "BOOK_AMBULANCE_REQUEST_TYPE_SELECTED");

                    System.out.println("Profile Dataaaa::::" + Data.get(position).getName());
                    tvReqType.setText((Data.get(position).getName()));
                    tvReqTypevalue = Data.get(position).getPosition();
                    // Value 3 is Non-Emergency, the only type that shows the date and time pickers
                    // that getTimings depends on.
                    if(Data.get(position).getPosition()==3) {
                        dateTimeView.setVisibility(View.VISIBLE);
                        addTimingView.setVisibility(View.VISIBLE);
                    }else{
                        dateTimeView.setVisibility(View.GONE);
                        addTimingView.setVisibility(View.GONE);
                    }
                    dialog.dismiss();
                }
            });

            return convertView;
        }

        /**
         * Caches the row's views so a recycled row needs no further findViewById calls.
         */
        class ViewHolder {
            TextView nameView;
            ImageView iv_proView;
        }
    }

}
