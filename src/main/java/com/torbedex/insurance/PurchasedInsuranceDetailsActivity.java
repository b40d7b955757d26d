/*
 * Shows the details of one uploaded insurance policy for the currently selected patient, and lets
 * the user verify the policy's mobile number and email. onCreate reads the upload id from the
 * intent, loads the InsuranceVO from the local database and binds the views in findViews. It then
 * fills them through populateBasicDetails and populateInsuranceDetailsForPurchasedIns; findViews
 * must run first because both populate methods write into the fields it assigns. Taps in onClick
 * build Volley requests, and their callbacks update the shared insuranceVO, the database rows and
 * the verified labels. Mobile verification asks the server for a code and opens a dialog fragment;
 * a local broadcast with a matching message text then sends confirmMobile. Email verification
 * shows a token dialog, has the code sent with tvVerifyEmail and submits the typed token with
 * confirmEmail.
 */
package com.torbedex.insurance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.torbedex.VO.InsuranceUpload;
import com.torbedex.VO.InsuranceVO;
import com.torbedex.activity.BaseActivity;
import com.torbedex.activity.PDFView;
import com.torbedex.activity.R;
import com.torbedex.activity.VerifyMobileNumberActivity;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the click listener for every clickable view on this screen and for the email dialog's
 * controls. It also implements OnVerifyMobileListener, so the mobile code dialog fragment can
 * report its outcome through onMobileVerify.
 */
public class PurchasedInsuranceDetailsActivity extends BaseActivity implements View.OnClickListener, VerifyMobileNumberActivity.OnVerifyMobileListener {
    private ImageView ivRefresh, ivInsuranceInfo;
    private LinearLayout llStartDate, llStartDate2, llEndDate, llEndDate2, llViewDownloadPolicy, progressView;
    private TextView tvPolicyProvider, tvPolicyName, tvPolicyStartDate, tvPolicyStartMonth, tvPolicyStartYear, tvPolicyEndDate,
            tvPolicyEndMonth, tvPolicyEndYear, tvPolicyNo, tvPaytmRefId, tvPolicyClaimNo, tvStatus, tvDob, tvNameOfInsured, tvPhoneNo, tvEmail,
            tvPhoneNoVerified, tvEmailVerified, tvPolicyUploadInfo;
    private Context mContext;
    /**
     * Policy record shown on screen. It is loaded in onCreate and reloaded from the database after
     * each successful verification, so later checks in onClick see the updated verified flags.
     */
    private InsuranceVO insuranceVO;
    /**
     * insuranceId and insuranceUploadId come from the launching intent and stay 0 when an extra is
     * missing. currentSelectedPatientId is set in findViews and used for every later database
     * reload.
     */
    private long insuranceId, currentSelectedPatientId, insuranceUploadId;
    private CountDownTimer toastCountDown;
    private Button btVerifyPno, btVerifyEmail;
    /**
     * Shared progress dialog for the code requests. It is created only when null and set back to
     * null by dismissProgressDialog, so a tap never stacks a second dialog over an open one.
     */
    private ProgressDialog mDialog;
    private RequestQueue mRequestQueue;
    /**
     * Email token dialog. It is closed by its cancel icon, by the send-error callback and by a
     * successful confirm response.
     */
    private AlertDialog mAlertDialog;
    private TextView switchUserName;
    /**
     * Spinner inside the email dialog. It is reassigned each time the dialog is built and is
     * visible while confirmEmail is in flight.
     */
    private ProgressBar progressBar;

