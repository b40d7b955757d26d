/*
 * Shows an animated five-step preparedness score for the currently selected profile, adding points
 * as each check passes. onCreate binds the views and calls setData, which runs the first check for
 * emergency or care giver contacts and starts a chain of one-second CountDownTimers. Each timer's
 * onFinish runs the next check and starts the following timer, so the rows appear in a fixed
 * order: contacts, blood group, health record entries, family or friend members, insurance, then
 * the done button. Steps one to five share the progress field and currentTimer, and each redraws
 * both bars and both labels from progress. When a check fails, an alert animation is shown
 * instead, and clicking it logs an analytics event and opens the screen where that data can be
 * added.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.torbedex.VO.EmergencyContactsVO;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.careteam.CareTeamActivity;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.insurance.ProfileInsuranceActivity;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Activity laid out as a dialog; it has no title and is not closed by touching outside, and its
 * score is built up step by step through the timer inner classes below.
 */
public class ImproveScorePreparednessDialog extends BaseActivity {

    CircularProgressBar circularProgressBar;
    DatabaseHandler mDatabaseHandler;
    UserInfoVO mInfoVO = null;
    TextView tv_preparedness;
    TextView tv_score_preparedness;
    TextView button_done;
    /**
     * Profile id read once in setData and reused by the later timer steps for their health record
     * and insurance queries.
     */
    long currentSelectedProfile;
    /**
     * Running score shared by every step; five steps add at most 20 each, so it stays within 0 to
     * 100, matching setProgressMax(100). Example: contacts yes, blood group yes, no health
     * entries, one family member, insurance yes gives 20 + 20 + 0 + 10 + 20 = 70.
     */
    int progress = 0;
    /**
     * Holds whichever timer in the chain is pending; each onFinish replaces it with the next one,
     * so onDestroy can always cancel the current one.
     */
    CountDownTimer currentTimer;
    ImageView icon1, icon2, icon3, icon4, icon5;
    LottieAnimationView anim1, anim2, anim3, anim4, anim5;
    LottieAnimationView anim1alert, anim2alert, anim3alert, anim4alert, anim5alert;
    LinearLayout ip_ll_1, ip_ll_2, ip_ll_3, ip_ll_4, ip_ll_5;
    ProgressBar progressEmergencyPreparedness;

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, so this comes
        // first, ahead of super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Touches outside the window are ignored, so the done button revealed by the last timer is
        // the exit this screen provides.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.dialog_improve_preparedness);
        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        circularProgressBar = (CircularProgressBar) findViewById(R.id.circularProgressBar);
        tv_preparedness = (TextView) findViewById(R.id.tv_preparedness);
        // A maximum of 100 lets the summed step points be shown directly as a percentage.
        circularProgressBar.setProgressMax(100);
        icon1 = (ImageView) findViewById(R.id.icon1);
        icon2 = (ImageView) findViewById(R.id.icon2);
        icon3 = (ImageView) findViewById(R.id.icon3);
        icon4 = (ImageView) findViewById(R.id.icon4);
        icon5 = (ImageView) findViewById(R.id.icon5);

        anim1 = (LottieAnimationView) findViewById(R.id.anim1);
        anim2 = (LottieAnimationView) findViewById(R.id.anim2);
        anim3 = (LottieAnimationView) findViewById(R.id.anim3);
        anim4 = (LottieAnimationView) findViewById(R.id.anim4);
        anim5 = (LottieAnimationView) findViewById(R.id.anim5);

        anim1alert = (LottieAnimationView) findViewById(R.id.anim1alert);
        anim2alert = (LottieAnimationView) findViewById(R.id.anim2alert);
        anim3alert = (LottieAnimationView) findViewById(R.id.anim3alert);
        anim4alert = (LottieAnimationView) findViewById(R.id.anim4alert);
        anim5alert = (LottieAnimationView) findViewById(R.id.anim5alert);

