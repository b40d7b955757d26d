package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart (not served by any registry): holds its LineData and
 * axes, draws each data set as a line with its points, axis labels and grid on its canvas, and
 * reports the point nearest a tap to its OnChartValueSelectedListener.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float maxHighlightDistance = 500f;
    private OnChartValueSelectedListener selectedListener;

    // Value range and drawing area of the last layout.
    private float minX, maxX, minY, maxY;
    private float left, top, right, bottom;
    private float[] viewPortOffsets;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(LineData data) {
        this.data = data;
        computeRange();
    }

    /** Drops the data; the chart draws empty until new data is set. */
    public void clear() {
        data = null;
        invalidate();
    }

    /**
     * @param distance how far, in dp, a tap may be from a point to select it
     */
    public void setMaxHighlightDistance(float distance) {
        this.maxHighlightDistance = distance;
    }

    /**
     * Fixes the room, in pixels, between the view's edges and the plotted area, instead of
     * leaving room for the labels.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectedListener = listener;
    }

    private void computeRange() {
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    minX = Math.min(minX, e.getX());
                    maxX = Math.max(maxX, e.getX());
                    minY = Math.min(minY, e.getY());
                    maxY = Math.max(maxY, e.getY());
                }
            }
        }
        if (minX > maxX) {
            minX = 0f;
            maxX = 1f;
            minY = 0f;
            maxY = 1f;
        }
        if (xAxis.isAxisMinimumSet()) {
            minX = xAxis.getAxisMinimum();
        }
        if (axisLeft.isAxisMinimumSet()) {
            minY = axisLeft.getAxisMinimum();
        }
        if (maxX <= minX) {
            maxX = minX + 1f;
        }
        if (maxY <= minY) {
            maxY = minY + 1f;
        }
        maxY += (maxY - minY) * axisLeft.getSpaceTop() / 100f;
        xAxis.mEntries = labelValues(xAxis, minX, maxX);
        axisLeft.mEntries = labelValues(axisLeft, minY, maxY);
    }

    /**
     * Spreads the axis' label count over the range, on whole steps of its granularity unless the
     * count is forced.
     */
    private static float[] labelValues(AxisBase axis, float min, float max) {
        int count = axis.getLabelCount();
        float step = (max - min) / (count - 1);
        if (!axis.isForceLabelsEnabled() && axis.isGranularityEnabled()) {
            float g = axis.getGranularity();
            step = Math.max(g, (float) Math.ceil(step / g) * g);
            count = (int) Math.floor((max - min) / step) + 1;
        }
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = min + i * step;
        }
        return values;
    }

    private float px(float x) {
        return left + (x - minX) / (maxX - minX) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - minY) / (maxY - minY) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textSize = 10f * density;
        computeRange();
        paint.setTextSize(textSize);
        // The x labels are drawn centred on their value, turned by the axis' angle: the widest one
        // turned gives the room they take across and down.
        float labelWidth = 0f;
        if (xAxis.isEnabled()) {
            for (float v : xAxis.mEntries) {
                labelWidth = Math.max(labelWidth, paint.measureText(xAxis.getValueFormatter().getFormattedValue(v, xAxis)));
            }
        }
        float labelHeight = paint.descent() - paint.ascent();
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        float turnedWidth = (float) (Math.abs(labelWidth * Math.cos(angle)) + Math.abs(labelHeight * Math.sin(angle)));
        float turnedHeight = (float) (Math.abs(labelWidth * Math.sin(angle)) + Math.abs(labelHeight * Math.cos(angle)));
        if (viewPortOffsets != null) {
            left = viewPortOffsets[0];
            top = viewPortOffsets[1];
            right = getWidth() - viewPortOffsets[2];
            bottom = getHeight() - viewPortOffsets[3];
        } else {
            left = getPaddingLeft() + Math.max(axisLeft.isEnabled() ? 4f * textSize : textSize, turnedWidth / 2);
            right = getWidth() - getPaddingRight() - Math.max(axisRight.isEnabled() ? 4f * textSize : textSize, turnedWidth / 2);
            top = getPaddingTop() + 2f * textSize;
            // The plot keeps at least half the height below its top, however long the labels.
            bottom = Math.max(getHeight() - getPaddingBottom() - Math.max(3f * textSize, turnedHeight + textSize),
                    (top + getHeight() - getPaddingBottom()) / 2);
        }
        if (right <= left || bottom <= top) {
            return;
        }

        paint.setStrokeWidth(1f);
        if (axisLeft.isEnabled()) {
            for (float v : axisLeft.mEntries) {
                float y = py(v);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(left, y, right, y, paint);
                }
                paint.setColor(Color.DKGRAY);
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(v, axisLeft), left - textSize / 2, y, paint);
            }
        }
        if (xAxis.isEnabled()) {
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top - (textSize + turnedHeight) / 2 : bottom + (textSize + turnedHeight) / 2;
            for (float v : xAxis.mEntries) {
                float x = px(v);
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(x, top, x, bottom, paint);
                }
                paint.setColor(Color.DKGRAY);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), x, labelY);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(v, xAxis), x, labelY - (paint.ascent() + paint.descent()) / 2, paint);
                canvas.restore();
            }
        }
        if (data == null) {
            return;
        }

        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                if (i == 0) {
                    line.moveTo(px(e.getX()), py(e.getY()));
                } else {
                    line.lineTo(px(e.getX()), py(e.getY()));
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(px(entries.get(entries.size() - 1).getX()), bottom);
                fill.lineTo(px(entries.get(0).getX()), bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(set.getValueTextSize() * density);
            float radius = set.getCircleRadius() * density;
            for (Entry e : entries) {
                float x = px(e.getX());
                float y = py(e.getY());
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, radius / 2, paint);
                }
                if (data.isDrawValuesEnabled()) {
                    paint.setColor(Color.DKGRAY);
                    canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(e.getY(), axisLeft), x, y - radius - 2f, paint);
                }
            }
        }
    }

    /**
     * A tap selects the point nearest to it along x, if it lies within the highlight distance.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || selectedListener == null) {
            return super.onTouchEvent(event);
        }
        Entry nearest = null;
        int nearestSet = -1;
        float best = maxHighlightDistance * getResources().getDisplayMetrics().density;
        if (data != null && right > left) {
            for (int i = 0; i < data.getDataSets().size(); i++) {
                for (Entry e : data.getDataSets().get(i).getEntries()) {
                    float d = Math.abs(px(e.getX()) - event.getX());
                    if (d <= best) {
                        best = d;
                        nearest = e;
                        nearestSet = i;
                    }
                }
            }
        }
        if (nearest == null) {
            selectedListener.onNothingSelected();
        } else {
            selectedListener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), nearestSet));
        }
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
