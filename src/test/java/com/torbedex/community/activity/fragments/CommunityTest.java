package com.torbedex.community.activity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.AppTestSupport;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /** The dashboard's community tab, with the feed page loaded. */
    private static RecyclerView openFeed(G1DashBoardActivity dashboard) {
        dashboard.findViewById(R.id.tab_community).performClick();
        AppTestSupport.idleUntil(() -> content(dashboard) instanceof CommunityFragment);
        RecyclerView feed = content(dashboard).getView().findViewById(R.id.viewpager).findViewById(R.id.feed_recylerView);
        AppTestSupport.idleUntil(() -> feed.getAdapter().getItemCount() > 0);
        return feed;
    }

    private static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int saved(String path) {
        int n = 0;
        for (Map<String, String> r : StubHttpsServer.requests()) {
            if (r.get("path").endsWith(path)) n++;
        }
        return n;
    }

    @Test
    public void userReadsTheFeedAndOpensAPostWithItsAnswers() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.post("https://www.patient-app.example/rest/feed/saveQuestion",
                "patientId=999&subject=Fever+at+night&message=What+helps%3F");
        AppTestSupport.post("https://www.patient-app.example/rest/feed/saveComment",
                "patientId=" + StubHttpsServer.state("users").get(0).get("patientId") + "&message=Drink+water&parentId=" + StubHttpsServer.state("feeds").get(0).get("id"));
        RecyclerView feed = openFeed(dashboard);
        assertEquals(1, feed.getAdapter().getItemCount());
        row(feed, 0).findViewById(R.id.feed_title_tv).performClick();
        AppTestSupport.idleUntil(() -> content(dashboard) instanceof FeedDetailFragment);
        View detail = content(dashboard).getView();
        assertEquals("Fever at night", ((TextView) detail.findViewById(R.id.feed_title_tv)).getText().toString());
        RecyclerView answers = detail.findViewById(R.id.comment_recyclerView);
        AppTestSupport.idleUntil(() -> answers.getAdapter() != null && answers.getAdapter().getItemCount() == 1);

        // a liked answer keeps its thumb when its row is drawn again, as after scrolling away and back
        row(answers, 0).findViewById(R.id.comment_likes_tv).performClick();
        AppTestSupport.idleUntil(() -> liked(row(answers, 0)));
        answers.getAdapter().notifyItemChanged(0);
        assertTrue(liked(row(answers, 0)));
    }

    private static boolean liked(View row) {
        TextView likes = row.findViewById(R.id.comment_likes_tv);
        return likes.getCompoundDrawables()[0].getConstantState()
                == likes.getResources().getDrawable(R.drawable.ic_thumbsup_selected).getConstantState();
    }

    /** An answer given from the feed's list: the refreshed list, as many questions as before, shows its count. */
    @Test
    public void anAnswerFromTheFeedShowsInItsCount() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.post("https://www.patient-app.example/rest/feed/saveQuestion",
                "patientId=999&subject=Fever+at+night&message=What+helps%3F");
        RecyclerView feed = openFeed(dashboard);
        row(feed, 0).findViewById(R.id.feed_comment_count).performClick();
        AppTestSupport.idleUntil(() -> dashboard.getSupportFragmentManager().findFragmentByTag("Post_question") != null);
        PostQuestionFragment post = (PostQuestionFragment) dashboard.getSupportFragmentManager().findFragmentByTag("Post_question");
        ((EditText) post.getView().findViewById(R.id.question_comment)).setText("Drink water");
        post.getView().findViewById(R.id.write_answer_tv).performClick();
        AppTestSupport.idleUntil(() -> "1".equals(((TextView) row(feed, 0).findViewById(R.id.feed_comment_count)).getText().toString()));
        assertEquals(1, feed.getAdapter().getItemCount());
    }

    @Test
    public void loadMoreTappedTwiceAddsTheFirstResultUnderTheShownQuestions() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.post("https://www.patient-app.example/rest/feed/saveQuestion",
                "patientId=999&subject=Fever+at+night&message=What+helps%3F");
        AppTestSupport.post("https://www.patient-app.example/rest/feed/saveQuestion",
                "patientId=999&subject=Knee+pain&message=Which+exercise%3F");
        RecyclerView feed = openFeed(dashboard);
        assertEquals(2, feed.getAdapter().getItemCount());
        AppTestSupport.post("https://www.patient-app.example/rest/feed/saveQuestion",
                "patientId=999&subject=Sugar+after+meals&message=How+high%3F");
        View loadMore = row(feed, 1).findViewById(R.id.load_more);
        loadMore.performClick();
        loadMore.performClick();
        // the first answer on its own: the stand-in's page (all three questions) goes under the two shown
        long deadline = System.currentTimeMillis() + 20_000;
        while (feed.getAdapter().getItemCount() == 2) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        assertEquals(5, feed.getAdapter().getItemCount());
    }

    @Test
    public void userPostsAQuestionAndFindsItInTheFeedAndBySearch() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.post("https://www.patient-app.example/rest/feed/saveQuestion",
                "patientId=999&subject=Knee+pain&message=Which+exercise%3F");
        RecyclerView feed = openFeed(dashboard);
        View community = content(dashboard).getView();
        community.findViewById(R.id.viewpager).findViewById(R.id.post_question_fab).performClick();
        AppTestSupport.idleUntil(() -> dashboard.getSupportFragmentManager().findFragmentByTag("Post_question") != null);
        PostQuestionFragment post = (PostQuestionFragment) dashboard.getSupportFragmentManager().findFragmentByTag("Post_question");
        // an empty question is refused, and nothing is sent
        int sent = saved("feed/saveQuestion");
        post.getView().findViewById(R.id.write_answer_tv).performClick();
        AppTestSupport.idleUntil(() -> true);
        assertNotNull(((EditText) post.getView().findViewById(R.id.post_title_ET)).getError());
        assertEquals(sent, saved("feed/saveQuestion"));
        ((EditText) post.getView().findViewById(R.id.post_title_ET)).setText("Sugar after meals");
        ((EditText) post.getView().findViewById(R.id.post_description_ET)).setText("How high is too high?");
        post.getView().findViewById(R.id.write_answer_tv).performClick();
        AppTestSupport.idleUntil(() -> feed.getAdapter().getItemCount() == 2);
        assertFalse(post.isAdded());
        assertEquals("Sugar after meals", ((TextView) row(feed, 0).findViewById(R.id.feed_title_tv)).getText().toString());

        ((EditText) community.findViewById(R.id.search_text)).setText("sugar");
        community.findViewById(R.id.search_image_button).performClick();
        AppTestSupport.idleUntil(() -> content(dashboard) instanceof SearchFragment);
        RecyclerView results = content(dashboard).getView().findViewById(R.id.searchRecylerView);
        AppTestSupport.idleUntil(() -> results.getAdapter() != null);
        assertEquals(1, results.getAdapter().getItemCount());

        // the result opened and closed again is still listed once
        row(results, 0).findViewById(R.id.comment_description_tv).performClick();
        AppTestSupport.idleUntil(() -> content(dashboard) instanceof FeedDetailFragment);
        content(dashboard).getView().findViewById(R.id.comment_back).performClick();
        AppTestSupport.idleUntil(() -> content(dashboard) instanceof SearchFragment && content(dashboard).getView() != null);
        RecyclerView again = content(dashboard).getView().findViewById(R.id.searchRecylerView);
        AppTestSupport.idleUntil(() -> again.getAdapter() != null);
        assertEquals(1, again.getAdapter().getItemCount());
    }
}
