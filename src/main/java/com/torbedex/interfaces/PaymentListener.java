/*
 * Callback through which payment steps report a package response, an order's JSON details and a
 * saved result bundle.
 */
package com.torbedex.interfaces;

import android.os.Bundle;

import org.json.JSONObject;

public interface PaymentListener {
    void getPackageResponse(String response);
    void getOrderDetails(String input_order_id, JSONObject responseObj);
    void SaveUserResponse(String input_order_id, Bundle resultBundle);
}
