/*
 * Lets the user book an ambulance in three steps: choose pickup and drop points, choose a request
 * type with an optional date and time, then choose a priced vehicle and open the confirmation
 * screen. Points come from a Places autocomplete screen or, for pickup only, from a
 * reverse-geocoding service fed with the current location. Once both points exist, a Distance
 * Matrix request fills the distance fields and the tags on tvDistance and tvDuration. The
 * select-service button checks the inputs and posts the trip to the price endpoint. The response
 * becomes a nested map that drives a bottom-sheet dialog, and the vehicle picked there is saved to
 * preferences and sent on to ConfirmAmbulanceBookingNewFlow. When that screen returns RESULT_OK,
 * this activity passes the result up and closes.
 */
package com.torbedex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.com.g1health.fragments.AmbulanceDatamodel;
import com.com.g1health.fragments.ConfirmAmbulanceBookingNewFlow;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AmbulanceTripPriceVO;
import com.torbedex.service.FetchAddressIntentService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;
import com.torbedex.utils.SharedPreferencesManager;
import com.zenrazo.activitys.TeleHelpActivity;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends LocationActivity, which supplies getLastLocation, the mlocation field and
 * mGoogleApiClient used below. All network callbacks and dialog listeners change this activity's
 * fields directly, so they run on the main thread.
 */
public class AmbulanceNewFlowStartActivity extends LocationActivity {
    private static final String TAG = AmbulanceNewFlowStartActivity.class.getSimpleName();
    private SharedPreferencesManager preferencesManager;
    private TextView etDropLoc, etPickupLoc, tvDistance, tvDuration;
    private ImageView ivDropLoc, ivDropLocCancel, ivPickupLocCancel, ivPickupLoc, backBtn;
    private TextView helpCustomerCare, tvLocateMe, vehicletype;
    /**
     * Holds the four request types built in getRequestType. It is the list shown by
     * showRequestTypes.
     */
    private ArrayList<AmbulanceDatamodel> requestTypeList;
    private TextView tvReqType, switchAmbulancetype, tvDateView, tvtimeview, addTimingView;
    private RelativeLayout requestType;
    private LinearLayout dateTimeView;
    private Dialog dialog;
    /**
     * Position of the chosen request type, 1 to 4 as set in getRequestType. It stays 0 until the
     * user picks one. Value 3 is the scheduled case that needs a date and time.
     */
    private int tvReqTypevalue;
    /**
     * c holds today's date with the picked hour and minute. calendar holds the picked date at
     * midnight. DateOfBirth is the accepted date that seeds the next date picker. getTimings
     * merges c and calendar.
     */
    private Calendar c, calendar, DateOfBirth;
    private Button selServiceBtn;
    private LinearLayout rlDate, rlTime;
    /**
     * distanceTime is in seconds and distanceValue in metres, both from the Distance Matrix
     * "value" fields. They stay 0 until the first successful distance response.
     */
    private long distanceTime, distanceValue;
    /**
     * Trip length in kilometres, derived as distanceValue / 1000.0. It is sent as distanceInKms in
     * the price request.
     */
    private double distanceKMDouble;
    /**
     * Result holder reused by isValidate on each call.
     */
    private boolean value;
    /**
     * Both stay null until a place or a located address is chosen. The cancel icons set them back
     * to null. The distance and price requests need both to be non-null.
     */
    private LatLng pickUpLatLng, dropLatLng;
    private RequestQueue mRequestQueue;
    private AddressResultReceiver mResultReceiver;
    /**
     * LatLng of the last autocomplete result. setPickUpLocality and setDropLocality use it to
     * decide between the address text and the placeholder.
     */
    private LatLng mLatLng;
    /**
     * Tells onActivityResult which field the autocomplete result fills: 1 for pickup, 2 for drop.
     */
    private int locationKey = 0;
    /**
     * Address parts sent with the price request and to the confirmation screen. They are set only
     * from a pickup choice, either through autocomplete components or through
     * AddressResultReceiver.
     */
    private String city = "", subLocality = "", state = "", district = "";
    /**
     * Human-readable distance text from Distance Matrix. It is passed on as the "distanceKM"
     * extra.
     */
    private String distanceKM = "";
    /**
     * Created on the first price request and reused after that, so repeated taps show the same
     * dialog rather than stacking new ones.
     */
    ProgressDialog progressDialog1 = null;
    /**
     * True only when the accepted date is after today. The time picker uses it to skip its "not in
     * the past" check.
     */
    private boolean dateFuture = false;

