package com.torbedex.fragments;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Parent of the app's fragments. mActivity is the activity the fragment is attached to.
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }
}
