/*
 * Binds a list of nearby hospital branches into RecyclerView rows. Each row shows its rank, name,
 * address, travel distance or time, today's hours, a badge for one speciality id and a
 * multi-speciality label. Rows whose organisation matches the current patient's preferred one are
 * highlighted and tagged. onCreateViewHolder works out that preferred organisation from two local
 * databases and stores it in preferredOrgId, which markPreferred reads on each bind. Row buttons
 * open the dialer or Google Maps navigation. A tap on the row reports the branch id and the travel
 * text on screen to the activity through OnHospitalClicked.
 */
package com.com.g1health.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class NearbyHospitalsListAdapter extends RecyclerView.Adapter<NearbyHospitalsListAdapter.DataObjectHolder> {
    private DatabaseHandlerAssetHelper mDatabaseHandlerAssetHelper;
    /**
     * Set in onCreateViewHolder and read in markPreferred; it stays 0 until the first holder is
     * created.
     */
    private long preferredOrgId;
    private List<OrgBranchVO> mDataset;
	private DatabaseHandler mDatabaseHandler;
	private OnHospitalClicked onHospitalClickedInterface;
	private final LatLng latLng;
	private Activity applicationContext;

	/**
	 * Looks up the row's child views once per inflated row; the ids belong to
	 * adapter_nearby_hospitals.
	 */
	public static class DataObjectHolder extends RecyclerView.ViewHolder {
		TextView tvHospitalName, tvHospitalLocation;
		private ImageView btDirections;
		private ImageView btCall;
		TextView tvTimeToReach;
		private final LinearLayout rootLayout;
		private final TextView tvTimings,tv_multi_specaility;
		private final TextView tvPreferredHospital;
		private final TextView tv_numbering,tv_corona;


		public DataObjectHolder(View itemView) {
			super(itemView);
			tvHospitalLocation = (TextView) itemView.findViewById(R.id.tv_hospital_location);
			tvHospitalName = (TextView) itemView.findViewById(R.id.tv_hospital_name);
			btDirections = (ImageView) itemView.findViewById(R.id.bt_directions);
			btCall = (ImageView) itemView.findViewById(R.id.bt_call);
			tvTimeToReach = (TextView) itemView.findViewById(R.id.tv_time_to_reach);
			rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
			tvTimings = (TextView) itemView.findViewById(R.id.tv_timings);
			tv_multi_specaility = (TextView) itemView.findViewById(R.id.tv_multi_specaility);
			tv_numbering=(TextView)itemView.findViewById(R.id.tv_numbering);
			tvPreferredHospital = (TextView) itemView.findViewById(R.id.tv_preferred_hospital);
			tv_corona=(TextView)itemView.findViewById(R.id.tv_corona);
		}
	}

	/**
	 * The activity must implement OnHospitalClicked, or the cast below throws ClassCastException.
	 */
	public NearbyHospitalsListAdapter(Activity applicationContext, List<OrgBranchVO> mDataset, LatLng latLng, boolean hideDirections) {
		// Both database handles are obtained once here and reused by every bind and lookup below.
		mDatabaseHandler = DatabaseHandler.dbInit(applicationContext);
		mDatabaseHandlerAssetHelper = DatabaseHandlerAssetHelper.dbInit(applicationContext);
		this.mDataset = mDataset;
		this.applicationContext = applicationContext;
		this.onHospitalClickedInterface = (OnHospitalClicked) applicationContext;
		this.latLng = latLng;
	}
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_nearby_hospitals, parent, false);

        // The preferred branch is looked up for whichever patient is selected when this holder is
        // created, so the highlight follows that patient.
        long preferredOrgBranchId = mDatabaseHandler.getPreferredOrgBranchId(AppUtil.getCurrentSelectedPatientId(applicationContext));

        // The branch id is turned into an organisation id, so every branch of the preferred
        // organisation is highlighted, not just the one branch.
        preferredOrgId = mDatabaseHandlerAssetHelper.getPreferredOrgId(preferredOrgBranchId);

        return new DataObjectHolder(view);
    }

	@Override
	public void onBindViewHolder(final DataObjectHolder holder, int position) {
		final OrgBranchVO hospitalVO = mDataset.get(position);
		Log.d("orgBranchId=", "" + hospitalVO.getOrgBranchId());
		Log.d("hospitalVO.getDisplayName()=", hospitalVO.getDisplayName());

		holder.tv_numbering.setText((position+1) + ".");

		holder.tvHospitalName.setText(hospitalVO.getDisplayName());
		String address = getAddress(hospitalVO);
		// Unlike the address label in the diagnostics rows, an empty address hides the label
		// rather than blanking it.
		if (!TextUtils.isEmpty(address)) {
			holder.tvHospitalLocation.setVisibility(View.VISIBLE);
			holder.tvHospitalLocation.setText(address);
		} else {
			holder.tvHospitalLocation.setVisibility(View.GONE);
		}

		markPreferred(holder, hospitalVO);

        // Listeners are set again on each bind so that a recycled holder acts on the branch it now
        // shows.
        holder.btDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDirections(hospitalVO);
            }
        });
        holder.btCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(hospitalVO);
            }
        });

		// Route text is used only when both parts are present, e.g. "3.2 km/9 mins"; otherwise the
		// straight distance is formatted as e.g. "2.50 Km".
		if (!TextUtils.isEmpty(hospitalVO.getDistance()) && !TextUtils.isEmpty(hospitalVO.getDuration())) {
			holder.tvTimeToReach.setText(hospitalVO.getDistance() + "/" + hospitalVO.getDuration());
		} else {
			holder.tvTimeToReach.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms()) + " Km");
		}
		if (getSpecialitiesCheck(hospitalVO.getOrgBranchId())){
			holder.tv_corona.setVisibility(View.VISIBLE);
		} else {
			holder.tv_corona.setVisibility(View.GONE);
		}

        setTimings(hospitalVO.getOrgBranchId(), holder.tvTimings);

        // Any speciality entry hides the multi-speciality label. With none, the label is
        // shown.
        if (getSpecialitiesList(hospitalVO.getOrgBranchId()) > 0) {
            holder.tv_multi_specaility.setVisibility(View.GONE);
        } else {
            holder.tv_multi_specaility.setVisibility(View.VISIBLE);
        }

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the label at tap time, so the caller gets whichever travel format was
                // chosen above.
                onHospitalClickedInterface.onHospitalClicked(hospitalVO.getOrgBranchId(), holder.tvTimeToReach.getText() + "");
            }
        });
    }

    /**
     * Does nothing while preferredOrgId is 0, so the row keeps the colours and tag visibility it
     * already had. Otherwise a match paints rank, name and address in "#ed615d" and shows the tag,
     * and any other organisation gets "#99000000" with the tag hidden.
     */
    private void markPreferred(DataObjectHolder holder, OrgBranchVO hospitalVO) {

        Log.d("orgId=", String.valueOf(hospitalVO.getOrgId()));
        Log.d("preferredOrgId=", String.valueOf(preferredOrgId));

        if (preferredOrgId != 0) {
            if (hospitalVO.getOrgId() == preferredOrgId) {
                holder.tv_numbering.setTextColor(Color.parseColor("#ed615d"));
                holder.tvHospitalName.setTextColor(Color.parseColor("#ed615d"));
                holder.tvHospitalLocation.setTextColor(Color.parseColor("#ed615d"));
                holder.tvPreferredHospital.setVisibility(View.VISIBLE);

            } else {
                holder.tv_numbering.setTextColor(Color.parseColor("#99000000"));
                holder.tvHospitalName.setTextColor(Color.parseColor("#99000000"));
                holder.tvHospitalLocation.setTextColor(Color.parseColor("#99000000"));
                holder.tvPreferredHospital.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts the branch's SPECIALITY entries, looking up each entry's display name along the way;
     * one lookup runs per entry on every bind.
     */
    public int getSpecialitiesList(long orgBranchId) {
        ArrayList<String> specialtiesList = new ArrayList<>();
        ArrayList<AvailabilityCapabilityVO> availabilityList = mDatabaseHandler.getOrgBranchCapabilityAvailabilityList(orgBranchId, "SPECIALITY");
        for (AvailabilityCapabilityVO AVO : availabilityList) {
            specialtiesList.add(mDatabaseHandler.getSpecialityDetails(AVO.getSpecialityId()).getDisplayName());
        }
        return specialtiesList.size();
    }

    /**
     * Builds the timing label from today's slots, looked up by the English day name from the local
     * database. The label is hidden when there are none.
     */
    private void setTimings(long orgBranchId, TextView tvTimings) {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String currentDay = sdf.format(c.getTime());
        ArrayList<AvailabilityCapabilityVO> mAvailabilityCapabilityList = mDatabaseHandler.getOrgBranchCurrentDaysTiming(orgBranchId, currentDay);
        Log.d("AVAILABILITY_CAPABILITY_LIST_SIZE", "" + mAvailabilityCapabilityList.size());
        String timings = "";
        if (mAvailabilityCapabilityList.size() != 0) {
            tvTimings.setVisibility(View.VISIBLE);
        } else {
            tvTimings.setVisibility(View.GONE);
        }
        // Several slots are listed one per line as "start - end".
        if (mAvailabilityCapabilityList.size() > 1) {
            for (AvailabilityCapabilityVO availabilityCapabilityvo : mAvailabilityCapabilityList) {
                timings += availabilityCapabilityvo.getStartTime() + " - " + availabilityCapabilityvo.getEndTime() + "\n";
            }
            tvTimings.setText(timings);
        } else {
            // Runs at most once here: with zero slots the hidden label keeps its old text, and
            // with one slot AppUtil compares the raw time strings with the current time.
            for (AvailabilityCapabilityVO availabilityCapabilityvo : mAvailabilityCapabilityList) {
                if (AppUtil.isCurrentTimeBetweenGivenTimes(availabilityCapabilityvo.getStartTime(), availabilityCapabilityvo.getEndTime())) {
                    tvTimings.setText(applicationContext.getResources().getString(R.string.open_now) + " " + applicationContext.getResources().getString(R.string.closes_at) + availabilityCapabilityvo.getEndTime());
                } else {
                    tvTimings.setText(applicationContext.getResources().getString(R.string.closed) + " " + applicationContext.getResources().getString(R.string.opens_at) + availabilityCapabilityvo.getStartTime());
                }
            }
        }
    }

    /**
     * The emergency number is tried first and the general telephone second. Each is checked
     * against the country saved under "country_short_name", defaulting to "IN". A toast appears
     * only when neither passes.
     */
    private void call(OrgBranchVO hospitalVO) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        if (AppUtil.isPhoneNumberValid(hospitalVO.getEmergencyPhoneNumber(), sharedPreferences.getString("country_short_name", "IN"))) {
            AppUtil.callNew(applicationContext, hospitalVO.getEmergencyPhoneNumber());
        } else if (AppUtil.isPhoneNumberValid(hospitalVO.getTelephone(), sharedPreferences.getString("country_short_name", "IN"))) {
            AppUtil.callNew(applicationContext, hospitalVO.getTelephone());
        } else {
            AppUtil.showToast(applicationContext, applicationContext.getString(R.string.toast_msg_no_phone_number));
        }
    }

    /**
     * Joins street and additional address with ", " only when both are present; one part alone is
     * returned as is, and neither gives "".
     */
    private String getAddress(OrgBranchVO hospitalVO) {
        String address = "";
        if (!TextUtils.isEmpty(hospitalVO.getStreetAddress())) {
            address += hospitalVO.getStreetAddress();
        }
        if (!TextUtils.isEmpty(hospitalVO.getAdditionalAddress())) {
            address += (address.isEmpty() ? "" : ", ") + hospitalVO.getAdditionalAddress();
        }
        return address;
    }

    /**
     * Returns silently when either coordinate is empty; a non-numeric value makes Double.valueOf
     * throw NumberFormatException.
     */
    public void showDirections(OrgBranchVO hospitalVO) {
        if (TextUtils.isEmpty(hospitalVO.getLatitude()) || TextUtils.isEmpty(hospitalVO.getLongitude())) {
            return;
        }
        Double lat = Double.valueOf(hospitalVO.getLatitude() != null ? hospitalVO.getLatitude() : "");
        Double lng = Double.valueOf(hospitalVO.getLongitude() != null ? hospitalVO.getLongitude() : "");
        // For example, "12.9" and "77.6" give "google.navigation:q=12.9,77.6".
        String map = "google.navigation:q=" + lat + "," + lng;
        Uri gmmIntentUri = Uri.parse(map);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When Maps is not installed nothing resolves and the tap does nothing, instead of
        // startActivity throwing.
        if (mapIntent.resolveActivity(applicationContext.getPackageManager()) != null) {
            applicationContext.startActivity(mapIntent);
        }
    }

    @Override
	public int getItemCount() {
		return mDataset.size();
	}

	public interface OnHospitalClicked {
		void onHospitalClicked(long orgBranchId, String timeToReach);
	}

	/**
	 * Returns true as soon as any SPECIALITY entry for the branch has id 81 and false otherwise;
	 * onBindViewHolder uses it to toggle tv_corona.
	 */
	public boolean getSpecialitiesCheck(long orgBranchId) {
		ArrayList<AvailabilityCapabilityVO> availabilityList = mDatabaseHandler.getOrgBranchCapabilityAvailabilityList(orgBranchId, "SPECIALITY");
		for (AvailabilityCapabilityVO AVO : availabilityList) {
			if (AVO.getSpecialityId()==81)
				return true;

		}
		return false;
	}
}
