/*
 * Shows blood banks near a location given in the arguments, and passes the rows on screen to the
 * host activity for its map; the host must implement NearbyOrgsInterface. A background task fills
 * a master list from local databases with up to 10 nearest blood banks, sorted by stored distance.
 * CopyToLocalList moves pages of up to 25 rows from that list into the displayed list. When
 * online, it first fetches driving distance and duration from the Google Distance Matrix API and
 * re-sorts the page; otherwise it appends the page unchanged. Scrolling triggers further pages and
 * map updates.
 */
package com.com.g1health.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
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
import com.com.g1health.Adapters.NearbyBloodBanksListAdapter;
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

public class NearbyBloodBanksListFragment extends BaseFragment {

    /**
     * Rows the adapter shows. This list only grows, by appending pages taken from
     * bloodBanksMainList.
     */
    private List<OrgBranchVO> bloodBanksList = new ArrayList<OrgBranchVO>();
    /**
     * Full sorted result of the background load. It is replaced on the worker thread in
     * doInBackground and read on the UI thread afterwards. Paging compares its size with
     * bloodBanksList to know whether rows remain.
     */
    private List<OrgBranchVO> bloodBanksMainList = new ArrayList<OrgBranchVO>();
    /**
     * Branches of the patient's preferred organisation, filled in doInBackground when that
     * organisation is known.
     */
    private List<OrgBranchVO> preferredList = new ArrayList<OrgBranchVO>();
    /**
     * Start index in bloodBanksMainList of the next page to copy. It starts at 0 and grows by 25
     * per page.
     */
    private int offset;
    private RequestQueue mRequestQueue;
    private NearbyOrgsInterface mNearbyOrgsInterface;
    private RecyclerView recyclerView;
    private NearbyBloodBanksListAdapter bloodListAdapter, preferredBloodListAdapter;
    private LoadDataAsync loadDataAsync;
    private LinearLayoutManager mLayoutManager1;
    /**
     * Bound to the looper of the thread that creates the fragment; hideProgress posts its delayed
     * dismissal here.
     */
    private Handler handler = new Handler();
    private LatLng latLng;
    private long patientId;
    private DatabaseHandlerAssetHelper databaseHandlerAssetHelper;

    /**
     * Endless-scroll state used in onScrolled: a new page is asked for when the last visible
     * position plus visibleThreshold exceeds the item count.
     */
    private int visibleThreshold = 5;
    private int currentPage = 0;
    /**
     * Item count seen when the last page arrived; a larger count means the pending load has
     * finished.
     */
    private int previousTotalItemCount = 0;
    /**
     * True while a page is awaited. It starts true so that the first rise in item count, from the
     * initial page, only records the count.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;
    private DatabaseHandler mDatabaseHandler;
    private LinearLayout progressBar;
    private TextView emptyRecyclerViewText;
    /**
     * Blocking dialog for Distance Matrix requests, created on first use and reused after that.
     */
    private ProgressDialog progressDialog;

