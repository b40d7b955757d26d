/*
 * Shows the foods for one meal slot of a day plan, together with food logged through search for
 * the selected date. onCreate reads the planId, dayPlanId, timePlanId and selDate extras. It loads
 * the slot record and its planned foods sorted by sequence, then fills the header with the slot
 * name, icon, time and total kcal. The add-food icon becomes visible only when selDate is today or
 * yesterday, and that same flag is passed to the adapter. onResume reloads consumed and
 * search-logged food from the database each time the screen comes to the front and rebuilds the
 * adapter.
 */
package com.dalrivo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalrivo.adapters.FoodItemAdapter;
import com.dalrivo.vo.FoodIntakeVO;
import com.dalrivo.vo.NutritionTimePlanVO;
import com.torbedex.activity.BaseActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class DietPlanLoggingActivity extends BaseActivity {
    private Toolbar toolbar;
    private ArrayList<FoodIntakeVO> actualFood;
    private ImageView ivContactImg, addMealIv, back;
    private TextView tvSessionName, tvFoodTime, totalCals;
    private DatabaseHandler mDatabaseHandler;
    /**
     * dayPlanId and timePlanId arrive as string extras. planId is a long that stays 0 when its
     * extra is absent.
     */
    String dayPlanId;
    private LinearLayoutManager mLayoutManager;
    private NutritionTimePlanVO nutritionTimePlanVO;
    private RecyclerView recyclerView;
    long planId;
    private long patientId;
    private String timePlanId;
    String selDate;
    /**
     * Set only in onCreate. It shows the add icon and is passed to FoodItemAdapter.
     */
    boolean todayOrYesterday = false;

    /**
     * Rebuilt on every resume and cleared first, so repeated resumes do not stack duplicate rows.
     */
    private ArrayList<FoodIntakeVO> finalList = new ArrayList<>();

    /**
     * Displays the food planned for the selected meal time (e.g. breakfast)
     * together with the food consumed at that time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diet_plan_logging_activity);
        addMealIv = findViewById(R.id.addMealIv);
        toolbar = findViewById(R.id.toolbar);
        // The back button and the header views all live inside the toolbar layout, so they are
        // looked up through it.
        back = toolbar.findViewById(R.id.back);
        ivContactImg = toolbar.findViewById(R.id.iv_contact_img);
        tvSessionName = toolbar.findViewById(R.id.tv_session_name);
        tvFoodTime = toolbar.findViewById(R.id.tv_food_time);
        totalCals = toolbar.findViewById(R.id.total_cals);
        recyclerView = findViewById(R.id.recycler_view);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The patient comes from the app-wide current selection, not from the intent.
        patientId = AppUtil.getCurrentSelectedPatientId(getApplicationContext());

        if (getIntent() != null) {
            if (getIntent().hasExtra("dayPlanId")) dayPlanId = getIntent().getStringExtra("dayPlanId");
        }

        if (getIntent() != null) {
            if (getIntent().hasExtra("planId")) planId = getIntent().getLongExtra("planId", 0);
        }
        if (getIntent() != null) {
            if (getIntent().hasExtra("timePlanId"))
                timePlanId = getIntent().getStringExtra("timePlanId");
        }
        Log.e("dayPlanId", dayPlanId);
        Log.e("planId", String.valueOf(planId));
        Log.e("timePlanId", String.valueOf(timePlanId));


        // prevCal is yesterday at the current time; only its date part is used, through
        // getOnlyDate.
        Calendar prevCal = Calendar.getInstance();
        prevCal.add(Calendar.DATE, -1);

        if (getIntent() != null) {
            if (getIntent().hasExtra("selDate")) {
                selDate = getIntent().getStringExtra("selDate");
                Log.e("selDate", selDate);
                Log.e("today", AppUtil.getOnlyDate(Calendar.getInstance()));
                Log.e("yesterday", AppUtil.getOnlyDate(prevCal));
                // This is a plain string comparison, so selDate must use the same format that
                // AppUtil.getOnlyDate produces. For any other day the flag stays false and the add
                // icon keeps its layout visibility.
                if (selDate.equals(AppUtil.getOnlyDate(Calendar.getInstance())) || selDate.equals(AppUtil.getOnlyDate(prevCal))) {
                    todayOrYesterday = true;
                    addMealIv.setVisibility(View.VISIBLE);
                }
            }
        }


        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());

        // Code below dereferences this record whenever actualFood is non-null, so it must exist
        // for that slot.
        nutritionTimePlanVO = mDatabaseHandler.getNutritionTimePlanVO(patientId, timePlanId);
        actualFood = mDatabaseHandler.getFoodPerSession(planId, dayPlanId, timePlanId);

        // Sorts by ascending sequence so rows follow plan order. Integer.compare avoids the
        // overflow that subtracting the two values could cause.
        if (actualFood != null) Collections.sort(actualFood, new Comparator<FoodIntakeVO>() {
            @Override
            public int compare(FoodIntakeVO lhs, FoodIntakeVO rhs) {
                return Integer.compare(lhs.getSequence(), rhs.getSequence());
            }
        });

        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The header and the add listener are set up only when planned food loads. If it is null,
        // the header stays as laid out and the add icon has no listener.
        if (actualFood != null) {
            Log.e("foodIntakeVOS size", "" + actualFood.size());
            tvSessionName.setText(nutritionTimePlanVO.getTimeConsumedDescription());
            // Keywords are checked in order and the first match wins. "Evening snack" gets the
            // evening icon, while a name containing both "morning" and "dinner" gets the morning
            // icon; a name with no match keeps the default image.
            if (nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("wakeup") || nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("morning")) {
                ivContactImg.setImageResource(R.drawable.morning);
            } else if (nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("lunch") || nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("afternoon")) {
                ivContactImg.setImageResource(R.drawable.lunch);
            } else if (nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("evening")) {
                ivContactImg.setImageResource(R.drawable.evening);
            } else if (nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("dinner") || nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("night")) {
                ivContactImg.setImageResource(R.drawable.dinner);
            }

            // Totals energy times servings. For example, 120 kcal × 2 servings plus 80 × 1 gives
            // 320. The total is summed as a double and rounded once at the end.
            double energy = 0;
            for (int i = 0; i < actualFood.size(); i++) {
                energy += (actualFood.get(i).getEnergy() * actualFood.get(i).getNoOfServings());
            }
            Log.e("energy->", "" + energy);
            totalCals.setText(Math.round(energy) + " kcal");

            tvFoodTime.setText("" + nutritionTimePlanVO.getTimeConsumed());

            addMealIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "NF_ADD_FOOD_CLICKED");

                    Gson gson = new Gson();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("EEE MMM d hh:mm:ss Z yyyy");
                    gson = gsonBuilder.create();

                    Intent nextIntent = new Intent(getApplicationContext(), SearchFoodActivity.class);

                    // dateConsumed is the selected day (today or yesterday) at the current time.
                    Calendar consumed = Calendar.getInstance();
                    try {
                        Calendar selected = Calendar.getInstance();
                        selected.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(selDate));
                        consumed.set(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DATE));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Date date = consumed.getTime();

                    // hh writes the hour on a 12-hour clock, so 14:30:05 becomes 02:30:05, and the
                    // pattern has no AM/PM field.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
                    String dateFormat = format.format(date);

                    nextIntent.putExtra("timeConsumed", nutritionTimePlanVO.getTimeConsumed());
                    nextIntent.putExtra("dateConsumed", dateFormat);

                    nextIntent.putExtra("planId", planId);
                    nextIntent.putExtra("dayPlanId", dayPlanId);
                    nextIntent.putExtra("timePlanId", timePlanId);
                    // The slot id is sent twice: as the string extra from the intent and, under
                    // timeKey, as the id from the loaded slot record.
                    nextIntent.putExtra("timeKey", nutritionTimePlanVO.getTimePlanId());

                    startActivity(nextIntent);
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is reloaded when the plan has no food for this slot, so search-logged food is
        // then not shown either.
        if (actualFood != null && actualFood.size() > 0) {
            finalList.clear();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                // Consumed records are filtered by patient, plan, day plan, date and slot. They go
                // to the adapter as a separate list and are not merged into the rows.
                ArrayList mFoodIntakeVOS = mDatabaseHandler.getFoodConsumed(patientId, planId, dayPlanId,
                        selDate, timePlanId);

                // timePlanId must be numeric text here. A NumberFormatException from parseLong is
                // not caught by the ParseException handler.
                ArrayList foodLoggedViaSearch = mDatabaseHandler.getFoodLoggedViaSearch(patientId, planId,
                        selDate, Long.parseLong(timePlanId));

                // Planned foods come first, then search-logged ones; for example, 3 planned and 2
                // searched give 5 rows.
                finalList.addAll(actualFood);
                finalList.addAll(foodLoggedViaSearch);

                Log.d("mFoodIntakeVOS", "" + mFoodIntakeVOS.size());
                Log.d("foodLoggedViaSearch", "" + foodLoggedViaSearch.size());
                Log.d("finalList", "" + finalList.size());


                // selDate is parsed as yyyy-MM-dd for the adapter. If parsing fails, the catch
                // below skips setAdapter and the previous adapter stays in place.
                FoodItemAdapter mFoodItemAdapter = new FoodItemAdapter(DietPlanLoggingActivity.this, finalList, nutritionTimePlanVO.getTimeConsumed(),
                        sdf.parse(selDate), mFoodIntakeVOS, todayOrYesterday);

                recyclerView.setAdapter(mFoodItemAdapter);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }
}