    /**
     * Binds every view and wires the click listeners. It reads insuranceVO.getStatus(), so
     * insuranceVO must be loaded before this runs. Status 2 reveals the policy number and validity
     * sections and hides the upload info text; any other status leaves them as the layout defines.
     */
    private void findViews() {
        LinearLayout llPolicyValidity = findViewById(R.id.ll_policy_validity);
        setPolicyValidityViewVisibility(llPolicyValidity);
        LinearLayout llPolicyNo = findViewById(R.id.ll_policy_number);
        ImageView back=findViewById(R.id.back);
        back.setOnClickListener(this);
        setPolicyNoViewVisibility(llPolicyNo);
        // Stored in the field, because onCreate keeps only a local copy, while confirmEmail,
        // onActivityResult and onMobileVerify reload the record with this value.
        currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(mContext);
        //textView for Policy provider name
        tvPolicyProvider = findViewById(R.id.tv_policy_provider);
        tvPolicyUploadInfo = findViewById(R.id.tv_policy_upload_info);
        if (insuranceVO.getStatus() == 2) {
            tvPolicyUploadInfo.setVisibility(View.GONE);
        }
        //refresh
        ivRefresh = findViewById(R.id.iv_refresh);
        ivRefresh.setOnClickListener(this);
        //textView for Policy name
        tvPolicyName = findViewById(R.id.tv_policy_name);
        //info icon for insurance name
        ivInsuranceInfo = findViewById(R.id.iv_insurance_info);
        ivInsuranceInfo.setOnClickListener(this);
        //textView for policy number
        tvPolicyNo = findViewById(R.id.tv_policy_no);
        llStartDate = findViewById(R.id.ll_start_date);
        llStartDate2 = findViewById(R.id.ll_start_date2);
        llEndDate = findViewById(R.id.ll_end_date);
        llEndDate2 = findViewById(R.id.ll_end_date2);
        tvPaytmRefId = findViewById(R.id.tv_paytm_ref_id);
        tvPolicyClaimNo = findViewById(R.id.tv_policy_claim_no);
        llViewDownloadPolicy = findViewById(R.id.ll_view_download_policy);
        tvStatus = findViewById(R.id.tv_status);
        tvDob = findViewById(R.id.tv_dob);
        llViewDownloadPolicy.setOnClickListener(this);
        progressView = findViewById(R.id.progress_view);
        tvNameOfInsured = findViewById(R.id.tv_name_of_insured);
        tvPolicyStartDate = findViewById(R.id.tv_date);
        tvPolicyStartMonth = findViewById(R.id.tv_month);
        tvPolicyStartYear = findViewById(R.id.tv_year);
        tvPolicyEndDate = findViewById(R.id.tv_end_date);
        tvPolicyEndMonth = findViewById(R.id.tv_end_month);
        tvPolicyEndYear = findViewById(R.id.tv_end_year);
        tvPhoneNo = findViewById(R.id.tv_phone_no);
        tvEmail = findViewById(R.id.tv_email);
        btVerifyPno = findViewById(R.id.bt_verify_phone_no);
        btVerifyEmail = findViewById(R.id.bt_verify_email);
        tvPhoneNoVerified = findViewById(R.id.tv_phone_no_verified);
        tvEmailVerified = findViewById(R.id.tv_email_verified);
        switchUserName = findViewById(R.id.switch_user_name);
        btVerifyPno.setOnClickListener(this);
        btVerifyEmail.setOnClickListener(this);
    }

    /**
     * Only ever makes the row visible. For any status other than 2 it keeps whatever visibility
     * the layout gives the row.
     */
    private void setPolicyNoViewVisibility(LinearLayout llPolicyNo) {
        if (insuranceVO.getStatus() == 2) {
            llPolicyNo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as setPolicyNoViewVisibility, applied to the block that holds the start and end
     * dates.
     */
    private void setPolicyValidityViewVisibility(LinearLayout llPolicyValidity) {
        if (insuranceVO.getStatus() == 2) {
            llPolicyValidity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchased_insurance_details_layout);
        mContext = this;
        // Both extras are optional, and a missing one leaves its id at the default 0.
        if (getIntent() != null && getIntent().hasExtra("INSURANCE_ID")) {
            insuranceId = getIntent().getLongExtra("INSURANCE_ID", 0);
            System.out.println("::::ins id" + insuranceId);
        }
        if (getIntent() != null && getIntent().hasExtra("insuranceUploadId")) {
            insuranceUploadId = getIntent().getLongExtra("insuranceUploadId", 0);
            System.out.println("::::ins id" + insuranceUploadId);
        }
        mRequestQueue = AppVolley.getRequestQueue();
        DatabaseHandler databaseHandler = DatabaseHandler.dbInit(this);
        long currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(this);
        // Any exception while loading or filling the screen is printed and then ignored. Execution
        // continues with the receiver registration below.
        try {
            // The record is looked up by patient id and upload id, not by insuranceId. insuranceId
            // is only passed on to the relaunched activity and to the mobile dialog fragment.
            insuranceVO = databaseHandler.getInsuranceBasedOnUploadId(currentSelectedPatientId,insuranceUploadId);

            Log.d("PurchasedInsuranceDetails", "insuranceId="+ insuranceId);
            Log.d("PurchasedInsuranceDetails", "is not existing policy");
            findViews();
            // Shows the selected patient's name, or an empty string when none is found. The ""
            // prefix turns the value into a String before it is set.
            if (AppUtil.getCurrentSelectedPatientName(this, AppUtil.getCurrentSelectedPatientId(mContext)) != null) {
                switchUserName.setText(""+AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)));
            } else {
                switchUserName.setText("");
            }

            // populateBasicDetails fills the provider, policy name, number, dates and claim phone.
            // The next call fills the insured person's contact data, the status and the verify
            // buttons.
            populateBasicDetails();
            populateInsuranceDetailsForPurchasedIns();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //register local broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("ACTION_MSG_RECEIVED"));
        mRequestQueue = AppVolley.getRequestQueue();
    }

    /**
     * Fills the insured person's section. The name is first and last name joined by a space, with
     * a null part replaced by an empty string, so a missing last name leaves the first name
     * followed by a trailing space. The paytm reference, phone and email are set as stored, and
     * the download row appears only when a policy document exists.
     */
    private void populateInsuranceDetailsForPurchasedIns() {
        setVerifyButtonStatus();
        //Name of the insured
        tvNameOfInsured.setText((insuranceVO.getFirstName() != null ? insuranceVO.getFirstName() : "") + " " + (insuranceVO.getLastName() != null ? insuranceVO.getLastName() : ""));
        //Paytm ref value
        tvPaytmRefId.setText(insuranceVO.getPaytmRefId());

        //Policy doc
        if (insuranceVO.getPolicyDoc() != null) {
            //show policy doc view
            llViewDownloadPolicy.setVisibility(View.VISIBLE);
        }
        //to set the status of insurance in details screen
        setStatus();

        //set mobile
        tvPhoneNo.setText(insuranceVO.getMobileNumber());
        //set email
        tvEmail.setText(insuranceVO.getEmail());
       // set date of birth
        Log.d("DateOfBirth", "" + insuranceVO.getDateOfBirth());
        // The pattern dd-MMM-yyyy gives a two-digit day, a three-letter English month and a
        // four-digit year joined by hyphens. The view keeps its layout text when the date is null.
        if (insuranceVO.getDateOfBirth() != null) {
            tvDob.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(insuranceVO.getDateOfBirth()));
        }
    }

