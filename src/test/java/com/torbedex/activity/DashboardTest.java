package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.AppTestSupport;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.service.SaveUserLogIntentService;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private static final int[] TABS = {R.id.tab_follow_topics, R.id.tab_app_permissions, R.id.tab_help_center,
            R.id.tab_care_giver, R.id.tab_my_orders, R.id.tab_bf, R.id.tab_daily_challenges, R.id.tab_firtsaid_videos,
            R.id.tab_g1_home_iot, R.id.tab_road_acc_insurances, R.id.icon1_ll, R.id.icon3_ll, R.id.icon5_ll};
    private static final String TAB_SCREENS = "TopicSubscription, PermissionsActivity, DietPlanNotificationActivity, "
            + "SetTimeActivity, ShopActivity, BloodyFriendsActivity, TodayChallengeActivity, G1VideosActivity, "
            + "IOTDeviceConfigActivity, ProfileInsuranceActivity, CareTeamActivity, HealthDetailsActivity, ProfileInsuranceActivity]";

    /** Clicks each tile of both tile lists, then each tab, and names the screen each click starts ("-": none). */
    private static List<String> clickTiles(G1DashBoardActivity dashboard) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestSupport.idleUntil(() -> true);
        List<String> opened = new ArrayList<>();
        View root = dashboard.findViewById(R.id.fragmentContainer);
        for (int list : new int[]{R.id.recyclerViewStayHealth, R.id.recyclerViewPopularFeatures}) {
            RecyclerView tiles = root.findViewById(list);
            for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
                tiles.scrollToPosition(i);
                tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                tiles.layout(0, 0, 1080, 1920);
                tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
                opened.add(started(app));
            }
        }
        for (int tab : TABS) {
            root.findViewById(tab).performClick();
            opened.add(started(app));
        }
        return opened;
    }

    private static String started(Application app) {
        AppTestSupport.idleUntil(() -> true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        String name = intent == null || intent.getComponent() == null ? "-" : intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    @Test
    public void signedInUserLandsOnTheDashboardAndItSyncs() throws Exception {
        // the user's info is stored at sign-in, so the first screens find it before the sync runs
        java.io.ByteArrayOutputStream errors = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stderr = System.err;
        System.setErr(new java.io.PrintStream(errors, true));
        G1DashBoardActivity dashboard;
        try {
            dashboard = AppTestSupport.signIn();
            AppTestSupport.idleUntil(() -> true);
        } finally {
            System.setErr(stderr);
        }
        assertFalse(errors.toString(), errors.toString().contains("NullPointerException"));
        assertNotNull(DatabaseHandler.dbInit(dashboard).getUserInfo(AppUtil.getCurrentSelectedPatientId(dashboard)));
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof DashBoardFragment);
        AppTestSupport.runStarted(CallAmbulanceSyncService.class);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(dashboard).getUserInfo(AppUtil.getCurrentSelectedPatientId(dashboard)) != null);
        AppTestSupport.runStarted(SaveUserLogIntentService.class);
        AppTestSupport.idleUntil(() -> AppTestSupport.sent("userLog/save"));
    }

    @Test
    public void defaultDashboardTilesOpenTheirScreens() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.idleUntil(() -> CommonUtils.getSP(dashboard).getString("Challenges_Response", null) != null);
        assertEquals("[MedicineOrders, TorlezaProductsListActivity, SpecialityActivity, UserDetailsConfirmationActivity, "
                + "MedicineReminderActivity, VitalsNewActivity, MyReportsActivity, CareTeamActivity, CPRActivity, "
                + "MedicineOrders, SpecialityActivity, " + TAB_SCREENS, clickTiles(dashboard).toString());
        View nav = dashboard.findViewById(R.id.bottom_navigation);
        nav.findViewById(R.id.navigation_profile).performClick();
        assertEquals("ProfileNewActivity", started(RuntimeEnvironment.getApplication()));
        nav.findViewById(R.id.navigation_shop).performClick();
        assertEquals("ShopActivity", started(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void dashboardType3TilesOpenTheirScreens() throws Exception {
        CommonUtils.getSP(RuntimeEnvironment.getApplication()).edit().putString("dashboard_type", "3").apply();
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof DashBoardFragment3);
        // the challenges tile opens today's challenge once the dashboard has fetched it
        AppTestSupport.idleUntil(() -> CommonUtils.getSP(dashboard).getString("Challenges_Response", null) != null);
        // the second feature, "Book Ambulance", asks first in a dialog; the fetched config turns the CPR tile on
        assertEquals("[UserDetailsConfirmationActivity, MedicineReminderActivity, VitalsNewActivity, CareTeamActivity, "
                + "CPRActivity, EmergencyActivity, -, MedicineOrders, SpecialityActivity, TorlezaProductsListActivity, MyReportsActivity, "
                + TAB_SCREENS, clickTiles(dashboard).toString());
    }

    @Test
    public void permissionsAndTopicsScreensOpenFromTheirTiles() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        dashboard.findViewById(R.id.tab_app_permissions).performClick();
        PermissionsActivity permissions = AppTestSupport.start(AppTestSupport.nextStarted(), PermissionsActivity.class);
        assertEquals(4, ((RecyclerView) permissions.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        dashboard.findViewById(R.id.tab_follow_topics).performClick();
        TopicSubscription topics = AppTestSupport.start(AppTestSupport.nextStarted(), TopicSubscription.class);
        assertTrue(topics.findViewById(R.id.tagContainerLayoutUnSubscription) != null);
    }

    @Test
    public void userSavesABloodGroupFromTheDashboard() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        View picker = dashboard.findViewById(R.id.bloodgroup_ll);
        // the blood group row opens the picker; a saved group closes it
        dashboard.findViewById(R.id.icon2_ll).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        dashboard.findViewById(R.id.o_pos_tv).performClick();
        AppTestSupport.idleUntil(() -> picker.getVisibility() == View.GONE);
        assertEquals("O+", DatabaseHandler.dbInit(dashboard).getUserInfo(AppUtil.getCurrentSelectedPatientId(dashboard)).getBloodGroup());
    }

    /** Once the geofence around the user's place is added, the user is told so in a notification. */
    @Test
    public void addedGeofenceShowsItsNotification() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        dashboard.onSuccessListener();
        android.app.NotificationManager notifications = (android.app.NotificationManager) dashboard.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(dashboard.getString(R.string.notification_title_exhibition),
                shadowOf(notifications).getNotification(0).extras.getString("android.title"));
    }
}
