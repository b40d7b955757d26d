/*
 * Shows clinics near a location passed in the fragment arguments, loaded a page at a time. A
 * background task reads clinic branches from the local database and sorts them by stored distance
 * into clinicsMainList. CopyToLocalList then takes 25 of them at a time. When online, it asks the
 * Google Distance Matrix API for the driving time and distance from latLng to each one, and
 * appends the page to clinicsList, which the adapter displays. The scroll listener and the request
 * callbacks share offset and loading to page forward and to roll back a failed page. Rows on
 * screen are also passed to the host's NearbyOrgsInterface for the map.
 */
package com.com.g1health.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.com.g1health.Adapters.NearbyClinicsListAdapter;
import com.com.g1health.utils.NearbyOrgsInterface;
import com.google.android.gms.maps.model.LatLng;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.activity.R;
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

public class NearbyClinicListFragment extends BaseFragment {


    /**
     * Holds the same clinicsList object, so rows change only when that list is changed in place
     * and notifyDataSetChanged is called.
     */
    private NearbyClinicsListAdapter nearbyDiagnosticsListAdapter;
    private LatLng latLng;
    private LoadDataAsync loadDataAsync;
    /**
     * The full sorted database result. It is replaced with a new list each time the background
     * task runs.
     */
    private List<OrgBranchVO> clinicsMainList = new ArrayList<>();
    /**
     * The pages shown so far. The adapter keeps this same instance, so it must be cleared or
     * appended to, never reassigned.
     */
    private List<OrgBranchVO> clinicsList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView emptyRecyclerViewText;
    private RequestQueue mRequestQueue;
    private ProgressDialog progressDialog;
    private NearbyOrgsInterface mNearbyOrgsInterface;
    /**
     * Start index in clinicsMainList of the page last requested. It grows by 25 per page and moves
     * back by 25 when a scroll-triggered request fails.
     */
    private int offset = 0;
    private Handler handler = new Handler();
    /**
     * With 25 rows loaded, a last visible index of 21 gives 26 > 25 and loads the next page. An
     * index of 20 gives 25, which does not.
     */
    private int visibleThreshold = 5;
    /**
     * previousTotalItemCount is the item count at the moment loading was last cleared, so a rise
     * above it means the requested page has arrived.
     */
    private int currentPage = 0, previousTotalItemCount = 0;
    /**
     * Starts true, so no page is requested until the first rows appear and raise the count above
     * 0.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;
    private LinearLayoutManager mLayoutManager1;
    private LinearLayout progressBar;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("NearbyClinicListFragment", "onAttach>>>>");
        // The host activity must implement NearbyOrgsInterface. Otherwise attaching throws,
        // because the map callbacks are made through it without further checks.
        if (context instanceof NearbyOrgsInterface) {
            mNearbyOrgsInterface = (NearbyOrgsInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_nearby, container, false);
        // Lifts StrictMode's thread-policy limits for the calling thread, so disk or network work
        // on it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        progressBar = rootView.findViewById(R.id.progress_bar);
        emptyRecyclerViewText = rootView.findViewById(R.id.tv_ph_empty);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        mLayoutManager1 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager1);

        // The arguments must be non-null and carry "current_tab_position" and "latLon"; getInt on
        // a null bundle throws. newInstance is where they are set.
        Bundle bundle = getArguments();
        int currentSelectedTab = bundle.getInt("current_tab_position");
        latLng = bundle.getParcelable("latLon");
        mRequestQueue = AppVolley.getRequestQueue();

        // The field outlives a recreated view, so rows from an earlier view are dropped before the
        // new adapter is attached.
        clinicsList.clear();
        nearbyDiagnosticsListAdapter = new NearbyClinicsListAdapter(getActivity(), clinicsList, latLng);
        recyclerView.setAdapter(nearbyDiagnosticsListAdapter);
        Log.d("NearbyClinicListFragment", "currentSelectedTab=" + currentSelectedTab);
        Log.d("NearbyClinicListFragment", "latLng=" + latLng);
        // Without a location, nothing is loaded and no scroll listener is added. The list stays
        // empty, and the empty-list text is not shown either.
        if (latLng != null) {
            loadDataAsync = new LoadDataAsync();
            loadDataAsync.execute();
        }

        if (latLng != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                    // Only when scrolling stops are the rows on screen sent on for the map, not on
                    // every scroll step.
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        setLatLongsOnMap();
                    }
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);

                    // Despite its name, this is the total item count, not a position.
                    int lastPos = mLayoutManager1.getItemCount();
                    int lastVisibleItemPosition = mLayoutManager1.findLastVisibleItemPosition();
                    // A count below the one remembered means the list was reset, so paging state
                    // restarts. At zero, loading waits for the first rows again.
                    if (lastPos < previousTotalItemCount) {
                        currentPage = startingPageIndex;
                        previousTotalItemCount = lastPos;
                        if (lastPos == 0) {
                            loading = true;
                        }
                    }
                    // The count has grown, so the pending page has landed and another may be
                    // requested.
                    if (loading && (lastPos > previousTotalItemCount)) {
                        loading = false;
                        previousTotalItemCount = lastPos;
                    }
                    if (!loading && (lastVisibleItemPosition + visibleThreshold) > lastPos) {
                        currentPage++;
                        loading = true;
                        // Once every branch is shown, loading stays true and nothing more is
                        // requested until the item count changes.
                        if (clinicsMainList.size() > clinicsList.size()) {
                            // The offset moves forward before the request is sent.
                            // onPageRequestFailed moves it back if the page never arrives.
                            offset = offset + 25;
                            CopyToLocalList(false);
                        }
                    }
                }


            });

        }


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Sends the visible rows, plus up to two more below, to the host for the map. subList's end is
     * exclusive. firstPos 3 with last visible 8 gives end 10, so rows 3 to 9 are sent. If the
     * count is 10 or less, the end is the count, so every row through the last one is sent.
     */
    private void setLatLongsOnMap() {
        int lastVisibleItemPosition = 0;
        int lastPos = mLayoutManager1.getItemCount();
        if (lastPos > 0) {
            int firstPos = mLayoutManager1.findFirstVisibleItemPosition();
            lastVisibleItemPosition = mLayoutManager1.findLastVisibleItemPosition() + 2;
            if (lastPos <= lastVisibleItemPosition) {
                lastVisibleItemPosition = lastPos;
            }
            List<OrgBranchVO> subList = clinicsList.subList(firstPos, lastVisibleItemPosition);
            mNearbyOrgsInterface.nearbyClinicsList(subList, firstPos, (lastVisibleItemPosition));
        }

    }

