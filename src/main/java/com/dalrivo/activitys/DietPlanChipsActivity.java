/*
 * Shows a fixed set of health conditions as toggleable chips and, on proceed, hands the chosen
 * ones to the nutrition plan screen. Taps add or remove a chip's label in selectedList, so the
 * list keeps the picks in tap order. Pressing proceed with nothing selected shows a snackbar.
 * Otherwise it logs analytics and writes two comma-joined strings into NutritionUtils.dietInfoMap:
 * "healthInfo" with the raw labels and "health" with each label turned into a nutri_health_info_
 * key. It then opens NutritionPlans.
 */
package com.dalrivo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.dalrivo.NutritionUtils;
import com.torbedex.activity.R;
import com.zenrazo.Utils.Utils;

import java.util.ArrayList;

public class DietPlanChipsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private Button proceedBt;
    private LinearLayout dietPlanLayout;
    private LinearLayout animLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diet_plan_chips_layout);
        BaseLogAnalyticsEvents.createPageEvent(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        proceedBt = findViewById(R.id.proceedBt);
        dietPlanLayout = findViewById(R.id.dietPlanLayout);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.nutrition_toolbar_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        animLay = findViewById(R.id.animLay);

        final TagContainerLayout mTagContainerLayout = findViewById(R.id.dietChips);
        // The click handler works by label text rather than position, so the labels returned here
        // must be unique.
        mTagContainerLayout.setTags(getDietSelectionChips());
        mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                TagView tv = mTagContainerLayout.getTagView(position);
                // Each tap toggles the chip. A selected chip goes back to a white background with
                // button-colour text and leaves the list; an unselected one gets the swapped
                // colours and is appended. Because every tap toggles, the list never holds
                // duplicates.
                if (selectedList.contains(text)) {
                    tv.setTagBackgroundColor(ContextCompat.getColor(DietPlanChipsActivity.this, R.color.white));
                    tv.setTagTextColor(ContextCompat.getColor(DietPlanChipsActivity.this, R.color.button_bg_color));
                    selectedList.remove(text);
                } else {
                    tv.setTagBackgroundColor(ContextCompat.getColor(DietPlanChipsActivity.this, R.color.button_bg_color));
                    tv.setTagTextColor(ContextCompat.getColor(DietPlanChipsActivity.this, R.color.white));
                    selectedList.add(text);
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onSelectedTagDrag(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }

        });

        proceedBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This empty check also protects the deleteCharAt calls below, which would get
                // index -1 on an empty builder.
                if (selectedList.size() == 0) {
                    Utils.SnackBarMsg(dietPlanLayout, "Please Select Health Check", DietPlanChipsActivity.this);
                } else {

                    BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "NF_HELATH_CONDITIONS_PROCEED_CLICKED");

                    StringBuilder healthInfo = new StringBuilder();
                    // Selecting Diabetes and then Heart Disease builds "Diabetes,Heart Disease,",
                    // and the trailing comma is removed right after the loop.
                    for (int i = 0; i < selectedList.size(); i++) {
                        healthInfo.append(selectedList.get(i));
                        healthInfo.append(",");
                    }
                    healthInfo.deleteCharAt(healthInfo.length() - 1);

                    StringBuilder health = new StringBuilder();
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < selectedList.size(); i++) {
                        // "Heart Disease" becomes "nutri_health_info_Heart_Disease". The bundle
                        // keys are numbered by selection position (nutri_health_info_0,
                        // nutri_health_info_1, and so on), and the values are these label-based
                        // strings.
                        String param = "nutri_health_info" + "_" + selectedList.get(i).replace(" ", "_");

                        health.append(param);
                        health.append(",");
                        bundle.putString("nutri_health_info" + "_" + i, param);
                    }

                    BaseLogAnalyticsEvents.createCustomEventWithParams("NF_SELECTED_HELATH_CONDITIONS", bundle);

                    // The trailing comma is trimmed only after the event is sent, which does not
                    // matter because the event uses the bundle and not this string.
                    health.deleteCharAt(health.length() - 1);

                    NutritionUtils.dietInfoMap.put("healthInfo", healthInfo.toString());
                    NutritionUtils.dietInfoMap.put("health", health.toString());

                    Intent chipsPage = new Intent(DietPlanChipsActivity.this, NutritionPlans.class);

                    startActivity(chipsPage);
                }
            }
        });


    }

    /**
     * Holds the currently selected chip labels in tap order. It is initialised at construction, so
     * it exists before any chip or proceed listener can fire.
     */
    ArrayList<String> selectedList = new ArrayList<>();

    /**
     * The ten labels appear as chips in this order, and the click handler stores these exact
     * strings.
     */
    private ArrayList<String> getDietSelectionChips() {
        ArrayList<String> mConfigRes = new ArrayList<>();
        mConfigRes.add("Healthy");
        mConfigRes.add("Diabetes");
        mConfigRes.add("Hypertension");
        mConfigRes.add("Heart Disease");
        mConfigRes.add("Fatty Liver");
        mConfigRes.add("Chronic Kidney Disease");
        mConfigRes.add("Asthma");
        mConfigRes.add("Over Weight");
        mConfigRes.add("Under Weight");
        mConfigRes.add("Allergic");

        return mConfigRes;
    }


}
