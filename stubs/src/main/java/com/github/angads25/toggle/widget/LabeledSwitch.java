package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.angads25.toggle.model.ToggleableView;

/**
 * Stand-in for toggle's LabeledSwitch (not served by any registry): a rounded switch that shows
 * its on or off label, flips on each click and tells its OnToggledListener the new state.
 */
public class LabeledSwitch extends ToggleableView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int colorOn = Color.rgb(0, 150, 136);
    private int colorOff = Color.WHITE;
    private int colorBorder = Color.rgb(0, 150, 136);
    private String labelOn = "ON";
    private String labelOff = "OFF";

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOn(!isOn);
                if (onToggledListener != null) {
                    onToggledListener.onSwitched(LabeledSwitch.this, isOn);
                }
            }
        });
    }

    public void setColorOn(int colorOn) {
        this.colorOn = colorOn;
        invalidate();
    }

    public void setColorOff(int colorOff) {
        this.colorOff = colorOff;
        invalidate();
    }

    public void setColorBorder(int colorBorder) {
        this.colorBorder = colorBorder;
        invalidate();
    }

    public void setLabelOn(String labelOn) {
        this.labelOn = labelOn;
        invalidate();
    }

    public void setLabelOff(String labelOff) {
        this.labelOff = labelOff;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float w = getWidth();
        float r = h / 2f;
        bounds.set(1f, 1f, w - 1f, h - 1f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isOn ? colorOn : colorOff);
        canvas.drawRoundRect(bounds, r, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(colorBorder);
        canvas.drawRoundRect(bounds, r, r, paint);

        // The knob sits at the right when on, at the left when off; the label fills the other side.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isOn ? colorOff : colorOn);
        float knobX = isOn ? w - r : r;
        canvas.drawCircle(knobX, r, r - 4f, paint);
        paint.setTextSize(h / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(isOn ? colorOff : colorOn);
        float labelX = isOn ? (w - h) / 2f : h + (w - h) / 2f;
        canvas.drawText(isOn ? labelOn : labelOff, labelX, r + h / 7f, paint);
    }
}