    /**
     * Cuts the page [offset, k) from clinicsMainList. When online, it enqueues a distance request
     * whose callback appends the page. When offline, it appends the page at once in database
     * order, without API distances. The flag is true only for the first page from the async task:
     * it sends the first rows to the map and keeps offset from being rolled back on failure.
     */
    private void CopyToLocalList(boolean isRequestFromAsyncTask) {
        List<OrgBranchVO> locList = new ArrayList<>();
        // take the next page of up to 25 branches from the sorted main list
        try {
            int count_val = 25;
            int k = 0;
            // With 60 branches and offset 50, 50 + 25 = 75 reaches the size, so k is 60 and the
            // page is rows 50 to 59. With 20 branches, k is 20.
            if (count_val >= clinicsMainList.size()) {
                k = clinicsMainList.size();
            } else if ((offset + 25) >= clinicsMainList.size()) {
                k = clinicsMainList.size();
            } else {
                k = offset + 25;
            }
            locList.addAll(clinicsMainList.subList(offset, k));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            locList.addAll(clinicsMainList.subList(offset, clinicsMainList.size()));
        }

        if (AppUtil.isOnline(getActivity())) {
            // Builds the destinations as pipe-separated "lat,lng" pairs in page order, such as
            // "12.1,77.5|12.2,77.6". The trailing pipe is removed below.
            StringBuilder builder = new StringBuilder();
            try {
                for (int i = 0; i < locList.size(); i++) {
                    builder.append(locList.get(i).getLatitude());
                    builder.append(",");
                    builder.append(locList.get(i).getLongitude());
                    builder.append("|");
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            if (AppUtil.isOnline(getActivity())) {
                mRequestQueue.add(DistanceFromDistanceMatrixAPI(builder.toString(), locList, isRequestFromAsyncTask));
            }


        } else {
            // Without a network, the page keeps the order and distance values the database gave
            // it.
            clinicsList.addAll(locList);
            nearbyDiagnosticsListAdapter.notifyDataSetChanged();
            if (isRequestFromAsyncTask) {
                setFirstTimeLatsOnMap();
            }
        }


    }

    private void hideProgress() {
        // Dismisses the dialog after Constant.hidePro milliseconds. The activity is checked again,
        // because the fragment may have gone by the time the runnable runs.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null
                        && !getActivity().isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }, Constant.hidePro);
    }

