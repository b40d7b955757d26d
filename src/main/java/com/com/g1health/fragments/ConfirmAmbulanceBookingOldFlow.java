/*
 * Runs the screen that confirms an ambulance booking, from the estimated price through payment to
 * the booking request. getData reads the route, ambulance kind and schedule from the launching
 * intent, then getPriceDetails fetches prices and shows base price, optional facilities and
 * totals. Picking a new pickup or drop point in Places autocomplete clears the current package,
 * asks the distance service for the new route and then fetches the price again. The confirm button
 * hands preReceiptModel to RazorPayPayment, and the checkout result is saved. When the saved
 * answer reports payment status 1, requestAmbulanceService is called, followed by
 * bookAmbulanceService when facilities were selected. The route coordinates, distance fields,
 * selected facilities with their summed price, and preReceiptModel are shared by all of these
 * steps.
 */
package com.com.g1health.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.Adapters.FacilitiesListAdapter;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AmbulanceTripPriceVO;
import com.torbedex.VO.EmergencyInfoVO;
import com.torbedex.activity.R;
import com.torbedex.fragments.PaytmFragment;
import com.torbedex.interfaces.LocationSettingsResultListener;
import com.torbedex.interfaces.PaymentListener;
import com.torbedex.razorpay.RazorPayPayment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.utils.SharedPreferencesManager;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.zenrazo.vo.PreReceiptModel;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.ParseException;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callbacks come from several sources. GoogleApiClient reports connection events. The
 * facilities adapter reports checkbox toggles through getCheckBoxChecked. PaymentListener delivers
 * getPackageResponse, getOrderDetails and SaveUserResponse, and Razorpay Checkout reports
 * onPaymentSuccess and onPaymentError.
 */
public class ConfirmAmbulanceBookingOldFlow extends LocationSettingsResultListener implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, FacilitiesListAdapter.RecyclerViewOnclick, PaymentListener, PaymentResultWithDataListener {
    private static final String TAG = ConfirmAmbulanceBookingOldFlow.class.getSimpleName();

    /**
     * Each request code is distinct so that onActivityResult can route every returning result to
     * its own case.
     */
    private static final int REQUEST_CODE_CHECK_LOCATION_ENABLED = 12;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final int REQUEST_CODE_AUTOCOMPLETE_ADDRESS = 1208;
    private static final int REQUEST_CHECK_SETTINGS = 2324;

