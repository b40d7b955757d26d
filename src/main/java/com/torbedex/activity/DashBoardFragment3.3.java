package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.android.volley.RequestQueue;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter3;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Dashboard fragment on top of LocationFragment. It handles view clicks and tile clicks from
 * StayHealthAdapter and PopularFeaturesAdapter3, routes notification names to screens, and shows
 * the patient's blood group choice.
 */
@SuppressLint("ValidFragment")
public class DashBoardFragment3 extends LocationFragment implements View.OnClickListener, StayHealthAdapter.OnItemTileClickListener,
        PopularFeaturesAdapter3.OnItemTileClickListener {

    /**
     * Activity used for colours, preferences, toasts, analytics and the online check.
     */
    private Activity mContext;

    /**
     * Tab views that act as click targets. notifiactionNavigations passes them to onClick to open
     * the matching section.
     */
    private LinearLayout tab_my_orders, tab_care_giver, tab_bf, tab_daily_challenges,
            tab_follow_topics, tab_app_permissions, tab_firtsaid_videos, tab_community, tab_g1_bosch, tab_road_acc_insurances, tab_book_an_amb, tab_help_center;

    /**
     * One view per blood group, positives and negatives. setSelectedBloodGroupBG styles them as a
     * single-choice row.
     */
    private TextView a_pos_tv, b_pos_tv, o_pos_tv, ab_pos_tv,
            a_neg_tv, b_neg_tv, o_neg_tv, ab_neg_tv;

    /**
     * Queue that carries the blood group save request.
     */
    private RequestQueue mRequestQueue;

    // Opens the screen whose tag list (as a joined string) contains the notification name
    private void notifiactionNavigations(String notificationName){
        // Each array is matched as its bracketed, comma-joined text, not tag by tag, so a name
        // that is only part of a tag still matches. So does a name that spans two tags, such as
        // "x, y". Branches are tried in order and the first match wins. An empty name matches this
        // first array and opens lab tests, a null name throws from contains, and a name matching
        // nothing does nothing.
        if (Arrays.toString(getResources().getStringArray(R.array.Diagnostics_tags)).contains(notificationName)) {
            openLabsTests();
        } else if (Arrays.toString(getResources().getStringArray(R.array.nearBy_dashBoard)).contains(notificationName)) {
            // Both flags are cleared before NearBy is called, so the nearby screen opens with the
            // FCM value and COVID_NEARBY both false.
            AppUtil.setFromFCMValue(mContext, false);
            CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
            NearBy("nearBy");
        } else if (Arrays.toString(getResources().getStringArray(R.array.Book_Ambulance_tags)).contains(notificationName)) {
            // Passing the tab view to onClick sends the notification down the same path as a tap
            // on that tab. The tab field must already be assigned when this runs.
            onClick(tab_book_an_amb);
        } else if (Arrays.toString(getResources().getStringArray(R.array.community)).contains(notificationName)) {
            onClick(tab_community);
        } else if (Arrays.toString(getResources().getStringArray(R.array.care_team)).contains(notificationName)) {
            openCareTeam();
        } else if (Arrays.toString(getResources().getStringArray(R.array.bloody_friends)).contains(notificationName)) {
            onClick(tab_bf);
        } else if (Arrays.toString(getResources().getStringArray(R.array.pill_reminder)).contains(notificationName)) {
            openPillReminders();
        } else if (Arrays.toString(getResources().getStringArray(R.array.insurance_list)).contains(notificationName)) {
            onClick(tab_road_acc_insurances);
        } else if (Arrays.toString(getResources().getStringArray(R.array.care_giver_tags)).contains(notificationName)) {
            onClick(tab_care_giver);
        } else if (Arrays.toString(getResources().getStringArray(R.array.bosch_device)).contains(notificationName)) {
            onClick(tab_g1_bosch);
        } else if (Arrays.toString(getResources().getStringArray(R.array.follow_topics_tags)).contains(notificationName)) {
            onClick(tab_follow_topics);
        } else if (Arrays.toString(getResources().getStringArray(R.array.app_Permissions)).contains(notificationName)) {
            onClick(tab_app_permissions);
        } else if (Arrays.toString(getResources().getStringArray(R.array.my_Challenges_tags)).contains(notificationName)) {
            onClick(tab_daily_challenges);
        } else if (Arrays.toString(getResources().getStringArray(R.array.tele_consult_tags)).contains(notificationName)) {
            openTeleHealth();
        } else if (Arrays.toString(getResources().getStringArray(R.array.first_aid_videos_tags)).contains(notificationName)) {
            onClick(tab_firtsaid_videos);
        } else if (Arrays.toString(getResources().getStringArray(R.array.Nutrition_Excercise_Tags)).contains(notificationName)) {
            openDietExercise();
        } else if (Arrays.toString(getResources().getStringArray(R.array.Health_Reminders_Tags)).contains(notificationName)) {
            onClick(tab_help_center);
        } else if (Arrays.toString(getResources().getStringArray(R.array.notification_tags)).contains(notificationName)) {
            notificationFragment();
        } else if ("Shop".equalsIgnoreCase(notificationName)) {
            onClick(tab_my_orders);
        } else if ("Medicine".equalsIgnoreCase(notificationName)) {
            openMedicineOrder();
        } else if (Arrays.toString(getResources().getStringArray(R.array.vitals_tags)).contains(notificationName)) {
            openVitals();
        }
    }

    /**
     * Highlights exactly one of the eight blood group views. The chosen one gets the filled
     * drawable (red for positive, blue for negative) and white text. The other seven get their
     * selector drawable and outer_space text. Every branch sets all eight views, so the previous
     * highlight is always cleared. The value must equal one of the eight labels exactly, with
     * case. An empty or unmatched value leaves the views as they were, and null throws on
     * length().
     */
    private void setSelectedBloodGroupBG(String bloodGroup) {
        if (bloodGroup.length() > 0) {
            if (bloodGroup.equals("A+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("B+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("O+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("AB+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("A-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("B-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("O-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                // For example, "O-" gives o_neg_tv bloodgroup_bg_blue and white text. The four
                // positive views keep bloodgroup_bg_selector_red and the other three negative
                // views keep bloodgroup_bg_selector_blue.
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("AB-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }
        }
    }

    /**
     * When online, queues a request that saves the blood group for the currently selected patient.
     * When offline it only shows the network error toast and queues nothing.
     */
    private void updatePatientBloodGroup(final String bloodGroup) {
        // The event is logged before the online check, so it is recorded even when no request is
        // sent.
        BaseLogAnalyticsEvents.createCustomEvent(mContext,
                "DASHBOARD_BLOODGROUP_CLICKED");
        if (AppUtil.isOnline(mContext)) {
            Map<String, String> commentMap = new HashMap<>();
            // The id goes into the map in its string form, e.g. 42 becomes "42".
            commentMap.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(mContext)));
            commentMap.put("bloodGroup", bloodGroup);

            // mRequestQueue must be set before this runs, or add is called on null. bloodGroup is
            // sent both inside the map and as a separate argument to patientBloodGroupSave.
            this.mRequestQueue.add(patientBloodGroupSave(commentMap, bloodGroup));
        } else {
            // The message comes from mContext, so the Activity must still be set when this runs
            // offline.
            AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
        }
    }

}
