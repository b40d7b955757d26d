/*
 * Runs a community screen with two swipeable tabs of FeedFragment pages and lets the user search
 * by typing or by speech. Typed queries go straight to a SearchFragment. Spoken queries first go
 * to CommunityFragmentPresenter, which is called with the recognised phrases and an English
 * target, and reaches this fragment back through onSearchResults and the progress-bar methods of
 * its SearchView interface. The presenter is created in loadViews from onCreateView, so the mic
 * button and speech results rely on onCreateView having run. Search results replace the activity's
 * fragmentContainer and are added to the back stack, so the back button here can pop them.
 */
package com.torbedex.community.activity.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.material.tabs.TabLayout;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.community.activity.adapter.CummunityAdapter;
import com.torbedex.community.activity.presenter.CommunityFragmentPresenter;
import com.torbedex.fragments.BaseFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CommunityFragment extends BaseFragment implements ViewPager.OnPageChangeListener, CommunityFragmentPresenter.SearchView {

    /**
     * Links the speech request started in promptSpeechInput to its branch in onActivityResult.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 201;
    private static String TAG = CommunityFragment.class.getSimpleName();
    ProgressBar progress_bar_Feeds;
    CommunityFragmentPresenter communityFragmentPresenter;
    TextView location_tv_head;
    AutoCompleteTextView search_text;
    ImageView search_with_mic;
    CummunityAdapter adapter;
    TextView view_language;

    /**
     * onPageSelected casts every pager page to this interface, so each page the adapter returns
     * must implement it or a ClassCastException is thrown on swipe.
     */
    public interface FragmentLifecycle {
        public void onResumeFragment();
    }


    /**
     * Pops the last transaction from the activity's back stack. With an empty stack nothing is
     * popped and a toast is shown instead.
     */
    private void goBackToHomeFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            Toast.makeText(getContext(),getString(R.string.toast_no_back),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the layout, binds the views and wires the click handlers. loadViews runs before the
     * mic handler can fire, so communityFragmentPresenter is set by the time promptSpeechInput
     * reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);
        view_language = view.findViewById(R.id.view_language);
        search_with_mic = (ImageView) view.findViewById(R.id.search_with_mic);
        location_tv_head = (TextView) view.findViewById(R.id.location_tv_head);
        search_text = (AutoCompleteTextView) view.findViewById(R.id.search_text);
        progress_bar_Feeds = (ProgressBar) view.findViewById(R.id.progress_bar_Feeds);
        View back = view.findViewById(R.id.comment_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackToHomeFragment();
            }
        });
        loadViews(view);
        search_with_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"COMMUNITY_MIKE_CLICKED");
                promptSpeechInput();
            }
        });
        View search_image_button = view.findViewById(R.id.search_image_button);
        search_image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"COMMUNITY_SEARCH_CLICKED");
                searchWithText(search_text.getText().toString() + "");
            }
        });
        view_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"COMMUNITY_LANGUAGE_CHANGE_CLICKED");
                Intent i = new Intent(getActivity(), G1DashBoardActivity.class);
                AppUtil.listLanguagesPopup(getActivity(), i, getActivity());
                CommonUtils.getSP(getActivity()).edit().putBoolean("from_community_lang",true).apply();
            }
        });
        return view;
    }

    /**
     * The language may have changed through the popup while this screen was away, so the language
     * icon is refreshed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtil.setCurrentLanguageIcon(getActivity(), view_language);
    }

    /**
     * A non-empty query is sent as raw text with a null "feed_fata_list", unlike onSearchResults,
     * which sends a map and a null query. An empty string takes the else branch and only focuses
     * the field.
     */
    private void searchWithText(String text) {
        if (text != null && !text.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("feed_fata_list", null);
            bundle.putString("feed_search", text);
            bundle.putString("feed_search_title", text);
            loadSearchFragment(bundle);
        } else {
            // No query yet: focus the search field and bring up the keyboard
            search_text.setFocusable(true);
            search_text.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(search_text, 0);
        }

    }

    /**
     * Sets up the pager, links the tabs and registers this fragment as page listener. The feed
     * event is logged here because the initial page of a ViewPager does not trigger
     * onPageSelected. The presenter is created last.
     */
    private void loadViews(View rootView) {
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.result_tabs);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"COMMUNITY_FEED_ACCESSED");
        communityFragmentPresenter = new CommunityFragmentPresenter(getActivity(), this);
    }

    /**
     * Pages use the child fragment manager so they belong to this fragment. Tab index 0 receives
     * position 1 and tab index 1 receives position 2.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new CummunityAdapter(getChildFragmentManager());
        adapter.addFragment(getFeedFragment(1), getString(R.string.label_feed));
        adapter.addFragment(getFeedFragment(2), getString(R.string.label_myqtns));
        viewPager.setAdapter(adapter);
    }

    /**
     * Each page learns which list it shows only from the "position" argument set here.
     */
    private FeedFragment getFeedFragment(int pos) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires many times during a single swipe, so this log line is very frequent.
        Log.i(TAG, "Position--" + position + "--posOfset---" + positionOffset + "--posoffpix---" + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        sendEvents(position);
        FragmentLifecycle fragmentToShow = (FragmentLifecycle)adapter.getItem(position);
        fragmentToShow.onResumeFragment();

    }

    /**
     * Maps the selected tab index to one analytics event name. Any index without a case logs
     * nothing.
     */
    private void sendEvents(int tabPosition) {
        switch (tabPosition) {
            case 0: {
                Log.d("COMMUNITY_FEED_ACCESSED","COMMUNITY_FEED_ACCESSED");
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"COMMUNITY_FEED_ACCESSED");
            }
            break;
            case 1: {
                Log.d("COMMUNITY_MY_QUESTIONS_ACCESSED","COMMUNITY_MY_QUESTIONS_ACCESSED");
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"COMMUNITY_MY_QUESTIONS_ACCESSED");
            }
            break;
            case 2: {
                Log.d("COMMUNITY_LIBRARY_FEED_ACCESSED","COMMUNITY_LIBRARY_FEED_ACCESSED");
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"COMMUNITY_LIBRARY_FEED_ACCESSED");
            }
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds a free-form speech request whose language tag is the presenter's Locale for the
     * stored language (default "en") plus "-IN". For example, a Locale whose toString is "hi"
     * gives "hi-IN". If no activity handles the request, a toast is shown instead.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        SharedPreferences locale_pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String lang = locale_pref.getString("Locale.Helper.Selected.Language", "en");
        Locale l2 = communityFragmentPresenter.getAppLanguage(lang);
        String lang_code = l2 + "-IN";
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lang_code);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles only the speech request code. Cancelled results, a null intent and a null or empty
     * result list are all ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == Activity.RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null && result.size() > 0) {
                        // Only the best match is shown in the field, but the whole list goes to
                        // the presenter.
                        String text = result.get(0);
                        search_text.setText(text);
                        SharedPreferences locale_pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        String lang = locale_pref.getString("Locale.Helper.Selected.Language", "en");
                        Locale l2 = communityFragmentPresenter.getAppLanguage(lang);
                        // Derived the same way as in promptSpeechInput, so the source language of
                        // the conversion matches the language the recogniser was asked for.
                        String from_lang_code = l2 + "-IN";
                        // Converts the recognised phrases to English. Results come back through
                        // onSearchResults.
                        communityFragmentPresenter.convertAnyLanguageToEnglish(result,"en",from_lang_code);

                    }
                }
                break;
            }

        }
    }


    /**
     * Presenter callback. The title comes from the search field, which holds the first speech
     * result set in onActivityResult, while "feed_search" is null because the results are already
     * in the map.
     */
    @Override
    public void onSearchResults(HashMap<String, String> queryResult) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("feed_fata_list", queryResult);
        bundle.putString("feed_search", null);
        bundle.putString("feed_search_title", search_text.getText().toString());
        loadSearchFragment(bundle);
    }

    /**
     * Replaces the activity's container and adds the change to the back stack, so
     * goBackToHomeFragment can return to this screen. If getActivity() is null, the
     * NullPointerException is caught and printed and nothing is shown.
     */
    private void loadSearchFragment(Bundle args) {
        if (args != null) {
            try {
                Fragment fragment = new SearchFragment();
                fragment.setArguments(args);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragmentContainer, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }

        }

    }

    /**
     * Called through the SearchView interface to show the feed progress bar.
     */
    @Override
    public void showProgressBar() {
        progress_bar_Feeds.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the bar also gives up its layout space.
     */
    @Override
    public void hideProgressBar() {
        progress_bar_Feeds.setVisibility(View.GONE);
    }
}
