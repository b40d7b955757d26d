package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's AxisBase (not served by any registry): the settings of one chart
 * axis, and in mEntries the values its labels were last drawn at.
 */
public class AxisBase {

    public float[] mEntries = new float[]{};

    private boolean enabled = true;
    private boolean granularityEnabled;
    private float granularity = 1f;
    private boolean axisMinimumSet;
    private float axisMinimum;
    private int labelCount = 6;
    private boolean forceLabels;
    private boolean drawGridLines = true;
    private IAxisValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setGranularityEnabled(boolean granularityEnabled) {
        this.granularityEnabled = granularityEnabled;
    }

    public boolean isGranularityEnabled() {
        return granularityEnabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimumSet = true;
        this.axisMinimum = min;
    }

    public boolean isAxisMinimumSet() {
        return axisMinimumSet;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, Math.min(25, count));
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * Without a formatter set, a value is labelled as a number with no trailing ".0".
     */
    public IAxisValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            valueFormatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return new java.text.DecimalFormat("0.##").format(value);
                }
            };
        }
        return valueFormatter;
    }
}
