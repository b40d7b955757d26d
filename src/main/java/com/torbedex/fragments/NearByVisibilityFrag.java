/*
 * Shows a paged, distance-ordered list of hospital branches near a location passed in the
 * arguments, and reports the rows on screen to the host activity for its map. A background task
 * reads branches near that point from the local asset database, sorts them by stored distance, and
 * puts the patient's preferred branch first when one exists, then hands the result to
 * CopyToLocalList, which feeds the visible list 25 rows at a time. When online, each page is first
 * sent to the distance matrix web service, and the driving distances and durations it returns
 * reorder the rows; offline, or when the request fails, the page is shown as it is. If the local
 * database has nothing, branches are fetched once from the app server, stored locally, and the
 * local load runs again. Requests carry this fragment as their tag, so onDestroyView cancels them
 * and closes both progress dialogs.
 */
package com.torbedex.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.Adapters.NearbyHospitalsListAdapter;
import com.com.g1health.utils.NearbyOrgsInterface;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AvailabilityCapabilityVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.DividerItemDecoration;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs arguments holding "latLon" (a LatLng) and "current_tab_position", and a host activity that
 * implements NearbyOrgsInterface, or onAttach throws.
 */
public class NearByVisibilityFrag extends BaseFragment {
    private RequestQueue mRequestQueue;
    /**
     * Full result of the latest local load, sorted by distance, with the preferred branch at index
     * 0 when one exists; each page is cut from it at offset.
     */
    private List<OrgBranchVO> hospitalsMainList = new ArrayList<>();
    /**
     * Rows the adapter shows. The adapter is given this same list object, so it is only cleared,
     * appended to and sorted in place, never reassigned, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<OrgBranchVO> hospitalsRecylerList = new ArrayList<>();
    private NearbyHospitalsListAdapter nearByHospitalsListAdapter;
    private LoadDataAsync loadDataAsync;
    private RecyclerView recyclerView;
    private LatLng latLng;
    private int taskCounter = 0;
    /**
     * Start index in hospitalsMainList of the page being loaded; it grows by 25 per page, and the
     * server fetch also sends it as its offset parameter.
     */
    private int offset = 0;
    private Handler handler = new Handler();
    /**
     * Dialog for distance matrix requests only; mProgressDialog belongs to the server branch
     * fetch, and progressBar marks the local load.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onAttach; receives each slice of rows that should appear on the map, with its start
     * and end positions.
     */
    private NearbyOrgsInterface mNearbyOrgsInterface;

