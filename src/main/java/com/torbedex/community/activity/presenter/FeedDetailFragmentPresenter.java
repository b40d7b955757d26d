package com.torbedex.community.activity.presenter;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.torbedex.community.activity.model.Feed;
import com.torbedex.community.activity.utils.ApiCallBack;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;

import java.util.Arrays;
import java.util.List;

/**
 * Loads the answers of one feed as soon as it is made, and posts likes on the feed.
 */
public class FeedDetailFragmentPresenter implements ApiCallBack {

    private static final String TAG = "FeedDetailFragmentPresenter";
    private static final int COMMENTS_REQUEST_CODE = 201;
    private static final int LIKE_REQUEST_CODE = 202;

    public interface FeedDetailView {
        void updateRecylerView(List<Feed> feeds);

        void updateLikeView(Feed feed);

        void showProgressBar();

        void hideProgressBar();
    }

    private FeedDetailView feedDetailView;
    private Context context;
    private Feed likedFeed;

    public FeedDetailFragmentPresenter(FeedDetailView feedDetailView, Context context, Feed feed) {
        this.feedDetailView = feedDetailView;
        this.context = context;
        if (feed != null && AppUtil.isOnline(context)) {
            feedDetailView.showProgressBar();
            String url = "https://www.patient-app.example/rest/feed/comments?parentId=" + feed.getId();
            AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(context, url, Request.Method.GET, this, COMMENTS_REQUEST_CODE, null));
        }
    }

    /**
     * The view has already changed the vote on the feed; it is shown again once the server has it.
     */
    public void postLikeForFeed(Feed feed) {
        likedFeed = feed;
        String url = "https://www.patient-app.example/" + WebServiceUrls.LIKE_FEED_URL + feed.getId();
        AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(context, url, Request.Method.GET, this, LIKE_REQUEST_CODE, null));
    }

    @Override
    public void onSuccessResponse(String response, int requestCode) {
        if (requestCode == LIKE_REQUEST_CODE) {
            feedDetailView.updateLikeView(likedFeed);
            return;
        }
        feedDetailView.hideProgressBar();
        try {
            Feed[] comments = new Gson().fromJson(response, Feed[].class);
            if (comments != null) {
                feedDetailView.updateRecylerView(Arrays.asList(comments));
            }
        } catch (Exception e) {
            Log.e(TAG, "Comments not read: " + e.getMessage());
        }
    }

    @Override
    public void onFailureResponse(VolleyError error, int requestCode) {
        Log.e(TAG, "Request " + requestCode + " failed: " + error);
        if (requestCode == COMMENTS_REQUEST_CODE) {
            feedDetailView.hideProgressBar();
        }
    }
}
