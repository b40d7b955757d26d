package com.torbedex.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one user log (who opened the app, on which device and app version) to the server.
 * Started by G1DashBoardActivity with each sync.
 */
public class SaveUserLogIntentService extends IntentService {

    private static final String TAG = "SaveUserLogIntentService";

    public SaveUserLogIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!AppUtil.isOnline(getApplicationContext())) {
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(getApplicationContext())));
        params.put("appPackageName", getPackageName());
        try {
            params.put("appVersion", String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
        } catch (Exception e) {
            params.put("appVersion", "");
        }
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("model", Build.MODEL);
        params.put("manufacturer", Build.MANUFACTURER);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.service.example/rest/userLog/save",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "saveUserLog response = " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "saveUserLog error = " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        AppVolley.getRequestQueue().add(request);
    }
}
