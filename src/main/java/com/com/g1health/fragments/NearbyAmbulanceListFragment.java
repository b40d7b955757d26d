/*
 * Shows nearby ambulances and lets the user book one. Once the view is built, it first asks the
 * server for an existing ambulance request: a non-empty reply opens the booking-info screen with
 * that JSON and finishes the host activity, while an empty reply, a parse failure or a network
 * error falls through to loadAmbulances. Nearby ambulances come from the server when online, get
 * distances set, are sorted nearest first, are cached in the local database and are shown in the
 * RecyclerView; on a server error or offline, the cached rows for the current location are shown
 * instead. Tapping a row saves its ids to preferences and starts the booking activity; a matching
 * result then sends requestAmbulance. Every request is tagged "cancelVolleyRequest" and cancelled
 * in onStop, and the host must implement NearbyOrgsInterface, which receives each non-empty list.
 */
package com.com.g1health.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.Adapters.NearbyAmbulanceListAdapter;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.com.g1health.utils.NearbyOrgsInterface;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AmbulanceDetailsVO;
import com.torbedex.VO.EmergencyInfoVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.BaseFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.DividerItemDecoration;
import com.torbedex.utils.SharedPreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Handles clicks on the current-request panel's buttons through onClick, and acts as the adapter's
 * callback for row actions, where getAmbulance starts a booking.
 */
public class NearbyAmbulanceListFragment extends BaseFragment implements View.OnClickListener, NearbyAmbulanceListAdapter.RecyclerViewOnclick {

    private static final String TAG = "NearbyAmbulanceListFragment";

    /**
     * Shared by the request and cancel flows: a dialog is only created when this is null, and it
     * is reset to null when dismissed, so the two flows never stack two dialogs.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled from the current-request reply or the requestAmbulance reply; the call-manager click
     * and callDriver read phone numbers from it.
     */
    private EmergencyInfoVO mEmergencyInfoVO;
    private RelativeLayout contentCurrentAmbRequest;
    private TextView tvManagerName;
    private TextView tvCallDriver;
    private TextView tvCallManager;
    /**
     * Set in onAttach and sent every non-empty ambulance list, whether it came from the server or
     * from the local cache.
     */
    private NearbyOrgsInterface mNearbyOrgsInterface;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        com.torbedex.utils.Log.d(TAG, "onAttach>>>>");
        // Fails at once with a RuntimeException when the host does not implement
        // NearbyOrgsInterface, because later list results are pushed to it without a null check.
        if (context instanceof NearbyOrgsInterface) {
            mNearbyOrgsInterface = (NearbyOrgsInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done in onCreate, before onCreateView queues any request, so the database and preference
        // handles exist when the response callbacks use them.
        mDatabaseHandler = DatabaseHandler.dbInit(getActivity());
        preferencesManager = SharedPreferencesManager.getInstance(getActivity());
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }


    /**
     * Shows the progress layout as soon as the request is built, which is just before it is queued
     * in onCreateView.
     */
    private StringRequest getCurrentAmbulanceRequest() {
        progressBarLayout.setVisibility(View.VISIBLE);
        String requestUrl = "https://api.medical-app.example/ambulanceDetails/getCurrentAmbulanceRequest";
        com.torbedex.utils.Log.d("Webservice:getCurrentAmbulanceRequest:url ", requestUrl);
        StringRequest getRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.d(TAG, "Webservice:getCurrentAmbulanceRequest:response" + response);
                        // A non-empty body is taken to mean the user already has an active
                        // request.
                        if (!TextUtils.isEmpty(response)) {
                            progressBarLayout.setVisibility(View.GONE);
                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<EmergencyInfoVO>() {
                                }.getType();
                                // The parsed object is kept, but the Intent carries the raw JSON
                                // string. Parsing first means a malformed body ends in the catch
                                // block and falls back to the list.
                                mEmergencyInfoVO = gson.fromJson(response, type);
                                Intent intentMap = new Intent(getActivity(), AmbulanceBookingInfoActivity.class);
                                intentMap.putExtra("emergencyInfoJson", response);
                                startActivity(intentMap);
                                // Finishes the host activity, so going back from the booking-info
                                // screen does not return to this list.
                                getActivity().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                loadAmbulances();
                            }

                        } else {
                            loadAmbulances();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including a timeout after the retry, still shows the nearby
                // list.
                progressBarLayout.setVisibility(View.GONE);
                loadAmbulances();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // AppUtil adds the app's headers on top of Volley's default headers; the other
                // three requests do the same.
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };
        // 40 s timeout with one retry. With Volley's default backoff multiplier of 1, the retry's
        // timeout grows to 40 + 40 × 1 = 80 s, so the worst case is about two minutes before the
        // error callback runs.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                40 * 1000,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared tag lets onStop cancel this request together with the other three.
        getRequest.setTag("cancelVolleyRequest");
        return getRequest;
    }