    private TextView picupAddress, distanceTV;
    /**
     * Both values are copied from intent extras and sent unchanged to the price, request and
     * booking calls. A reqType of 3 also makes getData take the schedule time from the intent.
     */
    private int ambulanceTyp, reqType;
    private TextView dropAddress;
    private TextView tv_pickup_location_edit;
    private TextView tv_drop_location_edit;
    private ImageView backBtn;
    /**
     * The drop point starts as an intent extra and is replaced by an autocomplete pick. The price,
     * distance, request and booking calls all read it when they run, without a null check.
     */
    private LatLng dropLatLng;
    protected GoogleApiClient mGoogleApiClient;
    private SharedPreferencesManager preferencesManager;
    /**
     * Holds the coordinates of the last picked place. The locality setters only test it for null.
     */
    private LatLng mLatLng;
    protected LocationRequest mLocationRequest;
    /**
     * The value 1 means the next autocomplete result replaces the pickup point, and 2 means it
     * replaces the drop point. Any other value leaves both points as they are.
     */
    private int locationKey = 0;
    private boolean ambulanceTypeAC = false;
    private RequestQueue mRequestQueue;
    private Context mContext;
    private long ambulanceId, orgId;
    private EmergencyInfoVO mEmergencyInfoVO;
    /**
     * Holds the schedule time as text. The confirm button parses it with the pattern yyyy-MM-dd
     * HH:mm:ss for the order date, and the booking and request calls send it as it stands.
     */
    private String timings;
    /**
     * The price fetch creates this dialog only while the field is null. The request step replaces
     * it with a new dialog, and dismissProgressDialog closes whichever one is current.
     */
    private ProgressDialog progressDialog;
    private LatLng picUpLatLng;
    private String picupLoc;
    private String dropLoc;
    /**
     * These start empty, but getData overwrites them with the city, district and state intent
     * extras. They are then sent to the price and request calls.
     */
    private String city = "";
    private String state = "";
    private String district = "";
    /**
     * The distance fields use different units: distanceTime is in seconds, distance in metres, and
     * distanceKMDouble in kilometres. For example, distance 12500 gives distanceKMDouble 12.5.
     */
    private long distanceTime = 0;
    private double distanceKMDouble = 0;
    private long currentSelectedPatientId;
    private long distance = 0;
    private RazorPayPayment razorPayPayment;
    /**
     * This payment package is set in getPackageResponse and cleared when a location changes. It is
     * read by the confirm button and by every payment and save callback.
     */
    private PreReceiptModel preReceiptModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ambulance_confirm_booking);
        mContext = this;
        preferencesManager = SharedPreferencesManager.getInstance(this);

        // Places.createClient needs the Places SDK to be initialized first, and the autocomplete
        // intent built in openPlacesActivity depends on the same setup.
        Places.createClient(this);

        // The views must be bound before getData, because getData writes the distance and
        // addresses into them.
        findViews();
        // Both lists must exist before the price answer arrives, because that answer adds the
        // mandatory facility ids to selectedFacilityList.
        facilityList = new ArrayList<>();
        selectedFacilityList = new ArrayList<>();
        new PaytmFragment(this, this);
        razorPayPayment = new RazorPayPayment(this, this);
        mRequestQueue = AppVolley.getRequestQueue();
        currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(this);
        // getData fills the coordinates, distance and area fields that getParams reads when the
        // price request below is sent.
        getData();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_drop_location_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation(2);
            }
        });

        tv_pickup_location_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocation(1);
            }
        });


        // Builds facility ids 1 to 8, where id 6 is added only when an AC ambulance was asked for
        // in the intent.
        facilityList.add(1);
        facilityList.add(2);
        facilityList.add(3);
        facilityList.add(4);
        facilityList.add(5);
        if (ambulanceTypeAC) {
            facilityList.add(6);
        }
        facilityList.add(7);
        facilityList.add(8);

        // The price is fetched once when the screen opens. After that, it is fetched again only
        // after a location change returns a new distance.
        if (AppUtil.isOnline(this)) {
            mRequestQueue.add(getPriceDetails());
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }


        confirmBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtil.isOnline(getApplicationContext())) {
                    BaseLogAnalyticsEvents.createCustomEvent(ConfirmAmbulanceBookingOldFlow.this,
                        "BOOK_AMBULANCE_CONFIRM_BOOKING_CLICKED");

                    SimpleDateFormat simpleDateFormat;
                    // If the timings text does not match this pattern, the ParseException is only
                    // printed, and payment still starts without an order date being set.
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    try {
                        Date date = simpleDateFormat.parse(timings);
                        razorPayPayment.setOrderDate(date);
                        System.out.println(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Coupon and total are reset on every tap, so a repeated tap starts from the
                    // same amounts. preReceiptModel is set in getPackageResponse and cleared when
                    // a location is changed.
                    if (preReceiptModel == null) {
                        AppUtil.showToast(getApplicationContext(), getString(R.string.text_pricing_details_not_found));
                        return;
                    }
                    preReceiptModel.setCouponCode("");
                    preReceiptModel.setCouponPrice(0d);
                    preReceiptModel.setTotalPrice(preReceiptModel.getConsumerPrice());
                    // The amount is the consumer price as text, so a price of 450.0 is passed as
                    // "450.0".
                    razorPayPayment.startPayment(preReceiptModel, currentSelectedPatientId, String.valueOf(preReceiptModel.getConsumerPrice()));

                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }

            }
        });

    }

    /**
     * Builds the POST for the estimated price but does not queue it, so the caller must add it to
     * the queue. The answer is a JSON array of price rows. A row with facility id 0 carries the
     * base and booking prices, -1 carries a message that ends the screen, and any other id is a
     * facility.
     */
    private StringRequest getPriceDetails() {
        // Because the dialog is created only once, a later fetch after a dismissal shows no
        // progress dialog.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this, "Loading...");
        }
        String url = "https://www.clinic-app.example/v1.0/getEstimatedPrice";
        Log.d(TAG, "URL \n" + url);
        StringRequest myReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonFromServer) {
                dismissProgressDialog();
                Log.d(TAG, "DATA:::RESPONSE::::\n" + jsonFromServer);

                Type type = new TypeToken<Collection<AmbulanceTripPriceVO>>() {
                }.getType();
                ambulanceTripPriceVOS = AppUtil.getGson().fromJson(jsonFromServer, type);

                // A null or empty array only shows the pricing-not-found toast. In that case the
                // totals and the adapter keep what they held before.
                if (ambulanceTripPriceVOS != null && ambulanceTripPriceVOS.size() > 0) {

                    // This loop stops at the first row with id 0 or -1. The id 0 row is removed so
                    // that the adapter shows only facilities. After a -1 row, any id 0 row further
                    // down is never read.
                    for (int i = 0; i < ambulanceTripPriceVOS.size(); i++) {
                        if (ambulanceTripPriceVOS.get(i).getFacilityId() == 0) {
                            setBasePrice(ambulanceTripPriceVOS.get(i));
                            // conCharge holds the booking price as text and whether the trip is
                            // local as its tag. setTotalPrice1 later subtracts this text from the
                            // total.
                            conCharge.setText(String.valueOf(ambulanceTripPriceVOS.get(i).getBookingPrice()));
                            conCharge.setTag(ambulanceTripPriceVOS.get(i).isLocal());
                            ambulanceTripPriceVOS.remove(i);
                            break;
                        } else if (ambulanceTripPriceVOS.get(i).getFacilityId() == -1) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConfirmAmbulanceBookingOldFlow.this);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(ambulanceTripPriceVOS.get(i).getMessage());
                            alertDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Confirming the -1 message closes the screen. The dialog
                                    // cannot be cancelled, so this is its only way out.
                                    finish();
                                }
                            });
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                            break;
                        }
                    }

                    // Mandatory facilities are preselected and their prices are added to the
                    // running sum. getDistanceDetails clears both before a refetch so that they
                    // are not counted twice.
                    for (int i = 0; i < ambulanceTripPriceVOS.size(); i++) {
                        if (ambulanceTripPriceVOS.get(i).getFacilityId() != 0 && ambulanceTripPriceVOS.get(i).isMandatory()) {
                            selectedFacilityList.add(ambulanceTripPriceVOS.get(i).getFacilityId());
                            selectedFacilitiesPrice = selectedFacilitiesPrice + ambulanceTripPriceVOS.get(i).getPrice();
                        }
                    }

                    // The tag is set only when an id 0 row arrived, in this answer or an earlier
                    // one. Without it, no payment package is requested.
                    if (conCharge.getTag() != null) {
                        try {
                            if (conCharge.getTag() != null) {
                                boolean local = (boolean) conCharge.getTag();
                                if (local) {
                                    // The local or non-local tag chooses the booking kind passed
                                    // to getPackageApi. The pickup and drop coordinates go with
                                    // it.
                                    razorPayPayment.getPackageApi(1L, "AMBULANCE_BOOKING", "LOCAL_AMBULANCE_BOOKING",
                                        picUpLatLng.latitude, picUpLatLng.longitude, dropLatLng.latitude, dropLatLng.longitude);
                                } else {
                                    razorPayPayment.getPackageApi(1L, "AMBULANCE_BOOKING", "NON_LOCAL_AMBULANCE_BOOKING",
                                        picUpLatLng.latitude, picUpLatLng.longitude, dropLatLng.latitude, dropLatLng.longitude);
                                }
                            } else {
                                AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                        }
                    }

                    // The adapter is rebuilt from the rows that remain, then both totals are
                    // redrawn. For example, a base of 1000 with 200 in mandatory facilities shows
                    // a total of 1200.
                    setAdapterData();

                    setTotalFacilityPrice();
                    setTotalPrice1();
                } else {
                    AppUtil.showToast(getApplicationContext(), getResources().getString(R.string.text_pricing_details_not_found));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null)
                    Log.d("error_message", error.getMessage() + "");
                dismissProgressDialog();
                // Any failure of the price call ends in a dialog that cannot be cancelled, and its
                // OK button closes the screen.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConfirmAmbulanceBookingOldFlow.this);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string.text_failed_to_process_request));
                alertDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("startLocationLat", String.valueOf(picUpLatLng.latitude));
                params.put("startLocationLon", String.valueOf(picUpLatLng.longitude));
                params.put("destinationLocationLat", String.valueOf(dropLatLng.latitude));
                params.put("destinationLocationLon", String.valueOf(dropLatLng.longitude));
                params.put("ambulanceRequestType", String.valueOf(reqType));
                params.put("ambulanceType", String.valueOf(ambulanceTyp));
                params.put("vehicleType", String.valueOf(preferencesManager.getVehicleTypeID()));
                params.put("reqAc", String.valueOf(ambulanceTypeAC));
                params.put("city", city);
                params.put("district", district);
                params.put("state", state);
                // The distance is sent as text with two decimals, for example 12.5 km.
                params.put("distanceInKms", AppUtil.getTwoDigitDecimalValue(distanceKMDouble));
                params.put("durationInSecs", String.valueOf(distanceTime));
                Log.e("DATA:::", "PARAMS:::" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(ConfirmAmbulanceBookingOldFlow.this, super.getHeaders());
            }
        };
        // The timeout is 20 seconds, with one retry and a backoff multiplier of 1.0, so this POST
        // makes at most two attempts.
        myReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        return myReq;
    }

    /**
     * Asks the driving distance between the current pickup and drop points. Its answer replaces
     * the distance fields and the shown distance, and the price is then fetched again for it.
     */
    private StringRequest getDistanceDetails() {
        // The Distance Matrix request uses one origin and one destination, each written as
        // latitude,longitude. The answer is read from the first row and its first element.
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + picUpLatLng.latitude + ","
            + picUpLatLng.longitude + "&destinations=" + dropLatLng.latitude + "," + dropLatLng.longitude
            + "&key=" + getString(R.string.server_api_key);
        return new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A route-less answer has no distance, which throws like a non-OK one.
                    JSONObject element = new JSONObject(response).getJSONArray("rows").getJSONObject(0)
                        .getJSONArray("elements").getJSONObject(0);
                    // The API gives distance in metres and duration in seconds. For example, a
                    // distance value of 12500 becomes 12.5 km.
                    distance = element.getJSONObject("distance").getLong("value");
                    distanceKMDouble = (distance / 1000.0);
                    distanceTime = element.getJSONObject("duration").getLong("value");
                    // The API's readable distance text is shown directly instead of the computed
                    // kilometre value.
                    distanceTV.setText(element.getJSONObject("distance").getString("text"));
                    // The new price answer marks its mandatory facilities again.
                    selectedFacilityList.clear();
                    selectedFacilitiesPrice = 0;
                    mRequestQueue.add(getPriceDetails());
                } catch (JSONException e) {
                    AppUtil.showToast(getApplicationContext(), "Distance not available, please select the locations again");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a network failure, the distance and price fields keep their earlier
                // values, while preReceiptModel stays null until another location is picked.
                AppUtil.showToast(getApplicationContext(), "Distance not available, please select the locations again");
            }
        });
    }

    private RecyclerView recyclerViewFacilities;
    private TextView tvBasePriceRate;
    private TextView tvTotatRate, localNonLocalTotal;
    private Button confirmBooking;
    private TextView tvTotalFacilitiesPrice;
    private TextView conCharge;

    /**
     * This is the sum of the prices of the facilities currently selected. The price answer,
     * checkbox toggles and the distance refetch all change it.
     */
    private double selectedFacilitiesPrice;
    private double basePriceRate;
    /**
     * Holds the facility rows left after the id 0 row is removed. Adapter positions index into
     * this same list in getCheckBoxChecked.
     */
    private ArrayList<AmbulanceTripPriceVO> ambulanceTripPriceVOS;

    private void setAdapterData() {
        // The screen is passed as the adapter's click listener, so each checkbox toggle reaches
        // getCheckBoxChecked with the row position.
        FacilitiesListAdapter adapter = new FacilitiesListAdapter(this, ambulanceTripPriceVOS);
        recyclerViewFacilities.setNestedScrollingEnabled(false);
        recyclerViewFacilities.setAdapter(adapter);

    }

    private void setBasePrice(AmbulanceTripPriceVO ambulanceTripPriceVO) {
        // The base price is the price field of the id 0 row. Its booking price is shown separately
        // in conCharge.
        basePriceRate = ambulanceTripPriceVO.getPrice();
        tvBasePriceRate.setText("\u20b9 " + ambulanceTripPriceVO.getPrice());
    }

    /*local and non local price set here*/
    private void setTotalPrice1() {
        // The shown total is the base price plus the facility sum. The second line subtracts
        // conCharge from it: 1200 minus 100 gives 1100.
        double total = basePriceRate + selectedFacilitiesPrice;
        tvTotatRate.setText("\u20b9 " + total);
        try {
            // If the conCharge text is empty or not a number, parsing throws, the exception is
            // printed, and the second line keeps its old text.
            double conChargeD = total - Double.parseDouble(conCharge.getText().toString());
            localNonLocalTotal.setText("\u20b9 " + conChargeD);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        localNonLocalTotal = findViewById(R.id.localNonLocalTotal);
        conCharge = findViewById(R.id.conCharge);
        recyclerViewFacilities = findViewById(R.id.recyclerViewFacilities);
        // Facilities are laid out in a grid of two columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerViewFacilities.setLayoutManager(gridLayoutManager);

        backBtn = findViewById(R.id.back);
        tvBasePriceRate = findViewById(R.id.tv_base_price_rate);
        picupAddress = findViewById(R.id.tv_pickup_location_address);
        distanceTV = findViewById(R.id.distanceTV);
        dropAddress = findViewById(R.id.tv_drop_location_address);
        tv_pickup_location_edit = findViewById(R.id.tv_pickup_location_edit);
        tv_drop_location_edit = findViewById(R.id.tv_drop_location_edit);
        confirmBooking = findViewById(R.id.confirm_booking);
        tvTotatRate = findViewById(R.id.tv_total_rate);
        tvTotalFacilitiesPrice = findViewById(R.id.tv_add_price_rate);
    }

    private void setTotalFacilityPrice() {
        // Shows the facility sum with a rupee sign, for example "₹ 200.0".
        tvTotalFacilitiesPrice.setText("\u20b9 " + selectedFacilitiesPrice);
    }

    private void setTotalPrice() {
        // Uses the same arithmetic as setTotalPrice1. Checkbox toggles call this version.
        double total = basePriceRate + selectedFacilitiesPrice;
        tvTotatRate.setText("\u20b9 " + total);
        try {
            double conChargeD = total - Double.parseDouble(conCharge.getText().toString());
            localNonLocalTotal.setText("\u20b9 " + conChargeD);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getData() {
        Intent intent = getIntent();
        // With no intent, every field keeps its default: zero ids, null coordinates and empty area
        // strings.
        if (intent != null) {
            ambulanceTyp = intent.getIntExtra("AMBULANCETYPE", 0);
            reqType = intent.getIntExtra("REQTYPE", 0);
            picupLoc = intent.getStringExtra("PLOCATION");
            dropLoc = intent.getStringExtra("DLOCATION");
            picUpLatLng = getIntent().getParcelableExtra("PLATLANG");
            dropLatLng = getIntent().getParcelableExtra("DLATLANG");
            orgId = getIntent().getLongExtra("ORGID", 0);
            ambulanceId = getIntent().getLongExtra("AMBULANCEID", 0);
            // Only request type 3 carries its own schedule time. Every other type uses the current
            // time, formatted with the date_format3 pattern.
            if (reqType == 3) {
                timings = getIntent().getStringExtra("TIMINGS");
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format3), Locale.ENGLISH);
                timings = sdf.format(Calendar.getInstance().getTime());
            }
            ambulanceTypeAC = getIntent().getBooleanExtra("AMBULANCETYPE_AC", false);
            // DISTANCE is in metres and is converted to kilometres below. The distance text shown
            // comes from the separate distanceKM extra.
            distance = getIntent().getLongExtra("DISTANCE", 0);
            distanceTime = intent.getLongExtra("distanceTime", 0);
            distanceTV.setText(AppUtil.getIntentStringData(intent, "distanceKM"));
            picupAddress.setText(picupLoc);
            dropAddress.setText(dropLoc);
            distanceKMDouble = (distance / 1000.0);
            city = intent.getStringExtra("city");
            intent.getStringExtra("subLocality");
            district = intent.getStringExtra("district");
            state = intent.getStringExtra("state");

            Log.e("DATA:::", "picUpLatLng::" + picUpLatLng + ",dropLatLng::" + dropLatLng + ",picupLoc::" + picupLoc + ",dropLoc:::" + dropLoc);
            Log.e("DATA:::", "reqType::" + reqType + "~~~~~" + ambulanceTyp);
            Log.e("DATA:::", "ambulanceId::" + ambulanceId + "~~~~orgId~" + orgId);
        }

    }

    /**
     * locationKey = 0 no call
     * locationKey = 1 called when selecting the pickup location
     * locationKey = 2 called when selecting the drop location
     *
     * @param locationKey
     */
    private void selectLocation(int locationKey) {
        // The key is stored before the autocomplete screen opens, because onActivityResult reads
        // it to decide which end of the route the pick replaces.
        this.locationKey = locationKey;
        openPlacesActivity();
    }

    private void openPlacesActivity() {

        // Set the fields to specify which types of place data to return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.values());

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
            .build(this);
        // The pick comes back to onActivityResult under REQUEST_CODE_AUTOCOMPLETE_ADDRESS.
        startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE_ADDRESS);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Saves the trip under the emergency id returned by requestAmbulanceService, together with the
     * selected facilities. It is queued only from that call's listener, and only when at least one
     * facility is selected.
     */
    private StringRequest bookAmbulanceService(final long emergencyId) {

        String url = "https://www.clinic-app.example/rest/ambulanceTrip/save";
        Log.d(TAG, "URL \n" + url);
        StringRequest myReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonFromServer) {

                dismissProgressDialog();

                Log.d(TAG, "DATA:::RESPONSE::::\n" + jsonFromServer);

                try {
                    // Success shows a toast, opens AmbulanceBookingInfoActivity and closes this
                    // screen. The response body is only logged.
                    AppUtil.showToast(getApplicationContext(), "Ambulance Booked Successfully");
                    Intent intent = new Intent(ConfirmAmbulanceBookingOldFlow.this, AmbulanceBookingInfoActivity.class);
                    startActivity(intent);
                    finish();

                } catch (JsonParseException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                // Unlike the price error, this dialog only closes itself and leaves the screen
                // open.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConfirmAmbulanceBookingOldFlow.this);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.text_failed_to_process_request));
                alertDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("patientId", String.valueOf(currentSelectedPatientId));
                // The addresses are read from the TextViews. Whatever the locality setters showed
                // there is therefore what gets saved.
                params.put("startLocation", picupAddress.getText().toString().trim());
                params.put("destinationLocation", dropAddress.getText().toString().trim());
                params.put("startLocationLat", String.valueOf(picUpLatLng.latitude));
                params.put("startLocationLon", String.valueOf(picUpLatLng.longitude));
                params.put("destinationLocationLat", String.valueOf(dropLatLng.latitude));
                params.put("destinationLocationLon", String.valueOf(dropLatLng.longitude));
                params.put("ambulanceType", String.valueOf(ambulanceTyp));
                params.put("ambulanceRequestType", String.valueOf(reqType));
                params.put("emergencyId", String.valueOf(emergencyId));
                params.put("acRequired", String.valueOf(ambulanceTypeAC));
                // The schedule time is sent only when it is non-empty.
                if (!TextUtils.isEmpty(timings)) {
                    params.put("scheduleDateTime", timings);
                }
                params.put("ambulanceProviderId", String.valueOf(orgId));
                // The price is the base plus the facility sum, with no conCharge subtracted. For
                // example, 1000 plus 200 is sent as "1200.0".
                params.put("price", String.valueOf(basePriceRate + selectedFacilitiesPrice));
                // Facility ids are joined with a comma and a space, so [3, 5] becomes "3, 5" and
                // an empty list becomes "".
                params.put("facilityList", TextUtils.join(", ", selectedFacilityList));
                Log.e("DATA:::", "PARAMS:::" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(ConfirmAmbulanceBookingOldFlow.this, super.getHeaders());
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        return myReq;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult" + requestCode + " " + resultCode);

        switch (requestCode) {
            case REQUEST_CODE_CHECK_LOCATION_ENABLED:
                Log.d(TAG, "REQUEST_CODE_CHECK_LOCATION_ENABLED");
                // When returning from the location prompt, the settings check runs again.
                checkIfLocationPermissionsSatisfied();
                break;
            case REQUEST_CODE_AUTOCOMPLETE_ADDRESS:
                // A cancelled autocomplete leaves both points, the package and the prices
                // unchanged.
                if (resultCode == RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    android.util.Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                    // mLatLng is set before the setters run, because they test it to choose
                    // between the address and a placeholder.
                    mLatLng = place.getLatLng();
                    if (locationKey == 1) {
                        picUpLatLng = place.getLatLng();
                        setPickUpLocality(place.getAddress());
                    } else if (locationKey == 2) {
                        dropLatLng = place.getLatLng();
                        setDropLocality(place.getAddress());
                    }
                    // The price was for the old route: it is dropped until the new distance and
                    // price come back.
                    preReceiptModel = null;
                    // The distance call is chained: when it succeeds, it resets the facility
                    // selection and queues a new price fetch.
                    if (AppUtil.isOnline(this)) {
                        mRequestQueue.add(getDistanceDetails());
                    } else {
                        AppUtil.showToast(this, getString(R.string.network_error));
                    }
                }
                break;
            case REQUEST_CHECK_SETTINGS:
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
            case REQUEST_RESOLVE_ERROR:
                // The flag is static and shared with BookAmbulanceActivity. Clearing it here lets
                // onConnectionFailed try a resolution again.
                BookAmbulanceActivity.mResolvingError = false;
                if (resultCode == RESULT_OK) {
                    // Make sure the app is not already connected or attempting to connect
                    if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }

                break;
        }
    }

    /**
     * @param addressStr definition of used params below:
     *                   mLatLng: lat & lng values
     */
    private void setPickUpLocality(String addressStr) {
        // When the picked place has no coordinates, the placeholder text is shown instead of its
        // address.
        if (mLatLng == null) {
            picupAddress.setText(getString(R.string.sel_locality));
        } else {
            picupAddress.setText(addressStr);
            Log.e(TAG, "LOCATION:::::P" + picUpLatLng);

        }

    }

    /**
     * @param addressStr definition of used params below:
     *                   mLatLng: lat & lng values
     */
    private void setDropLocality(String addressStr) {
        // Besides updating the TextView, this keeps dropLoc in step with the shown drop address,
        // which setPickUpLocality does not do for picupLoc.
        if (mLatLng == null) {
            dropAddress.setText(getString(R.string.sel_locality));
        } else {
            dropAddress.setText("");
            dropLoc = null;
            dropLoc = addressStr;
            dropAddress.setText(dropLoc);
        }
    }

    protected void checkIfLocationPermissionsSatisfied() {
        Log.d(TAG, "checkIfLocationPermissionsSatisfied");
        // The check does nothing until both the client and the location request exist. The result
        // is delivered to this screen as the result callback.
        if (this.mGoogleApiClient != null && this.mLocationRequest != null) {
            Log.d(TAG, "mGoogleApiClient not null");
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(
                this.mLocationRequest);
            PendingResult result = LocationServices.SettingsApi.checkLocationSettings(this.mGoogleApiClient,
                builder.build());
            result.setResultCallback(this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        // The location settings are checked as soon as the client connects.
        checkIfLocationPermissionsSatisfied();

    }

    @Override
    public void onConnectionSuspended(int i) {
        dismissProgressDialog();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "OnConnectionFailed");
        dismissProgressDialog();
        // The static flag stops a second resolution from starting while one is pending. It stays
        // true when no resolution exists, so later failures return here until
        // REQUEST_RESOLVE_ERROR clears it.
        if (BookAmbulanceActivity.mResolvingError) {
            // Already attempting to resolve an error.
            Log.d(TAG, "ALREADY RESOLVING ERROR");
            return;
        } else if (connectionResult.hasResolution()) {
            try {
                BookAmbulanceActivity.mResolvingError = true;
                // The resolution screen reports back to onActivityResult under
                // REQUEST_RESOLVE_ERROR.
                connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                Log.d(TAG, "There was an error with the resolution intent");
                mGoogleApiClient.connect();
            }
        } else {
            BookAmbulanceActivity.mResolvingError = true;
        }
    }

    /**
     * The params argument must be a ready query string that begins with "?", because it is
     * appended directly to the URL of this GET.
     */
    private StringRequest requestAmbulanceService(final String params) {

        String url = "https://www.clinic-app.example/ambulanceDetails/requestAmbulance" + params;
        Log.d("Webservice:ambulanceRequest:url ", url);

        StringRequest myReq = new StringRequest(Request.Method.GET,
            url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    Log.e("DATA::::", "RESPONSE:::::requestAmbulanceService" + result);
                    Gson gson = new Gson();
                    Type type = new TypeToken<EmergencyInfoVO>() {
                    }.getType();
                    // The answer is parsed into an EmergencyInfoVO, and its id links the trip
                    // saved by bookAmbulanceService to this request.
                    mEmergencyInfoVO = gson.fromJson(result, type);
                    // With facilities selected, the progress dialog stays open until the second
                    // save call finishes. With none, the flow ends here with the same success
                    // screen.
                    if (selectedFacilityList.size() > 0) {
                        if (AppUtil.isOnline(ConfirmAmbulanceBookingOldFlow.this)) {
                            mRequestQueue.add(bookAmbulanceService(mEmergencyInfoVO.getId()));
                        } else {
                            dismissProgressDialog();
                            AppUtil.showToast(ConfirmAmbulanceBookingOldFlow.this, getString(R.string.network_error));
                        }
                    } else {
                        dismissProgressDialog();
                        AppUtil.showToast(getApplicationContext(), "Ambulance Booked Successfully");
                        Intent intent = new Intent(ConfirmAmbulanceBookingOldFlow.this, AmbulanceBookingInfoActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConfirmAmbulanceBookingOldFlow.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Failed to book ambulance.Please try again");
                    alertDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
            }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        // The timeout is 30 seconds with no retries, so the request is sent at most once.
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        // The tag lets queued requests under this name be cancelled together with cancelAll.
        myReq.setTag("cancelVolleyRequest");
        return myReq;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing the dialog on stop keeps it from outliving the visible screen.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        // mContext is this screen, so a screen that is already finishing is left alone.
        if (!((Activity) mContext).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private ArrayList<Integer> facilityList;
    /**
     * Holds the ids of the selected facilities: mandatory ones from the price answer plus the ones
     * the user ticked. Its size decides whether bookAmbulanceService runs.
     */
    private ArrayList<Integer> selectedFacilityList;

    @Override
    public void getCheckBoxChecked(int position, boolean isChecked) {
        // position indexes the same list the adapter was given, after the id 0 row was removed.
        AmbulanceTripPriceVO object = ambulanceTripPriceVOS.get(position);
        if (!isChecked) {
            // Unticking subtracts the row price and redraws both totals. For example, a sum of 500
            // minus a 200 facility leaves 300.
            selectedFacilitiesPrice = selectedFacilitiesPrice - object.getPrice();
            setTotalFacilityPrice();
            setTotalPrice();
            for (int i = 0; i < selectedFacilityList.size(); i++) {
                // The stored Integer is unboxed for comparison, and only the first matching id is
                // removed.
                if (object.getFacilityId() == selectedFacilityList.get(i)) {
                    selectedFacilityList.remove(i);
                    break;
                }
            }

        } else {
            selectedFacilitiesPrice = selectedFacilitiesPrice + object.getPrice();
            setTotalFacilityPrice();
            setTotalPrice();
            selectedFacilityList.add(object.getFacilityId());
        }
    }

    @Override
    public void SaveUserResponse(String response, Bundle resontoShow) {
        Log.d(TAG, "SaveService Order response : " + response);
        if (response != null) {
            try {
                JSONObject rootObject = new JSONObject(response);
                if (AppUtil.getJsonInt(rootObject, "code") == 0) {
                    long orderId = rootObject.getLong("orderId");
                    int paymentStatus = rootObject.getInt("paymentStatus");
                    switch (paymentStatus) {
                        case 1:
                            BaseLogAnalyticsEvents.createCustomEvent(this,
                                "BOOK_AMBULANCE_CONFIRMED");

                            /**
                             * SUCCESS
                             */

                            try {
                                // The text values are URL-encoded as UTF-8, while numbers are
                                // appended raw. Adding "" turns a null value into the text "null"
                                // before encoding.
                                String params = "?latitude=" + picUpLatLng.latitude
                                    + "&longitude=" + picUpLatLng.longitude
                                    + "&ambulanceId=" + ambulanceId
                                    + "&destinationLat=" + dropLatLng.latitude
                                    + "&destinationLon=" + dropLatLng.longitude
                                    + "&ambulanceType=" + ambulanceTyp
                                    + "&ambulanceRequestType=" + reqType
                                    + "&scheduleDateTime=" + URLEncoder.encode(timings + "", "UTF-8")

                                    //Here we send - ServiceOrderId as a Transaction ID
                                    + "&serviceOrderId=" + orderId

                                    + "&serviceType=" + preReceiptModel.getServiceType()
                                    + "&city=" + URLEncoder.encode(city + "", "UTF-8")
                                    + "&district=" + URLEncoder.encode(district + "", "UTF-8")
                                    + "&state=" + URLEncoder.encode(state + "", "UTF-8")

                                    + "&distanceInKms=" + AppUtil.getTwoDigitDecimalValue(distanceKMDouble)
                                    + "&durationInSecs=" + distanceTime;

                                Log.d(TAG, "Webservice:requestAmbulance:params" + params);

                                if (AppUtil.isOnline(this)) {
                                    // A new dialog replaces the field, so dismissProgressDialog
                                    // closes it when the request or the booking ends.
                                    progressDialog =
                                        CommonUtils.showProgressDialogWithCustomMsg(
                                            this, getString(R.string.requesting_ambulance));
                                    mRequestQueue.add(requestAmbulanceService(params));
                                } else
                                    AppUtil.showToast(this, getString(
                                        R.string.network_error));
                            } catch (Exception e) {
                                // An encoding failure or any other exception while building the
                                // query is only printed, and no request is sent.
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            /**
                             * Failed
                             */
                            AppUtil.showToast(this, "Your Transaction Failed");
                            break;
                        case 3:
                            /**
                             * Cancelled
                             */
                            AppUtil.showToast(this, "Your Transaction Cancelled");
                            break;
                    }

                } else {
                    // Every non-zero code is passed to the shared server-error handler.
                    AppUtil.RetrofitServerErrorHandler(AppUtil.getJsonInt(rootObject, "code"),
                        this);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(TAG, response);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    /**
     * This is the only place preReceiptModel is set; a changed location clears it. A body that
     * is not valid JSON makes Gson throw a JsonParseException, which is caught and shown as a
     * server error.
     */
    @Override
    public void getPackageResponse(String response) {
        Log.d(TAG, "my getAppointmentsList response : " + response);
        if (response != null) {
            try {
                Gson gson = new Gson();
                PreReceiptModel preReceiptModel = gson.fromJson(response,
                    PreReceiptModel.class);
                // The field is assigned before the code check, so an answer with a non-zero code
                // is still kept and allows the confirm button to proceed.
                this.preReceiptModel = preReceiptModel;

                if (preReceiptModel != null && preReceiptModel.getCode() == 0) {
                    // conCharge now shows the package's consumer price. The totals are redrawn
                    // with it, while the local tag stays as it was.
                    conCharge.setText("" + preReceiptModel.getConsumerPrice());
                    setTotalPrice1();
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
                AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
            }
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        HashMap<String, String> hashMap = new HashMap<>();
        // A missing order id, payment id or signature is sent as an empty string rather than
        // omitted.
        hashMap.put("razorpay_order_id", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        hashMap.put("razorpay_payment_id", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        hashMap.put("razorpay_signature", TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());

        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        bundle.putString("TXNID", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        // The amount is the consumer price of the package that the confirm button started payment
        // with.
        bundle.putString("TXNAMOUNT", String.valueOf(preReceiptModel.getConsumerPrice()));
        bundle.putString("RESPMSG", "SUCCESS");
        bundle.putString("PATIENTID", String.valueOf(currentSelectedPatientId));

        // The payment status check goes on the shared queue. Its outcome is expected to return
        // through SaveUserResponse.
        AppVolley.getRequestQueue().add(razorPayPayment.razorPayPaymentStatus(hashMap, preReceiptModel, bundle));

    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("razorpay_order_id", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        hashMap.put("razorpay_payment_id", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        hashMap.put("razorpay_signature", TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());

        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        bundle.putString("TXNID", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        bundle.putString("TXNAMOUNT", String.valueOf(preReceiptModel.getConsumerPrice()));
        bundle.putString("RESPMSG", "CANCELLED");
        bundle.putString("PATIENTID", String.valueOf(currentSelectedPatientId));
        // The total is reset to the consumer price before the record is saved.
        preReceiptModel.setTotalPrice(preReceiptModel.getConsumerPrice());

        // The message text selects the saved status: "Cancelled" gives 3 and "Failed" gives 2, the
        // same values SaveUserResponse switches on. Any other message saves nothing.
        if (s.contains("Cancelled")) {
            razorPayPayment.SaveUserRecord(3, preReceiptModel, bundle);
        } else if (s.contains("Failed")) {
            razorPayPayment.SaveUserRecord(2, preReceiptModel, bundle);
        }
    }

    @Override
    public void getOrderDetails(String s, JSONObject options) {
        try {
            // Checkout opens only when the server answer is non-empty and the options carry an
            // order_id. Otherwise an error dialog is shown.
            if (!s.isEmpty() && !AppUtil.getJsonString(options, "order_id").isEmpty()) {
                JSONObject jsonObject = new JSONObject(s);
                // The order ids are stored on the package so that the later payment callbacks send
                // them with the record.
                preReceiptModel.setRazorPayOrderId(AppUtil.getJsonString(jsonObject, "orderId"));
                preReceiptModel.setServiceOrderId(AppUtil.getJsonString(jsonObject, "serviceOrderId"));

                // Stored user data from an earlier checkout is cleared before the new checkout
                // opens. Its result arrives in onPaymentSuccess or onPaymentError.
                Checkout.clearUserData(this);
                Checkout co = new Checkout();
                co.open(ConfirmAmbulanceBookingOldFlow.this, options);
            } else {
                CommonUtils.showErrorDialog(this, getResources().getString(R.string.text_something_went_wrong));
            }

        } catch (Exception e) {
            // A JSON or checkout failure here is only printed, with no message shown.
            e.printStackTrace();
        }
    }
}
