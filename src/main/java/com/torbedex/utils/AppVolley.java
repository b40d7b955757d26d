package com.torbedex.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.community.activity.utils.ApiCallBack;

import java.util.Map;

/**
 * The app's one Volley request queue, made on the application context when first asked for.
 */
public class AppVolley {

    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(CallAmbulance.getAppContext());
        }
        return requestQueue;
    }

    /**
     * A request with the app's headers whose answer goes to apiCallBack under requestCode.
     * params, when not null, is sent as the form of a POST or PUT.
     */
    public static StringRequest RequestAPICall(final Context context, String url, int method, final ApiCallBack apiCallBack,
                                               final int requestCode, final Map<String, String> params) {
        Log.d("AppVolley", "url = " + url);
        return new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                apiCallBack.onSuccessResponse(response, requestCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                apiCallBack.onFailureResponse(error, requestCode);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params != null ? params : super.getParams();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }
        };
    }
}
