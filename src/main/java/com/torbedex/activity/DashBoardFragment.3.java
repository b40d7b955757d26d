package com.torbedex.activity;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.service.ConnectionService;
import com.bosch.utils.Utils;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.velvarex.MedicineReminderActivity;
import com.zenrazo.Utils.TeleConstants;
import com.zenrazo.activitys.SpecialityActivity;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard screen. It handles tile clicks from both adapters and routes notification tags to the
 * matching feature.
 */
@SuppressLint("ValidFragment")
public class DashBoardFragment extends LocationFragment implements View.OnClickListener, OnMapReadyCallback, StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter.OnItemTileClickListener {
    private String TAG="DashBoardFragment";

    private Activity mContext;
    private RequestQueue mRequestQueue;
    private PopularFeaturesAdapter PopularFeaturesAdapter;

    private LinearLayout tab_community, tab_bf;
    private LinearLayout tab_book_an_amb;
    private LinearLayout tab_care_giver;
    private LinearLayout tab_g1_bosch,tab_daily_challenges,tab_firtsaid_videos,tab_help_center,tab_follow_topics,tab_app_permissions,tab_road_acc_insurances,tab_my_orders;
    private SharedPreferences employerSharedpreferences;

    private int REQUEST_CODE_ADD_MEDICINE=567;
    BroadcastReceiver mReceiver = null;

    /**
     * The activity is started from the host activity, so the result with REQUEST_CODE_ADD_MEDICINE
     * (567) goes to the activity's onActivityResult, not this fragment's.
     */
    private void openPillReminders() {
        AppUtil.setFromFCMValue(mContext, false);
        mContext.startActivityForResult(new Intent(mContext, MedicineReminderActivity.class), REQUEST_CODE_ADD_MEDICINE);
    }

    private void openVitals() {
        AppUtil.setFromFCMValue(mContext, false);
        getActivity().startActivity(new Intent(getActivity(), VitalsNewActivity.class));
    }

