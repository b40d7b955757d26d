package com.bosch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.model.logEntry.LogEntryType;
import com.bosch.phyd.sdk.DeviceManager;
import com.bosch.phyd.sdk.KnownDevice;
import com.bosch.service.ConnectionService;
import com.bosch.utils.Utils;
import com.torbedex.AppTestSupport;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.CommonUtils;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DrivingSensorTest {

    private static boolean sent(String path) {
        for (Map<String, String> r : StubHttpsServer.requests()) {
            if (r.get("path").endsWith(path)) return true;
        }
        return false;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void userPairsTheSensorFiltersItsLogSeesChartsAndTheTripIsUploaded() throws Exception {
        // As Android does at the start, the manifest's provider that follows the app in front.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.torbedex.activity.lifecycle-process");
        G1DashBoardActivity dashboard = signInWithSensorReady();
        Application app = RuntimeEnvironment.getApplication();
        dashboard.findViewById(R.id.tab_g1_bosch).performClick();
        DeviceListActivity list = AppTestSupport.start(AppTestSupport.nextStarted(), DeviceListActivity.class);

        list.findViewById(R.id.switchbutton).performClick();
        AppTestSupport.runStarted(ConnectionService.class);
        RecyclerView nearby = list.findViewById(R.id.device_list);
        AppTestSupport.idleUntil(() -> nearby.getAdapter().getItemCount() == 1);
        layout(nearby);
        nearby.getChildAt(0).findViewById(R.id.text_connect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_accept).performClick();
        ConnectionSetupActivity setup = AppTestSupport.start(AppTestSupport.nextStarted(), ConnectionSetupActivity.class);
        ((EditText) setup.findViewById(R.id.edit_veh_no)).setText("KA01AB1234");
        RecyclerView types = setup.findViewById(R.id.recycler_view);
        layout(types);
        types.getChildAt(2).performClick();
        setup.findViewById(R.id.btn_connect).performClick();
        ConnectionLogActivity log = AppTestSupport.start(AppTestSupport.nextStarted(), ConnectionLogActivity.class);
        RecyclerView entries = log.findViewById(R.id.connection_log_list);
        // The ride runs until the sensor powers off.
        AppTestSupport.idleUntil(() -> shown(entries).contains("Disconnected") && sent("boschTripDetails/save"));
        assertEquals(6, Collections.frequency(shown(entries), "Driving event"));

        log.findViewById(R.id.btn_filter).performClick();
        Intent filterIntent = AppTestSupport.nextStarted();
        FilterActivity filter = AppTestSupport.start(filterIntent, FilterActivity.class);
        shadowOf((ListView) filter.findViewById(R.id.list_filter)).performItemClick(LogEntryType.DRIVING_EVENT.ordinal());
        shadowOf(filter).clickMenuItem(R.id.action_finish);
        shadowOf(log).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertEquals(Arrays.asList("Disconnected", "Auto-calibration changed", "Offline event", "Offline event", "Auto-calibration changed",
                "Connected - TEP Simulated"), shown(entries));
        assertEquals("KA01AB1234", StubHttpsServer.state("boschTrips").get(0).get("licensePlateNo"));
        assertEquals("TRUCK", StubHttpsServer.state("boschTrips").get(0).get("vehicleType"));

        shadowOf(log).clickMenuItem(R.id.action_chart);
        ChartsActivity charts = AppTestSupport.start(AppTestSupport.nextStarted(), ChartsActivity.class);
        // Each point of the two charts is kept with its day / trip.
        SharedPreferences points = CommonUtils.getSPChart(charts);
        AppTestSupport.idleUntil(() -> points.contains("key1") && points.contains("Trip1"));
        assertEquals(CommonUtils.getSP(app).getString("BOSCH_TRIP_ID", null), points.getString("Trip1", null));
        assertEquals(new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH).format(new Date()), points.getString("key1", null));
    }

    @Test
    public void theFamilyListShowsEachDeviceOfTheUserAndTheirFamilyOnce() throws Exception {
        G1DashBoardActivity dashboard = signInWithSensorReady();
        long self = DatabaseHandler.dbInit(dashboard).getLoggedInUserDetails().getPatientId();
        Object son = AppTestSupport.addFamilyMember("firstName=Ravi&lastName=Rao");
        AppTestSupport.post("https://www.health-app.example/patientAccess/registerUser", "phoneNumber=9000000001&password=secret12&firstName=Other");
        List<Map<String, Object>> users = StubHttpsServer.state("users");
        Object other = users.get(users.size() - 1).get("patientId");
        for (Object[] trip : new Object[][] {{self, "ka01ab1234"}, {self, "ka01ab1234"}, {son, "ts09cd5678"}, {other, "mh12ef9012"}}) {
            AppTestSupport.post("https://api.vendor.example/rest/boschTripDetails/save", "patientId=" + trip[0]
                    + "&deviceName=PhyD&deviceMacAddress=" + trip[1] + "&licensePlateNo=" + trip[1]);
        }
        dashboard.findViewById(R.id.tab_g1_bosch).performClick();
        DeviceListActivity list = AppTestSupport.start(AppTestSupport.nextStarted(), DeviceListActivity.class);
        RecyclerView family = list.findViewById(R.id.rw_member_devices);
        AppTestSupport.idleUntil(() -> family.getAdapter() != null);
        layout(family);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < family.getChildCount(); i++) {
            rows.add(((TextView) family.getChildAt(i).findViewById(R.id.memberName)).getText() + " "
                    + ((TextView) family.getChildAt(i).findViewById(R.id.device_name_member)).getText());
        }
        assertEquals(Arrays.asList("Asha Rao KA01AB1234", "Ravi Rao TS09CD5678"), rows);
    }

    @Test
    public void tappingAFamilyMembersDeviceOpensTheirCharts() throws Exception {
        G1DashBoardActivity dashboard = signInWithSensorReady();
        Object son = AppTestSupport.addFamilyMember("firstName=Ravi&lastName=Rao");
        AppTestSupport.post("https://api.vendor.example/rest/boschTripDetails/save", "patientId=" + son
                + "&profileId=88&deviceName=PhyD&deviceMacAddress=ts09cd5678&licensePlateNo=ts09cd5678");
        dashboard.findViewById(R.id.tab_g1_bosch).performClick();
        DeviceListActivity list = AppTestSupport.start(AppTestSupport.nextStarted(), DeviceListActivity.class);
        RecyclerView family = list.findViewById(R.id.rw_member_devices);
        AppTestSupport.idleUntil(() -> family.getAdapter() != null);
        layout(family);
        family.getChildAt(0).performClick();
        Intent charts = AppTestSupport.nextStarted();
        assertEquals(ChartsActivity.class.getName(), charts.getComponent().getClassName());
        assertEquals(88L, charts.getLongExtra("userProfileId", 0));
    }

    @Test
    public void aSensorSwitchedOnBeforeTheScreenOpensStillListsNearbyDevices() throws Exception {
        G1DashBoardActivity dashboard = signInWithSensorReady();
        Application app = RuntimeEnvironment.getApplication();
        // Switched on earlier, but the service is no longer running (as after a restart of the phone),
        // and no sensor was paired, so none connects on its own.
        CommonUtils.getSP(app).edit().putBoolean("IS_BOSCH_RUNNING", true).apply();
        ConnectionService.stopService();
        for (KnownDevice known : DeviceManager.getInstance().getKnownDevices()) {
            DeviceManager.getInstance().forgetKnownDevice(known.getMacAddress());
        }
        dashboard.findViewById(R.id.tab_g1_bosch).performClick();
        DeviceListActivity list = AppTestSupport.start(AppTestSupport.nextStarted(), DeviceListActivity.class);
        AppTestSupport.runStarted(ConnectionService.class);
        RecyclerView nearby = list.findViewById(R.id.device_list);
        AppTestSupport.idleUntil(() -> nearby.getAdapter().getItemCount() > 0);
    }

    @Test
    public void theChartsKeepTheirDayLabelsAndTripsWhenTheRangeChangesOnAGermanPhone() throws Exception {
        AppTestSupport.signIn();
        Date now = new Date();
        AppTestSupport.post("https://api.vendor.example/rest/boschTripDetails/save", "profileId=77&tripId=T1&tripStartDate="
                + new SimpleDateFormat("yyyy-MM-dd+HH:mm:ss", Locale.ENGLISH).format(now));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChartsActivity.class).putExtra("userProfileId", 77L)).setup().get();
            SharedPreferences points = CommonUtils.getSPChart(charts);
            AppTestSupport.idleUntil(() -> points.contains("key1") && points.contains("Trip1"));
            charts.findViewById(R.id.text_2w).performClick();
            AppTestSupport.idleUntil(() -> points.contains("key1"));
            // The trip tapped next is looked up by its label.
            assertEquals("T1", points.getString("Trip1", null));
            LineChart days = charts.findViewById(R.id.linechart_date);
            assertEquals(new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH).format(now),
                    days.getXAxis().getValueFormatter().getFormattedValue(1f, days.getXAxis()));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theBuyScreenSurvivesBuyWithoutAPriceAndLetsAnAppliedCouponBeEdited() throws Exception {
        AppTestSupport.signIn();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        BoschDeviceBuyActivity offline = Robolectric.buildActivity(BoschDeviceBuyActivity.class).setup().get();
        shadowOf(network).setActiveNetworkInfo(online);
        offline.findViewById(R.id.btn_buy_now).performClick();

        BoschDeviceBuyActivity buy = Robolectric.buildActivity(BoschDeviceBuyActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        EditText code = buy.findViewById(R.id.et_promocode);
        code.setText("HEALTH10");
        buy.findViewById(R.id.bt_apply_promocode).performClick();
        AppTestSupport.idleUntil(() -> !code.isEnabled());
        buy.findViewById(R.id.bt_apply_promocode).performClick();
        assertTrue(code.isEnabled());
        assertEquals("", code.getText().toString());
    }

    /** Signs in with the sensor's permissions granted and Bluetooth and location switched on. */
    private static G1DashBoardActivity signInWithSensorReady() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Utils.getPermissions());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return dashboard;
    }

    private static List<String> shown(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.event_name)).getText().toString());
        }
        return names;
    }
}
