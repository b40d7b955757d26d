/*
 * Shows a yes/no prompt with the toolbar titled from tab_tele_consult; tapping Yes opens
 * UserDetailsConfirmationActivity. This screen is not finished on Yes, so backing out of the next
 * screen returns here.
 */
package com.dalrivo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.activity.R;

public class NutritionMainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private Button btNo, btYes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nutrition_main_activity);
        BaseLogAnalyticsEvents.createPageEvent(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installing the toolbar first makes the title and up arrow set below apply to it.
        setSupportActionBar(toolbar);
        btYes = (Button) findViewById(R.id.btYes);
        btNo = (Button) findViewById(R.id.btNo);

        // The null check skips the title and up arrow if no action bar is available.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.tab_tele_consult));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NutritionMainActivity.this, UserDetailsConfirmationActivity.class);
                startActivity(intent);
            }
        });


    }

}