    /**
     * Uses the status code directly as an index into the insurance_upload_status string array, so
     * every code the record can hold needs a matching entry at that position. Code 2 gets the tick
     * icon beside the text, and every other code gets the pending icon.
     */
    private void setStatus() {
        // to display the text beside status icon in insurance details screen
        String[] status = mContext.getResources().getStringArray(R.array.insurance_upload_status);
        tvStatus.setText(status[insuranceVO.getStatus()]);
        // To change the status drawable as per the status of insurance
        if (insuranceVO.getStatus() != 2) {
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pending_1, 0, 0, 0);
        } else {
            tvStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.right_tick_icon, 0, 0, 0);
        }
    }

    /**
     * Hides each verify button and shows its verified label only when the matching flag is true. A
     * false flag leaves both views as the layout defines, so the button stays available.
     */
    private void setVerifyButtonStatus() {
        Log.d("isMobileNumberVerified",""+ insuranceVO.isMobileNumberVerified());
        Log.d("isEmailVerified",""+ insuranceVO.isEmailVerified());
        Log.d("isMobileNumberVerified",""+ insuranceVO.isMobileNumberVerified());
        if (insuranceVO.isMobileNumberVerified()) {
            tvPhoneNoVerified.setVisibility(View.VISIBLE);
            btVerifyPno.setVisibility(View.GONE);
        }
        if (insuranceVO.isEmailVerified()) {
            tvEmailVerified.setVisibility(View.VISIBLE);
            btVerifyEmail.setVisibility(View.GONE);
        }
        Log.d("isAadharVerified",""+ insuranceVO.isAadharVerified());
        Log.d("Aadhar",""+ insuranceVO.getAadharNo());
    }

    /**
     * Saves both ids under "id" and "upload_id" before the superclass saves view state. onCreate
     * reads only the intent extras, not this bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong("id", insuranceId);
        savedInstanceState.putLong("upload_id", insuranceUploadId);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds, but does not queue, a POST that fetches the latest copy of this upload by upload id
     * and patient id. On success the JSON is parsed into an InsuranceUpload, and the stored row is
     * deleted before the new one is inserted. The activity then relaunches itself with the same
     * ids and finishes, so onCreate redraws every view from the fresh row.
     */
    public StringRequest getInsuranceUpload(InsuranceVO insuranceVO) {
        String url = "https://www.portal.example/" + WebServiceUrls.insuranceUploadList + "?id=" + insuranceVO.getInsuranceUploadId() + "&patientId=" + insuranceVO.getPatientId();
        Log.d("PurchasedInsuranceDetails", "getInsuranceUpload>>url=" + url);
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("PurchasedInsuranceDetails", "getInsuranceUpload>>response:" + response);
                        if (response != null) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass captures the generic type at
                            // runtime, and Gson uses that Type to build the InsuranceUpload from
                            // the response text.
                            Type type = new TypeToken<InsuranceUpload>() {
                            }.getType();
                            InsuranceUpload insuranceUpload = gson.fromJson(response, type);
                            DatabaseHandler databaseHandler = DatabaseHandler.dbInit(mContext);
                            databaseHandler.deleteInsuranceVOEachRow(insuranceUpload);
                            databaseHandler.insertUserUploadInsurance(insuranceUpload);
                            try {
                                Intent intent = new Intent(PurchasedInsuranceDetailsActivity.this, PurchasedInsuranceDetailsActivity.class);
                                intent.putExtra("INSURANCE_ID", insuranceId);
                                intent.putExtra("insuranceUploadId", insuranceUploadId);
                                startActivity(intent);
                                // finish() removes this instance, so the back stack holds only the
                                // relaunched screen rather than both.
                                finish();
                           }catch (Exception e){e.printStackTrace();}
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a 503 status gets the error-code dialog, and other HTTP statuses show
                // nothing. Errors with no network response, such as a timeout or no connection, go
                // to the generic error dialog.
                if (error != null) {
                    if (error.networkResponse != null) {
                        int response = error.networkResponse.statusCode;
                        if (response == 503) {
                            AppUtil.showErrorCodeDialog((Activity) mContext);
                        }
                    } else {
                        AppUtil.showErrorDialog(PurchasedInsuranceDetailsActivity.this, error);
                    }
                }
            }
        }) {

            // Starts from Volley's default headers and lets AppUtil add the app's own headers. The
            // same override appears on every request built in this class.
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };
        // 30-second timeout with 2 retries and backoff multiplier 2, so each retry grows the
        // timeout by twice its current value. The three attempts therefore wait 30 s, then 30 + 60
        // = 90 s, then 90 + 180 = 270 s.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2f);
        req.setRetryPolicy(policy);
        return req;
    }

    /**
     * Routes every click by view id. Each verify button is disabled as soon as it is tapped and is
     * enabled again by the callbacks of the request it starts.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_refresh:
                // Spins the refresh icon around its centre, one full turn every 100 ms, with no
                // repeat limit. Nothing here stops it; a successful refresh replaces the whole
                // screen.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(100);
                rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
                ivRefresh.startAnimation(rotateAnimation);
                if (AppUtil.isOnline(mContext)) {
                    mRequestQueue.add(getInsuranceUpload(insuranceVO));
                } else {
                    AppUtil.showToast(this, mContext.getString(R.string.network_error));
                }

                break;
            case R.id.iv_insurance_info:
                // Opens the info address held in WebServiceUrls with whichever app handles
                // ACTION_VIEW for that URI.
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(WebServiceUrls.apollo_munich_info));
                startActivity(in);
                break;
            case R.id.ll_view_download_policy:
                // The download row is made visible only when getPolicyDoc() is non-null, so the
                // document is present when this runs. PDFView receives the file id, the content
                // type and module type 3 unchanged.
                startActivity(new Intent(mContext, PDFView.class).
                        putExtra("fileid", insuranceVO.getPolicyDoc().getId()).
                        putExtra("moduleType", 3).
                        putExtra("content_type", insuranceVO.getPolicyDoc().getContentType()));
                break;
            case R.id.bt_verify_phone_no:
                // Disabled before the request so repeated taps cannot queue several code requests;
                // both of verifyMobile's callbacks enable it again.
                btVerifyPno.setClickable(false);
                btVerifyPno.setEnabled(false);
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "INSURANCE_VERIFY_MOBILE_CLICKED");
                if (!insuranceVO.isMobileNumberVerified()) {
                    // Reuses an open progress dialog rather than creating a second one.
                    if (mDialog == null) {
                        mDialog = CommonUtils.showProgressDialogWithCustomMsg(PurchasedInsuranceDetailsActivity.this, getString(R.string.request_for_otp));
                    }
                    if(AppUtil.isOnline(mContext)){
                        mRequestQueue.add(verifyMobile());
                    } else{
                        AppUtil.showToast(this, getString(R.string.network_error));
                    }
                }
                break;
            case R.id.bt_verify_email:
                btVerifyEmail.setClickable(false);
                btVerifyEmail.setEnabled(false);
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "INSURANCE_VERIFY_EMAIL_CLICKED");
                // Builds a new token dialog on each tap. Sending the code starts below, before the
                // dialog is shown, and the resend link queues the same request again.
                if (!insuranceVO.isEmailVerified()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.confirm_email, null);
                    builder.setView(dialogView);
                    // Not cancelable by back press or outside touch, so only the cancel icon or
                    // the request callbacks close it.
                    builder.setCancelable(false);
                    EditText etToken = dialogView.findViewById(R.id.et_token);
                    Button btConfirmEmail = dialogView.findViewById(R.id.bt_confirm_email);
                    ImageView ivCancel=dialogView.findViewById(R.id.iv_cancel);
                    ivCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Re-enables the main email button, because no confirm request will
                            // follow once the dialog is cancelled.
                            btVerifyEmail.setClickable(true);
                            btVerifyEmail.setEnabled(true);
                            mAlertDialog.cancel();
                        }
                    });
                    final TextView tvResend = dialogView.findViewById(R.id.tv_resend);
                    tvResend.setVisibility(View.VISIBLE);
                    tvResend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The resend link stays disabled until a tvVerifyEmail callback
                            // enables it, so only one send runs at a time from this link.
                            tvResend.setClickable(false);
                            tvResend.setEnabled(false);
                            if (mDialog == null) {
                                mDialog = CommonUtils.showProgressDialogWithCustomMsg(mContext, "Sending OTP to your Email");
                            }
                            if(AppUtil.isOnline(mContext)){
                                mRequestQueue.add(tvVerifyEmail(tvResend));
                            } else{
                                AppUtil.showToast(PurchasedInsuranceDetailsActivity.this, mContext.getString(R.string.network_error));
                            }
                        }
                    });
                    if(AppUtil.isOnline(mContext)){
                        mRequestQueue.add(tvVerifyEmail(tvResend));
                    } else{
                        AppUtil.showToast(this, mContext.getString(R.string.network_error));
                    }
                    progressBar = dialogView.findViewById(R.id.progress_bar);
                    // mAlertDialog is assigned here, after the first send request is queued.
                    // Volley delivers callbacks later on the main thread, so the send callbacks
                    // see this dialog.
                    mAlertDialog = builder.create();
                    btConfirmEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty token only shows a toast and leaves the dialog open for
                            // input.
                            if (isTokenEntered(etToken.getText().toString())) {
                                btVerifyEmail.setClickable(true);
                                btVerifyEmail.setEnabled(true);
                                // Blocks a second submit while confirmEmail runs. Its callbacks
                                // enable the confirm button again and hide the spinner.
                                btConfirmEmail.setClickable(false);
                                btConfirmEmail.setEnabled(false);
                                progressBar.setVisibility(View.VISIBLE);
                                try{
                                if(AppUtil.isOnline(mContext)){
                                    mRequestQueue.add(confirmEmail(etToken.getText().toString(), btConfirmEmail));
                                } else{
                                    AppUtil.showToast(PurchasedInsuranceDetailsActivity.this, mContext.getString(R.string.network_error));
                                }} catch (Exception e){e.printStackTrace();}
                            }
                        }
                    });
                    mAlertDialog.show();
                }
                break;
            case R.id.back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false and shows a toast for null or empty input. Any other text passes, including
     * text made only of spaces.
     */
    private boolean isTokenEntered(String otp) {
        if (TextUtils.isEmpty(otp)) {
            AppUtil.showToast(mContext, getString(R.string.enter_token));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a POST asking the server to send an email code for this upload; the body is empty and
     * the ids travel in the URL. Either callback enables the given resend link again and closes
     * the progress dialog. A non-null response counts as sent. On error the token dialog is also
     * cancelled, returning the user to the details screen.
     */
    private StringRequest tvVerifyEmail(final TextView tvToBeEnabled) {
        String url = "https://www.portal.example/" + WebServiceUrls.verifyEmail + "patientId=" + insuranceVO.getPatientId() + "&id=" + insuranceVO.getInsuranceUploadId();
        Log.d("PurchasedInsuranceDetails", "URL \n" + url);
        StringRequest resendTokenRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("PurchasedInsuranceDetails", "RESPONSE \n" + response);
                tvToBeEnabled.setClickable(true);
                tvToBeEnabled.setEnabled(true);
                if (response != null) {
                    AppUtil.showToastShort(PurchasedInsuranceDetailsActivity.this, getResources().getString(R.string.text_otp_sent_to_your_email));
                } else {
                    AppUtil.showToastLong(PurchasedInsuranceDetailsActivity.this, getResources().getString(R.string.text_failed_to_send_otp_to_email));
                }
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("PurchasedInsuranceDetails", "******************* onErrorResponse ******************* \n");
                tvToBeEnabled.setClickable(true);
                tvToBeEnabled.setEnabled(true);
                dismissProgressDialog();
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.cancel();
                }
                // A 503 status gets the error-code dialog, other statuses get nothing more, and a
                // missing network response gets the generic error dialog.
                if (error.networkResponse != null) {
                    int response = error.networkResponse.statusCode;
                    if (response == 503) {
                        AppUtil.showErrorCodeDialog((Activity) mContext);
                    }
                } else {
                    AppUtil.showErrorDialog(mContext, error);
                }
            }
        }) {
            @Override

            protected Map<String, String> getParams() {
                // Returns empty form params, so the POST carries no body fields.
                return new HashMap<String, String>();
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };
        // 15-second timeout and zero retries, so the request is sent only once and fails after 15
        // s if the server is slow.
        resendTokenRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return resendTokenRequest;
    }

    /**
     * Builds a POST that asks the server to send a code to the policy's mobile number. Both
     * callbacks enable the verify button again and close the progress dialog. A non-null response
     * opens the code entry fragment, and any error only shows a toast.
     */
    private StringRequest verifyMobile() {
        String url = "https://www.portal.example/" + WebServiceUrls.verifyMobile + "patientId=" + insuranceVO.getPatientId() + "&id=" + insuranceVO.getInsuranceUploadId();
        Log.d("PurchasedInsuranceDetails", "URL \n" + url);
        StringRequest verifyMobileNoRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                btVerifyPno.setClickable(true);
                btVerifyPno.setEnabled(true);
                dismissProgressDialog();
                if (response != null) {

                    showDialogFragment();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btVerifyPno.setClickable(true);
                btVerifyPno.setEnabled(true);
                dismissProgressDialog();
                AppUtil.showToast(PurchasedInsuranceDetailsActivity.this, getResources().getString(R.string.text_request_for_mobile_verification));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };
        verifyMobileNoRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return verifyMobileNoRequest;
    }

    /**
     * Shows VerifyMobileNumberActivity through the support FragmentManager, tagged with its simple
     * class name. Both ids are passed as arguments under the same keys onSaveInstanceState uses.
     */
    private void showDialogFragment() {
        FragmentManager fm = getSupportFragmentManager();
        VerifyMobileNumberActivity verifyMobile = new VerifyMobileNumberActivity();
        Bundle argument = new Bundle();
        argument.putLong("id", insuranceId);
        argument.putLong("upload_id", insuranceUploadId);
        verifyMobile.setArguments(argument);
        verifyMobile.show(fm, VerifyMobileNumberActivity.class.getSimpleName());
    }

    /**
     * Reloads the record from the database first, so the ids in the URL come from the stored row.
     * The token is URL-encoded into the query; for example "a b" becomes otp=a%20b. On success the
     * dialog closes, the returned upload is stored and reloaded into insuranceVO, and the verified
     * label replaces the button. A 403 response means the token was rejected.
     */
    private StringRequest confirmEmail(String token, final Button btnToBeEnabled) {

        DatabaseHandler db = DatabaseHandler.dbInit(mContext);
        insuranceVO = db.getInsuranceBasedOnUploadId(currentSelectedPatientId, insuranceUploadId);
        String url = "https://www.portal.example/" + WebServiceUrls.confirmEmail + "?patientId=" + insuranceVO.getPatientId() + "&id=" + insuranceVO.getInsuranceUploadId() + "&otp=" + Uri.encode(token);
        // the OTP is kept out of the log
        Log.d("PurchasedInsuranceDetails", "URL \n" + url.substring(0, url.lastIndexOf("&otp=")));
        StringRequest confirmEmailRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("PurchasedInsuranceDetails", "response="+ response);
                Log.d("PurchasedInsuranceDetails", "mAlertDialog="+ mAlertDialog);
                Log.d("PurchasedInsuranceDetails", "mAlertDialog.isShowing()="+ mAlertDialog.isShowing());
                progressBar.setVisibility(View.GONE);
                btnToBeEnabled.setClickable(true);
                btnToBeEnabled.setEnabled(true);
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                if (response != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<InsuranceUpload>() {
                    }.getType();
                    InsuranceUpload insuranceUpload = gson.fromJson(response, type);
                    DatabaseHandler databaseHandler = DatabaseHandler.dbInit(mContext);
                    databaseHandler.insertUserUploadInsurance(insuranceUpload);
                    try {

                        // Reloads so insuranceVO carries the new email flag, which onClick checks
                        // before building another dialog.
                        insuranceVO = databaseHandler.getInsuranceBasedOnUploadId(currentSelectedPatientId, insuranceUploadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tvEmailVerified.setVisibility(View.VISIBLE);
                    btVerifyEmail.setVisibility(View.GONE);
                } else {
                    AppUtil.showToast(mContext, getResources().getString(R.string.text_failed_to_verify_your_email));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("PurchasedInsuranceDetails", "response=" + error);
                btnToBeEnabled.setClickable(true);
                btnToBeEnabled.setEnabled(true);
                // Closes any progress dialog left from sending the code and hides the spinner. The
                // token dialog stays open, so the user can enter another token.
                dismissProgressDialog();
                progressBar.setVisibility(View.GONE);
                if (error.networkResponse != null) {
                    int response = error.networkResponse.statusCode;
                    switch (response) {
                        // A 403 shows the wrong-token toast and keeps the dialog open for another
                        // try, and a 503 shows the error-code dialog. Other statuses only enable
                        // the confirm button again.
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            AppUtil.showToast(PurchasedInsuranceDetailsActivity.this, getString(R.string.enter_correct_token));
                            break;
                        case 503:
                            AppUtil.showErrorCodeDialog((Activity) PurchasedInsuranceDetailsActivity.this);
                            break;
                    }
                } else {
                    AppUtil.showErrorDialog(PurchasedInsuranceDetailsActivity.this, error);
                }
            }
        }) {
            @Override

            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };
        confirmEmailRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return confirmEmailRequest;
    }

    /**
     * Builds the POST that confirms the mobile number; it is sent when the matching broadcast
     * message arrives. The URL uses the patient id and the insurance id. On a non-null response it
     * shows a toast and marks the number verified in the database. It does not change insuranceVO
     * or the labels on screen.
     */
    private StringRequest confirmMobile() {
        String url = "https://www.portal.example/" + WebServiceUrls.confirmMobile + "patientId=" + insuranceVO.getPatientId() + "&id=" + insuranceVO.getInsuranceId();
        Log.d("PurchasedInsuranceDetails", "URL \n" + url);
        StringRequest confirmMobileRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("PurchasedInsuranceDetails", "RESPONSE \n" + response);
                if (response != null) {
                    AppUtil.showToast(mContext, getResources().getString(R.string.text_mobile_verified));
                    DatabaseHandler databaseHandler = DatabaseHandler.dbInit(mContext);
                    databaseHandler.updateIsMobileVerified(insuranceVO);
                    Log.d("PurchasedInsuranceDetails", "RESPONSEEEEEEE \n" + response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("PurchasedInsuranceDetails", "******************* onErrorResponse ******************* \n");
                // A 403 shows the wrong-token toast, a 503 shows the error-code dialog, and an
                // error with no network response shows the generic dialog.
                dismissProgressDialog();
                if (error.networkResponse != null) {
                    int response = error.networkResponse.statusCode;
                    switch (response) {
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            AppUtil.showToast(PurchasedInsuranceDetailsActivity.this, getString(R.string.enter_correct_token));
                            break;
                        case 503:
                            AppUtil.showErrorCodeDialog((Activity) PurchasedInsuranceDetailsActivity.this);
                            break;
                    }
                } else {
                    AppUtil.showErrorDialog(PurchasedInsuranceDetailsActivity.this, error);
                }
            }
        }) {
            @Override

            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };
        confirmMobileRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return confirmMobileRequest;
    }

    /**
     * Skips the dismiss while the activity is finishing. After a dismiss the field is set to null,
     * so the next tap creates a fresh dialog instead of reusing a closed one.
     */
    private void dismissProgressDialog() {
        if (!((Activity) mContext).isFinishing() && mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


    /**
     * Fills the provider, the policy name and the policy number, leaving the number as in the
     * layout when it is null. It then fills the validity dates and the claim phone number.
     */
    private void populateBasicDetails() {

        tvPolicyProvider.setText(insuranceVO.getInsPolicyCompany());
        tvPolicyName.setText(insuranceVO.getInsPolicyName());
        if (insuranceVO.getInsPolicyNo() != null) {
            tvPolicyNo.setText(insuranceVO.getInsPolicyNo());
        }

        setPolicyValidity();
         tvPolicyClaimNo.setText(insuranceVO.getClaimPhoneNumber());

    }

    /**
     * For each non-null date, shows the split date block and hides its alternative layout. It then
     * writes the day, month and year separately: dd gives a two-digit day, MMM a three-letter
     * English month and yyyy a four-digit year. A null date leaves both layouts as defined.
     */
    private void setPolicyValidity() {
        Log.d("insuranceVO.getInsPolicyStartDate()",""+insuranceVO.getInsPolicyStartDate());
        if(insuranceVO.getInsPolicyStartDate()!=null){
            llStartDate.setVisibility(View.VISIBLE);
            llStartDate2.setVisibility(View.GONE);
            tvPolicyStartDate.setText(new SimpleDateFormat("dd", Locale.ENGLISH).format(insuranceVO.getInsPolicyStartDate()));
            tvPolicyStartMonth.setText(new SimpleDateFormat("MMM", Locale.ENGLISH).format(insuranceVO.getInsPolicyStartDate()));
            tvPolicyStartYear.setText(new SimpleDateFormat("yyyy", Locale.ENGLISH).format(insuranceVO.getInsPolicyStartDate()));
        }
        if (insuranceVO.getInsPolicyEndDate() != null) {
            llEndDate.setVisibility(View.VISIBLE);
            llEndDate2.setVisibility(View.GONE);
            tvPolicyEndDate.setText(new SimpleDateFormat("dd", Locale.ENGLISH).format(insuranceVO.getInsPolicyEndDate()));
            tvPolicyEndMonth.setText(new SimpleDateFormat("MMM", Locale.ENGLISH).format(insuranceVO.getInsPolicyEndDate()));
            tvPolicyEndYear.setText(new SimpleDateFormat("yyyy", Locale.ENGLISH).format(insuranceVO.getInsPolicyEndDate()));
        }
    }

    /**
     * Closes the progress dialog so it is not left attached to a stopped screen, cancels
     * toastCountDown if it is set, and unregisters the receiver registered in onCreate.
     */
    @Override
    public void onStop() {
        super.onStop();
        dismissProgressDialog();
        if (toastCountDown != null) {
            toastCountDown.cancel();
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(messageReceiver);

    }

    /**
     * On RESULT_OK, marks the mobile number verified in the database, reloads insuranceVO and
     * swaps the verify button for the verified label. Any other result code does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Log.d("done", "done");
            DatabaseHandler databaseHandler = DatabaseHandler.dbInit(mContext);
            databaseHandler.updateIsMobileVerified(insuranceVO);
            try {
                insuranceVO = databaseHandler.getInsuranceBasedOnUploadId(currentSelectedPatientId, insuranceUploadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvPhoneNoVerified.setVisibility(View.VISIBLE);
            btVerifyPno.setVisibility(View.GONE);
        }
    }

    /**
     * Listener method from VerifyMobileNumberActivity.OnVerifyMobileListener. True follows the
     * same steps as the OK path of onActivityResult, and false changes nothing.
     */
    @Override
    public void onMobileVerify(boolean status) {
        if (status) {
            Log.d("done", "done");
            DatabaseHandler databaseHandler = DatabaseHandler.dbInit(mContext);
            // Writes the flag first, then reloads, so insuranceVO reflects the stored row when the
            // views are switched.
            databaseHandler.updateIsMobileVerified(insuranceVO);
            try {
                insuranceVO = databaseHandler.getInsuranceBasedOnUploadId(currentSelectedPatientId, insuranceUploadId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvPhoneNoVerified.setVisibility(View.VISIBLE);
            btVerifyPno.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts only to ACTION_MSG_RECEIVED broadcasts whose messageReceived extra equals the fixed
     * verification text, ignoring case; any other text is ignored. A match sends confirmMobile
     * when the device is online and shows a network error toast otherwise.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentMsgId = intent.getAction();
            if (intentMsgId.equals("ACTION_MSG_RECEIVED")) {
                String intentMsgSent = intent.getStringExtra("messageReceived");
                Log.d("PurchasedInsuranceDetails", "messageReceived="+ intentMsgSent);
                if (intentMsgSent.equalsIgnoreCase("This message is for verifying your provided mobile number")) {
                    if(AppUtil.isOnline(mContext)){
                        mRequestQueue.add(confirmMobile());
                    }
                    else{
                        AppUtil.showToast(PurchasedInsuranceDetailsActivity.this, mContext.getString(R.string.network_error));
                    }
                }
            }
        }
    };
}
