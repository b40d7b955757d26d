/*
 * Lets the user pick a nutrition plan from a web service and subscribe to it, using the diet
 * profile in NutritionUtils.dietInfoMap as the query. onCreate wires the views, starts a Firebase
 * Remote Config fetch for an optional "what's new" text, and, when online, enqueues getPlanList.
 * Its response fills the recommended-plan card and lists the remaining plans. The subscribe button
 * or a list tap posts savePatientNutritionPlan. Confirming the success dialog then runs
 * getCurrentSelectedUsersDietPlans, which caches and stores the active plan and opens
 * ExercisePlans. The progress dialog, the plan list and the list of requests that onDestroy
 * cancels are shared by these steps.
 */
package com.dalrivo.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.dalrivo.NutritionUtils;
import com.dalrivo.adapters.NutritionExercisePlansAdapter;
import com.dalrivo.vo.NutritionDayPlanVO;
import com.dalrivo.vo.NutritionPlanPatientVO;
import com.dalrivo.vo.PlansResponseVO;
import com.dalrivo.vo.PlansVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.zenrazo.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the adapter's click listener so that a tap on a row in the "similar plans" list
 * arrives in onItemClick with that row's position.
 */
public class NutritionPlans extends AppCompatActivity implements NutritionExercisePlansAdapter.OnItemClickListener {