    // Pagination
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * True while a page is expected. onScrolled clears it once the item count grows and sets it
     * again when it asks for the next page, so one scroll burst asks for at most one page.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;
    private LinearLayoutManager mLayoutManager1;
    private TextView emptyRecylerViewText;
    private LinearLayout progressBar;
    private ProgressDialog mProgressDialog;
    private DatabaseHandler mDatabaseHandler;
    private DatabaseHandlerAssetHelper databaseHandlerAssetHelper;
    private long patientId;
    /**
     * Org id of the patient's preferred branch, read in doInBackground and used to move that org's
     * branch to the top of the first page.
     */
    private long preferredOrgId;
    /** Set once the server's branches are asked for, so an empty reload after them does not ask again. */
    private boolean branchesFetched;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.near_by_hospitals_new, container, false);
        // Permits every operation on the main thread under StrictMode, so database or network work
        // done there raises no StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mRequestQueue = AppVolley.getRequestQueue();
        patientId = AppUtil.getCurrentSelectedPatientId(getActivity());
        mDatabaseHandler = DatabaseHandler.dbInit(getActivity());
        databaseHandlerAssetHelper = DatabaseHandlerAssetHelper.dbInit(getActivity());
        progressBar = (LinearLayout) view.findViewById(R.id.progress_bar);
        emptyRecylerViewText = (TextView) view.findViewById(R.id.tv_ph_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mLayoutManager1 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager1);
        recyclerView.setNestedScrollingEnabled(false);
        // getArguments must not be null here; newInstance sets the arguments before the fragment
        // is attached.
        Bundle bundle = getArguments();
        int currentSelectedTab = bundle.getInt("current_tab_position");
        latLng = bundle.getParcelable("latLon");
        // Both lists are emptied before the adapter is built, because a recreated view reuses this
        // fragment's fields.
        hospitalsMainList.clear();
        hospitalsRecylerList.clear();
        nearByHospitalsListAdapter = new NearbyHospitalsListAdapter(getActivity(), hospitalsRecylerList, latLng, false);
        recyclerView.setAdapter(nearByHospitalsListAdapter);
        Log.d("NearbyOrgsFragment", "currentSelectedTab=" + currentSelectedTab);
        Log.d("NearbyOrgsFragment", "latLng=" + latLng);
        // Without a location, no load runs and no scroll listener is added, so the list stays
        // empty.
        if (latLng != null) {
            loadDataAsync = new LoadDataAsync();
            loadDataAsync.execute();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // State 0 is SCROLL_STATE_IDLE, so the map is refreshed only when scrolling
                    // stops, not on every scroll frame.
                    if (newState == 0) {
                        setLatLongsOnMap();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = mLayoutManager1.getItemCount();
                    int lastVisibleItemPosition = mLayoutManager1.findLastVisibleItemPosition();
                    // If dataset refreshed then reset all variables
                    if (totalItemCount < previousTotalItemCount) {
                        currentPage = startingPageIndex;
                        previousTotalItemCount = totalItemCount;
                        if (totalItemCount == 0) {
                            loading = true;
                        }
                    }
                    // Loading is finished once the item count has grown
                    if (loading && totalItemCount > previousTotalItemCount) {
                        loading = false;
                        previousTotalItemCount = totalItemCount;
                    }
                    // Near the end of the list: increase offset and load the next page
                    if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
                        currentPage++;
                        loading = true;
                        // Pages are requested only while rows remain unshown. With 60 branches,
                        // the first page shows 25 rows; once the last visible position reaches 21
                        // (21 + 5 > 25), offset becomes 25 and rows 25..49 follow, then 50..59,
                        // after which the sizes are equal and nothing more is asked.
                        if (hospitalsMainList.size() > hospitalsRecylerList.size()) {
                            offset = offset + 25;
                            CopyToLocalList(false);
                        }
                    }
                }
            });
        }

        return view;
    }

    /**
     * Sends the rows around the visible window to the host's map, passing start and endoffset so
     * the host knows their list positions.
     */
    private void setLatLongsOnMap() {
        List<OrgBranchVO> mHospitalLatLngList;
        int totalItemCount = mLayoutManager1.getItemCount();
        if (totalItemCount > 0) {
            int start = mLayoutManager1.findFirstVisibleItemPosition();
            // The map range extends two rows past the last visible one. It is capped at the item
            // count when it would reach it. For example, rows 3..7 visible of
            // 20 give subList(3, 9); with 8 items the result is subList(3, 8).
            int endoffset = totalItemCount <= (mLayoutManager1.findLastVisibleItemPosition() + 2) ? totalItemCount : (mLayoutManager1.findLastVisibleItemPosition() + 2);
            // subList returns a view backed by hospitalsRecylerList, not a copy.
            mHospitalLatLngList = hospitalsRecylerList.subList(start, endoffset);
            mNearbyOrgsInterface.nearbyHospitalsList(mHospitalLatLngList, start, endoffset);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("NearbyOrgsFragment", "onAttach>>>>");
        if (context instanceof NearbyOrgsInterface) {
            mNearbyOrgsInterface = (NearbyOrgsInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Loads and ranks local branches off the main thread. onPreExecute shows the inline progress
     * bar, and onPostExecute either shows the rows, fetches from the server, or shows the empty
     * message.
     */
    private class LoadDataAsync extends AsyncTask<Void, Void, Void> {
        public LoadDataAsync() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The fragment may be detached before the task runs; the database lookups below need
            // getActivity.
            if (!isAdded()) {
                return null;
            }
            // A fresh list replaces the old one, so a reload after the server fetch does not keep
            // rows from the previous load.
            hospitalsMainList = new ArrayList<>();
            preferredOrgId = getPreferredOrgTypeId();
            hospitalsMainList.addAll(getNearbyHospitalsList(preferredOrgId));

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
            Log.d("NearbyOrgsFragment", "showprogress>>true");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("NearbyOrgsFragment", "showprogress>>false");
            if (!isAdded()) {
                return;
            }
            Log.d("NearbyOrgsFragment", "");
            if (hospitalsMainList != null && hospitalsMainList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyRecylerViewText.setVisibility(View.GONE);
                // This orders rows by the distance stored from the local query, before any driving
                // distances are known.
                Collections.sort(hospitalsMainList, new Comparator<OrgBranchVO>() {
                    public int compare(OrgBranchVO one, OrgBranchVO other) {
                        return Double.compare(one.getDistanceInKms(), other.getDistanceInKms());
                    }
                });

                // Only the nearest branch of the preferred org, when the patient has one, goes to
                // index 0; the list returned is already sorted nearest first.
                List<OrgBranchVO> preferredHospitalsList = getPreferredHospitalsList(preferredOrgId);
                if(preferredHospitalsList.size() > 0) {
                    hospitalsMainList.add(0, preferredHospitalsList.get(0));
                }
                // true marks the first page, so it also sends the first rows to the map and moves
                // the preferred org's branch back to the top after the driving-distance sort.
                CopyToLocalList(true);
            } else if (!branchesFetched) {
                branchesFetched = true;
                mRequestQueue.add(getAllNearbyOrgBranches());
            } else {
                emptyRecylerViewText.setText(getString(R.string.no_hospitals_found));
                emptyRecylerViewText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            showProgress(false);
        }
    }

    /**
     * Cuts the page at offset from hospitalsMainList and adds it to the shown list, either at once
     * when offline or when the distance matrix request answers. The request's listeners do the
     * appending, not this method.
     */
    private void CopyToLocalList(boolean isFirstTime) {
        List<OrgBranchVO> sublist = new ArrayList<>();
        try {
            // Worked example: with 60 branches, offset 0 gives 25, offset 25 gives 50, and offset
            // 50 gives 60, so the last page is rows 50..59. With 20 branches the result is 20, so
            // the first page holds all of them.
            int subLength = 25 >= hospitalsMainList.size() ? hospitalsMainList.size() : (offset + 25) >= hospitalsMainList.size() ? hospitalsMainList.size() : (offset + 25);
            sublist.addAll(hospitalsMainList.subList(offset, subLength));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            sublist.addAll(hospitalsMainList.subList(offset, hospitalsMainList.size()));
        }
        // Offline, the page is appended in its local distance order and no request is made.
        if (!AppUtil.isOnline(getActivity())) {
            hospitalsRecylerList.addAll(sublist);
            nearByHospitalsListAdapter.notifyDataSetChanged();
            if (isFirstTime) setFirstTimeLatsOnMap();
            return;
        }
        /*
         * Call only 25 organizations for travel time
         * */
        StringBuilder latLong = new StringBuilder();
        try {
            for (int i = 0; i < sublist.size(); i++) {
                latLong.append(sublist.get(i).getLatitude());
                latLong.append(",");
                latLong.append(sublist.get(i).getLongitude());
                latLong.append("|");
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops the trailing "|"; an empty page leaves the string empty.
        if (latLong.length() > 0) latLong.deleteCharAt(latLong.length() - 1);
        if (AppUtil.isOnline(getActivity())) {
            try {
                mRequestQueue.add(DistanceFromDistanceMatrixAPI(latLong.toString(), sublist, isFirstTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After the first page, the top six rows, or all rows when there are fewer, go to the map; for
     * example, 4 rows give subList(0, 4) with the range 0 to 4.
     */
    private void setFirstTimeLatsOnMap() {
        if (hospitalsRecylerList.size() > 0) {
            List<OrgBranchVO> mHospitalLatLngList;
            if (hospitalsRecylerList.size() > 6) {
                mHospitalLatLngList = hospitalsRecylerList.subList(0, 6);
                mNearbyOrgsInterface.nearbyHospitalsList(mHospitalLatLngList, 0, 6);
            } else {
                mHospitalLatLngList = hospitalsRecylerList.subList(0, hospitalsRecylerList.size());
                mNearbyOrgsInterface.nearbyHospitalsList(mHospitalLatLngList, 0, hospitalsRecylerList.size());
            }
        }
    }

    /**
     * Fallback when driving distances are not available: the page is appended in the order it
     * arrived, without duration or driving-distance text.
     */
    private void showPageWithoutDistances(List<OrgBranchVO> page, boolean isFirstTime) {
        hospitalsRecylerList.addAll(page);
        nearByHospitalsListAdapter.notifyDataSetChanged();
        if (isFirstTime) setFirstTimeLatsOnMap();
    }

    /**
     * Dismisses after Constant.hidePro milliseconds. The activity and dialog checks are needed
     * because the runnable may run after the fragment has left its activity.
     */
    private void hideProgress() {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                }
            }
        }, Constant.hidePro);
    }

    /**
     * Builds a GET from the search point to the page's branches. The dialog is created on the
     * first call and shown again on later pages.
     */
    private StringRequest DistanceFromDistanceMatrixAPI(String latlongList, final List<OrgBranchVO> tempList, final boolean isFirstTime) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(getActivity(), getString(R.string.loading_progress));
        } else {
            progressDialog.show();
        }
        // There is a single origin, so the response has one row whose elements follow the
        // destination order; the mode is driving, the units are metric, and the key comes from
        // resources.
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + latLng.latitude + "," + latLng.longitude + "&destinations=" + latlongList + "&mode=driving&units=metric&key=" + getActivity().getString(R.string.server_api_key);
        Log.d("NearbyOrgsFragment", "createTimeCalRequestToDestination>>" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("NearbyOrgsFragment", "createTimeCalRequestToDestination response " + response);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Any top-level status other than OK shows the page without distances in the
                    // else branch below.
                    if (status.equalsIgnoreCase("OK")) {
                        taskCounter++;
                        JSONArray array = jsonObject.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                // An element whose status is not OK leaves that branch with its
                                // local distance, so it still sorts among the others. An exception
                                // in one element is caught, so the remaining elements are still
                                // applied.
                                if (AppUtil.getJsonString(array.getJSONObject(i), "status").equalsIgnoreCase("OK")) {
                                    JSONObject duration_jobj = array.getJSONObject(i).getJSONObject("duration");
                                    JSONObject distance_jobj = array.getJSONObject(i).getJSONObject("distance");
                                    String duration = (String) duration_jobj.get("text");
                                    String distance = (String) distance_jobj.get("text");
                                    // "value" is the distance in metres as an integer; the two
                                    // "text" fields are display strings stored on the row.
                                    int distance_val = (Integer) distance_jobj.get("value");
                                    OrgBranchVO orgBranch = tempList.get(i);
                                    orgBranch.setDuration(duration);
                                    orgBranch.setDistanceInKms(AppUtil.RoundIntToDouble(distance_val));
                                    orgBranch.setDistance(distance);
                                    tempList.set(i, orgBranch);
                                } else {
                                    OrgBranchVO orgBranch = tempList.get(i);
                                    tempList.set(i, orgBranch);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Re-sorts the page by the driving distances just set, and by local
                        // distances where none came back.
                        Collections.sort(tempList, new Comparator<OrgBranchVO>() {
                            public int compare(OrgBranchVO one, OrgBranchVO other) {
                                return Double.compare(one.getDistanceInKms(), other.getDistanceInKms());
                            }
                        });
                        // First page only: the first branch of the preferred org moves to index 0
                        // and the others keep their order; for example, [A, B, P, C] becomes [P,
                        // A, B, C].
                        if (isFirstTime) {
                            for (int i = 0; i < tempList.size(); i++) {
                                OrgBranchVO orgBranchVO = tempList.get(i);
                                if (orgBranchVO.getOrgId() == preferredOrgId) {
                                    tempList.remove(i);
                                    tempList.add(0, orgBranchVO);
                                    break;
                                }
                            }
                        }
                        hospitalsRecylerList.addAll(tempList);
                        // Sorts the accumulated list, so rows from every page share one distance
                        // order before the adapter is refreshed. A preferred branch at the front
                        // stays there.
                        int sortFrom = !hospitalsRecylerList.isEmpty() && hospitalsRecylerList.get(0).getOrgId() == preferredOrgId ? 1 : 0;
                        Collections.sort(hospitalsRecylerList.subList(sortFrom, hospitalsRecylerList.size()), new Comparator<OrgBranchVO>() {
                            public int compare(OrgBranchVO one, OrgBranchVO other) {
                                return Double.compare(one.getDistanceInKms(), other.getDistanceInKms());
                            }
                        });
                        nearByHospitalsListAdapter.notifyDataSetChanged();
                        if (isFirstTime) {
                            setFirstTimeLatsOnMap();
                        }
                    } else {
                        showPageWithoutDistances(tempList, isFirstTime);
                    }
                } catch (JSONException e) {
                    Log.d("NearbyOrgsFragment", "exc=" + e.getMessage());
                    e.printStackTrace();
                }
                // Runs after every reply, including one whose JSON could not be read.
                hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request still shows the page without distances, so paging can go on;
                // the messages below depend on the HTTP status.
                hideProgress();
                showPageWithoutDistances(tempList, isFirstTime);
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    int statusCode = networkResponse.statusCode;
                    // A 503 opens a non-cancelable server-busy dialog that closes only through its
                    // done button. Other HTTP statuses show nothing more.
                    if (statusCode == 503) {
                        final AlertDialog.Builder builder_ = new AlertDialog.Builder(getActivity());
                        builder_.setCancelable(false);
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        builder_.setView(layout);
                        final TextView tvDone = layout.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder_.create();
                        tvDone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                } else {
                    // No network response at all, such as a timeout or no connection, goes to the
                    // app's general error dialog.
                    AppUtil.showErrorDialog(getActivity(), error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(getActivity(), params);
            }
        };
        // The tag lets onDestroyView cancel this request.
        stringRequest.setTag(this);
        return stringRequest;
    }

    /**
     * Reads branches near latLng from the asset database. With the COVID_NEARBY preference set, it
     * keeps only branches whose SPECIALITY capabilities include speciality id 81, running one
     * database query per branch; otherwise it returns the list unfiltered.
     */
    private List<OrgBranchVO> getNearbyHospitalsList(long preferredOrgId) {
        List<OrgBranchVO> hospitalsMainArrayList = DatabaseHandlerAssetHelper.dbInit(getActivity()).getNearbyHospitalsList(getActivity(), latLng, preferredOrgId);
        Log.d("NearbyOrgsFragment", "getNearbyHospitalsListList" + hospitalsMainArrayList.size());
        SharedPreferences sharedPreferences = CommonUtils.getSP(getActivity());
        if (sharedPreferences.getBoolean("COVID_NEARBY", false)) {
            List<OrgBranchVO> filteredList = new ArrayList<>();
            for (int i = 0; i < hospitalsMainArrayList.size(); i++) {
                long orgBranchId = hospitalsMainArrayList.get(i).getOrgBranchId();
                List<AvailabilityCapabilityVO> orgBranchCapabilityAvailabilityList = DatabaseHandler.dbInit(getActivity()).getOrgBranchCapabilityAvailabilityList(orgBranchId, "SPECIALITY");
                for (AvailabilityCapabilityVO availabilityCapabilityVO : orgBranchCapabilityAvailabilityList) {
                    if (availabilityCapabilityVO.getSpecialityId() == 81) {
                        filteredList.add(hospitalsMainArrayList.get(i));
                        // break stops at the first match, so a branch with several matching
                        // entries is added once.
                        break;
                    }
                }
            }
            return filteredList;
        } else {
            return hospitalsMainArrayList;
        }
    }

    /**
     * Asks the app server for up to Constant.MAX_ORG_BRANCH_LIMIT branches around latLng, stores
     * them in the asset database, and re-runs the local load.
     */
    private StringRequest getAllNearbyOrgBranches() {
        if (mProgressDialog == null) {
            mProgressDialog = CommonUtils.showProgressDialogWithCustomMsg(getActivity(), getString(R.string.loading_progress));
        } else {
            mProgressDialog.show();
        }
        String url = "https://www.app-server.example/callAmbulanceWebservices/getAllNearbyOrgBranches?timeStamp=&max=" + Constant.MAX_ORG_BRANCH_LIMIT + "&offset=" + offset + "&latitude=" + latLng.latitude + "&longitude=" + latLng.longitude;
        SharedPreferences sharedPreferences = CommonUtils.getSP(getActivity());
        if (sharedPreferences.getBoolean("COVID_NEARBY", false)) {
            // The same COVID_NEARBY preference that filters the local list also adds the
            // speciality id 81 and distanceInKms=100 parameters here.
            url += "&specialityId=81&distanceInKms=100";
        }
        Log.d("NearbyOrgsFragment", "getAllNearbyOrgBranchesVibility::url=" + url);
        StringRequest eVinciDoctorsRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("getAllNearbyOrgBranches::response", response + "");
                // When nothing is found, the server answers with this plain text instead of JSON;
                // that case only closes the dialog and leaves the list as it was.
                if (!response.equalsIgnoreCase("No Nearby OrgBranches Found")) {
                    // The date format lets Gson read date fields in the branch JSON.
                    Gson gson = new GsonBuilder().setDateFormat("EEE MMM dd hh:mm:ss zzz yyyy").create();
                    ArrayList<OrgBranchVO> list = gson.fromJson(response, new TypeToken<ArrayList<OrgBranchVO>>() {
                    }.getType());
                    if (list != null) {
                        Log.e("getAllNearbyOrgBranches::listsize", list.size() + "");
                        // The branches are stored before the reload, so the new LoadDataAsync run
                        // finds them in the asset database.
                        DatabaseHandlerAssetHelper.dbInit(getActivity()).insertOrgBranchesList(list);
                        // The local load is re-run when the server returned any branches. An
                        // empty batch shows the "no hospitals found" message instead.
                        if (list.size() > 0) {
                            if (mProgressDialog != null) {
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }
                            }
                            if (latLng != null) {
                                loadDataAsync = new LoadDataAsync();
                                loadDataAsync.execute();
                            }
                        } else if (getActivity() != null) {
                            if (!getActivity().isFinishing() && mProgressDialog != null) {
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }
                            }
                            emptyRecylerViewText.setText(getString(R.string.no_hospitals_found));
                            emptyRecylerViewText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
                Log.d("NearbyOrgsFragment", "getOrgBranchesList");
                Log.d("NearbyOrgsFragment", "****** onErrorResponse **********");
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                    Log.d("NearbyOrgsFragment", "NoConnectionError/TimeoutError/NetworkError");
                } else if (error instanceof AuthFailureError) {
                    Log.d("NearbyOrgsFragment", "AuthFailureError");
                } else {
                    Log.d("NearbyOrgsFragment", "Server Error");
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(getActivity(), params);
            }
        };
        // 30-second timeout with one retry. With a multiplier of 2, Volley raises the timeout to
        // 30 + 30 × 2 = 90 seconds for the retry.
        eVinciDoctorsRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 2f));
        eVinciDoctorsRequest.setTag(this);
        return eVinciDoctorsRequest;
    }

    /**
     * Looks up the patient's preferred branch id in the app database, then maps it to its org id
     * through the asset database; callers compare the result with getOrgId of each branch.
     */
    private long getPreferredOrgTypeId() {
        // Get Preferred Org.
        long orgBranchId = mDatabaseHandler.getPreferredOrgBranchId(patientId);
        return databaseHandlerAssetHelper.getPreferredOrgId(orgBranchId);
    }

    /**
     * Returns all branches of that org near latLng, nearest first, so get(0) in onPostExecute is
     * the nearest one.
     */
    private List<OrgBranchVO> getPreferredHospitalsList(long preferredOrgId) {
        List<OrgBranchVO> organisationArraylist = DatabaseHandlerAssetHelper.dbInit(getActivity()).getPreferredHospitalList(getActivity(), latLng, preferredOrgId);
        Collections.sort(organisationArraylist, new Comparator<OrgBranchVO>() {
            public int compare(OrgBranchVO one, OrgBranchVO other) {
                return Double.compare(one.getDistanceInKms(), other.getDistanceInKms());
            }
        });
        Log.d("NearbyOrgsFragment", "List size=" + organisationArraylist.size());
        return organisationArraylist;
    }


    /**
     * Arguments are set here, before the fragment is attached, so onCreateView can read them.
     */
    public static NearByVisibilityFrag newInstance(Bundle data) {
        NearByVisibilityFrag fragment = new NearByVisibilityFrag();
        fragment.setArguments(data);
        return fragment;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (!isAdded()) {
            return;
        }
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancels every request tagged with this fragment, so their listeners do not touch a
        // destroyed view. Both dialogs are dismissed and nulled, so a new view creates fresh ones.
        mRequestQueue.cancelAll(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroyView();
    }
}
