package com.dalrivo.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.material.tabs.TabLayout;
import com.torbedex.activity.DietFragment;
import com.torbedex.activity.ExerciseFragment;
import com.torbedex.activity.R;

/**
 * Home of the patient's plans: the diet view and the exercise view, one tab each. The extra
 * "to" = "Exercise" opens the exercise tab, anything else the diet tab. The extras "patientId"
 * (a String) and "from" are handed on to the fragments as their arguments.
 */
public class NutritionPlansActivity extends AppCompatActivity {

    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nutrition_plans_activity);
        BaseLogAnalyticsEvents.createPageEvent(this);

        tabLayout = (TabLayout) findViewById(R.id.nutrition_tabs);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_diet));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_exercise));

        boolean exercise;
        if (savedInstanceState == null) {
            exercise = "Exercise".equals(getIntent().getStringExtra("to"));
            showFragment(exercise);
        } else {
            // The fragment manager brings back the fragment that was showing.
            exercise = getSupportFragmentManager().findFragmentById(R.id.nutrition_container) instanceof ExerciseFragment;
        }
        tabLayout.getTabAt(exercise ? 1 : 0).select();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab.getPosition() == 1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void showFragment(boolean exercise) {
        Fragment fragment = exercise ? new ExerciseFragment() : new DietFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.nutrition_container, fragment)
                .commit();
    }
}
