/*
 * Builds a base screen that subclasses set up by calling initiBase after their layout is set,
 * since it looks up its views by id. It wires the toolbar, sizes the pager frame to half the
 * screen height and loads Firebase Remote Config with in-app defaults, fetching only when online.
 * The fetch callback turns up to six image keys into a list of slides, gives it to a looping pager
 * adapter, and hands it to setPageCount. setPageCount links the page indicator and logs which
 * slide is shown. The fetch callback and setPageCount share viewPager, indicatorView and adapter.
 */
package com.zenrazo.activitys;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.asksira.loopingviewpager.LoopingViewPager;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.torbedex.VO.HelpScreenVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;
import com.rd.PageIndicatorView;
import com.zenrazo.Utils.Utils;
import com.zenrazo.adapters.ConfigViewPagerAdapter;

import java.io.File;
import java.util.ArrayList;

public class TeleHealthBaseActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView quoteTv;
    LoopingViewPager viewPager;
    PageIndicatorView indicatorView;
    ConfigViewPagerAdapter adapter;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private LinearLayout pagerFrameLay;


    /**
     * Must run after setContentView, and the layout must hold R.id.toolbar, because toolbar is
     * used without a null check; viewpager, indicator and pagerFrameLay may be missing, since
     * later code checks them for null.
     */
    public void initiBase() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        BaseLogAnalyticsEvents.createPageEvent(TeleHealthBaseActivity.this);
        viewPager = findViewById(R.id.viewpager);
        indicatorView = findViewById(R.id.indicator);
        pagerFrameLay = findViewById(R.id.pagerFrameLay);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        quoteTv = findViewById(R.id.quoteTv);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Sizes the pager from the full display height, so on a display 1920 pixels tall
        // pagerHeight is 1920 / 2 = 960 and the frame matches the parent's width.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        int pagerHeight = height / 2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pagerHeight);
        if (pagerFrameLay != null) {
            pagerFrameLay.setLayoutParams(lp);
        }

        // Defaults come from R.xml.remote_config_defaults, so getString in the callback falls back
        // to them when no fetched value has been activated.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Offline, no fetch is started, so the pager never gets an adapter and no slide event is
        // logged.
        if (AppUtil.isOnline(TeleHealthBaseActivity.this)) {
            com.torbedex.utils.Log.e("HelpScreen - ", "@@@@@@--111");
            fetchRemoteInfoHelp();
        }
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.animBackWard(this);
    }

    private void fetchRemoteInfoHelp() {
        com.torbedex.utils.Log.d("In", "fetchRemoteInfoHelp");
        // A cache expiration of zero asks for fresh values on every fetch instead of reusing
        // cached ones.
        long cacheExpiration = 0;
        // Registering the listener with this activity ties it to the activity's lifecycle, so the
        // callback is dropped if the activity stops first.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // The slides are built whether or not the fetch succeeded. On failure the reads
                // below return values activated earlier or the defaults.
                if (task.isSuccessful()) {
                    com.torbedex.utils.Log.d("fetch", "fetch:successful");

                    mFirebaseRemoteConfig.activateFetched();
                }

                String imgVal1 = mFirebaseRemoteConfig.getString("tele_screen_image_1");
                String imgVal2 = mFirebaseRemoteConfig.getString("tele_screen_image_2");
                String imgVal3 = mFirebaseRemoteConfig.getString("tele_screen_image_3");
                String imgVal4 = mFirebaseRemoteConfig.getString("tele_screen_image_4");
                String imgVal5 = mFirebaseRemoteConfig.getString("tele_screen_image_5");
                String imgVal6 = mFirebaseRemoteConfig.getString("tele_screen_image_6");


                // Slides keep key order and skip empty keys. If only image 2 and image 5 are set,
                // the list has two entries, with index 0 holding image 2 and index 1 holding image
                // 5.
                ArrayList<HelpScreenVO> helpScreenVO = new ArrayList<>();
                if(!TextUtils.isEmpty(imgVal1)) {
                    helpScreenVO.add(new HelpScreenVO(imgVal1, 0));
                }
                if(!TextUtils.isEmpty(imgVal2)) {
                    helpScreenVO.add(new HelpScreenVO(imgVal2, 0));
                }
                if(!TextUtils.isEmpty(imgVal3)) {
                    helpScreenVO.add(new HelpScreenVO(imgVal3, 0));
                }
                if(!TextUtils.isEmpty(imgVal4)) {
                    helpScreenVO.add(new HelpScreenVO(imgVal4, 0));
                }
                if(!TextUtils.isEmpty(imgVal5)) {
                    helpScreenVO.add(new HelpScreenVO(imgVal5, 0));
                }
                if(!TextUtils.isEmpty(imgVal6)) {
                    helpScreenVO.add(new HelpScreenVO(imgVal6, 0));
                }

                // An empty list leaves the pager without an adapter and skips setPageCount.
                if (helpScreenVO.size() > 0) {
                    com.torbedex.utils.Log.e("HelpScreen - ", "@@@@@@--333");
                    adapter = new ConfigViewPagerAdapter(TeleHealthBaseActivity.this, helpScreenVO, true);
                    if (viewPager != null) {
                        viewPager.setAdapter(adapter);
                    }
                    // The first slide's file name is passed along, so the opening slide can be
                    // logged under a name.
                    setPageCount(helpScreenVO, getName(String.valueOf(helpScreenVO.get(0).getImage_path())));
                }
            }
        });
    }

    /**
     * Returns after logging the opening slide when viewPager is null. The list must be in pager
     * order, because indicator positions index straight into it.
     */
    private void setPageCount(ArrayList<HelpScreenVO> helpScreenVOS, String name) {
        // Slide 0 is logged before the null check, so the opening slide counts even when there is
        // no pager to follow.
        Bundle bundle = new Bundle();
        bundle.putString("slide_number", String.valueOf(0));
        bundle.putString("slide_name", String.valueOf(name));
        BaseLogAnalyticsEvents.createCustomEventWithParams("INFO_SLIDE_NUMBER", bundle);

        if (viewPager == null) {
            return;
        }

        if (indicatorView != null) {
            // The indicator takes its count from the pager, not from the list size.
            indicatorView.setCount(viewPager.getIndicatorCount());
        }

        viewPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
            @Override
            public void onIndicatorProgress(int selectingPosition, float progress) {

                if (indicatorView != null) {
                    indicatorView.setProgress(selectingPosition, progress);
                }
            }

            @Override
            public void onIndicatorPageChange(int newIndicatorPosition) {
                Bundle bundle = new Bundle();
                bundle.putString("slide_number", String.valueOf(newIndicatorPosition));
                // newIndicatorPosition indexes straight into helpScreenVOS, so it has to stay
                // between zero and the list size minus one.
                bundle.putString("slide_name", String.valueOf(getName(String.valueOf(helpScreenVOS.get(newIndicatorPosition).getImage_path()))));
                BaseLogAnalyticsEvents.createCustomEventWithParams("INFO_SLIDE_NUMBER", bundle);
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer curItem = Integer.valueOf(((Button) v).getText().toString());
                if (adapter.isInfinite()) { // Displayed text on button = curItem.
                    viewPager.setCurrentItem(curItem);
                } else { // Displayed text on button=curItem+1.
                    viewPager.setCurrentItem(curItem - 1);
                }
            }
        };
    }

    /**
     * Reduces a path or URL to its last segment without a query string. "a/b/c.png?x=1" becomes
     * "a/b/c.png" and then "c.png". Null or empty input gives "".
     */
    public static String getName(String source) {
        if (source == null || source.length() == 0) {
            return "";
        }
        int start = source.lastIndexOf('?');
        // The query is cut only when '?' comes after the first character, so "?x" is kept whole.
        if (start > 0) {
            source = source.substring(0, start);
        }

        // With no separator, lastIndexOf gives -1 and the string comes back unchanged.
        start = source.lastIndexOf(File.separatorChar);
        if (start >= 0) {
            source = source.substring(start + 1);

        }
        return source;
    }

}
