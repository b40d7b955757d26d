/*
 * Shows the status of one ambulance booking and lets the user call the driver, call a helpline or
 * cancel the booking. The booking arrives either as JSON in the launching intent or from a GET to
 * the current-request endpoint. Either way it is parsed into mEmergencyInfoVO and populateData
 * fills the status, driver and route views. A second GET for the booking's service orders then
 * fills the price rows. The three request builders tag their requests with this activity, share
 * one progressDialog field, and have their callbacks delivered on the main thread after onCreate
 * has bound the views.
 */
package com.torbedex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AmbulanceTripPriceVO;
import com.torbedex.VO.EmergencyInfoVO;
import com.torbedex.VO.OrderDetail;
import com.torbedex.VO.ServiceOrdersListVO;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.lang.reflect.Type;
import java.util.Map;

public class AmbulanceNewFlowConfirmActivity extends AppCompatActivity {

    private TextView bookingStatus, transactionId, payToDriverAmount, totalAmt, fromAddress, toAddress, ambulanceDate,
            ambulancePlateNo, ambType, customerCareTxt, ambDriverName, facilityTypes, heapLineNumber, emergencyType,
            ambulanceTransportType, discountAmount,localNonLocalCharge;
    private ImageView bookingStatusImageView, callToDrive;
    private LinearLayout helpLineLayout, ambDetailsLayout;
    private RequestQueue mRequestQueue = null;
    /**
     * Booking being shown. It is null until the intent JSON or the current-request response is
     * parsed, and it is read later by populateData, the price callback and the driver dial button.
     */
    private EmergencyInfoVO mEmergencyInfoVO = null;
    /**
     * One dialog reference shared by all three requests. Each builder creates a dialog only when
     * this is null, so a dialog already held is reused rather than stacked.
     */
    private ProgressDialog progressDialog = null;
    private Toolbar toolbar;
    private LinearLayout cancelAmb, payToDriverLayout;
    private RelativeLayout discountLayout;
    private String TAG = AmbulanceNewFlowConfirmActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_ambulance_booking_confirm);
        BaseLogAnalyticsEvents.createPageEvent(this);
        // Views must be bound before setSupportActionBar(toolbar) and the listener setup below,
        // because every view field stays null until initi runs after setContentView.
        initi();
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Booking Information");
        }

        mRequestQueue = AppVolley.getRequestQueue();
        // There are two ways in. A caller that already has the booking passes it as JSON, and no
        // current-request fetch is made. Otherwise the booking is fetched, and the same parse,
        // price request and populateData run in its response.
        if (getIntent().hasExtra("emergencyInfoJson")) {
            Intent i = getIntent();
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<EmergencyInfoVO>() {
                }.getType();
                mEmergencyInfoVO = gson.fromJson(i.getStringExtra("emergencyInfoJson"), type);
                // The price request is only queued here. Its response comes later on the main
                // thread, after populateData has already drawn the status views. A parse failure
                // or a null booking throws, is caught below, and leaves the screen unfilled.
                mRequestQueue.add(checkLocalAmounts(mEmergencyInfoVO.getId()));
                populateData();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            mRequestQueue.add(getCurrentAmbulanceRequest());
        }
        callToDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed. The catch covers devices with no dialer. populateData
                    // hides this button when the driver has no phone number.
                    Uri uri = Uri.parse("tel:" + mEmergencyInfoVO.getDriverPhoneNo());
                    Intent i = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        helpLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("tel:+91-5550100100");
                    Intent i = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        cancelAmb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(AmbulanceNewFlowConfirmActivity.this);
                alert.setMessage(getString(R.string.label_cancel_ambulance));
                alert.setTitle("");
                alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                        // The online check runs after the dialog is dismissed. An offline user
                        // sees only the network-error toast, and no request is queued.
                        if (AppUtil.isOnline(AmbulanceNewFlowConfirmActivity.this)) {
                            BaseLogAnalyticsEvents.createCustomEvent(AmbulanceNewFlowConfirmActivity.this,
                                    "BOOK_AMBULANCE_CONFIRMED_CANCEL_CLICKED");
                            // The cancel call sends zero coordinates, an empty reason and the
                            // ambulance service type as query parameters.
                            AppVolley.getRequestQueue().add(cancelAmbulanceRequest("?latitude=" + 0 + "&longitude=" + 0
                                    + "&revokeReason=" + "" + "&serviceType=" + "AMBULANCE_BOOKING"));
                        } else {
                            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                        }
                    }
                });
                alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.create().show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the dashboard. CLEAR_TOP removes activities stacked above an
        // existing dashboard instance, and finish removes this screen as well.
        Intent intent = new Intent(this, G1DashBoardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mRequestQueue != null) {
            // Cancelling by tag stops Volley from delivering responses to listeners that would
            // touch the views of a destroyed activity.
            mRequestQueue.cancelAll(this);
        }
        super.onDestroy();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && (!isFinishing() || !progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void populateData() {
        // A non-null provider means an ambulance has been assigned, so the driver and vehicle rows
        // are shown, with "Not Available" for empty values. Otherwise the pending image and the
        // customer-care text take the place of the driver details.
        if (mEmergencyInfoVO.getAmbulanceProvider() != null) {
            bookingStatusImageView.setImageResource(R.drawable.ambulance_confirmed);
            bookingStatus.setText(getString(R.string.booking_confirmed));
            ambDetailsLayout.setVisibility(View.VISIBLE);
            ambDriverName.setText(TextUtils.isEmpty(mEmergencyInfoVO.getDriverName()) ? "Not Available" : mEmergencyInfoVO.getDriverName());
            ambulancePlateNo.setText(TextUtils.isEmpty(mEmergencyInfoVO.getAmbulanceNo()) ? "Not Available"
                    : mEmergencyInfoVO.getAmbulanceNo());
            if (TextUtils.isEmpty(mEmergencyInfoVO.getDriverPhoneNo())) {
                callToDrive.setVisibility(View.GONE);
            } else {
                callToDrive.setVisibility(View.VISIBLE);
            }
            customerCareTxt.setVisibility(View.GONE);
        } else {
            bookingStatusImageView.setImageResource(R.drawable.amb_pending);
            bookingStatus.setText(getString(R.string.text_booking_pending));
            ambDetailsLayout.setVisibility(View.GONE);
            customerCareTxt.setVisibility(View.VISIBLE);
        }
        String re = "Transaction ID: " + mEmergencyInfoVO.getId();
        transactionId.setText(re);
        fromAddress.setText(TextUtils.isEmpty(mEmergencyInfoVO.getInitiatedAddress()) ? "" : mEmergencyInfoVO.getInitiatedAddress());
        toAddress.setText(TextUtils.isEmpty(mEmergencyInfoVO.getConversationAddress()) ? "" : mEmergencyInfoVO.getConversationAddress());
        // The schedule time is converted from UTC to device-local time. It is formatted as
        // hour:minute with AM/PM, weekday, day, full month name and year, separated by commas.
        String date = AppUtil.ConvertUtcToLocal(mEmergencyInfoVO.getScheduleDateTime(), "hh:mm a,E,dd MMMM,yyyy");
        ambulanceDate.setText(date);
        // Category name and vehicle-type label are joined with a dash in one row.
        ambulanceTransportType.setText(mEmergencyInfoVO.getCategoryName() + " - "
                + CommonUtils.geVehicleType(mEmergencyInfoVO.getVehicleType()));
        emergencyType.setText(CommonUtils.getAmbulanceRequestType(mEmergencyInfoVO.getAmbulanceRequestType()));

    }

    private StringRequest getCurrentAmbulanceRequest() {
        String url = "https://api.example/ambulanceDetails/getCurrentAmbulanceRequest";
        Log.d("Webservice:getCurrentAmbulanceRequest:url ", url);
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(this);
        else
            progressDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Webservice:getCurrentAmbulanceRequest:response" + response);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // An empty body leaves mEmergencyInfoVO null, so nothing is drawn and no price
                // request is sent.
                if (!TextUtils.isEmpty(response))
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<EmergencyInfoVO>() {
                        }.getType();
                        mEmergencyInfoVO = gson.fromJson(response, type);
                        mRequestQueue.add(checkLocalAmounts(mEmergencyInfoVO.getId()));
                        populateData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(AmbulanceNewFlowConfirmActivity.this, super.getHeaders());
            }
        };
        // The request has a 40 s initial timeout and one retry. With a multiplier of 1.0, Volley
        // grows the timeout by its own length, so the retry waits up to 80 s.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        // The activity is the tag, so onDestroy cancels only this screen's requests on the shared
        // queue.
        strRequest.setTag(this);
        return strRequest;
    }

    private StringRequest cancelAmbulanceRequest(String params) {
        // A wait dialog is created only when none is held. dismissProgressDialog in either
        // callback clears it.
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this, this.getString(R.string.wait_msg));
        // params already begins with '?', so it is appended straight onto the path.
        String url = "https://api.example/ambulanceDetails/cancelAmbulanceRequest" + params;
        Log.d("Webservice:cancelAmbulanceRequest:url ", url);

        StringRequest strRequest = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                Log.d("AmbulanceNewFlowConfirmActivity", "Webservice:cancelAmbulanceRequest:response" + response);
                AppUtil.showToast(AmbulanceNewFlowConfirmActivity.this, getString(R.string.cancel_ambulance_request_success));
                // finish returns to whatever activity lies beneath this one, unlike onBackPressed,
                // which goes to the dashboard.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(AmbulanceNewFlowConfirmActivity.this, super.getHeaders());
            }
        };
        // The request has a 10 s timeout and no retries, so Volley does not send a cancel a second
        // time after it times out.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        strRequest.setTag(this);
        return strRequest;
    }

    private StringRequest checkLocalAmounts(long emergencyId) {
        // Orders are looked up by booking id plus service type. For example, id 42 gives
        // serviceRefId=42&serviceType=AMBULANCE_BOOKING.
        String params = "serviceRefId=" + emergencyId + "&serviceType=" + "AMBULANCE_BOOKING";
        String url = "https://api.example/serviceOrders/searchOrdersList?" + params;

        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this, this.getString(R.string.wait_msg));
        }
        Log.d("Webservice:ambulanceRequest:url ", url);

        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("DATA::::", "RESPONSE:::::checkLocalAmounts" + response);
                dismissProgressDialog();
                ServiceOrdersListVO ordersDetails = new Gson().fromJson(response, ServiceOrdersListVO.class);
                String result = "";
                // Code 0 is treated as success. Any other code, or a null parse, leaves the price
                // views untouched.
                if (ordersDetails != null && ordersDetails.getCode() == 0) {
                    try {
                        // Only the first detail of the first order is used. An empty list throws
                        // before any view is set; the exception is caught below, and every price
                        // view stays as it was.
                        OrderDetail orderDetail = ordersDetails.getOrdersVO().get(0).getOrderDetails().get(0);
                        double totalServices = 0;
                        StringBuilder facilityList = new StringBuilder();
                        if (mEmergencyInfoVO.getTripPriceVOs() != null) {
                            // Sums every trip price line into totalServices and collects the
                            // non-null facility names, each followed by a comma.
                            for (AmbulanceTripPriceVO ambulanceTripPriceVO : mEmergencyInfoVO.getTripPriceVOs()) {
                                totalServices += ambulanceTripPriceVO.getPrice();
                                if (ambulanceTripPriceVO.getFacilityName() != null) {
                                    facilityList.append(ambulanceTripPriceVO.getFacilityName()).append(",");
                                }
                            }
                            totalAmt.setText("₹ " + totalServices);
                            if (facilityList.length() > 0) {
                                // Drops the trailing comma left by the loop, so
                                // "Oxygen,Stretcher," becomes "Oxygen,Stretcher". With no names,
                                // the view keeps its layout text.
                                facilityList.deleteCharAt(facilityList.length() - 1);
                                facilityTypes.setText(facilityList.toString());
                            }
                        }
                        // The driver is owed the trip total minus what the order covers, less any
                        // coupon. Example: prices 1000 and 500 sum to 1500, an order total of 500
                        // leaves 1000, and a coupon of 100 leaves 900.
                        double payableDriverCharge = totalServices - orderDetail.getTotal();
                        if (orderDetail.getCouponPrice() > 0) {
                            discountLayout.setVisibility(View.VISIBLE);
                            discountAmount.setText("₹ " + orderDetail.getCouponPrice());
                            payableDriverCharge = totalServices - orderDetail.getTotal() - orderDetail.getCouponPrice();
                        } else {
                            discountLayout.setVisibility(View.GONE);
                        }
                        payToDriverAmount.setText("₹ "+payableDriverCharge);
                        // The order total itself is shown in the local/non-local charge row.
                        result = getString(R.string.indian_rupee_symbol)
                                + " " + orderDetail.getTotal();
                        localNonLocalCharge.setText(result);
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("DATA::::", "RESPONSE:::::checkAmbulanceFee" + result);
                } else if (ordersDetails != null) {
                    ordersDetails.getCode();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // A failed price lookup shows a dialog that cannot be cancelled and whose OK
                // button only closes it. The booking views stay as populateData drew them.
                AlertDialog.Builder alert = new AlertDialog.Builder(AmbulanceNewFlowConfirmActivity.this);
                alert.setCancelable(false);
                alert.setMessage("Failed to book ambulance.Please try again");
                alert.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.create().show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        // This second call replaces the policy set just above, so the request runs with a 20 s
        // timeout and one retry.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        strRequest.setTag(this);
        return strRequest;
    }

    /**
     * Binds every view field by id. Each later method assumes this has run against the
     * new_ambulance_booking_confirm layout.
     */
    private void initi() {
        toolbar = findViewById(R.id.toolbar);
        helpLineLayout = findViewById(R.id.helpLineLayout);

        bookingStatus = findViewById(R.id.bookingStatus);
        transactionId = findViewById(R.id.transactionId);
        bookingStatusImageView = findViewById(R.id.bookingStatusImageView);
        payToDriverAmount = findViewById(R.id.payToDriverAmount);
        localNonLocalCharge = findViewById(R.id.localNonLocalCharge);
        totalAmt = findViewById(R.id.totalAmt);
        callToDrive = findViewById(R.id.callToDrive);
        fromAddress = findViewById(R.id.fromAddress);
        toAddress = findViewById(R.id.toAddress);
        ambulanceDate = findViewById(R.id.ambulanceDate);
        ambulancePlateNo = findViewById(R.id.ambulancePlateNo);
        ambType = findViewById(R.id.ambType);
        customerCareTxt = findViewById(R.id.customerCareTxt);
        ambDriverName = findViewById(R.id.ambDriverName);
        ambDetailsLayout = findViewById(R.id.ambDetailsLayout);
        cancelAmb = findViewById(R.id.cancelAmb);
        facilityTypes = findViewById(R.id.facilityTypes);
        heapLineNumber = findViewById(R.id.heapLineNumber);
        payToDriverLayout = findViewById(R.id.payToDriverLayout);
        emergencyType = findViewById(R.id.emergencyType);
        ambulanceTransportType = findViewById(R.id.ambulanceTransportType);
        discountLayout = findViewById(R.id.discountLayout);
        discountAmount = findViewById(R.id.discountAmount);
    }
}
