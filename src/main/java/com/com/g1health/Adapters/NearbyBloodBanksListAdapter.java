/*
 * Fills a RecyclerView with one card per blood-bank branch in the supplied list, in list order.
 * Each bind writes the branch's name, number, address and travel text, and reads today's opening
 * slots from the local database. When the device is online, it also posts a Volley request whose
 * reply fills the card's availability line with whole-blood groups. Card buttons start navigation,
 * dial a branch number or open BloodAvailabilityActivity for the branch. A tap on the card body
 * reports the branch id and the shown travel text to the hosting Activity, which must implement
 * OnBloodBankClicked because the constructor casts it.
 */
package com.com.g1health.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.torbedex.VO.AvailabilityCapabilityVO;
import com.torbedex.VO.BloodAvailabilityVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.activity.BloodAvailabilityActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Locale;

public class NearbyBloodBanksListAdapter extends RecyclerView.Adapter<NearbyBloodBanksListAdapter.DataObjectHolder> {
    /**
     * Read by position in onBindViewHolder and sized by getItemCount. The caller's list is kept as
     * passed, so later changes to it show only after the usual adapter notify calls.
     */
    private List<OrgBranchVO> mDataset;
    private Activity applicationContext;
    /**
     * Same object as applicationContext, reached through the cast in the constructor; it receives
     * taps on the card body.
     */
    private OnBloodBankClicked onBloodBankClickedInterface;
    private final LatLng latLng;


