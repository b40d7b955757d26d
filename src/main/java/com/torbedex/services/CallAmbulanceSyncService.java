package com.torbedex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.VO.UserRecordVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;

import java.util.Map;

/**
 * Brings the local database up to date with the server: the complete record of every profile of
 * the signed-in user (users, contacts, user info, health record, organisations). When done it
 * sends the local broadcast ACTION_ORG_BRANCHES_DOWNLOADED, on which open screens re-place the
 * geofence. Started with "REFRESH_CLICKED" the user is told when the refresh is done.
 */
public class CallAmbulanceSyncService extends Service {

    private static final String TAG = "CallAmbulanceSyncService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final boolean refreshClicked = intent != null && intent.getBooleanExtra("REFRESH_CLICKED", false);
        final long patientId = AppUtil.getCurrentSelectedPatientId(getApplicationContext());
        if (!AppUtil.isOnline(getApplicationContext()) || patientId == 0) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String url = "https://api.service.example/patientWebservices/patientCompleteRecord?patientId=" + patientId;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "patientCompleteRecord response = " + response);
                try {
                    if (!TextUtils.isEmpty(response)) {
                        ResponseVO responseVO = new Gson().fromJson(response, ResponseVO.class);
                        if (responseVO != null && responseVO.getCode() == 0 && responseVO.getPatientUserVO() != null) {
                            for (PatientUserVO patientUserVO : responseVO.getPatientUserVO()) {
                                saveUser(patientUserVO);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Sync not saved: " + e.getMessage());
                    stopSelf(startId);
                    return;
                }
                finishSync(refreshClicked, startId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "patientCompleteRecord error = " + error);
                stopSelf(startId);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppVolley.getRequestQueue().add(request);
        return START_NOT_STICKY;
    }

    private void saveUser(PatientUserVO patientUser) {
        DatabaseHandler db = DatabaseHandler.dbInit(getApplicationContext());
        db.insertUser(patientUser);
        db.insertContacts(patientUser);
        UserRecordVO recordVO = patientUser.getRecordVO();
        if (recordVO != null) {
            if (recordVO.getUserInfoVO() != null) {
                db.insertUserInfo(recordVO, patientUser.getBloodGroup(), patientUser.getPatientHandle());
            }
            if (recordVO.getHealthRecordVO() != null && recordVO.getHealthRecordVO().getHealthRecord() != null) {
                db.insertUserHealthRecord(recordVO.getHealthRecordVO(), patientUser.getPatientId());
            }
            db.updateUserOrgRecord(recordVO, patientUser.getPatientId());
        }
    }

    private void finishSync(boolean refreshClicked, int startId) {
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent("ACTION_ORG_BRANCHES_DOWNLOADED"));
        if (refreshClicked) {
            AppUtil.showToast(getApplicationContext(), getString(R.string.refresh_done));
        }
        stopSelf(startId);
    }
}
