/*
 * Shows the results of a community search: matching feed items in a vertical list and library
 * meta-info entries in a horizontal strip. The arguments supply the search string, an optional
 * title and a serialized parameter map; when the map is present, onCreateView asks
 * SearchFragmentPresenter for both lists. The presenter answers through updateRecylerView and
 * updateMetaRecylerView, which append to lists created lazily by getListData and
 * getMetaInfoVOList. Item callbacks open a full-screen image dialog, a PostQuestionFragment
 * dialog, or a FeedDetailFragment that replaces the container and is put on the back stack.
 */
package com.torbedex.community.activity.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.torbedex.community.activity.adapter.CommentAdapter;
import com.torbedex.community.activity.adapter.MetaInfoAdapter;
import com.torbedex.community.activity.model.Feed;
import com.torbedex.community.activity.model.LibraryMetaInfoVO;
import com.torbedex.community.activity.presenter.SearchFragmentPresenter;
import com.torbedex.fragments.BaseFragment;
import com.torbedex.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class SearchFragment extends BaseFragment implements SearchFragmentPresenter.SearchView, MetaInfoAdapter.ItemClickListner, CommentAdapter.itemClickListner {
    /**
     * Taken from "feed_search"; a missing value becomes an empty string before it reaches the
     * presenter.
     */
    String SearchString;
    RecyclerView searchRecylerView;
    ProgressBar progress_bar_Feeds;
    TextView page_title_tv;
    /**
     * Stays hidden until the meta callback returns a non-empty list, and its layout manager is set
     * there.
     */
    RecyclerView searchRecylerView_meta;


    public SearchFragment() {

    }

    SearchFragmentPresenter searchFragmentPresenter;
    List<Feed> data;
    ImageView comment_back;
    List<LibraryMetaInfoVO> metaInfoVOList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        searchRecylerView = (RecyclerView) view.findViewById(R.id.searchRecylerView);
        searchRecylerView_meta = (RecyclerView) view.findViewById(R.id.searchRecylerView_meta);
        page_title_tv = (TextView) view.findViewById(R.id.page_title_tv);
        progress_bar_Feeds = (ProgressBar) view.findViewById(R.id.progress_bar_Feeds);
        comment_back = (ImageView) view.findViewById(R.id.comment_back);
        searchRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        SearchString = getArguments().getString("feed_search", null);
        if (SearchString == null) {
            SearchString = "";
        } else {
            page_title_tv.setText(SearchString);
        }
        // This runs after the search string is set, so a non-empty title replaces it, giving the
        // search_results_for text, a space, and then the title.
        String title = getArguments().getString("feed_search_title");
        if (title != null && !title.isEmpty()) {
            page_title_tv.setText(getResources().getText(R.string.search_results_for) + " " + title);
        }
        // The view is made again on a return from the back stack, and the search runs again.
        data = null;
        metaInfoVOList = null;
        searchFragmentPresenter = new SearchFragmentPresenter(this, getActivity(), SearchString);
        // Without this map no request is made, and both lists stay empty.
        HashMap<String, String> searchParams = (HashMap<String, String>) getArguments().getSerializable("feed_fata_list");
        if (searchParams != null) {
            searchFragmentPresenter.searchWithTextFromServer(searchParams);
            searchFragmentPresenter.LoadMetaInfoFromServer(searchParams);
        }
        comment_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackToPrevoiusScreen();
            }
        });
        return view;
    }

    /**
     * Pops one back stack entry when there is one; otherwise it only shows a toast and stays on
     * screen.
     */
    private void goBackToPrevoiusScreen() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            Toast.makeText(getContext(), getString(R.string.toast_no_back), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void updateRecylerView(List<Feed> feeds, String errorMessage) {
        // Results are appended to the existing list and a new adapter is set on each call, so
        // repeated callbacks add up; the error toast appears only when no feeds came back and the
        // message is non-empty.
        if (feeds != null && feeds.size() > 0) {
            final List<Feed> data = getListData();
            data.addAll(feeds);
            searchRecylerView.setAdapter(new CommentAdapter(getActivity(), data, true, this));
        } else if (errorMessage != null && errorMessage.length() > 0 && !TextUtils.isEmpty(errorMessage)) {
            try {
                AppUtil.showToastShort(getActivity(), errorMessage);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateMetaRecylerView(List<LibraryMetaInfoVO> libraryMetaInfoVOS, String errorMessage) {
        // An empty or null result hides the strip; otherwise the items are appended and a
        // horizontal adapter is set.
        if (libraryMetaInfoVOS != null && libraryMetaInfoVOS.size() > 0) {
            final List<LibraryMetaInfoVO> metaList = getMetaInfoVOList();
            metaList.addAll(libraryMetaInfoVOS);
            searchRecylerView_meta.setVisibility(View.VISIBLE);
            searchRecylerView_meta.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            searchRecylerView_meta.setAdapter(new MetaInfoAdapter(getActivity(), metaList, true, this, null));
        } else {
            searchRecylerView_meta.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the list on first use, so callers always get a non-null list, including after
     * onCreateView resets the field to null.
     */
    private List<LibraryMetaInfoVO> getMetaInfoVOList() {
        if (metaInfoVOList == null) {
            metaInfoVOList = new ArrayList<>();
        }
        return metaInfoVOList;
    }

    private List<Feed> getListData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    @Override
    public void showProgressBar() {
        progress_bar_Feeds.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progress_bar_Feeds.setVisibility(View.GONE);
    }

    /**
     * Guards against positions outside the current list before opening the image.
     */
    @Override
    public void imageClick(int position) {
        final List<LibraryMetaInfoVO> metaList = getMetaInfoVOList();
        if (metaList != null && position < metaList.size()) {
            LibraryMetaInfoVO libraryMetaInfoVO = metaList.get(position);
            if (libraryMetaInfoVO != null) {
                loadFragmentDetails(libraryMetaInfoVO.getUrl());
            }
        }
    }

    /**
     * The URL travels under "FullScreenImageFrommeta"; show adds the dialog to the passed
     * transaction and commits it.
     */
    private void loadFragmentDetails(String url) {
        FullScreenImageFragment fullScreenImageFragment = new FullScreenImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FullScreenImageFrommeta", url);
        fullScreenImageFragment.setArguments(bundle);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fullScreenImageFragment.show(ft, "fullscreenImage");
    }

    /**
     * The argument keys match the ones PostQuestionFragment reads for its feed and its mode.
     */
    private void loadPostFragment(boolean isComment, Feed feed) {
        PostQuestionFragment postQuestionFragment = new PostQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("feed_fata", feed);
        bundle.putBoolean("is_post_comment", isComment);
        postQuestionFragment.setArguments(bundle);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        postQuestionFragment.show(ft, "Post_question");

    }

    /**
     * Passing false opens the dialog as a new-question form.
     */
    @Override
    public void askQuestionClick(int position) {
        Feed feed = data.get(position);
        if (feed != null) {
            loadPostFragment(false, feed);
        }
    }

    /**
     * The detail screen replaces fragmentContainer and is added to the back stack, so going back
     * returns to this search screen.
     */
    @Override
    public void onClickResult(int position) {
        List<Feed> data1 = getListData();
        if (data1 != null && data1.size() > position) {
            Feed feed = data1.get(position);
            Fragment fragment = new FeedDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("feed_fata", feed);
            fragment.setArguments(bundle);
            FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
            t.replace(R.id.fragmentContainer, fragment);
            t.addToBackStack(null);
            t.commit();
        }
    }
}
