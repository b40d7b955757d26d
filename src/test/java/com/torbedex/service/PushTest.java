package com.torbedex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.garroTra.AppRomDatabase;
import com.garroTra.entitys.NotificationModelRow;
import com.google.firebase.messaging.RemoteMessage;
import com.torbedex.AppTestSupport;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.activity.VitalsNewActivity;
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A push with a notification payload and the given data, delivered to the service as the FCM host does. */
    private static void push(String title, String body, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    /** Taps the push's notification: its broadcast reaches MyReceiver, whose work the listener service runs. */
    private String tap() {
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        new com.torbedex.receivers.MyReceiver().onReceive(app, click);
        Robolectric.buildService(NotificationEventsListenerService.class).create().get().onHandleWork(click);
        Intent opened = AppTestSupport.nextStarted();
        return opened.getComponent() != null ? opened.getComponent().getShortClassName() : opened.getAction();
    }

    @Test
    public void pushIsStoredShownListedAndOpensItsScreen() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        push("Report ready", "Your lab report is ready", "eventType", "REPORT_UPLOADED");

        List<NotificationModelRow> rows = AppRomDatabase.getDatabaseInstance(app).notificationsDao().getAllNotifications();
        assertTrue(rows.stream().anyMatch(row -> "Report ready".equals(row.getTitle()) && !row.isFromServer()));
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        assertEquals("Report ready", shadowOf(shown).getContentTitle().toString());

        dashboard.findViewById(R.id.iv_notifications).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.sent("GCMCommunication/list"));
        RecyclerView list = dashboard.findViewById(R.id.notifications_recylerView);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == rows.size());

        assertEquals("com.torbedex.activity.MyUploadReportsActivity", tap().replaceFirst("^\\.", "com.torbedex.activity."));
    }

    @Test
    public void eachKindOfPushOpensItsScreen() throws Exception {
        AppTestSupport.signIn();
        AppTestSupport.idleUntil(() -> true);
        shadowOf(app).clearNextStartedActivities();
        int stored = AppRomDatabase.getDatabaseInstance(app).notificationsDao().getAllNotifications().size();
        push("Ambulance", "On its way", "eventType", "AMBULANCE_REQUEST_STATUS", "gcId", "41");
        assertEquals(".G1DashBoardActivity", tap());
        AppTestSupport.idleUntil(() -> AppTestSupport.sent("GCMCommunication/saveCommunicationLog"));
        push("Policy", "Your insurance is issued", "eventType", "INSURANCE_ISSUED", "textLong", "issued");
        assertEquals(".ProfileActivity", tap());
        push("Asha needs help", "Emergency raised", "eventType", "EMERGENCY_STATUS", "textShort", "Raised", "textLong", "Raised");
        assertEquals(".CurrentEmergenciesUsersList", tap());
        AppTestSupport.idleUntil(() -> AppTestSupport.sent("callAmbulanceWebservices/verifyLogin"));
        push("Read", "A new article", "eventType", "NEWS", "onClickUrl", "https://www.health-app.example/news/1", "textLong", "news");
        assertEquals(Intent.ACTION_VIEW, tap());
        // only the push without a gcId is kept locally
        assertEquals(stored + 3, AppRomDatabase.getDatabaseInstance(app).notificationsDao().getAllNotifications().size());
    }

    @Test
    public void aPushWithATagShowsInTheTrayWithTheTimeItCame() {
        long before = System.currentTimeMillis();
        push("Vitals", "Time to record your vitals", "tag", "VitalsNewActivity");
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        assertEquals("Vitals", shadowOf(shown).getContentTitle().toString());
        assertTrue(shown.when >= before && shown.when <= System.currentTimeMillis());
        assertEquals(VitalsNewActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPushWithAPictureShowsItOnceItArrives() {
        push("Stretch", "Two minutes every hour", "imageUrl", "https://img.youtube.com/vi/stretch/0.jpg");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.idleUntil(() -> shadowOf(manager).getNotification(3).extras.get(Notification.EXTRA_PICTURE) != null);
    }

    @Test
    public void theDashboardSendsTheTokenOnceAndTheServiceARotatedOne() throws Exception {
        AppTestSupport.signIn();
        AppTestSupport.idleUntil(() -> com.torbedex.utils.AppUtil.getGcmPreferences(app).getBoolean("GCM_TOKEN_SENT_TO_SERVER_STATUS", false));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-2");
        // a token the platform rotates is sent as well
        AppTestSupport.idleUntil(() -> StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("saveGCMInfo") && r.get("body").contains("token-2")));
        assertEquals(2, StubHttpsServer.requests().stream().filter(r -> r.get("path").endsWith("saveGCMInfo")).count());
    }
}
