package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.torbedex.AppTestSupport;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;

import java.net.URLEncoder;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VitalsTest {
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Signs in, lets the sync fill the database, taps the dashboard's vitals tile and picks the user. */
    static VitalsNewActivity openVitals() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.runStarted(CallAmbulanceSyncService.class);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(dashboard).getUserInfo(AppUtil.getCurrentSelectedPatientId(dashboard)) != null);
        RecyclerView tiles = dashboard.findViewById(R.id.fragmentContainer).findViewById(R.id.recyclerViewStayHealth);
        tiles.scrollToPosition(5);
        layout(tiles);
        tiles.findViewHolderForAdapterPosition(5).itemView.performClick();
        VitalsNewActivity vitals = AppTestSupport.start(AppTestSupport.nextStarted(), VitalsNewActivity.class);
        ListView members = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
        members.performItemClick(null, 0, 0);
        return vitals;
    }

    /** Taps the vital's row (or its chart icon), waiting for the list. */
    static View row(VitalsNewActivity vitals, int position) {
        RecyclerView rows = vitals.findViewById(R.id.rvVitals);
        AppTestSupport.idleUntil(() -> {
            layout(rows);
            return rows.findViewHolderForAdapterPosition(position) != null;
        });
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static EditText enter(VitalsNewActivity vitals, int position, String value) {
        row(vitals, position).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edtVitalValue);
        field.setText(value);
        return field;
    }

    @Test
    public void userRecordsVitalsAndSeesThemInTheGraph() throws Exception {
        VitalsNewActivity vitals = openVitals();
        enter(vitals, 0, "72");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddVital).performClick();
        vitals.findViewById(R.id.button_save).performClick();
        AppTestSupport.idleUntil(() -> StubHttpsServer.state("records").size() == 1);
        AppTestSupport.idleUntil(() -> ((TextView) row(vitals, 0).findViewById(R.id.tvDate)).getText().length() > 0);
        assertEquals("72", ((TextView) row(vitals, 0).findViewById(R.id.tvVitalValue)).getText().toString());
        AppTestSupport.tap(row(vitals, 0), "Chart");
        GraphViewNewActivity graph = AppTestSupport.start(AppTestSupport.nextStarted(), GraphViewNewActivity.class);
        LineChart chart = graph.findViewById(R.id.chart);
        AppTestSupport.idleUntil(() -> ReflectionHelpers.getField(chart, "data") != null);
        LineData plotted = ReflectionHelpers.getField(chart, "data");
        assertEquals(72f, plotted.getDataSets().get(0).getEntries().get(0).getY(), 0f);
        // a weight of 60 recorded ten days ago; the user charts the days from 11 to 5 days ago
        AppTestSupport.post("https://www.vitals-app.example/webservices/addRecord", "patientId=" + AppUtil.getCurrentSelectedPatientId(graph) + "&record="
                + URLEncoder.encode("{\"lastUpdated\":\"" + Instant.now().minus(10, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS) + "\",\"healthRecord\":{\"weight\":\"60\"}}", "UTF-8"));
        graph.findViewById(R.id.radioDateRange).performClick();
        graph.findViewById(R.id.btnSubmit).performClick();
        assertEquals(graph.getString(R.string.error_enter_date), ShadowToast.getTextOfLatestToast());
        AppTestSupport.pickDate(graph.findViewById(R.id.tvFrom), -11);
        AppTestSupport.pickDate(graph.findViewById(R.id.tvTo), -5);
        graph.findViewById(R.id.btnSubmit).performClick();
        AppTestSupport.idleUntil(() -> ((LineData) ReflectionHelpers.getField(chart, "data")).getDataSets().get(0).getEntries().get(0).getY() == 60f);
        assertEquals(1, ((LineData) ReflectionHelpers.getField(chart, "data")).getDataSets().get(0).getEntries().size());
        // the days from 4 days ago to yesterday hold no record
        AppTestSupport.pickDate(graph.findViewById(R.id.tvFrom), -4);
        AppTestSupport.pickDate(graph.findViewById(R.id.tvTo), -1);
        graph.findViewById(R.id.btnSubmit).performClick();
        AppTestSupport.idleUntil(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A vital takes numbers only; with a value, only what its kind allows: heart rate whole numbers of up to 3 digits. */
    @Test
    public void vitalsKeepToTheirRanges() throws Exception {
        VitalsNewActivity vitals = openVitals();
        EditText empty = enter(vitals, 1, "");
        empty.append("seventy");
        assertEquals("", empty.getText().toString());
        empty.append("80");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddVital).performClick();
        EditText heartRate = enter(vitals, 1, "1234");
        assertEquals("123", heartRate.getText().toString());
        heartRate.setText("9.5");
        assertEquals("", heartRate.getText().toString());
        heartRate.setText("0");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddVital).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Once the Google Fit access that vitals asks for is granted (request 1234), today's steps from the step counter are uploaded and listed. */
    @Test
    public void userSeesTodaysSteps() throws Exception {
        VitalsNewActivity vitals = openVitals();
        row(vitals, 3); // the list is loaded, so there is a stepCount vital to upload
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Shadows.shadowOf(sensors).addSensor(counter);
        // the app asked for Google Fit's step access as the user opened vitals; the host grants it
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(vitals).getNextStartedActivityForResult();
        assertEquals(1234, asked.requestCode);
        Shadows.shadowOf(vitals).receiveResult(asked.intent, Activity.RESULT_OK, null);
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1000}).build());
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1250}).build());
        AppTestSupport.idleUntil(() -> StubHttpsServer.state("records").size() == 1);
        assertEquals("250", String.valueOf(((Map<?, ?>) StubHttpsServer.state("records").get(0).get("healthRecord")).get("stepCount")));
        AppTestSupport.idleUntil(() -> ((TextView) row(vitals, 3).findViewById(R.id.tvVitalValue)).getText().toString().equals("250"));
    }

    /** A bedtime half an hour past midnight is sent as 00:30. */
    @Test
    public void userRecordsABedtimeJustAfterMidnight() throws Exception {
        VitalsNewActivity vitals = openVitals();
        row(vitals, 0);
        // a schema with a sleep time, read as the user picks the member again
        StubHttpsServer.answer("patientWebservices/getVitals", () -> "{\"code\":0,\"vitalsVOList\":[{\"attributekey\":\"sleepTime\","
                + "\"attributeDisplayName\":\"Sleep time\",\"uiOrder\":1,\"attributeValue\":\"\",\"dateTime\":\"0\"}]}");
        vitals.findViewById(R.id.switch_user_name).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_list)).performItemClick(null, 0, 0);
        AppTestSupport.idleUntil(() -> "Sleep time".equals(((TextView) row(vitals, 0).findViewById(R.id.tvVitalName)).getText().toString()));
        row(vitals, 0).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker time = (TimePicker) Shadows.shadowOf(picker).getView();
        time.setHour(0);
        time.setMinute(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        vitals.findViewById(R.id.button_save).performClick();
        AppTestSupport.idleUntil(() -> StubHttpsServer.state("records").size() == 1);
        assertEquals("00:30", String.valueOf(((Map<?, ?>) StubHttpsServer.state("records").get(0).get("healthRecord")).get("sleepTime")));
    }

    @Test
    public void theHeadCircumferenceChartPlotsTheHeadValue() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.post("https://www.vitals-app.example/webservices/addRecord", "patientId=" + AppUtil.getCurrentSelectedPatientId(dashboard) + "&record="
                + URLEncoder.encode("{\"healthRecord\":{\"headCircumference\":\"48\",\"neckCircumference\":\"35\"}}", "UTF-8"));
        GraphViewActivity graph = AppTestSupport.start(new Intent(dashboard, GraphViewActivity.class)
                .putExtra("type", "headCircumference").putExtra("type_name", "Head Circumference"), GraphViewActivity.class);
        LineChart chart = graph.findViewById(R.id.chart);
        AppTestSupport.idleUntil(() -> ReflectionHelpers.getField(chart, "data") != null);
        LineData plotted = ReflectionHelpers.getField(chart, "data");
        assertEquals(48f, plotted.getDataSets().get(0).getEntries().get(0).getY(), 0f);
    }
}
