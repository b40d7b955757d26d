/*
 * Shows a line chart of one vital-sign attribute for the currently selected patient. On creation
 * it reads the attribute key and display label from the launching intent, configures the chart
 * and, when online, queues a Volley GET for up to 20 fitness-vital records. The response handler
 * parses the JSON and keeps one record per calendar day. Each usable numeric value becomes a chart
 * point at x = 1, 2, 3 and so on, and the record's date is saved in the chart SharedPreferences
 * under the attribute key plus that index. setDateData then binds the points to the chart, and
 * MyXAxisValueFormatter reads those saved dates back to label the x axis, so the saved keys and
 * the point indices must stay in step.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.HealthRecordCollection;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen state lives in view references and the attribute key. All work after onCreate happens in
 * the Volley callbacks, which Volley delivers on the main thread, so they can touch views
 * directly.
 */
public class GraphViewActivity extends AppCompatActivity {
    private static final String TAG = GraphViewActivity.class.getSimpleName();
    /**
     * Receives a single data set from setDateData; its x axis carries point indices that the
     * formatter turns into date labels.
     */
    LineChart lineGraph;
    /**
     * Visible while the request is in flight and hidden again at the start of onResponse.
     */
    ProgressBar progressBar;
    /**
     * Container for the chart, hidden during loading so an empty chart is not shown before data
     * arrives.
     */
    LinearLayout llGraph;
    /**
     * Shows the full display label passed in the intent.
     */
    TextView tvVital;
    /**
     * Shared queue obtained from AppVolley; it is only assigned when the device is online.
     */
    RequestQueue mRequestQueue;
    private DatabaseHandler mDatabaseHandler;
    /**
     * Read once in init and used for the database lookup in onResponse. The request URL reads the
     * current patient again rather than using this field.
     */
    long patientId;
    /**
     * Attribute key from the intent. It is sent as attributeKey, chooses which record field is
     * charted and prefixes the SharedPreferences keys that map x indices to dates, so it must be
     * set before onResponse runs.
     */
    String type;
    /**
     * Human-readable label; the text inside its last pair of parentheses is shown as the unit.
     */
    String type_name;

    /**
     * The layout must be set before init, because init looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        // Logs a page-view analytics event for this screen before any data is requested.
        BaseLogAnalyticsEvents.createPageEvent(this);
        init();
    }

    /**
     * Wires up views and chart settings, then starts the fetch. The chart is fully configured
     * before the request is queued, so it is ready whenever the response arrives.
     */
    private void init() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Chart");
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar just installed; the Up arrow it enables is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lineGraph = (LineChart) findViewById(R.id.chart);
        tvVital = (TextView) findViewById(R.id.tvVital);
        llGraph = (LinearLayout) findViewById(R.id.llGraph);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView tvType = (TextView) findViewById(R.id.tvType);
        // Database handle used later by the response handler for the patient lookup.
        mDatabaseHandler = DatabaseHandler.dbInit(this);
        // Patient whose records are charted; stored for the database lookup in onResponse.
        patientId = AppUtil.getCurrentSelectedPatientId(GraphViewActivity.this);
        if (getIntent() != null) {
            // Both extras come from the launching screen; type drives the request and the branch
            // chosen in onResponse.
            type = getIntent().getStringExtra("type");
            type_name = getIntent().getStringExtra("type_name");
            tvVital.setText(type_name);
            // Captures the text inside one pair of parentheses that contains no closing
            // parenthesis. Example: a label "Weight (kg)" yields the unit "kg".
            Pattern MY_PATTERN = Pattern.compile("\\(([^)]+)\\)");
            Matcher mat = MY_PATTERN.matcher(type_name);
            String unit = "";
            // Each find overwrites unit, so with several groups the last one wins: "A (x) B (y)"
            // gives "y". With no parentheses the unit stays empty.
            while (mat.find()) {
                unit = mat.group(1);
            }
            tvType.setText(unit);
        }
        // Granularity 1 keeps x labels on whole numbers, matching the integer indices used as
        // preference keys. A fractional label value would be truncated by the formatter to the
        // index below it.
        lineGraph.getXAxis().setGranularityEnabled(true);
        lineGraph.getXAxis().setGranularity(1.0f);
        // Fixed offsets replace the chart's automatic offset calculation, leaving room around the
        // plot for the bottom date labels.
        lineGraph.setViewPortOffsets(60, 30, 70, 70);
        lineGraph.getDescription().setEnabled(false);
        lineGraph.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Only the left axis is drawn; setDateData binds the data set to the LEFT axis.
        lineGraph.getAxisRight().setEnabled(false);
        // A touch only highlights a point lying within this distance of the touch position.
        lineGraph.setMaxHighlightDistance(20f);

