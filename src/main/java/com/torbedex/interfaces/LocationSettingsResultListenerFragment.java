/*
 * Extends BaseFragment and accepts a LocationSettingsResult callback from Google Play services;
 * its onResult ignores the result.
 */
package com.torbedex.interfaces;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;
import com.torbedex.fragments.BaseFragment;

public class LocationSettingsResultListenerFragment extends BaseFragment implements ResultCallback<LocationSettingsResult> {

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
    }
}
