/*
 * Shows a list of suggested exercise plans with one recommended plan in a header card, and saves
 * the plan the patient picks. On start it asks the plans service for default plans, filling the
 * query from the shared dietInfoMap, and reads a "what's new" text from Firebase Remote Config.
 * Once a plan is saved and the user confirms the dialog, it loads the patient's plans and stores
 * the newest current one in the local database. It then opens NutritionPlansActivity. Each Volley
 * request built here is kept in mActiveRequests so that onDestroy can cancel it, and all callbacks
 * run on the main thread.
 */
package com.dalrivo.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalrivo.NutritionUtils;
import com.dalrivo.adapters.NutritionExercisePlansAdapter;
import com.dalrivo.vo.ExerciseDayPlanVO;
import com.dalrivo.vo.ExercisePlanPatientCollectionVO;
import com.dalrivo.vo.PlansResponseVO;
import com.dalrivo.vo.PlansVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExercisePlans extends AppCompatActivity implements NutritionExercisePlansAdapter.OnItemClickListener {
    /**
     * Set once in recylerList during onCreate, before any plan response can arrive;
     * setRecycleViewAdapter relies on it being non-null.
     */
    private RecyclerView recyclerView;
    /**
     * These two layouts are always toggled as a pair, one VISIBLE and the other GONE, so exactly
     * one of "no plans" and "plan list" shows.
     */
    private LinearLayout layoutNoPlans, layoutPlanslist;
    /**
     * Read from dietInfoMap in onCreate; it is sent as the patientId form field when saving a plan
     * and passed on as an extra to NutritionPlansActivity.
     */
    private String patientId;
    private TextView recomndedTitle, recomndedTitleSmall, recomndedDecr, exerciseTitleTv,whatsnew_tv;
    private Button btnSubcrb;
    private NutritionExercisePlansAdapter nutritionExercisePlansAdapter;
    /**
     * Holds the plans shown in the list, without the recommended plan; onItemClick indexes into it
     * by adapter position, so it must stay in step with the list given to the adapter.
     */
    private List<PlansVO> mPlansVOList;
    /**
     * A non-null value means a dialog is showing or pending; dismissProgressDialog sets it back to
     * null so the next request creates a fresh one.
     */
    private ProgressDialog progressDialog = null;
    private RequestQueue mRequestQueue;
    /**
     * Each request this screen builds is added here and never removed; onDestroy cancels every
     * entry, and Volley does not deliver responses to cancelled requests.
     */
    private final List<Request<?>> mActiveRequests = new ArrayList<>();
    private Toolbar toolbar;
    DatabaseHandler mDatabaseHandler;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Drawables handed out in turn to the plans in the list; its length of 3 sets the cycle length
     * in getPlanList.
     */
    int[] images = {
            R.drawable.ex_1,
            R.drawable.wl_2,
            R.drawable.wl_3
    };

    /**
     * Sets up analytics, Remote Config with its XML defaults, the database handler and the views,
     * then starts the plan list request. The order matters: the defaults must be set before
     * fetchRemoteInfoHelp reads a key, and every view field must be bound before a callback can
     * touch it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exercise_plans_layout);
        BaseLogAnalyticsEvents.createPageEvent(ExercisePlans.this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        mDatabaseHandler = DatabaseHandler.dbInit(this);
        // If dietInfoMap is absent or the lookup throws, the exception is only printed and
        // patientId stays null.
        try {
            patientId = NutritionUtils.dietInfoMap.get("patientId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ImageView backButton = findViewById(R.id.excrcise_btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExercisePlans.this.onBackPressed();
            }
        });
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Select A Exercise Plan");
            // Toolbar up navigation does the same as the back image button: both call
            // onBackPressed.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        exerciseTitleTv = findViewById(R.id.exerciseTitleTv);
        mRequestQueue = AppVolley.getRequestQueue();
        layoutNoPlans = findViewById(R.id.layoutNoPlans);
        layoutPlanslist = findViewById(R.id.layoutPlansList);
        recomndedTitle = (TextView) findViewById(R.id.recomndedTitle);
        recomndedTitleSmall = (TextView) findViewById(R.id.recomndedTitleSmall);
        recomndedDecr = (TextView) findViewById(R.id.recomndedDecr);
        btnSubcrb = (Button) findViewById(R.id.exercise_btn_subcrib);
        whatsnew_tv= (TextView) findViewById(R.id.whatsnew_tv);
        fetchRemoteInfoHelp();
        // When offline, no request is sent; the "no plans" layout shows with a network error
        // toast, and a new attempt happens only through the refresh menu item.
        if (AppUtil.isOnline(ExercisePlans.this)) {
            mRequestQueue.add(getPlanList());
        } else {
            layoutPlanslist.setVisibility(View.GONE);
            layoutNoPlans.setVisibility(View.VISIBLE);
            AppUtil.showToast(ExercisePlans.this, getString(R.string.network_error));
        }
        // Runs after the request is queued, which is fine because Volley delivers responses to the
        // main thread only after onCreate returns.
        recylerList();
    }

    private void recylerList() {
        recyclerView = findViewById(R.id.excrciseRecyclerView);
        // Fixed size tells RecyclerView that item changes do not resize the view itself, so it can
        // skip a full layout pass.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager recylerViewLayoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(recylerViewLayoutManager);
    }

    private void setRecycleViewAdapter() {
        nutritionExercisePlansAdapter = new NutritionExercisePlansAdapter(this, mPlansVOList, this, false);
        recyclerView.setAdapter(nutritionExercisePlansAdapter);
    }

    /**
     * Builds, but does not queue, the GET request for default plans; the caller adds it to
     * mRequestQueue.
     */
    private StringRequest getPlanList() {
        // The list is emptied before the response arrives, so onItemClick's size check ignores
        // taps until a new list is set.
        mPlansVOList = new ArrayList<>();
        // A dialog is only created when none exists, so a refresh during a pending load reuses the
        // one showing.
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(this);
        String url =null;
        // Each dietInfoMap value is joined with "" before encoding, so a missing key is sent as
        // the text "null", for example "&goal=null". UTF-8 is a charset every Java platform must
        // support, so the catch is not expected to run.
        try {
            url = "https://www.nutrition-plans.example/patientExerciseWebservices/getExerciseDefaultPlans" +
                    "?age=" + URLEncoder.encode("" + NutritionUtils.dietInfoMap.get("age"),"UTF-8") +
                    "&foodType=" +  URLEncoder.encode("" + NutritionUtils.dietInfoMap.get("foodType"),"UTF-8") +
                    "&goal=" +  URLEncoder.encode("" + NutritionUtils.dietInfoMap.get("goal"),"UTF-8") +
                    "&bmi=" +  URLEncoder.encode("" + NutritionUtils.dietInfoMap.get("BMI"),"UTF-8") +
                    "&healthInfo=" +  URLEncoder.encode("" + NutritionUtils.dietInfoMap.get("health"),"UTF-8") ;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.d("Webservice:Plans Exercise:url ", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("DATA::::", "RESPONSE:::::Plans Nutrition" + response);
                        try {
                            // The dialog is dismissed first so it closes whatever the parsed
                            // response turns out to be.
                            dismissProgressDialog();
                            if (response != null) {

                                PlansResponseVO plansResponseVO = new Gson().fromJson(response, PlansResponseVO.class);

                                // A response counts as success only when code is 0 and
                                // exercisePlans is present; otherwise the "no plans" layout shows.
                                if (plansResponseVO != null && plansResponseVO.getCode()==0 && plansResponseVO.getExercisePlans() != null) {
                                    layoutPlanslist.setVisibility(View.VISIBLE);
                                    layoutNoPlans.setVisibility(View.GONE);
                                    ArrayList<PlansVO> plansVOArrayList = plansResponseVO.getExercisePlans();
                                    // pos records the index of the recommended plan; -1 means none
                                    // of the plans matched getRecommendedPlanId. If several
                                    // matched, the last one wins for both the header card and the
                                    // removal.
                                    int pos = -1;
                                    int i_count = 0;
                                    for (int i = 0; i < plansVOArrayList.size(); i++) {
                                        final PlansVO plansVO = plansVOArrayList.get(i);
                                        // Images cycle through the array in order. For 5 plans
                                        // the images are ex_1, wl_2, wl_3, ex_1, wl_2.
                                        if (i_count < images.length) {

                                            plansVO.setImage(images[i_count]);
                                            i_count += 1;
                                        } else {
                                            plansVO.setImage(images[0]);
                                            i_count = 1;
                                        }
                                        plansVOArrayList.set(i, plansVO);
                                        // The recommended plan fills the header card, and the
                                        // subscribe button is bound to that plan's id through the
                                        // captured plansVO.
                                        if (plansVO.getPlanId() == plansResponseVO.getRecommendedPlanId()) {
                                            pos = i;
                                            recomndedTitle.setText(plansVO.getPlanName());
                                            recomndedDecr.setText(plansVO.getDescription());
                                            btnSubcrb.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Log.e("plans name", plansVO.getPlanName());
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("plans_name", plansVO.getPlanName());
                                                    BaseLogAnalyticsEvents.createCustomEventWithParams("NF_RECOMMENDED_EXERCISE_PLAN_SELECTED", bundle);
                                                    if (AppUtil.isOnline(ExercisePlans.this))
                                                        mRequestQueue.add(savePatientExercisePlan(plansVO.getPlanId()));
                                                    else {
                                                        AppUtil.showToast(ExercisePlans.this, getString(R.string.network_error));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    // The recommended plan is removed only after the loop, so
                                    // images were assigned by original position. For example, with
                                    // 5 plans and the recommended one at index 2, the remaining 4
                                    // keep ex_1, wl_2, ex_1, wl_2. The list title is hidden when
                                    // no other plan is left.
                                    try {
                                        if (pos != -1) {
                                            plansVOArrayList.remove(pos);
                                        }
                                        if (plansVOArrayList.size() > 0) {
                                            exerciseTitleTv.setVisibility(View.VISIBLE);
                                        } else {
                                            exerciseTitleTv.setVisibility(View.GONE);
                                        }
                                    }catch (NullPointerException ex){
                                        ex.printStackTrace();
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }

                                    plansResponseVO.setNutritionPlans(plansVOArrayList);
                                    mPlansVOList = plansResponseVO.getExercisePlans();
                                    setRecycleViewAdapter();
                                } else {
                                    layoutPlanslist.setVisibility(View.GONE);
                                    layoutNoPlans.setVisibility(View.VISIBLE);
                                }
                            } else {
                                layoutNoPlans.setVisibility(View.VISIBLE);
                                layoutPlanslist.setVisibility(View.GONE);
                            }

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            layoutNoPlans.setVisibility(View.VISIBLE);
                            layoutPlanslist.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // An error response always switches to the "no plans" layout. Only a 503
                        // status or a failure without any HTTP response shows a dialog; other
                        // status codes show nothing more.
                        layoutNoPlans.setVisibility(View.VISIBLE);
                        layoutPlanslist.setVisibility(View.GONE);
                        dismissProgressDialog();
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 503) {
                                AppUtil.showErrorCodeDialog(ExercisePlans.this);
                            }
                        } else {
                            AppUtil.showErrorDialog(getApplicationContext(), error);
                        }
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(ExercisePlans.this, super.getHeaders());
            }
        };

        // 30 second timeout with no retries, so the request is sent once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared tag allows these requests to be cancelled together through the queue by tag,
        // apart from the list kept for onDestroy.
        stringRequest.setTag("cancelVolleyRequest");
        mActiveRequests.add(stringRequest);
        return stringRequest;
    }

    /**
     * Skipped while the activity is finishing, in which case progressDialog keeps its value.
     * Otherwise a showing dialog is dismissed and the field cleared.
     */
    private void dismissProgressDialog() {
        if (!isFinishing())
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The position comes from the adapter and indexes mPlansVOList, which no longer holds the
     * recommended plan; that plan is saved through the header button instead.
     */
    @Override
    public void onItemClick(final int position) {
        // An empty list means no plan data has been loaded, so the tap is ignored.
        if (mPlansVOList.size() > 0) {
            final PlansVO plansVO = mPlansVOList.get(position);

            Bundle bundle = new Bundle();
            bundle.putString("plans_name", plansVO.getPlanName());
            BaseLogAnalyticsEvents.createCustomEventWithParams("NF_EXERCISE_PLAN_SELECTED", bundle);
            if (AppUtil.isOnline(ExercisePlans.this))
                mRequestQueue.add(savePatientExercisePlan(plansVO.getPlanId()));
            else {
                AppUtil.showToast(ExercisePlans.this, getString(R.string.network_error));
            }
        }
    }

    /**
     * The parameter holds a plan id, not a list position; it is sent as the "id" form field of the
     * POST.
     */
    private StringRequest savePatientExercisePlan(final int pos) {
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(this);
        String url = "https://www.nutrition-plans.example/patientExerciseWebservices/savePatientExercisePlan";
        Log.d("savePatientExercisePlan:url ", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("savePatientExercisePlan::::", "RESPONSE:::::" + response);
                        try {
                            dismissProgressDialog();
                            // The save counts as accepted only when the returned record has an id
                            // above 0. Otherwise, and when parsing throws, the user sees no
                            // message because the exception is only printed.
                            if (response != null) {
                                ExercisePlanPatientCollectionVO collectionVO = new Gson().fromJson(response, ExercisePlanPatientCollectionVO.class);
                                if (collectionVO.getId() > 0) {
                                    final String message = getString(R.string.text_congratulations_you_subscribe_plans);
                                    // Nothing more happens until the user taps the congratulations
                                    // dialog. That tap marks the exercise subscription and starts
                                    // loading the patient's plans, which then leads on to the next
                                    // screen.
                                    AppUtil.showAlertDialog(ExercisePlans.this, message, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AppUtil.setExerciseSubcrb(true);
                                            mRequestQueue.add(getExercisePatientPlans());
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("DATA::::", "RESPONSE:::::Plans Nutrition" + (error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : error.getMessage()));
                        dismissProgressDialog();
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 503) {
                                AppUtil.showErrorCodeDialog(ExercisePlans.this);
                            }
                        } else {
                            AppUtil.showErrorDialog(getApplicationContext(), error);
                        }
                    }
                }) {
            /**
             * Request body parameters
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body, for example id=12 together with
                // the patientId read in onCreate.
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(pos));
                params.put("patientId", patientId);
                Log.e("params - ", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(ExercisePlans.this, super.getHeaders());
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("cancelVolleyRequest");
        mActiveRequests.add(stringRequest);
        return stringRequest;
    }

    /**
     * Has the public (View) signature that layout onClick handlers need. It clears the nutrition
     * subscription flag, opens the user details confirmation screen and finishes this one so it is
     * not left on the back stack.
     */
    public void onClickTakeText(View view) {
        AppUtil.setNutritionSubcrb(false);
        startActivity(new Intent(this, UserDetailsConfirmationActivity.class));
        finish();
    }

    /**
     * Same pattern as onClickTakeText, but goes straight to NutritionPlansActivity.
     */
    public void onClickSkipText(View view) {
        AppUtil.setNutritionSubcrb(false);
        startActivity(new Intent(this, NutritionPlansActivity.class));
        finish();
    }

    /**
     * Get Patient Exercise Plans
     */

    private StringRequest getExercisePatientPlans() {
        // Fetches the plans for the patient currently selected in AppUtil, which may differ from
        // the patientId read from dietInfoMap. It is queued only from the save confirmation
        // dialog.
        String CURRENT_PATIENT_ID = String.valueOf(AppUtil.getCurrentSelectedPatientId(getApplicationContext()));
        final String exercisePatientPlansUrl = "https://www.nutrition-plans.example/patientExerciseWebservices/getPatientExercisePlans"
                + "?patientId=" + CURRENT_PATIENT_ID;
        final String s = "getPatientExercisePlans url : " + exercisePatientPlansUrl;

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET,
                exercisePatientPlansUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        android.util.Log.e("ExercisePlans", "getPatientExercisePlans response : " + response);
                        // The raw response is cached in shared preferences before any parsing, so
                        // the cache is written even when the body cannot be parsed.
                        CommonUtils.getSP(getApplicationContext()).edit().putString("getPatientExercisePlans", response).apply();

                        if (response != null) {
                            try {
                                ResponseVO responseVO = new Gson().fromJson(response, ResponseVO.class);
                                // Only a response with code 0 and at least one patient plan is
                                // stored in the database.
                                if (responseVO.getCode() == 0 && responseVO.getExercisePatientPlans() != null &&
                                        responseVO.getExercisePatientPlans().size() > 0) {
                                    android.util.Log.e("ExercisePlans",
                                            "getPatientExercisePlans size : " + responseVO.getExercisePatientPlans().size());
                                    //Sort patient plans by version, newest first, and store the first in local DB
                                    Collections.sort(responseVO.getExercisePatientPlans(), new Comparator<ExercisePlanPatientCollectionVO>() {
                                        @Override
                                        public int compare(ExercisePlanPatientCollectionVO exercisePlanPatientCollectionVO, ExercisePlanPatientCollectionVO t1) {
                                            // Sorts newest version first. A plan with a null
                                            // version sorts after versioned plans, and two such
                                            // plans compare as equal.
                                            if (exercisePlanPatientCollectionVO.getVersion() != null &&
                                                    t1.getVersion() != null)
                                                return t1.getVersion().compareTo(exercisePlanPatientCollectionVO.getVersion());
                                            else if (exercisePlanPatientCollectionVO.getVersion() != null)
                                                return -1;
                                            else if (t1.getVersion() != null)
                                                return 1;
                                            else
                                                return 0;
                                        }
                                    });

                                    // After sorting, index 0 is the highest version. It is stored
                                    // only when the current time lies strictly between its start
                                    // and end dates; for example, a plan that ended yesterday is
                                    // skipped, but the screen still moves on.
                                    if (Calendar.getInstance().getTime().after(responseVO.getExercisePatientPlans().get(0).getStartDate()) &&
                                            Calendar.getInstance().getTime().before(responseVO.getExercisePatientPlans().get(0).getEndDate())) {
                                        // The week plan is stored with the patient plan, and day
                                        // plan details are inserted only when today's weekday key
                                        // has a value in planForWeek.
                                        mDatabaseHandler.insertPatientExercosePlansTable(
                                                responseVO.getExercisePatientPlans().get(0),
                                                responseVO.getExercisePatientPlans().get(0).getPlanForWeek());
                                        if (responseVO.getExercisePatientPlans().size() > 0) {
                                            // The "EEEE" pattern uses an English locale,
                                            // uppercased. Today becomes, for
                                            // example, "MONDAY", and the planForWeek keys must
                                            // match that exact form.
                                            String dayOfTheWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(Calendar.getInstance().getTime()).toUpperCase(Locale.ENGLISH);

                                            Map<String, String> planForWeek = responseVO.getExercisePatientPlans().get(0).getPlanForWeek();
                                            android.util.Log.e("dayOfTheWeek", dayOfTheWeek + " : " + planForWeek.get(dayOfTheWeek));
                                            if (planForWeek.get(dayOfTheWeek) != null) {
                                                List<ExerciseDayPlanVO> exercisePlans = responseVO.getExercisePatientPlans().get(0).getDayPlans();
                                                // The patient id arrives as a string and is parsed
                                                // to a long for the day plan rows.
                                                long patientId = Long.parseLong(responseVO.getExercisePatientPlans().get(0).getPatientId());
                                                long planId = responseVO.getExercisePatientPlans().get(0).getPlanId();
                                                // Insert exercise day plan details
                                                mDatabaseHandler.insertExerciseDayPlanDetailsTable(exercisePlans, patientId, planId);
                                            }
                                        }
                                    }
                                }

                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after every successful HTTP response, stored or not; on an error
                        // the user stays on this screen with the dialog from the error listener.
                        navigateToNextScreen();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        final String json = "Json response : " + error.getMessage();

                        // Same error handling as the other requests: a dialog only for status 503
                        // or for a failure with no HTTP response.
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 503) {
                                AppUtil.showErrorCodeDialog(ExercisePlans.this);
                            }
                        } else {
                            AppUtil.showErrorDialog(getApplicationContext(), error);
                        }

                    }
                }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        //20 second timeout with one retry
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mActiveRequests.add(jsonObjectRequest);
        return jsonObjectRequest;
    }

    /**
     * Hands the dietInfoMap patientId to the next screen and finishes this one, so back does not
     * return here.
     */
    private void navigateToNextScreen() {
        startActivity(new Intent(this, NutritionPlansActivity.class).putExtra("patientId", patientId));
        finish();
    }

    /**
     * Fetches Remote Config with a cache expiration of 0 seconds, so every call asks the server
     * instead of relying on recently cached values. The listener is scoped to this activity and is
     * dropped when the activity stops.
     */
    private void fetchRemoteInfoHelp() {
        Log.d("In","fetchRemoteInfoHelp");
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("fetch", "fetch:successful");
                    // The values from this round are activated before the getString below reads
                    // them.
                    mFirebaseRemoteConfig.activateFetched();
                }
                // When the fetch failed, this reads the previously activated value or the XML
                // default set in onCreate.
                final String whatsnew = mFirebaseRemoteConfig.getString("exercise_plans_listing_whatsnew"); // Supported type string
                Log.e("exercise_plans_listing_whatsnew",whatsnew);
                // An empty value leaves whatsnew_tv with its layout visibility; only non-empty
                // text shows it.
                if (!TextUtils.isEmpty(whatsnew) && whatsnew.length() > 0) {
                    whatsnew_tv.setVisibility(View.VISIBLE);
                    // Remote Config text carries line breaks as the two characters backslash and
                    // n, which are turned into real newlines here.
                    whatsnew_tv.setText(whatsnew.replace("\\n","\n"));
                }

            }
        });
    }

    /**
     * Cancels every request built by this screen before the activity is torn down, so no callback
     * later touches its views or dialogs.
     */
    @Override
    protected void onDestroy() {
        for (Request<?> request : mActiveRequests) {
            request.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inflates the refresh menu whose item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.refresh_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh repeats the start-up load. getPlanList empties the plan list and reuses a dialog
        // that is still showing, and offline gives the same "no plans" state and toast as in
        // onCreate.
        switch (item.getItemId()) {
            case R.id.refresh_action:
                if (AppUtil.isOnline(ExercisePlans.this)) {
                    mRequestQueue.add(getPlanList());
                } else {
                    layoutPlanslist.setVisibility(View.GONE);
                    layoutNoPlans.setVisibility(View.VISIBLE);
                    AppUtil.showToast(ExercisePlans.this, getString(R.string.network_error));
                }
                break;
            default:
        }
        // Every item falls through to the superclass, which also handles items this switch does
        // not match.
        return  super.onOptionsItemSelected(item);
    }
}