    /**
     * A scroll-triggered page that fails moves offset back and clears loading, so the next scroll
     * near the end asks for the same 25 rows again. The first page leaves offset at 0.
     */
    private void onPageRequestFailed(boolean isRequestFromAsyncTask) {
        if (!isRequestFromAsyncTask) {
            offset = offset - 25;
            loading = false;
        }
    }

    private StringRequest DistanceFromDistanceMatrixAPI(String locations, final List<OrgBranchVO> locList, final boolean isRequestFromAsyncTask) {
        // One progress dialog is created and then reused for every later request.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(getActivity(), getString(R.string.loading_progress));
        } else {
            progressDialog.show();
        }
        // The origin is the fragment's single location. Driving mode and metric units are
        // requested, and the key is read from resources.
        String DistanceUrlInit = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + latLng.latitude + "," + latLng.longitude + "&destinations=";
        String DistanceUrlPost = "&mode=driving&units=metric&key=" + getActivity().getString(R.string.server_api_key);
        String locUrl = DistanceUrlInit + locations + DistanceUrlPost;
        Log.d("NearbyClinicListFragment", "createTimeCalRequestToDestination>>" + DistanceUrlInit + locations);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, locUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("NearbyClinicListFragment", "createTimeCalRequestToDestination response " + response);

