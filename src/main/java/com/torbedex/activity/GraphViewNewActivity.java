/*
 * Fetches one vital's recent health records for a patient from the server and plots them as a line
 * chart with date labels on the X axis. init reads the vital key and display name from the Intent
 * and makes the first request, which has no date range. A radio group and two date pickers let the
 * user reload with a from/to range through the Submit button. In the response handler, records are
 * sorted by date text and passed to showLineGraph. showLineGraph numbers the points 1, 2, 3 and
 * saves each point's date in chart SharedPreferences under the vital key plus that number.
 * MyXAxisValueFormatter reads these entries back to label the axis, so the saving and the
 * formatting must use the same key scheme.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.PatentHealthRecordsList;
import com.torbedex.VO.VitalsRecordsVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphViewNewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = GraphViewNewActivity.class.getSimpleName();

    /**
     * Replaced with AppVolley's queue again when the offset radio button is chosen.
     */
    RequestQueue mRequestQueue;

    LineChart lineGraph;
    TextView tvVital,tvFrom,tvTo,tvType;
    /**
     * type is the vital's attribute key; it is sent to the server and is also the prefix of the
     * stored axis-label keys. type_name is the text shown to the user.
     */
    String type,type_name;
    LinearLayout llDate,llGraph;
    Button btnSubmit;


    /**
     * Created lazily by getHealthRecordCollection and reset to null only when it is dismissed.
     * While a dialog is showing, a new request reuses it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Taken from the Intent extra when present, otherwise the currently selected patient from
     * AppUtil.
     */
    long patientId;


    RadioGroup radioGroup1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_graph);

        BaseLogAnalyticsEvents.createPageEvent(GraphViewNewActivity.this);

        Toolbar mToolbarView = findViewById(R.id.toolbar);
        mToolbarView.setTitle("Chart");
        setSupportActionBar(mToolbarView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        radioGroup1 = (RadioGroup)findViewById(R.id.radioGroup1);
        lineGraph = (LineChart) findViewById(R.id.chart);
        tvVital = (TextView) findViewById(R.id.tvVital);
        tvFrom = (TextView) findViewById(R.id.tvFrom);
        tvTo = (TextView) findViewById(R.id.tvTo);
        llDate = (LinearLayout)findViewById(R.id.llDate);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        llGraph = (LinearLayout)findViewById(R.id.llGraph);
        tvType = (TextView)findViewById(R.id.tvType);

         // With granularity 1, axis labels fall only on whole-number X positions, which match the
         // point indexes that MyXAxisValueFormatter looks up.
         lineGraph.getXAxis().setGranularityEnabled(true);
         lineGraph.getXAxis().setGranularity(1);
        lineGraph.getDescription().setEnabled(false);
        lineGraph.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineGraph.getAxisRight().setEnabled(false);

        lineGraph.setMaxHighlightDistance(20f);

        lineGraph.getAxisLeft().setAxisMinimum(0f);
        // Points start at X = 1, so a minimum of 0 leaves a gap at the left and gives the
        // formatter a position 0, which it labels "0".
        lineGraph.getXAxis().setAxisMinimum(0f);

        YAxis leftAxis = lineGraph.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        mRequestQueue = AppVolley.getRequestQueue();

        DatabaseHandler.dbInit(this);

        init();
    }

    private void init(){

        if(getIntent() != null) {
            type = getIntent().getStringExtra("type");
            type_name = getIntent().getStringExtra("type_name");
            tvVital.setText(type_name);

            String str = type_name;

            // Keeps the text of the last parenthesised group in the name. For example, "Weight
            // (kg)" yields "kg", and a name without parentheses leaves the unit label empty.
            Pattern MY_PATTERN = Pattern.compile("\\(([^)]+)\\)");
            Matcher mat = MY_PATTERN.matcher(str);
            String typeVal = "";
            while (mat.find()) {
                typeVal = mat.group(1);
            }
            tvType.setText(typeVal);
        }

        if(getIntent() != null && getIntent().hasExtra("patientId")) {
            patientId = getIntent().getLongExtra("patientId", 0L);
        }else {
            patientId = AppUtil.getCurrentSelectedPatientId(GraphViewNewActivity.this);
        }

        Log.e("patientIdIs", "" + patientId);


        if(AppUtil.isOnline(GraphViewNewActivity.this)) {

            // The graph area stays hidden until the first response arrives; onResponse makes it
            // visible even when no data comes back.
            llGraph.setVisibility(View.GONE);

            mRequestQueue.add(getHealthRecordCollection(GraphViewNewActivity.this, false));
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }

        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the RadioButton selected
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if (rb.isChecked()) {
                    // The offset button reloads the latest records without a date range and hides
                    // the date row. Any other button only shows the date row, and the reload then
                    // waits for Submit.
                    if (checkedId == R.id.radioOffset) {

                        mRequestQueue = AppVolley.getRequestQueue();
                        if(AppUtil.isOnline(GraphViewNewActivity.this)) {
                            llDate.setVisibility(View.GONE);
                            mRequestQueue.add(getHealthRecordCollection(GraphViewNewActivity.this, false));
                        } else {
                            AppUtil.showToast(GraphViewNewActivity.this, getString(R.string.network_error));
                        }
                    } else {
                        llDate.setVisibility(View.VISIBLE);
                    }
                }
            }});

        tvFrom.setOnClickListener(this);
        tvTo.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);


    }


    /**
     * Builds a GET request for at most 20 FitnessVitals records from offset 0, grouped by day, for
     * the current patient and vital key. When isDateApplied is true, the picked dates are added as
     * fromDate and toDate. The caller must add the returned request to the queue.
     */
    private StringRequest getHealthRecordCollection(final Context context, boolean isDateApplied) {

        if(progressDialog==null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }

        String szServerUrl = null;
        String attributeKey =  type;
        String fromDate = null,toDate = null;
        if(isDateApplied) {

            // Each picked date, for example Y-3-5 from the picker, gets the current 24-hour time
            // appended. The result is URL-encoded, because the space and colons cannot go into a
            // query string as they are.
            fromDate = tvFrom.getText().toString()+" "+ AppUtil.getCurrentTime24Format();
            toDate = tvTo.getText().toString()+" "+AppUtil.getCurrentTime24Format();

            try {
                szServerUrl = "https://www.app-server.example/healthRecordCollection/get?patientId=" + patientId + "&recordType=FitnessVitals&max=20&offset=0&dayWise=true&attributeKey="
                        + attributeKey + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {

            szServerUrl = "https://www.app-server.example/healthRecordCollection/get?patientId=" + patientId + "&recordType=FitnessVitals&max=20&offset=0&dayWise=true&attributeKey="
                + attributeKey;
        }
        // Holds the URL text for logging; nothing else reads it.
        String  json = "szServerUrl - " + szServerUrl;


        return new StringRequest(Request.Method.GET, szServerUrl,
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {

                        llGraph.setVisibility(View.VISIBLE);

                        if (response != null) {

                            try {

                                // The whole response body is parsed into one VitalsRecordsVO. Any
                                // parse or access failure drops into the catch below, which clears
                                // the chart.
                                Type vitalsListType = new TypeToken<VitalsRecordsVO>(){}.getType();
                                final VitalsRecordsVO vitalsRecordsVO = new Gson().fromJson(response, vitalsListType);

                                // The server reports an empty result through this message text,
                                // not through an empty list. The match ignores case.
                                if (!vitalsRecordsVO.getResposeMessage().equalsIgnoreCase("No Data Found")) {

                                    List<PatentHealthRecordsList> patentHealthRecordsLists = null;

                                    patentHealthRecordsLists = vitalsRecordsVO
                                            .getPatentHealthRecordsList();
                                    // The dates compare as text, which for "yyyy-MM-dd HH:mm:ss"
                                    // strings gives time order. A pair where either date is null
                                    // counts as equal.
                                    Collections.sort(patentHealthRecordsLists, new Comparator<PatentHealthRecordsList>() {
                                        @Override
                                        public int compare(PatentHealthRecordsList s1, PatentHealthRecordsList s2) {

                                            if (s1.getDateTime() != null && s2.getDateTime() != null) {
                                                return s1.getDateTime().compareTo(s2.getDateTime());
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });

                                    // An empty list leaves the previous chart in place; only the
                                    // no-data paths call clear.
                                    if (patentHealthRecordsLists != null && patentHealthRecordsLists.size()>0) {
                                        showLineGraph(patentHealthRecordsLists);
                                    }
                                } else {
                                    lineGraph.clear();
                                    AppUtil.showToast(context, "No data found");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                lineGraph.clear();
                                AppUtil.showToast(context, "No data found");
                            }
                        } else {
                            AppUtil.showToast(context, "No data found");
                        }
                        // Called on success and failure paths alike, so the dialog does not stay
                        // up after a response.
                        progressDialogDismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        AppUtil.showToast(context, context.getResources().getString(R.string.network_error));
                        progressDialogDismiss();

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                // Adds the app's own headers to Volley's default headers for every request,
                // including date-filtered ones.
                return AppUtil.addHeadersForApp(GraphViewNewActivity.this, headers);
            }
        };
    }


    /**
     * Only records with a non-empty value become points, and only they advance i. Three records
     * whose second value is empty give X = 1 and 2, and the second stored date belongs to the
     * third record. A value that fails to parse as a double is plotted as 0.
     */
    private void showLineGraph( List<PatentHealthRecordsList> fitnessRecordCountList){

        ArrayList<Entry> values = new ArrayList<Entry>();

        String key = "";

        int i  = 0;

        for (int j = 0; j < fitnessRecordCountList.size(); j++) {

            // When the date cannot be parsed, getDateinMillis returns 0, and the stored label
            // becomes the epoch time in the device zone.
            long xValueInMilli = getDateinMillis(fitnessRecordCountList.get(j).getDateTime());
            String value = fitnessRecordCountList.get(j).getAttributeValue();
            if(value != null && !TextUtils.isEmpty(value)) {

                double val = 0;
                try {
                    val = Double.parseDouble(value);
                } catch (Exception e) {
                }
                i++;
                // The key is the vital key plus the 1-based index, for example the key followed by
                // 1 for the first point. It must match what the formatter builds from the axis
                // value. Entries left from an earlier, longer load are overwritten only up to the
                // current count.
                key = type + i;

                values.add(new Entry(i, (float) val));

                // Converting to milliseconds and back rewrites the server's text in the same
                // "yyyy-MM-dd HH:mm:ss" pattern in the device time zone.
                CommonUtils.getSPChart(GraphViewNewActivity.this).edit().putString(key, getDate(xValueInMilli)).apply();

            }
        }

        setDateData(values, type);

    }

    private void setDateData(ArrayList<Entry> yVals, String chartType) {

        XAxis xAxis = lineGraph.getXAxis();
        xAxis.setLabelRotationAngle(-60f);
        // Asks for about four labels without forcing the count. Granularity 1 still keeps the
        // labels on whole-number positions.
        xAxis.setLabelCount(4,false);

        xAxis.setDrawGridLines(true);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Creates a new formatter for each load, bound to the chart's vital key so that it reads
        // the matching stored dates.
        xAxis.setValueFormatter(new MyXAxisValueFormatter(chartType));

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "Last Updated");

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setFillAlpha(90);
        set1.setColor(Color.parseColor("#43aed7"));

        set1.setCircleColor(Color.parseColor("#43aed7"));

        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);

        set1.setDrawCircleHole(false);
        set1.setValueTextSize(10f);
        set1.setDrawFilled(true);



        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(dataSets);

        // set data
        lineGraph.setData(data);

        data.setDrawValues(true);

        // Makes the chart redraw with the new data set.
        lineGraph.invalidate();

    }


    /*ValueFormatter for xaxis*/
    public class MyXAxisValueFormatter implements IAxisValueFormatter {

        String chartType;
        public MyXAxisValueFormatter(String type) {
            this.chartType = type;
        }

        /**
         * Only integer positions carry labels. The value is cut to int, and positions 0 and -1, or
         * an index with no stored date, show "0". A stored "yyyy-MM-dd HH:mm:ss" string is shown
         * as "d MMM yyyy, hh:mm a".
         */
        @Override
        public String getFormattedValue(float value, AxisBase axis) {

            String xValue = "0";
            // Only the int cast of value is used as the key; the text form here is not read again.
            String xAxismesurments = "" + (int)value;
            int xAxisKEy = 0;
            String xChartType = "";
            xChartType = this.chartType; // To identify the chart type
            xAxisKEy = (int)value;
            SimpleDateFormat writeDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat readDf = new SimpleDateFormat("d MMM yyyy, hh:mm a");
            // Positions 0 and -1 fall before the first point, because indexes start at 1.
            if(xAxisKEy!=0) {
                if(xAxisKEy!=-1){

                    try {
                        android.util.Log.e("key value from sp - ", CommonUtils.getSPChart(GraphViewNewActivity.this).getString(xChartType + (xAxisKEy), "0"));
                        // The default "0" marks a missing entry, which leaves the label "0"
                        // instead of trying to parse it. A stored string that does not match the
                        // pattern also leaves "0", through the ParseException below.
                        if(!CommonUtils.getSPChart(GraphViewNewActivity.this).getString(xChartType + (xAxisKEy), "0").equals("0")) {
                            xValue = readDf.format(writeDf.parse(CommonUtils.getSPChart(GraphViewNewActivity.this).getString(xChartType + (xAxisKEy), "0")));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                else{
                    xValue = "0";
                    android.util.Log.e("ERROR value>>", ""+xAxisKEy);
                }
            }
            else{
                xValue = "0";
            }
            return xValue;
        }
    }
    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.tvFrom:
                showDatePicker(tvFrom,"FROMDATE");

                break;

            case R.id.tvTo:
                showDatePicker(tvTo,"TODATE");

                break;

            case R.id.btnSubmit:

                // Both date fields must hold text before the range request is sent. Their order is
                // not checked here.
                if (!TextUtils.isEmpty(tvFrom.getText().toString()) && !TextUtils.isEmpty(tvTo.getText().toString()))

                {

                    if (AppUtil.isOnline(getApplicationContext())) {

                        mRequestQueue.add(getHealthRecordCollection(GraphViewNewActivity.this, true));
                    } else {
                        AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.error_enter_date));
                }

                break;

        }
    }

    /**
     * Opens a picker set to today. The chosen date is written into the field as year-month-day
     * with the month made 1-based and no zero padding. The type argument controls only the maximum
     * date.
     */
    private void showDatePicker(final TextView tvDate, final String type){

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(GraphViewNewActivity.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        tvDate.setText(year + "-"
                                + (monthOfYear + 1) + "-" + dayOfMonth);


                    }
                }, mYear, mMonth, mDay);

        // Only the "to" picker is limited to today; the "from" picker accepts any date.
        if(type.equals("TODATE"))
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

        datePickerDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; the super call still handles every item.
        if (item.getItemId() == android.R.id.home) {	// Toolbar up button pressed
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /*To get the date format to pu the xanis values dynamically*/
    public static String getDate(long milliSeconds) {
        // Formats with the device's default time zone and locale, matching how getDateinMillis
        // parses. A round trip therefore returns the same text for a valid input.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /*To convert the server incoming date in milisec to get the graph value*/
    public static long getDateinMillis(String date) {


        // Parses "yyyy-MM-dd HH:mm:ss" in the device time zone. Text that fails to parse gives 0
        // instead of an exception.
        SimpleDateFormat t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long dateInMillis = 0;

        try {
            Date deceadedDate = t.parse(date);
            dateInMillis = deceadedDate.getTime();
            System.out.println("Date in milli :: " + dateInMillis);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return  dateInMillis;
    }

    @Override
    protected void onDestroy() {
        // Dismisses any showing dialog before the activity is torn down. A response that arrives
        // later still calls progressDialogDismiss, and by then the reference is already null.
        progressDialogDismiss();
        super.onDestroy();
    }

    private void progressDialogDismiss() {
        try {
            // The dialog is only dismissed while it is showing.
            // Clearing the reference lets the next request create a new one.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