    /**
     * The three listeners are fields so that each one can put the others back after clearing their
     * groups with the listener detached.
     */
    RadioGroup.OnCheckedChangeListener blsGroupListener;
    RadioGroup.OnCheckedChangeListener alsGroupListener;
    RadioGroup.OnCheckedChangeListener aclsGroupListener;
    /**
     * Normalises both the picked date and today to midnight, so the comparison looks at the
     * calendar day only. The time view is cleared on every pick, so a time must be chosen again
     * after the date changes.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListenerDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

            // calendar is reassigned on every pick, even a rejected one. getTimings reads it
            // later, but only after isValidate has seen a non-empty date text.
            calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);

            // DateOfBirth is non-null here because the rlDate click handler sets it before opening
            // this picker.
            Log.d(TAG, "startDateCal3=" + DateOfBirth.getTime());
            Log.d(TAG, "Calendar.getInstance()=" + Calendar.getInstance().getTime());

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);


            // Today at 00:00:00.000. Example: at 15:40 on 10 March this becomes 10 March 00:00, so
            // picking 10 March compares as equal.
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.set(Calendar.HOUR_OF_DAY, 0);
            calendarNow.set(Calendar.MINUTE, 0);
            calendarNow.set(Calendar.SECOND, 0);
            calendarNow.set(Calendar.MILLISECOND, 0);


            Date now = calendarNow.getTime();
            Date toDate = calendar.getTime();

            tvtimeview.setHint("Select Time");
            tvtimeview.setText("");
            // Three outcomes. A later day is accepted and sets dateFuture to true. An earlier day
            // clears the date and shows a toast. Today is accepted with dateFuture false, so the
            // time picker must then reject past times.
            if (toDate.compareTo(now) > 0) {
                DateOfBirth = calendar;
                tvDateView.setText(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(calendar.getTime()));
                dateFuture = true;
            } else if (toDate.compareTo(now) < 0) {
                tvDateView.setText("");
                tvDateView.setHint("Select Date");
                Toast.makeText(AmbulanceNewFlowStartActivity.this, getString(R.string.text_invalid_date_selection), Toast.LENGTH_SHORT).show();
                dateFuture = false;
            } else if (toDate.compareTo(now) == 0) {
                DateOfBirth = calendar;
                tvDateView.setText(new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(calendar.getTime()));
                dateFuture = false;
            }


        }
    };

    /**
     * Binds the views, starts Places, fills the request-type list and wires every click handler.
     * No network call starts here. The distance request waits until both points exist, and the
     * price request waits for the select-service button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amulance_book_source_desti);
        preferencesManager = SharedPreferencesManager.getInstance(this);

        // Must run before openPlacesActivity builds an Autocomplete intent, because that builder
        // needs Places to be initialised.
        initializePlacesClient();


        // Clears both points so validation and distance checks start from "not chosen".
        pickUpLatLng = null;
        dropLatLng = null;
        helpCustomerCare = findViewById(R.id.helpCustomerCare);
        backBtn = findViewById(R.id.back);
        ivPickupLoc = findViewById(R.id.iv_picup_loc_icon);
        addTimingView = findViewById(R.id.add_timing_view);
        dateTimeView = findViewById(R.id.date_time_view);
        tvDateView = findViewById(R.id.tvdateview);
        tvtimeview = findViewById(R.id.tvtimeview);
        tvReqType = findViewById(R.id.switchreqtype);
        switchAmbulancetype = findViewById(R.id.switchAmbulancetype);
        vehicletype = findViewById(R.id.vehicletype);
        rlDate = findViewById(R.id.rldate);
        rlTime = findViewById(R.id.rltime);
        requestType=findViewById(R.id.requesttype);
        selServiceBtn = findViewById(R.id.sel_service_button);
        ivDropLoc = findViewById(R.id.iv_drop_loc_icon);
        etDropLoc = findViewById(R.id.et_droplocation);
        etPickupLoc = findViewById(R.id.et_pickuplocation);
        ivDropLocCancel = findViewById(R.id.iv_drop_cancel);
        ivPickupLocCancel = findViewById(R.id.iv_picup_cancel);
        tvDistance = findViewById(R.id.tv_distance);
        tvLocateMe = findViewById(R.id.tvLocateMe);
        tvDuration = findViewById(R.id.tv_duration);
        // The Handler is made on the thread running onCreate, the main thread, so onReceiveResult
        // runs there and may touch views.
        mResultReceiver = new AddressResultReceiver(new Handler());
        mRequestQueue = AppVolley.getRequestQueue();
        // Asks the parent for the last location and hands the inherited mlocation to
        // FetchAddressIntentService. The result arrives later in AddressResultReceiver, which sets
        // the pickup point.
        tvLocateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLastLocation();
                startIntentService(mlocation);
            }
        });

        if(savedInstanceState!=null)
        {
            savedInstanceState.getBoolean("resolving_error",false);
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        helpCustomerCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent ambulanceServiceIntent = new Intent(AmbulanceNewFlowStartActivity.this, TeleHelpActivity.class);
                startActivity(ambulanceServiceIntent);
            }
        });
        // Must be created before getRequestType adds to it.
        requestTypeList=new ArrayList<>();
        getRequestType();
        // Opens the date picker at the last accepted date, or at today on first use. The result is
        // handled by mDateSetListenerDate.
        rlDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DateOfBirth == null) {
                    DateOfBirth = Calendar.getInstance();
                }
                DatePickerDialog dialog = new DatePickerDialog(AmbulanceNewFlowStartActivity.this, AlertDialog.THEME_HOLO_LIGHT, mDateSetListenerDate,
                        DateOfBirth.get(Calendar.YEAR), DateOfBirth.get(Calendar.MONTH),
                        DateOfBirth.get(Calendar.DAY_OF_MONTH));
                // Subtracting one second keeps the current moment selectable, so today stays
                // pickable while earlier days are greyed out.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() -1000);
                dialog.show();
            }
        });
        // The picker opens at the current hour and minute in 12-hour mode. The listener checks the
        // choice against now unless the chosen date is a future day.
        rlTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(AmbulanceNewFlowStartActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        Log.d("onTimeSet", "onTimeSet");
                        // c takes today's date, so before() only makes sense when the chosen date
                        // is today. That is why the check also needs !dateFuture.
                        c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, selectedHour);
                        c.set(Calendar.MINUTE, selectedMinute);


                        Calendar calendarNow = Calendar.getInstance();
                        // Example: now is 14:30 and the date is today. Picking 14:00 gives a c
                        // before now, so the time is cleared. Picking 16:00 is shown as "04:00
                        // PM".
                        if (c.before(calendarNow) && !dateFuture) {
                            tvtimeview.setHint("Select Time");
                            tvtimeview.setText("");
                            Toast.makeText(AmbulanceNewFlowStartActivity.this, getString(R.string.text_invalid_time_setion), Toast.LENGTH_SHORT).show();
                        } else {
                            String str = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(c.getTime());
                            tvtimeview.setText(str);
                        }
                    }
                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), false);
                mTimePicker.show();
            }
        });


        // Resetting a point sets its LatLng to null, which makes isValidate fail until a new place
        // is picked. The old distance tags stay on the views.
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
        // The icon and the text field of each point both open the same autocomplete flow. Key 1
        // marks pickup and key 2 marks drop.
        ivPickupLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLocation(1);
            }
        });

        etPickupLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLocation(1);

            }
        });
        etDropLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLocation(2);

            }
        });
        ivDropLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLocation(2);
            }
        });

        // Logs an analytics event, then validates. Only a fully valid form, with a device online,
        // queues the price request.
        selServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(AmbulanceNewFlowStartActivity.this, "BOOK_AMBULANCE_SELECT_SERVICE_CLICKED");
                if (isValidate()) {


                    // isValidate returning true guarantees both LatLngs are non-null here.
                    double pickupLat = pickUpLatLng.latitude;
                    double pickUpLng = pickUpLatLng.longitude;
                    double dropupLat = dropLatLng.latitude;
                    double dropupLng = dropLatLng.longitude;
                    // Form parameters for the price endpoint, returned through getParams. The
                    // distance and duration come from the last successful distance response, and
                    // are still 0 if none has arrived.
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("startLocationLat", String.valueOf(pickupLat));
                    params.put("startLocationLon", String.valueOf(pickUpLng));
                    params.put("destinationLocationLat", String.valueOf(dropupLat));
                    params.put("destinationLocationLon", String.valueOf(dropupLng));
                    params.put("ambulanceRequestType", String.valueOf(tvReqTypevalue));
                    params.put("city", city);
                    params.put("district", district);
                    params.put("state", state);
                    // Example: a distanceValue of 12345 metres gives distanceKMDouble 12.345,
                    // which AppUtil then formats with two decimals.
                    params.put("distanceInKms", AppUtil.getTwoDigitDecimalValue(distanceKMDouble));
                    params.put("durationInSecs", String.valueOf(distanceTime));

                    // When offline, only a toast is shown and no progress dialog opens, because
                    // getAmbulanceTypePrices, which shows it, is not called.
                    if (AppUtil.isOnline(AmbulanceNewFlowStartActivity.this)) {
                        mRequestQueue.add(getAmbulanceTypePrices(params));
                    } else {
                        AppUtil.showToast(AmbulanceNewFlowStartActivity.this, getString(R.string.network_error));
                    }
                }
            }
        });

        // Any exception while building the request-type dialog is printed, and the screen keeps
        // running.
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
    }


    /**
     * Saves the chosen category and vehicle to preferences, then passes the trip to the
     * confirmation screen. The tvDistance and tvDuration tags are set only by a successful
     * distance response; without them a toast asks for the locations again and nothing opens.
     */
    public void NavigateNextScreenNewFlow(int vehicleType, String categoryTypeName, int categoryType, boolean isAcSelected) {
        // Preferences are written before the distance-tag check below. So even when navigation
        // stops, the chosen category and vehicle are already saved.
        preferencesManager.setCategoryTypeID(categoryType);
        preferencesManager.setCategoryTypeName(categoryTypeName);
        preferencesManager.setVehicleTypeID(vehicleType);
        Intent mAmbulanceBookingSent = new Intent(AmbulanceNewFlowStartActivity.this, ConfirmAmbulanceBookingNewFlow.class);
        mAmbulanceBookingSent.putExtra("PLOCATION", etPickupLoc.getText().toString().trim());
        mAmbulanceBookingSent.putExtra("DLOCATION", etDropLoc.getText().toString().trim());
        mAmbulanceBookingSent.putExtra("PLATLANG", pickUpLatLng);
        mAmbulanceBookingSent.putExtra("DLATLANG", dropLatLng);
        mAmbulanceBookingSent.putExtra("REQTYPE", tvReqTypevalue);
        mAmbulanceBookingSent.putExtra("AMBULANCETYPE", categoryType);
        mAmbulanceBookingSent.putExtra("VEHICLE_TYPE_ID", vehicleType);
        mAmbulanceBookingSent.putExtra("AMBULANCETYPE_AC", isAcSelected);
        if (tvDistance.getTag() == null || tvDuration.getTag() == null) {
            AppUtil.showToast(this, "Distance not available, please select the locations again");
            return;
        }
        int distance = (int) tvDistance.getTag();
        // DISTANCE carries the long field distanceValue in metres, not the int read from the tag.
        // DURATION carries the tag's int seconds.
        mAmbulanceBookingSent.putExtra("DISTANCE", distanceValue);
        int duration = (int) tvDuration.getTag();
        mAmbulanceBookingSent.putExtra("DURATION", duration);
        mAmbulanceBookingSent.putExtra("distanceKM", distanceKM);
        mAmbulanceBookingSent.putExtra("city", city);
        mAmbulanceBookingSent.putExtra("subLocality", subLocality);
        mAmbulanceBookingSent.putExtra("district", district);
        mAmbulanceBookingSent.putExtra("state", state);
        mAmbulanceBookingSent.putExtra("distanceTime", distanceTime);
        // Only request type 3 sends TIMINGS. For it, isValidate has already required both date and
        // time, so calendar and c are set.
        if (tvReqTypevalue == 3) {
            mAmbulanceBookingSent.putExtra("TIMINGS", getTimings());
        }
        // Request code 1 is handled in onActivityResult: RESULT_OK there closes this screen as
        // well.
        startActivityForResult(mAmbulanceBookingSent, 1);
    }

