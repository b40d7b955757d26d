/*
 * A WorkManager job that sends one form-encoded POST with the blockSlotId from its input data to
 * the slot-blocking status endpoint. The constructor takes the shared Volley queue from AppVolley.
 * doWork runs only when AppUtil reports the device online: it queues the request, then blocks on a
 * one-count latch until the success or error listener stores the outcome in the result field,
 * which it returns.
 */
package com.zenrazo.Utils;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBlockSlotWorkManager extends Worker {
    RequestQueue mRequestQueue;
    /**
     * A listener on Volley's delivery thread writes this, and doWork reads it after the latch
     * opens; the countDown/await pair makes the write visible to the worker thread.
     */
    ListenableWorker.Result result;
    private String TAG = UnBlockSlotWorkManager.class.getSimpleName();
    private Context context;

    public UnBlockSlotWorkManager(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.context = appContext;
        mRequestQueue = AppVolley.getRequestQueue();
    }

    @Override
    public ListenableWorker.Result doWork() {
        if (AppUtil.isOnline(context)) {
            // If the blockSlotId input is missing it falls back to 0, which is still sent as the
            // string 0.
            long apptBlockedId = getInputData().getLong("blockSlotId", 0);

            final HashMap<String, String> params = new HashMap();
            params.put("apptBlockedId", String.valueOf(apptBlockedId));
            // Count of one: whichever listener runs first releases the wait in doWork.
            final CountDownLatch done = new CountDownLatch(1);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.telehealth.example/rest/AppointmentSlotBlocking/updateStatus", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // A body that is not JSON, or that lacks code or response, only prints a stack
                    // trace. The job still reports success whatever code holds, because reaching
                    // this listener means the HTTP call succeeded.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int responseCode = jsonObject.getInt("code");
                        Log.d(TAG, "RESPONSE CODE:" + responseCode);
                        Log.d(TAG, "RESPONSE MSG: " + jsonObject.getString("response"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "RESPONSE \n" + response);
                    result = ListenableWorker.Result.success();
                    done.countDown();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "******************* onErrorResponse ******************* \n");
                    result = ListenableWorker.Result.failure();
                    done.countDown();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = super.getHeaders();
                    return AppUtil.addHeadersForApp(getApplicationContext(), headers);
                }
            };
            // 15 s first timeout and one retry. Volley grows the timeout by the 1.0 multiplier, so
            // the retry waits 30 s and the error listener can fire about 45 s after queuing.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                    1,
                    1.0f));
            mRequestQueue.add(stringRequest);
            // doWork runs on a background thread and must return the request's outcome, so it waits for a listener
            try {
                done.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
