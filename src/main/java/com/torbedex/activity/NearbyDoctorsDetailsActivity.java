/*
 * Shows the details of one clinic branch chosen on an earlier screen: its name, address, distance
 * and time text, phone number, specialities, facilities and weekly timings. onCreate inflates the
 * layout, finds the views and opens DatabaseHandler. onResume reads the launching intent, loads
 * the branch from the asset database with the "Clinic" type, fills every view, and only then
 * registers the click listeners. onClick relies on the fields set in onResume: it dials the shown
 * number, opens directions to the branch's coordinates, or starts ReportIssueActivity with the
 * same extras this screen received.
 */
package com.torbedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.com.g1health.activities.ReportIssueActivity;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.maps.model.LatLng;
import com.torbedex.R;
import com.torbedex.VO.AvailabilityCapabilityVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;

import java.util.ArrayList;

public class NearbyDoctorsDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvHospitalName, tvHospitalAddress, tvHospitalDistanceAndTime, tvHospitalPhoneNumber, tvFacilities, tvSpecialities, tvTimings;
    private OrgBranchVO mOrgBranchVO;
    private DatabaseHandler mDatabaseHandler;
    private Button btnReport;
    /**
     * These three fields are filled from the launching intent in onResume and forwarded unchanged
     * when the report button starts ReportIssueActivity.
     */
    LatLng currentLocation;
    long morgBranchId;
    String mhospitalDistanceAndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_hospital_details);
        BaseLogAnalyticsEvents.createPageEvent(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Views must be found here, because onResume, which always runs after onCreate, writes to
        // them straight away.
        findViews();
        // onResume calls getSpecialitiesList, getFacilitiesList and getBranchTimings, which all
        // need this handler to be set first.
        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
    }

    private void findViews() {
        tvHospitalName = findViewById(R.id.tv_hospital_name);
        tvHospitalAddress = findViewById(R.id.tv_hospital_address);
        tvHospitalDistanceAndTime = findViewById(R.id.tv_hospital_distance);
        tvHospitalPhoneNumber = findViewById(R.id.tv_hospital_phone_number);
        tvFacilities = findViewById(R.id.tv_facilities);
        tvSpecialities = findViewById(R.id.tv_specialities);
        tvTimings = findViewById(R.id.tv_timings);
        btnReport = findViewById(R.id.bt_report_issue);
    }

    @Override
    protected void onResume() {
        // Everything is reloaded and rebound on each resume, so returning from a call, the map or
        // the report screen shows fresh data. A missing orgBranchId extra reads as 0.
        super.onResume();
        Intent searchActivityIntent = getIntent();
        currentLocation = searchActivityIntent.getParcelableExtra("latlng");
        morgBranchId = searchActivityIntent.getLongExtra("orgBranchId", 0);
        mhospitalDistanceAndTime = searchActivityIntent.getStringExtra("hospitalDistanceAndTime");
        DatabaseHandlerAssetHelper databaseHandlerAssetHelper = DatabaseHandlerAssetHelper.dbInit(getApplicationContext());
        // The branch is looked up by id and current location with the type "Clinic", the same type
        // string later sent with the report intent.
        mOrgBranchVO = databaseHandlerAssetHelper.getOrgBranchDetails(getApplicationContext(), currentLocation,
                searchActivityIntent.getLongExtra("orgBranchId", 0), "Clinic");
        tvHospitalName.setText(mOrgBranchVO.getDisplayName());
        // The two address parts are joined by a bare comma, e.g. "12 Main St,Block B"; a street
        // with no additional address shows alone.
        tvHospitalAddress.setText(TextUtils.isEmpty(mOrgBranchVO.getAdditionalAddress()) ? mOrgBranchVO.getStreetAddress()
                : mOrgBranchVO.getStreetAddress() + "," + mOrgBranchVO.getAdditionalAddress());
        // The distance and time text is shown exactly as the caller passed it; nothing is computed
        // here.
        tvHospitalDistanceAndTime.setText(searchActivityIntent.getStringExtra("hospitalDistanceAndTime"));
        // The emergency number wins when present; onClick applies the same choice, so the dialed
        // number matches the one shown.
        if (!TextUtils.isEmpty(mOrgBranchVO.getEmergencyPhoneNumber())) {
            tvHospitalPhoneNumber.setText(mOrgBranchVO.getEmergencyPhoneNumber());
        } else {
            tvHospitalPhoneNumber.setText(mOrgBranchVO.getTelephone());
        }
        tvSpecialities.setText(getSpecialitiesList(searchActivityIntent.getLongExtra("orgBranchId", 0)));
        tvFacilities.setText(getFacilitiesList(searchActivityIntent.getLongExtra("orgBranchId", 0)));
        ArrayList<AvailabilityCapabilityVO> timings = getBranchTimings(searchActivityIntent.getLongExtra("orgBranchId", 0));
        // Each timing row adds one line. For example, day "Mon", start "09:00" and end "17:00" add
        // "Mon 09:00-17:00" and a newline. With no rows the string stays empty, and the no-timings
        // text is shown instead.
        String timingsArray = "";
        for (AvailabilityCapabilityVO capabilityVO : timings) {
            timingsArray = timingsArray + capabilityVO.getDayOfWeek() + " " + capabilityVO.getStartTime() + "-" + capabilityVO.getEndTime() + "\n";
        }
        tvTimings.setText(timingsArray.isEmpty() ? getString(R.string.no_timings_found) : timingsArray);
        tvHospitalDistanceAndTime.setOnClickListener(this);
        tvHospitalPhoneNumber.setOnClickListener(this);
        btnReport.setOnClickListener(this);
    }

    /**
     * Loads the branch's capability rows tagged "SPECIALITY" and looks up each one's display name
     * with a separate query. The names are joined by a bare comma, for example "Cardiology,ENT".
     * With no rows the no-specialities text is returned.
     */
    public String getSpecialitiesList(long orgbranchId) {
        ArrayList<AvailabilityCapabilityVO> specialitiesList = mDatabaseHandler.getOrgBranchCapabilityAvailabilityList(orgbranchId, "SPECIALITY");
        ArrayList<String> arraylist = new ArrayList<>();
        for (AvailabilityCapabilityVO capabilityVO : specialitiesList) {
            arraylist.add(mDatabaseHandler.getSpecialityDetails(capabilityVO.getSpecialityId()).getDisplayName());
        }
        return arraylist.size() > 0 ? (TextUtils.join(",", arraylist)) : getString(R.string.no_specialities_found);
    }

    /**
     * Works like getSpecialitiesList, but uses rows tagged "FACILITY" and the facility lookup, and
     * falls back to the no-facilities text when there are none.
     */
    public String getFacilitiesList(long orgbranchId) {
        ArrayList<AvailabilityCapabilityVO> facilityList = mDatabaseHandler.getOrgBranchCapabilityAvailabilityList(orgbranchId, "FACILITY");
        ArrayList<String> arrayList = new ArrayList<>();
        for (AvailabilityCapabilityVO capabilityVO : facilityList) {
            arrayList.add(mDatabaseHandler.getFacilityDetails(capabilityVO.getFacilityId()).getDisplayName());
        }
        return arrayList.size() > 0 ? (TextUtils.join(",", arrayList)) : getString(R.string.no_facilities_found);
    }

    /**
     * Returns the weekly timing rows in the order the handler gives them; onResume turns them into
     * one line per row.
     */
    public ArrayList<AvailabilityCapabilityVO> getBranchTimings(long orgbranchId) {
        return mDatabaseHandler.getOrgBranchWeeklyTimings(orgbranchId);
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered at the end of onResume reach this switch.
        switch (v.getId()) {
            case R.id.tv_hospital_phone_number: {
                if (!TextUtils.isEmpty(mOrgBranchVO.getEmergencyPhoneNumber())) {
                    AppUtil.callNew(this, mOrgBranchVO.getEmergencyPhoneNumber());
                } else {
                    AppUtil.callNew(this, mOrgBranchVO.getTelephone());
                }
                break;
            }
            case R.id.tv_hospital_distance: {
                // Directions go to the branch's stored coordinates, not to currentLocation.
                AppUtil.showDirections(getApplicationContext(), mOrgBranchVO.getLatitude(), mOrgBranchVO.getLongitude());//shows the direction
                break;
            }
            case R.id.bt_report_issue: {
                Log.d("Report Issue::::", " Clicked:::Hospital");
                Intent intent = new Intent(this, ReportIssueActivity.class);
                intent.putExtra("orgBranchId", morgBranchId);
                // The report screen receives tab position 1 and the fixed "Clinic" type, along
                // with the id, location and distance text this screen was opened with.
                intent.putExtra("tab_position", 1);
                intent.putExtra("latlng", currentLocation);
                intent.putExtra("orgType", "Clinic");
                intent.putExtra("hospitalDistanceAndTime", mhospitalDistanceAndTime);
                startActivity(intent);
                break;
            }
        }
    }
}
