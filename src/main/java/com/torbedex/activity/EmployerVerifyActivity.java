/*
 * Verifies a user's employer or institute email with a one-time code, then opens the employer
 * profile screen. The main button works as a two-step state machine driven by its own label. While
 * it reads "Request OTP", a click asks the generation endpoint for a code. After a successful
 * reply, requestOTP stores the returned token as the tag of the OTP field, shows the OTP layout
 * and relabels the button to submit. A submit click checks the typed code against that tag and, if
 * online, sends the verification request. That request's success handler logs the organization to
 * analytics, starts EmployerProfileActivity and closes this screen. Both request builders share
 * one progress dialog, the Volley queue, the app headers and a 15-second retry policy.
 */
package com.torbedex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.material.textfield.TextInputLayout;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.zenrazo.Utils.TeleConstants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployerVerifyActivity extends EmployeeBaseActivity {
    private Toolbar toolbar;
    private EditText corporateMailEt;
    private TextInputLayout corporateMailInput;
    /**
     * The label of reqOtpBt doubles as the flow state read in its click handler; requestOTP's
     * success path is the only code here that changes it.
     */
    private Button reqOtpBt,resendOtp;
    /**
     * Set in onCreate before any click listener is attached; both request builders return requests
     * that the listeners add to this queue.
     */
    RequestQueue mRequestQueue;
    private LinearLayout otpLayout;
    private TextInputLayout corporateOtpInput;
    private EditText corporateOtpEt;
    private String TAG = EmployerVerifyActivity.class.getSimpleName();
    /**
     * Created lazily by ShowProgress and reused; each request shows it when built and dismisses it
     * in both its success and error listeners.
     */
    private ProgressDialog mDialog;
    /**
     * Read once in onCreate and appended to every code-generation query as patientId.
     */
    private long loggedPatientId ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employer_verify_activity);
        initi();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Employer/Institute");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        setRemoteConfig("to_be_verify");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRequestQueue = AppVolley.getRequestQueue();
        loggedPatientId = AppUtil.getLoggedPatientVO (EmployerVerifyActivity.this).getPatientId ();

        // Resend sends the same query as the first request plus isResend=true; it only needs a
        // valid email and works whichever label the main button shows.
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!validateEmail(corporateMailInput,corporateMailEt)) {
                    return;
                }
                String EmployerVerifyMail = corporateMailEt.getText().toString();
                String url = "?emailId="+Uri.encode(EmployerVerifyMail)+"&patientId="+loggedPatientId+"&isResend=true";
                mRequestQueue.add(requestOTP("resendOTP",url));
            }
        });

        reqOtpBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the visible label with a literal; once requestOTP has set it to
                // R.string.submit, clicks go to the second branch instead.
                if (reqOtpBt.getText().equals("Request OTP")){
                    if (! validateEmail(corporateMailInput,corporateMailEt)) {
                        return;
                    }
                    String EmployerVerifyMail = corporateMailEt.getText().toString();
                    String url = "?emailId="+Uri.encode(EmployerVerifyMail)+"&patientId="+loggedPatientId;
                    mRequestQueue.add(requestOTP("reqOTP",url));

                }else if (reqOtpBt.getText().equals(getString(R.string.submit))){
                    // Only a trimmed length of six is checked here; whether the digits match is
                    // decided against the stored token below.
                    if (! validateOTp(corporateOtpInput,corporateOtpEt)){
                        return;
                    }

                    Log.d(TAG, "Valid OTP");

                    // The OTP token returned by the server is kept as the tag of the OTP field
                    if (corporateOtpEt.getText().toString().equals(corporateOtpEt.getTag())){
                        corporateOtpInput.setErrorEnabled(false);

                        // The verify request, and with it the progress dialog, is built only when
                        // online; offline just shows a toast and leaves the form as is.
                        if(AppUtil.isOnline (getApplicationContext ())){
                            mRequestQueue.add(ValidateOTPApi());
                        }else
                            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                    }
                    else {
                        // On a mismatch the screen stays on the submit step, so the user can
                        // retype or press resend for a new token.
                        corporateOtpInput.setErrorEnabled(true);
                        corporateOtpInput.setError("Please Enter Valid OTP");
                        requestFocus(corporateOtpEt);
                    }
                }
            }
        });
    }

    /**
     * Shows the progress dialog as soon as the request is built, before the caller queues it. The
     * URL comes from TeleConstants.VerifyOTP with the encoded email and the stored token. The
     * caller reaches this only after the typed code has equalled that token.
     */
    private StringRequest ValidateOTPApi(){
        ShowProgress();
        // The tag is cast to String; it was set from the JSON string in requestOTP, and the caller
        // has already checked that it equals the typed text.
        String base_url = "https://portal.example/" + TeleConstants.VerifyOTP(Uri.encode(corporateMailEt.getText().toString()),(String)corporateOtpEt.getTag());
        Log.d(TAG, "Verifying email OTP");
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET,
                base_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                Log.e(TAG, "RESPONSE \n" + response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    String Success;
                    // A missing or null "response" key ends here with no toast; the dialog is
                    // already dismissed, so the user just stays on the form.
                    if (!jsonObject.isNull("response")) {
                        Success = jsonObject.getString("response").trim();
                        Success = Success.trim();
                        if (Success.equals("Success")) {

                            // getLong and getString throw JSONException when either key is absent;
                            // the catch below only prints it, so no navigation or message happens.
                            long organizationId = jsonObject.getLong ("organizationId");
                            String orgName = jsonObject.getString("orgName");

                            // Worked example: organizationId 12345 and orgName "Riverside" give
                            // "12345_Riverside" (15 chars), cut to "12345_Rive"; values under 10
                            // characters pass through unchanged.
                            String organization = organizationId + "_" + orgName;
                            if(organization.length() >= 10){
                                organization = organization.substring(0,Math.min(organization.length(),10));
                            }

                            // Analytics: organization id and name, cut to 10 characters
                            Bundle bundle = new Bundle();
                            bundle.putString("organization_Id", organization);
                            // The same shortened value is sent both as a custom event parameter
                            // and as a user property.
                            BaseLogAnalyticsEvents.createCustomEventWithParams("COMPANY_ORGANIZATION_ID", bundle);
                            BaseLogAnalyticsEvents.setUserProperty("COMPANY_ORGANIZATION_ID", organization);

                            AppUtil.showToast(EmployerVerifyActivity.this, "Successfully verified your email");

                            // Passes the full, uncut name and the long id as extras; finish()
                            // afterwards removes this screen, so Back from the profile does not
                            // return here.
                            Intent intent = new Intent(EmployerVerifyActivity.this, EmployerProfileActivity.class);
                            intent.putExtra ("orgName",orgName);
                            intent.putExtra ("organizationId",organizationId);
                            startActivity(intent);

                            finish();
                        } else {
                            // Any reply other than "Success" is shown to the user as the server's
                            // own text.
                            AppUtil.showToast(getApplicationContext(), jsonObject.getString("response"));
                        }
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");

                dismissProgressDialog();
                // networkResponse is null for timeouts and connection failures, so those get the
                // generic dialog; only an HTTP 503 gets the dedicated error-code dialog.
                NetworkResponse response = error.networkResponse;
                if (response != null){
                    if(response.statusCode == 503){
                        AppUtil.showErrorCodeDialog (EmployerVerifyActivity.this);
                    } else
                        AppUtil.showErrorDialog (getApplicationContext(), error);
                }else
                    AppUtil.showErrorDialog (getApplicationContext(), error);

            }
        }) {
            // Merges the app's headers into Volley's default header map for this request.
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp (getApplicationContext (), super.getHeaders ());
            }
        };

        // Starts with a 15000 ms timeout and Volley's default retry count and backoff multiplier;
        // with the library defaults of one retry and multiplier 1, the retry waits 30000 ms.
        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);

        return jsonObjectRequest;
    }

    /**
     * url is the query string built by the caller and is appended directly to the generation
     * endpoint. OTPtype only labels the caller's purpose. A success reply must carry both
     * "Success" and an otpToken before the screen moves to the code-entry step.
     */
    private StringRequest requestOTP(final String OTPtype, String url){

        ShowProgress();
        String base_url = "https://portal.example/rest/OtpValidation/generateEmailOtp"+url;
        Log.d(TAG, "URL \n" + base_url);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET,
                base_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                Log.d(TAG, "RESPONSE received");
                JSONObject jsonObject;
                try {

                    jsonObject = new JSONObject(response);
                    String Success;
                    if (!jsonObject.isNull("response")) {
                        Success = jsonObject.getString("response").trim();
                        Success = Success.trim();
                        // optString with a null fallback turns a missing token into null, so a
                        // "Success" without a token takes the else branch and shows "Success" as a
                        // toast.
                        String otpToken = jsonObject.optString("otpToken", null);
                        if (Success.equals("Success") && otpToken != null) {

                            try{

                                AppUtil.showToast(getApplicationContext(),getString(R.string.text_otp_sent_to_your_email));
                                // Locks the email field so the token stays tied to the address it
                                // was issued for; the failure branch below makes it focusable
                                // again.
                                corporateMailEt.setFocusable(false);
                                otpLayout.setVisibility(View.VISIBLE);
                                reqOtpBt.setText(getString(R.string.submit));

                                String otpToken2 = jsonObject.getString("otpToken");
                                // The tag is the only record of the issued token; the submit
                                // branch compares against it and ValidateOTPApi sends it, and a
                                // resend overwrites it.
                                corporateOtpEt.setTag(otpToken2);

                            } catch (NullPointerException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            corporateMailEt.setFocusable(true);
                            AppUtil.showToast(getApplicationContext(), jsonObject.getString("response"));
                        }
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");

                dismissProgressDialog();
                NetworkResponse response = error.networkResponse;
                if (response != null){
                    if(response.statusCode == 503){
                        AppUtil.showErrorCodeDialog (EmployerVerifyActivity.this);
                    } else
                        AppUtil.showErrorDialog (getApplicationContext(), error);
                }else
                    AppUtil.showErrorDialog (getApplicationContext(), error);

            }
        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp (getApplicationContext (), super.getHeaders ());
            }
        };

        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjectRequest.setRetryPolicy(policy);

        return jsonObjectRequest;
    }

    /**
     * Must run before any listener or toolbar setup in onCreate, since every later step
     * dereferences these views.
     */
    private void initi() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        otpLayout = (LinearLayout)findViewById(R.id.otpLayout);
        reqOtpBt =(Button)findViewById(R.id.reqOtpBt);
        resendOtp =(Button)findViewById(R.id.resendOtp);
        corporateMailEt=(EditText)findViewById(R.id.corporateMailEt);
        corporateMailInput=(TextInputLayout)findViewById(R.id.corporateMailInput);
        corporateOtpEt=(EditText)findViewById(R.id.corporateOtpEt);
        corporateOtpInput=(TextInputLayout)findViewById(R.id.corporateOtpInput);

    }

    /**
     * Only the length is tested, so "12a45b" passes and "12345" fails; a null input is rejected.
     */
    private boolean isValidOTP( CharSequence target) {

        if (target == null)
            return false;

        if (target.length() == 6)
            return true;
        return false;
    }

    /**
     * Empty and wrong-length input give the same message and both move focus and the keyboard to
     * the OTP field.
     */
    private boolean validateOTp(TextInputLayout corporateOtpInput, EditText corporateOtpEt) {


        String otpString = corporateOtpEt.getText().toString().trim();

        if (otpString.isEmpty()){

            corporateOtpInput.setError("Please Enter OTP");
            requestFocus(corporateOtpEt);
            return false;

        } else if (! isValidOTP(otpString)){
            corporateOtpInput.setError("Please Enter OTP");
            requestFocus(corporateOtpEt);
            return false;
        } else
            corporateOtpInput.setErrorEnabled(false);
        return true;
    }

    /**
     * Each request builder calls this once; the first call builds the dialog through CommonUtils,
     * and later calls re-show the same instance.
     */
    private void ShowProgress(){
        if (mDialog == null)
            mDialog = CommonUtils.showProgressDialogWithCustomMsg(EmployerVerifyActivity.this, getString(R.string.processing_request));
        else
            mDialog.show();
    }

    /**
     * The check runs on trimmed text, while the callers encode the untrimmed field text into the
     * URL.
     */
    private boolean validateEmail(TextInputLayout corporateMailInput, EditText corporateMailEt) {

        String mobileOrEmail = corporateMailEt.getText().toString().trim();

        if (mobileOrEmail.isEmpty() || !AppUtil.isValidEmail(mobileOrEmail)){
            corporateMailInput.setError("Please Enter Your Email");
            requestFocus(corporateMailEt);
            return false;
        }
        else
            corporateMailInput.setErrorEnabled(false);
        return true;
    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View editText) {
        if (editText.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The null and isShowing guard lets every listener call this even if the dialog was never
     * created or is already closed.
     */
    private void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
