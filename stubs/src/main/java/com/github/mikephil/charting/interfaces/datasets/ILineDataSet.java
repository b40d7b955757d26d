package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's ILineDataSet (not served by any registry): what LineChart reads
 * from a data set to draw it.
 */
public interface ILineDataSet {

    List<Entry> getEntries();

    int getColor();

    int getCircleColor();

    float getLineWidth();

    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawFilledEnabled();

    int getFillAlpha();

    float getValueTextSize();
}
