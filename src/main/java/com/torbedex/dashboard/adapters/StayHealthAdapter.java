/*
 * RecyclerView adapter for dashboard tiles, each showing an image, a title and an optional badge
 * from StayHealthDashBoardVO. setStayHealthList replaces the data and redraws. A click passes the
 * tile's sequenceId to the listener given in the constructor, through the inner ViewHolder that
 * reads the adapter's current list. The Context argument is not stored.
 */
package com.torbedex.dashboard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.torbedex.dashboard.models.StayHealthDashBoardVO;

import java.util.ArrayList;

public class StayHealthAdapter extends RecyclerView.Adapter<StayHealthAdapter.ViewHolder> {
    /**
     * Starts empty, so no tiles are drawn before setStayHealthList.
     */
    private ArrayList<StayHealthDashBoardVO> healthDashBoardVOArrayList = new ArrayList<>();
    private OnItemTileClickListener onItemTileClickListener;

    /**
     * Receives the tile's sequenceId, not its position.
     */
    public interface OnItemTileClickListener{
        void onClickTile(int sequenceId);
    }

    public StayHealthAdapter(Context context, OnItemTileClickListener listener) {
        onItemTileClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_tile_cell, parent, false);
        return new StayHealthAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StayHealthAdapter.ViewHolder holder, int position) {
        // Unlike the popular-feature adapters, this one has no null or zero checks, so every item
        // must be non-null and carry a valid drawable.
        StayHealthDashBoardVO healthDashBoardVO = healthDashBoardVOArrayList.get(position);
        holder.cellImage.setImageResource(healthDashBoardVO.getDrawable());
        holder.cellTVTitle.setText(healthDashBoardVO.getTitle());

        // Both branches set the visibility, so a recycled view never keeps the badge state of an
        // earlier tile.
        if (healthDashBoardVO.isBadgeDisplay()) {
            holder.cellBadgeTV.setVisibility(View.VISIBLE);
        } else {
            holder.cellBadgeTV.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return healthDashBoardVOArrayList.size();
    }

    public void setStayHealthList(ArrayList<StayHealthDashBoardVO> healthDashBoardVOArrayList) {
        // Holds the caller's list by reference, so later changes to it need another notify call.
        this.healthDashBoardVOArrayList = healthDashBoardVOArrayList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView cellTVTitle;
        public TextView cellBadgeTV;
        private ImageView cellImage;

        public ViewHolder(View itemView) {
            super(itemView);
            cellTVTitle = itemView.findViewById(R.id.cellTVTitle);
            cellBadgeTV = itemView.findViewById(R.id.cellBadgeTV);
            cellImage = itemView.findViewById(R.id.cellImage);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the tile is being removed or the layout is pending, so the
                    // click is dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemTileClickListener.onClickTile(healthDashBoardVOArrayList.get(position).getSequenceId());
                }
            });
        }
    }
}
