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
import com.hbb20.CountryCodePicker;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send a new password to the registered mobile number.
 */
public class ForgotPasswordActivity extends BaseActivity {
    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();

    private CountryCodePicker ccp;
    private EditText etMobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        ccp = findViewById(R.id.ccp);
        etMobileNumber = findViewById(R.id.et_mobile_number);
        Button btSubmit = findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = etMobileNumber.getText().toString().trim().replace("-", "").replace(" ", "");
                if (TextUtils.isEmpty(mobile) || !AppUtil.isPhoneNumberValid(mobile, ccp.getSelectedCountryNameCode())) {
                    etMobileNumber.setError(getString(R.string.phoneno_invalid));
                } else if (!AppUtil.isOnline(ForgotPasswordActivity.this)) {
                    AppUtil.showToast(ForgotPasswordActivity.this, getString(R.string.network_error));
                } else {
                    AppVolley.getRequestQueue().add(forgotPassword(mobile));
                }
            }
        });
    }

    private StringRequest forgotPassword(final String mobile) {
        String url = "https://www.health-app.example/patientAccess/forgotPassword";
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", mobile);
        params.put("countryCode", ccp.getSelectedCountryCode());
        params.put("appPackageName", "com.torbedex.activity");
        return new SignInRequest(getApplicationContext(), Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppUtil.showToast(ForgotPasswordActivity.this, getString(R.string.text_password_sent_to_mobile));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "forgotPassword ERROR MESSAGE=" + error.getMessage());
                if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    AppUtil.showToast(ForgotPasswordActivity.this, mobile + getString(R.string.text_is_not_registered_on_g1));
                } else {
                    AppUtil.showErrorDialog(ForgotPasswordActivity.this, error);
                }
            }
        });
    }
}
