/*
 * Shows the pickup and drop points of an ambulance trip, fetches its estimated price and add-on
 * facilities, applies a coupon defined in Firebase Remote Config, and takes payment through
 * Razorpay before requesting the ambulance. Control runs from onCreate through getData and
 * getPriceDetails. The price response sets the base price, preselects mandatory facilities and
 * asks razorPayPayment for a local or non-local package, which getPackageResponse turns into
 * preReceiptModel. Coupon data comes from fetchRemoteInfoHelp and verifyPromoCode, and
 * setTotalPrice1 or setTotalPriceAfterCoupon recompute every total from basePriceRate,
 * selectedFacilitiesPrice and disCountPrice. After payment, SaveUserResponse calls
 * requestAmbulanceService, which calls bookAmbulanceService when any facility is selected.
 */
package com.com.g1health.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AmbulanceTripPriceVO;
import com.torbedex.VO.CouponCode;
import com.torbedex.VO.EmergencyInfoVO;
import com.torbedex.activity.AmbulanceNewFlowConfirmActivity;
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
import com.torbedex.webservices.WebServiceUrls;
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
 * Activity that acts as its own listener for Google API client connection, facility checkbox
 * toggles, payment-helper results and Razorpay checkout results, so all these callbacks read and
 * write the same price and booking fields below.
 */
public class ConfirmAmbulanceBookingNewFlow extends LocationSettingsResultListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FacilitiesListAdapter.RecyclerViewOnclick, PaymentListener, PaymentResultWithDataListener {
    private static final String TAG = ConfirmAmbulanceBookingNewFlow.class.getSimpleName();
    /**
     * Static, so every instance of this screen shares it. It is set true while a
     * connection-failure resolution is running or when the failure has no resolution, and cleared
     * when request code 1001 comes back in onActivityResult.
     */
    protected static boolean mResolvingError;
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    // Context
    private Context mContext;
    // Shared Preference
    private SharedPreferencesManager preferencesManager;
    /**
     * Trip inputs copied from intent extras in getData and sent unchanged in the price call and
     * the ambulance request.
     */
    private int ambulanceTyp;
    private int reqType;
    private String picupLoc;
    private String dropLoc;
    private String timings;
    /**
     * Read from the AMBULANCETYPE_AC extra. onCreate adds facility 6 to facilityList only when it
     * is true, which is why getData must run before that list is built.
     */
    private boolean ambulanceTypeAC = false;
    private LatLng picUpLatLng;
    private LatLng dropLatLng;
    //Views
    private Button confirmBooking;
    private TextView dropAddress, picupAddress, distanceTV, tvBasePriceRate, tvTotatRate, localNonLocalTotal;
    private TextView conCharge, tvCouponCode, tvCouponCodeApply, tv_after_dic_amt, tv_after_dic_total_rate;
    private ImageView backBtn;
    /**
     * Parsed from the requestAmbulance response; its id is what bookAmbulanceService saves the
     * trip under.
     */
    private EmergencyInfoVO mEmergencyInfoVO;
    private RequestQueue mRequestQueue;
    private TextView tv_pickup_location_edit, tv_drop_location_edit, tvTotalFacilitiesPrice;
    /**
     * Patient the payment and booking are made for, read once in onCreate.
     */
    private long currentSelectedPatientId;
    /**
     * Price of the facility-0 entry from the estimate response, and the starting point of every
     * total.
     */
    private double basePriceRate;
    private ArrayList<Integer> facilityList;
    private RecyclerView recyclerViewFacilities;
    /**
     * Facility ids sent as facilityList in the booking call. It is seeded with the mandatory
     * facilities from the price response and changed by getCheckBoxChecked. When it is empty,
     * requestAmbulanceService skips the booking call.
     */
    private ArrayList<Integer> selectedFacilityList;
    private LatLng mLatLng;
    /**
     * Which address the next place pick replaces: 1 for pickup and 2 for drop, set by
     * selectLocation before the picker opens.
     */
    private int locationKey = 0;
    // ProgressBar
    private ProgressDialog progressDialog;
    /**
     * Running sum of the prices of selected facilities. The price response adds mandatory ones and
     * getCheckBoxChecked adds or subtracts on each toggle, so change it only together with
     * selectedFacilityList.
     */
    private double selectedFacilitiesPrice;
    /**
     * Priced entries from the estimate. The facility-0 entry is removed once read, so the
     * remaining entries back the facility grid, and getCheckBoxChecked indexes into this list.
     */
    private ArrayList<AmbulanceTripPriceVO> ambulanceTripPriceVOS;
    private int vehicleTypeId;
    private LinearLayout dic_price_layout, layoutApplyDiscount;
    private RelativeLayout payment_mode_ll;
    /**
     * Coupon description and code read from Remote Config. An empty code means verifyPromoCode is
     * never called.
     */
    private String coupon_amb_booking_desc = "", coupon_amb_booking_code = "";
    /**
     * Offer mode from Remote Config. In mode 1 payment_mode_ll is shown and the screen displays
     * the total minus the conCharge amount. In mode 2 the view is hidden and the discounted total
     * is written into preReceiptModel as its consumer price.
     */
    private long coupon_amb_booking_offer_mode = 1;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Current coupon amount, already capped at maxDiscount by setTotalPriceAfterCoupon; the
     * confirm button copies it onto preReceiptModel as the coupon price.
     */
    private double disCountPrice = 00;
    /**
     * Coupon kind and value from verifyPromoCode. Type 1 uses discount as a flat amount and type 2
     * as a percentage; any other type leaves disCountPrice as it was.
     */
    private int discountType = 00;
    private int discount = 00;
    /**
     * Upper limit on disCountPrice, replaced by the max_discount Remote Config value once the
     * fetch completes.
     */
    private double maxDiscount = 500;
    /**
     * Id of the verified coupon, sent as couponRef in the ambulance request; it stays 0 when no
     * coupon was verified.
     */
    private long couponRefId = 0;
    private String city = "", state = "", district = "";
    /**
     * Trip duration from the distanceTime extra, sent as durationInSecs.
     */
    private long distanceTime = 0;
    /**
     * Value of distance divided by 1000 in getData, sent with two decimals as distanceInKms.
     */
    private double distanceKMDouble = 0;
    private long distance = 0;
    /**
     * Payment helper built with this activity as both arguments. It drives package lookup, order
     * creation and status saving, and reports back through the PaymentListener callbacks here.
     */
    private RazorPayPayment razorPayPayment;
    /**
     * Receipt returned by the package call. It is null until getPackageResponse parses a response
     * with code 0, and the confirm button does nothing while it is null.
     */
    private PreReceiptModel preReceiptModel;

