/*
 * Collects a medicine name, dose, intake times, meal choices and a date range, posts them as a
 * JSON form field to a save-medication web service, and on success schedules one reminder per day
 * per intake time. The frequency buttons rebuild the shared timeVos list, setDates redraws one row
 * per entry, and the date pickers fill startDate and endDate; validateFields must pass before
 * getMedicationJson reads any of them. On API 23 and later, saving waits for the
 * battery-optimisation exemption: without it a dialog offers either the settings screen or
 * calendar events instead of alarms. The isCalendar flag chosen there travels through
 * addMedicineRequest and responseHandler to getMedicineRemainders, which writes either a calendar
 * event or an AlarmManager broadcast for each dose that is not already past.
 */
package com.velvarex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aws.LogsToAWS;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.receivers.CalendarEventReceiver;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.velvarex.vos.MedicationVO;
import com.velvarex.vos.MedicineSearchListVO;
import com.velvarex.vos.TimeVo;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for the save button, the three frequency buttons and both date
 * fields, so onClick dispatches on the view that was tapped.
 */
public class AddMedicineActivityLatest extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * Created in onCreate and asked to store its log file in onDestroy.
     */
    private LogsToAWS logsToAWS;
    /**
     * Volley queue taken from AppVolley; every save request is added here, whichever route started
     * it.
     */
    private RequestQueue mRequestQueue;

    private EditText editmedicinename;
    private EditText et_dosage;
    private EditText editInstructions;
    private TextView freq1;
    private TextView freq2;
    private TextView freq3;
    /**
     * Container for the intake-time rows; setDates empties it and refills it from timeVos.
     */
    private LinearLayout freq_times_ll;

    private TextView tvDateFrom;
    private TextView tvDateTo;

    private DatePickerDialog dialogStartDate;
    private DatePickerDialog dialogEndDate;

    /**
     * getMedicationJson writes the selected items of these two spinners as the dosage type and the
     * strength measure, so each needs a selection by then.
     */
    private Spinner dosageType;
    private Spinner strengthtype;

    /**
     * Set only when the launching intent carries ARG_PARAM1; when it is present, its trade name
     * and id take precedence over what the user typed.
     */
    private MedicineSearchListVO medicineSearchListVO;
    private String mParam1;
    /**
     * Created on the first save attempt and kept, so later attempts reuse the same instance.
     */
    private ProgressDialog mProgressDialog;
    private TextView switchUserName;

    /**
     * Both stay null until the user picks a date; validateFields rejects a save while either is
     * null, so the code after validation reads them directly.
     */
    Calendar startDate,endDate;
    Button add;
    /**
     * Intake times shared by the rows in freq_times_ll, getMedicationJson and responseHandler.
     * Each entry holds the display text in hh:mm a, the milliseconds of that time of day on the
     * epoch day as a string, and Before Meal or After Meal. With a UTC default zone, "09:00 AM" is
     * stored as 32400000. The frequency buttons replace the whole list; the row listeners replace
     * single entries by index.
     */
    ArrayList<TimeVo> timeVos;

    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // getInstance keeps the current time of day and only year, month and day are replaced,
            // so startDate carries the moment the date was picked.
            startDate = Calendar.getInstance();
            startDate.set(Calendar.YEAR, year);
            startDate.set(Calendar.MONTH, month);
            startDate.set(Calendar.DAY_OF_MONTH, day);

            tvDateFrom.setText(formatToYesterdayOrToday(startDate));
        }
    };

    /**
     * Mirrors the start listener for endDate and also keeps the current time of day, which
     * getDatesBetweenTwoDates ignores when it builds the end bound.
     */
    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {

            endDate = Calendar.getInstance();
            endDate.set(Calendar.YEAR, year);
            endDate.set(Calendar.MONTH, month);
            endDate.set(Calendar.DAY_OF_MONTH, day);
            tvDateTo.setText(formatToYesterdayOrToday(endDate));
        }
    };

    /**
     * Sets up the toolbar, shows the selected patient's name in it, takes the shared request queue
     * and then wires up the form in findViews.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medicine_latest);
        BaseLogAnalyticsEvents.createPageEvent(this);
        mContext = this;
        logsToAWS = new LogsToAWS(this);
        Toolbar tb = findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Toolbar navigation closes the screen without saving anything.
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        switchUserName = tb.findViewById(R.id.switch_user_name);
        // The name lookup is repeated to set the text; a null name gives an empty label instead of
        // the word null.
        if (AppUtil.getCurrentSelectedPatientName(this,AppUtil.getCurrentSelectedPatientId(this)) != null)
           switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(this,AppUtil.getCurrentSelectedPatientId(this)));
        else
            switchUserName.setText("");

        // get request queue instance
        mRequestQueue = AppVolley.getRequestQueue();
        findViews();

    }


    /**
     * Binds the form, may prefill the name from the launch intent, seeds one default intake time
     * and registers this activity as the click listener. It must run after setContentView so that
     * the views exist.
     */
    private void findViews() {
        editmedicinename = findViewById(R.id.editmedicinename);
        et_dosage = findViewById(R.id.et_dosage);
        freq1 =  findViewById(R.id.freq_1);
        freq2 =  findViewById(R.id.freq_2);
        freq3 =  findViewById(R.id.freq_3);
        tvDateFrom =  findViewById(R.id.tv_date_from);
        tvDateTo =  findViewById(R.id.tv_date_to);
        editInstructions =  findViewById(R.id.edit_instructions);
        freq_times_ll = findViewById(R.id.freq_times_ll);
        dosageType = findViewById(R.id.dosageType);
        strengthtype = findViewById(R.id.strengthtype);
        add = findViewById(R.id.add_btn);

        // The assignment inside the condition stores the extra in mParam1. An absent or empty
        // extra leaves medicineSearchListVO null, so the name stays whatever the user types.
        if (getIntent().getExtras() != null &&
                !TextUtils.isEmpty(mParam1 = getIntent().getExtras().getString("ARG_PARAM1"))) {
            Gson gson = new Gson();
            Type listType = new TypeToken<MedicineSearchListVO>() {
            }.getType();
            medicineSearchListVO = gson.fromJson(mParam1, listType);

            Log.e("patientId", "" + AppUtil.getCurrentSelectedPatientId(this));
            Log.e("medicineSearchListVO", String.valueOf(medicineSearchListVO.getTradeName()));

            editmedicinename.setText(medicineSearchListVO.getTradeName());
        }

        // The default matches the once-daily preset: a single 09:00 AM entry after meals, the same
        // list that tapping freq1 builds.
        SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a",Locale.ENGLISH);

        timeVos = new ArrayList<>();

        try {
            timeVos.add(new TimeVo("09:00 AM", String.valueOf(sdf2.parse("09:00 AM").getTime()),"After Meal"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Draws the single default row before any frequency button is tapped.
        setDates();

        add.setOnClickListener(this);
        tvDateFrom.setOnClickListener(this);
        tvDateTo.setOnClickListener(this);
        freq1.setOnClickListener(this);
        freq2.setOnClickListener(this);
        freq3.setOnClickListener(this);
    }

    /**
     * Rebuilds freq_times_ll from scratch with one inflated row per timeVos entry, so it must be
     * called after every replacement of the list. Each row's listeners capture the row's index in
     * finalI and write back into timeVos at that index. That index stays valid because the rows
     * are rebuilt whenever the list is replaced.
     */
    private void setDates(){
        freq_times_ll.removeAllViews();
        for (int i = 0; i < timeVos.size(); i++) {
            final int finalI = i;
            LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mLinearView = mInflater.inflate(R.layout.adapter_times, null);

            TextView tv_time = mLinearView.findViewById(R.id.tv_time);
            Button btn_before = mLinearView.findViewById(R.id.btn_before);
            Button btn_after = mLinearView.findViewById(R.id.btn_after);
            tv_time.setText(timeVos.get(i).getTime());

            // The highlighted button shows the stored meal choice; an unrecognised value is drawn
            // as Before Meal, and the stored value is left as it is.
            if (timeVos.get(i).getBefore_after().equals("After Meal")){
                btn_after.setBackgroundResource(R.drawable.button_afafaf_background);
                btn_before.setBackgroundResource(R.drawable.button_afafaf_empty_background);
                btn_after.setTextColor(Color.WHITE);
                btn_before.setTextColor(Color.BLACK);
            }else if (timeVos.get(i).getBefore_after().equals("Before Meal")){
                btn_before.setBackgroundResource(R.drawable.button_afafaf_background);
                btn_after.setBackgroundResource(R.drawable.button_afafaf_empty_background);
                btn_before.setTextColor(Color.WHITE);
                btn_after.setTextColor(Color.BLACK);
            }else {
                btn_before.setBackgroundResource(R.drawable.button_afafaf_background);
                btn_after.setBackgroundResource(R.drawable.button_afafaf_empty_background);
                btn_before.setTextColor(Color.WHITE);
                btn_after.setTextColor(Color.BLACK);
            }

            btn_before.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_before.setBackgroundResource(R.drawable.button_afafaf_background);
                    btn_after.setBackgroundResource(R.drawable.button_afafaf_empty_background);
                    btn_before.setTextColor(Color.WHITE);
                    btn_after.setTextColor(Color.BLACK);
                    // The TimeVo is replaced rather than changed: the time and its millisecond
                    // value are kept and only the meal choice is swapped.
                    timeVos.set(finalI, new TimeVo(timeVos.get(finalI).getTime(), timeVos.get(finalI).getTime_send(),"Before Meal"));
                }
            });
            btn_after.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_after.setBackgroundResource(R.drawable.button_afafaf_background);
                    btn_before.setBackgroundResource(R.drawable.button_afafaf_empty_background);
                    btn_after.setTextColor(Color.WHITE);
                    btn_before.setTextColor(Color.BLACK);
                    timeVos.set(finalI, new TimeVo(timeVos.get(finalI).getTime(), timeVos.get(finalI).getTime_send(),"After Meal"));
                }
            });

            tv_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the current time, not at the row's stored time.
                    final TimePicker timePicker = new TimePicker(AddMedicineActivityLatest.this);
                    timePicker.setIs24HourView(false);

                    new AlertDialog.Builder(AddMedicineActivityLatest.this)
                            .setTitle("Select time")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
                                    Calendar cal = Calendar.getInstance();
                                    // The picked hour and minute are set on today's calendar; the
                                    // seconds stay those of the current moment but drop out when
                                    // the value is formatted.
                                    cal.set(Calendar.HOUR_OF_DAY,timePicker.getCurrentHour());
                                    cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());

                                    // Formatting to text and parsing it back moves the value onto
                                    // the epoch day, so the stored milliseconds take the same form
                                    // as the preset times. For example, 2:30 PM picked in a UTC
                                    // default zone gives "02:30 PM" and 52200000.
                                    String time_consumed=sdf.format(cal.getTime());
                                    Log.e("time_consumed1",time_consumed+"--"+cal.getTime());

                                    try {
                                        Date date = sdf.parse(time_consumed);
                                        Log.e("time_consumed2",time_consumed+"--"+date.getTime());
                                        // The replacement entry stores After Meal as its meal
                                        // choice, together with the new text and milliseconds.
                                        timeVos.set(finalI, new TimeVo(time_consumed, ""+date.getTime(),"After Meal"));
                                        tv_time.setText(time_consumed);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Log.d("Picker", "Cancelled!");
                                }
                            })
                            .setView(timePicker)
                            .show();
                }
            });
            // Rows are appended in list order, so row i edits timeVos entry i.
            freq_times_ll.addView(mLinearView);
        }

    }

    /**
     * Checks the fields in order and stops at the first failure, marking the field or showing a
     * toast. A true result means the name and dosage are not empty, both dates are set, the end
     * day is not before the start day and at least one intake time exists.
     */
    private boolean validateFields() {
        editmedicinename.setError(null);
        editInstructions.setError(null);
        if (TextUtils.isEmpty(editmedicinename.getText().toString()) ) {
            editmedicinename.setError(getString(R.string.error_field_required));
            return false;
        }
        if (TextUtils.isEmpty(et_dosage.getText().toString()) ) {
            et_dosage.setError(getString(R.string.error_field_required));
            return false;
        }
        // The day comparison below encodes each date as year*1000 plus day of year. That keeps
        // calendar order because a day of year never exceeds 366. For year Y, a start on day 40
        // and an end on day 39 give Y*1000+40 against Y*1000+39 and are rejected, while an end on
        // day 5 of the next year gives a larger key. Time of day is ignored, so a start and end on
        // the same day pass.
        if (startDate ==null || endDate == null){
            AppUtil.showToast(this, getResources().getString(R.string.text_select_start_end_date));
            return false;
        }
        else if (endDate.get(Calendar.YEAR) * 1000 + endDate.get(Calendar.DAY_OF_YEAR)
                < startDate.get(Calendar.YEAR) * 1000 + startDate.get(Calendar.DAY_OF_YEAR)){
            AppUtil.showToast(this, getResources().getString(R.string.text_enddate_ahead_start));
            return false;
        }
        else if (timeVos==null || timeVos.size()==0){
            AppUtil.showToast(this, getResources().getString(R.string.text_add_intake_time));
            return false;
        }

        return true;
    }

    /**
     * Dispatches by view. The save button validates, checks connectivity and then sends or asks
     * for the battery exemption. Each frequency button highlights itself, dims the other two and
     * replaces timeVos with one, two or three default times. Each date field opens a date picker.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onClick(View v) {
        // Turns the preset time strings into epoch-day milliseconds for the new TimeVo entries.
        SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a",Locale.ENGLISH);
        Calendar mcurrentDate = Calendar.getInstance();

        if(v.getId()==R.id.add_btn){
            BaseLogAnalyticsEvents.createCustomEvent(this, "PILL_REMINDER_ADD_MEDICINE_CLICKED");
            if (validateFields()) {
                if (AppUtil.isOnline(this)) {
                    // The battery-exemption check needs API 23; older versions send straight away
                    // with alarms as the reminder route.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
                        String packageName = getPackageName();
                        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                            showCustomDialog();
                        } else {
                            String medicationJson = getMedicationJson();
                            // A false isCalendar means the reminders become AlarmManager
                            // broadcasts once the server confirms the save.
                            mRequestQueue.add(addMedicineRequest(medicationJson,false));
                        }
                    }else {
                        String medicationJson = getMedicationJson();
                        mRequestQueue.add(addMedicineRequest(medicationJson,false));
                    }
                } else {
                    AppUtil.showToast(this, getString(R.string.network_error));
                }
            }

        }else if (v==freq1){
            freq1.setBackgroundResource(R.drawable.day_dark_bg);
            freq2.setBackgroundResource(R.drawable.day_light_bg);
            freq3.setBackgroundResource(R.drawable.day_light_bg);
            freq1.setTextColor(Color.WHITE);
            freq2.setTextColor(Color.BLACK);
            freq3.setTextColor(Color.BLACK);

            // A new list discards any edited times and meal choices, and setDates then redraws the
            // rows from it.
            timeVos = new ArrayList<>();

            try {
                timeVos.add(new TimeVo("09:00 AM", String.valueOf(sdf2.parse("09:00 AM").getTime()),"After Meal"));
            } catch (ParseException e) {
                e.printStackTrace();
            }


            setDates();

        }else if (v==freq2){
            freq1.setBackgroundResource(R.drawable.day_light_bg);
            freq2.setBackgroundResource(R.drawable.day_dark_bg);
            freq3.setBackgroundResource(R.drawable.day_light_bg);
            freq1.setTextColor(Color.BLACK);
            freq2.setTextColor(Color.WHITE);
            freq3.setTextColor(Color.BLACK);

            timeVos = new ArrayList<>();

            try {
                timeVos.add(new TimeVo("09:00 AM", String.valueOf(sdf2.parse("09:00 AM").getTime()),"After Meal"));
                timeVos.add(new TimeVo("09:00 PM", String.valueOf(sdf2.parse("09:00 PM").getTime()),"After Meal"));
            } catch (ParseException e) {
                e.printStackTrace();
            }


            setDates();
        }else if (v==freq3){
            freq1.setBackgroundResource(R.drawable.day_light_bg);
            freq2.setBackgroundResource(R.drawable.day_light_bg);
            freq3.setBackgroundResource(R.drawable.day_dark_bg);
            freq1.setTextColor(Color.BLACK);
            freq2.setTextColor(Color.BLACK);
            freq3.setTextColor(Color.WHITE);

            timeVos = new ArrayList<>();

            try {
                timeVos.add(new TimeVo("09:00 AM", String.valueOf(sdf2.parse("09:00 AM").getTime()),"After Meal"));
                timeVos.add(new TimeVo("02:00 PM", String.valueOf(sdf2.parse("02:00 PM").getTime()),"After Meal"));
                timeVos.add(new TimeVo("09:00 PM", String.valueOf(sdf2.parse("09:00 PM").getTime()),"After Meal"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            setDates();
        }
        else if(v==tvDateFrom){
            dialogStartDate = new DatePickerDialog(this, startDateSetListener, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
            // Setting the minimum to the current moment stops past days from being picked. The
            // picker opens on today even when a start date was already chosen.
            dialogStartDate.getDatePicker().setMinDate(mcurrentDate.getTimeInMillis());
            dialogStartDate.show();
        }else if(v==tvDateTo){
            dialogEndDate = new DatePickerDialog(this, endDateSetListener, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH),mcurrentDate.get(Calendar.DAY_OF_MONTH));
            // The end picker's lower bound is today, not the chosen start date, so the ordering
            // check is left to validateFields.
            dialogEndDate.getDatePicker().setMinDate(mcurrentDate.getTimeInMillis());
            dialogEndDate.show();
        }
    }

    /**
     * Formats a date as the day with an English ordinal suffix, the short month and a two-digit
     * year. It adds a Today, Yesterday or Tomorrow prefix when the date falls on that day. The
     * suffix follows the last digit: 1, 21 and 31 take st, 2 and 22 take nd, 3 and 23 take rd,
     * while 11, 12 and 13 fail the second test and take th.
     */
    public String formatToYesterdayOrToday(Calendar calendar) {
        SimpleDateFormat format1;
        SimpleDateFormat daycheck = new SimpleDateFormat("d",Locale.ENGLISH);
        Date date1 = calendar.getTime();
        String check = daycheck.format(date1);

        if (check.endsWith("1") && !check.endsWith("11"))
            format1 = new SimpleDateFormat("d'st' MMM, yy",Locale.ENGLISH);
        else if (check.endsWith("2") && !check.endsWith("12"))
            format1 = new SimpleDateFormat("d'nd' MMM, yy",Locale.ENGLISH);
        else if (check.endsWith("3") && !check.endsWith("13"))
            format1 = new SimpleDateFormat("d'rd' MMM, yy",Locale.ENGLISH);
        else
            format1 = new SimpleDateFormat("d'th' MMM, yy",Locale.ENGLISH);

        String date = format1.format(calendar.getTime());
        // Yesterday and tomorrow are computed with Calendar.add, so comparing year and day of year
        // still matches across a year boundary.
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);

        if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
            return "Today, " + date;
       else if (calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR))
            return "Yesterday, " + date;
         else if (calendar.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR))
            return "Tomorrow, " + date;

        else
            return "" + date;// neither today, yesterday nor tomorrow: only the formatted date
    }

    /**
     * Inflates no menu of its own and returns the superclass result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Show custom dialog which asks for ignoring battery optimization
     */
    private void showCustomDialog() {
        // The layout is inflated against the content view for its layout parameters but not
        // attached to it, since the dialog takes the view.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pill_alert_custom_dailog, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        TextView gotoSettings = dialogView.findViewById(R.id.gotoSettings);
        TextView addToCalendar = dialogView.findViewById(R.id.addToCalendar);
        // Calendar route: the JSON is built before the dialog closes, and the save is sent with
        // isCalendar true so that each dose becomes a calendar event instead of an alarm.
        addToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String medicationJson = getMedicationJson();
                alertDialog.dismiss();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e("IN IF:::: ", ":::::");
                    // Permission is requested only when neither calendar permission is held; if
                    // either one is granted, the request is sent at once. After a request,
                    // onRequestPermissionsResult with code 101 decides whether to save.
                    if (ContextCompat.checkSelfPermission(AddMedicineActivityLatest.this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(AddMedicineActivityLatest.this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR}, 101);
                    }else
                        mRequestQueue.add(addMedicineRequest(medicationJson,true));
                } else {
                    mRequestQueue.add(addMedicineRequest(medicationJson,true));
                }

            }
        });

        // Settings route: opens the system prompt to exempt this package from battery
        // optimisation, and onActivityResult with code 102 resumes the save.
        gotoSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

                intent.setData(Uri.parse("package:" + getPackageName()));

                startActivityForResult(intent, 102);
            }
        });
    }

    /**
     * Sends the save with alarms only if the exemption is now granted. If the user declined,
     * nothing is sent and the form stays open for another attempt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
            String packageName = getPackageName();
            if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                String medicationJson = getMedicationJson();
                mRequestQueue.add(addMedicineRequest(medicationJson,false));
            }
        }
    }

    /**
     * Mirrors the save button for a menu_add item, without the connectivity check. Any other item
     * falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            BaseLogAnalyticsEvents.createCustomEvent(this, "PILL_REMINDER_ADD_MEDICINE_CLICKED");
            if(validateFields()) {
                PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
                String packageName = getPackageName();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                        showCustomDialog();
                    } else {
                        String medicationJson = getMedicationJson();
                        mRequestQueue.add(addMedicineRequest(medicationJson,false));
                    }
                } else {
                    String medicationJson = getMedicationJson();
                    mRequestQueue.add(addMedicineRequest(medicationJson,false));
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Return medication request in string format
     */
    @SuppressLint("LongLogTag")
    private String getMedicationJson() {

        // Reads startDate, endDate and both spinner selections directly, so it may only run once
        // validateFields has passed; each caller reaches it after a successful validation.
        MedicationVO medication = new MedicationVO();
        medication.setAlreadyTaken(false);
        medication.setDosageType(dosageType.getSelectedItem().toString());

        // A search result supplies the drug id and the name, and a typed name gets an empty drug
        // id. When a search result is present, its trade name is sent even if the user edited the
        // name field.
        if (medicineSearchListVO!=null && medicineSearchListVO.getId()!=null)
            medication.setDrugId(medicineSearchListVO.getId());
        else medication.setDrugId("");

        if (medicineSearchListVO!=null && medicineSearchListVO.getTradeName()!=null)
            medication.setMedicationName(medicineSearchListVO.getTradeName());
        else
        medication.setMedicationName(editmedicinename.getText().toString().trim());

        medication.setEndDate(endDate.getTime());
        // The frequency code, meal field, organisation id and route are fixed values here; the
        // per-time meal choices in timeVos are not part of this object.
        medication.setFrequencyCode("Daily");
        medication.setMealBeforeOrAfter("");
        medication.setOrgId(1L);
        medication.setPatientId(AppUtil.getCurrentSelectedPatientId(this));
        medication.setRemarks(editInstructions.getText().toString());
        medication.setRoute("");
        medication.setStartDate(startDate.getTime());
        medication.setStrength(Integer.valueOf(et_dosage.getText().toString()));
        medication.setStrengthMeasure(strengthtype.getSelectedItem().toString());

        ArrayList<Long> timingList = new ArrayList<>();

        // Times go to the server as the epoch-day milliseconds stored in each TimeVo, in list
        // order.
        for (int i=0; i<timeVos.size(); i++) {
            timingList.add(Long.valueOf(timeVos.get(i).getTime_send()));
        }
        medication.setTimes(timingList);

        Gson gson = new Gson();
        // Dates are written with this pattern in Gson's US locale, with the 24-hour field the
        // server reads.
        gson = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss Z yyyy").create();
        String medicationJson = gson.toJson(medication);

        String logMessage = "Medication json : " + medicationJson;
        return medicationJson;
    }

    /**
     * Method to dismiss the progress dialog
     */
    private void dismissProgressDialog() {
        // The dialog is dismissed only while the activity is not finishing and the dialog is
        // showing. A null dialog passes the outer test, but the inner test then skips it. The
        // reference is kept, so a later save reuses the same dialog.
        if (!isFinishing() || mProgressDialog == null) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Return add medicine string request
     */
    private StringRequest addMedicineRequest(final String medicationJson, final boolean isCalendar) {
        if (mProgressDialog == null)
            mProgressDialog = CommonUtils.showProgressDialog(this);

        String URL = "https://www.medapp.example/patientExerciseWebservices/saveMedication";
android.util.Log.e("saveMedication url", URL);
        StringRequest strRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {
                        String logMessage = "saveMedication response : " + response;

                        // A null or unparseable body shows the server error toast. A parsed
                        // ResponseVO goes to responseHandler with the isCalendar flag captured
                        // from the caller.
                        if (response != null) {
                            ResponseVO responseVO = null;
                            Gson gson = new Gson();
                            Type responseType = new TypeToken<ResponseVO>() {
                            }.getType();
                            try {
                                responseVO = gson.fromJson(response, responseType);
                            } catch (JsonParseException e) {
                                android.util.Log.e("AddMedicineActivityLatest", "Exception Parsing Response VO : " + e.getMessage());
                            }
                            if (responseVO != null) {

                                responseHandler(responseVO, isCalendar);

                            } else {
                                AppUtil.showToast(AddMedicineActivityLatest.this, getString(R.string.server_error));
                            }

                        } else {
                            AppUtil.showToast(AddMedicineActivityLatest.this, getString(R.string.server_error));
                        }
                        // Runs after responseHandler, which may already have dismissed the dialog;
                        // the isShowing check means this second call then does nothing.
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onErrorResponse(VolleyError error) {

                String logMessage = "Json response : " + error.getMessage();
                AppUtil.showToast(AddMedicineActivityLatest.this, getString(R.string.server_error));
                dismissProgressDialog();
            }
        }) {
            // The JSON travels as a single form field named medicationVO in the POST body, not as
            // a raw JSON body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("medicationVO", "" + medicationJson);
                return requestMap;
            }
        };

        // Each attempt times out after 10 seconds and is not retried, so a timed-out POST is not
        // sent again.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(10),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return strRequest;
    }

    /**
     * Handles response based on code
     */
    private void responseHandler(ResponseVO responseVO, boolean isCalendar) {

        // Code 0 is handled as success. Any other code shows the server error toast and schedules
        // nothing.
        if ((int) responseVO.getCode() == 0) {
            BaseLogAnalyticsEvents.setUserProperty("Pill_Reminder_Added", "TRUE");
            BaseLogAnalyticsEvents.createCustomEvent(AddMedicineActivityLatest.this, "PILL_REMINDER_ADDED");

            // Every day from the start day to the end day is paired with every intake time, so 3
            // days and 2 times give 6 reminders; getMedicineRemainders later drops those already
            // past.
            List<Date> dates = getDatesBetweenTwoDates(startDate.getTime(),endDate.getTime());
            String scheduleDays = ""+dates.size();

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy hh:mm a",Locale.ENGLISH);

            for (int i = 0; i < dates.size(); i++) {
                String currentDate = sdf1.format(dates.get(i));

                for (int j = 0; j < timeVos.size(); j++) {
                    // The dd-MM-yyyy day string and the TimeVo display text are joined and parsed
                    // back as a local date-time. This needs the display text in hh:mm a, which
                    // both the presets and the time picker produce.
                    String reminderText = currentDate+" "+timeVos.get(j).getTime();

                    try {
                        Date date_cal = sdf2.parse(reminderText);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date_cal);

                        // Reminders follow the same naming rule as getMedicationJson: the search
                        // result's trade name if present, otherwise the typed name.
                        if (medicineSearchListVO!=null && medicineSearchListVO.getTradeName()!=null)
                            getMedicineRemainders(isCalendar, calendar, medicineSearchListVO.getTradeName(), timeVos.get(j).getTime(), editInstructions.getText().toString());
                        else
                            getMedicineRemainders(isCalendar, calendar, editmedicinename.getText().toString(), timeVos.get(j).getTime(), editInstructions.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            dismissProgressDialog();

            // display successful message
            AppUtil.showToast(AddMedicineActivityLatest.this,
                    getResources().getString(R.string.successfullyAddedMedicine));
            // Records in shared preferences that a medicine has been added, then opens
            // MedicineReminderActivity. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an
            // existing instance of it in the task.
            CommonUtils.getSP(AddMedicineActivityLatest.this).edit().putBoolean("is_med_added", true).apply();
            Intent intent = new Intent(getApplicationContext(), MedicineReminderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else {
            AppUtil.showToast(AddMedicineActivityLatest.this, getString(R.string.server_error));
        }
    }

    /**
     * method to add an appointments in Calendar
     *
     */
    public long addAppointmentsToCalender(String title, String description, String place,
                                         int status, long startDate, boolean needReminder) {

        // Returns -1 when no writable calendar is found or when the insert throws before an id is
        // read; otherwise it returns the new event id. The event is created with an alarm flag,
        // and a reminder row is added only when needReminder is true.
        long newEventID = -1;
        try {
            long calendarId = AppUtil.getWritableCalendarId(this);
            if (calendarId == -1) {
                return newEventID;
            }
            ContentValues eventValues = new ContentValues();

            eventValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            eventValues.put(CalendarContract.Events.TITLE, title);
            eventValues.put(CalendarContract.Events.DESCRIPTION, description);
            eventValues.put(CalendarContract.Events.DTSTART, startDate);
            // event lasts 30 minutes
            eventValues.put(CalendarContract.Events.DTEND, startDate + (1000 * 60 * 30));
            // The status comes from the caller; getMedicineRemainders passes 1, which
            // CalendarContract defines as STATUS_CONFIRMED.
            eventValues.put(CalendarContract.Events.STATUS, status);
            eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            eventValues.put(CalendarContract.Events.HAS_ALARM, true);

            Uri newEvent = getApplicationContext().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, eventValues);
            // The event id is the last path segment of the returned content URI, and it links the
            // reminder row inserted below.
            newEventID = Long.parseLong(newEvent.getLastPathSegment());

             if (needReminder) {
                 ContentValues reminder = new ContentValues();
                 reminder.put(CalendarContract.Reminders.EVENT_ID, newEventID);
                 // Zero minutes makes the alert fire at the event's start time.
                 reminder.put(CalendarContract.Reminders.MINUTES, 0);
                 reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                 getApplicationContext().getContentResolver().insert(
                         Uri.parse("content://com.android.calendar/reminders"), reminder);
             }

        } catch (Exception e) {
            Log.e("AddMedicineActivityLatest","Error in adding event on calendar"+e.getMessage());
        }
        return newEventID;
    }


    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 101 from the calendar route is handled, and only the first result,
        // READ_CALENDAR, decides the outcome. If it is granted, the save is sent with isCalendar
        // true.
        if (requestCode == 101) {

            if (permissions.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String medicationJson = getMedicationJson();
                   mRequestQueue.add(addMedicineRequest(medicationJson,true));
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(AddMedicineActivityLatest.this, android.Manifest.permission.READ_CALENDAR)
                        && ActivityCompat.shouldShowRequestPermissionRationale(AddMedicineActivityLatest.this, android.Manifest.permission.WRITE_CALENDAR)) {
                } else {
                    // Reached when the read permission was denied and the system would not show a
                    // rationale for both permissions; the user is sent to this app's settings page
                    // to grant it by hand. When both rationales would show, nothing happens and no
                    // save is sent.
                    AppUtil.showToastShort(AddMedicineActivityLatest.this, getString(R.string.grant_calendar_permission));

                    Intent appSettingsIntent = new Intent();
                    appSettingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(appSettingsIntent);
                }
            }
        }
    }

    /**
     * Returns one date per day from startDate, stepping a day at a time through endDate's day.
     */
    public static List<Date> getDatesBetweenTwoDates(Date startDate, Date endDate)
    {
        // If the end day comes before the start day, the loop never runs and the list is empty;
        // validateFields rejects that case before a save.
        List<Date> datesInRange = new ArrayList<Date>();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(startDate);
        Calendar endCalendar = new GregorianCalendar();
        endCalendar.setTime(endDate);
        // For a start picked at 14:30 and an end two days later, the bound is midnight three days
        // after the start day, which gives three dates, each at 14:30.
        endCalendar.add(Calendar.DATE, 1);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);
        // Each entry keeps the start date's time of day; endCalendar is the start of the day
        // after endDate, so the end day is always included. Start and end on one day give 1 date.
        while (calendar.before(endCalendar)) {
            Date result = calendar.getTime();
            datesInRange.add(result);
            calendar.add(Calendar.DATE, 1);
        }
        return datesInRange;
    }

    /**
     * Schedules a medicine reminder, either as a calendar event or as an alarm
     */
    private void getMedicineRemainders(boolean isCalendar, Calendar calendar, String name, String time, String instructions) {
        // requestCode is in 100..180 inclusive; the intent's data (medicine and dose time) gives
        // each dose its own PendingIntent, so two doses drawing one code keep their own alarms.
        int requestCode = new Random().nextInt(81) + 100;
        // cal is a copy with the same hour, minute and second and with the milliseconds cleared,
        // so millis is the dose time to the second.
        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        cal.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, 0);

        long millis = cal.getTimeInMillis();
        // follow_up_time is 5000 ms after the dose and is also passed to the receiver as the time
        // extra.
        long follow_up_time = millis + 5000L;

        Calendar currentDateCal = Calendar.getInstance();

        Log.e("AddMedicineActivityLatest","calendar : "+cal.getTime());
        Log.e("AddMedicineActivityLatest","getTimeInMillis : "+(follow_up_time - (currentDateCal.getTimeInMillis())));

        // Doses more than 5 seconds in the past are skipped. For doses at 09:00 and 21:00 saved at
        // 10:00 on the start day, only that day's 21:00 dose and the doses of later days are
        // scheduled.
        if (follow_up_time - (currentDateCal.getTimeInMillis()) >= 0) {

            if (isCalendar){
               // Calendar route: the event title is the medicine name and the description is the
               // time text followed by the instructions; the returned id is only logged.
               long calendarId = addAppointmentsToCalender(name, time+" "+instructions, "", 1, cal.getTimeInMillis(), true);
               Log.d("AddMedicineActivityLatest", "calendarId "+calendarId);
            }else {
                // Alarm route: CalendarEventReceiver gets the medication_notification action plus
                // the dose time text, the name and the instructions, with blank instructions sent
                // as an empty string.
                Intent builderIntent = new Intent(getApplicationContext(), CalendarEventReceiver.class);
                builderIntent.setAction("medication_notification");
                builderIntent.putExtra("time", follow_up_time);
                builderIntent.putExtra("med_time", time);
                builderIntent.putExtra("med_name", name);
                if (instructions != null && instructions.trim().length() != 0) {
                    builderIntent.putExtra("med_instructions", instructions);
                } else {
                    builderIntent.putExtra("med_instructions", "");
                }
                // Uri.encode keeps names with spaces or slashes from breaking the URI, and the
                // millisecond suffix tells apart the doses of one medicine.
                builderIntent.setData(Uri.parse("medication://" + Uri.encode(name) + "/" + cal.getTimeInMillis()));
                createAlarmsAndNotifications(getApplicationContext(), requestCode, cal.getTimeInMillis(), builderIntent);
                Log.e("AddMedicineActivityLatest", "today's medicine reminder : " + cal.getTime());
            }
        }
    }

    /**
     * Method to create alarms
     */
    private void createAlarmsAndNotifications(Context context, int requestCode, long currentTime, Intent intent) {

        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent toMainActivity = new Intent(this, G1DashBoardActivity.class);

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras with those
        // of this intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.set(AlarmManager.RTC_WAKEUP, currentTime, pendingIntent);

        // AlarmManager keeps one alarm per PendingIntent, so each later set call replaces the
        // earlier one and this version check decides the final alarm. It is exact even in Doze on
        // API 23 and later, exact on API 19 to 22, and inexact below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    currentTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, currentTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, currentTime, pendingIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // Logs are stored after the superclass teardown; any exception from storing them is
        // printed and swallowed.
        super.onDestroy();
        try {
            logsToAWS.StoreLogsFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // Dismissing here stops a showing progress dialog from outliving the visible screen,
        // subject to the finishing check in dismissProgressDialog.
        super.onStop();
        dismissProgressDialog();
    }
}
