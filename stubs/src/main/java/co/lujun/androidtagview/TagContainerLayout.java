package co.lujun.androidtagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import stubs.widget.WrapLayout;

/**
 * Stand-in for AndroidTagView's TagContainerLayout (not served by any registry): shows one TagView
 * per string, in rows that wrap at its width, and tells its OnTagClickListener which tag was
 * clicked or long-clicked. With the cross enabled (app:container_enable_cross),
 * each tag has a cross beside it that tells onTagCrossClick.
 */
public class TagContainerLayout extends WrapLayout {

    private final List<TagView> tagViews = new ArrayList<>();
    private TagView.OnTagClickListener onTagClickListener;
    private boolean enableCross;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 5);
        // The library's attribute, found by name: the stand-in has no resources of its own.
        int cross = context.getResources().getIdentifier("container_enable_cross", "attr", context.getPackageName());
        if (attrs != null && cross != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{cross});
            enableCross = a.getBoolean(0, false);
            a.recycle();
        }
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        tagViews.clear();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final TagView tagView = new TagView(getContext(), tags.get(i));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(position, tagView.getText().toString());
                    }
                }
            });
            tagView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagLongClick(position, tagView.getText().toString());
                    }
                    return true;
                }
            });
            tagViews.add(tagView);
            if (!enableCross) {
                addView(tagView);
                continue;
            }
            // the tag and its cross stay together on one row
            LinearLayout withCross = new LinearLayout(getContext());
            withCross.setGravity(Gravity.CENTER_VERTICAL);
            withCross.addView(tagView);
            TextView crossView = new TextView(getContext());
            crossView.setText("\u00D7");
            crossView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            crossView.setPadding(tagView.getPaddingLeft(), 0, tagView.getPaddingLeft(), 0);
            crossView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagCrossClick(position);
                    }
                }
            });
            withCross.addView(crossView);
            addView(withCross);
        }
    }

    public TagView getTagView(int position) {
        return tagViews.get(position);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }
}
