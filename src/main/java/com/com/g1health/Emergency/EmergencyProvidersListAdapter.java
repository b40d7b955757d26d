/*
 * Binds a list of branch records to rows that show each branch's name, first speciality and
 * distance. For each bound row, when the device is online and a user location is known, it queues
 * a driving-directions request whose reply replaces the stored distance with the route's distance
 * text. The row's distance view is tagged with its record, so a late reply for a recycled row is
 * dropped instead of being written over a different branch. Offline binds, a non-OK status, a JSON
 * error and a network error each show the record's stored distance to two decimals plus " Km".
 * Tapping a row disables it and hands the record to the fragment's listener.
 */
package com.com.g1health.Emergency;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyProvidersListAdapter extends RecyclerView.Adapter<EmergencyProvidersListAdapter.DataObjectHolder> {

    private static String TAG = "AdapterNetworkAPList";
    /**
     * The shared queue comes from AppVolley, and one request is added per qualifying bind.
     */
    private RequestQueue mRequestQueue;
    /**
     * The user's location, sent as the route origin; while it is null no request is made and only
     * the stored distance is shown.
     */
    private LatLng mLatLng;
    private final EmergencyProvidersListFragment.OnListFragmentInteractionListener mListener;
    private List<OrgBranchVO> mDataset;
    private Activity applicationContext;


    public EmergencyProvidersListAdapter(Activity applicationContext, List<OrgBranchVO> myDataset, CountDownTimer countDownTimer, EmergencyProvidersListFragment.OnListFragmentInteractionListener mListener, LatLng mLatLng){
        // The list is held by reference, not copied, so positions and the item count follow the
        // caller's list.
        mDataset = myDataset;
        this.applicationContext = applicationContext;
        this.mListener = mListener;
        mRequestQueue = AppVolley.getRequestQueue();
        this.mLatLng = mLatLng;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emergency_providers_list_adapter_layout, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final OrgBranchVO hospitalVO = mDataset.get(position);
        // A null or empty display name is shown as an empty string.
        holder.tvHospitalName.setText(!TextUtils.isEmpty(hospitalVO.getDisplayName())?hospitalVO.getDisplayName():"");
        // Only the first speciality is shown. A null or empty list shows the not-available text instead.
        if (hospitalVO.getSpecialities()!=null && !hospitalVO.getSpecialities().isEmpty())
            holder.tvSpecialities.setText(""+String.valueOf(hospitalVO.getSpecialities().get(0)));
        else
            holder.tvSpecialities.setText(""+applicationContext.getResources().getString(R.string.specialities_not_available));

        // Marks which record this row now shows; both request callbacks compare this tag by
        // identity to discard replies that arrive after the holder was rebound to another branch.
        holder.tvDistanceInKms.setTag(hospitalVO);
        // A request is queued on every bind, so a row scrolled back into view fetches its route
        // again.
        if (AppUtil.isOnline(applicationContext) && mLatLng!=null) {
            mRequestQueue.add(createTimeCalRequestToDestination(hospitalVO, holder.tvTimeToReach, holder.tvDistanceInKms, mLatLng.latitude, mLatLng.longitude));
        }else{
            holder.tvDistanceInKms.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms())+" Km");
            // The network-error toast is shown for each row bound in this branch, including when
            // the device is online but no location is known.
            AppUtil.showToast(applicationContext,applicationContext.getString(R.string.network_error));
        }

        // Rebinding re-enables the row because the click handler below disables it; a recycled
        // holder would otherwise stay unclickable.
        holder.itemView.setClickable(true);
        holder.itemView.setEnabled(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the row before notifying keeps a second quick tap from sending the
                // same record again.
                holder.itemView.setClickable(false);
                holder.itemView.setEnabled(false);
                Log.d("hospital.clicked","hospital.clicked");
                mListener.onListFragmentInteraction(hospitalVO);
            }
        });
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does not search the layout
     * again.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView tvHospitalName, tvDistanceInKms, tvTimeToReach, tvSpecialities;
        View itemView;

        public DataObjectHolder(View v) {
            super(v);
            itemView = v;
            tvHospitalName = (TextView) v.findViewById(R.id.tv_display_name);
            tvDistanceInKms = (TextView) v.findViewById(R.id.tv_distance_in_kms);
            tvSpecialities = (TextView) v.findViewById(R.id.tv_specialities);


        }
    }

    /**
     * Builds a GET to the Directions JSON endpoint. The values passed as destinationLat and
     * destinationLon, which are the user's location, go in as the origin, and the branch's
     * coordinates are the destination. On status OK the reply handler reads
     * routes[0].legs[0].distance.text and shows it.
     */
    private StringRequest createTimeCalRequestToDestination(final OrgBranchVO hospitalVO, final TextView tvTimeToReach, final TextView tvDistanceInKms, Double destinationLat, Double destinationLon) {
        String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + destinationLat + "," + destinationLon + "&destination=" + hospitalVO.getLatitude() + "," + hospitalVO.getLongitude() + "&mode=driving&key=" + applicationContext.getString(R.string.server_api_key);
        Log.d(TAG, "createTimeCalRequestToDestination>>" + url);
        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ResponseVO responseVO = new ResponseVO();
                        Log.d(TAG, "createTimeCalRequestToDestination response " + response);
                        // Drops the reply when the view has since been tagged with another record,
                        // so a slow response cannot overwrite a recycled row.
                        if (tvDistanceInKms.getTag() != hospitalVO) return;
                        JSONObject leg = new JSONObject();

                        try {
                            JSONObject respObj = new JSONObject(response);
                            // Any status other than OK shows the stored distance instead.
                            if (respObj.getString("status").equalsIgnoreCase("OK")) {
                                JSONArray routesObj = respObj.getJSONArray("routes");
                                // Only the first route and its first leg are used; an empty routes
                                // or legs array throws JSONException, which the catch below turns
                                // into the stored-distance fallback.
                                JSONArray legsObj = (routesObj.getJSONObject(0)).getJSONArray("legs");

                                JSONObject durationObj = (legsObj.getJSONObject(0)).getJSONObject("duration");
                                JSONObject distanceObj = (legsObj.getJSONObject(0)).getJSONObject("distance");
                                String durationTxt = (String) durationObj.get("text");
                                String distTxt = (String) distanceObj.get("text");
                                tvDistanceInKms.setText(distTxt);
                            }else{
                                tvDistanceInKms.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms())+" Km");
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "exc=" + e.getMessage());
                            e.printStackTrace();
                            tvDistanceInKms.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms())+" Km");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // Only the distance text is guarded by the tag check; the dialogs below can still
                // appear for a row that has been rebound.
                if (tvDistanceInKms.getTag() == hospitalVO)
                    tvDistanceInKms.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms())+" Km");
                NetworkResponse errResponse = e.networkResponse;
                if (errResponse != null) {
                    // A 503 reply opens the error-code dialog and other HTTP statuses show only
                    // the fallback distance; a failure with no response at all opens the general
                    // error dialog instead.
                    if (errResponse.statusCode == 503){
                        AppUtil.showErrorCodeDialog(applicationContext);
                    }
                }else{
                    AppUtil.showErrorDialog(applicationContext, e);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // App headers are added on top of the request's default headers.
                return AppUtil.addHeadersForApp(applicationContext, super.getHeaders());
            }
        };

        // The shared tag lets every distance request be cancelled as a group through the queue's
        // cancelAll.
        request.setTag(Constant.TAG_GOOGLE_DISTANCE_CALL);
        return request;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
