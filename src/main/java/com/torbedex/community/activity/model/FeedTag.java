/*
 * Wraps a tag name as a Chip so the chip view library can show it as text.
 */
package com.torbedex.community.activity.model;

import com.plumillonforge.android.chipview.Chip;

public class FeedTag implements Chip {
    private String mName;
    public FeedTag(String name) {
        this.mName = name;
    }

    @Override
    public String getText() {
        return mName;
    }
}
