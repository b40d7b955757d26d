/*
 * Shows one patient's exercises for a selected day, lets the user log them, and lets the user
 * cancel the current exercise plan. Each load reads the planned exercises from the local database,
 * counts how many are still unlogged, and appends exercises that were logged through search. It
 * then sorts the rows and hands them to the inner adapter. The shared calendar field holds the
 * selected day and is read by the loader, by the adapter and by the log request. Logging and plan
 * cancelling call web services through Volley and then write or clear local rows. Both share one
 * progress dialog field, and after a success code each calls the loader again to refresh the
 * screen.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.google.gson.GsonBuilder;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.dalrivo.activitys.SearchExerciseActivity;
import com.dalrivo.activitys.UserDetailsConfirmationActivity;
import com.dalrivo.vo.ExerciseCollectionVO;
import com.dalrivo.vo.ExerciseDayPlanLocalVO;
import com.dalrivo.vo.ExerciseDiariesVO;
import com.dalrivo.vo.ExerciseDiaryLocalVO;
import com.dalrivo.vo.ExerciseDiaryVO;
import com.dalrivo.vo.ExerciseVO;
import com.dalrivo.vo.PlansResponseVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.community.activity.YoutubePlayerActivity;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data is loaded in onResume rather than onCreateView, so every return to this screen (for example
 * from the exercise search) reloads the selected day from the local database.
 */
