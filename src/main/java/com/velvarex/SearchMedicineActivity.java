package com.velvarex;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.activity.R;

/**
 * Holds SearchMedicineFragment, which searches medicines and opens AddMedicineActivityLatest with
 * the chosen one. The extra "ARG_PARAM1", read by the fragment, is a term to search right away.
 */
public class SearchMedicineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_medicine);
        BaseLogAnalyticsEvents.createPageEvent(this);
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().setTitle(R.string.title_search_medicine);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_medicine_container, new SearchMedicineFragment())
                    .commit();
        }
    }
}
