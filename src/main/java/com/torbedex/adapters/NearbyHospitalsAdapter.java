/*
 * Shows nearby organisation branches in a RecyclerView, each row with a name, a type icon, a
 * distance label and buttons to call the branch or get driving directions to it. Binding a row
 * first writes the stored distance, then, when online, queues a Directions API request on the
 * Volley queue whose reply overwrites that label with route text. The label's tag is set to the
 * bound branch, so a late reply for a recycled row is dropped. Calling tries the emergency number
 * before the plain telephone, and directions hand the branch coordinates to the Google Maps app.
 */
package com.torbedex.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.torbedex.utils.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyHospitalsAdapter extends RecyclerView.Adapter<NearbyHospitalsAdapter.DataObjectHolder>{

    private static String TAG = NearbyHospitalsAdapter.class.getSimpleName();
    /**
     * Must be an Activity: it supplies strings, the package manager, dialogs and the context for
     * starting the call and map activities.
     */
    private Activity applicationContext;

    private List<OrgBranchVO> mDataset;

    /**
     * Fixed origin for every directions request this adapter makes; it is read on each bind, but
     * only when the device is online.
     */
    private final LatLng latLng;

    /**
     * Requests from every bind go onto this queue and nothing in this adapter cancels them, so the
     * tag checks in the listeners decide whether a reply still applies to a row.
     */
    public RequestQueue mRequestQueue = AppVolley.getRequestQueue();



    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageIcon;
        TextView textName;
        TextView textDistance;
        TextView textNotified;
        ImageView imageCall;
        private final ImageView btDirections;

        /**
         *
         * @param v
         * Constructor for view holder
         * Used for setting data
         */
        public DataObjectHolder(View v) {
            super(v);
            imageIcon = (ImageView) v.findViewById(R.id.image_icon);
            textName = (TextView) v.findViewById(R.id.text_name);
            textDistance = (TextView) v.findViewById(R.id.text_distance);
            textNotified = (TextView) v.findViewById(R.id.text_notified);
            imageCall = (ImageView) v.findViewById(R.id.image_call);
            // Each holder starts with the distance shown and the notified label hidden; binding
            // never changes either.
            textDistance.setVisibility(View.VISIBLE);
            textNotified.setVisibility(View.GONE);
            this.btDirections = (ImageView) v.findViewById(R.id.bt_directions);
        }

        public void onClick(View v) {

        }
    }

    public NearbyHospitalsAdapter(Activity context, List<OrgBranchVO> mDataset, LatLng latLng) {

        this.mDataset = mDataset;
        this.applicationContext = context;
        this.latLng = latLng;
    }

    /**
     *
     * @param parent ViewGroup
     * @param viewType int
     * @return DataObjectHolder
     */
    @Override
    public NearbyHospitalsAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_notified, parent, false);
        return new NearbyHospitalsAdapter.DataObjectHolder(view);
    }

    /**
     *
     * @param holder
     * @param position
     * Binds the entry at the given position to the holder
     */
    @Override
    public void onBindViewHolder(final NearbyHospitalsAdapter.DataObjectHolder holder, int position) {
        // position must lie within mDataset; the list is held by reference, so any change to it
        // needs a matching notify call on this adapter to stay in step.
        final OrgBranchVO hospitalVO = mDataset.get(position);
        Log.d("orgBranchId=",""+hospitalVO.getOrgBranchId());
        Log.d("hospitalVO.getDisplayName()=",hospitalVO.getDisplayName());
        holder.textName.setText(hospitalVO.getDisplayName());
        holder.imageCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(hospitalVO);
            }
        });


        // The stored distance plus " Km" is shown at once and is put back whenever the route
        // request fails or returns no usable route.
        holder.textDistance.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms())+" Km");
        // Tagging the view with this exact object lets the listeners check, by reference, that the
        // holder has not been rebound to another branch before the reply arrives.
        holder.textDistance.setTag(hospitalVO);
        // A request is queued on every bind, so scrolling a row back into view fetches its route
        // again; offline, only a toast appears and the stored distance stays.
        if(AppUtil.isOnline(applicationContext))
            mRequestQueue.add(createTimeCalRequestToDestination(hospitalVO, holder.textDistance, holder.textDistance, latLng.latitude,latLng.longitude));
        else
            AppUtil.showToast(applicationContext,applicationContext.getString(R.string.network_error));

        // The icon is set only for these four type strings, compared case-sensitively. A null or
        // other type leaves the icon empty.
        holder.imageIcon.setImageDrawable(null);
        if(hospitalVO.getOrgType()!=null){
            if(hospitalVO.getOrgType().equals("Hospital")) {
                holder.imageIcon.setImageResource(R.drawable.ic_emergency_hospital);
            }
            else if(hospitalVO.getOrgType().equals("Blood Bank")) {
                holder.imageIcon.setImageResource(R.drawable.ic_emergency_bloodbank);
            }
            else if(hospitalVO.getOrgType().equals("Medical Store")) {
                // Medical Store and Diagnostic Lab reuse the hospital drawable; only Blood Bank
                // has its own icon.
                holder.imageIcon.setImageResource(R.drawable.ic_emergency_hospital);
            }
            else if(hospitalVO.getOrgType().equals("Diagnostic Lab")) {
                holder.imageIcon.setImageResource(R.drawable.ic_emergency_hospital);
            }


        }


        holder.btDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showDirections(hospitalVO);

            }
        });


    }

    public void showDirections(OrgBranchVO hospitalVO)
    {
        // Both coordinates must be present, otherwise the tap does nothing.
        if (hospitalVO.getLatitude() == null || hospitalVO.getLongitude() == null) return;
        // The coordinate strings go through Double.valueOf, so "12.50" and "77.60" give the URI
        // google.navigation:q=12.5,77.6; a string that is not a number makes Double.valueOf throw
        // NumberFormatException.
        Uri uri=Uri.parse("google.navigation:q=" + Double.valueOf(hospitalVO.getLatitude() !=null? hospitalVO.getLatitude():"")+ "," + Double.valueOf(hospitalVO.getLongitude() !=null? hospitalVO.getLongitude():""));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Limiting the intent to the Maps package means resolveActivity below finds nothing when
        // that app is absent, and the tap is then ignored.
        mapIntent.setPackage("com.google.android.apps.maps");
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d(TAG, "showDirections");
        if (mapIntent.resolveActivity(applicationContext.getPackageManager()) != null) {
            applicationContext.startActivity(mapIntent);
        }
    }

    private StringRequest createTimeCalRequestToDestination(final OrgBranchVO hospitalVO, final TextView tvTimeToReach, final TextView tvDistanceInKms, Double latitude, Double longitude) {
        // The origin is the adapter's LatLng and the destination the branch's stored coordinates,
        // concatenated as they are; the key comes from a string resource.
        String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + latitude + "," + longitude+
                "&destination=" + hospitalVO.getLatitude() + "," + hospitalVO.getLongitude() +
                "&mode=driving&key=" + applicationContext.getString(R.string.server_api_key);
        Log.d(TAG, "createTimeCalRequestToDestination>>" + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A holder rebound to another branch carries a different tag, so a late
                        // reply for the old branch is dropped here instead of overwriting the new
                        // row.
                        if (tvDistanceInKms.getTag() != hospitalVO) return;
                        ResponseVO responseVO = new ResponseVO();
                        Log.d(TAG, "createTimeCalRequestToDestination response " + response);
                        JSONObject myresponse = new JSONObject();
                        try {
                            myresponse = new JSONObject(response);
                            // Only status OK is read; any other status puts back the stored
                            // distance.
                            if (myresponse.getString("status").equalsIgnoreCase("OK")) {
                                JSONArray routes = myresponse.getJSONArray("routes");
                                // Only the first route and its first leg are used; an empty routes
                                // array makes getJSONObject(0) throw, which lands in the catch and
                                // restores the stored distance.
                                JSONObject childJSONObject = routes.getJSONObject(0);
                                JSONArray legsJsonArray = childJSONObject.getJSONArray("legs");
                                JSONObject distanceJsonObject = legsJsonArray.getJSONObject(0).getJSONObject("duration");
                                JSONObject distanceInKmsJSONObject = legsJsonArray.getJSONObject(0).getJSONObject("distance");
                                String distance = (String) distanceJsonObject.get("text");
                                String distanceInKms = (String) distanceInKmsJSONObject.get("text");
                                // Both parameters receive holder.textDistance from
                                // onBindViewHolder, so the duration text written here is replaced
                                // by the distance text on the next line.
                                tvTimeToReach.setText(distance);
                                tvDistanceInKms.setText(distanceInKms);
                            } else {
                                tvDistanceInKms.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms())+" Km");
                            }

                        } catch (JSONException e) {
                            Log.d(TAG, "exc=" + e.getMessage());
                            e.printStackTrace();
                            tvDistanceInKms.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms())+" Km");
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The label is restored only for a holder still showing this branch, but
                        // the dialogs below are shown whatever the tag.
                        if (tvDistanceInKms.getTag() == hospitalVO)
                            tvDistanceInKms.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms())+" Km");
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {
                            // With a response, only status 503 opens the non-cancellable busy
                            // dialog, closed by its done button; other statuses just keep the
                            // stored distance. Without a response, such as a timeout or no
                            // connection, the shared error dialog is shown instead.
                            if(networkResponse.statusCode==503){
                                AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext);
                                builder.setCancelable(false);
                                LayoutInflater inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View view = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                                builder.setView(view);

                                TextView doneButton = (TextView) view
                                        .findViewById(R.id.bt_done);
                                AlertDialog mAlertDialog = builder.create();
                                doneButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        mAlertDialog.dismiss();
                                    }
                                });
                                mAlertDialog.show();
                            }
                        } else {
                            AppUtil.showErrorDialog(applicationContext, error);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // App headers are added on top of Volley's default header map each time the
                // request is sent.
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(applicationContext,headers);
            }

        };
        return stringRequest;
    }

    /**
     * The emergency number is tried before the telephone field, each validated against the country
     * code saved in default preferences, which falls back to "IN" when unset; if neither passes, a
     * toast is shown.
     */
    private void call(OrgBranchVO hospitalVO) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        String countryShortCode = prefs.getString("country_short_name", "IN");
        if(AppUtil.isPhoneNumberValid(hospitalVO.getEmergencyPhoneNumber(),countryShortCode)){
            AppUtil.callNew(applicationContext, hospitalVO.getEmergencyPhoneNumber());
        } else if(AppUtil.isPhoneNumberValid(hospitalVO.getTelephone(),countryShortCode)){
            AppUtil.callNew(applicationContext, hospitalVO.getTelephone());
        } else {
            AppUtil.showToast(applicationContext,applicationContext.getString(R.string.toast_msg_no_phone_number));
        }


    }

    @Override
    public int getItemCount() {
        // Counts the list held by reference, so it matches exactly the positions onBindViewHolder
        // can index.
        return mDataset.size();
    }
}
