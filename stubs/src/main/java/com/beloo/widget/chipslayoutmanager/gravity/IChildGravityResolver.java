package com.beloo.widget.chipslayoutmanager.gravity;

/**
 * Stand-in for ChipsLayoutManager's IChildGravityResolver (not served by any registry): the
 * Gravity an item's row is aligned by.
 */
public interface IChildGravityResolver {

    int getItemGravity(int position);
}