    /**
     * Setup order matters here. Remote Config defaults are set before any fetch, findViews runs
     * before getData because getData writes into the address views, and getData runs before the
     * facility list and the price request because both depend on intent values. The price request
     * is queued only when online; otherwise a toast is shown and no price ever appears.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ambulance_confirm_booking);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // The XML defaults supply the values getString, getLong and getDouble return when no fetch
        // has been activated yet.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        findViews();
        mContext = this;
        preferencesManager = SharedPreferencesManager.getInstance(this);
        facilityList = new ArrayList<>();
        selectedFacilityList = new ArrayList<>();
        new PaytmFragment(ConfirmAmbulanceBookingNewFlow.this, this);
        razorPayPayment = new RazorPayPayment(this, this);
        mRequestQueue = AppVolley.getRequestQueue();
        // Read once, so payment and booking both use the patient selected when this screen opened.
        currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(this);
        getData();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each edit link records which address is being changed and then opens the place picker;
        // the chosen place comes back in onActivityResult under request code 1208.
        tv_drop_location_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLocation(2);
            }
        });
        tv_pickup_location_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLocation(1);
            }
        });

        // Facility ids 1 to 8, with 6 present only for an AC ambulance.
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

        // Volley sends the request later on its own threads; the response and error listeners run
        // back on the main thread, where they update views.
        if (AppUtil.isOnline(this)) {
            mRequestQueue.add(getPriceDetails());
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }


        // Payment starts only once the receipt exists. The amount charged is the receipt's
        // consumer price, which the offer mode and the coupon may already have lowered.
        confirmBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isOnline(getApplicationContext())) {


                    BaseLogAnalyticsEvents.createCustomEvent(ConfirmAmbulanceBookingNewFlow.this, "BOOK_AMBULANCE_CONFIRM_BOOKING_CLICKED");

                    // Parses timings in this fixed pattern to set the order date. If parsing fails
                    // the exception is only printed, and payment still starts without setOrderDate
                    // having been called.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                            .ENGLISH);

                    try {
                        Date date = sdf.parse(timings);
                        razorPayPayment.setOrderDate(date);
                        System.out.println(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (preReceiptModel != null) {
                        preReceiptModel.setCouponCode(coupon_amb_booking_code);
                        preReceiptModel.setCouponPrice(disCountPrice);
                        // Total price is set equal to the consumer price, so both fields carry the
                        // same amount to the payment helper along with the coupon code and coupon
                        // amount.
                        preReceiptModel.setTotalPrice(preReceiptModel.getConsumerPrice());

                        razorPayPayment.startPayment(preReceiptModel, currentSelectedPatientId, String.valueOf(preReceiptModel.getConsumerPrice()));
                    }


                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * Builds, but does not queue, a POST for the estimated trip price; the caller adds it to the
     * queue. The progress dialog is created only on the first call, so later calls reuse it. The
     * form body carries both coordinates, the request and ambulance types, the vehicle type from
     * shared preferences, the AC flag, the place names, and the trip distance and duration.
     */
    private StringRequest getPriceDetails() {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this, "Loading...");
        }

        Log.d(TAG, "URL \n" + "https://www.service.example/v1.0/getEstimatedPrice");
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.service.example/v1.0/getEstimatedPrice", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response
                dismissProgressDialog();
                Log.d(TAG, "DATA:::RESPONSE::::\n" + response);
                // The body is a JSON array parsed into a list of AmbulanceTripPriceVO. A null or
                // empty result only shows the pricing-not-found toast.
                Type fooType = new TypeToken<Collection<AmbulanceTripPriceVO>>() {
                }.getType();
                ambulanceTripPriceVOS = AppUtil.getGson().fromJson(response, fooType);
                if (ambulanceTripPriceVOS != null && ambulanceTripPriceVOS.size() > 0) {
                    for (int i = 0; i < ambulanceTripPriceVOS.size(); i++) {
                        // Facility id 0 is the base-fare entry. Its price becomes basePriceRate,
                        // its booking price goes into conCharge and its local flag into that
                        // view's tag. It is then removed so the grid shows only facilities.
                        // Facility id -1 carries a server message, shown in a dialog whose OK
                        // closes the screen. The loop stops at the first entry with either id.
                        if (ambulanceTripPriceVOS.get(i).getFacilityId() == 0) {
                            setBasePrice(ambulanceTripPriceVOS.get(i));
                            conCharge.setText(String.valueOf(ambulanceTripPriceVOS.get(i).getBookingPrice()));
                            conCharge.setTag(ambulanceTripPriceVOS.get(i).isLocal());
                            ambulanceTripPriceVOS.remove(i);
                            break;
                        } else if (ambulanceTripPriceVOS.get(i).getFacilityId() == -1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmAmbulanceBookingNewFlow.this);
                            builder.setCancelable(false);
                            builder.setMessage(ambulanceTripPriceVOS.get(i).getMessage());
                            builder.setPositiveButton(R.string.text_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            break;
                        }
                    }
                    // Mandatory facilities are preselected. For example, two mandatory entries
                    // priced 200 and 150 give selectedFacilitiesPrice 350 and put both ids in
                    // selectedFacilityList.
                    for (int i = 0; i < ambulanceTripPriceVOS.size(); i++) {
                        if (ambulanceTripPriceVOS.get(i).getFacilityId() != 0) {
                            if (ambulanceTripPriceVOS.get(i).isMandatory()) {
                                selectedFacilityList.add(ambulanceTripPriceVOS.get(i).getFacilityId());
                                selectedFacilitiesPrice = selectedFacilitiesPrice + ambulanceTripPriceVOS.get(i).getPrice();
                            }
                        }
                    }

                    // The tag exists only when a facility-0 entry was found. True asks for the
                    // local package type and false for the non-local one, using the pickup and
                    // drop coordinates; the answer arrives in getPackageResponse. Any exception
                    // here shows the server-error toast.
                    if (conCharge.getTag() != null) {
                        try {
                            if (conCharge.getTag() != null) {
                                if ((boolean) conCharge.getTag()) {
                                    razorPayPayment.getPackageApi(1, "AMBULANCE_BOOKING", "LOCAL_AMBULANCE_BOOKING", picUpLatLng.latitude, picUpLatLng.longitude, dropLatLng.latitude, dropLatLng.longitude);
                                } else {
                                    razorPayPayment.getPackageApi(1, "AMBULANCE_BOOKING", "NON_LOCAL_AMBULANCE_BOOKING", picUpLatLng.latitude, picUpLatLng.longitude, dropLatLng.latitude, dropLatLng.longitude);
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

                    // The grid and totals are drawn from the current figures. The coupon fetch
                    // runs last, so setTotalPriceAfterCoupon already sees the base price and the
                    // mandatory facilities.
                    setAdapterData();
                    setTotalFacilityPrice();
                    setTotalPrice1();

                    fetchRemoteInfoHelp();
                } else {
                    AppUtil.showToast(getApplicationContext(), getResources().getString(R.string.text_pricing_details_not_found));
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                if (error != null) {
                    Log.d("error_message", "" + error.getMessage());
                }

                dismissProgressDialog();
                // Any failure of the price call shows a non-cancelable dialog whose OK closes the
                // screen, because the booking cannot go on without a price.
                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmAmbulanceBookingNewFlow.this);
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.text_failed_to_process_request));
                builder.setPositiveButton(R.string.text_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

        }) {
            // Volley reads this when it sends the request, so it uses the coordinates and place
            // names held at that moment.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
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
                // For example, distance 12500 gives distanceKMDouble 12.5, which the helper
                // formats to two decimals.
                params.put("distanceInKms", AppUtil.getTwoDigitDecimalValue(distanceKMDouble));
                params.put("durationInSecs", String.valueOf(distanceTime));
                Log.e("DATA:::", "PARAMS:::" + params);
                return params;
            }

            // Volley's own headers with the app headers added by AppUtil.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(ConfirmAmbulanceBookingNewFlow.this, params);
            }
        };
        // 20-second timeout with one retry. With a backoff multiplier of 1, Volley doubles the
        // timeout for the retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        return postRequest;
    }

    /**
     * Builds a new adapter over the remaining price entries each time it runs. Nested scrolling is
     * turned off so the grid scrolls with its parent. The adapter reports checkbox changes to
     * getCheckBoxChecked.
     */
    private void setAdapterData() {
        FacilitiesListAdapter facilitiesListAdapter = new FacilitiesListAdapter(this, ambulanceTripPriceVOS);
        recyclerViewFacilities.setNestedScrollingEnabled(false);
        recyclerViewFacilities.setAdapter(facilitiesListAdapter);
    }

    /**
     * Stores the base price that both total methods start from and shows it after a rupee sign.
     */
    private void setBasePrice(AmbulanceTripPriceVO ambulanceTripPriceVO) {
        basePriceRate = ambulanceTripPriceVO.getPrice();
        tvBasePriceRate.setText("\u20b9 " + ambulanceTripPriceVO.getPrice());
    }

    /**
     * Total before any coupon: for example, base 800 plus facilities 350 shows ₹ 1150.0. In offer
     * mode 1 it also shows that total minus the amount in conCharge. For any other mode it writes
     * the total less disCountPrice into preReceiptModel. Failures from parsing conCharge or from a
     * null receipt are only printed.
     */
    private void setTotalPrice1() {
        double price = basePriceRate + selectedFacilitiesPrice;
        tvTotatRate.setText("\u20b9 " + price);
        try {
            if (coupon_amb_booking_offer_mode == 1) {
                double a = price - Double.parseDouble(conCharge.getText().toString());
                localNonLocalTotal.setText("\u20b9 " + a);

            } else {
                preReceiptModel.setConsumerPrice(price - disCountPrice);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Looks up all views once. The facility grid gets a two-column layout here, before any adapter
     * is set.
     */
    private void findViews() {

        payment_mode_ll = (RelativeLayout) findViewById(R.id.payment_mode_ll);
        localNonLocalTotal = (TextView) findViewById(R.id.localNonLocalTotal);
        conCharge = (TextView) findViewById(R.id.conCharge);
        recyclerViewFacilities = (RecyclerView) findViewById(R.id.recyclerViewFacilities);

        // Two columns, so the facilities appear in pairs per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerViewFacilities.setLayoutManager(layoutManager);

        backBtn = (ImageView) findViewById(R.id.back);
        tvBasePriceRate = (TextView) findViewById(R.id.tv_base_price_rate);
        picupAddress = (TextView) findViewById(R.id.tv_pickup_location_address);
        distanceTV = (TextView) findViewById(R.id.distanceTV);
        dropAddress = (TextView) findViewById(R.id.tv_drop_location_address);
        tv_pickup_location_edit = (TextView) findViewById(R.id.tv_pickup_location_edit);
        tv_drop_location_edit = (TextView) findViewById(R.id.tv_drop_location_edit);
        confirmBooking = (Button) findViewById(R.id.confirm_booking);
        tvTotatRate = (TextView) findViewById(R.id.tv_total_rate);
        tvTotalFacilitiesPrice = (TextView) findViewById(R.id.tv_add_price_rate);
        tvCouponCode = (TextView) findViewById(R.id.tvCouponCode);
        tvCouponCodeApply = (TextView) findViewById(R.id.tvCouponCodeApply);
        dic_price_layout = (LinearLayout) findViewById(R.id.dic_price_layout);
        tv_after_dic_amt = (TextView) findViewById(R.id.tv_after_dic_amt);
        tv_after_dic_total_rate = (TextView) findViewById(R.id.tv_after_dic_total_rate);
        layoutApplyDiscount = (LinearLayout) findViewById(R.id.layoutApplyDiscount);

    }

    /**
     * String concatenation of the double shows, for example, ₹ 350.0 for 350.
     */
    private void setTotalFacilityPrice() {
        tvTotalFacilitiesPrice.setText("\u20b9 " + selectedFacilitiesPrice);
    }

    /**
     * Copies trip data from the launching intent. Missing numeric extras become 0 and missing
     * string extras null.
     */
    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            ambulanceTyp = intent.getIntExtra("AMBULANCETYPE", 0);
            reqType = intent.getIntExtra("REQTYPE", 0);
            picupLoc = intent.getStringExtra("PLOCATION");
            dropLoc = intent.getStringExtra("DLOCATION");
            picUpLatLng = getIntent().getParcelableExtra("PLATLANG");
            dropLatLng = getIntent().getParcelableExtra("DLATLANG");
            vehicleTypeId = getIntent().getIntExtra("VEHICLE_TYPE_ID", 0);
            // For request type 3 the schedule time comes from the TIMINGS extra. Otherwise timings
            // is the current time in the date_format3 pattern.
            if (reqType == 3) {
                timings = getIntent().getStringExtra("TIMINGS");
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.date_format3),
                        Locale.ENGLISH);
                String date_time = dateFormat.format(Calendar.getInstance().getTime());
                timings = date_time;
            }
            ambulanceTypeAC = getIntent().getBooleanExtra("AMBULANCETYPE_AC", false);
            distance = getIntent().getLongExtra("DISTANCE", 0);
            getIntent().getIntExtra("DURATION", 0);
            picupAddress.setText(picupLoc);
            dropAddress.setText(dropLoc);
            distanceTV.setText(AppUtil.getIntentStringData(intent, "distanceKM"));
            // Dividing by 1000.0 keeps the fraction: 12500 gives 12.5, not 12.
            distanceKMDouble = distance / 1000.0;
            city = intent.getStringExtra("city");
            intent.getStringExtra("subLocality");
            district = intent.getStringExtra("district");
            state = intent.getStringExtra("state");
            distanceTime = intent.getLongExtra("distanceTime", 0);
        }
    }

    /**
     * The key must be set before the picker opens, because onActivityResult uses it to decide
     * which address the result replaces.
     */
    private void selectLocation(int key) {
        locationKey = key;
        openPlacesActivity();
    }

    /**
     * Opens the full-screen Places autocomplete and asks for every Place field. Request code 1208
     * routes the chosen place back to onActivityResult.
     */
    private void openPlacesActivity() {
        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.values());
        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        startActivityForResult(intent, 1208);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the POST that saves the ambulance trip and its facilities under the emergency id from
     * the request call. On success it shows the booked toast, opens the confirmation screen and
     * finishes. On error it shows a dialog that only closes, so the user stays on this screen.
     */
    private StringRequest bookAmbulanceService(final long emergencyId) {
        Log.d(TAG, "URL \n" + "https://www.service.example/rest/ambulanceTrip/save");
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.service.example/rest/ambulanceTrip/save", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response
                dismissProgressDialog();
                Log.d(TAG, "DATA:::RESPONSE::::\n" + response);
                try {
                    // The body is not parsed here; any success response counts as a completed
                    // booking.
                    AppUtil.showToast(getApplicationContext(), "Ambulance Booked Successfully");
                    Intent intent = new Intent(ConfirmAmbulanceBookingNewFlow.this, AmbulanceNewFlowConfirmActivity.class);
                    startActivity(intent);
                    finish();
                } catch (JsonParseException e) {
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmAmbulanceBookingNewFlow.this);
                builder.setCancelable(false);
                builder.setMessage("Failed to process your request.Please try again");
                builder.setPositiveButton(R.string.text_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("patientId", String.valueOf(currentSelectedPatientId));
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
                // scheduleDateTime is left out when timings is null or empty.
                if (!TextUtils.isEmpty(timings)) {
                    params.put("scheduleDateTime", timings);
                }
                // Ids are joined with a comma and a space, so [1, 3, 7] becomes "1, 3, 7".
                params.put("facilityList", TextUtils.join(", ", selectedFacilityList));

                Log.e("DATA:::", "PARAMS:::" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(ConfirmAmbulanceBookingNewFlow.this, params);
            }

        };
        // Same policy as the price request: a 20-second timeout and one retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        return postRequest;
    }

    /**
     * Dispatches on request code. 12 re-checks location settings, 1208 applies a picked place,
     * 1001 reconnects the Google API client after a connection-failure resolution, and 2324 only
     * logs the settings outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult" + requestCode + " " + resultCode);

        switch (requestCode) {
            case 12:
                Log.d(TAG, "REQUEST_CODE_CHECK_LOCATION_ENABLED");
                // This will be called if GPS is enabled.Now we need to take the permissions check.
                checkIfLocationPermissionsSatisfied();
                break;


            case 1208:
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the place's coordinates become mLatLng and replace the pickup
                    // or drop point according to locationKey; any other key changes neither point.
                    // A canceled picker changes nothing.
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    android.util.Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
                    mLatLng = place.getLatLng();
                    if (locationKey == 1) {
                        picUpLatLng = mLatLng;
                        setPickUpLocality(place.getAddress());
                    } else if (locationKey == 2) {
                        dropLatLng = mLatLng;
                        setDropLocality(place.getAddress());
                    }

                }
                break;


            case 1001:
                // The flag is cleared whether or not the resolution succeeded, so a later failure
                // can try again. connect is called only when the client is neither connecting nor
                // connected.
                mResolvingError = false;
                if (resultCode == RESULT_OK) {
                    // Make sure the app is not already connected or attempting to connect
                    if (!mGoogleApiClient.isConnecting() &&
                            !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
                break;

            case 2324:

                Log.d(TAG, "REQUEST_CHECK_SETTINGS");
                switch (resultCode) {
                    case RESULT_OK:
                        Log.d(TAG, "ALL REQUIRED CHANGES ARE MADE");
                        // all required changes were successfully made
                        break;
                    case RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Log.d(TAG, "USER WAS ASKED TO CHANGE SETTING,BUT CHOOSE NOT TO");
                        break;
                }


                break;
        }
    }


    /**
     * Shows the picked address, or the select-locality text when the place came back without
     * coordinates.
     */
    @SuppressLint("SetTextI18n")
    private void setPickUpLocality(String address) {
        if (mLatLng == null) {

            picupAddress.setText(getString(R.string.sel_locality));
        } else {
            picupAddress.setText(address);
            Log.e(TAG, "LOCATION:::::P" + picUpLatLng);
        }
    }

    /**
     * Same as the pickup case, but dropLoc also takes the new address.
     */
    private void setDropLocality(String address) {
        if (mLatLng == null) {
            dropAddress.setText(getString(R.string.sel_locality));
        } else {


            dropAddress.setText("");
            dropLoc = null;
            dropLoc = address;
            dropAddress.setText(dropLoc);
        }
    }

    /**
     * Runs only when both the client and the location request exist. The settings result is
     * delivered to this activity, which receives it through the LocationSettingsResultListener
     * base.
     */
    protected void checkIfLocationPermissionsSatisfied() {
        Log.d(TAG, "checkIfLocationPermissionsSatisfied");

        if (mGoogleApiClient != null && mLocationRequest != null) {
            Log.d(TAG, "mGoogleApiClient not null");
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(this);
        }
    }

    /**
     * Location settings are checked as soon as the client connects.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        checkIfLocationPermissionsSatisfied();

    }

    @Override
    public void onConnectionSuspended(int i) {
        dismissProgressDialog();
    }

    /**
     * A failure is ignored while a resolution is already under way. When the result has a
     * resolution, the flag is set and the resolution starts under request code 1001; if it cannot
     * start, the client tries to connect again. Without a resolution the flag is also set, so
     * later failures return early until request code 1001 clears it.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.d(TAG, "OnConnectionFailed");
        dismissProgressDialog();
        if (mResolvingError) {
            // Already attempting to resolve an error.
            Log.d(TAG, "ALREADY RESOLVING ERROR");
            return;
        } else if (connectionResult.hasResolution()) {
            try {
                mResolvingError = true;
                connectionResult.startResolutionForResult(this, 1001);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                Log.d(TAG, "There was an error with the resolution intent");
                mGoogleApiClient.connect();
            }
        } else {
            mResolvingError = true;
        }
    }

    /**
     * GET to the requestAmbulance endpoint with params appended as the query string, so params
     * must begin with "?". The response is parsed as an EmergencyInfoVO. If any facility is
     * selected, the booking call follows with its id; otherwise the flow ends with the success
     * toast and the confirmation screen. The progress dialog stays up across both calls until one
     * of them dismisses it.
     */
    private StringRequest requestAmbulanceService(final String params) {
        final String url = "https://www.service.example/ambulanceDetails/requestAmbulance" + params;
        Log.d("Webservice:ambulanceRequest:url ", url);
        StringRequest postRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response
                Log.e("DATA::::", "RESPONSE:::::requestAmbulanceService" + response);
                Gson gson = new Gson();
                Type fooType = new TypeToken<EmergencyInfoVO>() {
                }.getType();
                mEmergencyInfoVO = gson.fromJson(response, fooType);

                // Only the booking call sends the facility list, so it is made only when there is
                // a facility to save.
                if (selectedFacilityList.size() > 0) {
                    if (AppUtil.isOnline(ConfirmAmbulanceBookingNewFlow.this)) {
                        mRequestQueue.add(bookAmbulanceService(mEmergencyInfoVO.getId()));
                    } else {
                        dismissProgressDialog();
                        AppUtil.showToast(ConfirmAmbulanceBookingNewFlow.this, getString(R.string.network_error));
                    }
                } else {
                    dismissProgressDialog();
                    AppUtil.showToast(getApplicationContext(), "Ambulance Booked Successfully");

                    Intent intent = new Intent(ConfirmAmbulanceBookingNewFlow.this, AmbulanceNewFlowConfirmActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                dismissProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmAmbulanceBookingNewFlow.this);
                builder.setCancelable(false);
                builder.setMessage("Failed to book ambulance.Please try again");
                builder.setPositiveButton(R.string.text_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(ConfirmAmbulanceBookingNewFlow.this.getApplicationContext(), params);
            }


        };
        // 30-second timeout with no retry, so a slow request is not sent a second time. The tag
        // lets Volley cancel it by that name.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // Add a request tag so we can cancel the request if needed.
        postRequest.setTag("cancelVolleyRequest");
        return postRequest;
    }

    /**
     * Dismissing on stop keeps the progress dialog from staying attached to a screen that is no
     * longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgressDialog();
    }

    /**
     * Relies on mContext, set in onCreate. It does nothing while the activity is finishing, when
     * no dialog exists, or when the dialog is already hidden.
     */
    private void dismissProgressDialog() {
        if (!((Activity) mContext).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Called by the facility adapter. The first argument is used as a position in
     * ambulanceTripPriceVOS, and the entry at that position supplies the price and the facility
     * id. Unchecking subtracts the price and removes the first matching id; checking adds the
     * price and appends the id. Both paths recompute the totals with the current coupon.
     */
    @Override
    public void getCheckBoxChecked(int facilityId, boolean isChecked) {
        AmbulanceTripPriceVO ambulanceTripPriceVO = ambulanceTripPriceVOS.get(facilityId);
        if (!isChecked) {
            selectedFacilitiesPrice = selectedFacilitiesPrice - ambulanceTripPriceVO.getPrice();
            setTotalFacilityPrice();
            setTotalPriceAfterCoupon(discountType, discount);
            // The loop returns after the first match, so each uncheck removes one id.
            for (int i = 0; i < selectedFacilityList.size(); i++) {
                if (ambulanceTripPriceVO.getFacilityId() == selectedFacilityList.get(i)) {
                    selectedFacilityList.remove(i);
                    return;
                }
            }

        } else {
            selectedFacilitiesPrice += ambulanceTripPriceVO.getPrice();
            setTotalFacilityPrice();
            setTotalPriceAfterCoupon(discountType, discount);
            selectedFacilityList.add(ambulanceTripPriceVO.getFacilityId());
        }
    }



    /**
     * Handles the answer to saving the payment record. A non-zero code goes to the shared
     * server-error handler. Otherwise paymentStatus 1 requests the ambulance, 2 and 3 only show
     * the failed or cancelled toast, and any other value does nothing. A null response shows the
     * network-error toast.
     */
    @Override
    public void SaveUserResponse(String response, Bundle mPaymentResult) {
        Log.d(TAG, "SaveService Order response : " + response);
        if (response != null) {
            try {
                JSONObject jObj = new JSONObject(response);
                if (AppUtil.getJsonInt(jObj, "code") != 0) {
                    AppUtil.RetrofitServerErrorHandler(AppUtil.getJsonInt(jObj, "code"), ConfirmAmbulanceBookingNewFlow.this);
                } else {
                    long orderId = jObj.getLong("orderId");
                    int paymentStatus = jObj.getInt("paymentStatus");

                    switch (paymentStatus) {
                        case 1:
                            BaseLogAnalyticsEvents.createCustomEvent(ConfirmAmbulanceBookingNewFlow.this, "BOOK_AMBULANCE_CONFIRMED");
                            try {

                                // Builds the query string for requestAmbulanceService. Free-text
                                // values are URL-encoded as UTF-8, and joining with "" turns a
                                // null into the text null before encoding. The coupon price and
                                // code come from preReceiptModel, set when confirm was pressed,
                                // and serviceOrderId is the orderId from this response.
                                String url = "?latitude=" + picUpLatLng.latitude +
                                        "&longitude=" + picUpLatLng.longitude +
                                        "&ambulanceId=" +
                                        "&destinationLat=" + dropLatLng.latitude +
                                        "&destinationLon=" + dropLatLng.longitude +
                                        "&ambulanceType=" + ambulanceTyp +
                                        "&ambulanceRequestType=" + reqType +
                                        "&vehicleType=" + vehicleTypeId +
                                        "&scheduleDateTime=" + URLEncoder.encode("" + timings, "UTF-8") +
                                        "&serviceOrderId=" + orderId +
                                        "&acRequired=" + ambulanceTypeAC +
                                        "&serviceType=" + preReceiptModel.getServiceType() +
                                        "&city=" + URLEncoder.encode("" + city, "UTF-8") +
                                        "&district=" + URLEncoder.encode("" + district, "UTF-8") +
                                        "&state=" + URLEncoder.encode("" + state, "UTF-8") +
                                        "&distanceInKms=" + AppUtil.getTwoDigitDecimalValue(distanceKMDouble) +
                                        "&durationInSecs=" + distanceTime +
                                        "&couponPrice=" + preReceiptModel.getCouponPrice() +
                                        "&couponCode=" + URLEncoder.encode("" + preReceiptModel.getCouponCode(), "UTF-8") +
                                        "&couponRef=" + couponRefId;
                                Log.d(TAG, "Webservice:requestAmbulance:params" + url);
                                // A new dialog is created here and replaces the reference to the
                                // price dialog; requestAmbulanceService or bookAmbulanceService
                                // dismisses it.
                                progressDialog = CommonUtils.showProgressDialogWithCustomMsg(ConfirmAmbulanceBookingNewFlow.this, getString(R.string.requesting_ambulance));

                                if (AppUtil.isOnline(ConfirmAmbulanceBookingNewFlow.this)) {
                                    mRequestQueue.add(requestAmbulanceService(url));
                                } else {
                                    dismissProgressDialog();
                                    AppUtil.showToast(ConfirmAmbulanceBookingNewFlow.this, getString(R.string.network_error));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 2: // failure
                            AppUtil.showToast(ConfirmAmbulanceBookingNewFlow.this, "Your Transaction Failed");
                            break;

                        case 3:
                            AppUtil.showToast(ConfirmAmbulanceBookingNewFlow.this, "Your Transaction Cancelled");
                            break;
                    }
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
     * Receives the package lookup started from the price response. When the parsed receipt has
     * code 0, its consumer price replaces the conCharge text and the totals are recomputed. A
     * non-zero code or a parse failure shows the server-error toast, and a null response shows the
     * network-error toast.
     */
    @Override
    public void getPackageResponse(String response) {
        Log.d(TAG, "my getAppointmentsList response : " + response);
        if (response != null) {
            try {
                preReceiptModel = new Gson().fromJson(response, PreReceiptModel.class);
                if (preReceiptModel != null && preReceiptModel.getCode() == 0) {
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


    /**
     * Fetches Remote Config with a cache expiry of 0 seconds. It then reads the coupon values
     * whether or not the fetch succeeded, falling back to earlier activated values or the XML
     * defaults. The listener is bound to this activity, so it is dropped once the activity stops.
     */
    private void fetchRemoteInfoHelp() {
        Log.d("In", "fetchRemoteInfoHelp");
        mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");

                            // activateFetched makes the newly fetched values the ones the get
                            // calls below return.
                            mFirebaseRemoteConfig.activateFetched();

                        }
                        coupon_amb_booking_desc = mFirebaseRemoteConfig.getString("coupon_amb_booking_desc");
                        coupon_amb_booking_code = mFirebaseRemoteConfig.getString("coupon_amb_booking_code");
                        coupon_amb_booking_offer_mode = mFirebaseRemoteConfig.getLong("coupon_amb_booking_offer_mode");
                        // max_discount replaces the initial limit of 500.
                        maxDiscount = mFirebaseRemoteConfig.getDouble("max_discount");
                        Log.e("coupon_amb_booking_desc", coupon_amb_booking_desc);
                        Log.e("coupon_amb_booking_code", coupon_amb_booking_code);
                        Log.e("coupon_amb_booking_offer_mode", String.valueOf(coupon_amb_booking_offer_mode));

                        if (coupon_amb_booking_desc != null) {
                            tvCouponCode.setText(coupon_amb_booking_desc);
                        }
                        // Mode 1 shows the payment-mode row and mode 2 hides it; any other value
                        // leaves its visibility unchanged.
                        if (coupon_amb_booking_offer_mode == 1) {
                            payment_mode_ll.setVisibility(View.VISIBLE);
                        } else if (coupon_amb_booking_offer_mode == 2) {
                            payment_mode_ll.setVisibility(View.GONE);
                        }

                        // A non-empty code is checked with the server before any discount is
                        // applied.
                        if (coupon_amb_booking_code != null && coupon_amb_booking_code.length() > 0) {
                            RequestQueue requestQueue = AppVolley.getRequestQueue();
                            requestQueue.add(verifyPromoCode(coupon_amb_booking_code));

                        }
                    }
                });
    }

    /**
     * Builds a POST that checks the promo code, trimmed and appended to the verify path, with an
     * empty form body. A parsed coupon with a code stores its type, value and id, applies them and
     * marks the coupon Applied in green. A coupon without a code reapplies the current values.
     */
    private StringRequest verifyPromoCode(final String promoCode) {
        final String URL = "https://www.service.example/" + WebServiceUrls.verifyPromoCode + promoCode.trim();
        Log.d(TAG, "URL - " + URL);
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Success response
                Log.d(TAG, "verifyPromoCode - " + response);

                // An empty body shows the promocode-not-exist toast and changes no price.
                if (!TextUtils.isEmpty(response)) {
                    if (response == null || response.length() == 0) {
                        AppUtil.showToast(getApplicationContext(), "Invalid Promocode");
                    } else {
                        Gson gson = new Gson();
                        Type fooType = new TypeToken<CouponCode>() {
                        }.getType();
                        CouponCode couponCode = gson.fromJson(response, fooType);
                        // Only a coupon that carries its code updates discountType, discount and
                        // couponRefId.
                        if (couponCode.getCouponCode() != null) {
                            // Success Response
                            Log.e("couponCode - ", "" + couponCode.getCouponCode());
                            discountType = couponCode.getDiscountType();
                            discount = couponCode.getDiscount();
                            couponRefId = couponCode.getId();
                            setTotalPriceAfterCoupon(discountType, discount);
                            layoutApplyDiscount.setVisibility(View.VISIBLE);
                            tvCouponCodeApply.setText("Applied");
                            tvCouponCodeApply.setTextColor(Color.parseColor("#339933"));

                        } else {
                            setTotalPriceAfterCoupon(discountType, discount);
                        }
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getResources().getString(R.string.text_promocode_not_exist));

                }

            }
        }, new Response.ErrorListener() {
            // An HTTP 503 shows the server-busy toast and other HTTP statuses show nothing. A
            // failure with no response at all shows the server-error toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showToast(getApplicationContext(), getResources().getString(R.string.text_server_busy));
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                }
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                params = AppUtil.addHeadersForApp(getApplicationContext(), params);
                return params;
            }
        };
        // 15-second timeout with one retry.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        return postRequest;
    }

    /**
     * Recomputes the total with the coupon. For example, base 800 and facilities 400 give 1200;
     * type 2 with discount 10 takes 120 off and shows 1080. With discount 50, the 600 off exceeds
     * a maxDiscount of 500, so 500 is used and 700 is shown. For other types disCountPrice keeps
     * its earlier value and the cap still applies.
     */
    private void setTotalPriceAfterCoupon(int discountType, int discount) {
        double price = basePriceRate + selectedFacilitiesPrice;
        tvTotatRate.setText("\u20b9 " + price);

        if (discountType == 1) {
            // For types 1 and 2 the undiscounted total is struck through and the discount row is
            // shown.
            tvTotatRate.setPaintFlags(tvTotatRate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            dic_price_layout.setVisibility(View.VISIBLE);
            disCountPrice = discount;
        } else if (discountType == 2) {
            // add percentage
            dic_price_layout.setVisibility(View.VISIBLE);
            tvTotatRate.setPaintFlags(tvTotatRate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The product is computed in double, so an int discount such as 15 on 1150 gives 172.5
            // rather than a truncated value.
            disCountPrice = price * discount / 100.00;
        } else {
            dic_price_layout.setVisibility(View.GONE);
        }
        if (disCountPrice <= maxDiscount) {
            price = price - disCountPrice;
        } else {
            disCountPrice = maxDiscount;
            price = price - disCountPrice;
        }


        // These rows show the capped discount and the total after it.
        tv_after_dic_amt.setText("\u20b9 " + disCountPrice);
        tv_after_dic_total_rate.setText("\u20b9 " + price);

        try {
            // Offer mode 1 shows the discounted total minus conCharge. Mode 2 writes the
            // discounted total into preReceiptModel as the consumer price, which is the amount
            // charged on confirm. A null receipt or an unparsable conCharge is only printed.
            if (coupon_amb_booking_offer_mode == 1) {
                payment_mode_ll.setVisibility(View.VISIBLE);
                double a = price - Double.parseDouble(conCharge.getText().toString());
                localNonLocalTotal.setText("\u20b9 " + a);
            } else if (coupon_amb_booking_offer_mode == 2) {

                payment_mode_ll.setVisibility(View.GONE);
                preReceiptModel.setConsumerPrice(price);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Razorpay success callback. The order id, payment id and signature, each empty when absent,
     * go to the status request built by razorPayPayment. The bundle carries the result for its
     * follow-up, with the receipt's consumer price as the amount.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        HashMap<String, String> params = new HashMap<>();
        params.put("razorpay_order_id", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        params.put("razorpay_payment_id", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        params.put("razorpay_signature", TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());

        Bundle mPaymentResult = new Bundle();

        mPaymentResult.putString("ORDERID", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        mPaymentResult.putString("TXNID", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        mPaymentResult.putString("TXNAMOUNT", String.valueOf(preReceiptModel.getConsumerPrice()));
        mPaymentResult.putString("RESPMSG", "SUCCESS");
        mPaymentResult.putString("PATIENTID", String.valueOf(currentSelectedPatientId));

        // Queued on the shared Volley queue; the saved result comes back through the
        // PaymentListener callbacks.
        AppVolley.getRequestQueue().add(razorPayPayment.razorPayPaymentStatus(params, preReceiptModel, mPaymentResult));
    }

    /**
     * Razorpay error callback. It marks the result CANCELLED and copies the consumer price into
     * the total. It saves status 3 when the response text contains Cancelled and 2 when it
     * contains Failed; any other text saves nothing. The save answer arrives in SaveUserResponse.
     */
    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        HashMap<String, String> params = new HashMap<>();
        params.put("razorpay_order_id", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        params.put("razorpay_payment_id", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        params.put("razorpay_signature", TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());

        Bundle mPaymentResult = new Bundle();
        mPaymentResult.putString("ORDERID", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        mPaymentResult.putString("TXNID", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        mPaymentResult.putString("TXNAMOUNT", String.valueOf(preReceiptModel.getConsumerPrice()));
        mPaymentResult.putString("RESPMSG", "CANCELLED");
        mPaymentResult.putString("PATIENTID", String.valueOf(currentSelectedPatientId));

        preReceiptModel.setTotalPrice(preReceiptModel.getConsumerPrice());


        if (response.contains("Cancelled")) {
            razorPayPayment.SaveUserRecord(3, preReceiptModel, mPaymentResult);
        } else if (response.contains("Failed")) {
            razorPayPayment.SaveUserRecord(2, preReceiptModel, mPaymentResult);
        }


    }

    /**
     * Opens Razorpay checkout after the order call. It needs a non-empty response and an order_id
     * in options. The server's order ids are stored on preReceiptModel, saved Checkout user data
     * is cleared, and checkout opens with the prepared options. Otherwise the something-went-wrong
     * dialog is shown; exceptions are only printed.
     */
    @Override
    public void getOrderDetails(String response, JSONObject options) {
        try {
            if (!response.isEmpty() && !AppUtil.getJsonString(options, "order_id").isEmpty()) {
                JSONObject jsonObject = new JSONObject(response);
                preReceiptModel.setRazorPayOrderId(AppUtil.getJsonString(jsonObject, "orderId"));
                preReceiptModel.setServiceOrderId(AppUtil.getJsonString(jsonObject, "serviceOrderId"));

                // Clearing first means the checkout does not reuse user details stored from an
                // earlier session.
                Checkout.clearUserData(this);

                Checkout mCheckout = new Checkout();

                mCheckout.open(ConfirmAmbulanceBookingNewFlow.this, options);
            } else {
                CommonUtils.showErrorDialog(this, getResources().getString(R.string.text_something_went_wrong));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
