package com.torbedex.activity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalrivo.vo.ExercisePlanPatientCollectionVO;
import com.dalrivo.vo.NutritionExerciseDiariesListVO;
import com.torbedex.VO.DemographicsVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("ValidFragment")
public class DashBoardFragment extends LocationFragment implements View.OnClickListener,
        OnMapReadyCallback,
        StayHealthAdapter.OnItemTileClickListener
        , PopularFeaturesAdapter.OnItemTileClickListener {

    private final String TAG = "DashBoardFragment";
    private Activity mContext;
    private DatabaseHandler mDatabaseHandler;
    private RequestQueue mRequestQueue;
    private Dialog progressDialog = null;
    private LinearLayout bloodgroup_ll;
    private PopularFeaturesAdapter PopularFeaturesAdapter;

    /**
     * This builds the plans request without queueing it, and the caller must add it. On a usable
     * current plan the response handler queues the diaries request itself.
     */
    private StringRequest getExercisePatientPlans() {
        String url = "https://service.example/patientExerciseWebservices/getPatientExercisePlans?patientId="
                + AppUtil.getCurrentSelectedPatientId(mContext);

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "getPatientExercisePlans response : " + response);
                        // The response may arrive after mContext is gone, and then it is dropped
                        // without caching.
                        if (mContext != null) {
                            // The raw body is cached before any parsing, so an error code or
                            // unparseable JSON is stored as well.
                            CommonUtils.getSP(mContext).edit().putString("getPatientExercisePlans", response).apply();
                            if (response != null) {
                                try {
                                    ResponseVO exercisePatientData = new Gson().fromJson(response, ResponseVO.class);
                                    // A code of 0 together with a non-empty plan list is required
                                    // before sorting, because get(0) is used below.
                                    if (exercisePatientData.getCode() == 0 && exercisePatientData.getExercisePatientPlans() != null &&
                                            exercisePatientData.getExercisePatientPlans().size() > 0) {
                                        Log.e(TAG, "getPatientExercisePlans size : " + exercisePatientData.getExercisePatientPlans().size());
                                        // Newest plan version first
                                        Collections.sort(exercisePatientData.getExercisePatientPlans(), new Comparator<ExercisePlanPatientCollectionVO>() {
                                            @Override
                                            public int compare(ExercisePlanPatientCollectionVO o1, ExercisePlanPatientCollectionVO o2) {
                                                // A plan with a null version compares equal to
                                                // everything. Collections.sort is stable, so such
                                                // plans keep their received order.
                                                if (o1.getVersion() != null && o2.getVersion() != null) {
                                                    return o2.getVersion().compareTo(o1.getVersion());
                                                }
                                                return 0;
                                            }
                                        });

                                        // Only the newest plan is used, and only while the current
                                        // time lies strictly between its start and end dates.
                                        // Otherwise nothing is stored and no diaries request is
                                        // sent.
                                        if (Calendar.getInstance().getTime().after(exercisePatientData.getExercisePatientPlans().get(0).getStartDate()) &&
                                                Calendar.getInstance().getTime().before(exercisePatientData.getExercisePatientPlans().get(0).getEndDate())) {
                                            mDatabaseHandler.insertPatientExercosePlansTable(exercisePatientData.getExercisePatientPlans().get(0),
                                                    exercisePatientData.getExercisePatientPlans().get(0).getPlanForWeek());
                                            if (exercisePatientData.getExercisePatientPlans().size() > 0) {
                                                // The key is the full day name in the device's
                                                // default locale, upper-cased, e.g. "MONDAY" under
                                                // an English locale. It must match the keys of
                                                // planForWeek or the day plans are skipped.
                                                SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
                                                String dayOfTheWeek = sdf.format(Calendar.getInstance().getTime()).toUpperCase();
                                                Map<String, String> planForWeek = exercisePatientData.getExercisePatientPlans().get(0).getPlanForWeek();
                                                if (planForWeek != null && planForWeek.get(dayOfTheWeek) != null) {
                                                    List dayPlans = exercisePatientData.getExercisePatientPlans().get(0).getDayPlans();
                                                    // The patient id arrives as a string and must be
                                                    // numeric for parseLong.
                                                    long patientId = Long.parseLong(exercisePatientData.getExercisePatientPlans().get(0).getPatientId());
                                                    long planId = exercisePatientData.getExercisePatientPlans().get(0).getPlanId();
                                                    Log.e("dayPlans size", "" + dayPlans.size());
                                                    mDatabaseHandler.insertExerciseDayPlanDetailsTable(dayPlans, patientId, planId);
                                                }
                                            }

                                            // Locale.ENGLISH keeps ASCII digits in the dates.
                                            // URLEncoder then turns the space into '+' and ':'
                                            // into "%3A".
                                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                            String pFromDate = sdf1.format(exercisePatientData.getExercisePatientPlans().get(0).getStartDate());
                                            String pToDate = sdf1.format(exercisePatientData.getExercisePatientPlans().get(0).getEndDate());
                                            mRequestQueue.add(getExerciseDiariesList(pFromDate, pToDate,
                                                    exercisePatientData.getExercisePatientPlans().get(0).getPlanId()));
                                        }
                                    }
                                } catch (JsonParseException eJson) {
                                    eJson.printStackTrace();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, params);
            }

        };
        // Timeout 20000 ms with one retry. The default backoff multiplier of 1 doubles the timeout
        // to 40000 ms for the second attempt, so a call can wait up to about 60 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonObjReq;
    }

    private StringRequest getExerciseDiariesList(String fromDate, String toDate, long planId) {

        String url = null;
        try {
            // A planId of 0 leaves the plan filter out, so diaries are requested for the date
            // range alone.
            if (planId == 0) {
                url = "https://service.example/exercise/getExerciseDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                        + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            } else {
                url = "https://service.example/exercise/getExerciseDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                        + "&planId=" + planId
                        + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");

            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        com.torbedex.utils.Log.d(TAG, "getExerciseDiariesList url : " + url);

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.e(TAG, "getExerciseDiariesList response : " + response);
                        if (response != null) {
                            NutritionExerciseDiariesListVO exerciseDiariesListVO = new Gson().fromJson(response
                                    , NutritionExerciseDiariesListVO.class);
                            // Logs are stored only when the response code is 0.
                            if (exerciseDiariesListVO.getCode() == 0) {
                                mDatabaseHandler.insertExerciseLogsTable(exerciseDiariesListVO.getExerciseDiariesVO(), 1);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d(TAG, "Json response : " + error.getMessage());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, params);
            }

        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonObjReq;
    }

    /**
     * One progress dialog is shared. It is created only when none is held, and both listeners
     * clear the field so the next call creates a fresh one.
     */
    private StringRequest patientBloodGroupSave(final Map<String, String> params, final String bloodgroup) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(mContext);
        }

        String url = "https://service.example/rest/demographics/save";

        com.torbedex.utils.Log.d(TAG, "demographicsSave url = " + url);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.d(TAG, "demographicsSave response = " + response);
                        // The dialog is dismissed only while the activity is not finishing.
                        if (!mContext.isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                        if (response != null && response.length() != 0) {
                            try {
                                Type demogaphicsType = new TypeToken<DemographicsVO>() {
                                }.getType();
                                // Success needs both conditions. The text check comes first so the
                                // "No Demographics found" body is never parsed as DemographicsVO.
                                if (!response.contains("No Demographics found")
                                        && ((DemographicsVO) new Gson().fromJson(response, demogaphicsType)).getBloodGroup() != null) {
                                    AppUtil.showToast(mContext, "Blood group updated successfully");
                                    mDatabaseHandler.updateBloodGroupData(bloodgroup, "", "",
                                            AppUtil.getCurrentSelectedPatientId(mContext));
                                    CommonUtils.getSP(mContext).edit().putInt("BF_SYNC_STATUS",
                                            2).apply();

                                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_BLOODGROUP_UPDATE_SUCCESS");
                                }

                                // This runs for any non-empty response, even when the update was
                                // not confirmed. It flips the row to the opposite of its current
                                // visibility.
                                if (bloodgroup_ll.isShown()) {
                                    bloodgroup_ll.setVisibility(View.GONE);
                                } else {
                                    bloodgroup_ll.setVisibility(View.VISIBLE);
                                }

                                try {
                                    // A preparedness score below 100 opens the improvement dialog.
                                    // Any exception from the lookup or the launch is caught here
                                    // so the success path is not interrupted.
                                    if (AppUtil.getEmergencyPreparednessStatus(mContext) < 100) {
                                        mContext.startActivity(new Intent((mContext),
                                                ImproveScorePreparednessDialog.class));

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mContext.isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                com.torbedex.utils.Log.d(TAG, "demographicsSave =" + error.getMessage());
                // -2 remains when Volley has no network response, as with a timeout or no
                // connection.
                int error_code = -2;
                try {
                    if (error.networkResponse != null) {
                        error_code = error.networkResponse.statusCode;
                    }
                } catch (Exception elsie) {
                    elsie.printStackTrace();
                }
                com.torbedex.utils.Log.d(TAG, "Error responsecode - " + error_code);

            }
        }) {

            // The map passed in is sent unchanged as the form body of the POST.
            @Override
            protected Map<String, String> getParams() {
                Log.e(TAG, "REQUEST DATA" + params.entrySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, params);
            }
        };
        // Timeout 30000 ms with one retry, so the second attempt waits 60000 ms, about 90 s in
        // total.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonObjReq;
    }

    @Override
    public void onStop() {
        // The receiver is unregistered before super.onStop().
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(messageReceiver);
        super.onStop();
    }
}
