/*
 * Hosts MyProfileFragment in R.id.fragmentContainer on top of the BaseActivity setup.
 */
package com.torbedex.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.torbedex.utils.Log;

public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ProfileActivity", "*********** onCreate ***************");
        setContentView(R.layout.activity_profile);

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MyProfileFragment fragment = new MyProfileFragment();
        ft.add(R.id.fragmentContainer, fragment);
        ft.commit();
    }
}
