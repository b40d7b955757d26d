package com.plumillonforge.android.chipview;

/**
 * Stand-in for ChipView's OnChipClickListener (not served by any registry): told which chip was
 * clicked.
 */
public interface OnChipClickListener {

    void onChipClick(Chip chip);
}
