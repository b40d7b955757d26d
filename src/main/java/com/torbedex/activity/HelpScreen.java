/*
 * Shows an auto-scrolling, looping pager of intro slides with a page indicator, and a button that
 * leaves for registration. onCreate sets up Remote Config and then fills the pager in one of two
 * ways. If the device is offline, it uses the three bundled video slides right away. If online, it
 * fills the pager only once the fetch completes: it copies several feature flags into shared
 * preferences, builds image slides (campaign matches first), and may append the bundled slides.
 * setPageCount then links the indicator to the pager and logs slide views to analytics, while
 * onResume and onPause start and stop auto-scroll.
 */
package com.torbedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.torbedex.VO.HelpScreenVO;
import com.torbedex.adapters.HelpScreenAdapter;
import com.torbedex.services.StickyNotificationForeGroundService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.rd.PageIndicatorView;

import java.io.File;
import java.util.ArrayList;

public class HelpScreen extends BaseActivity {
    LoopingViewPager viewPager;
    /**
     * Replaced each time a slide list is built; the click listener made in setPageCount reads its
     * isInfinite flag.
     */
    HelpScreenAdapter adapter;
    PageIndicatorView indicatorView;
    Button register_btn;

    /**
     * Set up in onCreate before fetchRemoteInfoHelp uses it, so the fetch callback always has
     * settings and defaults in place.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpscreen);

        register_btn = findViewById(R.id.register_btn);
        viewPager = (LoopingViewPager) findViewById(R.id.viewpager);
        indicatorView = findViewById(R.id.indicator);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The builder is given no options, so the default Remote Config settings apply.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Registering XML defaults means getString and getLong in the fetch callback still return
        // values when the fetch fails or nothing was ever activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // finish() is called before startActivity, so the help screen is not kept in the back
        // stack behind registration.
        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(HelpScreen.this, "HELP_SCREEN_GET_STARTED_CLICKED");
                HelpScreen.this.finish();
                startActivity(new Intent(HelpScreen.this, RegistrationActivity.class));
            }
        });

        // Online, the adapter is set only later, inside the fetch callback, so the pager has no
        // adapter until the fetch completes. Offline, the bundled slides are shown at once.
        if (AppUtil.isOnline(this)) {
            Log.e("HelpScreen - ", "@@@@@@--" + "111");
            fetchRemoteInfoHelp();
        } else {
            Log.e("HelpScreen - ", "@@@@@@--" + "222");
            // createDummyItems builds a new list on each call; the adapter and setPageCount each
            // get their own list with the same content and order.
            adapter = new HelpScreenAdapter(HelpScreen.this, createDummyItems(), true);

            viewPager.setAdapter(adapter);

            setPageCount(createDummyItems(), "help_videos.png");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewPager.resumeAutoScroll();
        // Only when login details pass the check is the sticky foreground service started with the
        // complete-registration action. Any exception from startService is caught and printed, so
        // resuming still goes on.
        if (AppUtil.checkLoginDetails(this)) {
            try {
                Intent notifyIntent = new Intent(this, StickyNotificationForeGroundService.class);
                notifyIntent.setAction("com.torbedex.activity.stickyforegroundservice.action.completeregistration");
                startService(notifyIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onPause() {
        // Auto-scroll is paused before super.onPause so slides stop advancing while the screen is
        // hidden; onResume restarts it.
        viewPager.pauseAutoScroll();
        super.onPause();
    }

    /**
     * Builds three bundled slides, each with an empty image path, a raw video resource, a title
     * and a description. The fetch callback appends the same three inline when info_slide_version
     * is 4.
     */
    private ArrayList<HelpScreenVO> createDummyItems() {
        ArrayList<HelpScreenVO> dummy_list = new ArrayList<>();
        dummy_list.add(new HelpScreenVO("", R.raw.g1_login_video1, "Learn to Save a family member or friend in emergency", "Learn the Dos and Don'ts to save a life in every emergency scenario in simple steps"));
        dummy_list.add(new HelpScreenVO("", R.raw.g1_login_video2, "Single Repository of all Emergency Videos", "Get to know how to manage emergencies like snake bite, heart attack, choking, bleeding etc"));
        dummy_list.add(new HelpScreenVO("", R.raw.g1_login_video3, "Get help faster in Emergency", "\nNotify your location to 108/Ambulance\nNotify  your location to Hospital\nNotify your Friends and Family\nNotify your location to First Responders"));
        return dummy_list;
    }

