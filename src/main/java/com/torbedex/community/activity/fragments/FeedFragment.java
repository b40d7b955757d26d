/*
 * Shows one page of community feeds in a list, newest first, and routes each item action to
 * another fragment, to stored bookmarks or to the presenter. The presenter delivers feed lists
 * through updateRecylerView. A load-more result is appended to the shared data list, and any other
 * non-empty result replaces it, unless it matches the list as it stands. Each change re-marks
 * bookmarks from stored preferences and re-sorts the list by descending id. onCreateView must run
 * first, since it builds the adapter and presenter that later callbacks use. A remote config
 * string can reveal a "what's new" banner.
 */
package com.torbedex.community.activity.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.torbedex.activity.R;
import com.torbedex.community.activity.adapter.FeedAdapter;
import com.torbedex.community.activity.model.Feed;
import com.torbedex.community.activity.presenter.FeedFragmentPresenter;
import com.torbedex.community.activity.utils.CommunityUtil;
import com.torbedex.fragments.BaseFragment;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedFragment extends BaseFragment implements FeedFragmentPresenter.FeedView,
        FeedAdapter.itemClickListner, CommunityFragment.FragmentLifecycle, ViewPager.OnPageChangeListener {
    private static String TAG = FeedFragment.class.getSimpleName();
    RecyclerView recyclerView;
    TextView noData;
    ProgressBar progress_bar_Feeds;
    FeedAdapter feedAdapter;
    /**
     * The list the adapter is built with; each change to it here is followed by a notify call on
     * the adapter, and adapter positions index into it.
     */
    List<Feed> data;
    FloatingActionButton post_question_fab;
    private FeedFragmentPresenter feedFragmentPresenter;
    /**
     * Starts true; onResumeFragment sets it false, after which showProgressBar no longer shows the
     * bar during bookmark passes.
     */
    boolean isLoading = true;
    /**
     * Page index read from the "position" argument; it goes to the adapter and presenter and is
     * reused for every load request.
     */
    int position = 0;
    /**
     * Set by onLoadMoreClick so the next updateRecylerView call appends rather than replaces.
     */
    boolean isLoadMore = false;
    List bookmarksList;
    LinearLayout whatsnew_ll;
    TextView whatsnew_tv;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public FeedFragment() {
        // Fields start null, so this always creates an empty list, and size checks and sorts work
        // before any feeds arrive.
        if (data == null) {
            data = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        progress_bar_Feeds = view.findViewById(R.id.progress_bar_Feeds);
        post_question_fab = view.findViewById(R.id.post_question_fab);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchRemoteInfoHelp();
        // Bundle.getInt returns 0 when the key is absent, so a missing argument means page 0.
        position = getArguments().getInt("position");
        recyclerView = (RecyclerView) view.findViewById(R.id.feed_recylerView);
        noData = (TextView) view.findViewById(R.id.nodata);
        whatsnew_ll = (LinearLayout) view.findViewById(R.id.whatsnew_ll);
        whatsnew_tv = (TextView) view.findViewById(R.id.whatsnew_tv);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        Log.d("DAta size:::::",":::::"+data.size());
        // newest feeds (highest id) first
        Collections.sort(data, new Comparator<Feed>() {
            public int compare(Feed o1, Feed o2) {
                // Operands are reversed to sort in descending order: ids 3, 7, 5 become 7, 5, 3.
                return Double.compare(o2.getId(), o1.getId());
            }
        });
        feedAdapter = new FeedAdapter(data, this, position);
        recyclerView.setAdapter(feedAdapter);
        feedAdapter.notifyDataSetChanged();
        // The presenter gets this fragment as its view, so it calls back into updateRecylerView
        // and the progress methods.
        feedFragmentPresenter = new FeedFragmentPresenter(getActivity(), this, position);
        bookmarksList = CommunityUtil.getBookMarks(getActivity());
        post_question_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "COMMUNITY_POST_QUESTION_FAB_CLICKED");
                loadPostFragment(false,null);

            }
        });

        return view;
    }

    /**
     * One dialog serves new questions (false, null) and comments on a feed (true, feed); it shares
     * this presenter so the post goes through the same loader.
     */
    private void loadPostFragment(boolean isPostComment, Feed feed) {
        PostQuestionFragment questionFragment = new PostQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("feed_fata", feed);
        bundle.putBoolean("is_post_comment",isPostComment);
        questionFragment.setArguments(bundle);
        questionFragment.setFeedPresenter(feedFragmentPresenter);
        questionFragment.show(getActivity().getSupportFragmentManager().beginTransaction(),
                "Post_question");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadFragmentDetails(Feed feed) {
        Fragment feedDetailFragment = new FeedDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("feed_fata", feed);
        feedDetailFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Detail replaces the shared container and is put on the back stack, so Back returns to
        // the feed list.
        fragmentTransaction.replace(R.id.fragmentContainer, feedDetailFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onRecyclerItemClick(int position) {
        loadFragmentDetails(data.get(position));
    }

    @Override
    public void onBookMarkClick(int position) {
        Feed feed = data.get(position);
        // Flips the flag, then stores a bookmark list that createBookMarkList derives from this
        // feed and re-reads it, so later checkBookMark calls see the change.
        feed.setSelected(!feed.isSelected());
        data.set(position, feed);
        CommunityUtil.BookMarkFeedListInPref(getActivity(), CommunityUtil.createBookMarkList(getActivity(), feed));
        feedAdapter.notifyItemChanged(position);
        bookmarksList = CommunityUtil.getBookMarks(getActivity());
    }


    @Override
    public void onLikeClick(int position) {
        Feed data_position = data.get(position);
        // The count is updated locally before the presenter call, so the screen changes at once.
        // Votes never go below 0: voted with 3 gives 2; not voted with 0 gives 1.
        if (data_position.getVoted()) {
            data_position.setVotes(data_position.getVotes() > 0 ? data_position.getVotes() - 1 : 0);
        } else {
            data_position.setVotes(data_position.getVotes() > 0 ? data_position.getVotes() + 1 : 1);
        }
        data_position.setVoted(!data_position.getVoted());
        data.set(position, data_position);
        feedAdapter.notifyItemChanged(position);
        feedFragmentPresenter.postLikeForFeed(data_position);
    }

    @Override
    public void onCommentClick(int position) {
        BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"COMMUNITY_COMMENT_ICON_CLICKED");
        Feed data_position = data.get(position);
        data_position.setAnswerCount(data_position.getAnswerCount());
        data.set(position, data_position);
        feedAdapter.notifyItemChanged(position);
        // Opens the post dialog in comment mode for the tapped feed.
        loadPostFragment(true,data_position);
    }

    @Override
    public void onTagClick(String id) {
        Fragment fragment_Search = new SearchFragment();
        Bundle bundle = new Bundle();
        // The tag id serves as both the search term and the screen title.
        bundle.putString("feed_search", id);
        bundle.putString("feed_search_title", id);
        fragment_Search.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, fragment_Search);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onLoadMoreClick(int position) {
        // The flag is set, and updateRecylerView clears it when the result arrives. The load uses
        // the fragment's page position, not the clicked item's.
        isLoadMore = true;
        feedFragmentPresenter.loadWithPosition(this.position);
    }

    @Override
    public void onShareClick(Feed data_position) {
        BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"COMMUNITY_ITEMS_SHARE_CLICKED");
        try {
            // Builds a plain text share of the feed subject, a recommendation line and the store
            // link; any exception is caught and nothing else happens.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "G1");
            String shareMessage = "";
            shareMessage = data_position.getSubject()+"\n";
            shareMessage = shareMessage + "Let me recommend you this application" + "\n\n";
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.torbedex.activity" + " \n\n";
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            getActivity().startActivity(Intent.createChooser(sendIntent, "choose one"));
        } catch (Exception e) {
        }
    }

    @Override
    public void updateRecylerView(List<Feed> feeds) {

        Log.d(TAG, "got Feed Data from server"+feeds.size());
        // A load-more result is appended, and updateBookMArks then re-sorts the whole list, so new
        // items take their place by id rather than at the end.
        if (isLoadMore) {
            Log.d(TAG, "got Feed Data from server IF:::::");
            isLoadMore = !isLoadMore;
            updateDataForFeeds(feeds);
        } else {
            if (feeds != null && feeds.size() > 0) {
                Log.d(TAG, "got Feed Data from server fst else if");
                // A refresh whose feeds match the current list, contents (answers, votes)
                // included, is dropped here, and the list is left as it is. Any other refresh
                // clears the list and reloads it.
                if(new Gson().toJson(data).equals(new Gson().toJson(feeds))){
                    return;
                }else{
                    data.clear();
                    updateDataForFeeds(feeds);
                }
            } else {
                Log.d(TAG, "got Feed Data from server in else if");
                // The existing list is kept; only the empty-state text is shown.
                noData.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateDataForFeeds(List<Feed> feeds) {
        data.addAll(feeds);
        updateBookMArks();
    }

    /**
     * Marks every feed against stored bookmarks between show and hide of the progress bar. Sorting
     * and notifying wait until the adapter exists, that is, after onCreateView.
     */
    private void updateBookMArks() {
        if (data == null) {
            return;
        }
        showProgressBar();
        for (int i = 0; i < data.size(); i++) {
            Feed feed = data.get(i);
            feed = checkBookMark(feed);
            data.set(i, feed);
        }
        hideProgressBar();
        if (feedAdapter != null) {
            Collections.sort(data, new Comparator<Feed>() {
                public int compare(Feed o1, Feed o2) {
                    return Double.compare(o2.getId(), o1.getId());
                }
            });
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-reads bookmarks on each call and compares ids with ==. For id 5 and bookmarks [2, 5], the
     * first entry sets false, then the match sets true and returns. No match leaves it false.
     */
    private Feed checkBookMark(Feed feed) {
        bookmarksList = CommunityUtil.getBookMarks(getActivity());
        if (feed != null && bookmarksList != null) {
            for (int i = 0; i < bookmarksList.size(); i++) {
                Feed feed1 = (Feed) bookmarksList.get(i);
                if (feed.getId() == feed1.getId()) {
                    feed.setSelected(true);
                    return feed;
                } else {
                    feed.setSelected(false);
                }
            }
        }
        feed.setSelected(false);
        return feed;
    }


    @Override
    public void showProgressBar() {
        // Shows only while isLoading is still true, so after a page resume the bar stays hidden.
        if (null != progress_bar_Feeds && isLoading) {
            progress_bar_Feeds.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgressBar() {
        if (null != progress_bar_Feeds) {
            progress_bar_Feeds.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResumeFragment() {
        // Handler posts on the current thread's looper; 2000 ms later the page reloads by its
        // position and re-marks bookmarks on the current list from stored preferences.
        isLoading = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (feedFragmentPresenter != null) {
                    feedFragmentPresenter.loadWithPosition(position);
                }
                updateBookMArks();
            }
        }, 2000);


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Shows the empty-state text by this page's data alone; the selected page index is not
        // consulted.
        if (data == null || data.size() == 0) {
            noData.setVisibility(View.VISIBLE);
        } else {
            noData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void fetchRemoteInfoHelp() {
        Log.d("In","fetchRemoteInfoHelp");
        // fetch(0) requests values with no cache age limit. On success the values are activated.
        // Either way the banner is read straight away from the active value or from
        // remote_config_defaults, after a successful fetch has been activated.
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("fetch", "fetch:successful");
                    mFirebaseRemoteConfig.activateFetched();
                }
                // Read after the possible activation, so it holds the fetched value on success and
                // the active or default value otherwise.
                String newsfeed_whats_new = mFirebaseRemoteConfig.getString("newsfeed_whats_new");
                Log.e("newsfeed_whats_new", newsfeed_whats_new);
                // An empty value leaves the banner as it was. Literal backslash-n pairs in the
                // value become real line breaks.
                if (!TextUtils.isEmpty(newsfeed_whats_new) && newsfeed_whats_new.length() > 0) {
                    whatsnew_ll.setVisibility(View.VISIBLE);
                    whatsnew_tv.setText(newsfeed_whats_new.replace("\\n", "\n"));
                }
            }
        });
    }

}
