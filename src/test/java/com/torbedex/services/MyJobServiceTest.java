package com.torbedex.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.bosch.model.BoschEventLog;
import com.bosch.model.BoschTripDetails;
import com.torbedex.AppTestSupport;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {
    @Test
    public void scheduledJobSendsTheStoredDeviceLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        JobInfo job = ((JobScheduler) dashboard.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(3);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());

        BoschEventLog log = new BoschEventLog();
        log.setPatientId(9003L);
        log.setTripId("T1");
        log.setLogEntryEventType("CRASH");
        log.setDeviceTransactionDate(new Date());
        DatabaseHandler db = DatabaseHandler.dbInit(app);
        db.insertBoschLogEntries(log);

        Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
        AppTestSupport.idleUntil(() -> db.getNotUploadedBoschLogEvents().isEmpty());
        Map<String, Object> sent = StubHttpsServer.state("boschEvents").get(0);
        assertEquals("T1", sent.get("tripId"));
        assertEquals("CRASH", sent.get("logEntryEventType"));
    }

    @Test
    public void scheduledJobSendsAStoredTripWhenNoDeviceLogWaits() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        BoschTripDetails trip = new BoschTripDetails();
        trip.setPatientId(9003L);
        trip.setTripId("T2");
        trip.setTripStartDate(new Date());
        DatabaseHandler db = DatabaseHandler.dbInit(dashboard);
        db.insertBoschTripDetails(trip);

        Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
        AppTestSupport.idleUntil(() -> db.getNotUploadedBoschTripDetails().isEmpty());
        assertEquals("T2", StubHttpsServer.state("boschTrips").get(0).get("tripId"));
    }
}
