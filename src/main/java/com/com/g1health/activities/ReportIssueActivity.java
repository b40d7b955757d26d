/*
 * A screen for reporting problems with one organisation branch, which it loads from the local
 * database using the intent's extras. It has three optional sections: a corrected location picked
 * on a map or through place autocomplete, opening timings built as rows of start time, end time
 * and ticked days, and free-text suggestions. Submit sends each filled section as its own POST to
 * the feedback endpoint. It also tracks in the fields count and i which sections are finished or
 * skipped. When count reaches 3, goToNearBy may show a toast and then opens the
 * nearby-organisations screen or asks for location permission.
 */
package com.com.g1health.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.maps.android.ui.IconGenerator;
import com.torbedex.VO.AvailabilityCapabilityVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.VO.TimingsCustomVo;
import com.torbedex.activity.NearbyOrgsActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity registers itself as the map-ready callback. Marker drags are handled by a listener
 * installed in addIcon, not by this class's own drag methods. It also implements the Google API
 * connection callbacks used by the error-resolution flow.
 */
public class ReportIssueActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, GoogleMap.OnMarkerDragListener {

    String TAG = ReportIssueActivity.class.getSimpleName();
    /**
     * One entry per timing row, kept in the same order as the child views of llAddTimings.
     * Handlers look rows up by view position and use that number as the list index, so both must
     * change together.
     */
    ArrayList<TimingsCustomVo> timingsCustomVos = new ArrayList<>();
    /**
     * For the current submit, count records how many of the three sections are settled, whether
     * skipped, empty or answered by the server. i gains 2 for each section whose checkbox is
     * unticked, so 6 means every section was skipped.
     */
    int count=0,i=0;

    private TextView tvHospitalName;
    private TextView tvHospitalAddress;
    /**
     * Ticking it shows the address block. It also gates the location part of submit and the map
     * toggle in changeLocation.
     */
    private CheckBox ivLocation;
    private EditText etLocation;
    private CheckBox cbSuggetions;
    private TextView addTiming;
    /**
     * Address block holding the locality text and the change-location link. It is shown only while
     * ivLocation is ticked.
     */
    RelativeLayout rlAddressView;
    private TextView changeLocation;

    private CheckBox cbTimeView;

    private EditText etSuggestions;
    Button btnSave;
    Button btnCancel;
    private GoogleMap mMap;
    /**
     * Current marker position. It is set from the branch record in onCreate and replaced by an
     * autocomplete pick or a marker drag. onMapReady and the delayed camera move both read it.
     */
    public LatLng mLatLng;

    /**
     * These fields point at the day boxes of the row built last. The day handlers do not use them
     * after building, so each row's boxes keep working once the fields move on.
     */
    private CheckBox mon, tue, wed, thu, fri, sat, sun;

    protected GoogleApiClient mGoogleApiClient;
    private OrgBranchVO mOrgBranchVO;
    ScrollView mapView;
    /**
     * paramLat and paramLang stay null until the user picks a place or drags the marker. Until
     * then, a ticked location section is counted on submit without sending anything.
     */
    private Double paramLat;
    private Double paramLang;
    /**
     * Address text shown in the form and sent nowhere. It starts as the branch's street plus
     * additional address and is replaced whenever showMarker gets a non-null locality.
     */
    private String paramLocality;
    /**
     * llAddTimings holds the timing rows. llAddTiming is the add-row control's container, shown
     * and hidden with it.
     */
    LinearLayout llAddTimings,llAddTiming;
    Button submit;
    private SupportMapFragment mapFragment;
    /**
     * Static, so its value is shared by every instance of this activity in the process. While
     * true, onConnectionFailed returns early.
     */
    protected static boolean mResolvingError;
    /**
     * Marker positions at drag start and drag end. They are static, so they outlive this instance.
     */
    private static LatLng fromPosition;
    private static LatLng toPosition;
    /**
     * Tab index from the launching intent, defaulting to 0. goToNearBy passes it on unchanged to
     * the nearby-organisations screen.
     */
    int tab_position;
    private ScrollView scrollView;
    private RequestQueue mRequestQueue;
    ProgressBar progressBar;
    private ProgressDialog progressDialog;

