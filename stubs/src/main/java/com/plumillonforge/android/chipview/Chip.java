package com.plumillonforge.android.chipview;

/**
 * Stand-in for ChipView's Chip (not served by any registry): an item a ChipView shows by its text.
 */
public interface Chip {

    String getText();
}
