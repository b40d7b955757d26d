package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for SpeedView's SpeedView gauge (not served by any registry): a half-circle dial from 0
 * to 100 whose needle points at the speed last set, written below it.
 */
public class SpeedView extends View {

    private static final float MAX_SPEED = 100f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float speed;

    public SpeedView(Context context) {
        super(context);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeedAt(float speed) {
        this.speed = Math.max(0f, Math.min(MAX_SPEED, speed));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getWidth() / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arc, 135f, 270f, false, paint);
        paint.setColor(Color.rgb(0, 188, 212));
        canvas.drawArc(arc, 135f, 270f * speed / MAX_SPEED, false, paint);

        double angle = Math.toRadians(135f + 270f * speed / MAX_SPEED);
        paint.setStrokeWidth(stroke / 3f);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius * 0.8f, cy + (float) Math.sin(angle) * radius * 0.8f, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 3f);
        canvas.drawText(String.valueOf((int) speed), cx, cy + radius * 0.7f, paint);
    }
}
