/*
 * Runs as a scheduled background job that does three independent things each time it starts. On
 * Wi-Fi, at most once every 12 hours, it starts StickyNotificationForeGroundService with an
 * emergency-preparedness action. When online, it uploads locally stored event-log rows and then
 * trip rows as Volley POST requests, deleting each row the server acknowledges so that failed rows
 * stay for a later run. When the IS_BOSCH_RUNNING preference is set, it checks Bluetooth,
 * permissions and location, then starts or restarts ConnectionService, or posts a notification
 * asking for Bluetooth. The saveCount field joins the asynchronous uploads: each event-log
 * response or error decrements it, and only at zero are the sync status broadcast, preferences
 * updated and trip uploads queued.
 */
package com.torbedex.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.model.BoschEventLog;
import com.bosch.model.BoschTripDetails;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.service.ConnectionService;
import com.bosch.utils.Utils;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.razorpay.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("NewApi")
public class MyJobService extends JobService{
    private static final String TAG = "ContentValues";
    /**
     * Set in onStartJob and read later by the Volley listeners, so those callbacks rely on
     * onStartJob having run first.
     */
    private DatabaseHandler mDataBaseHandler;
    /**
     * Used to send ACTION_SYNC_STATUS once every event-log save in a batch has answered.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Minute-precision 12-hour pattern used to write and parse Last12HoursTime and to write
     * DEVICE_DATA_SERVER_SYNC_TIME; getTimeDiff can only read values stored in exactly this
     * pattern.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.ENGLISH);
    /**
     * Static, so all instances share it; boschTripDetailsSave formats with it inside a
     * synchronized block because SimpleDateFormat keeps mutable state between calls.
     */
    static SimpleDateFormat sdf_server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Number of event-log save requests built but not yet answered; incremented when a request is
     * built and decremented in both its success and error listeners, so it returns to zero once
     * every request in a batch has finished.
     */
    int saveCount = 0;
    @SuppressLint("LongLogTag")
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i("MyJobService","onStartJob");


