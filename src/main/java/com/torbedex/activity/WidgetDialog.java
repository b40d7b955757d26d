/*
 * Activity that exists only to show a list of revoke reasons for the emergency of the patient
 * saved under the "Widget_PatientId" preference, and finishes when that dialog is dismissed.
 * Choosing a reason queues a Volley POST, whose form parameters are built in getParams from
 * mEmergencyVO and the stored API key. A parsed response goes to responseHandler, which removes
 * the local emergency, stops the floating widget service and, when no users remain in emergencies,
 * stops the steps broadcaster service.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.R;
import com.torbedex.VO.EmergencyVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.service.FloatingWidgetShowService;
import com.torbedex.service.ServiceEmergencyStepsBroadCasterNew;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.EmergencyUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class WidgetDialog extends Activity {
    DatabaseHandler mDatabaseHandler;
    EmergencyVO mEmergencyVO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        // The patient id defaults to 0 when the preference is missing.
        mEmergencyVO = mDatabaseHandler.getEmergencyDetails(CommonUtils.getSP(WidgetDialog.this).getLong("Widget_PatientId",0));

        BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "EMERGENCY_REVOKE_CLICKED");

        final String [] list = getResources().getStringArray(R.array.revoke_reasons);
        AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(getString(R.string.msg_dialog_onclick_revoke_button))
                .setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.cancel();
                        // Reason codes are 1-based, e.g. clicking the third reason (index 2) sends
                        // code 3.
                        AppVolley.getRequestQueue().add(endEmergency(which + 1));

                    }
                });
        final AlertDialog dialog = alert.create();
        // The activity is only this dialog, so it finishes with it, whether a reason was picked or
        // the dialog was cancelled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });

        dialog.show();

    }

    private StringRequest endEmergency(final int revokeCode) {
        StringRequest mMyReq = new StringRequest(Request.Method.POST, "https://www.emergency-service.example/patientWebservices/callEmergency",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null or unparseable response, or JSON that parses to null, leaves the
                        // local emergency and the widget in place.
                        if (response != null) {
                            try {
                                Gson gson = new Gson();

                                Type type = new TypeToken<ResponseVO>() {
                                }.getType();
                                ResponseVO responseVO = gson.fromJson(response, type);
                                if (responseVO != null) {
                                    responseHandler(responseVO);
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            // A failed request revokes nothing: the local row and the widget stay, so the user
            // can revoke again, and only the error is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtil.showErrorDialog(getApplicationContext(), error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the status and
                // patient id are set on the shared mEmergencyVO at that time.
                mEmergencyVO.setEmergencyStatus("rvk");
                mEmergencyVO.setPatientId( CommonUtils.getSP(WidgetDialog.this).getLong("Widget_PatientId",0));


                params.put("smsVO", EmergencyUtil.prepareSMSForServer(getApplicationContext(), mEmergencyVO,revokeCode));

                // The API key is sent as an empty string when none is stored for the patient.
                String apiKey = "";
                if (mDatabaseHandler.getEmergencyApiKeyOfPatient(mEmergencyVO.getPatientId()) != null) {
                    apiKey = mDatabaseHandler.getEmergencyApiKeyOfPatient(mEmergencyVO.getPatientId());
                }
                params.put("emergencyAPIKey", apiKey);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The app's headers are added to whatever the base request supplies.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };

        // 20000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        mMyReq.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return mMyReq;
    }

    private void responseHandler(ResponseVO responseVO) {
        if (responseVO != null) {
            // The code is cast to int, and zero or non-zero leads to the same toast, deletion and
            // widget stop.
            int responseCode = (int) responseVO.getCode();
            if (responseCode != 0) {

                AppUtil.showToast(getApplicationContext(), getString(R.string.revokeSuceesfulMSg));
                deleteEmergencyFromTable();
                stopService(new Intent(getApplicationContext(), FloatingWidgetShowService.class));

            } else {

                AppUtil.showToast(getApplicationContext(), getString(R.string.revokeSuceesfulMSg));
                deleteEmergencyFromTable();
                stopService(new Intent(getApplicationContext(), FloatingWidgetShowService.class));
            }


        } else {
            deleteEmergencyFromTable();
            stopService(new Intent(getApplicationContext(), FloatingWidgetShowService.class));
        }

        // The broadcaster service is stopped only after the last emergency row is gone, since
        // other users may still be in an emergency.
        if (mDatabaseHandler.getUsersInEmergencies().size() == 0) {
            stopEmergencyForegroundService();
        }
    }

    private void stopEmergencyForegroundService() {
        stopService(new Intent(getApplicationContext(), ServiceEmergencyStepsBroadCasterNew.class));
    }

    @SuppressLint("LongLogTag")
    private void deleteEmergencyFromTable() {

        // The user row is updated before the emergency row is removed, both keyed by the patient
        // id from mEmergencyVO.
        mDatabaseHandler.updateUserTable(mEmergencyVO.getPatientId(), "", false);
        mDatabaseHandler.removeEmergency(mEmergencyVO.getPatientId());

    }
}
