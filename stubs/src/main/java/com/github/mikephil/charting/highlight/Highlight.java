package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight (not served by any registry): the point a touch picked.
 */
public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}
