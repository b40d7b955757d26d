package com.asksira.loopingviewpager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Stand-in for LoopingViewPager's LoopingPagerAdapter (not served by any registry). In infinite
 * mode the pager gets two extra pages, a copy of the last item before the first and a copy of the
 * first after the last, so pager position p shows list item p - 1 (wrapping); LoopingViewPager
 * jumps from a copy to the real page once scrolling settles. Subclasses inflate and bind each
 * page's view.
 */
public abstract class LoopingPagerAdapter<T> extends PagerAdapter {

    protected Context context;
    protected ArrayList<T> itemList;
    protected boolean isInfinite;

    public LoopingPagerAdapter(Context context, ArrayList<T> itemList, boolean isInfinite) {
        this.context = context;
        this.itemList = itemList;
        this.isInfinite = isInfinite;
    }

    protected abstract View inflateView(int viewType, ViewGroup container, int listPosition);

    protected abstract void bindView(View convertView, int listPosition, int viewType);

    protected int getItemViewType(int listPosition) {
        return 0;
    }

    public boolean isInfinite() {
        return isInfinite;
    }

    /**
     * @return the number of real items, without the two copies of infinite mode
     */
    public int getListCount() {
        return itemList == null ? 0 : itemList.size();
    }

    int getListPosition(int position) {
        if (!isInfinite || getListCount() == 0) {
            return position;
        }
        if (position == 0) {
            return getListCount() - 1;
        }
        if (position == getListCount() + 1) {
            return 0;
        }
        return position - 1;
    }

    @Override
    public int getCount() {
        int count = getListCount();
        return isInfinite && count > 0 ? count + 2 : count;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int listPosition = getListPosition(position);
        int viewType = getItemViewType(listPosition);
        View view = inflateView(viewType, container, listPosition);
        bindView(view, listPosition, viewType);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
