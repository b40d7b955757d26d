/*
 * Builds one shared Retrofit instance whose OkHttpClient adds authentication, device and location
 * headers to every request. getRetrofitInstance creates it on its first call, wiring in the client
 * from getHeaders and a Gson converter for bodies, and keeps it in a static field.
 */
package com.torbedex.RetrofitService;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {
    /**
     * Null until the first getRetrofitInstance call; every later call returns this same object.
     */
    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl("https://www.api.example/");

            builder.client(getHeaders());

            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }
        return retrofit;
    }

    /**
     * Builds a new client on each call, with 60-second connect, read and write timeouts; only the
     * Retrofit wrapper is cached.
     */
    public static OkHttpClient getHeaders() {
        OkHttpClient.Builder client = new OkHttpClient().newBuilder();
        client.connectTimeout(60, TimeUnit.SECONDS);
        client.readTimeout(60, TimeUnit.SECONDS);
        client.writeTimeout(60, TimeUnit.SECONDS);
        // The interceptor runs for each request, so preferences are read at send time and a token
        // or location saved later is picked up by the next call. Authorization joins token_type
        // and access_token with one space, so "Bearer" and "abc" give "Bearer abc".
        client.addInterceptor(chain -> {
            String macaddr = AppUtil.getMacAddr();
            SharedPreferences pSharedPref = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
            // Coordinates fall back to "0" when no value has been stored under these keys.
            String lat = pSharedPref.getString("lat", "0");
            String lon = pSharedPref.getString("lon", "0");
            Request.Builder request = chain.request().newBuilder();
            request.addHeader("Authorization", CommonUtils.getSP(CallAmbulance.getAppContext())
                    .getString("token_type", "") + " " +
                    CommonUtils.getSP(CallAmbulance.getAppContext()).getString("access_token", ""));
            request.addHeader("mydevice", "android");
            request.addHeader("app", "com.torbedex.activity");
            request.addHeader("lastSyncId", "0");
            request.addHeader("IMEI", macaddr);
            request.addHeader("macAddress", macaddr);
            request.addHeader("OS-OSversion", "Android-" + Build.VERSION.RELEASE);
            request.addHeader("Model", Build.MODEL);
            request.addHeader("Manufacturer", Build.MANUFACTURER);
            request.addHeader("appPackageName", "com.torbedex.activity");
            request.addHeader("loggedInLatitude", lat);
            request.addHeader("loggedInLongitude", lon);
            return chain.proceed(request.build());
        });

        return client.build();
    }
}