    /**
     * Looks up each row's views once per inflated layout, so rebinding a recycled row only
     * rewrites text, visibility, tags and listeners.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        final TextView tvTimings;
        TextView tvHospitalLocation;
        TextView tvHospitalName;
        private ImageView btDirections;
        private ImageView btCall;
        private LinearLayout llLocation;
        TextView tvTimeToReach;
        private final TextView tvBloodAvailability;
        private CardView cview;
        private Button btBloodAvailability;
        private final LinearLayout rootLayout;
        private final TextView tv_numbering;

        public DataObjectHolder(View itemView) {
            super(itemView);

            tvHospitalLocation = (TextView) itemView.findViewById(R.id.tv_hospital_location);
            tvHospitalName = itemView.findViewById(R.id.tv_hospital_name);
            btDirections = (ImageView) itemView.findViewById(R.id.bt_directions);
            btCall = (ImageView) itemView.findViewById(R.id.bt_call);
            llLocation = (LinearLayout) itemView.findViewById(R.id.ll_location);
            tvTimeToReach = (TextView) itemView.findViewById(R.id.tv_time_to_reach);
            tvBloodAvailability = (TextView) itemView.findViewById(R.id.tv_blood_availability);
            cview = (CardView) itemView.findViewById(R.id.cview);
            btBloodAvailability = (Button) itemView.findViewById(R.id.bt_blood_availability);
            tvTimings = (TextView) itemView.findViewById(R.id.tv_timings);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            tv_numbering=(TextView)itemView.findViewById(R.id.tv_numbering);

        }

        @Override
        public void onClick(View v) {

        }
    }
    /**
     * Throws ClassCastException at construction if the Activity does not implement
     * OnBloodBankClicked. The list is stored as given.
     */
    public NearbyBloodBanksListAdapter(Activity applicationContext, List<OrgBranchVO> mDataset,LatLng latLng) {

        AppVolley.getRequestQueue();

        this.mDataset = mDataset;
        this.applicationContext=applicationContext;
        onBloodBankClickedInterface=(OnBloodBankClicked)applicationContext;
        this.latLng = latLng;
    }


    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still applies the layout params of the XML root.
        View view
                = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nearby_blood_bank_adapter_layout, parent, false);

        return new NearbyBloodBanksListAdapter.DataObjectHolder(view);
    }



    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {

        final OrgBranchVO hospitalVO=mDataset.get(position);
        holder.tvHospitalName.setText(hospitalVO.getDisplayName());
        // Numbering is one-based: position 0 shows "1.".
        holder.tv_numbering.setText((position+1)+".");
        String address = getAddress(hospitalVO);
        // When both address parts are empty, the line is GONE so it takes no space. VISIBLE is set
        // again in the other branch because a recycled holder may still be hidden from an earlier
        // row.
        if (!TextUtils.isEmpty(address)) {
            holder.tvHospitalLocation.setVisibility(View.VISIBLE);
            holder.tvHospitalLocation.setText(address);
        } else {
            holder.tvHospitalLocation.setVisibility(View.GONE);
        }
        // Listeners are replaced on every bind and capture this bind's hospitalVO, so a recycled
        // card never acts on the branch it showed before.
        holder.btDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDirections(hospitalVO);
            }
        });
        holder.btCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              call(hospitalVO);
            }
        });

        // Reads the local database synchronously on every bind, including each time a row scrolls
        // back into view.
        setTimings(hospitalVO.getOrgBranchId(),holder.tvTimings);

        // Clearing first stops a recycled card from showing the previous branch's groups while the
        // new reply is pending. setTag stores the long branch id boxed as a Long, which both
        // Volley listeners compare against before writing.
        holder.tvBloodAvailability.setText("");
        holder.tvBloodAvailability.setTag(hospitalVO.getOrgBranchId());
        RequestQueue queue = AppVolley.getRequestQueue();
        // While offline, no request is sent, the availability line stays empty, and a toast
        // appears for each card bound.
        if(AppUtil.isOnline(applicationContext)) {

            // The response writes into this holder's TextView only while it is still bound to this branch.
            StringRequest request = getOrgBranchBloodAvailabilityStringRequest(holder.tvBloodAvailability,hospitalVO.getOrgBranchId());
            queue.add(request);
        }else {
            AppUtil.showToast(applicationContext,applicationContext.getString(R.string.network_error));
        }

        holder.btBloodAvailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onClick", "onClick");
                // The receiving activity must read the branch id as a long under the key
                // "ORG_BRANCH_ID".
                Intent i=new Intent(applicationContext,BloodAvailabilityActivity.class);
                i.putExtra("ORG_BRANCH_ID",hospitalVO.getOrgBranchId());
                applicationContext.startActivity(i);
            }
        });
        // Distance and duration text are used only when both are non-empty. For example, "3.2 km"
        // and "8 mins" give "3.2 km/8 mins". Otherwise the numeric distance goes through
        // CommonUtils.getTwoDigitDecimalValue and " Km" is appended.
        if(!TextUtils.isEmpty(hospitalVO.getDistance())&&!TextUtils.isEmpty(hospitalVO.getDuration())){
            holder.tvTimeToReach.setText(hospitalVO.getDistance()+"/"+hospitalVO.getDuration());
        }else {
            holder.tvTimeToReach.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms()) + " Km");
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever tvTimeToReach shows at tap time, so the value the callback
                // receives matches the card.
                onBloodBankClickedInterface.onBloodBankClicked(hospitalVO.getOrgBranchId(),holder.tvTimeToReach.getText()+"");
            }
        });
    }

    /**
     * Sends the branch id in the query string of a POST that has no body. The listeners hold this
     * view and id, and they write only while the view's tag still equals the id.
     */
    private StringRequest getOrgBranchBloodAvailabilityStringRequest(final TextView tvBloodAvailability,final long orgBranchId) {
        String url = "https://www.medapp.example/"
                + WebServiceUrls.getOrgBranchBloodAvailability
                + "orgBranchId="+orgBranchId;
        Log.d("getOrgBranchAvailabilityCapabilityList>>url=",url);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getOrgBranchAvailabilityCapabilityList>>response=",response);
                // This check runs before any parsing. Long.equals is false for another branch's
                // id, for a null tag, or for a tag that is not a Long, and in each case the reply
                // is dropped.
                if (!Long.valueOf(orgBranchId).equals(tvBloodAvailability.getTag())) {
                    return;
                }

                // These replies leave the line empty, as cleared at bind time.
                if(TextUtils.isEmpty(response)
                        ||(response.equalsIgnoreCase("OrgBranch does not exist"))
                        ||(response.equalsIgnoreCase("No Blood Availability Found"))
                        ) {

                } else {
                    Gson gson = new Gson();
                    // The reply is read as a JSON array of BloodAvailabilityVO objects.
                    BloodAvailabilityVO[] bloodAvailabilityVOList = gson.fromJson(response, BloodAvailabilityVO[].class);
                    List<BloodAvailabilityVO> bloodAvailabilityVOList2 = Arrays.asList(bloodAvailabilityVOList);
                    if(bloodAvailabilityVOList2!=null){
                        tvBloodAvailability.setVisibility(View.VISIBLE);
                        ArrayList<String> arrayList=new ArrayList<>();
                        for (BloodAvailabilityVO bloodAvailabilityVO:bloodAvailabilityVOList2){
                            // Entries with no component type are skipped entirely and do not
                            // rewrite the text.
                            if(bloodAvailabilityVO.getBloodComponentType()!=null){
                                // only whole blood units are listed
                                if(bloodAvailabilityVO.getBloodComponentType().equalsIgnoreCase("Whole Blood")){
                                    // Only the eight ABO/Rh groups are accepted, matched without
                                    // regard to case. The string is kept exactly as returned, in
                                    // reply order, and repeats are not removed.
                                    if(bloodAvailabilityVO.getBloodGroup().equalsIgnoreCase("A+")){
                                        arrayList.add(bloodAvailabilityVO.getBloodGroup());
                                    }else if(bloodAvailabilityVO.getBloodGroup().equalsIgnoreCase("A-")){
                                        arrayList.add(bloodAvailabilityVO.getBloodGroup());
                                    }else if(bloodAvailabilityVO.getBloodGroup().equalsIgnoreCase("B+")){
                                        arrayList.add(bloodAvailabilityVO.getBloodGroup());
                                    }else if(bloodAvailabilityVO.getBloodGroup().equalsIgnoreCase("B-")){
                                        arrayList.add(bloodAvailabilityVO.getBloodGroup());

                                    }else if(bloodAvailabilityVO.getBloodGroup().equalsIgnoreCase("O+")){
                                        arrayList.add(bloodAvailabilityVO.getBloodGroup());

                                    }else if(bloodAvailabilityVO.getBloodGroup().equalsIgnoreCase("O-")){
                                        arrayList.add(bloodAvailabilityVO.getBloodGroup());

                                    }else if(bloodAvailabilityVO.getBloodGroup().equalsIgnoreCase("AB+")){
                                        arrayList.add(bloodAvailabilityVO.getBloodGroup());

                                    }else if(bloodAvailabilityVO.getBloodGroup().equalsIgnoreCase("AB-")){

                                        arrayList.add(bloodAvailabilityVO.getBloodGroup());
                                    }

                                }
                                // The text is rejoined after every entry that has a component
                                // type, so after the loop it holds every accepted group. For
                                // example, Whole Blood A+, Plasma B+ and Whole Blood O- end as
                                // "A+,O-".
                                String text=TextUtils.join(",", arrayList);
                                tvBloodAvailability.setText(text);
                            }
                        }



                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("getOrgBranchAvailabilityCapabilityList>>error=", String.valueOf(error));
                // A failure clears the text only if the view still shows this branch.
                if (Long.valueOf(orgBranchId).equals(tvBloodAvailability.getTag())) {
                    tvBloodAvailability.setText("");
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers to Volley's default headers on each send, including the
                // retry.
                return AppUtil.addHeadersForApp(applicationContext, super.getHeaders());
            }
        };

        // Sets a 40-second timeout with one retry. The backoff multiplier of 1.0 keeps the retry's
        // timeout at 40 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        // Shares one tag across all these requests, so RequestQueue.cancelAll with this tag stops
        // every pending availability call at once.
        request.setTag("cancelVolleyRequest");
        return request;
    }
    /**
     * With one slot today, shows open/closed status plus the closing or opening time. With several
     * slots, lists each as "start - end" on its own line. With none, the view is hidden.
     */
    private void setTimings(long orgBranchId, TextView tvTimings) {

        Calendar calendar = Calendar.getInstance();
        // The day name is always in English, for example "Monday", whatever the device locale,
        // because it is the lookup key for the branch's timings.
        String dayInString = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(calendar.getTime());
        ArrayList<AvailabilityCapabilityVO> availabilityCapabilityList =
                DatabaseHandler.dbInit(applicationContext).getOrgBranchCurrentDaysTiming(orgBranchId,dayInString);
        Log.d("AVAILABILITY_CAPABILITY_LIST_SIZE",availabilityCapabilityList.size()+"");
        if(availabilityCapabilityList.size()>0){
            tvTimings.setVisibility(View.VISIBLE);
            if(availabilityCapabilityList.size()==1){
                // This loop runs exactly once, since the list has one element here.
                for (AvailabilityCapabilityVO availabilityCapabilityVO:availabilityCapabilityList){
                    // The open or closed decision is left to AppUtil, which takes the slot's start
                    // and end strings as stored.
                    if(AppUtil.isCurrentTimeBetweenGivenTimes(availabilityCapabilityVO.getStartTime(),availabilityCapabilityVO.getEndTime())){

                        tvTimings.setText(applicationContext.getResources().getString(R.string.open_now)  + " "
                                + applicationContext.getResources().getString(R.string.closes) + " "
                                + availabilityCapabilityVO.getEndTime());
                    } else {
                        tvTimings.setText(applicationContext.getResources().getString(R.string.closed) + " "
                                + applicationContext.getResources().getString(R.string.opens) + " "
                                + availabilityCapabilityVO.getStartTime());
                    }
                }
            }else {
                String timings="";
                for (AvailabilityCapabilityVO availabilityCapabilityVO:availabilityCapabilityList){
                    // Each slot ends with a newline, including the last. For example, two slots
                    // give "start1 - end1\nstart2 - end2\n".
                    timings=timings+availabilityCapabilityVO.getStartTime()+ " - " +availabilityCapabilityVO.getEndTime()+"\n";
                }
                tvTimings.setText(timings);
            }
        } else {
            tvTimings.setVisibility(View.GONE);
        }

    }
    /**
     * Tries the emergency number first and falls back to the general telephone. Each number is
     * validated against the stored "country_short_name", which defaults to "IN". If neither number
     * passes, only a toast is shown.
     */
    private void call(OrgBranchVO orgBranchVO) {

        SharedPreferences settings
                = PreferenceManager.getDefaultSharedPreferences(applicationContext);


        if (AppUtil.isPhoneNumberValid(orgBranchVO.getEmergencyPhoneNumber(),
                settings.getString("country_short_name", "IN"))) {
            AppUtil.callNew(applicationContext,orgBranchVO.getEmergencyPhoneNumber());
        } else if (AppUtil.isPhoneNumberValid(orgBranchVO.getTelephone(),
                settings.getString("country_short_name", "IN"))) {
            AppUtil.callNew(applicationContext,orgBranchVO.getTelephone());
        } else {
            AppUtil.showToast(applicationContext,applicationContext.getString(R.string.toast_msg_no_phone_number));
        }

    }
    /**
     * Joins the street and additional address with ", " and skips whichever part is empty. For
     * example, "12 Main St" and "Block B" give "12 Main St, Block B", only "Block B" gives "Block
     * B", and neither gives "".
     */
    private String getAddress(OrgBranchVO orgBranchVO) {
        String address = "";
        if (!TextUtils.isEmpty(orgBranchVO.getStreetAddress())) {
            address = orgBranchVO.getStreetAddress();
        }
        if (!TextUtils.isEmpty(orgBranchVO.getAdditionalAddress())) {
            address = TextUtils.isEmpty(address) ? orgBranchVO.getAdditionalAddress()
                    : address + ", " + orgBranchVO.getAdditionalAddress();
        }
        return address;
    }
    /**
     * Implemented by the hosting Activity. timeToReach is the card's displayed travel text, not a
     * number.
     */
    public interface OnBloodBankClicked{

        void onBloodBankClicked(long orgBranchId,String timeToReach);
    }

    public void showDirections(OrgBranchVO orgBranchVO) {

        String destLatitude = "";
        String destLongitude = "";
        if (orgBranchVO.getLatitude() != null) {
            destLatitude = orgBranchVO.getLatitude();
        }
        if (orgBranchVO.getLongitude() != null) {
            destLongitude = orgBranchVO.getLongitude();
        }
        // Returns silently when either coordinate is null or empty.
        if (TextUtils.isEmpty(destLatitude) || TextUtils.isEmpty(destLongitude)) {
            return;
        }

        // Each coordinate string is parsed to a double and printed back, so "12.50" becomes "12.5"
        // in the navigation URI.
        String geoUri = "google.navigation:q=" + Double.valueOf(destLatitude) + "," + Double.valueOf(destLongitude);
        Uri gmmIntentUri = Uri.parse(geoUri);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is pinned to the Google Maps package, so nothing happens when that app is not
        // installed.
        if (mapIntent.resolveActivity(applicationContext.getPackageManager()) != null) {
            applicationContext.startActivity(mapIntent);
        }

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

}
