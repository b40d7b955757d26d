/*
 * Lets the user search an exercise catalog by name and log one chosen exercise as a diary entry
 * for the currently selected patient. Each keystroke past two characters cancels any pending
 * search and queues a new GET request. Its JSON reply is parsed into a SearchExcerciseStartVo and
 * copied into foodList, the list the recycler adapter reads. Tapping a row's add action opens a
 * dialog for duration, distance, weight, sets and repetitions, which become an ExerciseDiaryVO
 * that is serialized and posted, then stored locally on success before the screen closes. Both
 * requests share one progress dialog field, and a remote-config value can reveal a "what's new"
 * banner.
 */
package com.dalrivo.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalrivo.adapters.ExcerciseSearchAdapter;
import com.dalrivo.vo.ExerciseCollectionVO;
import com.dalrivo.vo.ExerciseDiariesVO;
import com.dalrivo.vo.ExerciseDiaryVO;
import com.dalrivo.vo.ExerciseVO;
import com.dalrivo.vo.SearchExcerciseStartVo;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.zenrazo.Utils.LineDividerDecor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the adapter's click listener so that each row's add action calls back into
 * onItemAddClick on this activity.
 */
public class SearchExerciseActivity extends AppCompatActivity implements
        ExcerciseSearchAdapter.OnItemClickListener {

    private EditText search_food;

    private TextView whatsnew_tv;
    private RecyclerView recyclerView;
    private ExcerciseSearchAdapter mAdpter;
    /**
     * The adapter receives this exact list instance in RecylerList, so responseHandler changes it
     * in place with clear and addAll rather than assigning a new list; a new list would leave the
     * adapter showing the old one.
     */
    private ArrayList<ExerciseCollectionVO> foodList = new ArrayList<>();
    private RequestQueue mRequestQueue;
    /**
     * Created lazily by whichever request builder runs first and reused after that, so its message
     * stays whatever that first call set; both requests' listeners dismiss it only if it is
     * showing.
     */
    private ProgressDialog progressDialog1;
    private TextView textEmpty;
    /**
     * Both ids keep -1 when the launching intent has no such extra, and they are sent as strings,
     * so a missing extra reaches the server as "-1".
     */
    private long planId = -1;
    private long dayPlanId = -1;
    private Toolbar toolbar;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_food_activity);

        BaseLogAnalyticsEvents.createPageEvent(SearchExerciseActivity.this);

        // Settings and XML defaults are applied before fetchRemoteInfoHelp runs, so its later
        // getString call has a default to fall back on when no fetched value is active.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Exercise");
        }

        // The toolbar's up arrow simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textEmpty = (TextView) findViewById(R.id.text_status);
        search_food = (EditText) findViewById(R.id.search_food);
        whatsnew_tv = (TextView) findViewById(R.id.whatsnew_tv);
        // Searches and diary posts all go through this shared queue, and the tag-based cancel in
        // the text watcher only works because every search is added to it.
        mRequestQueue = AppVolley.getRequestQueue();

        // The fetch is asynchronous, so the banner can appear after the list and the text watcher
        // are already set up.
        fetchRemoteInfoHelp();
        planId = getIntent().getLongExtra("planId", -1);
        dayPlanId = getIntent().getLongExtra("dayPlanId", -1);

        search_food.setHint(getString(R.string.text_search_by_exercise));

        // Must run before the text watcher is attached, because responseHandler uses recyclerView
        // and mAdpter as soon as the first search reply arrives.
        RecylerList();


        search_food.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Connectivity is checked on every change, so typing while offline shows one toast
                // per edited character, even before the length threshold is reached.
                if (AppUtil.isOnline(getApplicationContext())) {
                    Log.d("SearchExerciseActivity", "ONCREATE IS CALLED");
                    Log.d("SearchExerciseActivity", "progress:::VISIBLE");
                    // search only once more than two characters are typed
                    if (s.length() > 2) {
                        // Cancelled Volley requests get no callbacks, so typing "run" and then
                        // "runn" leaves only the "runn" search to update the list and dismiss the
                        // progress dialog.
                        mRequestQueue.cancelAll("searchExercise");
                        mRequestQueue.add(searchExerciseRequest(s.toString()).setTag("searchExercise"));
                    }


                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds the search request without sending it, but shows the progress dialog while building.
     * Only this request's listeners dismiss the dialog, so the caller adds it to the queue right
     * away, as the text watcher does.
     */
    private StringRequest searchExerciseRequest(String exerciseName) {
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(this, "Getting Exercises...");
        } else {
            progressDialog1.show();
        }
        // Uri.encode keeps spaces and symbols valid in the query, turning "leg press" into
        // "leg%20press"; the patient id is appended as returned by AppUtil.
        String url = "https://www.service.example/patientExerciseWebservices/searchExercise" + "?exerciseName=" + Uri.encode(exerciseName) + "&patientId=" + AppUtil.getCurrentSelectedPatientId(SearchExerciseActivity.this);

        Log.d("SearchExerciseActivity", "searchExercise url : " + url);

        // This constructor has no method argument, so Volley issues the request as a GET.
        StringRequest jsonRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("SearchExerciseActivity",
                                "searchExercise response : " + response);
                        if (response != null) {
                            Gson gson = new Gson();
                            Type strincVO = new TypeToken<SearchExcerciseStartVo>() {
                            }.getType();
                            SearchExcerciseStartVo searchVO = null;
                            // A malformed body is logged and leaves searchVO null, which leads to
                            // the same network-error toast as a null response.
                            try {
                                searchVO = gson.fromJson(response, strincVO);
                            } catch (JsonParseException e) {
                                Log.e("SearchExerciseActivity",
                                        "Exception Parsing Response VO : " + e.getMessage());
                            }
                            if (searchVO != null) {
                                responseHandler(searchVO);
                            } else {
                                AppUtil.showToast(SearchExerciseActivity.this, getString(R.string.network_error));
                            }

                        } else {
                            AppUtil.showToast(SearchExerciseActivity.this, getString(R.string.network_error));
                        }

                        // Dismissed only after the reply has been handled, so the dialog stays up
                        // while the list is refreshed.
                        if (progressDialog1.isShowing()) {
                            progressDialog1.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SearchExerciseActivity",
                        "Json response : " + error.getMessage());
                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }
                // When an HTTP response exists, only status 503 gets a dialog and other codes just
                // close the progress dialog. Errors with no response, such as timeouts, go to the
                // generic error dialog.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(SearchExerciseActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Starts from Volley's default headers and lets AppUtil add the app's own headers
                // before the request is sent.
                Map<String, String> params = super.getHeaders();
                params = AppUtil.addHeadersForApp(
                        SearchExerciseActivity.this, params);
                return params;
            }

        };
        return jsonRequest;
    }


    /**
     * A code of 0 means success. Any other code shows the network-error toast and leaves the
     * previous results on screen.
     */
    private void responseHandler(SearchExcerciseStartVo searchVO) {
        if (searchVO.getCode() == 0) {
            Log.d("SearchExerciseActivity", "Response Success!!");
            if (searchVO.getSearchExercise() != null
                    && searchVO.getSearchExercise() != null) {
                foodList.clear();
                foodList.addAll(searchVO.getSearchExercise());
                Log.d("SearchExerciseActivity", "data->" + foodList.size());

                // An empty result hides the list and shows the status text in its place; a
                // non-empty one shows the list and hides that text.
                if (foodList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    mAdpter.notifyDataSetChanged();
                    textEmpty.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    textEmpty.setVisibility(View.VISIBLE);
                }

            } else {
                recyclerView.setVisibility(View.GONE);
                textEmpty.setVisibility(View.VISIBLE);
            }


        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }
    }


    /**
     * Sets up the recycler once as a vertical list with dividers. Fixed size lets item changes
     * avoid a full relayout of the view itself.
     */
    private void RecylerList() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new LineDividerDecor(this, LinearLayoutManager.VERTICAL, 14));

        // The activity passes itself as the listener and the shared foodList as the data.
        mAdpter = new ExcerciseSearchAdapter(this, foodList, this);
        recyclerView.setAdapter(mAdpter);
    }

    @Override
    public void onItemAddClick(ExerciseCollectionVO excerciseItemVo) {
        // Opens the entry dialog for the tapped catalog item.
        ExercisePopUp(excerciseItemVo);
    }


    /**
     * Builds a POST that logs the serialized diaries. The dialog argument is the entry dialog,
     * closed only on a success code so the user can retry after a failure. The list is written to
     * the local database only after the server accepts it.
     */
    public StringRequest logExercises(final Context applicationContext, final String foodDiaryJson,
                                      final ArrayList<ExerciseDiaryVO> exerciseDiaryList, final Dialog dialog) {
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(this, "Getting Foods...");
        } else {
            progressDialog1.show();
        }
        String url = "https://www.service.example/patientExerciseWebservices/logExercises";
        Log.d("SearchExerciseActivity", "logExercises url : " + url);

        StringRequest jsonRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("SearchExerciseActivity",
                        "logExercises response : " + response);
                // Dismissed before parsing so the spinner closes even if parsing throws below.
                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }
                ResponseVO responseVO;
                if (response != null) {
                    try {
                        Gson gson = new Gson();
                        responseVO = gson.fromJson(response, ResponseVO.class);
                        // On success the entry dialog closes, the local insert runs, and then the
                        // activity finishes, so the insert completes before the screen goes away.
                        if (responseVO.getCode() == 0) {

                            dialog.dismiss();
                            AppUtil.showToast(applicationContext, getString(R.string.msg_exercise_log_successful));
                            DatabaseHandler.dbInit(getApplicationContext()).insertExerciseLogsTable(exerciseDiaryList, 1);
                            finish();

                        } else {
                            // A non-zero code keeps the entry dialog open with its inputs and
                            // shows a failure toast.
                            AppUtil.showToast(applicationContext, getString(R.string.text_exercise_not));
                        }
                    } catch (Exception e) {
                        // Any parsing or handling exception is only printed, so the user sees no
                        // message and the entry dialog stays open.
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        // A 503 shows a server-busy dialog that cannot be cancelled by back or an
                        // outside tap and closes only through its done button.
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(SearchExerciseActivity.this);
                        builderSingle.setCancelable(false);

                        View dialogView = SearchExerciseActivity.this.getLayoutInflater().inflate(R.layout.fragment_server_busy_dialog, null);
                        builderSingle.setView(dialogView);
                        TextView bt_done = (TextView) dialogView.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builderSingle.create();

                        bt_done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });

                        mAlertDialog.show();
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields: the diary JSON under eDiaries and the patient id turned
                // into a string.
                Map<String, String> params = new HashMap<String, String>();
                params.put("eDiaries", foodDiaryJson);
                params.put("patientId", "" + AppUtil.getCurrentSelectedPatientId(applicationContext));
                Log.e("params", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(applicationContext, headers);
            }
        };
        return jsonRequest;
    }

    /**
     * Builds a dialog that cannot be cancelled, so only its cancel and add buttons close it. It is
     * full width and uses the bottom-sheet animation.
     */
    private void ExercisePopUp(ExerciseCollectionVO excerciseItemVO) {

        final Dialog dialog_success = new Dialog(SearchExerciseActivity.this);
        dialog_success.setCancelable(false);
        dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_success.setContentView(R.layout.excersice_inputs_mandatory);
        dialog_success.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;
        dialog_success.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final Button addButton = (Button) dialog_success.findViewById(R.id.addFoodBt);
        final Button cancelButton = (Button) dialog_success.findViewById(R.id.cancelFoodBt);

        final LinearLayout durationLayout = (LinearLayout) dialog_success.findViewById(R.id.durationLayout);
        final LinearLayout distanceLayout = (LinearLayout) dialog_success.findViewById(R.id.distanceLayout);
        final LinearLayout weightLayout = (LinearLayout) dialog_success.findViewById(R.id.weightLayout);
        final LinearLayout setsLayout = (LinearLayout) dialog_success.findViewById(R.id.setsLayout);
        final LinearLayout repetitionLayout = (LinearLayout) dialog_success.findViewById(R.id.repetitionLayout);

        final EditText et_duration = (EditText) dialog_success.findViewById(R.id.et_duration);
        final EditText et_distance = (EditText) dialog_success.findViewById(R.id.et_distance);
        final EditText et_weight = (EditText) dialog_success.findViewById(R.id.et_weight);
        final EditText et_sets = (EditText) dialog_success.findViewById(R.id.et_sets);
        final EditText et_repetition = (EditText) dialog_success.findViewById(R.id.et_repetition);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_success.dismiss();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "NF_SEARCH_EXERCISE_ADDED");
                String distance = et_distance.getText().toString();
                String duration = et_duration.getText().toString();
                String weight = et_weight.getText().toString();
                String sets = et_sets.getText().toString();
                String repetition = et_repetition.getText().toString();

                // The entry is refused only when all five fields are blank, so filling just sets
                // with "3" is enough and the other values stay unset on ExerciseVO.
                if (TextUtils.isEmpty(distance) &&
                        TextUtils.isEmpty(duration) &&
                        TextUtils.isEmpty(weight) &&
                        TextUtils.isEmpty(sets) &&
                        TextUtils.isEmpty(repetition)) {
                    AppUtil.showToast(SearchExerciseActivity.this, getString(R.string.msg_please_enter_one_of_above));
                    return;
                }


                if (AppUtil.isOnline(getApplicationContext())) {
                    Log.d("SearchExerciseActivity", "ONCREATE IS CALLED");
                    Log.d("SearchExerciseActivity", "progress:::VISIBLE");
                    // The diary date is the device time at the moment add is tapped.
                    Calendar calender = Calendar.getInstance();
                    ExerciseDiaryVO edt = new ExerciseDiaryVO();
                    edt.setDateOfExercise(calender.getTime());
                    edt.setPlanId(String.valueOf(planId));
                    edt.setDayPlanId(String.valueOf(dayPlanId));
                    ExerciseVO ev = new ExerciseVO();
                    try {
                        if (!TextUtils.isEmpty(duration)) {
                            // Duration, distance, sets and repetitions go through Integer.parseInt, so
                            // text such as "2.5" throws NumberFormatException, which is caught below
                            // and reported to the user. Weight uses parseDouble and accepts decimals.
                            ev.setDuration(Integer.parseInt(duration));
                        }
                        if (!TextUtils.isEmpty(distance)) {
                            ev.setDistance(Integer.parseInt(distance));
                        }

                        if (!TextUtils.isEmpty(weight)) {
                            ev.setWeight(Double.parseDouble(weight));
                        }
                        if (!TextUtils.isEmpty(sets)) {
                            ev.setSets(Integer.parseInt(sets));
                        }
                        if (!TextUtils.isEmpty(repetition)) {
                            ev.setRepetition(Integer.parseInt(repetition));
                        }
                    } catch (NumberFormatException e) {
                        AppUtil.showToast(SearchExerciseActivity.this, "Please enter whole numbers for duration, distance, sets and repetitions");
                        return;
                    }


                    // ExerciseVO stores the catalog id as an int, so the item's id is cast at this
                    // point.
                    ev.setExerciseId((int) excerciseItemVO.getExerciseId());

                    ExerciseCollectionVO exerciseCollectionVo = new ExerciseCollectionVO();
                    exerciseCollectionVo.setExerciseId(excerciseItemVO.getExerciseId());
                    exerciseCollectionVo.setExerciseName(excerciseItemVO.getExerciseName());
                    exerciseCollectionVo.setExerciseCategory(excerciseItemVO.getExerciseCategory());
                    exerciseCollectionVo.setExerciseCategory(excerciseItemVO.getExerciseCategory());
                    exerciseCollectionVo.setExerciseCategoryName(excerciseItemVO.getExerciseCategoryName());
                    exerciseCollectionVo.setExerciseType(excerciseItemVO.getExerciseType());
                    exerciseCollectionVo.setExerciseTypeName(excerciseItemVO.getExerciseTypeName());
                    exerciseCollectionVo.setBodyArea(excerciseItemVO.getBodyArea());
                    exerciseCollectionVo.setBodyAreaName(excerciseItemVO.getBodyAreaName());
                    exerciseCollectionVo.setYouTubeVideoUrl(excerciseItemVO.getYouTubeVideoUrl());
                    exerciseCollectionVo.setBenefits(excerciseItemVO.getBenefits());
                    exerciseCollectionVo.setSequence(excerciseItemVO.getSequence());
                    exerciseCollectionVo.setPreferredTime(excerciseItemVO.getPreferredTime());
                    // The diary carries the tapped catalog item itself as its collection object.
                    ev.setExerciseCollectionVO(excerciseItemVO);
                    edt.setExerciseVO(ev);
                    // The diary id is set to dayPlanId, so it is -1 when the screen was opened
                    // without a day plan.
                    edt.setId(dayPlanId);
                    edt.setPatientId(AppUtil
                            .getCurrentSelectedPatientId(SearchExerciseActivity.this));

                    // The same one-item list is wrapped for serialization and also passed to
                    // logExercises, which stores it locally after a successful post.
                    final ArrayList<ExerciseDiaryVO> listExerciseDiary = new ArrayList<>();
                    listExerciseDiary.add(edt);
                    final ExerciseDiariesVO exerciseDiaryVO = new ExerciseDiariesVO();
                    exerciseDiaryVO.setExerciseDiaryVOs(listExerciseDiary);

                    if (AppUtil.isOnline(getApplicationContext())) {
                        // Dates are written with day and month names, day of month, 24-hour time,
                        // a numeric zone offset and the year, instead of Gson's default date
                        // format.
                        String eDiaryJson = new GsonBuilder()
                                .setDateFormat("EEE MMM d HH:mm:ss Z yyyy")
                                .create().toJson(exerciseDiaryVO);
                        // The entry dialog is passed along so that the success callback can close
                        // it.
                        mRequestQueue.add(logExercises(SearchExerciseActivity.this, eDiaryJson, listExerciseDiary, dialog_success));
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }


            }
        });

        dialog_success.show();

    }

    /**
     * Reads the optional "what's new" text for this screen from Firebase Remote Config and shows
     * it in whatsnew_tv when it is not blank.
     */
    private void fetchRemoteInfoHelp() {
        Log.d("In", "fetchRemoteInfoHelp");
        // A cache expiration of zero seconds accepts no cached fetch, so each launch asks the
        // Remote Config service for fresh values.
        long cacheExpiration = 0;
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");
                            // The fetched values are activated before the getString call below
                            // reads them.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        // This read runs whether or not the fetch succeeded, so a failed fetch
                        // falls back to previously activated values or the XML defaults.
                        String whatsnew = mFirebaseRemoteConfig.getString("exercise_search_whatsnew");
                        Log.e("exercise_search_whatsnew", whatsnew);
                        if (!TextUtils.isEmpty(whatsnew) && whatsnew.length() > 0) {
                            whatsnew_tv.setVisibility(View.VISIBLE);
                            // The stored text holds a backslash followed by n where lines should
                            // break, and replace turns each such pair into a real newline, so
                            // "New\nFilters" shows on two lines.
                            whatsnew_tv.setText(whatsnew.replace("\\n", "\n"));
                        }
                    }


                });
    }


}
