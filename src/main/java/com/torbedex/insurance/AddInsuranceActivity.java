package com.torbedex.insurance;

import android.os.Bundle;

/**
 * Adds an existing insurance policy: the insurance editor opened straight in edit mode. With an
 * "INSURANCE_ID" extra it starts from that stored policy; without one the form starts empty and
 * the policy is saved as a new one.
 */
public class AddInsuranceActivity extends EditInsuranceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        edit.performClick();
    }

    /**
     * A new policy has no stored record to copy into the form.
     */
    @Override
    public void populateAlreadyAddedInsuranceValues() {
        if (insuranceVO != null) {
            super.populateAlreadyAddedInsuranceValues();
        }
    }
}
