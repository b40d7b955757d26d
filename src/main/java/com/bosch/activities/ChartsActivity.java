/*
 * Shows a driver's trip scores as two linked line charts and a detail panel with a route map, all
 * filled from three POST endpoints through the shared Volley queue. The day chart plots one score
 * per calendar day over a chosen range; tapping a day asks for that day's trips and plots one
 * score per trip in the second chart; tapping a trip loads its totals, gauges and route. The two
 * charts share one preference store: each point's index is saved as "keyN" (the day text) or
 * "TripN" (the trip id). The axis formatters and the tap handlers read this store back, so a tap
 * resolves to the right day or trip. The route needs the map from onMapReady and is downloaded and
 * parsed on two chained background tasks before the polyline is drawn.
 */
package com.bosch.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.model.BoschTripSummary;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.github.anastr.speedviewlib.SpeedView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.GraphDaysVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.DirectionsJSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for trip score charts; it is its own map callback, so mMap stays null until the map
 * fragment reports that it is ready.
 */
public class ChartsActivity extends AppCompatActivity implements OnMapReadyCallback {

    String TAG = "ChartsActivity";

    /**
     * Taken from AppVolley rather than created here, so all three request types share one queue.
     */
    RequestQueue mRequestQueue;

    /**
     * progressBarDate tracks only the day-chart request; progressBar is shared by the trip-chart
     * and trip-detail requests, so whichever finishes first hides it.
     */
    private ProgressBar progressBarDate, progressBar;

    LineChart dateLineChart, timeLineChart;
    Spinner spinner_device;
    Spinner spinner_member;
    SpeedView speedViewMax, speedViewAvg;
    TextView tv_lefts;
    TextView tv_rights;
    TextView tv_breaks;
    TextView tv_accelerations;
    TextView tv_distance;
    TextView tv_duration, text_1w, text_2w, text_3w, text_1m;
    TextView switchUserName;

    private MapFragment mapFragment;
    /**
     * Null until onMapReady runs; getTripTotalDetails checks it before drawing a route.
     */
    private GoogleMap mMap;
    /**
     * Hidden in the layout until a trip point is tapped.
     */
    LinearLayout ll_trip_details;
    private DatabaseHandler mDatabaseHandler;
    ImageView back;

