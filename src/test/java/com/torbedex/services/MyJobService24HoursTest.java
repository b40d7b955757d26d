package com.torbedex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.torbedex.AppTestSupport;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.receivers.AlarmReceiver1;
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MyJobService24HoursTest {
    @Test
    public void dailyJobSumsUpTheCaredForPatientsMedicines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn();
        AppTestSupport.post("https://www.service.example/patientExerciseWebservices/saveMedication",
                "patientId=7001&medicationVO=" + java.net.URLEncoder.encode("{\"medicationName\":\"Metformin\",\"times\":[\"08:00\"]}", "UTF-8"));
        PatientUserVO father = com.torbedex.utils.AppUtil.getGson().fromJson("{\"patientId\":7001,\"firstName\":\"Ravi\",\"role\":\"Care Giver\"}", PatientUserVO.class);
        DatabaseHandler.dbInit(app).insertUser(father);

        new AlarmReceiver1().onReceive(app, new Intent());
        assertEquals(MyJobService24Hours.class.getName(), ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(2).getService().getClassName());
        Robolectric.buildService(MyJobService24Hours.class).create().get().onStartJob(null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.idleUntil(() -> shadowOf(notifications).getNotification(121212) != null);
        assertNotNull(shadowOf(notifications).getNotification(121212).contentIntent);
    }

    /** The job keeps running while the logs are asked for, and ends once the summary is shown. */
    @Test
    public void theJobEndsOnceTheSummaryIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn();
        AppTestSupport.post("https://www.service.example/patientExerciseWebservices/saveMedication",
                "patientId=7001&medicationVO=" + java.net.URLEncoder.encode("{\"medicationName\":\"Metformin\",\"times\":[\"08:00\"]}", "UTF-8"));
        DatabaseHandler.dbInit(app).insertUser(com.torbedex.utils.AppUtil.getGson().fromJson("{\"patientId\":7001,\"firstName\":\"Ravi\",\"role\":\"Care Giver\"}", PatientUserVO.class));

        MyJobService24Hours job = Robolectric.buildService(MyJobService24Hours.class).create().get();
        assertTrue(job.onStartJob(null));
        assertFalse(shadowOf(job).getIsJobFinished());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.idleUntil(() -> shadowOf(notifications).getNotification(121212) != null);
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    /** One cared-for patient's log can't be had: the others are still asked for and summed up. */
    @Test
    public void aFailedPatientLogStillLeadsToTheSummary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestSupport.signIn();
        AtomicInteger asked = new AtomicInteger();
        StubHttpsServer.answer("CGWebservices/getPatientMedicationLog", () -> {
            if (asked.getAndIncrement() == 0) {
                throw new IllegalStateException("log not available");
            }
            return "{\"medicationDiaryVOs\":[{\"id\":1,\"medicationName\":\"Metformin\",\"times\":[\"08:00\"]}],\"medicationVOs\":[]}";
        });
        for (String patient : new String[]{"{\"patientId\":7001,\"firstName\":\"Ravi\",\"role\":\"Care Giver\"}",
                "{\"patientId\":7002,\"firstName\":\"Sita\",\"role\":\"Care Giver\"}"}) {
            DatabaseHandler.dbInit(app).insertUser(com.torbedex.utils.AppUtil.getGson().fromJson(patient, PatientUserVO.class));
        }

        Robolectric.buildService(MyJobService24Hours.class).create().get().onStartJob(null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTestSupport.idleUntil(() -> shadowOf(notifications).getNotification(121212) != null);
        assertEquals(2, asked.get());
    }
}
