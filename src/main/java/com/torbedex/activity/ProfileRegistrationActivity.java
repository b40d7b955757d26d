package com.torbedex.activity;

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
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Last step of registration, after the mobile number is verified: the user's name is saved and
 * the user is logged in with the registered mobile number and password. WelcomeActivity resumes
 * registration here.
 */
public class ProfileRegistrationActivity extends BaseActivity {
    private static final String TAG = ProfileRegistrationActivity.class.getSimpleName();

    private EditText etFirstName, etLastName;
    private String username, password, mobileNumber, countryNameCode, countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_registration);

        username = getIntent().getStringExtra(RegistrationActivity.PARAM_USERNAME);
        password = getIntent().getStringExtra(RegistrationActivity.PARAM_PASSWORD);
        mobileNumber = getIntent().getStringExtra(RegistrationActivity.MOBILE_NUMBER);
        countryNameCode = getIntent().getStringExtra("countrynamecode");
        countryCode = getIntent().getStringExtra("countrycode");

        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        Button btSubmit = findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
                    etFirstName.setError(getString(R.string.fname_mandatory_error_msg));
                } else if (!AppUtil.isOnline(ProfileRegistrationActivity.this)) {
                    AppUtil.showToast(ProfileRegistrationActivity.this, getString(R.string.network_error));
                } else {
                    AppVolley.getRequestQueue().add(saveProfile());
                }
            }
        });
    }

    private StringRequest saveProfile() {
        String url = "https://www.health-app.example/patientAccess/saveProfile";
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(CommonUtils.getSP(ProfileRegistrationActivity.this).getLong("USER_ID", 0)));
        params.put("firstName", etFirstName.getText().toString().trim());
        params.put("lastName", etLastName.getText().toString().trim());
        params.put("phoneNumber", mobileNumber);
        params.put("countryCode", countryCode);
        return new SignInRequest(getApplicationContext(), Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseLogAnalyticsEvents.createCustomEvent(ProfileRegistrationActivity.this, "REGISTRATION_COMPLETED");
                AppVolley.getRequestQueue().add(LoginActivity.createLoginRequest(ProfileRegistrationActivity.this,
                        username, password, countryCode, countryNameCode));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "saveProfile ERROR MESSAGE=" + error.getMessage());
                AppUtil.showErrorDialog(ProfileRegistrationActivity.this, error);
            }
        });
    }
}
