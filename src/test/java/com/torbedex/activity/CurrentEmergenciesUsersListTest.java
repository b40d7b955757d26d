package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.Emergency.EmergencyActivity;
import com.com.g1health.Emergency.EmergencyTest;
import com.google.firebase.messaging.RemoteMessage;
import com.torbedex.AppTestSupport;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CurrentEmergenciesUsersListTest {
    @Test
    public void listsTheEmergencyRaisedAndOpensItsTracker() throws Exception {
        ActivityController<EmergencyActivity> sos = EmergencyTest.open(EmergencyTest.signedIn(true), R.id.emergency, EmergencyActivity.class);
        EmergencyTest.tap(sos.get(), R.id.recycler_view, sos.get().getString(R.string.self));
        EmergencyTest.tap(sos.get(), R.id.recycler_view, null);
        EmergencyTest.tap(sos.get(), R.id.list, null);
        EmergencyTest.raised(sos, "04000000101");

        // The push the server sends on an emergency, delivered as the device does
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Emergency");
        push.putString("eventType", "EMERGENCY_STATUS");
        push.putString("textShort", "Emergency raised");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        DatabaseHandler db = DatabaseHandler.dbInit(sos.get());
        AppTestSupport.idleUntil(() -> db.getUsersInEmergencies().size() == 1);

        G1DashBoardActivity dashboard = Robolectric.buildActivity(G1DashBoardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.findViewById(R.id.tv_details).performClick();
        CurrentEmergenciesUsersList list = AppTestSupport.start(AppTestSupport.nextStarted(), CurrentEmergenciesUsersList.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).performClick();
        Intent tracker = AppTestSupport.nextStarted();
        assertEquals(EmergencyTrackerActivity.class.getName(), tracker.getComponent().getClassName());
        assertEquals(db.getLoggedInUserDetails().getPatientId(), tracker.getLongExtra("patientId", 0));
    }
}
