package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for PageIndicatorView (not served by any registry): a row of dots, one per page, the
 * selected one filled; setProgress moves the selection as a pager scrolls.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        if (selection >= count) {
            selection = Math.max(0, count - 1);
        }
        invalidate();
    }

    /**
     * @param selectingPosition the page being scrolled to
     * @param progress how far, 0 to 1, the scroll to it has gone; past half it is selected
     */
    public void setProgress(int selectingPosition, float progress) {
        if (progress > 0.5f && selectingPosition >= 0 && selectingPosition < count) {
            selection = selectingPosition;
            invalidate();
        }
    }

    /** One row of dots high when wrapping its content. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dots = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(dots, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }
        float radius = getHeight() / 4f;
        float gap = radius * 4f;
        float start = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == selection ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(i == selection ? Color.DKGRAY : Color.GRAY);
            canvas.drawCircle(start + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
