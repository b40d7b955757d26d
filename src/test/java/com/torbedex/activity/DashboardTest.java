package com.torbedex.activity;

import static org.junit.Assert.assertNotNull;

import com.torbedex.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Test
    public void signedInUserLandsOnTheDashboard() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.idleUntil(() -> true);
        assertNotNull(dashboard.getSupportFragmentManager().getFragments());
    }
}
