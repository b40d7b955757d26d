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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalrivo.vo.ExercisePlanPatientCollectionVO;
import com.dalrivo.vo.NutritionDayPlanVO;
import com.dalrivo.vo.NutritionDiaryVO;
import com.dalrivo.vo.NutritionExerciseDiariesListVO;
import com.dalrivo.vo.NutritionPlanPatientVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter3;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dashboard fragment that copies Remote Config flags into shared preferences and syncs the
 * patient's current diet and exercise plans into the local database. It also holds helpers that
 * schedule reminder alarms through CalendarEventReceiver.
 */
@SuppressLint("ValidFragment")
public class DashBoardFragment3 extends LocationFragment implements View.OnClickListener, StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter3.OnItemTileClickListener {

    private String TAG = "DashBoardFragment";

    private Activity mContext;

    private PopularFeaturesAdapter3 popularFeaturesAdapter;

    private DatabaseHandler mDatabaseHandler;

    private boolean medicineDisplay;
    /**
     * Care team shows by default and CPR is hidden by default, until a config fetch completes.
     */
    private boolean careTeamDispaly = true;
    private boolean cprDisplay = false;

    /**
     * Overwritten each time a config fetch completes.
     */
    private String popular_tele_dec;
    private String popular_medicine_dec;

    private RequestQueue mRequestQueue;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private void fetchRemoteInfoHelp() {
        if(mContext != null) {
            // A cache expiration of 0 makes every call go to the network instead of using a cached
            // fetch. The listener is tied to mContext, so it is dropped when that activity stops.
            mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(mContext, new OnCompleteListener<Void>() {
                @SuppressLint("LongLogTag")
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Fetched values take effect only after activation. If the fetch fails,
                        // the reads below still return the last activated values.
                        mFirebaseRemoteConfig.activateFetched();
                    }
                    // Checked again because this callback runs later, after the fetch finishes.
                    if(mContext != null){
                        String bf_version = mFirebaseRemoteConfig.getString("bf_version");
                        CommonUtils.getSP(mContext).edit().putString("bf_version", bf_version).apply();
                        Log.e("bf_version", bf_version + "");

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

                        String ambulance_new_phone_number = mFirebaseRemoteConfig.getString("ambulance_new_phone");
                        CommonUtils.getSP(mContext).edit().putString("ambulance_new_phone", ambulance_new_phone_number).apply();

                        String is_ambulance_book_display = mFirebaseRemoteConfig.getString("is_ambulance_book_display");
                        CommonUtils.getSP(mContext).edit().putString("is_ambulance_book_display", is_ambulance_book_display).apply();

                        String is_tele_consult_display = mFirebaseRemoteConfig.getString("is_tele_consult_display");
                        CommonUtils.getSP(mContext).edit().putString("is_tele_consult_display", is_tele_consult_display).apply();

                        String is_medicine_order_display = mFirebaseRemoteConfig.getString("is_medicine_order_display");
                        CommonUtils.getSP(mContext).edit().putString("is_medicine_order_display", is_medicine_order_display).apply();

                        String is_lab_tests_display = mFirebaseRemoteConfig.getString("is_lab_tests_display");
                        CommonUtils.getSP(mContext).edit().putString("is_lab_tests_display", is_lab_tests_display).apply();


                        setDataForPopularFeaturesArrayList();

                        String is_care_team_display = mFirebaseRemoteConfig.getString("is_care_team_display");
                        String is_cpr_display = mFirebaseRemoteConfig.getString("is_cpr_display");

                        String is_popular_features_display = mFirebaseRemoteConfig.getString("is_popular_features_display");

                        mFirebaseRemoteConfig.getString("dashboard_type");

                        popular_tele_dec = mFirebaseRemoteConfig.getString("popular_tele_dec");
                        popular_medicine_dec = mFirebaseRemoteConfig.getString("popular_medicine_dec");

                        // Only "1" (case-insensitive) refreshes the list; any other value leaves
                        // the adapter's list unchanged.
                        if(is_popular_features_display.equalsIgnoreCase("1")){
                            popularFeaturesAdapter.setPopularList(setDataForPopularFeaturesArrayList());
                        }

                        // Each flag is true only for "1"; any other value turns it off.
                        medicineDisplay = is_medicine_order_display.equalsIgnoreCase("1");
                        careTeamDispaly = is_care_team_display.equalsIgnoreCase("1");
                        cprDisplay = is_cpr_display.equalsIgnoreCase("1");
                    }

                }
            });
        }
    }

    /**
     * Schedules a one-shot reminder `day` days after `calendar`, with the minute also moved
     * forward by `day`. For example, 09:00 with day 3 gives 09:03 three days later. Calendar is
     * lenient, so 30 + 3 days or minute 58 + 3 roll over into the next month or hour.
     */
    private void getVideosRemainders(Calendar calendar, String break_name, String text, int day) {
        Calendar calenderNew = Calendar.getInstance();
        calenderNew.setTime(calendar.getTime());
        calenderNew.set(Calendar.DATE, calendar.get(Calendar.DATE) + day);

        calenderNew.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        calenderNew.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + day);
        calenderNew.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        calenderNew.set(Calendar.MILLISECOND, 0);

        long timeInMiliseconds = calenderNew.getTimeInMillis() + 5000;
        Calendar calendarcurrent = Calendar.getInstance();
        Log.e(TAG, "calendar : " + calenderNew.getTime());
        Log.e(TAG, "getTimeInMillis : " + (timeInMiliseconds - calendarcurrent.getTimeInMillis()));

        // A 5 s grace lets a time that has just passed still be scheduled; anything older is
        // skipped.
        if ((timeInMiliseconds - calendarcurrent.getTimeInMillis()) >= 0) {
            Intent video = new Intent(mContext, CalendarEventReceiver.class);
            video.setAction("videos_notification");
            video.putExtra("day_name", break_name);
            video.putExtra("day_text", text);
            video.putExtra("day", day);
            createAlarmsAndNotifications(mContext, day, calenderNew.getTimeInMillis(), video);
            Log.e(TAG, "7 days challenge videos reminder : " +
                    "" + calenderNew.getTime());
        }
    }

    /**
     * Every schedule call uses the same PendingIntent, so each later call replaces the alarm set
     * by the one before. Only the last one for this API level stays in effect. The request code is
     * the caller's day, so different days keep separate alarms. Any failure is only printed.
     */
    private void createAlarmsAndNotifications(Context context, int nRequestCode, long timeInMilliseconds, Intent intent) {
        try {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    nRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the time of day from `calender`, puts it on today's date and adds one minute. For
     * example, 08:30 on any date becomes today at 08:31. If that time is more than 5 s in the
     * past, no alarm is set.
     */
    private void getNutritionRemainders(Calendar calender, String break_name, String text) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calender.getTime());
        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
        calendar.set(Calendar.MINUTE, calender.get(Calendar.MINUTE) + 1);
        calendar.set(Calendar.SECOND, calender.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calender.get(Calendar.MILLISECOND));

        long timeInMiliseconds = calendar.getTimeInMillis() + 5000;
        Calendar calendarcurrent = Calendar.getInstance();
        Log.e(TAG, "calendar : " + calendar.getTime());
        Log.e(TAG, "getTimeInMillis : " + (timeInMiliseconds - calendarcurrent.getTimeInMillis()));

        if ((timeInMiliseconds - calendarcurrent.getTimeInMillis()) >= 0) {
            Intent nutrition = new Intent(mContext, CalendarEventReceiver.class);
            nutrition.setAction(text);
            // Same value as the request code used below.
            nutrition.putExtra("id", 238);
            nutrition.putExtra("timename", break_name);

            createAlarmsAndNotificationsNutrition(mContext, 238, calendar.getTimeInMillis(), nutrition);
            Log.e(TAG, "" + text + " reminder : " +
                    "" + calendar.getTime());
        }
    }

    /**
     * Every nutrition reminder uses request code 238. PendingIntents are matched by action and not
     * by extras, so each distinct action gets its own alarm, and a second call with the same
     * action replaces the first.
     */
    private void createAlarmsAndNotificationsNutrition(Context context, int nRequestCode, long timeInMilliseconds, Intent intent) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                nRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMilliseconds, AlarmManager.INTERVAL_DAY, pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
        }
    }

    /**
     * Fetches the patient's diet plans. The newest plan by version is stored only if now falls
     * inside its dates; its diary entries are then requested.
     */
    private StringRequest getDietPatientPlans() {
        String url = "https://www.service.example/patientNutritionWebservices/getPatientPlans?patientId="
                + AppUtil.getCurrentSelectedPatientId(mContext);
        com.torbedex.utils.Log.d(TAG, "getPatientPlans url : " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.e(TAG, "getPatientPlans response : " + response);

                        if (mContext != null) {
                            // The raw body is cached before parsing, so the stored copy is
                            // whatever the server returned, even a non-zero code.
                            CommonUtils.getSP(mContext).edit().putString("getPatientPlans", response).apply();

                            if (response == null)
                                return;
                            try {
                                ResponseVO responseVO = new Gson().fromJson(response, ResponseVO.class);
                                // Only code 0 is processed; any other code is ignored after
                                // caching.
                                if (responseVO.getCode() == 0L) {
                                    if (responseVO.getPatientPlans() != null && responseVO.getPatientPlans().size() > 0) {
                                        Log.e(TAG, "size : " + responseVO.getPatientPlans().size());
                                        Collections.sort(responseVO.getPatientPlans(), new Comparator<NutritionPlanPatientVO>() {
                                            @Override
                                            public int compare(NutritionPlanPatientVO nutritionPlanPatientVO, NutritionPlanPatientVO t1) {

                                                // Sorts newest version first. If either version is
                                                // null, the pair compares equal, and because the
                                                // sort is stable those plans keep their server
                                                // order.
                                                if (nutritionPlanPatientVO.getVersion() != null && t1.getVersion() != null)
                                                    return t1.getVersion().compareTo(nutritionPlanPatientVO.getVersion());
                                                else
                                                    return 0;
                                            }
                                        });
                                        // Both bounds are strict, so a plan is skipped at exactly
                                        // its start or end instant.
                                        if (Calendar.getInstance().getTime().after(responseVO.getPatientPlans().get(0).getStartDate()) &&
                                                Calendar.getInstance().getTime().before(responseVO.getPatientPlans().get(0).getEndDate())) {
                                            NutritionPlanPatientVO planPatientVO = responseVO.getPatientPlans().get(0);

                                            mDatabaseHandler.insertUsersNutritionPlan(planPatientVO, planPatientVO.getPlanForWeek());
                                            Log.e(TAG, "insertUsersNutritionPlan");

                                            for (Map.Entry<String, NutritionDayPlanVO> item : planPatientVO.getDayPlans().entrySet()) {
                                                mDatabaseHandler.insertUsersDayPlan(item.getValue(), planPatientVO.getPatientId(), planPatientVO.getPlanId());
                                                mDatabaseHandler.insertUsersFood(planPatientVO.getPlanId(),
                                                        item.getValue().getDayPlanId(), item.getValue().getNutritionTimePlanVOs(), planPatientVO.getPatientId());
                                            }

                                            // The ENGLISH locale keeps the digits ASCII on any
                                            // device. URLEncoder later turns the space into '+'
                                            // and each ':' into "%3A".
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                            String fromDate = simpleDateFormat.format(planPatientVO.getStartDate());
                                            String toDate = simpleDateFormat.format(planPatientVO.getEndDate());
                                            // Chained here so diaries are only requested for a
                                            // plan that was just stored.
                                            mRequestQueue.add(getNutritionDiariesList(fromDate, toDate, planPatientVO.getPlanId()));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Catches every exception, so a malformed body or a missing field
                                // only logs a trace.
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        com.torbedex.utils.Log.d(TAG, "Error responsecode - " + error.getMessage());
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // 20 s timeout, one retry, and a backoff multiplier of 1, so the retry also waits 20 s.
        // The error listener can fire after about 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        return request;
    }

    /**
     * Requests diary entries between two formatted timestamps and stores each one in the food log
     * table.
     */
    private StringRequest getNutritionDiariesList(String fromDate, String toDate, long planId) {

        String url = null;
        try {
            // A planId of 0 leaves the planId parameter out, so the query covers all of the
            // patient's diaries in the range.
            if (planId == 0L) {
                url = "https://www.service.example/nutrition/getNutritionDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                        + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            } else {
                url = "https://www.service.example/nutrition/getNutritionDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                        + "&planId=" + planId + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            }
            com.torbedex.utils.Log.d("getNutritionDiariesListUrl", url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        com.torbedex.utils.Log.d(TAG, "getNutritionDiariesList url : " + url);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.e(TAG, "getNutritionDiariesList response : " + response);

                        if (response == null)
                            return;
                        NutritionExerciseDiariesListVO responseVO = new Gson().fromJson(response, NutritionExerciseDiariesListVO.class);
                        if (responseVO.getCode() == 0L) {
                            for (NutritionDiaryVO diaryVO : responseVO.getNutritionDiariesVO()) {
                                mDatabaseHandler.insertIntoFoodLogTbl(diaryVO, 1);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        com.torbedex.utils.Log.d(TAG, "Json response : " + error.getMessage());
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        return request;

    }

    /**
     * Exercise counterpart of getDietPatientPlans: same caching, newest-version sort, strict date
     * window and chained diary request. Only JsonParseException is caught here.
     */
    private StringRequest getExercisePatientPlans() {
        String url = "https://www.service.example/patientExerciseWebservices/getPatientExercisePlans?patientId="
                + AppUtil.getCurrentSelectedPatientId(mContext);
        String message = "getPatientExercisePlans url : " + url;

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "getPatientExercisePlans response : " + response);

                        if (mContext != null) {
                            CommonUtils.getSP(mContext).edit().putString("getPatientExercisePlans", response).apply();

                            if (response == null)
                                return;
                            try {
                                ResponseVO responseVO = new Gson().fromJson(response, ResponseVO.class);
                                if (responseVO.getCode() == 0L) {
                                    if (responseVO.getExercisePatientPlans() != null && responseVO.getExercisePatientPlans().size() > 0) {
                                        Log.e(TAG, "getPatientExercisePlans size : " + responseVO.getExercisePatientPlans().size());
                                        Collections.sort(responseVO.getExercisePatientPlans(), new Comparator<ExercisePlanPatientCollectionVO>() {
                                            @Override
                                            public int compare(ExercisePlanPatientCollectionVO o1, ExercisePlanPatientCollectionVO o2) {

                                                if (o1.getVersion() != null && o2.getVersion() != null)
                                                    return o2.getVersion().compareTo(o1.getVersion());
                                                else
                                                    return 0;
                                            }
                                        });
                                        if (Calendar.getInstance().getTime().after(responseVO.getExercisePatientPlans().get(0).getStartDate()) &&
                                                Calendar.getInstance().getTime().before(responseVO.getExercisePatientPlans().get(0).getEndDate())) {

                                            mDatabaseHandler.insertPatientExercosePlansTable(responseVO.getExercisePatientPlans().get(0),
                                                    responseVO.getExercisePatientPlans().get(0).getPlanForWeek());

                                            if (responseVO.getExercisePatientPlans().size() > 0) {
                                                // The key is the upper-cased full weekday name in
                                                // the device locale, for example MONDAY in an
                                                // English locale. Day plans are stored only when the
                                                // week plan has a non-null entry for today.
                                                String dayName = new SimpleDateFormat("EEEE").format(Calendar.getInstance().getTime()).toUpperCase();
                                                Map<String, String> weekPlan = responseVO.getExercisePatientPlans().get(0).getPlanForWeek();
                                                if (weekPlan != null && weekPlan.get(dayName) != null) {
                                                    List dayCollectionVOS = responseVO.getExercisePatientPlans().get(0).getDayPlans();
                                                    // The patient id arrives as a string and is parsed
                                                    // to long before it is stored.
                                                    long patientId = Long.parseLong(responseVO.getExercisePatientPlans().get(0).getPatientId());
                                                    long planId = responseVO.getExercisePatientPlans().get(0).getPlanId();

                                                    Log.e("dayPlans size", "" + dayCollectionVOS.size());

                                                    mDatabaseHandler.insertExerciseDayPlanDetailsTable(dayCollectionVOS, patientId, planId);
                                                }
                                            }

                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                            String fromDate = simpleDateFormat.format(responseVO.getExercisePatientPlans().get(0).getStartDate());
                                            String toDate = simpleDateFormat.format(responseVO.getExercisePatientPlans().get(0).getEndDate());
                                            mRequestQueue.add(getExerciseDiariesList(fromDate, toDate, responseVO.getExercisePatientPlans().get(0).getPlanId()));
                                        }
                                    }
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = "Json response : " + error.getMessage();
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        return request;
    }
}
