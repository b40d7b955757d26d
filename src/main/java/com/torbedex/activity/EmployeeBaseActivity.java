package com.torbedex.activity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Parent of the employer screens. Each screen names its verification state, and the Remote Config
 * text under that key is shown below the title.
 */
public class EmployeeBaseActivity extends BaseActivity {

    /**
     * An empty or missing value leaves the title alone.
     */
    public void setRemoteConfig(final String key) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                String text = remoteConfig.getString(key);
                if (!TextUtils.isEmpty(text) && getSupportActionBar() != null) {
                    getSupportActionBar().setSubtitle(text);
                }
            }
        });
    }
}