                JSONObject obj = new JSONObject();
                try {
                    obj = new JSONObject(response);
                    String statusOfResponce = obj.getString("status");
                    if (statusOfResponce.equalsIgnoreCase("OK")) {
                        // There is one origin, so the result has one row. Its elements follow the
                        // destination order, so element j belongs to locList.get(j).
                        JSONArray array_elements = obj.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");
                        for (int j = 0; j < array_elements.length(); j++) {
                            // An element without duration or distance is skipped. That branch
                            // keeps whatever distance values it already had.
                            if (!array_elements.getJSONObject(j).has("duration") || !array_elements.getJSONObject(j).has("distance")) {
                                continue;
                            }
                            JSONObject object = array_elements.getJSONObject(j).getJSONObject("duration");
                            JSONObject distanceJson = array_elements.getJSONObject(j).getJSONObject("distance");
                            String timeString = (String) object.get("text");
                            String distance = (String) distanceJson.get("text");
                            OrgBranchVO hospitalsManagerVO = locList.get(j);
                            hospitalsManagerVO.setDuration(timeString);
                            // The API's numeric distance (in meters) is passed through
                            // AppUtil.RoundIntToDouble. The result is the sort key used below.
                            hospitalsManagerVO.setDistanceInKms(AppUtil.RoundIntToDouble((Integer) distanceJson.get("value")));
                            hospitalsManagerVO.setDistance(distance);
                            locList.set(j, hospitalsManagerVO);
                        }
                        // Each page is sorted by driving distance before it is appended. Order
                        // therefore holds within a page, but a later page may hold a branch nearer
                        // by road than one in an earlier page.
                        Collections.sort(locList, new Comparator<OrgBranchVO>() {
                            public int compare(OrgBranchVO p1, OrgBranchVO p2) {
                                return Double.compare(p1.getDistanceInKms(), p2.getDistanceInKms());
                            }
                        });
                        clinicsList.addAll(locList);
                        nearbyDiagnosticsListAdapter.notifyDataSetChanged();
                        // After the first page arrives, the map gets its initial rows, since no
                        // scroll has happened yet to send them.
                        if (isRequestFromAsyncTask) {
                            setFirstTimeLatsOnMap();
                        }
                    } else {
                        // A reply whose status is not OK is treated like a network failure, and
                        // the page is not added.
                        onPageRequestFailed(isRequestFromAsyncTask);
                    }
                } catch (JSONException e) {
                    Log.d("NearbyClinicListFragment", "exc=" + e.getMessage());
                    e.printStackTrace();
                    onPageRequestFailed(isRequestFromAsyncTask);
                }
                // Runs after success, a bad status or a parse error alike, so the dialog is always
                // scheduled to close once a reply arrives.
                hideProgress();

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // Rolls back before the activity check, so paging state recovers even if the
                // fragment has left.
                onPageRequestFailed(isRequestFromAsyncTask);
                if (getActivity() == null) {
                    return;
                }
                NetworkResponse response = error.networkResponse;
                // An HTTP 503 shows the server-busy dialog. Other status codes fail silently. No
                // response at all (no connection or a timeout) shows the generic error dialog.
                if (response != null) {
                    switch (response.statusCode) {
                        case 503:
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                            alertDialog.setCancelable(false);
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                            alertDialog.setView(dialogView);
                            TextView bt_done = (TextView) dialogView.findViewById(R.id.bt_done);
                            final AlertDialog mAlertDialog = alertDialog.create();
                            bt_done.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mAlertDialog.dismiss();
                                }
                            });
                            mAlertDialog.show();
                            break;

                        default:
                            break;
                    }
                } else {
                    AppUtil.showErrorDialog(getActivity(), error);
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers to the ones Volley supplies by default.
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };
        return stringRequest;

    }

    /**
     * Sends at most the first 6 rows, as the end index is exclusive. With 25 rows, rows 0 to 5 are
     * sent with end 6. With 4 rows, rows 0 to 3 are sent with end 4.
     */
    private void setFirstTimeLatsOnMap() {
        int count_val = 6;
        if (clinicsList.size() > 0) {
            if (clinicsList.size() > count_val) {
                List<OrgBranchVO> subList = clinicsList.subList(0, count_val);
                mNearbyOrgsInterface.nearbyClinicsList(subList, 0, (count_val));
            } else {
                List<OrgBranchVO> subList = clinicsList.subList(0, clinicsList.size());
                mNearbyOrgsInterface.nearbyClinicsList(subList, 0, clinicsList.size());
            }
        }
    }

    private List<OrgBranchVO> get10NearbyClinicList() {
        DatabaseHandlerAssetHelper database = DatabaseHandlerAssetHelper.dbInit(getActivity());
        // Asks the database for "Clinic" branches near latLng, with 0L passed as given. The list
        // is not capped here.
        List<OrgBranchVO> nearbyClinicList = database.getNearbyOrgBranchesList(getActivity(), latLng, 0L, "Clinic");
        Collections.sort(nearbyClinicList, new Comparator<OrgBranchVO>() {
            public int compare(OrgBranchVO p1, OrgBranchVO p2) {
                return Double.compare(p1.getDistanceInKms(), p2.getDistanceInKms());
            }
        });

        Log.d("NearbyClinicListFragment", "nearbyClinicListSize" + nearbyClinicList.size());
        return nearbyClinicList;
    }

    /**
     * The bundle should carry the keys onCreateView reads: "current_tab_position" and "latLon".
     */
    public static NearbyClinicListFragment newInstance(Bundle bundle) {
        NearbyClinicListFragment fragment = new NearbyClinicListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {

        // Can be reached from onPostExecute after the fragment is removed, so the inline progress
        // bar is touched only while the fragment is added.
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

    /**
     * onPreExecute shows the inline bar on the UI thread. doInBackground runs the database query
     * off the main thread. onPostExecute, back on the UI thread, starts the first page or shows
     * the empty message.
     */
    private class LoadDataAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (!isAdded()) {
                return null;
            }
            if (isAdded()) {
                // A fresh list is assigned rather than added to, so a rerun does not duplicate
                // branches.
                clinicsMainList = new ArrayList<>();
                clinicsMainList.addAll(get10NearbyClinicList());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
            Log.d("NearbyClinicListFragment", "showprogress>>true");


        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.d("NearbyClinicListFragment", "showprogress>>false");
            if (!isAdded()) {
                return;
            }

            if (isAdded()) {
                if (clinicsMainList != null
                        && clinicsMainList.size() > 0) {

                    Collections.sort(clinicsMainList, new Comparator<OrgBranchVO>() {
                        public int compare(OrgBranchVO p1, OrgBranchVO p2) {
                            return Double.compare(p1.getDistanceInKms(), p2.getDistanceInKms());
                        }
                    });
                    // Requests the first page with the flag set: on success the map gets its first
                    // rows, and a failure leaves offset at 0.
                    CopyToLocalList(true);

                } else {
                    // No branches were found, so no distance request is made and the message is
                    // shown in place of the list.
                    emptyRecyclerViewText.setText(getString(R.string.no_clinics_found));
                    emptyRecyclerViewText.setVisibility(View.VISIBLE);
                }
                showProgress(false);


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
        // Closes a dialog still open when the view goes. A delayed hideProgress that runs later
        // finds it not showing and does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
