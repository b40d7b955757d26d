/*
 * Shows one week of a patient's tracker entries in a list and lets the user step back or forward a
 * week, refresh, or open a help pop-up. A single Calendar field is the week cursor: each move
 * shifts it by seven days, then callWebService rewrites the week label and the Sunday–Saturday
 * date range before it queues a Volley GET for that range. The response groups entries by their
 * date string into one row object per day, sorts the rows by parsed date, and refreshes an adapter
 * that holds the same list instance. Requests are tagged with the fragment so that a new request
 * or view teardown cancels any older one.
 */
package com.torbedex.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.torbedex.VO.CustomWeeklyTrackerVo;
import com.torbedex.VO.TrackerDetail;
import com.torbedex.VO.TrackerStartVo;
import com.torbedex.activity.R;
import com.torbedex.adapters.WeeklyTrackerAdapter;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class WeeklyTrackerFragment extends Fragment {
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the view setup
     * below can read it.
     */
    private Context mContext;
    private RequestQueue mRequestQueue;
    private long patientId;
    private TextView selectedWeekTv;
    /**
     * Written by getCurrentStartEndWeekDates as yyyy-MM-dd strings and read only when the request
     * URL is built, so they must be set before getWeeklyTrackerList runs.
     */
    private String startWeekDate = "", endWeekDate = "";
    /**
     * Week cursor shared by the navigation buttons, the week label and the date-range builder;
     * after each request it is left on the Saturday of the week just loaded.
     */
    private Calendar weekCalendar;
    private RecyclerView weeklyRecylerView;
    private WeeklyTrackerAdapter mAdpter;
    private ImageView nextWeek, preWeek;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created only for requests that ask for a loader and only when none exists yet; hideProgress
     * and onDestroyView clear it.
     */
    private ProgressDialog progressDialog;
    private TextView trackerNotAvailable, helpInfo;
    private String TAG = WeeklyTrackerFragment.class.getSimpleName();

    /**
     * The adapter is given this same instance, so every clear or add here must be followed by
     * notifyDataSetChanged to keep the list view consistent.
     */
    private ArrayList<CustomWeeklyTrackerVo> weeklyTrackerList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.weekly_tracker_fragment, container, false);

        weeklyRecylerView = mView.findViewById(R.id.weeklyRecylerView);

        nextWeek = mView.findViewById(R.id.nextWeek);
        preWeek = mView.findViewById(R.id.preWeek);
        trackerNotAvailable = mView.findViewById(R.id.trackerNotAvailable);

        helpInfo = mView.findViewById(R.id.helpInfo);
        swipeRefresh = mView.findViewById(R.id.swipeRefresh);

        mRequestQueue = AppVolley.getRequestQueue();
        patientId = AppUtil.getCurrentSelectedPatientId(mContext);

        selectedWeekTv = mView.findViewById(R.id.selectedWeekTv);
        weekCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.ENGLISH);

        // The adapter must exist before callWebService, because a response can call
        // notifyDataSetChanged on it.
        RecylerList();
        // The first load passes false, so no progress dialog appears on initial display.
        callWebService(false);

        preWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackerNotAvailable.setVisibility(View.GONE);
                // Empties the old week's rows at once, so they are not shown while the new week
                // loads.
                if (weeklyTrackerList.size() > 0) {
                    weeklyTrackerList.clear();
                    mAdpter.notifyDataSetChanged();
                }
                // The cursor sits on the previous Saturday, so minus seven lands on the Saturday
                // before it, inside the earlier week; the Sunday snap in
                // getCurrentStartEndWeekDates then starts the range from there.
                weekCalendar.add(Calendar.DATE, -7);
                callWebService(true);
            }
        });

        nextWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackerNotAvailable.setVisibility(View.GONE);
                if (weeklyTrackerList.size() > 0) {
                    weeklyTrackerList.clear();
                    mAdpter.notifyDataSetChanged();
                }
                weekCalendar.add(Calendar.DATE, 7);
                callWebService(true);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request is asynchronous, so the swipe spinner stops right away and the
                // progress dialog stands in as the loading indicator.
                callWebService(true);
                swipeRefresh.setRefreshing(false);
            }
        });

        helpInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLegendsPopUp();
            }
        });

        return mView;
    }


    /**
     * Builds a fresh dialog on each tap, full width and wrap-content height with the bottom-sheet
     * animation; the user closes it with the close icon or, since it is cancelable, by tapping
     * outside or pressing back.
     */
    private void ShowLegendsPopUp() {
        final Dialog dialog_success = new Dialog(mContext);
        dialog_success.setCancelable(true);
        dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_success.setContentView(R.layout.help_weekly_tracker_pop_up);
        dialog_success.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;
        dialog_success.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView closeTxt = dialog_success.findViewById(R.id.closeHelWeekly);

        closeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_success.dismiss();
            }
        });

        dialog_success.show();
    }

    /**
     * Updates the label and date range before the online check, so when offline the cursor and
     * label still move and only a toast reports the failure.
     */
    private void callWebService(boolean isShowLoader) {
        setCurrentWeekOfMonth();
        getCurrentStartEndWeekDates();
        if (AppUtil.isOnline(mContext)) {
            // Drops any in-flight request tagged with this fragment, so a slower response for an
            // earlier week cannot overwrite the week now selected.
            mRequestQueue.cancelAll(this);
            mRequestQueue.add(getWeeklyTrackerList(isShowLoader));
        } else
            AppUtil.showToast(mContext, getString(R.string.network_error));
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests so their callbacks do not touch views that are being destroyed,
        // and dismisses any loader still showing.
        mRequestQueue.cancelAll(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    private void RecylerList() {
        weeklyRecylerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        weeklyRecylerView.setLayoutManager(layoutManager);

        // specify an adapter
        mAdpter = new WeeklyTrackerAdapter(mContext, weeklyTrackerList);
        weeklyRecylerView.setAdapter(mAdpter);
    }

    /**
     * Reads the cursor before getCurrentStartEndWeekDates moves it. On the first call that is
     * today; after a button press it is the previous Saturday shifted by seven days, so the label
     * names the month and week of that Saturday.
     */
    private void setCurrentWeekOfMonth() {
        String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(weekCalendar.getTime());
        String weekNo = "";
        int week = weekCalendar.get(Calendar.WEEK_OF_MONTH);
        // WEEK_OF_MONTH normally runs from 1 to 6; any other value leaves weekNo empty, so the
        // label reads the month followed by just " Week".
        switch (week) {
            case 1:
                weekNo = "1st";
                break;
            case 2:
                weekNo = "2nd";
                break;
            case 3:
                weekNo = "3rd";
                break;
            case 4:
                weekNo = "4th";
                break;
            case 5:
                weekNo = "5th";
                break;
            case 6:
                weekNo = "6th";
                break;
        }

        String weekOfMonth = month + "," + weekNo + " Week";
        selectedWeekTv.setText(weekOfMonth);
    }

    private void hideProgress() {
        // The dialog is left alone once the fragment is detached; onDestroyView has dismissed it.
        // The field is nulled only when a showing dialog is dismissed.
        if (!isAdded()) return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Moves the calendar to Sunday of the current week, then to Saturday, recording both dates
    private void getCurrentStartEndWeekDates() {
        String current = String.valueOf(weekCalendar.get(Calendar.WEEK_OF_YEAR));
        Log.v("Current Week", current);
        int currentWeek = weekCalendar.get(Calendar.WEEK_OF_YEAR);
        weekCalendar.getFirstDayOfWeek();
        // Setting DAY_OF_WEEK moves the date to the Sunday of the week the calendar is in, by its
        // own week rules; for example, a Wednesday cursor moves back three days.
        weekCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        System.out.println("Current week = 7");

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        startWeekDate = formatter.format(weekCalendar.getTime());
        // Adding six days moves from that Sunday to the Saturday, and the cursor stays there for
        // the next navigation step.
        weekCalendar.add(Calendar.DATE, 6);
        endWeekDate = formatter.format(weekCalendar.getTime());
        System.out.println("Start Date = " + startWeekDate);
        System.out.println("End Date = " + endWeekDate);
    }

    private StringRequest getWeeklyTrackerList(boolean loading) {
        // A refresh or week change that fires while a loader is already showing reuses that dialog
        // instead of stacking a second one.
        if (loading && progressDialog == null)
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(mContext, "Getting Your Weekly Progress..");
        // The query passes the patient id and the inclusive Sunday-to-Saturday dates built just
        // before this request was created.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                "https://www.tracker-app.example/" + WebServiceUrls.getProfileTrackerDetails + "?patientId=" + patientId + "&fromDate=" + startWeekDate + "&toDate=" + endWeekDate,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The loader is dismissed before parsing, so it closes even when the body
                        // fails to parse and the catch below only prints the stack trace.
                        hideProgress();
                        if (response != null) {
                            try {
                                Gson gson = new Gson();
                                TrackerStartVo mTrackerVo = gson.fromJson(response, TrackerStartVo.class);
                                // A code other than 0 is treated as no data for the week and shows
                                // the not-available message.
                                if (mTrackerVo.getCode() == 0) {
                                    Map<String, List<TrackerDetail>> dataMap = new HashMap<>();
                                    List<TrackerDetail> trackerList = mTrackerVo.getTrackerDetails();
                                    // If the details list is null while the code is 0, the map
                                    // stays empty, the list is cleared and an empty list is shown
                                    // rather than the not-available text.
                                    if (trackerList != null) {
                                        for (int i = 0; i < trackerList.size(); i++) {
                                            TrackerDetail trackerDetailVo = trackerList.get(i);
                                            // Groups entries by their exact date string, so two
                                            // entries whose date strings differ in any way become
                                            // separate rows even on the same calendar day.
                                            if (dataMap.containsKey(trackerDetailVo.getDate())) {
                                                try {
                                                    dataMap.get(trackerDetailVo.getDate()).add(trackerDetailVo);
                                                } catch (NullPointerException mException) {
                                                    mException.printStackTrace();
                                                }
                                            } else {
                                                ArrayList<TrackerDetail> list = new ArrayList<>();
                                                list.add(trackerDetailVo);
                                                dataMap.put(trackerDetailVo.getDate(), list);
                                            }
                                        }

                                    }
                                    if (weeklyTrackerList.size() > 0)
                                        weeklyTrackerList.clear();
                                    // HashMap iteration order is unspecified, which is why the
                                    // rows are sorted below.
                                    for (Map.Entry<String, List<TrackerDetail>> entry : dataMap.entrySet()) {
                                        CustomWeeklyTrackerVo mCustomTrackerVo = new CustomWeeklyTrackerVo();
                                        mCustomTrackerVo.setDate(entry.getKey());
                                        // The key is expected in ISO form with a literal Z; the
                                        // EEE pattern turns it into a short weekday name for
                                        // display.
                                        mCustomTrackerVo.setDateWeek(AppUtil.convertDate("yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE", entry.getKey()));
                                        // The cast holds because every value put into dataMap
                                        // above is an ArrayList.
                                        mCustomTrackerVo.setTrackerList((ArrayList<TrackerDetail>) entry.getValue());
                                        weeklyTrackerList.add(mCustomTrackerVo);
                                    }
                                    Log.d(TAG, String.valueOf(dataMap));
                                    Log.d(TAG, String.valueOf(weeklyTrackerList.size()));
                                    Collections.sort(weeklyTrackerList, new Comparator<CustomWeeklyTrackerVo>() {
                                        // One formatter instance per sort; it parses the same ISO
                                        // pattern used for the weekday conversion. Rows end up in
                                        // ascending date order, Sunday first.
                                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);

                                        @Override
                                        public int compare(CustomWeeklyTrackerVo o1, CustomWeeklyTrackerVo o2) {
                                            try {
                                                return sdf.parse(o1.getDate()).compareTo(sdf.parse(o2.getDate()));
                                            } catch (ParseException e) {
                                                // A date that cannot be parsed aborts the sort; the
                                                // outer catch prints the exception, and the adapter
                                                // is not notified for this response.
                                                throw new IllegalArgumentException(e);
                                            }
                                        }
                                    });
                                    weeklyRecylerView.setVisibility(View.VISIBLE);
                                    helpInfo.setVisibility(View.VISIBLE);
                                    trackerNotAvailable.setVisibility(View.GONE);
                                    mAdpter.notifyDataSetChanged();
                                } else {
                                    helpInfo.setVisibility(View.GONE);
                                    weeklyRecylerView.setVisibility(View.GONE);
                                    trackerNotAvailable.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            helpInfo.setVisibility(View.GONE);
                            weeklyRecylerView.setVisibility(View.GONE);
                            trackerNotAvailable.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Help is hidden on every failure, but the list and the not-available text
                        // keep whatever state they had before.
                        helpInfo.setVisibility(View.GONE);
                        hideProgress();
                        NetworkResponse mNetworkResponse = error.networkResponse;
                        if (mNetworkResponse != null) {
                            // Only a 503 gets the server-busy dialog, which can be closed only
                            // with its done button; other HTTP errors that carry a response show
                            // nothing more.
                            if (mNetworkResponse.statusCode == 503) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setCancelable(false);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogLayout = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                                builder.setView(dialogLayout);
                                TextView doneTxt = dialogLayout.findViewById(R.id.bt_done);
                                final AlertDialog mAlertDialog = builder.create();
                                doneTxt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mAlertDialog.dismiss();
                                    }
                                });
                                mAlertDialog.show();
                            }
                        } else {
                            // Reached when Volley got no HTTP response at all, such as on a
                            // timeout or connection failure.
                            AppUtil.showErrorDialog(mContext, error);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Hands Volley's default headers to the app helper, which builds the full header
                // map for the request.
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        int socketTimeout = 30000;
        // Each attempt waits up to 30 seconds; the retry count and backoff multiplier keep
        // Volley's defaults.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // This tag is what cancelAll(this) matches in callWebService and onDestroyView.
        stringRequest.setTag(WeeklyTrackerFragment.this);
        return stringRequest;
    }
}
