package com.torbedex.activity;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.torbedex.utils.AppUtil;

import java.util.Map;

/**
 * A request of the sign-in screens: the given form params and the app's headers, sent once.
 */
class SignInRequest extends StringRequest {
    private final Context context;
    private final Map<String, String> params;

    SignInRequest(Context context, int method, String url, Map<String, String> params,
                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.context = context;
        this.params = params;
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return AppUtil.addHeadersForApp(context, super.getHeaders());
    }
}
