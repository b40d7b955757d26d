/*
 * Lists one row per meal session of a diet plan for a single selected day. On each bind it queries
 * DatabaseHandler for the session's planned foods, the foods eaten that day, and the foods logged
 * through search. From these it builds the food-name line, the planned calorie total, an icon
 * chosen from keywords in the session description, and a status. The status compares planned food
 * ids with eaten ones and, when nothing counts as eaten, compares the selected day with now.
 * Tapping a row logs the session and opens DietPlanLoggingActivity for that session and date.
 */
package com.dalrivo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.dalrivo.activitys.DietPlanLoggingActivity;
import com.dalrivo.vo.FoodIntakeVO;
import com.dalrivo.vo.NutritionTimePlanVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class DietAdapter extends RecyclerView.Adapter<DietAdapter.DataObjectHolder> {
    /**
     * Read once at construction. The eaten-food query re-reads the current patient from AppUtil,
     * while the search query uses this stored id.
     */
    private final long patientId;
    DatabaseHandler mDatabaseHandler;

    ArrayList<NutritionTimePlanVO> nutritionTimePlanVOS;
    private Activity applicationContext;
    /**
     * The selected day. It is used both for the date in each query and to decide between "not
     * taken" and "upcoming".
     */
    Calendar calendar;

    public DietAdapter(Activity applicationContext, ArrayList<NutritionTimePlanVO> nutritionTimePlanVOS, Calendar calendar) {
        mDatabaseHandler = DatabaseHandler.dbInit(applicationContext);
        this.nutritionTimePlanVOS = nutritionTimePlanVOS;
        this.applicationContext = applicationContext;
        this.calendar = calendar;
        patientId = AppUtil.getCurrentSelectedPatientId(applicationContext);
    }

    @Override
    public DietAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_diet_item, parent, false);
        return new DietAdapter.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        NutritionTimePlanVO nutritionTimePlanVO = nutritionTimePlanVOS.get(position);
        ArrayList<FoodIntakeVO> nutritionMasterVOS = mDatabaseHandler.getFoodPerSession(nutritionTimePlanVO.getPlanId(), nutritionTimePlanVO.getDayPlanId(), nutritionTimePlanVO.getTimePlanId());
        // Sorting by sequence ascending makes the name line follow plan order.
        Collections.sort(nutritionMasterVOS, new Comparator<FoodIntakeVO>() {
            @Override
            public int compare(FoodIntakeVO t1, FoodIntakeVO t2) {
                return Integer.compare(t1.getSequence(), t2.getSequence());
            }
        });
        ArrayList<FoodIntakeVO> eatenFood = mDatabaseHandler.getFoodConsumed(AppUtil.getCurrentSelectedPatientId(applicationContext), nutritionTimePlanVO.getPlanId(), nutritionTimePlanVO.getDayPlanId(), AppUtil.getOnlyDate(calendar), nutritionTimePlanVO.getTimePlanId());
        ArrayList<FoodIntakeVO> loggedViaSearch = mDatabaseHandler.getFoodLoggedViaSearch(patientId, nutritionTimePlanVO.getPlanId(), AppUtil.getOnlyDate(calendar), Long.parseLong(nutritionTimePlanVO.getTimePlanId()));

        holder.tv_session_name.setText(nutritionTimePlanVO.getTimeConsumedDescription());
        // Names are joined with ", ", then trimmed and stripped of the last comma. Example: "Oats,
        // Milk, " becomes "Oats, Milk". Planned names come first, then searched ones. Empty lists
        // give "".
        String sessionRequiredItems = "";
        for (FoodIntakeVO nutritionMasterVO : nutritionMasterVOS) {
            sessionRequiredItems = sessionRequiredItems + nutritionMasterVO.getFoodName() + ", ";
        }
        for (FoodIntakeVO foodIntakeVO : loggedViaSearch) {
            sessionRequiredItems = sessionRequiredItems + foodIntakeVO.getFoodName() + ", ";

        }
        sessionRequiredItems = removeTrailingComma(sessionRequiredItems.trim());
        holder.tv_food_items.setText(sessionRequiredItems);
        // Matching is case-insensitive and the first matching group wins. If no keyword matches,
        // the icon is cleared.
        if (nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("wakeup") || nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("morning")) {
            holder.iv_contact_img.setImageResource(R.drawable.morning);
        } else if (nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("lunch") || nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("afternoon")) {
            holder.iv_contact_img.setImageResource(R.drawable.lunch);
        } else if (nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("evening")) {
            holder.iv_contact_img.setImageResource(R.drawable.evening);
        } else if (nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("dinner") || nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("night") || nutritionTimePlanVO.getTimeConsumedDescription().toLowerCase().contains("bed")) {
            holder.iv_contact_img.setImageResource(R.drawable.dinner);
        } else {
            holder.iv_contact_img.setImageDrawable(null);
        }

        // The total is summed as a double and rounded once at the end. Example: 100.5 kcal × 1
        // plus 50.5 × 1 gives 151.
        double totalCals = 0;
        // Only planned items are counted; foods logged through search add no calories.
        for (int i = 0; i < nutritionMasterVOS.size(); i++) {
            totalCals = totalCals + (double) nutritionMasterVOS.get(i).getEnergy() * (double) nutritionMasterVOS.get(i).getNoOfServings();
        }
        holder.tv_cals.setText(Math.round(totalCals) + " kcal");

        // count is the number of planned items whose food id appears among the eaten foods.
        // Example: 3 planned items with 2 matched gives "on track", and 3 of 3 gives "completed".
        // If there are no planned items but there is a search log, count and total are both 0, so
        // the status is "completed".
        int count = 0;
        if ((eatenFood != null && eatenFood.size() > 0) || loggedViaSearch.size() > 0) {
            final int totalNutrition = nutritionMasterVOS.size();
            for (int i = 0; i < nutritionMasterVOS.size(); i++) {
                for (int j = 0; j < eatenFood.size(); j++) {
                    // Each planned item counts once if any eaten food matches its id.
                    if (nutritionMasterVOS.get(i).getFoodId() == eatenFood.get(j).getFoodId()) {
                        count += 1;
                        break;
                    }
                }
            }

            if (count == totalNutrition) {
                holder.tv_status.setText(R.string.text_completed);
                holder.tv_status.setTextColor(Color.parseColor("#1dcc00"));
            } else if ((count < totalNutrition && count != 0) || loggedViaSearch.size() > 0) {
                holder.tv_status.setText(R.string.text_on_track);
                holder.tv_status.setTextColor(Color.parseColor("#1dcc00"));

            } else {
                com.torbedex.utils.Log.e("current date1", "" + AppUtil.getOnlyDate(Calendar.getInstance()));
                com.torbedex.utils.Log.e("sel date1", "" + AppUtil.getOnlyDate(calendar));
                // This compares full instants, time of day included, not just dates. Whether the
                // selected day counts as past therefore depends on the time stored in calendar.
                if (Calendar.getInstance().after(calendar)) {
                    holder.tv_status.setText(R.string.text_not_taken);
                    holder.tv_status.setTextColor(Color.parseColor("#dc4d41"));
                } else {
                    holder.tv_status.setText(R.string.text_upcoming);
                    holder.tv_status.setTextColor(Color.parseColor("#dc4d41"));
                }
            }
        } else {
            com.torbedex.utils.Log.e("current date2", "" + AppUtil.getOnlyDate(Calendar.getInstance()));
            com.torbedex.utils.Log.e("sel date2", "" + AppUtil.getOnlyDate(calendar));
            if (Calendar.getInstance().after(calendar)) {
                holder.tv_status.setText(R.string.text_not_taken);
                holder.tv_status.setTextColor(Color.parseColor("#dc4d41"));
            } else {
                holder.tv_status.setText(R.string.text_upcoming);
                holder.tv_status.setTextColor(Color.parseColor("#dc4d41"));
            }
        }
        // The click uses the row's own session object and passes its plan, day-plan and time-plan
        // ids plus the selected date as extras.
        holder.ll_diet_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                    params.putString("session",nutritionTimePlanVO.getTimeConsumedDescription());

                BaseLogAnalyticsEvents.createCustomEventWithParams("NF_FOOD_SESSION_CLICKED",params);
                applicationContext.startActivity(new Intent(applicationContext, DietPlanLoggingActivity.class)
                        .putExtra("dayPlanId", nutritionTimePlanVO.getDayPlanId())
                        .putExtra("planId", nutritionTimePlanVO.getPlanId())
                        .putExtra("timePlanId", nutritionTimePlanVO.getTimePlanId())
                        .putExtra("selDate", AppUtil.getOnlyDate(calendar)));

            }
        });
    }


    @Override
    public int getItemCount() {
        return nutritionTimePlanVOS.size();
    }


    /**
     * Holds each row's views so binding skips repeated findViewById lookups.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView tv_food_items;
        TextView tv_session_name;
        ImageView iv_contact_img;
        TextView tv_cals;
        LinearLayout ll_diet_item;
        TextView tv_status;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tv_food_items = (TextView) itemView.findViewById(R.id.tv_food_items);
            tv_session_name = (TextView) itemView.findViewById(R.id.tv_session_name);
            iv_contact_img = (ImageView) itemView.findViewById(R.id.iv_contact_img);
            tv_cals = (TextView) itemView.findViewById(R.id.tv_cals);
            ll_diet_item = (LinearLayout) itemView.findViewById(R.id.ll_diet_item);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);

        }
    }


    /**
     * Removes at most one comma, and only when it is the last character. The caller trims first
     * because the joined text ends in ", ".
     */
    public String removeTrailingComma(String displayname) {

        if (displayname != null && displayname.length() > 0 && displayname.charAt(displayname.length() - 1) == ',') {
            displayname = displayname.substring(0, displayname.length() - 1);
        }
        return displayname;
    }
}
