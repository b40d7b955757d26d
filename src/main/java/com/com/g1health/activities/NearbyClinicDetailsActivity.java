/*
 * Shows the details of one clinic branch and offers directions, a phone call and an issue report
 * for it. onCreate sets up the layout, toolbar, views and DatabaseHandler. onResume reads the
 * launching intent's extras, loads the branch through DatabaseHandlerAssetHelper with the "Clinic"
 * type, and fills the name, address, distance, phone, specialities, facilities and weekly timings.
 * onClick acts on the record and extras that onResume saved in fields, so it depends on onResume
 * having run.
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

public class NearbyClinicDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    Button btnReport;
    /**
     * Set from the intent in onResume and passed on to the report screen together with the
     * location and distance text.
     */
    long morgBranchId;
    String mhospitalDistanceAndTime;
    LatLng currentLocation;
    private TextView tvHospitalName, tvHospitalAddress, tvHospitalDistanceAndTime, tvHospitalPhoneNumber,
            tvFacilities, tvSpecialities, tvTimings;
    /**
     * Reloaded on every onResume; onClick reads its coordinates and phone numbers.
     */
    private OrgBranchVO mOrgBranchVO;
    /**
     * Created in onCreate; the specialities, facilities and timings helpers dereference it.
     */
    private DatabaseHandler mDatabaseHandler;

    /**
     * Must run after setContentView, because the ids are looked up in the inflated layout.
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
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findViews();
        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes this screen, and the event still reaches the superclass.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Repopulates every view each time the screen comes to the foreground, using the launching
     * intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        currentLocation = intent.getParcelableExtra("latlng");
        // An absent "orgBranchId" extra becomes 0, and that 0 is used for all the lookups below.
        morgBranchId = intent.getLongExtra("orgBranchId", 0);
        mhospitalDistanceAndTime = intent.getStringExtra("hospitalDistanceAndTime");
        String timings = "";
        // The "Clinic" type string is passed with the location and branch id to select the record.
        mOrgBranchVO = DatabaseHandlerAssetHelper.dbInit(getApplicationContext()).
                getOrgBranchDetails(getApplicationContext(), currentLocation, intent.getLongExtra("orgBranchId", 0), "Clinic");
        tvHospitalName.setText(mOrgBranchVO.getDisplayName());
        // With an additional address, the two parts are joined by a comma without a space, e.g. "5
        // Park Rd,Floor 2"; otherwise only the street address is shown.
        tvHospitalAddress.setText(TextUtils.isEmpty(mOrgBranchVO.getAdditionalAddress()) ? mOrgBranchVO.getStreetAddress() :
                mOrgBranchVO.getStreetAddress() + "," + mOrgBranchVO.getAdditionalAddress());
        tvHospitalDistanceAndTime.setText(intent.getStringExtra("hospitalDistanceAndTime"));
        // The emergency number wins when non-empty, otherwise the telephone is shown; onClick
        // dials by the same rule.
        tvHospitalPhoneNumber.setText(TextUtils.isEmpty(mOrgBranchVO.getEmergencyPhoneNumber()) ? mOrgBranchVO.getTelephone() : mOrgBranchVO.getEmergencyPhoneNumber());
        tvSpecialities.setText(getSpecialitiesList(intent.getLongExtra("orgBranchId", 0)));
        tvFacilities.setText(getFacilitiesList(intent.getLongExtra("orgBranchId", 0)));
        ArrayList<AvailabilityCapabilityVO> availabilityCapabilityVOS = getBranchTimings(intent.getLongExtra("orgBranchId", 0));
        // Each timing record adds a line of day, start and end, e.g. "Tue 10:00-18:00" followed by
        // a newline.
        for (AvailabilityCapabilityVO availabilityCapabilityVO : availabilityCapabilityVOS) {
            timings = timings + availabilityCapabilityVO.getDayOfWeek() + " " + availabilityCapabilityVO.getStartTime() + "-" + availabilityCapabilityVO.getEndTime() + "\n";
        }
        // An empty string means no timing records, so the placeholder text is shown.
        tvTimings.setText(timings.isEmpty() ? getString(R.string.no_timings_found) : timings);
        // Listeners are set after mOrgBranchVO is loaded, since onClick reads it.
        tvHospitalDistanceAndTime.setOnClickListener(this);
        tvHospitalPhoneNumber.setOnClickListener(this);
        btnReport.setOnClickListener(this);
    }

    /**
     * Looks up the rows tagged "SPECIALITY" for the branch, resolves each speciality id to its
     * display name, and joins the names with bare commas; with zero rows it returns a placeholder
     * string.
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
     * Same steps as getSpecialitiesList, for rows tagged "FACILITY" and resolved by facility id.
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
     * Returns the weekly timing records that onResume formats one line each.
     */
    public ArrayList<AvailabilityCapabilityVO> getBranchTimings(long orgBranchId) {
        return mDatabaseHandler.getOrgBranchWeeklyTimings(orgBranchId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hospital_distance:
                // Directions target the branch's own coordinates, not currentLocation.
                AppUtil.showDirections(getApplicationContext(), mOrgBranchVO.getLatitude(), mOrgBranchVO.getLongitude());
                break;
            case R.id.tv_hospital_phone_number:
                AppUtil.callNew(this, TextUtils.isEmpty(mOrgBranchVO.getEmergencyPhoneNumber()) ? mOrgBranchVO.getTelephone() : mOrgBranchVO.getEmergencyPhoneNumber());
                break;
            case R.id.bt_report_issue:
                Log.d("Report Issue::::", " Clicked:::Diagnostic");
                // Sends the branch id, location, distance text and "Clinic" type so the report
                // screen can identify the branch; tab_position is 6.
                Intent intent = new Intent(this, ReportIssueActivity.class);
                intent.putExtra("orgBranchId", morgBranchId);
                intent.putExtra("latlng", currentLocation);
                intent.putExtra("orgType", "Clinic");
                intent.putExtra("tab_position", 6);
                intent.putExtra("hospitalDistanceAndTime", mhospitalDistanceAndTime);
                startActivity(intent);
                break;
        }
    }
}
