/*
 * Lets the user pick a retail or corporate consumer type for a teleconsultation slot that is
 * already held, checks corporate users by an emailed one-time code, and then passes the booking
 * details on to TelePaymentPreReceipt. onCreate reads the booking extras, builds a deferred job
 * that releases the held slot, starts a seven-minute countdown, wires the buttons and queues an
 * organization lookup. The lookup can set organizationId early, so the corporate choice goes
 * straight through. Otherwise requestOTP stores the server token on the code field's tag and
 * ValidateOTPApi sets organizationId before moving on. Going back, by toolbar, device key or
 * timeout alert, queues the slot release.
 */
package com.zenrazo.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.material.textfield.TextInputLayout;
import com.torbedex.VO.DashboardVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;
import com.zenrazo.Utils.TeleConstants;
import com.zenrazo.Utils.UnBlockSlotWorkManager;
import com.zenrazo.Utils.Utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerTypeNew extends TeleHealthBaseActivity {
    private TextView customToolbarName;
    private ImageView customToolBarBack;
    private String TAG = ConsumerTypeNew.class.getSimpleName();
    private DashboardVO dashboardVO;
    /**
     * -1 means no patient id arrived; onCreate stops setting up the screen when the extra is
     * missing.
     */
    private long memberId = -1;
    private LinearLayout consultTypeLayout, consultTypeLay, otpLayout, emailOtpLayout;
    private TextInputLayout corporateOtpInput, corporateMailInput;
    private Button consumerProceed, reqOtpBt, resendOtp;
    private RadioButton corporateConsumer;
    private EditText corporateMailEt, corporateOtpEt;
    private RadioGroup consumerGroup;
    private ProgressDialog mDialog;
    /**
     * 0 means no organization. Set by the getOrgId response and by a successful OTP check, reset
     * to 0 when retail is chosen, and forwarded as the OrgId extra.
     */
    private long organizationId = 0;
    private String slotTimingStr, symptoms, remarks;
    private long selectedDate, slotTime;
    private String selectedLang;
    /**
     * Id of the slot held for this booking; it becomes 0 when the intent has no blockSlotId extra.
     * It goes to the release job and to the next screen.
     */
    private long apptBlockedId = -1;
    /**
     * Shown on the corporate radio button, cut to at most 20 characters by ModifyCorporateBt.
     */
    private String organizationName = "";
    /**
     * Built once in onCreate but only enqueued by runWorkManager, so the slot is released only on
     * the back-press path.
     */
    private OneTimeWorkRequest workRequest;
    private CountDownTimer countDownTimer;
    /**
     * Besides the mm:ss text, its tag holds the remaining milliseconds from the latest tick, which
     * gotoTeleReceipt reads.
     */
    private TextView countDownTv;
    /**
     * Every request added here is tagged with TAG, so onDestroy can cancel all of them in one
     * call.
     */
    RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumer_type_activity);
        customToolBarBack = (ImageView) findViewById(R.id.customToolBarBack);
        customToolbarName = (TextView) findViewById(R.id.customToolbarName);
        countDownTv = (TextView) findViewById(R.id.countDownTv);
        // The queue must exist before the listeners and the org lookup below use it.
        mRequestQueue = AppVolley.getRequestQueue();
        initiBase();
        // Binds the views that the click listeners below dereference, so it has to run before they
        // are set.
        initi();
        customToolBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // A member name shown in the title tells the user who the consult is for; without one a
        // generic title is used.
        if (Constant.MEMBER_NAME != null) {
            String memberName = "Consult For " + Constant.MEMBER_NAME;
            customToolbarName.setText(memberName);
        } else
            customToolbarName.setText(getString(R.string.tab_tele_consult));
        if (getIntent() != null) {
            try {
                // Without the speciality or the patient id the method returns right away, so the
                // timer, button listeners and org lookup are never set up.
                dashboardVO = (DashboardVO) getIntent().getSerializableExtra("SPECIALITY");
                if (dashboardVO == null) {
                    Utils.SnackBarMsg(consultTypeLayout, getString(R.string.server_error), this);
                    return;
                }
                memberId = getIntent().getLongExtra("patientId", -1);
                if (memberId == -1) {
                    Utils.SnackBarMsg(consultTypeLayout, getString(R.string.server_error), this);
                    return;
                }
                slotTimingStr = getIntent().getStringExtra("slotTimeString");
                symptoms = getIntent().getStringExtra("symptoms");
                remarks = getIntent().getStringExtra("remark");
                // Date and slot time default to -1 when absent and are forwarded unchanged.
                selectedDate = getIntent().getLongExtra("date", -1);
                slotTime = getIntent().getLongExtra("slotTime", -1);
                selectedLang = getIntent().getStringExtra("language");
                try {
                    apptBlockedId = getIntent().getLongExtra("blockSlotId", 0);
                    /*this is to Unblock the slot if user Press backPressed*/
                    Data InputData = new Data.Builder()
                            .putLong("blockSlotId", apptBlockedId)
                            .build();

                    // The job carries only the held slot id. Nothing runs until runWorkManager
                    // enqueues it.
                    workRequest = new OneTimeWorkRequest.Builder(UnBlockSlotWorkManager.class)
                            .setInputData(InputData)
                            .build();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Started only once the extras are valid, which gives the user seven minutes to finish
        // this step.
        CountTimer();
        /*ReSend OTP */
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend sends isResend=true and the type resendOTP, so requestOTP does not
                // animate the already visible code panel again.
                if (!validateEmail(corporateMailInput, corporateMailEt)) {
                    return;
                }
                String url = "?emailId=" + Uri.encode(corporateMailEt.getText().toString()) +
                        "&patientId=" + memberId +
                        "&isResend=true";
                mRequestQueue.add(requestOTP("resendOTP", url)).setTag(TAG);
            }
        });
        reqOtpBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text serves as the step marker: the literal "Request OTP" sends a
                // code, and once requestOTP succeeds it shows the submit string, so the next click
                // runs verification.
                if (reqOtpBt.getText().equals("Request OTP")) {
                    if (!validateEmail(corporateMailInput, corporateMailEt)) {
                        return;
                    }
                    String url = "?emailId=" + Uri.encode(corporateMailEt.getText().toString()) +
                            "&patientId=" + memberId;
                    mRequestQueue.add(requestOTP("reqOTP", url)).setTag(TAG);
                } else if (reqOtpBt.getText().equals(getString(R.string.submit))) {
                    if (!validateOTp(corporateOtpInput, corporateOtpEt))
                        return;
                    Log.d(TAG, "Valid OTP");
                    // The typed code is compared with the otpToken that requestOTP stored as the
                    // field's tag; only a match leads to the server verification call.
                    if (corporateOtpEt.getText().toString().equals(corporateOtpEt.getTag())) {
                        corporateOtpInput.setErrorEnabled(false);
                        // When offline no request is queued and only a toast is shown.
                        if (AppUtil.isOnline(getApplicationContext())) {
                            mRequestQueue.add(ValidateOTPApi()).setTag(TAG);
                        } else
                            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                    } else {
                        corporateOtpInput.setErrorEnabled(true);
                        corporateOtpInput.setError("Please Enter Valid OTP");
                        requestFocus(corporateOtpEt);
                    }
                }
            }
        });
        consumerProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId returns -1 when nothing is checked, which falls through
                // to the snackbar at the end.
                int selectedRadio = consumerGroup.getCheckedRadioButtonId();
                if (selectedRadio != -1) {
                    RadioButton radioBt = (RadioButton) findViewById(selectedRadio);
                    // The tag is compared instead of the text because ModifyCorporateBt rewrites
                    // the corporate button's text. A nonzero organizationId from getOrgId skips
                    // the email check.
                    if (((String) radioBt.getTag()).equals(getString(R.string.corporate_consumer))
                            && organizationId != 0) {
                        BaseLogAnalyticsEvents.createCustomEvent(ConsumerTypeNew.this,
                                "TELE_CONSUMER_TYPE_CORPORATE");
                        gotoTeleReceipt(getString(R.string.corporate_consumer));
                    } else {
                        // Retail clears organizationId so that an id found by getOrgId is not
                        // forwarded with a retail booking.
                        if (radioBt.getText().toString().equals(getString(R.string.retail_consumer))) {
                            BaseLogAnalyticsEvents.createCustomEvent(ConsumerTypeNew.this,
                                    "TELE_CONSUMER_TYPE_RETAIL");
                            organizationId = 0;
                            gotoTeleReceipt(radioBt.getText().toString());
                        } else {
                            BaseLogAnalyticsEvents.createCustomEvent(ConsumerTypeNew.this,
                                    "TELE_CONSUMER_TYPE_CORPORATE");
                            // Corporate without a known organization swaps the type chooser for
                            // the email panel. Each visibility change happens in onAnimationEnd,
                            // after the 300 ms animation.
                            consultTypeLay.animate()
                                    .translationY(consultTypeLay.getHeight())
                                    .alpha(0.0f)
                                    .setDuration(300)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            consultTypeLay.setVisibility(View.GONE);
                                        }
                                    });
                            emailOtpLayout.animate()
                                    .translationY(emailOtpLayout.getHeight())
                                    .alpha(1.0f)
                                    .setDuration(300)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            emailOtpLayout.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }
                    }
                } else
                    Utils.SnackBarMsg(consultTypeLayout, "Please Select Consumer Type", ConsumerTypeNew.this);
            }
        });
        // Queued last so the listeners already exist when the response arrives. If it lands before
        // Proceed, the corporate path can skip the code step.
        mRequestQueue.add(getOrgId()).setTag(TAG);
    }

    private void initi() {
        resendOtp = (Button) findViewById(R.id.resendOtp);
        emailOtpLayout = (LinearLayout) findViewById(R.id.emailOtpLayout);
        corporateOtpEt = (EditText) findViewById(R.id.corporateOtpEt);
        corporateOtpInput = (TextInputLayout) findViewById(R.id.corporateOtpInput);
        consultTypeLayout = (LinearLayout) findViewById(R.id.VerifyConsumerLay);
        otpLayout = (LinearLayout) findViewById(R.id.otpLayout);
        corporateConsumer = (RadioButton) findViewById(R.id.corporateConsumer);
        consumerProceed = (Button) findViewById(R.id.proceedBt);
        consumerGroup = (RadioGroup) findViewById(R.id.consumerGroup);
        reqOtpBt = (Button) findViewById(R.id.reqOtpBt);
        consultTypeLay = (LinearLayout) findViewById(R.id.consultTypeLay);
        corporateMailEt = (EditText) findViewById(R.id.corporateMailEt);
        corporateMailInput = (TextInputLayout) findViewById(R.id.corporateMailInput);
    }

    /**
     * Only the length is checked, and any six characters pass: "12345" fails and "123456" passes.
     * Null fails.
     */
    private boolean isValidOTP(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return target.length() == 6;
        }
    }

    /**
     * Empty and wrong-length input get the same message after trimming; on success the error line
     * is removed instead of being left blank.
     */
    private boolean validateOTp(TextInputLayout otpInput, EditText et) {
        if (et.getText().toString().trim().isEmpty() || !isValidOTP(et.getText().toString().trim())) {
            otpInput.setError("Please Enter OTP");
            requestFocus(et);
            return false;
        } else
            otpInput.setErrorEnabled(false);
        return true;
    }

    /**
     * Accepts a trimmed, non-empty address that AppUtil.isValidEmail approves, and otherwise marks
     * the field and focuses it.
     */
    private boolean validateEmail(TextInputLayout mailInput, EditText et) {
        if (et.getText().toString().trim().isEmpty() || !AppUtil.isValidEmail(et.getText().toString().trim())) {
            mailInput.setError("Please Enter Your Corporate Email");
            requestFocus(et);
            return false;
        } else
            mailInput.setErrorEnabled(false);

        return true;
    }

    /**
     * The keyboard is forced open only if the view accepts focus. The email field no longer does
     * once requestOTP makes it non-focusable.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The dialog is created on the first call and shown again on later calls, so every request
     * shares one dialog instance.
     */
    private void ShowProgress() {
        if (mDialog == null)
            mDialog = CommonUtils.showProgressDialogWithCustomMsg(this, getString(R.string.processing_request));
        else mDialog.show();
    }


    /**
     * The guard makes this a no-op when no dialog was made or it is already hidden, which lets the
     * error paths and onDestroy call it freely.
     */
    private void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    /**
     * The progress dialog is shown when the request is built, because the request is queued as
     * soon as it is returned.
     */
    private StringRequest getOrgId() {
        ShowProgress();
        String URL = "https://telehealth.example/" + TeleConstants.getOrgId();
        Log.d(TAG, "URL \n" + URL);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        Log.d(TAG, "RESPONSE \n" + response);
                        try {
                            JSONObject rootObjet = new JSONObject(response);
                            if (!rootObjet.isNull("response")) {
                                String status = rootObjet.getString("response").trim();
                                // organizationId takes the returned value before the status check,
                                // whatever the status. Only the label change waits for Success
                                // with a nonzero id, and a missing organizationId key throws into
                                // the catch below.
                                long orgId = rootObjet.getLong("organizationId");
                                organizationId = orgId;
                                if (status.trim().equals("Success") && orgId != 0)
                                    ModifyCorporateBt(rootObjet);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(ConsumerTypeNew.this);
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // App-specific headers are added to Volley's default ones for this call.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        // With Volley's default of one retry and a backoff multiplier of 1, the first attempt
        // waits 15 s and the retry waits 30 s before the error listener runs.
        int socketTimeout = 15000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;
    }

    /**
     * Without orgName the button gets the generic offer text and nothing more is read. Otherwise a
     * name of 25 characters keeps its first 20 and is shown as "Avail <name> Offers".
     */
    private void ModifyCorporateBt(JSONObject response) {
        try {
            if (!response.isNull("orgName"))
                organizationName = response.getString("orgName");
            else {
                corporateConsumer.setText(getString(R.string.text_avail_offer));
                return;
            }
            try {
                if (organizationName.length() > 20)
                    organizationName = organizationName.substring(0, 20);
            } catch (NullPointerException error) {
                error.printStackTrace();
            } catch (StringIndexOutOfBoundsException error) {
                error.printStackTrace();
            } catch (Exception error) {
                error.printStackTrace();
            }
            // Turning off all-caps shows the organization name in the case the server returned.
            corporateConsumer.setAllCaps(false);
            String message = "Avail " + organizationName + " Offers";
            corporateConsumer.setText(message);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * type tells a first request (reqOTP) from a resend, and url is the query string added to the
     * endpoint. The analytics event fires when the request is built, for both kinds.
     */
    private StringRequest requestOTP(final String type, String url) {
        ShowProgress();
        BaseLogAnalyticsEvents.createCustomEvent(this, "TELE_CORPORATE_REQ_OTP");
        String URL = "https://telehealth.example/rest/OtpValidation/generateEmailOtp" + url;
        Log.d(TAG, "URL \n" + URL);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        // The response carries the OTP token, so its body is not logged
                        Log.d(TAG, "RESPONSE received");
                        try {
                            JSONObject rootObjet = new JSONObject(response);
                            if (!rootObjet.isNull("response")) {
                                String status = rootObjet.getString("response").trim();
                                String otpToken = rootObjet.getString("otpToken");
                                if (status.trim().equals("Success") && otpToken != null) {
                                    try {
                                        // Locking the email field keeps the address that was sent
                                        // from changing before ValidateOTPApi reads it again.
                                        corporateMailEt.setFocusable(false);
                                        if (type.equals("reqOTP"))
                                            otpLayout.animate()
                                                    .translationY(otpLayout.getHeight())
                                                    .alpha(1.0f)
                                                    .setDuration(300)
                                                    .setListener(new AnimatorListenerAdapter() {
                                                        @Override
                                                        public void onAnimationEnd(Animator animation) {
                                                            super.onAnimationEnd(animation);
                                                            otpLayout.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                        // Switching the text moves the shared button to its submit
                                        // step; see the click listener in onCreate.
                                        reqOtpBt.setText(getString(R.string.submit));
                                        String token = rootObjet.getString("otpToken");
                                        // This tag is the state that the submit step compares
                                        // against and that ValidateOTPApi sends with the email.
                                        corporateOtpEt.setTag(token);
                                    } catch (NullPointerException error) {
                                        error.printStackTrace();
                                    }

                                } else {
                                    // On a non-success status the email field is editable again so
                                    // the user can correct it.
                                    corporateMailEt.setFocusable(true);
                                    Utils.SnackBarMsg(consultTypeLayout, "Please check your email", ConsumerTypeNew.this);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(ConsumerTypeNew.this);
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        int socketTimeout = 15000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;
    }

    /**
     * Rebuilds the check from the locked email field and the token on the code field's tag, and on
     * Success takes organizationId from the reply and moves on as a corporate consumer.
     */
    private StringRequest ValidateOTPApi() {
        ShowProgress();
        String tempTokens = (String) corporateOtpEt.getTag();
        String URL = "https://telehealth.example/" +
                TeleConstants.VerifyOTP(Uri.encode(corporateMailEt.getText().toString()),
                        tempTokens);
        // The URL carries the OTP token, so it is not logged
        Log.d(TAG, "Verifying OTP");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        Log.d(TAG, "RESPONSE \n" + response);
                        try {
                            JSONObject rootObjet = new JSONObject(response);
                            if (!rootObjet.isNull("response")) {
                                String status = rootObjet.getString("response").trim();
                                if (status.trim().trim().equals("Success")) {
                                    // A missing organizationId throws into the catch below, so no
                                    // navigation happens in that case.
                                    organizationId = rootObjet.getLong("organizationId");
                                    BaseLogAnalyticsEvents.createCustomEvent(ConsumerTypeNew.this,
                                            "TELE_CORPORATE_SUBMIT_OTP");
                                    gotoTeleReceipt(getString(R.string.corporate_consumer));
                                } else
                                    Utils.SnackBarMsg(consultTypeLayout, "Please check your email", ConsumerTypeNew.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(ConsumerTypeNew.this);
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        int socketTimeout = 15000;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;
    }


    /**
     * Forwards every booking extra read in onCreate, plus the organization, the consumer type and
     * the held slot id, so the next screen can continue with the same slot.
     */
    private void gotoTeleReceipt(String consumerType) {
        Intent intent = new Intent(this, TelePaymentPreReceipt.class);
        intent.putExtra("SPECIALITY", dashboardVO);
        intent.putExtra("patientId", memberId);
        intent.putExtra("slotTime", slotTime);
        intent.putExtra("symptoms", symptoms);
        intent.putExtra("remark", remarks);
        intent.putExtra("date", selectedDate);
        intent.putExtra("language", selectedLang);
        intent.putExtra("slotTimeString", slotTimingStr);
        intent.putExtra("OrgId", organizationId);
        intent.putExtra("ConsumerType", consumerType);
        intent.putExtra("blockSlotId", apptBlockedId);
        // Passes the remaining time less two seconds; for example a tag of 300000 (05:00 left) is
        // sent as 298000.
        intent.putExtra("CountTime", (long) countDownTv.getTag() - 2 * 1000);
        startActivity(intent);
    }

    private void CountTimer() {
        // 7 × 60 × 1000 = 420000 ms in 1 s ticks. For l = 125000 the minutes are 2 and the seconds
        // are 125 − 120 = 5, shown as "02:05".
        countDownTimer = new CountDownTimer(7 * 60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                String timer = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(l),
                        TimeUnit.MILLISECONDS.toSeconds(l) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)));
                countDownTv.setText(timer);
                countDownTv.setTag(l);
            }

            @Override
            public void onFinish() {
                // The alert is skipped when the activity is already finishing, so no dialog is
                // attached to a closing window.
                if (!isFinishing())
                    showTimeOutAlert();
            }
        }.start();

    }

    /**
     * The dialog cannot be dismissed by touch or back, so OK is the only way out, and it goes
     * through onBackPressed, which releases the slot.
     */
    private void showTimeOutAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.slot_time_out_title));
        builder.setMessage(getString(R.string.slot_time_out_message));
        builder.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void runWorkManager() {
        // workRequest stays null when onCreate returned early or hit the caught exception, and
        // then no release job is queued.
        if (workRequest != null)
            WorkManager.getInstance().enqueue(workRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        runWorkManager();
        Utils.animBackWard(this);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        mRequestQueue.cancelAll(TAG);
        dismissProgressDialog();
        super.onDestroy();
    }
}
