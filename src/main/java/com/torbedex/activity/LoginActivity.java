package com.torbedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.hbb20.CountryCodePicker;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.utils.SyncUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login with mobile number or e-mail (extra LOGINWITH = "MOBILE" or "EMAIL") and password.
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private CountryCodePicker ccp;
    private EditText etUsername, etPassword;
    private boolean isLoginWithEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ccp = findViewById(R.id.ccp);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        Button btLogin = findViewById(R.id.bt_login);

        isLoginWithEmail = "EMAIL".equals(getIntent().getStringExtra("LOGINWITH"));
        if (isLoginWithEmail) {
            ccp.setVisibility(View.GONE);
            etUsername.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            etUsername.setHint(R.string.hnt_email);
        }

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString().trim();
                if (!isLoginWithEmail) {
                    username = username.replace("-", "").replace(" ", "");
                }
                String password = etPassword.getText().toString().trim();
                if (isLoginWithEmail && !Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
                    etUsername.setError(getString(R.string.email_invalid_error_msg));
                } else if (!isLoginWithEmail && (TextUtils.isEmpty(username)
                        || !AppUtil.isPhoneNumberValid(username, ccp.getSelectedCountryNameCode()))) {
                    etUsername.setError(getString(R.string.phoneno_invalid));
                } else if (TextUtils.isEmpty(password)) {
                    etPassword.setError(getString(R.string.text_enter_a_password));
                } else if (!AppUtil.isOnline(LoginActivity.this)) {
                    AppUtil.showToast(LoginActivity.this, getString(R.string.network_error));
                } else {
                    BaseLogAnalyticsEvents.createCustomEvent(LoginActivity.this, "LOGIN_CLICKED");
                    AppVolley.getRequestQueue().add(createLoginRequest(LoginActivity.this, username, password,
                            ccp.getSelectedCountryCode(), ccp.getSelectedCountryNameCode()));
                }
            }
        });
    }

    /**
     * Logs in and stores the session where AppUtil.checkLoginDetails and the request headers read
     * it, and the user where the sync stores it (the signed-in user becomes the selected member),
     * then opens the terms (not yet accepted) or the dashboard. Registration uses it too.
     */
    static StringRequest createLoginRequest(final Activity activity, final String username, final String password,
                                            final String countryCode, final String countryNameCode) {
        String url = "https://www.health-app.example/patientAccess/login";
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("countryCode", countryCode);
        params.put("appPackageName", "com.torbedex.activity");
        return new SignInRequest(activity, Request.Method.POST, url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    CommonUtils.getSP(activity).edit()
                            .putString("access_token", json.getString("access_token"))
                            .putString("token_type", json.getString("token_type"))
                            .putLong("USER_ID", json.getLong("userId"))
                            .putString("ROLES", json.optString("roles"))
                            .putBoolean("REGISTRATION_RESTARTBILITY_STATUS", false)
                            .apply();
                    PatientUserVO patientUserVO = AppUtil.getGson().fromJson(
                            json.getJSONObject("patientUserVO").toString(), PatientUserVO.class);
                    SyncUtil.saveUserRecord(activity, patientUserVO, null);
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .remove("current_selected_user").remove("current_selected_user_role")
                            .putString("country_short_name", countryNameCode).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtil.showToast(activity, activity.getString(R.string.text_invalid_login));
                    return;
                }
                BaseLogAnalyticsEvents.createCustomEvent(activity, "HAS_LOGGED_IN");
                Intent next = new Intent(activity, CommonUtils.getSP(activity).getBoolean("TERMS_CONDITIONS", false)
                        ? G1DashBoardActivity.class : ActivityTermsAndConditions.class);
                next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(next);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "login ERROR MESSAGE=" + error.getMessage());
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    AppUtil.showToast(activity, activity.getString(R.string.text_invalid_login));
                } else {
                    AppUtil.showErrorDialog(activity, error);
                }
            }
        });
    }
}
