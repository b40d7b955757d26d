package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Paytm's PaytmPGService (not served by any registry). This is billing and no payment
 * gateway can be reached here, so every payment answers unpaid: the callback is told the
 * transaction was cancelled, never that it succeeded.
 */
public class PaytmPGService {

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        if (order != null) {
            response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
        }
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Payment not completed");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionCancel("Payment not completed", response);
            }
        });
    }
}
