/*
 * Shows the user's current ambulance booking: its progress steps, pickup and drop addresses,
 * driver and vehicle details, and the fare. onCreate either parses a booking passed as JSON in the
 * "emergencyInfoJson" extra or fetches the current booking with Volley. Both paths store it in
 * mEmergencyInfoVO and call populateData, which fills the views and then queues checkLocalAmounts
 * to subtract an already paid order total from the shown fare. The fare is kept in tvTotalAmount
 * both as text and as a Double tag so that later response can do the subtraction. findViews wires
 * the refresh, cancel, help-call and info listeners and must run before any response touches the
 * views.
 */
package com.com.g1health.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import co.lujun.androidtagview.TagContainerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AmbulanceTripPriceVO;
import com.torbedex.VO.EmergencyInfoVO;
import com.torbedex.VO.OrderDetail;
import com.torbedex.VO.ServiceOrdersListVO;
import com.torbedex.VO.ServiceOrdersVO;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.utils.SharedPreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class AmbulanceBookingInfoActivity extends AppCompatActivity{
    private Context mContext;
    private ImageView back;
    private TextView title;
    /**
     * Shared loading dialog: created by the refresh button or by cancelAmbulanceRequest, and reset
     * to null by dismissProgressDialog so the next caller builds a fresh one.
     */
    private ProgressDialog progressDialog;
    private ImageView ivBookingReq,ivRequestedTick,ivConfirmedTick,
            ivConfirmed,ivDriverAssigned,ivDriverAssignedTick,ivTripStarted,ivTripStartedTick,ivTripEnded,
            ivPicupLocIcon,ivDropLocIcon,ivDots,ivDriverImage,ivInfo,ivCall;
    private TextView tvDriverDetails,tvDriverDetailsTitle,tvBookingReq,tvBookingConfirmed,
              tvDriverAssigned,tvTripStarted,tvTripEnded,etPickuplocation,etDroplocation, tvDropLocation,
              tvDriverName,tvPaymentMode,tvPaymentType,tvAmount,tvTotalAmount,conCharge,conChargeTitle,tvAmbulanceType,tvAmbulanceRequestType;

    private LinearLayout tvAccept,tvReject,paymentLayout;
    private View  viewBlack,viewBlack1,viewBlack2,viewBlack3,view,viewinpayment;
    private RelativeLayout tvDriverDetailsLayout;
    /**
     * Stays null until the intent JSON or the fetch response is parsed; the info and refresh
     * listeners check for null before using it.
     */
    private EmergencyInfoVO mEmergencyInfoVO = null;
    private RequestQueue mRequestQueue;
    private LinearLayout deiverLayout,headerview;
    private TextView padiText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amubulance_stepthree);

        BaseLogAnalyticsEvents.createPageEvent(this);
        mContext = AmbulanceBookingInfoActivity.this;
        SharedPreferencesManager.getInstance(mContext);

        // Views must be bound before any request is queued, because the callbacks and populateData
        // write straight into these fields.
        findViews();
        mRequestQueue = AppVolley.getRequestQueue();
        Intent intent = getIntent();
        // When the booking arrives in the intent no fetch is made here, although populateData
        // still queues the paid-amount check.
        if(getIntent().hasExtra("emergencyInfoJson")) {

            try {
                Gson gson = new Gson();
                Type type = new TypeToken<EmergencyInfoVO>() {
                }.getType();
                mEmergencyInfoVO = gson.fromJson(intent.getStringExtra("emergencyInfoJson"), type);
                populateData();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            // No progress dialog is shown for this first fetch, so the dismiss in its callbacks
            // does nothing.
            mRequestQueue.add(getCurrentAmbulanceRequest());
        }
    }

    /**
     * Binds every view and attaches the click handlers. It also defines the info dialog that
     * breaks the fare into base price and add-on services.
     */
    private void findViews() {
         headerview = findViewById(R.id.headerview);
         back = findViewById(R.id.back);
        conCharge = findViewById(R.id.conCharge);
        padiText = findViewById(R.id.padiText);
        tvAmbulanceType = findViewById(R.id.tv_ambulance_type);
        tvAmbulanceRequestType = findViewById(R.id.tv_ambulance_request_type);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        // Refresh shows the loading dialog and re-fetches the booking. If a booking is already
        // loaded it also queues a paid-amount check; the fetch response then runs populateData,
        // which queues one more.
        Button refresh = findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = CommonUtils.showProgressDialog(AmbulanceBookingInfoActivity.this);
                mRequestQueue.add(getCurrentAmbulanceRequest());

                if (mEmergencyInfoVO != null) {
                    mRequestQueue.add(checkLocalAmounts(mEmergencyInfoVO.getId()));
                }


            }
        });


        title = findViewById(com.facebook.R.id.title);
        tvDriverDetails = findViewById(R.id.tv_driver_details);
        tvDriverDetailsTitle = findViewById(R.id.tv_driver_details_title);
        ivBookingReq = findViewById(R.id.iv_booking_req);
        tvDriverDetailsLayout = findViewById(R.id.tv_driver_details_layout);
        conChargeTitle =findViewById(R.id.conChargeTitle);


        tvBookingReq = findViewById(R.id.tv_booking_req);
        ivRequestedTick = findViewById(R.id.iv_requested_tick);
        viewBlack = findViewById(R.id.view_black);
        ivConfirmed = findViewById(R.id.iv_confirmed);
        tvBookingConfirmed = findViewById(R.id.tv_booking_confirmed);
        ivConfirmedTick = findViewById(R.id.iv_confirmed_tick);
        view = findViewById(R.id.view);
        ivDriverAssigned = findViewById(R.id.iv_driver_assigned);
        tvDriverAssigned = findViewById(R.id.tv_driver_assigned);
        ivDriverAssignedTick = findViewById(R.id.iv_driver_assigned_tick);
        viewBlack1 = findViewById(R.id.view_black1);
        ivTripStarted = findViewById(R.id.iv_trip_started);
        tvTripStarted = findViewById(R.id.tv_trip_started);
        ivTripStartedTick = findViewById(R.id.iv_trip_started_tick);
        viewBlack2 = findViewById(R.id.view_black2);
        ivTripEnded = findViewById(R.id.iv_trip_ended);
        tvTripEnded = findViewById(R.id.tv_trip_ended);
        viewBlack3 = findViewById(R.id.view_black3);
        ivPicupLocIcon = findViewById(R.id.iv_picup_loc_icon);
        etPickuplocation = findViewById(R.id.et_pickuplocation);
        ivDots = findViewById(R.id.iv_dots);
        tvDropLocation = findViewById(R.id.tv_drop_location);
        ivDropLocIcon = findViewById(R.id.iv_drop_loc_icon);
        etDroplocation = findViewById(R.id.et_droplocation);
        tvDropLocation = findViewById(R.id.tv_drop_location);
        ivDriverImage = findViewById(R.id.iv_driver_image);
        deiverLayout = findViewById(R.id.deiver_layout);
        tvDriverName = findViewById(R.id.tv_driver_name);
        tvDriverName = findViewById(R.id.tv_driver_name);
        ivCall =  findViewById(R.id.iv_call);
        paymentLayout = findViewById(R.id.payment_layout);
        tvPaymentMode = findViewById(R.id.tv_payment_mode);
        tvPaymentType = findViewById(R.id.tv_payment_type);
        viewinpayment = findViewById(R.id.viewinpayment);
        tvAmount = findViewById(R.id.tv_amount);
        tvTotalAmount =  findViewById(R.id.tv_total_amount);
        ivInfo =  findViewById(R.id.iv_info);

        // The info dialog builds its numbers from the stored trip price list. Example: entries
        // (facility 0, 500), (facility 3, 200) and (facility 5, 100) give base 500.0, add-ons
        // 300.0 and total 800.0, with two tags.
        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no booking or no price list, the tap does nothing.
                if(mEmergencyInfoVO != null && mEmergencyInfoVO.getTripPriceVOs() != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(AmbulanceBookingInfoActivity.this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.services_requested_dialog_layout, null);
                    builder.setView(layout);
                    ImageView ivCancel = layout.findViewById(R.id.iv_cancel);
                    TagContainerLayout mTagContainerLayout =  layout.findViewById(R.id.mTagContainerLayout);
                    TextView tvAddPriceRate =  layout.findViewById(R.id.tv_add_price_rate);
                    TextView tvBasePriceRate =  layout.findViewById(R.id.tv_base_price_rate);
                    TextView tvTotalRate =  layout.findViewById(R.id.tv_total_rate);
                    ArrayList<String> mTagList = new ArrayList<>();

                    double addPrice = 0;
                    double basePrice = 0;

                    // Entries with a facility id are add-on services; the one without is the base price
                    for(int i=0;i<mEmergencyInfoVO.getTripPriceVOs().size();i++){
                        if(mEmergencyInfoVO.getTripPriceVOs().get(i).getFacilityId() != 0){
                            // The tag uses the entry's own facility name when it is non-empty;
                            // otherwise the name is looked up from the facility id.
                            if(mEmergencyInfoVO.getTripPriceVOs().get(i).getFacilityName() != null &&
                                    mEmergencyInfoVO.getTripPriceVOs().get(i).getFacilityName().length() > 0)
                                mTagList.add(mEmergencyInfoVO.getTripPriceVOs().get(i).getFacilityName());
                            else
                                mTagList.add(CommonUtils.getFacilityName(mEmergencyInfoVO.getTripPriceVOs().get(i).getFacilityId()));

                            addPrice = addPrice + mEmergencyInfoVO.getTripPriceVOs().get(i).getPrice();
                        }else{
                            // This is assignment, not a sum, so if several entries have facility
                            // id 0, the last one becomes the base price.
                            basePrice = mEmergencyInfoVO.getTripPriceVOs().get(i).getPrice();
                        }
                    }
                    mTagContainerLayout.setTags(mTagList);
                    tvBasePriceRate.setText("\u20b9 "+basePrice);
                    tvAddPriceRate.setText("\u20b9 "+addPrice);
                    tvTotalRate.setText("\u20b9 "+(addPrice+basePrice));


                    // The dialog is created before the cancel icon's listener so that the listener
                    // can capture the final reference and dismiss it.
                    final AlertDialog mAlertDialog = builder.create();

                    ivCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mAlertDialog.dismiss();
                        }
                    });
                    mAlertDialog.show();

                }
            }
        });


        tvReject = findViewById(R.id.tv_reject);
        tvAccept = findViewById(R.id.tv_accept);

        // Reject asks for confirmation before cancelling. The request sends fixed query
        // parameters: zero coordinates, an empty reason and the ambulance booking service type.
        tvReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(AmbulanceBookingInfoActivity.this);
                builder.setMessage(getString(R.string.label_cancel_ambulance));
                builder.setTitle("");
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The connectivity check stops a request from being queued while offline;
                        // a network-error toast is shown instead.
                        if (AppUtil.isOnline(AmbulanceBookingInfoActivity.this)) {
                            BaseLogAnalyticsEvents.createCustomEvent(AmbulanceBookingInfoActivity.this, "BOOK_AMBULANCE_CONFIRMED_CANCEL_CLICKED");
                            AppVolley.getRequestQueue().add(cancelAmbulanceRequest("?latitude=0&longitude=0&revokeReason=&serviceType=AMBULANCE_BOOKING"));
                        } else {
                            AppUtil.showToast(getApplicationContext(),getString(R.string.network_error));
                        }
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Accept logs an analytics event and starts a call to a fixed help-line number through
        // AppUtil.callNew.
        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(AmbulanceBookingInfoActivity.this, "BOOK_AMBULANCE_CONFIRMED_HELP_CLICKED");
                AppUtil.callNew(AmbulanceBookingInfoActivity.this, "+91-5550100100");
            }
        });

    }

    /**
     * Builds a GET for the user's current booking. A non-empty response replaces mEmergencyInfoVO
     * and re-runs populateData. An empty response leaves the screen unchanged, and an error only
     * closes the loading dialog.
     */
    private StringRequest getCurrentAmbulanceRequest() {
        String url = "https://www.ambulance-service.example/ambulanceDetails/getCurrentAmbulanceRequest";
        Log.d("Webservice:getCurrentAmbulanceRequest:url ",url);

        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("AmbulanceBookingInfoActivity","Webservice:getCurrentAmbulanceRequest:response"+response);
                        dismissProgressDialog();

                        if(!TextUtils.isEmpty(response)) {

                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<EmergencyInfoVO>() {
                                }.getType();
                                 // A parse error or a null result ends up in the catch below,
                                 // leaving the earlier views in place.
                                 mEmergencyInfoVO = gson.fromJson(response, type);

                                populateData();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                    }
                })

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // App headers are merged over Volley's defaults by AppUtil.addHeadersForApp.
                return  AppUtil.addHeadersForApp(mContext ,super.getHeaders() );
            }
        };

        // 40 s timeout with one retry. Volley's DefaultRetryPolicy grows the timeout by the
        // backoff multiplier (default 1), so the retry waits 40000 + 40000 × 1 = 80000 ms.
        int socketTimeout = 40000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        myReq.setRetryPolicy(policy);

        // The tag is shared with the cancel request, so cancelling this tag on the queue drops
        // both kinds of request.
        myReq.setTag("cancelVolleyRequest");

        return myReq;
    }

    /**
     * Looks up the orders linked to the booking id. Response code 0 shows the paid charge and
     * lowers the total by it; code 9115 hides the charge views; any other code leaves the views
     * unchanged.
     */
    private StringRequest checkLocalAmounts(long serviceRefId) {
        String url = "https://www.ambulance-service.example/serviceOrders/searchOrdersList?"+"serviceRefId="+serviceRefId+"&serviceType=AMBULANCE_BOOKING";
        Log.d("Webservice:ambulanceRequest:url ",url);
        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        Log.e("DATA::::","RESPONSE:::::checkLocalAmounts"+response);

                        // The raw body goes straight to Gson; a null result skips all view
                        // changes.
                        ServiceOrdersListVO serviceOrdersListVO  = new Gson().fromJson(response, ServiceOrdersListVO.class);
                        if(serviceOrdersListVO != null  ) {

                            if (serviceOrdersListVO.getCode() == 0) {
                                conChargeTitle.setVisibility(View.VISIBLE);
                                conCharge.setVisibility(View.VISIBLE);
                                padiText.setVisibility(View.VISIBLE);


                                // Only the first order and its first detail are read as the paid
                                // charge.
                                OrderDetail orderDetail = serviceOrdersListVO.getOrdersVO().get(0).getOrderDetails().get(0);
                                String amount;
                                try {
                                    amount = getString(R.string.indian_rupee_symbol) + " " + orderDetail.getTotal();
                                    // Remaining amount after the already paid charge
                                    double amt = (Double) tvTotalAmount.getTag();
                                    amt = amt - orderDetail.getTotal();
                                    tvTotalAmount.setText("\u20b9 "+amt);

                                    conCharge.setText(amount);
                                }catch(NullPointerException npe){
                                    npe.printStackTrace();
                                    amount =  getString(R.string.indian_rupee_symbol)+" "+orderDetail.getTotal();
                                    conCharge.setText(amount);
                                }catch(Exception e){
                                    e.printStackTrace();
                                    amount =  getString(R.string.indian_rupee_symbol)+" "+orderDetail.getTotal();
                                    conCharge.setText(amount);
                                }
                                Log.e("DATA::::", "RESPONSE:::::checkAmbulanceFee" + amount);

                            } else if (serviceOrdersListVO.getCode() == 9115) {

                                Log.e("DATA::::", "RESPONSE:::::checkAmbulanceWrong");
                                conChargeTitle.setVisibility(View.GONE);
                                conCharge.setVisibility(View.GONE);
                                padiText.setVisibility(View.GONE);


                            }
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On any network error the loading dialog is closed and a modal alert is
                        // shown that can only be closed with OK.
                        dismissProgressDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(AmbulanceBookingInfoActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Failed to book ambulance.Please try again");

                        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                })

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return  AppUtil.addHeadersForApp(getApplicationContext() ,super.getHeaders() );
            }
        };



        // setRetryPolicy replaces the earlier policy, so the one in effect is the second: 20 s
        // with one retry, which Volley's backoff stretches to 40 s.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        myReq.setRetryPolicy(policy);
        int socketTimeout2 = 20000;
        RetryPolicy policy2 = new DefaultRetryPolicy(socketTimeout2, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        myReq.setRetryPolicy(policy2);
        return myReq;
    }



    /**
     * Sends a PUT to cancel the booking, with UrlParameters appended exactly as given, so the
     * caller must supply the leading '?'. On success it shows a toast and closes the activity; on
     * error it only closes the loading dialog and the user stays on the screen.
     */
    private StringRequest cancelAmbulanceRequest(final String UrlParameters) {

        // A dialog already held in the field is reused instead of stacking a second one.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this, getString(R.string.wait_msg));
        }
        String url = "https://www.ambulance-service.example/ambulanceDetails/cancelAmbulanceRequest" +UrlParameters;
        Log.d("Webservice:cancelAmbulanceRequest:url ",url);

        StringRequest myReq = new StringRequest(Request.Method.PUT,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();

                        Log.d("AmbulanceBookingInfoActivity","Webservice:cancelAmbulanceRequest:response"+response);

                       AppUtil.showToast(mContext,getString(R.string.cancel_ambulance_request_success));

                       finish();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();

                    }
                })

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return  AppUtil.addHeadersForApp(mContext ,super.getHeaders() );
            }
        };
        // 10 s timeout and no retry, so the cancel PUT is sent at most once.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        myReq.setRetryPolicy(policy);

        myReq.setTag("cancelVolleyRequest");

        return myReq;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Requires mEmergencyInfoVO to be non-null, because every line reads it. Steps are marked by
     * recolouring icons, greying labels and setting green ticks; views are only ever switched on
     * here, never reset, so a later call cannot undo an earlier mark.
     */
    private void populateData() {

        // Provider status 1 marks the confirmed step; other values leave it as laid out.
        if(mEmergencyInfoVO.getAmbulanceProviderStatus() == 1){
            ivConfirmed.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            tvBookingConfirmed.setTextColor(ContextCompat.getColor(mContext,R.color.grey_new_tap));
            ivConfirmedTick.setBackgroundResource(R.drawable.green_tick);
        }

        Log.d("driver_assigned",""+mEmergencyInfoVO.isDriverAssigned());
        // A non-empty driver name marks both the driver-assigned and trip-started steps and shows
        // the driver card. The trip-started label is then replaced by the driver status text.
        if(!TextUtils.isEmpty(mEmergencyInfoVO.getDriverName())) {
            ivDriverAssigned.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            ivTripStarted.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            tvDriverDetailsTitle.setVisibility(View.VISIBLE);
            tvDriverDetailsLayout.setVisibility(View.VISIBLE);
            tvDriverAssigned.setTextColor(ContextCompat.getColor(mContext, R.color.grey_new_tap));
            ivDriverAssignedTick.setBackgroundResource(R.drawable.green_tick);
            viewBlack1.setBackgroundColor(ContextCompat.getColor(mContext,R.color.grey_new_tap));
            ivTripStartedTick.setBackgroundResource(R.drawable.green_tick);
            tvTripStarted.setTextColor(ContextCompat.getColor(mContext, R.color.grey_new_tap));
            viewBlack1.setBackgroundColor(ContextCompat.getColor(mContext,R.color.grey_new_tap));

            setDriverStatus(mEmergencyInfoVO.getDriverStatus());
            if(!TextUtils.isEmpty(mEmergencyInfoVO.getDriverName())) {
                tvDriverName.setText(mEmergencyInfoVO.getDriverName());
            }

            // The call icon is shown and wired only when a phone number is present; the number is
            // read when tapped, so it follows later refreshes.
            if(!TextUtils.isEmpty(mEmergencyInfoVO.getDriverPhoneNo())){
                ivCall.setVisibility(View.VISIBLE);
                ivCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtil.callNew(AmbulanceBookingInfoActivity.this,mEmergencyInfoVO.getDriverPhoneNo());
                    }
                });
            }
        }

        if(!TextUtils.isEmpty(mEmergencyInfoVO.getAmbulanceNo()))
            tvDriverDetails.setText(mEmergencyInfoVO.getAmbulanceNo());

        etPickuplocation.setText(mEmergencyInfoVO.getInitiatedAddress());
        etDroplocation.setText(mEmergencyInfoVO.getConversationAddress());

        // It writes to the same view as the ambulance number, so a branch name, when present,
        // replaces that number.
        if(!TextUtils.isEmpty(mEmergencyInfoVO.getAmbulanceProviderBranchName()))
            tvDriverDetails.setText(mEmergencyInfoVO.getAmbulanceProviderBranchName());

        // The fare is the sum of all price entries, base and add-ons alike. Example: 500 + 200 +
        // 100 shows "₹ 800.0" and stores the Double 800.0 as the tag that checkLocalAmounts
        // subtracts from. Without a price list, neither text nor tag is set.
        double rate =0;
         if(mEmergencyInfoVO.getTripPriceVOs() != null){
             for(AmbulanceTripPriceVO item  : mEmergencyInfoVO.getTripPriceVOs()){
                 rate = rate+ item.getPrice();
             }
             tvTotalAmount.setText("\u20b9 "+rate);
             tvTotalAmount.setTag(rate);
         }

        // The vehicle type and request type codes are turned into labels by CommonUtils.
        tvAmbulanceType.setText(mEmergencyInfoVO.getCategoryName()+" - "+CommonUtils.geVehicleType(mEmergencyInfoVO.getVehicleType()));

        tvAmbulanceRequestType.setText(CommonUtils.getAmbulanceRequestType(mEmergencyInfoVO.getAmbulanceRequestType()));

        // Every population queues a fresh paid-amount check against the booking id.
        mRequestQueue.add(checkLocalAmounts(mEmergencyInfoVO.getId()));
    }

    /**
     * Maps driver status codes 1 to 6 onto the trip-started label; any other value leaves the
     * label text as it was.
     */
    private void setDriverStatus(int driverStatus) {
        switch (driverStatus){
            case 1:
                tvTripStarted.setText(getString(R.string.text_offline));
                break;
            case 2:
                tvTripStarted.setText(getString(R.string.text_ready));
                break;
            case 3:
                tvTripStarted.setText(getString(R.string.text_in_use));
                break;
            case 4:
                tvTripStarted.setText(getString(R.string.text_on_tha_way));
                break;
            case 5:
                tvTripStarted.setText(getString(R.string.text_pickedup_the_patient));
                break;
            case 6:
                tvTripStarted.setText(getString(R.string.text_dropped_patient));
                break;

        }
    }

    /**
     * Closing the dialog when the activity stops keeps it from staying attached to a screen that
     * is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgressDialog();
    }

    /**
     * The dialog is dismissed only while the activity is not finishing, and the field is nulled so
     * the next dialog is created fresh. If the activity is finishing, the field keeps its old
     * reference.
     */
    private void dismissProgressDialog() {
        if((!((Activity) mContext).isFinishing()) && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Back always opens the dashboard and finishes this screen. CLEAR_TOP removes any activities
     * above an existing dashboard instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {

            Intent intent = new Intent(this, G1DashBoardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

    }

}
