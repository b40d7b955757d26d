package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torbedex.RetrofitService.RetrofitClientInstance;
import com.torbedex.RetrofitService.RetrofitWebServices;
import com.torbedex.VO.AppointmentQueueVO;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.VO.VitalsVO;
import com.torbedex.VO.VitalsVOList;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter3;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;

@SuppressLint("ValidFragment")
public class DashBoardFragment3 extends LocationFragment implements View.OnClickListener, StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter3.OnItemTileClickListener {

    TextView doctor_name, symptomDetails, appointmentStatus;
    LinearLayout rl_upcoming_appmts;

    private ImageView iv_profile_image;
    private String TAG = "DashBoardFragment";
    private Activity mContext;
    private DatabaseHandler mDatabaseHandler;
    private RequestQueue mRequestQueue;

    /**
     * Asks for confirmation before the ambulance search. OK clears COVID_NEARBY first, so the
     * search runs with that flag off.
     */
    private void openAmbulanceBooking() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setTitle("");
        builder.setMessage(getString(R.string.text_this_will_allow_emergency));
        builder.setPositiveButton(R.string.text_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
                        NearBy(getString(R.string.text_ambulance));
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Does nothing for a null user. A missing local file is downloaded only when the user has a
     * picture id above 0 and the device is online. Otherwise the default avatar is shown. The
     * local file is read from external storage under profileImagePath plus the picture name.
     */
    private void setProfileImage(PatientUserVO item) {
        if (item != null) {
            // Step 1: Check if image exists
            boolean isImageExists = AppUtil.checkIfFileExists(mContext, item.getPicName());
            com.torbedex.utils.Log.d(TAG, "File Exists ???" + isImageExists);

            // Step 2: If not exists download from server
            if (!isImageExists) {
                if (item.getPicId() > 0 && AppUtil.isOnline(mContext)) {
                    String fileUrl = "webservices/getPatientAttachment?id="
                            + item.getPicId() + "&patientId="
                            + item.getPatientId() + "&moduleType=1";
                    com.torbedex.utils.Log.d(TAG, "PROFILE_IMAGE_URL=" + fileUrl);
                    // Step 3: Download Image From Url
                    AppUtil.downloadImage(mContext, fileUrl, iv_profile_image, item.getPicName());
                } else { // Step 4: Place Default Image
                    Picasso.with(mContext).load(R.drawable.default_profile)
                            .transform(new CircleTransform())
                            .into(iv_profile_image);
                }
            }
            // If exists, load it
            else {
                // Step 5: If exits load
                String fname = Environment.getExternalStorageDirectory().getPath() + getString(R.string.profileImagePath);
                File profile_image = new File(fname + item.getPicName());
                String uri_path = "Image::::File Path ???" + profile_image.toString();

                Picasso.with(mContext).load(profile_image)
                        .placeholder(R.drawable.default_profile)
                        .transform(new CircleTransform())
                        .into(iv_profile_image);
            }
        }
    }

    class AddressResultReceiver extends ResultReceiver {
        @SuppressLint("RestrictedApi")
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

        }
    }

