/*
 * Shares the selected LocationAddressvo through LiveData: selectLocation publishes it, and
 * getLocationUpdate exposes it read-only to observers.
 */
package com.torbedex.VO;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class AddressUpdateViewModel extends ViewModel {

    private final MutableLiveData<LocationAddressvo> locationUpdate = new MutableLiveData<>();

    public void selectLocation( LocationAddressvo item) {
        // setValue must be called on the main thread.
        locationUpdate.setValue(item);
    }

    public LiveData<LocationAddressvo> getLocationUpdate() {
        return locationUpdate;
    }
}
