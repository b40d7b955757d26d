package com.torbedex.activity;

import androidx.core.content.FileProvider;

import com.torbedex.utils.AppVolley;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The app as Robolectric runs it in the tests (it picks this class by its name): after each test,
 * the requests the test left in flight are cancelled, so that none answers into the next test, and
 * the folders FileProvider keeps for the process are forgotten, as the next test's app has folders
 * of its own.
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
        try {
            Field folders = FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((Map<?, ?>) folders.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
