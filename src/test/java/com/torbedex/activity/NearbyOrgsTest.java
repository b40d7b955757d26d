package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.Adapters.NearbyHospitalsListAdapter;
import com.com.g1health.activities.NearbyBloodBankDetailsActivity;
import com.com.g1health.activities.NearbyClinicDetailsActivity;
import com.com.g1health.activities.NearbyDiagnosticDetailsActivity;
import com.com.g1health.activities.NearbyHospitalDetailsActivity;
import com.com.g1health.activities.NearbyPharmaciesDetailsActivity;
import com.com.g1health.activities.ReportIssueActivity;
import com.com.g1health.fragments.BookAmbulanceActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.torbedex.AppTestSupport;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NearbyOrgsTest {

    /** The user, at a point, taps the dashboard's Nearby tile. */
    static NearbyOrgsActivity openNearby(String lat, String lon) throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferenceManager.getDefaultSharedPreferences(dashboard).edit().putString("LAST_KNOWN_LOCATION_LAT", lat)
                .putString("LAST_KNOWN_LOCATION_LON", lon).apply();
        AppTestSupport.idleUntil(() -> dashboard.findViewById(R.id.tab_nearby) != null);
        dashboard.findViewById(R.id.tab_nearby).performClick();
        return AppTestSupport.start(AppTestSupport.nextStarted(), NearbyOrgsActivity.class);
    }

    static RecyclerView list(View v) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Left while its location client still connects, the screen lets the client go; started again, it connects anew. */
    @Test
    public void leavingWhileLocationConnectsLetsTheClientGo() throws Exception {
        NearbyOrgsActivity opened = openNearby("17.385", "78.4867");
        ActivityController<NearbyOrgsActivity> screen =
                Robolectric.buildActivity(NearbyOrgsActivity.class, opened.getIntent()).create().start();
        assertTrue(screen.get().mGoogleApiClient.isConnecting());
        screen.resume().pause().stop();
        assertFalse(screen.get().mGoogleApiClient.isConnecting());
        screen.restart().start();
        assertTrue(screen.get().mGoogleApiClient.isConnecting());
    }

    @Test
    public void eachNearbyTabListsWhatIsNearAndOpensItsDetails() throws Exception {
        NearbyOrgsActivity nearby = openNearby("17.385", "78.4867");
        TabLayout tabs = nearby.findViewById(R.id.tabs);
        Class<?>[] details = {BookAmbulanceActivity.class, NearbyHospitalDetailsActivity.class,
                NearbyBloodBankDetailsActivity.class, NearbyPharmaciesDetailsActivity.class,
                NearbyDiagnosticDetailsActivity.class, null, NearbyClinicDetailsActivity.class, null};
        String[] first = {"TS09CD5678", "City General Hospital", "City General Blood Bank", "Corner Pharmacy",
                "Central Diagnostic Lab", "Bus station AED", "Family Health Clinic", "Eye check-up"};
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            nearby.getSupportFragmentManager().executePendingTransactions();
            AppTestSupport.idleUntil(() -> list(nearby.findViewById(R.id.tab_container)) != null
                    && list(nearby.findViewById(R.id.tab_container)).findViewHolderForAdapterPosition(0) != null);
            View row = list(nearby.findViewById(R.id.tab_container)).findViewHolderForAdapterPosition(0).itemView;
            assertTrue(first[i] + " in " + i, text(row).contains(first[i]));
            if (i == 7) {
                break;
            }
            row.findViewById(i == 0 ? R.id.bt_book_now : i == 5 ? R.id.bt_directions : R.id.root_layout).performClick();
            Intent next = AppTestSupport.nextStarted();
            if (details[i] == null) {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
            } else {
                assertEquals(details[i].getName(), next.getComponent().getClassName());
                AppTestSupport.start(next, Activity.class);
            }
        }
    }

    /** After a page of pharmacies gets no distances, it still shows and the pages after it load. */
    @Test
    public void pharmaciesKeepLoadingAfterAPageWithoutDistances() throws Exception {
        keepLoadingAfterAPageWithoutDistances(3, "Medical Store", 9000);
    }

    /** After a page of diagnostic labs gets no distances, it still shows and the pages after it load. */
    @Test
    public void diagnosticLabsKeepLoadingAfterAPageWithoutDistances() throws Exception {
        keepLoadingAfterAPageWithoutDistances(4, "Diagnostic Lab", 9100);
    }

    /** 55 branches of the tab's type, the first page loaded, then the maps service stops giving distances: all of them load. */
    private static void keepLoadingAfterAPageWithoutDistances(int tab, String orgType, int firstId) throws Exception {
        NearbyOrgsActivity nearby = openNearby("17.385", "78.4867");
        ArrayList<OrgBranchVO> branches = new ArrayList<>();
        for (int i = 0; i < 55; i++) {
            branches.add(new Gson().fromJson("{\"orgBranchId\":" + (firstId + i) + ",\"orgId\":90,\"orgType\":\"" + orgType + "\",\"displayName\":\"Branch "
                    + i + "\",\"latitude\":\"" + (17.386 + i / 1000.0) + "\",\"longitude\":\"78.4867\"}", OrgBranchVO.class));
        }
        DatabaseHandlerAssetHelper.dbInit(nearby).insertOrgBranchesList(branches);
        ((TabLayout) nearby.findViewById(R.id.tabs)).getTabAt(tab).select();
        nearby.getSupportFragmentManager().executePendingTransactions();
        AppTestSupport.idleUntil(() -> list(nearby.findViewById(R.id.tab_container)) != null
                && list(nearby.findViewById(R.id.tab_container)).getAdapter().getItemCount() == 25);
        StubHttpsServer.answer("maps/api/distancematrix/json", () -> "{\"status\":\"OVER_QUERY_LIMIT\",\"rows\":[]}");
        RecyclerView rows = list(nearby.findViewById(R.id.tab_container));
        AppTestSupport.idleUntil(() -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return rows.getAdapter().getItemCount() == 57;
        });
    }

    @Test
    public void aBranchsReportFormRefusesAnEmptyNoteThenSendsIt() throws Exception {
        NearbyOrgsActivity nearby = openNearby("17.385", "78.4867");
        Activity details = AppTestSupport.start(tapFirstHospital(nearby), NearbyHospitalDetailsActivity.class);
        details.findViewById(R.id.bt_report_issue).performClick();
        ReportIssueActivity report = AppTestSupport.start(AppTestSupport.nextStarted(), ReportIssueActivity.class);
        report.findViewById(R.id.cb_suggetions).performClick();
        report.findViewById(R.id.bt_report_issue).performClick();
        EditText note = report.findViewById(R.id.suggetions);
        assertEquals(report.getString(R.string.text_please_enter_desc), String.valueOf(note.getError()));
        note.setText("Open till 9 pm");
        report.findViewById(R.id.bt_report_issue).performClick();
        assertEquals(NearbyOrgsActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        assertTrue(StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("userFeedback/save") && r.get("body").contains("Open")));
    }

    /** A timing row keeps the day ticked before another row was added, and sends both days. */
    @Test
    public void aTimingRowKeepsItsDaysWhenAnotherRowIsAdded() throws Exception {
        ReportIssueActivity report = openReport();
        addTimingRow(report);
        row(report, 0).findViewById(R.id.mon).performClick();
        addTimingRow(report);
        row(report, 0).findViewById(R.id.tue).performClick();
        assertEquals("09:00 AM-05:00 PM,MONDAY,TUESDAY", sentTiming(report));
    }

    /** After the first of two timing rows is deleted, the other row's ticks go to that row. */
    @Test
    public void theRowLeftAfterADeleteKeepsWorking() throws Exception {
        ReportIssueActivity report = openReport();
        addTimingRow(report);
        row(report, 0).findViewById(R.id.mon).performClick();
        addTimingRow(report);
        row(report, 0).findViewById(R.id.action_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        row(report, 0).findViewById(R.id.fri).performClick();
        assertEquals("09:00 AM-05:00 PM,FRIDAY", sentTiming(report));
    }

    /** A note with spaces and punctuation reaches the stand-in as typed. */
    @Test
    public void aNoteIsSentAsTyped() throws Exception {
        ReportIssueActivity report = openReport();
        report.findViewById(R.id.cb_suggetions).performClick();
        ((EditText) report.findViewById(R.id.suggetions)).setText("Open till 9 pm, closed Sundays");
        assertEquals("Open till 9 pm, closed Sundays", sentTiming(report));
    }

    @Test
    public void noAedsNearAFarPoint() throws Exception {
        NearbyOrgsActivity nearby = openNearby("28.6139", "77.2090");
        ((TabLayout) nearby.findViewById(R.id.tabs)).getTabAt(5).select();
        AppTestSupport.idleUntil(() -> text(nearby.findViewById(R.id.tab_container)).contains(nearby.getString(R.string.no_aeds_found)));
    }

    @Test
    public void directionsToAHospitalWithNoCoordinatesOpenNothing() throws Exception {
        NearbyOrgsActivity nearby = openNearby("17.385", "78.4867");
        AppTestSupport.idleUntil(() -> list(nearby.findViewById(R.id.tab_container)) != null);
        ((NearbyHospitalsListAdapter) list(nearby.findViewById(R.id.tab_container)).getAdapter()).showDirections(new OrgBranchVO());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aHospitalsPromotionFilterAppliesWhenNoLocationWasGiven() throws Exception {
        NearbyOrgsActivity nearby = openNearby("17.385", "78.4867");
        Intent next = tapFirstHospital(nearby);
        next.removeExtra("latlng");
        NearbyHospitalDetailsActivity details = AppTestSupport.start(next, NearbyHospitalDetailsActivity.class);
        details.findViewById(R.id.layoutFilter).performClick();
        details.tagSelection(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnApply).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.tvEmptyPromotions).getVisibility());
    }

    /** The user's preferred hospital leads the hospitals tab, though another is nearer. */
    @Test
    public void thePreferredHospitalLeadsTheList() throws Exception {
        NearbyOrgsActivity nearby = openNearby("17.385", "78.4867");
        DatabaseHandler.dbInit(nearby).updatePreferredOrgBranchId(AppUtil.getCurrentSelectedPatientId(nearby), 103L);
        TabLayout tabs = nearby.findViewById(R.id.tabs);
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        nearby.getSupportFragmentManager().executePendingTransactions();
        AppTestSupport.idleUntil(() -> list(nearby.findViewById(R.id.tab_container)) != null
                && list(nearby.findViewById(R.id.tab_container)).findViewHolderForAdapterPosition(0) != null);
        assertTrue(text(list(nearby.findViewById(R.id.tab_container)).findViewHolderForAdapterPosition(0).itemView).contains("Lakeside Care Hospital"));
    }

    /** The report form of the first nearby hospital, with its timing section ticked. */
    private static ReportIssueActivity openReport() throws Exception {
        NearbyOrgsActivity nearby = openNearby("17.385", "78.4867");
        AppTestSupport.start(tapFirstHospital(nearby), NearbyHospitalDetailsActivity.class).findViewById(R.id.bt_report_issue).performClick();
        ReportIssueActivity report = AppTestSupport.start(AppTestSupport.nextStarted(), ReportIssueActivity.class);
        report.findViewById(R.id.cb_time).performClick();
        return report;
    }

    /** Taps add timing; the row added last is then given 9 AM to 5 PM. */
    private static void addTimingRow(ReportIssueActivity report) {
        report.findViewById(R.id.add_timing).performClick();
        View row = row(report, ((ViewGroup) report.findViewById(R.id.ll_add_timings)).getChildCount() - 1);
        int[] ids = {R.id.start_time, R.id.end_time};
        for (int i = 0; i < ids.length; i++) {
            row.findViewById(ids[i]).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(9 + 8 * i, 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    private static View row(ReportIssueActivity report, int i) {
        return ((ViewGroup) report.findViewById(R.id.ll_add_timings)).getChildAt(i);
    }

    /** Submits the form and gives the notes of the last report that the stand-in received, e.g. the timing "09:00 AM-05:00 PM,MONDAY". */
    private static String sentTiming(ReportIssueActivity report) throws Exception {
        report.findViewById(R.id.bt_report_issue).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.sent("userFeedback/save"));
        String body = StubHttpsServer.requests().stream().filter(r -> r.get("path").endsWith("userFeedback/save"))
                .reduce((a, b) -> b).get().get("body");
        return URLDecoder.decode(body.replaceAll(".*notes=([^&]*).*", "$1"), "UTF-8");
    }

    static String text(View v) {
        StringBuilder s = new StringBuilder(v instanceof TextView && v.isShown() ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Taps the first hospital of the list and gives the details screen it asks for. */
    private static Intent tapFirstHospital(NearbyOrgsActivity nearby) {
        AppTestSupport.idleUntil(() -> list(nearby.findViewById(R.id.tab_container)) != null
                && list(nearby.findViewById(R.id.tab_container)).findViewHolderForAdapterPosition(0) != null);
        list(nearby.findViewById(R.id.tab_container)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_layout).performClick();
        return AppTestSupport.nextStarted();
    }
}
