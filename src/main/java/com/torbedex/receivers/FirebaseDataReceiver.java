/*
 * Handles push-message broadcasts while the app is in the background. For an EMERGENCY_STATUS
 * event whose short text lacks "Revoked", it queues a login-verify POST and posts a high-priority
 * emergency notification. The verify response refreshes the pending users in the local database.
 * When overlay drawing is allowed, it then starts or stops a floating widget service, depending on
 * whether any user is in an emergency. onReceive stores its context in mContext, which the request
 * callbacks and the notification code read later, so it must be set before either of them runs.
 */
package com.torbedex.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.service.FloatingWidgetShowService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class FirebaseDataReceiver extends BroadcastReceiver {
    /**
     * Overwritten on each onReceive and read by the Volley callbacks after onReceive has returned.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any exception from reading extras, queuing the request or building the notification is
        // printed and swallowed.
        try {
            mContext = context;
            Log.d(FirebaseDataReceiver.class.getSimpleName(), "I'm in!!!");
            // A foreground app gets neither the request nor the notification; the from-FCM flag is
            // still set for every background message, even one not matched below.
            if (AppUtil.isAppIsInBackground(context)) {
                AppUtil.setFromFCMValue(context, true);
                String eventType = AppUtil.getIntentStringData(intent, "eventType");
                String textShort = AppUtil.getIntentStringData(intent, "textShort");
                String title = AppUtil.getIntentStringData(intent, "title");
                String textLong = AppUtil.getIntentStringData(intent, "textLong");

                Log.d("===eventType===", eventType);
                Log.d("===textShort===", textShort);
                Log.d("===title===", title);
                Log.d("===textLong===", textLong);


                // A textShort containing "Revoked" skips both steps. The request is only queued
                // here, so its response can arrive after the notification is shown.
                if (TextUtils.equals(eventType, "EMERGENCY_STATUS")&&!textShort.contains("Revoked")){
                    AppVolley.getRequestQueue().add(createSessionVerifyRequest());
                    createNotificaiton(eventType, textShort, title, textLong);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StringRequest createSessionVerifyRequest() {
        final DatabaseHandler mDatabaseHandler = DatabaseHandler.dbInit(mContext);
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://www.service.example/callAmbulanceWebservices/verifyLogin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The delete runs before the response is checked, so the table stays
                        // cleared even when the code is non-zero or no user list comes back.
                        mDatabaseHandler.deleteAllPendingUsers();
                        if (response != null) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ResponseVO>() {
                            }.getType();
                            ResponseVO responseVO = gson.fromJson(response, type);
                            // Only code 0 leads to the returned users being inserted.
                            if (responseVO.getCode() == 0) {
                                ArrayList<PatientUserVO> mPatientUserVO = responseVO.getPatientUserVO();
                                if (mPatientUserVO != null) {
                                    mDatabaseHandler.insertUsers(mPatientUserVO);
                                }
                            }

                            // The runtime overlay check exists only from API 23; without that
                            // permission, the widget service is neither started nor stopped.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mContext))
                            {
                                // The first emergency user's id and first name are written to
                                // preferences before the service starts; an empty list stops the
                                // service instead.
                                ArrayList<PatientUserVO> mUsersListTemp = mDatabaseHandler.getUsersInEmergencies();
                                if (mUsersListTemp.size() != 0) {

                                    CommonUtils.getSP(mContext).edit().putLong("Widget_PatientId", mUsersListTemp.get(0).getPatientId()).apply();
                                    CommonUtils.getSP(mContext).edit().putString("Widget_PatientName", mUsersListTemp.get(0).getFirstName()).apply();
                                    mContext.startService(new Intent(mContext, FloatingWidgetShowService.class));
                                }else {
                                    mContext.stopService(new Intent(mContext, FloatingWidgetShowService.class));
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Appending "" turns a null message into the text "null".
                Log.i("volleyError - ", volleyError.getMessage() + "");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers to Volley's default header map.
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }

        };

        // Volley adds timeout × multiplier after each failure, so a multiplier of 1 doubles the
        // timeout: the attempts wait 15 s, 30 s and 60 s, at most 105 s in total over 3 attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 2, 1));
        return request;
    }


    private void createNotificaiton(String eventType, String textShort, String title, String textLong) {

        Log.d(FirebaseDataReceiver.class.getSimpleName(), "onMessageReceived: " + "createNotificaiton");
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "G1HealthEmergency");

        // On API 26+ a notification shows only on an existing channel whose id matches the
        // builder's. A channel's sound, lights and vibration are fixed when it is first created,
        // so changing them here will not alter a channel that already exists. The inner check
        // repeats the caller's condition, so the channel is created on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (TextUtils.equals(eventType, "EMERGENCY_STATUS")&&!textShort.contains("Revoked")) {
                    mBuilder = new NotificationCompat.Builder(mContext, "G1HealthEmergency");
                NotificationChannel notificationChannel = null;
                AudioAttributes.Builder audioAttributes1 = new AudioAttributes.Builder();
                audioAttributes1.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
                audioAttributes1.setUsage(AudioAttributes.USAGE_ALARM);
                Uri soundUri = Uri.parse(
                        ContentResolver.SCHEME_ANDROID_RESOURCE +
                                "://" + mContext.getPackageName() + "/" + R.raw.emergency_alert);
                notificationChannel = new NotificationChannel("G1HealthEmergency", "EmergencyAlerts",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                // The first value is the delay before vibrating, and the values then alternate
                // between on and off durations in milliseconds.
                notificationChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
                notificationChannel.setShowBadge(false);
                notificationChannel.setSound(soundUri, audioAttributes1.build());
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // On API 26+ the channel's alarm sound and vibration take precedence over these
            // builder settings.
            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.g1_notif_icon);
            } else {
                mBuilder.setSmallIcon(R.drawable.icon_notification);
            }
            mBuilder.setContentTitle(title);

            NotificationCompat.BigTextStyle mBigStyle = new NotificationCompat.BigTextStyle();

            // A null textLong becomes an empty string in both the expanded and the collapsed text.
            mBigStyle.bigText(textLong != null ? textLong : "");
            mBuilder.setStyle(mBigStyle);
            mBuilder.setContentText(textLong == null ? "" : textLong);
            mBuilder.setVibrate(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
            mBuilder.setOngoing(false);
            mBuilder.setAutoCancel(true);
            mBuilder.setChannelId("G1HealthEmergency");
            // setDefaults replaces the earlier DEFAULT_VIBRATE with DEFAULT_SOUND; on versions
            // without channels, this and setVibrate decide the alert.
            mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
            mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            mBuilder.setTicker("Notification From Example");
            mBuilder.setShowWhen(true);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);


            // The fixed id 3 makes each new emergency notification replace the previous one
            // instead of stacking.
            mNotificationManager.notify(3, mBuilder.build());

    }
}
