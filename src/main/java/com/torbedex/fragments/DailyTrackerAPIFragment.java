/*
 * Shows the selected patient's trackers for today as a list ordered by time, on a RecyclerView
 * backed by a list that is shared with the adapter. onCreateView builds the view and adapter,
 * reads the viewed and logged-in patient ids, checks Google Fit step permission, and then calls
 * refreshAllData. refreshAllData clears the list and queues a Volley GET whose listener parses the
 * JSON with Gson, filters and flattens the trackers into rows, sorts them and marks the first row
 * of each time slot. Tapping a row opens a matching screen, mostly with request code 101, and
 * onActivityResult reloads the list when that code comes back.
 */
package com.torbedex.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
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
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.gson.Gson;
import com.dalrivo.activitys.NutritionPlansActivity;
import com.torbedex.VO.DailyTrackerListVo;
import com.torbedex.VO.TrackInfoDetailsList;
import com.torbedex.VO.TrackerDetail;
import com.torbedex.VO.TrackerStartVo;
import com.torbedex.activity.ChallengesActivity;
import com.torbedex.activity.R;
import com.torbedex.activity.TodayChallengeActivity;
import com.torbedex.activity.VitalsNewActivity;
import com.torbedex.adapters.DailyTrackerAdapter;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.webservices.WebServiceUrls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DailyTrackerAPIFragment extends Fragment implements DailyTrackerAdapter.OnItemClickListener {
    private Context mContext;
    private ProgressDialog progressDialog;
    private RequestQueue mRequestQueue;

    private RecyclerView dailyTrackerRecyclerView;
    private DailyTrackerAdapter mAdpter;

    /**
     * The adapter holds this same list object (see RecylerList), so it is cleared and filled in
     * place, and every change needs a notifyDataSetChanged call.
     */
    private ArrayList<DailyTrackerListVo> dailyTrackerList = new ArrayList<>();
    /**
     * Parses times with only an hour and minute, so the result falls on the epoch day in the
     * device time zone; such values are useful only for ordering times within one day.
     */
    private SimpleDateFormat hourFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
    /**
     * patientId is the profile being viewed and loggedPatientId is the signed-in user; when they
     * differ, StepCount rows are left out of the list.
     */
    private long patientId, loggedPatientId;
    private TextView noDataTv;

    private FitnessOptions fitnessOptions;
    /**
     * Empty when the step-count permissions are granted; otherwise it holds the text shown on
     * StepCount rows instead of the server's data.
     */
    private String stepCountAuth = "";


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.daily_tracker_fragment,container,false);

        dailyTrackerRecyclerView = view.findViewById(R.id.dailyTrackerRecyclerView);
        noDataTv = view.findViewById(R.id.noDataTv);

        // Read again on every onCreateView, so a patient selected in the meantime is picked up
        // when the view is recreated.
        patientId = AppUtil.getCurrentSelectedPatientId(mContext);
        loggedPatientId = AppUtil.getLoggedPatientVO(mContext).getPatientId();

        // The adapter is created here so it exists before any response handler calls
        // notifyDataSetChanged on it.
        RecylerList(view);
        mRequestQueue = AppVolley.getRequestQueue();

        // Both the cumulative and the delta step-count types must be granted to the last signed-in
        // account; otherwise the StepCount rows show the setup text.
        fitnessOptions = FitnessOptions.builder().addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .build();
         if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(mContext), fitnessOptions)) {
            Log.e("VVR", "Not Subscribed");
            stepCountAuth = "Not Authenticate ( Set Up )";
        } else {

            stepCountAuth = "";
        }



        refreshAllData();




        return view;
    }


    /**
     * Empties the shown list, then queues a new request only when online. Offline it shows a toast
     * and the list stays empty until the next refresh.
     */
    private void refreshAllData() {

        if (dailyTrackerList.size() > 0) {
            dailyTrackerList.clear();
            mAdpter.notifyDataSetChanged();
        }

        if (AppUtil.isOnline(mContext)) {
            mRequestQueue.add(getWeeklyTrackerList());
        } else {
            AppUtil.showToast(mContext, getString(R.string.network_error));
        }

    }

    /**
     * Acts only while the fragment is attached, and nulls the dialog after dismissing it so a
     * second call does nothing.
     */
    private void hideProgress() {
        if (isAdded())
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
    }

    /**
     * Uses the device's default time zone and a zero-padded year-month-day pattern, which matches
     * the fromDate and toDate query values.
     */
    private String getCurrentDate(){
        //get current date
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        return dateFormat.format(date);

    }

    /**
     * Builds the request but does not queue it; the caller adds it to the queue. fromDate and
     * toDate are both today, so the server is asked for a single day of trackers.
     */
    private StringRequest getWeeklyTrackerList() {
        //Daily Tracker Details URl
        String getDailyTrackerDetailsUrl = WebServiceUrls.getProfileTrackerDetails;
        String currentDateTime = getCurrentDate();
        String url = "https://www.healthapp.example/" + getDailyTrackerDetailsUrl + "?patientId="+patientId+"&fromDate="+currentDateTime+"&toDate="+ currentDateTime;


        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                         // Runs first, so every path below ends with the dialog gone, including
                         // the no-data and exception paths.
                         hideProgress();

                        if (response != null ) {
                            try {
                                Gson gson = new Gson();
                                // An empty or malformed body either throws here or leaves vo null,
                                // which throws on the next line; both land in the outer catch,
                                // which shows the no-data view.
                                TrackerStartVo vo = gson.fromJson(response, TrackerStartVo.class);

                                // A non-zero code shows the no-data view. The list stays empty
                                // because refreshAllData cleared it before the request.
                                if (vo.getCode() == 0) {

                                    List<TrackerDetail> trackerDetails = vo.getTrackerDetails();
                                    if (trackerDetails != null) {
                                        for (int i = 0; i < trackerDetails.size(); i++) {
                                            TrackerDetail trackerDetail = trackerDetails.get(i);
                                            // Vitals and DrivingBehaviour are never listed.
                                            // StepCount is listed only on the user's own profile.
                                            // A null track type throws here, and the outer catch
                                            // clears the list and shows the no-data view.
                                            if (!trackerDetail.getTrackInfo().equals("Vitals") &&
                                                !trackerDetail.getTrackInfo().equals("DrivingBehaviour") &&
                                             (!trackerDetail.getTrackInfo().equals("StepCount") || loggedPatientId == patientId)) {
                                                // Each detail entry becomes one row. A tracker with
                                                // no detail list becomes a single row built from the
                                                // tracker's own status, in the else branch below.
                                                List<TrackInfoDetailsList> trackInfoDetailsList = trackerDetail.getTrackInfoDetailsList();
                                                if (trackInfoDetailsList != null) {
                                                    for (int j =0;j<trackInfoDetailsList.size();j++) {
                                                        TrackInfoDetailsList infoDetailsList = trackInfoDetailsList.get(j);
                                                        DailyTrackerListVo detailsListVo = new DailyTrackerListVo();
                                                        detailsListVo.setTrackerType(trackerDetail.getTrackInfo());
                                                        detailsListVo.setStatus(infoDetailsList.getStatus());
                                                        detailsListVo.setStatusCode(infoDetailsList.getStatusCode());
                                                        detailsListVo.setStatusBgColor(getChallengeStatusColor(infoDetailsList.getStatusCode()));
                                                        // A missing run time defaults to "7:00 AM", and the
                                                        // display text is reformatted to a two-digit hour,
                                                        // for example "7:00 AM" becomes "07:00 AM".
                                                        detailsListVo.setTimeStampStr(AppUtil.CovertOneFormatToOther("h:mm a", "hh:mm a",TextUtils.isEmpty(infoDetailsList.getTimeOfRun())? "7:00 AM" :infoDetailsList.getTimeOfRun()));
                                                        // Without step permission the row shows the setup
                                                        // text and statusCode is forced to 0. The background
                                                        // colour set above still follows the server's status
                                                        // code.
                                                        if (trackerDetail.getTrackInfo().equals("StepCount") && !TextUtils.isEmpty(stepCountAuth)) {
                                                            detailsListVo.setDescription(stepCountAuth);
                                                            detailsListVo.setStatusCode(0);
                                                        } else {
                                                            // Joins the description and the name as "description
                                                            // : name", for example "Breakfast" and "Oats" give
                                                            // "Breakfast : Oats". An empty description leaves
                                                            // just the name, and an empty name leaves "Breakfast
                                                            // : " with its separator.
                                                            detailsListVo.setDescription((TextUtils.isEmpty(infoDetailsList.getDescription()) ? "": infoDetailsList.getDescription() + " : " ) + (TextUtils.isEmpty(infoDetailsList.getName()) ? "" : infoDetailsList.getName()));
                                                        }

                                                        try {
                                                            detailsListVo.setImageType(getImage(trackerDetail.getTrackInfo()));
                                                        } catch (NullPointerException e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            // Uses the same "7:00 AM" default as the display
                                                            // text, so rows sort at the time they show. If
                                                            // parsing fails, the timestamp is not set and the
                                                            // row is still added.
                                                            detailsListVo.setTimeStamp(convertTimeToMilli(TextUtils.isEmpty(infoDetailsList.getTimeOfRun())? "7:00 AM" :infoDetailsList.getTimeOfRun()));
                                                        } catch (ParseException e) {
                                                            e.printStackTrace();
                                                        }
                                                        dailyTrackerList.add(detailsListVo);
                                                    }
                                                } else {
                                                    // The fallback row uses the tracker-level status and
                                                    // code. Its description is the status text itself.
                                                    DailyTrackerListVo detailsListVo = new DailyTrackerListVo();
                                                    detailsListVo.setTrackerType(trackerDetail.getTrackInfo());
                                                    detailsListVo.setStatus(trackerDetail.getStatus());
                                                    detailsListVo.setStatusBgColor(getChallengeStatusColor(trackerDetail.getStatusCode()));
                                                    detailsListVo.setStatusCode(trackerDetail.getStatusCode());
                                                    if (trackerDetail.getTrackInfo().equals("StepCount") && !TextUtils.isEmpty(stepCountAuth)) {
                                                        detailsListVo.setDescription(stepCountAuth);
                                                        detailsListVo.setStatusCode(0);
                                                    } else {
                                                        detailsListVo.setDescription(trackerDetail.getStatus());
                                                    }
                                                    // The fixed display time matches the "7:00 AM"
                                                    // parsed below, so these rows sort together with
                                                    // other 7:00 AM entries.
                                                    detailsListVo.setTimeStampStr("07:00 AM");

                                                    try {
                                                        detailsListVo.setImageType(getImage(trackerDetail.getTrackInfo()));
                                                    } catch (NullPointerException e) {
                                                        e.printStackTrace();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        detailsListVo.setTimeStamp(convertTimeToMilli("7:00 AM"));


                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }



                                                    dailyTrackerList.add(detailsListVo);
                                                }
                                            }

                                        }
                                    }



                                    if (dailyTrackerList.size() > 0) {
                                        // Sorts by timestamp, earliest first. Collections.sort is
                                        // stable, so rows with equal times keep the order the
                                        // server sent them in.
                                        Collections.sort(dailyTrackerList, new Comparator<DailyTrackerListVo>() {
                                            public int compare(DailyTrackerListVo o1, DailyTrackerListVo o2)
                                            {
                                                long timeLong1 = o1.getTimeStamp();
                                                long timeLong2 = o2.getTimeStamp();
                                                return (timeLong1 < timeLong2) ? -1 : ((timeLong1 == timeLong2) ? 0 : 1);
                                            }
                                        });

                                        // For each row i, scans the whole list and flags only the
                                        // first row whose timestamp equals row i's; every later
                                        // match gets false. On the sorted list this flags the
                                        // first row of each time slot, for example times 7:00,
                                        // 7:00 and 9:00 give true, false, true. The work grows
                                        // with the square of the list size.
                                        for (int i = 0; i<dailyTrackerList.size();i++) {
                                            int k =0;
                                            for (int j = 0; j<dailyTrackerList.size();j++) {
                                                if (dailyTrackerList.get(i).getTimeStamp() == dailyTrackerList.get(j).getTimeStamp()) {
                                                    k++;
                                                    if (k == 1) {
                                                        dailyTrackerList.get(j).setFirst(true);
                                                    } else {
                                                        dailyTrackerList.get(j).setFirst(false);
                                                    }
                                                }
                                            }
                                        }

                                        dailyTrackerRecyclerView.setVisibility(View.VISIBLE);
                                        noDataTv.setVisibility(View.GONE);
                                    } else {
                                        noDataTv.setVisibility(View.VISIBLE);
                                        dailyTrackerRecyclerView.setVisibility(View.GONE);
                                    }

                                    // Runs on both branches above, so the adapter also redraws
                                    // after an empty result.
                                    mAdpter.notifyDataSetChanged();

                                } else {
                                    noDataTv.setVisibility(View.VISIBLE);
                                    dailyTrackerRecyclerView.setVisibility(View.GONE);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                dailyTrackerList.clear();
                                mAdpter.notifyDataSetChanged();
                                noDataTv.setVisibility(View.VISIBLE);
                                dailyTrackerRecyclerView.setVisibility(View.GONE);
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                hideProgress();
                // Only an HTTP 503 shows the non-cancelable server-busy dialog; other HTTP
                // statuses show nothing. Errors without a response go to AppUtil.showErrorDialog.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {

                    if (networkResponse.statusCode == 503){
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setCancelable(false);
                        LayoutInflater inflater = getLayoutInflater();
                        View promptView = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(promptView);
                        TextView mOkBtn = promptView.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();
                        mOkBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();

                    }

                } else {
                    AppUtil.showErrorDialog(mContext, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Passes Volley's default headers to AppUtil, which returns the header map this
                // request sends.
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };

        // 30-second timeout with one retry. Volley grows the timeout by 30000 × 1.0, so the retry
        // waits up to 60 seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1.0f));
        // The fragment is the tag, so onDestroyView can cancel this request with cancelAll(this).
        jsonObjReq.setTag(this);
        return jsonObjReq;
    }

    /**
     * Maps a tracker type to its timeline icon, and any unknown type gets the logo icon. A null
     * type throws NullPointerException from the String switch.
     */
    private int getImage(String type){
        switch (type){
            case "Challenges":
                return R.drawable.dailychallenge_timeline;
            case "Nutrition":
                return R.drawable.nutrition_timeline;
            case "Medication":
                return R.drawable.pillremind_timeline;
            case "Exercise":
                return R.drawable.excercise_timeline;
            case "Vitals":
                return R.drawable.vitals_lifeline;
            case "StepCount":
                return R.drawable.step_timeline;
            case "DrivingBehaviour":
                return R.drawable.driving_timeline;
        }
        return R.drawable.ic_g1_logo;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cancels this fragment's queued and running requests before the view is torn down, so
        // their listeners do not run against destroyed views.
        mRequestQueue.cancelAll(this);
        super.onDestroyView();
    }


    @Override
    public void onItemClick(DailyTrackerListVo vo) {

        /**
         * from - tells the launched screen which page opened it
         **/
        try {
            // Every branch except the sequential-challenge one starts with request code 101, so
            // returning from it reloads the list. Exercise opens the nutrition screen with an
            // extra "to" set to "Exercise", and StepCount opens the vitals screen. A null tracker
            // type or status is caught below and the tap is ignored.
            if (vo.getTrackerType().equals("Nutrition")) {
                Intent nutritionIntent = new Intent(mContext, NutritionPlansActivity.class);
                nutritionIntent.putExtra("from", "NewProfile");
                startActivityForResult(nutritionIntent, 101);
            } else if (vo.getTrackerType().equals("Exercise")) {

                Intent excerciseIntent = new Intent(mContext, NutritionPlansActivity.class);
                excerciseIntent.putExtra("from", "NewProfile");
                excerciseIntent.putExtra("to", "Exercise");
                startActivityForResult(excerciseIntent, 101);

            } else if (vo.getTrackerType().equals("Medication")) {

                Intent mdnReminder = new Intent(mContext, com.velvarex.MedicineReminderActivity.class);
                startActivityForResult(mdnReminder, 101);

            } else if (vo.getTrackerType().equals("Vitals")) {

                Intent vitalsIntent = new Intent(mContext, VitalsNewActivity.class);
                vitalsIntent.putExtra("from", "NewProfile");
                startActivityForResult(vitalsIntent, 101);

            } else if (vo.getTrackerType().equals("StepCount")) {

                Intent stepCountIntent = new Intent(mContext, VitalsNewActivity.class);
                stepCountIntent.putExtra("from", "NewProfile");
                startActivityForResult(stepCountIntent, 101);

            } else if (vo.getTrackerType().equals("Challenges")) {

                // This status text only raises a toast. Otherwise statusCode 1 opens
                // ChallengesActivity without a result, so returning from it does not refresh, and
                // any other code opens today's challenge with code 101.
                if (vo.getStatus().equals("No Challenges For Today")) {
                    AppUtil.showToast(mContext, (""+vo.getStatus()));
                } else if (vo.getStatusCode() == 1) {
                    Intent sequentialChallengeIntent = new Intent(mContext, ChallengesActivity.class);
                    startActivity(sequentialChallengeIntent);
                } else {
                    Intent todayChallIntent = new Intent(getActivity(), TodayChallengeActivity.class);
                    startActivityForResult(todayChallIntent, 101);
                }

            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed size and a vertical, non-reversed layout. The adapter is given dailyTrackerList itself
     * and this fragment as its click listener.
     */
    private void RecylerList(View view) {
        dailyTrackerRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(mContext,
                        RecyclerView.VERTICAL,
                        false);
        dailyTrackerRecyclerView.setLayoutManager(mLayoutManager);

        mAdpter = new DailyTrackerAdapter(mContext, dailyTrackerList, this);

        dailyTrackerRecyclerView.setAdapter(mAdpter);
    }

    /**
     * For example, "9:30 PM" gives 77,400,000 ms past local midnight of the epoch day. Text that
     * does not match "h:mm a" throws ParseException, which the callers catch.
     */
    private long convertTimeToMilli(String time) throws ParseException {
        Date date = hourFormat.parse(time);

        return date.getTime();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code of the launches in onItemClick; a reload follows whatever the
        // result code is.
        if (requestCode == 101) {
            refreshAllData();
        }
    }

    /**
     * Returns a colour resource id, not a colour value. 1 maps to complete, 3 to failed, and every
     * other code, including 0, to pending.
     */
    private int getChallengeStatusColor(int statusCode) {
        int color = 0;
        switch (statusCode) {
            case 1:
                color = R.color.daily_complete;
                break;
            case 3:
                color = R.color.daily_failed;
                break;
            default:
                color = R.color.daily_pending;
        }
        return color;
    }

}
