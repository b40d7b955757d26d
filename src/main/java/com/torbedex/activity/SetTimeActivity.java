/*
 * Lets the user pick a daily notification time, stores it in default shared preferences and shows
 * help content read from Firebase Remote Config. onCreate sets up Remote Config with XML defaults
 * before fetchRemoteInfoHelp reads it. It then restores a previously saved time from the "hour",
 * "minute" and "time" keys and wires the button to a TimePicker dialog. Confirming passes the
 * chosen Calendar to NotificationHelper, updates the label, writes the three keys and shows a
 * confirmation dialog. The Remote Config fetch completes asynchronously and fills the icon,
 * description and link views; the link opens through an ACTION_VIEW intent, or a toast appears
 * when AppUtil.isAvailable rejects it.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.receivers.NotificationHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SetTimeActivity extends BaseActivity {
    /**
     * Set to the 12-hour text of the last confirmed pick, for example "07:30 PM " with its
     * trailing space.
     */
    String selTime;
    Button btnSetTime;
    /**
     * Holds the "hour" and "minute" ints, with -1 meaning unset, and the "time" display string
     * written by the OK handler.
     */
    SharedPreferences defaultSharedPreferences;
    private TextView timeView;
    private TextView switchUserName;
    private ImageView iv_icon;
    private TextView tv_desc;
    private TextView tv_link;
    /**
     * Must be assigned in onCreate before fetchRemoteInfoHelp runs, because that method and its
     * completion callback both use it.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this call comes before
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settime_layout);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The builder gets no options, so Remote Config keeps its default settings.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // The XML defaults give getString a value for each key they define even when no fetch has
        // ever succeeded.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        Toolbar toolbar = findViewById(R.id.toolbar);
        timeView = findViewById(R.id.tv_time);
        btnSetTime = findViewById(R.id.btn_settime);
        DatabaseHandler.dbInit(getApplicationContext());
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        View backButton = toolbar.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after the toolbar and preferences are set up; the views it fills are looked up
        // inside the method itself.
        fetchRemoteInfoHelp();

        switchUserName = (TextView) toolbar.findViewById(R.id.switch_user_name);
        // The patient id is looked up and the name fetched twice; a null name leaves the label
        // empty rather than showing "null".
        if(AppUtil.getCurrentSelectedPatientName(this,AppUtil.getCurrentSelectedPatientId(this))!=null) {
            switchUserName.setText(""+AppUtil.getCurrentSelectedPatientName(this,AppUtil.getCurrentSelectedPatientId(this)));
        }else{
            switchUserName.setText("");
        }
        // Both values default to -1, so the saved label is shown only after a time has been
        // confirmed at least once.
        int savedHour = defaultSharedPreferences.getInt("hour", -1);
        int savedMinute = defaultSharedPreferences.getInt("minute", -1);
        if (savedHour > -1 && savedMinute > -1) {
            // Shows the stored 12-hour string as-is; a missing "time" key would give just the
            // label text and a space.
            timeView.setText(getResources().getString(R.string.text_set_time) + " " + defaultSharedPreferences.getString("time", ""));
        }
        btnSetTime.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {

                                              // A new picker is built on each click and becomes
                                              // the dialog's content view below.
                                              final TimePicker picker = new TimePicker(com.torbedex.activity.SetTimeActivity.this);
                                              // Shows AM/PM, but getCurrentHour still reports 0 to
                                              // 23, which is why it feeds HOUR_OF_DAY directly.
                                              picker.setIs24HourView(false);
                                              new AlertDialog.Builder(com.torbedex.activity.SetTimeActivity.this)
                                                      .setTitle("Select time")
                                                      .setPositiveButton(android.R.string.ok,
                                                              new DialogInterface.OnClickListener() {
                                                                  @SuppressLint("SimpleDateFormat")
                                                                  @Override
                                                                  public void onClick(DialogInterface
                                                                                              dialog, int which) {
                                                                      // Both patterns end with a space, so 7:30 PM formats
                                                                      // as "19:30 " and "07:30 PM ".
                                                                      SimpleDateFormat f24Hours = new SimpleDateFormat("HH:mm ", Locale.ENGLISH);
                                                                      SimpleDateFormat f12Hours = new SimpleDateFormat("hh:mm a ", Locale.ENGLISH);
                                                                      // Starts from the current date and time and replaces
                                                                      // only hour and minute. Picking 7:30 PM at 10:15:42
                                                                      // gives today at 19:30:42, with seconds and
                                                                      // milliseconds kept and the date left as today even
                                                                      // if that time has passed.
                                                                      Calendar calendar = Calendar.getInstance();
                                                                      calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
                                                                      calendar.set(Calendar.MINUTE, picker.getCurrentMinute());

                                                                      String time = f24Hours.format(calendar.getTime());
                                                                      String time_12 = f12Hours.format(calendar.getTime());
                                                                      selTime = time_12;
                                                                      Log.e("time_consumed1   1", "" + time + "--" + calendar.getTime());
                                                                      Log.e("time_consumed2   2", "" + time_12 + "--" + calendar.getTime());
                                                                      try {
                                                                          // The parsed value is discarded. A ParseException
                                                                          // would jump to the catch block and skip scheduling,
                                                                          // saving and the confirmation.
                                                                          f24Hours.parse(time);
                                                                          android.util.Log.e("ENABLER::::","Care giver info");
                                                                          // Scheduling happens first with the same Calendar
                                                                          // whose hour and minute are then saved.
                                                                          NotificationHelper.scheduleRepeatingRTCNotification(SetTimeActivity.this, calendar);
                                                                          timeView.setText(getResources().getString(R.string.text_set_time) + " " + time_12);
                                                                          // Hour and minute are read back from the Calendar,
                                                                          // so they match what was scheduled; each edit is
                                                                          // committed separately with apply.
                                                                          defaultSharedPreferences.edit().putInt("hour", calendar.get(Calendar.HOUR_OF_DAY)).apply();
                                                                          defaultSharedPreferences.edit().putInt("minute", calendar.get(Calendar.MINUTE)).apply();
                                                                          // Stores the 12-hour text including its trailing
                                                                          // space; onCreate displays it unchanged on the next
                                                                          // launch.
                                                                          defaultSharedPreferences.edit().putString("time", time_12).apply();
                                                                          Log.e("time_consumed2", "" + picker.getCurrentHour() + "--" + calendar.get(Calendar.HOUR_OF_DAY));
                                                                          Log.e("time_consumed2", "" + picker.getCurrentMinute() + "--" + calendar.get(Calendar.MINUTE));

                                                                          // Reached only after scheduling and all three
                                                                          // preference writes have run.
                                                                          showDialogue(getResources().getString(R.string.caregiver_info_enabled));
                                                                      } catch (ParseException e) {
                                                                          e.printStackTrace();
                                                                      }
                                                                  }
                                                              })
                                                      .setNegativeButton(android.R.string.cancel,
                                                              new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface
                                                                                              dialog, int which) {
                                                                      // Cancelling only logs; the schedule, label and
                                                                      // preferences stay as they were.
                                                                      Log.d("Picker", "Cancelled!");
                                                                  }
                                                              }).setView(picker).show();
                                          }
                                      }
        );
    }

    /**
     * Shows a dialog with the given message and an OK button that closes it.
     */
    private void showDialogue(String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(R.string.text_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel dismisses the dialog; no other action is tied to the OK button.
                        dialog.cancel();
                    }
                });
        AlertDialog registrationAlertDialog = dialogBuilder.create();
        registrationAlertDialog.show();
    }
    /**
     * Looks up the three help views here because the completion callback below writes to them.
     */
    private void fetchRemoteInfoHelp() {
        iv_icon = findViewById(R.id.iv_icon);
        tv_desc = findViewById(R.id.tv_desc);
        tv_link = findViewById(R.id.tv_link);
        Log.d("In", "fetchRemoteInfoHelp");
        // A cache expiration of 0 seconds asks for fresh values instead of cached ones. The
        // listener is bound to this activity, so it is not called after the activity stops.
        mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onComplete(Task<Void> task) {
                        // On failure nothing is activated, and the reads below return previously
                        // activated values or the XML defaults.
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");
                            // Fetched values become visible to getString only after activation.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        // Remote Config returns an empty string for a key with no value, and the
                        // checks below treat that as absent.
                        final String iconUrl = mFirebaseRemoteConfig.getString("settings_cg_notif_display_icon");
                        final String link = mFirebaseRemoteConfig.getString("settings_cg_notif_youtube_link");
                        String desc = mFirebaseRemoteConfig.getString("settings_cg_notifi_desc_text");
                        Log.e("settings_cg_notif_youtube_link",link);
                        Log.e("settings_cg_notifi_desc_text",desc);
                        Log.e("settings_cg_notif_display_icon",iconUrl);
                            // The icon is loaded only when the device is online and a URL exists;
                            // the placeholder is shown until Picasso finishes.
                            if (AppUtil.isOnline(SetTimeActivity.this) && !TextUtils.isEmpty(iconUrl) && iconUrl.length() > 0) {
                                Picasso.with(SetTimeActivity.this).load(iconUrl).placeholder(R.drawable.pill_reminder_icon).into(iv_icon);
                            }
                            // The link view becomes visible and clickable only when a link value
                            // exists.
                            if (!TextUtils.isEmpty(link) && link.length() > 0) {
                                tv_link.setVisibility(View.VISIBLE);
                                tv_link.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openFollowLink(link);
                                        // The analytics event is logged after the open attempt,
                                        // whether a handler was found or the toast was shown.
                                        BaseLogAnalyticsEvents.createCustomEvent(v.getContext(), "SETTINGS_CG_NOTIF_YOUTUBE_LINK");
                                    }
                                });
                            }
                            if (!TextUtils.isEmpty(desc) && desc.length() > 0)
                                tv_desc.setText(desc.replace("\\n","\n"));
                    }
                });
    }
    private void openFollowLink(String url) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse(url));
        // The intent is started only when AppUtil.isAvailable accepts it; otherwise the user sees
        // a toast instead of a launch.
        if (AppUtil.isAvailable(getApplicationContext(), it)) {
            startActivity(it);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.toast_app_found_open_url));
        }
    }

}
