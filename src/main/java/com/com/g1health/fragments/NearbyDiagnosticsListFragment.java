/*
 * Shows diagnostic-lab branches near a location in a paged list and reports the rows in view to
 * the host activity for its map. A background task reads every nearby branch from the local
 * database into a full list sorted by stored distance. Pages of up to 25 are then copied into the
 * displayed list. When online, each page first goes through a Google Distance Matrix request,
 * which fills in driving distance and time and re-sorts that page. Scrolling near the end loads
 * the next page, and each scroll stop sends the visible rows to the host.
 */
package com.com.g1health.fragments;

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
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.Adapters.NearbyDiagnosticsListAdapter;
import com.com.g1health.utils.NearbyOrgsInterface;
import com.google.android.gms.maps.model.LatLng;
import com.torbedex.VO.AvailabilityCapabilityVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.fragments.BaseFragment;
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

public class NearbyDiagnosticsListFragment extends BaseFragment {
    private static final String TAG = "NearbyDiagnosticsListFragment";
    private NearbyDiagnosticsListAdapter nearbyDiagnosticsListAdapter;
    /**
     * Rows currently shown; the adapter is built on this same list, so additions here appear after
     * notifyDataSetChanged.
     */
    private List<OrgBranchVO> diagnosticsList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private LatLng latLng;
    private RequestQueue mRequestQueue;
    private LoadDataAsync loadDataAsync;
    private Handler handler = new Handler();
    private TextView emptyRecyclerViewText;
    private LinearLayout progressBar;
    /**
     * Full query result from the database; pages are cut from it by offset, and it is replaced
     * whole when the background task runs.
     */
    private List<OrgBranchVO> diagnosticsMainList = new ArrayList<>();
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so the first growth of the row count, from 0 to the first page, is taken as that
     * page arriving rather than a request.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;
    /**
     * Start index in diagnosticsMainList of the newest page; it starts at 0 and grows by 25 for
     * each page requested.
     */
    private int offset;
    private LinearLayoutManager mLayoutManager1;
    /**
     * Host activity callback that receives rows for the map; it is set in onAttach.
     */
    private NearbyOrgsInterface mNearbyOrgsInterface;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach>>>>");
        // The host must implement NearbyOrgsInterface; any other context makes attach fail with a
        // RuntimeException.
        if(context instanceof NearbyOrgsInterface)
        {
            mNearbyOrgsInterface = (NearbyOrgsInterface) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_nearby, container, false);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        progressBar = (LinearLayout) rootView.findViewById(com.facebook.R.id.progress_bar);
        emptyRecyclerViewText = (TextView) rootView.findViewById(R.id.tv_ph_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager1 = mLayoutManager;
        recyclerView.setLayoutManager(mLayoutManager);
        // getArguments() must not be null here; newInstance is the way to supply them.
        int currentSelectedTab = getArguments().getInt("current_tab_position");
        latLng = getArguments().getParcelable("latLon");
        mRequestQueue = AppVolley.getRequestQueue();
        diagnosticsList.clear();
        nearbyDiagnosticsListAdapter = new NearbyDiagnosticsListAdapter(getActivity(), diagnosticsList, latLng);
        recyclerView.setAdapter(nearbyDiagnosticsListAdapter);
        Log.d(TAG, "currentSelectedTab=" + currentSelectedTab);
        Log.d(TAG, "latLng=" + latLng);
        // With no location nothing is loaded and no scroll listener is added, so the list stays
        // empty.
        if (latLng != null) {
            loadDataAsync = new LoadDataAsync();
            loadDataAsync.execute();
        }
        if (latLng != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Map markers are refreshed only when scrolling comes to rest, not on every
                    // scroll frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        setLatLongsOnMap();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = mLayoutManager1.getItemCount();
                    int lastVisibleItem = mLayoutManager1.findLastVisibleItemPosition();
                    // A shrinking row count is taken as the list being reset: page tracking
                    // restarts, and an empty list goes back to waiting for its first page.
                    if (totalItemCount < previousTotalItemCount) {
                        currentPage = startingPageIndex;
                        previousTotalItemCount = totalItemCount;
                        if (totalItemCount == 0) {
                            loading = true;
                        }
                    }
                    // The row count has grown past what was recorded, so the pending page has
                    // arrived and another may be requested.
                    if (loading && totalItemCount > previousTotalItemCount) {
                        loading = false;
                        previousTotalItemCount = totalItemCount;
                    }
                    // Example with 25 rows: once the last visible position reaches 21, 21 + 5 > 25
                    // and the next page is requested. If the full list has no more rows, loading
                    // stays true, and no further request is made because the count never grows
                    // again.
                    if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {

                        currentPage++;
                        loading = true;
                        if (diagnosticsMainList.size() > diagnosticsList.size()) {
                            offset = offset + 25;
                            CopyToLocalList(false);
                        }
                    }
                }
            });
        }
        return rootView;
    }

    private void setLatLongsOnMap() {
        // With no rows, nothing is sent to the map.
        int itemCount = mLayoutManager1.getItemCount();
        if (itemCount > 0) {
            int firstVisibleItem = mLayoutManager1.findFirstVisibleItemPosition();
            // Sends two rows past the last visible one to the map. Example: first 3, last 7, count
            // 20 gives subList(3, 9). If last + 2 reaches the count, the end falls back to the
            // count, so every row through the last one is included.
            int lastVisibleItem = mLayoutManager1.findLastVisibleItemPosition() + 2;
            if (itemCount <= lastVisibleItem) {
                lastVisibleItem = itemCount;
            }
            // ArrayList.subList returns a view backed by diagnosticsList, not a copy.
            List<OrgBranchVO> subList = diagnosticsList.subList(firstVisibleItem, lastVisibleItem);
            mNearbyOrgsInterface.nearbyDiagnosticsList(subList,firstVisibleItem,lastVisibleItem);
        }
    }

    /**
     * Cuts the page starting at offset from the full list and either appends it directly or sends
     * it for driving distances first. isForFirstLoad marks the first page, which also seeds the
     * map with its first rows.
     */
    private void CopyToLocalList(boolean isForFirstLoad) {
        List<OrgBranchVO> shortLists = new ArrayList<>();
        int toIndex;
        try {
            // Example with 60 rows: offset 0 gives toIndex 25, offset 25 gives 50, and offset 50
            // gives 60 because 75 reaches the size. Any full list of 25 or fewer rows is taken
            // whole from offset.
            if(25 >= diagnosticsMainList.size()) {
                toIndex = diagnosticsMainList.size();
            } else if((offset + 25) >= diagnosticsMainList.size()) {
                toIndex = diagnosticsMainList.size();;
            } else {
                toIndex = offset + 25;
            }
            shortLists.addAll(diagnosticsMainList.subList(offset, toIndex));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            shortLists.addAll(diagnosticsMainList.subList(offset, diagnosticsMainList.size()));
        }
        // Hands the adapter the same displayed list on each page.
        nearbyDiagnosticsListAdapter.setmDataset(diagnosticsList);
        // Offline, the page keeps the distances stored in the database and is shown at once.
        if (!AppUtil.isOnline(getActivity())) {
            diagnosticsList.addAll(shortLists);
            nearbyDiagnosticsListAdapter.notifyDataSetChanged();
            if(isForFirstLoad) {
                setFirstTimeLatsOnMap();
            }
        } else {
            // Destinations are joined as lat,lng pairs separated by "|", for example "a,b|c,d".
            // Response elements come back in this order, which is how they are matched to page
            // rows by index.
            StringBuilder latlongs = new StringBuilder();
            try {
                for (int i = 0; i < shortLists.size(); i++) {
                    latlongs.append(shortLists.get(i).getLatitude());
                    latlongs.append(",");
                    latlongs.append(shortLists.get(i).getLongitude());
                    latlongs.append("|");
                }
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
            // Drops the trailing "|" left by the loop.
            if (latlongs.length() > 0) {
                latlongs.deleteCharAt(latlongs.length() - 1);
            }
            if (AppUtil.isOnline(getActivity())) {
                mRequestQueue.add(DistanceFromDistanceMatrixAPI(latlongs.toString(), shortLists, isForFirstLoad));
            }
        }
    }

    private void hideProgress() {
        // The dialog is dismissed after the delay in Constant.hidePro, and only if the activity is
        // still alive and the dialog is showing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }, Constant.hidePro);
    }


    /**
     * Builds, without sending, a GET request for driving distances from the current location to
     * each branch in the page. Both the success and the error paths append the page to the
     * displayed list. The page list is sorted in place on success.
     */
    private StringRequest DistanceFromDistanceMatrixAPI(final String latlongs, final List<OrgBranchVO> hospitalsManagerList, final boolean isForFirstLoad) {
        // A single progress dialog is created once and shown again for later pages.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(getActivity(), getString(R.string.loading_progress));
        } else {
            progressDialog.show();
        }

        // Origin is the fragment's location; mode and units ask for driving routes in metric text.
        String urlWithoutKey = "https://maps.googleapis.com/maps/api/distancematrix/json?origins="
                + latLng.latitude + "," + latLng.longitude + "&destinations="
                + latlongs + "&mode=driving&units=metric&key=";

        // The API key is kept out of the log
        Log.d(TAG, "createTimeCalRequestToDestination>>" + urlWithoutKey);
        String url = urlWithoutKey + getActivity().getString(R.string.server_api_key);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "createTimeCalRequestToDestination response " + response);

                        JSONObject mainJsonObject = new JSONObject();
                        try {
                            mainJsonObject = new JSONObject(response);
                            // Any status other than "OK" leaves the page's stored distances as
                            // they are.
                            if (mainJsonObject.getString("status").equalsIgnoreCase("OK")) {
                                // There is one origin, so only the first row holds results, one
                                // element per destination.
                                JSONArray jsonArrayRows = mainJsonObject.getJSONArray("rows");
                                JSONObject object2 = jsonArrayRows.getJSONObject(0);
                                JSONArray jsonArrayElements = object2.getJSONArray("elements");
                                for (int i = 0; i < jsonArrayElements.length(); i++) {
                                    JSONObject durationObj = jsonArrayElements.getJSONObject(i).optJSONObject("duration");
                                    JSONObject distanceObj = jsonArrayElements.getJSONObject(i).optJSONObject("distance");
                                    // Elements without duration or distance are skipped, and that
                                    // branch keeps its stored values.
                                    if (durationObj == null || distanceObj == null) {
                                        continue;
                                    }
                                    String duration = (String) durationObj.get("text");
                                    String distance = (String) distanceObj.get("text");
                                    OrgBranchVO hospitalVO = hospitalsManagerList.get(i);
                                    hospitalVO.setDuration(duration);
                                    // The element's numeric "value" is read as an int and
                                    // converted by AppUtil.RoundIntToDouble into the value the
                                    // sort below uses.
                                    hospitalVO.setDistanceInKms(AppUtil.RoundIntToDouble((int) distanceObj.get("value")));
                                    hospitalVO.setDistance(distance);
                                    hospitalsManagerList.set(i, hospitalVO);
                                }
                                // Only this page is sorted by the new distances; rows already
                                // shown keep their order, so the whole list is ordered page by
                                // page, not overall.
                                Collections.sort(hospitalsManagerList, new Comparator<OrgBranchVO>() {
                                    public int compare(OrgBranchVO orgBranchVO, OrgBranchVO t1) {
                                        return Double.compare(orgBranchVO.getDistanceInKms(), t1.getDistanceInKms());
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "exc=" + e.getMessage());
                            e.printStackTrace();
                        }
                        // The page is added even without driving distances, as offline, so its
                        // rows show and the row count grows for the next page to load.
                        diagnosticsList.addAll(hospitalsManagerList);
                        nearbyDiagnosticsListAdapter.notifyDataSetChanged();
                        if(isForFirstLoad) {
                            setFirstTimeLatsOnMap();
                        }
                        hideProgress();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // Once the fragment is detached, the page is dropped and no dialog is shown.
                if (!isAdded()) {
                    return;
                }
                // A failed request adds the page with its stored distances, as offline.
                diagnosticsList.addAll(hospitalsManagerList);
                nearbyDiagnosticsListAdapter.notifyDataSetChanged();
                if(isForFirstLoad) {
                    setFirstTimeLatsOnMap();
                }
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    // A 503 response shows a non-cancelable server-busy dialog closed by its done
                    // button. Other HTTP statuses show no dialog.
                    if (networkResponse.statusCode == 503) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(view);
                        TextView doneBtn = view.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();
                        doneBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                } else {
                    // With no network response at all, for example no connection, a generic error
                    // dialog is shown.
                    AppUtil.showErrorDialog(getActivity(), error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // App headers are added on top of Volley's defaults.
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(getActivity(), headers);
            }
        };

        return stringRequest;


    }


    /**
     * Loads the full nearby list from the database off the main thread, then starts the first page
     * on the main thread.
     */
    private class LoadDataAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
            Log.d(TAG, "showprogress>>true");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The database query needs an attached activity; when detached, the previous full list
            // is kept unchanged.
            if (isAdded()) {
                diagnosticsMainList = new ArrayList<>();
                diagnosticsMainList.addAll(get10NearbyDiagnosticList());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "showprogress>>false");
            if (isAdded()) {
                if (diagnosticsMainList != null && diagnosticsMainList.size() > 0) {
                    // The list is sorted again here although get10NearbyDiagnosticList already
                    // sorted it; the filtered list keeps that order.
                    Collections.sort(diagnosticsMainList, new Comparator<OrgBranchVO>() {
                        public int compare(OrgBranchVO orgBranchVO, OrgBranchVO t1) {
                            return Double.compare(orgBranchVO.getDistanceInKms(), t1.getDistanceInKms());
                        }
                    });
                    // offset is still 0 here, so this shows the first 25 rows or fewer.
                    CopyToLocalList(true);
                } else {
                    // No branches, or none left after the filter, shows the empty message instead
                    // of a list.
                    emptyRecyclerViewText.setText(getString(R.string.no_clinics_found));
                    emptyRecyclerViewText.setVisibility(View.VISIBLE);
                }
                showProgress(false);
            }
        }
    }


    /**
     * Sends up to the first six rows to the map after the first page. Example: 10 rows give
     * subList(0, 6), and 4 rows give subList(0, 4). Exactly 6 rows take the else branch with the
     * same result.
     */
    private void setFirstTimeLatsOnMap() {
        if(diagnosticsList.size() > 0) {
            if (diagnosticsList.size() > (5+1)) {
                List<OrgBranchVO> subList = diagnosticsList.subList(0,6 );
                mNearbyOrgsInterface.nearbyDiagnosticsList(subList, 0, 6);
            } else {
                List<OrgBranchVO> subList = diagnosticsList.subList(0, diagnosticsList.size());
                mNearbyOrgsInterface.nearbyDiagnosticsList(subList, 0,diagnosticsList.size() );
            }
        }

}


    /**
     * Queries the database for every "Diagnostic Lab" branch near the location, not a fixed count,
     * and sorts them by stored distance. When the COVID_NEARBY preference is set, it keeps only
     * branches that pass the speciality check below.
     */
    private List<OrgBranchVO> get10NearbyDiagnosticList() {
        List<OrgBranchVO> nearbyOrgBranchesList = DatabaseHandlerAssetHelper.dbInit(getActivity()).getNearbyOrgBranchesList(
                getActivity(), latLng, 0, "Diagnostic Lab");
        Collections.sort(nearbyOrgBranchesList, new Comparator<OrgBranchVO>() {
            public int compare(OrgBranchVO orgBranchVO, OrgBranchVO t1) {
                return Double.compare(orgBranchVO.getDistanceInKms(), t1.getDistanceInKms());
            }
        });

        Log.d(TAG, "nearbyDiagnosticsListSize" + nearbyOrgBranchesList.size());
        SharedPreferences sp = CommonUtils.getSP(getActivity());
        boolean covidNearby = sp.getBoolean("COVID_NEARBY", false);
        if(covidNearby) {
            // Keep only branches that list speciality 81
            List<OrgBranchVO> orgs = new ArrayList<>();
            // Each branch costs a separate capability lookup, and the loop runs on the background
            // thread.
            for(int i=0; i < nearbyOrgBranchesList.size(); i++) {
                List<AvailabilityCapabilityVO> availabilityCapabilityList = DatabaseHandler.dbInit(getActivity()).getOrgBranchCapabilityAvailabilityList(nearbyOrgBranchesList.get(i).getOrgBranchId()
                        , "SPECIALITY");
                for(int j=0; j < availabilityCapabilityList.size(); j++) {
                    long specialityId = availabilityCapabilityList.get(j).getSpecialityId();
                    if(specialityId == 81) {
                        orgs.add(nearbyOrgBranchesList.get(i));
                        // The break adds a branch once, even if the speciality appears more than
                        // once.
                        break;
                    }
                }
            }
            return  orgs;
        }
        return nearbyOrgBranchesList;
    }

    /**
     * The arguments should hold an int "current_tab_position" and a LatLng parcelable "latLon";
     * without "latLon", onCreateView loads nothing.
     */
    public static NearbyDiagnosticsListFragment newInstance(Bundle args) {
        NearbyDiagnosticsListFragment nearbyDiagnosticsListFragment = new NearbyDiagnosticsListFragment();
        nearbyDiagnosticsListFragment.setArguments(args);
        return nearbyDiagnosticsListFragment;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // progressBar belongs to the view, so nothing is changed once the fragment is detached.
        if (!isAdded()) {
            return;
        }
        if (isAdded()) {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a dialog still showing so it does not outlive the fragment's view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
