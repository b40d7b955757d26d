package com.torbedex.community.activity.presenter;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.torbedex.activity.R;
import com.torbedex.community.activity.model.Feed;
import com.torbedex.community.activity.model.LibraryMetaInfoVO;
import com.torbedex.community.activity.utils.ApiCallBack;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Searches the feeds and the library for a text. A search text given to the constructor (a typed
 * search or a tag) is searched at once; prepared parameters (a spoken search) come through
 * searchWithTextFromServer and LoadMetaInfoFromServer.
 */
public class SearchFragmentPresenter implements ApiCallBack {

    private static final String TAG = "SearchFragmentPresenter";
    private static final int SEARCH_REQUEST_CODE = 401;
    private static final int META_REQUEST_CODE = 402;

    public interface SearchView {
        void updateRecylerView(List<Feed> feeds, String errorMessage);

        void updateMetaRecylerView(List<LibraryMetaInfoVO> libraryMetaInfoVOS, String errorMessage);

        void showProgressBar();

        void hideProgressBar();
    }

    private SearchView searchView;
    private Context context;

    public SearchFragmentPresenter(SearchView searchView, Context context, String searchString) {
        this.searchView = searchView;
        this.context = context;
        if (searchString != null && !searchString.isEmpty()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("searchText", searchString);
            searchWithTextFromServer(params);
            LoadMetaInfoFromServer(params);
        }
    }

    public void searchWithTextFromServer(HashMap<String, String> params) {
        if (!AppUtil.isOnline(context)) {
            searchView.updateRecylerView(null, context.getString(R.string.network_error));
            return;
        }
        searchView.showProgressBar();
        AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(context,
                "https://www.patient-app.example/rest/feed/search", Request.Method.POST, this, SEARCH_REQUEST_CODE, params));
    }

    public void LoadMetaInfoFromServer(HashMap<String, String> params) {
        if (!AppUtil.isOnline(context)) {
            return;
        }
        AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(context,
                "https://www.patient-app.example/rest/library/search", Request.Method.POST, this, META_REQUEST_CODE, params));
    }

    @Override
    public void onSuccessResponse(String response, int requestCode) {
        Gson gson = new Gson();
        if (requestCode == SEARCH_REQUEST_CODE) {
            searchView.hideProgressBar();
            List<Feed> feeds = new ArrayList<>();
            try {
                Feed[] list = gson.fromJson(response, Feed[].class);
                if (list != null) {
                    feeds.addAll(Arrays.asList(list));
                }
            } catch (Exception e) {
                Log.e(TAG, "Search result not read: " + e.getMessage());
            }
            searchView.updateRecylerView(feeds, feeds.isEmpty() ? context.getString(R.string.search_no_results) : null);
        } else if (requestCode == META_REQUEST_CODE) {
            List<LibraryMetaInfoVO> metaInfoVOS = new ArrayList<>();
            try {
                LibraryMetaInfoVO[] list = gson.fromJson(response, LibraryMetaInfoVO[].class);
                if (list != null) {
                    metaInfoVOS.addAll(Arrays.asList(list));
                }
            } catch (Exception e) {
                Log.e(TAG, "Library result not read: " + e.getMessage());
            }
            searchView.updateMetaRecylerView(metaInfoVOS, null);
        }
    }

    @Override
    public void onFailureResponse(VolleyError error, int requestCode) {
        if (requestCode == SEARCH_REQUEST_CODE) {
            searchView.hideProgressBar();
            searchView.updateRecylerView(null, context.getString(R.string.text_something_went_wrong));
        } else {
            searchView.updateMetaRecylerView(null, null);
        }
    }
}
