package com.paytm.pgsdk;

import java.util.Map;

/**
 * Stand-in for Paytm's PaytmOrder (not served by any registry): the request parameters of one
 * payment.
 */
public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(Map<String, String> requestParamMap) {
        this.requestParamMap = requestParamMap;
    }

    public Map<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
