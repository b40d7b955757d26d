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
import com.torbedex.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the logged-in user's password: the current one is checked by the server.
 */
public class ChangePassWordActivity extends BaseActivity {
    private static final String TAG = ChangePassWordActivity.class.getSimpleName();

    private EditText etOldPassword, etNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        etOldPassword = findViewById(R.id.et_old_password);
        etNewPassword = findViewById(R.id.et_new_password);
        Button btSubmit = findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = etNewPassword.getText().toString().trim();
                if (TextUtils.isEmpty(etOldPassword.getText().toString().trim())) {
                    etOldPassword.setError(getString(R.string.text_enter_a_password));
                } else if (newPassword.length() <= 5) {
                    etNewPassword.setError(getString(R.string.error_invalid_password));
                } else if (!AppUtil.isOnline(ChangePassWordActivity.this)) {
                    AppUtil.showToast(ChangePassWordActivity.this, getString(R.string.network_error));
                } else {
                    AppVolley.getRequestQueue().add(changePassword(etOldPassword.getText().toString().trim(), newPassword));
                }
            }
        });
    }

    private StringRequest changePassword(final String oldPassword, final String newPassword) {
        String url = "https://www.health-app.example/patientAccess/changePassword";
        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        return new SignInRequest(getApplicationContext(), Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseLogAnalyticsEvents.createCustomEvent(ChangePassWordActivity.this, "PASSWORD_CHANGED");
                AppUtil.showToast(ChangePassWordActivity.this, getString(R.string.text_password_changed));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "changePassword ERROR MESSAGE=" + error.getMessage());
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    etOldPassword.setError(getString(R.string.text_invalid_login));
                } else {
                    AppUtil.showErrorDialog(ChangePassWordActivity.this, error);
                }
            }
        });
    }
}
