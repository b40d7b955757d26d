package in.myinnos.androidscratchcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for AndroidScratchCard's ScratchCard (not served by any registry): a grey cover over
 * what lies beneath it; dragging a finger scratches it away, and after each stroke the listener is
 * told the fraction of the cover scratched so far (0 to 1).
 */
public class ScratchCard extends View {

    public interface OnScratchListener {
        void onScratch(ScratchCard scratchCard, float visiblePercent);
    }

    private static final int GRID = 20;

    private final Paint coverPaint = new Paint();
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean[][] scratched = new boolean[GRID][GRID];
    private Bitmap cover;
    private Canvas coverCanvas;
    private float lastX, lastY;
    private OnScratchListener onScratchListener;

    public ScratchCard(Context context) {
        this(context, null);
    }

    public ScratchCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeWidth(60f);
    }

    public void setOnScratchListener(OnScratchListener onScratchListener) {
        this.onScratchListener = onScratchListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            coverCanvas = new Canvas(cover);
            coverCanvas.drawColor(Color.GRAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cover != null) {
            canvas.drawBitmap(cover, 0, 0, coverPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                scratch(x, y, x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                scratch(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (onScratchListener != null) {
                    onScratchListener.onScratch(this, scratchedFraction());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scratch(float x0, float y0, float x1, float y1) {
        if (coverCanvas != null) {
            coverCanvas.drawLine(x0, y0, x1, y1, eraser);
        }
        // The scratched share is counted on a grid of cells the stroke has passed over.
        float half = eraser.getStrokeWidth() / 2f;
        int steps = (int) Math.max(1, Math.hypot(x1 - x0, y1 - y0) / half);
        for (int s = 0; s <= steps; s++) {
            float px = x0 + (x1 - x0) * s / steps;
            float py = y0 + (y1 - y0) * s / steps;
            markCells(px - half, py - half, px + half, py + half);
        }
        invalidate();
    }

    private void markCells(float l, float t, float r, float b) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int c0 = Math.max(0, (int) (l * GRID / getWidth()));
        int c1 = Math.min(GRID - 1, (int) (r * GRID / getWidth()));
        int r0 = Math.max(0, (int) (t * GRID / getHeight()));
        int r1 = Math.min(GRID - 1, (int) (b * GRID / getHeight()));
        for (int i = r0; i <= r1; i++) {
            for (int j = c0; j <= c1; j++) {
                scratched[i][j] = true;
            }
        }
    }

    private float scratchedFraction() {
        int n = 0;
        for (boolean[] row : scratched) {
            for (boolean cell : row) {
                if (cell) {
                    n++;
                }
            }
        }
        return n / (float) (GRID * GRID);
    }
}