    /**
     * Fetches the selected patient's vitals and writes each one to the local database. It then
     * posts them back as one FitnessVitals record through updateVitals. Nothing is stored or sent
     * unless the body parses with code 0 and holds a non-empty list. Parse and runtime errors are
     * printed and otherwise dropped.
     */
    private StringRequest getVitalsSchema(final int stepCount) {
        String url = "https://www.health-app.example/patientWebservices/getVitals?patientId=" + AppUtil.getCurrentSelectedPatientId(getActivity());
        com.torbedex.utils.Log.d(TAG, "getVitals url = " + url);

        StringRequest myReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.d(TAG, "getVitals response = " + response);
                        ArrayList<VitalsVOList> mVitalsVOList = new ArrayList<>();
                        if (response != null && response.length() != 0) {
                            try {
                                Type vitalsVO = new TypeToken<VitalsVO>() {}.getType();
                                VitalsVO mAttrubiteVO = new Gson().fromJson(response, vitalsVO);
                                if (mAttrubiteVO.getCode() == 0) {
                                    List<VitalsVOList> mList = mAttrubiteVO.getVitalsVOList();
                                    if (mList != null && mList.size() > 0) {
                                        for (VitalsVOList vitalsVOList : mList) {
                                            if (mList.size() > 0) {
                                                mDatabaseHandler.updateVitalParam(vitalsVOList, AppUtil.getCurrentSelectedPatientId(getActivity()));
                                            }
                                        }
                                        // Insertion order follows the server list. If a key
                                        // appears twice, the later value wins but keeps the first
                                        // key's position.
                                        LinkedHashMap<String, String> entityMap = new LinkedHashMap<>();
                                        for (VitalsVOList vitalsVOList : mList) {
                                            entityMap.put(vitalsVOList.getAttributekey(), vitalsVOList.getAttributeValue());
                                            // A positive stepCount replaces the server's stepCount
                                            // value, while -1 keeps the server value. The key
                                            // match ignores case. A null attribute key throws here
                                            // after its put. The catch below then drops the whole
                                            // upload, but the rows already written to the database
                                            // stay.
                                            if (vitalsVOList.getAttributekey().equalsIgnoreCase("stepCount") && stepCount > -1) {
                                                // The value is replaced under the same key, so the
                                                // entry keeps its original position.
                                                entityMap.put(vitalsVOList.getAttributekey(), String.valueOf(stepCount));
                                            }
                                        }
                                        HealthRecordVO healthRecordVO = new HealthRecordVO();
                                        healthRecordVO.setStartDate(Calendar.getInstance().getTime());
                                        healthRecordVO.setHealthRecord(entityMap);
                                        healthRecordVO.setRole(16L);
                                        healthRecordVO.setPatientId(AppUtil.getCurrentSelectedPatientId(getActivity()));
                                        healthRecordVO.setRecordType("FitnessVitals");
                                        healthRecordVO.setId(0L);
                                        String healthRecordJson = getHealthRecordJson(healthRecordVO);
                                        String healthRecordMessage = "healthRecordJson>" + healthRecordJson;
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("record", healthRecordJson);
                                        params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(getActivity())));
                                        // The upload is queued only after every vital has been
                                        // written locally.
                                        mRequestQueue.add(updateVitals(params));
                                    }
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMessage = "getVitals error message =" + error.getMessage();
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // App headers are added on top of Volley's default headers.
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // 30000 ms timeout with one retry, so at most two attempts. With the default backoff
        // multiplier of 1 the retry waits up to 60000 ms.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return myReq;
    }

    private String getHealthRecordJson(HealthRecordVO patient) {
        String HealthRecordJsonForUserSchemaString = null;
        Gson gson = new Gson();
        // Dates are written in this text pattern rather than Gson's default. The record start date
        // is serialised this way.
        Gson HealthRecordJsonForUserSchema = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss Z yyyy")
                .create();
        Type HealthRecordJsonForUserSchemaType = new TypeToken<HealthRecordVO>() {
        }.getType();
        HealthRecordJsonForUserSchemaString = HealthRecordJsonForUserSchema.toJson(patient, HealthRecordJsonForUserSchemaType);
        return HealthRecordJsonForUserSchemaString;
    }

    private StringRequest updateVitals(final Map<String, String> reqMessage) {
        String url = "https://www.health-app.example/webservices/addRecord";
        com.torbedex.utils.Log.d(TAG, "addUpdateHealthRecord url = " + url);
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.d(TAG, "addUpdateHealthRecord response = " + response);
                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        com.torbedex.utils.Log.d(TAG, "addUpdateHealthRecord error message =" + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Log.e(TAG, "addUpdateHealthRecord REQUEST DATA"
                        + reqMessage.entrySet());

                return reqMessage;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // Same policy as the vitals fetch. If the first attempt times out, this POST can reach the
        // server twice.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return myReq;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for request 111 with RESULT_OK. Any preparedness score below 100 opens the
        // improvement prompt.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            try {
                if (AppUtil.getEmergencyPreparednessStatus(getActivity()) < 100) {
                    startActivity(new Intent(getActivity(), ImproveScorePreparednessDialog.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //*****RETROFIT METHODS  *****/
    private void getMyAppointmentsRetrofit(final Context mContext) {

        Call<ResponseVO> call;
        RetrofitWebServices apiService =
                RetrofitClientInstance.getRetrofitInstance().create(RetrofitWebServices.class);
        // The appointment list is requested for whichever patient is currently selected when this
        // runs.
        call = apiService.getMyAppointmentList(AppUtil.getCurrentSelectedPatientId(mContext));
        call.enqueue(new Callback<ResponseVO>() {
            @Override
            public void onResponse(Call<ResponseVO> call, retrofit2.Response<ResponseVO> response) {
                // On a non-2xx reply the card is hidden and the status code goes to the shared
                // error handler. A failure with no reply at all, in onFailure, leaves the card as
                // it is.
                if (response.isSuccessful()) {
                    try {
                        final ArrayList<AppointmentQueueVO> postsList = response.body().getAppointments();
                        // An empty or missing list hides the card. A null body throws and is
                        // caught, which leaves the card unchanged.
                        if (postsList != null && postsList.size() > 0) {
                            String countMessage = "appointments postsList : " + postsList.size();
                            // Sorts newest first, so index 0 is the appointment with the latest
                            // time. A null time throws during the sort. The outer catch then
                            // leaves the card's visibility as it was.
                            Collections.sort(postsList, new Comparator<AppointmentQueueVO>() {
                                @Override
                                public int compare(AppointmentQueueVO lhs, AppointmentQueueVO rhs) {
                                    return rhs.getTimeOfAppointment().compareTo(lhs.getTimeOfAppointment());
                                }
                            });
                            rl_upcoming_appmts.setVisibility(View.VISIBLE);
                            AppointmentQueueVO itemData = postsList.get(0);
                            //for time
                            try {
                                // The slot time is shown in GMT, not the device zone. A slot of 0
                                // ms always reads 12:00 AM, and the AM/PM marker follows the
                                // device locale.
                                Date date = new Date(itemData.getSlotTime());
                                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                String appTime = dateFormat.format(date);
                                StringBuilder str = new StringBuilder();
                                // With no display name the label ends in the "call with" text and
                                // a trailing space.
                                if (itemData.getAppointmentWithDisplayName() != null) {
                                    str.append("Dr. ");
                                    str.append(itemData.getAppointmentWithDisplayName());
                                }
                                String callWithDoctor = mContext.getString(R.string.text_call_with) + " " + str.toString();
                                doctor_name.setText(callWithDoctor);
                                String appDate = com.zenrazo.Utils.Utils.getDateFormat("dd MMM", itemData.getTimeOfAppointment());
                                symptomDetails.setText(appDate + ",  " + appTime);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            //for status
                            try {
                                // The status is set separately so that a null in the time fields
                                // above does not stop it.
                                setAppointmentStatus(itemData.getStatus(), appointmentStatus, mContext);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            rl_upcoming_appmts.setVisibility(View.GONE);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    rl_upcoming_appmts.setVisibility(View.GONE);
                    try {
                        AppUtil.RetrofitServerErrorHandler(response.code(), mContext);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseVO> call, Throwable t) {
                t.printStackTrace();
                AppUtil.RetrofitFailedErrorHandler(t, mContext);
            }
        });
    }

    /**
     * Maps an appointment status code to a label, a text colour and a tinted dot. Codes 2 and -1
     * set only the label, so the text keeps its previous colour and the dot stays untinted. Any
     * other code gives an empty label.
     */
    private void setAppointmentStatus(int status, TextView tv, Context mContext) {
        String stateName = "";
        Drawable img = mContext.getResources().getDrawable(R.drawable.ic_scheduled_circle_dot);
        // mutate() stops the tint from spreading to other users of the same drawable resource.
        img = img.mutate();
        if (status == 0) {
            stateName = "Scheduled";
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tele_schedule));
            img.setColorFilter(mContext.getResources().getColor(R.color.tele_schedule),
                    PorterDuff.Mode.SRC_ATOP);
        }
        else if (status == 1) {
            stateName = "Waiting";
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tele_schedule));
            img.setColorFilter(mContext.getResources().getColor(R.color.tele_schedule),
                    PorterDuff.Mode.SRC_ATOP);
        }
        else if (status == 4) {
            stateName = "Cancelled";
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tele_cancel));
            img.setColorFilter(mContext.getResources().getColor(R.color.tele_cancel),
                    PorterDuff.Mode.SRC_ATOP);
        }
        else if (status == 3) {
            stateName = "Completed";
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tele_finish));
            // Showing a completed appointment also clears the book-teleconsultation flag for the
            // selected patient, every time this runs.
            AppUtil.setBookTeleConsultation(AppUtil.getCurrentSelectedPatientId(mContext), false);
            img.setColorFilter(mContext.getResources().getColor(R.color.tele_finish),
                    PorterDuff.Mode.SRC_ATOP);
        }
        else if (status == 2) {
            stateName = "Checked In";
        }
        else if (status == -1) {
            stateName = "Pending";
        }
        else if (status == 5) {
            stateName = "No Response";
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tele_cancel));
            img.setColorFilter(mContext.getResources().getColor(R.color.tele_cancel),
                    PorterDuff.Mode.SRC_ATOP);
        }
        else if (status == 6) {
            stateName = "Not Allocated";
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tele_cancel));
            img.setColorFilter(mContext.getResources().getColor(R.color.tele_cancel),
                    PorterDuff.Mode.SRC_ATOP);
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        tv.setText(stateName);
    }
}
