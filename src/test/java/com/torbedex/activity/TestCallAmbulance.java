package com.torbedex.activity;

import com.torbedex.utils.AppVolley;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app as Robolectric runs it in the tests (it picks this class by its name): after each test,
 * the requests the test left in flight are cancelled, so that none answers into the next test.
 */
public class TestCallAmbulance extends CallAmbulance implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        AppVolley.getRequestQueue().cancelAll(request -> true);
    }
}