        // Both axes start at 0. No point sits at x = 0 because indices start at 1, and the
        // formatter labels 0 as "0".
        lineGraph.getAxisLeft().setAxisMinimum(0);
        lineGraph.getXAxis().setAxisMinimum(0);
        // Offline, nothing is fetched and a toast is shown; the graph container and spinner keep
        // their layout visibility.
        if (AppUtil.isOnline(GraphViewActivity.this)) {
            // Hides the graph and shows the spinner until a response arrives.
            llGraph.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The queue comes from AppVolley and is kept in a field so the request is added to
            // that shared queue.
            mRequestQueue = AppVolley.getRequestQueue();
            // The request is built here and sent by adding it to the queue; its listener updates
            // this activity's views.
            mRequestQueue.add(getHealthRecordCollection(GraphViewActivity.this));
        } else {
            AppUtil.showToast(GraphViewActivity.this, getString(R.string.network_error));
        }


    }

    /**
     * Builds but does not send the GET request; init adds it to the queue. The query selects the
     * current patient, the FitnessVitals record type, at most 20 records from offset 0, filtered
     * by the attribute key. The response listener parses and charts, the error listener shows a
     * toast, and getHeaders supplies the headers.
     */
    private StringRequest getHealthRecordCollection(final Context context) {
        String szServerUrl;
        // Only the first 20 records from offset 0 are requested, so the chart holds at most 20
        // points, fewer after per-day deduplication and skipped values.
        szServerUrl = "https://www.healthapp.example"
                + "/healthRecordCollection"
                + "/get"
                + "?patientId="
                + AppUtil.getCurrentSelectedPatientId(this)
                + "&recordType=" + "FitnessVitals"
                + "&max=" + "20"
                + "&offset=" + "0"
                + "&attributeKey=" + type;
        String string = "szServerUrl - " + szServerUrl;
        // Anonymous StringRequest subclass so that getHeaders can be overridden below.
        return new StringRequest(Request.Method.GET, szServerUrl,
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {
                        // Loading UI is cleared first, so the graph container becomes visible even
                        // when no points follow.
                        progressBar.setVisibility(View.GONE);
                        llGraph.setVisibility(View.VISIBLE);
                        String message = "getHealthRecordCollection response : " + response;
                        if (null != response) {
                            List<HealthRecordCollection> healthRecordCollectionList;
                            // The plain-text reply "No Records found", compared ignoring case, is
                            // not JSON, so it is mapped to an empty list instead of being parsed.
                            if (!response.equalsIgnoreCase("No Records found")) {
                                // The TypeToken keeps the generic element type, so Gson builds
                                // HealthRecordCollection objects rather than plain maps.
                                Type listType = new TypeToken<Collection<HealthRecordCollection>>() {
                                }.getType();
                                // Uses AppUtil's shared Gson instance, whose configuration decides
                                // how fields such as lastUpdated are read.
                                healthRecordCollectionList = AppUtil.getGson().fromJson(response,
                                        listType);
                                String messages = "healthRecordCollectionListdump size : " + healthRecordCollectionList.size();
                                // Sorts by HealthRecordCollection's natural order and then
                                // reverses, so the loop below walks the records from last to first
                                // in that order.
                                Collections.sort(healthRecordCollectionList);
                                Collections.reverse(healthRecordCollectionList);
                            } else {
                                healthRecordCollectionList = new ArrayList<>();
                            }
                            // dataBindlist collects the kept records; list holds the day strings
                            // already seen.
                            List<HealthRecordCollection> dataBindlist;
                            List<String> list = new ArrayList<>();
                            Log.e("before size", "" + healthRecordCollectionList.size());
                            dataBindlist = new ArrayList<>();
                            // keep only the first record of each day
                            if (healthRecordCollectionList.size() > 0) {
                                // Worked example: sorted [r1, r2, r3], with r1 and r2 on the same
                                // day, is walked as [r3, r2, r1]. r3 and r2 are kept, and r1 is
                                // dropped because its day was already seen. The reverse below
                                // gives [r2, r3]. So for each day the kept record is the one
                                // latest in natural order, and the output returns to natural
                                // order.
                                for (HealthRecordCollection healthRecordCollection : healthRecordCollectionList) {
                                    Log.e("getLastUpdated", "" + healthRecordCollection.getLastUpdated());
                                    Date date = healthRecordCollection.getLastUpdated();
                                    @SuppressLint("SimpleDateFormat")
                                    SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
                                    String dateString = sdf.format(date.getTime());
                                    Log.e("Date==>", "" + dateString);
                                    // A linear search over the seen days; with at most 20 records
                                    // this stays small.
                                    if (!list.contains(dateString)) {
                                        list.add(dateString);
                                        Log.e("Date==>", "" + dateString);
                                        dataBindlist.add(healthRecordCollection);
                                    }
                                }
                            }
                            // Restores natural order, so x indices rise along the sorted order of
                            // the kept records.
                            Collections.reverse(dataBindlist);
                            Log.e("after size", "" + dataBindlist.size());

                            try {
                                GraphViewActivity.this.mDatabaseHandler.getUserInfo(patientId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Log.e("healthRecordCollection", "" + dataBindlist.size());
                            // Running x index for whichever branch runs. It is pre-incremented, so
                            // the first point sits at x = 1 and its date key is type + "1", for
                            // example "weight1".
                            int dataPit = 0;
                            // The branch is chosen by type ignoring case, but each branch reads
                            // the record field with its exact-case name, so a type "WEIGHT" still
                            // reads the "weight" field. The preference key uses type as given,
                            // which is the same prefix the formatter reads.
                            if (type.equalsIgnoreCase("weight")) {
                                Log.e("type 1", type);

                                // Points for this vital, built in record order with x indices from
                                // dataPit.
                                ArrayList<Entry> dataPoints_weight = new ArrayList<>();
                                for (int i = 0; i < dataBindlist.size(); i++) {
                                    final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                    // A missing field yields null, and that record is skipped
                                    // without using an index.
                                    final String weight_value = (String) dataBindlist.get(i).getHealthRecord().get("weight");

                                    // TextUtils.isEmpty is also true for null, so null or empty
                                    // text both skip the record.
                                    if (weight_value != null && !TextUtils.isEmpty(weight_value)) {
                                        double weight = 0;
                                        try {
                                            weight = Double.parseDouble(weight_value);
                                        } catch (Exception e) {
                                            continue;
                                        }
                                        // A weight that fails to parse is skipped, as in the other
                                        // branches, so the index only advances after a successful
                                        // parse.
                                        dataPoints_weight.add(new Entry(++dataPit, (float) weight));

                                        // The date is stored under type + dataPit right after the
                                        // point with that index is added, so each x index has a
                                        // label. apply updates the in-memory preferences at once
                                        // and writes to disk later, so the formatter can read the
                                        // value during drawing. Keys are overwritten but never
                                        // cleared.
                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                .apply();
                                    }
                                }

                                // Called even when no values qualified; an empty list produces an
                                // empty data set.
                                setDateData(dataPoints_weight, type);
                            } else if (type.equalsIgnoreCase("height")) {
                                // Height branch: a parse failure is thrown before ++dataPit runs,
                                // so no index is used up and indices stay without gaps.
                                Log.e("type 2", type);
                                ArrayList<Entry> dataPoints_weight = new ArrayList<>();
                                for (int i = 0; i < dataBindlist.size(); i++) {
                                    final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                    // Read with the exact key "height"; a record without it is
                                    // skipped.
                                    final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("height");
                                    if (height_value != null) {
                                        try {
                                            if (!TextUtils.isEmpty(height_value)) {
                                                // Double.parseDouble ignores surrounding whitespace,
                                                // so " 172.5 " becomes the point value 172.5.
                                                double height = Double.parseDouble(height_value);
                                                ++dataPit;
                                                dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                // Stores this point's date label under the same
                                                // index the point was just given.
                                                CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                        .putString(type + dataPit, getDate(lastUpdatedTime))
                                                        .apply();
                                            }
                                        } catch (Exception e) {
                                            // A parse failure is only printed; the record
                                            // contributes neither a point nor a key.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Logs how many points survived filtering before charting.
                                Log.e("dataPoints_weight", "" + dataPoints_weight.size());
                                // Charts the height points and binds the formatter to type.
                                setDateData(dataPoints_weight, type);
                            } else if (type.equalsIgnoreCase("headCircumference")) {
                                // This branch and those below wrap the whole per-record body in
                                // one try, so a missing health record map or a non-String value
                                // skips just that record. An inner try keeps the point even if
                                // storing its date fails.
                                Log.e("type 3", type);
                                ArrayList<Entry> dataPoints_weight = new ArrayList<>();
                                for (int i = 0; i < dataBindlist.size(); i++) {
                                    // Read outside the try, so the timestamp is taken for every
                                    // record, including ones later skipped.
                                    final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                    try {
                                        final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("headCircumference");
                                        if (height_value != null) {
                                            if (!TextUtils.isEmpty(height_value)) {
                                                // ++dataPit follows the parse, so a value like "abc"
                                                // throws before the index moves.
                                                double height = Double.parseDouble(height_value);
                                                ++dataPit;
                                                dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                try {
                                                    // If this store fails, the point is still charted,
                                                    // and its label falls back to whatever was stored
                                                    // earlier under that key, or "0" if nothing was.
                                                    CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                            .putString(type + dataPit, getDate(lastUpdatedTime))
                                                            .apply();
                                                } catch (Exception e) {
                                                    /*
                                                        Do nothing.
                                                    */
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        /*
                                            Do nothing.
                                        */
                                    }
                                }
                                // Charts the head-circumference points collected above.
                                setDateData(dataPoints_weight, type);
                            } else {
                                // All remaining types are handled in this else. A type that none
                                // of its tests match draws nothing, leaving the visible container
                                // with the chart's empty state.
                                Log.e("type 0", type);
                                ArrayList<Entry> dataPoints_weight = new ArrayList<>();
                                // Same pattern as above; the field is read with the exact key
                                // "neckCircumference".
                                if (type.equalsIgnoreCase("neckCircumference")) {
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("neckCircumference");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // Example: values "38", "", "39" give points (1, 38)
                                                    // and (2, 39); the empty one consumes no index.
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Keys written here are "neckCircumference1",
                                                        // "neckCircumference2" and so on, when type is given
                                                        // in that case.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // The size logged equals the final dataPit, since each added
                                    // point advanced it by one.
                                    Log.e("dataPoints_weight", "" + dataPoints_weight.size());
                                    // Charts the neck points; later calls replace any earlier data
                                    // on the chart.
                                    setDateData(dataPoints_weight, type);

                                } else if (type.equalsIgnoreCase("metabolicAge")) {
                                    // Metabolic age follows the same per-record rules, reading the
                                    // "metabolicAge" field.
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            // A record whose map lacks this field gives null and
                                            // is skipped inside the try.
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("metabolicAge");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // Example: "30", "x", "31" give (1, 30) and (2, 31);
                                                    // "x" fails to parse before any index is used.
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Keys "metabolicAge1" and "metabolicAge2" would
                                                        // hold the two dates in the example above.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // Logs the number of metabolic-age points before charting.
                                    Log.e("dataPoints_weight", "" + dataPoints_weight.size());
                                    // Draws the metabolic-age series.
                                    setDateData(dataPoints_weight, type);
                                } else if (type.equalsIgnoreCase("waistCircumference")) {
                                    // Waist circumference reads the exact field name
                                    // "waistCircumference".
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("waistCircumference");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // The value is narrowed from double to float for the
                                                    // chart, which keeps about seven significant digits.
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Only the preference write is guarded here; the
                                                        // point has already been added.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // Charts the waist points, even when none qualified.
                                    setDateData(dataPoints_weight, type);
                                } else if (type.equalsIgnoreCase("hipCircumference")) {
                                    // Hip circumference reads the exact field name
                                    // "hipCircumference".
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("hipCircumference");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // A value such as "1e2" is also accepted by
                                                    // Double.parseDouble and charted as 100.
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Date label for this index, read back by the
                                                        // formatter when the axis is drawn.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // Logs the hip point count.
                                    Log.e("dataPoints_weight", "" + dataPoints_weight.size());
                                    // Draws the hip series.
                                    setDateData(dataPoints_weight, type);
                                } else if (type.equalsIgnoreCase("BPSystolic")) {
                                    // Systolic readings read the exact field name "BPSystolic".
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("BPSystolic");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // A value with a unit suffix such as "120 mmHg"
                                                    // fails to parse and the record is skipped without
                                                    // an index.
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Stores the reading's date for its x index.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // Logs the systolic point count.
                                    Log.e("dataPoints_weight", "" + dataPoints_weight.size());
                                    // Draws the systolic series.
                                    setDateData(dataPoints_weight, type);
                                } else if (type.equalsIgnoreCase("BPDiostolic")) {
                                    // Reads the field under the exact key "BPDiostolic"; the type
                                    // check ignores case, but this lookup does not.
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("BPDiostolic");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // Example: readings "80" and "78" on two kept days
                                                    // give points (1, 80) and (2, 78).
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Keys use type as passed in the intent, so the
                                                        // formatter, built with that same type, finds them.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // Draws the diastolic series.
                                    setDateData(dataPoints_weight, type);
                                } else if (type.equalsIgnoreCase("heartRate")) {
                                    // Heart rate reads the exact field name "heartRate".
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("heartRate");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // Integer strings such as "72" parse to 72.0 and are
                                                    // charted as 72.
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Stores the label for this heart-rate point's
                                                        // index.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // Draws the heart-rate series.
                                    setDateData(dataPoints_weight, type);
                                } else if (type.equalsIgnoreCase("respiratoryRate")) {
                                    // Respiratory rate reads the exact field name
                                    // "respiratoryRate".
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("respiratoryRate");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // Each parsed value advances the shared index once,
                                                    // keeping keys and points aligned.
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Date label for this respiratory-rate point.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // Draws the respiratory-rate series.
                                    setDateData(dataPoints_weight, type);
                                } else if (type.equalsIgnoreCase("SPO2")) {
                                    // Oxygen saturation reads the exact field name "SPO2".
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("SPO2");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // A value written with a percent sign, like "98%",
                                                    // fails to parse and is skipped.
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Stores the label for this saturation point's
                                                        // index.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // Draws the saturation series.
                                    setDateData(dataPoints_weight, type);
                                } else if (type.equalsIgnoreCase("fastingBloodSugar")) {
                                    // Fasting sugar reads the exact field name
                                    // "fastingBloodSugar".
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("fastingBloodSugar");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // Double.parseDouble ignores locale, so "5,4" with a
                                                    // comma fails and is skipped, while "5.4" is
                                                    // charted.
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Date label for this fasting reading.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // Draws the fasting-sugar series.
                                    setDateData(dataPoints_weight, type);
                                } else if (type.equalsIgnoreCase("randomBloodSugar")) {
                                    // Random sugar reads the exact field name "randomBloodSugar".
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("randomBloodSugar");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // Same parse rules as the other branches; the index
                                                    // moves only after a successful parse.
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Stores the label for this random-sugar index.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // Draws the random-sugar series.
                                    setDateData(dataPoints_weight, type);
                                } else if (type.equalsIgnoreCase("temperature")) {
                                    // Temperature reads the exact field name "temperature".
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("temperature");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // Example: "36.6" is charted as the float nearest to
                                                    // 36.6.
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Date label for this temperature point.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // Draws the temperature series.
                                    setDateData(dataPoints_weight, type);
                                } else if (type.equalsIgnoreCase("ECGReading")) {
                                    // ECG reading reads the exact field name "ECGReading"; only
                                    // values that parse as a single number are charted.
                                    for (int i = 0; i < dataBindlist.size(); i++) {
                                        final long lastUpdatedTime = dataBindlist.get(i).getLastUpdated().getTime();
                                        try {
                                            final String height_value = (String) dataBindlist.get(i).getHealthRecord().get("ECGReading");
                                            if (height_value != null) {
                                                if (!TextUtils.isEmpty(height_value)) {
                                                    // Any non-numeric reading throws here and is skipped
                                                    // by the outer catch.
                                                    double height = Double.parseDouble(height_value);
                                                    ++dataPit;
                                                    dataPoints_weight.add(new Entry(dataPit, (float) height));
                                                    try {
                                                        // Stores the label for this ECG index.
                                                        CommonUtils.getSPChart(GraphViewActivity.this).edit()
                                                                .putString(type + dataPit, getDate(lastUpdatedTime))
                                                                .apply();
                                                    } catch (Exception e) {
                                                        /*
                                                            Do nothing.
                                                        */
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            /*
                                                Do nothing.
                                            */
                                        }
                                    }
                                    // Draws the ECG series.
                                    setDateData(dataPoints_weight, type);
                                } else if (type.equals("sleepTime")) {
                                    // sleepTime and wakeUpTime are compared case-sensitively with
                                    // equals, unlike the other types; the return leaves the chart
                                    // without data.
                                    return;
                                } else if (type.equals("wakeUpTime")) {
                                    // Same early return for wakeUpTime; no points or keys are
                                    // written.
                                    return;
                                }
                            }
                        } else {
                            // Reached only for a null body; it shows a toast and leaves the
                            // container visible with no data.
                            AppUtil.showToast(context, "No data found");
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Any Volley failure, including an HTTP error status, ends here with the
                    // generic network-error toast; the error's own message is not shown to the
                    // user.
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        String message = "getHealthRecordCollection error response : " + error
                                .getMessage();
                        // Uses the listener's context to load the string resource for the toast.
                        AppUtil.showToast(context, context.getResources().
                                getString(R.string.network_error));
                    }
                }) {
            // Volley calls this when sending the request. The base Request headers are handed to
            // AppUtil.addHeadersForApp, and the map it returns is what goes on the request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(GraphViewActivity.this, super.getHeaders());
            }
        };
    }

    /**
     * Binds values as the chart's only data set and installs a formatter for type. Each call
     * replaces whatever data the chart held before.
     */
    private void setDateData(ArrayList<Entry> values, String type) {
        XAxis xAxis = lineGraph.getXAxis();
        Log.e("count###day", "" + values.size());
        Log.e("type###", "" + type);
        // Asks for up to four labels without forcing the count, so the chart can adjust it while
        // granularity keeps labels on whole indices.
        xAxis.setLabelCount(4, false);
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A fresh formatter bound to type, so labels read exactly the keys that onResponse wrote
        // for this type.
        xAxis.setValueFormatter(new MyXAxisValueFormatter(type));
        // "Last Updated" is the legend text shown for this data set.
        LineDataSet set1 = new LineDataSet(values, "Last Updated");
        // Bound to the left axis because the right axis was disabled in init.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        // The fill is drawn at 90 out of 255 alpha; it only appears because setDrawFilled is
        // turned on below.
        set1.setFillAlpha(90);
        // The line and its point circles share the same colour.
        set1.setColor(Color.parseColor("#43aed7"));
        set1.setCircleColor(Color.parseColor("#43aed7"));
        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);
        // Points are drawn as solid dots with no hole.
        set1.setDrawCircleHole(false);
        // Sets the size of the numeric value labels drawn above each point.
        set1.setValueTextSize(10f);
        /*
            tell the chart to draw filled color under certain line
        */
        set1.setDrawFilled(true);
        // LineData takes a list of data sets; this one holds only set1.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets
        /*
            create a data object with the data sets
        */
        LineData data = new LineData(dataSets);
        // Data is attached before setDrawValues, which then applies to every data set inside it.
        lineGraph.setData(data);
        // Draws each point's numeric value next to it, in addition to the date labels on the axis.
        data.setDrawValues(true);
        // Triggers a redraw so the new data and formatter show immediately.
        lineGraph.invalidate();
        String lables=Arrays.toString(xAxis.mEntries);
    }

    /**
     * The toolbar Up arrow closes this screen; super is still called for other items.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner, non-static class, so it can reach the activity's chart preferences through
     * GraphViewActivity.this.
     */
    public class MyXAxisValueFormatter implements IAxisValueFormatter {
        /**
         * Prefix for the preference keys, equal to the type used when the dates were stored.
         */
        String typeis;

        public MyXAxisValueFormatter(String type) {
            this.typeis = type;
        }

        /**
         * Turns an axis position into the date stored for that index, or "0" when none applies.
         * Example: value 2.0 with typeis "weight" reads key "weight2".
         */
        @Override
        public String getFormattedValue(float value, final AxisBase axis) {
            // The cast truncates toward zero: 2.9 becomes 2 and -0.5 becomes 0.
            final int count = (int) value;
            String countis = count + "";
            String finalValue = "0";
            // Positions 0 and -1 skip the lookup. Since the x axis starts at 0, the origin label
            // is always "0".
            if (count != 0 && count != -1) {
                // Same pattern as getDate, so text written by getDate parses back under the same
                // default locale.
                SimpleDateFormat dtf = new SimpleDateFormat("MMM dd yyyy");
                Date date = null;
                try {
                    Log.e("key value from sp - ", CommonUtils.getSPChart(GraphViewActivity.this).getString(typeis + count, "0"));
                    // "0" is both the default for a missing key and the marker for no label, so an
                    // index without a stored date shows "0".
                    if (!CommonUtils.getSPChart(GraphViewActivity.this).getString(typeis + count, "0").equals("0")) {
                        // Parsing and re-formatting with the same pattern returns the same text
                        // for values written by getDate; it mainly checks that the stored string
                        // is a valid date.
                        date = dtf.parse(CommonUtils.getSPChart(GraphViewActivity.this).getString(typeis + count, "0"));
                        String outputDateStr = dtf.format(date);
                        finalValue = outputDateStr;
                    }
                } catch (ParseException e) {
                    // On a parse failure finalValue stays "0".
                    e.printStackTrace();
                }
            } else {
                // Logs the skipped position before returning the placeholder.
                Log.e("ERROR value>>", "" + count);
                finalValue = "0";
            }
            // Returns either a date string or "0"; null is never returned.
            return finalValue;
        }
    }

    /**
     * Formats epoch milliseconds as a month abbreviation, a two-digit day and a four-digit year in
     * the default locale. These strings are what the response handler stores and the formatter
     * reads back.
     */
    public static String getDate(long milliSeconds) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy");
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        // Calendar uses the default time zone, so the same instant can give a different day on
        // devices set to different zones.
        calendar.setTimeInMillis(milliSeconds);
        // Formatting the Calendar's Date gives the same result as formatting the milliseconds
        // directly.
        return formatter.format(calendar.getTime());
    }

}
