/*
 * Fills a RecyclerView with one card per clinic branch in the supplied list, showing name,
 * one-based number, address, today's opening hours and travel text. Today's hours come from the
 * local database, keyed by the English day name. A single slot is parsed as "hh:mm a" times to
 * decide whether the clinic is open now. Card buttons start navigation or dial the branch, and a
 * tap on the card body reports the branch id and displayed travel text to the hosting Activity.
 * That Activity must implement onClinicClicked, because the constructor casts it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.torbedex.VO.AvailabilityCapabilityVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NearbyClinicsListAdapter
        extends RecyclerView.Adapter<NearbyClinicsListAdapter.DataObjectHolder> {
    private List<OrgBranchVO> mDataset;
    private Activity applicationContext;
    /**
     * Same object as applicationContext, reached through the cast in the constructor; it receives
     * taps on the card body.
     */
    private onClinicClicked onClinicClickedInterface;
    private final LatLng latLng;


    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        final TextView tvTimings;
        TextView tvHospitalLocation;
        TextView tvHospitalName;
        private ImageView btDirections;
        private ImageView btCall;
        TextView tvTimeToReach;
        private final LinearLayout rootLayout;
        private final TextView tv_numbering;

        public DataObjectHolder(View itemView) {
            super(itemView);

            tvHospitalLocation = (TextView) itemView.findViewById(R.id.tv_hospital_location);
            tvHospitalName = itemView.findViewById(R.id.tv_hospital_name);
            btDirections = (ImageView) itemView.findViewById(R.id.bt_directions);
            btCall = (ImageView) itemView.findViewById(R.id.bt_call);
            tvTimeToReach = (TextView) itemView.findViewById(R.id.tv_time_to_reach);
            tvTimings = (TextView) itemView.findViewById(R.id.tv_timings);
            rootLayout=(LinearLayout)itemView.findViewById(R.id.root_layout);
            tv_numbering=(TextView)itemView.findViewById(R.id.tv_numbering);

        }

        @Override
        public void onClick(View v) {

        }
    }
    /**
     * Throws ClassCastException if the Activity does not implement onClinicClicked. The list is
     * stored as given.
     */
    public NearbyClinicsListAdapter(Activity applicationContext, List<OrgBranchVO> mDataset, LatLng latLng) {

        AppVolley.getRequestQueue();

        this.mDataset = mDataset;
        this.applicationContext=applicationContext;
        this.latLng = latLng;
        onClinicClickedInterface=(onClinicClicked)applicationContext;
    }


    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view
                = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_nearby_hospitals, parent, false);

        return new NearbyClinicsListAdapter.DataObjectHolder(view);
    }



    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        final OrgBranchVO hospitalVO=mDataset.get(position);
        Log.d("orgBranchId=",hospitalVO.getOrgBranchId()+"");
        Log.d("hospitalVO.getDisplayName()=",hospitalVO.getDisplayName());
        Log.d("hospitalVO.getLatitude()=",hospitalVO.getLatitude());
        Log.d("hospitalVO.getLongitude()=",hospitalVO.getLongitude());
        holder.tv_numbering.setText((position+1)+".");
        holder.tvHospitalName.setText(hospitalVO.getDisplayName());
        String address = getAddress(hospitalVO);
        // An empty address is written as "" and the view stays visible, so the card keeps its
        // layout height. Setting it explicitly clears a recycled card's old address.
        if (!TextUtils.isEmpty(address)) {
            holder.tvHospitalLocation.setText(address);
        } else {
            holder.tvHospitalLocation.setText("");
        }

        setTimings(hospitalVO.getOrgBranchId(),holder.tvTimings);
        // Listeners are replaced on every bind and capture this bind's hospitalVO, so a recycled
        // card acts only on its current branch.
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


        // Both distance and duration must be non-empty to show "distance/duration". Otherwise the
        // numeric distance goes through CommonUtils.getTwoDigitDecimalValue with " Km" appended.
        if(!TextUtils.isEmpty(hospitalVO.getDistance())&&!TextUtils.isEmpty(hospitalVO.getDuration())){
            holder.tvTimeToReach.setText(hospitalVO.getDistance()+"/"+hospitalVO.getDuration());
        }else {
            holder.tvTimeToReach.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms()) + " Km");
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the text currently shown in tvTimeToReach, so the callback sees what the
                // card displays.
                onClinicClickedInterface.onClinicClickedItem(
                        hospitalVO.getOrgBranchId(),holder.tvTimeToReach.getText()+"");
            }
        });
    }

    /**
     * Never changes visibility. With one slot, it shows open or closed status. With zero or
     * several slots, it writes one line per slot, which for zero is the empty string.
     */
    private void setTimings(long orgBranchId, TextView tvTimings) {
        Calendar calendar = Calendar.getInstance();
        // Always formats in English, for example "Monday", whatever the device locale, because it
        // is the database key.
        String dayInString = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(calendar.getTime());
        ArrayList<AvailabilityCapabilityVO> availabilityCapabilityList =
                DatabaseHandler.dbInit(applicationContext).getOrgBranchCurrentDaysTiming(orgBranchId,dayInString);
        Log.d("AVAILABILITY_CAPABILITY_LIST_DIAGNOSTIC",availabilityCapabilityList.size()+"");

        if(availabilityCapabilityList.size()==1){
            for (AvailabilityCapabilityVO availabilityCapabilityVO:availabilityCapabilityList){
                // Times must match "hh:mm a", for example "09:30 PM". With no date in the pattern,
                // parsing yields that time on 1 January 1970 in the default time zone, so 09:30 PM
                // becomes 21:30 on that day.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
                try {
                    Date oneDate = sdf.parse(availabilityCapabilityVO.getStartTime());

                    Date anotherDate = sdf.parse(availabilityCapabilityVO.getEndTime());


                    long sinceEpoch1 = oneDate.getTime();
                    long sinceEpoch2 = anotherDate.getTime();

                    // Both bounds are passed to AppUtil as epoch milliseconds of those 1970 times.
                    if (AppUtil.isCurrentTimeBetweenGivenTime(sinceEpoch1,sinceEpoch2)){
                        tvTimings.setText(applicationContext.getResources().getString(R.string.open_now)  + " "
                                + applicationContext.getResources().getString(R.string.closes_at) + " "
                                + availabilityCapabilityVO.getEndTime());
                    }else {
                        tvTimings.setText(applicationContext.getResources().getString(R.string.closed) + " "
                                + applicationContext.getResources().getString(R.string.opens_at) + " "
                                + availabilityCapabilityVO.getStartTime());
                    }

                } catch (ParseException e) {
                    // A slot string that does not fit the pattern leaves the timings line blank
                    // rather than showing a wrong status.
                    tvTimings.setText("");
                    Log.d("exc",e.getMessage());
                    e.printStackTrace();
                }

            }
        }else {
            String timings="";
            for (AvailabilityCapabilityVO availabilityCapabilityVO:availabilityCapabilityList){
                // For example, two slots give "09:00 AM - 01:00 PM\n05:00 PM - 09:00 PM\n", with a
                // trailing newline.
                timings=timings+availabilityCapabilityVO.getStartTime()+ " - " +availabilityCapabilityVO.getEndTime()+"\n";
            }
            tvTimings.setText(timings);
        }
    }
    /**
     * Tries the emergency number first, then the telephone, each validated against the stored
     * "country_short_name", which defaults to "IN". If neither is valid, only a toast is shown.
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
     * Joins street and additional address with ", ", skipping empty parts. For example, only
     * "Block B" gives "Block B", and neither gives "".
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
     * Implemented by the hosting Activity. timeToReach is the displayed travel text.
     */
    public interface onClinicClicked{
        void onClinicClickedItem(long orgBranchId,String timeToReach);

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
        // in the URI.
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
