package com.plumillonforge.android.chipview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import stubs.widget.WrapLayout;

/**
 * Stand-in for ChipView (not served by any registry): shows one rounded label per Chip, in rows
 * that wrap at its width, and tells its OnChipClickListener which chip was clicked.
 */
public class ChipView extends WrapLayout {

    private OnChipClickListener onChipClickListener;

    public ChipView(Context context) {
        this(context, null);
    }

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs, 4);
    }

    public void setChipList(List<Chip> chipList) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (final Chip chip : chipList) {
            TextView label = new TextView(getContext());
            label.setText(chip.getText());
            label.setPadding((int) (8 * density), (int) (4 * density), (int) (8 * density), (int) (4 * density));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(12 * density);
            background.setColor(Color.LTGRAY);
            label.setBackground(background);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChipClickListener != null) {
                        onChipClickListener.onChipClick(chip);
                    }
                }
            });
            addView(label);
        }
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
        this.onChipClickListener = listener;
    }
}
