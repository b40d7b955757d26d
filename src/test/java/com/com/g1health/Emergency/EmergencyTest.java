package com.com.g1health.Emergency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.torbedex.AppTestSupport;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.EmergencyTrackerActivity;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.activity.WidgetDialog;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.service.ServiceEmergencyStepsBroadCasterNew;
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EmergencyTest {

    /** The user signs in, at a known place (or none). */
    public static G1DashBoardActivity signedIn(boolean located) throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
        if (located) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(17.386);
            here.setLongitude(78.487);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        }
        return dashboard;
    }

    /** Taps the dashboard's SOS or drill button (OK to the drill's note); the permission prompt is the device's part. */
    public static <T extends Activity> ActivityController<T> open(G1DashBoardActivity dashboard, int button, Class<T> type) {
        dashboard.findViewById(button).performClick();
        if (type == TestEmergencyActivity.class) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, AppTestSupport.nextStarted()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        return controller;
    }

    /** Taps the row of the step's list that shows text (any row when text is null). */
    public static void tap(Activity activity, int list, String text) {
        RecyclerView rows = activity.findViewById(list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_user_name);
            if (text == null || name.getText().toString().equals(text)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The SOS is raised: the alert reaches the stand-in, the provider is called, and back from the call the tracker opens. */
    public static EmergencyTrackerActivity raised(ActivityController<EmergencyActivity> sos, String number) {
        Intent call = AppTestSupport.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
        sos.pause().resume();
        return AppTestSupport.start(AppTestSupport.nextStarted(), EmergencyTrackerActivity.class);
    }

    static long self() {
        return DatabaseHandler.dbInit(RuntimeEnvironment.getApplication()).getLoggedInUserDetails().getPatientId();
    }

    static boolean searched(String token) {
        return StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("emergencyInfo/search") && r.get("body").contains("searchText=" + token));
    }

    @Test
    public void raisesAnSosForOneself() throws Exception {
        ActivityController<EmergencyActivity> sos = open(signedIn(true), R.id.emergency, EmergencyActivity.class);
        tap(sos.get(), R.id.recycler_view, sos.get().getString(R.string.self));
        tap(sos.get(), R.id.recycler_view, null);
        tap(sos.get(), R.id.list, null);
        EmergencyTrackerActivity tracker = raised(sos, "04000000101");

        Map<String, Object> emergency = StubHttpsServer.state("emergencies").get(0);
        assertEquals(self(), ((Number) emergency.get("patientId")).longValue());
        assertEquals("City General Hospital", ((TextView) tracker.findViewById(R.id.text_name)).getText().toString());
        AppTestSupport.idleUntil(() -> searched(String.valueOf(emergency.get("emergencyToken"))));
        ((TabLayout) tracker.findViewById(R.id.tabs)).getTabAt(1).select();
        AppTestSupport.idleUntil(() -> {
            RecyclerView nearby = tracker.findViewById(R.id.recycler_view);
            return nearby != null && nearby.getAdapter() != null && nearby.getAdapter().getItemCount() == 4;
        });
    }

    @Test
    public void aRevokedEmergencyStaysClosed() throws Exception {
        ActivityController<EmergencyActivity> sos = open(signedIn(true), R.id.emergency, EmergencyActivity.class);
        tap(sos.get(), R.id.recycler_view, sos.get().getString(R.string.self));
        tap(sos.get(), R.id.recycler_view, null);
        tap(sos.get(), R.id.list, null);
        raised(sos, "04000000101");
        assertEquals("open", StubHttpsServer.state("emergencies").get(0).get("state"));
        // the ongoing notification's tap opens the revoke dialog; the user picks the first reason
        AppTestSupport.runStarted(ServiceEmergencyStepsBroadCasterNew.class);
        Robolectric.buildActivity(WidgetDialog.class).setup();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppTestSupport.idleUntil(() -> StubHttpsServer.state("emergencies").stream().allMatch(e -> "closed".equals(e.get("state")))
                && DatabaseHandler.dbInit(sos.get()).getUsersInEmergencies().isEmpty());
        assertEquals(1, StubHttpsServer.state("emergencies").size());
    }

    /** The revoke screen is only its dialog: cancelled, or a reason picked, the screen closes with it. */
    @Test
    public void theRevokeScreenClosesWithItsDialog() throws Exception {
        ActivityController<EmergencyActivity> sos = open(signedIn(true), R.id.emergency, EmergencyActivity.class);
        tap(sos.get(), R.id.recycler_view, sos.get().getString(R.string.self));
        tap(sos.get(), R.id.recycler_view, null);
        tap(sos.get(), R.id.list, null);
        raised(sos, "04000000101");
        WidgetDialog cancelled = Robolectric.buildActivity(WidgetDialog.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        WidgetDialog picked = Robolectric.buildActivity(WidgetDialog.class).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picked.isFinishing());
    }

    /** The server fails the revoke: the phone keeps the emergency, as the server does, and says no success. */
    @Test
    public void aRevokeTheServerFailsLeavesTheEmergencyOpen() throws Exception {
        ActivityController<EmergencyActivity> sos = open(signedIn(true), R.id.emergency, EmergencyActivity.class);
        tap(sos.get(), R.id.recycler_view, sos.get().getString(R.string.self));
        tap(sos.get(), R.id.recycler_view, null);
        tap(sos.get(), R.id.list, null);
        raised(sos, "04000000101");
        StubHttpsServer.answer("patientWebservices/callEmergency", () -> {
            throw new IllegalStateException("server down");
        });
        AppTestSupport.runStarted(ServiceEmergencyStepsBroadCasterNew.class);
        Robolectric.buildActivity(WidgetDialog.class).setup();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String stopped = sos.get().getString(R.string.revokeSuceesfulMSg);
        String failed = sos.get().getString(R.string.text_something_went_wrong);
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast(stopped) || ShadowToast.showedToast(failed));
        assertFalse(ShadowToast.showedToast(stopped));
        assertNotNull(DatabaseHandler.dbInit(sos.get()).getEmergencyDetails(self()));
    }

    @Test
    public void raisesAnSosForAFamilyMember() throws Exception {
        G1DashBoardActivity dashboard = signedIn(true);
        Object member = AppTestSupport.addFamilyMember("firstName=Ravi&lastName=Rao");
        DatabaseHandler.dbInit(dashboard).insertUser(new Gson().fromJson("{patientId:" + member
                + ",firstName:Ravi,lastName:Rao,relationship:Son,role:Member,emergencyToken:ET" + member + "}", PatientUserVO.class));
        ActivityController<EmergencyActivity> sos = open(dashboard, R.id.emergency, EmergencyActivity.class);
        tap(sos.get(), R.id.recycler_view, "Ravi Rao");
        sos.get().findViewById(R.id.unknown_emergency_type_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(sos.get(), R.id.list, null);
        EmergencyTrackerActivity tracker = raised(sos, "04000000101");

        assertEquals(member, StubHttpsServer.state("emergencies").get(0).get("patientId"));
        AppTestSupport.idleUntil(() -> searched("ET" + member));
        assertEquals("City General Hospital", ((TextView) tracker.findViewById(R.id.text_name)).getText().toString());
    }

    @Test
    public void drillEndsInTheTrackerWithoutAnAlertOrACall() throws Exception {
        ActivityController<TestEmergencyActivity> drill = open(signedIn(true), R.id.iv_drill_emergency, TestEmergencyActivity.class);
        tap(drill.get(), R.id.recycler_view, drill.get().getString(R.string.self));
        tap(drill.get(), R.id.recycler_view, null);
        tap(drill.get(), R.id.list, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEmergencyTrackerActivity tracker = AppTestSupport.start(AppTestSupport.nextStarted(), TestEmergencyTrackerActivity.class);

        assertEquals("City General Hospital", ((TextView) tracker.findViewById(R.id.text_name)).getText().toString());
        assertTrue(StubHttpsServer.state("emergencies").isEmpty());
        assertTrue(StubHttpsServer.requests().stream().noneMatch(r -> r.get("path").endsWith("alertEmri")));
    }

    @Test
    public void withNoProviderChosenTheCountdownCallsThePublicNumber() throws Exception {
        ActivityController<EmergencyActivity> sos = open(signedIn(true), R.id.emergency, EmergencyActivity.class);
        tap(sos.get(), R.id.recycler_view, sos.get().getString(R.string.self));
        tap(sos.get(), R.id.recycler_view, null);
        ((CountDownTimer) ReflectionHelpers.getField(sos.get(), "mDefaultEmergencyCounter")).onFinish();
        raised(sos, "108");
        assertEquals(0, DatabaseHandler.dbInit(sos.get()).getEmergencyDetails(self()).getEmergencyProviderId());
    }

    @Test
    public void withNoLocationYetNoProviderIsListedAndNoneIsSent() throws Exception {
        ActivityController<EmergencyActivity> sos = open(signedIn(false), R.id.emergency, EmergencyActivity.class);
        tap(sos.get(), R.id.recycler_view, sos.get().getString(R.string.self));
        tap(sos.get(), R.id.recycler_view, null);
        assertEquals(View.VISIBLE, sos.get().findViewById(R.id.tv_no_loc_text).getVisibility());
        sos.get().findViewById(R.id.emri_layout).performClick();
        assertEquals(1, ((TabLayout) raised(sos, "108").findViewById(R.id.tabs)).getTabCount());
        assertTrue(!new Gson().toJson(DatabaseHandler.dbInit(sos.get()).getEmergencyDetails(self())).contains("launchLoc"));
    }

    @Test
    public void theDrillTrackerCallsNobodyWhereTheRealOneDials() throws Exception {
        ActivityController<TestEmergencyActivity> drill = open(signedIn(true), R.id.iv_drill_emergency, TestEmergencyActivity.class);
        tap(drill.get(), R.id.recycler_view, drill.get().getString(R.string.self));
        drill.get().findViewById(R.id.call_urgently).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent end = AppTestSupport.nextStarted();
        TestEmergencyTrackerActivity tracker = AppTestSupport.start(end, TestEmergencyTrackerActivity.class);
        tracker.findViewById(R.id.image_call).performClick();
        assertEquals(tracker.getString(R.string.drill_can_not_makea_call), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        EmergencyTrackerActivity real = AppTestSupport.start(end.setClass(tracker, EmergencyTrackerActivity.class), EmergencyTrackerActivity.class);
        real.findViewById(R.id.image_call).performClick();
        assertEquals(Intent.ACTION_DIAL, AppTestSupport.nextStarted().getAction());
    }

    /** In a drill that the server reports a driver for, row 1's button still calls nobody. */
    @Test
    public void theDrillTrackerCallsNoDriverEither() throws Exception {
        ActivityController<TestEmergencyActivity> drill = open(signedIn(true), R.id.iv_drill_emergency, TestEmergencyActivity.class);
        StubHttpsServer.answer("emergencyInfo/search", () -> "{\"driverAssigned\":true,\"driverStatus\":4,\"driverName\":\"Ravi\",\"driverPhoneNo\":\"04000000202\"}");
        tap(drill.get(), R.id.recycler_view, drill.get().getString(R.string.self));
        drill.get().findViewById(R.id.call_urgently).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEmergencyTrackerActivity tracker = AppTestSupport.start(AppTestSupport.nextStarted(), TestEmergencyTrackerActivity.class);
        AppTestSupport.idleUntil(() -> tracker.findViewById(R.id.tv_driver_status).getVisibility() == View.VISIBLE);
        tracker.findViewById(R.id.image_call).performClick();
        assertEquals(tracker.getString(R.string.drill_can_not_makea_call), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The tracker is left while its status search is on the way: the late answer finds no screen to fill, and the app goes on. */
    @Test
    public void aStatusAnswerAfterTheTrackerIsLeftIsDropped() throws Exception {
        ActivityController<TestEmergencyActivity> drill = open(signedIn(true), R.id.iv_drill_emergency, TestEmergencyActivity.class);
        CountDownLatch held = new CountDownLatch(1);
        StubHttpsServer.answer("emergencyInfo/search", () -> {
            try {
                held.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return "{\"firstResponderAssigned\":true,\"firstResponderStatus\":4,\"firstResponderName\":\"Ravi\"}";
        });
        tap(drill.get(), R.id.recycler_view, drill.get().getString(R.string.self));
        drill.get().findViewById(R.id.call_urgently).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ActivityController<TestEmergencyTrackerActivity> tracker = Robolectric.buildActivity(TestEmergencyTrackerActivity.class, AppTestSupport.nextStarted()).setup();
        AppTestSupport.idleUntil(() -> AppTestSupport.sent("emergencyInfo/search"));
        tracker.pause().stop().destroy();
        held.countDown();
        long later = System.currentTimeMillis() + 3000;
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() > later);
    }

    @Test
    public void aCallPermissionGrantedOnlyWhenTheProviderIsCalledStillPlacesTheCall() throws Exception {
        G1DashBoardActivity dashboard = signedIn(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        ActivityController<EmergencyActivity> sos = open(dashboard, R.id.emergency, EmergencyActivity.class);
        tap(sos.get(), R.id.recycler_view, sos.get().getString(R.string.self));
        tap(sos.get(), R.id.recycler_view, null);
        tap(sos.get(), R.id.list, null);
        AppTestSupport.idleUntil(() -> shadowOf(sos.get()).getLastRequestedPermission() != null
                && shadowOf(sos.get()).getLastRequestedPermission().requestCode == 101);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        sos.get().onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        raised(sos, "04000000101");
    }

    @Test
    public void aProviderWithNoSpecialitiesIsListedAsNotAvailable() throws Exception {
        G1DashBoardActivity dashboard = signedIn(true);
        ArrayList<OrgBranchVO> branch = new ArrayList<>();
        branch.add(new Gson().fromJson("{orgBranchId:9901,orgId:9901,orgType:Hospital,displayName:'Lake View Hospital',"
                + "latitude:'17.386',longitude:'78.487',specialities:[]}", OrgBranchVO.class));
        DatabaseHandlerAssetHelper.dbInit(dashboard).insertOrgBranchesList(branch);
        ActivityController<EmergencyActivity> sos = open(dashboard, R.id.emergency, EmergencyActivity.class);
        tap(sos.get(), R.id.recycler_view, sos.get().getString(R.string.self));
        tap(sos.get(), R.id.recycler_view, null);
        RecyclerView rows = sos.get().findViewById(R.id.list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        View row = rows.getChildAt(0);
        assertEquals("Lake View Hospital", ((TextView) row.findViewById(R.id.tv_display_name)).getText().toString());
        assertEquals(sos.get().getString(R.string.specialities_not_available), ((TextView) row.findViewById(R.id.tv_specialities)).getText().toString());
    }
}
