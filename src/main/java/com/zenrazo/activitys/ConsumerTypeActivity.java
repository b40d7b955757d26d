/*
 * Runs the consumer-type step of booking a tele-health consult: the user picks retail or
 * corporate, and each choice opens a different path. onCreate copies the booking details from the
 * intent extras into fields, which are read again only when the final appointment request is
 * built. The retail path posts order details to the server, which returns a signed Paytm order.
 * The Paytm SDK then takes the payment, and on a success code the payment is saved to
 * SharedPreferences and a receipt dialog is shown. Its OK button posts the appointment and opens
 * AppointmentConfirmedActivity. The corporate path only chains email and OTP dialogs, and one
 * shared ProgressDialog covers both server requests.
 */
package com.zenrazo.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.material.textfield.TextInputLayout;
import com.torbedex.VO.DashboardVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.zenrazo.Utils.TeleConstants;
import com.zenrazo.Utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerTypeActivity extends TeleHealthBaseActivity {
    private Button consumerProceed;
    private RadioGroup consumerGroup;
    /**
     * Filled from the "SPECIALITY" extra; its getKey() value later becomes the specialityIds
     * parameter of the appointment request.
     */
    private DashboardVO dashboardVO;
    /**
     * Comes from AppUtil, not from the intent, and is the id sent as CUST_ID, used as
     * targetProfileId and used to name the preferences file.
     */
    private long patientId;
    private LinearLayout consultTypeLayout;
    /**
     * -1 is the "not supplied" marker tested in onCreate; beyond that check, every request in this
     * class uses patientId instead.
     */
    private long memberId = -1;
    private String couponCode = "";
    /**
     * Sent as TXN_AMOUNT in both parameter maps and saved as amount_paid; for example 150 becomes
     * the string "150".
     */
    private int finalAmount = 150;
    /**
     * Queue used for the appointment request; the checksum request fetches the queue from
     * AppVolley again instead of using this field.
     */
    RequestQueue mRequestQueue;
    private String TAG = ConsumerTypeActivity.class.getSimpleName();
    private String symptoms, remarks;
    /**
     * Epoch milliseconds from the "date" extra, or -1 when the extra is absent; it is turned into
     * a Date only when the appointment request is built.
     */
    private long selectedDate;
    private long slotTime;
    /**
     * The single progress dialog shared by ShowProgress and dismissProgressDialog, and so by both
     * network requests.
     */
    private ProgressDialog mDialog;
    /**
     * Sent as preferredLanguage and may be null if the "language" extra is absent.
     */
    private String selectedLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumer_type_activity);

        // toolbar is not declared in this class, so it is a field inherited from
        // TeleHealthBaseActivity.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Volley dispatches listener callbacks on the main thread, so the response handlers below
        // can touch views and dialogs directly.
        mRequestQueue = AppVolley.getRequestQueue();

        consultTypeLayout = (LinearLayout) findViewById(R.id.VerifyConsumerLay);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if(getSupportActionBar()!=null) {
            // Constant.MEMBER_NAME is static state set elsewhere; for a value X the title reads
            // "Consult For X", and null falls back to the generic tele-consult title.
            if (Constant.MEMBER_NAME != null) {
                String name = "Consult For "+Constant.MEMBER_NAME;
                getSupportActionBar().setTitle(name);
            } else {
                getSupportActionBar().setTitle(getString(R.string.tab_tele_consult));
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getIntent() != null) {
            try {
                dashboardVO = (DashboardVO) getIntent().getSerializableExtra("SPECIALITY");
                // Returning here or at the memberId check below skips the patientId lookup and the
                // proceed button setup, so the screen stays up with a snackbar and a button that
                // has no listener.
                if (dashboardVO == null) {
                    Utils.SnackBarMsg(consultTypeLayout, getString(R.string.server_error), this);
                    return;
                }

                // A missing extra yields the default -1, which is exactly the value rejected on
                // the next check.
                memberId = getIntent().getLongExtra("patientId", -1);

                if (memberId == -1) {
                    Utils.SnackBarMsg(consultTypeLayout, getString(R.string.server_error), this);
                    return;
                }

                // These extras are optional: missing strings stay null and missing longs become
                // -1, and all of them are passed as they are into the appointment request after
                // payment.
                symptoms = getIntent().getStringExtra("symptoms");
                remarks = getIntent().getStringExtra("remark");
                selectedDate = getIntent().getLongExtra("date", -1);
                slotTime = getIntent().getLongExtra("slotTime", -1);
                selectedLang = getIntent().getStringExtra("language");
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
        }


        // Read after the early returns, so patientId stays 0 when onCreate exits early.
        patientId = AppUtil.getCurrentSelectedPatientId(getApplicationContext());

        consumerProceed=(Button)findViewById(R.id.proceedBt);
        consumerGroup=(RadioGroup)findViewById(R.id.consumerGroup);

        consumerProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId returns -1 when no button in the group is checked, which
                // leads to the snackbar prompt.
                int radioId = consumerGroup.getCheckedRadioButtonId();
                if (radioId != -1) {
                    RadioButton btnRadio=(RadioButton)findViewById(radioId);
                    String buttonText = btnRadio.getText().toString();
                    // The choice is made by comparing the button's visible text with the
                    // retail_consumer string, so any other checked button, whatever its label,
                    // opens the corporate flow.
                    if(buttonText.equals(getString(R.string.retail_consumer))) {
                        PaymentTransaction();
                    }else {
                        CorporateEmailPopup();
                    }
                }else {
                    Utils.SnackBarMsg(consultTypeLayout, getString(R.string.text_please_select_consumer), ConsumerTypeActivity.this);
                }

            }
        });

    }

    /**
     * Third dialog of the corporate flow; the verify button opens SuccessMessage without reading
     * any input from this layout.
     */
    public void VerifyOTP(){
        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.cosumer_otp_verifier);
        Button verifyOTP=(Button)myDialog.findViewById(R.id.verifyOtpCorporate);
        verifyOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuccessMessage();
                myDialog.dismiss();
            }
        });

        // Dialog.getWindow() may return null, so the NullPointerException is caught and the dialog
        // is still shown with its default background; the other two dialogs use the same guard.
        try {
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        myDialog.show();

    }

    /**
     * First dialog of the corporate flow, which leads to VerifyOTP only after validateEmail
     * accepts the entered address.
     */
    public void CorporateEmailPopup(){
        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.verify_corporate_pop_up);
        Button cancel=(Button)myDialog.findViewById(R.id.cancelCorporate);
        final EditText corporateMailId=myDialog.findViewById(R.id.corporateMailId);
        final TextInputLayout textInputLayout = myDialog.findViewById(R.id.corporateMailInput);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        Button verifyCorporate=(Button)myDialog.findViewById(R.id.verifyCorporateEmail);
        verifyCorporate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure the dialog stays open with the error shown on the input layout, so
                // the user can correct the address.
                if(!validateEmail(textInputLayout, corporateMailId))
                    return;
                VerifyOTP();
                myDialog.dismiss();
            }
        });

        try {
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        myDialog.show();
    }

    private boolean validateEmail(TextInputLayout textInputLayout, EditText mEmail) {
        String email = mEmail.getText().toString().trim();

        // The isEmpty test runs first, so isValidEmail is never called with an empty string.
        if (email.isEmpty() || !AppUtil.isValidEmail(email)) {
            textInputLayout.setError(getString(R.string.msg_please_enter_corporate_email));
            requestFocus(mEmail);
            return false;
        } else {
            // Disabling the error also clears any message left by an earlier failed attempt.
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The soft-input mode is set on the activity's own window, not the dialog's, and only when the
     * view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Last corporate dialog; it starts AppointmentConfirmedActivity with no extras, unlike the
     * paid path, which passes an appointment record id.
     */
    public void SuccessMessage(){
        final Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.verified_corporate_msg);
        Button proceedCorporate=(Button)myDialog.findViewById(R.id.proceedCorporate);
        proceedCorporate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConsumerTypeActivity.this, AppointmentConfirmedActivity.class);
                startActivity(intent);
                myDialog.dismiss();
            }
        });

        try {
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        myDialog.show();
    }

    private void ShowProgress(){
        // Creates a new dialog only when none is showing, so a second call while one is visible
        // reuses it instead of stacking two.
        if(mDialog == null || !mDialog.isShowing()) {
            mDialog = CommonUtils.showProgressDialogWithCustomMsg(this, getString(R.string.processing_request));
        }
    }

    /**
     * Entry point of the retail path: it shows progress and queues the checksum request, and
     * everything after that happens in the Volley callbacks of getCheckSumHash.
     */
    public void PaymentTransaction(){
        ShowProgress();
        // paramMap is the form body posted to the server; paramMapPaytm is the seed of the SDK
        // order, which the response handler fills in.
        Map<String, String> paramMap = new HashMap<String, String>();
        HashMap<String, String> paramMapPaytm = new HashMap<String, String>();

        paramMap.put("skuCode", "TELEHEALTHCONSULT");
        paramMap.put("service", "Tele Health");
        paramMap.put("orgId", "");
        paramMap.put("txnRefId", "0");
        paramMap.put("targetProfileId", ""+patientId);
        paramMap.put("appPackageName", getString(R.string.package_name));

        // CUST_ID, ORDER_DETAILS and TXN_AMOUNT go to the server here and are also put in the
        // Paytm map below.
        paramMap.put("CUST_ID", ""+patientId);
        paramMap.put("ORDER_DETAILS", "Tele Health appointment");
        paramMap.put("couponCode", couponCode);
        paramMap.put("TXN_AMOUNT", String.valueOf(finalAmount));


        // These three entries are overwritten later with the values the server echoes back, so the
        // server's copy is what reaches the SDK.
        paramMapPaytm.put("CUST_ID", ""+patientId);
        paramMapPaytm.put("ORDER_DETAILS", "Tele Health appointment");
        paramMapPaytm.put("TXN_AMOUNT", String.valueOf(finalAmount));



        Log.e("paramMap-->",paramMap.toString());

        // This is the same queue instance that mRequestQueue holds if AppVolley returns a shared
        // queue.
        RequestQueue requestQueue = AppVolley.getRequestQueue();
        StringRequest mStringRequest = getCheckSumHash(paramMap,paramMapPaytm);
        requestQueue.add(mStringRequest);
    }

    /**
     * Builds the POST whose response drives the whole payment: it parses the order fields, starts
     * the SDK transaction, and on the SDK success code saves the payment and shows a receipt whose
     * OK button books the appointment.
     */
    private StringRequest getCheckSumHash(final Map<String, String> paramMap, final HashMap<String, String> paramMapPaytm){
        String url = "https://www.telehealth.example/paytmPayment/generateMobileRequest";
        Log.e("url...", url);

        StringRequest mStringRequest = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "generateChecksum response : "+response);
                // Each getString below throws JSONException if its key is missing, and that jumps
                // to the catch, which shows a server-error toast instead of starting the payment.
                if(response != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        String mid = jsonObject.getString("MID");
                        String chksum = jsonObject.getString("CHECKSUMHASH");
                        String orderId = jsonObject.getString("ORDER_ID");
                        String industryId = jsonObject.getString("INDUSTRY_TYPE_ID");
                        String channelId = jsonObject.getString("CHANNEL_ID");
                        String website = jsonObject.getString("WEBSITE");
                        String paymentTypeId = jsonObject.getString("PAYMENT_TYPE_ID");
                        String requestType = jsonObject.getString("REQUEST_TYPE");
                        String isUserVerified = jsonObject.getString("IS_USER_VERIFIED");
                        String callbackUrl = jsonObject.getString("CALLBACK_URL");
                        String custId = jsonObject.getString("CUST_ID");
                        String orderDetails = jsonObject.getString("ORDER_DETAILS");
                        String txnAmount = jsonObject.getString("TXN_AMOUNT");
                        // Copies the server's signed order fields into the SDK map; the checksum
                        // comes from the server, so these values are used as received and not
                        // rebuilt here.
                        paramMapPaytm.put("MID", mid);
                        paramMapPaytm.put("ORDER_ID", orderId);
                        paramMapPaytm.put("CHECKSUMHASH", chksum);
                        paramMapPaytm.put("INDUSTRY_TYPE_ID", industryId);
                        paramMapPaytm.put("CHANNEL_ID", channelId);
                        paramMapPaytm.put("WEBSITE", website);
                        paramMapPaytm.put("CUST_ID", custId);
                        paramMapPaytm.put("ORDER_DETAILS", orderDetails);
                        paramMapPaytm.put("TXN_AMOUNT", txnAmount);

                        // EMAIL and MOBILE_NO are optional: they are added only when present and
                        // non-empty, so an empty string from the server leaves the key out.
                        if(jsonObject.has("EMAIL")){
                            String email = jsonObject.getString("EMAIL");
                            if(email != null && email.length() > 0){
                                paramMapPaytm.put("EMAIL", email);
                            }
                        }

                        if(jsonObject.has("MOBILE_NO")){
                            String mobileNo = jsonObject.getString("MOBILE_NO");
                            if(mobileNo != null && mobileNo.length() > 0){
                                paramMapPaytm.put("MOBILE_NO", mobileNo);
                            }
                        }

                        paramMapPaytm.put("PAYMENT_TYPE_ID", paymentTypeId);
                        paramMapPaytm.put("REQUEST_TYPE", requestType);
                        paramMapPaytm.put("IS_USER_VERIFIED", isUserVerified);
                        paramMapPaytm.put("CALLBACK_URL", callbackUrl);

                        // The map now holds the seed entries plus every server field, and
                        // PaytmOrder wraps it for the SDK.
                        PaytmOrder Order = new PaytmOrder(paramMapPaytm);
                        System.out.println("::::PRODUCTION:::::");
                        // The production service is used, and initialize receives null as its
                        // second argument.
                        PaytmPGService Service = PaytmPGService.getProductionService();
                        Service.initialize(Order, null);
                        android.util.Log.e(TAG, "initialize-->");

                        // The SDK runs the payment in its own UI and reports back only through
                        // this callback, while the progress dialog is dismissed right after this
                        // call returns.
                        Service.startPaymentTransaction(ConsumerTypeActivity.this, true, true,
                                new PaytmPaymentTransactionCallback() {

                                    @Override
                                    public void someUIErrorOccurred(String inErrorMessage) {
                                        android.util.Log.e("111 inErrorMessage1", "" + inErrorMessage);
                                    }

                                    @Override
                                    public void onTransactionResponse(Bundle inResponse) {
                                        String responseCode = inResponse.getString("RESPCODE");
                                        android.util.Log.e("111 Success", "" + inResponse.toString());
                                        android.util.Log.e("111 orderid", "" + inResponse.getString("ORDERID"));
                                        android.util.Log.e("111 status", "" + inResponse.getString("STATUS"));
                                        android.util.Log.e("111 txnamount", "" + inResponse.getString("TXNAMOUNT"));
                                        android.util.Log.e("111 respmsg", "" + inResponse.getString("RESPMSG"));
                                        android.util.Log.e("111 txnid", "" + inResponse.getString("TXNDATE"));
                                        android.util.Log.e("111 respcode", "" + inResponse.getString("RESPCODE"));
                                        android.util.Log.e("111 banktxnid", "" + inResponse.getString("TXNID"));
                                        // Only RESPCODE "01" takes the success path; if RESPCODE
                                        // is missing, getString returns null and this equals call
                                        // throws.
                                        if (inResponse.getString("RESPCODE").equals("01")) {
                                            BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "MICRO_INSURANCE_PURCHASED");
                                            BaseLogAnalyticsEvents.setUserProperty("Micro_Insurance_Purchased", "TRUE");

                                            // Saved before the receipt is shown, so the payment
                                            // record exists even if the appointment request later
                                            // fails or is never sent.
                                            savePaymentDetailsForRestartability(inResponse);

                                            String tranDate = inResponse.getString("TXNDATE");

                                            // Not cancelable, so the receipt can be closed only
                                            // through its OK button, which is also what sends the
                                            // appointment request.
                                            final Dialog dialog_success = new Dialog(ConsumerTypeActivity.this, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
                                            dialog_success.setCancelable(false);
                                            dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog_success.setContentView(R.layout.sucess_payment_dialog);
                                            dialog_success.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;
                                            TextView closeTv = (TextView) dialog_success.findViewById(R.id.close_dailog);
                                            TextView orderidTv = (TextView) dialog_success.findViewById(R.id.tv_orderid);
                                            TextView transIdTv = (TextView) dialog_success.findViewById(R.id.tv_transid);
                                            TextView tranamtTv = (TextView) dialog_success.findViewById(R.id.tv_trans_amount);
                                            TextView transdateTv = (TextView) dialog_success.findViewById(R.id.tv_trans_date);
                                            TextView statusTv = (TextView) dialog_success.findViewById(R.id.tv_trans_status);
                                            Button okBtn = (Button) dialog_success.findViewById(R.id.bt_ok);

                                            // The "" + prefix turns a missing Bundle entry into
                                            // the text "null" instead of passing null to setText.
                                            orderidTv.setText("" + inResponse.getString("ORDERID"));
                                            transIdTv.setText("" + inResponse.getString("TXNID"));
                                            tranamtTv.setText("" + inResponse.getString("TXNAMOUNT"));
                                            statusTv.setText("" + inResponse.getString("RESPMSG"));

                                            try {
                                                // TXNDATE is parsed with millisecond precision and
                                                // reformatted as weekday, day, month, year and
                                                // 12-hour time; if parsing fails, the date view
                                                // keeps its layout default.
                                                SimpleDateFormat sdftrandate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                                                Date date = sdftrandate.parse(tranDate);
                                                String trandate = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.ENGLISH).format(date);
                                                Log.e("date---->", trandate);
                                                transdateTv.setText(trandate);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            okBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // The receipt is dismissed before the network check,
                                                    // so when offline only a toast remains and this
                                                    // dialog cannot be reopened.
                                                    dialog_success.dismiss();
                                                    if (AppUtil.isOnline(getApplicationContext())) {
                                                        // With no "date" extra, selectedDate is -1, which
                                                        // gives a Date one millisecond before the epoch.
                                                        Date date = new Date(selectedDate);
                                                        PatientUserVO patientUserVO = AppUtil.getPatientVO(patientId, getApplicationContext());


                                                        // Every value is a string because Volley posts
                                                        // getParams() as form fields; the null-valued ones
                                                        // (symptoms, remarks, language) come straight from
                                                        // the intent.
                                                        Map<String, String> requestMap = new HashMap<>();
                                                        requestMap.put("firstName", patientUserVO.getFirstName());
                                                        requestMap.put("specialityIds", String.valueOf(dashboardVO.getKey()));
                                                        requestMap.put("preferredLanguage", selectedLang);
                                                        requestMap.put("lastName", patientUserVO.getLastName());
                                                        requestMap.put("patientId", String.valueOf(patientUserVO.getPatientId()));
                                                        // String.valueOf(Date) uses Date.toString, so the
                                                        // server receives the default Date text format in
                                                        // the device time zone, not epoch milliseconds.
                                                        requestMap.put("timeOfAppointment", String.valueOf(date));
                                                        requestMap.put("slotTime", String.valueOf(slotTime));
                                                        requestMap.put("symptoms", symptoms);
                                                        requestMap.put("remarks", remarks);
                                                        requestMap.put("phoneNumber", patientUserVO.getPhoneNumber());
                                                        requestMap.put("requestType", "4");
                                                        // The price is the literal 150 here, separate from
                                                        // the finalAmount field that was charged.
                                                        requestMap.put("price", String.valueOf(150));
                                                        requestMap.put("phoneNumberISDCode", "+91");
                                                        requestMap.put("appointmentType", "0");
                                                        requestMap.put("gender", "0");
                                                        requestMap.put("appointmentPriceTypeName", "0");
                                                        requestMap.put("appointmentPriceTypeId", "19");
                                                        // The ORDERID from the SDK links the appointment to
                                                        // the payment; it is also the value stored as
                                                        // paytm_ref_id.
                                                        requestMap.put("paymentRefId", inResponse.getString("ORDERID"));
                                                        requestMap.put("paymentType", "PAYTM");

                                                        // saveAppointmentFromTeleHealth shows the progress
                                                        // dialog while building the request, before it is
                                                        // queued.
                                                        mRequestQueue.add(saveAppointmentFromTeleHealth(requestMap));
                                                    }else {
                                                        AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                                                    }
                                                }
                                            });

                                            dialog_success.show();
                                        } else if (inResponse.getString("RESPCODE").equals("141")
                                                || inResponse.getString("RESPCODE").equals("227")
                                                || inResponse.getString("RESPCODE").equals("8102")
                                                || inResponse.getString("RESPCODE").equals("8103")
                                                || inResponse.getString("RESPCODE").equals("269")) {
                                            // Only these listed codes show the SDK's RESPMSG, and
                                            // any other non-"01" code ends with nothing shown to
                                            // the user.
                                            showErrorDialog(inResponse.getString("RESPMSG"));
                                        }
                                    }

                                    @Override
                                    public void networkNotAvailable() {
                                        android.util.Log.e("111 inErrorMessage2", "inErrorMessage2");
                                    }

                                    @Override
                                    public void onErrorLoadingWebPage(int iniErrorCode,
                                                                      String inErrorMessage, String inFailingUrl) {
                                        android.util.Log.e("111 inErrorMessage4", "" + inErrorMessage);
                                    }

                                    @Override
                                    public void onBackPressedCancelTransaction() {
                                        android.util.Log.e("111 inErrorMessage5", "inErrorMessage5");
                                    }

                                    @Override
                                    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                                        android.util.Log.e("111 Cancel", "" + inErrorMessage);
                                    }

                                });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtil.showToast(ConsumerTypeActivity.this, getString(R.string.server_error));
                    }
                }else {
                    AppUtil.showToast(ConsumerTypeActivity.this, getString(R.string.server_error));
                }
                // Runs after the SDK has been started or after the error toast, so progress is
                // dismissed on every path through onResponse.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onErrorResponse(VolleyError error) {
                // On 503 the dedicated error-code dialog is shown, on other HTTP statuses the
                // generic error dialog, and with no networkResponse (such as a timeout) only a log
                // line is written.
                dismissProgressDialog();
                if(error!=null && error.networkResponse!=null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(ConsumerTypeActivity.this);
                    } else {
                        AppUtil.showErrorDialog(ConsumerTypeActivity.this, error);
                    }
                }
                android.util.Log.e(TAG, "generateChecksum error response : "+error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.d(TAG, "paramMap="+String.valueOf(paramMap));
                // The same paramMap built in PaymentTransaction becomes the POST form body.
                return paramMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // AppUtil adds the app's headers on top of the defaults from StringRequest.
                return AppUtil.addHeadersForApp(ConsumerTypeActivity.this, super.getHeaders());
            }
        };
        // A 15000 ms timeout with 2 retries and Volley's default backoff multiplier of 1 allows up
        // to three attempts, with timeouts of about 15 s, 30 s and 60 s.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mStringRequest;
    }

    /**
     * Safe to call when no dialog was ever created; it only dismisses a dialog that is showing.
     */
    private void dismissProgressDialog() {
        if(mDialog!=null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    /**
     * Plain alert with the SDK's message and an OK button that only closes it.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConsumerTypeActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Writes one preferences file per patient; for example patientId 42 writes to "teleHealth_42",
     * so a new payment overwrites the previous record for that patient.
     */
    private void savePaymentDetailsForRestartability(Bundle inResponse) {
        // Its own file: the per-patient file "<patientId>" holds the insurance purchase to resume.
        SharedPreferences sharedPreferences = getSharedPreferences("teleHealth_" + patientId, MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putLong("patient_id", patientId);
        // Stores finalAmount and couponCode as they are at payment time, alongside the patient id.
        sharedPreferencesEditor.putInt("amount_paid", finalAmount);
        sharedPreferencesEditor.putString("coupon_code", couponCode);
        String transactionId = inResponse.getString("ORDERID");
        sharedPreferencesEditor.putString("paytm_ref_id", transactionId);
        // apply() writes asynchronously and reports no failure to the caller.
        sharedPreferencesEditor.apply();
    }

    /**
     * Builds the appointment POST that runs after payment; it shows progress as a side effect, so
     * the caller must queue the returned request or the dialog stays up.
     */
    private StringRequest saveAppointmentFromTeleHealth(final Map<String, String> requestMap) {
        ShowProgress();
        final String url = "https://www.telehealth.example/patientWebservices/saveAppointmentFromTeleHealth";
        Log.d(TAG, "URL \n" + url);
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Progress is dismissed before parsing, so it also closes when the body is not
                // valid JSON.
                dismissProgressDialog();
                Log.d(TAG, "RESPONSE \n" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or null "response" key does nothing: no snackbar, no navigation,
                    // and the activity stays open.
                    if (!jsonObject.isNull("response")) {
                        String dataStr = jsonObject.getString("response").trim();
                        Utils.SnackBarMsg(consultTypeLayout, dataStr, ConsumerTypeActivity.this);
                        // Whatever text the server returns is shown in the snackbar, but only the
                        // exact trimmed text "Success" continues to the confirmation screen.
                        if (dataStr.trim().equals("Success")) {
                            // getLong throws JSONException if appointmentId is missing, which
                            // leads to the server-error toast instead of navigation.
                            long appointmentId = jsonObject.getLong("appointmentId");
                            Intent intent = new Intent(ConsumerTypeActivity.this, AppointmentConfirmedActivity.class);
                            intent.putExtra(TeleConstants.MY_APPOINTMENTS_RECORD_ID, appointmentId);
                            intent.putExtra("requestType", "4");
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so back from the
                            // confirmation screen does not return to the payment choice.
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtil.showToast(ConsumerTypeActivity.this, getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                // With a networkResponse only status 503 shows a dialog and other HTTP errors are
                // silent; with no networkResponse the generic error dialog is shown using the
                // application context.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(ConsumerTypeActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same header helper as the checksum request, but called with the application
                // context.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

            @Override
            protected Map<String, String> getParams() {
                // requestMap from the receipt's OK handler is posted as form fields.
                return requestMap;
            }

        };
        // One retry gives at most two attempts, with timeouts of about 15 s and then 30 s at the
        // default backoff multiplier.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return mStringRequest;
    }
}
