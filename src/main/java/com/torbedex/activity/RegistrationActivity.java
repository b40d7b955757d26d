package com.torbedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.hbb20.CountryCodePicker;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * New account with mobile number and password. The number is verified by OTP in
 * OTPValidateActivity, then the profile is asked for in ProfileRegistrationActivity.
 */
public class RegistrationActivity extends BaseActivity {
    private static final String TAG = RegistrationActivity.class.getSimpleName();
    private static final int REQUEST_OTP = 11;

    /**
     * Extra keys read by ProfileRegistrationActivity, the same that WelcomeActivity hands on.
     */
    static final String PARAM_USERNAME = "username";
    static final String PARAM_PASSWORD = "password";
    static final String MOBILE_NUMBER = "mobilenumber";

    private CountryCodePicker ccp;
    private EditText etMobileNumber, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged in but terms not yet accepted: the terms are the step left.
        if (AppUtil.checkLoginDetails(this)) {
            startActivity(new Intent(this, ActivityTermsAndConditions.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_registration);

        ccp = findViewById(R.id.ccp);
        etMobileNumber = findViewById(R.id.et_mobile_number);
        etPassword = findViewById(R.id.et_password);
        Button btGetOtp = findViewById(R.id.bt_get_otp);

        btGetOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = etMobileNumber.getText().toString().trim().replace("-", "").replace(" ", "");
                String password = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(mobile) || !AppUtil.isPhoneNumberValid(mobile, ccp.getSelectedCountryNameCode())) {
                    etMobileNumber.setError(getString(R.string.phoneno_invalid));
                } else if (TextUtils.isEmpty(password)) {
                    etPassword.setError(getString(R.string.text_enter_a_password));
                } else if (password.length() <= 5) {
                    etPassword.setError(getString(R.string.error_invalid_password));
                } else if (!AppUtil.isOnline(RegistrationActivity.this)) {
                    AppUtil.showToast(RegistrationActivity.this, getString(R.string.network_error));
                } else {
                    BaseLogAnalyticsEvents.createCustomEvent(RegistrationActivity.this, "REGISTER_CLICKED");
                    AppVolley.getRequestQueue().add(registerUser(mobile, password));
                }
            }
        });
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegistrationActivity.this, LoginChooseActivity.class));
                finish();
            }
        });
    }

    private StringRequest registerUser(final String mobile, final String password) {
        String url = "https://www.health-app.example/patientAccess/registerUser";
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", mobile);
        params.put("password", password);
        params.put("countryCode", ccp.getSelectedCountryCode());
        params.put("countryNameCode", ccp.getSelectedCountryNameCode());
        params.put("appPackageName", "com.torbedex.activity");
        return new SignInRequest(getApplicationContext(), Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    long userId = new JSONObject(response).getLong("userId");
                    // OTPValidateActivity validates the OTP for this user.
                    CommonUtils.getSP(RegistrationActivity.this).edit().putLong("USER_ID", userId).apply();
                    AppVolley.getRequestQueue().add(otpValidationGenerateOtp(userId));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "registerUser ERROR MESSAGE=" + error.getMessage());
                if (error.networkResponse != null && error.networkResponse.statusCode == 409) {
                    AppUtil.showToast(RegistrationActivity.this, getString(R.string.msg_this_is_duplicate_phone));
                } else {
                    AppUtil.showErrorDialog(RegistrationActivity.this, error);
                }
            }
        });
    }

    private StringRequest otpValidationGenerateOtp(long userId) {
        String url = "https://api.example/rest/otpValidation/generateOtp?patientId=0&serviceType=REGISTRATION&userId=" + userId
                + "&appPackageName=com.torbedex.activity";
        return new SignInRequest(getApplicationContext(), Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                startActivityForResult(new Intent(RegistrationActivity.this, OTPValidateActivity.class), REQUEST_OTP);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtil.showErrorDialog(RegistrationActivity.this, error);
            }
        });
    }

    /**
     * A verified number goes on to the profile, and the registration can be resumed from there
     * (WelcomeActivity). Otherwise the help on getting the OTP is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_OTP) {
            return;
        }
        if (resultCode == RESULT_OK) {
            String mobile = etMobileNumber.getText().toString().trim().replace("-", "").replace(" ", "");
            String password = etPassword.getText().toString().trim();
            CommonUtils.getSP(this).edit()
                    .putBoolean("REGISTRATION_RESTARTBILITY_STATUS", true)
                    .putString("REGISTRATION_RESTARTBILITY_USERNAME", mobile)
                    .putString("REGISTRATION_RESTARTBILITY_PASSWORD", password)
                    .putString("REGISTRATION_RESTARTBILITY_COUNTRY_NAME_CODE", ccp.getSelectedCountryNameCode())
                    .putString("REGISTRATION_RESTARTBILITY_COUNTRY_CODE", ccp.getSelectedCountryCode())
                    .apply();
            Intent profileIntent = new Intent(this, ProfileRegistrationActivity.class);
            profileIntent.putExtra(PARAM_USERNAME, mobile);
            profileIntent.putExtra(PARAM_PASSWORD, password);
            profileIntent.putExtra(MOBILE_NUMBER, mobile);
            profileIntent.putExtra("countrynamecode", ccp.getSelectedCountryNameCode());
            profileIntent.putExtra("countrycode", ccp.getSelectedCountryCode());
            startActivity(profileIntent);
            finish();
        } else {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            Intent helpIntent = new Intent(this, OTPRemoteConfigActivity.class);
            helpIntent.putExtra("otp_receiver_otp_image_url", remoteConfig.getString("otp_receiver_otp_image_url"));
            helpIntent.putExtra("otp_receiver_otp_title", remoteConfig.getString("otp_receiver_otp_title"));
            helpIntent.putExtra("otp_receiver_otp_body", remoteConfig.getString("otp_receiver_otp_body"));
            helpIntent.putExtra("otp_receiver_whatsapp_url", remoteConfig.getString("otp_receiver_whatsapp_url"));
            startActivity(helpIntent);
        }
    }
}
