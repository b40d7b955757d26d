package com.bosch.view;

import android.content.Context;

import com.torbedex.utils.GridViewDecor;

/**
 * Puts the same space, read from a dimension resource, on every side of each item.
 */
public class ItemOffsetDecoration extends GridViewDecor {

    public ItemOffsetDecoration(Context context, int itemOffsetId) {
        super(context, itemOffsetId);
    }
}
