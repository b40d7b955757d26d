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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the feeds of one community tab (position 1 all questions, 2 the user's own questions) and
 * posts likes. The first page is loaded as soon as the presenter is made.
 */
public class FeedFragmentPresenter implements ApiCallBack {

    private static final String TAG = "FeedFragmentPresenter";
    private static final int FEEDS_REQUEST_CODE = 101;
    private static final int LIKE_REQUEST_CODE = 102;
    private static final int MAX_FEEDS = 50;

    public interface FeedView {
        void updateRecylerView(List<Feed> feeds);

        void showProgressBar();

        void hideProgressBar();
    }

    private Context context;
    private FeedView feedView;
    private int position;

    public FeedFragmentPresenter(Context context, FeedView feedView, int position) {
        this.context = context;
        this.feedView = feedView;
        this.position = position;
        loadWithPosition(position);
    }

    public int getPosition() {
        return position;
    }

    public void loadWithPosition(int position) {
        this.position = position;
        if (!AppUtil.isOnline(context)) {
            return;
        }
        feedView.showProgressBar();
        String url = "https://www.patient-app.example/rest/feed/list?type=" + position
                + "&patientId=" + AppUtil.getCurrentSelectedPatientId(context) + "&offset=0&max=" + MAX_FEEDS;
        AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(context, url, Request.Method.GET, this, FEEDS_REQUEST_CODE, null));
    }

    /**
     * The view has already changed the vote on the feed; this only tells the server.
     */
    public void postLikeForFeed(Feed feed) {
        String url = "https://www.patient-app.example/" + WebServiceUrls.LIKE_FEED_URL + feed.getId();
        AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(context, url, Request.Method.GET, this, LIKE_REQUEST_CODE, null));
    }

    @Override
    public void onSuccessResponse(String response, int requestCode) {
        if (requestCode != FEEDS_REQUEST_CODE) {
            return;
        }
        feedView.hideProgressBar();
        List<Feed> feeds = new ArrayList<>();
        try {
            Feed[] list = new Gson().fromJson(response, Feed[].class);
            if (list != null) {
                feeds.addAll(Arrays.asList(list));
            }
        } catch (Exception e) {
            Log.e(TAG, "Feeds not read: " + e.getMessage());
        }
        feedView.updateRecylerView(feeds);
    }

    @Override
    public void onFailureResponse(VolleyError error, int requestCode) {
        Log.e(TAG, "Request " + requestCode + " failed: " + error);
        if (requestCode == FEEDS_REQUEST_CODE) {
            feedView.hideProgressBar();
        }
    }
}