    /**
     * Passes a cache expiration of zero, and binds the listener to this activity, so the callback
     * runs on the main thread and is dropped if the activity stops first.
     */
    private void fetchRemoteInfoHelp() {
        Log.d("In", "fetchRemoteInfoHelp");
        long cacheExpiration = 0;
        //Set expiry to zero so it fetches the latest config from server instead of caches
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Values are activated only on success. On failure, every read below still
                        // runs and returns the previously activated values or the XML defaults.
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:" + "successful");
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        // Each flag is written as a string under the key it was read from, with a
                        // separate asynchronous apply per key.
                        String db_nutrition_visibility = mFirebaseRemoteConfig.getString("db_nutrition_visibility");
                        CommonUtils.getSP(HelpScreen.this).edit().putString("db_nutrition_visibility", db_nutrition_visibility).apply();

                        String db_torleza_visibility = mFirebaseRemoteConfig.getString("db_torleza_visibility");
                        CommonUtils.getSP(HelpScreen.this).edit().putString("db_torleza_visibility", db_torleza_visibility).apply();

                        String db_challenges_visibility = mFirebaseRemoteConfig.getString("db_challenges_visibility");
                        CommonUtils.getSP(HelpScreen.this).edit().putString("db_challenges_visibility", db_challenges_visibility).apply();

                        String db_teleconsult_visibility = mFirebaseRemoteConfig.getString("db_tele_consult_visibility");
                        CommonUtils.getSP(HelpScreen.this).edit().putString("db_tele_consult_visibility", db_teleconsult_visibility).apply();

                        String db_vitals_visibility = mFirebaseRemoteConfig.getString("db_vitals_visibility");
                        CommonUtils.getSP(HelpScreen.this).edit().putString("db_vitals_visibility", db_vitals_visibility).apply();

                        String first_aid_videos_tile_type = mFirebaseRemoteConfig.getString("first_aid_videos_tile_type");
                        CommonUtils.getSP(HelpScreen.this).edit().putString("first_aid_videos_tile_type", first_aid_videos_tile_type).apply();

                        // Only a value of exactly 4 appends the bundled video slides after the
                        // image slides.
                        long info_slide_version = mFirebaseRemoteConfig.getLong("info_slide_version");

                        // Up to six remote image paths; empty ones are skipped below, keeping slot
                        // order.
                        String splash_image_1 = mFirebaseRemoteConfig.getString("splash_screen_image_1");
                        String splash_image_2 = mFirebaseRemoteConfig.getString("splash_screen_image_2");
                        String splash_image_3 = mFirebaseRemoteConfig.getString("splash_screen_image_3");
                        String splash_image_4 = mFirebaseRemoteConfig.getString("splash_screen_image_4");
                        String splash_image_5 = mFirebaseRemoteConfig.getString("splash_screen_image_5");
                        String splash_image_6 = mFirebaseRemoteConfig.getString("splash_screen_image_6");

                        String campaign_name_search_param = mFirebaseRemoteConfig.getString("campaign_name_search_param");

                        Log.d("info_slide_version", String.valueOf(info_slide_version));

                        ArrayList<HelpScreenVO> dummy_list = new ArrayList<>();

                        ArrayList<String> dummy_list_other = new ArrayList<>();

                        if (!TextUtils.isEmpty(splash_image_1)) {
                            dummy_list_other.add(splash_image_1);
                        }
                        if (!TextUtils.isEmpty(splash_image_2)) {
                            dummy_list_other.add(splash_image_2);
                        }
                        if (!TextUtils.isEmpty(splash_image_3)) {
                            dummy_list_other.add(splash_image_3);
                        }
                        if (!TextUtils.isEmpty(splash_image_4)) {
                            dummy_list_other.add(splash_image_4);
                        }
                        if (!TextUtils.isEmpty(splash_image_5)) {
                            dummy_list_other.add(splash_image_5);
                        }
                        if (!TextUtils.isEmpty(splash_image_6)) {
                            dummy_list_other.add(splash_image_6);
                        }

                        Log.e("dummy_list - ", "@@@@@@--" + "A - " + dummy_list_other.size());
                        // Falls back to "default" when no campaign is stored. The campaign is
                        // logged as part of the event name itself.
                        String utm_campaign = CommonUtils.getSP(HelpScreen.this).getString("utm_campaign", "default");
                        BaseLogAnalyticsEvents.createCustomEvent(HelpScreen.this, "utm_campaign_check_text" + "-" + utm_campaign);
                        // The parameter is split on commas without trimming, so "diwali, cricket"
                        // yields "diwali" and " cricket" with a leading space. An empty segment,
                        // as from ",cricket", is contained in every string, so it matches every
                        // remaining image.
                        String search_params[] = {};
                        if (campaign_name_search_param != null && campaign_name_search_param.length() > 0) {
                            if (campaign_name_search_param.toLowerCase().contains(",")) {
                                search_params = campaign_name_search_param.split(",");
                            } else {
                                search_params = new String[]{campaign_name_search_param};
                            }
                        }
                        Log.e("search_params - ", "@@@@@@--" + "B - " + search_params.length);

                        ArrayList<String> sorted_images = new ArrayList<>();

                        // Move images matching the current campaign to the front
                        if (search_params.length > 0) {
                            // An image moves to the front only if both its path and the stored
                            // campaign contain the same parameter, ignoring case. Parameters are
                            // tried in order, so earlier parameters put their images first. The
                            // j-- offsets the removal so the next image is not skipped. Example:
                            // params [diwali, cricket], campaign "summer_cricket", images
                            // [a_diwali.png, b_cricket.png, c.png]: only b_cricket.png moves,
                            // giving [b_cricket.png, a_diwali.png, c.png] after the append below.
                            for (int i = 0; i < search_params.length; i++) {
                                for (int j = 0; j < dummy_list_other.size(); j++) {
                                    if (dummy_list_other.get(j).toLowerCase().contains(search_params[i].toLowerCase())) {
                                        if (utm_campaign.toLowerCase().contains(search_params[i].toLowerCase())) {
                                            sorted_images.add(dummy_list_other.get(j));
                                            dummy_list_other.remove(j);
                                            j--;
                                        }
                                    }
                                }
                            }
                        }
                        Log.e("sorted_images - ", "@@@@@@--" + "C - " + sorted_images.size());
                        sorted_images.addAll(dummy_list_other);
                        Log.e("sorted_images - ", "@@@@@@--" + "D - " + sorted_images.size());

                        if (sorted_images.size() > 0) {
                            for (String image_path : sorted_images) {
                                // Image slides carry resource 0 and empty text; the adapter is
                                // given the path alone.
                                dummy_list.add(new HelpScreenVO(image_path, 0, "", ""));
                            }
                        }
                        Log.e("helpScreenVOS - ", "@@@@@@--" + "E - " + dummy_list.size());
                        if (info_slide_version == 4) {
                            dummy_list.add(new HelpScreenVO("", R.raw.g1_login_video1, "Learn to Save a family member or friend in emergency", "Learn the Dos and Don'ts to save a life in every emergency scenario in simple steps"));
                            dummy_list.add(new HelpScreenVO("", R.raw.g1_login_video2, "Single Repository of all Emergency Videos", "Get to know how to manage emergencies like snake bite, heart attack, choking, bleeding etc"));
                            dummy_list.add(new HelpScreenVO("", R.raw.g1_login_video3, "Get help faster in Emergency", "\nNotify your location to 108/Ambulance\nNotify  your location to Hospital\nNotify your Friends and Family\nNotify your location to First Responders"));
                        }

                        Log.e("helpScreenVOS - ", "@@@@@@--" + "F - " + dummy_list.size());
                        // With version 4 and no images, the list holds only video slides, whose
                        // empty image path makes the logged name "". The fallback runs only when
                        // there are no images and the version is not 4.
                        if (dummy_list.size() > 0) {
                            Log.e("HelpScreen - ", "@@@@@@--" + "333");
                            adapter = new HelpScreenAdapter(HelpScreen.this, dummy_list, true);

                            viewPager.setAdapter(adapter);

                            setPageCount(dummy_list, getName(String.valueOf(dummy_list.get(0).getImage_path())));
                        } else {
                            Log.e("HelpScreen - ", "@@@@@@--" + "444");
                            adapter = new HelpScreenAdapter(HelpScreen.this, createDummyItems(), true);

                            viewPager.setAdapter(adapter);

                            setPageCount(createDummyItems(), "help_videos.png");
                        }

                    }
                });
    }

    /**
     * Logs slide 0 with the given name, then sets the indicator count from the pager. The list
     * passed in must be in the same order as the adapter's list, because page-change logging
     * indexes it by indicator position.
     */
    private void setPageCount(final ArrayList<HelpScreenVO> helpScreenVOS, String name) {

        Bundle bundle = new Bundle();
        bundle.putString("slide_number", String.valueOf(0));
        bundle.putString("slide_name", String.valueOf(name));
        BaseLogAnalyticsEvents.createCustomEventWithParams("INFO_SLIDE_NUMBER", bundle);

        indicatorView.setCount(viewPager.getIndicatorCount());

        viewPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
            @Override
            public void onIndicatorProgress(int selectingPosition, float progress) {
                indicatorView.setProgress(selectingPosition, progress);
            }

            @Override
            public void onIndicatorPageChange(int newIndicatorPosition) {
                Bundle bundle = new Bundle();
                bundle.putString("slide_number", String.valueOf(newIndicatorPosition));
                // newIndicatorPosition is used directly as an index into helpScreenVOS to name the
                // slide being shown.
                bundle.putString("slide_name", getName(String.valueOf(helpScreenVOS.get(newIndicatorPosition).getImage_path())));
                BaseLogAnalyticsEvents.createCustomEventWithParams("INFO_SLIDE_NUMBER", bundle);
            }
        });

        // Reads the button text as a 1-based page number: "2" selects item 2 with an infinite
        // adapter and item 1 otherwise. Non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        View.OnClickListener updateCurrentPagerListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button button = (Button) view;
                Integer nextPageNumber = Integer.valueOf(button.getText().toString());
                viewPager.setCurrentItem(adapter.isInfinite() ? nextPageNumber : nextPageNumber - 1);
            }
        };
    }

    /**
     * Returns "" for null or empty input. It first cuts everything from the last '?' (only when
     * that '?' is past index 0), then keeps the text after the last path separator. Example:
     * "img/help/slide1.png?v=2" becomes "img/help/slide1.png" and then "slide1.png"; a string with
     * no separator is returned whole.
     */
    public static String getName(String filename) {
        if (filename == null) {
            return "";
        }
        if (filename.length() == 0) {
            return "";
        }
        int q = filename.lastIndexOf('?');
        if (q > 0) {
            filename = filename.substring(0, q);
        }
        int index = filename.lastIndexOf(File.separatorChar);
        return index < 0 ? filename : filename.substring(index + 1);
    }
}
