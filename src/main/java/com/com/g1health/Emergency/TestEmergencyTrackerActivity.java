package com.com.g1health.Emergency;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedex.VO.EmergencyContactsVO;
import com.torbedex.activity.BaseActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;

import java.util.ArrayList;

/**
 * End of a test emergency for the patient in the "patientId" extra: shows who would have been
 * notified and the provider number ("EMERGENCY_PROVIDER_PHONE_NUMBER") that would have been
 * called. Nothing is sent or dialled.
 */
public class TestEmergencyTrackerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_emergency_tracker);
        long patientId = getIntent().getLongExtra("patientId", 0);
        String providerNumber = getIntent().getStringExtra("EMERGENCY_PROVIDER_PHONE_NUMBER");

        TextView tvProvider = findViewById(R.id.test_tracker_provider);
        tvProvider.setText(TextUtils.isEmpty(providerNumber) ? getString(R.string.test_tracker_no_provider)
                : getString(R.string.test_tracker_provider, providerNumber));

        ArrayList<String> names = new ArrayList<>();
        for (EmergencyContactsVO contactsVO : DatabaseHandler.dbInit(this).getAllContacts(patientId, "Emergency Contact")) {
            names.add(contactsVO.getFirstName() + " " + contactsVO.getLastName());
        }
        TextView tvNotified = findViewById(R.id.test_tracker_notified);
        tvNotified.setText(names.isEmpty() ? getString(R.string.test_tracker_no_contacts) : getString(R.string.test_tracker_notified));
        ListView lvContacts = findViewById(R.id.test_tracker_contacts);
        lvContacts.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        findViewById(R.id.test_tracker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
