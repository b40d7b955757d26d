/*
 * Wraps a name and an int type as a Chip, and getText exposes only the name. The type is stored by
 * the constructor but not read here.
 */
package com.torbedex.VO;

import com.plumillonforge.android.chipview.Chip;

public class Chiptags implements Chip {
    String mName;
    int mType;


    public Chiptags(String mName, int mType) {
        this.mName = mName;
        this.mType = mType;
    }

    @Override
    public String getText() {
        return mName;
    }
}
