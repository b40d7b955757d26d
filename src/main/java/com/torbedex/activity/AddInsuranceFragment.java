package com.torbedex.activity;

import androidx.fragment.app.Fragment;

/**
 * Fragment for adding an existing insurance policy. ProfileInsuranceActivity creates it, but the
 * policy itself is entered in AddInsuranceActivity.
 */
public class AddInsuranceFragment extends Fragment {
}
