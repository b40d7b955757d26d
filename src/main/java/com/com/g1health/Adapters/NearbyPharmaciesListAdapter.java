/*
 * Fills a RecyclerView with one row per pharmacy branch from the given list of OrgBranchVO. Each
 * row shows the name, a 1-based number, an address built from the street and additional parts, the
 * travel distance, and today's opening hours read from the local database. The row's buttons start
 * Google Maps navigation or a phone call. Tapping the row sends the branch id and the distance
 * text shown in that row to the hosting activity through OnPharmacyClicked.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class NearbyPharmaciesListAdapter extends RecyclerView.Adapter<NearbyPharmaciesListAdapter.DataObjectHolder> {

    private final LatLng latLng;
    /**
     * The list is stored as given, not copied, so getItemCount and onBindViewHolder read whatever
     * it holds at the time and changes to it need a notify call.
     */
    private List<OrgBranchVO> mDataset;
    private Activity applicationContext;
    /**
     * This is the same activity as applicationContext, cast to the callback interface.
     */
    private NearbyPharmaciesListAdapter.OnPharmacyClicked onPharmacyClicked;

    /**
     * The activity must implement OnPharmacyClicked, or the cast at the end of the constructor
     * throws ClassCastException when the adapter is created.
     */
    public NearbyPharmaciesListAdapter(Activity applicationContext, List<OrgBranchVO> myDataset, LatLng latLng) {
        AppVolley.getRequestQueue();
        DatabaseHandler.dbInit(applicationContext);
        this.mDataset = myDataset;
        this.applicationContext = applicationContext;
        this.latLng = latLng;
        onPharmacyClicked = (NearbyPharmaciesListAdapter.OnPharmacyClicked) applicationContext;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the inflated row itself, while the
        // parent still supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_nearby_hospitals, parent, false);

        return new DataObjectHolder(view);
    }


    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        final OrgBranchVO hospitalVO = mDataset.get(position);
        holder.tvHospitalName.setText(hospitalVO.getDisplayName());
        // The expression is evaluated left to right, so the int addition happens before the string
        // concatenation: position 0 shows "1.", position 9 shows "10.".
        holder.tv_numbering.setText(position + 1 + ".");
        String displayAddress = getAddress(hospitalVO);

        if (!TextUtils.isEmpty(displayAddress)) {
            holder.tvHospitalLocation.setText(displayAddress);
        } else {
            // Holders are recycled, so the text is cleared explicitly; otherwise a row with no
            // address could keep the address of an earlier row.
            holder.tvHospitalLocation.setText("");
        }


        holder.btDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDirections(hospitalVO);
            }
        });

        holder.btCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(hospitalVO);
            }
        });

        // If either the distance or the duration string is empty, the row falls back to the
        // straight-line value from getDistanceInKms, formatted by
        // CommonUtils.getTwoDigitDecimalValue with " Km" added. Otherwise it shows both strings
        // joined by "/", for example "2.1 km/6 mins".
        if (TextUtils.isEmpty(hospitalVO.getDistance()) || TextUtils.isEmpty(hospitalVO.getDuration())) {
            holder.tvTimeToReach.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms()) + " Km");
        } else {
            holder.tvTimeToReach.setText(hospitalVO.getDistance() + "/" + hospitalVO.getDuration());
        }
        // The database is queried again on every bind, so the open or closed state reflects the
        // time at which the row is bound.
        setTimings(hospitalVO.getOrgBranchId(), holder.tvTimings);

        // Report the clicked pharmacy to the hosting activity

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time-to-reach value passed on is whatever the row's text view shows when it
                // is clicked, so it is either the distance/duration form or the Km fallback.
                onPharmacyClicked.onPharmacyClicked(hospitalVO.getOrgBranchId(), holder.tvTimeToReach.getText() + "");
            }
        });


    }

    /**
     * Looks up the branch's time slots for today, using the English weekday name as the key. With
     * exactly one slot it shows open now and the closing time, or closed and the opening time,
     * depending on AppUtil.isCurrentTimeBetweenGivenTimes. With any other count it lists every
     * slot on its own line, and an empty list leaves the text empty.
     */
    private void setTimings(long orgBranchId, TextView tvTimings) {

        Calendar c = Calendar.getInstance();
        // "EEEE" gives the full weekday name in English, and that name is the key for
        // the timing lookup below.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String currentDay = sdf.format(c.getTime());
        String timings = "";
        ArrayList<AvailabilityCapabilityVO> availabilityCapabilityList = DatabaseHandler.dbInit(applicationContext).getOrgBranchCurrentDaysTiming(orgBranchId, currentDay);
        Log.d("AVAILABILITY_CAPABILITY_LIST_SIZE", "" + availabilityCapabilityList.size());
        if (availabilityCapabilityList.size() == 1) {
            for (AvailabilityCapabilityVO availabilityCapabilityVO : availabilityCapabilityList) {
                if (AppUtil.isCurrentTimeBetweenGivenTimes(availabilityCapabilityVO.getStartTime(), availabilityCapabilityVO.getEndTime())) {
                    tvTimings.setText(applicationContext.getResources().getString(R.string.open_now) + " " + applicationContext.getResources().getString(R.string.closes) + " " + availabilityCapabilityVO.getEndTime());
                } else {
                    tvTimings.setText(applicationContext.getResources().getString(R.string.closed) + " " + applicationContext.getResources().getString(R.string.opens) + " " + availabilityCapabilityVO.getStartTime());
                }
            }
        } else {
            // For example, two slots 09:00–13:00 and 16:00–21:00 give "09:00 - 13:00\n16:00 -
            // 21:00\n", including the trailing newline.
            for (AvailabilityCapabilityVO availabilityCapabilityVO : availabilityCapabilityList) {
                timings = timings + availabilityCapabilityVO.getStartTime() + " - " + availabilityCapabilityVO.getEndTime() + "\n";
            }
            tvTimings.setText(timings);
        }


    }

    /**
     * The emergency number is tried first, then the ordinary telephone. Each is checked against
     * the stored "country_short_name" preference, which defaults to "IN", and a toast is shown if
     * neither number passes.
     */
    private void call(OrgBranchVO hospitalVO) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        String iso_code = sharedPreferences.getString("country_short_name", "IN");
        if (AppUtil.isPhoneNumberValid(hospitalVO.getEmergencyPhoneNumber(), iso_code)) {
            AppUtil.callNew(applicationContext, hospitalVO.getEmergencyPhoneNumber());
        } else if (AppUtil.isPhoneNumberValid(hospitalVO.getTelephone(), iso_code)) {
            AppUtil.callNew(applicationContext, hospitalVO.getTelephone());
        } else {
            AppUtil.showToast(applicationContext, applicationContext.getString(R.string.toast_msg_no_phone_number));
        }


    }

    /**
     * For example, street "12 Main St" with additional "Block B" gives "12 Main St, Block B". Only
     * "Block B" gives "Block B", and if both are empty the result is "".
     */
    private String getAddress(OrgBranchVO hospitalVO) {
        String displayAddress = "";
        // The ", " is added only between a street and an additional address.
        if (!TextUtils.isEmpty(hospitalVO.getStreetAddress())) {
            displayAddress = hospitalVO.getStreetAddress();
        }
        if (!TextUtils.isEmpty(hospitalVO.getAdditionalAddress())) {
            displayAddress = TextUtils.isEmpty(displayAddress) ? hospitalVO.getAdditionalAddress()
                    : displayAddress + ", " + hospitalVO.getAdditionalAddress();
        }
        return displayAddress;
    }

    /**
     * Returns without doing anything if either coordinate string is empty. The coordinates must
     * parse as doubles, because Double.valueOf throws NumberFormatException on any other text.
     */
    public void showDirections(OrgBranchVO singleOrgBranchVO) {

        if (TextUtils.isEmpty(singleOrgBranchVO.getLatitude()) || TextUtils.isEmpty(singleOrgBranchVO.getLongitude())) {
            return;
        }
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Double.valueOf(singleOrgBranchVO.getLatitude() != null ? singleOrgBranchVO.getLatitude() : "") + "," + Double.valueOf(singleOrgBranchVO.getLongitude() != null ? singleOrgBranchVO.getLongitude() : ""));

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // The intent is tied to the Google Maps package. The resolveActivity check below means
        // nothing happens if no matching activity is installed.
        mapIntent.setPackage("com.google.android.apps.maps");
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mapIntent.resolveActivity(applicationContext.getPackageManager()) != null) {
            applicationContext.startActivity(mapIntent);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Implemented by the activity that hosts the list. It receives the branch id and the distance
     * text shown in the clicked row.
     */
    public interface OnPharmacyClicked {
        public void onPharmacyClicked(long orgBranchId, String timeToReach);
    }

    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row does not call
     * findViewById again. The adapter reads these fields directly, including the private ones,
     * which the enclosing class can access.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView tvHospitalLocation, tvHospitalName, tvTimeToReach;
        private final LinearLayout rootLayout;
        private final TextView tv_numbering;
        private ImageView btDirections, btCall;
        final TextView tvTimings;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tvHospitalLocation = (TextView) itemView.findViewById(R.id.tv_hospital_location);
            tvHospitalName = (TextView) itemView.findViewById(R.id.tv_hospital_name);
            btDirections = (ImageView) itemView.findViewById(R.id.bt_directions);
            btCall = (ImageView) itemView.findViewById(R.id.bt_call);
            tvTimeToReach = (TextView) itemView.findViewById(R.id.tv_time_to_reach);
            tvTimings = (TextView) itemView.findViewById(R.id.tv_timings);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            tv_numbering = (TextView) itemView.findViewById(R.id.tv_numbering);

        }

        @Override
        public void onClick(View v) {

        }
    }
}
