/*
 * Pairs an analytics value with the scope it applies to, payment or order. The overloaded
 * constructors accept a JSON object, string, boolean, int or long and store each in a single
 * Object field, so primitives are boxed and readers must check the runtime type to use the value.
 */
package com.razorpay;

import org.json.JSONObject;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

@Keep
@KeepClassMembers
public class AnalyticsProperty {
    Object value;
    PropertyScope scope;

    AnalyticsProperty(JSONObject value, PropertyScope scope) {
        this.value = value;
        this.scope = scope;
    }

    AnalyticsProperty(String value, PropertyScope scope) {
        this.value = value;
        this.scope = scope;
    }

    AnalyticsProperty(boolean value, PropertyScope scope) {
        this.value = value;
        this.scope = scope;
    }

    AnalyticsProperty(int value, PropertyScope scope) {
        this.value = value;
        this.scope = scope;
    }

    AnalyticsProperty(long value, PropertyScope scope) {
        this.value = value;
        this.scope = scope;
    }

    enum PropertyScope {
        PAYMENT,
        ORDER;

        private static final PropertyScope[] ALL_SCOPES = {PAYMENT, ORDER};
    }
}
