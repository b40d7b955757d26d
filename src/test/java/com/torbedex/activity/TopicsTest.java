package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbedex.AppTestSupport;
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.stream.Collectors;

import co.lujun.androidtagview.TagContainerLayout;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    /** Waits for the message that the server took the change, and taps its OK. */
    private static void confirm(int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && text.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in and opens the topics from the dashboard's tab. */
    private static TopicSubscription openTopics() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        dashboard.findViewById(R.id.fragmentContainer).findViewById(R.id.tab_follow_topics).performClick();
        return AppTestSupport.start(AppTestSupport.nextStarted(), TopicSubscription.class);
    }

    @Test
    public void userFollowsTwoTopicsAndLeavesOne() throws Exception {
        TopicSubscription topics = openTopics();
        TagContainerLayout followed = topics.findViewById(R.id.tagcontainerLayoutSubscription);
        TagContainerLayout others = topics.findViewById(R.id.tagContainerLayoutUnSubscription);
        AppTestSupport.idleUntil(() -> others.getChildCount() == 2);

        others.getTagView(0).performClick();
        confirm(R.string.text_congratulations_topics);
        others.getTagView(0).performClick();
        confirm(R.string.text_congratulations_topics);
        assertEquals(2, followed.getChildCount());
        // the cross beside the first followed topic leaves it
        ((ViewGroup) followed.getChildAt(0)).getChildAt(1).performClick();
        confirm(R.string.text_you_are_unsubscribed);
        assertEquals(1, followed.getChildCount());
        assertEquals(1, others.getChildCount());

        Map<Object, Object> status = StubHttpsServer.state("topicSubscriptions").stream()
                .collect(Collectors.toMap(s -> s.get("topicId"), s -> s.get("status")));
        assertEquals(2, status.size());
        assertEquals(1, status.values().stream().filter("1"::equals).count());
    }

    @Test
    public void userSearchesForATopicThatIsNotThereAndClearsTheSearch() throws Exception {
        TopicSubscription topics = openTopics();
        TagContainerLayout others = topics.findViewById(R.id.tagContainerLayoutUnSubscription);
        AppTestSupport.idleUntil(() -> others.getChildCount() == 2);

        EditText search = topics.findViewById(R.id.edittextSearch);
        search.setText("zzz");
        assertEquals(View.GONE, others.getVisibility());
        search.setText("");
        assertEquals(View.VISIBLE, others.getVisibility());
        assertEquals(View.GONE, topics.findViewById(R.id.noresults).getVisibility());
        assertEquals(2, others.getChildCount());
    }
}
