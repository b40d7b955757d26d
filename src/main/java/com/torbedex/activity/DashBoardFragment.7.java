package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.dalrivo.vo.NutritionDayPlanVO;
import com.dalrivo.vo.NutritionDiaryVO;
import com.dalrivo.vo.NutritionExerciseDiariesListVO;
import com.dalrivo.vo.NutritionPlanPatientVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.receivers.CalendarEventReceiver;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard screen that shows tiles driven by Firebase remote config, the bloody-friend badge, and
 * nutrition plan syncing with its reminders.
 */
@SuppressLint("ValidFragment")
public class DashBoardFragment extends LocationFragment implements View.OnClickListener,
        OnMapReadyCallback, StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter.OnItemTileClickListener {

    /**
     * Initializing Variable for DashBoardFragment
     **/
    private String TAG = "DashBoardFragment";
    private Activity mContext;
    private TextView tvBadgeBf;
    private RequestQueue mRequestQueue;
    private StayHealthAdapter stayHealthAdapter;

    //Firebase remote config
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Defaults that apply until remote config completes: the medicine and care team tiles are
     * shown, and CPR is hidden.
     */
    private boolean medicineDisplay = true;
    private boolean careTeamDispaly=true;
    private boolean cprDisplay=false;

    private String popular_medicine_dec="";
    private String popular_tele_dec="";

    private PopularFeaturesAdapter PopularFeaturesAdapter;
    private LinearLayout layout_members_list, layout_popular_feature;
    private FrameLayout emergecnyViewOldFrm;

    private DatabaseHandler mDatabaseHandler;

    /**
     * Api for get BloodyFriend count
     *
     * @return StringRequest
     */
    private StringRequest getBFContactsCount() {
        String url = "https://www.service.example/rest/bloodyFriend/getBFContactsCount";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("userProfileIdsCount")) {
                            int count = jsonObject.getInt("userProfileIdsCount");
                            // A count of 0 leaves the badge's visibility unchanged, so it is never
                            // hidden from here.
                            if (count != 0) {
                                tvBadgeBf.setVisibility(View.VISIBLE);
                                tvBadgeBf.setText(count + "");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Stays -2 when no HTTP response arrived, for example on a timeout or a connection
                // failure.
                int statusCode = -2;
                try {
                    if (null != volleyError.networkResponse) {
                        statusCode = volleyError.networkResponse.statusCode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's own headers to Volley's default headers on every request.
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // A 30 s timeout with one retry. With the default backoff multiplier of 1, the retry waits
        // up to 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Remote config Firebase
     **/
    private void fetchRemoteInfoHelp() {
        if (mContext != null) {
            // A cache expiration of 0 asks the server for fresh values on every call instead of
            // serving cached ones. Binding the listener to the activity removes it when that
            // activity stops.
            mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(mContext, new OnCompleteListener<Void>() {
                @SuppressLint("LongLogTag")
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // After config data is successfully fetched, it must be activated before newly fetched
                        // values are returned.
                        mFirebaseRemoteConfig.activateFetched();
                    }
                    // Values are read even when the fetch failed. In that case getString and
                    // getLong return the last activated values or the defaults.
                    if (mContext != null) {
                        String bf_version = mFirebaseRemoteConfig.getString("bf_version");
                        CommonUtils.getSP(mContext).edit().putString("bf_version", bf_version).apply();
                        Log.e("bf_version", "" + bf_version);

                        String db_nutrition_visibility = mFirebaseRemoteConfig.getString("db_nutrition_visibility");
                        CommonUtils.getSP(mContext).edit().putString("db_nutrition_visibility", db_nutrition_visibility).apply();

                        String db_torleza_visibility = mFirebaseRemoteConfig.getString("db_torleza_visibility");
                        CommonUtils.getSP(mContext).edit().putString("db_torleza_visibility", db_torleza_visibility).apply();

                        String db_challenges_visibility = mFirebaseRemoteConfig.getString("db_challenges_visibility");
                        CommonUtils.getSP(mContext).edit().putString("db_challenges_visibility", db_challenges_visibility).apply();

                        String db_tele_consult_visibility = mFirebaseRemoteConfig.getString("db_tele_consult_visibility");
                        CommonUtils.getSP(mContext).edit().putString("db_tele_consult_visibility", db_tele_consult_visibility).apply();

                        String db_vitals_visibility = mFirebaseRemoteConfig.getString("db_vitals_visibility");
                        CommonUtils.getSP(mContext).edit().putString("db_vitals_visibility", db_vitals_visibility).apply();

                        String first_aid_videos_tile_type = mFirebaseRemoteConfig.getString("first_aid_videos_tile_type");
                        CommonUtils.getSP(mContext).edit().putString("first_aid_videos_tile_type", first_aid_videos_tile_type).apply();

                        String ambulance_new_phone = mFirebaseRemoteConfig.getString("ambulance_new_phone");
                        CommonUtils.getSP(mContext).edit().putString("ambulance_new_phone", ambulance_new_phone).apply();


                        String isMedicodeOrderDisplay = mFirebaseRemoteConfig.getString("is_medicine_order_display");
                        String isCareTeamDisplay = mFirebaseRemoteConfig.getString("is_care_team_display");
                        String isCprDisplay = mFirebaseRemoteConfig.getString("is_cpr_display");

                        String isPopularFeaturs=mFirebaseRemoteConfig.getString("is_popular_features_display");

                        String dashboardType=mFirebaseRemoteConfig.getString("dashboard_type");

                        popular_tele_dec=mFirebaseRemoteConfig.getString("popular_tele_dec");
                        popular_medicine_dec=mFirebaseRemoteConfig.getString("popular_medicine_dec");

                        // Only "2", in any case, selects the member list layout. Every other value
                        // shows the old emergency view and loads preparedness data.
                        if(dashboardType.equalsIgnoreCase("2")){
                            layout_members_list.setVisibility(View.VISIBLE);
                            emergecnyViewOldFrm.setVisibility(View.GONE);
                        }else{
                            emergecnyViewOldFrm.setVisibility(View.VISIBLE);
                            layout_members_list.setVisibility(View.GONE);
                            preparednessData();
                        }


                        long G1CoinPercentage=mFirebaseRemoteConfig.getLong("g1_cash_used_percentage");
                        // The percentage is narrowed from long to int before it is passed on.
                        new CallAmbulance().setG1CashPer((int)G1CoinPercentage);

                        // The popular features section is shown and refilled only when the value
                        // is "1"; any other value hides it.
                        if(isPopularFeaturs.equalsIgnoreCase("1")){
                            layout_popular_feature.setVisibility(View.VISIBLE);
                            PopularFeaturesAdapter.setPopularList(setDataForPopularFeaturesArrayList());
                        }else{
                            layout_popular_feature.setVisibility(View.GONE);
                        }

                        // Each flag becomes true only for "1". A missing or different value turns
                        // the tile off, replacing the field defaults.
                        medicineDisplay=isMedicodeOrderDisplay.equalsIgnoreCase("1");
                        careTeamDispaly=isCareTeamDisplay.equalsIgnoreCase("1");
                        cprDisplay=isCprDisplay.equalsIgnoreCase("1");

                        // The flags above are assigned before the stay-health list is rebuilt
                        // here.
                        stayHealthAdapter.setStayHealthList(setDataForStayHealthArrayList());

                    }
                }
            });
        }
    }



    /**
     * Schedules a one-shot challenge-video reminder `day` days after `calendar` and passes the day
     * name, day text and offset to CalendarEventReceiver.
     */
    private void getVideosRemainders(Calendar calendar, String dayName, String db_day, int day) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(calendar.getTime());
        // Offsets the reminder by `day` days and also by `day` minutes from the given time. For
        // example, a base of 30 Jan 10:00:00 with day 3 gives 2 Feb 10:03:00, because the lenient
        // Calendar rolls the day of month past the end of the month.
        calendar1.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
        calendar1.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        calendar1.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + day);
        calendar1.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        calendar1.set(Calendar.MILLISECOND, 0);
        // The 5000 ms slack lets a time up to 5 seconds in the past still pass the check below.
        // The alarm itself is set at the unpadded time, so such a late alarm fires immediately.
        long alarmTime = calendar1.getTimeInMillis() + 5000;
        Calendar gmtCal = Calendar.getInstance();
        Log.e(TAG, "calendar : " + calendar1.getTime());
        Log.e(TAG, "getTimeInMillis : " + (alarmTime - gmtCal.getTimeInMillis()));
        // Reminders whose time has already passed, beyond the 5 second slack, are not scheduled at
        // all.
        if ((alarmTime - gmtCal.getTimeInMillis()) >= 0) {
            Intent intent = new Intent(mContext, CalendarEventReceiver.class);
            intent.setAction("videos_notification");
            intent.putExtra("day_name", dayName);
            intent.putExtra("day_text", db_day);

            intent.putExtra("day", day);

            createAlarmsAndNotifications(mContext, day, calendar1.getTimeInMillis(), intent);
            Log.e(TAG, "7 days challenge videos reminder : " + calendar1.getTime());
        }

    }

    /**
     * Schedules a wake-up alarm for the given time. Any failure, such as a missing alarm service,
     * is logged and swallowed.
     */
    private void createAlarmsAndNotifications(Context context, int id, long remindTime, Intent intent) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The request code is the day offset, so each day gets its own pending broadcast.
            // Scheduling the same day again replaces its extras through FLAG_UPDATE_CURRENT.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, remindTime, alarmIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, remindTime, alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, remindTime, alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, remindTime, alarmIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules a daily nutrition reminder at today's date, using the time of day from `calendar`,
     * with `key` as the broadcast action.
     */
    private void getNutritionRemainders(Calendar calendar, String time, String key) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(calendar.getTime());
        // Keeps only the time of day from `calendar` and moves the date to today. Calendar fields
        // are resolved only when the time is read, so the order of these set calls does not change
        // the result.
        calendar1.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        calendar1.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        calendar1.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
        // The minute is pushed forward by one. For example, a template of 08:30:00 becomes today
        // at 08:31:00, and a minute of 59 rolls into the next hour.
        calendar1.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
        calendar1.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        calendar1.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
        long alarmTime = calendar1.getTimeInMillis() + 5000;
        Calendar gmtCal = Calendar.getInstance();
        Log.e(TAG, "calendar : " + calendar1.getTime());
        Log.e(TAG, "getTimeInMillis : " + (alarmTime - gmtCal.getTimeInMillis()));
        if ((alarmTime - gmtCal.getTimeInMillis()) >= 0) {
            Intent intent = new Intent(mContext, CalendarEventReceiver.class);
            intent.setAction(key);
            intent.putExtra("id", 238);
            intent.putExtra("timename", time);
            // Every nutrition reminder uses request code 238. Because the action is `key`,
            // reminders with different keys stay separate pending broadcasts, while a second call
            // with the same key overwrites the first.
            createAlarmsAndNotificationsNutrition(mContext, 238, calendar1.getTimeInMillis(), intent);
            Log.e(TAG, key + " reminder : " + calendar1.getTime());
        }
    }

    /**
     * Unlike createAlarmsAndNotifications, exceptions here are not caught, so they reach the
     * caller.
     */
    private void createAlarmsAndNotificationsNutrition(Context context, int id, long remindTime, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending_intent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, remindTime, AlarmManager.INTERVAL_DAY, pending_intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (remindTime), pending_intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, (remindTime), pending_intent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, (remindTime), pending_intent);
        }
    }

    /**
     * Fetches the selected patient's nutrition plans, stores the active plan locally and then
     * requests its diaries.
     */
    private StringRequest getDietPatientPlans() {
        String patientId = AppUtil.getCurrentSelectedPatientId(mContext);
        String url = "https://www.service.example/patientNutritionWebservices/getPatientPlans?patientId=" + patientId;
        com.torbedex.utils.Log.d(TAG, "getPatientPlans url : " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.e(TAG, "getPatientPlans response : " + (response));
                if (mContext != null) {
                    // The raw response is cached before any parsing. A response with a non-zero
                    // code or an unparsable body still replaces the stored copy.
                    CommonUtils.getSP(mContext).edit().putString("getPatientPlans", response).apply();

                    if (response != null) {
                        try {
                            Gson gson = new Gson();
                            ResponseVO responseVO = gson.fromJson(response, ResponseVO.class);
                            if (responseVO.getCode() == 0) {
                                if (responseVO.getPatientPlans() != null && responseVO.getPatientPlans().size() > 0) {
                                    Log.e(TAG, "size : " + responseVO.getPatientPlans().size());
                                    // Sorts plans by version in descending order, so index 0 holds
                                    // the highest version. Plans with a null version compare as
                                    // equal to every other plan.
                                    Collections.sort(responseVO.getPatientPlans(), new Comparator<NutritionPlanPatientVO>() {
                                        @Override
                                        public int compare(NutritionPlanPatientVO t1, NutritionPlanPatientVO t2) {
                                            if (t1.getVersion() != null && t2.getVersion() != null) {
                                                return t2.getVersion().compareTo(t1.getVersion());
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });
                                    // Only the first plan after sorting is considered. It is
                                    // stored only while the current time lies strictly between its
                                    // start and end dates; otherwise nothing is inserted and no
                                    // diary request is made.
                                    if (Calendar.getInstance().getTime().after(responseVO.getPatientPlans().get(0).getStartDate()) && Calendar.getInstance().getTime().before(responseVO.getPatientPlans().get(0).getEndDate())) {
                                        NutritionPlanPatientVO nutritionPlanPatientVO = responseVO.getPatientPlans().get(0);
                                        mDatabaseHandler.insertUsersNutritionPlan(nutritionPlanPatientVO, nutritionPlanPatientVO.getPlanForWeek());
                                        Log.e(TAG, "insertUsersNutritionPlan");

                                        for (Map.Entry<String, NutritionDayPlanVO> entry : nutritionPlanPatientVO.getDayPlans().entrySet()) {
                                            mDatabaseHandler.insertUsersDayPlan(entry.getValue(), nutritionPlanPatientVO.getPatientId(), nutritionPlanPatientVO.getPlanId());
                                            mDatabaseHandler.insertUsersFood(nutritionPlanPatientVO.getPlanId(), entry.getValue().getDayPlanId(), entry.getValue().getNutritionTimePlanVOs(), nutritionPlanPatientVO.getPatientId());
                                        }


                                        // Locale.ENGLISH keeps the digits ASCII whatever the
                                        // device locale is. The dates are formatted in the device
                                        // time zone.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                        String currentDateTimeStr = simpleDateFormat.format(nutritionPlanPatientVO.getStartDate());
                                        String currentDateTimeStr1 = simpleDateFormat.format(nutritionPlanPatientVO.getEndDate());
                                        // The diary request is queued only after the plan, day
                                        // plans and foods have been inserted. It covers the whole
                                        // span of the plan.
                                        mRequestQueue.add(getNutritionDiariesList(currentDateTimeStr, currentDateTimeStr1, nutritionPlanPatientVO.getPlanId()));
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                com.torbedex.utils.Log.d(TAG, "Error responsecode - " + volleyError.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // A 20 s timeout with one retry, which waits up to 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Fetches food diary entries for the date range and inserts each one into the local food log
     * table.
     */
    private StringRequest getNutritionDiariesList(String fromDate, String toDate, long planId) {
        String url = null;
        try {
            // A planId of 0 leaves the planId parameter out of the query. The server then receives
            // only the patient and the date range.
            if (planId == 0) {
                url = "https://www.service.example/nutrition/getNutritionDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext) + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            } else {
                url = "https://www.service.example/nutrition/getNutritionDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext) + "&planId=" + planId + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            }
            com.torbedex.utils.Log.d("getNutritionDiariesListUrl", url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        com.torbedex.utils.Log.d(TAG, "getNutritionDiariesList url : " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.e(TAG, "getNutritionDiariesList response : " + (response));

                if (response != null) {
                    Gson gson = new Gson();
                    NutritionExerciseDiariesListVO nutritionDiariesListVO = gson.fromJson(response, NutritionExerciseDiariesListVO.class);
                    // Diary rows are inserted only when the response code is 0.
                    if (nutritionDiariesListVO.getCode() == 0) {
                        for (NutritionDiaryVO nutritionDiaryVO : nutritionDiariesListVO.getNutritionDiariesVO()) {
                            mDatabaseHandler.insertIntoFoodLogTbl(nutritionDiaryVO, 1);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                com.torbedex.utils.Log.d(TAG, "Json response : " + volleyError.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // A 20 s timeout with one retry. A multiplier of 1.0 gives the retry a 40 s timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        return stringRequest;
    }
}
