package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ChipsLayoutManager (not served by any registry): lays its children out left to
 * right in rows that wrap at the RecyclerView's width, each row aligned by the Gravity its first
 * item resolves to (Gravity.RIGHT: right edge, else left), and scrolls vertically when scrolling
 * is enabled. Only the HORIZONTAL (row) orientation is laid out.
 */
public class ChipsLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 1;

    private IChildGravityResolver gravityResolver;
    private boolean scrollingEnabled = true;
    private int scrollOffset;
    private int contentHeight;

    private ChipsLayoutManager() {
    }

    public static Builder newBuilder(Context context) {
        return new ChipsLayoutManager().new Builder();
    }

    public class Builder {

        public Builder setScrollingEnabled(boolean enabled) {
            scrollingEnabled = enabled;
            return this;
        }

        public Builder setGravityResolver(IChildGravityResolver resolver) {
            gravityResolver = resolver;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public ChipsLayoutManager build() {
            return ChipsLayoutManager.this;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int y = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        int rowStart = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            if (!row.isEmpty() && left + rowWidth + w > right) {
                placeRow(row, rowStart, rowWidth, y, left, right);
                y += rowHeight;
                row.clear();
                rowWidth = 0;
                rowHeight = 0;
                rowStart = i;
            }
            row.add(child);
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
        }
        if (!row.isEmpty()) {
            placeRow(row, rowStart, rowWidth, y, left, right);
            y += rowHeight;
        }
        contentHeight = y + getPaddingBottom();
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(-scrollOffset);
    }

    private void placeRow(List<View> row, int firstPosition, int rowWidth, int top, int left, int right) {
        int gravity = gravityResolver == null ? Gravity.LEFT : gravityResolver.getItemGravity(firstPosition);
        int x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? Math.max(left, right - rowWidth) : left;
        for (View child : row) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            layoutDecoratedWithMargins(child, x, top, x + w, top + getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin);
            x += w;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        int target = Math.max(0, Math.min(max, scrollOffset + dy));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
