package com.torbedex.activity;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.com.g1health.Emergency.TestEmergencyActivity;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.sellerex.IOTDeviceConfigActivity;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalrivo.activitys.DietPlanNotificationActivity;
import com.torbedex.VO.DailyChallengeLog;
import com.torbedex.VO.PatientChallengeVo;
import com.torbedex.careteam.CareTeamActivity;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.insurance.ProfileInsuranceActivity;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import java.util.Calendar;

/**
 * Dashboard fragment that sends every button and tile click through one onClick switch, and also
 * takes tile clicks from the two dashboard adapters.
 */
@SuppressLint("ValidFragment")
public class DashBoardFragment extends LocationFragment implements View.OnClickListener, OnMapReadyCallback
        , StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter.OnItemTileClickListener {

    private Activity mContext;
    private Dialog testEmergencyClickDialog;
    private DatabaseHandler mDatabaseHandler;
    private SharedPreferences defaultSharedPreferences;
    private ImageView ivRefresh, emergencyOld;
    private TextView tv_add_member, view_language, iv_drill_emergencyOld;

    private LinearLayout ll_profile, tab_daily_challenges, tab_care_giver, tab_bf, tab_help_center,
            tab_app_permissions, tab_g1_bosch, tab_g1_home_iot, tab_community, tab_nearby, tab_follow_topics,
            tab_road_acc_insurances, tab_my_orders, tab_firtsaid_videos, tab_book_an_amb;

    private TextView b_pos_tv, b_neg_tv, a_pos_tv, a_neg_tv, ab_pos_tv, ab_neg_tv, o_pos_tv, o_neg_tv;
    private LinearLayout bloodgroup_ll;

    private PopularFeaturesAdapter PopularFeaturesAdapter;
    @SuppressLint("LongLogTag")
    @Override
    public void onClick(View v) {
        AppUtil.setFromFCMValue(mContext,false);
        switch (v.getId()) {

            case R.id.current_emergencies:
                if (mContext != null) {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_CURRENT_EMERGENCIES_BUTTON_CLICKED");
                    mContext.startActivity(new Intent(mContext, CurrentEmergenciesUsersList.class));
                }
                break;
            case R.id.tab_nearby:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_NEARBY");
                CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
                NearBy("nearBy");
                break;
            case R.id.tab_g1_bosch:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_DEVICES_CLICKED");
                openBoschActivity();
                break;
            case R.id.tab_g1_home_iot:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_G1_IOT_DEVICE");
                getActivity().startActivity(new Intent(getActivity(), IOTDeviceConfigActivity.class));
                break;
            case R.id.tab_community:

                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_COMMUNITY");
                // Removed on every community open, so whatever reads it next finds it unset.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("verifyDialogActionTaken").apply();
                loadCommunityFragment();
                break;
            case R.id.tab_follow_topics:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_TOPICS_CLICKED");
                // Offline, only a toast is shown and no screen opens.
                if (AppUtil.isOnline(mContext))
                    mContext.startActivity(new Intent(mContext, TopicSubscription.class));
                else
                    AppUtil.showToast(mContext, getString(R.string.network_error));
                break;
            case R.id.tab_help_center:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_NUTRITION_NOTIFICATIONS_CLICKED");
                mContext.startActivity(new Intent(mContext, DietPlanNotificationActivity.class));
                break;
            case R.id.tab_app_permissions:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_PERMISSIONS_CLICKED");
                mContext.startActivity(new Intent(mContext, PermissionsActivity.class));
                break;
            case R.id.tab_care_giver:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_CG_NOTIFICATIONS_CLICKED");
                mContext.startActivity(new Intent(mContext, SetTimeActivity.class));
                break;
            case R.id.tab_daily_challenges:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_CHALLENGES_CLICKED");
                String challengeVoString = CommonUtils.getSP(mContext).getString("Challenges_Response", null);
                // A missing cache, or either of these two stored literal values, opens the
                // challenge list directly and is never parsed.
                if (challengeVoString == null || challengeVoString.equals("9113")
                        || challengeVoString.equals("9112")) {
                    mContext.startActivity(new Intent(mContext, ChallengesActivity.class));
                } else {
                    Gson gson = new Gson();
                    try {
                        PatientChallengeVo patientChallengeVo = gson.fromJson(challengeVoString, PatientChallengeVo.class);
                        // Today's challenge screen opens only when today's list is non-null,
                        // non-empty and its first entry has status 2 or less. Any other case, such
                        // as status 3, falls back to the challenge list.
                        if (patientChallengeVo.getCurrentDayChallenges() != null && patientChallengeVo.getCurrentDayChallenges().size() > 0 &&
                                ((DailyChallengeLog) patientChallengeVo.getCurrentDayChallenges().get(0)).getStatus() <= 2) {
                            mContext.startActivity(new Intent(mContext, TodayChallengeActivity.class));
                        } else {
                            mContext.startActivity(new Intent(mContext, ChallengesActivity.class));
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        mContext.startActivity(new Intent(mContext, ChallengesActivity.class));
                    }
                }
                break;
            case R.id.tab_bf:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_BLOODY_FRIENDS");
                // Only GET_ACCOUNTS decides the branch, but the request asks for both GET_ACCOUNTS
                // and READ_CONTACTS under code 17. Because the request goes through the activity,
                // the result reaches the activity, and this click opens no screen.
                int permissionCheck = ContextCompat.checkSelfPermission(
                        mContext, Manifest.permission.GET_ACCOUNTS);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    // A missing "bf_version" defaults to "0", so the old screen is used unless a
                    // different value has been stored.
                    if (CommonUtils.getSP(mContext).getString("bf_version", "0").equals("0"))
                        mContext.startActivity(new Intent(mContext, BloodyFriendsActivityOld.class));
                    else
                        mContext.startActivity(new Intent(mContext, BloodyFriendsActivity.class));
                } else //Requesting permission
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS}, 17);
                break;
            case R.id.tab_my_orders:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_MY_ORDERS");
                mContext.startActivity(new Intent(mContext, ShopActivity.class));
                break;
            case R.id.tab_road_acc_insurances:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_INSURANCES_CLICKED");
                loadInsuranceBuyFragment();
                break;

            // Both emergency button ids share the counter, the event and the flow.
            case R.id.emergencyOld:
            case R.id.emergency:

                // The pre-increment makes the stored and reported value the new total. A stored 4
                // becomes 5, and "5" is sent as the user property; the first tap stores 1.
                int eCount = defaultSharedPreferences.getInt("EMERGENCY_RAISED_COUNT", 0);
                defaultSharedPreferences.edit().putInt("EMERGENCY_RAISED_COUNT", ++eCount).apply();
                BaseLogAnalyticsEvents.setUserProperty("Emergency_Raised", eCount + "");


                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_EMERGENCY_BUTTON_CLICKED");
                loadEmergencyFlow();
                break;
            case R.id.iv_drill_emergencyOld:
            case R.id.iv_drill_emergency:

                // Same counting as the emergency button under its own key. A first drill stores 1
                // and reports "1".
                int dCount = defaultSharedPreferences.getInt("DRILL_EMERGENCY_RAISED_COUNT", 0);
                defaultSharedPreferences.edit().putInt("DRILL_EMERGENCY_RAISED_COUNT", ++dCount).apply();
                BaseLogAnalyticsEvents.setUserProperty("Drill_Emergency_Tested", dCount + "");

                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DRILL_CLICKED");
                // The drill dialog has only an OK button, so dismissing it any other way starts
                // nothing.
                android.app.AlertDialog.Builder testEmergencyDialog = new android.app.AlertDialog.Builder(mContext);
                testEmergencyDialog.setTitle("");
                testEmergencyDialog.setMessage(R.string.dialog_msg_test_emergency_click);
                testEmergencyDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The flag reset and the table cleanup run before TestEmergencyActivity
                        // starts, so that screen opens after both.
                        CommonUtils.getSP(mContext).edit().putBoolean("iotTriggered", false).apply();
                        mDatabaseHandler.deleteUsersNotInEmergencyFromEmergencyTbl();
                        if (mContext != null) {
                            Intent intent = new Intent(mContext, TestEmergencyActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                });
                testEmergencyClickDialog = testEmergencyDialog.create();
                testEmergencyClickDialog.show();
                break;
            case R.id.tv_add_member:
                // Request code 111 is also used by the emergency-provider tile, so a result under
                // 111 can come from either.
                startActivityForResult(new Intent(mContext, ActivityAddMember.class), 111);
                break;
            case R.id.ll_profile:
                mContext.startActivity(new Intent(mContext, MyOrdersActivity.class));
                break;
            case R.id.iv_refresh:
                // Any exception here is only logged, and the click is ignored.
                try {
                    if (AppUtil.isOnline(mContext)) {
                        // One full turn about the view's centre. A repeat count of 3 plays the
                        // turn 4 times in all.
                        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setRepeatCount(3);
                        ivRefresh.startAnimation(rotate);
                        AppUtil.showToast(getActivity(), getString(R.string.refresh_started));
                        if (mContext != null) {
                            BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_REFRESH_CLICKED");
                            Intent intent = new Intent(mContext, CallAmbulanceSyncService.class);
                            // Marks this sync run as started from the refresh button.
                            intent.putExtra("REFRESH_CLICKED", true);
                            mContext.startService(intent);
                        }
                    } else
                        AppUtil.showToast(CallAmbulance.getAppContext(), getString(R.string.network_error));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.view_language:
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "DASHBOARD_LANGUAGE_CHANGE_CLICKED");
                AppUtil.listLanguagesPopup(getActivity(), new Intent(getActivity(), G1DashBoardActivity.class), getActivity());

                break;

            // Same dialog as openAmbulanceBooking(); keep the two in step.
            case R.id.iv_bookNowOld:
            case R.id.iv_bookNow:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DB_CIRCLE_BOOK_AN_AMBULANCE_CLICKED");
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(mContext);
                alert.setTitle("");
                alert.setMessage(getString(R.string.text_this_will_allow_emergency));
                alert.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // "COVID_NEARBY" is set false before every NearBy call from this fragment:
                        // the nearby tile and both ambulance dialogs.
                        CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
                        NearBy(getString(R.string.text_ambulance));
                    }
                });
                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
                break;

            case R.id.tab_book_an_amb:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "TILE_BOOK_AN_AMBULANCE_CLICKED");
                openAmbulanceBooking();
                break;

            // Each blood group button passes its group as a literal string such as "B+" or "AB-".
            case R.id.b_pos_tv:
                updatePatientBloodGroup("B+");
                break;

            case R.id.b_neg_tv:
                updatePatientBloodGroup("B-");
                break;

            case R.id.a_pos_tv:
                updatePatientBloodGroup("A+");
                break;

            case R.id.a_neg_tv:
                updatePatientBloodGroup("A-");
                break;

            case R.id.ab_pos_tv:
                updatePatientBloodGroup("AB+");
                break;

            case R.id.ab_neg_tv:
                updatePatientBloodGroup("AB-");
                break;

            case R.id.o_pos_tv:
                updatePatientBloodGroup("O+");
                break;

            case R.id.o_neg_tv:
                updatePatientBloodGroup("O-");
                break;

            case R.id.icon1:
            case R.id.icon1_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_EMERGENCY_CONTACT_CLICKED");
                // Reset to "0" each time the care team is opened from this tile.
                CommonUtils.getSP(mContext).edit().putString("ec_displayed_only", "0").apply();
                mContext.startActivity(new Intent(mContext, CareTeamActivity.class));
                break;
            case R.id.icon2:
            case R.id.icon2_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_BLOOD_GROUP_CLICKED");
                String bg = CommonUtils.getSP(mContext).getString("bloodGroup", "");
                // No blood group saved yet: toggle the inline picker instead of opening details
                if (bg.length() == 0) {
                    setSelectedBloodGroupBG(bg);
                    if (bloodgroup_ll.isShown())
                        bloodgroup_ll.setVisibility(View.GONE);
                    else
                        bloodgroup_ll.setVisibility(View.VISIBLE);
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
                // Same activity and request code 111 as the add-member button.
                startActivityForResult(new Intent(mContext, ActivityAddMember.class), 111);
                break;

            case R.id.icon5:
            case R.id.icon5_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_INSURANCE_CLICKED");
                mContext.startActivity(new Intent(mContext, ProfileInsuranceActivity.class));
                break;
            case R.id.tab_firtsaid_videos:
                // Only the value "1" opens G1VideosActivity. A missing key or any other value
                // opens the seven-day challenge, and each path logs a different event name.
                String fa = CommonUtils.getSP(mContext).getString("first_aid_videos_tile_type", "0");
                if (fa.equals("1")){
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_FIRST_AID_VIDEOS_CLICKED");
                    mContext.startActivity(new Intent(mContext, G1VideosActivity.class));
                }else {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DB_7_DAYS_CHALLENGE_VIDEOS_CLICKED");
                    mContext.startActivity(new Intent(mContext, SevenDayVideosChallenge.class));
                }

                // Schedule the seven daily video reminders only once
                if (!CommonUtils.getSP(mContext).getBoolean("is_videos_notif_gen",false)) {

                    // i runs from 1 to 7 inclusive, giving titles "7 Day Life Saver Challenge -
                    // Day1" through "- Day7" with no space before the number. Each call gets a
                    // fresh Calendar for the current moment, and the day index goes in as i.
                    for (int i = 1; i <=7 ; i++) {
                        Calendar Day = Calendar.getInstance();
                        String msgtext = "Watch today's emergency first aid video";
                        getVideosRemainders(Day, "7 Day Life Saver Challenge - Day" + i, msgtext, i);
                    }

                    // The flag is written only after all seven calls return. If scheduling throws,
                    // the flag stays false and the next tap schedules again.
                    CommonUtils.getSP(mContext).edit().putBoolean("is_videos_notif_gen",true).apply();
                    Log.e("is_videos_notif_gen","true");
                }else {
                    Log.e("is_videos_notif_gen","false");
                }
                break;
            case R.id.iv_notifications:
                notificationFragment();
                break;

            default:
                break;
        }
    }

    /**
     * Confirms with the user before NearBy opens in ambulance mode; Cancel only closes the dialog.
     */
    private void openAmbulanceBooking() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(mContext);
        alert.setTitle("");
        alert.setMessage(getString(R.string.text_this_will_allow_emergency));
        alert.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cleared before NearBy, as on the other paths into it.
                CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
                NearBy(getString(R.string.text_ambulance));
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }
}
