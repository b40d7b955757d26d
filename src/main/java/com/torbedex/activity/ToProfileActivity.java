/*
 * Routes this screen to another one based on the "from" intent extra, usually finishing itself so
 * the user never sees its layout. Coming from "BloodyFriendsActivity" it opens
 * EditProfileActivity. Coming from "EditProfile" or "gobackfrompref" it returns to one of two
 * friends screens chosen by the stored "bf_version" preference. Coming from "ForPreferences" it
 * opens ProfilePreferencesActivity. Both return routes pass "from"="goback". A "from" value
 * matching none of these leaves the activity open showing R.layout.toprofile.
 */
package com.torbedex.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

public class ToProfileActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toprofile);
        BaseLogAnalyticsEvents.createPageEvent(ToProfileActivity.this);
        if (getIntent() != null && getIntent().getStringExtra("from") != null) {
            // The match ignores case, so "bloodyfriendsactivity" takes this branch too.
            if (getIntent().getStringExtra("from").equalsIgnoreCase("BloodyFriendsActivity")) {
                // This branch calls finish(), so this activity does not stay under
                // EditProfileActivity.
                startActivity(new Intent(this, EditProfileActivity.class));
                finish();
            } else if (getIntent().getStringExtra("from").equalsIgnoreCase("EditProfile")||getIntent().getStringExtra("from").equalsIgnoreCase("gobackfrompref")) {
                // finish() only marks the activity to close, and onCreate keeps running, so the
                // startActivity below still fires.
                finish();
                if (getIntent() != null && getIntent().getStringExtra("from") != null) {
                    Log.d("DATA:::::going to bloody frnds", getIntent().getStringExtra("from"));
                    final Intent intent;
                    // A missing "bf_version" preference reads as "0", so the old friends screen is
                    // the default.
                    if (CommonUtils.getSP(ToProfileActivity.this).getString("bf_version", "0").equals("0")) {
                        intent = new Intent(ToProfileActivity.this, BloodyFriendsActivityOld.class);
                    } else {
                        intent = new Intent(ToProfileActivity.this, BloodyFriendsActivity.class);
                    }
                    intent.putExtra("from", "goback");
                    startActivity(intent);
                }
            }else if(getIntent().getStringExtra("from").equalsIgnoreCase("ForPreferences")){
                if (getIntent() != null && getIntent().getStringExtra("from") != null) {
                    Log.d("DATA:::::going to bloody frnds", getIntent().getStringExtra("from"));
                    Intent intent = new Intent(ToProfileActivity.this, ProfilePreferencesActivity.class);
                    intent.putExtra("from", "goback");
                    startActivity(intent);
                    finish();
                }
            }
        }else{
            // onBackPressed is overridden below to do nothing, so the finish() call on the next
            // line is what actually closes the activity.
            onBackPressed();
            finish();
        }
    }


    // Back navigation is intentionally disabled on this screen
    @Override
    public void onBackPressed() {
    }
}
