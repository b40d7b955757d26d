package com.torbedex.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torbedex.AppTestSupport;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.ProfileNewActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    /** Signs in, logs the meals as the meal logger posts them (days from today), and today's vitals (if any) as the vitals screen posts them, and opens the profile tab. */
    static ProfileNewActivity openTrackers(String vitals, int... mealDays) throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.runStarted(CallAmbulanceSyncService.class);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(dashboard).getUserInfo(AppUtil.getCurrentSelectedPatientId(dashboard)) != null);
        for (int days : mealDays) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, days);
            AppTestSupport.post("https://www.service.example/patientNutritionWebservices/logAMeal", "patientId="
                    + AppUtil.getCurrentSelectedPatientId(dashboard) + "&foodId=1&dateConsumed="
                    + new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(day.getTime()));
        }
        if (vitals != null) {
            AppTestSupport.post("https://www.vitals-app.example/webservices/addRecord", "patientId=" + AppUtil.getCurrentSelectedPatientId(dashboard)
                    + "&record=" + URLEncoder.encode("{\"recordType\":\"FitnessVitals\",\"healthRecord\":" + vitals + "}", "UTF-8"));
        }
        ((BottomNavigationView) dashboard.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_profile);
        return AppTestSupport.start(AppTestSupport.nextStarted(), ProfileNewActivity.class);
    }

    static RecyclerView list(ProfileNewActivity profile, Class<? extends Fragment> tab, int id, int rows) {
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView list = f.getView().findViewById(id);
                AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == rows);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list;
            }
        }
        throw new AssertionError(tab);
    }

    /** Today's meals are listed; vitals with no steps don't list steps as done; the month's words Previous and Next move the month. */
    @Test
    public void userSeesTodaysTrackerAndTheWeeks() throws Exception {
        ProfileNewActivity profile = openTrackers("{\"heartRate\":\"72\",\"stepCount\":\"\"}", 0, 0);
        RecyclerView daily = list(profile, DailyTrackerAPIFragment.class, R.id.dailyTrackerRecyclerView, 1);
        assertEquals("2 logged", ((TextView) daily.getChildAt(0).findViewById(R.id.trackerDescription)).getText().toString());
        RecyclerView weekly = list(profile, WeeklyTrackerFragment.class, R.id.weeklyRecylerView, 1);
        String today = new SimpleDateFormat("EEE", Locale.getDefault()).format(Calendar.getInstance().getTime());
        assertEquals(today, ((TextView) weekly.getChildAt(0).findViewById(R.id.weekName)).getText().toString());
        View monthly = profile.getSupportFragmentManager().getFragments().stream().filter(MonthlyTrackerFragment.class::isInstance).findFirst().get().getView();
        assertEquals("Previous month", monthly.findViewById(R.id.preWeek).getContentDescription().toString());
        Calendar month = Calendar.getInstance();
        for (int move : new int[]{-1, 1}) {
            AppTestSupport.tap(monthly, move < 0 ? "Previous" : "Next");
            month.add(Calendar.MONTH, move);
            String shown = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime());
            AppTestSupport.idleUntil(() -> shown.equals(((TextView) monthly.findViewById(R.id.selectedWeekTv)).getText().toString()));
        }
    }

    /** The week runs Sunday to Saturday: a row a day with anything logged; the day before Sunday is last week's (the word Previous shows it, Next comes back). */
    @Test
    public void theWeekHoldsItsOwnDaysOnly() throws Exception {
        int sunday = 1 - Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        ProfileNewActivity profile = openTrackers(null, sunday, sunday + 6, sunday + 6, sunday - 1);
        list(profile, WeeklyTrackerFragment.class, R.id.weeklyRecylerView, 2);
        for (String word : new String[]{"Previous", "Next"}) {
            for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
                if (f instanceof WeeklyTrackerFragment) AppTestSupport.tap(f.getView(), word);
            }
            list(profile, WeeklyTrackerFragment.class, R.id.weeklyRecylerView, word.equals("Previous") ? 1 : 2);
        }
    }
}
