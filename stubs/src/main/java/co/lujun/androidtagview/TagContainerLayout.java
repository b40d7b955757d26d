package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import stubs.widget.WrapLayout;

/**
 * Stand-in for AndroidTagView's TagContainerLayout (not served by any registry): shows one TagView
 * per string, in rows that wrap at its width, and tells its OnTagClickListener which tag was
 * clicked or long-clicked.
 */
public class TagContainerLayout extends WrapLayout {

    private final List<TagView> tagViews = new ArrayList<>();
    private TagView.OnTagClickListener onTagClickListener;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 5);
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
            addView(tagView);
        }
    }

    public TagView getTagView(int position) {
        return tagViews.get(position);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }
}
