package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.AppTestSupport;
import com.torbedex.community.activity.YoutubePlayerActivity;
import com.torbedex.services.NotificationService;
import com.torbedex.utils.CommonUtils;
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {

    private static void swipe(View card, float y) {
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        for (int x = 0; x <= card.getWidth(); x += 20) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, card.getWidth(), y, 0));
    }

    @Test
    public void userScratchesTodaysChallengeAndAcceptsIt() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.idleUntil(() -> CommonUtils.getSP(dashboard).getString("Challenges_Response", null) != null);
        dashboard.findViewById(R.id.tab_daily_challenges).performClick();
        TodayChallengeActivity today = AppTestSupport.start(AppTestSupport.nextStarted(), TodayChallengeActivity.class);
        TextView name = today.findViewById(R.id.current_challenge_name);
        AppTestSupport.idleUntil(() -> name.getText().length() > 0);
        assertEquals("Drink 8 glasses of water", name.getText().toString());
        View card = today.findViewById(R.id.scratchCard);
        for (int y = 0; y < card.getHeight() && card.getVisibility() == View.VISIBLE; y += 30) {
            swipe(card, y);
        }
        assertEquals(View.VISIBLE, today.findViewById(R.id.iamin_button).getVisibility());
        // the reveal's own update (status 2) lands before the user taps
        AppTestSupport.idleUntil(() -> "2".equals(String.valueOf(StubHttpsServer.state("challengeLogs").get(0).get("status"))));
        today.findViewById(R.id.iamin_button).performClick();
        ChallengesActivity list = AppTestSupport.start(AppTestSupport.nextStarted(), ChallengesActivity.class);
        assertTrue(today.isFinishing());
        assertEquals("3", String.valueOf(StubHttpsServer.state("challengeLogs").get(0).get("status")));
        ListView mine = list.findViewById(R.id.list_items);
        AppTestSupport.idleUntil(() -> mine.getAdapter().getItem(0).toString().endsWith(list.getString(R.string.text_challenge_accepted)));
        assertEquals(2, mine.getAdapter().getCount());
    }

    private static List<String> myChallenges() {
        // the list first shows the last stored answer; it is cleared so that the list read is this visit's answer
        CommonUtils.getSP(RuntimeEnvironment.getApplication()).edit().remove("Challenges_Response").commit();
        ChallengesActivity list = Robolectric.buildActivity(ChallengesActivity.class).setup().get();
        ListView mine = list.findViewById(R.id.list_items);
        AppTestSupport.idleUntil(() -> CommonUtils.getSP(list).getString("Challenges_Response", null) != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mine.getAdapter().getCount(); i++) {
            names.add(mine.getAdapter().getItem(i).toString().split("\n")[0]);
        }
        return names;
    }

    /** Challenges are those of the patient's groups (the employer's once verified) running this week. */
    @Test
    public void challengesFollowThePatientsGroupsAndDates() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        assertEquals("[Drink 8 glasses of water, Watch: hands-only CPR]", myChallenges().toString());
        AppTestSupport.post("https://portal.example/rest/OtpValidation/generateEmailOtp", "emailId=asha@sampleworks.example&patientId="
                + com.torbedex.utils.AppUtil.getCurrentSelectedPatientId(dashboard));
        AppTestSupport.post("https://portal.example/rest/OtpValidation/validateOtpEmail",
                "emailId=asha@sampleworks.example&otpToken=" + StubHttpsServer.lastOtp("asha@sampleworks.example"));
        assertEquals("[Drink 8 glasses of water, Watch: hands-only CPR, Take the stairs at work]", myChallenges().toString());
        assertTrue(StubHttpsServer.requests().stream().anyMatch(r -> String.valueOf(r.get("query")).contains("fromDate=")));
    }

    /** The week's challenges are asked from midnight of its first day, not from the time of day the list opens. */
    @Test
    public void challengesAreAskedFromTheStartOfTheWeek() throws Exception {
        AppTestSupport.signIn();
        myChallenges();
        String query = StubHttpsServer.requests().stream().map(r -> String.valueOf(r.get("query")))
                .filter(q -> q.contains("asObject=true&fromDate=")).reduce((first, last) -> last).get();
        String from = java.net.URLDecoder.decode(query.replaceAll(".*fromDate=([^&]*).*", "$1"), "UTF-8");
        assertTrue(from, from.endsWith(" 00:00:00"));
    }

    @Test
    public void userOpensTheSevenDayVideosAndPlaysOne() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        dashboard.findViewById(R.id.tab_firtsaid_videos).performClick();
        SevenDayVideosChallenge videos = AppTestSupport.start(AppTestSupport.nextStarted(), SevenDayVideosChallenge.class);
        RecyclerView list = videos.findViewById(R.id.videoListRecycleView);
        assertEquals(7, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = AppTestSupport.nextStarted();
        assertEquals(YoutubePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("DBewSNyYUf0", play.getStringExtra("video_id"));
    }

    /** The first-aid tile schedules one reminder a day for seven days; day 3's opens day 3's video. */
    @Test
    public void sevenDailyVideoRemindersEachOpenTheirDaysVideo() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        long now = System.currentTimeMillis();
        // a second tap schedules nothing more
        dashboard.findViewById(R.id.tab_firtsaid_videos).performClick();
        dashboard.findViewById(R.id.tab_firtsaid_videos).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if ("videos_notification".equals(shadowOf(a.operation).getSavedIntent().getAction())) scheduled.add(a);
        }
        assertEquals(7, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm day3 = null;
        for (ShadowAlarmManager.ScheduledAlarm a : scheduled) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("day", 0) == 3) day3 = a;
        }
        long days = Math.round((day3.triggerAtTime - now) / 86_400_000.0);
        assertEquals(3, days);
        // day 3's alarm goes off: AlarmManager sends its broadcast, JobScheduler runs the work it was handed
        day3.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, shadowOf(day3.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("7 Day Life Saver Challenge - Day3", shown.extras.getString("android.title"));
        AppTestSupport.start(shadowOf(shown.contentIntent).getSavedIntent(), SevenDayVideosChallenge.class);
        assertEquals("vO345s9Ctr4", AppTestSupport.nextStarted().getStringExtra("video_id"));
    }

    /** Day 3's reminder, still shown when day 5's rings, opens day 3's video. */
    @Test
    public void anEarlierVideoReminderStillOpensItsOwnDay() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        dashboard.findViewById(R.id.tab_firtsaid_videos).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        Notification day3 = null;
        for (int day : new int[]{3, 5}) {
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                Intent work = shadowOf(a.operation).getSavedIntent();
                if ("videos_notification".equals(work.getAction()) && work.getIntExtra("day", 0) == day) {
                    a.operation.send();
                    shadowOf(Looper.getMainLooper()).idle();
                    onHandleWork.invoke(service, work);
                }
            }
            if (day3 == null) day3 = shadowOf(notifications).getAllNotifications().get(0);
        }
        AppTestSupport.start(shadowOf(day3.contentIntent).getSavedIntent(), SevenDayVideosChallenge.class);
        assertEquals("vO345s9Ctr4", AppTestSupport.nextStarted().getStringExtra("video_id"));
    }
}
