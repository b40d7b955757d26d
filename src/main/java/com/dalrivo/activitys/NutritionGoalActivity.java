/*
 * Shows three nutrition goals as a vertical list and, once one is picked, stores it and moves on
 * to the food preference screen. getGoalsList builds the goal models in code and hands them to
 * DietPlanGoalAdapter. This activity reads the adapter's itemPosition field back, where -1 means
 * no row is chosen. Proceed writes the chosen goal's id and value key into
 * NutritionUtils.dietInfoMap, logs them as analytics parameters and starts FoodPreferActivity.
 */
package com.dalrivo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.dalrivo.NutritionUtils;
import com.dalrivo.adapters.DietPlanGoalAdapter;
import com.dalrivo.models.DietPlansUiGoalModel;
import com.torbedex.activity.R;
import com.zenrazo.Utils.Utils;

import java.util.ArrayList;

public class NutritionGoalActivity extends AppCompatActivity implements DietPlanGoalAdapter.OnItemClickListener{
    private Toolbar toolbar;
    private LinearLayout animLay, nutritionGoalLayout;
    private Button proceedBt;
    private RecyclerView recyclerView;
    private DietPlanGoalAdapter mAdpter;
    /**
     * Backs the adapter; getGoalsList fills this same instance and the adapter's position indexes
     * it, so the list order decides which goal each row maps to.
     */
    ArrayList<DietPlansUiGoalModel> goalList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nutrition_goal_activity);
        BaseLogAnalyticsEvents.createPageEvent(this);
        // Runs before setSupportActionBar because toolbar stays null until initi looks it up.
        initi();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.nutrition_toolbar_title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must come before RecylerList so that the adapter receives the filled list.
        goalList = getGoalsList();
        RecylerList();

        proceedBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemPosition comes from the adapter; a value of -1 shows the snackbar and stores
                // nothing.
                if (mAdpter.itemPosition == -1) {
                    Utils.SnackBarMsg(nutritionGoalLayout, getString(R.string.text_please_select_goal), NutritionGoalActivity.this);
                } else {
                    BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "NF_GOALS_SCREEN_PROCEED_CLICKED");
                    // The position indexes goalList directly; for example, position 1 gives goalId
                    // 2 and "nutri_goal_Lose-Weight".
                    long goalId = goalList.get(mAdpter.itemPosition).getGoalId();
                    String goal = goalList.get(mAdpter.itemPosition).getGoalSelectedValue();
                    // The id is stored as a string because the same map also holds the text values
                    // "goal" and "foodType".
                    NutritionUtils.dietInfoMap.put("goalId", String.valueOf(goalId));
                    NutritionUtils.dietInfoMap.put("goal", goal);
                    Bundle params = new Bundle();
                    params.putString("goalId", String.valueOf(goalId));
                    params.putString("goal", String.valueOf(goal));
                    BaseLogAnalyticsEvents.createCustomEventWithParams("NF_GOAL_SELECTED", params);
                    Intent intent = new Intent(NutritionGoalActivity.this, FoodPreferActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void RecylerList() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Fixed size lets RecyclerView skip re-measuring itself when its items change; in this
        // activity the list stays at three entries after creation.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdpter = new DietPlanGoalAdapter(this, goalList, this);
        recyclerView.setAdapter(mAdpter);
    }

    /**
     * Appends to the goalList field and returns that same list, so each call adds three more
     * entries; onCreate is the only caller, and it calls it once.
     */
    private ArrayList<DietPlansUiGoalModel> getGoalsList() {
        DietPlansUiGoalModel goal = new DietPlansUiGoalModel();
        goal.setGoalType("Be Healthier");
        goal.setGoalDescription("Train to eat healthy & fit");
        goal.setBackground(R.drawable.healthier_bg);
        goal.setGoalId((long) 1);
        goal.setGoalSelectedValue("nutri_goal_Stay-Healthy");

        DietPlansUiGoalModel goal2 = new DietPlansUiGoalModel();
        goal2.setGoalType("Lose Weight");
        goal2.setGoalDescription("Train to eat healthy learn and fit");
        goal2.setBackground(R.drawable.loose_weight_bg);
        goal2.setGoalId((long) 2);
        goal2.setGoalSelectedValue("nutri_goal_Lose-Weight");

        DietPlansUiGoalModel goal3 = new DietPlansUiGoalModel();
        goal3.setGoalType("Gain Weight");
        goal3.setGoalDescription("Train to eat well and fit");
        goal3.setBackground(R.drawable.gain_weight_bg);
        goal3.setGoalId((long) 3);
        goal3.setGoalSelectedValue("nutri_goal_Gain-Weight");

        goalList.add(goal);
        goalList.add(goal2);
        goalList.add(goal3);
        return goalList;
    }

    private void initi() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        animLay = (LinearLayout) findViewById(R.id.animLay);
        nutritionGoalLayout = (LinearLayout) findViewById(R.id.nutritionGoalLayout);
        proceedBt = (Button) findViewById(R.id.proceedBt);
    }
}