    /**
     * Builds a bottom sheet with three radio groups (BLS, ALS, ACLS) and their prices, plus an AC
     * switch for BLS. The groups act as one choice, and "proceed" checks the picked vehicle's
     * price before moving on. It expects the map built in getAmbulanceTypePrices, with BLS holding
     * "AC" and "NonAC" lists of at least three entries each in small, medium, large order.
     */
    private void ShowAmbulanceTypesPopUp(HashMap<String, HashMap<String, List<AmbulanceDatamodel>>> mAmbulanceTypes) {
        final Dialog searchDialog = new Dialog(this);
        searchDialog.setCancelable(true);

        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.setContentView(R.layout.ambulance_new_flow_prices);
        // Uses the bottom-sheet animation style and full width, so the plain Dialog slides in like
        // a sheet.
        searchDialog.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;
        searchDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);


        TextView proceedToBook = searchDialog.findViewById(R.id.proceedToBook);


        TextView blsSmallPrice = searchDialog.findViewById(R.id.blsSmallPrice);
        TextView blsMediumPrice = searchDialog.findViewById(R.id.blsMediumPrice);
        TextView blsLargePrice = searchDialog.findViewById(R.id.blsLargePrice);

        TextView alsLargePrice = searchDialog.findViewById(R.id.alsLargePrice);
        TextView alsMediumPrice = searchDialog.findViewById(R.id.alsMediumPrice);

        TextView aclsLargePrice = searchDialog.findViewById(R.id.aclsLargePrice);


        RadioGroup blsRadioGroup = searchDialog.findViewById(R.id.blsRadioGroup);
        RadioGroup alsRadioGroup = searchDialog.findViewById(R.id.alsRadioGroup);
        RadioGroup aclsRadioGroup = searchDialog.findViewById(R.id.aclsRadioGroup);

