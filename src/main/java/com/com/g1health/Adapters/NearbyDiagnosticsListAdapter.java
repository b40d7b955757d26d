/*
 * Binds a list of nearby diagnostic branches into RecyclerView rows. Each row shows its rank,
 * name, joined address, today's opening hours, travel distance or time, and a badge driven by one
 * speciality id. Every bind also runs two local database queries through DatabaseHandler: one for
 * today's timing slots and one for the branch's speciality entries. The row buttons open the
 * dialer or Google Maps navigation. A tap on the row reports the branch id and the travel text on
 * screen to the hosting activity through OnDiagnosticClicked.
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

public class NearbyDiagnosticsListAdapter extends RecyclerView.Adapter<NearbyDiagnosticsListAdapter.DataObjectHolder> {
	/**
	 * Read by position in onBindViewHolder and sized by getItemCount, so it must not be null when
	 * the list is laid out.
	 */
	private List<OrgBranchVO> mDataset;
	private final LatLng latLng;
	private Activity applicationContext;
	/**
	 * Same object as applicationContext, cast in the constructor; each row tap is delivered here.
	 */
	private OnDiagnosticClicked onDiagnosticClicked;

	/**
	 * Swaps the backing list without notifying the adapter, so the caller must request a redraw
	 * for the new rows to appear.
	 */
	public void setmDataset(List<OrgBranchVO> mDataset) {
		this.mDataset = mDataset;
	}

	/**
	 * Looks up the row's child views once per inflated row, so binds reuse them; the ids belong to
	 * adapter_nearby_hospitals, the layout both adapters inflate.
	 */
	public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView tvHospitalName;
		TextView tvHospitalLocation,tv_corona;
        private ImageView btDirections;
        private ImageView btCall;
        TextView tvTimeToReach;
        final TextView tvTimings;
		private final LinearLayout rootLayout;
		private final TextView tv_numbering;

		public DataObjectHolder(View itemView) {
			super(itemView);
			tvHospitalLocation = (TextView) itemView.findViewById(R.id.tv_hospital_location);
			tvHospitalName = (TextView) itemView.findViewById(R.id.tv_hospital_name);
            btDirections = (ImageView) itemView.findViewById(R.id.bt_directions);
            btCall = (ImageView) itemView.findViewById(R.id.bt_call);
            tvTimeToReach = (TextView) itemView.findViewById(R.id.tv_time_to_reach);
			tvTimings = (TextView) itemView.findViewById(R.id.tv_timings);
			rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
			tv_numbering=(TextView)itemView.findViewById(R.id.tv_numbering);
			tv_corona=(TextView)itemView.findViewById(R.id.tv_corona);
		}

		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * The activity must implement OnDiagnosticClicked, or the cast below throws ClassCastException
	 * while the adapter is being built.
	 */
	public NearbyDiagnosticsListAdapter(Activity applicationContext, List<OrgBranchVO> mDataset, LatLng latLng) {
		AppVolley.getRequestQueue();
		this.mDataset = mDataset;
		this.applicationContext = applicationContext;
		this.latLng = latLng;
		this.onDiagnosticClicked= (OnDiagnosticClicked) applicationContext;
	}

	/**
	 * Receives the branch id and the travel label exactly as shown, either "distance/duration" or
	 * "N.NN Km".
	 */
	public interface OnDiagnosticClicked {
		void onDiagnosticClicked(long orgBranchId, String timeToReach);
	}

	@Override
	public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_nearby_hospitals, parent, false);
		return new DataObjectHolder(view);
	}

	@Override
	public void onBindViewHolder(final DataObjectHolder holder, int position) {
		final OrgBranchVO hospitalVO = mDataset.get(position);
		Log.d("orgBranchId=", "" + hospitalVO.getOrgBranchId());
		Log.d("hospitalVO.getDisplayName()=", hospitalVO.getDisplayName());
		Log.d("hospitalVO.getLatitude()=", hospitalVO.getLatitude());
		Log.d("hospitalVO.getLongitude()=", hospitalVO.getLongitude());
		// Rank is one-based: position 0 shows "1.", position 4 shows "5.".
		holder.tv_numbering.setText((position+1) + ".");
		holder.tvHospitalName.setText(hospitalVO.getDisplayName());
		String address = getAddress(hospitalVO);
		// An empty address clears the label.
		if (!TextUtils.isEmpty(address)) {
			holder.tvHospitalLocation.setText(address);
		} else {
			holder.tvHospitalLocation.setText("");
		}

		// Runs a database query on every bind, including rebinds of recycled rows.
		setTimings(hospitalVO.getOrgBranchId(), holder.tvTimings);

		// Listeners are set again on each bind so that a recycled holder acts on the branch it now
		// shows, not the one it showed before.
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

		// Route text is used only when both parts are present, e.g. "3.2 km" and "9 mins" give
		// "3.2 km/9 mins"; otherwise the straight distance is formatted by CommonUtils, e.g. "2.50
		// Km".
		if (!TextUtils.isEmpty(hospitalVO.getDistance()) && !TextUtils.isEmpty(hospitalVO.getDuration())) {
			holder.tvTimeToReach.setText(hospitalVO.getDistance() + "/" + hospitalVO.getDuration());
		} else {
			holder.tvTimeToReach.setText(CommonUtils.getTwoDigitDecimalValue(hospitalVO.getDistanceInKms()) + " Km");
		}
		// Visibility is set in both branches so a recycled row never keeps the badge from an
		// earlier branch.
		if (getSpecialitiesCheck(hospitalVO.getOrgBranchId())){
			holder.tv_corona.setVisibility(View.VISIBLE);
		} else {
			holder.tv_corona.setVisibility(View.GONE);
		}

		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the label at tap time, so the caller gets whichever travel format was
				// chosen above.
				onDiagnosticClicked.onDiagnosticClicked(hospitalVO.getOrgBranchId(), holder.tvTimeToReach.getText() + "");
			}
		});

	}
    /**
     * Builds the timing label from today's slots in the local database. Exactly one slot gives an
     * open or closed message; zero or several slots give a plain list.
     */
    private void setTimings(long orgBranchId, TextView tvTimings) {
        final Calendar c = Calendar.getInstance();
        // Locale.ENGLISH keeps the day name, e.g. "Monday", independent of the device language,
        // matching the day key passed to the query.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String currentDay = sdf.format(c.getTime());
        ArrayList<AvailabilityCapabilityVO> mAvailabilityCapabilityList = DatabaseHandler.dbInit(applicationContext).getOrgBranchCurrentDaysTiming(orgBranchId, currentDay);
        Log.d("AVAILABILITY_CAPABILITY_LIST_DIAGNOSTIC", "" + mAvailabilityCapabilityList.size());
        String timings = "";
        // With a single slot the status message can name one closing or opening time.
        if (mAvailabilityCapabilityList.size() == 1) {
            for (AvailabilityCapabilityVO availabilityCapabilityvo : mAvailabilityCapabilityList) {
                SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                // A slot that fails to parse is logged and clears the label.
                try {
                    // Both times are parsed with only hour, minute and AM/PM, so the millis carry
                    // a time of day on the epoch date; the open/closed check is left to AppUtil.
                    Date date1 = inputFormat.parse(availabilityCapabilityvo.getStartTime());//hh:mm a
                    Date date2 = inputFormat.parse(availabilityCapabilityvo.getEndTime());
                    long startTime = date1.getTime();
                    long endTIme = date2.getTime();
                    if (AppUtil.isCurrentTimeBetweenGivenTime(startTime, endTIme)) {
                        tvTimings.setText(applicationContext.getResources().getString(R.string.open_now) + " " + applicationContext.getResources().getString(R.string.closes_at) + " " + availabilityCapabilityvo.getEndTime());
                    } else {
                        tvTimings.setText(applicationContext.getResources().getString(R.string.closed) + " " + applicationContext.getResources().getString(R.string.opens_at) + " " + availabilityCapabilityvo.getStartTime());
                    }
                } catch (ParseException e) {
                    tvTimings.setText("");
                    Log.d("exc", e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            // Zero slots leave timings empty and blank the label; several slots give one "start -
            // end" line each, e.g. "09:00 AM - 01:00 PM\n05:00 PM - 09:00 PM\n".
            for (AvailabilityCapabilityVO availabilityCapabilityvo : mAvailabilityCapabilityList) {
                timings += availabilityCapabilityvo.getStartTime() + " - " + availabilityCapabilityvo.getEndTime() + "\n";
            }
            tvTimings.setText(timings);
        }
    }

    /**
     * The emergency number is tried first and the general telephone second. Each is checked
     * against the country code saved under "country_short_name", defaulting to "IN". A toast
     * appears only when neither number passes.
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
     * Joins street and additional address with ", " only when both are present: "12 Main St" and
     * "Block B" give "12 Main St, Block B", one part alone is returned as is, and neither gives
     * "".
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
        // For example, latitude "12.9" and longitude "77.6" give "google.navigation:q=12.9,77.6".
        String map = "google.navigation:q=" + lat + "," + lng;
        Uri gmmIntentUri = Uri.parse(map);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Limits the intent to the Google Maps app, so no other navigation app is offered.
        mapIntent.setPackage("com.google.android.apps.maps");
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When Maps is not installed nothing resolves and the tap does nothing, instead of
        // startActivity throwing ActivityNotFoundException.
        if (mapIntent.resolveActivity(applicationContext.getPackageManager()) != null) {
            applicationContext.startActivity(mapIntent);
        }
    }

    @Override
	public int getItemCount() {
		return mDataset.size();
	}
	/**
	 * Returns true as soon as any SPECIALITY entry for the branch has id 81 and false when none
	 * does, including when the branch has no entries; onBindViewHolder uses it to toggle
	 * tv_corona.
	 */
	public boolean getSpecialitiesCheck(long orgBranchId) {
		ArrayList<AvailabilityCapabilityVO> availabilityList = DatabaseHandler.dbInit(applicationContext).getOrgBranchCapabilityAvailabilityList(orgBranchId, "SPECIALITY");
		for (AvailabilityCapabilityVO AVO : availabilityList) {
			if (AVO.getSpecialityId()==81)
				return true;

		}
		return false;
	}
}