public class ExerciseFragment extends Fragment {
    private RequestQueue mRequestQueue;
    private ImageView back, addExercise;
    ImageView menu_option;
    private CircularProgressBar progress;
    private RecyclerView recyclerView;
    private TextView tv_goals_left, tvSelDate, switch_user_name, tv_empty, whatsnew_tv;
    private LinearLayoutManager mLayoutManager;
    /**
     * The selected day, shared by reference with each adapter it builds; the arrow buttons move it
     * one day at a time.
     */
    Calendar calendar = Calendar.getInstance();
    ImageView image_sel_date_left, image_sel_date_right;
    DatabaseHandler dbh;
    ProgressDialog progressDialog = null;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Both ids start at -1. They are overwritten by each load that finds exercises and are
     * forwarded to the search screen when adding an exercise.
     */
    long planId = -1;
    long dayPlanId = -1;
    /**
     * Taken from the "patientId" argument when present, otherwise from the app's current
     * selection; it is used for every database query and request here.
     */
    long patientId;
    /**
     * Stays empty unless the arguments carry a "from" key; the back button compares it with
     * "NewProfile".
     */
    private String from = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise, container, false);
        // Remote config is set up before fetchRemoteInfoHelp runs below, so the local defaults
        // exist even if the fetch fails.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        dbh = DatabaseHandler.dbInit(getActivity());

        // The "patientId" argument is passed as a string and parsed with Long.parseLong, so a
        // non-numeric value throws NumberFormatException here.
        Bundle bundle = getArguments();
        if (bundle != null){
            if (bundle.getString("patientId") != null){
                patientId = Long.parseLong(bundle.getString("patientId"));
            }else{
                patientId = AppUtil.getCurrentSelectedPatientId(getActivity());
            }

            if (bundle.containsKey("from")){
                from = bundle.getString("from");
            }
        }else {
            patientId = AppUtil.getCurrentSelectedPatientId(getActivity());
        }
        com.torbedex.utils.Log.e("PATIENT_ID", "PATIENT_ID - " + patientId);

        // One request queue from AppVolley is used for the plan-cancel request; the adapter
        // fetches its own reference for log requests.
        mRequestQueue = AppVolley.getRequestQueue();
        back = (ImageView) view.findViewById(R.id.back);
        addExercise = (ImageView) view.findViewById(R.id.addExercise);
        progress = (CircularProgressBar) view.findViewById(R.id.progress);
        switch_user_name = (TextView) view.findViewById(R.id.switch_user_name);
        tv_goals_left = (TextView) view.findViewById(R.id.tv_goals_left);
        tvSelDate = (TextView) view.findViewById(R.id.tv_sel_date);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        image_sel_date_left = (ImageView) view.findViewById(R.id.image_sel_date_left);
        image_sel_date_right = (ImageView) view.findViewById(R.id.image_sel_date_right);
        switch_user_name = (TextView) view.findViewById(R.id.switch_user_name);
        menu_option = (ImageView) view.findViewById(R.id.menu_option);
        whatsnew_tv = (TextView) view.findViewById(R.id.whatsnew_tv);

        fetchRemoteInfoHelp();
        // The greeting is left blank when no name is found for this patient id, rather than
        // showing "Hi null".
        if(AppUtil.getCurrentSelectedPatientName(getActivity(),patientId)!=null) {
            switch_user_name.setText("Hi " + AppUtil.getCurrentSelectedPatientName(getActivity(),patientId));
        }else{
            switch_user_name.setText("");
        }
        // When the screen was opened with from "NewProfile", only this activity is closed.
        // Otherwise the whole task is finished and the dashboard is started fresh. The catch
        // blocks cover getActivity returning null once the fragment is detached.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if (from.equals("NewProfile")){
                        getActivity().finish();
                    }else {
                        getActivity().finishAffinity();
                        startActivity(new Intent(getActivity(), G1DashBoardActivity.class));
                    }
                }catch (NullPointerException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The popup only acts on the cancel item; any other item just closes the menu, because the
        // listener returns true for every item.
        menu_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"NF_EXERCISE_GET_A_NEW_PLAN_CLICKED");
                PopupMenu popup = new PopupMenu(getActivity(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Cancelling asks for confirmation first, because a successful delete
                        // removes the local plan rows and cannot be undone from this screen.
                        if (item.getItemId() == R.id.cancel_action) {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                            builder1.setMessage("On clicking 'YES', Current plan get cancelled & you can initiate a new plan. Do you want to proceed ?");
                            builder1.setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // This local planId is separate from the field; it is
                                            // looked up for the selected day, so browsing to a day
                                            // without a plan returns 0 and the tap does nothing.
                                            long planId = dbh.getExerciseCurrentPlanPlanId(patientId, calendar);
                                            // The delete request is only queued when online;
                                            // offline, a toast is shown and no local rows are
                                            // touched.
                                            if (planId != 0){
                                                if (AppUtil.isOnline(getActivity())) {
                                                    mRequestQueue.add(deleteExercisePlan(patientId,planId));
                                                }else{
                                                    AppUtil.showToast(getActivity(),getString(R.string.network_error));
                                                }
                                            }
                                        }
                                    });

                            builder1.setNegativeButton(R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //user cancelled update
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Both arrows shift the shared calendar by one day and reload, so the date label, the
        // list, the counter and the add button all follow the new day.
        image_sel_date_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar.add(Calendar.DATE, -1);
                getExercisePlanDetails();
            }
        });

        image_sel_date_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar.add(Calendar.DATE, 1);
                getExercisePlanDetails();
            }
        });

        // The search screen receives the current planId and dayPlanId, which are still -1 if no
        // load has found exercises yet.
        addExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"NF_ADD_EXERCISE_CLICKED");
                Intent intent = new Intent(getContext(), SearchExerciseActivity.class);
                intent.putExtra("planId", planId);
                intent.putExtra("dayPlanId", dayPlanId);
                startActivity(intent);
            }
        });

        // The list uses a vertical LinearLayoutManager; its adapter is swapped on every load
        // instead of being updated in place.
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // use a linear layout manager
        recyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    /**
     * Rebuilds the whole screen for the selected day. It reads planned exercises by dayPlanId, and
     * logged ones plus exercises added through search by date. It computes the remaining count,
     * merges and sorts the rows, and installs a new adapter. If the day has no plan rows it either
     * shows the empty state or leaves this screen for onboarding.
     */
    private void getExercisePlanDetails() {
        tvSelDate.setText(""+AppUtil.formatToYesterdayOrToday(calendar));
        // The day plan id comes from the local plan for the selected date and is stored in the
        // field for the add button.
        dayPlanId = dbh.getExerciseCurrentPlanDayPlanId(patientId, calendar);
        android.util.Log.e("dayPlanId-->", ""+dayPlanId);
        ArrayList<ExerciseDayPlanLocalVO> exerciseDayPlanLocalVOArrayList = dbh.getExerciseCurrentPlanExercisedetails(patientId, dayPlanId);
        android.util.Log.e("exerciseName-->", ""+exerciseDayPlanLocalVOArrayList.size());
        // A day counts as planned only when the local day plan has at least one exercise row.
        if (exerciseDayPlanLocalVOArrayList != null && exerciseDayPlanLocalVOArrayList.size() > 0){
            menu_option.setVisibility(View.VISIBLE);
            // Adding exercises is allowed only for today or yesterday; other days hide the add
            // button.
            if (checkDateTodayorYesterday(calendar)) {
                addExercise.setVisibility(View.VISIBLE);
            }else{
                addExercise.setVisibility(View.GONE);
            }
            // The remaining count is planned rows minus logged rows for the date. For example, 5
            // planned and 2 logged gives 3. It falls back to the full planned count when the diary
            // list is null.
            int plannedExerciseCount = exerciseDayPlanLocalVOArrayList.size();
            ArrayList<ExerciseDiaryLocalVO> exerciseDiariesVO = dbh.getPatientExerciseLogDetails(patientId, AppUtil.getOnlyDate(calendar));
            if (exerciseDiariesVO != null){
                plannedExerciseCount = exerciseDayPlanLocalVOArrayList.size() - exerciseDiariesVO.size();
            }
            // Logged rows can outnumber planned ones, for example when exercises added through
            // search are also logged, so the count is clamped at 0.
            if (plannedExerciseCount < 0){
                plannedExerciseCount = 0;
            }
            tv_goals_left.setText(""+plannedExerciseCount);
            // The ring's maximum is the planned count taken before the search entries are appended
            // below. With 5 planned and 2 logged, the ring shows 3 out of 5.
            progress.setProgressMax(exerciseDayPlanLocalVOArrayList.size());
            progress.setProgress(plannedExerciseCount);

            // The plan id is read from the first planned row; it is used to find exercises added
            // through search for this plan and date.
            planId = exerciseDayPlanLocalVOArrayList.get(0).getPlanId();
            ArrayList<ExerciseDiaryLocalVO> exerciseDiaryLocalVOS = dbh.getPatientExerciseSearchLogDetails(patientId, planId, AppUtil.getOnlyDate(calendar));
            com.torbedex.utils.Log.e("exerciseDiariesVO1", ""+exerciseDiaryLocalVOS.size());
            // Each exercise added through search and logged for this day is copied into a day-plan
            // row, so it appears in the same list as planned exercises. Its string plan and day
            // plan ids are parsed to long here.
            for (ExerciseDiaryLocalVO exerciseDiariesVO1 : exerciseDiaryLocalVOS) {
                ExerciseDayPlanLocalVO exerciseDayPlanLocalVO = new ExerciseDayPlanLocalVO();
                exerciseDayPlanLocalVO.setPatientId(exerciseDiariesVO1.getPatientId());
                exerciseDayPlanLocalVO.setYouTubeVideoUrl(exerciseDiariesVO1.getYouTubeVideoUrl());
                exerciseDayPlanLocalVO.setSequence(exerciseDiariesVO1.getSequence());
                exerciseDayPlanLocalVO.setExerciseTypeName(exerciseDiariesVO1.getExerciseTypeName());
                exerciseDayPlanLocalVO.setExerciseType(exerciseDiariesVO1.getExerciseType());
                exerciseDayPlanLocalVO.setExerciseName(exerciseDiariesVO1.getExerciseName());
                exerciseDayPlanLocalVO.setExerciseId(exerciseDiariesVO1.getExerciseId());
                exerciseDayPlanLocalVO.setDuration(exerciseDiariesVO1.getDuration());
                exerciseDayPlanLocalVO.setDistance(exerciseDiariesVO1.getDistance());
                exerciseDayPlanLocalVO.setExerciseCategory(exerciseDiariesVO1.getExerciseCategory());
                exerciseDayPlanLocalVO.setExerciseCategoryName(exerciseDiariesVO1.getExerciseCategoryName());
                exerciseDayPlanLocalVO.setDayPlanName(exerciseDayPlanLocalVO.getDayPlanName());
                exerciseDayPlanLocalVO.setDayPlanId(Long.parseLong(exerciseDiariesVO1.getDayPlanId()));
                exerciseDayPlanLocalVO.setPlanId(Long.parseLong(exerciseDiariesVO1.getPlanId()));
                exerciseDayPlanLocalVO.setBodyAreaName(exerciseDiariesVO1.getBodyAreaName());
                exerciseDayPlanLocalVO.setBodyArea(exerciseDiariesVO1.getBodyArea());
                exerciseDayPlanLocalVO.setRepetition(exerciseDiariesVO1.getRepetition());
                exerciseDayPlanLocalVO.setSets(exerciseDiariesVO1.getSets());
                exerciseDayPlanLocalVOArrayList.add(exerciseDayPlanLocalVO);
            }

            // Planned and appended rows are ordered together by their sort order value before
            // display.
            Collections.sort(exerciseDayPlanLocalVOArrayList, new Comparator<ExerciseDayPlanLocalVO>() {
                @Override
                public int compare(ExerciseDayPlanLocalVO exerciseDayPlanLocalVO, ExerciseDayPlanLocalVO t1) {
                    return Integer.compare(exerciseDayPlanLocalVO.getSortOrder(), t1.getSortOrder());
                }
            });
            // The adapter receives the logged diary list, so each row can be shown as completed by
            // matching exercise ids.
            ExerciseAdapter exerciseAdapter = new ExerciseAdapter(getActivity(), exerciseDayPlanLocalVOArrayList, calendar, exerciseDiariesVO);
            recyclerView.setAdapter(exerciseAdapter);
            tv_empty.setVisibility(View.GONE);
        }else{
            // Both checks use today's date, not the selected day. The user is sent to onboarding
            // only when neither a nutrition plan nor an exercise plan exists today, and this
            // activity is finished first so back does not return here.
            if (dbh.getPatientNutritionPlanId(patientId, Calendar.getInstance()) == 0 && dbh.getExerciseCurrentPlanPlanId(patientId, Calendar.getInstance()) == 0){
                this.getActivity().finish();
                Intent nutriIntent = new Intent(getActivity(), UserDetailsConfirmationActivity.class);
                startActivity(nutriIntent);
            }else {
                // A plan exists but not for the selected day, so the menu and add button are
                // hidden and the counters are zeroed.
                menu_option.setVisibility(View.GONE);
                addExercise.setVisibility(View.GONE);
                setDefaultValues();
            }
        }
    }

    /**
     * Binds one row per exercise. It shows the exercise amount, a video button, a completed,
     * not-done or upcoming status, and a checkbox that logs the exercise after confirmation. It
     * shares the fragment's progress dialog field and calls the fragment's loader to refresh.
     */
    public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.DataObjectHolder> {

        ArrayList<ExerciseDayPlanLocalVO> exerciseDayPlanLocalVOS;
        ArrayList<ExerciseDiaryLocalVO> exerciseDiariesVO;
        Activity applicationContext;
        Calendar calendar;
        RequestQueue mRequestQueue;
        String TAG = "ExerciseAdapter";

        /**
         * Caches the row's views once per inflated row layout; they are reused as rows are
         * recycled.
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder {
            TextView tv_food_items;
            TextView tv_session_name;
            CheckBox cb_logging;
            LinearLayout ll_diet_item;
            TextView tv_status;
            ImageView iv_youtube_link;

            public DataObjectHolder(View view) {
                super(view);
                tv_food_items = (TextView) view.findViewById(R.id.tv_food_items);
                tv_session_name = (TextView) view.findViewById(R.id.tv_session_name);
                ll_diet_item = (LinearLayout) view.findViewById(R.id.ll_diet_item);
                tv_status = (TextView) view.findViewById(R.id.tv_status);
                cb_logging = (CheckBox) view.findViewById(R.id.cb_logging);
                iv_youtube_link = (ImageView) view.findViewById(R.id.iv_youtube_link);
            }
        }

        /**
         * The calendar stored here is the fragment's own instance, so the row's date checks and
         * the logged date follow the day that is currently selected.
         */
        public ExerciseAdapter(Activity applicationContext, ArrayList<ExerciseDayPlanLocalVO> exerciseDayPlanLocalVOArrayList, Calendar calendar, ArrayList<ExerciseDiaryLocalVO> exerciseDiariesVO) {
            this.exerciseDiariesVO = exerciseDiariesVO;
            exerciseDayPlanLocalVOS = exerciseDayPlanLocalVOArrayList;
            this.calendar = calendar;
            this.applicationContext = applicationContext;
            mRequestQueue = AppVolley.getRequestQueue();
        }

        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_exercise_item, parent, false);
            return new DataObjectHolder(view);
        }

        /**
         * Each bind resets the checkbox and status before applying this row's state, because
         * holders are recycled between rows.
         */
        @Override
        public void onBindViewHolder(final DataObjectHolder holder, final int position) {
            final ExerciseDayPlanLocalVO exerciseDayPlanLocalVO = exerciseDayPlanLocalVOS.get(position);
            holder.tv_session_name.setText(exerciseDayPlanLocalVO.getExerciseName());
            com.torbedex.utils.Log.e("URL", "getSets->"+exerciseDayPlanLocalVO.getSets());
            com.torbedex.utils.Log.e("URL", "getRepetition->"+exerciseDayPlanLocalVO.getRepetition());
            com.torbedex.utils.Log.e("URL", "getDuration->"+exerciseDayPlanLocalVO.getDuration());
            // Categories 1 and 4 show a duration only; the amount text is left unchanged when the
            // duration is 0.
            if (exerciseDayPlanLocalVO.getExerciseCategory() == 1 || exerciseDayPlanLocalVO.getExerciseCategory() == 4) {
                if (exerciseDayPlanLocalVO.getDuration() != 0) {
                    holder.tv_food_items.setText(exerciseDayPlanLocalVO.getDuration() + " mins");
                }
            }
            // Categories 2 and 3 prefer sets and repetitions when both are non-zero. For example,
            // 3 sets and 10 repetitions show as "3 sets, 10 repetitions". Otherwise a non-zero
            // duration is shown.
            if (exerciseDayPlanLocalVO.getExerciseCategory() == 2 || exerciseDayPlanLocalVO.getExerciseCategory() == 3) {
                if (exerciseDayPlanLocalVO.getSets() != 0 && exerciseDayPlanLocalVO.getRepetition() != 0) {
                    holder.tv_food_items.setText(exerciseDayPlanLocalVO.getSets() + " sets, " + exerciseDayPlanLocalVO.getRepetition() + " repetitions");
                } else if (exerciseDayPlanLocalVO.getDuration() != 0) {
                    holder.tv_food_items.setText(exerciseDayPlanLocalVO.getDuration() + " mins");
                }
            }
            com.torbedex.utils.Log.e("URL", "URL->"+exerciseDayPlanLocalVO.getYouTubeVideoUrl());
            // The video button is hidden first and shown again only when an id can be extracted
            // from the stored URL.
            holder.iv_youtube_link.setVisibility(View.GONE);
            // The player activity gets only the extracted video id, not the full URL.
            // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the stored
            // context.
            if (exerciseDayPlanLocalVO.getYouTubeVideoUrl() != null && exerciseDayPlanLocalVO.getYouTubeVideoUrl().length() > 0) {
                com.torbedex.utils.Log.e("getYouTubeVideoUrl", exerciseDayPlanLocalVO.getYouTubeVideoUrl());
                String videoid = getVideoId(exerciseDayPlanLocalVO.getYouTubeVideoUrl());
                com.torbedex.utils.Log.e("videoid", videoid);
                if (videoid != null && videoid.length() > 0) {
                    holder.iv_youtube_link.setVisibility(View.VISIBLE);
                    holder.iv_youtube_link.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(applicationContext, YoutubePlayerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("video_id", videoid);
                            applicationContext.startActivity(intent);
                        }
                    });
                }
            }
            // Logging through the checkbox uses the same today-or-yesterday window as the add
            // button.
            if (checkDateTodayorYesterday(calendar)) {
                holder.cb_logging.setVisibility(View.VISIBLE);
            }else{
                holder.cb_logging.setVisibility(View.GONE);
            }

            // The old listener is removed before setChecked(false), so a recycled holder does not
            // fire the previous row's log dialog.
            holder.cb_logging.setOnCheckedChangeListener(null);
            holder.cb_logging.setChecked(false);
            holder.cb_logging.setEnabled(true);
            Log.e("exerciseDiariesVO-->", ""+exerciseDiariesVO.size());
            // A row counts as completed when any diary entry for the day has the same exercise id;
            // completed rows are checked and disabled so they cannot be logged twice.
            if (exerciseDiariesVO != null && exerciseDiariesVO.size() > 0) {
                for (int i = 0; i < exerciseDiariesVO.size(); i++) {
                    // When there is no match, the status set on the last loop pass stays, so an
                    // unmatched row shows not done or upcoming.
                    if (exerciseDayPlanLocalVO.getExerciseId() == exerciseDiariesVO.get(i).getExerciseId()) {
                        holder.tv_status.setText(R.string.text_completed);
                        holder.tv_status.setTextColor(Color.parseColor("#1dcc00"));
                        holder.cb_logging.setOnCheckedChangeListener(null);
                        holder.cb_logging.setChecked(true);
                        holder.cb_logging.setEnabled(false);
                        break;
                    }
                    // Days are compared by date alone: a row shows as not done only once its
                    // day has ended, so today's rows show as upcoming.
                    if (AppUtil.getOnlyDate(Calendar.getInstance()).compareTo(AppUtil.getOnlyDate(calendar)) > 0) {
                        holder.tv_status.setText(R.string.text_not_done);
                        holder.tv_status.setTextColor(Color.parseColor("#dc4d41"));
                    } else {
                        holder.tv_status.setText(R.string.text_upcoming);
                        holder.tv_status.setTextColor(Color.parseColor("#dc4d41"));
                    }
                }
            }else{
                // With no diary entries for the day, every row gets the same date-based status as
                // in the loop above.
                if (AppUtil.getOnlyDate(Calendar.getInstance()).compareTo(AppUtil.getOnlyDate(calendar)) > 0) {
                    holder.tv_status.setText(R.string.text_not_done);
                    holder.tv_status.setTextColor(Color.parseColor("#dc4d41"));
                } else {
                    holder.tv_status.setText(R.string.text_upcoming);
                    holder.tv_status.setTextColor(Color.parseColor("#dc4d41"));
                }
            }

            // Ticking the box records an analytics event and then asks for confirmation; nothing
            // is sent or stored until the user answers yes.
            holder.cb_logging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Bundle bundle = new Bundle();
                    bundle.putString("exercise_name",exerciseDayPlanLocalVO.getExerciseName());
                    BaseLogAnalyticsEvents.createCustomEventWithParams("NF_EXERCISE_LOGGED",bundle);

                    // The dialog is built on the activity passed to the adapter, so it needs a
                    // live activity window.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(applicationContext);
                    builder1.setMessage("Do you want to log exercise ?");
                    builder1.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The checkbox is set checked and disabled at once, so the
                                    // same exercise cannot be logged again while the request is
                                    // running.
                                    dialog.dismiss();

                                    holder.cb_logging.setChecked(true);
                                    holder.cb_logging.setEnabled(false);
                                    // The diary entry's date is the selected day at the moment of
                                    // confirmation, taken from the shared calendar.
                                    ExerciseDiaryVO exerciseDiaryVO = new ExerciseDiaryVO();
                                    exerciseDiaryVO.setDateOfExercise(calendar.getTime());
                                    exerciseDiaryVO.setPlanId(String.valueOf(exerciseDayPlanLocalVO.getPlanId()));
                                    exerciseDiaryVO.setDayPlanId(String.valueOf(exerciseDayPlanLocalVO.getDayPlanId()));
                                    ExerciseVO exerciseVO = new ExerciseVO();
                                    // Category 1 logs its planned duration, or 30 minutes when the
                                    // duration is 0; the other amounts are copied as planned.
                                    if (exerciseDayPlanLocalVO.getExerciseCategory() == 1) {
                                        if (exerciseDayPlanLocalVO.getDuration() == 0) {
                                            exerciseVO.setDuration(30);
                                        } else {
                                            exerciseVO.setDuration(exerciseDayPlanLocalVO.getDuration());
                                        }
                                        exerciseVO.setDistance(exerciseDayPlanLocalVO.getDistance());
                                        exerciseVO.setWeight(exerciseDayPlanLocalVO.getWeight());
                                        exerciseVO.setRepetition(exerciseDayPlanLocalVO.getRepetition());
                                        exerciseVO.setSets(exerciseDayPlanLocalVO.getSets());
                                    }
                                    // Categories 2 and 4 fall back to 30 minutes and distance 0
                                    // only when both distance and duration are 0. Otherwise both
                                    // are copied as planned.
                                    if (exerciseDayPlanLocalVO.getExerciseCategory() == 2) {
                                        if (exerciseDayPlanLocalVO.getDistance() == 0 && exerciseDayPlanLocalVO.getDuration() == 0) {
                                            exerciseVO.setDuration(30);
                                            exerciseVO.setDistance(0);
                                        } else {
                                            exerciseVO.setDuration(exerciseDayPlanLocalVO.getDuration());
                                            exerciseVO.setDistance(exerciseDayPlanLocalVO.getDistance());
                                        }
                                        exerciseVO.setWeight(exerciseDayPlanLocalVO.getWeight());
                                        exerciseVO.setRepetition(exerciseDayPlanLocalVO.getRepetition());
                                        exerciseVO.setSets(exerciseDayPlanLocalVO.getSets());
                                    }
                                    // Category 3 falls back to 1 set of 2 repetitions only when
                                    // both values are 0. For example, sets 0 and reps 0 log as 1
                                    // and 2, while sets 0 and reps 10 log unchanged.
                                    if (exerciseDayPlanLocalVO.getExerciseCategory() == 3) {
                                        if (exerciseDayPlanLocalVO.getRepetition() == 0 && exerciseDayPlanLocalVO.getSets() == 0) {
                                            exerciseVO.setRepetition(2);
                                            exerciseVO.setSets(1);
                                        } else {
                                            exerciseVO.setRepetition(exerciseDayPlanLocalVO.getRepetition());
                                            exerciseVO.setSets(exerciseDayPlanLocalVO.getSets());
                                        }
                                        exerciseVO.setDistance(exerciseDayPlanLocalVO.getDistance());
                                        exerciseVO.setDuration(exerciseDayPlanLocalVO.getDuration());
                                        exerciseVO.setWeight(exerciseDayPlanLocalVO.getWeight());
                                    }
                                    // Category 4 follows the same rule as category 2. Rows in any
                                    // other category send only the exercise id and the collection
                                    // details.
                                    if (exerciseDayPlanLocalVO.getExerciseCategory() == 4) {
                                        if (exerciseDayPlanLocalVO.getDistance() == 0 && exerciseDayPlanLocalVO.getDuration() == 0) {
                                            exerciseVO.setDuration(30);
                                            exerciseVO.setDistance(0);
                                        } else {
                                            exerciseVO.setDistance(exerciseDayPlanLocalVO.getDistance());
                                            exerciseVO.setDuration(exerciseDayPlanLocalVO.getDuration());
                                        }
                                        exerciseVO.setWeight(exerciseDayPlanLocalVO.getWeight());
                                        exerciseVO.setRepetition(exerciseDayPlanLocalVO.getRepetition());
                                        exerciseVO.setSets(exerciseDayPlanLocalVO.getSets());
                                    }
                                    // The long exercise id is narrowed to int for the request
                                    // body; the same id is later used to update the local log.
                                    exerciseVO.setExerciseId((int) exerciseDayPlanLocalVO.getExerciseId());
                                    // The exercise's descriptive fields are repeated in a nested
                                    // collection object inside the logged exercise.
                                    ExerciseCollectionVO exerciseCollectionVO = new ExerciseCollectionVO();
                                    exerciseCollectionVO.setBenefits(exerciseDayPlanLocalVO.getBenefits());
                                    exerciseCollectionVO.setBodyArea(exerciseDayPlanLocalVO.getBodyArea());
                                    exerciseCollectionVO.setBodyAreaName(exerciseDayPlanLocalVO.getBodyAreaName());
                                    exerciseCollectionVO.setExerciseCategory(exerciseDayPlanLocalVO.getExerciseCategory());
                                    exerciseCollectionVO.setExerciseCategoryName(exerciseDayPlanLocalVO.getExerciseCategoryName());
                                    exerciseCollectionVO.setExerciseId(exerciseDayPlanLocalVO.getExerciseId());
                                    exerciseCollectionVO.setExerciseName(exerciseDayPlanLocalVO.getExerciseName());
                                    exerciseCollectionVO.setExerciseType(exerciseDayPlanLocalVO.getExerciseType());
                                    exerciseCollectionVO.setExerciseTypeName(exerciseDayPlanLocalVO.getExerciseTypeName());
                                    exerciseCollectionVO.setSequence(exerciseDayPlanLocalVO.getSequence());
                                    exerciseCollectionVO.setYouTubeVideoUrl(exerciseDayPlanLocalVO.getYouTubeVideoUrl());
                                    exerciseVO.setExerciseCollectionVO(exerciseCollectionVO);
                                    exerciseDiaryVO.setExerciseVO(exerciseVO);
                                    exerciseDiaryVO.setPatientId(exerciseDayPlanLocalVO.getPatientId());
                                    // The service expects a wrapper holding a list of diaries,
                                    // even though only one entry is logged per tap.
                                    ArrayList<ExerciseDiaryVO> exerciseDiariesVOS = new ArrayList<>();
                                    exerciseDiariesVOS.add(exerciseDiaryVO);
                                    ExerciseDiariesVO exerciseDiariesVO1 = new ExerciseDiariesVO();
                                    exerciseDiariesVO1.setExerciseDiaryVOs(exerciseDiariesVOS);

                                    // When offline, nothing is sent; only the local insert below
                                    // happens.
                                    if (AppUtil.isOnline(getActivity())) {
                                        // The date pattern is applied when serializing, so the
                                        // date in the JSON body follows that format.
                                        String exerciseDiaries = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss Z yyyy").create().toJson(exerciseDiariesVO1);
                                        mRequestQueue.add(logExercises(applicationContext, exerciseDiaries, exerciseDiaryVO));
                                    }
                                    // The local log row is inserted whether or not a request was
                                    // sent; a later server success updates it through
                                    // updateExerciseLog.
                                    dbh.insertExerciseLogsTable(exerciseDiariesVOS, 0);
                                }
                            });

                    // Declining reloads the screen, which builds a new adapter and so clears the
                    // tick the user just made.
                    builder1.setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //user cancelled update
                                    dialog.dismiss();
                                    getExercisePlanDetails();
                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return exerciseDayPlanLocalVOS.size();
        }

        /**
         * Builds the POST request that sends the serialized diaries as form parameters. On a
         * success code it refreshes the screen and updates the local log row for this exercise and
         * date.
         */
        public StringRequest logExercises(final Context applicationContext, final String exerciseDiaries, final ExerciseDiaryVO exerciseDiaryVO) {
            // The progress dialog is shared with the plan-cancel request; it is created only when
            // none is held and is cleared by dismissProgressDialog.
            if (progressDialog == null) {
                progressDialog = CommonUtils.showProgressDialog(getActivity());
            }
            String url = "https://www.fitness-portal.example/patientExerciseWebservices/logExercises";
            Log.d(TAG, "logExercises url : " + url);

            // A plain StringRequest is used, so the body is sent as form parameters from getParams
            // rather than as raw JSON.
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "logExercises response : " + response);
                    dismissProgressDialog();
                    // The dialog is dismissed before the null check, so it closes even when the
                    // response is empty.
                    if (response == null)
                        return;

                    try {
                        ResponseVO responseVO = new Gson().fromJson(response, ResponseVO.class);
                        // Only code 0 counts as success; any other code, or a parse failure caught
                        // below, leaves the local row as inserted with no message.
                        if (responseVO.getCode() == 0) {
                            AppUtil.showToast(applicationContext, "Exercise logged successfully");
                            // The reload happens before the local log row is updated, so the
                            // refreshed list reads the row as it was just inserted.
                            getExercisePlanDetails();
                            dbh.updateExerciseLog(exerciseDiaryVO.getPatientId(), exerciseDiaryVO.getExerciseVO().getExerciseId(), AppUtil.getOnlyDate(calendar));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "error : " + error.getMessage());
                    dismissProgressDialog();

                    // Only errors carrying an HTTP response show a dialog, with status 503 getting
                    // its own dialog; timeouts and lost connections show nothing.
                    if (error != null && error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 503) {
                            AppUtil.showErrorCodeDialog(getActivity());
                        } else {
                            AppUtil.showErrorDialog(getActivity(),error);
                        }
                    }
                }
            }) {
                // getParams is used only by POST and PUT requests in Volley, which is why this
                // request sets the form fields here.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("eDiaries", exerciseDiaries);
                    // The patient id comes from the fragment field, not from the diary entry.
                    params.put("patientId", patientId + "");
                    Log.e("params", params.toString());
                    return params;
                }

                // The app's headers are added on top of Volley's default headers for every
                // attempt.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppUtil.addHeadersForApp(applicationContext, super.getHeaders());
                }
            };
            return jsonObjectRequest;
        }
    }

    /**
     * Builds a GET request that cancels a plan. On a success code it deletes the local current
     * plan for the patient and reloads, which then shows the empty state or leads to onboarding.
     */
    private StringRequest deleteExercisePlan(final long patientId, final long planId) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(getActivity());
        }
        // Both ids are sent as query parameters, so this request has no body.
        String url = "https://www.fitness-portal.example/patientExerciseWebservices/deleteExercisePlan?patientId=" + patientId + "&id=" + planId;
        Log.d("ExerciseFragment", "deleteExercisePlan url : " + url);

        // The response is parsed as a plan response; only a non-null body with code 0 triggers the
        // local delete.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("ExerciseFragment", "deleteExercisePlan response : " + response);
                if (response != null) {
                    PlansResponseVO plansResponseVO = new Gson().fromJson(response, PlansResponseVO.class);
                    if (plansResponseVO != null && plansResponseVO.getCode() == 0) {
                        BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"NF_EXERCISE_PLAN_REMOVED");
                        // Local plan rows are removed only after the server confirms, so a failed
                        // request leaves the plan on this device.
                        dbh.deleteCurrentExercisePlan(patientId);
                        getExercisePlanDetails();
                    }
                }

                // The dialog is dismissed after handling, whether or not the code was a success.
                dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ExerciseFragment", "Json response : " + error.getMessage());
                dismissProgressDialog();
                // Error handling matches the log request: 503 gets its own dialog, other HTTP
                // errors the generic one, and errors without a response stay silent.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(getActivity());
                    } else {
                        AppUtil.showErrorDialog(getActivity(),error);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };
        // Each attempt has a 20000 ms timeout with one retry and a backoff multiplier of 1.0, so
        // the retry waits the same 20 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        return jsonObjectRequest;
    }


    /**
     * Resets the empty state: the list adapter is removed, the counter text becomes "0", and the
     * ring is set to 0 of 0.
     */
    private void setDefaultValues() {
        tv_empty.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(null);
        tv_goals_left.setText("0");
        progress.setProgressMax(0);
        progress.setProgress(0);
    }

    /**
     * Clears the shared dialog field only when it was actually dismissed, so a later request can
     * create a new dialog.
     */
    public void dismissProgressDialog() {
        // The dialog is left alone when the activity is gone or finishing, which avoids dismissing
        // a dialog whose window has already been torn down.
        if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static String getVideoId(String videoUrl) {

        if (videoUrl == null || videoUrl.trim().length() <= 0)
            return null;

        // Each lookbehind marker covers a known way of placing the id in a URL, in plain or
        // percent-encoded form. The id is then the run of characters up to the first '#', '&', '?'
        // or newline.
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(videoUrl);

        try {
            // Only the first match is used, so a URL that contains several markers yields the id
            // after the earliest one.
            if (matcher.find()) {
                return matcher.group();
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true only when the date's year and day of year match today or yesterday. For
     * example, on 1 January the previous day is 31 December of the prior year, which still
     * matches.
     */
    public boolean checkDateTodayorYesterday(Calendar date) {

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);

        // Comparing year and day of year ignores the time of day, so any moment of the matching
        // date counts.
        if (date.get(Calendar.YEAR) == (now.get(Calendar.YEAR))
                && date.get(Calendar.DAY_OF_YEAR) == (now.get(Calendar.DAY_OF_YEAR))) {
            return true;
        } else if ((date.get(Calendar.YEAR) == (yesterday.get(Calendar.YEAR))
                && date.get(Calendar.DAY_OF_YEAR) == (yesterday.get(Calendar.DAY_OF_YEAR)))) {
            return true;
        }

        return false;
    }

    /**
     * Fetches remote config and shows the "exercise_current_plan_whatsnew" text in a banner for 5
     * seconds when it is non-empty.
     */
    private void fetchRemoteInfoHelp() {
        Log.d("In", "fetchRemoteInfoHelp");
        // A cache expiration of 0 treats any cached values as expired, so each call asks the
        // server for fresh values.
        long cacheExpiration = 0;

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Fetched values are activated only on success; on failure the string
                        // below still comes from the previously active values or the XML defaults.
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        // The listener is registered with the activity, so it is removed if the
                        // activity stops before the fetch completes.
                        String nutrition_current_plan_whatsnew = mFirebaseRemoteConfig.getString("exercise_current_plan_whatsnew");

                        Log.e("exercise_current_plan_whatsnew", nutrition_current_plan_whatsnew);

                        // An empty value keeps the banner in its layout state, so no banner is
                        // shown when the key is blank.
                        if (!TextUtils.isEmpty(nutrition_current_plan_whatsnew) && nutrition_current_plan_whatsnew.length() > 0){
                            whatsnew_tv.setVisibility(View.VISIBLE);
                            // Literal backslash-n sequences in the config value are turned into
                            // real line breaks, because the stored text cannot hold them directly.
                            whatsnew_tv.setText(nutrition_current_plan_whatsnew.replace("\\n", "\n"));
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    whatsnew_tv.setVisibility(View.GONE);
                                }
                            };
                            // The banner hides itself 5000 ms after it is shown; the handler is
                            // created on the thread running this listener.
                            handler.postDelayed(runnable, 5000L);
                        }
                    }
                });
    }

    /**
     * Reloading here makes the screen show logs and plan changes made elsewhere, such as exercises
     * added from the search screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getExercisePlanDetails();
    }
}
