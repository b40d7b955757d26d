package com.torbedex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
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
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The "My Health Plan" tab: one month of tracker entries of the selected patient, a row per day,
 * in the same rows as the weekly tab. The arrows move a month and reload it from the server.
 */
public class MonthlyTrackerFragment extends Fragment {

    private static final String TAG = MonthlyTrackerFragment.class.getSimpleName();
    private Context mContext;
    private RecyclerView monthlyRecylerView;
    private TextView selectedMonthTv, trackerNotAvailable;
    private WeeklyTrackerAdapter mAdapter;
    private final ArrayList<CustomWeeklyTrackerVo> monthlyTrackerList = new ArrayList<>();
    private final Calendar monthCalendar = Calendar.getInstance();
    private int loadGeneration;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.weekly_tracker_fragment, container, false);
        monthlyRecylerView = mView.findViewById(R.id.weeklyRecylerView);
        selectedMonthTv = mView.findViewById(R.id.selectedWeekTv);
        trackerNotAvailable = mView.findViewById(R.id.trackerNotAvailable);
        mView.findViewById(R.id.helpInfo).setVisibility(View.GONE);
        mView.findViewById(R.id.preWeek).setContentDescription(getString(R.string.lbl_previous_month));
        mView.findViewById(R.id.nextWeek).setContentDescription(getString(R.string.lbl_next_month));
        monthlyRecylerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAdapter = new WeeklyTrackerAdapter(mContext, monthlyTrackerList);
        monthlyRecylerView.setAdapter(mAdapter);

        mView.findViewById(R.id.preWeek).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthCalendar.add(Calendar.MONTH, -1);
                loadMonth();
            }
        });
        mView.findViewById(R.id.nextWeek).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthCalendar.add(Calendar.MONTH, 1);
                loadMonth();
            }
        });
        final SwipeRefreshLayout swipeRefresh = mView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMonth();
                swipeRefresh.setRefreshing(false);
            }
        });
        loadMonth();
        return mView;
    }

    private void loadMonth() {
        final int generation = ++loadGeneration;
        monthlyTrackerList.clear();
        mAdapter.notifyDataSetChanged();
        trackerNotAvailable.setVisibility(View.GONE);
        selectedMonthTv.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(monthCalendar.getTime()));
        if (!AppUtil.isOnline(mContext)) {
            AppUtil.showToast(mContext, getString(R.string.network_error));
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar first = (Calendar) monthCalendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = (Calendar) monthCalendar.clone();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        String url = "https://www.tracker-app.example/" + WebServiceUrls.getProfileTrackerDetails
                + "?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                + "&fromDate=" + formatter.format(first.getTime()) + "&toDate=" + formatter.format(last.getTime());
        AppVolley.getRequestQueue().add(new StringRequest(com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (generation == loadGeneration) {
                            showMonth(response);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded() && generation == loadGeneration) {
                    trackerNotAvailable.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        });
    }

    /**
     * Groups the entries by their date string; the rows come out in date order.
     */
    private void showMonth(String response) {
        if (!isAdded()) {
            return;
        }
        try {
            TrackerStartVo trackerVo = new Gson().fromJson(response, TrackerStartVo.class);
            if (trackerVo == null || trackerVo.getCode() != 0 || trackerVo.getTrackerDetails() == null
                    || trackerVo.getTrackerDetails().isEmpty()) {
                trackerNotAvailable.setVisibility(View.VISIBLE);
                return;
            }
            Map<String, List<TrackerDetail>> dataMap = new TreeMap<>();
            for (TrackerDetail trackerDetail : trackerVo.getTrackerDetails()) {
                if (!dataMap.containsKey(trackerDetail.getDate())) {
                    dataMap.put(trackerDetail.getDate(), new ArrayList<TrackerDetail>());
                }
                dataMap.get(trackerDetail.getDate()).add(trackerDetail);
            }
            for (Map.Entry<String, List<TrackerDetail>> entry : dataMap.entrySet()) {
                CustomWeeklyTrackerVo customTrackerVo = new CustomWeeklyTrackerVo();
                customTrackerVo.setDate(entry.getKey());
                customTrackerVo.setDateWeek(AppUtil.convertDate("yyyy-MM-dd'T'HH:mm:ss'Z'", "EEE, dd", entry.getKey()));
                customTrackerVo.setTrackerList((ArrayList<TrackerDetail>) entry.getValue());
                monthlyTrackerList.add(customTrackerVo);
            }
            monthlyRecylerView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e(TAG, "Tracker not read: " + e.getMessage());
            trackerNotAvailable.setVisibility(View.VISIBLE);
        }
    }
}
