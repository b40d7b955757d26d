/*
 * Keeps the given Context as an Activity and fetches the shared Volley request queue on
 * construction; a non-Activity context throws ClassCastException.
 */
package com.torbedex.fragments;

import android.app.Activity;
import android.content.Context;

import com.torbedex.interfaces.PaymentListener;
import com.torbedex.utils.AppVolley;

public class PaytmFragment {

    private Activity activity;

    public PaytmFragment(Context context, PaymentListener paymentListener) {
        this.activity = (Activity) (context);
        AppVolley.getRequestQueue();
    }
}
