/*
 * Shows a list of AEDs near a location passed in through the fragment arguments. On each resume it
 * reads the coordinates, shows the progress view and queues a Volley GET request, or reports null
 * to the host when offline. The response is parsed with Gson into AED objects and bound to the
 * RecyclerView through NearbyAEDSListAdapter, or replaced by a no-AEDs message. After each request
 * outcome the result or null goes to the host activity through NearbyOrgsInterface, which onAttach
 * requires the host to implement.
 */
package com.com.g1health.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.com.g1health.Adapters.NearbyAEDSListAdapter;
import com.com.g1health.utils.NearbyOrgsInterface;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AED;
import com.torbedex.activity.R;
import com.torbedex.fragments.BaseFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.DividerItemDecoration;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * Use the {@link NearbyAEDSListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NearbyAEDSListFragment extends BaseFragment {

    private LinearLayout progressBar;
    /**
     * Read from the arguments in onResume; it builds the query and is handed to the adapter for
     * each row.
     */
    private LatLng latLng;
    private RecyclerView recyclerView;
    private Bundle mBundle;
    private TextView emptyRecyclerViewText;

    /**
     * The host activity, cast in onAttach; it receives the parsed list or null.
     */
    private NearbyOrgsInterface mNearbyOrgsInterface;

    public NearbyAEDSListFragment() {
        // Required empty public constructor
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("NearbyAEDSListFragment", "onAttach>>>>");
        // Fails at attach time, so later callbacks can call the host without a null check.
        if (context instanceof NearbyOrgsInterface) {
            mNearbyOrgsInterface = (NearbyOrgsInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.content_nearby, container, false);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        progressBar = (LinearLayout)view.findViewById(com.facebook.R.id.progress_bar);
        emptyRecyclerViewText  = (TextView)view.findViewById(R.id.tv_ph_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this fragment sends a fresh request. The arguments
        // must come from newInstance; with no bundle, getInt would throw.
        mBundle = getArguments();

        int currentSelectedTab = mBundle.getInt("current_tab_position");
        latLng = (LatLng)mBundle.getParcelable("latLon");
        Log.d("NearbyAEDSListFragment", "currentSelectedTab="+currentSelectedTab);
        Log.d("NearbyAEDSListFragment", "latLng="+latLng);
        // Without coordinates nothing is requested and the host is not notified.
        if(latLng!=null)
        {
            showProgress(true);
            RequestQueue postRequestQueue = AppVolley.getRequestQueue();
            if(AppUtil.isOnline(getActivity())){
                postRequestQueue.add(getNearbyAEDs());
            }else{
                AppUtil.showToast(getActivity(),getActivity().getString(R.string.network_error));
                showProgress(false);
                // Sends the same null value that the error path sends.
                mNearbyOrgsInterface.nearbyAEDSList(null);
            }
            
        }
    }

    /**
     * The bundle should carry a LatLng parcelable under "latLon" and an int under
     * "current_tab_position"; only the LatLng drives the request.
     */
    public static NearbyAEDSListFragment newInstance(Bundle bundle) {
        NearbyAEDSListFragment fragment = new NearbyAEDSListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Leaves the view alone once the fragment is detached, because the progress view belongs
        // to its layout.
        if(isAdded() && isAdded()) {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private StringRequest getNearbyAEDs(){

        // Appends the coordinates as query parameters, e.g. a location at 12.5, 77.1 gives
        // latitude=12.5&longitude=77.1 after the endpoint path.
        String getNearbyAEDsListUrl = "https://www.service.example/"+WebServiceUrls.getNearbyAEDsList+"latitude="+latLng.latitude+"&longitude="+latLng.longitude;

        Log.d("NearbyAEDSListFragment", "getNearbyAEDsListUrl = " + getNearbyAEDsListUrl);
        StringRequest getNearbyAEDsListRequest = new StringRequest(Request.Method.GET, getNearbyAEDsListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        ArrayList<AED> mNearbyAEDSList = null;
                        // UI work happens only while attached; if detached, the list stays null
                        // and the host still gets that null below.
                        if(isAdded()){
                            Log.d("NearbyAEDSListFragment", "getNearbyAEDsListResponse" + response);
                            if(!TextUtils.isEmpty(response)){
                                Gson gson = new Gson();
                                // The TypeToken keeps the generic element type, so Gson builds AED
                                // objects rather than untyped maps.
                                Type listType = new TypeToken<ArrayList<AED>>(){}.getType();
                                try {
                                    mNearbyAEDSList = gson.fromJson(response, listType);
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                                Log.d("NearbyAEDSListFragment", "getNearbyAEDsListSize"+(mNearbyAEDSList==null?0:mNearbyAEDSList.size()));
                                // An empty JSON array gives a non-null list of size 0, which also
                                // shows the no-AEDs message.
                                if(mNearbyAEDSList!=null && mNearbyAEDSList.size()>0)
                                {
                                    emptyRecyclerViewText.setVisibility(View.GONE);
                                    NearbyAEDSListAdapter mAdapter = new NearbyAEDSListAdapter(getActivity(), mNearbyAEDSList,latLng);
                                    recyclerView.setAdapter(mAdapter);
                                }else{
                                    emptyRecyclerViewText.setText(getString(R.string.no_aeds_found));
                                    emptyRecyclerViewText.setVisibility(View.VISIBLE);
                                }
                            }else{
                                emptyRecyclerViewText.setText(getString(R.string.no_aeds_found));
                                emptyRecyclerViewText.setVisibility(View.VISIBLE);

                            }

                            showProgress(false);
                        }

                        // Runs whether or not the fragment is attached. It passes null when
                        // detached, on an empty body or after a parse failure, and otherwise the
                        // parsed list, which may be empty.
                        mNearbyOrgsInterface.nearbyAEDSList(mNearbyAEDSList);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                int responseCode = -2;
                // The host is notified with null before the status code is read.
                mNearbyOrgsInterface.nearbyAEDSList(null);

                try
                {
                    // Timeouts and connection failures carry no networkResponse, so the exception
                    // is caught and the logged code stays -2.
                    responseCode = error.networkResponse.statusCode;
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                showProgress(false);
                Log.d("NearbyAEDSListFragment", "showprogress close>>available doctrz");
                Log.d("NearbyAEDSListFragment", "getNearbyDoctorsList Error responsecode - " + responseCode);
            }
        }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                if(isAdded())
                {
                    // When attached, adds the app's headers to Volley's default headers.
                    return AppUtil.addHeadersForApp(getActivity(),super.getHeaders());

                }else{
                    return null;
                }

            }


        };

        // A 15000 ms timeout with 0 retries means a slow server fails once, after 15 seconds, into
        // onErrorResponse. The backoff multiplier changes nothing when there are no retries.
        getNearbyAEDsListRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return getNearbyAEDsListRequest;
    }

    @Override
    public void onStop() {
        // Only delegates to the superclass; nothing here cancels a queued request, which is why
        // the response callbacks check isAdded().
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }



}