        ip_ll_1 = (LinearLayout) findViewById(R.id.ip_ll_1);
        ip_ll_2 = (LinearLayout) findViewById(R.id.ip_ll_2);
        ip_ll_3 = (LinearLayout) findViewById(R.id.ip_ll_3);
        ip_ll_4 = (LinearLayout) findViewById(R.id.ip_ll_4);
        ip_ll_5 = (LinearLayout) findViewById(R.id.ip_ll_5);
        button_done = (TextView) findViewById(R.id.button_done);
        tv_score_preparedness = (TextView) findViewById(R.id.tv_score_preparedness);
        progressEmergencyPreparedness = (ProgressBar) findViewById(R.id.progress_bar_emergency_prepardness);
        // Called only after every view field is bound, because setData and all the timer steps
        // write to these views.
        setData();

    }

    private void setData() {
        currentSelectedProfile = AppUtil.getCurrentSelectedPatientId(getApplicationContext());

        try {
            // Kept in a field because counter1 reads the blood group from it one second later.
            mInfoVO = mDatabaseHandler.getUserInfo(currentSelectedProfile);
            // Contacts are fetched twice by category string; the step passes if either list has at
            // least one entry.
            ArrayList<EmergencyContactsVO> mEmergencyContactsList = mDatabaseHandler.getEmergencyContacts(currentSelectedProfile, "Emergency Contact");
            ArrayList<EmergencyContactsVO> mCareGiverContactsList = mDatabaseHandler.getEmergencyContacts(currentSelectedProfile, "Care Giver");


            // Step one: any emergency or care giver contact adds 20 points and swaps in the filled
            // icon.
            if (mEmergencyContactsList.size() > 0 || mCareGiverContactsList.size() > 0) {
                icon1.setImageResource(R.drawable.em_contact_notification);
                progress = progress + 20;
                anim1.setVisibility(View.VISIBLE);
                anim1alert.setVisibility(View.GONE);

            } else {
                anim1.setVisibility(View.GONE);
                anim1alert.setVisibility(View.VISIBLE);
                // The click handler is attached only on the failing branch, so the success
                // animation has no action.
                anim1alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseLogAnalyticsEvents.createCustomEvent(ImproveScorePreparednessDialog.this,
                                "IMPROVE_DIALOG_EC_CLICKED");
                        startActivity(new Intent(ImproveScorePreparednessDialog.this, CareTeamActivity.class));
                    }
                });
            }

            // Redraws the circle, the linear bar, the percentage and the sentence from the same
            // progress value so all four agree.
            circularProgressBar.setProgress(progress);
            progressEmergencyPreparedness.setProgress(progress);
            tv_preparedness.setText(progress + "%");
            tv_score_preparedness.setText(getString(R.string.title_preparedness1) + " " + progress + getResources().getString(R.string.title_preparedness2));
            // Reveals the first row; the rows for later steps are revealed one at a time by the
            // timers.
            ip_ll_1.setVisibility(View.VISIBLE);
            // Both the success and alert animations are restarted with a repeat count of 1, even
            // though only one of them is visible.
            anim1.pauseAnimation();
            anim1.setRepeatCount(1);
            anim1.resumeAnimation();


            anim1alert.pauseAnimation();
            anim1alert.setRepeatCount(1);
            anim1alert.resumeAnimation();
            // With a duration and an interval of 1000 ms, onFinish fires after about one second
            // and runs step two. If anything above throws, this line is skipped and no later step
            // runs.
            currentTimer = new counter1(1000, 1000).start();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {
        // Stops the pending timer so its onFinish does not go on to update views and start further
        // timers after the activity is gone.
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Step two: the blood group check, run when the first one-second timer ends.
     */
    public class counter1 extends CountDownTimer {
        public counter1(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.d("onTick", "onTick");
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onFinish() {
            Log.d("onFinish", "onFinish");
            ip_ll_2.setVisibility(View.VISIBLE);
            anim2.pauseAnimation();
            anim2.setRepeatCount(1);
            anim2.resumeAnimation();
            anim2alert.pauseAnimation();
            anim2alert.setRepeatCount(1);
            anim2alert.resumeAnimation();
            // TextUtils.isEmpty treats both null and "" as empty, so either one shows the alert
            // and adds nothing.
            if (!TextUtils.isEmpty(mInfoVO.getBloodGroup())) {
                progress = progress + 20;
                icon2.setImageResource(R.drawable.bloodgrp_notification);
                anim2.setVisibility(View.VISIBLE);
                anim2alert.setVisibility(View.GONE);
            } else {
                anim2.setVisibility(View.GONE);
                anim2alert.setVisibility(View.VISIBLE);
                anim2alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        BaseLogAnalyticsEvents.createCustomEvent(ImproveScorePreparednessDialog.this,
                                "IMPROVE_DIALOG_BG_CLICKED");
                        startActivity(new Intent(ImproveScorePreparednessDialog.this, BasicDetailsActivity.class));
                    }
                });
            }

            circularProgressBar.setProgress(progress);
            progressEmergencyPreparedness.setProgress(progress);
            tv_preparedness.setText(progress + "%");
            tv_score_preparedness.setText(getString(R.string.title_preparedness1) + " " + progress + getResources().getString(R.string.title_preparedness2));
            // Starts step three and stores it so that onDestroy can cancel it.
            currentTimer = new counter2(1000, 1000).start();
        }
    }

    /**
     * Step three: the health record check.
     */
    public class counter2 extends CountDownTimer {
        public counter2(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onFinish() {

            ip_ll_3.setVisibility(View.VISIBLE);
            anim3.pauseAnimation();
            anim3.setRepeatCount(1);
            anim3.resumeAnimation();
            anim3alert.pauseAnimation();
            anim3alert.setRepeatCount(1);
            anim3alert.resumeAnimation();
            // The redraw and the start of counter3 come after this try block, so if the query
            // fails the score is shown unchanged and the chain still continues.
            try {
                HealthRecordVO healthRecordVO = null;
                healthRecordVO = mDatabaseHandler.getUserHealthRecord("EHR", currentSelectedProfile);
                // Without a record map the step counts as failed and shows the same alert as the
                // empty-map case.
                if (healthRecordVO.getHealthRecord() != null) {

                    LinkedHashMap<String, String> map = healthRecordVO.getHealthRecord();
                    // The three keys are tried in order and the first non-empty one adds 20, so
                    // having several still scores only once. Example: Allergies "x" and
                    // Medical_Condition "y" give +20, not +40.
                    if ((map.get("Medicine_Allergies") != null && !map.get("Medicine_Allergies").isEmpty())) {
                        progress = progress + 20;
                        icon3.setImageResource(R.drawable.emhr_notification);
                        anim3.setVisibility(View.VISIBLE);
                        anim3alert.setVisibility(View.GONE);

                    } else if ((map.get("Allergies") != null && !map.get("Allergies").isEmpty())) {
                        progress = progress + 20;
                        icon3.setImageResource(R.drawable.emhr_notification);
                        anim3.setVisibility(View.VISIBLE);
                        anim3alert.setVisibility(View.GONE);
                    } else if ((map.get("Medical_Condition") != null && !map.get("Medical_Condition").isEmpty())) {
                        progress = progress + 20;
                        icon3.setImageResource(R.drawable.emhr_notification);
                        anim3.setVisibility(View.VISIBLE);
                        anim3alert.setVisibility(View.GONE);
                    } else {
                        anim3.setVisibility(View.GONE);
                        anim3alert.setVisibility(View.VISIBLE);
                        anim3alert.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BaseLogAnalyticsEvents.createCustomEvent(ImproveScorePreparednessDialog.this,
                                        "IMPROVE_DIALOG_EHR_CLICKED");
                                startActivity(new Intent(ImproveScorePreparednessDialog.this, HealthDetailsActivity.class));
                            }
                        });
                    }
                } else {
                    anim3.setVisibility(View.GONE);
                    anim3alert.setVisibility(View.VISIBLE);
                    anim3alert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BaseLogAnalyticsEvents.createCustomEvent(ImproveScorePreparednessDialog.this,
                                    "IMPROVE_DIALOG_EHR_CLICKED");
                            startActivity(new Intent(ImproveScorePreparednessDialog.this, HealthDetailsActivity.class));
                        }
                    });
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            circularProgressBar.setProgress(progress);
            progressEmergencyPreparedness.setProgress(progress);
            tv_preparedness.setText(progress + "%");
            tv_score_preparedness.setText(getString(R.string.title_preparedness1) + " " + progress + getResources().getString(R.string.title_preparedness2));
            currentTimer = new counter3(1000, 1000).start();
        }
    }

    /**
     * Step four: family and friend members are scored in two tiers.
     */
    public class counter3 extends CountDownTimer {
        public counter3(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onFinish() {

            //step - 4
            ip_ll_4.setVisibility(View.VISIBLE);
            anim4.pauseAnimation();
            anim4.setRepeatCount(1);
            anim4.resumeAnimation();
            anim4alert.pauseAnimation();
            anim4alert.setRepeatCount(1);
            anim4alert.resumeAnimation();

            // Member counts are summed over the "Family" and "Friend" relationships; this query is
            // passed only the relationship, not currentSelectedProfile.
            int familyfriendCount = 0;
            ArrayList<String> relationshipsList = new ArrayList<>();
            relationshipsList.add("Family");
            relationshipsList.add("Friend");

            for (int j = 0; j < relationshipsList.size(); j++) {
                familyfriendCount = familyfriendCount + mDatabaseHandler.getUserListByRelationship(relationshipsList.get(j));
            }

            // One member adds 10, two or more add 20, and zero or less shows the alert. Example:
            // one family member and one friend sum to 2 and add 20.
            if (familyfriendCount == 1) {
                progress = progress + 10;
                icon4.setImageResource(R.drawable.em_contact_notification);
                anim4.setVisibility(View.VISIBLE);
                anim4alert.setVisibility(View.GONE);
            } else if (familyfriendCount >= 2) {
                progress = progress + 20;
                icon4.setImageResource(R.drawable.em_contact_notification);
                anim4.setVisibility(View.VISIBLE);
                anim4alert.setVisibility(View.GONE);
            } else {
                anim4.setVisibility(View.GONE);
                anim4alert.setVisibility(View.VISIBLE);
                anim4alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        BaseLogAnalyticsEvents.createCustomEvent(ImproveScorePreparednessDialog.this,
                                "IMPROVE_DIALOG_EMERGENCY_PROVIDER_CLICKED");
                        startActivity(new Intent(ImproveScorePreparednessDialog.this, ActivityAddMember.class));
                    }
                });
            }


            circularProgressBar.setProgress(progress);
            progressEmergencyPreparedness.setProgress(progress);
            tv_preparedness.setText(progress + "%");
            tv_score_preparedness.setText(getString(R.string.title_preparedness1) + " " + progress + getResources().getString(R.string.title_preparedness2));
            // Starts the insurance step, which is the last one that changes the score.
            currentTimer = new counter4(1000, 1000).start();

        }
    }

    /**
     * Step five: the insurance check.
     */
    public class counter4 extends CountDownTimer {
        public counter4(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onFinish() {

            //step - 5
            ip_ll_5.setVisibility(View.VISIBLE);
            anim5.pauseAnimation();
            anim5.setRepeatCount(1);
            anim5.resumeAnimation();
            anim5alert.pauseAnimation();
            anim5alert.setRepeatCount(1);
            anim5alert.resumeAnimation();

            // Any insurance stored for the selected profile adds the final 20 points, which lets
            // the score reach 100.
            if (mDatabaseHandler.getAllInsurances(currentSelectedProfile).size() > 0) {
                progress = progress + 20;
                icon5.setImageResource(R.drawable.insurance_notification);
                anim5.setVisibility(View.VISIBLE);
                anim5alert.setVisibility(View.GONE);

            } else {
                anim5.setVisibility(View.GONE);
                anim5alert.setVisibility(View.VISIBLE);
                anim5alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseLogAnalyticsEvents.createCustomEvent(ImproveScorePreparednessDialog.this,
                                "IMPROVE_DIALOG_INSURANCE_CLICKED");
                        startActivity(new Intent(ImproveScorePreparednessDialog.this, ProfileInsuranceActivity.class));
                    }

                });
            }
            circularProgressBar.setProgress(progress);
            progressEmergencyPreparedness.setProgress(progress);
            tv_preparedness.setText(progress + "%");
            tv_score_preparedness.setText(getString(R.string.title_preparedness1) + " " + progress + getResources().getString(R.string.title_preparedness2));
            // Starts one more one-second delay before the done button appears.
            currentTimer = new counter5(1000, 1000).start();

        }
    }

    /**
     * Last step in the chain: it runs no check and does not change the score.
     */
    public class counter5 extends CountDownTimer {
        public counter5(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {

            // The done button becomes visible only after every row has been shown, so the dialog
            // cannot be closed this way mid-sequence.
            button_done.setVisibility(View.VISIBLE);
            button_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog, and onDestroy then runs; by this point no timer is
                    // pending.
                    finish();
                }
            });
        }
    }
}
