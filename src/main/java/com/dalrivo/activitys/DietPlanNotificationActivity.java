/*
 * Lets the user view and change the times of eleven daily diet and exercise reminders, and offers
 * a shortcut to the battery optimization exemption. onCreate binds the labels, fills each one from
 * shared preferences or a built-in default, and sends every click to onClick. onClick reads the
 * stored time for the clicked label and opens SetTimeToTv with a code from 101 to 111. On OK, the
 * dialog writes the new time to the label and to preferences under the matching key, then passes
 * the calendar and that key to NotificationHelper. Each preference key and default appears in both
 * onCreate and onClick, so the two must be changed together.
 */
package com.dalrivo.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.activity.R;
import com.torbedex.receivers.NotificationHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DietPlanNotificationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These labels show the stored times; each opens a picker in onClick.
     */
    private TextView wakeUpDrinkTime, breakfastTime, midMorningSnackTime, lunchTime, afternoonSnackTime, eveningSnackTime, dinnerTime, fitnessTime, preLunchAppetizerTime, bedTimeDrinkTime, eveningFruitTime;
    /**
     * Row that opens the battery optimization request when clicked; checkOptimizeOption alone
     * decides whether it is shown or hidden.
     */
    private LinearLayout pillReminderSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diet_notification_layout);
        BaseLogAnalyticsEvents.createPageEvent(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);

        breakfastTime = findViewById(R.id.breakfastTime);
        midMorningSnackTime = findViewById(R.id.midMorningSnackTime);
        lunchTime = findViewById(R.id.lunchTime);
        pillReminderSettings=findViewById(R.id.pillReminderSettings);
        eveningSnackTime = findViewById(R.id.eveningSnackTime);
        dinnerTime = findViewById(R.id.dinnerTime);
        preLunchAppetizerTime = findViewById(R.id.preLunchAppetizerTime);
        afternoonSnackTime = findViewById(R.id.afternoonSnackTime);
        eveningFruitTime = findViewById(R.id.eveningFruitTime);
        bedTimeDrinkTime = findViewById(R.id.bedTimeDrinkTime);
        wakeUpDrinkTime = findViewById(R.id.wakeUpDrinkTime);
        fitnessTime = findViewById(R.id.fitnessTime);

        breakfastTime.setOnClickListener(this);
        midMorningSnackTime.setOnClickListener(this);
        lunchTime.setOnClickListener(this);
        eveningSnackTime.setOnClickListener(this);
        dinnerTime.setOnClickListener(this);
        preLunchAppetizerTime.setOnClickListener(this);
        afternoonSnackTime.setOnClickListener(this);
        eveningFruitTime.setOnClickListener(this);
        bedTimeDrinkTime.setOnClickListener(this);
        wakeUpDrinkTime.setOnClickListener(this);
        fitnessTime.setOnClickListener(this);
        pillReminderSettings.setOnClickListener(this);

        // The name lookup runs twice, once for the null check and once for the text; a null name
        // leaves the toolbar label empty instead of showing "null".
        TextView userNameView = toolbar.findViewById(R.id.switch_user_name);
        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (AppUtil.getCurrentSelectedPatientName(DietPlanNotificationActivity.this, AppUtil.getCurrentSelectedPatientId(DietPlanNotificationActivity.this)) != null) {
            userNameView.setText("" +
                    AppUtil.getCurrentSelectedPatientName(DietPlanNotificationActivity.this, AppUtil.getCurrentSelectedPatientId(DietPlanNotificationActivity.this)));
        } else {
            userNameView.setText("");
        }

        // Each key and default here must match the pair read in onClick, or the label and the
        // picker would start from different times; all values use the "hh:mm a" form that
        // SetTimeToTv parses.
        wakeUpDrinkTime.setText(CommonUtils.getSP(getApplicationContext())
                .getString("WakeUp_Drink", "07:00 AM"));
        breakfastTime.setText(CommonUtils.getSP(getApplicationContext())
                .getString("Breakfast", "08:00 AM"));
        midMorningSnackTime.setText(CommonUtils.getSP(getApplicationContext())
                .getString("Mid_Morning_Snack", "10:30 AM"));
        preLunchAppetizerTime.setText(CommonUtils.getSP(getApplicationContext())
                .getString("Pre_Lunch_Appetizer", "12:00 PM"));
        lunchTime.setText(CommonUtils.getSP(getApplicationContext())
                .getString("Lunch", "01:00 PM"));
        afternoonSnackTime.setText(CommonUtils.getSP(getApplicationContext())
                .getString("Afternoon_Snack", "04:00 PM"));
        eveningSnackTime.setText(CommonUtils.getSP(getApplicationContext())
                .getString("Evening_Snack", "06:00 PM"));
        eveningFruitTime.setText(CommonUtils.getSP(getApplicationContext())
                .getString("Evening_Fruit", "06:00 PM"));
        dinnerTime.setText(CommonUtils.getSP(getApplicationContext())
                .getString("Dinner", "08:00 PM"));
        bedTimeDrinkTime.setText(CommonUtils.getSP(getApplicationContext())
                .getString("Bed_Time_Drink", "10:00 PM"));
        fitnessTime.setText(CommonUtils.getSP(getApplicationContext())
                .getString("Exercise", "07:00 AM"));
        // Runs after pillReminderSettings is bound, because it changes that view's visibility.
        checkOptimizeOption();
    }

    /**
     * Opens a time picker preset to time, which must be in "hh:mm a" form such as "10:30 AM"; msg
     * becomes the dialog title and timeId picks which label, preference key and reminder the OK
     * button updates.
     */
    private void SetTimeToTv(final int timeId, String msg, String time) {

        final TimePicker timePicker = new TimePicker(this);
        // Locale.ENGLISH fixes the AM/PM markers so stored strings parse the same on any device
        // language; the same formatter is reused in the OK handler, so saved text always matches
        // what is parsed back.
        final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();

        // Only the hour and minute of the parsed date are read below; its day part is ignored.
        cal.setTime(date);
        // The picker takes 0 to 23 hours, so HOUR_OF_DAY is used rather than HOUR; for "01:00 PM"
        // this gives hour 13 and minute 0.
        timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A fresh calendar holding today's date and the current seconds; only hour and
                // minute are replaced with the picked values, and this calendar is what the
                // scheduler receives.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                // For example, a picked 18:05 is formatted as "06:05 PM", the text that is both
                // shown and stored.
                String strTime = sdf.format(cal.getTime());
                // Codes must match those sent from onClick; a code with no case leaves the label,
                // preferences and reminders unchanged.
                switch (timeId) {
                    case 101:
                        wakeUpDrinkTime.setText(strTime);
                        CommonUtils.getSP(getApplicationContext())
                                .edit()
                                .putString("WakeUp_Drink", strTime)
                                .apply();
                        // Runs after the preference write and gets the same key string, so the
                        // stored time and the scheduled reminder share one name.
                        NotificationHelper.schedulePeriodicRTCNotification(DietPlanNotificationActivity.this, cal, "WakeUp_Drink");
                        break;
                    case 102:
                        breakfastTime.setText(strTime);
                        CommonUtils.getSP(getApplicationContext())
                                .edit()
                                .putString("Breakfast", strTime)
                                .apply();
                        NotificationHelper.schedulePeriodicRTCNotification(DietPlanNotificationActivity.this, cal, "Breakfast");
                        break;
                    case 103:
                        midMorningSnackTime.setText(strTime);
                        CommonUtils.getSP(getApplicationContext())
                                .edit()
                                .putString("Mid_Morning_Snack", strTime)
                                .apply();
                        NotificationHelper.schedulePeriodicRTCNotification(DietPlanNotificationActivity.this, cal, "Mid_Morning_Snack");
                        break;
                    case 104:
                        preLunchAppetizerTime.setText(strTime);
                        CommonUtils.getSP(getApplicationContext())
                                .edit()
                                .putString("Pre_Lunch_Appetizer", strTime)
                                .apply();
                        NotificationHelper.schedulePeriodicRTCNotification(DietPlanNotificationActivity.this, cal, "Pre_Lunch_Appetizer");
                        break;
                    case 105:
                        lunchTime.setText(strTime);
                        CommonUtils.getSP(getApplicationContext())
                                .edit()
                                .putString("Lunch", strTime)
                                .apply();
                        NotificationHelper.schedulePeriodicRTCNotification(DietPlanNotificationActivity.this, cal, "Lunch");
                        break;
                    case 106:
                        afternoonSnackTime.setText(strTime);
                        CommonUtils.getSP(getApplicationContext())
                                .edit()
                                .putString("Afternoon_Snack", strTime)
                                .apply();
                        NotificationHelper.schedulePeriodicRTCNotification(DietPlanNotificationActivity.this, cal, "Afternoon_Snack");
                        break;
                    case 107:
                        eveningSnackTime.setText(strTime);
                        CommonUtils.getSP(getApplicationContext())
                                .edit()
                                .putString("Evening_Snack", strTime)
                                .apply();
                        NotificationHelper.schedulePeriodicRTCNotification(DietPlanNotificationActivity.this, cal, "Evening_Snack");
                        break;
                    case 108:
                        eveningFruitTime.setText(strTime);
                        CommonUtils.getSP(getApplicationContext())
                                .edit()
                                .putString("Evening_Fruit", strTime)
                                .apply();
                        NotificationHelper.schedulePeriodicRTCNotification(DietPlanNotificationActivity.this, cal, "Evening_Fruit");
                        break;
                    case 109:
                        dinnerTime.setText(strTime);
                        CommonUtils.getSP(getApplicationContext())
                                .edit()
                                .putString("Dinner", strTime)
                                .apply();
                        NotificationHelper.schedulePeriodicRTCNotification(DietPlanNotificationActivity.this, cal, "Dinner");
                        break;
                    case 110:
                        bedTimeDrinkTime.setText(strTime);
                        CommonUtils.getSP(getApplicationContext())
                                .edit()
                                .putString("Bed_Time_Drink", strTime)
                                .apply();
                        NotificationHelper.schedulePeriodicRTCNotification(DietPlanNotificationActivity.this, cal, "Bed_Time_Drink");
                        break;
                    case 111:
                        fitnessTime.setText(strTime);
                        CommonUtils.getSP(getApplicationContext())
                                .edit()
                                .putString("Exercise", strTime)
                                .apply();
                        NotificationHelper.schedulePeriodicRTCNotification(DietPlanNotificationActivity.this, cal, "Exercise");
                        break;

                }

            }
        });
        // Cancel only logs; no label, preference or reminder changes.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d("Picker", "Cancelled!");
            }
        });
        // The picker set up above becomes the dialog body, and show() displays the dialog right
        // away.
        builder.setView(timePicker);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Each meal case reads the current stored time with the same default used in onCreate, so
        // the picker opens at the value on screen.
        switch (v.getId()) {
            case R.id.wakeUpDrinkTime:
                SetTimeToTv(101, "Set Wake Up Drink Time", CommonUtils.getSP(getApplicationContext())
                        .getString("WakeUp_Drink", "07:00 AM"));
                break;
            case R.id.breakfastTime:
                SetTimeToTv(102, "Set Breakfast Time", CommonUtils.getSP(getApplicationContext())
                        .getString("Breakfast", "08:00 AM"));
                break;
            case R.id.midMorningSnackTime:
                SetTimeToTv(103, "Set Mid Morning Snack", CommonUtils.getSP(getApplicationContext())
                        .getString("Mid_Morning_Snack", "10:30 AM"));
                break;
            case R.id.preLunchAppetizerTime:
                SetTimeToTv(104, "Set Pre Lunch Appetizer Time", CommonUtils.getSP(getApplicationContext())
                        .getString("Pre_Lunch_Appetizer", "12:00 PM"));
                break;
            case R.id.lunchTime:
                SetTimeToTv(105, "Set Lunch Time", CommonUtils.getSP(getApplicationContext())
                        .getString("Lunch", "01:00 PM"));
                break;
            case R.id.afternoonSnackTime:
                SetTimeToTv(106, "Set Afternoon Snack Time", CommonUtils.getSP(getApplicationContext())
                        .getString("Afternoon_Snack", "04:00 PM"));
                break;
            case R.id.eveningSnackTime:
                SetTimeToTv(107, "Set Evening Snack Time", CommonUtils.getSP(getApplicationContext())
                        .getString("Evening_Snack", "06:00 PM"));
                break;
            case R.id.eveningFruitTime:
                SetTimeToTv(108, "Set Evening Fruit Time", CommonUtils.getSP(getApplicationContext())
                        .getString("Evening_Fruit", "06:00 PM"));
                break;
            case R.id.dinnerTime:
                SetTimeToTv(109, "Set Dinner Time", CommonUtils.getSP(getApplicationContext())
                        .getString("Dinner", "08:00 PM"));
                break;
            case R.id.bedTimeDrinkTime:
                SetTimeToTv(110, "Set Bed Time Drink Time", CommonUtils.getSP(getApplicationContext())
                        .getString("Bed_Time_Drink", "10:00 PM"));
                break;
            case R.id.fitnessTime:
                SetTimeToTv(111, "Set Exercise Time", CommonUtils.getSP(getApplicationContext())
                        .getString("Exercise", "07:00 AM"));
                break;
            case R.id.pillReminderSettings:
               // Not a time setting; this row goes to the battery optimization flow instead of a
               // picker.
               enableOrDisableOptimize();
                break;
        }

    }
    /**
     * On API 23 and above, asks the system to exempt this package from battery optimization, using
     * the "package:" URI that the action requires. Request code 102 is the one onActivityResult
     * checks. Below API 23 the row is simply hidden.
     */
    private void enableOrDisableOptimize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            // The result returns to onActivityResult, which re-checks the setting only when the
            // result is RESULT_OK.
            startActivityForResult(intent, 102);
        }else{
            pillReminderSettings.setVisibility(View.GONE);
        }
    }

    /**
     * Decides the row's visibility. On API 23 and above, a true result from
     * AppUtil.getBatteryOptimization hides the row; otherwise a toast appears and the row is
     * shown. This runs on every onCreate, so the toast repeats each time the screen opens while
     * the check returns false. Older versions always hide the row.
     */
    private void checkOptimizeOption() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(AppUtil.getBatteryOptimization(this)){
                pillReminderSettings.setVisibility(View.GONE);
            }else {
                AppUtil.showToast(this,getString(R.string.text_optimization_settings_not));
                pillReminderSettings.setVisibility(View.VISIBLE);
            }
        }else{
           pillReminderSettings.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs every returned request, not only the battery optimization one.
        Log.d("DietPlanNotificationActivity", "Request code :" + requestCode + " Result code : " + resultCode);
        // Only request 102 with RESULT_OK counts as success; it shows a confirmation toast and
        // refreshes the row's visibility, while any other code or result changes nothing here.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            AppUtil.showToast(DietPlanNotificationActivity.this, getString(R.string.text_optimization_settings_successfully));
                    checkOptimizeOption();
        }
        // Passes the result on to AppCompatActivity after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
