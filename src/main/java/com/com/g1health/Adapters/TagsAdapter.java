/*
 * Shows tags as chips: a selected tag gets the rounded background and a visible clear icon, and an
 * unselected one gets a white background with the icon hidden. Taps on the chip or its icon are
 * passed by position to the caller's itemClickListner, which must change the list and refresh the
 * adapter itself.
 */
package com.com.g1health.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.TagsVO;
import com.torbedex.activity.R;

import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolder> {
    private Context context;
    private List<TagsVO> tagsVOList;
    private itemClickListner listner;

    public TagsAdapter(Context context, List<TagsVO> tagsVOList, itemClickListner listner) {
        this.context = context;
        this.tagsVOList = tagsVOList;
        this.listner = listner;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tags_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TagsVO tagsVO = tagsVOList.get(position);
        holder.tagName.setText(tagsVO.getTagName());
        if (tagsVO.isTagSlection()) {
            holder.tagLayout.setBackground(context.getResources().getDrawable(R.drawable.rounded));
            holder.imgClear.setVisibility(View.VISIBLE);
        } else {
            holder.tagLayout.setBackground(context.getResources().getDrawable(R.drawable.rounded_white));
            // INVISIBLE rather than GONE keeps the icon's space, so chips keep the same width
            // whether or not they are selected.
            holder.imgClear.setVisibility(View.INVISIBLE);
        }

        holder.imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listner.tagRemove(position);
            }
        });

        holder.tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listner.tagSelection(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        // The list must not be null, because there is no null check here.
        return tagsVOList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tagName;
        private ImageView imgClear;
        private LinearLayout tagLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            tagName = (TextView) itemView.findViewById(R.id.tag_name);
            imgClear = (ImageView) itemView.findViewById(R.id.tag_remove);
            tagLayout = (LinearLayout) itemView.findViewById(R.id.tag_layout);
        }
    }

    /**
     * tagRemove fires on the clear icon and tagSelection on the chip body, and both receive the
     * adapter position.
     */
    public interface itemClickListner {
        void tagRemove(int postion);

        void tagSelection(int postion);
    }
}
