package com.torbedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.sellerex.IOTDeviceConfigActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalrivo.activitys.DietPlanNotificationActivity;
import com.dalrivo.vo.NutritionExerciseDiariesListVO;
import com.torbedex.VO.DailyChallengeLog;
import com.torbedex.VO.DemographicsVO;
import com.torbedex.VO.PatientChallengeVo;
import com.torbedex.careteam.CareTeamActivity;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter3;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.insurance.ProfileInsuranceActivity;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;

@SuppressLint("ValidFragment")

public class DashBoardFragment3 extends LocationFragment implements
        View.OnClickListener, StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter3.OnItemTileClickListener {

    private String TAG = "DashBoardFragment";

    private static final int REQUEST_CODE_START_ACTIVITY = 111;
    private Dialog progressDialog = null;
    private Activity mContext;
    private DatabaseHandler mDatabaseHandler;
    private LinearLayout bloodgroup_ll;

    private ImageView ivRefresh;

    /**
     * Builds the request but does not queue it; the caller must add it to a queue. A planId of 0
     * leaves the planId parameter out of the URL, and both dates are URL-encoded as UTF-8.
     */
    private StringRequest getExerciseDiariesList(final String fromDate, final String toDate, final long planId) {
        String url = null;

        try {
            if (planId == 0) {
                url = "https://www.api.example/exercise/getExerciseDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                        + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            } else {
                url = "https://www.api.example/exercise/getExerciseDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext) + "&planId=" + planId
                        + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this catch is not reached in practice, and url is set
            // by one of the two branches.
            e.printStackTrace();
        }

        com.torbedex.utils.Log.d(TAG, "getExerciseDiariesList url : " + url);

        //this is the part, that adds the header to the request
        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.e(TAG, "getExerciseDiariesList response : " + response);
                        if (response != null) {
                            NutritionExerciseDiariesListVO nutritionExerciseDiariesListVO = new Gson().fromJson(response, NutritionExerciseDiariesListVO.class);
                            if (nutritionExerciseDiariesListVO.getCode() == 0) {
                                // Logs are stored only when the response code is 0. Any other code
                                // is silently ignored.
                                mDatabaseHandler.insertExerciseLogsTable(nutritionExerciseDiariesListVO.getExerciseDiariesVO(), 1);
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
                // The app headers are merged into Volley's default headers. Volley asks for them
                // again on each attempt, so the retry carries them too.
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }

        };

        // Volley's DefaultRetryPolicy grows the timeout by the backoff multiplier on each retry.
        // Here that gives 20000 ms, then 20000 + 20000 × 1.0 = 40000 ms on the one retry, so the
        // error listener can fire up to about 60 s after the request is sent.
        myReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                1, 1.0f));
        return myReq;
    }

    /**
     * params is sent as the form-encoded POST body. str is the blood group label that gets written
     * to the local database after a confirmed save.
     */
    private StringRequest patientBloodGroupSave(final Map<String, String> params, final String str) {

        // An existing dialog is reused so repeated taps don't stack dialogs. The listeners set the
        // field back to null when they dismiss it, so the next save creates a new one.
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(mContext);

        String url = "https://www.api.example/rest/demographics/save";
        com.torbedex.utils.Log.d(TAG, "demographicsSave url = " + url);
        //this is the part, that adds the header to the request
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.d(TAG, "demographicsSave response = " + response);
                        // The dialog is dismissed only while the host activity is not finishing.
                        // Clearing the field also applies the "create a new dialog" rule above.
                        if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (response != null) {
                            if (response.length() != 0) {
                                try {
                                    // A missing record is reported as message text inside a
                                    // successful response, not as an HTTP error. That response
                                    // still reaches the picker toggle and the preparedness prompt,
                                    // but it writes nothing to the local database.
                                    if (!response.contains("No Demographics found")) {
                                        Type type = new TypeToken<DemographicsVO>() {
                                        }.getType();
                                        DemographicsVO demographicsVO = new Gson().fromJson(response, type);
                                        String bloodGroup = demographicsVO.getBloodGroup();
                                        // The toast, the local database write, the sync flag and
                                        // the analytics event happen only when the server echoes
                                        // back a non-null blood group. The value stored locally is
                                        // str, not the server's value.
                                        if (bloodGroup != null) {
                                            AppUtil.showToast(mContext, "Blood group updated successfully");
                                            mDatabaseHandler.updateBloodGroupData(str, "", "", AppUtil.getCurrentSelectedPatientId(mContext));
                                            CommonUtils.getSP(mContext).edit().putInt("BF_SYNC_STATUS", 2).apply();
                                            BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_BLOODGROUP_UPDATE_SUCCESS");
                                        }
                                    }
                                    // This runs for every non-empty response, so the inline picker
                                    // flips its visibility once per save, whatever the save result
                                    // was.
                                    if (bloodgroup_ll.isShown()) {
                                        bloodgroup_ll.setVisibility(View.GONE);
                                    } else {
                                        bloodgroup_ll.setVisibility(View.VISIBLE);
                                    }
                                    try {
                                        // Any exception from the score check or the launch is
                                        // caught here, so a failed launch never breaks the
                                        // response handling.
                                        if (AppUtil.getEmergencyPreparednessStatus(mContext) < 100) {
                                            Intent intent = new Intent(mContext, ImproveScorePreparednessDialog.class);
                                            mContext.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (JsonParseException je) {
                                    je.printStackTrace();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        com.torbedex.utils.Log.d(TAG, "demographicsSave =" + error.getMessage());
                        // -2 marks "no HTTP status". It stays in place when the error has no
                        // networkResponse, for example on a timeout or when no connection could be
                        // made.
                        int responseCode = -2;
                        try {
                            if (error.networkResponse != null) {
                                responseCode = error.networkResponse.statusCode;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        com.torbedex.utils.Log.d(TAG, "Error responsecode - " + responseCode);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Log.e(TAG, "REQUEST DATA" + params.entrySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // Same retry scheme with a 30000 ms base. The first try is 30 s and the single retry is 60
        // s, so about 90 s can pass in the worst case, with the progress dialog up the whole time.
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                1, 1.0f));
        return myReq;

    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop() means no local broadcast reaches this fragment once
        // it is stopped.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(messageReceiver);
        super.onStop();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onClick(View v) {
        // Every click clears the FCM flag before the switch runs, including clicks on ids that
        // fall through to default.
        AppUtil.setFromFCMValue(mContext, false);
        switch (v.getId()) {
            case R.id.o_neg_tv:
                updatePatientBloodGroup("O-");
                break;
            case R.id.ab_neg_tv:
                updatePatientBloodGroup("AB-");
                break;
            case R.id.ab_pos_tv:
                updatePatientBloodGroup("AB+");
                break;
            case R.id.a_neg_tv:
                updatePatientBloodGroup("A-");
                break;
            case R.id.a_pos_tv:
                updatePatientBloodGroup("A+");
                break;
            case R.id.b_neg_tv:
                updatePatientBloodGroup("B-");
                break;
            case R.id.b_pos_tv:
                updatePatientBloodGroup("B+");
                break;
            case R.id.o_pos_tv:
                updatePatientBloodGroup("O+");
                break;
            case R.id.icon2_ll:
            case R.id.icon2:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_BLOOD_GROUP_CLICKED");
                String bloodGroupIncomplete = CommonUtils.getSP(mContext).getString("bloodGroup", "");
                // The inline picker toggles only when no blood group is saved locally. Otherwise
                // the full basic details screen opens.
                if (bloodGroupIncomplete.length() == 0) {
                    setSelectedBloodGroupBG(bloodGroupIncomplete);
                    if (bloodgroup_ll.isShown()) {
                        bloodgroup_ll.setVisibility(View.GONE);
                    } else {
                        bloodgroup_ll.setVisibility(View.VISIBLE);
                    }
                } else {
                    mContext.startActivity(new Intent(mContext, BasicDetailsActivity.class));
                }
                break;
            case R.id.icon3:
            case R.id.icon3_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_EHR_DETAILS_CLICKED");
                mContext.startActivity(new Intent(mContext, HealthDetailsActivity.class));
                break;
            case R.id.icon4:
            case R.id.icon4_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_EMERGENCY_PROVIDER_CLICKED");
                // This is the fragment's own startActivityForResult, so the result returns to this
                // fragment under REQUEST_CODE_START_ACTIVITY, not to the host activity.
                startActivityForResult(new Intent(mContext, ActivityAddMember.class),REQUEST_CODE_START_ACTIVITY);
                break;
            case R.id.icon5:
            case R.id.icon5_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_INSURANCE_CLICKED");
                mContext.startActivity(new Intent(mContext, ProfileInsuranceActivity.class));
                break;
            case R.id.icon1:
            case R.id.icon1_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_EMERGENCY_CONTACT_CLICKED");
                CommonUtils.getSP(mContext).edit().putString("ec_displayed_only","0").apply();
                mContext.startActivity(new Intent(mContext, CareTeamActivity.class));
                break;
            case R.id.iv_profile_image:
                mContext.startActivity(new Intent(mContext, ProfileActivity.class));
                break;
            case R.id.iv_notifications:
                notificationFragment();
                break;
            case R.id.iv_refresh:
                try {
                    if (AppUtil.isOnline(mContext)) {
                        // The rotation turns 360° around the view's centre. A repeat count of 3
                        // means four turns in total.
                        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setRepeatCount(3);
                        ivRefresh.startAnimation(rotate);
                        AppUtil.showToast(getActivity(), getString(R.string.refresh_started));
                        if (mContext != null) {
                            BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_REFRESH_CLICKED");
                            Intent intent = new Intent(mContext, CallAmbulanceSyncService.class);
                            intent.putExtra("REFRESH_CLICKED", true);
                            mContext.startService(intent);
                        }
                    } else {
                        // This uses the application context, so the toast still shows if the
                        // fragment's activity is going away.
                        AppUtil.showToast(CallAmbulance.getAppContext(), getString(R.string.network_error));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tab_bf:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_BLOODY_FRIENDS");
                // Only GET_ACCOUNTS decides whether the screen opens, but both permissions are
                // requested. Because ActivityCompat is called with the activity, the result for
                // request code 17 goes to the activity, not to this fragment.
                int hasPermissionGA = ContextCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS);
                if (hasPermissionGA == PackageManager.PERMISSION_GRANTED) {
                    Intent intentBF;
                    // A missing bf_version counts as "0" and opens the older screen.
                    if (CommonUtils.getSP(mContext).getString("bf_version", "0").equals("0"))
                        intentBF = new Intent(mContext, BloodyFriendsActivityOld.class);
                    else
                        intentBF = new Intent(mContext, BloodyFriendsActivity.class);
                    mContext.startActivity(intentBF);
                } else {
                    ActivityCompat.requestPermissions(mContext,
                            new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS},
                            17);
                }
                break;
            case R.id.tab_follow_topics:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_TOPICS_CLICKED");
                if (AppUtil.isOnline(mContext)) {
                    Intent intent = new Intent(mContext, TopicSubscription.class);
                    mContext.startActivity(intent);
                } else
                    AppUtil.showToast(mContext, getString(R.string.network_error));
                break;
            case R.id.tab_road_acc_insurances:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_INSURANCES_CLICKED");
                loadInsuranceBuyFragment();
                break;
            case R.id.tab_community:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_COMMUNITY");
                // The flag is removed from the default SharedPreferences every time the community
                // tab is opened.
                PreferenceManager.getDefaultSharedPreferences(mContext)
                        .edit()
                        .remove("verifyDialogActionTaken")
                        .apply();
                loadCommunityFragment();
                break;
            case R.id.tab_nearby:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_NEARBY");
                CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
                NearBy("nearBy");
                break;
            case R.id.view_language:
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "DASHBOARD_LANGUAGE_CHANGE_CLICKED");
                AppUtil.listLanguagesPopup(getActivity(), new Intent(getActivity(), G1DashBoardActivity.class), getActivity());
                break;
            case R.id.tab_g1_bosch:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_DEVICES_CLICKED");
                openBoschActivity();
                break;
            case R.id.tab_g1_home_iot:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_G1_IOT_DEVICE");
                mContext.startActivity(new Intent(mContext, IOTDeviceConfigActivity.class));
                break;
            case R.id.tab_book_an_amb:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "TILE_BOOK_AN_AMBULANCE_CLICKED");
                openAmbulanceBooking();
                break;
            case R.id.tab_help_center:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_NUTRITION_NOTIFICATIONS_CLICKED");
                Intent messageReceiverIntent = new Intent(mContext, DietPlanNotificationActivity.class);
                mContext.startActivity(messageReceiverIntent);
                break;
            case R.id.tab_app_permissions:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_PERMISSIONS_CLICKED");
                Intent intentC2 = new Intent(mContext, PermissionsActivity.class);
                mContext.startActivity(intentC2);
                break;
            case R.id.tab_care_giver:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_CG_NOTIFICATIONS_CLICKED");
                Intent intentC3 = new Intent(mContext, SetTimeActivity.class);
                mContext.startActivity(intentC3);
                break;
            case R.id.tab_my_orders:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_MY_ORDERS");
                Intent intentC4 = new Intent(mContext, ShopActivity.class);
                mContext.startActivity(intentC4);
                break;
            case R.id.tab_daily_challenges:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_CHALLENGES_CLICKED");
                String challengesResponse = CommonUtils.getSP(mContext).getString("Challenges_Response", null);
                // When no response has been stored, or a stored code replaces the JSON, the list
                // screen opens without any parsing.
                if (challengesResponse == null || challengesResponse.equals("9113") || challengesResponse.equals("9112"))
                    mContext.startActivity(new Intent(mContext, ChallengesActivity.class));
                else {
                    Gson gson = new Gson();
                    try {
                        PatientChallengeVo patientChallengeVo = gson.fromJson(challengesResponse, PatientChallengeVo.class);
                        // Only the first of today's challenges decides the target. A status of 2
                        // or less opens today's challenge, and any higher status, or an empty or
                        // missing list, opens the list.
                        if (patientChallengeVo.getCurrentDayChallenges() != null && patientChallengeVo.getCurrentDayChallenges().size() > 0) {
                            DailyChallengeLog dailyChallengeLog = patientChallengeVo.getCurrentDayChallenges().get(0);
                            if (dailyChallengeLog.getStatus() <= 2) {
                                Intent intentChallenges = new Intent(mContext, TodayChallengeActivity.class);
                                mContext.startActivity(intentChallenges);
                            } else {
                                Intent intentChallenges = new Intent(mContext, ChallengesActivity.class);
                                mContext.startActivity(intentChallenges);
                            }
                        } else {
                            Intent intentChallenges = new Intent(mContext, ChallengesActivity.class);
                            mContext.startActivity(intentChallenges);
                        }
                    } catch (JsonParseException je) {
                        je.printStackTrace();
                        Intent intentChallenges = new Intent(mContext, ChallengesActivity.class);
                        mContext.startActivity(intentChallenges);
                    }
                }
                break;

            case R.id.tab_firtsaid_videos:
                // Only a stored tile type of "1" opens the videos screen. A missing value or any
                // other value opens the seven day challenge.
                if (CommonUtils.getSP(mContext).getString("first_aid_videos_tile_type", "0").equals("1")) {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_FIRST_AID_VIDEOS_CLICKED");
                    mContext.startActivity(new Intent(mContext, G1VideosActivity.class));
                } else {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DB_7_DAYS_CHALLENGE_VIDEOS_CLICKED");
                    mContext.startActivity(new Intent(mContext, SevenDayVideosChallenge.class));
                }
                // The seven day reminders are scheduled only once, and the flag is saved only
                // after the loop ends. Clearing is_videos_notif_gen would schedule all seven
                // again.
                if (!CommonUtils.getSP(mContext).getBoolean("is_videos_notif_gen", false)) {
                    for (int i = 1; i <= 7; i++) {
                        // A fresh Calendar is taken on each pass, so every reminder is based on
                        // the current time, with i from 1 to 7 as the day index.
                        Calendar mcurrentTime = Calendar.getInstance();
                        getVideosRemainders(mcurrentTime, "7 Day Life Saver Challenge - Day" + i, "Watch today's emergency first aid video", i);
                    }
                    CommonUtils.getSP(mContext).edit().putBoolean("is_videos_notif_gen", true).apply();
                    Log.e("is_videos_notif_gen", "true");
                } else {
                    Log.e("is_videos_notif_gen", "false");
                }
                break;
            default:
                break;
        }
    }
}