    /**
     * Chooses where the list comes from: the server when online, the local database when offline.
     * Either way it needs latLng from the arguments.
     */
    private void loadAmbulances() {
        recyclerView.setVisibility(View.VISIBLE);
        if (latLng != null) {
            if (AppUtil.isOnline(getActivity())) {
                com.torbedex.utils.Log.d(TAG, "LOADING_AMBULANCES_FROM_SERVER");
                if (AppUtil.isOnline(getActivity())) {
                    // The server request fills the list asynchronously; its error callback falls
                    // back to the database on its own.
                    mRequestQueue.add(getAmbulanceFromServer());
                } else {
                    AppUtil.showToast(getActivity(), getActivity().getString(R.string.network_error));
                }
            } else {
                com.torbedex.utils.Log.d(TAG, "loadAmbulancesFromLocal");
                nearbyAmbulancesList.clear();
                // The field now points to the list the database returns for mCurrentLocation. That
                // is why a new adapter is built below rather than only notifying the old one.
                nearbyAmbulancesList = mDatabaseHandler.getNearbyAmbulanceListFromLocalDB(mCurrentLocation);
                if (nearbyAmbulancesList.size() > 0) {
                    com.torbedex.utils.Log.d("nearbyAmbulancesList", "nearbyAmbulancesList>>size=" + nearbyAmbulancesList.size());
                    sortAmbulancesByDistance(nearbyAmbulancesList);
                    mLacAdapter = new NearbyAmbulanceListAdapter(getActivity(), this, nearbyAmbulancesList, mCurrentLocation);
                    recyclerView.setAdapter(mLacAdapter);
                    // The host receives the same list instance that the adapter shows.
                    mNearbyOrgsInterface.nearbyAmbulancesList(nearbyAmbulancesList);
                    mLacAdapter.notifyDataSetChanged();
                    tvEmptyListView.setVisibility(View.GONE);
                } else {
                    tvEmptyListView.setVisibility(View.VISIBLE);
                }
                progressBarLayout.setVisibility(View.GONE);
            }
        } else {
            com.torbedex.utils.Log.d("latLng", "" + latLng);
            // Without a location nothing is queried: a toast is shown and the empty view is made
            // visible.
            AppUtil.showToastShort(getActivity(), getString(R.string.toast_activity_maps_loc_not_found));
            progressBarLayout.setVisibility(View.GONE);
            tvEmptyListView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Used after a successful requestAmbulance reply. Unlike the current-request path, it passes
     * no extras and does not finish the host.
     */
    private void showAmbulanceRequestLayout() {
        startActivity(new Intent(getActivity(), AmbulanceBookingInfoActivity.class));
    }


    /**
     * Grows by 20 on each getAmbulanceFromServer call and is never reset in this instance, so the
     * first fetch asks for 20 and a second asks for 40.
     */
    int max;        //max ambulances
    private NearbyAmbulanceListAdapter mLacAdapter;
    RecyclerView recyclerView;


    /**
     * Each source replaces this reference rather than filling it in place; every adapter keeps the
     * list instance it was built with.
     */
    private ArrayList<AmbulanceDetailsVO> nearbyAmbulancesList = new ArrayList<>();
    /**
     * Remembers the ambulance from the last getAmbulance tap, so onActivityResult can put it into
     * the requestAmbulance parameters.
     */
    private long ambulanceId;

    private TextView tvEmptyListView;
    private LinearLayout progressBarLayout;
    /**
     * Built from latLng in onCreateView and stays null when no location was passed. It is used for
     * the database query and handed to the adapter.
     */
    private Location mCurrentLocation;
    private LatLng latLng;

    private SharedPreferencesManager preferencesManager;
    private SharedPreferences defaultSharedPreferences;
    DatabaseHandler mDatabaseHandler;
    private RequestQueue mRequestQueue;
    private TextView tvOrgName;
    private TextView tvDriverName;
    private TextView tvCurrentStatus;
    private TextView tvPriceFirst_5kms;
    private TextView tvPriceAfter_5kms;
    private TextView tvAmbulanceNo;
    private TextView tvLabelDriverDist;
    private TextView tvLabelDriverTimeToReach;
    private RelativeLayout rlAmbDetails;
    private ImageView ivLocation;

    /**
     * The bundle is expected to hold a LatLng parcelable under "latLon" and an int under
     * "current_tab_position"; onCreateView reads both.
     */
    public static NearbyAmbulanceListFragment newInstance(Bundle bundle) {
        NearbyAmbulanceListFragment fragment = new NearbyAmbulanceListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_online_ambulances_list_layout, container, false);
        // Sets a main-thread StrictMode policy that permits everything, so no thread-policy
        // violations are reported from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // getArguments is assumed non-null, which holds when the fragment is created through
        // newInstance.
        Bundle bundle = getArguments();
        int currentSelectedTab = bundle.getInt("current_tab_position");
        latLng = bundle.getParcelable("latLon");
        com.torbedex.utils.Log.d(TAG, "currentSelectedTab=" + currentSelectedTab);
        com.torbedex.utils.Log.d(TAG, "latLng=" + latLng);
        progressBarLayout = rootView.findViewById(R.id.progress_bar_layout);
        // Hidden until the first request is queued, since getCurrentAmbulanceRequest makes it
        // visible.
        progressBarLayout.setVisibility(View.GONE);

        // The current-request panel and its buttons send their clicks to onClick; the
        // cancel-request success callback hides this panel.
        contentCurrentAmbRequest = rootView.findViewById(R.id.content_current_ambulance_request);
        tvManagerName = rootView.findViewById(R.id.tv_manager_name);
        TextView tvCancelRequest = rootView.findViewById(R.id.tv_cancel_request);
        tvCallDriver = rootView.findViewById(R.id.tv_call_driver);
        tvCallManager = rootView.findViewById(R.id.tv_call_manager);
        tvCallManager.setOnClickListener(this);
        tvManagerName.setOnClickListener(this);
        tvCancelRequest.setOnClickListener(this);
        tvCallDriver.setOnClickListener(this);


        recyclerView = rootView.findViewById(R.id.rv_out_of_service);

        tvOrgName = rootView.findViewById(R.id.tv_org_name);
        tvDriverName = rootView.findViewById(R.id.tv_driver_name);
        tvCurrentStatus = rootView.findViewById(R.id.tv_current_status);
        tvPriceFirst_5kms = rootView.findViewById(R.id.tv_price_first_5kms);
        tvPriceAfter_5kms = rootView.findViewById(R.id.tv_price_after_5kms);
        tvAmbulanceNo = rootView.findViewById(R.id.tv_ambulance_no);
        tvLabelDriverDist = rootView.findViewById(R.id.tv_label_driver_dist);
        tvLabelDriverTimeToReach = rootView.findViewById(R.id.tv_label_driver_time_to_reach);
        rlAmbDetails = rootView.findViewById(R.id.rl_ambulance_Details);

        ivLocation = rootView.findViewById(R.id.iv_location);
        ivLocation.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // A LinearLayoutManager lays the rows out in a vertical list.
        recyclerView.setLayoutManager(llm);
        recyclerView.setLayoutManager(llm);
        tvEmptyListView = rootView.findViewById(R.id.empty_list_view);

        if (latLng != null) {
            // A Location that carries only the passed coordinates, in the form the database lookup
            // and the adapter take.
            mCurrentLocation = new Location("");
            mCurrentLocation.setLatitude(latLng.latitude);
            mCurrentLocation.setLongitude(latLng.longitude);
        }

        mRequestQueue = AppVolley.getRequestQueue();

        // Online, the flow starts with the current-request check, which leads on to
        // loadAmbulances. Offline, only a toast is shown, because loadAmbulances is reached only
        // through that request's callbacks.
        if (AppUtil.isOnline(getActivity())) {
            mRequestQueue.add(getCurrentAmbulanceRequest());
        } else {
            AppUtil.showToast(getActivity(), getActivity().getString(R.string.network_error));
        }
        return rootView;
    }


    /**
     * Builds the nearby query from the device coordinates, a 50 km radius, the growing max and
     * noDistance=true. For example, the first call sends max=20.
     */
    private StringRequest getAmbulanceFromServer() {
        max = max + 20;
        String params = "?latitude=" + latLng.latitude + "&longitude=" + latLng.longitude + "&distanceInKms=50&max=" + max + "&noDistance=true";
        String requestUrl = "https://api.medical-app.example/ambulanceDetails/getNearByGPSAmbulances" + params;
        com.torbedex.utils.Log.d(TAG, "Webservice:getAmbulanceFromServer:params" + params);
        progressBarLayout.setVisibility(View.VISIBLE);
        com.torbedex.utils.Log.d("Webservice:getAmbulanceFromServer:url ", requestUrl);
        StringRequest getRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.d(TAG, "Webservice:getAmbulanceFromServer:response" + response);
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<AmbulanceDetailsVO>>() {
                            }.getType();
                            nearbyAmbulancesList.clear();

                            // Gson returns null for an empty body, so the field can be null here;
                            // the checks below handle that.
                            nearbyAmbulancesList = gson.fromJson(response, type);
                            com.torbedex.utils.Log.d("AMB_LIST_SIZE=", nearbyAmbulancesList != null ? String.valueOf(nearbyAmbulancesList.size()) : "0");
                            if (nearbyAmbulancesList != null && nearbyAmbulancesList.size() > 0) {
                                com.torbedex.utils.Log.d("finalAmbulanceList_SIZE=", nearbyAmbulancesList != null ? String.valueOf(nearbyAmbulancesList.size()) : "0");
                                if (nearbyAmbulancesList.size() > 0) {
                                    tvEmptyListView.setVisibility(View.GONE);
                                    // The host gets the same list instance, so the distances and
                                    // sort order set just below are visible to it as well.
                                    mNearbyOrgsInterface.nearbyAmbulancesList(nearbyAmbulancesList);

                                    for (AmbulanceDetailsVO vo : nearbyAmbulancesList) {
                                        // Parses each ambulance's coordinate strings and stores
                                        // the AppUtil distance from the device location. A
                                        // non-numeric coordinate throws NumberFormatException,
                                        // which the catch below turns into the empty view.
                                        double distanceInKms = AppUtil.distance(latLng.latitude, Double.parseDouble(vo.getLongitude()), Double.parseDouble(vo.getLatitude()), latLng.longitude);
                                        vo.setDistanceInKms(distanceInKms);
                                    }

                                    sortAmbulancesByDistance(nearbyAmbulancesList);
                                    com.torbedex.utils.Log.d("finalAmbulanceList_SIZE=", nearbyAmbulancesList != null ? String.valueOf(nearbyAmbulancesList.size()) : "0");
                                    // Caches the sorted list, so the offline path and the error
                                    // path can show it later.
                                    mDatabaseHandler.insertNearbyAmbulances(nearbyAmbulancesList);
                                    // Records when the last successful online fetch happened, in
                                    // the default shared preferences.
                                    defaultSharedPreferences.edit().putLong("LAST_KNOWN_TIME_NEARBY_ONLINE_AMB", System.currentTimeMillis()).apply();
                                    // The fragment is passed as the row callback, so a tap reaches
                                    // getAmbulance.
                                    mLacAdapter = new NearbyAmbulanceListAdapter(getActivity(), NearbyAmbulanceListFragment.this, nearbyAmbulancesList, mCurrentLocation);
                                    recyclerView.setAdapter(mLacAdapter);
                                    mLacAdapter.notifyDataSetChanged();
                                } else if (nearbyAmbulancesList.size() == 0) {
                                    tvEmptyListView.setVisibility(View.GONE);
                                }
                            } else {
                                if (nearbyAmbulancesList.size() == 0) {
                                    tvEmptyListView.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while parsing or handling the reply shows the empty view
                            // instead of a partial list.
                            tvEmptyListView.setVisibility(View.VISIBLE);
                        }
                        // Runs after every outcome of the success callback, so the progress layout
                        // never stays on.
                        progressBarLayout.setVisibility(View.GONE);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A server error falls back to the cached rows, as the offline branch of
                // loadAmbulances does.
                progressBarLayout.setVisibility(View.GONE);
                //Fall back to local db data
                com.torbedex.utils.Log.d(TAG, "loadAmbulancesFromLocal");
                nearbyAmbulancesList.clear();
                // With no location the database is not queried, so the cleared list stays empty
                // and the empty view is shown.
                if (mCurrentLocation != null) {
                    nearbyAmbulancesList = mDatabaseHandler.getNearbyAmbulanceListFromLocalDB(mCurrentLocation);
                }

                if (nearbyAmbulancesList.size() > 0) {
                    com.torbedex.utils.Log.d("nearbyAmbulancesList", "nearbyAmbulancesList>>size=" + nearbyAmbulancesList.size());
                    sortAmbulancesByDistance(nearbyAmbulancesList);
                    mLacAdapter = new NearbyAmbulanceListAdapter(getActivity(), NearbyAmbulanceListFragment.this, nearbyAmbulancesList, mCurrentLocation);
                    recyclerView.setAdapter(mLacAdapter);
                    mNearbyOrgsInterface.nearbyAmbulancesList(nearbyAmbulancesList);
                    mLacAdapter.notifyDataSetChanged();
                    tvEmptyListView.setVisibility(View.GONE);
                } else {
                    tvEmptyListView.setVisibility(View.VISIBLE);
                }
                progressBarLayout.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };

        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                40 * 1000,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequest.setTag("cancelVolleyRequest");
        return getRequest;
    }

    /**
     * Sorts the given list in place, nearest first, by the stored distance. For example, 3.2, 0.8
     * and 1.5 km become 0.8, 1.5 and 3.2. Collections.sort is stable, so ambulances at the same
     * distance keep their order.
     */
    private void sortAmbulancesByDistance(ArrayList<AmbulanceDetailsVO> nearbyAmbulancesList) {
        Collections.sort(nearbyAmbulancesList, new Comparator<AmbulanceDetailsVO>() {
            @Override
            public int compare(AmbulanceDetailsVO firstAmbulance, AmbulanceDetailsVO secondAmbulance) {
                return Double.compare(firstAmbulance.getDistanceInKms(), secondAmbulance.getDistanceInKms());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every request tagged "cancelVolleyRequest", including a booking or cancel
        // request in flight; Volley delivers no callback for a cancelled request.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll("cancelVolleyRequest");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_call_driver:
                callDriver();
                break;
            case R.id.tv_call_manager:
                // The manager's number comes from mEmergencyInfoVO, which has to have been filled
                // by the current-request reply or the requestAmbulance reply.
                AppUtil.callNew(getActivity(), mEmergencyInfoVO.getAmbulanceManagerProfile().getTelMobile());
                break;
            case R.id.tv_cancel_request:
                cancelAmbulanceRequest();
                break;
        }
    }

    @Override
    public void getClickedItemPosition(int pos) {

    }

    /**
     * Runs when a row's book action is tapped: it logs an analytics event, saves the ambulance's
     * ids to preferences and opens BookAmbulanceActivity with request code 1.
     */
    @Override
    public void getAmbulance(AmbulanceDetailsVO ambulanceDetailsVO) {
        BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "NEARBY_AMBULANCE_BOOKNOW_CLICKED");
        // Preferences take int ids, so the long id is narrowed here, while the ambulanceId field
        // keeps the full long for the request parameters.
        int ambulanceID = (int) ambulanceDetailsVO.getAmbulanceId();
        ambulanceId = ambulanceDetailsVO.getAmbulanceId();
        int orgBranchId = (int) ambulanceDetailsVO.getOrgId();
        int categoryTypeID;
        // The category is a numeric string. A null or empty value becomes 0, and a non-numeric
        // value throws NumberFormatException here.
        if (ambulanceDetailsVO.getCategory() != null && ambulanceDetailsVO.getCategory().length() > 0) {
            categoryTypeID = Integer.parseInt(ambulanceDetailsVO.getCategory());
        } else {
            categoryTypeID = 0;
        }
        String categoryTypeName = ambulanceDetailsVO.getCategoryName();
        int vehicleTypeID = ambulanceDetailsVO.getVehicleType();
        preferencesManager.setAmbulanceID(ambulanceID);
        preferencesManager.setOrgBranchId(orgBranchId);
        preferencesManager.setCategoryTypeID(categoryTypeID);
        preferencesManager.setCategoryTypeName(categoryTypeName);
        preferencesManager.setVehicleTypeID(vehicleTypeID);
        Intent intentMap = new Intent(getActivity(), BookAmbulanceActivity.class);
        // The extras carry the original long ids and the category string, not the narrowed
        // preference values.
        intentMap.putExtra("ORGID", ambulanceDetailsVO.getOrgId());
        intentMap.putExtra("AMBULANCEID", ambulanceDetailsVO.getAmbulanceId());
        intentMap.putExtra("AMBULANCE_CATEGORY", ambulanceDetailsVO.getCategory());

        startActivityForResult(intentMap, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on request code 1212 with RESULT_OK. The destination comes from the result's
        // "latlng" extra, and the pickup point is the fragment's own latLng.
        if (requestCode == 1212 && resultCode == Activity.RESULT_OK) {
            LatLng currentLoc = data.getParcelableExtra("latlng");
            // For example, it yields
            // "?latitude=..&longitude=..&ambulanceId=42&destinationLat=..&destinationLon=..",
            // where 42 is the last tapped ambulance.
            String params = "?latitude=" + latLng.latitude + "&longitude=" + latLng.longitude + "&ambulanceId=" + ambulanceId +
                    "&destinationLat=" + currentLoc.latitude + "&destinationLon=" + currentLoc.longitude;
            com.torbedex.utils.Log.d(TAG, "Webservice:requestAmbulance:params" + params);


            // Reuses a dialog that is already showing, so repeated results do not stack dialogs.
            if (progressDialog == null) {
                progressDialog = CommonUtils.showProgressDialogWithCustomMsg(getActivity(), getString(R.string.requesting_ambulance));
            }

            RequestQueue requestQueue = AppVolley.getRequestQueue();
            if (AppUtil.isOnline(getActivity())) {
                requestQueue.add(ambulanceRequest(params));
            } else {
                AppUtil.showToast(getActivity(), getActivity().getString(R.string.network_error));
            }

        }
    }

    /**
     * Sends the booking as a GET with all of its values in the query string. The success callback
     * stores the reply and opens the booking-info screen.
     */
    private StringRequest ambulanceRequest(String params) {
        String requestUrl = "https://api.medical-app.example/ambulanceDetails/requestAmbulance" + params;
        com.torbedex.utils.Log.d("Webservice:ambulanceRequest:url ", requestUrl);
        StringRequest getRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        Gson gson = new Gson();
                        Type type = new TypeToken<EmergencyInfoVO>() {
                        }.getType();
                        mEmergencyInfoVO = gson.fromJson(response, type);

                        showAmbulanceRequestLayout();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A reply with status 503 shows a non-cancelable server-busy dialog that only its
                // Done button closes. Other status codes only dismiss the progress dialog. No
                // reply at all, such as a timeout or no connection, goes to
                // AppUtil.showErrorDialog.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        LayoutInflater inflater = (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(dialogView);
                        TextView btDone = dialogView.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();
                        btDone.setOnClickListener(new View.OnClickListener() {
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
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };
        // 30 s timeout with zero retries, so the booking is sent exactly once per result.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequest.setTag("cancelVolleyRequest");
        return getRequest;
    }


    /**
     * Dials only when mEmergencyInfoVO holds a non-empty driver number; otherwise the click does
     * nothing.
     */
    public void callDriver() {
        if (!TextUtils.isEmpty(mEmergencyInfoVO.getDriverPhoneNo())) {
            AppUtil.callNew(getActivity(), mEmergencyInfoVO.getDriverPhoneNo());

        }

    }

    public void cancelAmbulanceRequest() {
        // Sends the device coordinates with an empty revokeReason, and goes through the overload
        // below that builds the PUT.
        String params = "?latitude=" + latLng.latitude + "&longitude=" + latLng.longitude + "&revokeReason=";
        if (AppUtil.isOnline(getActivity())) {
            mRequestQueue.add(cancelAmbulanceRequest(params));
        } else {
            AppUtil.showToast(getActivity(), getActivity().getString(R.string.network_error));
        }


    }

    private StringRequest cancelAmbulanceRequest(String params) {
        // The wait dialog appears when the request is built, which is before the online check in
        // the caller. Offline, the dialog is left showing, since no callback will dismiss it.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(getActivity(), getString(R.string.wait_msg));
        }
        String requestUrl = "https://api.medical-app.example/ambulanceDetails/cancelAmbulanceRequest" + params;
        com.torbedex.utils.Log.d("Webservice:cancelAmbulanceRequest:url ", requestUrl);
        // A PUT whose parameters all travel in the URL, with no request body.
        StringRequest postRequest = new StringRequest(Request.Method.PUT, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        com.torbedex.utils.Log.d(TAG, "Webservice:cancelAmbulanceRequest:response" + response);
                        AppUtil.showToast(getActivity(), getString(R.string.cancel_ambulance_request_success));
                        // On success the current-request panel is hidden and the nearby list is
                        // shown again.
                        contentCurrentAmbRequest.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog is dismissed; no message is shown and the panel stays
                // visible.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };
        // 10 s timeout with no retries, so a cancel that fails ends at the error callback after
        // one attempt.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.setTag("cancelVolleyRequest");
        return postRequest;
    }

}
