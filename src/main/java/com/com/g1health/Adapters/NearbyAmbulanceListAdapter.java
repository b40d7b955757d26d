/*
 * Fills a RecyclerView with nearby ambulances, one row per AmbulanceDetailsVO, showing a 1-based
 * number, organisation name, facilities, live-tracking text, vehicle description and distance.
 * Each bind wires three actions: the call icon dials a chosen number, a row tap reports its
 * position, and the book button, shown only for partner ambulances, passes the item to the
 * RecyclerViewOnclick callback. Each bind also calls setDistance, which queues a Google Distance
 * Matrix request on one static Volley queue. The response overwrites the distance text only if the
 * TextView's tag still holds the same item, and stores the whole kilometres through the
 * DatabaseHandler opened in the constructor.
 */
package com.com.g1health.Adapters;

import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.torbedex.VO.AmbulanceDetailsVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyAmbulanceListAdapter extends RecyclerView.Adapter<NearbyAmbulanceListAdapter.ViewHolder> implements View.OnCreateContextMenuListener {
    private FragmentActivity activity;
    private ArrayList<AmbulanceDetailsVO> ambulanceList;
    private RecyclerViewOnclick mRecyclerViewOnclick;
    private Location mCurrentLocation;

    /**
     * Both casts throw ClassCastException unless the object implements RecyclerViewOnclick, and
     * the second assignment leaves the fragment as the callback target. The list is kept by
     * reference, so later changes to it reach the adapter once it is notified, and a null list
     * fails at the size log.
     */
    public NearbyAmbulanceListAdapter(FragmentActivity activity, Fragment fragment, ArrayList<AmbulanceDetailsVO> ambulanceList, Location mCurrentLocation) {
        this.activity = activity;
        mRecyclerViewOnclick = (RecyclerViewOnclick) activity;
        mRecyclerViewOnclick = (RecyclerViewOnclick) fragment;
        this.mCurrentLocation = mCurrentLocation;
        Log.d("NearbyAmbulanceListAdapter", "ambulanceList size=" + ambulanceList.size());
        new SparseBooleanArray();
        new SparseBooleanArray();
        PreferenceManager.getDefaultSharedPreferences(activity);
        // Kept for the distance response handler, which writes each computed distance back to the
        // database.
        mDatabaseHandler = DatabaseHandler.dbInit(activity);
        this.ambulanceList = ambulanceList;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Uses the activity's inflater, so the delete menu appears only for views whose context
        // menu is routed to this listener.
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.delete_item_menu, menu);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nearby_ambulance_list_adapter_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AmbulanceDetailsVO ambulanceDetailsVO=ambulanceList.get(position);
        Log.d("ambulance_json=",AppUtil.convertToJsonString(ambulanceDetailsVO));
        // Positions are zero-based, so position 0 shows "1." and position 4 shows "5.".
        holder.tvNumbering.setText((position+1)+".");
        // A status of exactly 2 selects both the green circle here and the "available"
        // live-tracking text below, while every other status clears the drawable.
        if (ambulanceDetailsVO.getStatus()==2){
            holder.tvOrgName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_circle, 0 , 0, 0);
        }else {
            holder.tvOrgName.setCompoundDrawablesWithIntrinsicBounds(0, 0 , 0, 0);
        }

        holder.ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Partner ambulances and those without a manager number use the default contact number
                String contactNum="+91-5550100100";
                if (ambulanceDetailsVO.isPartnerAmbulance() ){
                    contactNum="+91-5550100100";
                    Log.d("SSS:::contactNum 1",contactNum);
                }else {
                    if (!TextUtils.isEmpty(ambulanceDetailsVO.getAmbManagerPhoneNo())) {
                        contactNum = ambulanceDetailsVO.getAmbManagerPhoneNo();
                        Log.d("SSS:::contactNum 2",contactNum);
                    }
                    else {
                        contactNum="+91-5550100100";
                        Log.d("SSS:::contactNum 3",contactNum);
                    }
                }
                // Dials whichever number the partner and manager-phone checks above chose.
                AppUtil.callNew(activity, contactNum);
            }
        });
        String orgName="";
        if (ambulanceDetailsVO.getOrgName()!=null){
            orgName=ambulanceDetailsVO.getOrgName();
        }else {
            // When getOrgName is null the branch alone is shown with a leading comma, e.g. branch
            // "North" gives ",North", and a missing branch gives an empty name. An empty but
            // non-null org name is shown as is.
            orgName=""+(!TextUtils.isEmpty(ambulanceDetailsVO.getOrgBranch())?","+ambulanceDetailsVO.getOrgBranch():"");
        }
        holder.tvOrgName.setText(orgName);
        // An empty joined string means no facility flag is set and the seating capacity is zero,
        // so the line is hidden rather than left blank.
        if (!TextUtils.isEmpty(getAmbulanceFacilities(ambulanceDetailsVO))){
            holder.tvAmbulanceFacilites.setVisibility(View.VISIBLE);
            holder.tvAmbulanceFacilites.setText(getAmbulanceFacilities(ambulanceDetailsVO));
        }else {
            holder.tvAmbulanceFacilites.setVisibility(View.GONE);
        }
        Log.d("ambulance_statusssss", ""+ambulanceDetailsVO.getStatus());
        if (ambulanceDetailsVO.getStatus()==2){
            holder.tvLiveTracking.setText(activity.getResources().getString(R.string.live_tracking_available));
        }else{
            holder.tvLiveTracking.setText(activity.getResources().getString(R.string.live_tracking_notavailable));
        }
        // Joined by plain string concatenation, so a null category or model shows as the word
        // "null", e.g. "Basic-<type> - null".
        String ambulanceType=ambulanceDetailsVO.getCategoryName()+"-"+CommonUtils.geVehicleType(ambulanceDetailsVO.getVehicleType())+" - "+ambulanceDetailsVO.getMakeAndModel();
        holder.tvAmbulanceTypeNVehical.setText(ambulanceType);
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when this row was bound, not a fresh adapter
                // position.
                mRecyclerViewOnclick.getClickedItemPosition(position);
            }
        });

        // Shows the stored distance at once; setDistance below may later replace it with the route
        // distance and duration.
        holder.tvDistanceDetails.setText(CommonUtils.getTwoDigitDecimalValue(ambulanceDetailsVO.getDistanceInKms()) +" Km");
        Log.d("AmbulanceId=", ""+ambulanceDetailsVO.getAmbulanceId());
        Log.d("orgName=", ""+ambulanceDetailsVO.getOrgName());
        Log.d("driverName=", ""+ambulanceDetailsVO.getDriverName());
        setDistance(ambulanceDetailsVO,holder.tvDistanceDetails);
        // Visibility is set in both branches because recycled rows keep whatever state the
        // previous item left.
        if(ambulanceDetailsVO.isPartnerAmbulance()) {
            holder.bt_book_now.setVisibility(View.VISIBLE);
        }
        else{
            holder.bt_book_now.setVisibility(View.GONE);
        }

        holder.bt_book_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerViewOnclick.getAmbulance(ambulanceDetailsVO);
            }
        });
    }

    /**
     * Collects labels in a fixed order and joins them with a comma and no space, e.g. AC plus
     * Oxygen with seating 4 gives "AC,Oxygen,Seating Capacity Number - 4". No matching flags and
     * zero seats gives "".
     */
    private String getAmbulanceFacilities(AmbulanceDetailsVO ambulanceDetailsVO) {
        List list=new ArrayList<>();
        if (ambulanceDetailsVO.isAirConditioner()){
            list.add("AC");
        }
        if (ambulanceDetailsVO.isWheelChair()){
            list.add("Wheel Chair");
        }
        if (ambulanceDetailsVO.isFreezerBox()){
            list.add("Freezer Box");
        }
        if (ambulanceDetailsVO.isOxygen()){
            list.add("Oxygen");
        }
        if (ambulanceDetailsVO.isVentilator()){
            list.add("Ventilator");
        }
        if (ambulanceDetailsVO.isEMTAvailability()){
            list.add("EMT Available");
        }
        if (ambulanceDetailsVO.isAED()){
            list.add("AED");
        }
        if (ambulanceDetailsVO.getSeatingCapacityNumber()>0){
            list.add("Seating Capacity Number - "+ambulanceDetailsVO.getSeatingCapacityNumber());
        }
        Log.d("FACILITIES_LIST_SIZE=", TextUtils.join(",",list));
        return TextUtils.join(",",list);
    }

    @Override
    public int getItemCount() {
        return ambulanceList.size();
    }

    private DatabaseHandler mDatabaseHandler;
    /**
     * Static, so every adapter instance shares one queue, created lazily from the application
     * context so it does not hold any single activity.
     */
    private static RequestQueue mRequestQueue;


    /**
     * Looks up the row's views once in the constructor so onBindViewHolder only sets content and
     * listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        private final LinearLayout rootLayout;
        private final TextView tvDistanceDetails;
        private final TextView tvNumbering;
        private Button bt_book_now;
        private TextView tvAmbulanceTypeNVehical;
        private ImageView iv_call_manager;
        private TextView tvOrgName;
        private TextView tvAmbulanceFacilites;
        private TextView tvLiveTracking;
        private ImageView ivCall;


        public ViewHolder(View itemView) {
            super(itemView);
            iv_call_manager = (ImageView)itemView.findViewById(R.id.iv_call_manager);
            tvOrgName = (TextView)itemView.findViewById(R.id.tv_org_name);
            tvAmbulanceFacilites = (TextView)itemView.findViewById(R.id.tv_ambulance_facilites);
            tvLiveTracking = (TextView)itemView.findViewById(R.id.tv_live_tracking);
            ivCall = (ImageView)itemView.findViewById(R.id.iv_call);

            rootLayout=(LinearLayout)itemView.findViewById(R.id.root_layout);
            tvDistanceDetails=(TextView) itemView.findViewById(R.id.tv_distance_details);
            tvNumbering=(TextView) itemView.findViewById(R.id.tv_numbering);
            bt_book_now=(Button) itemView.findViewById(R.id.bt_book_now);
            tvAmbulanceTypeNVehical=(TextView)itemView.findViewById(R.id.tv_ambulance_type_vehical);
            // The long-press listener covers the whole row, separately from the root layout's tap
            // listener set in onBindViewHolder.
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            Log.d("NearbyAmbulanceListAdapter", "onLongClick");
            // Provide feedback to notify the user of the long click.
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // Returning true marks the long press as handled.
            return true;
        }


    }

    /**
     * Implemented by the fragment passed to the constructor: getAmbulance receives the item for
     * booking, getClickedItemPosition the tapped row's position.
     */
    public interface RecyclerViewOnclick {
        void getAmbulance(AmbulanceDetailsVO ambulance);
        void getClickedItemPosition(int position);
    }

    /**
     * Requires a non-null mCurrentLocation, since the origin coordinates are read from it with no
     * check. The destination is the item's own latitude and longitude.
     */
    public void setDistance(AmbulanceDetailsVO item, final TextView tvTimeToReach) {
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?" +
                "origins=" + mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude() +
                "&destinations=" + item.getLatitude() + "," + item.getLongitude() +
                "&key=" + FacebookSdk.getApplicationContext().getString(R.string.server_api_key);
        // Log the request without the API key
        Log.d("NearbyAmbulanceListAdapter","distance_url\n"+url.substring(0, url.indexOf("&key=")));
        // The queue is created on the first call and reused for every later row and adapter.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(FacebookSdk.getApplicationContext());
        }
        RequestQueue requestQueue = mRequestQueue;
        // Tagging the view with the item lets the asynchronous response detect that the row was
        // recycled for another ambulance before it arrived.
        tvTimeToReach.setTag(item);
        if (AppUtil.isOnline(activity)) {
            requestQueue.add(createDistanceRequest(url, tvTimeToReach,item));
        } else {
            // When offline no request is made, and each row bound while offline raises this toast.
            AppUtil.showToast(activity, activity.getString(R.string.network_error));
        }
    }


    /**
     * Builds the GET request whose response handler reads rows[0].elements[0] for the route
     * distance and duration text and the distance value in metres.
     */
    private StringRequest createDistanceRequest(String url, final TextView tvTimeToReach, final AmbulanceDetailsVO ambulanceDetailsVO) {
        StringRequest request = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("NearbyAmbulanceListAdapter", "createTimeCalRequestToDestination response " + response);
                        JSONObject json = new JSONObject();
                        try {
                            json = new JSONObject(response);
                            // Only a top-level status of "OK", compared without regard to case,
                            // leads to parsing. Any other status leaves the row and the database
                            // unchanged.
                            if (json.getString("status").equalsIgnoreCase("OK")) {
                                Log.d("NearbyAmbulanceListAdapter", "OK");
                                JSONArray array = json.getJSONArray("rows");
                                JSONObject routes = array.getJSONObject(0);
                                JSONArray legs = routes.getJSONArray("elements");
                                JSONObject steps = legs.getJSONObject(0);
                                JSONObject distance = steps.getJSONObject("distance");
                                JSONObject duration = steps.getJSONObject("duration");
                                String dis = (String) distance.get("text");
                                String dur = (String) duration.get("text");
                                Integer disValue = (Integer) distance.get("value");
                                // Reference comparison against the tag set in setDistance, so a
                                // recycled row showing another ambulance keeps its text. For
                                // example, "12.3 km" and "25 mins" would display as "12.3 km/25
                                // mins".
                                if (tvTimeToReach.getTag() == ambulanceDetailsVO) {
                                    tvTimeToReach.setText(dis + "/" + dur);
                                }
                                Log.d("dikms",String.valueOf(disValue/1000));

                                // Integer division truncates metres to whole kilometres, e.g.
                                // 12,345 becomes 12 and 800 becomes 0. This update runs even when
                                // the row's text was not changed.
                                mDatabaseHandler.updateNearbyAmbLoc(ambulanceDetailsVO.getAmbulanceId(),disValue/1000);
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The shared tag lets a caller drop every pending distance request at once through the
        // queue's cancelAll with this tag.
        request.setTag("cancelVolleyRequest");
        return request;
    }

}
