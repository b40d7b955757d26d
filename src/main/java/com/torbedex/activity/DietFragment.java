/*
 * Shows one day of a patient's nutrition plan: the remaining protein, carbohydrates and calories,
 * a progress ring, and the day's meal-time entries, all read from the local database. A shared
 * Calendar holds the selected day. The arrow buttons shift it by a day and call
 * getDietPlanDetails, which recomputes the whole screen and falls back to setDefaultValues when no
 * plan exists. A popup menu cancels the current plan through a Volley GET request built by
 * deleteNutritionPlan. On success that request clears the local plan and then either routes to the
 * plan setup screen or resets the display. A Firebase Remote Config value is fetched on view
 * creation and, if non-empty, flashes a "what's new" text for five seconds.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.dalrivo.activitys.UserDetailsConfirmationActivity;
import com.dalrivo.adapters.DietAdapter;
import com.dalrivo.vo.FoodIntakeVO;
import com.dalrivo.vo.NutritionPlanPatientVO;
import com.dalrivo.vo.NutritionTimePlanVO;
import com.dalrivo.vo.PlansResponseVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Locale;

public class DietFragment extends Fragment {

    DatabaseHandler mDatabaseHandler;
    /**
     * Created lazily by deleteNutritionPlan and set back to null by dismissProgressDialog, so one
     * dialog is reused while it stays non-null.
     */
    ProgressDialog progressDialog = null;
    /**
     * Starts at the fragment's creation time. The arrows move it one day at a time with no bound,
     * and it drives the date label, the plan lookups and the plan id used when cancelling.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Taken from the "patientId" argument string, or otherwise from the currently selected
     * patient.
     */
    long patientId;
    private RecyclerView recyclerView;
    private LinearLayout tv_empty;
    private LinearLayoutManager mLayoutManager;
    TextView tvSelDate,switch_user_name;
    ImageView image_sel_date_left, image_sel_date_right,menu_option;
    private TextView tvProtiens, tvCarbohydrates, tvCalsLeft;

    private Button btn_new_plan;
    private ImageView back;
    private RequestQueue mRequestQueue;

    /**
     * Only the value "NewProfile" changes behaviour: the back button then just finishes the
     * activity instead of clearing the task and opening the dashboard.
     */
    private String from = "";

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private TextView whatsnew_tv;
    private CircularProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_diet, container, false);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Default settings plus the XML defaults mean getString in fetchRemoteInfoHelp has a value
        // to return even before, or without, a successful fetch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        mRequestQueue = AppVolley.getRequestQueue();

        mDatabaseHandler = DatabaseHandler.dbInit(getActivity());

        /*get patient id from the arguments
        and if it is missing fall back
        to the currently selected patient*/
        Bundle extras = getArguments();

        if (extras != null) {

            // The argument is a string and is parsed with Long.parseLong, so a non-numeric value
            // throws NumberFormatException here.
            if (extras.getString("patientId") != null)
                patientId = Long.parseLong(extras.getString("patientId"));
            else
                patientId = AppUtil.getCurrentSelectedPatientId(getActivity());

            if (extras.containsKey("from"))
                from = extras.getString("from");
        }else{
            patientId = AppUtil.getCurrentSelectedPatientId(getActivity());
        }

        Log.e("PATIENT_ID","PATIENT_ID - "+patientId);


        whatsnew_tv = (TextView) view.findViewById(R.id.whatsnew_tv);
        back = (ImageView) view.findViewById(R.id.back);

        progress = (CircularProgressBar) view.findViewById(R.id.progress);

        tvProtiens = (TextView) view.findViewById(R.id.tv_protiens);
        tvCalsLeft = (TextView) view.findViewById(R.id.tv_cals_left);
        tvCarbohydrates = (TextView) view.findViewById(R.id.tv_carbohydrates);

        tvSelDate = (TextView) view.findViewById(R.id.tv_sel_date);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        tv_empty = (LinearLayout) view.findViewById(R.id.tv_empty);

        image_sel_date_left = (ImageView) view.findViewById(R.id.image_sel_date_left);
        image_sel_date_right = (ImageView) view.findViewById(R.id.image_sel_date_right);

        switch_user_name = (TextView) view.findViewById(R.id.switch_user_name);
        menu_option = (ImageView) view.findViewById(R.id.menu_option);

        btn_new_plan = (Button) view.findViewById(R.id.btn_new_plan);
        btn_new_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The host activity is finished first, and the plan setup screen is then started
                // from this fragment.
                getActivity().finish();
                startActivity(new Intent(getActivity(), UserDetailsConfirmationActivity.class));

            }
        });


        fetchRemoteInfoHelp();

        // A null name leaves the greeting blank rather than showing "Hi null".
        if (AppUtil.getCurrentSelectedPatientName(getActivity(), patientId) != null) {
            switch_user_name.setText("Hi " + AppUtil.getCurrentSelectedPatientName(getActivity(), patientId));
        } else {
            switch_user_name.setText("");
        }

        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);


        //back button
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // from defaults to "", so without a "from" argument the else branch runs:
                    // finishAffinity removes this task's activities and the dashboard is started
                    // fresh.
                    if (from.equals("NewProfile")) {
                        getActivity().finish();
                    } else {
                        getActivity().finishAffinity();
                        startActivity(new Intent(getActivity(), G1DashBoardActivity.class));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        menu_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event fires when the popup opens, before the user picks any item.
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(),
                        "NF_DIET_GET_A_NEW_PLAN_CLICKED");

                PopupMenu popup = new PopupMenu(getActivity(), v);
                //inflating menu from xml resource

                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());



                //Adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Only cancel_action does anything, and every item click returns true,
                        // marking the click as handled.
                        if (item.getItemId() == R.id.cancel_action) {

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setMessage("On clicking 'YES', Current plan get cancelled & you can initiate a new plan. Do you want to proceed ?");
                            alertDialogBuilder.setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                            // The plan id is looked up for the selected calendar
                                            // day, which can differ from today if the arrows were
                                            // used. Offline, nothing is queued and only a toast is
                                            // shown.
                                            long currentNutritionPlanPlanId = mDatabaseHandler.getPatientNutritionPlanId(patientId, calendar);
                                            if (AppUtil.isOnline(getActivity()))
                                                mRequestQueue.add(deleteNutritionPlan(currentNutritionPlanPlanId, patientId));
                                            else
                                                AppUtil.showToast(getActivity(), getString(R.string.network_error));


                                        }
                                    });

                            alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                        return true;
                    }
                });

                popup.show();//showing popup menu
            }
        });

        //for Yesterday Date
        image_sel_date_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The shared calendar itself is moved, so later lookups and the cancel action also
                // use the new day.
                calendar.add(Calendar.DATE, -1);
                getDietPlanDetails();
            }
        });

        //for Tommarow date
        image_sel_date_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                calendar.add(Calendar.DATE, +1);
                getDietPlanDetails();

            }
        });

        getDietPlanDetails();

        return view;
    }

    private void getDietPlanDetails() {


        // The label is refreshed on every call, before the plan lookup, so it updates even when no
        // plan exists for the day.
        tvSelDate.setText("" + AppUtil.formatToYesterdayOrToday(calendar));

        // "EEEE" gives the full weekday name in English, upper-cased (for example
        // "MONDAY"). It is the day key for the plan lookup.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String dayOfWeek = formatter.format(calendar.getTime()).toUpperCase(Locale.ENGLISH);


        // Only the date parts are compared, so the new-plan button shows for any time on the
        // current day and hides on every other day.
        if (AppUtil.getOnlyDate(calendar).equals(AppUtil.getOnlyDate(Calendar.getInstance())))
            btn_new_plan.setVisibility(View.VISIBLE);
        else
            btn_new_plan.setVisibility(View.GONE);

        // The plan is looked up by weekday name and by the selected date.
        NutritionPlanPatientVO actualPlan = mDatabaseHandler.getPatientsNutritionPlan(patientId, dayOfWeek, calendar);

        // A missing plan or a plan id of 0 both mean "no plan", and the screen is reset to zeros.
        if (actualPlan != null && actualPlan.getPlanId() != 0) {
            ArrayList<FoodIntakeVO> actualFoodList = mDatabaseHandler.getFoodPlanForToday(patientId, actualPlan.getPlanId(), actualPlan.getDayPlanId());
            Log.e("actualFood size -", actualFoodList.size() + "");

            // These totals are per serving times servings. For example, foods of 200 kcal x 2 and
            // 300 kcal x 1 give energyprogress = 700. Compound assignment truncates each added
            // product to int.
            int energyprogress = 0, carbohydrate = 0, protein = 0;

            for (FoodIntakeVO mFood : actualFoodList) {
                energyprogress += mFood.getEnergy() * mFood.getNoOfServings();
                carbohydrate += mFood.getCarbohydrate() * mFood.getNoOfServings();
                protein += mFood.getProtein() * mFood.getNoOfServings();
            }

            Log.e("DietFragment", "carbohydrate : " + carbohydrate);
            Log.e("DietFragment", "protein : " + protein);
            Log.e("DietFragment", "energyprogress : " + energyprogress);
            Log.e("DietFragment", "energy : " + energyprogress);


            //for calories remaining
            int energy = energyprogress;

            ArrayList<FoodIntakeVO> foodConsumedList = mDatabaseHandler.getFoodConsumed(patientId, actualPlan.getPlanId(),
                    actualPlan.getDayPlanId(), AppUtil.getOnlyDate(calendar), null);
            Log.d("foodConsumedListSize", "" + foodConsumedList.size());

            if (foodConsumedList.size() > 0) {

                for (FoodIntakeVO mFood : foodConsumedList) {
                    energy -= mFood.getEnergy() * mFood.getNoOfServings();
                    // Carbohydrate and protein are reduced the same way, so they become
                    // "remaining" amounts that can go negative if more than planned was eaten.
                    carbohydrate -= (int) (mFood.getCarbohydrate() * mFood.getNoOfServings());
                    protein -= (int) (mFood.getProtein() * mFood.getNoOfServings());
                }

            }

            Log.e("DietFragment", "carbohydrate after: " + carbohydrate);
            Log.e("DietFragment", "protein after: " + protein);
            Log.e("DietFragment", "energyprogress after: " + energyprogress);
            Log.e("DietFragment", "energy after: " + energy);

            // Negative remainders are displayed as 0. For protein and carbohydrates, a remainder
            // of exactly 0 also takes this branch and shows the same 0.
            if (protein <= 0)
                tvProtiens.setText(String.valueOf(0));
            else
                tvProtiens.setText(String.valueOf(protein));

            if (carbohydrate <= 0)
                tvCarbohydrates.setText(String.valueOf(0));
            else
                tvCarbohydrates.setText(String.valueOf(carbohydrate));

            if (energy < 0)
                tvCalsLeft.setText(String.valueOf(0));
            else
                tvCalsLeft.setText(String.valueOf(energy));


            // The ring's maximum is the planned energy and its value is the remaining energy. With
            // 700 planned and 500 left it shows 500 of 700, and anything at or below 0 shows an
            // empty ring.
            progress.setProgressMax(energyprogress);
            if(energy<=0) {
                progress.setProgress(0);

            }else{
                progress.setProgress(energy);
            }

            // The adapter receives the meal-time entries for this plan day together with the
            // shared calendar.
            ArrayList<NutritionTimePlanVO> timePlans = mDatabaseHandler.getNutritionTimePlanVOsForTheDay(patientId, actualPlan.getPlanId(), actualPlan.getDayPlanId());

            DietAdapter mDietAdapter = new DietAdapter(getActivity(), timePlans, calendar);
            recyclerView.setAdapter(mDietAdapter);
            tv_empty.setVisibility(View.GONE);

        } else {

            setDefaultValues();

        }
    }

    /**
     * Used when no plan exists for the selected day and after a successful cancellation. It
     * detaches the list adapter, shows the empty view and zeroes every figure and the ring.
     */
    private void setDefaultValues() {
        recyclerView.setAdapter(null);
        tv_empty.setVisibility(View.VISIBLE);

        tvProtiens.setText(String.valueOf(0));
            tvCarbohydrates.setText(String.valueOf(0));
        tvCalsLeft.setText(String.valueOf(0));

            progress.setProgressMax(0);
            progress.setProgress(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is recomputed from the database on every resume, in addition to the call at
        // the end of onCreateView.
        getDietPlanDetails();
    }

    /**
     * Builds the cancel request but does not send it; the caller adds it to the queue. The
     * progress dialog is shown as soon as the request is built.
     */
    private StringRequest deleteNutritionPlan(final long nutritionPlanId, final long patientId) {

        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(getActivity());

        // A GET request with the patient id and plan id as query parameters.
        String url = "https://www.nutrition-service.example/patientNutritionWebservices/deleteNutritionPlan" + "?patientId=" + patientId + "&id=" + nutritionPlanId;
        Log.d("DietFragment", "deleteNutritionPlan url : " + url);

        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("DietFragment", "deleteNutritionPlan response : " + response);
                        if (response != null) {
                            Gson gson = new Gson();
                            PlansResponseVO responseVO = null;
                            responseVO = gson.fromJson(response, PlansResponseVO.class);

                            if (responseVO != null) {

                                // Only code 0 counts as success. Any other code, or a null parse
                                // result, just falls through to dismissing the dialog.
                                if (responseVO.getCode() == 0) {

                                    // The local plan is removed first, so the checks below see the
                                    // database after deletion. They use today's date, not the
                                    // selected calendar day.
                                    mDatabaseHandler.deleteCurrentNutritionPlan(patientId);
                                    BaseLogAnalyticsEvents.createCustomEvent(getActivity(),
                                            "NF_DIET_PLAN_REMOVED");
                                    // If no nutrition plan remains for today, with or without an
                                    // exercise plan, both branches finish the activity and open
                                    // the setup screen. Otherwise the display is reset to zeros.
                                    if (mDatabaseHandler.getPatientNutritionPlanId(patientId, Calendar.getInstance()) == 0
                                            && mDatabaseHandler.getExerciseCurrentPlanPlanId(patientId, Calendar.getInstance()) == 0) {
                                        getActivity().finish();
                                        startActivity(new Intent(getActivity(), UserDetailsConfirmationActivity.class));
                                    } else if (mDatabaseHandler.getPatientNutritionPlanId(patientId, Calendar.getInstance()) == 0
                                            && mDatabaseHandler.getExerciseCurrentPlanPlanId(patientId, Calendar.getInstance()) != 0) {
                                        getActivity().finish();
                                        startActivity(new Intent(getActivity(), UserDetailsConfirmationActivity.class));
                                    } else {
                                        setDefaultValues();

                                    }
                                }

                            }
                        }
                        // Reached after every successful HTTP response, whatever its content.
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("DietFragment", "Json response : " + error.getMessage());

                dismissProgressDialog();

                // A 503 status gets its own dialog and other statuses get a general error dialog.
                // Errors with no network response, such as timeouts, only dismiss the progress
                // dialog.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(getActivity());
                    } else {

                        AppUtil.showErrorDialog(getActivity(), error);

                    }
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The app's headers are merged into the default Volley headers for this request.
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };

        // Each attempt waits up to 20000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }


    public void dismissProgressDialog() {
        // Dismisses only while the fragment is attached to its activity. Otherwise the field keeps
        // its reference.
        if (getActivity() != null && null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    private void fetchRemoteInfoHelp() {
        Log.d("In", "fetchRemoteInfoHelp");

        // A cache expiration of 0 seconds requests fresh values on every call. The listener is
        // bound to the activity, so it is dropped when the activity stops.
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onComplete(Task<Void> task) {
                String whatsnewtohelp;

                if (task.isSuccessful()) {
                    Log.d("fetch", "fetch:successful");

                    // Once the config is successfully fetched it must be activated before newly fetched
                    // values are returned.
                    mFirebaseRemoteConfig.activateFetched();
                }

                // This is read even when the fetch fails, giving the previously activated value or
                // the XML default.
                whatsnewtohelp = mFirebaseRemoteConfig.getString("diet_current_plan_whatsnew");
                Log.e("diet_current_plan_whatsnew", whatsnewtohelp);
                // An empty value leaves the text view's visibility unchanged.
                if (!TextUtils.isEmpty(whatsnewtohelp) && whatsnewtohelp.length() > 0) {
                    whatsnew_tv.setVisibility(View.VISIBLE);
                    // Literal backslash-n sequences in the config string are turned into real line
                    // breaks.
                    whatsnew_tv.setText(whatsnewtohelp.replace("\\n", "\n"));
                    // The text is hidden again 5000 ms after it is shown.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            whatsnew_tv.setVisibility(View.GONE);
                        }
                    }, 5000);


                }


            }
        });
    }
}
