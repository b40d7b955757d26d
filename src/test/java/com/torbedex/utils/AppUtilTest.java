package com.torbedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.torbedex.AppTestSupport;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.LoginChooseActivity;
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void signInStoresTheLoginThatRequestsCarryAndLogoutDropsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(AppUtil.checkLoginDetails(app));

        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        assertTrue(AppUtil.checkLoginDetails(app));
        Map<String, Object> user = StubHttpsServer.state("users").stream()
                .filter(u -> AppTestSupport.PHONE.equals(u.get("phoneNumber"))).findFirst().get();
        String authorization = "Bearer " + user.get("access_token");
        Map<String, String> given = new HashMap<>();
        given.put("Accept", "application/json");
        Map<String, String> headers = AppUtil.addHeadersForApp(dashboard, given);
        assertEquals(authorization, headers.get("Authorization"));
        assertEquals("application/json", headers.get("Accept"));
        AppTestSupport.idleUntil(() -> StubHttpsServer.requests().stream()
                .anyMatch(r -> authorization.equals(r.get("header.authorization"))));
        assertEquals(Long.parseLong(String.valueOf(user.get("userId"))), AppUtil.getCurrentSelectedPatientId(app));

        // logged out, the dashboard sends the user to the login choice, in a task of its own
        AppUtil.deleteUserDetails(dashboard);
        assertFalse(AppUtil.checkLoginDetails(app));
        Robolectric.buildActivity(G1DashBoardActivity.class).create();
        Intent next = AppTestSupport.nextStarted();
        assertEquals(LoginChooseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void preferencesWrittenByAScreenAreReadBackByTheApp() {
        G1DashBoardActivity screen = Robolectric.buildActivity(G1DashBoardActivity.class).get();
        assertTrue(AppUtil.getLunchFirstTime());
        CommonUtils.getSP(screen).edit().putBoolean("LAUNCH_FIRST_TIME", false).apply();
        assertFalse(AppUtil.getLunchFirstTime());
        CommonUtils.getSPChart(screen).edit().putLong("USER_ID", 5).apply();
        assertEquals(0, AppUtil.getCurrentSelectedPatientId(RuntimeEnvironment.getApplication()));
    }

    /** A date given day first with dashes is read as such, and a year-first date still is. */
    @Test
    public void aDayFirstPaymentDateKeepsItsYear() {
        assertEquals("2020-08-15 00:00:00.0", AppUtil.getPaymentDate("15-08-2020"));
        assertEquals("2020-08-15 00:00:00.0", AppUtil.getPaymentDate("2020-08-15"));
    }
}
