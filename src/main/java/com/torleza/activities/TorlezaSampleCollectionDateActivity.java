/*
 * Lets the user pick a sample-collection day, at least two days ahead, and a time slot on it, then
 * saves the choice as "apptDate" in shared preferences and opens PostTorlezaOrderDetailsActivity.
 * The day lives in the shared calendar field, which the date picker, the saved-date restore and
 * getAppointmentDate all rewrite. Slots come from a GET request when the profile's sourceId is 1;
 * otherwise they are generated locally. The tapped slot arrives through onRecyclerItemClick and is
 * read when Book Now is pressed. onCreate must run before onResume because the restore reads
 * torlezaSharedPreference.
 */
package com.torleza.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torleza.VO.LSlotDataRes;
import com.torleza.adapters.TorlezaAppointmentSlotsAdapter;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Select the sample collection date and time slot for the stored pincode.
 */
public class TorlezaSampleCollectionDateActivity extends AppCompatActivity implements View.OnClickListener, TorlezaAppointmentSlotsAdapter.ItemClickListner {
    /**
     * Holds the selected day; getAppointmentDate later writes the slot's hour and minute into it,
     * so its time part depends on which path set it last.
     */
    private Calendar calendar;
    private TextView etSelectDate;
    /**
     * Parsed from the "profile" preference in findViews; stays null if that JSON cannot be parsed.
     */
    private JSONObject profile;
    private TextView tvEmptySlots;
    private TextView tvSelectDate;
    private ProgressDialog mProgressDialog;
    private LinearLayout rootLayout;
    private RecyclerView recyclerViewTimeSlots;
    private Button btBookNow;
    /**
     * Null until a slot is tapped; only onRecyclerItemClick assigns it, and Book Now refuses to
     * continue while it is null.
     */
    private LSlotDataRes mLSlotDataRes;
    private SharedPreferences torlezaSharedPreference;
    /**
     * 12-hour format with AM/PM, used for the stored "apptDate" value and to parse the local slot
     * window bounds.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
    /**
     * Date-only format shown in etSelectDate; that text is also substituted into the slot request
     * URL.
     */
    private SimpleDateFormat mSimpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Local slot window bounds, written in the 12-hour form of mSimpleDateFormat so they can be
     * appended to a yyyy-MM-dd date and parsed.
     */
    String startTime = "05:30:00 AM";
    String endTime = "06:30:00 PM";

    private DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            /*
             * Date Set Call back is used to set the date on calendar and with that date we
             * get the time slots "API-> GetAppointmentSlots".
             * */
            calendar = Calendar.getInstance();
            // DatePicker months are zero-based, as Calendar expects, so they pass straight
            // through.
            calendar.set(year, month, dayOfMonth);
            // Clearing the time leaves the calendar at midnight of the picked day, so the slot
            // time added later starts from a clean day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // The text must be set before fetching, because getAppointmentSlots reads the date
            // from this view rather than from calendar.
            etSelectDate.setText(mSimpleDateFormat2.format(calendar.getTime()));

            try {
                // sourceId 1 selects the remote slot list; any other value builds the fixed local
                // slots.
                int sourceId = AppUtil.getJsonInt(profile, "sourceId");
                if (sourceId == 1)
                    AppVolley.getRequestQueue().add(getAppointmentSlots());
                else
                    getTimeSlotsBasedOnSource();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };


