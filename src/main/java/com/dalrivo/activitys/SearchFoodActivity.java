/*
 * Lets the user search foods by name against a web service, shows the matches in a list, opens a
 * servings dialog for a chosen food and records the result as a nutrition diary entry. Each search
 * is a Volley GET whose JSON reply refills foodList in place, and the adapter shows that same
 * list. A confirmed food comes back through AddFood, which stores the entry locally as not yet
 * posted and then POSTs it if the device is online. Plan, day, time and date values come from the
 * launching intent. The list and adapter are set up in onCreate before the search listeners are
 * attached, so they exist when any reply arrives. A remote config value, when present, is shown as
 * a "what's new" note.
 */
package com.dalrivo.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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
import com.google.gson.reflect.TypeToken;
import com.dalrivo.adapters.FoodSearchAdapter;
import com.dalrivo.fragments.AddNewMealFragment;
import com.dalrivo.vo.FoodVO;
import com.dalrivo.vo.NutritionDiaryVO;
import com.dalrivo.vo.ServingSizeVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.zenrazo.Utils.LineDividerDecor;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for the search adapter, which calls onItemAddClick, and as the
 * callback for AddNewMealFragment, which calls AddFood once the user confirms servings.
 */
public class SearchFoodActivity extends AppCompatActivity implements FoodSearchAdapter.OnItemClickListener, AddNewMealFragment.AddFoodListner {