        // Both the handler and the broadcast manager must be set before any upload starts, since
        // the listeners below use them.
        mDataBaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        Log.e("isConnectingToWifi job",""+AppUtil.isConnectingToWifi(getApplicationContext()));
        if(AppUtil.isConnectingToWifi(getApplicationContext())) {
            // Example: a Last12HoursTime stored 12 h 40 min ago gives 12 and the block runs; one
            // stored 11 h 59 min ago truncates to 11 and it is skipped.
            if (getTimeDiff() >= 12) {
                Calendar calendar = Calendar.getInstance();
                // The timestamp is saved before the service is started, so even if startService
                // throws, the next attempt still waits another 12 hours.
                CommonUtils.getSP(MyJobService.this).edit().putString("Last12HoursTime", sdf.format(calendar.getTime())).apply();
                    try {
                        Intent intent = new Intent(getApplicationContext(), StickyNotificationForeGroundService.class);
                        intent.setAction("com.torbedex.activity.stickyforegroundservice.action.emergencypreparedness");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
            }
        }

        // Only the uploads depend on a connection; the Bluetooth checks below run either way.
        if(AppUtil.isOnline(getApplicationContext())){
            uploadBoschLogEventDetails();
        }

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            // Unless this flag is true, the whole tracking check is skipped and ConnectionService
            // is left untouched.
            boolean isBoschRunning = CommonUtils.getSP(this).getBoolean("IS_BOSCH_RUNNING", false);
            if(isBoschRunning) {
                if (!mBluetoothAdapter.isEnabled()) {
                    // Posted on every job run while the flag is set and Bluetooth is off.
                    sendNotification("G1 Rakshak", "Please turn on bluetooth to enable bosch tracking.");
                } else {
                    if (Utils.arePermissionsGranted(this)) {
                        if (Utils.isLocationEnabled(this)) {
                            if (Utils.isBleEnabled()) {
                                // Each condition in the chain above must hold; if any fails,
                                // nothing is started and no notification is shown.
                                if (!ConnectionService.isRunning()) {
                                    ConnectionService.startService(this);
                                }
                                // Checked after the start above, so a running service whose SDK
                                // context is not initialised is stopped and started again, and a
                                // service just started here is also restarted at once if the SDK
                                // is still uninitialised.
                                if (!SdkContext.isInitialized()) {
                                    ConnectionService.stopService();
                                    ConnectionService.startService(this);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returning false tells the system the job is finished; the Volley requests queued above
        // are not tied to the job and report back through their own listeners.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("MyJobService","onStopJob");
        // Returning false asks the system not to reschedule this run when it is stopped early.
        return false;
    }

    /**
     * Returns whole hours since Last12HoursTime, truncated by integer division, so 719 minutes
     * gives 11. Returns 0 when the key is absent or its text does not parse with sdf.
     */
    private int getTimeDiff() {
        Log.e("Last12HoursTime - ","$$$ - "+CommonUtils.getSP(this).getString("Last12HoursTime", ""));
        int hours = 0;
        Date date = null;
        try {
            if (CommonUtils.getSP(MyJobService.this).getString("Last12HoursTime", null) != null) {
                date = sdf.parse(CommonUtils.getSP(MyJobService.this).getString("Last12HoursTime", ""));
                hours = (int) ((Calendar.getInstance().getTimeInMillis() - date.getTime()) / (1000 * 60 * 60));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.e("Hours - ", " : " + hours);
        return hours;
    }


    private void sendNotification(String title,String message) {
        Intent notificationIntent = new Intent(this,G1DashBoardActivity.class);

        // Tapping the notification opens G1DashBoardActivity; request code and flags are both 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent,0);


        NotificationManager notificationManager = null;

        String NOTIFICATION_CHANNEL_ID = "ContentValues";

        // Channels exist only from Android O; creating a channel whose id already exists does not
        // add a duplicate, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelDescription = getResources().getString(R.string.app_name);
            // IMPORTANCE_LOW posts without sound, and setSound(null) below keeps it silent on
            // older versions too.
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(channelDescription);

            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder mBuilder;

        //Build notification
        mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setAutoCancel(true);
        // Set Notification Channel for Android O.
        mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

        mBuilder.setSound(null);

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(com.torbedex.activity.R.drawable.g1_notif_icon);
        mBuilder.setShowWhen(true);

        mBuilder.setColor(Color.GREEN);
        // Local-only keeps the notification from being bridged to paired wearable devices.
        mBuilder.setLocalOnly(true);

        Notification notification = mBuilder.build();
        NotificationManagerCompat notificationManager2 = NotificationManagerCompat.from(this);
        // Fixed id 9876, so each call replaces the previous notification from this method instead
        // of stacking a new one.
        notificationManager2.notify(9876, notification);

    }

    /**
     * Builds, but does not queue, a POST for one event-log row and counts it in saveCount straight
     * away; the caller must add it to a request queue, or saveCount stays above zero for this
     * batch and trip uploads are not started.
     */
    public StringRequest saveBoschEventLog(BoschEventLog boschEventLogDetails) {
        saveCount ++;
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.service.example/rest/boschEventLog/save",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        saveCount --;
                        String TAG = "saveboschEventLog";
                        String responseLog = TAG+">>" + "response:" + response;
                        // Any non-null body counts as success and deletes the local row by its id;
                        // the body's content is not checked.
                        if (response != null) {
                            mDataBaseHandler.deleteBoschLogdata(boschEventLogDetails.get_id());
                        }
                        checkIfSyncExecutionCompleted();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the row is kept, so getNotUploadedBoschLogEvents returns it
                        // again on a later run, but the counter still drops so the batch can
                        // finish.
                        saveCount --;
                        checkIfSyncExecutionCompleted();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                // Adds the app's own headers on top of Volley's default headers.
                return AppUtil.addHeadersForApp(getApplicationContext(), params);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("profileId", String.valueOf(boschEventLogDetails.getProfileId()));
                params.put("patientId", String.valueOf(boschEventLogDetails.getPatientId()));
                params.put("deviceName", String.valueOf(boschEventLogDetails.getDeviceName()));
                params.put("deviceMacAddress", String.valueOf(boschEventLogDetails.getDeviceMacAddress()));
                params.put("logEntryEventType", String.valueOf(boschEventLogDetails.getLogEntryEventType()));
                params.put("extraInfo", String.valueOf(boschEventLogDetails.getExtraInfo()));
                params.put("crashIndex", String.valueOf(boschEventLogDetails.getCrashIndex()));
                params.put("crashSeverityValue", String.valueOf(boschEventLogDetails.getCrashSeverityValue()));
                params.put("crashEventId", String.valueOf(boschEventLogDetails.getCrashEventId()));
                params.put("noOfCrashEvents", String.valueOf(boschEventLogDetails.getNoOfCrashEvents()));
                params.put("drivingEventType", String.valueOf(boschEventLogDetails.getDrivingEventType()));
                params.put("drivingEventHeaviness", String.valueOf(boschEventLogDetails.getDrivingEventHeaviness()));
                params.put("autocalibrationStatus", String.valueOf(boschEventLogDetails.getAutocalibrationStatus()));
                params.put("offlineEventTypeValue", String.valueOf(boschEventLogDetails.getOfflineEventTypeValue()));
                params.put("offlineEventHeaviness", String.valueOf(boschEventLogDetails.getOfflineEventHeaviness()));
                params.put("offlineEventChangeStatus", String.valueOf(boschEventLogDetails.getOfflineEventChangeStatus()));
                params.put("hardwareErrorType", String.valueOf(boschEventLogDetails.getHardwareErrorType()));
                SimpleDateFormat adf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                // createdDate is the device transaction date in local 24-hour form, so 2:05 pm is
                // sent as 14:05:00.
                params.put("createdDate", String.valueOf(adf.format(
                        boschEventLogDetails.getDeviceTransactionDate())));
                params.put("firmUpdateStatus", String.valueOf(boschEventLogDetails.getFirmUpdateStatus()));
                params.put("latitude", String.valueOf(boschEventLogDetails.getLatitude()));
                params.put("longitude", String.valueOf(boschEventLogDetails.getLongitude()));
                // Unlike most fields here, tripId, vehicleType and licensePlateNo are put without
                // String.valueOf, which never returns null, so they are the only values
                // checkParams can turn from null into an empty string.
                params.put("tripId", boschEventLogDetails.getTripId());
                params.put("acceleration", String.valueOf(boschEventLogDetails.getAcceleration()));
                params.put("speed", String.valueOf(boschEventLogDetails.getSpeed()));
                params.put("duration", String.valueOf(boschEventLogDetails.getDuration()));
                params.put("distance", String.valueOf(boschEventLogDetails.getDistance()));
                params.put("vehicleType", boschEventLogDetails.getVehicleType());
                params.put("licensePlateNo", boschEventLogDetails.getLicensePlateNo());
                params.toString();

                // replaces null values with empty strings
                checkParams(params);
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        // A 30 s first timeout, 2 retries and backoff multiplier 2: Volley adds timeout × 2 to the
        // timeout on each retry, so the three attempts wait 30 s, 90 s and 270 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2.0f);
        postRequest.setRetryPolicy(policy);
        return postRequest;

    }

    /**
     * Replaces null values in place and keeps every key. Setting a value for an existing key while
     * iterating entries is not a structural change, so no ConcurrentModificationException is
     * thrown. Returns the same map.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        map.toString();
        return map;
    }

    private void uploadBoschLogEventDetails() {
        // One request per pending row is queued at once; they run concurrently and may finish in
        // any order, which is why completion is tracked by counting.
        ArrayList<BoschEventLog> boschLogEventList = mDataBaseHandler.getNotUploadedBoschLogEvents();
        // With no pending rows nothing is sent, so with pending trips checkIfSyncExecutionCompleted
        // is called directly and the trips are still uploaded on this run.
        if(boschLogEventList.size() > 0) {
            String boschLogEventListSize = ""+ boschLogEventList.size();
            for (int i = 0; i < boschLogEventList.size(); i++) {
                BoschEventLog boschEventLog = boschLogEventList.get(i);
                AppVolley.getRequestQueue().add(saveBoschEventLog(boschEventLog));
            }
        } else if (mDataBaseHandler.getNotUploadedBoschTripDetails().size() > 0) {
            checkIfSyncExecutionCompleted();
        }
    }

    @SuppressLint("LongLogTag")
    private void checkIfSyncExecutionCompleted() {
        String saveCountStr = ""+ saveCount;
        // Reached once per batch, when the last event-log save answers, or directly when only
        // trips are pending. Trips are uploaded only after that.
        if (saveCount == 0 ) {

            Intent intent = new Intent("ACTION_SYNC_STATUS");
            // Shown once per completed batch, after every request has answered, whether each one
            // succeeded or failed.
            Toast.makeText(this, com.torbedex.activity.R.string.text_g1_rakshak_syncdone, Toast.LENGTH_LONG).show();
            CommonUtils.getSP(this).edit().putString("DEVICE_DATA_SERVER_SYNC_TIME",sdf.format(Calendar.getInstance().getTime())).apply();
            // sendBroadcastSync runs registered receivers before returning, so they see the new
            // sync time but not yet SYNC_EXECUTION_COMPLETED, which is written afterwards.
            mLocalBroadcastManager.sendBroadcastSync(intent);
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            defaultSharedPreferences.edit().putBoolean("SYNC_EXECUTION_COMPLETED", true).apply();
            // Trip requests are not counted in saveCount, so their results never start another
            // completion pass.
            ArrayList<BoschTripDetails> boschTripList = mDataBaseHandler.getNotUploadedBoschTripDetails();
            if(boschTripList.size() > 0) {
                String boschTripListSize = ""+ boschTripList.size();
                for (int i = 0; i < boschTripList.size(); i++) {
                    BoschTripDetails boschTripDetails = boschTripList.get(i);
                    AppVolley.getRequestQueue().add(boschTripDetailsSave(this,boschTripDetails));
                }
            }
        }
    }

    /**
     * Builds a POST for one trip row; like saveBoschEventLog, it returns the request for the
     * caller to queue. The context supplies headers and the error toast.
     */
    public StringRequest boschTripDetailsSave(Context context, BoschTripDetails boschTripDetails) {
        com.torbedex.utils.Log.d(TAG, "boschTripDetailsSave");
        com.torbedex.utils.Log.d(TAG, "url - "+"https://api.service.example/rest/boschTripDetails/save");
        String url = "https://api.service.example/rest/boschTripDetails/save";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // response
                com.torbedex.utils.Log.d(TAG, "boschTripDetailsSave response : " + response);
                // A null body shows a server-error toast and keeps the row for the next run.
                if (response != null) { // success
                    mDataBaseHandler.deleteBoschTrip(boschTripDetails.getId());
                } else {
                    AppUtil.showToast(context, getString(com.torbedex.activity.R.string.server_error));
                }
            }
        },
        new Response.ErrorListener()
        {
            // Network errors are only logged; the row stays in the database and is sent again the
            // next time an upload run reaches the trip stage.
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                com.torbedex.utils.Log.i("error1 - ",""+error.getMessage());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                params.put("tripId", boschTripDetails.getTripId());
                params.put("patientId", String.valueOf(boschTripDetails.getPatientId()));
                params.put("profileId", String.valueOf(boschTripDetails.getProfileId()));
                params.put("deviceName", boschTripDetails.getDeviceName());
                params.put("deviceMacAddress", boschTripDetails.getDeviceMacAddress());
                // Start and end fields are sent only when the matching date is set, so a trip
                // without an end date omits all three end keys rather than sending empty ones.
                synchronized (sdf_server) {
                    if (boschTripDetails.getTripStartDate() != null) {
                        params.put("tripStartDate", sdf_server.format(boschTripDetails.getTripStartDate()));
                        params.put("tripStartLatitude", boschTripDetails.getTripStartLatitude()!=null?boschTripDetails.getTripStartLatitude():"");
                        params.put("tripStartLongitude", boschTripDetails.getTripStartLongitude()!=null?boschTripDetails.getTripStartLongitude():"");
                    }
                    if (boschTripDetails.getTripEndDate() != null) {
                        params.put("tripEndDate", sdf_server.format(boschTripDetails.getTripEndDate()));
                        params.put("tripEndLatitude", boschTripDetails.getTripEndLatitude()!=null?boschTripDetails.getTripEndLatitude():"");
                        params.put("tripEndLongitude", boschTripDetails.getTripEndLongitude()!=null?boschTripDetails.getTripEndLongitude():"");
                    }
                }

                params.put("vehicleType", boschTripDetails.getVehicleType());
                params.put("licensePlateNo", boschTripDetails.getLicensePlateNo());

                com.torbedex.utils.Log.d(TAG, "Params ===" + params.toString());
                checkParams(params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = super.getHeaders();
                return AppUtil.addHeadersForApp(context, params);
            }
        };
        // DEFAULT_BACKOFF_MULT is 1, so the three attempts wait 30 s, 60 s and 120 s, shorter than
        // the event-log requests.
        RetryPolicy policy = new DefaultRetryPolicy(30000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT); // for multiple time trial request.
        postRequest.setRetryPolicy(policy);
        return postRequest;

    }
}
