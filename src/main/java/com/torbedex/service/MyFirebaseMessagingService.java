/*
 * Handles Firebase Cloud Messaging pushes and token refreshes for the app. A push is handled only
 * when it carries a notification payload. Its data map is then copied into the gcmMessageVO field,
 * and the push is shown as a system notification whose channel, sound and click target depend on
 * eventType and textShort. An EMERGENCY_STATUS push whose textShort lacks "Revoked" also sends a
 * server request that rebuilds the locally stored users in emergencies and starts or stops a
 * floating widget. A new token is posted to a server, and a preference flag records whether that
 * post succeeded. The builder and notification manager live in fields that the image-download
 * callback and the nested click receiver reuse, so all of them touch the notification posted under
 * id 3.
 */
package com.torbedex.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.GcmMessageVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.CurrentEmergenciesUsersList;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.MyUploadReportsActivity;
import com.torbedex.activity.ProfileActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.utils.Tag;
import com.garroTra.AppRomDatabase;
import com.garroTra.entitys.NotificationModelRow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Shared Volley queue. It is set in onCreate, read by sendRegistrationIdToAppServer, and
     * reassigned by the static click receiver, which is why it is static.
     */
    private static RequestQueue mRequestQueue;
    /**
     * The default channel, used for every push except an unrevoked EMERGENCY_STATUS.
     */
    public static String CHANNEL_NAME_DEFAULT = "g1Health";
    public static String CHANNEL_ID_DEFAULT = "g1Health";
    /**
     * The alarm channel, used only when eventType is EMERGENCY_STATUS and textShort does not
     * contain "Revoked".
     */
    public static String CHANNEL_NAME = "callambulance";
    public static String CHANNEL_ID = "callambulance";
    /**
     * Assigned in createNotificaiton and read again by the image callback in setBigPicture, so
     * createNotificaiton must run first.
     */
    private NotificationManager mNotificationManager;
    /**
     * Holds the builder of the most recent notification. It is static so that
     * OnClickPendingIntentReceiver can reach it. setBigPicture changes and re-posts whatever
     * builder is current when its download finishes.
     */
    private static NotificationCompat.Builder mBuilder;
    /**
     * Never reassigned, so every notification is dismissed when tapped.
     */
    private boolean autoCancel = true;
    private long timeOutAfter;
    /**
     * Rebuilt for each push in onMessageReceived, then read by createNotificaiton. The data fields
     * must be filled before that call.
     */
    private GcmMessageVO gcmMessageVO;

    private AppRomDatabase database;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        super.onMessageReceived(message);
        Log.d(TAG, "onMessageReceived: ");
        if (message.getNotification() != null) {
            Log.d(TAG, "NOTIFICATION_PAYLOAD");
            String gcmPayloadData = message.getData().toString();
            Log.d(TAG, gcmPayloadData);
            RemoteMessage.Notification notificationPayload = message.getNotification();
            Map<String, String> data;
            if (!TextUtils.isEmpty(gcmPayloadData)) {
                gcmMessageVO = new GcmMessageVO();
                data = message.getData();
                // A missing or empty gcId marks a push with no server-side tracking. It gets gcId
                // 0, which later stops the click receiver from logging a click. Its body is also
                // saved in the local database as a "default" event with fromServer false.
                if (AppUtil.checkdataNullOrNot(data, "gcId").isEmpty()) {
                    gcmMessageVO.setGcId((long) 0);
                    database = AppRomDatabase.getDatabaseInstance(getApplicationContext());
                    NotificationModelRow notificationModelRow = new NotificationModelRow();

                    // A null body is stored as an empty string, while a null title is passed
                    // through as it is.
                    notificationModelRow.setTextLong(notificationPayload.getBody() != null ? notificationPayload.getBody() : "");
                    notificationModelRow.setTitle(notificationPayload.getTitle());
                    notificationModelRow.setEventType("default");
                    notificationModelRow.setCommunicateDate(AppUtil.getFormattDDMMYYY());
                    notificationModelRow.setFromServer(false);

                    // Runs synchronously on the thread that delivers onMessageReceived; the
                    // Firebase library calls that method off the main thread.
                    database.notificationsDao().InsertNotification(notificationModelRow);

                } else {
                    // Long.valueOf throws NumberFormatException if gcId is present but not
                    // numeric. Nothing here catches it, so the notification would not be shown.
                    gcmMessageVO.setGcId(Long.valueOf(AppUtil.checkdataNullOrNot(data, "gcId")));
                }
                gcmMessageVO.setEventType(AppUtil.checkdataNullOrNot(data, "eventType"));
                gcmMessageVO.setOnClickType(AppUtil.checkdataNullOrNot(data, "onClickType"));
                gcmMessageVO.setTitle(AppUtil.checkdataNullOrNot(data, "title"));
                gcmMessageVO.setOnClickUrl(AppUtil.checkdataNullOrNot(data, "onClickUrl"));
                gcmMessageVO.setImageUrl(AppUtil.checkdataNullOrNot(data, "imageUrl"));
                gcmMessageVO.setTextLong(AppUtil.checkdataNullOrNot(data, "textLong"));
                gcmMessageVO.setTextShort(AppUtil.checkdataNullOrNot(data, "textShort"));
                gcmMessageVO.setGoTo(AppUtil.checkdataNullOrNot(data, "goTo"));
                gcmMessageVO.setOnClickUrlType(AppUtil.checkdataNullOrNot(data, "onClickUrlType"));
                gcmMessageVO.setEventId(AppUtil.checkdataNullOrNot(data, "eventId"));
                // The test is case-sensitive. For example, textShort "Emergency Revoked" skips the
                // request, while "emergency revoked" still sends it.
                if (TextUtils.equals(gcmMessageVO.getEventType(), "EMERGENCY_STATUS")) {
                    if (!gcmMessageVO.getTextShort().contains("Revoked")) {
                        AppVolley.getRequestQueue().add(createSessionVerifyRequest());
                    }

                }
                // Must come after gcmMessageVO is filled, because createNotificaiton chooses its
                // channel and click intent from that field.
                createNotificaiton(notificationPayload, message.getData());
            }
        }
    }
    /**
     * Builds a POST that carries only the app headers. The response handler does three things in
     * order: it clears pending users, stores the patient list returned when code is 0, and then
     * shows or hides the floating widget. Timeouts follow DefaultRetryPolicy: 15000 ms, then 30000
     * ms, then 60000 ms, so there are at most three attempts, because a backoff of 1.0 adds the
     * current timeout each time.
     */
    public StringRequest createSessionVerifyRequest() {
       DatabaseHandler  mDatabaseHandler=DatabaseHandler.dbInit(getApplicationContext());
        String requestURL = "https://www.service.example/callAmbulanceWebservices/verifyLogin";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing. The stored users therefore end up being exactly what
                // this response returns, or none when the body has no patient list or fails to
                // parse.
                mDatabaseHandler.deleteAllPendingUsers();
                if (response != null) {
                    ResponseVO responseVO = null;
                    try {
                        responseVO = new Gson().fromJson(response, new TypeToken<ResponseVO>() {
                        }.getType());
                    } catch (JsonParseException jsonParseException) {
                        Log.e(TAG, "Exception Parsing Response VO : " + jsonParseException.getMessage());
                    }

                    // Only a parsed response with code 0 and a non-null patient list is stored.
                    if (responseVO != null && responseVO.getCode() == 0 && responseVO.getPatientUserVO()!=null) {
                        mDatabaseHandler.insertUsers(responseVO.getPatientUserVO());
                    }
                    // Settings.canDrawOverlays exists from API 23. On older devices, and when the
                    // overlay permission is not granted, the widget is left as it is.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(getApplicationContext())) {
                            ArrayList<PatientUserVO> patientUserVOS= mDatabaseHandler.getUsersInEmergencies();
                            // The first user returned by getUsersInEmergencies becomes the
                            // widget's patient. Its id and first name are written to preferences
                            // before the service starts, so the service can read them. An empty
                            // list stops the service instead.
                            if(patientUserVOS.size()!=0){
                                CommonUtils.getSP(getApplicationContext()).edit().putLong("Widget_PatientId",patientUserVOS.get(0).getPatientId()).apply();
                                CommonUtils.getSP(getApplicationContext()).edit().putString("Widget_PatientName",patientUserVOS.get(0).getFirstName()).apply();
                                startService(new Intent(getApplicationContext(), FloatingWidgetShowService.class));
                            }else {
                               stopService(new Intent(getApplicationContext(), FloatingWidgetShowService.class));
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only logs. After the retry policy is used up, the request is dropped and the
                // local user table is left untouched.
                Log.i("volleyError - ", volleyError.getMessage() + "");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers to Volley's default header map for this request.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1.0f));
        return stringRequest;

    }
    /**
     * Chooses the channel and sound in three ways. On Android 8.0 and later, it creates the alarm
     * channel with the bundled sound for an unrevoked emergency, or else the default channel with
     * the system notification sound. Below 8.0, it sets the sound directly on the builder. It then
     * fills in the shared content, picks the click target, and posts under the fixed id 3.
     */
    private void createNotificaiton(RemoteMessage.Notification notificationPayload, Map<String, String> data) {
        Log.d(TAG, "onMessageReceived: createNotificaiton");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (TextUtils.equals(gcmMessageVO.getEventType(), "EMERGENCY_STATUS")) {
                if (!gcmMessageVO.getTextShort().contains("Revoked")) {

                    mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
                    // Alarm usage lets the channel sound play through the alarm volume rather than
                    // the notification volume.
                    AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
                    audioAttributes.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
                    audioAttributes.setUsage(AudioAttributes.USAGE_ALARM);
                    // bundled alarm sound resource
                    Uri call = Uri.parse("android.resource://" + getPackageName() + "/2131755010");

                    // The platform keeps the sound, vibration and lights a channel was first
                    // created with. Calling createNotificationChannel again with the same id
                    // therefore does not change them on devices that already have it.
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.enableVibration(true);
                    // Vibration patterns alternate wait and buzz durations in milliseconds. Here
                    // that means wait 100, buzz 200, wait 300, and so on, about 2.9 seconds in
                    // total.
                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    mChannel.setShowBadge(false);
                    mChannel.setSound(call, audioAttributes.build());
                    mNotificationManager.createNotificationChannel(mChannel);
                } else {
                    mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID_DEFAULT);
                    AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
                    audioAttributes.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
                    audioAttributes.setUsage(AudioAttributes.USAGE_ALARM);

                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_DEFAULT, CHANNEL_NAME_DEFAULT, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.enableVibration(true);
                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    mChannel.setShowBadge(false);
                    mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes.build());

                    mNotificationManager.createNotificationChannel(mChannel);
                }


            } else {
                // Any eventType other than EMERGENCY_STATUS gets the same default channel as a
                // revoked emergency.
                mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID_DEFAULT);
                AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
                audioAttributes.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
                audioAttributes.setUsage(AudioAttributes.USAGE_ALARM);

                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_DEFAULT, CHANNEL_NAME_DEFAULT, NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setShowBadge(false);
                mChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes.build());

                mNotificationManager.createNotificationChannel(mChannel);
            }
            // From Android 8.0 the channel decides the sound and vibration, so these builder
            // settings take effect only through the compat library on older releases.
            mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        } else {
            // Before Android 8.0 there are no channels. The emergency alarm sound is put on the
            // builder and routed to the alarm audio stream.
            if (TextUtils.equals(gcmMessageVO.getEventType(), "EMERGENCY_STATUS") &&
                    !gcmMessageVO.getTextShort().contains("Revoked")) {
                mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
                mBuilder.setSound(Uri.parse("android.resource://"
                                + getPackageName() + "/2131755010"),
                        AudioManager.STREAM_ALARM);
            } else {
                mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID_DEFAULT);
                mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            }

        }
        // The first icon is used from Lollipop onward, the second on older releases.
        mBuilder.setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.g1_notif_icon : R.drawable.icon_notification);


        mBuilder.setContentTitle(notificationPayload.getTitle());
        // The body is shown both as collapsed text and as expanded big text, with null replaced by
        // an empty string.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationPayload.getBody() != null ? notificationPayload.getBody() : ""));
        mBuilder.setContentText(notificationPayload.getBody() != null ? notificationPayload.getBody() : "");

        // Reads imageUrl from the raw data map. The download is asynchronous, so the notification
        // is first posted with big text and then replaced once the picture arrives.
        if (!TextUtils.isEmpty(data.get("imageUrl"))) {
            String imageUri = data.get("imageUrl");
            setBigPicture(imageUri);
        }
        // timeOutAfter stays at its field default (0: no timeout), because nothing in this class
        // assigns it. The time shown is when the push came.
        mBuilder.setTimeoutAfter(timeOutAfter);
        mBuilder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setOngoing(false);
        mBuilder.setAutoCancel(autoCancel);
        // setDefaults replaces the earlier flags rather than adding to them. For a default-channel
        // notification on 8.0 and later, DEFAULT_VIBRATE set above therefore becomes
        // DEFAULT_SOUND.
        if (!TextUtils.equals(gcmMessageVO.getEventType(), "EMERGENCY_STATUS") ||
                gcmMessageVO.getTextShort().contains("Revoked")) {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }

        // Repeats the channel chosen when the builder was created, so the builder is always posted
        // to the channel that was just set up.
        if (TextUtils.equals(gcmMessageVO.getEventType(), "EMERGENCY_STATUS") &&
                !gcmMessageVO.getTextShort().contains("Revoked")) {
            mBuilder.setChannelId(CHANNEL_ID);
        } else {
            mBuilder.setChannelId(CHANNEL_ID_DEFAULT);
        }

        mBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        mBuilder.setTicker("Notification From Sample App");
        mBuilder.setShowWhen(true);
        // Priority only affects releases before 8.0; from 8.0 the channel's IMPORTANCE_HIGH takes
        // its place.
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        /**
         * Intent action
         */
        if (!TextUtils.isEmpty(data.get("tag"))) {
            Log.d(TAG, "onMessageReceived: tag");
            mBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), Tag.getActivityFromTag(data.get("tag"))), PendingIntent.FLAG_UPDATE_CURRENT));
        } else if (!TextUtils.isEmpty(notificationPayload.getClickAction())) {
            Log.d(TAG, "onMessageReceived: clickaction");
            mBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0,
                    new Intent(notificationPayload.getClickAction()), PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            // From 8.0, broadcasts declared in the manifest must be explicit, so the component is
            // set by class name. The message object travels as an extra and is read back with
            // getSerializableExtra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent onClickNotificationintent = new Intent();
                onClickNotificationintent.setAction("com.torbedex.receivers.AN_INTENT");
                onClickNotificationintent.putExtra("gcmMessageVO", gcmMessageVO);
                onClickNotificationintent.setComponent(new ComponentName(this.getPackageName(), "com.torbedex.receivers.MyReceiver"));
                mBuilder.setContentIntent(PendingIntent.getBroadcast(getApplicationContext(), 0,
                        onClickNotificationintent, PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                // Before 8.0, the tap is delivered to NotificationEventsListenerService instead of
                // a receiver.
                Intent onClickNotificationintent = new Intent(getApplicationContext(), NotificationEventsListenerService.class);

                onClickNotificationintent.putExtra("gcmMessageVO", gcmMessageVO);

                mBuilder.setContentIntent(PendingIntent.getService(getApplicationContext(), 0,
                        onClickNotificationintent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }

        // A fixed id means each notification, whichever content intent it got above, replaces the
        // previous one instead of stacking.
        int mNotificationId = 3;
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Downloads the image with Volley, scaled to fit within 512 by 256 with its aspect ratio kept.
     * For example, a 1024 by 1024 image comes back at most 256 by 256. A null decode config leaves
     * the bitmap format to Volley's default.
     */
    private void setBigPicture(String imageUri) {

        RequestQueue requestQueue = AppVolley.getRequestQueue();
        ImageRequest imageRequest = new ImageRequest(
                imageUri,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if (response != null) {
                            // Swaps the big text style for the picture and hides the large icon in
                            // the expanded view. The re-post reuses id 3, so it replaces the
                            // notification already shown.
                            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(response).bigLargeIcon(null));
                            // Posted again without a second sound or vibration.
                            mBuilder.setOnlyAlertOnce(true);
                            mNotificationManager.notify(3, mBuilder.build());
                        }
                    }
                },
                512,
                256,
                null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the big text version already posted stays visible.
                        Log.d(TAG, "GCM event  : failed to download image");
                    }
                });
        requestQueue.add(imageRequest);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Caches the shared queue before any callback can use mRequestQueue.
        mRequestQueue = AppVolley.getRequestQueue();
    }

    /**
     * Sends the token only for a logged-in user with a non-zero profile id. If there is no logged
     * user, the exception from the null value is caught and the id stays 0. The params map here is
     * only used for logging its keys; the request sends the map built in getParams.
     */
    private void sendRegistrationIdToAppServer(final String regId) {
        Log.d(TAG, "Sending Registration token to server - " + regId);
        final String apiKey = getApplicationContext().getString(R.string.API_KEY);
        final PatientUserVO userVO = AppUtil.getLoggedPatientVO(getApplicationContext());
        long tempUserId = 0;
        try {
            tempUserId = userVO.getUserProfileId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final long userProfileId = tempUserId;
        final Map<String, String> params = new HashMap();
        params.put("registrationId", regId);
        params.put("apiKey", apiKey);
        params.put("userProfileId", userProfileId + "");
        params.put("appPackageName", "com.torbedex.activity");

        Log.d(TAG, "REQUEST DATA=" + params.keySet());
        if (userProfileId != 0) {
            mRequestQueue.add(createRegistrationRequest(userProfileId, regId, apiKey));
        }
    }

    /**
     * Posts the token as form parameters, and marks it as sent only when the server returns code
     * 0. Timeouts under DefaultRetryPolicy with backoff 2.0 run 3000 ms, then 9000 ms, then 27000
     * ms, for three attempts.
     */
    private StringRequest createRegistrationRequest(final long userProfileId, final String regId,
                                                    final String apiKey) {

        String url = "https://www.service.example/webservices/saveGCMInfo";
        Log.d("saveGCMInfo::url", url);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "login response : " + response);
                        if (response != null) {
                            Log.d(TAG, "Got webservice response");
                            Gson gson = AppUtil.getGson();
                            Type type = new TypeToken<ResponseVO>() {
                            }.getType();
                            try {
                                Log.d(TAG, "Parsing Response VO");
                                ResponseVO responseVO = gson.fromJson(response, type);
                                Log.d(TAG, "RESPONSE CODE=" + responseVO.getCode());
                                if (responseVO.getCode() == 0) {
                                    storeTokenAsSentToServer();
                                }
                            } catch (JsonParseException jsonParseException) {
                                Log.e(TAG, "Exception Parsing Response VO : " + jsonParseException.getMessage());
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    // A failure does nothing, so the sent flag keeps the false value written in
                    // onNewToken.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("registrationId", regId);
                params.put("apiKey", apiKey);
                params.put("isFcmEnabled", "true");
                params.put("appVersion", String.valueOf(333));
                params.put("userProfileId", userProfileId + "");
                // The device is identified by whatever AppUtil.getMacAddr returns.
                params.put("deviceId", AppUtil.getMacAddr());
                params.put("appPackageName", "com.torbedex.activity");

                Log.d(TAG, "REQUEST DATA=" + params.keySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                2,
                2.0f));
        return request;
    }

    /**
     * Marks the registration token as sent to the server and records the app version.
     */
    private void storeTokenAsSentToServer() {
        // Both values are written in one apply, so they are committed together.
        final SharedPreferences prefs = AppUtil.getGcmPreferences(getApplicationContext());
        int appVersion = getAppVersion(getApplicationContext());
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("GCM_TOKEN_SENT_TO_SERVER_STATUS", true);
        editor.putInt("appVersion", appVersion);
        editor.apply();
    }

    /**
     * Returns the installed versionCode. A missing own package is treated as impossible and turned
     * into an unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Called when a new token is generated for the application.
     * @param s
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // A new token replaces the one sent before, so it is no longer on the server.
        AppUtil.getGcmPreferences(getApplicationContext()).edit().putBoolean("GCM_TOKEN_SENT_TO_SERVER_STATUS", false).apply();
        // The flag is cleared before sending, so it stays false whenever no user is logged in or
        // the post fails.
        sendRegistrationIdToAppServer(s);
    }

    /**
     * Handles a notification tap. If the message has a gcId, it logs the click to the server when
     * online. It then opens one destination, taking the first test that matches:
     * AMBULANCE_REQUEST_STATUS, then textLong containing "Revoked", then a valid onClickUrl, then
     * INSURANCE_ISSUED, then the emergency or report event strings, and otherwise the dashboard.
     * For example, an INSURANCE_ISSUED push that also has a valid onClickUrl opens the URL.
     */
    public static class OnClickPendingIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "OnClickPendingIntentReceiver>>called");
            Intent goToIntent = null;
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            GcmMessageVO gcmMessageVO = (GcmMessageVO) intent.getSerializableExtra("gcmMessageVO");
            // gcId 0 marks an untracked push from onMessageReceived, so no click log is sent. When
            // offline, the click is not queued; a toast is shown instead.
            if (gcmMessageVO.getGcId() != 0) {
                mRequestQueue = AppVolley.getRequestQueue();
                if (AppUtil.isOnline(context)) {
                    mRequestQueue.add(AppUtil.saveGCMCommunicationLogRequest(gcmMessageVO.getGcId(), "EVENT_GCM_CLICKED"));
                } else {
                    AppUtil.showToast(context.getApplicationContext(), context.getString(R.string.network_error));
                }
            }
            if (gcmMessageVO.getEventType().equalsIgnoreCase("AMBULANCE_REQUEST_STATUS")
            ) {
                goToIntent = new Intent(context, G1DashBoardActivity.class);
                taskStackBuilder.addParentStack(G1DashBoardActivity.class);
                // Clearing the task makes the dashboard the only screen left in the new task.
                goToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (gcmMessageVO.getTextLong().contains("Revoked")) {
                Log.d(TAG, "event2");
                goToIntent = new Intent(context, G1DashBoardActivity.class);
                taskStackBuilder.addParentStack(G1DashBoardActivity.class);
                goToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (!TextUtils.isEmpty(gcmMessageVO.getOnClickUrl())
                    && URLUtil.isValidUrl(gcmMessageVO.getOnClickUrl())
                    && !gcmMessageVO.getTextLong().contains("Revoked")
                    && !gcmMessageVO.getTextLong().contains("Deactivate")) {

                Log.d(TAG, "event3");
                mBuilder.setSound(Uri.parse("android.resource://"
                                + context.getPackageName() + "/2131755010"),
                        AudioManager.STREAM_ALARM);
                // Opens the URL in whatever app handles ACTION_VIEW for it. The checks above
                // exclude texts containing "Revoked" or "Deactivate".
                goToIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gcmMessageVO.getOnClickUrl()));
                taskStackBuilder.addParentStack(G1DashBoardActivity.class);

            } else if (gcmMessageVO.getEventType().equalsIgnoreCase("INSURANCE_ISSUED")) {
                // The verifyDialogActionTaken key is cleared from the default preferences before
                // the profile opens.
                PreferenceManager.getDefaultSharedPreferences(context).edit().remove("verifyDialogActionTaken").apply();
                Log.d(TAG, "EVENT_TYPEE=" + gcmMessageVO.getEventType());
                goToIntent = new Intent(context, ProfileActivity.class);
                // Opens the profile with goTo 2 and a refresh request as extras.
                goToIntent.putExtra("goTo", 2);
                goToIntent.putExtra("refresh", true);
                goToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                taskStackBuilder.addParentStack(ProfileActivity.class);
            } else if (gcmMessageVO.getEventType().contains(context.getString(R.string.nt_event_type_emergency))) {
                goToIntent = new Intent(context, CurrentEmergenciesUsersList.class);
                taskStackBuilder.addParentStack(CurrentEmergenciesUsersList.class);
            }

            else if(gcmMessageVO.getEventType().contains(context.getString(R.string.nt_event_report))){
                goToIntent = new Intent(context, MyUploadReportsActivity.class);
                taskStackBuilder.addParentStack(MyUploadReportsActivity.class);
            }
            else {
                Log.d(TAG, "event4");
                goToIntent = new Intent(context, G1DashBoardActivity.class);
                taskStackBuilder.addParentStack(G1DashBoardActivity.class);
                goToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            // Only this second builder is launched. It adds the parent chain declared for
            // goToIntent's activity and then goToIntent itself, and starts them together as one
            // back stack.
            TaskStackBuilder taskStackBuilder1 = TaskStackBuilder.create(context);
            taskStackBuilder1.addNextIntentWithParentStack(goToIntent);
            taskStackBuilder1.startActivities();
        }
    }

}