    private TextView recomndedTitle, recomndedTitleSmall, recomndedDecr, whatsnew_tv, similarPlansTv;
    /**
     * Backs the adapter. getPlanList replaces it with an empty list, and a successful response
     * replaces it with the plans other than the recommended one, so adapter positions index
     * straight into it.
     */
    private List<PlansVO> mPlansVOList;
    private RequestQueue mRequestQueue;
    /**
     * Shared by getPlanList and savePatientNutritionPlan. It is created only while null and reset
     * to null on dismiss, so overlapping requests reuse one dialog instead of stacking new ones.
     */
    private ProgressDialog progressDialog = null;
    private Toolbar toolbar;
    /**
     * Sent as the patientId form field when saving a plan. The later plan fetch uses
     * AppUtil.getCurrentSelectedPatientId instead of this field.
     */
    private String patientId = "";
    private NutritionExercisePlansAdapter nutritionExercisePlansAdapter;
    private RecyclerView recyclerView;
    private LinearLayout layoutNoPlans, layoutPlanslist, rootLayout;
    /**
     * Four drawables handed out to the returned plans in turn, as traced in the response handler.
     */
    int[] images = {R.drawable.wl_1, R.drawable.wl_2, R.drawable.wl_3, R.drawable.wl_4};
    private Button btnSubcrb;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Every request built by the three request methods is added here, so onDestroy can cancel
     * whatever is still pending.
     */
    private final List<Request<?>> mActiveRequests = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nutrition_plans_layout);
        BaseLogAnalyticsEvents.createPageEvent(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A builder with no options set, so Remote Config runs with its default settings.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // The XML defaults let getString return a value even when no fetch has succeeded yet.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        similarPlansTv = findViewById(R.id.similarPlansTv);
        rootLayout = findViewById(R.id.root_layout);

        findViewById(R.id.nutritionBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If the lookup throws, the exception is only logged and patientId keeps its empty
        // default.
        try {
            patientId = NutritionUtils.dietInfoMap.get("patientId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Select A Nutrition Plan");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // All requests from this screen go through the app's shared Volley queue.
        mRequestQueue = AppVolley.getRequestQueue();
        btnSubcrb = findViewById(R.id.nutrition_btn_subcrib);
        layoutNoPlans = findViewById(R.id.layoutNoPlans);
        layoutPlanslist = findViewById(R.id.layoutPlansList);
        recomndedTitle = findViewById(R.id.recomndedTitle);
        recomndedTitleSmall = findViewById(R.id.recomndedTitleSmall);
        recomndedDecr = (TextView) findViewById(R.id.recomndedDecr);
        whatsnew_tv = findViewById(R.id.whatsnew_tv);
        fetchRemoteInfoHelp();
        // When offline, no request is made. The no-plans layout and a toast are shown instead, and
        // the refresh menu item can try again later.
        if (AppUtil.isOnline(NutritionPlans.this)) {
            mRequestQueue.add(getPlanList());
        } else {
            layoutPlanslist.setVisibility(View.GONE);
            layoutNoPlans.setVisibility(View.VISIBLE);
            AppUtil.showToast(NutritionPlans.this, getString(R.string.network_error));
        }
        // Runs after the request is enqueued, but Volley delivers responses through the main
        // thread, which is busy in onCreate until it returns. The layout manager is therefore
        // always set before setRecycleViewAdapter can run.
        recylerList();
    }

    /**
     * Prepares the list with a vertical LinearLayoutManager only. The adapter is attached later,
     * once plans arrive.
     */
    private void recylerList() {
        recyclerView = findViewById(R.id.nutrition_recycleview);
        // Tells RecyclerView that changes to the adapter's contents don't change the view's own
        // size, so it can skip some layout passes.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Builds a new adapter over the current mPlansVOList on each successful response. This
     * activity is passed both as the context and as the click listener.
     */
    private void setRecycleViewAdapter() {
        nutritionExercisePlansAdapter = new NutritionExercisePlansAdapter(this, mPlansVOList, this, true);
        recyclerView.setAdapter(nutritionExercisePlansAdapter);
    }


    /**
     * Builds the request but does not enqueue it; callers add it to mRequestQueue. It clears
     * mPlansVOList first, so a tap before the response finds an empty list and is ignored by
     * onItemClick.
     */
    private StringRequest getPlanList() {
        mPlansVOList = new ArrayList<>();
        String url = null;
        {
            if (progressDialog == null) {
                progressDialog = CommonUtils.showProgressDialog(this);
            }
            try {
                // URLEncoder escapes each value for a query string. For example, a goal of "weight
                // loss" is sent as goal=weight+loss. The map keys "BMI" and "health" go out as the
                // parameters bmi and healthInfo.
                url = "https://nutrition.example/patientNutritionWebservices/getDefaultPlans" + "?" + "age=" + URLEncoder.encode("" + NutritionUtils.dietInfoMap.get("age"), "UTF-8") +
                        "&" + "foodType" + "=" + URLEncoder.encode("" + NutritionUtils.dietInfoMap.get("foodType"), "UTF-8") +
                        "&" + "goal" + "=" + URLEncoder.encode("" + NutritionUtils.dietInfoMap.get("goal"), "UTF-8") +
                        "&" + "bmi=" + URLEncoder.encode("" + NutritionUtils.dietInfoMap.get("BMI"), "UTF-8") + "&" +
                        "healthInfo" + "=" + URLEncoder.encode("" + NutritionUtils.dietInfoMap.get("health"), "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        Log.d("Webservice:Plans Nutrition:url ", url);

        StringRequest dageRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("DATA::::", "RESPONSE:::::Plans Nutrition" + response);
                        try {
                            // The dialog is dismissed before parsing, so it closes even if the
                            // JSON turns out to be unusable.
                            dismissProgressDialog();
                            if (response != null) {
                                PlansResponseVO plansResponseVO = new Gson().fromJson(response, PlansResponseVO.class);
                                // A code of 0 together with a non-null plan list counts as
                                // success. Any other code, or a missing list, shows the no-plans
                                // layout.
                                if (plansResponseVO != null && plansResponseVO.getCode() == 0 && plansResponseVO.getNutritionPlans() != null) {
                                    layoutPlanslist.setVisibility(View.VISIBLE);
                                    layoutNoPlans.setVisibility(View.GONE);
                                    ArrayList<PlansVO> plans = plansResponseVO.getNutritionPlans();
                                    // Stays -1 when no plan matches the recommended id. In that
                                    // case nothing is removed from the list below.
                                    int index = -1;
                                    int imageIndex = 0;
                                    for (int i = 0; i < plans.size(); i++) {
                                        PlansVO temp = plans.get(i);
                                        // The first four plans get images 0 to 3 in order. Later
                                        // plans cycle through the same four images. For example,
                                        // six plans get images 0, 1, 2, 3, 0, 1.
                                        if (i < images.length) {
                                            temp.setImage(images[imageIndex]);
                                            imageIndex = imageIndex + 1;
                                        } else {
                                            temp.setImage(images[i % images.length]);
                                            imageIndex = 0;
                                        }
                                        plans.set(i, temp);
                                        // A matching plan fills the recommended title, description
                                        // and subscribe button. If several plans match, each one
                                        // overwrites the last, so the final match wins.
                                        if (temp.getPlanId() == plansResponseVO.getRecommendedPlanId()) {
                                            index = i;
                                            recomndedTitle.setText(temp.getPlanName());
                                            recomndedDecr.setText(temp.getDescription());
                                            // The listener captures this plan, so the subscribe
                                            // button always saves the recommended plan's id rather
                                            // than a list selection.
                                            btnSubcrb.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Log.e("plans name", temp.getPlanName());
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("plans_name",temp.getPlanName());
                                                    // Records the chosen plan's name under the
                                                    // recommended-plan analytics event before any
                                                    // network check.
                                                    BaseLogAnalyticsEvents.createCustomEventWithParams("NF_RECOMMENED_DIET_PLAN_SELECTED",bundle);
                                                    if (AppUtil.isOnline(NutritionPlans.this)) {
                                                        mRequestQueue.add(savePatientNutritionPlan(temp.getPlanId()));
                                                    } else {
                                                        AppUtil.showToast(NutritionPlans.this, getString(R.string.network_error));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    // Takes the recommended plan out of the list so it appears
                                    // only on the card. For example, five plans with the
                                    // recommended one at index 2 leave four rows, and the header
                                    // is shown. One plan that is itself recommended leaves an
                                    // empty list, and the header is hidden.
                                    try {
                                        if (index != -1) {
                                            // index is an int, so this removes by position, not by
                                            // object.
                                            plans.remove(index);
                                        }
                                        if (plans.size() > 0) {
                                            similarPlansTv.setVisibility(View.VISIBLE);
                                        } else {
                                            similarPlansTv.setVisibility(View.GONE);
                                        }
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    plansResponseVO.setNutritionPlans(plans);
                                    // The trimmed list becomes mPlansVOList, which keeps
                                    // onItemClick's positions in line with the rows shown.
                                    mPlansVOList = plansResponseVO.getNutritionPlans();
                                    setRecycleViewAdapter();
                                } else {
                                    layoutPlanslist.setVisibility(View.GONE);
                                    layoutNoPlans.setVisibility(View.VISIBLE);
                                }
                            } else {
                                layoutPlanslist.setVisibility(View.GONE);
                                layoutNoPlans.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            layoutPlanslist.setVisibility(View.GONE);
                            layoutNoPlans.setVisibility(View.VISIBLE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                layoutPlanslist.setVisibility(View.GONE);
                layoutNoPlans.setVisibility(View.VISIBLE);
                Log.e("DATA::::", "RESPONSE:::::Plans Nutrition" + error.getMessage());
                dismissProgressDialog();
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    if (response.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(NutritionPlans.this);

                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(NutritionPlans.this, headers);
            }
        };
        // 30-second timeout with zero retries, so a slow server produces a single error after 30 s
        // and the GET is not resent. The backoff multiplier only matters for retries, so it has no
        // effect here.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        dageRequest.setRetryPolicy(retryPolicy);
        // The shared tag groups this request with the save request, so both can be cancelled
        // together by tag.
        dageRequest.setTag("cancelVolleyRequest");
        mActiveRequests.add(dageRequest);
        return dageRequest;
    }

    /**
     * Skipped while the activity is finishing. Otherwise it closes the dialog and clears the
     * field, so the next request creates a fresh one.
     */
    private void dismissProgressDialog() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * position is a row in mPlansVOList, which never holds the recommended plan. The size check
     * ignores taps while the list is empty between a refresh and its response.
     */
    @Override
    public void onItemClick(int position) {
        if (mPlansVOList.size() > 0) {
            PlansVO temp = mPlansVOList.get(position);
            Bundle params = new Bundle();
            params.putString("plans_name",temp.getPlanName());
            // Logs the list selection under a different event name than the recommended-plan
            // button uses.
            BaseLogAnalyticsEvents.createCustomEventWithParams("NF_DIET_PLAN_SELECTED",params);

            if (AppUtil.isOnline(NutritionPlans.this)) {
                mRequestQueue.add(savePatientNutritionPlan(temp.getPlanId()));
            } else {
                AppUtil.showToast(NutritionPlans.this, getString(R.string.network_error));
            }
        }

    }

    /**
     * Posts the chosen plan id as form fields. A positive id in the reply shows a congratulations
     * alert, and tapping it chains into getCurrentSelectedUsersDietPlans. planId is final so
     * getParams can read it when Volley builds the body.
     */
    private StringRequest savePatientNutritionPlan(final int planId) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }
        String url = "https://nutrition.example/patientNutritionWebservices/savePatientPlan";
        Log.d("savePatientNutritionPlan:url ", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("savePatientNutritionPlan", "RESPONSE:::::" + response);
                        try {
                            dismissProgressDialog();

                            if (response != null) {
                                NutritionPlanPatientCollection vo = new Gson().fromJson(response, NutritionPlanPatientCollection.class);
                                // A zero or negative id shows no message, and the flow stops here.
                                // Parse failures are caught and only logged.
                                if (vo.getId() > 0) {
                                    String message = getString(R.string.text_congratulations_you_subscribe_plans);
                                    // Tapping this alert is the only path that fetches, stores and
                                    // moves on to the exercise screen.
                                    AppUtil.showAlertDialog(NutritionPlans.this, message, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mRequestQueue.add(getCurrentSelectedUsersDietPlans());
                                        }
                                    });
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("DATA::::", "RESPONSE:::::Plans Nutrition" + error.getMessage());
                dismissProgressDialog();
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    if (response.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(NutritionPlans.this);

                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);

                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(planId));
                params.put("patientId", patientId);
                Log.e("params - ", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(NutritionPlans.this, headers);
            }
        };
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        stringRequest.setTag("cancelVolleyRequest");
        mActiveRequests.add(stringRequest);
        return stringRequest;
    }

    /**
     * Clears the nutrition-subscribed flag and goes to UserDetailsConfirmationActivity. finish()
     * keeps this screen out of the back stack.
     */
    public void onClickTakeText(View view) {
        AppUtil.setNutritionSubcrb(false);
        startActivity(new Intent(NutritionPlans.this, UserDetailsConfirmationActivity.class));
        finish();
    }

    /**
     * Fetches the patient's saved plans for the patient id held by AppUtil. It stores the newest
     * plan locally when that plan is active now, then moves on to ExercisePlans. Unlike the other
     * two requests, this one has no tag.
     */
    private StringRequest getCurrentSelectedUsersDietPlans() {
        String url = "https://nutrition.example/patientNutritionWebservices/getPatientPlans?patientId=" + AppUtil.getCurrentSelectedPatientId(getApplicationContext());
        Log.d("NutritionPlans", "getPatientPlans url : " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("NutritionPlans", "getPatientPlans response : " + response);
                // The raw body is cached in shared preferences before any parsing, even when it
                // later fails to parse or reports a nonzero code.
                CommonUtils.getSP(getApplicationContext()).edit().putString("getPatientPlans", response).apply();

                if (response != null) {
                    try {
                        final ResponseVO responseVO = new Gson().fromJson(response, ResponseVO.class);
                        if ((responseVO.getCode() == 0) && (responseVO.getPatientPlans() != null)) {
                            if (responseVO.getPatientPlans().size() > 0) {
                                Log.e("NutritionPlans", "size : " + responseVO.getPatientPlans().size());

                                // newest version first
                                Collections.sort(responseVO.getPatientPlans(), new Comparator<NutritionPlanPatientVO>() {
                                    @Override
                                    public int compare(NutritionPlanPatientVO nutritionPlanPatientVO, NutritionPlanPatientVO t1) {
                                        if (nutritionPlanPatientVO.getVersion() != null && t1.getVersion() != null) {
                                            // The arguments are reversed to give descending order.
                                            // A plan with a null version sorts after versioned
                                            // plans and compares as equal to other unversioned
                                            // ones. Collections.sort is stable, so such plans keep
                                            // their relative order.
                                            return (t1.getVersion().compareTo(nutritionPlanPatientVO.getVersion()));
                                        } else if (nutritionPlanPatientVO.getVersion() != null) {
                                            return -1;
                                        } else if (t1.getVersion() != null) {
                                            return 1;
                                        } else {
                                            return 0;
                                        }
                                    }

                                });

                                // Only the first plan after sorting, the highest version, is
                                // checked. It is stored only when now is strictly after its start
                                // and strictly before its end. For example, a plan from Monday to
                                // Sunday checked on Wednesday is stored, but a check at exactly
                                // the start time is not, because after() is false for equal times.
                                if (Calendar.getInstance().getTime().after(responseVO.getPatientPlans().get(0).getStartDate()) &&
                                        Calendar.getInstance().getTime().before(responseVO.getPatientPlans().get(0).getEndDate())) {

                                    NutritionPlanPatientVO activePlan = responseVO.getPatientPlans().get(0);

                                    // Writes the plan row first, then each day plan and its food
                                    // entries, all keyed by the active plan's patient and plan
                                    // ids.
                                    DatabaseHandler databaseHandler = DatabaseHandler.dbInit(getApplicationContext());
                                    databaseHandler.insertUsersNutritionPlan(activePlan, activePlan.getPlanForWeek());
                                    // Day plans are written in the order the map iterates its
                                    // entries.
                                    for (Map.Entry<String, NutritionDayPlanVO> mapCurrent : activePlan.getDayPlans().entrySet()) {
                                        databaseHandler.insertUsersDayPlan(mapCurrent.getValue(), activePlan.getPatientId(), activePlan.getPlanId());
                                        databaseHandler.insertUsersFood(activePlan.getPlanId(), mapCurrent.getValue().getDayPlanId(), mapCurrent.getValue().getNutritionTimePlanVOs(), activePlan.getPatientId());
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached for every successful HTTP response, whether or not a plan was parsed or
                // stored, so the user always moves on.
                navigateToNextScreen();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the user stays here with a snackbar and nothing is stored or
                // cached.
                Utils.SnackBarMsg(rootLayout,"Failed to subscribe.Please try again",NutritionPlans.this);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        // 20-second timeout with one retry. With the default multiplier of 1, the retry waits 20 +
        // 20 × 1 = 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mActiveRequests.add(stringRequest);
        return stringRequest;
    }


    /**
     * Sets the subscribed flag and opens ExercisePlans. This activity is not finished, so back
     * navigation returns to it.
     */
    private void navigateToNextScreen() {
        AppUtil.setNutritionSubcrb(true);
        Intent intent = new Intent(NutritionPlans.this, ExercisePlans.class);

        startActivity(intent);
    }


    /**
     * A cache expiration of 0 asks for fresh values on every call. Registering the listener with
     * this activity makes Play services drop it when the activity stops.
     */
    private void fetchRemoteInfoHelp() {
        Log.d("In", "fetchRemoteInfoHelp");
        long cacheExpiration = 0;
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onComplete(Task<Void> task) {
                        // On a failed fetch, the read below still returns the last activated value
                        // or the XML default.
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");
                            // The fetched values are activated before the getString below.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        String sigCal = mFirebaseRemoteConfig.getString("diet_plans_listing_whatsnew");
                        Log.e("diet_plans_listing_whatsnew", sigCal);
                        if (!TextUtils.isEmpty(sigCal)) {
                            if (sigCal.length() > 0) {
                                // Turns each literal backslash-n pair into a real line break. For
                                // example, the stored text A\nB is shown on two lines.
                                String data = sigCal.replace("\\n", "\n");
                                // The text view is shown only when the value is non-empty;
                                // otherwise it keeps the visibility set in the layout.
                                whatsnew_tv.setVisibility(View.VISIBLE);
                                whatsnew_tv.setText(data);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        for (Request<?> request : mActiveRequests) {
            request.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the refresh action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        // Refresh repeats the same online check and plan request as onCreate. getPlanList reuses a
        // dialog that is already showing.
        if (menuItemId == R.id.refresh_action) {
            if (AppUtil.isOnline(NutritionPlans.this)) {
                mRequestQueue.add(getPlanList());
            } else {
                layoutPlanslist.setVisibility(View.GONE);
                layoutNoPlans.setVisibility(View.VISIBLE);
                AppUtil.showToast(NutritionPlans.this, getString(R.string.network_error));
            }
        }
        // Every item, refresh included, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
