package com.torbedex.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.com.g1health.Adapters.NearbyAmbulanceListAdapter;
import com.com.g1health.Adapters.NearbyBloodBanksListAdapter;
import com.com.g1health.Adapters.NearbyClinicsListAdapter;
import com.com.g1health.Adapters.NearbyDiagnosticsListAdapter;
import com.com.g1health.Adapters.NearbyHospitalsListAdapter;
import com.com.g1health.Adapters.NearbyPharmaciesListAdapter;
import com.com.g1health.activities.NearbyBloodBankDetailsActivity;
import com.com.g1health.activities.NearbyClinicDetailsActivity;
import com.com.g1health.activities.NearbyDiagnosticDetailsActivity;
import com.com.g1health.activities.NearbyHospitalDetailsActivity;
import com.com.g1health.activities.NearbyPharmaciesDetailsActivity;
import com.com.g1health.fragments.NearbyAEDSListFragment;
import com.com.g1health.fragments.NearbyAmbulanceListFragment;
import com.com.g1health.fragments.NearbyBloodBanksListFragment;
import com.com.g1health.fragments.NearbyClinicListFragment;
import com.com.g1health.fragments.NearbyDiagnosticsListFragment;
import com.com.g1health.fragments.NearbyPharmaciesListFragment;
import com.com.g1health.fragments.NearbyPromotionListFragment;
import com.com.g1health.utils.NearbyOrgsInterface;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.torbedex.VO.AED;
import com.torbedex.VO.AmbulanceDetailsVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.VO.PromotionsVO;
import com.torbedex.fragments.NearByVisibilityFrag;
import com.torbedex.utils.AppUtil;

import java.util.List;

/**
 * What is near the user, one tab per kind of place. The tab numbers are the "tab_position" values
 * that the detail and report screens send back: 0 ambulances, 1 hospitals, 2 blood banks,
 * 3 pharmacies, 4 diagnostics, 5 AEDs, 6 clinics, 7 promotions; without one the ambulances open
 * when the dashboard's ambulance booking sent the user here ("from"), else the hospitals.
 * Each tab's fragment loads its own list around the last known location and reports what it found
 * here; the number found is shown under the title. A tapped branch opens its detail screen.
 */
