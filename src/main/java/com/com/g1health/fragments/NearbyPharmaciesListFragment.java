/*
 * Shows pharmacies near a location passed in the fragment arguments, loading them from a local
 * database and paging them into a RecyclerView 25 at a time. A background task reads every
 * "Medical Store" branch near latLng into pharmaciesMainList, sorted by stored distance, and the
 * first page is then copied into pharmaciesList, the list the adapter shows. When the device is
 * online, each page goes to the Google Distance Matrix API so its rows get driving duration and
 * distance before being appended; offline, the page is appended unchanged. Scrolling near the end
 * copies the next page, and the host activity, which must implement NearbyOrgsInterface, receives
 * the rows currently on screen whenever scrolling stops.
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
import com.com.g1health.Adapters.NearbyPharmaciesListAdapter;
import com.com.g1health.utils.NearbyOrgsInterface;
import com.google.android.gms.maps.model.LatLng;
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

public class NearbyPharmaciesListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private NearbyPharmaciesListAdapter pharmaciesListAdapter;
    /**
     * Rows shown so far, growing one page at a time; setLatLongsOnMap and setFirstTimeLatsOnMap
     * take their slices for the map from this list, so positions here match adapter positions.
     */
    private List<OrgBranchVO> pharmaciesList = new ArrayList<>();
    private LatLng latLng;
    private View progressBar;
    private Handler handler = new Handler();
    private TextView emptyRecyclerViewText;
    private LinearLayoutManager mLayoutManager1;
    /**
     * The next page is requested once the last visible row comes within this many rows of the row
     * count.
     */
    private int visibleThreshold = 5;
    private int currentPage = 0, previousTotalItemCount = 0;
    /**
     * True while a page is pending; it turns false only when the row count grows past
     * previousTotalItemCount, so one page is never requested twice.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;
    /**
     * Every branch from the database, sorted ascending by stored distance; pages are copied out of
     * it by index.
     */
    private List<OrgBranchVO> pharmaciesMainList = new ArrayList<>();
    /**
     * Start index in pharmaciesMainList of the last page copied; it starts at 0 and grows by 25
     * before each later page.
     */
    private int offset;
    /**
     * Created on the first distance request and shown again on later ones, so all requests share
     * one dialog.
     */
    private ProgressDialog progressDialog;
    private RequestQueue mRequestQueue;
    private LoadDataAsync loadDataAsync;
    private NearbyOrgsInterface mNearbyOrgsInterface;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("NearbyOrgsFragment", "onAttach>>>>");
        // The host must implement NearbyOrgsInterface; any other context makes attaching fail with
        // a RuntimeException.
        if (context instanceof NearbyOrgsInterface) {
            mNearbyOrgsInterface = (NearbyOrgsInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_nearby, container, false);
        // Lifts all StrictMode thread checks for the main thread, so disk or network work there is
        // not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mRequestQueue = AppVolley.getRequestQueue();
        AppUtil.getCurrentSelectedPatientId(getActivity());
        DatabaseHandler.dbInit(getActivity());
        DatabaseHandlerAssetHelper.dbInit(getActivity());
        progressBar = view.findViewById(R.id.progress_bar);
        emptyRecyclerViewText = (TextView) view.findViewById(R.id.tv_ph_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mLayoutManager1 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager1);
        Bundle bundle = getArguments();
        // getArguments must not be null, so the fragment has to be created with arguments, as
        // newInstance does; the tab position is only logged.
        int currentSelectedTab = bundle.getInt("current_tab_position");
        latLng = bundle.getParcelable("latLon");
        pharmaciesMainList.clear();
        pharmaciesList.clear();
        pharmaciesListAdapter = new NearbyPharmaciesListAdapter(getActivity(), pharmaciesList, latLng);
        recyclerView.setAdapter(pharmaciesListAdapter);
        Log.d("NearbyOrgsFragment", "currentSelectedTab=" + currentSelectedTab);
        Log.d("NearbyOrgsFragment", "latLng=" + latLng);
        // Without a location nothing is loaded and no scroll listener is added, so the list stays
        // empty and the empty-state text is never shown.
        if (latLng != null) {
            loadDataAsync = new LoadDataAsync();
            loadDataAsync.execute();
        }
        if (latLng != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        setLatLongsOnMap();
                    }
                }

                // Loads the next page of 25 pharmacies when the end of the list comes near
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    int totalItemCount = mLayoutManager1
                            .getItemCount();
                    int lastVisibleItem = mLayoutManager1
                            .findLastVisibleItemPosition();
                    // A row count below the last recorded one means the list was reset, so the
                    // counters restart; at zero rows loading is set so the next growth re-arms
                    // paging.
                    if (totalItemCount < previousTotalItemCount) {
                        currentPage = startingPageIndex;
                        previousTotalItemCount = totalItemCount;
                        if (totalItemCount == 0) {
                            loading = true;
                        }
                    }
                    // The pending page has arrived once the row count exceeds the recorded count;
                    // recording the new count allows the next request.
                    if (loading && (totalItemCount > previousTotalItemCount)) {
                        loading = false;
                        previousTotalItemCount = totalItemCount;
                    }
                    // With 25 rows, last visible row 20 gives 20 + 5 = 25, not above 25, so
                    // nothing loads; at row 21 the next page is requested. Offset moves by 25
                    // first because it still points at the page already shown, and a page is
                    // copied only while the main list holds rows not yet shown.
                    if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
                        currentPage++;

                        loading = true;
                        if (pharmaciesMainList.size() > pharmaciesList.size()) {
                            offset = offset + 25;
                            CopyToLocalList(false);

                        }
                    }
                }
            });
        }
        Log.d("NearbyOrgsFragment", "currentSelectedTab=" + currentSelectedTab);
        Log.d("NearbyOrgsFragment", "latLng=" + latLng);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void setLatLongsOnMap() {
        int totalItemCount = mLayoutManager1
                .getItemCount();
        // With no rows there is nothing to send to the map.
        if (totalItemCount > 0) {
            int startNearbyPosition = mLayoutManager1
                    .findFirstVisibleItemPosition();
            int lastNearbyPosition = mLayoutManager1
                    .findLastVisibleItemPosition() + 2;
            if (totalItemCount <= lastNearbyPosition) {
                lastNearbyPosition = totalItemCount;
            }
            // Sends the visible rows plus up to two below them to the map. subList's end is
            // exclusive, so with 20 rows and rows 3 to 8 visible the end is 10 and rows 3 to 9 are
            // sent. When the extra two would reach the row count, the end is the row count, so
            // the last rows are sent too.
            List<OrgBranchVO> list = pharmaciesList.subList(startNearbyPosition, lastNearbyPosition);
            mNearbyOrgsInterface.nearbyPharmaciessList(list, startNearbyPosition, lastNearbyPosition);
        }
    }

    /**
     * Copies the next page, from offset up to 25 rows, out of pharmaciesMainList and appends it,
     * after fetching driving distances when online. With 60 rows and offset 50, offset + 25 = 75
     * is at least 60, so the end is 60 and the page has 10 rows. A flag of true marks the first
     * page, after which the first rows go to the map.
     */
    private void CopyToLocalList(boolean flag) {
        List<OrgBranchVO> copyList = new ArrayList<>();
        try {
            int subListEndPosition;
            // A main list of 25 rows or fewer fits in one page, so the end is its size whatever
            // the offset.
            if (25 >= pharmaciesMainList.size()) {
                subListEndPosition = pharmaciesMainList.size();
            } else {
                if (offset + 25 >= pharmaciesMainList.size()) {
                    subListEndPosition = pharmaciesMainList.size();
                } else {
                    subListEndPosition = offset + 25;
                }
            }
            copyList.addAll(pharmaciesMainList.subList(offset, subListEndPosition));
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            copyList.addAll(pharmaciesMainList.subList(offset, pharmaciesMainList.size()));
        }
        if (AppUtil.isOnline(getActivity())) {
            // Destinations are joined as "lat,lng|lat,lng" in copyList order, so element i of the
            // API response belongs to copyList row i.
            StringBuilder latLng = new StringBuilder();
            try {
                for (int i = 0; i < copyList.size(); i++) {
                    latLng.append(copyList.get(i).getLatitude());
                    latLng.append(",");
                    latLng.append(copyList.get(i).getLongitude());
                    latLng.append("|");
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Drops the trailing "|" left by the loop.
            if (latLng.length() > 0) {
                latLng.deleteCharAt(latLng.length() - 1);
            }
            if (AppUtil.isOnline(getActivity())) {
                mRequestQueue.add(DistanceFromDistanceMatrixAPI(latLng
                        .toString(), copyList, flag));
            }
        } else {
            // Offline, the page keeps the distances stored in the database and is shown in
            // database order.
            pharmaciesList.addAll(copyList);
            pharmaciesListAdapter.notifyDataSetChanged();
            if (flag) {
                setFirstTimeLatsOnMap();
            }
        }
    }

    /**
     * Reads the database off the main thread, showing the inline progress bar meanwhile. The
     * isAdded checks skip the work and the UI updates when the fragment has been detached before
     * the task runs or finishes.
     */
    private class LoadDataAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (isAdded()) {
                // A new list instance replaces the old one, so a second run does not add to
                // earlier results.
                pharmaciesMainList = new ArrayList<>();
                pharmaciesMainList.addAll(get10NearbyPharmaciesList());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
            Log.d("NearbyOrgsFragment", "showprogress>>true");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("NearbyOrgsFragment", "showprogress>>false");
            if (isAdded()) {
                if (pharmaciesMainList != null && pharmaciesMainList.size() > 0) {
                    // Sorted ascending by distance again before the first page is copied, so page
                    // 1 holds the nearest rows.
                    Collections.sort(pharmaciesMainList, new Comparator<OrgBranchVO>() {
                        @Override
                        public int compare(OrgBranchVO item, OrgBranchVO compare) {
                            return Double.compare(item.getDistanceInKms(), compare.getDistanceInKms());
                        }
                    });
                    CopyToLocalList(true);
                } else {
                    emptyRecyclerViewText.setText(getString(R.string.no_pharmacies_found));
                    emptyRecyclerViewText.setVisibility(View.VISIBLE);
                }
                // The inline bar is hidden here even while the distance request for the first page
                // is still running; that request shows its own dialog.
                showProgress(false);
            }
        }

    }

    /**
     * Dismisses the shared dialog after Constant.hidePro milliseconds, and only while the activity
     * exists and is not finishing.
     */
    private void hideProgress() {
        handler.postDelayed(() -> {
            if (getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        }, Constant.hidePro);
    }

    /**
     * Builds a GET request from the single origin latLng to every row of one page and shows the
     * progress dialog when the request is built, before it is queued. Both listeners append the
     * page to pharmaciesList, so a page is shown whether or not the request succeeds.
     */
    private StringRequest DistanceFromDistanceMatrixAPI(
            final String destinationLatLng, final List<OrgBranchVO> hLCentersList, final boolean flag) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(getActivity(), getString(R.string.loading_progress));
        } else {
            progressDialog.show();
        }
        String requestUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" +
                latLng.latitude + "," + latLng.longitude + "&destinations=" + destinationLatLng +
                "&mode=driving&units=metric&key=" + getActivity().getString(R.string.server_api_key);
        // The API key is left out of the log
        Log.d("NearbyOrgsFragment", "createTimeCalRequestToDestination>>"
                + requestUrl.substring(0, requestUrl.indexOf("&key=")));
        return new StringRequest(Request.Method.GET, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("NearbyOrgsFragment", "createTimeCalRequestToDestination response " + response);
                JSONObject jObject = new JSONObject();
                try {
                    jObject = new JSONObject(response);
                    String status = jObject.getString("status");
                    // Any status other than OK leaves the page's stored distances as they are.
                    if (status.equalsIgnoreCase("OK")) {
                        // With one origin the response has a single row whose elements line up
                        // with the destinations, so index i maps straight to hLCentersList.
                        JSONArray jsonArray = jObject.getJSONArray("rows")
                                .getJSONObject(0).getJSONArray("elements");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonArr1 = jsonArray.getJSONObject(i).
                                    optJSONObject("duration");
                            JSONObject jsonArr2 = jsonArray.getJSONObject(i).
                                    optJSONObject("distance");
                            // Elements without both duration and distance, such as unreachable
                            // destinations, keep their stored values.
                            if (jsonArr1 == null || jsonArr2 == null) {
                                continue;
                            }
                            String duration = (String) jsonArr1.get("text");
                            String distance = (String) jsonArr2.get("text");
                            // The API gives the distance value in meters, and
                            // AppUtil.RoundIntToDouble turns it into the value stored as distance
                            // in km.
                            int distanceInInt = (Integer) jsonArr2.get("value");
                            OrgBranchVO mObj = hLCentersList.get(i);
                            mObj.setDuration(duration);
                            mObj.setDistanceInKms(AppUtil.RoundIntToDouble(distanceInInt));
                            mObj.setDistance(distance);
                            hLCentersList.set(i, mObj);
                        }
                        // Re-sorts by the new driving distances, but only within this page; rows
                        // of earlier pages are not reordered.
                        Collections.sort(hLCentersList, new Comparator<OrgBranchVO>() {
                            @Override
                            public int compare(OrgBranchVO item, OrgBranchVO compare) {
                                return Double.compare(item.getDistanceInKms(), compare.getDistanceInKms());
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.d("NearbyOrgsFragment", "exc=" + e.getMessage());
                    e.printStackTrace();
                }
                // The page is added even without driving distances, as offline, so its rows show
                // and the row count grows for the next page to load.
                pharmaciesList.addAll(hLCentersList);
                pharmaciesListAdapter.notifyDataSetChanged();
                if (flag) {
                    setFirstTimeLatsOnMap();
                }
                hideProgress();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // The dialog is dismissed first; a detached fragment then returns before the list
                // or any dialog is touched.
                if (getActivity() == null) {
                    return;
                }
                // A failed request adds the page with its stored distances, as offline.
                pharmaciesList.addAll(hLCentersList);
                pharmaciesListAdapter.notifyDataSetChanged();
                if (flag) {
                    setFirstTimeLatsOnMap();
                }
                // A 503 shows the server-busy dialog, which the user closes with its done button;
                // other status codes show nothing more, and a failure with no response at all goes
                // to AppUtil.showErrorDialog.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.statusCode == 503) {
                        final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setCancelable(false);
                        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = li.inflate(R.layout.fragment_server_busy_dialog, null);
                        builder1.setView(dialogView);
                        TextView done = (TextView) dialogView.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder1.create();
                        done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                } else {
                    AppUtil.showErrorDialog(getActivity(), error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // App headers from AppUtil.addHeadersForApp are added on top of Volley's default
                // headers.
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(getActivity(),
                        headers);
            }
        };
    }

    /**
     * Sends the first six rows, or all rows when there are fewer, to the host; with 4 rows it
     * sends rows 0 to 3 and the range 0 to 4.
     */
    private void setFirstTimeLatsOnMap() {
        if (pharmaciesList.size() > 0) {
            if (pharmaciesList.size() > 6) {
                List<OrgBranchVO> list = pharmaciesList.subList(0, 6);
                mNearbyOrgsInterface.nearbyPharmaciessList(list, 0, 6);
            } else {
                List<OrgBranchVO> list = pharmaciesList.subList(0, pharmaciesList.size());
                mNearbyOrgsInterface.nearbyPharmaciessList(list, 0, pharmaciesList.size());
            }
        }
    }

    /**
     * Returns every branch the database query gives for latLng and the type "Medical Store",
     * sorted ascending by stored distance, not a fixed count.
     */
    private List<OrgBranchVO> get10NearbyPharmaciesList() {
        List<OrgBranchVO> nearbyOrgsList = DatabaseHandlerAssetHelper.dbInit(getActivity()).
                getNearbyOrgBranchesList(getActivity(), latLng, 0L, "Medical Store");

        Collections.sort(nearbyOrgsList, new Comparator<OrgBranchVO>() {
            @Override
            public int compare(OrgBranchVO item, OrgBranchVO compare) {
                return Double.compare(item.getDistanceInKms(), compare.getDistanceInKms());
            }
        });
        Log.d("NearbyOrgsFragment", "nearbyPharmaciesListSize" + nearbyOrgsList.size());
        return nearbyOrgsList;
    }

    /**
     * The bundle should carry "latLon" as a LatLng and "current_tab_position" as an int, the keys
     * read in onCreateView.
     */
    public static NearbyPharmaciesListFragment newInstance(Bundle bundle) {
        NearbyPharmaciesListFragment fragment = new NearbyPharmaciesListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Toggles the inline progress bar, not the dialog, and does nothing once the fragment is
     * detached.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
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
        // Closes a dialog still showing so it does not outlive the view; a hideProgress posted
        // earlier may still run later and checks the activity itself.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