    /*
     * This method is used to find the views from the XMl
     * */
    private void findViews() {
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        ImageView mIvBackBtn = (ImageView) findViewById(R.id.back);
        mIvBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvToolbarTitle.setText(getString(R.string.text_when_to_collect));

        etSelectDate = (TextView) findViewById(R.id.etSelectDate);
        etSelectDate.setOnClickListener(this);
        tvSelectDate = (TextView) findViewById(R.id.tvSelectDate);
        tvSelectDate.setOnClickListener(this);
        tvEmptySlots = (TextView) findViewById(R.id.tvEmptySlots);
        recyclerViewTimeSlots = (RecyclerView) findViewById(R.id.recyclerViewTimeSlots);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        // Slots are laid out two per row.
        recyclerViewTimeSlots.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        recyclerViewTimeSlots.setHasFixedSize(true);
        btBookNow = (Button) findViewById(R.id.btBookNow);
        btBookNow.setOnClickListener(this);
        // Gives the picker a starting day before onResume replaces it.
        calendar = Calendar.getInstance();

        try {
            // A missing profile yields an empty string, which throws JSONException and leaves
            // profile null.
            profile = new JSONObject(getSharedPreferences("SharedPreferenceFile", MODE_PRIVATE).getString("profile", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the slot list is rebuilt or refetched each
        // time.
        setInitialDefaultDate();
    }

    private void setInitialDefaultDate() {
        // A saved "apptDate" restores that day; otherwise the default is two days from now,
        // matching the picker's minimum.
        if (!TextUtils.isEmpty(torlezaSharedPreference.getString("apptDate", ""))) {
            Date date;
            try {
                // The saved value is in the 12-hour format written by Book Now, for instance
                // ending in "06:00:00 PM"; the calendar keeps that time, but slot loading uses
                // only its date.
                date = mSimpleDateFormat.parse(torlezaSharedPreference.getString("apptDate", ""));
                calendar.setTime(date);
                etSelectDate.setText(mSimpleDateFormat2.format(calendar.getTime()));
                try {
                    int sourceId = AppUtil.getJsonInt(profile, "sourceId");
                    if (sourceId == 1)
                        AppVolley.getRequestQueue().add(getAppointmentSlots());
                    else
                        getTimeSlotsBasedOnSource();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            calendar = Calendar.getInstance();
            // Today plus two days, the earliest day the picker allows.
            calendar.add(Calendar.DATE, 2);
            // Only the default date is shown underlined; a restored date is plain text.
            SpannableString content = new SpannableString(mSimpleDateFormat2.format(calendar.getTime()));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            etSelectDate.setText(content);
            try {
                int sourceId = AppUtil.getJsonInt(profile, "sourceId");
                if (sourceId == 1)
                    AppVolley.getRequestQueue().add(getAppointmentSlots());
                else
                    getTimeSlotsBasedOnSource();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    Date startDate;
    Date endDate;

    /*
     * Builds one-hour slots starting every 30 minutes between startTime and endTime.
     * */
    private void getTimeSlotsBasedOnSource() {
        try {
            // The day's date string plus "05:30:00 AM" parses to 05:30 on the selected day; the
            // end bound works the same way for 18:30.
            startDate = mSimpleDateFormat.parse(mSimpleDateFormat2.format(calendar.getTime()) + " " + startTime);
            endDate = mSimpleDateFormat.parse(mSimpleDateFormat2.format(calendar.getTime()) + " " + endTime);

            // Slots start every 30 minutes, that is 1,800,000 ms apart.
            long intervals = 30 * 60 * 1000;
            ArrayList<LSlotDataRes> dataRes = new ArrayList<>();
            // End is exclusive: starts run 05:30, 06:00 … 18:00, giving 26 slots on a normal day.
            for (long slotTime = startDate.getTime(); slotTime < endDate.getTime(); slotTime += intervals) {
                // Labels use 24-hour HH:mm, for example "05:30 - 06:30", which is the form
                // getAppointmentDate later parses.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                Date hourlySlot = new Date(slotTime);
                String startTime = dateFormat.format(hourlySlot);
                System.out.println("Hour Slot --->" + hourlySlot);

                // Each slot spans one hour, so neighbouring slots overlap by 30 minutes; the last
                // runs 18:00–19:00.
                Date hourlySlotend = new Date(slotTime + 60 * 60 * 1000L);
                String endTime = dateFormat.format(hourlySlotend);
                System.out.println("Hour Slot End --->" + hourlySlotend);

                LSlotDataRes dataRe = new LSlotDataRes();
                // Every generated slot gets the same id and master id of 1, so only the label
                // tells them apart.
                dataRe.setId(1L);
                dataRe.setSlot(startTime + " - " + endTime);
                dataRe.setSlotMasterId("" + 1L);
                dataRes.add(dataRe);
            }

            // With the fixed bounds the list is not empty, so the empty-slot message appears here
            // only if the loop produced nothing.
            if (dataRes.size() > 0) {
                recyclerViewTimeSlots.setVisibility(View.VISIBLE);
                tvEmptySlots.setVisibility(View.GONE);
                TorlezaAppointmentSlotsAdapter torlezaAppointmentSlotsAdapter =
                        new TorlezaAppointmentSlotsAdapter(TorlezaSampleCollectionDateActivity.this,
                                TorlezaSampleCollectionDateActivity.this, dataRes);
                recyclerViewTimeSlots.setAdapter(torlezaAppointmentSlotsAdapter);
            } else {
                recyclerViewTimeSlots.setVisibility(View.GONE);
                tvEmptySlots.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etSelectDate:
            case R.id.tvSelectDate:
                // The picker opens on the calendar's current day.
                DatePickerDialog dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, mOnDateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                Calendar calendar2 = Calendar.getInstance();
                calendar2.add(Calendar.DATE, 2);
                // Days before two days from now cannot be picked; the one-second margin keeps the
                // boundary instant itself above the minimum.
                dialog.getDatePicker().setMinDate(calendar2.getTimeInMillis() - 1000);
                dialog.show();
                break;
            case R.id.btBookNow:
                if (mLSlotDataRes != null) {
                    // getAppointmentDate moves the calendar to the slot time before it is
                    // formatted and saved.
                    torlezaSharedPreference.edit().putString("apptDate", getAppointmentDate()).apply();
                    Bundle bundle = new Bundle();
                    String date = "";
                    String time = "";
                    Date mPickeddate = null;
                    try {
                        // The saved value is re-parsed to build analytics strings such as "dd MMMM
                        // yyyy" and "hh:mm a"; if parsing fails both stay empty.
                        mPickeddate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH).parse(torlezaSharedPreference.getString("apptDate", ""));
                        date = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(mPickeddate);
                        time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(mPickeddate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    bundle.putString("DATE", date);
                    bundle.putString("TIME", time);
                    BaseLogAnalyticsEvents.createCustomEventWithParams("DAIGNOSTICS_TIME_DATE_SELECTED", bundle);
                    Intent intent = new Intent(TorlezaSampleCollectionDateActivity.this, PostTorlezaOrderDetailsActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen so Back from the details screen does not
                    // return here.
                    finish();
                } else {
                    AppUtil.showSnackBar(rootLayout, getString(R.string.select_time_slot), Toast.LENGTH_SHORT,
                            ContextCompat.getColor(getApplicationContext(), R.color.liteOrange),
                            ContextCompat.getColor(getApplicationContext(), R.color.white));
                }

                break;
        }
    }

    private String getAppointmentDate() {
        // Takes the text before the first hyphen; for "17:30 - 18:30" that is "17:30 " with a
        // trailing space, which parse(String) accepts because it need not consume the whole
        // string.
        StringTokenizer stringTokenizer = new StringTokenizer(mLSlotDataRes.getSlot(), "-");
        String hhmm = stringTokenizer.nextToken();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            Date date = sdf.parse(hhmm);
            // Adding 30 to the minutes relies on lenient Calendar rollover: 17:30 becomes 18:00,
            // so the stored time is the slot start plus half an hour.
            calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
            calendar.set(Calendar.MINUTE, date.getMinutes() + 30);
        } catch (Exception e) {
            Log.d("Exception", "" + e.getStackTrace());
        }
        // Seconds and milliseconds stay whatever the calendar held: zero after the picker, but the
        // current seconds for the default date.
        return mSimpleDateFormat.format(calendar.getTime());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_appointment_date);
        // Records a page-view analytics event for this screen.
        BaseLogAnalyticsEvents.createPageEvent(this);
        findViews();
        // Assigned after findViews; setInitialDefaultDate in onResume depends on it.
        torlezaSharedPreference = getSharedPreferences("SharedPreferenceFile", MODE_PRIVATE);

    }

    private StringRequest getAppointmentSlots() throws UnsupportedEncodingException {
        // The progress dialog appears when the request is built, before it is queued.
        mProgressDialog = CommonUtils.showProgressDialog(this);
        String partner = "https://www.torleza.com/apis/ORDER.svc/Pincode/Date/GetAppointmentSlots";
        partner = partner.replace("API_KEY", CommonUtils.getSP(getApplicationContext()).getString("apiKey", ""));
        // The "Pincode" and "Date" path segments of the template are replaced by the stored
        // pincode and the displayed yyyy-MM-dd date.
        partner = partner.replace("Pincode", torlezaSharedPreference.getString("pincode", ""));
        partner = partner.replace("Date", etSelectDate.getText().toString());


        StringRequest appointment_post_request = new StringRequest(Request.Method.GET, partner, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The response must hold an array under "LSlotDataRes"; if the key is
                        // absent getJSONArray throws and the current list is left unchanged.
                        JSONArray slots = jsonObject.getJSONArray("LSlotDataRes");
                        if (slots != null && slots.length() > 0) {
                            recyclerViewTimeSlots.setVisibility(View.VISIBLE);
                            tvEmptySlots.setVisibility(View.GONE);
                            // Gson maps each array element onto an LSlotDataRes for the adapter.
                            ArrayList<LSlotDataRes> dataRes = new Gson().fromJson(slots.toString(), new TypeToken<List<LSlotDataRes>>() {
                            }.getType());
                            TorlezaAppointmentSlotsAdapter torlezaAppointmentSlotsAdapter =
                                    new TorlezaAppointmentSlotsAdapter(TorlezaSampleCollectionDateActivity.this,
                                            TorlezaSampleCollectionDateActivity.this, dataRes);
                            recyclerViewTimeSlots.setAdapter(torlezaAppointmentSlotsAdapter);
                        } else {
                            tvEmptySlots.setVisibility(View.VISIBLE);
                            recyclerViewTimeSlots.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String msg = volleyError.getMessage() + "";
                dismissProgressDialog();
                // Any network error is shown as an empty slot list.
                tvEmptySlots.setVisibility(View.VISIBLE);
                recyclerViewTimeSlots.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // App-specific headers from AppUtil are layered over Volley's default headers.
                return AppUtil.addHeadersForApp(TorlezaSampleCollectionDateActivity.this.getApplicationContext(), super.getHeaders());
            }
        };
        // 20-second timeout with Volley's default retry count; a backoff multiplier of 1 keeps the
        // timeout fixed across retries.
        appointment_post_request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1f));
        return appointment_post_request;
    }

    @Override
    public void onRecyclerItemClick(LSlotDataRes mLSlotDataRes) {
        // Only records the choice; the booking happens when Book Now is pressed.
        this.mLSlotDataRes = mLSlotDataRes;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the visible activity.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Clearing the reference makes repeated dismiss calls do nothing.
            mProgressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without saving a selection.
        finish();
    }
}
