package com.zenrazo.Utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the given space in pixels after every item but the last of a horizontal list.
 */
public class SpaceDecor extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceDecor(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
            outRect.right = space;
        }
    }
}
