/*
 * Shows the details of one blood bank branch and offers directions, a phone call and an issue
 * report for it. onCreate inflates the layout, sets up the toolbar, binds the views and opens the
 * DatabaseHandler. onResume reads the intent extras, loads the branch record through
 * DatabaseHandlerAssetHelper with the "Blood Bank" type, and fills the views from that record and
 * from lists queried through DatabaseHandler. onClick uses the branch record and the extras kept
 * in fields, so it relies on onResume having run first.
 */
package com.com.g1health.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.maps.model.LatLng;
import com.torbedex.VO.AvailabilityCapabilityVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;

import java.util.ArrayList;

public class NearbyBloodBankDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    Button btnReport;
    /**
     * Copied from the launching intent in onResume and forwarded unchanged to the report screen,
     * together with currentLocation and mhospitalDistanceAndTime.
     */
    long morgBranchId;
    String mhospitalDistanceAndTime;
    LatLng currentLocation;
    private TextView tvHospitalName, tvHospitalAddress, tvHospitalDistanceAndTime, tvHospitalPhoneNumber,
            tvFacilities, tvSpecialities, tvTimings;
    /**
     * Loaded on every onResume; onClick reads its coordinates and phone numbers, so clicks only
     * work once it is set.
     */
    private OrgBranchVO mOrgBranchVO;
    /**
     * Opened in onCreate; the list helpers below dereference it, so they must not be called before
     * onCreate finishes.
     */
    private DatabaseHandler mDatabaseHandler;

    /**
     * Binds the views from the layout set in onCreate, so it only works after setContentView.
     */
    private void findViews() {
        tvHospitalName = findViewById(R.id.tv_hospital_name);
        tvHospitalAddress = findViewById(R.id.tv_hospital_address);
        tvHospitalDistanceAndTime = findViewById(R.id.tv_hospital_distance);
        tvHospitalPhoneNumber = findViewById(R.id.tv_hospital_phone_number);
        tvFacilities = findViewById(R.id.tv_facilities);
        tvSpecialities = findViewById(R.id.tv_specialities);
        tvTimings = findViewById(R.id.tv_timings);
        btnReport = findViewById(R.id.bt_report_issue);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the normal back handling and then finishes the activity explicitly.
                onBackPressed();
                finish();
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_hospital_details);
        BaseLogAnalyticsEvents.createPageEvent(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findViews();
        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen; the event still goes on to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Rebuilds the whole screen each time the activity returns to the foreground, from the same
     * launching intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        currentLocation = intent.getParcelableExtra("latlng");
        // A missing "orgBranchId" extra reads as 0, and that 0 is then used for every lookup
        // below.
        morgBranchId = intent.getLongExtra("orgBranchId", 0);
        mhospitalDistanceAndTime = intent.getStringExtra("hospitalDistanceAndTime");
        String timings = "";
        // The type string "Blood Bank" is passed along with the current location and the branch
        // id.
        mOrgBranchVO = DatabaseHandlerAssetHelper.dbInit(getApplicationContext()).
                getOrgBranchDetails(getApplicationContext(), currentLocation, intent.getLongExtra("orgBranchId", 0), "Blood Bank");
        tvHospitalName.setText(mOrgBranchVO.getDisplayName());
        // The street address alone is shown, or it is joined to the additional address with a bare
        // comma, e.g. "12 Main St" and "Block B" give "12 Main St,Block B".
        tvHospitalAddress.setText(TextUtils.isEmpty(mOrgBranchVO.getAdditionalAddress()) ? mOrgBranchVO.getStreetAddress() :
                mOrgBranchVO.getStreetAddress() + "," + mOrgBranchVO.getAdditionalAddress());
        tvHospitalDistanceAndTime.setText(intent.getStringExtra("hospitalDistanceAndTime"));
        // The emergency number is preferred and the ordinary telephone is the fallback; onClick
        // dials by the same rule.
        tvHospitalPhoneNumber.setText(TextUtils.isEmpty(mOrgBranchVO.getEmergencyPhoneNumber()) ? mOrgBranchVO.getTelephone() : mOrgBranchVO.getEmergencyPhoneNumber());
        tvSpecialities.setText(getSpecialitiesList(intent.getLongExtra("orgBranchId", 0)));
        tvFacilities.setText(getFacilitiesList(intent.getLongExtra("orgBranchId", 0)));
        ArrayList<AvailabilityCapabilityVO> availabilityCapabilityVOS = getBranchTimings(intent.getLongExtra("orgBranchId", 0));
        // Adds one line per weekly timing record: a record with Mon, 09:00 and 17:00 adds "Mon
        // 09:00-17:00" and a newline.
        for (AvailabilityCapabilityVO availabilityCapabilityVO : availabilityCapabilityVOS) {
            timings = timings + availabilityCapabilityVO.getDayOfWeek() + " " + availabilityCapabilityVO.getStartTime() + "-" + availabilityCapabilityVO.getEndTime() + "\n";
        }
        // No timing records leave the string empty, so a placeholder text is shown instead.
        tvTimings.setText(timings.isEmpty() ? getString(R.string.no_timings_found) : timings);
        // Listeners are attached only after mOrgBranchVO is loaded, since onClick reads it.
        tvHospitalDistanceAndTime.setOnClickListener(this);
        tvHospitalPhoneNumber.setOnClickListener(this);
        btnReport.setOnClickListener(this);
    }

    /**
     * Fetches the branch's capability rows tagged "SPECIALITY", looks up each row's speciality
     * name, and joins the names with commas and no spaces, e.g. "Cardiology,Oncology"; with no
     * rows it returns a placeholder string.
     */
    public String getSpecialitiesList(long orgBranchId) {
        ArrayList<AvailabilityCapabilityVO> specialityVOList = mDatabaseHandler.getOrgBranchCapabilityAvailabilityList(orgBranchId, "SPECIALITY");
        ArrayList<String> specialityList = new ArrayList<>();
        for (AvailabilityCapabilityVO availabilityCapabilityVO : specialityVOList) {
            specialityList.add(mDatabaseHandler.getSpecialityDetails(availabilityCapabilityVO.getSpecialityId()).getDisplayName());
        }
        return specialityList.size() > 0 ? TextUtils.join(",", specialityList) : getString(R.string.no_specialities_found);
    }

    /**
     * Same steps as getSpecialitiesList but for rows tagged "FACILITY", resolving each row's
     * facility id to its name.
     */
    public String getFacilitiesList(long orgBranchId) {
        ArrayList<AvailabilityCapabilityVO> facilityVOList = mDatabaseHandler.getOrgBranchCapabilityAvailabilityList(orgBranchId, "FACILITY");
        ArrayList<String> facilityList = new ArrayList<>();
        for (AvailabilityCapabilityVO availabilityCapabilityVO : facilityVOList) {
            facilityList.add(mDatabaseHandler.getFacilityDetails(availabilityCapabilityVO.getFacilityId()).getDisplayName());
        }
        return facilityList.size() > 0 ? TextUtils.join(",", facilityList) : getString(R.string.no_facilities_found);
    }

    /**
     * Returns the weekly timing records that onResume turns into the timings text.
     */
    public ArrayList<AvailabilityCapabilityVO> getBranchTimings(long orgBranchId) {
        return mDatabaseHandler.getOrgBranchWeeklyTimings(orgBranchId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hospital_distance:
                // Directions lead to the branch's stored coordinates, not to currentLocation.
                AppUtil.showDirections(getApplicationContext(), mOrgBranchVO.getLatitude(), mOrgBranchVO.getLongitude());
                break;
            case R.id.tv_hospital_phone_number:
                AppUtil.callNew(this, TextUtils.isEmpty(mOrgBranchVO.getEmergencyPhoneNumber()) ? mOrgBranchVO.getTelephone() : mOrgBranchVO.getEmergencyPhoneNumber());
                break;
            case R.id.bt_report_issue:
                Log.d("Report Issue::::", " Clicked:::Blood bank");
                // Forwards the branch id, location, distance text and "Blood Bank" type so the
                // report screen knows which branch is meant; tab_position is sent as 2.
                Intent intent = new Intent(this, ReportIssueActivity.class);
                intent.putExtra("orgBranchId", morgBranchId);
                intent.putExtra("latlng", currentLocation);
                intent.putExtra("orgType", "Blood Bank");
                intent.putExtra("tab_position", 2);
                intent.putExtra("hospitalDistanceAndTime", mhospitalDistanceAndTime);
                startActivity(intent);
                break;
        }
    }
}
