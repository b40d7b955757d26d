package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for AndroidTagView's TagView (not served by any registry): one rounded tag showing its
 * text, with settable background and text colours.
 */
public class TagView extends TextView {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);

        default void onSelectedTagDrag(int position, String text) {
        }
    }

    private final GradientDrawable background = new GradientDrawable();

    public TagView(Context context, String text) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setText(text);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setPadding((int) (10 * density), (int) (6 * density), (int) (10 * density), (int) (6 * density));
        background.setCornerRadius(15 * density);
        background.setStroke((int) density, Color.GRAY);
        background.setColor(Color.WHITE);
        setBackground(background);
        setTextColor(Color.DKGRAY);
    }

    public void setTagBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void setTagTextColor(int color) {
        setTextColor(color);
    }
}
