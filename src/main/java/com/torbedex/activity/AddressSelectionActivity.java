/*
 * Hosts the address list fragment in selection mode and returns the chosen address id to the
 * caller with RESULT_OK.
 */
package com.torbedex.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.dalrivo.fragments.AddressSelectionFragment;
import com.torbedex.VO.AddressVO;

public class AddressSelectionActivity extends AppCompatActivity implements AddressSelectionFragment.OnSelectAddressListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_selection_activity);
        BaseLogAnalyticsEvents.createPageEvent(this);
        // After recreation the fragment manager restores the fragment itself, so adding another
        // here would stack a duplicate.
        if (savedInstanceState != null) return;

        Fragment addressSelectFragment = new AddressSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSelection", true);
        addressSelectFragment.setArguments(bundle);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.frame_container, addressSelectFragment);
        // Because the fragment is on the back stack, onBackPressed first pops it, and finish then
        // closes the now-empty activity.
        transaction.addToBackStack(AddressSelectionFragment.class.getSimpleName());
        transaction.commit();

    }

    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        // Runs for the first attach and for restored fragments alike, so the selection callback is
        // wired again after recreation.
        if (fragment instanceof AddressSelectionFragment) {
            ((AddressSelectionFragment) fragment).setOnHeadlineSelectedListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void OnAddressSelect(AddressVO addressVO) {
        Intent returnIntent = new Intent();
        // The caller must read the id under the "addressId" key with a matching type.
        returnIntent.putExtra("addressId", addressVO.getId());
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