public class NearbyOrgsActivity extends LocationActivity implements NearbyOrgsInterface,
        NearbyHospitalsListAdapter.OnHospitalClicked, NearbyBloodBanksListAdapter.OnBloodBankClicked,
        NearbyPharmaciesListAdapter.OnPharmacyClicked, NearbyDiagnosticsListAdapter.OnDiagnosticClicked,
        NearbyClinicsListAdapter.onClinicClicked, NearbyAmbulanceListAdapter.RecyclerViewOnclick {

    private TabLayout tabLayout;
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        setTitle(R.string.title_activity_nearby_orgs);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int tabName : new int[]{R.string.tab_ambulances, R.string.label_hospital, R.string.tab_blood_banks,
                R.string.tab_pharmacies, R.string.tab_diagnostics, R.string.tab_aeds, R.string.tab_clinics,
                R.string.tab_promotions}) {
            tabLayout.addTab(tabLayout.newTab().setText(tabName));
        }
        tabLayout.getTabAt(getIntent().getIntExtra("tab_position",
                getString(R.string.text_ambulance).equals(getIntent().getStringExtra("from")) ? 0 : 1)).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The lists need a location; without a stored one the first fix opens the tab.
        latLng = AppUtil.getLastKnownLocationLatLng();
        if (latLng != null && savedInstanceState == null) {
            showTab(tabLayout.getSelectedTabPosition());
        }
    }

    @Override
    protected void OnReceivedLocation(Location location) {
        super.OnReceivedLocation(location);
        if (latLng == null && location != null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            showTab(tabLayout.getSelectedTabPosition());
        }
    }

    @Override
    protected void rejectedToSwitchOnLocation() {
        super.rejectedToSwitchOnLocation();
        if (latLng == null) {
            AppUtil.showToast(this, getString(R.string.text_location_unavailable));
        }
    }

    private void showTab(int position) {
        if (latLng == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("current_tab_position", position);
        bundle.putParcelable("latLon", latLng);
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = NearbyAmbulanceListFragment.newInstance(bundle);
                break;
            case 2:
                fragment = NearbyBloodBanksListFragment.newInstance(bundle);
                break;
            case 3:
                fragment = NearbyPharmaciesListFragment.newInstance(bundle);
                break;
            case 4:
                fragment = NearbyDiagnosticsListFragment.newInstance(bundle);
                break;
            case 5:
                fragment = NearbyAEDSListFragment.newInstance(bundle);
                break;
            case 6:
                fragment = NearbyClinicListFragment.newInstance(bundle);
                break;
            case 7:
                fragment = NearbyPromotionListFragment.newInstance(bundle);
                break;
            default:
                fragment = NearByVisibilityFrag.newInstance(bundle);
                break;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(null);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tab_container, fragment)
                .commit();
    }

    /**
     * A null list, sent when loading failed, counts as nothing found.
     */
    private void showFound(List<?> list) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(getString(R.string.text_places_found, list == null ? 0 : list.size()));
        }
    }

    @Override
    public void nearByBloodBanksList(List<OrgBranchVO> orgBranchVOList, int totalPages, int currentPage) {
        showFound(orgBranchVOList);
    }

    @Override
    public void nearbyClinicsList(List<OrgBranchVO> orgBranchVOList, int totalPages, int currentPage) {
        showFound(orgBranchVOList);
    }

    @Override
    public void nearbyDiagnosticsList(List<OrgBranchVO> orgBranchVOList, int totalPages, int currentPage) {
        showFound(orgBranchVOList);
    }

    @Override
    public void nearbyHospitalsList(List<OrgBranchVO> orgBranchVOList, int totalPages, int currentPage) {
        showFound(orgBranchVOList);
    }

    @Override
    public void nearbyPharmaciessList(List<OrgBranchVO> orgBranchVOList, int totalPages, int currentPage) {
        showFound(orgBranchVOList);
    }

    @Override
    public void nearbyPromotionsList(List<PromotionsVO> promotionsVOList) {
        showFound(promotionsVOList);
    }

    @Override
    public void nearbyAmbulancesList(List<AmbulanceDetailsVO> ambulanceDetailsVOList) {
        showFound(ambulanceDetailsVOList);
    }

    @Override
    public void nearbyAEDSList(List<AED> aeds) {
        showFound(aeds);
    }

    private void showDetails(Class<?> screen, long orgBranchId, String timeToReach) {
        startActivity(new Intent(this, screen).putExtra("latlng", latLng).putExtra("orgBranchId", orgBranchId)
                .putExtra("hospitalDistanceAndTime", timeToReach));
    }

    @Override
    public void onHospitalClicked(long orgBranchId, String timeToReach) {
        showDetails(NearbyHospitalDetailsActivity.class, orgBranchId, timeToReach);
    }

    @Override
    public void onBloodBankClicked(long orgBranchId, String timeToReach) {
        showDetails(NearbyBloodBankDetailsActivity.class, orgBranchId, timeToReach);
    }

    @Override
    public void onPharmacyClicked(long orgBranchId, String timeToReach) {
        showDetails(NearbyPharmaciesDetailsActivity.class, orgBranchId, timeToReach);
    }

    @Override
    public void onDiagnosticClicked(long orgBranchId, String timeToReach) {
        showDetails(NearbyDiagnosticDetailsActivity.class, orgBranchId, timeToReach);
    }

    @Override
    public void onClinicClickedItem(long orgBranchId, String timeToReach) {
        showDetails(NearbyClinicDetailsActivity.class, orgBranchId, timeToReach);
    }

    /**
     * The ambulance list adapter takes the host as a listener too, but keeps its fragment's; the
     * ambulance tab handles its own taps.
     */
    @Override
    public void getAmbulance(AmbulanceDetailsVO ambulance) {
    }

    @Override
    public void getClickedItemPosition(int position) {
    }
}
