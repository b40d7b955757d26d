/*
 * Shows the terms screen and records the accept or reject choice in shared preferences. Accepting
 * is the only path from here to the dashboard, and rejecting clears the user's details and returns
 * to the login chooser. On creation it also starts three independent background jobs. A Remote
 * Config fetch stores the dashboard type; on a first launch, Volley requests log group-membership
 * analytics and subscribe the device to Firebase Messaging topics; and a Play install referrer
 * lookup parses UTM parameters and may post them to the server. All network calls go through the
 * shared request queue obtained in onCreate and carry app headers from AppUtil.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torbedex.VO.PatientOrgGroupVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the accept and reject rows; referrerClient is the only
 * resource released in onDestroy.
 */
public class ActivityTermsAndConditions extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded for the selected profile in onCreate and left null if that lookup throws.
     */
    private UserInfoVO userInfoVO;
    private DatabaseHandler mDatabaseHandler;
    private RequestQueue mRequestQueue;
    /**
     * Selected patient id, read once in onCreate; it stays 0 if that read throws, and 0 stops the
     * topic-list request from being queued.
     */
    private long profileId;


    /**
     * Each pattern matches its key only at the start of the query or right after an ampersand, so
     * a key like xutm_source is not picked up; group 2 captures the raw value up to the next
     * ampersand, hash or end. A value containing an equals sign breaks the match, because the
     * value group stops there and the closing group then fails, so find returns null for it.
     */
    private final Pattern UTM_SOURCE_PATTERN = Pattern.compile("(^|&)utm_source=([^&#=]*)([#&]|$)");
    private final Pattern UTM_MEDIUM_PATTERN = Pattern.compile("(^|&)utm_medium=([^&#=]*)([#&]|$)");
    private final Pattern UTM_CAMPAIGN_PATTERN = Pattern.compile("(^|&)utm_campaign=([^&#=]*)([#&]|$)");
    private final Pattern UTM_CONTENT_PATTERN = Pattern.compile("(^|&)utm_content=([^&#=]*)([#&]|$)");
    private final Pattern UTM_TERM_PATTERN = Pattern.compile("(^|&)utm_term=([^&#=]*)([#&]|$)");

    /**
     * Topic names from the latest topic-list response; both request builders replace it with a new
     * empty list, so it only holds names gathered after the most recent build.
     */
    private ArrayList<String> subscriptionTopicsList;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditons);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_activity_activity_terms_and_conditons);
        toolbar.setNavigationIcon(R.drawable.back_grey);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        setSupportActionBar(toolbar);
        // The navigation arrow opens the exit dialog via onBackPressed instead of closing the
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mRequestQueue = AppVolley.getRequestQueue();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Defaults are loaded from XML before the fetch starts, so getString in the fetch callback
        // has a fallback even if nothing was ever activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchRemoteInfoHelp();


        mDatabaseHandler = DatabaseHandler.dbInit(this);
        // Marks the terms screen as showing; accepting clears this flag and sets TERMS_CONDITIONS,
        // while rejecting or exiting leaves it set.
        CommonUtils.getSP(this).edit().putBoolean("TERMS_CONDITIONS_ON_SCREEN", true).apply();

        // If reading the selected patient id throws, profileId keeps its default 0. If only the
        // database lookup throws, profileId is already set but userInfoVO stays null. Either way
        // the screen keeps loading.
        try {
            profileId = AppUtil.getCurrentSelectedPatientId(this);
            userInfoVO = mDatabaseHandler.getUserInfo(profileId);
            userInfoVO.getPreferredOrgBranchId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final LinearLayout tv_accept = (LinearLayout) findViewById(R.id.tv_accept);
        final LinearLayout tv_reject = (LinearLayout) findViewById(R.id.tv_reject);
        TextView tvReject = (TextView) findViewById(R.id.tvReject);
        TextView tvAccept = (TextView) findViewById(R.id.tvAccept);

        tv_reject.setOnClickListener(this);
        tv_accept.setOnClickListener(this);


        // Runs only on a first launch with a connection. The flag is cleared only after the group
        // request is queued, so an offline first launch leaves it set and the requests are tried
        // the next time this code runs.
        if (AppUtil.getLunchFirstTime()) {
            if (AppUtil.isOnline(getApplicationContext())) {
                mRequestQueue.add(getPatientGroupsList());
                AppUtil.setLunchFirstTime(false);
                // The topic-list request is added from a background thread; Volley's queue accepts
                // additions from any thread, and the check keeps a patient id of 0 from being
                // sent.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (profileId!=0) {
                            mRequestQueue.add(getSubscriptionList());
                        }
                    }
                });
            }
        }
        // The referrer client connects on every creation, not only on first launch, and is
        // released in onDestroy; the setup callback can arrive after onCreate has returned.
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                com.torbedex.utils.Log.e("responseCode", String.valueOf(responseCode));
                // Only OK is acted on; the two failure codes and any other code end here with
                // nothing but the responseCode log above.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            if (referrerClient != null) {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                String referrerUrl = response.getInstallReferrer();
                                // Turns true only when utm_content or utm_term is present; source,
                                // medium or campaign alone are logged as analytics events but
                                // never posted.
                                boolean isfromsource = false;
                                // The whole raw referrer string becomes part of an analytics event
                                // name, before any parsing.
                                BaseLogAnalyticsEvents.createCustomEvent(ActivityTermsAndConditions.this,"referrer_"+ referrerUrl);
                                // Becomes the form body of the tracking POST. source,
                                // sourceProfileId and sourceUserId are present only when their
                                // values were found, while deepLink is always added.
                                HashMap<String,String>params =  new HashMap<>();
                                // Collects the two formatted timestamps and every UTM value found,
                                // and is sent as one JSON string under deepLink.
                                JSONObject deepLinkUtms = new JSONObject();
                                // referrer_click_time: Click time on the google play store.
                                // install_begin_time: Install start time.
                                // Both timestamps are given in seconds, getDate expects milliseconds.

                                try {
                                    deepLinkUtms.put("referrerClickTime",
                                            "" + getDate(response.getReferrerClickTimestampSeconds() * 1000L));
                                    deepLinkUtms.put("appInstallTime",
                                            "" + getDate(response.getInstallBeginTimestampSeconds() * 1000L));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // utm_source=1234&utm_medium=cpc&utm_term=ract&utm_content=social&utm_campaign=promo
                                Matcher matcher = UTM_SOURCE_PATTERN.matcher(referrerUrl);
                                // Traced through the sample query above, group 2 yields 1234 for
                                // source here, then cpc for medium, promo for campaign, social for
                                // content and ract for term.
                                String utm_source_value = find(matcher);
                                if (utm_source_value != null) {
                                    // Only source is copied into params; medium and campaign reach
                                    // the server solely inside deepLink.
                                    params.put("source", utm_source_value);
                                    BaseLogAnalyticsEvents.createCustomEvent(ActivityTermsAndConditions.this,"utm_source_"+ utm_source_value);

                                    try {
                                        deepLinkUtms.put("utm_source", utm_source_value);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                matcher = UTM_MEDIUM_PATTERN.matcher(referrerUrl);
                                String utm_medium_value = find(matcher);
                                if (utm_medium_value != null) {
                                    try {
                                        deepLinkUtms.put("utm_medium", utm_medium_value);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    BaseLogAnalyticsEvents.createCustomEvent(ActivityTermsAndConditions.this,"utm_medium_"+ utm_medium_value);
                                }

                                matcher = UTM_CAMPAIGN_PATTERN.matcher(referrerUrl);
                                String utm_campaign_value = find(matcher);
                                if (utm_campaign_value != null) {
                                    try {
                                        deepLinkUtms.put("utm_campaign", utm_campaign_value);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    BaseLogAnalyticsEvents.createCustomEvent(ActivityTermsAndConditions.this,"utm_campaign_"+ utm_campaign_value);

                                }

                                matcher = UTM_CONTENT_PATTERN.matcher(referrerUrl);
                                String utm_content_value = find(matcher);

                                if (utm_content_value != null) {
                                    // utm_content is sent as sourceProfileId, and utm_term below
                                    // as sourceUserId.
                                    isfromsource = true;
                                    try {
                                        deepLinkUtms.put("utm_content", utm_content_value);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    params.put("sourceProfileId", utm_content_value);
                                    BaseLogAnalyticsEvents.createCustomEvent(ActivityTermsAndConditions.this,"utm_content_"+ utm_content_value);

                                }

                                matcher = UTM_TERM_PATTERN.matcher(referrerUrl);
                                String utm_term_value = find(matcher);

                                if (utm_term_value != null) {
                                    isfromsource = true;
                                    try {
                                        deepLinkUtms.put("utm_term", utm_term_value);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    params.put("sourceUserId", utm_term_value);
                                    BaseLogAnalyticsEvents.createCustomEvent(ActivityTermsAndConditions.this,"utm_term_"+ utm_term_value);

                                }
                                // Added unconditionally, so even with no UTM values deepLink holds
                                // the two timestamps.
                                params.put("deepLink", "" + deepLinkUtms.toString());
                                com.torbedex.utils.Log.e("isfromsource - ", String.valueOf(isfromsource));
                                com.torbedex.utils.Log.e("params - ", String.valueOf(params));
                                // The outcome of this post is only logged, so a failure is not
                                // retried beyond the Volley retry policy set on the request.
                                if(isfromsource) {
                                    mRequestQueue.add(saveUserRegistrationSourceTrackingDetails(params));
                                }
                            }
                        } catch (RemoteException e) {
                            // getInstallReferrer throws RemoteException if the Play service call
                            // fails; the trace is printed and the referrer is not used for this
                            // creation.
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection could not be established
                        break;
                }
            }

            // A dropped connection is ignored; a new attempt happens only when the activity is
            // created again.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }



    /**
     * Created in onCreate and null-checked before use in the referrer callback and in onDestroy.
     */
    InstallReferrerClient referrerClient;
    /**
     * Returns the URL-decoded value of the first match, or null when the key is absent or decoding
     * fails. URLDecoder turns plus signs into spaces and percent escapes into characters, so
     * summer%20sale or summer+sale both yield summer sale; a broken escape such as a lone percent
     * sign throws IllegalArgumentException and yields null. Only the first occurrence counts
     * because find is called once per matcher.
     */
    private String find(Matcher matcher) {
        String res = null;
        if (matcher.find()) {
            res = matcher.group(2);
            if (res != null) {
                try {
                    res = URLDecoder.decode(res, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("MixpanelAPI.InstRfrRcvr", "Could not decode a parameter into UTF-8");
                    res = null;
                } catch (IllegalArgumentException e) {
                    Log.e("MixpanelAPI.InstRfrRcvr", "Could not decode a parameter into UTF-8");
                    res = null;
                }
            }
        }

        return res;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        // Any other view id falls through with no action.
        switch (v.getId()) {
            case R.id.tv_reject:

                // Logged as soon as the dialog opens, before confirmation, so rejections later
                // cancelled with No are counted too.
                BaseLogAnalyticsEvents.createCustomEvent(this, "T_AND_C_REJECTED");

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTermsAndConditions.this);
                builder.setMessage(R.string.dialog_msg_tnc_reject);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // User details are deleted before the login chooser starts; the clear-task
                        // flag then removes this screen and everything beneath it, so back cannot
                        // return here.
                        AppUtil.deleteUserDetails(getApplicationContext());
                        Intent intentLogin = new Intent(ActivityTermsAndConditions.this, LoginChooseActivity.class);
                        intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentLogin);
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

                break;
            case R.id.tv_accept:
                // Two separate preference edits; TERMS_CONDITIONS true together with the on-screen
                // flag false marks the terms as accepted.
                CommonUtils.getSP(this).edit().putBoolean("TERMS_CONDITIONS", true).apply();
                CommonUtils.getSP(this).edit().putBoolean("TERMS_CONDITIONS_ON_SCREEN", false).apply();

                BaseLogAnalyticsEvents.createCustomEvent(this, "T_AND_C_ACCEPTED");

                Intent dashboard = new Intent(this, G1DashBoardActivity.class);
                // Clearing the task drops this screen, so back from the dashboard cannot reach the
                // terms again.
                dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dashboard);

                break;
        }
    }

    /**
     * Builds but does not queue a form POST of the referrer parameters; the caller adds it to the
     * queue. The response and any error are only logged.
     */
    private StringRequest saveUserRegistrationSourceTrackingDetails(final Map<String, String> params) {

        subscriptionTopicsList = new ArrayList<>();
        String url = "https://www.service.example/v1.0/saveUserRegistrationSourceTrackingDetails";
        com.torbedex.utils.Log.d("saveUserRegistrationSourceTrackingDetails::url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.d("ActivityTermsAndConditions", "saveUserRegistrationSourceTrackingDetails response : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.e("ActivityTermsAndConditions", "Error" + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                com.torbedex.utils.Log.e("DATA:::", "PARAMS:::" + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

        };
        // First timeout 3 seconds, 2 retries, multiplier 2. Volley grows the timeout by itself
        // times the multiplier on each retry, so the three attempts wait about 3, 9 and 27
        // seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 2, 2.0f));
        return stringRequest;
    }


    /**
     * Builds a GET for the selected patient's topics with status=1 and, on success, subscribes
     * this device to each topic name through Firebase Messaging. profileId is read when the URL is
     * built, so it must already be set; onCreate builds this only when profileId is not 0.
     */
    private StringRequest getSubscriptionList() {

        subscriptionTopicsList = new ArrayList<>();
        String url = "https://www.service.example/rest/FirebaseSubscribedTopics/subscribedTopicsList?patientId=" + profileId + "&status=1";
        com.torbedex.utils.Log.d("saveGCMInfo::url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.d("ActivityTermsAndConditions", "Subscription Topics list response : " + response);
                // When there are no topics the server answers with that plain sentence instead of
                // JSON, and it is skipped; any other non-JSON text fails in JSONArray and its
                // trace is printed.
                if (response != null && !response.equals("Firebase subscribed Topics List not available")) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // Entries without a topic object or a topicName are skipped. A
                        // JSONException, for example a topic that is not an object, stops the loop
                        // and also skips every subscription, even for names already collected.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.has("topic")) {
                                JSONObject topicObj = jsonObject.getJSONObject("topic");
                                if (topicObj.has("topicName")) {
                                    String topicStr = AppUtil.getJsonString(topicObj, "topicName");
                                    subscriptionTopicsList.add(topicStr);
                                    com.torbedex.utils.Log.d("ActivityTermsAndConditions", subscriptionTopicsList.size() + "");
                                }
                            }
                        }

                        if (subscriptionTopicsList.size() > 0) {
                            // Subscribing to required topics
                            for (int i = 0; i < subscriptionTopicsList.size(); i++) {
                                // Each topic is subscribed separately and its result is only
                                // logged, so one failure does not affect the others and nothing is
                                // retried here.
                                FirebaseMessaging.getInstance().subscribeToTopic(subscriptionTopicsList.get(i))
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                String msg = "Success";
                                                if (!task.isSuccessful()) {
                                                    msg = "Failed";
                                                }
                                                com.torbedex.utils.Log.d("ActivityTermsAndConditions", msg);
                                            }
                                        });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.e("ActivityTermsAndConditions", "Error" + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

        };
        // Same policy as the tracking POST, with attempts timing out after about 3, 9 and 27
        // seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 2, 2.0f));
        return stringRequest;
    }


    /**
     * Builds a GET for the first page of the selected patient's groups, up to 20 from offset 0,
     * and logs one analytics event for each group whose name matches a stored group name. The
     * patient id is read again here rather than taken from profileId.
     */
    private StringRequest getPatientGroupsList() {

        long patientIdVal = AppUtil.getCurrentSelectedPatientId(getApplicationContext());
        String url = "https://www.service.example/rest/orgPatientGroup/getPatientGroupsList?patientId=" + patientIdVal + "&max=20&offset=0";
        com.torbedex.utils.Log.d("ActivityTermsAndConditions", "getPatientGroupsList url : " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.e("ActivityTermsAndConditions", "getPatientGroupsList response : " + response);
                if (response != null) {
                    Gson gson = new Gson();
                    PatientOrgGroupVO patientOrgVOS;
                    try {
                        // Malformed JSON ends handling here; a body that Gson parses to null skips
                        // the checks below.
                        patientOrgVOS = gson.fromJson(response, PatientOrgGroupVO.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (patientOrgVOS != null) {
                        int statusCode = patientOrgVOS.getCode();
                        // A code of 0 is treated as success; any other code ignores the group
                        // list.
                        if (statusCode == 0) {

                            // Matching is a case-insensitive substring test in one direction: the
                            // group name must appear inside the stored name. With a stored value
                            // of Gold Plan Members and a group named gold plan, the lowered stored
                            // name contains gold plan, so an event named GOLD PLAN_SUBSCRIBED is
                            // logged; a group named platinum is skipped.
                            String bosch_purchage_group_name = CommonUtils.getSP(ActivityTermsAndConditions.this.getApplicationContext()).getString("bosch_purchage_group_name", "");
                            Log.e("ActivityTermsAndConditions", "bosch_purchage_group_name" + bosch_purchage_group_name);

                            for (int i = 0; i < patientOrgVOS.getOrgPatientGroupVOS().size(); i++) {
                                if (bosch_purchage_group_name.toLowerCase().contains(patientOrgVOS.getOrgPatientGroupVOS().get(i).getGroupName().toLowerCase())) {
                                    Log.e("ActivityTermsAndConditions", "getGroupName : " + patientOrgVOS.getOrgPatientGroupVOS().get(i).getGroupName());

                                    // Every value goes through String.valueOf, so any null value
                                    // is sent as the text null instead of being dropped.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("group_id", String.valueOf(patientOrgVOS.getOrgPatientGroupVOS().get(i).getGroupId()));
                                    bundle.putString("group_name", String.valueOf(patientOrgVOS.getOrgPatientGroupVOS().get(i).getGroupName()));
                                    bundle.putString("org_id", String.valueOf(patientOrgVOS.getOrgPatientGroupVOS().get(i).getOrgId()));
                                    bundle.putString("org_name", String.valueOf(patientOrgVOS.getOrgPatientGroupVOS().get(i).getOrgName()));
                                    bundle.putString("org_type", String.valueOf(patientOrgVOS.getOrgPatientGroupVOS().get(i).getOrgType()));
                                    BaseLogAnalyticsEvents.createCustomEventWithParams(patientOrgVOS.getOrgPatientGroupVOS().get(i).getGroupName().toUpperCase() + "_SUBSCRIBED", bundle);
                                }
                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d("ActivityTermsAndConditions", "getPatientGroupsList Json response : " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

        };

        // 20 second timeout with Volley's default of one retry and multiplier 1, so the retry
        // waits about 40 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Back asks whether to exit the app instead of returning to an earlier screen; the toolbar
     * arrow routes here too.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        // Ends the referrer connection so the service binding does not outlive the activity.
        if (referrerClient != null) {
            referrerClient.endConnection();
        }
        super.onDestroy();
    }

    private void showExitDialog() {
        // Not cancelable, so touching outside the dialog or pressing back does not close it; only
        // Yes or No does.
        new AlertDialog.Builder(this).setMessage(getString(R.string.exit_app_dialog_msg)).setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // finishAffinity closes this activity and the ones below it in the same
                        // task; on API 16 and below only this activity finishes.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            finishAffinity();// to destroy all the activities.
                        } else {
                            finish();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * Fetches Remote Config and copies dashboard_type into shared preferences. The listener is
     * bound to this activity, so the Tasks library drops it when the activity stops, and a fetch
     * that completes after that writes nothing.
     */
    private void fetchRemoteInfoHelp() {
        com.torbedex.utils.Log.d("In", "fetchRemoteInfoHelp");
        // An expiry of 0 asks the server for fresh values instead of using the cache. getString
        // below reads only activated values, so a successful fetch is activated before the read.
        // After a failed fetch the stored dashboard_type may come from the XML defaults or an
        // earlier activation. It is written even when the fetch fails.
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    com.torbedex.utils.Log.d("fetch", "fetch:successful");
                    mFirebaseRemoteConfig.activateFetched();
                }
                String dashboardType = mFirebaseRemoteConfig.getString("dashboard_type");
                CommonUtils.getSP(ActivityTermsAndConditions.this).edit().putString("dashboard_type", dashboardType).apply();
                com.torbedex.utils.Log.e("dashboard_type", dashboardType);
            }
        });
    }

    /**
     * Formats epoch milliseconds in the device's default time zone and locale as day, short month
     * name, year, time with milliseconds and a numeric zone offset such as +0530. Callers here
     * pass whole seconds times 1000, so the millisecond field always shows 000. A new formatter is
     * built on each call, so concurrent calls share no formatter state.
     */
    public static String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS Z");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

}
