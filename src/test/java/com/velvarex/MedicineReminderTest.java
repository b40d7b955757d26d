package com.velvarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.AppTestSupport;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.careteam.CareGiverInfoActivity;
import com.torbedex.services.NotificationService;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.velvarex.vos.MedicineSearchListVO;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MedicineReminderTest {

    /** Clicks the dashboard tile whose title is the given string. */
    public static void clickTile(G1DashBoardActivity dashboard, int title) {
        String text = dashboard.getString(title);
        RecyclerView tiles = dashboard.findViewById(R.id.recyclerViewStayHealth);
        AppTestSupport.idleUntil(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        tiles.layout(0, 0, 1080, 4000);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (text.contentEquals(((TextView) tile.findViewById(R.id.cellTVTitle)).getText())) {
                tile.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + text);
    }

    /** The next screen the app started, past the host's own screens (permission requests). */
    public static Intent nextScreen() {
        Intent next = AppTestSupport.nextStarted();
        return next.getComponent() != null ? next : nextScreen();
    }

    /** From the search screen, the user adds a medicine taken for a month at the given frequency (freq_1: once, freq_2: twice a day). */
    static AddMedicineActivityLatest addMedicine(SearchMedicineActivity search, String name, int frequency) {
        ((EditText) search.findViewById(R.id.search_food)).setText(name);
        search.findViewById(R.id.search_button).performClick();
        ListView list = search.findViewById(android.R.id.list);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        AddMedicineActivityLatest add = AppTestSupport.start(nextScreen(), AddMedicineActivityLatest.class);
        ((EditText) add.findViewById(R.id.et_dosage)).setText("1");
        add.findViewById(frequency).performClick();
        AppTestSupport.pickDate(add.findViewById(R.id.tv_date_from), 0);
        AppTestSupport.pickDate(add.findViewById(R.id.tv_date_to), 30);
        shadowOf((PowerManager) add.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(add.getPackageName(), true);
        add.findViewById(R.id.add_btn).performClick();
        return add;
    }

    /** The dose rows (medicine name views) of the reminder list. */
    static List<TextView> doses(View view) {
        List<TextView> out = new ArrayList<>();
        if (view.getId() == R.id.medicine_name) {
            out.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(doses(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void addedMedicinesShowRingAndReachTheCareGiver() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        clickTile(dashboard, R.string.tab_velvarex);
        AppTestSupport.start(nextScreen(), MedicineReminderActivity.class);
        // with no medicine for the day the screen opens the search on its own
        AddMedicineActivityLatest add = addMedicine(AppTestSupport.start(nextScreen(), SearchMedicineActivity.class), "para", R.id.freq_2);
        MedicineReminderActivity reminders = AppTestSupport.start(nextScreen(), MedicineReminderActivity.class);
        // each dose the add screen set has its own alarm: any 28 days from tomorrow on hold 56 doses
        long day = TimeUnit.DAYS.toMillis(1), now = System.currentTimeMillis();
        assertEquals(56, shadowOf((AlarmManager) add.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> a.triggerAtTime > now + day && a.triggerAtTime <= now + 29 * day).count());
        assertTrue(StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("saveMedication") && r.get("body").contains("Paracetamol")));
        reminders.findViewById(R.id.fab).performClick();
        addMedicine(AppTestSupport.start(nextScreen(), SearchMedicineActivity.class), "ceti", R.id.freq_1);
        reminders = AppTestSupport.start(nextScreen(), MedicineReminderActivity.class);
        View list = reminders.findViewById(R.id.recycler_view_ll);
        AppTestSupport.idleUntil(() -> doses(list).size() == 3);
        assertTrue(doses(list).get(0).getText().toString().startsWith("Paracetamol 500"));

        // each dose has its own alarm: the alarm goes off, AlarmManager sends its broadcast, JobScheduler runs the work it was handed
        ShadowAlarmManager alarms = shadowOf((AlarmManager) reminders.getSystemService(Context.ALARM_SERVICE));
        List<String> rung = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent dose = shadowOf(alarm.operation).getSavedIntent();
            rung.add(dose.getStringExtra("med_name") + " " + dose.getStringExtra("med_time"));
        }
        assertTrue(rung.toString(), rung.containsAll(List.of("Paracetamol 500 9:00 AM", "Paracetamol 500 9:00 PM", "Cetirizine 10 9:00 AM")));
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);
        NotificationManager notifications = (NotificationManager) reminders.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(work.getStringExtra("med_name"), shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));

        // the first dose is taken, and the caregiver report of the day (as its daily summary notification opens it) names it
        View row = doses(list).get(0);
        while (row.findViewById(R.id.checkbox_medicine_taken) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.checkbox_medicine_taken).performClick();
        AppTestSupport.idleUntil(() -> StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("logPatientMedication")));
        CareGiverInfoActivity report = Robolectric.buildActivity(CareGiverInfoActivity.class, new Intent(reminders, CareGiverInfoActivity.class)
                .putExtra("patient_selPatientId", AppUtil.getCurrentSelectedPatientId(reminders))
                .putExtra("patient_selDate", new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()))).setup().get();
        RecyclerView listed = report.findViewById(R.id.rv_medicineview);
        AppTestSupport.idleUntil(() -> listed.getAdapter() != null && listed.getAdapter().getItemCount() == 3);
        listed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        listed.layout(0, 0, 1080, 4000);
        assertTrue(((TextView) listed.getChildAt(0).findViewById(R.id.date_view)).getText().toString().startsWith("Paracetamol 500"));
    }

    /** Dates picked in the afternoon reach the server at the hour they were picked, not twelve hours earlier. */
    @Test
    public void afternoonDatesReachTheServerAsPicked() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // a zone in which it is now 3 PM
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)));
        try {
            G1DashBoardActivity dashboard = AppTestSupport.signIn();
            clickTile(dashboard, R.string.tab_velvarex);
            AppTestSupport.start(nextScreen(), MedicineReminderActivity.class);
            addMedicine(AppTestSupport.start(nextScreen(), SearchMedicineActivity.class), "para", R.id.freq_1);
            AppTestSupport.idleUntil(() -> !StubHttpsServer.state("medications").isEmpty());
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date start = iso.parse(String.valueOf(StubHttpsServer.state("medications").get(0).get("startDate")));
            assertTrue(start.toString(), Math.abs(start.getTime() - System.currentTimeMillis()) < TimeUnit.HOURS.toMillis(1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A search answered after the user left the search screen neither crashes the app nor leaves its progress dialog on the closed screen. */
    @Test
    public void searchAnsweredAfterLeavingTheScreen() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        clickTile(dashboard, R.string.tab_velvarex);
        AppTestSupport.start(nextScreen(), MedicineReminderActivity.class);
        ActivityController<SearchMedicineActivity> search = Robolectric.buildActivity(SearchMedicineActivity.class, nextScreen()).setup();
        CountDownLatch left = new CountDownLatch(1), finished = new CountDownLatch(1);
        StubHttpsServer.answer("patientExerciseWebservices/searchMedicine", () -> {
            try {
                left.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return "{\"code\":0,\"medicineSearchList\":[]}";
        });
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("searchMedicine")) {
                finished.countDown();
            }
        };
        AppVolley.getRequestQueue().addRequestEventListener(listener);
        try {
            ((EditText) search.get().findViewById(R.id.search_food)).setText("para");
            search.get().findViewById(R.id.search_button).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            search.pause().stop().destroy();
            left.countDown();
            AppTestSupport.idleUntil(() -> finished.getCount() == 0);
            assertFalse(progress.isShowing());
        } finally {
            AppVolley.getRequestQueue().removeRequestEventListener(listener);
        }
    }

    /** The term the search screen was opened with is searched once: a term the user searched after it stays when the user comes back to the screen. */
    @Test
    public void typedSearchStaysOnReturn() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        ActivityController<SearchMedicineActivity> search = Robolectric.buildActivity(SearchMedicineActivity.class,
                new Intent(dashboard, SearchMedicineActivity.class).putExtra("ARG_PARAM1", "para")).setup();
        ListView list = search.get().findViewById(android.R.id.list);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        EditText term = search.get().findViewById(R.id.search_food);
        term.setText("ceti");
        search.get().findViewById(R.id.search_button).performClick();
        AppTestSupport.idleUntil(() -> ((MedicineSearchListVO) list.getAdapter().getItem(0)).getTradeName().startsWith("Cetirizine"));
        search.pause().stop().restart().start().resume();
        assertEquals("ceti", term.getText().toString());
    }
}
