/*
 * Shows one pharmacy branch's name, address, phone, specialities, facilities and weekly timings,
 * looked up by the "orgBranchId" Intent extra. onCreate binds the views and opens
 * mDatabaseHandler. onResume reads the Intent, loads the branch through the asset-backed handler
 * and fills every view, so the screen is rebuilt each time it resumes. The helper methods query
 * mDatabaseHandler by branch id and replace empty results with fallback strings. onClick reuses
 * the branch object and extras stored in onResume, so clicks rely on onResume having run first.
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

/*
Nearby Pharmacy Details are shown on this Activity
 */
public class NearbyPharmaciesDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvHospitalName;
    private TextView tvHospitalAddress;
    private TextView tvHospitalDistanceAndTime;
    private TextView tvHospitalPhoneNumber;
    private TextView tvSpecialities;
    private TextView tvFacilities;
    private TextView tvTimings;
    Button btnReport;
    private DatabaseHandler mDatabaseHandler;
    /**
     * Assigned in onResume and read by onClick for the phone number and coordinates.
     */
    private OrgBranchVO mOrgBranchVO;
    /**
     * These three values are copied from the launching Intent in onResume only so the report
     * button can pass them on unchanged.
     */
    LatLng currentLocation;
    long morgBranchId;
    String mhospitalDistanceAndTime;

    private void findViews() {
        tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        tvHospitalAddress = (TextView) findViewById(R.id.tv_hospital_address);
        tvHospitalDistanceAndTime = (TextView) findViewById(R.id.tv_hospital_distance);
        tvHospitalPhoneNumber = (TextView) findViewById(R.id.tv_hospital_phone_number);
        tvFacilities = (TextView) findViewById(R.id.tv_facilities);
        tvSpecialities = (TextView) findViewById(R.id.tv_specialities);
        tvTimings = (TextView) findViewById(R.id.tv_timings);
        btnReport = (Button) findViewById(R.id.bt_report_issue);
        ImageView imageViewBack = (ImageView) findViewById(R.id.imgBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();

            }
        });
    }

    /**
     * Sets the layout, installs the toolbar as the action bar with an up arrow, binds the views
     * and then creates mDatabaseHandler. All of this precedes onResume, which needs both the views
     * and the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_hospital_details);
        BaseLogAnalyticsEvents.createPageEvent(this);
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // init toolbar
        setSupportActionBar(toolbar);

        // Must come after setSupportActionBar, or getSupportActionBar would return null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findViews();

        //Initializing the Database Handler
        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; every item, including that one, still reaches the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Description : Getting the Values from the Intent Data & passing it to Views
     * Input Params : Void
     * Return : Void
     * Exception : Void
     */
    @Override
    protected void onResume() {
        super.onResume();
        //Getting the Details from the Intent
        Intent intent = getIntent();
        // If the "latlng" extra is absent this is null; it is passed to the branch lookup and
        // forwarded to the report screen as is.
        currentLocation = (LatLng) intent.getParcelableExtra("latlng");
        // A missing id reads as 0.
        morgBranchId = intent.getLongExtra("orgBranchId", 0);
        mhospitalDistanceAndTime = intent.getStringExtra("hospitalDistanceAndTime");
        // Loads the branch by id, passing the current location and the category "Medical Store" to
        // the asset-backed handler.
        mOrgBranchVO = DatabaseHandlerAssetHelper.dbInit(getApplicationContext()).getOrgBranchDetails(getApplicationContext(),
                currentLocation, intent.getLongExtra("orgBranchId", 0), "Medical Store");
        tvHospitalName.setText(mOrgBranchVO.getDisplayName());
        // Joins the two address parts with a bare comma. For example, "12 Main St" and "Block B"
        // give "12 Main St,Block B"; an empty additional part shows the street alone.
        tvHospitalAddress.setText(TextUtils.isEmpty(mOrgBranchVO.getAdditionalAddress()) ? mOrgBranchVO.getStreetAddress()
                : mOrgBranchVO.getStreetAddress() + "," + mOrgBranchVO.getAdditionalAddress());
        tvHospitalDistanceAndTime.setText(intent.getStringExtra("hospitalDistanceAndTime"));
        // Prefers the emergency number and falls back to the ordinary telephone. onClick makes the
        // same choice, so the number dialed matches the one shown.
        tvHospitalPhoneNumber.setText(!TextUtils.isEmpty(mOrgBranchVO.getEmergencyPhoneNumber()) ?
                mOrgBranchVO.getEmergencyPhoneNumber() : mOrgBranchVO.getTelephone());
        tvSpecialities.setText(getSpecialitiesList(intent.getLongExtra("orgBranchId", 0)));
        tvFacilities.setText(getFacilitiesList(intent.getLongExtra("orgBranchId", 0)));
        String timings = "";
        // Each timing row adds one line "day start-end". For example, Monday, 09:00 and 21:00 give
        // "Monday 09:00-21:00" followed by a newline.
        for (AvailabilityCapabilityVO availabilityCapabilityVO : getBranchTimings(intent.getLongExtra("orgBranchId", 0))) {
            String dayOfWeek = availabilityCapabilityVO.getDayOfWeek();
            String startTime = availabilityCapabilityVO.getStartTime();
            String endTime = availabilityCapabilityVO.getEndTime();
            timings += dayOfWeek + " " + startTime + "-" + endTime + "\n";
        }
        // No rows leave timings empty, so the "no timings" string is shown instead.
        tvTimings.setText(TextUtils.isEmpty(timings) ? getString(R.string.no_timings_found) : timings);

        // The listeners are set after mOrgBranchVO is loaded above, and onClick reads that object.
        tvHospitalDistanceAndTime.setOnClickListener(this);
        tvHospitalPhoneNumber.setOnClickListener(this);
        btnReport.setOnClickListener(this);
    }

    /**
     * Description : Getting the list of Specialities & adding it to the Array List then joining it & returning the value of string
     * Input Params : orgBranchId
     * Return : String
     * Exception : Void
     */
    public String getSpecialitiesList(long orgBranchId) {
        // Rows of type "SPECIALITY" are fetched for the branch. Each row's speciality id is then
        // resolved to its display name with one more lookup.
        ArrayList<AvailabilityCapabilityVO> availabilityCapabilityList = mDatabaseHandler.getOrgBranchCapabilityAvailabilityList
                (orgBranchId, "SPECIALITY");
        ArrayList<String> specialityList = new ArrayList<>();
        for (AvailabilityCapabilityVO availabilityCapabilityVO : availabilityCapabilityList) {
            specialityList.add(mDatabaseHandler.getSpecialityDetails(availabilityCapabilityVO.getSpecialityId()).getDisplayName());
        }
        // Names are joined with a comma and no space. For example, "Cardiology" and "Dermatology"
        // give "Cardiology,Dermatology"; an empty list gives the "no specialities" string.
        String result = specialityList.size() > 0 ? (TextUtils.join(",", specialityList))
                : getString(R.string.no_specialities_found);
        return result;
    }

    /**
     * Description : Getting the list of Facilities & adding it to the Array List then joining it & returning the value of string
     * Input Params : orgBranchId
     * Return : String
     * Exception : Void
     */
    public String getFacilitiesList(long orgBranchId) {
        // Same steps as getSpecialitiesList, but for rows of type "FACILITY", with each facility
        // id resolved to a name.
        ArrayList<AvailabilityCapabilityVO> availabilityCapabilityList = mDatabaseHandler.getOrgBranchCapabilityAvailabilityList
                (orgBranchId, "FACILITY");
        ArrayList<String> facilityList = new ArrayList<>();
        for (AvailabilityCapabilityVO availabilityCapabilityVO : availabilityCapabilityList) {
            facilityList.add(mDatabaseHandler.getFacilityDetails(availabilityCapabilityVO.getFacilityId()).getDisplayName());
        }
        // Joined with a bare comma, or the "no facilities" string when there are no rows.
        String result = facilityList.size() > 0 ?
                (TextUtils.join(",", facilityList)) : getString(R.string.no_facilities_found);
        return result;

    }

    /*
      Description : Getting the Branch Timings as an Array List of of Availability Capability
      Input Params : orgBranchId
      Return : ArrayList of AvailabilityCapabilityVO
      Exception : Void
     */
    public ArrayList<AvailabilityCapabilityVO> getBranchTimings(long orgBranchId) {
        // Returns the handler's weekly rows directly; onResume formats them.
        return mDatabaseHandler.getOrgBranchWeeklyTimings(orgBranchId);
    }

    /**
     * Description : Calling the methods according to its views Ids
     * Input Params : View
     * Return : Void
     * Exception : Void
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hospital_phone_number:
                // Dials the same number chosen for display in onResume.
                AppUtil.callNew(this,!TextUtils.isEmpty(mOrgBranchVO.getEmergencyPhoneNumber()) ?
                        mOrgBranchVO.getEmergencyPhoneNumber() : mOrgBranchVO.getTelephone());
                break;
            case R.id.tv_hospital_distance:
                // Opens directions to the branch's stored coordinates, not to the caller's
                // location.
                AppUtil.showDirections(getApplicationContext(), mOrgBranchVO.getLatitude()
                        , mOrgBranchVO.getLongitude());
                break;
            case R.id.bt_report_issue:
                Log.d("Report Issue::::"," Clicked:::Pharmacies");
                // Hands the report screen the values saved in onResume, plus tab position 3 and
                // the org type "Medical Store".
                Intent reportIssueIntent = new Intent(NearbyPharmaciesDetailsActivity.this, ReportIssueActivity.class);
                reportIssueIntent.putExtra("orgBranchId", morgBranchId);
                reportIssueIntent.putExtra("latlng", currentLocation);
                reportIssueIntent.putExtra("tab_position", 3);
                reportIssueIntent.putExtra("orgType","Medical Store");
                reportIssueIntent.putExtra("hospitalDistanceAndTime", mhospitalDistanceAndTime);
                startActivity(reportIssueIntent);


                break;

        }
    }
}