    private void openTeleHealth() {
        // Tele-health opens only when both storage permissions are granted. Otherwise they are
        // requested with code 131, and nothing opens in this call.
        if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
        ) {
            AppUtil.setFromFCMValue(mContext, false);
            CommonUtils.getSP(mContext).edit().putString("TELE_HEALTH_TYPE", "TELE_CONSULANT").apply();
            mContext.startActivity(new Intent(getContext(), SpecialityActivity.class));

        } else {
            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    131);

        }
    }

    /**
     * Runs the dashboard start-up work: the BF contacts count, a pending deep link, the Bosch
     * service check, OTP generation for unverified members, this week's challenges and the
     * organization lookup. Network requests are skipped when offline.
     */
    private void getApiCalls() {
        if (AppUtil.isOnline(mContext))
            mRequestQueue.add(getBFContactsCount());
        // The flag is cleared before the link is acted on, so a stored deep link is handled at
        // most once. DEEPLINK itself is only emptied when it equals "bosch"; other values stay
        // stored.
        if (CommonUtils.getSP(mContext).getBoolean("DEEPLINK_ENABLE", false)) {
            CommonUtils.getSP(mContext).edit().putBoolean("DEEPLINK_ENABLE", false).apply();
            if (CommonUtils.getDeepLink(mContext).equalsIgnoreCase("bosch")) {
                CommonUtils.getSP(mContext).edit().putString("DEEPLINK", "").apply();
                openBoschActivity();
            }
        }
        Log.e("toastMsg", "" + CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false));
        /*Starting or checking bosch service*/
        if (CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false)) {
            // All three conditions must hold. Otherwise the service is left in whatever state it
            // is in.
            if (Utils.arePermissionsGranted(mContext) &&
                    Utils.isLocationEnabled(mContext) &&
                    Utils.isBleEnabled()) {
                if (!ConnectionService.isRunning()) {
                    ConnectionService.startService(mContext);
                }
                // This check follows a possible fresh start. If the SDK is still uninitialized at
                // that moment, the service is stopped and started once more.
                if (!SdkContext.isInitialized()) {
                    ConnectionService.stopService();
                    ConnectionService.startService(mContext);
                }
            }
        }



        Log.e("Roles->", "Roles -> " + CommonUtils.getSP(mContext).getString("ROLES", ""));
        // This is a substring test on the stored ROLES text, not a test of an exact role entry.
        if (CommonUtils.getSP(mContext).getString("ROLES", "").contains("ROLE_UNVERIFIED_MEMBER")) {
            if (AppUtil.isOnline(mContext))
                mRequestQueue.add(otpValidationGenerateOtp());
        }

        mReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                 if (intent.getAction().equalsIgnoreCase("ACTION_SYNC_STATUS")){
                     // sync status received; no further handling
                }
            }
        };

        if (AppUtil.isOnline(mContext)) {
            /*Daily challange*/
            String finalToTimeStamp;
            String finalFromTimeStamp;

            Calendar fromToday = Calendar.getInstance();
            Calendar toToday = Calendar.getInstance();
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

            finalFromTimeStamp = "::" + dateTimeFormat.format(fromToday.getTime());
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so diff is the number of days
            // since Sunday. On a Wednesday (4), diff is 3 and toToday moves back three days to
            // Sunday. The time of day is kept, not reset to midnight.
            int diff = toToday.get(Calendar.DAY_OF_WEEK) - 1;
            // move back to the first day of the week
            toToday.add(Calendar.DAY_OF_WEEK, -diff);
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            finalToTimeStamp = "::" + dateFormat.format(toToday.getTime());
            // The first argument is the start of the week and the second is now, which is the
            // reverse of what the finalTo and finalFrom names suggest.
            mRequestQueue.add(getChallenges(dateFormat.format(toToday.getTime()),
                    dateTimeFormat.format(fromToday.getTime())));
        } else {
            // When offline, this toast and the one in the org lookup below can both appear in a
            // single call.
            AppUtil.showToast(mContext, mContext.getString(R.string.network_error));

        }

        employerSharedpreferences = mContext.getSharedPreferences("employerPref", Context.MODE_PRIVATE);
        // The org lookup runs when the key is missing or empty. Once a non-empty value has been
        // stored, it is never requested again.
        if (employerSharedpreferences.contains("employerUserProperty")) {
            String employerUser = employerSharedpreferences.getString("employerUserProperty", "");
            if (TextUtils.isEmpty(employerUser)) {
                if (AppUtil.isOnline(mContext)) {
                    mRequestQueue.add(getOrgId());
                } else {
                    AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
                }
            }

        } else {
            if (AppUtil.isOnline(mContext)) {
                mRequestQueue.add(getOrgId());
            } else {
                AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
            }
        }

    }

    /**
     * Builds a GET that looks up the logged-in patient's organization and caches the id, the name
     * and a shortened analytics property in employerPref.
     */
    private StringRequest getOrgId() {
        final PatientUserVO patientUserVO = AppUtil.getLoggedPatientVO(mContext);
        final String URL = "https://www.dashboard-api.example/" + TeleConstants.getOrgId()+patientUserVO.getPatientId();
        StringRequest postRequest1 = new StringRequest(
                Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject responseJsonObject = new JSONObject(response);
                            // isNull is true both when "response" is missing and when it is JSON
                            // null.
                            if (!responseJsonObject.isNull("response")) {
                                // Only the exact, case-sensitive text "Success" after trimming
                                // counts. Any other value leaves the stored preferences unchanged.
                                boolean responseStatus = responseJsonObject.getString("response").trim().trim().equals("Success");
                                if (responseStatus) {
                                    // An organizationId of 0 stores nothing, so
                                    // employerUserProperty stays absent and the lookup repeats on
                                    // every getApiCalls.
                                    if(responseJsonObject.getLong("organizationId") != 0){
                                        long organizationId = responseJsonObject.getLong("organizationId");
                                        String orgName = responseJsonObject.getString("orgName");
                                        String employerUserProperty = organizationId+"_"+orgName;
                                        // Keeps at most the first 10 characters. For example,
                                        // 12345 and "Orgname" give "12345_Orgname" (13
                                        // characters), which becomes "12345_Orgn". A value of
                                        // exactly 10 characters is left as it is.
                                        if(employerUserProperty.length()>=10)
                                            employerUserProperty=employerUserProperty.substring(0, Math.min(employerUserProperty.length(), 10));
                                        Bundle bundle = new Bundle();
                                        bundle.putString("organization_Id",employerUserProperty);
                                        BaseLogAnalyticsEvents.createCustomEventWithParams("COMPANY_ORGANIZATION_ID", bundle);
                                        BaseLogAnalyticsEvents.setUserProperty("COMPANY_ORGANIZATION_ID", employerUserProperty);
                                        SharedPreferences.Editor orgPrefEditor = employerSharedpreferences.edit();
                                        orgPrefEditor.putLong("organizationId", organizationId);
                                        orgPrefEditor.putString("orgName", orgName);
                                        orgPrefEditor.putString("employerUserProperty", employerUserProperty);
                                        orgPrefEditor.apply();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        NetworkResponse networkResponse = error.networkResponse;
                        // Only HTTP 503 produces a dialog. Other status codes are ignored. A
                        // failure with no response at all, such as a timeout or no connection,
                        // shows the generic error dialog.
                        if (networkResponse != null) {
                            if (networkResponse.statusCode == 503)
                                AppUtil.showErrorCodeDialog(mContext);
                        } else {
                            AppUtil.showErrorDialog(mContext, error);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The base request headers are handed to AppUtil.addHeadersForApp, and its result
                // is what gets sent.
                Map<String, String> params = super.getHeaders();
                Map<String, String> headers = new HashMap<>();
                headers = AppUtil.addHeadersForApp(mContext, params);
                return headers;
            }
        };

        // 15 second timeout with Volley's default retry count and backoff multiplier.
        postRequest1.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return postRequest1;
    }




    /**
     * Maps a notification tag to a dashboard destination, often by reusing the tile click handler.
     * An unmatched tag does nothing.
     */
    private void notifiactionNavigations(String notificationTag) {
        // The tag is searched as a substring of the whole bracketed list text, for example "[tagA,
        // tagB]". A tag that is only part of an entry therefore matches, and an empty tag matches
        // the first list every time, so it opens diagnostics. A null tag makes contains throw.
        // Checks run top to bottom and the first hit wins, so a tag listed in several arrays goes
        // to the earliest branch.
        if ((Arrays.toString(getResources().getStringArray(R.array.Diagnostics_tags)).contains(notificationTag))) {
            BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_DIAGNOSTICS_CLICKED");
            openLabsTests();
        } else
            /*for near by*/
            if ((Arrays.toString(getResources().getStringArray(R.array.nearBy_dashBoard)).contains(notificationTag))) {
                AppUtil.setFromFCMValue(mContext, false);
                CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
                NearBy("nearBy");
            } else
                /*for book an ambulance*/
                if ((Arrays.toString(getResources().getStringArray(R.array.Book_Ambulance_tags)).contains(notificationTag))) {
                    onClick(tab_book_an_amb);
                } else
                    /*for Community*/
                    if ((Arrays.toString(getResources().getStringArray(R.array.community)).contains(notificationTag))) {
                        onClick(tab_community);
                    } else
                        if ((Arrays.toString(getResources().getStringArray(R.array.care_team)).contains(notificationTag))){
                            openCareTeam();
                        } else
                        /*for bf the module*/
                        if ((Arrays.toString(getResources().getStringArray(R.array.bloody_friends)).contains(notificationTag))) {
                            onClick(tab_bf);
                        } else
                            /*for pill reminders*/
                            if ((Arrays.toString(getResources().getStringArray(R.array.pill_reminder)).contains(notificationTag))) {
                                openPillReminders();
                            } else
                                /*for Insurance to the module*/
                                if ((Arrays.toString(getResources().getStringArray(R.array.insurance_list)).contains(notificationTag))) {
                                    onClick(tab_road_acc_insurances);
                                } else
                                    /*for care giver to the module*/
                                    if ((Arrays.toString(getResources().getStringArray(R.array.care_giver_tags)).contains(notificationTag))) {
                                        onClick(tab_care_giver);
                                    } else
                                        if ((Arrays.toString(getResources().getStringArray(R.array.bosch_device)).contains(notificationTag))){
                                            onClick(tab_g1_bosch);
                                        } else
                                        if ((Arrays.toString(getResources().getStringArray(R.array.follow_topics_tags)).contains(notificationTag))) {
                                            onClick(tab_follow_topics);
                                        } else
                                            if ((Arrays.toString(getResources().getStringArray(R.array.app_Permissions)).contains(notificationTag))) {
                                                onClick(tab_app_permissions);
                                            } else

                                            /*for daily challenges*/
                                            if ((Arrays.toString(getResources().getStringArray(R.array.my_Challenges_tags)).contains(notificationTag))) {
                                                onClick(tab_daily_challenges);
                                            }else

                                            if ((Arrays.toString(getResources().getStringArray(R.array.tele_consult_tags)).contains(notificationTag))) {
                                                openTeleHealth();
                                            }else
                                            if ((Arrays.toString(getResources().getStringArray(R.array.first_aid_videos_tags)).contains(notificationTag))) {
                                                onClick(tab_firtsaid_videos);
                                            }else
                                                if ((Arrays.toString(getResources().getStringArray(R.array.Nutrition_Excercise_Tags)).contains(notificationTag))) {
                                                    openDietExercise();
                                                }else
                                                    if ((Arrays.toString(getResources().getStringArray(R.array.Health_Reminders_Tags)).contains(notificationTag))) {
                                                        onClick(tab_help_center);
                                                    }else
                                                        if ((Arrays.toString(getResources().getStringArray(R.array.notification_tags)).contains(notificationTag))) {
                                                            notificationFragment();
                                                        }else  if("Shop".equalsIgnoreCase(notificationTag)){
                                                            onClick(tab_my_orders);
                                                        }else
                                                            if("Medicine".equalsIgnoreCase(notificationTag)){
                                                                openMedicineOrder();
                                                            }else
                                                                if((Arrays.toString(getResources().getStringArray(R.array.vitals_tags)).contains(notificationTag))){
                                                                    openVitals();
                                                                }



    }
}
