/*
 * Uploads locally stored event-log rows and trip rows to the backend as form-encoded POST requests
 * through a shared Volley queue, and deletes each row once the server answers. Each start command
 * with a non-null intent spawns a worker thread. That thread reads the pending event logs, builds
 * one request per row and queues them, while saveCount tracks how many are still outstanding. Both
 * listeners of every event-log request decrement the count and call checkIfSyncExecutionCompleted.
 * Once the count is zero, that method records the sync time, broadcasts ACTION_SYNC_STATUS, sets a
 * completion flag and then queues the pending trip rows, so trip uploads start only from that
 * completion step.
 */
package com.bosch.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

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
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class UploadService extends Service {



    private String TAG = UploadService.class.getSimpleName();
    /**
     * Opened in onCreate and used both by the worker thread and by the response listeners.
     */
    private DatabaseHandler mDataBaseHandler;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Number of event-log requests built but not yet answered. It is incremented when each request
     * is built and decremented in both its success and error listeners, always under the lock on
     * this service instance, and a value of 0 signals that the event-log phase has finished.
     */
    int saveCount = 0;

    /**
     * Display pattern for the last-sync time: unpadded day, abbreviated English month, year, then
     * a 12-hour clock with AM/PM; used only in checkIfSyncExecutionCompleted.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.ENGLISH);
    /**
     * Server timestamp pattern with a 24-hour clock; it is static and shared by all instances,
     * which is why boschTripDetailsSave formats with it only while holding its lock,
     * SimpleDateFormat not being thread-safe.
     */
    static SimpleDateFormat sdf_server = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        mDataBaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY lets the system recreate the service with a null intent after killing it;
        // this check skips the upload in that case, so only explicit starts trigger a sync.
        if (intent != null) {

            // The database read in uploadBoschLogEventDetails runs on its own thread rather than
            // on the main thread that calls onStartCommand.
            Thread t = new Thread() {
                @Override
                public void run() {
                    uploadBoschLogEventDetails();
                }
            };
            t.start();
        }
        return START_STICKY;
    }

    @SuppressLint("LongLogTag")
    private void checkIfSyncExecutionCompleted() {


        // Called after every event-log response but acts only when nothing is outstanding: with
        // three queued requests, the first two responses leave the count at 2 then 1 and do
        // nothing, and the third brings it to 0 and runs the completion steps.
        if (saveCount == 0) {

            Toast.makeText(this, R.string.text_g1_rakshak_syncdone,
                    Toast.LENGTH_LONG).show();

            // Stores the completion time as display text in the pattern of sdf, not as a parseable
            // timestamp.
            CommonUtils.getSP(this).edit().putString("DEVICE_DATA_SERVER_SYNC_TIME", sdf.format(Calendar
                    .getInstance().getTime())).apply();

            Intent intent = new Intent("ACTION_SYNC_STATUS");
            // sendBroadcastSync runs the matching local receivers before returning, so they have
            // handled the status before the completion flag below is written.
            mLocalBroadcastManager.sendBroadcastSync(intent);

            // Flag in the default shared preferences marking the event-log phase as finished; this
            // class sets it to true and never clears it.
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putBoolean("SYNC_EXECUTION_COMPLETED", true).apply();


            // Trip rows are read only now, after the event-log uploads have settled; each row gets
            // its own request and is deleted independently by that request's success listener.
            ArrayList<BoschTripDetails> boschTripDetailsArrayList = mDataBaseHandler.getNotUploadedBoschTripDetails();

            if (boschTripDetailsArrayList.size() > 0) {
                for (int i = 0; i < boschTripDetailsArrayList.size(); i++) {

                    AppVolley.getRequestQueue().add(boschTripDetailsSave(UploadService.this, boschTripDetailsArrayList.get(i)));
                }
            }
        }
    }

    /**
     * Builds the POST for one event-log row but does not queue it; the caller does. The count is
     * incremented at build time, so every built request has to be queued for saveCount to return
     * to 0.
     */
    public StringRequest saveBoschEventLog(final BoschEventLog boschEventLog) {


        synchronized (UploadService.this) {
            saveCount++;
        }
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/rest/boschEventLog/save",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        synchronized (UploadService.this) {
                            saveCount--;
                        }
                        // A non-null body counts as success and the row is deleted by its id; an
                        // error response leaves the row in the database, to be read again on the
                        // next start.
                        if (response != null) {
                            // Uploaded, so drop the local copy
                            mDataBaseHandler.deleteBoschLogdata(boschEventLog.get_id());

                        }
                        checkIfSyncExecutionCompleted();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Failures also decrement the count and run the completion check, so one
                        // failed row does not hold back the trip phase; appending an empty string
                        // turns a null message into the text null.
                        Log.e("error1 - ", error.getMessage() + "");
                        synchronized (UploadService.this) {
                            saveCount--;
                        }
                        checkIfSyncExecutionCompleted();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());

            }

            // Volley calls getParams when it encodes the body, so the values are read from
            // boschEventLog at send time, not when the request is built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // String.valueOf on an object reference turns null into the text null, so only
                // tripId, vehicleType and licensePlateNo, which are put directly, can reach
                // checkParams as null.
                params.put("profileId", String.valueOf(boschEventLog.getProfileId()));
                params.put("patientId", String.valueOf(boschEventLog.getPatientId()));
                params.put("deviceName", String.valueOf(boschEventLog.getDeviceName()));
                params.put("deviceMacAddress", String.valueOf(boschEventLog.getDeviceMacAddress()));
                params.put("logEntryEventType", String.valueOf(boschEventLog.getLogEntryEventType()));
                params.put("extraInfo", String.valueOf(boschEventLog.getExtraInfo()));
                params.put("crashIndex", String.valueOf(boschEventLog.getCrashIndex()));
                params.put("crashSeverityValue", String.valueOf(boschEventLog.getCrashSeverityValue()));
                params.put("crashEventId", String.valueOf(boschEventLog.getCrashEventId()));
                params.put("noOfCrashEvents", String.valueOf(boschEventLog.getNoOfCrashEvents()));
                params.put("drivingEventType", String.valueOf(boschEventLog.getDrivingEventType()));
                params.put("drivingEventHeaviness", String.valueOf(boschEventLog.getDrivingEventHeaviness()));
                params.put("autocalibrationStatus", String.valueOf(boschEventLog.getAutocalibrationStatus()));
                params.put("offlineEventTypeValue", String.valueOf(boschEventLog.getOfflineEventTypeValue()));
                params.put("offlineEventHeaviness", String.valueOf(boschEventLog.getOfflineEventHeaviness()));
                params.put("offlineEventChangeStatus", String.valueOf(boschEventLog.getOfflineEventChangeStatus()));
                params.put("hardwareErrorType", String.valueOf(boschEventLog.getHardwareErrorType()));
                // Uses a new formatter per call, so this path shares no formatter state with
                // sdf_server and needs no lock.
                params.put("createdDate", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(boschEventLog.getDeviceTransactionDate())));
                params.put("firmUpdateStatus", String.valueOf(boschEventLog.getFirmUpdateStatus()));
                params.put("latitude", String.valueOf(boschEventLog.getLatitude()));
                params.put("longitude", String.valueOf(boschEventLog.getLongitude()));
                params.put("tripId", boschEventLog.getTripId());
                params.put("acceleration", String.valueOf(boschEventLog.getAcceleration()));
                params.put("speed", String.valueOf(boschEventLog.getSpeed()));
                params.put("duration", String.valueOf(boschEventLog.getDuration()));
                params.put("distance", String.valueOf(boschEventLog.getDistance()));
                params.put("vehicleType", boschEventLog.getVehicleType());
                params.put("licensePlateNo", boschEventLog.getLicensePlateNo());


                return checkParams(params);
            }

        };

        // add it to the RequestQueue
        int socketTimeout = 30000;
        // DefaultRetryPolicy adds timeout times multiplier after each failed attempt: 30 s, then
        // 90 s, then 270 s, for at most three attempts before the error listener runs.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2.0f);
        postRequest.setRetryPolicy(policy);
        return postRequest;

    }


    private void uploadBoschLogEventDetails() {
        // Reads every row not yet uploaded; an empty list queues nothing and so never reaches
        // checkIfSyncExecutionCompleted.
        ArrayList<BoschEventLog> boschEventLogArrayList = mDataBaseHandler.getNotUploadedBoschLogEvents();

        if (boschEventLogArrayList.size() > 0) {
            // All requests are built (and counted) before any is queued, so no early response can
            // bring the count to zero while others are still pending.
            ArrayList<StringRequest> requests = new ArrayList<>();
            for (int i = 0; i < boschEventLogArrayList.size(); i++) {

                requests.add(saveBoschEventLog(boschEventLogArrayList.get(i)));
            }
            for (StringRequest request : requests) {
                AppVolley.getRequestQueue().add(request);
            }
        }
    }

    // Replaces null values with empty strings
    private Map<String, String> checkParams(Map<String, String> map) {
        // Only values are replaced, by put on keys that already exist; that is not a structural
        // change to the HashMap, so iterating its entrySet while doing it does not throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Builds the POST for one trip row. It touches no counter, and its listeners only delete the
     * row or report, so trip responses never feed back into checkIfSyncExecutionCompleted.
     */
    public StringRequest boschTripDetailsSave(final Context context, final BoschTripDetails boschTripDetails) {
        com.torbedex.utils.Log.d(TAG, "boschTripDetailsSave");
        com.torbedex.utils.Log.d(TAG, "url - " + "https://backend.example/rest/boschTripDetails/save");

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/rest/boschTripDetails/save",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        com.torbedex.utils.Log.d(TAG, "boschTripDetailsSave response : " + response);

                        // A non-null body deletes the row by id; a null body shows a server-error
                        // toast and, like a network error, keeps the row for a later sync.
                        if (response != null) {
                            mDataBaseHandler.deleteBoschTrip(boschTripDetails.getId());
                        } else {
                            AppUtil.showToast(context, getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("error1 - ", error.getMessage() + "");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parms = new HashMap<String, String>();
                parms.put("tripId", boschTripDetails.getTripId());
                parms.put("patientId", String.valueOf(boschTripDetails.getPatientId()));
                parms.put("profileId", String.valueOf(boschTripDetails.getProfileId()));
                parms.put("deviceName", boschTripDetails.getDeviceName());
                parms.put("deviceMacAddress", boschTripDetails.getDeviceMacAddress());

                // Held across both date blocks because sdf_server is static and SimpleDateFormat
                // keeps mutable state, so concurrent formatting by several requests could garble
                // the output.
                synchronized (sdf_server) {
                    // The start fields are sent only when a start date exists; likewise a trip
                    // with no end date gets no tripEnd keys at all rather than empty ones.
                    if (boschTripDetails.getTripStartDate() != null) {
                        parms.put("tripStartDate", "" + sdf_server.format(boschTripDetails.getTripStartDate()));
                        parms.put("tripStartLatitude", boschTripDetails.getTripStartLatitude() != null ? boschTripDetails.getTripStartLatitude() : "");
                        parms.put("tripStartLongitude", boschTripDetails.getTripStartLongitude() != null ? boschTripDetails.getTripStartLongitude() : "");
                    }

                    if (boschTripDetails.getTripEndDate() != null) {
                        parms.put("tripEndDate", "" + sdf_server.format(boschTripDetails.getTripEndDate()));
                        parms.put("tripEndLatitude", boschTripDetails.getTripEndLatitude() != null ? boschTripDetails.getTripEndLatitude() : "");
                        parms.put("tripEndLongitude", boschTripDetails.getTripEndLongitude() != null ? boschTripDetails.getTripEndLongitude() : "");
                    }
                }

                parms.put("vehicleType", boschTripDetails.getVehicleType());
                parms.put("licensePlateNo", boschTripDetails.getLicensePlateNo());

                // Logs the whole parameter map, including the device MAC and location, before null
                // values are replaced.
                com.torbedex.utils.Log.d(TAG, "Params ===" + parms.toString());

                return checkParams(parms);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }

        };

        // add it to the RequestQueue
        int socketTimeout = 15000;
        // DEFAULT_BACKOFF_MULT is 1, so the timeout grows from 15 s to 30 s to 60 s over at most
        // three attempts.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);

        return postRequest;

    }
}
