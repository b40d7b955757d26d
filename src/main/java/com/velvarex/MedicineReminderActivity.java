/*
 * Shows one patient's medication doses for a chosen day of the current week and lets the user log
 * or delete them. Choosing a day (today on open, or a tapped day circle) sends a diary request.
 * Its response fills dairysList and then starts the medication request for that day. That request
 * marks taken doses, schedules local alarms, groups doses by time and rebuilds the list. Logging
 * or deleting a dose restarts the same chain, all requests share one progress dialog field, and a
 * remote-config fetch fills the help panel shown when no medications exist.
 */
package com.velvarex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aws.LogsToAWS;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.BaseActivity;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.careteam.CareGiverInfoActivity;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.receivers.CalendarEventReceiver;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;
import com.velvarex.vos.MedicationCustomVO;
import com.velvarex.vos.MedicationVO;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for all seven day circles. onClick maps each circle id to the
 * Calendar field that getData prepared for that weekday.
 */
public class MedicineReminderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * recycler_view_ll holds one inflated row per dose time and is cleared and refilled on each
     * successful medication response. empty_view is swapped in when the server reports no
     * medications. It is bound in fetchRemoteInfoHelp, not next to the other views in onCreate.
     */
    LinearLayout recycler_view_ll, empty_view;
    /**
     * Day selector views, Sunday to Saturday. After getData or onClick, exactly one has the dark
     * background with white text and the other six have the light style.
     */
    private TextView circle_sun, circle_mon, circle_tue, circle_wed, circle_thu, circle_fri, circle_sat;
    /**
     * Diary entries from the last diary response. getAllPillReminders compares each dose against
     * it by medication id and consumed time. It is replaced on each diary response, reset to an
     * empty list when the server reports no diary, and left unchanged when parsing fails.
     */
    ArrayList<MedicationVO> dairysList;
    TextView switchUserName;
    TextView text_track_for_others;
    RequestQueue mRequestQueue;
    /**
     * One Calendar per weekday of the week that contains today, each carrying the current time of
     * day. getData sets them once, so taps made later in the session still refer to the week in
     * which the screen opened.
     */
    Calendar calendar_sun, calendar_mon, calendar_tue, calendar_wed, calendar_thu, calendar_fri, calendar_sat;
    /**
     * Shared by all four request builders. A builder creates it when the field is null, and every
     * response or error handler dismisses it and sets the field back to null. The next request
     * therefore builds a fresh dialog, except getPillReminderDairys, which re-shows a dialog that
     * is still held.
     */
    Dialog progressDialog = null;
    /**
     * The help panel views (icon, description, link) are bound in fetchRemoteInfoHelp and filled
     * from remote config values.
     */
    private ImageView iv_icon;
    private TextView tv_desc, tv_link;
    /**
     * Created in onCreate and asked to store its log file in onDestroy.
     */
    private LogsToAWS logsToServer;
    /**
     * Remote config client whose values drive the help icon, link and description shown with the
     * empty view.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Used in onCreate to look up users with the "Care Giver" role.
     */
    DatabaseHandler dh;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_reminder);
        logsToServer = new LogsToAWS(MedicineReminderActivity.this);

        // Settings are left at their defaults, and in-app defaults come from
        // remote_config_defaults, so getString has values before any fetch succeeds.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // This call also binds empty_view, so it must run before getData. The medication response
        // writes to empty_view and would hit a null view if the order were reversed.
        fetchRemoteInfoHelp();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_grey);

        text_track_for_others = findViewById(R.id.text_track_for_others);

        switchUserName = toolbar.findViewById(R.id.switch_user_name);
        // The name is looked up for the currently selected patient id. A null name leaves the
        // toolbar text empty instead of showing "null".
        if (AppUtil.getCurrentSelectedPatientName(MedicineReminderActivity.this, AppUtil.getCurrentSelectedPatientId(MedicineReminderActivity.this)) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(MedicineReminderActivity.this, AppUtil.getCurrentSelectedPatientId(MedicineReminderActivity.this)));
        } else {
            switchUserName.setText("");
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        dh = DatabaseHandler.dbInit(MedicineReminderActivity.this);
        // The care giver list decides whether the "track for others" link appears. With no care
        // givers the link is hidden and gets no listener.
        final ArrayList<PatientUserVO> patientUserVOS = dh.getUserListByRole("Care Giver");
        Log.e("CG_Count::", "" + patientUserVOS.size());
        if (patientUserVOS.size() > 0) {
            text_track_for_others.setVisibility(View.VISIBLE);
            text_track_for_others.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link opens the care giver screen for the first user in the list only. It
                    // passes that user's id and first name, today's date as dd/MM/yyyy, and a
                    // selection id of 1.
                    if (patientUserVOS.size() > 0) {
                        Date today = Calendar.getInstance().getTime();
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        String formattedDate = formatter.format(today);

                        startActivity(new Intent(MedicineReminderActivity.this, CareGiverInfoActivity.class)
                                .putExtra("patient_selPatientId", patientUserVOS.get(0).getPatientId())
                                .putExtra("patient_selPatientName", patientUserVOS.get(0).getFirstName())
                                .putExtra("patient_selDate", formattedDate)
                                .putExtra("patient_selDateId", 1));
                    }
                }
            });
        } else {
            text_track_for_others.setVisibility(View.GONE);
        }

        circle_sun = findViewById(R.id.circle_sun);
        circle_mon = findViewById(R.id.circle_mon);
        circle_tue = findViewById(R.id.circle_tue);
        circle_wed = findViewById(R.id.circle_wed);
        circle_thu = findViewById(R.id.circle_thu);
        circle_fri = findViewById(R.id.circle_fri);
        circle_sat = findViewById(R.id.circle_sat);

        // Every circle starts with the light background; getData then darkens today's circle.
        circle_sun.setBackground(AppUtil.setVectorForPreLollipop(R.drawable.day_light_bg, MedicineReminderActivity.this));
        circle_mon.setBackground(AppUtil.setVectorForPreLollipop(R.drawable.day_light_bg, MedicineReminderActivity.this));
        circle_tue.setBackground(AppUtil.setVectorForPreLollipop(R.drawable.day_light_bg, MedicineReminderActivity.this));
        circle_wed.setBackground(AppUtil.setVectorForPreLollipop(R.drawable.day_light_bg, MedicineReminderActivity.this));
        circle_thu.setBackground(AppUtil.setVectorForPreLollipop(R.drawable.day_light_bg, MedicineReminderActivity.this));
        circle_fri.setBackground(AppUtil.setVectorForPreLollipop(R.drawable.day_light_bg, MedicineReminderActivity.this));
        circle_sat.setBackground(AppUtil.setVectorForPreLollipop(R.drawable.day_light_bg, MedicineReminderActivity.this));

        recycler_view_ll = findViewById(R.id.recycler_view_ll);

        // All seven circles share this activity's onClick, which switches on the view id.
        circle_sun.setOnClickListener(this);
        circle_mon.setOnClickListener(this);
        circle_tue.setOnClickListener(this);
        circle_wed.setOnClickListener(this);
        circle_thu.setOnClickListener(this);
        circle_fri.setOnClickListener(this);
        circle_sat.setOnClickListener(this);

        // One shared Volley queue carries the diary, medication, log and delete requests.
        mRequestQueue = AppVolley.getRequestQueue();

        FloatingActionButton fab = findViewById(R.id.fab);
        // The floating button logs an analytics event and then opens the medicine search screen.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(MedicineReminderActivity.this, "PILL_REMINDER_FAB_BUTTON_CLICKED");

                startActivity(new Intent(MedicineReminderActivity.this, SearchMedicineActivity.class));
            }
        });

        // getData highlights today and starts the diary-then-medication chain. The storage
        // permission request is sent only when either permission is not yet granted.
        getData();
        if (!checkContactPermissions()) {
            startContactPermissionRequest();
        }
    }

    /**
     * Reads today's weekday as an uppercase English three-letter name and takes the matching
     * branch. Each branch darkens that circle, sets every weekday Calendar to today plus an offset
     * so the week runs Sunday to Saturday, and queues the diary request for today when online. For
     * weekday index k, with Sunday as 0, the offsets run from -k to 6-k.
     */
    private void getData() {
        // Locale.ENGLISH keeps the formatted names equal to the literal "SUN" to "SAT" strings
        // below on devices in any language. With the device locale the branches could all miss and
        // nothing would load.
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
        Date today = Calendar.getInstance().getTime();
        String dayOfTheWeek = weekdayFormat.format(today).toUpperCase(Locale.ENGLISH);
        if (dayOfTheWeek.equals("SUN")) {
            circle_sun.setBackgroundResource(R.drawable.day_dark_bg);
            circle_mon.setBackgroundResource(R.drawable.day_light_bg);
            circle_tue.setBackgroundResource(R.drawable.day_light_bg);
            circle_wed.setBackgroundResource(R.drawable.day_light_bg);
            circle_thu.setBackgroundResource(R.drawable.day_light_bg);
            circle_fri.setBackgroundResource(R.drawable.day_light_bg);
            circle_sat.setBackgroundResource(R.drawable.day_light_bg);

            circle_sun.setTextColor(getResources().getColor(R.color.white));
            circle_mon.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_tue.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_wed.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_thu.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_fri.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_sat.setTextColor(getResources().getColor(R.color.care_team_child_text_color));

            // Sunday example: calendar_sun is today and calendar_mon to calendar_sat are today
            // plus 1 to 6 days.
            calendar_sun = Calendar.getInstance();
            calendar_mon = Calendar.getInstance();
            calendar_mon.add(Calendar.DATE, 1);
            calendar_tue = Calendar.getInstance();
            calendar_tue.add(Calendar.DATE, 2);
            calendar_wed = Calendar.getInstance();
            calendar_wed.add(Calendar.DATE, 3);
            calendar_thu = Calendar.getInstance();
            calendar_thu.add(Calendar.DATE, 4);
            calendar_fri = Calendar.getInstance();
            calendar_fri.add(Calendar.DATE, 5);
            calendar_sat = Calendar.getInstance();
            calendar_sat.add(Calendar.DATE, 6);
            // The request is only queued when online. Offline, the circles still change but the
            // list keeps whatever it showed and a toast appears.
            if (AppUtil.isOnline(MedicineReminderActivity.this))
                mRequestQueue.add(getPillReminderDairys(calendar_sun));
            else
                AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
        } else if (dayOfTheWeek.equals("MON")) {
            circle_sun.setBackgroundResource(R.drawable.day_light_bg);
            circle_mon.setBackgroundResource(R.drawable.day_dark_bg);
            circle_tue.setBackgroundResource(R.drawable.day_light_bg);
            circle_wed.setBackgroundResource(R.drawable.day_light_bg);
            circle_thu.setBackgroundResource(R.drawable.day_light_bg);
            circle_fri.setBackgroundResource(R.drawable.day_light_bg);
            circle_sat.setBackgroundResource(R.drawable.day_light_bg);

            circle_sun.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_mon.setTextColor(getResources().getColor(R.color.white));
            circle_tue.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_wed.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_thu.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_fri.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_sat.setTextColor(getResources().getColor(R.color.care_team_child_text_color));

            // Monday: Sunday is one day back and Saturday five days ahead, so the offsets run from
            // -1 to +5.
            calendar_sun = Calendar.getInstance();
            calendar_sun.add(Calendar.DATE, -1);
            calendar_mon = Calendar.getInstance();
            calendar_tue = Calendar.getInstance();
            calendar_tue.add(Calendar.DATE, 1);
            calendar_wed = Calendar.getInstance();
            calendar_wed.add(Calendar.DATE, 2);
            calendar_thu = Calendar.getInstance();
            calendar_thu.add(Calendar.DATE, 3);
            calendar_fri = Calendar.getInstance();
            calendar_fri.add(Calendar.DATE, 4);
            calendar_sat = Calendar.getInstance();
            calendar_sat.add(Calendar.DATE, 5);
            if (AppUtil.isOnline(MedicineReminderActivity.this))
                mRequestQueue.add(getPillReminderDairys(calendar_mon));
            else
                AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));

        } else if (dayOfTheWeek.equals("TUE")) {
            circle_sun.setBackgroundResource(R.drawable.day_light_bg);
            circle_mon.setBackgroundResource(R.drawable.day_light_bg);
            circle_tue.setBackgroundResource(R.drawable.day_dark_bg);
            circle_wed.setBackgroundResource(R.drawable.day_light_bg);
            circle_thu.setBackgroundResource(R.drawable.day_light_bg);
            circle_fri.setBackgroundResource(R.drawable.day_light_bg);
            circle_sat.setBackgroundResource(R.drawable.day_light_bg);

            circle_sun.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_mon.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_tue.setTextColor(getResources().getColor(R.color.white));
            circle_wed.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_thu.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_fri.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_sat.setTextColor(getResources().getColor(R.color.care_team_child_text_color));

            // Tuesday: offsets from -2 to +4, with calendar_tue left at the current moment.
            calendar_sun = Calendar.getInstance();
            calendar_sun.add(Calendar.DATE, -2);
            calendar_mon = Calendar.getInstance();
            calendar_mon.add(Calendar.DATE, -1);
            calendar_tue = Calendar.getInstance();

            calendar_wed = Calendar.getInstance();
            calendar_wed.add(Calendar.DATE, 1);
            calendar_thu = Calendar.getInstance();
            calendar_thu.add(Calendar.DATE, 2);
            calendar_fri = Calendar.getInstance();
            calendar_fri.add(Calendar.DATE, 3);
            calendar_sat = Calendar.getInstance();
            calendar_sat.add(Calendar.DATE, 4);
            if (AppUtil.isOnline(MedicineReminderActivity.this))
                mRequestQueue.add(getPillReminderDairys(calendar_tue));
            else
                AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));

        } else if (dayOfTheWeek.equals("WED")) {
            circle_sun.setBackgroundResource(R.drawable.day_light_bg);
            circle_mon.setBackgroundResource(R.drawable.day_light_bg);
            circle_tue.setBackgroundResource(R.drawable.day_light_bg);
            circle_wed.setBackgroundResource(R.drawable.day_dark_bg);
            circle_thu.setBackgroundResource(R.drawable.day_light_bg);
            circle_fri.setBackgroundResource(R.drawable.day_light_bg);
            circle_sat.setBackgroundResource(R.drawable.day_light_bg);

            circle_sun.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_mon.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_tue.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_wed.setTextColor(getResources().getColor(R.color.white));
            circle_thu.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_fri.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_sat.setTextColor(getResources().getColor(R.color.care_team_child_text_color));

            // Wednesday sits in the middle, so Sunday is three days back and Saturday three days
            // ahead.
            calendar_sun = Calendar.getInstance();
            calendar_sun.add(Calendar.DATE, -3);
            calendar_mon = Calendar.getInstance();
            calendar_mon.add(Calendar.DATE, -2);
            calendar_tue = Calendar.getInstance();
            calendar_tue.add(Calendar.DATE, -1);
            calendar_wed = Calendar.getInstance();

            calendar_thu = Calendar.getInstance();
            calendar_thu.add(Calendar.DATE, 1);
            calendar_fri = Calendar.getInstance();
            calendar_fri.add(Calendar.DATE, 2);
            calendar_sat = Calendar.getInstance();
            calendar_sat.add(Calendar.DATE, 3);
            if (AppUtil.isOnline(MedicineReminderActivity.this))
                mRequestQueue.add(getPillReminderDairys(calendar_wed));
            else
                AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));

        } else if (dayOfTheWeek.equals("THU")) {
            circle_sun.setBackgroundResource(R.drawable.day_light_bg);
            circle_mon.setBackgroundResource(R.drawable.day_light_bg);
            circle_tue.setBackgroundResource(R.drawable.day_light_bg);
            circle_wed.setBackgroundResource(R.drawable.day_light_bg);
            circle_thu.setBackgroundResource(R.drawable.day_dark_bg);
            circle_fri.setBackgroundResource(R.drawable.day_light_bg);
            circle_sat.setBackgroundResource(R.drawable.day_light_bg);

            circle_sun.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_mon.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_tue.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_wed.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_thu.setTextColor(getResources().getColor(R.color.white));
            circle_fri.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_sat.setTextColor(getResources().getColor(R.color.care_team_child_text_color));

            // Thursday: offsets from -4 to +2.
            calendar_sun = Calendar.getInstance();
            calendar_sun.add(Calendar.DATE, -4);
            calendar_mon = Calendar.getInstance();
            calendar_mon.add(Calendar.DATE, -3);
            calendar_tue = Calendar.getInstance();
            calendar_tue.add(Calendar.DATE, -2);
            calendar_wed = Calendar.getInstance();
            calendar_wed.add(Calendar.DATE, -1);
            calendar_thu = Calendar.getInstance();

            calendar_fri = Calendar.getInstance();
            calendar_fri.add(Calendar.DATE, 1);
            calendar_sat = Calendar.getInstance();
            calendar_sat.add(Calendar.DATE, 2);
            if (AppUtil.isOnline(MedicineReminderActivity.this))
                mRequestQueue.add(getPillReminderDairys(calendar_thu));
            else
                AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
        } else if (dayOfTheWeek.equals("FRI")) {
            circle_sun.setBackgroundResource(R.drawable.day_light_bg);
            circle_mon.setBackgroundResource(R.drawable.day_light_bg);
            circle_tue.setBackgroundResource(R.drawable.day_light_bg);
            circle_wed.setBackgroundResource(R.drawable.day_light_bg);
            circle_thu.setBackgroundResource(R.drawable.day_light_bg);
            circle_fri.setBackgroundResource(R.drawable.day_dark_bg);
            circle_sat.setBackgroundResource(R.drawable.day_light_bg);

            circle_sun.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_mon.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_tue.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_wed.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_thu.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_fri.setTextColor(getResources().getColor(R.color.white));
            circle_sat.setTextColor(getResources().getColor(R.color.care_team_child_text_color));

            // Friday: offsets from -5 to +1, with calendar_fri left at the current moment.
            calendar_sun = Calendar.getInstance();
            calendar_sun.add(Calendar.DATE, -5);
            calendar_mon = Calendar.getInstance();
            calendar_mon.add(Calendar.DATE, -4);
            calendar_tue = Calendar.getInstance();
            calendar_tue.add(Calendar.DATE, -3);
            calendar_wed = Calendar.getInstance();
            calendar_wed.add(Calendar.DATE, -2);
            calendar_thu = Calendar.getInstance();
            calendar_thu.add(Calendar.DATE, -1);
            calendar_fri = Calendar.getInstance();

            calendar_sat = Calendar.getInstance();
            calendar_sat.add(Calendar.DATE, 1);
            if (AppUtil.isOnline(MedicineReminderActivity.this))
                mRequestQueue.add(getPillReminderDairys(calendar_fri));
            else
                AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
        } else if (dayOfTheWeek.equals("SAT")) {
            circle_sun.setBackgroundResource(R.drawable.day_light_bg);
            circle_mon.setBackgroundResource(R.drawable.day_light_bg);
            circle_tue.setBackgroundResource(R.drawable.day_light_bg);
            circle_wed.setBackgroundResource(R.drawable.day_light_bg);
            circle_thu.setBackgroundResource(R.drawable.day_light_bg);
            circle_fri.setBackgroundResource(R.drawable.day_light_bg);
            circle_sat.setBackgroundResource(R.drawable.day_dark_bg);

            circle_sun.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_mon.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_tue.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_wed.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_thu.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_fri.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
            circle_sat.setTextColor(getResources().getColor(R.color.white));

            // Saturday ends the week, so every other day lies in the past, with Sunday six days
            // back.
            calendar_sun = Calendar.getInstance();
            calendar_sun.add(Calendar.DATE, -6);
            calendar_mon = Calendar.getInstance();
            calendar_mon.add(Calendar.DATE, -5);
            calendar_tue = Calendar.getInstance();
            calendar_tue.add(Calendar.DATE, -4);
            calendar_wed = Calendar.getInstance();
            calendar_wed.add(Calendar.DATE, -3);
            calendar_thu = Calendar.getInstance();
            calendar_thu.add(Calendar.DATE, -2);
            calendar_fri = Calendar.getInstance();
            calendar_fri.add(Calendar.DATE, -1);
            calendar_sat = Calendar.getInstance();

            if (AppUtil.isOnline(MedicineReminderActivity.this))
                mRequestQueue.add(getPillReminderDairys(calendar_sat));
            else
                AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
        }
    }

    /* Fetches today's medication diary, then loads the medications for the selected day */
    private StringRequest getPillReminderDairys(final Calendar calendar) {
        // The shared dialog is reused: if one is still held it is shown again instead of a second
        // dialog being created.
        if (progressDialog == null) {
            progressDialog = AppUtil.showProgressDialog(MedicineReminderActivity.this);
        } else {
            progressDialog.show();
        }
        // The diary date is the device's current date. The calendar argument is only handed on to
        // getAllPillReminders when the diary arrives.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String formattedDate = formatter.format(Calendar.getInstance().getTime());

        // The patient id is read from the current selection each time the request is built, so a
        // reload after switching patient targets the new one.
        String url = "https://www.pillreminder.example/patientExerciseWebservices/getPatientMedicationDiary?patientId=" + AppUtil.getCurrentSelectedPatientId(MedicineReminderActivity.this) + "&date=" + formattedDate;
        Log.e("szServerUrl", url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MedicineReminderActivity", "RESPONSE getAllPillReminders::: \n" + response);
                try {
                    // A body containing the no-diary message resets dairysList to empty, so no
                    // dose is matched as taken. Any other body is parsed as a JSON array of
                    // MedicationVO.
                    if (!response.contains("No Medication Dairy found for medication")) {
                        Type type = new TypeToken<Collection<MedicationVO>>() {
                        }.getType();
                        // Gson builds an ArrayList for a Collection type, which is what lets the
                        // result be stored in the ArrayList field.
                        dairysList = AppUtil.getGson().fromJson(response, type);
                        Log.d("CA: patientUserVO1", "::::" + dairysList.size());
                    } else {
                        dairysList = new ArrayList<>();
                    }
                } catch (JsonParseException j) {
                    j.printStackTrace();
                }

                // The dialog is dismissed and nulled before chaining, so getAllPillReminders
                // creates a new one for its own request.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // The medication request starts only after the diary has arrived, which is why
                // taken flags can be computed against fresh data. Sending it first would compare
                // doses against the older dairysList.
                try {
                    if (AppUtil.isOnline(MedicineReminderActivity.this)) {
                        mRequestQueue.add(getAllPillReminders(calendar));
                    } else {
                        AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
                    }
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure without a network response, such as a timeout or no connection, gets
                // an error dialog. An HTTP error status shows nothing. In both cases the
                // medication request for the day is not sent.
                if (error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                } else {
                    AppUtil.showErrorDialog(MedicineReminderActivity.this, error);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's base headers are handed to AppUtil.addHeadersForApp, and whatever map
                // it returns is sent with the request.
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(MedicineReminderActivity.this, params);
            }
        };
        // Timeout starts at 15,000 ms with one retry and a multiplier of 1.0. Volley adds timeout
        // times multiplier on each retry, so the second attempt waits 30,000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(15),
                1,
                1.0f));
        return stringRequest;
    }

    /**
     * Requests the storage read and write permissions
     */
    private void startContactPermissionRequest() {
        // Request code 108 identifies this request in the permission result callback.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 108);
    }

    /**
     * Checks whether the storage read and write permissions are granted
     */
    private boolean checkContactPermissions() {
        // Returns true only when both storage permissions are granted. If either is missing,
        // onCreate asks for both.
        int permissionForWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionForRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        return (permissionForWrite == PackageManager.PERMISSION_GRANTED) && (permissionForRead == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Builds the GET request for the medications of the calendar's date. The response expands each
     * medication into one entry per dose time and marks each entry taken against dairysList. It
     * schedules alarms across each medication's date range, then groups entries by dose time,
     * sorts the groups and inflates one row per group with a sub-row per medication.
     */
    private StringRequest getAllPillReminders(final Calendar calendar) {
        // Unlike getPillReminderDairys, this only creates a dialog when none is held and does not
        // re-show an existing one.
        if (progressDialog == null) {
            progressDialog = AppUtil.showProgressDialog(MedicineReminderActivity.this);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        // This date comes from the selected day's Calendar, for example calendar_wed when the
        // Wednesday circle was tapped.
        String formattedDate = formatter.format(calendar.getTime());
        String url = "https://www.pillreminder.example/rest/patientExerciseWebservices/getPatientMedication?patientId=" + AppUtil.getCurrentSelectedPatientId(MedicineReminderActivity.this) + "&date=" + formattedDate;
        Log.e("szServerUrl", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MedicineReminderActivity", "RESPONSE getAllPillReminders::: \n" + response);
                try {

                    /* Successful Response*/
                    if (!response.contains("No Medications found for the day")) {
                        // Any body without the no-medications message shows the list and hides the
                        // empty view before parsing. The old rows are only removed further down,
                        // after parsing succeeds.
                        empty_view.setVisibility(View.GONE);
                        recycler_view_ll.setVisibility(View.VISIBLE);

                        if (response != null) {
                            Type type = new TypeToken<Collection<MedicationVO>>() {
                            }.getType();
                            // The body is parsed as a JSON array of medications, each of which may
                            // carry several dose times.
                            ArrayList<MedicationVO> patientUserVO1 = AppUtil.getGson().fromJson(response, type);

                            Log.d("CA: patientUserVO1", "::::" + patientUserVO1.size());

                            if (patientUserVO1.size() > 0) {
                                List<MedicationVO> medicationVOS = new ArrayList<>();

                                // One entry per medication and dosage time
                                for (final MedicationVO medicationVO : patientUserVO1) {
                                    // A medication whose times list is null or empty produces no
                                    // entries and no alarms.
                                    if (medicationVO.getTimes() != null && medicationVO.getTimes().size() > 0) {
                                        for (long take_time : medicationVO.getTimes()) {

                                            // Each dose time gets its own MedicationVO copying the
                                            // medication's fields. A medication taken at 8:00 AM
                                            // and 8:00 PM yields two entries that differ only in
                                            // med_take_time and the taken flag.
                                            MedicationVO medicationVO1 = new MedicationVO();

                                            medicationVO1.setDosageType(medicationVO.getDosageType());
                                            medicationVO1.setDrugId(medicationVO.getDrugId());
                                            medicationVO1.setFrequencyCode(medicationVO.getFrequencyCode());
                                            medicationVO1.setMealBeforeOrAfter(medicationVO.getMealBeforeOrAfter());
                                            medicationVO1.setMedicationName(medicationVO.getMedicationName());
                                            medicationVO1.setRemarks(medicationVO.getRemarks());
                                            medicationVO1.setRoute(medicationVO.getRoute());
                                            medicationVO1.setStrengthMeasure(medicationVO.getStrengthMeasure());
                                            medicationVO1.setStrength(medicationVO.getStrength());
                                            medicationVO1.setEndDate(medicationVO.getEndDate());
                                            medicationVO1.setId(medicationVO.getId());
                                            medicationVO1.setPatientId(medicationVO.getPatientId());
                                            medicationVO1.setOrgId(medicationVO.getOrgId());
                                            medicationVO1.setTimeConsumed(medicationVO.getTimeConsumed());
                                            medicationVO1.setStartDate(medicationVO.getStartDate());

                                            // Marked as taken when the diary has an entry for this medication and time
                                            if (dairysList != null) {
                                                // The flag is set false on each non-matching entry
                                                // and true on the first match, which ends the loop.
                                                // The result is true exactly when some diary entry
                                                // has the same medication id and consumed time. With
                                                // a null or empty diary list the flag keeps the
                                                // value the new object starts with.
                                                for (int i = 0; i < dairysList.size(); i++) {
                                                    MedicationVO mVO = dairysList.get(i);
                                                    if (mVO.getMedicationId() == medicationVO.getId() && mVO.getTimeConsumed() == take_time) {
                                                        medicationVO1.setMedicineTaken(true);
                                                        break;
                                                    } else {
                                                        medicationVO1.setMedicineTaken(false);
                                                    }
                                                }
                                            }
                                            // med_take_time is the grouping key below and the
                                            // timeConsumed value sent when this dose is logged.
                                            medicationVO1.setMed_take_time(take_time);
                                            medicationVOS.add(medicationVO1);

                                            // The end instant is excluded, so a medication running
                                            // from day 1 to day 4 at the same clock time gets
                                            // reminders on days 1, 2 and 3.
                                            List<Date> dateList = getDatesBetweenTwoDates(medicationVO.getStartDate(), medicationVO.getEndDate());
                                            String startDate = medicationVO.getStartDate() + "" + medicationVO.getEndDate();
                                            String daysCount = dateList.size() + "";

                                            /* Parsing selected date and time*/
                                            DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                                            // timeFormat2 renders the day and timeFormat the dose
                                            // time, and sdfParse1 reads the joined string back. A
                                            // day "DD-MM-YYYY" joined with "8:30 AM" parses to
                                            // that day at 08:30 in the device's zone.
                                            SimpleDateFormat timeFormat2 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                                            SimpleDateFormat sdfParse1 = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);

                                            // Schedules a reminder for every day and dosage time of the medication
                                            for (int i = 0; i < dateList.size(); i++) {
                                                String selectedDayDate = timeFormat2.format(dateList.get(i));
                                                for (int j = 0; j < medicationVO.getTimes().size(); j++) {
                                                    // The clock time comes from the dose value and the
                                                    // calendar day from the range, so the alarm keeps
                                                    // the dose's time of day on each day.
                                                    String selectedTime = timeFormat.format(medicationVO.getTimes().get(j));
                                                    String parseDate = selectedDayDate + " " + selectedTime;
                                                    Log.e("dateis", parseDate);
                                                    /* Converting string date to java date format*/
                                                    try {
                                                        // A string that fails to parse skips only that one
                                                        // reminder; the other dates and times are still
                                                        // scheduled.
                                                        Date parsedDate = sdfParse1.parse(parseDate);
                                                        Calendar localCalendar = Calendar.getInstance();
                                                        localCalendar.setTime(parsedDate);
                                                        Log.e("getTime", String.valueOf(localCalendar.getTime()));
                                                        if (medicationVO != null) {
                                                            // Passing false selects the alarm path in
                                                            // getMedicineRemainders instead of inserting
                                                            // calendar events. Times already in the past are
                                                            // dropped there.
                                                            getMedicineRemainders(false,localCalendar, medicationVO.getMedicationName(), timeFormat.format(medicationVO.getTimes().get(j)), medicationVO.getRemarks(), medicationVO.getId());
                                                        }
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                Log.d("CA: patientUserVO2", "::::" + medicationVOS.size());
                                // Groups the entries by dosage time
                                Map<Long, ArrayList<MedicationVO>> map = new HashMap<>();

                                for (MedicationVO medicationVO1 : medicationVOS) {
                                    if (medicationVO1.getMed_take_time() != null) {
                                        if (!map.containsKey(medicationVO1.getMed_take_time())) {
                                            map.put(medicationVO1.getMed_take_time(), new ArrayList<MedicationVO>());
                                        }
                                        map.get(medicationVO1.getMed_take_time())
                                                .add(medicationVO1);
                                    }
                                }
                                // HashMap iteration order is arbitrary, which is why the groups
                                // are sorted afterwards.
                                ArrayList<MedicationCustomVO> medicationCustomVOS = new ArrayList<>();
                                for (Long key : map.keySet()) {
                                    ArrayList<MedicationVO> medicationVOS1 = map.get(key);
                                    SimpleDateFormat formatter1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                                    String time = formatter1.format(key);
                                    System.out.println(key + " - " + time + " - " + medicationVOS1.size());
                                    MedicationCustomVO medicationCustomVO = new MedicationCustomVO();
                                    medicationCustomVO.setTime(key);
                                    medicationCustomVO.setMedicationVOS(medicationVOS1);
                                    medicationCustomVOS.add(medicationCustomVO);
                                }

                                //Sorting list of Objects
                                Collections.sort(medicationCustomVOS, new Comparator<MedicationCustomVO>() {
                                    @Override
                                    public int compare(MedicationCustomVO o1, MedicationCustomVO o2) {
                                        // Groups are ordered by ascending time value, so the
                                        // earliest dose time appears as the first row.
                                        return Double.compare(o1.getTime(), o2.getTime());
                                    }
                                });

                                Log.e("medicationCustomVOS size", medicationCustomVOS.size() + "");
                                // Rows from the previously shown day are removed before the new
                                // rows are inflated.
                                recycler_view_ll.removeAllViews();
                                SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                // Both dates are compared as dd/MM/yyyy strings, so only the day
                                // matters and the clock time inside the Calendar does not.
                                String selectedDate = form.format(calendar.getTime());
                                String todayDate = form.format(Calendar.getInstance().getTime());

                                Log.e("calendar", selectedDate + "=" + todayDate);

                                for (int i = 0; i < medicationCustomVOS.size(); i++) {
                                    LayoutInflater vi = (LayoutInflater) getSystemService(MedicineReminderActivity.LAYOUT_INFLATER_SERVICE);
                                    final View itemView = vi.inflate(R.layout.medicine_reminder_list_adapter_layout, null);

                                    TextView medicine_time = itemView.findViewById(R.id.medicine_time);
                                    LinearLayout list_medicine = itemView.findViewById(R.id.list_medicine);

                                    String time = "";
                                    SimpleDateFormat formatter1 = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                                    // The group's time value is formatted as hh:mm a in the
                                    // device's zone, for example "08:30 AM".
                                    time = formatter1.format(Long.valueOf(medicationCustomVOS.get(i).getTime()));
                                    medicine_time.setText("" + time);

                                    for (int j = 0; j < medicationCustomVOS.get(i).getMedicationVOS().size(); j++) {
                                        LayoutInflater vi1 = (LayoutInflater) getSystemService(MedicineReminderActivity.LAYOUT_INFLATER_SERVICE);
                                        View sub_item_View = vi1.inflate(R.layout.medicine_reminder_list_adapter_layout_sub, null);

                                        TextView textView_medicine_name = sub_item_View.findViewById(R.id.medicine_name);
                                        TextView medicine_help = sub_item_View.findViewById(R.id.medicine_help);
                                        TextView tv_instructions = sub_item_View.findViewById(R.id.tv_instructions);
                                        CheckBox checkbox_medicine_taken = sub_item_View.findViewById(R.id.checkbox_medicine_taken);

                                        // Intake can only be logged for today
                                        if (!selectedDate.equals(todayDate))
                                            checkbox_medicine_taken.setVisibility(View.GONE);

                                        // Declared final so the checkbox and long-press listeners
                                        // below can capture this entry.
                                        final MedicationVO medicationVO = medicationCustomVOS.get(i).getMedicationVOS().get(j);
                                        textView_medicine_name.setText(medicationVO.getMedicationName() + " " + medicationVO.getStrength() + " " + medicationVO.getStrengthMeasure());
                                        medicine_help.setText(getString(R.string.text_take) + medicationVO.getStrength() + " " + medicationVO.getStrengthMeasure() + " " + medicationVO.getDosageType());

                                        // Null remarks hide the instructions line; an empty string
                                        // still shows an empty line.
                                        if (medicationVO.getRemarks() != null) {
                                            tv_instructions.setText("" + medicationVO.getRemarks());
                                        } else {
                                            tv_instructions.setVisibility(View.GONE);
                                        }

                                        // The listener is cleared before the checked state is
                                        // restored, so setChecked(true) on a taken dose does not
                                        // fire a log request. Taken doses are also disabled so
                                        // they cannot be unchecked.
                                        checkbox_medicine_taken.setOnCheckedChangeListener(null);
                                        if (medicationVO.isMedicineTaken()) {
                                            checkbox_medicine_taken.setChecked(true);
                                            checkbox_medicine_taken.setEnabled(false);
                                        }
                                        checkbox_medicine_taken.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                                Log.e("isChecked", isChecked + "");
                                                // Only checking logs a dose; unchecking sends
                                                // nothing. Logging also needs a connection, and
                                                // offline the box stays checked with no request and
                                                // no toast.
                                                if (isChecked) {
                                                    BaseLogAnalyticsEvents.createCustomEvent(MedicineReminderActivity.this, "PILL_REMINDER_MEDICINE_LOGGED");
                                                    if (AppUtil.isOnline(MedicineReminderActivity.this))
                                                        mRequestQueue.add(logPatientMedication(medicationVO, calendar));
                                                }
                                            }
                                        });
                                        // A long press asks for confirmation. "No" only closes the
                                        // dialog, and "Yes" sends deleteMedicationDiary when
                                        // online or shows a toast when offline.
                                        sub_item_View.setOnLongClickListener(new View.OnLongClickListener() {
                                            @Override
                                            public boolean onLongClick(View view) {
                                                final AlertDialog.Builder builder = new AlertDialog.Builder(MedicineReminderActivity.this);
                                                builder.setMessage("Are you sure you want to delete ?")
                                                        .setCancelable(false)
                                                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                                            public void onClick(final DialogInterface dialog, final int id) {

                                                            }
                                                        })
                                                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                                if (AppUtil.isOnline(MedicineReminderActivity.this)) {
                                                                    mRequestQueue.add(deleteMedicationDiary(medicationVO, calendar));
                                                                } else
                                                                    AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
                                                            }
                                                        });
                                                final AlertDialog alert = builder.create();
                                                alert.show();
                                                // Returning false reports the long press as not
                                                // consumed.
                                                return false;
                                            }
                                        });
                                        list_medicine.addView(sub_item_View);
                                    }
                                    recycler_view_ll.addView(itemView);
                                }
                            }
                        }
                    } else {
                        // No medications for the day clears the rows and shows the help panel
                        // filled by fetchRemoteInfoHelp. It then opens the medicine search screen.
                        System.out.println("CA:::No data found");
                        recycler_view_ll.removeAllViews();
                        empty_view.setVisibility(View.VISIBLE);
                        recycler_view_ll.setVisibility(View.GONE);

                        startActivity(new Intent(MedicineReminderActivity.this, SearchMedicineActivity.class));
                    }
                } catch (JsonParseException j) {
                    // A JSON error skips the rebuild, but the dialog below is still dismissed
                    // because that code sits outside the try.
                    j.printStackTrace();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Status 503 shows a dedicated dialog and other HTTP errors are silent. A failure
                // with no response shows a general error dialog using the application context.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(MedicineReminderActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(getApplicationContext(), params);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(15),
                1,
                1.0f));

        return stringRequest;
    }

    /**
     * Builds a POST that records one dose as taken, with all values in the query string: today's
     * date, the medication id, med_take_time as the consumed time, and the selected patient. On
     * success it reruns getPillReminderDairys for the same calendar. The new diary entry then
     * comes back, the row is rebuilt, and the box shows as taken and disabled.
     */
    final StringRequest logPatientMedication(final MedicationVO medicationVO, final Calendar calendar) {
        if (progressDialog == null)
            progressDialog = AppUtil.showProgressDialog(MedicineReminderActivity.this);

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        // dateConsumed is the device's current date. The checkbox is hidden on other days, so a
        // dose is only logged while today is shown.
        String formattedDate = formatter.format(Calendar.getInstance().getTime());
        String url = "https://www.pillreminder.example/patientExerciseWebservices/logPatientMedication?dateConsumed=" + formattedDate + "&medicationId=" + medicationVO.getId() + "&timeConsumed=" + medicationVO.getMed_take_time() + "&patientId=" + AppUtil.getCurrentSelectedPatientId(getApplicationContext());

        Log.e("szServerUrl", url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MedicineReminderActivity", "logPatientMedication response::: \n" + response);
                // The dialog is dismissed and nulled before the refresh, so the refresh chain
                // creates its own.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                try {
                    if (response != null) {
                        if (AppUtil.isOnline(MedicineReminderActivity.this)) {
                            mRequestQueue.add(getPillReminderDairys(calendar));
                        } else {
                            AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
                        }
                    }
                } catch (JsonParseException j) {
                    j.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors follow the same rules as the medication request. No refresh follows an
                // error, so the checked box is not reset.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(MedicineReminderActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(getApplicationContext(), params);
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(15),
                1,
                1.0f));
        return postRequest;
    }

    /**
     * Builds a POST that deletes one dose: the medication id goes in the path, and the patient and
     * dose time go in the query. Success reloads the selected day the same way as logging, and
     * errors follow the same 503 and no-response rules.
     */
    final StringRequest deleteMedicationDiary(final MedicationVO medicationVO, final Calendar calendar) {
        if (progressDialog == null)
            progressDialog = AppUtil.showProgressDialog(MedicineReminderActivity.this);

        // The dose time is the med_take_time of the entry the user long-pressed.
        String url = "https://www.pillreminder.example/patientExerciseWebservices/deleteMedication/" + medicationVO.getId() + "?patientId=" + AppUtil.getCurrentSelectedPatientId(getApplicationContext()) + "&dosageTime=" + medicationVO.getMed_take_time();

        Log.e("szServerUrl", url);
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MedicineReminderActivity", "deleteMedicationDiary response::: \n" + response);
                // The dialog is cleared before the reload so the diary request starts with a fresh
                // one.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                try {
                    if (response != null) {
                        if (AppUtil.isOnline(MedicineReminderActivity.this)) {
                            mRequestQueue.add(getPillReminderDairys(calendar));
                        } else {
                            AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
                        }
                    }
                } catch (JsonParseException j) {
                    j.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(MedicineReminderActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(getApplicationContext(), params);
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(15),
                1,
                1.0f));
        return postRequest;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item goes back, and the event is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Each case darkens the tapped circle, resets the others and loads that day with the
        // Calendar prepared by getData. Tapping Friday on a Wednesday loads calendar_fri, which is
        // today plus two days. The load only happens when online; otherwise a toast appears.
        switch (view.getId()) {
            case R.id.circle_fri:
                circle_sun.setBackgroundResource(R.drawable.day_light_bg);
                circle_mon.setBackgroundResource(R.drawable.day_light_bg);
                circle_tue.setBackgroundResource(R.drawable.day_light_bg);
                circle_wed.setBackgroundResource(R.drawable.day_light_bg);
                circle_thu.setBackgroundResource(R.drawable.day_light_bg);
                circle_fri.setBackgroundResource(R.drawable.day_dark_bg);
                circle_sat.setBackgroundResource(R.drawable.day_light_bg);

                circle_sun.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_mon.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_tue.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_wed.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_thu.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_fri.setTextColor(getResources().getColor(R.color.white));
                circle_sat.setTextColor(getResources().getColor(R.color.care_team_child_text_color));

                // The diary request is rebuilt for each tap, so repeated taps on the same day
                // reload it each time.
                if (AppUtil.isOnline(MedicineReminderActivity.this))
                    mRequestQueue.add(getPillReminderDairys(calendar_fri));
                else
                    AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
                break;
            case R.id.circle_mon:
                circle_sun.setBackgroundResource(R.drawable.day_light_bg);
                circle_mon.setBackgroundResource(R.drawable.day_dark_bg);
                circle_tue.setBackgroundResource(R.drawable.day_light_bg);
                circle_wed.setBackgroundResource(R.drawable.day_light_bg);
                circle_thu.setBackgroundResource(R.drawable.day_light_bg);
                circle_fri.setBackgroundResource(R.drawable.day_light_bg);
                circle_sat.setBackgroundResource(R.drawable.day_light_bg);

                circle_sun.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_mon.setTextColor(getResources().getColor(R.color.white));
                circle_tue.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_wed.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_thu.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_fri.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_sat.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                if (AppUtil.isOnline(MedicineReminderActivity.this))
                    mRequestQueue.add(getPillReminderDairys(calendar_mon));
                else
                    AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
                break;
            case R.id.circle_sat:
                circle_sun.setBackgroundResource(R.drawable.day_light_bg);
                circle_mon.setBackgroundResource(R.drawable.day_light_bg);
                circle_tue.setBackgroundResource(R.drawable.day_light_bg);
                circle_wed.setBackgroundResource(R.drawable.day_light_bg);
                circle_thu.setBackgroundResource(R.drawable.day_light_bg);
                circle_fri.setBackgroundResource(R.drawable.day_light_bg);
                circle_sat.setBackgroundResource(R.drawable.day_dark_bg);

                circle_sun.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_mon.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_tue.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_wed.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_thu.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_fri.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_sat.setTextColor(getResources().getColor(R.color.white));
                if (AppUtil.isOnline(MedicineReminderActivity.this))
                    mRequestQueue.add(getPillReminderDairys(calendar_sat));
                else
                    AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));

                break;
            case R.id.circle_sun:
                circle_sun.setBackgroundResource(R.drawable.day_dark_bg);
                circle_mon.setBackgroundResource(R.drawable.day_light_bg);
                circle_tue.setBackgroundResource(R.drawable.day_light_bg);
                circle_wed.setBackgroundResource(R.drawable.day_light_bg);
                circle_thu.setBackgroundResource(R.drawable.day_light_bg);
                circle_fri.setBackgroundResource(R.drawable.day_light_bg);
                circle_sat.setBackgroundResource(R.drawable.day_light_bg);

                circle_sun.setTextColor(getResources().getColor(R.color.white));
                circle_mon.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_tue.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_wed.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_thu.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_fri.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_sat.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                if (AppUtil.isOnline(MedicineReminderActivity.this))
                    mRequestQueue.add(getPillReminderDairys(calendar_sun));
                else
                    AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
                break;
            case R.id.circle_thu:
                circle_sun.setBackgroundResource(R.drawable.day_light_bg);
                circle_mon.setBackgroundResource(R.drawable.day_light_bg);
                circle_tue.setBackgroundResource(R.drawable.day_light_bg);
                circle_wed.setBackgroundResource(R.drawable.day_light_bg);
                circle_thu.setBackgroundResource(R.drawable.day_dark_bg);
                circle_fri.setBackgroundResource(R.drawable.day_light_bg);
                circle_sat.setBackgroundResource(R.drawable.day_light_bg);

                circle_sun.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_mon.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_tue.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_wed.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_thu.setTextColor(getResources().getColor(R.color.white));
                circle_fri.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_sat.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                if (AppUtil.isOnline(MedicineReminderActivity.this))
                    mRequestQueue.add(getPillReminderDairys(calendar_thu));
                else
                    AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
                break;
            case R.id.circle_tue:
                circle_sun.setBackgroundResource(R.drawable.day_light_bg);
                circle_mon.setBackgroundResource(R.drawable.day_light_bg);
                circle_tue.setBackgroundResource(R.drawable.day_dark_bg);
                circle_wed.setBackgroundResource(R.drawable.day_light_bg);
                circle_thu.setBackgroundResource(R.drawable.day_light_bg);
                circle_fri.setBackgroundResource(R.drawable.day_light_bg);
                circle_sat.setBackgroundResource(R.drawable.day_light_bg);

                circle_sun.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_mon.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_tue.setTextColor(getResources().getColor(R.color.white));
                circle_wed.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_thu.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_fri.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_sat.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                if (AppUtil.isOnline(MedicineReminderActivity.this))
                    mRequestQueue.add(getPillReminderDairys(calendar_tue));
                else
                    AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
                break;
            case R.id.circle_wed:
                circle_sun.setBackgroundResource(R.drawable.day_light_bg);
                circle_mon.setBackgroundResource(R.drawable.day_light_bg);
                circle_tue.setBackgroundResource(R.drawable.day_light_bg);
                circle_wed.setBackgroundResource(R.drawable.day_dark_bg);
                circle_thu.setBackgroundResource(R.drawable.day_light_bg);
                circle_fri.setBackgroundResource(R.drawable.day_light_bg);
                circle_sat.setBackgroundResource(R.drawable.day_light_bg);

                circle_sun.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_mon.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_tue.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_wed.setTextColor(getResources().getColor(R.color.white));
                circle_thu.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_fri.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                circle_sat.setTextColor(getResources().getColor(R.color.care_team_child_text_color));
                if (AppUtil.isOnline(MedicineReminderActivity.this))
                    mRequestQueue.add(getPillReminderDairys(calendar_wed));
                else
                    AppUtil.showToast(MedicineReminderActivity.this, getString(R.string.network_error));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from started activities are only logged before the normal handling.
        Log.d("MedicineReminderActivity", "Request code :" + requestCode + " Result code : " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the empty-state help views, then fetches remote config and fills them when the fetch
     * completes. The values are read whether or not the fetch succeeded. A failed fetch therefore
     * falls back to the last activated values or the in-app defaults.
     */
    private void fetchRemoteInfoHelp() {
        empty_view = findViewById(R.id.empty_view);
        iv_icon = findViewById(R.id.iv_icon);
        tv_desc = findViewById(R.id.tv_desc);
        tv_link = findViewById(R.id.tv_link);
        Log.d("In", "fetchRemoteInfoHelp");
        // A cache expiration of 0 asks for fresh values on every call instead of reusing an
        // earlier fetch.
        long cacheExpiration = 0;
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(MedicineReminderActivity.this, new OnCompleteListener<Void>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");
                            // Fetched values only take effect after activation; without this call,
                            // getString would keep returning the older values.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        final String pr_listing_display_icon = mFirebaseRemoteConfig.getString("pr_listing_display_icon");
                        final String pr_listing_youtube_link = mFirebaseRemoteConfig.getString("pr_listing_youtube_link");
                        final String pr_listing_desc_text = mFirebaseRemoteConfig.getString("pr_listing_desc_text");

                        Log.e("pr_listing_youtube_link", pr_listing_youtube_link);
                        Log.e("pr_listing_desc_text", pr_listing_desc_text);
                        Log.e("pr_listing_display_icon", pr_listing_display_icon);

                        if (AppUtil.isOnline(MedicineReminderActivity.this)) {
                            // The icon URL is loaded only when online and non-empty. While it
                            // loads, the pill_reminder_icon placeholder is shown.
                            if (!TextUtils.isEmpty(pr_listing_display_icon) && pr_listing_display_icon.length() > 0) {
                                Picasso.with(MedicineReminderActivity.this)
                                        .load(pr_listing_display_icon)
                                        .placeholder(R.drawable.pill_reminder_icon)
                                        .into(iv_icon);
                            }
                        }

                        // The link is made visible and clickable only when one is configured;
                        // otherwise the view keeps its layout visibility.
                        if (!TextUtils.isEmpty(pr_listing_youtube_link) && pr_listing_youtube_link.length() > 0) {
                            tv_link.setVisibility(View.VISIBLE);
                            tv_link.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openFollowLink(pr_listing_youtube_link);
                                    BaseLogAnalyticsEvents.createCustomEvent(MedicineReminderActivity.this, "PR_LISTING_YOUTUBE_LINK");
                                }
                            });
                        }
                        if (!TextUtils.isEmpty(pr_listing_desc_text) && pr_listing_desc_text.length() > 0) {
                            // Line breaks arrive as a literal backslash followed by n. Replacing
                            // them makes "Line one\nLine two" display on two lines.
                            tv_desc.setText(pr_listing_desc_text.replace("\\n", "\n"));
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs are stored after super.onDestroy. Any exception is printed so that destruction
        // still completes.
        try {
            logsToServer.StoreLogsFile();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Opens the link with an ACTION_VIEW intent when AppUtil.isAvailable accepts that intent;
     * otherwise a toast is shown.
     */
    private void openFollowLink(String youtubeLink) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse(youtubeLink));
        if (AppUtil.isAvailable(getApplicationContext(), myIntent)) {
            this.startActivity(myIntent);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.toast_app_found_open_url));
        }
    }

    /**
     * Steps one calendar day at a time from startDate while still before endDate, keeping the
     * start's time of day. Start day 1 at 09:00 and end day 4 at 09:00 give days 1, 2 and 3, while
     * an end at 10:00 on day 4 adds day 4. A start at or after the end gives an empty list, and a
     * null date throws.
     */
    public static List<Date> getDatesBetweenTwoDates(Date startDate, Date endDate) {
        List<Date> datesInRange = new ArrayList<>();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);

        Calendar endCalendar = new GregorianCalendar();
        endCalendar.setTime(endDate);

        while (calendar.before(endCalendar)) {
            Date result = calendar.getTime();
            datesInRange.add(result);
            calendar.add(Calendar.DATE, 1);
        }
        return datesInRange;
    }

    /**
     * Schedules one reminder for the dose at localCalender if it is not in the past. With
     * isAddToCalender true it inserts a device calendar event. Otherwise it builds a broadcast for
     * CalendarEventReceiver carrying the dose details and sets an alarm at localCalender's time.
     */
    final void getMedicineRemainders(boolean isAddToCalender, Calendar localCalender, String medicationName, String takenTime, String remarks, long id) {
        // A fresh Calendar receives localCalender's year, date, month, hour, minute and second,
        // with milliseconds zeroed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, localCalender.get(Calendar.YEAR));
        calendar.set(Calendar.DATE, localCalender.get(Calendar.DATE));
        calendar.set(Calendar.MONTH, localCalender.get(Calendar.MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, localCalender.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, localCalender.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, localCalender.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, 0);

        // Adding 5000 ms lets a dose up to five seconds old still pass the check below. A dose at
        // 08:30:00 checked at 08:30:03 gives 2,000 ≥ 0 and is scheduled, while a check at 08:30:06
        // gives -1,000 and skips it. This value also goes into the "time" extra, but the alarm
        // itself fires at localCalender's time.
        long time = calendar.getTimeInMillis()+5000;
        Calendar cal = Calendar.getInstance();
        Log.e("MedicineReminderActivity", "calendar : " + cal.getTime());
        Log.e("MedicineReminderActivity", "calendar : " + calendar.getTime());
        Log.e("MedicineReminderActivity", "time 3 : " + (time - Calendar.getInstance().getTimeInMillis()));
        // Only reminders that are not yet in the past are scheduled
        if ((time - cal.getTimeInMillis()) >= 0) {
            if (isAddToCalender) {
                String title = medicationName;
                String description = takenTime + " " + remarks;
                String location = "";
                int status = 1;
                // The calendar event starts at the dose time itself, without the five-second
                // allowance.
                long startDate = localCalender.getTimeInMillis();
                boolean addreminder = true;
                // The returned event id is only logged; -1 means nothing was inserted.
                long cal_id = addAppointmentsToCalender(title, description, location, status, startDate, addreminder);
                Log.d("MedicineReminderActivity", "calendarId " + cal_id);
            } else {
                // The action and extras carry the alarm time, the formatted dose time and the
                // medication name for the receiver.
                Intent i = new Intent(getApplicationContext(), CalendarEventReceiver.class);
                i.setAction("medication_notification");
                i.putExtra("time", time);
                i.putExtra("med_time", takenTime);
                i.putExtra("med_name", medicationName);

                // Null or blank remarks become an empty string, so the instructions extra is never
                // null.
                if (remarks != null && remarks.trim().length() != 0) {
                    i.putExtra("med_instructions", remarks);
                } else {
                    i.putExtra("med_instructions", "");
                }
                // The data names the medication and the dose time, so each dose keeps its own
                // PendingIntent and alarm.
                i.setData(Uri.parse("medication://" + id + "/" + localCalender.getTimeInMillis()));
                // The cast keeps only the low 32 bits of the medication id for the request code.
                createAlarmsAndNotifications(getApplicationContext(), (int) id, localCalender.getTimeInMillis(), i);
                Log.e("MedicineReminderActivity", "today's medicine reminder : " + localCalender.getTime());
            }
        }
    }

    /**
     * Sets a wake-up alarm at calendarTimer that broadcasts alarmIntent; RTC_WAKEUP reads the time
     * as wall-clock millis and wakes the device.
     */
    private void createAlarmsAndNotifications(Context context, int medId, long calendarTimer, Intent alarmIntent) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(MedicineReminderActivity.ALARM_SERVICE);
        Intent intent = new Intent(this, G1DashBoardActivity.class);
        // The request code is the medication id; the intent's data (medication and dose time)
        // gives each dose its own PendingIntent, so setting one dose leaves the others' alarms.
        // FLAG_UPDATE_CURRENT swaps in the newest extras when the same dose is set again.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, medId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A plain set is issued first. The version-specific call below reuses the same
        // PendingIntent, and AlarmManager replaces an alarm registered with an equal
        // PendingIntent, so one alarm remains.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendarTimer, pendingIntent);
        // Android 6.0 and later use setExactAndAllowWhileIdle so the alarm can fire at the exact
        // time during Doze. Versions 4.4 to 5.1 use setExact because plain set may be batched
        // there. On older versions plain set is already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendarTimer, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarTimer, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendarTimer, pendingIntent);
        }
    }

    /**
     * Inserts an event into the writable calendar chosen by AppUtil.getWritableCalendarId, and
     * optionally a reminder at the event start. It returns the new event id, or -1 when nothing
     * could be inserted.
     */
    public long addAppointmentsToCalender(String title, String description, String location, int status, long startDate, boolean needReminder) {
        long cal_id = -1;
        try {
            long calendarId = AppUtil.getWritableCalendarId(this);
            // A calendar id of -1 means no writable calendar, so nothing is inserted and -1 is
            // returned.
            if (calendarId == -1) {
                return cal_id;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.DTSTART, startDate);
            // 30 × 60,000 = 1,800,000 ms, so each event lasts 30 minutes from startDate.
            event.put(CalendarContract.Events.DTEND,startDate+(30*60000));

            event.put(CalendarContract.Events.STATUS, status);
            // The device's default zone id is stored so the calendar shows the event at the
            // intended local time.
            event.put(CalendarContract.Events.EVENT_TIMEZONE,TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.HAS_ALARM,true);

            Uri eventsUri = CalendarContract.Events.CONTENT_URI;
            Uri eventUri = getApplicationContext().getContentResolver().insert(eventsUri, event);
            // The event id is the last path segment of the inserted row's URI. A null URI throws
            // here, and the catch then returns -1.
            cal_id = Long.parseLong(eventUri.getLastPathSegment());

            if (needReminder) {
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Reminders.EVENT_ID, cal_id);
                // Zero minutes means the alert fires exactly at the event start.
                values.put(CalendarContract.Reminders.MINUTES, 0);
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

                // If this reminder insert fails, cal_id already holds the event id, so the event
                // id is still returned.
                getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), values);
            }


        } catch (Exception e) {
            // Any failure, including a missing calendar permission, is logged and swallowed, and
            // cal_id keeps its last value.
            Log.e("MedicineReminderActivity", "Error in adding event on calendar" + e.getMessage());
        }
        return cal_id;
    }
}