    /**
     * Must run after setContentView, since each lookup searches the inflated layout. Listeners
     * attached in onCreate need these fields to be non-null first.
     */
    private void findViews() {
        tvHospitalName = findViewById(R.id.tv_hospital_name);
        tvHospitalAddress = findViewById(R.id.tv_hospital_address);
        ivLocation = findViewById(R.id.iv_location);
        etLocation = findViewById(R.id.et_location);
        cbSuggetions = findViewById(R.id.cb_suggetions);
        btnSave = findViewById(R.id.bt_save);
        btnCancel = findViewById(R.id.bt_cancel);
        mapView = findViewById(R.id.mapview);
        addTiming = findViewById(R.id.add_timing);
        llAddTimings=findViewById(R.id.ll_add_timings);
        submit =findViewById(R.id.bt_report_issue);
        scrollView =findViewById(R.id.scrollview);
        etSuggestions = findViewById(R.id.suggetions);
        changeLocation = findViewById(R.id.changeLocation);
        rlAddressView = findViewById(R.id.addressview);
        cbTimeView = findViewById(R.id.cb_time);
        llAddTiming = findViewById(R.id.addtiming);
        progressBar=findViewById(R.id.progress);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_issue);
        BaseLogAnalyticsEvents.createPageEvent(this);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.back_grey);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        setSupportActionBar(toolbar);

        // Key for the Places SDK, read from string resources.
        String apiKey = getString(R.string.API_KEY);

        // With an empty key the method returns before findViews, so no listener, map or branch
        // data is set up and the screen stays inert.
        if (apiKey.equals("")) {
            Toast.makeText(this, getString(R.string.error_api_key), Toast.LENGTH_LONG).show();
            return;
        }
        // Places.initialize is only called when not already initialised, so recreating the
        // activity does not initialise twice.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }
        Places.createClient(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViews();
        // Cleared on each creation so a new screen starts with no user-chosen coordinates.
        paramLat = null;
        paramLang = null;
        mRequestQueue= AppVolley.getRequestQueue();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat fmtOut = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        // The resolution-in-progress flag survives recreation through the saved state under
        // "resolving_error". Without a saved bundle it is false.
        mResolvingError = savedInstanceState != null && savedInstanceState.getBoolean("resolving_error", false);

        DatabaseHandler.dbInit(getApplicationContext());

        llAddTimings. setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                             }
                                         });


        // Ticking shows the suggestions box and unticking hides it. The text already typed is kept
        // either way.
        cbSuggetions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbSuggetions.isChecked()) {
                    etSuggestions.setVisibility(View.VISIBLE);
                } else {
                    etSuggestions.setVisibility(View.GONE);
                }
            }
        });
        // Confirms the map choice by copying the last locality into the form's address line, then
        // returns from the map to the form.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("LocationDATA", paramLocality + "::::" + paramLang + ":::lat" + paramLat);
                tvHospitalAddress.setText(paramLocality);
                mapView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
        // Returns to the form without touching the address line. paramLat, paramLang and
        // paramLocality keep whatever the map last set.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
        });
        // Shows or hides both the add-row control and the list of timing rows together.
        cbTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbTimeView.isChecked()) {
                    llAddTiming.setVisibility(View.VISIBLE);
                    llAddTimings.setVisibility(View.VISIBLE);
                } else {
                    llAddTiming.setVisibility(View.GONE);
                    llAddTimings.setVisibility(View.GONE);
                }
            }
        });

        // Each of the three sections either adds to count now or sends a request whose reply,
        // success or error, adds to count later. goToNearBy only acts once count equals 3.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset per click so the tally and skip marks describe only this submit.
                count=0;
                i=0;
                // Ticked location section: coordinates are sent only when the user has moved the
                // location; otherwise it just counts as settled.
                if (ivLocation.isChecked()) {

                if (paramLat!=null && paramLang!=null)
                {
                    // Payload is "lat,lng" as Java prints doubles, for example 12.97,77.59.
                    String data = paramLat + "," + paramLang;
                    Log.d("request data",paramLat+","+paramLang);
                    // count rises here even before the online check. The request's reply, if one
                    // is sent, raises it again.
                    count++;
                    if (AppUtil.isOnline(ReportIssueActivity.this))
                        mRequestQueue.add(sendPreferences(data));
                    else
                        AppUtil.showToast(ReportIssueActivity.this,getString(R.string.network_error));
                }else
                    count++;
                }else {
                    // Unticked: settled at once and marked as skipped with 2 toward i.
                    count++;
                    i+=2;
                }
                // Ticked timings with at least one row send one request; with no rows the section
                // just counts as settled.
                if (cbTimeView.isChecked())
                {
                    if (timingsCustomVos.size()>0)
                    {
                        // Only the first row is sent. For example, start 09:00 AM, end 05:00 PM
                        // and days MONDAY and FRIDAY give "09:00 AM-05:00 PM,MONDAY,FRIDAY". A row
                        // still holding "--" placeholders is sent as "-----".
                        String string = timingsCustomVos.get(0).getStarttime()+"-"+timingsCustomVos.get(0).getEndtime();
                        for (int i = 0;i<timingsCustomVos.get(0).getmAvailabilityCapabilityVOS().size();i++)
                        {
                            string = string+","+timingsCustomVos.get(0).getmAvailabilityCapabilityVOS().get(i).getDayOfWeek();

                        }
                        Log.d("request data",string);
                        if (AppUtil.isOnline(ReportIssueActivity.this))
                            mRequestQueue.add(sendPreferences(string));
                        else
                            AppUtil.showToast(ReportIssueActivity.this,getString(R.string.network_error));
                    }else
                        count++;

                }else
                {
                    // Unticked timings: settled at once and marked as skipped.
                    count++;
                    i+=2;
                }

                if (cbSuggetions.isChecked())
                {
                    // When ticked but blank, the field shows the app's message, nothing is sent
                    // and count is not advanced.
                    if (etSuggestions.getText().toString().trim().isEmpty())
                        etSuggestions.setError(getString(R.string.text_please_enter_desc));
                    else
                    {
                        Log.d("request data",etSuggestions.getText().toString());
                        // The notes go into the params as typed; the form body encodes them.
                        if (AppUtil.isOnline(ReportIssueActivity.this))
                            mRequestQueue.add(sendPreferences(etSuggestions.getText().toString().trim()));
                        else
                            AppUtil.showToast(ReportIssueActivity.this,getString(R.string.network_error));
                    }
                }else
                {
                    // Unticked suggestions is the only branch that calls goToNearBy directly. For
                    // example, with location and timings both unticked, count is 3 and i is 6
                    // here. The nearby screen then opens without the submitted toast.
                    count++;
                    i+=2;
                    // If an earlier section sent a request, count is below 3 here and this call
                    // does nothing. The reply listener then makes the final call when count
                    // reaches 3.
                    goToNearBy();
                }
            }
        });

        // Adds a timing row only when every existing row is complete. An incomplete row makes the
        // click do nothing, with no message. The first click, with an empty list, always adds.
        addTiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row is incomplete while its start or end still reads "--" or it has no ticked
                // day.
                boolean isVaildtiming = true;
                for (int i = 0; i < timingsCustomVos.size(); i++) {
                    if (timingsCustomVos.get(i).getStarttime().equals("--")) {
                        isVaildtiming = false;
                        android.util.Log.e("starttime", timingsCustomVos.get(i).getStarttime());
                        break;
                    } else if (timingsCustomVos.get(i).getEndtime().equals("--")) {
                        isVaildtiming = false;
                        android.util.Log.e("endtime", timingsCustomVos.get(i).getEndtime());
                        break;
                    } else if (timingsCustomVos.get(i).getmAvailabilityCapabilityVOS() == null || timingsCustomVos.get(i).getmAvailabilityCapabilityVOS().size() == 0) {
                        isVaildtiming = false;
                        break;
                    }
                }
                if (isVaildtiming) {
                    CommonUtils.convertToJsonString(timingsCustomVos);
                    // A new row starts with "--" for both times and an empty day list. Those
                    // placeholders are what the check above looks for.
                    TimingsCustomVo timingsCustomVo = new TimingsCustomVo();
                    timingsCustomVo.setStarttime("--");
                    timingsCustomVo.setEndtime("--");
                    timingsCustomVo.setmAvailabilityCapabilityVOS(new ArrayList<>());
                    timingsCustomVos.add(timingsCustomVo);
                    // Every row is rebuilt from the list on each add. A delete shifts the rows below
                    // it, so each handler looks up its row's current position when it runs.
                    llAddTimings.removeAllViews();
                    for (int i = 0; i < timingsCustomVos.size(); i++) {
                        // The row's own day list, shared by that row's seven day handlers. A ticked
                        // day is appended and the list is set back on the row.
                        ArrayList<AvailabilityCapabilityVO> availabilityCapabilityVOS = timingsCustomVos.get(i).getmAvailabilityCapabilityVOS();
                        // Inflated without attaching, and added at the end of the loop. Child
                        // positions therefore follow list order.
                        View travelView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_add_timing_layout, llAddTimings, false);
                        TextView startTime = travelView.findViewById(R.id.start_time);
                        TextView endTime = travelView.findViewById(R.id.end_time);
                        ImageView action = (ImageView) travelView.findViewById(R.id.action_view);
                        action.requestFocus();
                        // The view and the list entry are removed at the row's current position to
                        // keep the two aligned.
                        action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                new AlertDialog.Builder(ReportIssueActivity.this)
                                        .setTitle("Confirmation")
                                        .setMessage("Do you really want to delete?")
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Position is read when the user confirms, not when
                                                // the dialog opened. An earlier delete above this
                                                // row is then taken into account.
                                                int finalJ_sub = llAddTimings.indexOfChild(travelView);
                                                llAddTimings.removeViewAt(finalJ_sub);
                                                timingsCustomVos.remove(finalJ_sub);
                                            }})
                                        .setNegativeButton(android.R.string.no, null).show();

                            }
                        });
                        // Shows the stored times, or "--" for a row not yet set.
                        startTime.setText(timingsCustomVos.get(i).getStarttime());
                        endTime.setText(timingsCustomVos.get(i).getEndtime());
                        mon = travelView.findViewById(R.id.mon);
                        tue = travelView.findViewById(R.id.tue);
                        wed = travelView.findViewById(R.id.wed);
                        thu = travelView.findViewById(R.id.thu);
                        fri = travelView.findViewById(R.id.fri);
                        sat = travelView.findViewById(R.id.sat);
                        sun = travelView.findViewById(R.id.sun);
                        // Clears listeners before restoring ticks. Setting a box from stored days
                        // must not run a day handler, which would append a second entry for that
                        // day.
                        mon.setOnCheckedChangeListener(null);
                        tue.setOnCheckedChangeListener(null);
                        wed.setOnCheckedChangeListener(null);
                        thu.setOnCheckedChangeListener(null);
                        fri.setOnCheckedChangeListener(null);
                        sat.setOnCheckedChangeListener(null);
                        sun.setOnCheckedChangeListener(null);
                        // A box is ticked when any stored day string contains that day's name.
                        if (timingsCustomVos.get(i).getmAvailabilityCapabilityVOS() != null) {
                            for (int j = 0; j < timingsCustomVos.get(i).getmAvailabilityCapabilityVOS().size(); j++) {
                                if (timingsCustomVos.get(i).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().contains("MONDAY")) {
                                    mon.setChecked(true);
                                }
                                if (timingsCustomVos.get(i).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().contains("TUESDAY")) {
                                    tue.setChecked(true);
                                }
                                if (timingsCustomVos.get(i).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().contains("WEDNESDAY")) {
                                    wed.setChecked(true);
                                }
                                if (timingsCustomVos.get(i).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().contains("THURSDAY")) {
                                    thu.setChecked(true);
                                }
                                if (timingsCustomVos.get(i).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().contains("FRIDAY")) {
                                    fri.setChecked(true);
                                }
                                if (timingsCustomVos.get(i).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().contains("SATURDAY")) {
                                    sat.setChecked(true);
                                }
                                if (timingsCustomVos.get(i).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().contains("SUNDAY")) {
                                    sun.setChecked(true);
                                }
                            }
                        }
                        // Monday handler. The six handlers below follow the same pattern for their
                        // own day.
                        mon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                int finalJ_sub1 = llAddTimings.indexOfChild(travelView);
                                // Unticking removes the first entry whose day equals MONDAY
                                // exactly, and only that one.
                                if (!isChecked) {
                                    for (int j = 0; j < timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().size(); j++) {
                                        if (timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().equals("MONDAY")) {
                                            timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().remove(j);
                                            break;
                                        }
                                    }
                                } else {
                                    // Ticking appends an entry holding the day and the row's times
                                    // as they are at this moment. Changing a time later does not
                                    // update entries already added.
                                    AvailabilityCapabilityVO availabilityCapabilityVO = new AvailabilityCapabilityVO();
                                    availabilityCapabilityVO.setDayOfWeek("MONDAY");
                                    availabilityCapabilityVO.setStartTime(timingsCustomVos.get(finalJ_sub1).getStarttime());
                                    availabilityCapabilityVO.setEndTime(timingsCustomVos.get(finalJ_sub1).getEndtime());
                                    availabilityCapabilityVOS.add(availabilityCapabilityVO);
                                    timingsCustomVos.get(finalJ_sub1).setmAvailabilityCapabilityVOS(availabilityCapabilityVOS);
                                }
                                CommonUtils.convertToJsonString(timingsCustomVos);
                            }
                        });
                        // Same as the Monday handler, for TUESDAY.
                        tue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                int finalJ_sub1 = llAddTimings.indexOfChild(travelView);
                                if (!isChecked) {
                                    for (int j = 0; j < timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().size(); j++) {
                                        if (timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().equals("TUESDAY")) {
                                            timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().remove(j);
                                            break;
                                        }
                                    }
                                } else {
                                    AvailabilityCapabilityVO availabilityCapabilityVO = new AvailabilityCapabilityVO();
                                    availabilityCapabilityVO.setDayOfWeek("TUESDAY");
                                    availabilityCapabilityVO.setStartTime(timingsCustomVos.get(finalJ_sub1).getStarttime());
                                    availabilityCapabilityVO.setEndTime(timingsCustomVos.get(finalJ_sub1).getEndtime());
                                    availabilityCapabilityVOS.add(availabilityCapabilityVO);
                                    timingsCustomVos.get(finalJ_sub1).setmAvailabilityCapabilityVOS(availabilityCapabilityVOS);
                                }
                                CommonUtils.convertToJsonString(timingsCustomVos);
                            }
                        });
                        // Same as the Monday handler, for WEDNESDAY.
                        wed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                int finalJ_sub1 = llAddTimings.indexOfChild(travelView);
                                if (!isChecked) {
                                    for (int j = 0; j < timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().size(); j++) {
                                        if (timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().equals("WEDNESDAY")) {
                                            timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().remove(j);
                                            break;
                                        }
                                    }
                                } else {
                                    AvailabilityCapabilityVO availabilityCapabilityVO = new AvailabilityCapabilityVO();
                                    availabilityCapabilityVO.setDayOfWeek("WEDNESDAY");
                                    availabilityCapabilityVO.setStartTime(timingsCustomVos.get(finalJ_sub1).getStarttime());
                                    availabilityCapabilityVO.setEndTime(timingsCustomVos.get(finalJ_sub1).getEndtime());
                                    availabilityCapabilityVOS.add(availabilityCapabilityVO);
                                    timingsCustomVos.get(finalJ_sub1).setmAvailabilityCapabilityVOS(availabilityCapabilityVOS);
                                }
                                CommonUtils.convertToJsonString(timingsCustomVos);
                            }
                        });
                        // Same as the Monday handler, for THURSDAY.
                        thu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                int finalJ_sub1 = llAddTimings.indexOfChild(travelView);
                                if (!isChecked) {
                                    for (int j = 0; j < timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().size(); j++) {
                                        if (timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().equals("THURSDAY")) {
                                            timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().remove(j);
                                            break;
                                        }
                                    }
                                } else {
                                    AvailabilityCapabilityVO availabilityCapabilityVO = new AvailabilityCapabilityVO();
                                    availabilityCapabilityVO.setDayOfWeek("THURSDAY");
                                    availabilityCapabilityVO.setStartTime(timingsCustomVos.get(finalJ_sub1).getStarttime());
                                    availabilityCapabilityVO.setEndTime(timingsCustomVos.get(finalJ_sub1).getEndtime());
                                    availabilityCapabilityVOS.add(availabilityCapabilityVO);
                                    timingsCustomVos.get(finalJ_sub1).setmAvailabilityCapabilityVOS(availabilityCapabilityVOS);
                                }
                                CommonUtils.convertToJsonString(timingsCustomVos);
                            }
                        });
                        // Same as the Monday handler, for FRIDAY.
                        fri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                int finalJ_sub1 = llAddTimings.indexOfChild(travelView);
                                if (!isChecked) {
                                    for (int j = 0; j < timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().size(); j++) {
                                        if (timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().equals("FRIDAY")) {
                                            timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().remove(j);
                                            break;
                                        }
                                    }
                                } else {
                                    AvailabilityCapabilityVO availabilityCapabilityVO = new AvailabilityCapabilityVO();
                                    availabilityCapabilityVO.setDayOfWeek("FRIDAY");
                                    availabilityCapabilityVO.setStartTime(timingsCustomVos.get(finalJ_sub1).getStarttime());
                                    availabilityCapabilityVO.setEndTime(timingsCustomVos.get(finalJ_sub1).getEndtime());
                                    availabilityCapabilityVOS.add(availabilityCapabilityVO);
                                    timingsCustomVos.get(finalJ_sub1).setmAvailabilityCapabilityVOS(availabilityCapabilityVOS);
                                }
                                CommonUtils.convertToJsonString(timingsCustomVos);
                            }
                        });
                        // Same as the Monday handler, for SATURDAY.
                        sat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                int finalJ_sub1 = llAddTimings.indexOfChild(travelView);
                                if (!isChecked) {
                                    for (int j = 0; j < timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().size(); j++) {
                                        if (timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().equals("SATURDAY")) {
                                            timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().remove(j);
                                            break;
                                        }
                                    }
                                } else {
                                    AvailabilityCapabilityVO availabilityCapabilityVO = new AvailabilityCapabilityVO();
                                    availabilityCapabilityVO.setDayOfWeek("SATURDAY");
                                    availabilityCapabilityVO.setStartTime(timingsCustomVos.get(finalJ_sub1).getStarttime());
                                    availabilityCapabilityVO.setEndTime(timingsCustomVos.get(finalJ_sub1).getEndtime());
                                    availabilityCapabilityVOS.add(availabilityCapabilityVO);
                                    timingsCustomVos.get(finalJ_sub1).setmAvailabilityCapabilityVOS(availabilityCapabilityVOS);
                                }
                                CommonUtils.convertToJsonString(timingsCustomVos);
                            }
                        });
                        // Same as the Monday handler, for SUNDAY.
                        sun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                int finalJ_sub1 = llAddTimings.indexOfChild(travelView);
                                if (!isChecked) {
                                    for (int j = 0; j < timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().size(); j++) {
                                        if (timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().get(j).getDayOfWeek().equals("SUNDAY")) {
                                            timingsCustomVos.get(finalJ_sub1).getmAvailabilityCapabilityVOS().remove(j);
                                            break;
                                        }
                                    }
                                } else {
                                    AvailabilityCapabilityVO availabilityCapabilityVO = new AvailabilityCapabilityVO();
                                    availabilityCapabilityVO.setDayOfWeek("SUNDAY");
                                    availabilityCapabilityVO.setStartTime(timingsCustomVos.get(finalJ_sub1).getStarttime());
                                    availabilityCapabilityVO.setEndTime(timingsCustomVos.get(finalJ_sub1).getEndtime());
                                    availabilityCapabilityVOS.add(availabilityCapabilityVO);
                                    timingsCustomVos.get(finalJ_sub1).setmAvailabilityCapabilityVOS(availabilityCapabilityVOS);
                                }
                                CommonUtils.convertToJsonString(timingsCustomVos);
                            }
                        });

                        // Opens a time picker that starts at the current time. Its clock style
                        // follows the device's 24-hour setting.
                        startTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TimePickerDialog  mTimePicker = new TimePickerDialog(ReportIssueActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                        Log.d("onTimeSet", "onTimeSet");
                                        // The row is found by its current position, so a pick made
                                        // after deleting a row above still updates the right list
                                        // entry.
                                        int finalJ_sub2 = llAddTimings.indexOfChild(travelView);
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                                        calendar.set(Calendar.MINUTE, selectedMinute);
                                        // Formats in 12-hour English form whatever the picker
                                        // style. For example, 14:05 becomes "02:05 PM", and that
                                        // string replaces the "--" placeholder.
                                        SimpleDateFormat fmtOut = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                                        String strDate = fmtOut.format(calendar.getTime());
                                        // Stores both the display string and the Date. The
                                        // completeness check and the submit string read only the
                                        // string.
                                        timingsCustomVos.get(finalJ_sub2).setStarttime(strDate);
                                        timingsCustomVos.get(finalJ_sub2).setStarttimelocal(calendar.getTime());
                                        startTime.setText(strDate);
                                    }
                                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), DateFormat.is24HourFormat(ReportIssueActivity.this));
                                mTimePicker.show();
                            }
                        });
                        // Same as the start-time picker, but writes the row's end time.
                        endTime.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TimePickerDialog  mTimePicker = new TimePickerDialog(ReportIssueActivity.this, new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                        Log.d("onTimeSet", "onTimeSet");
                                        int finalJ_sub2 = llAddTimings.indexOfChild(travelView);
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                                        calendar.set(Calendar.MINUTE, selectedMinute);
                                        SimpleDateFormat fmtOut = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                                        String strDate = fmtOut.format(calendar.getTime());
                                        timingsCustomVos.get(finalJ_sub2).setEndtime(strDate);
                                        timingsCustomVos.get(finalJ_sub2).setEndtimelocal(calendar.getTime());
                                        endTime.setText(strDate);
                                    }
                                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), DateFormat.is24HourFormat(ReportIssueActivity.this));
                                mTimePicker.show();
                            }
                        });
                        // Appending in loop order keeps child i matched to list entry i.
                        llAddTimings.addView(travelView);
                    }
                }
            }
        });
        // Works only while the location section is ticked. It toggles between map and form and
        // shows a hold-and-drag hint when opening the map.
        changeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivLocation.isChecked()) {
                    if (mapView.isShown()) {
                        mapView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                    } else {
                        AppUtil.showToast(ReportIssueActivity.this,getString(R.string.hold_and_drag));
                        mapView.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                    }

                }

            }
        });
        // Shows the address block only while ticked. The tick state is also read again on submit.
        ivLocation.setOnClickListener(new View.OnClickListener()

                                      {
                                          @Override
                                          public void onClick(View v) {
                                              if (ivLocation.isChecked()) {
                                                  rlAddressView.setVisibility(View.VISIBLE);
                                              } else {
                                                  rlAddressView.setVisibility(View.GONE);
                                              }
                                          }
                                      }

        );
        // Tapping the location field opens the full-screen place search instead of typing.
        etLocation.setOnClickListener(new View.OnClickListener()

                                      {
                                          @Override
                                          public void onClick(View v) {
                                              openPlacesActivity();
                                          }
                                      }

        );
        // On finger release, a touch whose raw x is at or past the field's left edge minus the
        // width of its left drawable opens the search and consumes the event. Other touches fall
        // through to normal handling.
        etLocation.setOnTouchListener(new View.OnTouchListener()

                                      {
                                          @Override
                                          public boolean onTouch(View v, MotionEvent event) {
                                              if (event.getAction() == MotionEvent.ACTION_UP) {
                                                  if (event.getRawX() >= (etLocation.getLeft() - etLocation.getCompoundDrawables()[0].getBounds().width())) {

                                                      openPlacesActivity();
                                                      return true;
                                                  }
                                              }
                                              return false;
                                          }
                                      }

        );

        // Expected extras are "latlng", "tab_position", "orgBranchId" and "orgType". Missing
        // numeric extras default to 0.
        Intent data = getIntent();

        LatLng latLng = data.getParcelableExtra("latlng");
        tab_position=data.getIntExtra("tab_position",0);
        String orgType = data.getStringExtra("orgType");
        System.out.println("mOrgBranchVO:::tab_position"+tab_position+"::id::"+data.getLongExtra("orgBranchId",0)+"::type::"+orgType);
        // Looks up the branch using the passed position, id and type. The lines below dereference
        // the result, so the lookup must find a branch.
        mOrgBranchVO = DatabaseHandlerAssetHelper.dbInit(getApplicationContext()).getOrgBranchDetails
                (getApplicationContext(), latLng, data.getLongExtra
                        ("orgBranchId",0), orgType);

        System.out.println("mOrgBranchVO:::"+mOrgBranchVO);
        // Heading is the report-for text, two spaces, then the branch's display name.
        tvHospitalName.setText(getString(R.string.report_issue_for)+"  "+mOrgBranchVO.getDisplayName());
        // Starting locality is "street,additional". The same text goes into the address line
        // below.
        paramLocality=mOrgBranchVO.getStreetAddress()+","+mOrgBranchVO.getAdditionalAddress();
        // The branch stores coordinates as strings. They must parse as decimal numbers, or
        // Double.parseDouble throws and creation fails.
        mLatLng=new LatLng(Double.parseDouble(mOrgBranchVO.getLatitude()),Double.parseDouble(mOrgBranchVO.getLongitude()));
        tvHospitalAddress.setText(mOrgBranchVO.getStreetAddress()+","+mOrgBranchVO.getAdditionalAddress());

        // A new map fragment is placed into the frame layout. getMapAsync then calls onMapReady
        // once the map exists.
        mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout,mapFragment);
        fragmentTransaction.commit();
        mapFragment.getMapAsync(this);

    }

    /**
     * Requests every Place field, so the returned place carries its coordinates and address. The
     * result comes back to onActivityResult under 1208.
     */
    private void openPlacesActivity() {
        List<Place.Field> fields = Arrays.asList(Place.Field.values());
        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        startActivityForResult(intent, 1208);
    }

    /**
     * Acts only when count equals 3. The toast is skipped when i is 6, meaning nothing was
     * submitted. Worked example: location unticked (count 1, i 2), one timing row sent,
     * suggestions unticked (count 2, i 4). The timing reply then makes count 3 and i is 4, so the
     * toast shows.
     */
    private void goToNearBy()
    {
        if (count==3)
        {
            if (i!=6)
            AppUtil.showToastShort(this,getString(R.string.ri_submitted));
            BaseLogAnalyticsEvents.createCustomEvent(this, "LN_NEARBY");
            // Navigates only with fine location permission. Otherwise it asks for it under request
            // code 131 and stays on this screen.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, NearbyOrgsActivity.class).putExtra("tab_position",tab_position));
            } else // ask permissions here using below code
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 131);

            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Request codes: 1208 is the place search started in openPlacesActivity and 1001 is the
     * connection-error resolution. Codes 12 and 2324 are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult" + requestCode + " " + resultCode);
        switch (requestCode) {
            case 12:
                Log.d(TAG, "REQUEST_CODE_CHECK_LOCATION_ENABLED");
                break;
            // A cancelled or failed search leaves the location unchanged.
            case 1208:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "REQUEST_CODE_LOCATION_SEARCH_RESULT");
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    android.util.Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                    // A picked place sets the coordinates to send and the locality. The map is
                    // then cleared and redrawn with a single marker, and the camera moves to it.
                    mLatLng=place.getLatLng();
                    paramLat=mLatLng.latitude;
                    paramLang=mLatLng.longitude;
                    paramLocality=place.getAddress();
                    List<Place.Type> result=place.getTypes();
                    mMap.clear();
                    showMarker(mLatLng.latitude,mLatLng.longitude, paramLocality);
                    animateToCurrentLocation();

                }
                break;
            case 2324:
                Log.d(TAG, "REQUEST_CHECK_SETTINGS");
                switch (resultCode) {
                    case RESULT_OK:
                        Log.d(TAG, "ALL REQUIRED CHANGES ARE MADE");
                        break;

                    case RESULT_CANCELED:
                        Log.d(TAG, "USER WAS ASKED TO CHANGE SETTING,BUT CHOOSE NOT TO");

                        break;
                    default:
                        break;
                }
                break;

            // Reached after onConnectionFailed starts a resolution with 1001. The flag is cleared
            // whatever the result, and a reconnect is tried only on success.
            case 1001:
                // If the error resolution was successful we should continue
                // processing errors.
                mResolvingError = false;
                if (resultCode == RESULT_OK) {
                    // Make sure the app is not already connected or attempting to connect
                    if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        dismissLocationProgress();
    }

    /**
     * Any pending location progress dialog is closed first. The failure is then handled at most
     * once until the flag is cleared.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "OnConnectionFailed");
        dismissLocationProgress();
        // Already attempting to resolve an error.
        if (mResolvingError) {
            Log.d(TAG, "ALREADY RESOLVING ERROR");
            return;
        }
        // A failure with a resolution launches the system fix-up flow, whose result returns under
        // 1001.
        if (connectionResult.hasResolution()) {
            try {
                mResolvingError = true;
                connectionResult.startResolutionForResult(this, 1001);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                Log.d(TAG, "There was an error with the resolution intent");
                // If the fix-up intent cannot be sent, the flag stays true and a plain reconnect
                // is tried.
                mGoogleApiClient.connect();
            }
        } else {
            // With no resolution the flag is still set, so later failures are ignored until a 1001
            // result clears it.
            mResolvingError = true;
        }
    }

    /**
     * Safe to call when the dialog was never created or is already hidden.
     */
    private void dismissLocationProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the map for showMarker, the drag handler and the camera animation. The marker is
     * placed only if fine or coarse location permission is granted; otherwise the map shows with
     * no marker or camera move.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d("onMapReady", "onMapReady"+mLatLng.latitude);
        mMap = googleMap;
        if (ContextCompat.checkSelfPermission(ReportIssueActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(ReportIssueActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Enabling the my-location layer requires one of the two permissions just checked.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);

            showMarker(mLatLng.latitude,mLatLng.longitude, paramLocality);
            animateToCurrentLocation();
        }

    }

    /**
     * Waits 2000 ms, then zooms to level 14 on mLatLng as it is at that moment, not when posted.
     * Repeated calls therefore all land on the latest position.
     */
    public void animateToCurrentLocation() {
        Log.e("animateToCurrentLocation::::::", "mLatLng:::" + mLatLng);
        final Handler handler = new Handler();
        // Handler without a looper argument posts to the calling thread's looper, here the main
        // thread, where map calls must run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLatLng != null && mMap != null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14));
                }
            }
        }, 2000);
    }

    /**
     * A null locality only sets the hint, so both the field's text and paramLocality keep their
     * previous values. A non-null one replaces both.
     */
    public void showMarker(double latitude, double longitude, String locality) {
        Log.d("Location::", "showMarker::" + latitude + "::" + longitude);

        if (locality == null) {
            etLocation.setHint(getString(R.string.sel_locality));
        } else {
            etLocation.setText(locality);
            this.paramLocality=locality;
        }

        IconGenerator iconGenerator = new IconGenerator(getApplicationContext());
        // Position 0 makes the marker's bubble read "1".
        addIcon(0, iconGenerator, locality, new LatLng(latitude, longitude));
    }

    /**
     * Builds a draggable marker and adds it, then installs the map's click and drag listeners.
     * Those listeners replace any set by an earlier call.
     */
    private void addIcon(int sPosition, IconGenerator iconGenerator,
                         String locality, LatLng latlng) {
        MarkerOptions markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(String.valueOf(sPosition + 1))))
                .position(latlng)
                .draggable(true)
                .anchor(iconGenerator.getAnchorU(), iconGenerator.getAnchorV());

        // The locality becomes the marker title, which is null when reverse geocoding found
        // nothing.
        markerOptions.title(locality);
        Log.d("addIcon>>mMap", "" + mMap);
        if (mMap != null) {
            mMap.addMarker(markerOptions);
            // Returning false keeps the map's default click behaviour.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    return false;
                }
            });

        }
        // Each drag end replaces the marker. The map is cleared and redrawn at the new point, and
        // the coordinates to send are updated.
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                fromPosition = marker.getPosition();
                Log.d(getClass().getSimpleName(), "Marker:::Drag start at: mMap" + String.valueOf(fromPosition));
            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The new position becomes both the value sent on submit and the camera target.
                toPosition = marker.getPosition();
                mLatLng = marker.getPosition();
                Log.d("Marker:::", "Marker:::drag end" + marker.getTitle());
                // Looks up an address for the new point. If none is found it returns null, and
                // showMarker then keeps the old locality text even though the coordinates moved.
                final String locality = getAddress(mLatLng.latitude,mLatLng.longitude);
                Log.d("Marker:::", "locatily" + marker.getTitle());
                paramLat=mLatLng.latitude;
                paramLang=mLatLng.longitude;
                // Clearing before redrawing leaves exactly one marker. Without it each drag would
                // add another marker.
                mMap.clear();
                showMarker(mLatLng.latitude,mLatLng.longitude, locality);
                animateToCurrentLocation();
            }

        });
    }
    /**
     * Reverse-geocodes one point, asking for at most one result, and returns its first address
     * line. It returns null on no match or an IOException.
     */
    private String getAddress(double latitude,double longitude) {
        Geocoder geocoder;
        List<Address> addresses = null;
        String address = null;
        geocoder = new Geocoder(this, Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(latitude,longitude, 1);
            // No address found for this position
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            // Only the first address line is returned; the other parts are read for logging.
            address = addresses.get(0).getAddressLine(0);
            String  city = addresses.get(0).getLocality();
             String state = addresses.get(0).getAdminArea();
             String country = addresses.get(0).getCountryName();
             String postalCode = addresses.get(0).getPostalCode();
             String knownName = addresses.get(0).getFeatureName();
            Log.e("Location:::address", "address:" + address);
            Log.e("Location:::city", "city:" + city);
            Log.e("Location:::state", "state:" + address);
            Log.e("Location:::country", "country:" + address);
            Log.e("Location:::knownName", "address:" + address);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }


    /**
     * The map's drag events go to the listener installed in addIcon, so these interface methods
     * are left empty.
     */
    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }
    /**
     * Builds, but does not queue, a feedback POST whose notes field is postData. The caller adds
     * it to the queue. The progress bar becomes visible immediately and is hidden by the first
     * reply of any kind.
     */
    private StringRequest sendPreferences(final String postData) {
        progressBar.setVisibility(View.VISIBLE);
        // Fixed feedback endpoint; the query string is empty after the trailing question mark.
        String strURL = "https://www.app.example/rest/userFeedback/save?";
        Log.d(TAG, new StringBuilder().append("URL \n").append(strURL).toString());
        StringRequest requestPreferences = new StringRequest( Request.Method.POST, strURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "RESPONSE \n" + response);
                progressBar.setVisibility(View.GONE);
                // Success counts this section as settled. When it is the last one outstanding,
                // count reaches 3 and navigation proceeds.
                count++;
                if (count==3)
                {
                    Log.d("::::Count::::", ":::: in success if" + count);
                    goToNearBy();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "******************* onErrorResponse ******************* \n");

                // Only a 503 status gets its own dialog. Other HTTP error statuses show nothing,
                // and failures without a response, such as timeouts, get the general error dialog.
                if (error.networkResponse != null) {

                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(ReportIssueActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(ReportIssueActivity.this, error);
                }
                Log.d(TAG, "******************* Count ******************* \n" + count);
                // Failure still settles the section, so a failed request does not block moving on
                // to the nearby screen.
                count++;
                Log.d("::::Count::::", "::::error if" + count);
                if (count==3)
                {
                    goToNearBy();
                }

            }
        }) {
            // Every request carries the same fixed email, component type, contact flag and
            // feedback id. Only notes changes between the location, timing and suggestion sends.
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("notes", postData);
                params.put("email","user@app.example");
                params.put("componentType","Invoking Emergency");
                params.put("contactUsCheck","true");
                params.put("feedbackId","2");
                Log.d("params", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and lets AppUtil add the app's own.
                return AppUtil.addHeadersForApp(ReportIssueActivity.this,super.getHeaders());
            }
        };
        // Each attempt waits up to 20000 ms, with Volley's default retry count and backoff
        // multiplier.
        requestPreferences.setRetryPolicy(new DefaultRetryPolicy(20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return requestPreferences;
    }

}