    /**
     * Captions that name the range or day currently plotted in each chart.
     */
    TextView text_sel_week;
    TextView text_sel_trips_day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charts_layout);

        BaseLogAnalyticsEvents.createPageEvent(ChartsActivity.this);

        // The handler is used later by getProfileId when the launching intent carries no profile
        // id.
        mDatabaseHandler = DatabaseHandler.dbInit(ChartsActivity.this);
        text_sel_trips_day = (TextView) findViewById(R.id.text_sel_trips_day);
        text_sel_week = (TextView) findViewById(R.id.text_sel_week);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBarDate = (ProgressBar) findViewById(R.id.progress_bardate);
        switchUserName = (TextView) findViewById(R.id.switch_user_name);
        spinner_member = (Spinner) findViewById(R.id.spinner_member);
        spinner_device = (Spinner) findViewById(R.id.spinner_device);
        ll_trip_details = (LinearLayout) findViewById(R.id.ll_trip_details);
        speedViewAvg = (SpeedView) findViewById(R.id.speedViewAvg);
        speedViewMax = (SpeedView) findViewById(R.id.speedViewMax);
        tv_lefts = (TextView) findViewById(R.id.tv_lefts);
        tv_rights = (TextView) findViewById(R.id.tv_rights);
        tv_breaks = (TextView) findViewById(R.id.tv_breaks);
        tv_accelerations = (TextView) findViewById(R.id.tv_accelerations);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_duration = (TextView) findViewById(R.id.tv_duration);


        dateLineChart = (LineChart) findViewById(R.id.linechart_date);
        // Granularity 1 keeps x labels on whole numbers, which are the indices used in the "keyN"
        // and "TripN" preference names.
        dateLineChart.getXAxis().setGranularityEnabled(true);
        dateLineChart.getXAxis().setGranularity(1);

        dateLineChart.getDescription().setEnabled(false);

        dateLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        dateLineChart.getAxisRight().setEnabled(false);

        // A tap selects a point only when it lands within 20 dp of it, so taps between distant
        // points select nothing.
        dateLineChart.setMaxHighlightDistance(20f);
        // Both axes start at 0 while the first point sits at x = 1, so index 0 is left free and
        // its label formats to "0".
        dateLineChart.getAxisLeft().setAxisMinimum(0);
        dateLineChart.getXAxis().setAxisMinimum(0);

        timeLineChart = (LineChart) findViewById(R.id.linechart_time);
        timeLineChart.getXAxis().setGranularityEnabled(true);
        timeLineChart.getXAxis().setGranularity(1);
        timeLineChart.getAxisRight().setEnabled(false);

        timeLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        timeLineChart.getDescription().setEnabled(false);

        timeLineChart.setMaxHighlightDistance(20f);
        timeLineChart.getAxisLeft().setAxisMinimum(0);
        timeLineChart.getXAxis().setAxisMinimum(0);


        // Shows the selected patient's name above the charts, or blank when no name is found for
        // the stored id.
        String currentPatientName = AppUtil.getCurrentSelectedPatientName(ChartsActivity.this, AppUtil.getCurrentSelectedPatientId(ChartsActivity.this));

        if (currentPatientName != null) {
            switchUserName.setText(currentPatientName + "");
        } else {
            switchUserName.setText("");
        }

        // Finds the map fragment of the layout.
        mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);

        // Sets the callback which will be called when the Map is ready for use.
        mapFragment.getMapAsync(this);


        // Both dates below use "yyyy-MM-dd HH:mm:ss", the form the graph endpoints receive as
        // tripStartDate and tripEndDate.
        mRequestQueue = AppVolley.getRequestQueue();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = ":" + ":" + formatter.format(calendar.getTime());
        Calendar calendar2 = Calendar.getInstance();
        // Going back 6 days gives a 7-day window that counts today; the buttons use 13, 20 and 27
        // for 2, 3 and 4 weeks.
        calendar2.add(Calendar.DAY_OF_YEAR, -6);
        String lastDate = ":" + ":" + formatter.format(calendar2.getTime());

        // Wipes every saved "keyN" and "TripN" mapping left over from an earlier visit before new
        // responses write fresh ones.
        CommonUtils.getSPChart(ChartsActivity.this).edit().clear().apply();

        // Initial load: the day chart gets the 7-day window, and the trip chart gets today's
        // timestamp with an empty end date, so only the start date is sent.
        mRequestQueue.add(getGraphDateData(formatter.format(calendar2.getTime()), formatter.format(calendar.getTime())));
        mRequestQueue.add(getGraphTimeData(formatter.format(calendar.getTime()), ""));

        text_sel_week.setText(getString(R.string.bosch_chart1_msg) + " Last 1 Week");
        text_sel_trips_day.setText(getString(R.string.bosch_chart2_msg) + " Today");

        back = (ImageView) findViewById(R.id.back);
        text_1w = (TextView) findViewById(R.id.text_1w);
        text_2w = (TextView) findViewById(R.id.text_2w);
        text_3w = (TextView) findViewById(R.id.text_3w);
        text_1m = (TextView) findViewById(R.id.text_1m);

        // The back arrow behaves like the system Back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Each range button sets its caption, clears the old day keys and requests the day chart
        // again; the trip chart is left untouched.
        text_1w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_sel_week.setText(getString(R.string.bosch_chart1_msg) + " Last 1 Week");
                // Clears the stored "key" day mappings, keeping the "Trip" entries, before the new
                // range writes "key1".."keyN"; without it a shorter range would keep labels from a
                // longer one.
                clearDayKeys();

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDate = ":" + ":" + formatter.format(calendar.getTime());
                // Redraws the current data straight away; the new points replace it only when the
                // response arrives.
                dateLineChart.invalidate();
                Calendar calendar2 = Calendar.getInstance();
                calendar2.add(Calendar.DAY_OF_YEAR, -6);
                String lastDate = ":" + ":" + formatter.format(calendar2.getTime());
                mRequestQueue.add(getGraphDateData(formatter.format(calendar2.getTime()), formatter.format(calendar.getTime())));
            }
        });
        text_2w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_sel_week.setText(getString(R.string.bosch_chart1_msg) + " Last 2 Weeks");
                clearDayKeys();

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDate = ":" + ":" + formatter.format(calendar.getTime());
                Calendar calendar2 = Calendar.getInstance();
                // Going back 13 days gives a 14-day window that counts today.
                calendar2.add(Calendar.DAY_OF_YEAR, -13);
                String lastDate = ":" + ":" + formatter.format(calendar2.getTime());
                dateLineChart.invalidate();
                mRequestQueue.add(getGraphDateData(formatter.format(calendar2.getTime()), formatter.format(calendar.getTime())));
            }
        });
        text_3w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_sel_week.setText(getString(R.string.bosch_chart1_msg) + " Last 3 Weeks");
                clearDayKeys();

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDate = ":" + ":" + formatter.format(calendar.getTime());
                Calendar calendar2 = Calendar.getInstance();
                // Going back 20 days gives a 21-day window.
                calendar2.add(Calendar.DAY_OF_YEAR, -20);
                String lastDate = ":" + ":" + formatter.format(calendar2.getTime());

                dateLineChart.invalidate();

                mRequestQueue.add(getGraphDateData(formatter.format(calendar2.getTime()), formatter.format(calendar.getTime())));
            }
        });
        text_1m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_sel_week.setText(getString(R.string.bosch_chart1_msg) + " Last 4 Weeks");
                clearDayKeys();

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDate = ":" + ":" + formatter.format(calendar.getTime());
                Calendar calendar2 = Calendar.getInstance();
                // Going back 27 days gives a 28-day window, shown as "Last 4 Weeks".
                calendar2.add(Calendar.DAY_OF_YEAR, -27);
                String lastDate = ":" + ":" + formatter.format(calendar2.getTime());
                dateLineChart.invalidate();
                mRequestQueue.add(getGraphDateData(formatter.format(calendar2.getTime()), formatter.format(calendar.getTime())));
            }
        });

        // A tap on a day point loads the trip chart for that day.
        dateLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Turns the tapped x back into its label with the same formatter the axis uses, so
                // the result is the stored "MMM dd yyyy" day text, or "0" when no day is stored
                // for that index.
                String x_value = dateLineChart.getXAxis().getValueFormatter().getFormattedValue(e.getX(), dateLineChart.getXAxis());

                Log.e("x_value", x_value + "");

                    // "0" marks index 0, -1 or a missing mapping; such taps are ignored.
                    if (!x_value.equals("0")) {
                    text_sel_trips_day.setText(getString(R.string.bosch_chart2_msg) + " " + x_value);

                    // The English locale matches the one used to parse and format the day keys, so
                    // month names such as "Jan" parse on any device language.
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = sdf.parse(x_value);
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        // The day text has no time of day, so a fixed time is set; the endpoint
                        // then receives a full "yyyy-MM-dd HH:mm:ss" value that falls inside the
                        // tapped day.
                        c.set(Calendar.HOUR_OF_DAY, 11);
                        c.set(Calendar.MINUTE, 12);
                        c.set(Calendar.SECOND, 13);
                        String resultDateString = sdf1.format(c.getTime());
                        Log.i("resultDateString", resultDateString);

                        mRequestQueue.add(getGraphTimeData(resultDateString, ""));
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }


                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // A tap on a trip point opens the detail panel for that trip.
        timeLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                // The time formatter returns "TripN" for index N, the same string used as the
                // preference key when the trip id was stored.
                String x_value = timeLineChart.getXAxis().getValueFormatter().getFormattedValue(e.getX(), timeLineChart.getXAxis());


                Log.e("x_value_1", x_value + "");
                // Example: tapping the third point gives "Trip3", whose stored value is the trip
                // id; a missing key gives "".
                Log.e("x_value_1", "VVR - " + CommonUtils.getSPChart(ChartsActivity.this).getString(x_value, "") + "");
                // The panel is shown before the response, so it displays the previous trip's
                // values until the new ones arrive.
                ll_trip_details.setVisibility(View.VISIBLE);
                mRequestQueue.add(getTripTotalDetails(CommonUtils.getSPChart(ChartsActivity.this).getString(x_value, "")));
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }


    /**
     * Builds, but does not queue, the day-score request; the caller adds it to mRequestQueue. The
     * spinner is shown as soon as the request is built.
     */
    private StringRequest getGraphDateData(final String tripStartDate, final String tripEndDate) {

        progressBarDate.setVisibility(View.VISIBLE);
        com.torbedex.utils.Log.d(TAG, "SSS::" + ":>>url=" + "https://api.example/rest/boschTripSummary/dateVsScoreGraph");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/rest/boschTripSummary/dateVsScoreGraph", new Response.Listener<String>() {
            @SuppressLint("NewApi")
            @Override
            public void onResponse(String response) {
                //hide the progress dialog  
                com.torbedex.utils.Log.d(TAG, ">>response:  DATE" + response);
                // Volley runs this listener on the main thread, so the views can be changed
                // directly here.
                progressBarDate.setVisibility(View.GONE);

                if (response != null) {
                    // The server sends this plain text instead of JSON when there is no data; the
                    // chart then keeps what it showed before.
                    if (response.equalsIgnoreCase("Empty Results for the given Date")) {
                        System.out.println("SSS:::*****RESPONSE****");
                    } else {
                        try {
                            // Expects one JSON object whose keys are day strings in "MMM dd yyyy"
                            // form and whose values are scores.
                            JSONObject jsonobject = new JSONObject(response);

                            Iterator<String> iter = jsonobject.keys();
                            ArrayList<Entry> entries = new ArrayList<Entry>();
                            ArrayList<GraphDaysVO> graphDaysVOArrayList = new ArrayList<>();

                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = jsonobject.getString(key);

                                GraphDaysVO graphDaysVO = new GraphDaysVO();
                                graphDaysVO.setDay(key);
                                graphDaysVO.setScore(jsonobject.getString(key));

                                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
                                // A key that does not parse throws ParseException, which the outer
                                // catch swallows, so the whole response is dropped and the chart
                                // is not updated.
                                graphDaysVO.setSort_day(simpleDateFormat2.parse(key));
                                graphDaysVOArrayList.add(graphDaysVO);
                            }


                            // Sorts by parsed date so x positions follow calendar order whatever
                            // order the keys arrived in.
                            Collections.sort(graphDaysVOArrayList, new Comparator<GraphDaysVO>() {
                                @Override
                                public int compare(GraphDaysVO lhs, GraphDaysVO rhs) {
                                    if (lhs.getSort_day() != null && rhs.getSort_day() != null) {
                                        return lhs.getSort_day().compareTo(rhs.getSort_day());
                                    } else {
                                        return 0;
                                    }
                                }
                            });


                            // Indices start at 1, leaving 0 free. Example: three days sorted
                            // oldest first become x = 1, 2, 3, saved as "key1" to "key3".
                            int j = 0;
                            for (int i = 0; i < graphDaysVOArrayList.size(); i++) {

                                j++;
                                // The score is read again by day key and parsed as float; text
                                // that is not numeric throws NumberFormatException, which the
                                // outer catch swallows.
                                entries.add(new Entry(j, Float.parseFloat(jsonobject.getString(graphDaysVOArrayList.get(i).getDay()))));

                                // apply() updates the in-memory preferences at once, so the axis
                                // formatter can read the new labels during the redraw even before
                                // the disk write ends.
                                CommonUtils.getSPChart(ChartsActivity.this).edit().putString("key" + j, graphDaysVOArrayList.get(i).getDay()).apply();
                            }

                            dateLineChart.getXAxis().setLabelCount(entries.size(), false);
                            Log.d("count", entries.size() + "");
                            setDateData(entries);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the spinner is hidden; the chart keeps its
                // previous data.
                progressBarDate.setVisibility(View.GONE);
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The profile id comes from the intent or the local database; see getProfileId. It
                // is 0 when neither has one.
                params.put("profileId", getProfileId() + "");
                // The plate number is sent only when the launching intent carries a non-null
                // value, which narrows the scores to that vehicle.
                if (getIntent().hasExtra("licensePlateNo") && getIntent().getStringExtra("licensePlateNo") != null) {
                    params.put("licensePlateNo", getIntent().getStringExtra("licensePlateNo"));
                }

                params.put("tripStartDate", tripStartDate);
                // An empty or null end date is left out of the form entirely instead of being sent
                // blank.
                if(tripEndDate!=null && tripEndDate.length()!=0)
                {
                    params.put("tripEndDate", tripEndDate);
                }

                Log.d(TAG, "SSS:::" + "params" + params);

                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers to Volley's default header map for every attempt.
                return AppUtil.addHeadersForApp(ChartsActivity.this.getApplicationContext(), super.getHeaders());
            }
        };


        // 30 s first timeout, up to 2 retries, backoff 2.0: Volley adds timeout times multiplier
        // on each retry, so the attempts wait 30 s, 90 s and 270 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2.0f));
        return strReq;
    }

    /**
     * Builds the per-trip score request for one day; like the day request, the caller must queue
     * it.
     */
    private StringRequest getGraphTimeData(final String tripStartDate, final String tripEndDate) {

        progressBar.setVisibility(View.VISIBLE);
        com.torbedex.utils.Log.d(TAG, "SSS::" + ":>>url=" + "https://api.example/rest/boschTripSummary/timeVsScoreGraph");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/rest/boschTripSummary/timeVsScoreGraph", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                //hide the progress dialog
                progressBar.setVisibility(View.GONE);
                com.torbedex.utils.Log.d(TAG, ">>response: Time" + response);
                if (response != null) {
                    if (response.equalsIgnoreCase("Empty Results for the given Date")) {
                        System.out.println("SSS:::*****RESPONSE****");
                    } else {
                        try {
                            ArrayList<Entry> entries = new ArrayList<>();
                            if (response != null) {
                                int j = 0;
                                // Expects a JSON array of objects, each with an integer
                                // "overallScore" and a "tripId"; the array order sets the x order.
                                JSONArray jsonArray = new JSONArray(response);
                                System.out.println("SSS:::*****JARRAY*****" + jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsObject = jsonArray.getJSONObject(i);
                                    Log.i("SSS:::JSON DATA:::", jsObject.getInt("overallScore") + "");
                                    Log.i("SSS:::JSON DATA:::", jsObject.getString("tripId") + "");

                                    // Same numbering as the day chart: the first trip is x = 1 and
                                    // is stored under "Trip1".
                                    j++;
                                    entries.add(new Entry(j, jsObject.getInt("overallScore")));
                                    // A new day's trips overwrite Trip1 to TripN in place; these
                                    // keys are cleared only in onCreate, not by clearDayKeys.
                                    CommonUtils.getSPChart(ChartsActivity.this).edit().putString("Trip" + j, jsObject.getString("tripId")).apply();
                                }
                            }

                            Log.i("ENTRIES_SIZE=", entries.size() + "");
                            timeLineChart.getXAxis().setLabelCount(entries.size(), false);
                            setTimeData(entries);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("profileId",  getProfileId() + "");
                if (getIntent().hasExtra("licensePlateNo") && getIntent().getStringExtra("licensePlateNo") != null) {
                    params.put("licensePlateNo", getIntent().getStringExtra("licensePlateNo"));
                }

                params.put("tripStartDate", tripStartDate);
                if(tripEndDate!=null && tripEndDate.length()!=0)
                {
                    params.put("tripEndDate", tripEndDate);
                }

                Log.d(TAG, "SSS:::" + "params" + params);

                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(ChartsActivity.this.getApplicationContext(), super.getHeaders());
            }
        };


        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2.0f));
        return strReq;
    }

    /**
     * Swaps a fresh single-set LineData into the trip chart, with labels made by
     * MyXAxisValueFormatterTimeGraph.
     */
    private void setTimeData(final ArrayList<Entry> entries) {
        XAxis xAxis = timeLineChart.getXAxis();
        Log.e("count###time", entries.size() + "");
        // Asks for about four labels; force is false, so the library may choose a nearby count
        // that fits the granularity.
        xAxis.setLabelCount(4, false);
        xAxis.setValueFormatter(new MyXAxisValueFormatterTimeGraph());

        LineDataSet set1;

        // create a dataset and give it a type
        set1 = new LineDataSet(entries, "Trips");

        // Alpha 110 of 255 makes the filled area under the line part transparent.
        set1.setFillAlpha(110);

        set1.setColor(Color.parseColor("#43aed7"));
        set1.setCircleColor(Color.parseColor("#43aed7"));

        set1.setLineWidth(2f);
        set1.setCircleRadius(4f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(8f);
        set1.setDrawFilled(true);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the data sets

        // create a data object with the data sets
        LineData data = new LineData(dataSets);

        // set data
        timeLineChart.setData(data);
        // setData alone does not repaint; invalidate triggers the redraw.
        timeLineChart.invalidate();
    }


    /**
     * Same as setTimeData for the day chart, with labels made by MyXAxisValueFormatter and
     * slightly smaller circles and larger value text.
     */
    private void setDateData( ArrayList<Entry> entries) {
        XAxis xAxis = dateLineChart.getXAxis();
        Log.e("count###day", entries.size() + "");
        xAxis.setLabelCount(4, false);

        xAxis.setValueFormatter(new MyXAxisValueFormatter());


        LineDataSet set1;

        // create a dataset and give it a type
        set1 = new LineDataSet(entries, "Days");

        set1.setFillAlpha(110);

        set1.setColor(Color.parseColor("#43aed7"));
        set1.setCircleColor(Color.parseColor("#43aed7"));

        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(10f);
        set1.setDrawFilled(true);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the data sets

        // create a data object with the data sets
        LineData data = new LineData(dataSets);

        // set data
        dateLineChart.setData(data);
        dateLineChart.invalidate();
        // mEntries holds the x positions the axis chose to label after the redraw, logged for
        // checking label placement.
        Log.d("Dates", Arrays.toString(xAxis.mEntries));
    }


    /**
     * Loads the totals for one trip id and fills the gauges, counters and route; the caller queues
     * it.
     */
    private StringRequest getTripTotalDetails(final String tripId) {

        progressBar.setVisibility(View.VISIBLE);
        com.torbedex.utils.Log.d(TAG, "boschTripSummaryList:::" + ":>>url=" + "https://api.example/rest/boschTripSummary/list");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/rest/boschTripSummary/list", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                //hide the progress dialog
                progressBar.setVisibility(View.GONE);
                com.torbedex.utils.Log.d(TAG, "boschTripSummaryList>>response: " + response);
                if (response != null) {
                    if (response.equalsIgnoreCase("Empty Results for the given Date")) {
                        System.out.println("SSS:::*****RESPONSE****");
                    } else {

                        Type listType1 = new TypeToken<Collection<BoschTripSummary>>() {
                        }.getType();
                        // Gson reads the body as a list of trip summaries; a body that is not such
                        // a JSON list throws out of this listener.
                        ArrayList<BoschTripSummary> triplist = AppUtil.getGson().fromJson(response, listType1);

                        // Only the first summary is used; an empty list leaves the panel
                        // unchanged.
                        if (triplist.size() > 0) {
                            Log.e("Breaks", triplist.get(0).getNoOfBrakesGreaterThanThreshold() + "");
                            Log.e("Lefts", triplist.get(0).getNoOfLeftGreaterThanThreshold() + "");
                            Log.e("Rights", triplist.get(0).getNoOfRightGreaterThanThreshold() + "");
                            Log.e("Accelerations", triplist.get(0).getNoOfAccelerationGreaterThanThreshold() + "");
                            Log.e("Avg Speed", triplist.get(0).getAvgSpeedOftheCar() + "");
                            Log.e("Max speed", triplist.get(0).getMaxSpeedOftheCar() + "");
                            Log.e("Distance", triplist.get(0).getTripDuration() + "");
                            Log.e("Duration", triplist.get(0).getTripDistance() + "");
                            // Going through String.valueOf lets the gauge take the number whatever
                            // numeric type the getter returns.
                            speedViewAvg.setSpeedAt(Float.parseFloat(String.valueOf(triplist.get(0).getAvgSpeedOftheCar())));
                            speedViewMax.setSpeedAt(Float.parseFloat(String.valueOf(triplist.get(0).getMaxSpeedOftheCar())));
                            tv_lefts.setText(triplist.get(0).getNoOfLeftGreaterThanThreshold() + "");
                            tv_rights.setText(triplist.get(0).getNoOfRightGreaterThanThreshold() + "");
                            tv_breaks.setText(triplist.get(0).getNoOfBrakesGreaterThanThreshold() + "");
                            tv_accelerations.setText(triplist.get(0).getNoOfAccelerationGreaterThanThreshold() + "");
                            // The duration is treated as whole seconds and turned into text by
                            // timeConversion.
                            tv_duration.setText(timeConversion(Integer.parseInt(String.valueOf(triplist.get(0).getTripDuration()))) + "");
                            // The distance is divided by 1000 before the " Kms" suffix; for
                            // example 12500 shows as "12.5 Kms".
                            tv_distance.setText((triplist.get(0).getTripDistance().doubleValue() / 1000.0) + " Kms");


                            // If the map is not ready yet, the statistics still show but no route
                            // is drawn.
                            if (mMap != null) {


                                // Coordinates arrive as strings and are parsed to doubles for the
                                // directions query.
                                LatLng start = new LatLng(Double.parseDouble(triplist.get(0).getTripStartLatitude()), Double.parseDouble(triplist.get(0).getTripStartLongitude()));
                                LatLng end = new LatLng(Double.parseDouble(triplist.get(0).getTripEndLatitude()), Double.parseDouble(triplist.get(0).getTripEndLongitude()));

                                String url = getDirectionsUrl(start, end);

                                // The directions download runs on an AsyncTask, and its
                                // onPostExecute starts the parsing task.
                                DownloadTask downloadTask = new DownloadTask();

                                // Start downloading json data from Google Directions API
                                downloadTask.execute(url);

                            }
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("profileId", getProfileId() + "");
                // The trip id is the value looked up from "TripN"; an empty lookup sends an empty
                // string.
                params.put("tripId", String.valueOf(tripId));
                Log.d(TAG, "SSS:::" + "params" + params);

                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(ChartsActivity.this.getApplicationContext(), super.getHeaders());
            }
        };


        // Same 30 s, 90 s, 270 s retry schedule as the graph requests.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2.0f));
        return strReq;
    }


    /**
     * Splits a count of seconds into hours, minutes and seconds; 754 gives "12 Min 34 Sec".
     */
    private static String timeConversion(int totalSeconds) {

        final int MINUTES_IN_AN_HOUR = 60;
        final int SECONDS_IN_A_MINUTE = 60;

        // Example: 3725 s gives 5 seconds, 62 total minutes, 2 minutes and 1 hour, so "1 Hr 2 Min
        // 5 Sec"; the hour part is left out when it is 0.
        int seconds = totalSeconds % SECONDS_IN_A_MINUTE;
        int totalMinutes = totalSeconds / SECONDS_IN_A_MINUTE;
        int minutes = totalMinutes % MINUTES_IN_AN_HOUR;
        int hours = totalMinutes / MINUTES_IN_AN_HOUR;

        return (hours > 0 ? hours + " Hr " : "") + minutes + " Min " + seconds + " Sec";
    }


    /**
     * Turns a day-chart x index back into its day text by reading "key" plus the index from the
     * chart preferences on each label draw.
     */
    public class MyXAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast drops the fraction; with granularity 1 the axis asks only for whole values,
            // such as 3.0, which looks up "key3".
            int xValue = (int) value;

            String formattedValue = xValue + "";
            // Index 0 and index -1 have no day stored, so both show "0", the value the tap handler
            // skips.
            if (formattedValue.equals("0")) {
                // nothing
                formattedValue = "0";
            } else if (formattedValue.equals("-1")) {
                // nothing
                formattedValue = "0";
            } else {
                // Falls back to "0" when no date is stored for this index
                formattedValue = "0";
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);

                Date date = null;
                try {

                    Log.e("key value from sp - ", CommonUtils.getSPChart(ChartsActivity.this).getString("key" + xValue, "0") + "");

                    // "0" is the lookup default, so it also means no day is stored under this
                    // index.
                    if (!CommonUtils.getSPChart(ChartsActivity.this).getString("key" + xValue, "0").equals("0")) {
                        date = sdf.parse(CommonUtils.getSPChart(ChartsActivity.this).getString("key" + xValue, "0"));
                        // Parsing and then formatting with the same pattern returns the stored
                        // text in the same English format; a string that does not parse keeps
                        // "0".
                        formattedValue = sdf.format(date);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            return formattedValue;

        }
    }


    /**
     * Labels trip-chart indices as "TripN"; the label doubles as the preference key for that
     * trip's id, so it must keep this exact form.
     */
    public class MyXAxisValueFormatterTimeGraph implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int xValue = (int) value;
            Log.d(TAG,"MyXAxisValueFormatterTimeGraph="+xValue);

            String formattedValue = "Trip" + xValue + "";
            Log.d(TAG,"formattedValue=Trip"+xValue);
            // Index 0 and index -1 give "0" instead of "Trip0" or "Trip-1".
            if (xValue != 0 && xValue != -1) {
                return formattedValue;
            } else {
                // nothing
                return "0";
            }


        }
    }

    /**
     * Uses the "userProfileId" intent extra when it is present and non-zero; otherwise it looks up
     * the profile of the selected patient in the local database.
     */
    private long getProfileId() {
        long profileId = 0;
        if (getIntent().hasExtra("userProfileId")) {
            profileId = getIntent().getLongExtra("userProfileId", 0);
        }
        // 0 here means no id came from the intent, so the database is tried next.
        if (profileId == 0) {
            try {
                PatientUserVO patientVo = mDatabaseHandler.getProfile(AppUtil.getCurrentSelectedPatientId(this));
                if (patientVo != null) {
                    profileId = patientVo.getUserProfileId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return profileId;
    }

    /**
     * Removes every preference whose name starts with "key" and leaves the "TripN" entries, so the
     * trip chart's tap lookup keeps working after a range change.
     */
    private void clearDayKeys() {
        SharedPreferences prefs = CommonUtils.getSPChart(ChartsActivity.this);
        SharedPreferences.Editor editor = prefs.edit();
        // Removals go through one editor and are applied once, instead of changing the map that
        // getAll returned.
        for (String k : prefs.getAll().keySet()) {
            if (k.startsWith("key")) {
                editor.remove(k);
            }
        }
        editor.apply();
    }

    /**
     * Called by the map fragment after getMapAsync; until then routes are skipped.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }


    /**
     * Builds a driving-mode Google Directions query, for example
     * origin=lat,lng&destination=lat,lng&sensor=false&mode=driving&key=... under the JSON output
     * path.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Key
        String key = "key=" + getString(R.string.server_api_key);
        String parameters = str_origin + "&" + str_dest + "&" + "sensor=false" + "&" + "mode=driving" + "&" + key;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        // The key is masked before logging so the full query is not written to the log.
        Log.e("url", url.replace(key, "key=***"));
        return url;
    }


    /**
     * A method to download json data from url
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communucate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            // Closing the reader also closes the stream; the finally block closes the stream again
            // and disconnects even when reading failed.
            br.close();

        } catch (Exception e) {
            e.toString();
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Returns "" on failure; ParserTask then fails to build a JSONObject and ends with no
        // route.
        return data;
    }


    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            // A failed download leaves data as "", which is still passed on to the parser.
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                e.toString();
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Parsing runs on a second AsyncTask, started from this main-thread callback.
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    /**
     * Parses the Google Directions response and draws the route on the map
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            // Returns null when the text is not valid JSON or parsing fails; onPostExecute treats
            // null like no routes.
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);

                // DirectionsJSONParser returns one list per route, and each route is a list of
                // point maps.
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Stops before touching the map when the download or parse produced nothing.
            if (result == null || result.isEmpty()) {
                return;
            }
            result.toString();
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            for (int i = 0; i < result.size(); i++) {
                // Both are replaced on each pass, so after the loop they hold only the last route.
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Each point map carries its coordinates as "lat" and "lng" strings.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);


                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(5);
                lineOptions.color(Color.RED);
                // Width 5 px in red; geodesic makes each segment follow the earth's curve between
                // points.
                lineOptions.geodesic(true);

            }

            // Only the options built in the last pass reach the map.
            if (lineOptions != null) {
                mMap.addPolyline(lineOptions);
            }

            // Fits the camera to the points of the last route
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The camera bounds are built from the last route's points only.
            for (LatLng latLng : points) {
                builder.include(latLng);
            }
            // Keeps 20 px between the route and the map edges.
            int padding = 20; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            mMap.moveCamera(cu);

            // moveCamera jumps to the bounds at once; the same update is then animated over 2000
            // ms.
            mMap.animateCamera(cu, 2000, null);
        }
    }
}