    /**
     * Taken from AppVolley in onCreate; both the search and the meal-logging requests go through
     * this queue, so cancelAll by tag reaches pending searches.
     */
    private RequestQueue mRequestQueue;
    /**
     * The adapter gets this exact list instance, so results must be changed with clear and addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<FoodVO> foodList = new ArrayList<>();
    private FoodSearchAdapter mAdpter;
    private RecyclerView recyclerView;
    private EditText search_food;
    private TextView textEmpty;
    /**
     * Created by whichever request runs first and reused after that; both requests' callbacks
     * dismiss it and expect it to be non-null, which holds because the request builders set it
     * before the request exists.
     */
    private ProgressDialog progressDialog1;
    String dayPlanId;
    /**
     * Stays 0 when the intent has no planId extra.
     */
    long planId;
    private Toolbar toolbar;
    DatabaseHandler mDatabaseHandler;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private TextView whatsnew_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_food_activity);
        BaseLogAnalyticsEvents.createPageEvent(this);

        // Defaults come from the XML resource, so getString returns the bundled value until a
        // fetch has been activated.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());

        // Missing extras leave dayPlanId null and planId 0, and both go into the diary entry that
        // way.
        if (getIntent() != null && getIntent().hasExtra("dayPlanId")) {
            dayPlanId = getIntent().getStringExtra("dayPlanId");
        }
        if (getIntent() != null && getIntent().hasExtra("planId")) {
            planId = getIntent().getLongExtra("planId", 0);
        }
        if (getIntent() != null && getIntent().hasExtra("timePlanId")) {
            getIntent().getStringExtra("timePlanId");
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Search Food");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        textEmpty = ((TextView) findViewById(R.id.text_status));

        search_food = (EditText) findViewById(R.id.search_food);
        whatsnew_tv = findViewById(R.id.whatsnew_tv);

        mRequestQueue = AppVolley.getRequestQueue();

        // RecylerList must run before any search can start, because responseHandler uses
        // recyclerView and mAdpter without a null check.
        fetchRemoteInfoHelp();
        RecylerList();

        search_food.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Checked on every edit, so typing while offline shows the network toast once per
                // keystroke.
                if(AppUtil.isOnline(getApplicationContext())) {

                    com.torbedex.utils.Log.d("SearchFoodActivity", "ONCREATE IS CALLED");
                    com.torbedex.utils.Log.d("SearchFoodActivity", "progress:::VISIBLE");

                    // Every change that leaves three or more characters queues its own request.
                    // A new search cancels any earlier one still pending, so only the latest fills the list.
                    if (s.length() > 2) {
                        mRequestQueue.add(searchFoodRequest(s.toString()));
                    }
                }else{
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Enter or the Done action repeats the search for the current text, with the same
        // three-character minimum as the text watcher (length > 2).
        search_food.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && (event.getKeyCode() ==
                        KeyEvent.KEYCODE_ENTER ) || actionId ==
                        EditorInfo.IME_ACTION_DONE) {
                    if(search_food.getText().toString().length()>=3) {
                        mRequestQueue.add(searchFoodRequest(search_food.getText().toString()));
                    }
                }
                // Returning true marks the action as handled for every key or action that reaches
                // this listener.
                return true;
            }
        });

    }

    /**
     * Builds, but does not queue, a search request; the caller adds it. The food name is
     * URL-encoded, so "mac & cheese" is sent as mac%20%26%20cheese and the ampersand can't split
     * the query.
     */
    private StringRequest searchFoodRequest(final String s) {
        // The progress dialog shows as soon as the request is built, before it is queued.
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(SearchFoodActivity.this, "Getting Foods...");
        } else {
            progressDialog1.show();
        }
        String url = "https://www.foodlog.example/patientNutritionWebservices/searchFood?foodName=" + Uri.encode(s);
        com.torbedex.utils.Log.d("searchFood", url);
        // Runs before the new request gets its tag and before the caller queues it, so only older
        // searches are cancelled. Volley delivers no callback for a cancelled request, and the
        // newest request's callback dismisses the shared dialog.
        mRequestQueue.cancelAll("searchFood");
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.d("SearchFoodActivity", "login response : " + response);
                if (response != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseVO>() {
                    }.getType();
                    ResponseVO responseVO = null;
                    try {
                        responseVO = gson.fromJson(response, type);
                    } catch (JsonParseException e) {
                        com.torbedex.utils.Log.e("SearchFoodActivity", "Exception Parsing Response VO : " + e.getMessage());
                    }
                    // Null when parsing threw, and also when Gson gets an empty body, so both
                    // cases fall through to the network error toast.
                    if (responseVO != null) {
                        responseHandler(responseVO);
                    } else {
                        AppUtil.showToast(SearchFoodActivity.this, getString(R.string.network_error));
                    }
                } else {
                    AppUtil.showToast(SearchFoodActivity.this, getString(R.string.network_error));
                }
                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d("SearchFoodActivity", "Json response : " + error.getMessage());
                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }
                // A null networkResponse means no HTTP reply came back, as with a timeout or no
                // connection. An HTTP error other than 503 only closes the dialog.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(SearchFoodActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(SearchFoodActivity.this, super.getHeaders());
            }
        };
        // This tag is what cancelAll at the start of the next search matches.
        request.setTag("searchFood");
        return request;
    }

    /**
     * Code 0 means success. Then a null or empty food list shows the empty-state text instead of
     * the list. Any other code shows a toast and leaves the previous results on screen.
     */
    private void responseHandler(ResponseVO responseVO) {
        if ((int) responseVO.getCode() == 0) {
            com.torbedex.utils.Log.d("SearchFoodActivity", "Response Success!!");
            if (responseVO.getFoods() != null) {
                foodList.clear();
                foodList.addAll(responseVO.getFoods());
                com.torbedex.utils.Log.d("SearchFoodActivity", "data->" + foodList.size());
                if (foodList.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // Only the non-empty branch notifies the adapter; the empty branch hides the
                    // list instead of redrawing it.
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
            AppUtil.showToast(SearchFoodActivity.this, getString(R.string.network_error));
        }

    }

    private void RecylerList() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LineDividerDecor(this, LinearLayoutManager.VERTICAL, 14));
        mAdpter = new FoodSearchAdapter(this, foodList, this);
        recyclerView.setAdapter(mAdpter);
    }

    /**
     * The chosen food travels to the dialog as a JSON string and is parsed back in AddFood.
     */
    @Override
    public void onItemAddClick(FoodVO vo) {
        // start add meal fragment
        DialogFragment newFragment = AddNewMealFragment.newInstance(new Gson().toJson(vo));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        // Removing an existing "dialog" fragment in the same transaction keeps two meal dialogs
        // from stacking when rows are tapped quickly.
        if (prev != null) {
            transaction.remove(prev);
        }
        // Putting the transaction on the back stack lets Back dismiss the dialog by popping it.
        transaction.addToBackStack(null);
        newFragment.show(transaction, "dialog");
    }

    @Override
    public void AddFood(String food, String servingsValue, ServingSizeVO mServingSizeVO) {

        BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(),"NF_SEARCH_FOOD_ADDED");

        com.torbedex.utils.Log.e("SearchFoodActivity", "");
        // The server gets "0" as the serving size id when the chosen serving size has none.
        String servingSizeId = "0";
        if (mServingSizeVO.getServingSizeId()!=null){
            servingSizeId = mServingSizeVO.getServingSizeId() ;
        }
        long patientId = AppUtil.getCurrentSelectedPatientId(this);

        Type type = new TypeToken<FoodVO>() {
        }.getType();
        FoodVO vo = null;
        vo = new Gson().fromJson(food, type);
        try {
            String timeConsumed = getIntent().getStringExtra("timeConsumed");
            // The pattern has only a time of day, so the date is the epoch day in the default time
            // zone. In a UTC zone, "8:30 PM" parses to 73,800,000 ms. The plan's times carry
            // English AM/PM markers, so they are parsed in English whatever the device language.
            SimpleDateFormat inputFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            // A missing or non-matching timeConsumed throws here, and the catch below turns that
            // into the "Unable to add food" toast before anything is stored.
            calendar.setTime(inputFormat.parse(timeConsumed));

            NutritionDiaryVO mNutritionDiaryVO = new NutritionDiaryVO();
            // The dateConsumed extra must match "yyyy-MM-dd hh:mm:ss" in the default locale;
            // getParams later reads the same extra again to build the dd/MM/yyyy value it sends.
            mNutritionDiaryVO.setDateConsumed(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(getIntent().getStringExtra("dateConsumed")));

            mNutritionDiaryVO.setPlanId(String.valueOf(planId));
            mNutritionDiaryVO.setDayPlanId(dayPlanId);

            // The timeKey extra serves as both the time plan id and the time key of the entry.
            mNutritionDiaryVO.setTimePlanId(getIntent().getStringExtra("timeKey"));
            if (!TextUtils.isEmpty(vo.getFoodName()))
                mNutritionDiaryVO.setFoodName(vo.getFoodName());
            if (vo.getMacroNutrients()!=null){
                mNutritionDiaryVO.setMacroNutrients( vo.getMacroNutrients());
            }
            mNutritionDiaryVO.setFoodId(vo.getFoodId());
            // A non-numeric servings value throws here. The catch below shows a message, so nothing
            // is stored and the screen stays open.
            mNutritionDiaryVO.setNoOfServings(Double.valueOf(servingsValue));
            if (mServingSizeVO!=null){
                mNutritionDiaryVO.setServingSize(mServingSizeVO);
            }
            mNutritionDiaryVO.setEnergy(vo.getEnergy());
            mNutritionDiaryVO.setPatientId(patientId);
            // The same millisecond value is passed to logFoodRequest, so the stored row and the
            // posted meal share one timeConsumed.
            mNutritionDiaryVO.setTimeConsumed(String.valueOf(calendar.getTimeInMillis()));
            mNutritionDiaryVO.setTimeKey(getIntent().getStringExtra("timeKey"));
            /*
             * Stored locally as not yet posted (0); marked as posted (1)
             * once the server accepts the meal.
             * */
            mDatabaseHandler.insertIntoFoodLogTbl(mNutritionDiaryVO, 0);

            // The request is queued only after the local insert, so a crash or failure during the
            // POST still leaves the entry stored as not yet posted.
            if (AppUtil.isOnline(getApplicationContext()))
                mRequestQueue.add(logFoodRequest(vo.getFoodId(), vo.getFoodName(), servingsValue, servingSizeId, patientId, calendar.getTimeInMillis(), mNutritionDiaryVO));
            else{
                finish();
            }
        } catch (Exception e) {
            // Any failure from parsing through the local insert ends here, and the screen stays
            // open so the user can try again.
            e.printStackTrace();
            AppUtil.showToast(SearchFoodActivity.this, "Unable to add food");
        }
    }

    /**
     * Posts the meal as form parameters. The shared progress dialog is reused with the same
     * "Getting Foods..." text as the search.
     */
    private StringRequest logFoodRequest(final long foodId, final String foodName, final String servingsValue, final String servingSizeId, final long patientId, final long TimeConsumed, final NutritionDiaryVO mNutritionDiaryVO) {
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(SearchFoodActivity.this, "Getting Foods...");
        } else {
            progressDialog1.show();
        }
        return new StringRequest(Request.Method.POST, "https://www.foodlog.example/patientNutritionWebservices/logAMeal", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }
                com.torbedex.utils.Log.e("SearchFoodActivity", "logFoodRequest response : " + response);
                if (response != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseVO>() {
                    }.getType();
                    ResponseVO responseVO = null;
                    try {
                        responseVO = gson.fromJson(response, type);
                        if (responseVO != null) {
                            // A non-zero code shows no message, and the screen stays open with the
                            // entry still flagged 0.
                            if ((int) responseVO.getCode() == 0) {
                                AppUtil.showToast(SearchFoodActivity.this, "Added Successfully !!");

                                /*
                                * Marking this value as 1 after sucessfully posted meal to server.
                                * */
                                mDatabaseHandler.insertIntoFoodLogTbl(mNutritionDiaryVO,1);
                                finish();
                            }
                        } else {
                            AppUtil.showToast(SearchFoodActivity.this, getString(R.string.network_error));
                        }
                    } catch (JsonParseException e) {
                        com.torbedex.utils.Log.e("SearchFoodActivity", "Exception Parsing Response VO : " + e.getMessage());

                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }
                com.torbedex.utils.Log.d("SearchFoodActivity", "Json response : " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(SearchFoodActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
            }
        }) {
            // Volley calls this when it builds the POST body, so the intent extras are read again
            // at that point instead of reusing the fields set in onCreate.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                SimpleDateFormat sdfFrom = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat outputFormatFrom = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                try {
                    // Turns a "yyyy-MM-dd hh:mm:ss" value into "dd/MM/yyyy". If parsing fails, the
                    // exception is only printed and dateConsumed is left out of the request.
                    params.put("dateConsumed", sdfFrom.format(outputFormatFrom.parse(getIntent().getStringExtra("dateConsumed"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // String concatenation turns a missing string extra into the text "null", and a
                // missing planId into "0".
                params.put("planId", "" + getIntent().getLongExtra("planId", 0));
                params.put("dayPlanId", "" + getIntent().getStringExtra("dayPlanId"));
                params.put("foodName", "" + foodName);
                params.put("timeKey", "" + getIntent().getStringExtra("timeKey"));
                params.put("foodId", "" + foodId);
                params.put("noOfServings", "" + servingsValue);
                params.put("servingSizeId", "" + servingSizeId);
                params.put("patientId", "" + patientId);
                params.put("timeConsumed", "" + TimeConsumed);
                com.torbedex.utils.Log.d("LOG_A_MEAL_PARAMS=", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(SearchFoodActivity.this, super.getHeaders());
            }
        };
    }


    /**
     * Passing 0 as the cache expiration asks for fresh values rather than a cached copy. The
     * listener is bound to this activity, so it does not run after the activity has stopped.
     */
    private void fetchRemoteInfoHelp() {
        com.torbedex.utils.Log.d("In", "fetchRemoteInfoHelp");

        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onComplete(Task<Void> task) {

                if (task.isSuccessful()) {
                    com.torbedex.utils.Log.d("fetch", "fetch" + ":successful");

                    // The fetched values are activated before the read below.
                    mFirebaseRemoteConfig.activateFetched();
                }

                // Read even when the fetch failed, so it falls back to the last activated value or
                // the XML default.
                String diet_search_whats_new = mFirebaseRemoteConfig.getString("diet_search_whats_new");
                com.torbedex.utils.Log.e("diet_search_whats_new", diet_search_whats_new);
                // The note stays hidden, as the layout sets it, when the value is empty.
                if (!TextUtils.isEmpty(diet_search_whats_new) && diet_search_whats_new.length() > 0) {
                    whatsnew_tv.setVisibility(View.VISIBLE);
                    // The config value holds a backslash and an "n" as two characters, so they are
                    // replaced with real line breaks before display.
                    whatsnew_tv.setText(diet_search_whats_new.replace("\\n", "\n"));

                }
            }
        });
    }
}