         // Makes the three groups behave as one set. Checking in any group clears the other two.
         // Each listener is detached before clearCheck, because clearCheck fires onCheckedChanged
         // itself, which would clear the group the user just picked. It is then put back. The
         // listeners read the fields when they run, so assigning them in this order is fine.
         aclsGroupListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (blsRadioGroup.getCheckedRadioButtonId() != -1) {
                    blsRadioGroup.setOnCheckedChangeListener(null);
                    blsRadioGroup.clearCheck();     //clear the second RadioGroup!
                    blsRadioGroup.setOnCheckedChangeListener(blsGroupListener);
                }
                if (alsRadioGroup.getCheckedRadioButtonId() != -1) {
                    alsRadioGroup.setOnCheckedChangeListener(null);
                    alsRadioGroup.clearCheck();     //clear the second RadioGroup!
                    alsRadioGroup.setOnCheckedChangeListener(alsGroupListener);
                }

            }
        };
         alsGroupListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (blsRadioGroup.getCheckedRadioButtonId() != -1) {
                    blsRadioGroup.setOnCheckedChangeListener(null);
                    blsRadioGroup.clearCheck();     //clear the second RadioGroup!
                    blsRadioGroup.setOnCheckedChangeListener(blsGroupListener);
                }
                if (aclsRadioGroup.getCheckedRadioButtonId() != -1) {
                    aclsRadioGroup.setOnCheckedChangeListener(null);
                    aclsRadioGroup.clearCheck();     //clear the second RadioGroup!
                    aclsRadioGroup.setOnCheckedChangeListener(aclsGroupListener);
                }
            }
        };
         blsGroupListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (alsRadioGroup.getCheckedRadioButtonId() != -1) {
                    alsRadioGroup.setOnCheckedChangeListener(null);
                    alsRadioGroup.clearCheck();     //clear the second RadioGroup!
                    alsRadioGroup.setOnCheckedChangeListener(alsGroupListener);
                }
                if (aclsRadioGroup.getCheckedRadioButtonId() != -1) {
                    aclsRadioGroup.setOnCheckedChangeListener(null);
                    aclsRadioGroup.clearCheck();     //clear the second RadioGroup!
                    aclsRadioGroup.setOnCheckedChangeListener(aclsGroupListener);
                }
            }
        };

        // Attached only after all three listener fields are assigned, so any reattach call inside
        // a listener finds a non-null listener.
        blsRadioGroup.setOnCheckedChangeListener(blsGroupListener);
        alsRadioGroup.setOnCheckedChangeListener(alsGroupListener);
        aclsRadioGroup.setOnCheckedChangeListener(aclsGroupListener);


        Switch BLSACSwitch = searchDialog.findViewById(R.id.BLSACSwitch);

        // BLS opens in non-AC mode to match the switch's unchecked state. A price of 0 means the
        // vehicle size is not offered and is shown as not available.
        List<AmbulanceDatamodel> mNonACList = mAmbulanceTypes.get("BLS").get("NonAC");
        if (mNonACList.get(0).getAcPrice() != 0) {
            blsSmallPrice.setText(getString(R.string.indian_rupee_symbol) + " " + mNonACList.get(0).getAcPrice());
        } else {
            blsSmallPrice.setText(getString(R.string.text_not_available));
        }
        if (mNonACList.get(1).getAcPrice() != 0) {
            blsMediumPrice.setText(getString(R.string.indian_rupee_symbol) + " " + mNonACList.get(1).getAcPrice());
        } else {
            blsMediumPrice.setText(getString(R.string.text_not_available));
        }
        if (mNonACList.get(2).getAcPrice() != 0) {
            blsLargePrice.setText(getString(R.string.indian_rupee_symbol) + " " + mNonACList.get(2).getAcPrice());
        } else {
            blsLargePrice.setText(getString(R.string.text_not_available));
        }


        // ALS prices are placed by vehicle type rather than by index: type 3 goes to large and
        // type 2 to medium. Other types have no view here, and a view with no matching entry keeps
        // its layout text.
        if (mAmbulanceTypes.containsKey("ALS")) {
            if (mAmbulanceTypes.get("ALS").containsKey("AC")) {
                List<AmbulanceDatamodel> mACList = mAmbulanceTypes.get("ALS").get("AC");
                for (int i = 0; i < mACList.size(); i++) {
                    if (mACList.get(i).getType() == 3) {
                        if (mACList.get(i).getAcPrice() != 0) {
                            alsLargePrice.setText(getString(R.string.indian_rupee_symbol) + " " + mACList.get(i).getAcPrice());
                        } else {
                            alsLargePrice.setText(getString(R.string.text_not_available));
                        }
                    } else if (mACList.get(i).getType() == 2) {
                        if (mACList.get(i).getAcPrice() != 0) {
                            alsMediumPrice.setText(getString(R.string.indian_rupee_symbol) + " " + mACList.get(i).getAcPrice());
                        } else {
                            alsMediumPrice.setText(getString(R.string.text_not_available));
                        }
                    }
                }
            }

        }


        // ACLS shows only the large vehicle, type 3.
        if (mAmbulanceTypes.containsKey("ACLS")) {
            if (mAmbulanceTypes.get("ACLS").containsKey("AC")) {
                List<AmbulanceDatamodel> mACList = mAmbulanceTypes.get("ACLS").get("AC");
                for (int i = 0; i < mACList.size(); i++) {
                    if (mACList.get(i).getType() == 3) {
                        if (mACList.get(i).getAcPrice() != 0) {
                            aclsLargePrice.setText(getString(R.string.indian_rupee_symbol) + " " + mACList.get(i).getAcPrice());
                        } else {
                            aclsLargePrice.setText(getString(R.string.text_not_available));
                        }
                    }
                }
            }

        }

        // Switches the three BLS price labels between the "AC" and "NonAC" lists. The proceed
        // handler reads the same switch state to pick the price list.
        BLSACSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    List<AmbulanceDatamodel> mACList = mAmbulanceTypes.get("BLS").get("AC");

                    if (mACList.get(0).getAcPrice() != 0) {
                        blsSmallPrice.setText(getString(R.string.indian_rupee_symbol) + " " + mACList.get(0).getAcPrice());
                    } else {
                        blsSmallPrice.setText(getString(R.string.text_not_available));
                    }
                    if (mACList.get(1).getAcPrice() != 0) {
                        blsMediumPrice.setText(getString(R.string.indian_rupee_symbol) + " " + mACList.get(1).getAcPrice());
                    } else {
                        blsMediumPrice.setText(getString(R.string.text_not_available));
                    }
                    if (mACList.get(2).getAcPrice() != 0) {
                        blsLargePrice.setText(getString(R.string.indian_rupee_symbol) + " " + mACList.get(2).getAcPrice());
                    } else {
                        blsLargePrice.setText(getString(R.string.text_not_available));
                    }
                } else {
                    List<AmbulanceDatamodel> mNonACList = mAmbulanceTypes.get("BLS").get("NonAC");
                    if (mNonACList.get(0).getAcPrice() != 0) {
                        blsSmallPrice.setText(getString(R.string.indian_rupee_symbol) + " " + mNonACList.get(0).getAcPrice());
                    } else {
                        blsSmallPrice.setText(getString(R.string.text_not_available));
                    }
                    if (mNonACList.get(1).getAcPrice() != 0) {
                        blsMediumPrice.setText(getString(R.string.indian_rupee_symbol) + " " + mNonACList.get(1).getAcPrice());
                    } else {
                        blsMediumPrice.setText(getString(R.string.text_not_available));
                    }
                    if (mNonACList.get(2).getAcPrice() != 0) {
                        blsLargePrice.setText(getString(R.string.indian_rupee_symbol) + " " + mNonACList.get(2).getAcPrice());
                    } else {
                        blsLargePrice.setText(getString(R.string.text_not_available));
                    }

                }


            }
        });

        // Reads the checked button in each group. Because of the shared listeners, at most one
        // group is checked, so the last matching block decides. Each button's tag holds its
        // vehicle type as an integer string, and the category codes follow the mapping in the
        // price parser: BLS 2, ALS 1, ACLS 3.
        proceedToBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean acSelected=false;
                int vehicleType=0,categoryType=0,position=0;
                String categoryTypeName="";
                double price=0.0;
                // getCheckedRadioButtonId returns the checked button's view id, or -1 when none is
                // checked. The id is used to find the button and read its tag.
                if(blsRadioGroup.getCheckedRadioButtonId()!=-1)
                {

                    position=blsRadioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton=searchDialog.findViewById(position);

                    vehicleType=Integer.parseInt(radioButton.getTag().toString());
                    if(BLSACSwitch.isChecked())
                    {
                        acSelected=true;
                        List<AmbulanceDatamodel> mACList = mAmbulanceTypes.get("BLS").get("AC");
                        // Looks up the price by vehicle type, not by list position, so a missing
                        // size yields 0.0.
                        price=getSelectedPrice(mACList,vehicleType);
                    }else{
                        acSelected=false;
                        List<AmbulanceDatamodel> mNonACList = mAmbulanceTypes.get("BLS").get("NonAC");
                        price=getSelectedPrice(mNonACList,vehicleType);
                    }
                    categoryType=2;
                    categoryTypeName="BLS";
                }
                if(alsRadioGroup.getCheckedRadioButtonId()!=-1)
                {
                    position=alsRadioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton=searchDialog.findViewById(position);

                    vehicleType=Integer.parseInt(radioButton.getTag().toString());
                    categoryType=1;
                    acSelected=true;
                    categoryTypeName="ALS";
                    List<AmbulanceDatamodel> mACList = mAmbulanceTypes.get("ALS").get("AC");
                    price=getSelectedPrice(mACList,vehicleType);
                }

                if(aclsRadioGroup.getCheckedRadioButtonId()!=-1)
                {
                    position=aclsRadioGroup.getCheckedRadioButtonId();
                    RadioButton radioButton=searchDialog.findViewById(position);

                    vehicleType=Integer.parseInt(radioButton.getTag().toString());
                    categoryTypeName="ACLS";
                    categoryType=3;
                    acSelected=true;
                    List<AmbulanceDatamodel> mACList = mAmbulanceTypes.get("ACLS").get("AC");
                    price=getSelectedPrice(mACList,vehicleType);
                }

                // Nothing checked leaves vehicleType and categoryType at 0, which gives the
                // selection toast. A checked vehicle with no price entry, or a zero price, gives
                // the availability toast.
                if(vehicleType==0 || categoryType==0 || TextUtils.isEmpty(categoryTypeName))
                {
                    AppUtil.showToast(AmbulanceNewFlowStartActivity.this, "Please Select Ambulance Type");

                }else if(price==0.0)
                {
                    AppUtil.showToast(AmbulanceNewFlowStartActivity.this, "Ambulance Type Not Available");
                }
                else{
                    NavigateNextScreenNewFlow(vehicleType,categoryTypeName,categoryType,acSelected);
                    // The sheet is dismissed even when NavigateNextScreenNewFlow returns early
                    // because the distance tags are missing.
                    searchDialog.dismiss();
                }


            }
        });

        // The air-ambulance row does not book anything. It shows a non-cancellable prompt whose
        // positive button logs an event and starts a call through AppUtil.callNew.
        LinearLayout airAmbulanceLayout = searchDialog.findViewById(R.id.air_ambulance);

        airAmbulanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(AmbulanceNewFlowStartActivity.this, "AIR_AMB_CLICKED");
                AlertDialog.Builder builder = new AlertDialog.Builder(AmbulanceNewFlowStartActivity.this);
                builder.setCancelable(false);
                builder.setMessage("You can reach our customer care for more details, Contact Number: +91-5550100100");
                builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        BaseLogAnalyticsEvents.createCustomEvent(AmbulanceNewFlowStartActivity.this, "AIR_AMB_CALL_CLICKED");
                        AppUtil.callNew(AmbulanceNewFlowStartActivity.this, "+91-5550100100");
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BaseLogAnalyticsEvents.createCustomEvent(AmbulanceNewFlowStartActivity.this, "AIR_AMB_CALL_CANCEL");
                        dialogInterface.cancel();
                    }
                });
                builder.create().show();
            }
        });

        searchDialog.show();

    }

    /**
     * Linear search for the first entry whose type equals vehicleType. It returns 0.0 when none
     * matches, which the caller treats as not available. Example: with entries of types 1 and 3
     * and vehicleType 2, the result is 0.0.
     */
    private double getSelectedPrice(List<AmbulanceDatamodel> mACList,int vehicleType) {

        double price=0.0;

        for(int i=0;i<mACList.size();i++)
        {
            AmbulanceDatamodel datamodel=mACList.get(i);

            if(datamodel.getType()==vehicleType)
            {
                price=datamodel.getAcPrice();
                break;
            }
        }

        return price;


    }


    /**
     * Shows the progress dialog while the request is being built, so the caller must queue the
     * request right away. Both listeners dismiss the dialog. The body is the form map from
     * getParams, and headers come from AppUtil.addHeadersForApp on top of Volley's defaults.
     */
    private StringRequest getAmbulanceTypePrices(final Map<String, String> params) {
        // The first call creates the dialog, which appears to come back already showing. Later
        // calls reuse it and call show() again.
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(AmbulanceNewFlowStartActivity.this, "Loading ...");
        } else {
            progressDialog1.show();
        }
        String url = "https://www.clinic-portal.example/rest/ambulanceTrip/ambulanceTotalPrice";
        Log.d(TAG, "URL \n" + url);
        // POST with a form-encoded body, because getParams is overridden and getBody is not.
        StringRequest bAmbulance = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing, so a parse failure caught below
                        // leaves no spinner on screen.
                        if (progressDialog1.isShowing()) {
                            progressDialog1.dismiss();
                        }
                        Log.d(TAG, "RESPONSE \n" + response);
                        try {
                            Type integrationPriceVO = new TypeToken<Collection<AmbulanceTripPriceVO>>() {
                            }.getType();
                            // Gson reads the JSON array into a list of AmbulanceTripPriceVO. The
                            // TypeToken keeps the generic element type that erasure would
                            // otherwise lose.
                            ArrayList<AmbulanceTripPriceVO> integrationPriceVOs = AppUtil.getGson().fromJson(response, integrationPriceVO);
                            HashMap<String, HashMap<String,List<AmbulanceDatamodel>>> mAmbulanceTypes=new HashMap<>();

                            HashMap<String,List<AmbulanceDatamodel>> mACMap=new HashMap<>();
                            List<AmbulanceDatamodel> mBLSACList=new ArrayList<>();
                            List<AmbulanceDatamodel> mBLSNONACList=new ArrayList<>();

                            HashMap<String,List<AmbulanceDatamodel>> mALSMap=new HashMap<>();
                            List<AmbulanceDatamodel> mALSACList=new ArrayList<>();

                            HashMap<String,List<AmbulanceDatamodel>> mACLSMap=new HashMap<>();
                            List<AmbulanceDatamodel> mACLSACList=new ArrayList<>();

                            // A null or empty list shows the pricing-not-found toast and opens no
                            // sheet.
                            if (integrationPriceVOs != null && integrationPriceVOs.size() > 0) {
                                for (int i = 0; i < integrationPriceVOs.size(); i++) {

                                    // Only entries with facility id 0 are grouped. Id -1 carries a
                                    // server message. Other ids are skipped.
                                    if (integrationPriceVOs.get(i).getFacilityId() == 0) {
                                         AmbulanceDatamodel datamodel;
                                        // ambulance type: 1 = ALS, 2 = BLS, 3 = ACLS
                                        switch (integrationPriceVOs.get(i).getAmbulanceType()) {

                                            case 1:
                                            if (integrationPriceVOs.get(i).isAC()) {

                                                    // The vehicle type picks the size label and keeps
                                                    // the same number as the model's type, which
                                                    // getSelectedPrice and the ALS and ACLS label code
                                                    // match against.
                                                    switch (integrationPriceVOs.get(i).getVehicleType()) {
                                                        case 1:
                                                            datamodel = new AmbulanceDatamodel("SMALL", 1, integrationPriceVOs.get(i).getPrice());
                                                            break;
                                                        case 2:
                                                            datamodel = new AmbulanceDatamodel("MEDIUM", 2, integrationPriceVOs.get(i).getPrice());
                                                            break;
                                                        case 3:
                                                            datamodel = new AmbulanceDatamodel("LARGE", 3, integrationPriceVOs.get(i).getPrice());
                                                            break;
                                                        default:
                                                            datamodel =null;
                                                    }

                                                    // Only AC entries are collected for ALS. Non-AC ALS
                                                    // entries are dropped, since the sheet has no non-AC
                                                    // ALS row.
                                                    mALSACList.add(datamodel);
                                                }
                                                break;
                                            case 2:
                                                if (integrationPriceVOs.get(i).isAC()) {

                                                    switch (integrationPriceVOs.get(i).getVehicleType()) {

                                                        case 1:
                                                            datamodel = new AmbulanceDatamodel("SMALL", 1, integrationPriceVOs.get(i).getPrice());
                                                            break;
                                                        case 2:
                                                            datamodel = new AmbulanceDatamodel("MEDIUM", 2, integrationPriceVOs.get(i).getPrice());
                                                            break;
                                                        case 3:
                                                            datamodel = new AmbulanceDatamodel("LARGE", 3, integrationPriceVOs.get(i).getPrice());
                                                            break;
                                                        default:

                                                            datamodel =null;
                                                    }
                                                    // BLS is the only category split into AC and non-AC
                                                    // lists. The BLS switch toggles between these two
                                                    // lists.
                                                    mBLSACList.add(datamodel);
                                                } else {

                                                    switch (integrationPriceVOs.get(i).getVehicleType()) {
                                                        case 1:
                                                            datamodel = new AmbulanceDatamodel("SMALL", 1, integrationPriceVOs.get(i).getPrice());
                                                            break;
                                                        case 2:
                                                            datamodel = new AmbulanceDatamodel("MEDIUM", 2, integrationPriceVOs.get(i).getPrice());
                                                            break;
                                                        case 3:
                                                            datamodel = new AmbulanceDatamodel("LARGE", 3, integrationPriceVOs.get(i).getPrice());
                                                            break;
                                                        default:

                                                            datamodel =null;

                                                    }
                                                    mBLSNONACList.add(datamodel);

                                                }
                                                break;
                                            case 3:
                                                if (integrationPriceVOs.get(i).isAC()) {

                                                    switch (integrationPriceVOs.get(i).getVehicleType()) {

                                                        case 1:
                                                            datamodel = new AmbulanceDatamodel("SMALL", 1, integrationPriceVOs.get(i).getPrice());
                                                            break;
                                                        case 2:
                                                            datamodel = new AmbulanceDatamodel("MEDIUM", 2, integrationPriceVOs.get(i).getPrice());
                                                            break;
                                                        case 3:
                                                            datamodel = new AmbulanceDatamodel("LARGE", 3, integrationPriceVOs.get(i).getPrice());
                                                            break;
                                                        default:

                                                            datamodel =null;
                                                    }
                                                    // Only AC entries are collected for ACLS.
                                                    mACLSACList.add(datamodel);
                                                }

                                                break;

                                        }
                                    } else if (integrationPriceVOs.get(i).getFacilityId() == -1) {
                                        // Shows the server message in a dialog that can't be
                                        // cancelled. Its OK button closes this activity.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AmbulanceNewFlowStartActivity.this);
                                        builder.setCancelable(false);
                                        builder.setMessage(integrationPriceVOs.get(i).getMessage());
                                        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.cancel();
                                                finish();
                                            }
                                        });
                                        builder.create().show();
                                        // This break leaves the for loop, not the switch, so
                                        // entries after the -1 entry are not read. The code below
                                        // still builds the maps and opens the sheet.
                                        break;

                                    }


                                }

                                // The map shape the sheet reads: BLS maps to AC and NonAC lists,
                                // while ALS and ACLS map to an AC list each. All keys are present
                                // even when a list is empty.
                                mACMap.put("AC",mBLSACList);
                                mACMap.put("NonAC",mBLSNONACList);
                                mAmbulanceTypes.put("BLS",mACMap);

                                mALSMap.put("AC",mALSACList);
                                mAmbulanceTypes.put("ALS",mALSMap);

                                mACLSMap.put("AC",mACLSACList);
                                mAmbulanceTypes.put("ACLS",mACLSMap);




                                // Runs inside the try, so an index or null error while filling the
                                // sheet is caught and printed, and no sheet appears.
                                ShowAmbulanceTypesPopUp(mAmbulanceTypes);


                            } else {
                                AppUtil.showToast(getApplicationContext(), getResources().getString(R.string.text_pricing_details_not_found));
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            // With a response, only status 503 gets its own dialog, and other codes just close the
            // spinner. Without any response, such as a timeout or no connection, the general error
            // dialog is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(AmbulanceNewFlowStartActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(AmbulanceNewFlowStartActivity.this, error);
                }
            }
        }) {
            // Returns the map built in the select-service handler. Volley encodes it as the form
            // body.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            // Adds the app's headers on top of Volley's defaults through AppUtil.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(AmbulanceNewFlowStartActivity.this, super.getHeaders());
            }

        };

        // Allows a 15 second socket timeout per attempt, with Volley's default retry count and
        // backoff.
        bAmbulance.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        return bAmbulance;
    }


    /**
     * Merges the day from calendar with the hour and minute from c into one string using the
     * date_format3 resource. Example: a date of 12 March and a time of 16:30 give 12 March 16:30
     * in that format. Both calendars must already be set.
     */
    private String getTimings() {
        calendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));

        return new SimpleDateFormat(getString(R.string.date_format3), Locale.ENGLISH).format(calendar.getTime());
    }


    /**
     * Checks in order: pickup, then drop, then request type, then date and time for scheduled
     * requests. The first failure shows its toast and returns false, so only one message appears
     * per tap.
     */
    private boolean isValidate() {
        value = true;
        if (pickUpLatLng == null) {
            AppUtil.showToast(this, "Please Select Pickup Location");
            value = false;
        } else if (dropLatLng == null) {
            AppUtil.showToast(this, "Please Select Drop Location");
            value = false;
        } else if (tvReqType.getText().toString().isEmpty()) {
            AppUtil.showToast(this, "Please Select Request Type");
            value = false;

        } else if (!tvReqType.getText().toString().isEmpty()) {
            // Date and time are required only for "Non-Emergency" with position 3. Both come from
            // the same list item, so they agree. An empty text means the picker was never used, or
            // the last pick was rejected.
            if (tvReqType.getText().toString().equalsIgnoreCase("Non-Emergency")) {
                if (tvReqTypevalue == 3) {
                    if (tvDateView.getText().toString().isEmpty() || tvtimeview.getText().toString().isEmpty()) {
                        AppUtil.showToast(this, "Please Select Date and Time");
                        value = false;
                    }
                }
            }
        }
        return value;
    }


    /**
     * Shows a list dialog of request types. The dialog is kept in the field so the adapter's row
     * click can dismiss it after recording the choice.
     */
    public void showRequestTypes(String tittle, ArrayList<AmbulanceDatamodel> items) {


        // Each call makes a new Dialog and replaces the field. Only the one most recently shown is
        // dismissed by a row click.
        dialog = new Dialog(this);
        final LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_main, null);

        ListView lvDetails = view.findViewById(R.id.custom_list);
        TextView textView = view.findViewById(R.id.mem);
        textView.setText(tittle);

        TextView addMem = view.findViewById(R.id.member_add);
        // The shared dialog layout's add-member control has no use here, so it is hidden.
        addMem.setVisibility(View.GONE);

        CustomListAdapterDialog pAdapter = new CustomListAdapterDialog(this, items, tittle);
        lvDetails.setAdapter(pAdapter);

        dialog.setContentView(view);
        dialog.show();


    }


    /**
     * List adapter for the request-type dialog. Each row shows a type's name, and tapping it
     * writes the choice back into this activity's fields.
     */
    public class CustomListAdapterDialog extends BaseAdapter {

        private ArrayList<AmbulanceDatamodel> Data = new ArrayList<AmbulanceDatamodel>();
        private LayoutInflater l_Inflater;

        /**
         * Keeps a reference to the caller's list rather than a copy, so the rows reflect that
         * list.
         */
        public CustomListAdapterDialog(Context context, ArrayList<AmbulanceDatamodel> results, String tag) {
            Data = results;

            l_Inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return Data.size();
        }

        public Object getItem(int position) {
            return Data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through a ViewHolder kept in the view's tag, so findViewById runs only
         * when a row is first inflated. The click listener is set again on each bind so it
         * captures the current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = l_Inflater.inflate(R.layout.custom_spinner_items, null);
                holder = new ViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.mName);
                holder.iv_proView = convertView.findViewById(R.id.mImage);

                // The shared row layout has an image slot that request types don't use.
                holder.iv_proView.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(Data.get(position).getName());

            // Records the name for validation and the position for the request and TIMINGS logic.
            // The date and time section is shown only for position 3.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    BaseLogAnalyticsEvents.createCustomEvent(AmbulanceNewFlowStartActivity.this, "BOOK_AMBULANCE_REQUEST_TYPE_SELECTED");
                    System.out.println("Profile Dataaaa::::" + Data.get(position).getName());
                    tvReqType.setText(Data.get(position).getName());
                    tvReqTypevalue = Data.get(position).getPosition();
                    // Hiding the section leaves any earlier date and time text in place.
                    // isValidate ignores it for types other than 3.
                    if (Data.get(position).getPosition() == 3) {
                        dateTimeView.setVisibility(View.VISIBLE);
                        addTimingView.setVisibility(View.VISIBLE);

                    } else {
                        dateTimeView.setVisibility(View.GONE);
                        addTimingView.setVisibility(View.GONE);

                    }
                    dialog.dismiss();
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView iv_proView;
            TextView nameView;
        }
    }


    /**
     * Reads the Places key from resources and initialises the Places SDK once per process. If the
     * key resource is empty, a toast is shown and initialisation is skipped.
     */
    private void initializePlacesClient() {
        String apiKey = getString(R.string.API_KEY);

        if (apiKey.equals("")) {
            Toast.makeText(this, getString(R.string.error_api_key), Toast.LENGTH_LONG).show();
            return;
        }
        // Initialize the SDK
        if(!Places.isInitialized()) {
            // isInitialized prevents a second initialisation when this activity is created again
            // in the same process.
            Places.initialize(getApplicationContext(), apiKey);

        }

        // Create a new Places client instance
        Places.createClient(this);
    }

    /**
     * Stores which field the result belongs to before launching the picker, because
     * onActivityResult only receives the request code.
     */
    private void selectLocation(int i) {

        locationKey = i;
        openPlacesActivity();
    }


    private void openPlacesActivity() {
        // Requests every Place field, which includes the LatLng, address and address components
        // read in onActivityResult.
        List<Place.Field> fields = Arrays.asList(Place.Field.values());
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        // 1208: location search result
        startActivityForResult(intent, 1208);
    }


    /**
     * Routes results by request code: 1208 is the place picker, 1 is the confirmation screen, 1001
     * is Google API error resolution, and 2324 only logs the outcome of the settings check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult" + requestCode + " " + resultCode);
        switch (requestCode) {
            case 2324: // location settings check
                Log.d(TAG, "REQUEST_CHECK_SETTINGS");
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        Log.d(TAG, "ALL REQUIRED CHANGES ARE MADE");
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Log.d(TAG, "USER WAS ASKED TO CHANGE SETTING,BUT CHOOSE NOT TO");
                        break;
                    default:
                        break;
                }
                break;
            case 1208: // location search result
                // A cancelled or failed search changes nothing, so earlier choices stay.
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "REQUEST_CODE_LOCATION_SEARCH_RESULT");
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    android.util.Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                    LatLng latLonhh = place.getLatLng();
                    mLatLng = latLonhh;
                    // Pickup also fills city, district and state from the address components,
                    // while drop sets only its point and text. The address texts also call the
                    // distance request once both points exist.
                    if (locationKey == 1) {
                        pickUpLatLng = mLatLng;
                        setPickUpLocality(place.getAddress());
                        BaseLogAnalyticsEvents.createCustomEvent(AmbulanceNewFlowStartActivity.this, "BOOK_AMBULANCE_PICKUP_LOCATION_SELECTED");

                        AddressComponents addressComponents = place.getAddressComponents();

                        // Scans every component. A later component of the same type overwrites an
                        // earlier one, and a type not found keeps the value from an earlier
                        // pickup.
                        for (int i = 0; i < addressComponents.asList().size(); i++) {
                            if (addressComponents.asList().get(i).getTypes().contains("locality") &&
                                    addressComponents.asList().get(i).getTypes().contains("political")) {
                                city = addressComponents.asList().get(i).getName();
                            }
                            if (addressComponents.asList().get(i).getTypes().contains("administrative_area_level_2") &&
                                    addressComponents.asList().get(i).getTypes().contains("political")) {
                                district = addressComponents.asList().get(i).getName();
                            }
                            if (addressComponents.asList().get(i).getTypes().contains("administrative_area_level_1") &&
                                    addressComponents.asList().get(i).getTypes().contains("political")) {
                                state = addressComponents.asList().get(i).getName();
                            }
                        }


                    } else if (locationKey == 2) {
                        // The drop choice leaves city, district and state unchanged, so the price
                        // request uses the pickup's values.
                        dropLatLng = mLatLng;
                        setDropLocality(place.getAddress());
                        BaseLogAnalyticsEvents.createCustomEvent(AmbulanceNewFlowStartActivity.this, "BOOK_AMBULANCE_DROP_LOCATION_SELECTED");
                    }

                }


                break;

            case 1: // booking confirmation screen
                // Passes RESULT_OK up to whatever started this activity and closes it once the
                // booking is confirmed. Other results keep the user here.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            case 1001: // Google API client error resolution
                // Reconnects only if the client is neither connecting nor connected, so a
                // connection already in progress is not started twice.
                if (resultCode == RESULT_OK) {
                    if (!mGoogleApiClient.isConnecting() &&
                            !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
                break;


            default:
                break;
        }
    }

    /**
     * Shows the chosen address, or the placeholder when no LatLng came back, then starts the
     * distance request if the drop point is also set.
     */
    private void setPickUpLocality(String pickuploc) {
        if (mLatLng == null) {
            etPickupLoc.setText(getString(R.string.sel_locality));
        } else {
            etPickupLoc.setText(pickuploc);
            Log.e(TAG, "LOCATION:::::P" + pickUpLatLng);
        }
        // Picking pickup first does nothing more. The distance is fetched when the second point
        // arrives, whichever point that is.
        if (pickUpLatLng != null && dropLatLng != null) {
            Log.e(TAG, "LOCATION:::::setPickUpLocality" + dropLatLng);
            setDistance();
        }
    }

    /**
     * Starts the distance request only when both points are set, and otherwise asks for them. The
     * callers in this file check both points before calling.
     */
    private void setDistance() {
        if (pickUpLatLng != null && dropLatLng != null) {
            setDistanceandTime(pickUpLatLng, dropLatLng);
        } else {
            AppUtil.showToast(this, "Please Select Pickup and drop Locations");
        }
    }


    /**
     * Positions 1 to 4 become tvReqTypevalue and the ambulanceRequestType parameter. Position 3
     * turns on the scheduled date and time flow.
     */
    private void getRequestType() {
        requestTypeList.add(new AmbulanceDatamodel("Emergency",1));
        requestTypeList.add(new AmbulanceDatamodel("Discharge",2));
        requestTypeList.add(new AmbulanceDatamodel("Non-Emergency",3));
        requestTypeList.add(new AmbulanceDatamodel("Deadbody pickup",4));


    }

    /**
     * The URL without the key is built first so the logged text never contains the key. The
     * shared request queue is used.
     */
    private void setDistanceandTime(LatLng src_loc, LatLng des_loc) {
        // The Distance Matrix query uses "lat,lng" pairs for origins and destinations. One origin
        // and one destination give a single row with a single element.
        String distance_url_without_key = "https://maps.googleapis.com/maps/api/distancematrix/json?" +
                "origins=" + src_loc.latitude + ","
                + src_loc.longitude + "&destinations=" + des_loc.latitude + ","
                + des_loc.longitude;
        String distance_url = distance_url_without_key + "&key=" + getApplicationContext().getString(R.string.server_api_key);
        Log.d(TAG, "distance_url\n" + distance_url_without_key);
        RequestQueue queue = mRequestQueue;
        // When offline, no request is sent, and the tags and fields keep their previous values.
        if (AppUtil.isOnline(getApplicationContext())) {
            queue.add(createDistanceRequest(distance_url));
        } else {
            AppUtil.showToast(getApplicationContext(), getApplicationContext().getString(R.string.network_error));
        }
    }


    /**
     * Parses rows[0].elements[0] of the Distance Matrix reply. The metres and seconds go into the
     * fields and view tags that later screens read.
     */
    private StringRequest createDistanceRequest(String url) {
        StringRequest distanceReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "createTimeCalRequestToDestination response " + response);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // A top-level status other than OK changes nothing, so the previous
                            // distance fields and tags stay. A JSON error is printed and has the
                            // same effect.
                            jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("OK")) {
                                Log.d(TAG, "OK");
                                JSONArray jsonArray = jsonObject.getJSONArray("rows");
                                JSONObject jsonObject1;
                                jsonObject1 = jsonArray.getJSONObject(0);
                                JSONArray jsonArray1 = jsonObject1.getJSONArray("elements");
                                JSONObject jsonObject2;
                                jsonObject2 = jsonArray1.getJSONObject(0);
                                // The element status is checked separately from the top-level
                                // status, because a valid request can still have no route between
                                // the two points.
                                if (jsonObject2.getString("status").equalsIgnoreCase("OK")) {
                                    JSONObject distanceObj = jsonObject2.getJSONObject("distance");
                                    JSONObject timeObj = jsonObject2.getJSONObject("duration");
                                    String distanceText = (String) distanceObj.get("text");
                                    String timeText = (String) timeObj.get("text");
                                    // Example: distance value 12345 and duration value 1500 give
                                    // distanceValue 12345, distanceKMDouble 12.345, distanceTime
                                    // 1500, and tags 12345 and 1500.
                                    int distanceObjValue = (int) distanceObj.get("value");

                                    distanceValue = (int) distanceObj.get("value");
                                    int timeObjValue = (int) timeObj.get("value");

                                    distanceKM = distanceText;
                                    distanceKMDouble = distanceValue / 1000.0;
                                    distanceTime = (int) timeObj.get("value");
                                    tvDistance.setText(distanceText);
                                    // The tags are the values NavigateNextScreenNewFlow checks and
                                    // reads. Setting them here is what allows navigation after a
                                    // price is chosen.
                                    tvDistance.setTag(distanceObjValue);
                                    tvDuration.setTag(timeObjValue);
                                    Log.d("dikms", String.valueOf(distanceObjValue / 1000));
                                    tvDistance.setVisibility(View.VISIBLE);


                                } else {
                                    // With no route, the drop point is cleared so validation asks
                                    // for a new one. The tags are not touched.
                                    dropLatLng = null;
                                    etDropLoc.setText("");
                                    AppUtil.showToast(getApplicationContext(), "No Results Found Between Source and Destination");
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
            // On a network failure the user is told and the tags are cleared, so booking waits
            // for a new distance.
            @Override
            public void onErrorResponse(VolleyError error) {
                tvDistance.setTag(null);
                tvDuration.setTag(null);
                AppUtil.showToast(getApplicationContext(), getApplicationContext().getString(R.string.network_error));
            }
        });
        // Tags the request so all such requests can be cancelled together through
        // RequestQueue.cancelAll with this tag.
        distanceReq.setTag("cancelVolleyRequest");
        return distanceReq;
    }

    /**
     * Mirrors setPickUpLocality for the drop field. If pickup is already set, this starts the
     * distance request.
     */
    private void setDropLocality(String dropLoc) {
        if (mLatLng == null) {
            etDropLoc.setText(getString(R.string.sel_locality));
        } else {
            etDropLoc.setText(dropLoc);
            Log.e(TAG, "LOCATION:::::D" + dropLatLng);
        }
        if (pickUpLatLng != null && dropLatLng != null) {
            Log.e(TAG, "LOCATION:::::setDropLocality" + dropLatLng);
            setDistance();
        }
    }


    /**
     * Sends the location and the result receiver to the address service under the extra keys it
     * reads. The reply comes back through AddressResultReceiver on the main thread.
     */
    protected void startIntentService(Location mlocation) {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(".RECEIVER", mResultReceiver);
        intent.putExtra(".LOCATION_DATA_EXTRA", mlocation);
        startService(intent);
    }


    /**
     * Receives the reverse-geocoded address from FetchAddressIntentService. The result code is not
     * checked, and any non-null bundle sets the pickup.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // A null bundle leaves the pickup unchanged.
            if (resultData == null) {
                return;
            }
            // Bundle.getDouble returns 0.0 for a missing key, so a reply without coordinates would
            // set the pickup to 0,0.
            double latitude = resultData.getDouble("latitude");
            double longitude = resultData.getDouble("longitude");
            String address = resultData.getString(Constant.ADDRESS_LINE_1);
            // Sets the pickup and, once both points exist, fetches the distance again, like a
            // pick made through autocomplete.
            pickUpLatLng = new LatLng(latitude, longitude);
            etPickupLoc.setText(address);
            if (pickUpLatLng != null && dropLatLng != null) {
                setDistance();
            }
            // These are set after the distance request is queued, but the price request reads them
            // only on a later button tap. Keys missing from the bundle give null.
            city = resultData.getString(Constant.CITY);
            subLocality = resultData.getString("sublocality_level_1");
            state = resultData.getString("state");
            district = resultData.getString(Constant.DISTRICT);
        }
    }
}
