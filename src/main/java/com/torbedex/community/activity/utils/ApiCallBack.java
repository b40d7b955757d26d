/*
 * Receives the string body or error of a Volley request, tagged with its request code.
 */
package com.torbedex.community.activity.utils;

import com.android.volley.VolleyError;

public interface ApiCallBack {
    void onSuccessResponse(String responce, int requestCode);

    void onFailureResponse(VolleyError url, int requestCode);

}
