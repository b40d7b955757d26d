package com.prisaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.torbedex.AppTestSupport;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CprTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String spoken() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance() == null ? null
                : shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void userStepsThroughTheGuideAndTheCounterStarts() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        RecyclerView tiles = dashboard.findViewById(R.id.recyclerViewStayHealth);
        int last = tiles.getAdapter().getItemCount() - 1;
        tiles.scrollToPosition(last);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 1920);
        tiles.findViewHolderForAdapterPosition(last).itemView.performClick();
        CPRActivity cpr = AppTestSupport.start(AppTestSupport.nextStarted(), CPRActivity.class);
        idle(600);
        assertEquals(cpr.getString(R.string.cpr_1), spoken());
        View ready = cpr.findViewById(R.id.cprReady);
        LoopingViewPager pager = cpr.findViewById(R.id.viewpagerCPR);
        for (int step = 2; step <= 7; step++) {
            pager.setCurrentItem(step);
            assertEquals(step == 7 ? View.VISIBLE : View.INVISIBLE, ready.getVisibility());
        }
        assertEquals(cpr.getString(R.string.cpr_7), spoken());
        ready.performClick();
        idle(1100);
        assertEquals("2", ((TextView) cpr.findViewById(R.id.tvCount)).getText().toString());
        idle(2500);
        CounterActivity counter = AppTestSupport.start(AppTestSupport.nextStarted(), CounterActivity.class);
        idle(500);
        assertEquals("1", spoken());
    }

    /** One count each 600 ms, 30 to a run of 18 s, then again from 1; pause holds the count, reset restarts it. */
    @Test
    public void counterKeepsTheRhythm() {
        CounterActivity counter = Robolectric.buildActivity(CounterActivity.class).setup().get();
        TextView count = counter.findViewById(R.id.textViewTime);
        idle(500 + 6000);
        assertEquals("11", count.getText().toString());
        idle(17400 - 6000);
        assertEquals("30", count.getText().toString());
        idle(600);
        assertEquals("1", count.getText().toString());
        counter.findViewById(R.id.imageViewStartStop).performClick();
        idle(3000);
        assertEquals("1", count.getText().toString());
        counter.findViewById(R.id.imageViewStartStop).performClick();
        idle(600);
        assertEquals("3", count.getText().toString());
        counter.findViewById(R.id.imageViewReset).performClick();
        idle(0);
        assertEquals("1", count.getText().toString());
    }
}
