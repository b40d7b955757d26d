/*
 * Collects an ambulance booking: pickup and drop points, the request, ambulance and vehicle type,
 * and a date and time when the request type id is 3. It then hands everything to
 * ConfirmAmbulanceBookingOldFlow. Points come from the Places autocomplete screen, routed by
 * locationKey, or, for pickup only, from FetchAddressIntentService, which replies through
 * AddressResultReceiver. Once both points are known, a Distance Matrix GET request is queued, and
 * its distance in metres is stored as the tag of tvDistance. NavigateNextScreen requires that tag
 * before it continues. The three fixed choice lists share one dialog, whose adapter writes the
 * picked name into a TextView's text and the picked id into its tag. When the confirm screen
 * returns RESULT_OK, this activity returns RESULT_OK too and finishes.
 */
package com.torbedex.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.fragments.AmbulanceDatamodel;
import com.com.g1health.fragments.ConfirmAmbulanceBookingOldFlow;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.torbedex.service.FetchAddressIntentService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;
import com.torbedex.utils.SharedPreferencesManager;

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

public class BookAmbulanceNewFlowActivity extends LocationActivity {
    private static final String TAG = BookAmbulanceNewFlowActivity.class.getSimpleName();
    /**
     * Coordinates of the chosen points. Both must be non-null before validation passes or a
     * distance request is built. The cancel icons set them back to null, and a failed Distance
     * Matrix element clears the drop point.
     */
    private LatLng pickUpLatLng;
    private LatLng dropLatLng;
    private TextView etDropLoc;
    private TextView etPickupLoc;
    private ImageView ivDropLoc;
    private ImageView ivDropLocCancel;
    private ImageView ivPickupLoc;
    private ImageView ivPickupLocCancel;
    /**
     * Coordinate of the last autocomplete result. The locality setters test this field, not the
     * pickup or drop field, to decide between the address text and the placeholder.
     */
    private LatLng mLatLng;