    /**
     * Casts the host once here so every later map callback can use it. A host not implementing
     * NearbyOrgsInterface fails at attach time with a RuntimeException rather than at the first
     * callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("NearbyOrgsFragment", "onAttach>>>>");
        if (context instanceof NearbyOrgsInterface) {
            mNearbyOrgsInterface = (NearbyOrgsInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.content_nearby, container, false);
        // Replaces the calling thread's StrictMode policy with one that permits every operation,
        // so thread-policy checks report nothing for this thread from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mRequestQueue = AppVolley.getRequestQueue();

        patientId = AppUtil.getCurrentSelectedPatientId(getActivity());
        mDatabaseHandler = DatabaseHandler.dbInit(getActivity());
        databaseHandlerAssetHelper = DatabaseHandlerAssetHelper.dbInit(getActivity());
        progressBar = (LinearLayout) view.findViewById(R.id.progress_bar);
        emptyRecyclerViewText = (TextView) view.findViewById(R.id.tv_ph_empty);

        // The arguments must be set, as newInstance does; a null bundle throws
        // NullPointerException on the next line. When "latLon" is absent, nothing is loaded and no
        // scroll listener is added.
        Bundle mBundle = getArguments();
        int currentSelectedTab = mBundle.getInt("current_tab_position");
        latLng = mBundle.getParcelable("latLon");

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mLayoutManager1 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager1);
        // The adapter below is handed bloodBanksList itself, and later code appends to that list
        // before calling notifyDataSetChanged. The lists are emptied first so rows from an earlier
        // view of this same fragment instance are dropped.
        bloodBanksMainList.clear();
        bloodBanksList.clear();
        preferredList.clear();
        bloodListAdapter = new NearbyBloodBanksListAdapter(getActivity(), bloodBanksList, latLng);
        recyclerView.setAdapter(bloodListAdapter);

        Log.d("NearbyOrgsFragment", "currentSelectedTab=" + currentSelectedTab);
        Log.d("NearbyOrgsFragment", "latLng=" + latLng);
        // Both the load and the paging listener need a known origin, because stored distances and
        // the Distance Matrix origin are built from latLng.
        if (latLng != null) {
            loadDataAsync = new LoadDataAsync();
            loadDataAsync.execute();
        }

        if (latLng != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Map markers are refreshed only once scrolling stops, not on every scroll
                    // frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        setLatLongsOnMap();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int totalItemCount = mLayoutManager1.getItemCount();
                    int lastVisibleItem = mLayoutManager1.findLastVisibleItemPosition();
                    // A count below the last recorded one means the list was reset. Paging state
                    // returns to the start and, if the list is empty, a load is treated as
                    // pending.
                    if (totalItemCount < previousTotalItemCount) {
                        currentPage = startingPageIndex;
                        previousTotalItemCount = totalItemCount;
                        if (totalItemCount == 0) {
                            loading = true;
                        }
                    }
                    // First callback after a page arrives: the count grew, so the pending load is
                    // done. Example: a first page of 10 rows gives count 10 over previous 0, so
                    // loading becomes false and previous becomes 10.
                    if (loading && (totalItemCount > previousTotalItemCount)) {
                        loading = false;
                        previousTotalItemCount = totalItemCount;
                    }
                    // Near the end: with 25 rows and last visible position 21, 21 + 5 = 26 > 25,
                    // so the next page is requested.
                    if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
                        currentPage++;
                        loading = true;
                        // A page is copied only while the master list holds rows not yet shown.
                        // Otherwise loading stays true, and because the item count no longer
                        // changes, no further page is requested.
                        if (bloodBanksMainList.size() > bloodBanksList.size()) {
                            // offset is advanced before copying so that CopyToLocalList takes rows
                            // from the next block of 25.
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

    /**
     * Sends the visible rows plus up to two more to the host for the map. With 10 items, first 0
     * and last 4, it sends positions 0 to 5. Near the end the end index is capped at the item
     * count so subList stays within the list size.
     */
    private void setLatLongsOnMap() {
        int totalItemCount = mLayoutManager1.getItemCount();
        if (totalItemCount > 0) {
            int firstVisibleItem = mLayoutManager1.findFirstVisibleItemPosition();
            int endPosition = mLayoutManager1.findLastVisibleItemPosition() + 2;
            if (totalItemCount <= endPosition) {
                endPosition = totalItemCount;
            }
            // subList returns a view backed by bloodBanksList, not a copy.
            List<OrgBranchVO> bloodBanksLis1t = bloodBanksList.subList(firstVisibleItem, endPosition);
            mNearbyOrgsInterface.nearByBloodBanksList(bloodBanksLis1t, firstVisibleItem, endPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends positions 0 to min(size, 6) so the map has markers before any scroll; with 4 rows it
     * sends 0 to 4. It is called after the first page is appended.
     */
    private void setFirstTimeLatsOnMap() {
        if (bloodBanksList.size() > 0) {
            if (bloodBanksList.size() > 6) {
                List<OrgBranchVO> bloodBanksLis1t = bloodBanksList.subList(0, 6);
                mNearbyOrgsInterface.nearByBloodBanksList(bloodBanksLis1t, 0, 6);
            } else {
                List<OrgBranchVO> bloodBanksLis1t = bloodBanksList.subList(0, bloodBanksList.size());
                mNearbyOrgsInterface.nearByBloodBanksList(bloodBanksLis1t, 0, bloodBanksList.size());
            }
        }
    }

    /**
     * Copies the page starting at offset from bloodBanksMainList and appends it to the shown list.
     * Online, this happens after a Distance Matrix round trip; offline, it happens directly.
     * isFirstTime makes it also push the first rows to the map once they are shown.
     */
    private void CopyToLocalList(boolean isFirstTime) {
        List<OrgBranchVO> tempList = new ArrayList<OrgBranchVO>();
        try {
            int endPos = 0;
            int endPosition = offset + 25;
            // The end index is the master list size when the list holds 25 or fewer rows or when
            // offset + 25 passes its end; otherwise it is offset + 25. With 60 rows, offset 0
            // gives 0..25, offset 25 gives 25..50 and offset 50 gives 50..60.
            if (25 >= bloodBanksMainList.size()) {
                endPos = bloodBanksMainList.size();
            } else if (endPosition >= bloodBanksMainList.size()) {
                endPos = bloodBanksMainList.size();
            } else {
                endPos = endPosition;
            }
            tempList.addAll(bloodBanksMainList.subList(offset, endPos));
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            tempList.addAll(bloodBanksMainList.subList(offset, bloodBanksMainList.size()));
        }
        // Online, the page is not shown until the response arrives; its rows are appended in the
        // response listener.
        if (AppUtil.isOnline(getActivity())) {
            // Build the "lat,lng|lat,lng" destinations parameter
            StringBuilder sb = new StringBuilder();
            try {
                for (int i = 0; i < tempList.size(); i++) {
                    sb.append(tempList.get(i).getLatitude());
                    sb.append(",");
                    sb.append(tempList.get(i).getLongitude());
                    sb.append("|");
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Drops the trailing separator, so "a,b|c,d|" becomes "a,b|c,d". An empty page leaves
            // the builder empty.
            if (sb.length() > 0)
                sb.deleteCharAt(sb.length() - 1);
            if (AppUtil.isOnline(getActivity())) {
                mRequestQueue.add(DistanceFromDistanceMatrixAPI(sb.toString(), tempList, isFirstTime));
            }
        } else {
            // Offline, rows keep the distances read from the database and their existing order.
            bloodBanksList.addAll(tempList);
            bloodListAdapter.notifyDataSetChanged();
            if (isFirstTime) {
                setFirstTimeLatsOnMap();
            }
        }
    }

    /**
     * Builds, but does not send, a GET request for driving distance and duration from latLng to
     * each destination; the caller adds it to the queue. The progress dialog appears as soon as
     * the request is built, and either listener hides it. hospitalsManagerList must be in the same
     * order as destinations, because results are matched to it by index.
     */
    private StringRequest DistanceFromDistanceMatrixAPI(String destinations, final List<OrgBranchVO> hospitalsManagerList, final boolean isFirst) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(getActivity(),getString(R.string.loading_progress));
        } else {
            progressDialog.show();
        }
        // The origin is the fragment's latLng, so this is reached only when latLng is non-null.
        // The key comes from a string resource.
        String distanceCalUrl = "https://maps.googleapis.com/maps/api/distancematrix/json?" +
                "origins=" + latLng.latitude + "," + latLng.longitude +
                "&destinations=" + destinations +
                "&mode=driving&units=metric&key=" + getActivity().getString(R.string.server_api_key);
        Log.d("NearbyOrgsFragment", "createTimeCalRequestToDestination>>" + distanceCalUrl);
        StringRequest request = new StringRequest(Request.Method.GET, distanceCalUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("NearbyOrgsFragment", "createTimeCalRequestToDestination response " + response);
                        JSONObject responseObject = new JSONObject();
                        try {
                            responseObject = new JSONObject(response);
                            String status = responseObject.getString("status");
                            // Any other status leaves this page out of bloodBanksList; the dialog
                            // is still hidden below.
                            if (status.equalsIgnoreCase("OK")) {
                                // Only one origin is sent, so only the first row is read. Its
                                // elements follow the order of destinations.
                                JSONObject rowsObj = responseObject.getJSONArray("rows").getJSONObject(0);
                                JSONArray distanceElement = rowsObj.getJSONArray("elements");
                                for (int i = 0; i < distanceElement.length(); i++) {
                                    JSONObject obj = distanceElement.getJSONObject(i).optJSONObject("duration");
                                    JSONObject distanceObj = distanceElement.getJSONObject(i).optJSONObject("distance");
                                    // An element missing duration or distance is skipped, so that
                                    // row keeps its database distance but is still appended below.
                                    if (obj == null || distanceObj == null) {
                                        continue;
                                    }
                                    String duration = (String) obj.get("text");
                                    String distance = (String) distanceObj.get("text");
                                    // Uses the same index as the element, which relies on the
                                    // order used to build destinations. The object is updated in
                                    // place, and set() writes it back to the same slot.
                                    OrgBranchVO hospitalsManager = hospitalsManagerList.get(i);
                                    hospitalsManager.setDuration(duration);
                                    // distanceInKms is derived from the element's numeric distance
                                    // value, and it is the field the sort below uses.
                                    hospitalsManager.setDistanceInKms(AppUtil.RoundIntToDouble((Integer) distanceObj.get("value")));
                                    hospitalsManager.setDistance(distance);
                                    hospitalsManagerList.set(i, hospitalsManager);
                                }
                                // Only this page is sorted. Pages already shown are not reordered,
                                // so the whole list is ordered page by page.
                                Collections.sort(hospitalsManagerList, new Comparator<OrgBranchVO>() {
                                    public int compare(OrgBranchVO mOrgBranchVO1, OrgBranchVO mOrgBranchVO2) {
                                        return Double.compare(mOrgBranchVO1.getDistanceInKms(), mOrgBranchVO2.getDistanceInKms());
                                    }
                                });
                                // Appends to the list the adapter reads, then refreshes it. On the
                                // first call, this also sends the first rows to the map.
                                bloodBanksList.addAll(hospitalsManagerList);
                                bloodListAdapter.notifyDataSetChanged();
                                if (isFirst) {
                                    setFirstTimeLatsOnMap();
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("NearbyOrgsFragment", "exc=" + e.getMessage());
                            e.printStackTrace();
                        }
                        hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hidden before the detach check, so the delayed dismissal is scheduled even when
                // the fragment has left its activity. hideProgress checks the activity again when
                // it runs.
                hideProgress();
                if (getActivity() == null) {
                    return;
                }
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    // Only 503 gets a dialog, a non-cancelable one closed by its done button.
                    // Other HTTP statuses show nothing.
                    switch (response.statusCode) {
                        case 503:
                            AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
                            mAlertDialogBuilder.setCancelable(false);
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View mServerBusyDialog = inflater.inflate(
                                    R.layout.fragment_server_busy_dialog, null);
                            mAlertDialogBuilder.setView(mServerBusyDialog);
                            TextView doneBtn = (TextView) mServerBusyDialog.findViewById(R.id.bt_done);
                            final AlertDialog mAlertDialog = mAlertDialogBuilder.create();
                            doneBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mAlertDialog.dismiss();
                                }
                            });
                            mAlertDialog.show();
                            break;
                    }
                } else {
                    // An error with no network response at all, such as a timeout or no
                    // connection, falls through to the shared error dialog.
                    AppUtil.showErrorDialog(getActivity(), error);
                }
            }
        }) {
            // Adds the app's own headers to Volley's default headers for this request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(getActivity(), headers);
            }
        };
        return request;
    }

    /**
     * Dismisses the dialog after the Constant.hidePro delay. The checks run at that later time,
     * since by then the activity may be finishing or the dialog may already be closed or never
     * created.
     */
    private void hideProgress() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((getActivity() != null) && (!getActivity().isFinishing())
                        && (progressDialog != null) && (progressDialog.isShowing())) {
                    progressDialog.dismiss();
                }
            }
        }, Constant.hidePro);
    }

    /**
     * Loads the nearby blood banks from the local database, sorted by distance.
     *
     * @param orgId
     * @return at most the 10 nearest blood banks
     */

    private List<OrgBranchVO> get10NearestBloodBanksList(long orgId) {
        // A fresh helper instance from dbInit is queried for "Blood Bank" branches around latLng,
        // with orgId passed as given (0 when there is no preferred organisation).
        List<OrgBranchVO> bloodBanksLists = DatabaseHandlerAssetHelper.dbInit(getActivity()).getNearbyOrgBranchesList(getActivity(), latLng, orgId, "Blood Bank");
        Collections.sort(bloodBanksLists, new Comparator<OrgBranchVO>() {
            public int compare(OrgBranchVO mOrgBranchVO1, OrgBranchVO mOrgBranchVO2) {
                return Double.compare(mOrgBranchVO1.getDistanceInKms(), mOrgBranchVO2.getDistanceInKms());
            }
        });
        Log.d("NearbyOrgsFragment", "10NearestBloodBanksList=" + bloodBanksLists.size());
        // After sorting, subList keeps the first 10 rows, which are the 10 with the smallest
        // distanceInKms. The result is a view of the full list.
        if (bloodBanksLists.size() > 10)
            return bloodBanksLists.subList(0, 10);
        else
            return bloodBanksLists;
    }

    /**
     * Loads the branches of the preferred organisation from the local database, sorted by distance.
     *
     * @param orgId
     * @param serviceType
     * @param latLng
     * @return the list of preferred blood Banks
     */

    private List<OrgBranchVO> getPreferredBloodBanksList(long orgId, String serviceType, LatLng latLng) {
        // This local preferredList shadows the field; the caller adds the returned items to the
        // field. latLng here is the parameter, not the field.
        List<OrgBranchVO> preferredList = DatabaseHandlerAssetHelper.dbInit(getActivity()).getPreferredOrgBranchesList(getActivity(), latLng.latitude, latLng.longitude, orgId, serviceType);
        Collections.sort(preferredList, new Comparator<OrgBranchVO>() {
            public int compare(OrgBranchVO mOrgBranchVO1, OrgBranchVO mOrgBranchVO2) {
                return Double.compare(mOrgBranchVO1.getDistanceInKms(), mOrgBranchVO2.getDistanceInKms());
            }
        });
        Log.d("NearbyOrgsFragment", "List size=" + preferredList.size());
        return preferredList;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any Distance Matrix dialog still showing when the view goes. A hideProgress
        // already posted then finds it not showing and does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Wraps the given bundle as arguments. onCreateView reads "current_tab_position" and the
     * "latLon" origin from it; without "latLon", nothing is loaded.
     */
    public static NearbyBloodBanksListFragment newInstance(Bundle bundle) {
        NearbyBloodBanksListFragment f = new NearbyBloodBanksListFragment();
        f.setArguments(bundle);
        return f;
    }

    @TargetApi(13)
    private void showProgress(final boolean show) {
        // Skips the view change when the fragment is no longer added to its activity.
        if (isAdded()) {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the database reads off the UI thread, while the view and paging work happen in
     * onPostExecute back on the UI thread. It is created and started from onCreateView only when
     * latLng is set.
     */
    private class LoadDataAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
            Log.d("NearbyOrgsFragment", "showprogress>>true");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Checked on the worker thread. If the fragment is detached by then, nothing is read
            // and the master list stays as it was.
            if (isAdded()) {
                long orgId;
                bloodBanksMainList = new ArrayList<OrgBranchVO>();

                // The patient's preferred blood bank id is looked up in the app database, then its
                // branch in the asset database. orgId is 0 when no branch is found.
                long preferredBloodBank = mDatabaseHandler.getPreferredBloodBankId(patientId);
                OrgBranchVO mBloodBank = databaseHandlerAssetHelper.getPreferredOrgBranch(preferredBloodBank);
                if (mBloodBank != null) {
                    orgId = mBloodBank.getOrgId();
                } else {
                    orgId = 0;
                }

                // Preferred branches are read only for a real organisation id.
                if (orgId != 0) {
                    preferredList.addAll(getPreferredBloodBanksList(orgId, "Blood Bank", latLng));
                }

                // The master list is a new list made on this thread, and it is read on the UI
                // thread only in onPostExecute.
                bloodBanksMainList.addAll(get10NearestBloodBanksList(orgId));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("NearbyOrgsFragment", "showprogress>>false");
            // The isAdded check guards views again, since the load may finish after detach.
            if (isAdded()) {
                Log.d("NearbyOrgsFragment", "");
                if (bloodBanksMainList != null && bloodBanksMainList.size() > 0) {
                    Collections.sort(bloodBanksMainList, new Comparator<OrgBranchVO>() {
                        public int compare(OrgBranchVO mOrgBranchVO1, OrgBranchVO mOrgBranchVO2) {
                            return Double.compare(mOrgBranchVO1.getDistanceInKms(), mOrgBranchVO2.getDistanceInKms());
                        }
                    });
                    // Starts paging at the current offset (0 for a new fragment) and asks for the
                    // first map update once rows are shown.
                    CopyToLocalList(true);
                } else {
                    emptyRecyclerViewText.setText(getString(R.string.no_blood_banks_found));
                    emptyRecyclerViewText.setVisibility(View.VISIBLE);
                }
                if (preferredList != null && preferredList.size() > 0 && preferredBloodListAdapter != null) {
                    preferredBloodListAdapter.notifyDataSetChanged();
                }
                // The inline bar hides once the first page is handed off. Online, its rows may
                // still be waiting on the Distance Matrix response while the dialog shows.
                showProgress(false);
            }
        }
    }
}
