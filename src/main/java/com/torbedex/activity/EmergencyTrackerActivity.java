package com.torbedex.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.torbedex.fragments.NearByFragment;
import com.torbedex.fragments.NotifiedFragment;
import com.torbedex.utils.AppUtil;

/**
 * Tracks a raised emergency of the patient in the "patientId" extra, in two tabs: who was notified
 * (with the status the server reports) and the hospitals near the last known location.
 */
public class EmergencyTrackerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        setTitle(R.string.title_activity_emergency_tracker);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_notified));
        // NearByFragment needs an origin, so without a known location there is no nearby tab.
        if (AppUtil.getLastKnownLocationLatLng() != null) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_nearby));
        }
        if (savedInstanceState == null) {
            showTab(0);
        } else {
            // The fragment manager brings back the fragment that was showing.
            boolean nearby = getSupportFragmentManager().findFragmentById(R.id.tab_container) instanceof NearByFragment;
            if (nearby && tabLayout.getTabCount() < 2) {
                showTab(0);
            } else {
                tabLayout.getTabAt(nearby ? 1 : 0).select();
            }
        }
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
    }

    /** A drill's tracker (TestEmergencyTrackerActivity) says so, and its tab calls nobody. */
    protected boolean isTestEmergency() {
        return false;
    }

    private void showTab(int position) {
        Fragment fragment;
        Bundle args = new Bundle();
        if (position == 0) {
            fragment = new NotifiedFragment();
            args.putBoolean("isTestEmergency", isTestEmergency());
            // The tracker may be for a family member, so the patient is named rather than taken
            // from the current selection.
            if (getIntent().hasExtra("patientId")) {
                args.putString("patientId", String.valueOf(getIntent().getLongExtra("patientId", 0)));
            }
        } else {
            fragment = new NearByFragment();
            LatLng latLng = AppUtil.getLastKnownLocationLatLng();
            args.putString("latitude", String.valueOf(latLng.latitude));
            args.putString("longitude", String.valueOf(latLng.longitude));
        }
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tab_container, fragment)
                .commit();
    }
}
