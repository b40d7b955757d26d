/*
 * RecyclerView adapter that shows BannerVO items as tiles, each with an image and one text line.
 * setPopularList swaps in the data and redraws. A click on a tile passes that item's seqId to the
 * listener given in the constructor, which also receives a Context it does not keep. The
 * ViewHolder is an inner class, so its click handler reads the adapter's current list and
 * listener.
 */
package com.torbedex.dashboard.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.torbedex.dashboard.models.BannerVO;

import java.util.ArrayList;

public class PopularFeaturesAdapter extends RecyclerView.Adapter<PopularFeaturesAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until setPopularList is called.
     */
    private ArrayList<BannerVO> healthDashBoardVOArrayList = new ArrayList<>();
    private OnItemTileClickListener onItemTileClickListener;

    /**
     * Receives the item's seqId rather than its list position.
     */
    public interface OnItemTileClickListener {
        void onClickItem(int sequenceId);
    }

    public PopularFeaturesAdapter(Context context, OnItemTileClickListener listener) {
        onItemTileClickListener = listener;
    }

    @NonNull
    @Override
    public PopularFeaturesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_layout_cell, parent, false);
        return new PopularFeaturesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PopularFeaturesAdapter.ViewHolder holder, int position) {
        BannerVO healthDashBoardVO = healthDashBoardVOArrayList.get(position);
        if (healthDashBoardVO != null) {
            // A drawable id of 0 means no image, so setImageResource is skipped.
            if (healthDashBoardVO.getDrawable() != 0) {
                holder.cellImage.setImageResource(healthDashBoardVO.getDrawable());
            }
            // The title view shows the description text from getDec and is hidden when that text
            // is empty or null.
            if (!TextUtils.isEmpty(healthDashBoardVO.getDec())) {
                holder.cellTVTitle.setText(healthDashBoardVO.getDec());
                holder.cellTVTitle.setVisibility(View.VISIBLE);
            } else {
                holder.cellTVTitle.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return healthDashBoardVOArrayList.size();
    }

    public void setPopularList(ArrayList<BannerVO> healthDashBoardVOArrayList) {
        // Keeps the caller's list by reference without copying it, so later changes made by the
        // caller need another notify call.
        this.healthDashBoardVOArrayList = healthDashBoardVOArrayList;
        notifyDataSetChanged();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView cellTVTitle;
        TextView cellTVDec;
        TextView tvSelector;
        private ImageView cellImage;

        ViewHolder(View itemView) {
            super(itemView);
            cellTVTitle = itemView.findViewById(R.id.cellTVTitle);
            cellImage = itemView.findViewById(R.id.cellImage);
            cellTVDec = itemView.findViewById(R.id.cellTVDec);
            tvSelector = itemView.findViewById(R.id.tvSelector);

            itemView.setOnClickListener(view -> {
                int adapterPosition = getAdapterPosition();
                // NO_POSITION means the item was removed or the layout has not yet caught up, so
                // the click is dropped.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                onItemTileClickListener.onClickItem(healthDashBoardVOArrayList.get(adapterPosition).getSeqId());
            });
        }
    }
}
