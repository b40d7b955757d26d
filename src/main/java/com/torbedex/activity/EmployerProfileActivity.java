package com.torbedex.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the employer or institute that the user's corporate email was verified with. The name
 * comes in the "orgName" extra.
 */
public class EmployerProfileActivity extends EmployeeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_profile);
        setTitle(R.string.title_activity_employer_or_institute);
        ((TextView) findViewById(R.id.tv_org_name)).setText(getIntent().getStringExtra("orgName"));
        setRemoteConfig("verified");
    }
}