    private Button selServiceBtn;
    private Button newuiBtn;
    private ImageView backBtn;
    private TextView tvDistance;
    private RadioGroup acNonAcRadioGroup;
    /**
     * Routes the next autocomplete result: 1 fills the pickup point and 2 fills the drop point.
     * Any other value, including the starting 0, makes the result ignored.
     */
    private int locationKey = 0;
    private AddressResultReceiver mResultReceiver;
    /**
     * Set only by the AC and non-AC radio buttons and sent as the AMBULANCETYPE_AC extra. It is
     * false until a button is checked.
     */
    private boolean ambulanceTypeAC = false;
    private long orgId, ambulanceId;
    /**
     * True only when the last accepted date is after today. The time picker accepts a time earlier
     * than the current time of day only while this is true.
     */
    private boolean dateFuture = false;
    private TextView addTimingView;
    private LinearLayout dateTimeView;
    private TextView tvDateView;
    private TextView tvtimeview;
    private TextView tvReqType;
    private TextView switchAmbulancetype;
    private TextView vehicletype;
    private RelativeLayout rlDate, rlTime;
    private RelativeLayout requestType;
    private RelativeLayout requestvehicletype;
    private RelativeLayout requestAmbulancetype;
    private TextView tvLocateMe;
    /**
     * Dialog opened by the latest showRequestTypes call. A row click in the adapter dismisses
     * whatever this field holds at that moment.
     */
    private Dialog dialog;
    private boolean value;
    /**
     * Id of the chosen request type, 0 until one is picked. The value 3 shows the date and time
     * views, adds a date and time check to isValidate and adds the TIMINGS extra.
     */
    private int tvReqTypevalue;
    /**
     * Fixed choices filled in onCreate. Each item pairs a label with an id, and the id is what
     * gets stored as a tag or sent on.
     */
    private ArrayList<AmbulanceDatamodel> requestTypeList;
    private ArrayList<AmbulanceDatamodel> ambulanceTypeList;
    private ArrayList<AmbulanceDatamodel> vehicleTypeList;
    private SharedPreferencesManager preferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.amulance_book_source_desti);
        preferencesManager = SharedPreferencesManager.getInstance(this);
        // Places must be initialised before openPlacesActivity builds an autocomplete intent.
        initializePlacesClient();
        pickUpLatLng = null;
        dropLatLng = null;

        backBtn = (ImageView) findViewById(R.id.back);

        ivPickupLoc = (ImageView) findViewById(R.id.iv_picup_loc_icon);

        newuiBtn= (Button)findViewById(R.id.sel_service_Price);
        addTimingView=(TextView)findViewById(R.id.add_timing_view);
        dateTimeView=(LinearLayout)findViewById(R.id.date_time_view);
        tvDateView = (TextView)findViewById(R.id.tvdateview);
        tvtimeview = (TextView)findViewById(R.id.tvtimeview);
        tvReqType = (TextView)findViewById(R.id.switchreqtype);
        switchAmbulancetype = (TextView)findViewById(R.id.switchAmbulancetype);
        vehicletype= (TextView) findViewById(R.id.vehicletype);
        rlDate=(RelativeLayout)findViewById(R.id.rldate);
        rlTime=(RelativeLayout)findViewById(R.id.rltime);
        acNonAcRadioGroup = (RadioGroup) findViewById(R.id.acNonAcRadioGroup);

        requestType = (RelativeLayout)findViewById(R.id.requesttype);
        requestvehicletype= (RelativeLayout)findViewById(R.id.requestvehicletype);
        requestAmbulancetype = (RelativeLayout) findViewById(R.id.requestAmbulancetype);

        selServiceBtn = (Button) findViewById(R.id.sel_service_button);
        ivDropLoc = (ImageView) findViewById(R.id.iv_drop_loc_icon);
        etDropLoc = (TextView) findViewById(R.id.et_droplocation);
        etPickupLoc = (TextView) findViewById(R.id.et_pickuplocation);
        ivDropLocCancel = (ImageView) findViewById(R.id.iv_drop_cancel);
        ivPickupLocCancel = (ImageView) findViewById(R.id.iv_picup_cancel);
        tvDistance = (TextView) findViewById(R.id.tv_distance);
        tvLocateMe = (TextView) findViewById(R.id.tvLocateMe);

        // The Handler is created on the main thread, so onReceiveResult runs there and may update
        // views directly.
        mResultReceiver = new AddressResultReceiver(new Handler());

        tvLocateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks LocationActivity for the last location, then sends whatever mlocation holds
                // at that moment to the address service. The reply arrives later through
                // mResultReceiver.
                getLastLocation();
                startIntentService(mlocation);
            }
        });

        if (savedInstanceState != null) {
            savedInstanceState.getBoolean("resolving_error", false);
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The lists must exist before the three fill methods below add to them.
        requestTypeList = new ArrayList<AmbulanceDatamodel>();
        ambulanceTypeList = new ArrayList<AmbulanceDatamodel>();
        vehicleTypeList= new ArrayList<AmbulanceDatamodel>();
        getRequestType();
        getAmbulanceReqList();
        getVehicleTypeList();
        rlDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DateOfBirth seeds the picker. The first opening starts at today, and later
                // openings start at the last accepted date.
                if (DateOfBirth == null) {
                    DateOfBirth=Calendar.getInstance();
                }

                DatePickerDialog dialog = new DatePickerDialog(BookAmbulanceNewFlowActivity.this,
                        3, mDateSetListenerDate, DateOfBirth.get(Calendar.YEAR), DateOfBirth.get(Calendar.MONTH), (DateOfBirth.get(Calendar.DATE)));
                // Subtracting one second keeps today selectable while blocking earlier days.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();

            }
        });
        rlTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog timePickerDialog = new TimePickerDialog(BookAmbulanceNewFlowActivity.this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Log.d("onTimeSet", "onTimeSet");
                        // c takes today's date with the picked hour and minute, so it is compared
                        // only against the current time of day. For example, at 14:30, picking
                        // 09:00 is rejected unless a future date has set dateFuture.
                        c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        Calendar now = Calendar.getInstance();

                        if ((c.before(now)) && !dateFuture) {
                            tvtimeview.setHint("Select Time");
                            tvtimeview.setText("");
                            Toast.makeText(BookAmbulanceNewFlowActivity.this, getString(R.string.text_invalid_time_setion), Toast.LENGTH_SHORT).show();
                        } else {
                            // The 12-hour pattern turns 14:05 into "02:05 PM". The text is only
                            // for display; getTimings reads the time from c.
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

                            String strDate = sdf.format(c.getTime());

                            tvtimeview.setText(strDate);
                        }
                    }

                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        });

        // With the point set to null, isValidate and setDistance both ask for a new location
        // before booking can continue.
        ivDropLocCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropLatLng = null;
                etDropLoc.setText(getString(R.string.sel_locality));
            }
        });

        ivPickupLocCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickUpLatLng = null;
                etPickupLoc.setText(getString(R.string.sel_locality));
            }
        });
        // The icon and the text field open the same picker with the same key, so either one fills
        // the pickup point.
        ivPickupLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
                selectLocation(2);
            }
        });
        ivDropLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation(2);
            }
        });
        // Unknown ids fall through the switch and leave the flag unchanged.
        acNonAcRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.acRadio:
                        ambulanceTypeAC = true;
                        break;

                    case R.id.nonAcRadio:
                        ambulanceTypeAC = false;
                        break;
                }
            }
        });
        // Both buttons run validation and then NavigateNextScreen. Only this one logs an analytics
        // event first.
        selServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(BookAmbulanceNewFlowActivity.this,
                        "BOOK_AMBULANCE_SELECT_SERVICE_CLICKED");
                if (isValidate()) {
                    NavigateNextScreen();
                }
            }
        });
        newuiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidate()) {
                    NavigateNextScreen();
                }
            }
        });
        // The title "Request Types" matches neither resource title the adapter tests for, so a row
        // click from this dialog falls into the adapter's request-type branch.
        requestType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    showRequestTypes("Request Types", requestTypeList);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });

        // The dialog title doubles as the key the adapter uses to write into switchAmbulancetype,
        // so it must stay the same resource string.
        requestAmbulancetype.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    showRequestTypes(getString(R.string.slected_ambulancetype), ambulanceTypeList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        requestvehicletype.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    showRequestTypes(getString(R.string.vehicle_type), vehicleTypeList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * An empty key stops here with a toast, leaving Places uninitialised. Places.initialize runs
     * once per process, guarded by isInitialized.
     */
    private void initializePlacesClient() {
        String apiKey = getString(R.string.API_KEY);
        if (apiKey.equals("")) {
            Toast.makeText(this, getString(R.string.error_api_key), Toast.LENGTH_LONG).show();
            return;
        }
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), apiKey);
        }
        Places.createClient(this);
    }

    /**
     * Runs after isValidate and re-checks the ids held in the view tags rather than the visible
     * text. It shows the first missing item as a toast, and launches the confirm screen only when
     * the ambulance id, vehicle id and distance are all present.
     */
    public void NavigateNextScreen() {
        int ambulanceTypeId = 0;
        try {
            // A null tag fails to unbox to int and throws NullPointerException. The catch keeps
            // the id at 0, which the next check reports as "not selected".
            ambulanceTypeId = (int) switchAmbulancetype.getTag();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (ambulanceTypeId == 0) {
            AppUtil.showToast(this, "Please Select Ambulance Type");
        } else {
            int vehicleTypeId = 0;
            try {
                vehicleTypeId = (int) vehicletype.getTag();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (vehicleTypeId == 0) {
                AppUtil.showToast(this, "Please Select Vehicle Type");
            } else if (tvDistance.getTag() == null) {
                AppUtil.showToast(this, "Please wait, calculating distance");
                setDistance();
            } else {
                // The chosen ids and the ambulance type name are also saved in preferences,
                // alongside the intent extras.
                preferencesManager.setCategoryTypeID(ambulanceTypeId);
                preferencesManager.setCategoryTypeName(switchAmbulancetype.getText().toString());
                preferencesManager.setVehicleTypeID(vehicleTypeId);

                Intent intent = new Intent(this, ConfirmAmbulanceBookingOldFlow.class);
                intent.putExtra("PLOCATION", etPickupLoc.getText().toString().trim());
                intent.putExtra("DLOCATION", etDropLoc.getText().toString().trim());
                intent.putExtra("PLATLANG", pickUpLatLng);
                intent.putExtra("DLATLANG", dropLatLng);
                intent.putExtra("REQTYPE", tvReqTypevalue);
                intent.putExtra("AMBULANCETYPE", ambulanceTypeId);
                intent.putExtra("ORGID", orgId);
                intent.putExtra("AMBULANCEID", ambulanceId);
                intent.putExtra("VEHICLE_TYPE_ID", vehicleTypeId);
                intent.putExtra("AMBULANCETYPE_AC", ambulanceTypeAC);
                // The tag is the Integer metre value set by the distance response, for example
                // 12345 for a route of about 12 km.
                intent.putExtra("DISTANCE", (int) tvDistance.getTag());

                // Only request type 3 carries a scheduled time. For the other types there is no
                // TIMINGS extra.
                if (tvReqTypevalue == 3) {
                    intent.putExtra("TIMINGS", getTimings());
                }
                // Request code 1 is matched in onActivityResult, where RESULT_OK closes this
                // screen as well.
                startActivityForResult(intent, 1);
            }

        }


    }

    /**
     * Merges the picked date in calendar with the hour and minute from c, then formats the result
     * with the date_format3 resource pattern. It needs both pickers to have run, which isValidate
     * checks through their text views for request type 3.
     */
    private String getTimings() {
        calendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));

        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format3), Locale.ENGLISH);
        return sdf.format(calendar.getTime());
    }

    /**
     * Checks in a fixed order and shows one toast for the first failure only. The order is pickup,
     * drop, ambulance type text, vehicle type text and request type text. A Non-Emergency request
     * with id 3 must also have date and time text.
     */
    private boolean isValidate() {
        value = true;
        if (pickUpLatLng == null) {
            value = false;
            AppUtil.showToast(this, "Please Select Pickup Location");
        } else if (dropLatLng == null) {
            value = false;
            AppUtil.showToast(this, "Please Select Drop Location");
        } else if (switchAmbulancetype.getText().toString().isEmpty()) {
            value = false;
            AppUtil.showToast(this, "Please Select Ambulance Type");
        } else if (vehicletype.getText().toString().isEmpty()) {
            value = false;
            AppUtil.showToast(this, "Please Select Vehicle Type");
        } else if (tvReqType.getText().toString().isEmpty()) {
            value = false;
            AppUtil.showToast(this, "Please Select Request Type");
        } else if (!tvReqType.getText().toString().isEmpty()) {
            if (tvReqType.getText().toString().equalsIgnoreCase("Non-Emergency")) {
                if (tvReqTypevalue == 3) {
                    if (tvDateView.getText().toString().isEmpty() || tvtimeview.getText().toString().isEmpty()) {
                        value = false;
                        AppUtil.showToast(this, "Please Select Date and Time");
                    }
                }

            }

        }

        return value;
    }

    /**
     * Builds a new dialog each call from the shared dialog_main layout with its add button hidden.
     * The title is passed to the adapter as the key that decides which view a row click updates.
     */
    public void showRequestTypes(String countryname, final ArrayList<AmbulanceDatamodel> Data) {

        dialog = new Dialog(this);

        View layout = getLayoutInflater().inflate(R.layout.dialog_main, null);

        ListView listView = (ListView) layout.findViewById(R.id.custom_list);

        TextView Title = (TextView) layout.findViewById(R.id.mem);
        Title.setText(countryname);
        TextView add = (TextView) layout.findViewById(R.id.member_add);
        add.setVisibility(View.GONE);

        CustomListAdapterDialog customListAdapterDialog = new CustomListAdapterDialog(this, Data, countryname);
        listView.setAdapter(customListAdapterDialog);

        dialog.setContentView(layout);
        dialog.show();

    }

    /**
     * The key must be stored before the Places screen opens, because the result handler reads it
     * later to choose pickup or drop.
     */
    private void selectLocation(int pickuploc) {
        locationKey = pickuploc;
        openPlacesActivity();
    }


    private void openPlacesActivity() {
        /* Set the fields to specify which types of place data to
         * return after the user has made a selection.
         */
        List<Place.Field> fields = Arrays.asList(Place.Field.values());

        /* Start the autocomplete intent with a unique request code. */
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields).build(this);
        // 1208 is the request code onActivityResult matches to read the chosen Place. Every Place
        // field is requested, so the result includes the name, address and coordinates.
        startActivityForResult(intent, 1208);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult" + requestCode + " " + resultCode);
        // Only the listed request codes are handled. Any other code is logged by the line above
        // and then ignored.
        switch (requestCode) {
            // Result from the confirm screen. RESULT_OK is passed up to this activity's caller and
            // the screen closes, while any other result leaves the form open for changes.
            case 1:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // On success this reconnects the mGoogleApiClient inherited from LocationActivity,
            // unless it is already connecting or connected.
            case 1001:
                if (resultCode == RESULT_OK) {
                    if (!mGoogleApiClient.isConnecting() &&
                            !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
                break;
            // Both outcomes are only logged. Nothing in this screen changes.
            case 2324:
                Log.d(TAG, "REQUEST_CHECK_SETTINGS");
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.d(TAG, "ALL REQUIRED CHANGES ARE MADE");

                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d(TAG, "USER WAS ASKED TO CHANGE SETTING,BUT CHOOSE NOT TO");
                        break;
                }
                break;

            case 1208:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "REQUEST_CODE_LOCATION_SEARCH_RESULT");
                    // Only read when resultCode is RESULT_OK, so data holds a Place.
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    android.util.Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                    mLatLng = place.getLatLng();
                    // locationKey 1 fills the pickup point and key 2 fills the drop point. Each
                    // path updates the text, may start a distance request and logs its own
                    // analytics event.
                    if (locationKey == 1) {
                        pickUpLatLng = mLatLng;
                        setPickUpLocality(place.getAddress());
                        BaseLogAnalyticsEvents.createCustomEvent(BookAmbulanceNewFlowActivity.this, "BOOK_AMBULANCE_PICKUP_LOCATION_SELECTED");

                    } else if (locationKey == 2) {
                        dropLatLng = mLatLng;
                        setDropLocality(place.getAddress());
                        BaseLogAnalyticsEvents.createCustomEvent(BookAmbulanceNewFlowActivity.this, "BOOK_AMBULANCE_DROP_LOCATION_SELECTED");
                    }
                }

                break;
        }
    }

    /**
     * Shows the address, or the placeholder when the place had no coordinates. Once both points
     * are set, it starts a distance request so tvDistance reflects the new pair.
     */
    private void setPickUpLocality(String result) {
        if (mLatLng == null) {
            etPickupLoc.setText(getString(R.string.sel_locality));
        } else {
            etPickupLoc.setText(result);
            Log.e(TAG, "LOCATION:::::P" + pickUpLatLng);
        }
        if (pickUpLatLng != null && dropLatLng != null) {
            Log.e(TAG, "LOCATION:::::setPickUpLocality" + dropLatLng);
            setDistance();
        }
    }
    /**
     * Repeats the null check so NavigateNextScreen can call it directly. Without both points it
     * shows a toast instead of building a URL.
     */
    private void setDistance(){
        if (pickUpLatLng != null && dropLatLng != null) {
            setDistanceandTime(pickUpLatLng, dropLatLng);
        } else {
            AppUtil.showToast(this, "Please Select Pickup and drop Locations");
        }
    }

    /**
     * The ids 1 to 4 become tvReqTypevalue. Id 3, Non-Emergency, is the one the date and time
     * logic tests for.
     */
    private void getRequestType() {

        requestTypeList.add(new AmbulanceDatamodel("Emergency",1));
        requestTypeList.add(new AmbulanceDatamodel("Discharge",2));
        requestTypeList.add(new AmbulanceDatamodel("Non-Emergency",3));
        requestTypeList.add(new AmbulanceDatamodel("Deadbody pickup",4));

    }
    /**
     * Picking any type other than BLS forces the vehicle type to LARGE with id 3.
     */
    private void getAmbulanceReqList() {

        ambulanceTypeList.add(new AmbulanceDatamodel("ALS",1));
        ambulanceTypeList.add(new AmbulanceDatamodel("BLS",2));
        ambulanceTypeList.add(new AmbulanceDatamodel("ACLS",3));

    }
    /**
     * Ids 1 to 3 become the vehicletype tag and the VEHICLE_TYPE_ID extra.
     */
    private void getVehicleTypeList() {

        vehicleTypeList.add(new AmbulanceDatamodel("SMALL",1));
        vehicleTypeList.add(new AmbulanceDatamodel("MEDIUM",2));
        vehicleTypeList.add(new AmbulanceDatamodel("LARGE",3));

    }
    /**
     * Lists one label per row and writes the tapped item into a view of the activity. statusKey,
     * the dialog title, selects that view by comparing it with two resource strings; any other
     * title counts as the request-type dialog.
     */
    public class CustomListAdapterDialog extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private ArrayList<AmbulanceDatamodel> Data = new ArrayList<AmbulanceDatamodel>();
        String statusKey;

        public CustomListAdapterDialog(Context context, ArrayList<AmbulanceDatamodel> performList, String bookingStatus) {
            this.Data = performList;
            this.statusKey = bookingStatus;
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
            return position;
        }

        class ViewHolder {
            TextView nameView;
            ImageView iv_proView;

        }

        /**
         * Recycles rows through the ViewHolder stored in the row's tag. A fresh click listener is
         * attached on every call, so a recycled row always acts on its current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.custom_spinner_items, null);
                holder = new ViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.mName);
                holder.iv_proView = (ImageView) convertView.findViewById(R.id.mImage);
                // The image is hidden once, when the row is inflated, and recycled rows keep it
                // hidden.
                holder.iv_proView.setVisibility(View.GONE);
                convertView.setTag(holder);

            } else {

                // Get the ViewHolder back to get fast access to its views.
                holder = (ViewHolder) convertView.getTag();

            }

            holder.nameView.setText(Data.get(position).getName());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseLogAnalyticsEvents.createCustomEvent(BookAmbulanceNewFlowActivity.this,
                            "BOOK_AMBULANCE_REQUEST_TYPE_SELECTED");
                    System.out.println("Profile Dataaaa::::" + Data.get(position).getName());

                    // For example, tapping ALS sets the text to "ALS" and the tag to 1. Because
                    // ALS is not BLS, it also sets the vehicle to LARGE with tag 3 and locks the
                    // vehicle row.
                    if (statusKey.equals(getString(R.string.slected_ambulancetype))) {

                        switchAmbulancetype.setText(Data.get(position).getName());
                        switchAmbulancetype.setTag(Data.get(position).getPosition());
                        // BLS alone shows the AC choice and lets the user pick a vehicle size. Any
                        // other type hides the AC choice and fixes the vehicle type.
                        if (switchAmbulancetype.getText().toString().equals("BLS")) {
                            acNonAcRadioGroup.setVisibility(View.VISIBLE);
                            requestvehicletype.setClickable(true);
                        }else {

                            // The tag 3 matches the LARGE id in vehicleTypeList, so
                            // NavigateNextScreen sends the same id as a manual pick would.
                            vehicletype.setText(getString(R.string.text_large));
                            vehicletype.setTag(3);
                            acNonAcRadioGroup.setVisibility(View.GONE);
                            requestvehicletype.setClickable(false);
                        }


                    } else if (statusKey.equals(getString(R.string.vehicle_type))) {
                        vehicletype.setText(Data.get(position).getName());
                        vehicletype.setTag(Data.get(position).getPosition());

                    }

                    else {

                        // Stores the label for display and the id for logic. Id 3 also shows the
                        // date and time views that isValidate then requires.
                        tvReqType.setText(
                                Data.get(position).getName());
                        tvReqTypevalue = Data.get(position).getPosition();
                        if (Data.get(position).getPosition() == 3) {
                            dateTimeView.setVisibility(View.VISIBLE);
                            addTimingView.setVisibility(View.VISIBLE);
                        } else {
                            dateTimeView.setVisibility(View.GONE);
                            addTimingView.setVisibility(View.GONE);
                        }
                    }

                    // Closes the dialog after any pick, so every dialog closes on a single
                    // selection.
                    dialog.dismiss();

                }
            });

            return convertView;
        }


    }

    /**
     * Today's date with the time set in the time picker; null until a time is set.
     */
    private Calendar c;
    /**
     * The picked date at midnight, written on every date pick, including a rejected past date.
     */
    private Calendar calendar;
    /**
     * Last accepted date, used only to seed the date picker.
     */
    private Calendar DateOfBirth;

    /**
     * Sorts the picked date into future, past or today by comparing it with today at midnight. The
     * time is cleared first, because whether a time is allowed depends on the date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListenerDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            Log.d(TAG, "startDateCal3=" + DateOfBirth.getTime());
            Log.d(TAG, "Calendar.getInstance()=" + Calendar.getInstance().getTime());
            // Zeroing the time fields on both calendars makes compareTo a date-only comparison.
            // For example, today at 10:00 and today at 18:00 compare as equal.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Calendar calendarToday = Calendar.getInstance();
            calendarToday.set(Calendar.HOUR_OF_DAY, 0);
            calendarToday.set(Calendar.MINUTE, 0);
            calendarToday.set(Calendar.SECOND, 0);
            calendarToday.set(Calendar.MILLISECOND, 0);

            Date today = calendarToday.getTime();
            Date cal = calendar.getTime();
            tvtimeview.setHint("Select Time");
            tvtimeview.setText("");

            // For a future date, the date is shown and dateFuture is set to true, so any time of
            // day is allowed.
            if (cal.compareTo(today) > 0) {
                DateOfBirth = calendar;
                tvDateView.setText(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(calendar.getTime()));
                dateFuture = true;
            } else if (cal.compareTo(today) < 0) {
                tvDateView.setText("");
                tvDateView.setHint("Select Date");
                Toast.makeText(BookAmbulanceNewFlowActivity.this, "Invalid Date Selection", Toast.LENGTH_SHORT).show();
                dateFuture = false;
            } else if (cal.compareTo(today) == 0) {
                DateOfBirth = calendar;
                tvDateView.setText(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(calendar.getTime()));
                dateFuture = false;
            }
        }
    };

    /**
     * The drop counterpart of setPickUpLocality. A place without coordinates shows the
     * placeholder, and a distance request starts once both points are set.
     */
    private void setDropLocality(String result) {
        if (mLatLng == null) {
            etDropLoc.setText(getString(R.string.sel_locality));
        } else {
            etDropLoc.setText(result);
            Log.e(TAG, "LOCATION:::::D" + dropLatLng);
        }

        if (pickUpLatLng != null && dropLatLng != null) {
            Log.e(TAG, "LOCATION:::::setDropLocality" + dropLatLng);
            setDistance();
        }
    }


    /**
     * Builds the Distance Matrix URL from one origin and one destination, so the response has a
     * single row with a single element. The request is queued only when the device is online;
     * otherwise the user sees a network error toast.
     */
    private void setDistanceandTime(LatLng origin, LatLng destination) {
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins="
                + origin.latitude + "," + origin.longitude
                + "&destinations="
                + destination.latitude + "," + destination.longitude +
                "&key=" + getApplicationContext().getString(R.string.server_api_key);

        // The API key is left out of the log
        Log.d(TAG, "distance_url\n" + url.substring(0, url.indexOf("&key=")));
        // AppVolley supplies a shared queue, so requests from other screens go through the same
        // queue.
        RequestQueue queue = AppVolley.getRequestQueue();
        if (AppUtil.isOnline(getApplicationContext())) {
            queue.add(createDistanceRequest(url));
        } else {
            AppUtil.showToast(getApplicationContext(), getApplicationContext().getString(R.string.network_error));
        }
    }

    /**
     * Builds the GET request whose listeners run on the main thread, so both callbacks update
     * views directly.
     */
    private StringRequest createDistanceRequest(String url) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "createTimeCalRequestToDestination response " + response);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            JSONObject objects = new JSONObject(response);
                            String status = objects.getString("status");
                            // A top-level status other than OK leaves the distance views and tag
                            // as they were.
                            if (status.equalsIgnoreCase("OK")) {
                                Log.d(TAG, "OK");
                                JSONArray array = objects.getJSONArray("rows");

                                // Reads rows[0].elements[0], the only element for a single origin
                                // and destination pair.
                                JSONObject object = array.getJSONObject(0);
                                array = object.getJSONArray("elements");
                                object = array.getJSONObject(0);
                                status = object.getString("status");
                                if (status.equalsIgnoreCase("OK")) {
                                    JSONObject objectDist = object.getJSONObject("distance");
                                    JSONObject objectDuration = object.getJSONObject("duration");
                                    String dist = (String) objectDist.get("text");
                                    String duration = (String) objectDuration.get("text");
                                    // value is the distance in metres. It becomes the tvDistance
                                    // tag that NavigateNextScreen requires.
                                    int value = (int) objectDist.get("value");
                                    tvDistance.setText(dist + "/" + duration);
                                    tvDistance.setTag(value);
                                    // Integer division gives whole kilometres for the log, for
                                    // example 12345 / 1000 = 12.
                                    Log.d("dikms",String.valueOf(value/1000));
                                    tvDistance.setVisibility(View.VISIBLE);

                                } else {
                                    // When the element status is not OK, the route is treated as
                                    // unusable, so the drop point and its text are cleared and the
                                    // user has to choose a drop point again.
                                    dropLatLng = null;
                                    etDropLoc.setText("");
                                    AppUtil.showToast(getApplicationContext(), "No Results Found Between " + "Source" + " and " + "Destination");

                                }
                            }
                        } catch (JSONException e) {

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the tag makes NavigateNextScreen ask for a new distance instead of
                // using an old one.
                tvDistance.setTag(null);
                tvDistance.setText("");
                AppUtil.showToast(getApplicationContext(), getApplicationContext().getString(R.string.network_error));
            }
        });
        // The tag groups these requests so the queue can cancel them together by tag.
        request.setTag("cancelVolleyRequest");
        return request;
    }

    /**
     * Sends the location and mResultReceiver to FetchAddressIntentService, which answers on the
     * receiver's main-thread handler.
     */
    protected void startIntentService(Location location) {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(".RECEIVER", mResultReceiver);
        intent.putExtra(".LOCATION_DATA_EXTRA", location);
        startService(intent);
    }

    /**
     * Receives the address service's reply and applies it to the pickup point.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A null bundle is ignored. Otherwise the pickup point is replaced. Like the
            // autocomplete path, a distance lookup follows when a drop point is set.
            if (resultData == null) {
                return;
            }
            double latitude = resultData.getDouble("latitude");
            double longitude = resultData.getDouble("longitude");
            String addess1 = resultData.getString(Constant.ADDRESS_LINE_1);
            pickUpLatLng = new LatLng(latitude, longitude);
            etPickupLoc.setText(addess1);
            // The old distance belonged to the previous pickup point. Clearing it stops
            // NavigateNextScreen from sending it before the new request finishes.
            tvDistance.setTag(null);
            tvDistance.setText("");
            if (dropLatLng != null) {
                setDistance();
            }
        }
    }

}
