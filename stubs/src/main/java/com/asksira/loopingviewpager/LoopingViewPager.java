package com.asksira.loopingviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for LoopingViewPager (not served by any registry): a ViewPager over a
 * LoopingPagerAdapter that, in infinite mode, starts on the first real item and jumps from the
 * copy pages at either end to the real page they copy, so paging never ends; it reports the real
 * item index and scroll progress to its IndicatorPageChangeListener, and while auto scroll is
 * resumed it turns to the next page every few seconds.
 */
public class LoopingViewPager extends ViewPager {

    private static final long AUTO_SCROLL_INTERVAL = 5000L;

    public interface IndicatorPageChangeListener {
        void onIndicatorProgress(int selectingPosition, float progress);

        void onIndicatorPageChange(int newIndicatorPosition);
    }

    private IndicatorPageChangeListener indicatorPageChangeListener;
    private final Handler autoScrollHandler = new Handler(Looper.getMainLooper());
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            autoScrollHandler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };
    private int previousPosition;

    public LoopingViewPager(Context context) {
        this(context, null);
    }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorPageChangeListener == null) {
                    return;
                }
                // Scrolling right from position heads for position + 1; the listener gets that
                // page's real index and how far the scroll has gone.
                int selecting = position + 1;
                float progress = positionOffset;
                if (positionOffset == 0f) {
                    selecting = position;
                    progress = 1f;
                }
                indicatorPageChangeListener.onIndicatorProgress(getIndicatorPosition(selecting), progress);
            }

            @Override
            public void onPageSelected(int position) {
                previousPosition = position;
                if (indicatorPageChangeListener != null) {
                    int indicator = getIndicatorPosition(position);
                    if (indicator >= 0) {
                        indicatorPageChangeListener.onIndicatorPageChange(indicator);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LoopingPagerAdapter<?> adapter = loopingAdapter();
                if (state != SCROLL_STATE_IDLE || adapter == null || !adapter.isInfinite()) {
                    return;
                }
                int count = adapter.getListCount();
                if (previousPosition == 0) {
                    setCurrentItem(count, false);
                } else if (previousPosition == count + 1) {
                    setCurrentItem(1, false);
                }
            }
        });
    }

    @Nullable
    private LoopingPagerAdapter<?> loopingAdapter() {
        return getAdapter() instanceof LoopingPagerAdapter ? (LoopingPagerAdapter<?>) getAdapter() : null;
    }

    private int getIndicatorPosition(int pagerPosition) {
        LoopingPagerAdapter<?> adapter = loopingAdapter();
        if (adapter == null || adapter.getListCount() == 0) {
            return -1;
        }
        return Math.min(adapter.getListCount() - 1, adapter.getListPosition(pagerPosition));
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        super.setAdapter(adapter);
        LoopingPagerAdapter<?> looping = loopingAdapter();
        if (looping != null && looping.isInfinite() && looping.getListCount() > 0) {
            setCurrentItem(1, false);
        }
    }

    /**
     * @return the number of real pages, which is what an indicator shows
     */
    public int getIndicatorCount() {
        LoopingPagerAdapter<?> adapter = loopingAdapter();
        return adapter == null ? 0 : adapter.getListCount();
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        this.indicatorPageChangeListener = listener;
    }

    public void resumeAutoScroll() {
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
        autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_INTERVAL);
    }

    public void pauseAutoScroll() {
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        pauseAutoScroll();
        super.onDetachedFromWindow();
    }
}
