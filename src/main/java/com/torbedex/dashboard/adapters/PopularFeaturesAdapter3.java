/*
 * RecyclerView adapter that shows BannerVO items as tiles, each with an image, a title and a
 * description, using the popular_layout_cell_3 layout. setPopularList replaces the data and
 * redraws every row. A click looks up the clicked item in the adapter's current list through the
 * inner ViewHolder and passes its seqId to the listener given in the constructor. The Context
 * argument is not stored.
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

public class PopularFeaturesAdapter3 extends RecyclerView.Adapter<PopularFeaturesAdapter3.ViewHolder> {
    /**
     * Starts empty, so no rows are drawn before setPopularList.
     */
    private ArrayList<BannerVO> healthDashBoardVOArrayList = new ArrayList<>();
    private OnItemTileClickListener onItemTileClickListener;

    /**
     * Receives the clicked item's seqId, not its position.
     */
    public interface OnItemTileClickListener {
        void onClickItem(int sequenceId);
    }

    public PopularFeaturesAdapter3(Context context, OnItemTileClickListener listener) {
        onItemTileClickListener = listener;
    }

    @NonNull
    @Override
    public PopularFeaturesAdapter3.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_layout_cell_3, parent, false);
        return new PopularFeaturesAdapter3.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PopularFeaturesAdapter3.ViewHolder holder, int position) {
        BannerVO healthDashBoardVO = healthDashBoardVOArrayList.get(position);
        // A null entry skips all binding for that row.
        if (healthDashBoardVO != null) {
            // A drawable id of 0 means no image, so setImageResource is skipped.
            if (healthDashBoardVO.getDrawable() != 0) {
                holder.cellImage.setImageResource(healthDashBoardVO.getDrawable());
            }
            // The title and description are each hidden when empty or null. Example: title "Labs"
            // with an empty description shows only the title line.
            if (!TextUtils.isEmpty(healthDashBoardVO.getTitle())) {
                holder.cellTVTitle.setText(healthDashBoardVO.getTitle());
                holder.cellTVTitle.setVisibility(View.VISIBLE);
            } else {
                holder.cellTVTitle.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(healthDashBoardVO.getDec())) {
                holder.cellTVDec.setText(healthDashBoardVO.getDec());
                holder.cellTVDec.setVisibility(View.VISIBLE);
            } else {
                holder.cellTVDec.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {

        return healthDashBoardVOArrayList.size();
    }

    public void setPopularList(ArrayList<BannerVO> healthDashBoardVOArrayList) {
        // The list is held by reference, so any later change made by the caller needs another
        // notify call.
        this.healthDashBoardVOArrayList = healthDashBoardVOArrayList;
        notifyDataSetChanged();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView cellTVTitle;
        private ImageView cellImage;
        TextView cellTVDec;

        ViewHolder(View itemView) {
            super(itemView);
            cellTVTitle = itemView.findViewById(R.id.cellTVTitle);
            cellImage = itemView.findViewById(R.id.cellImage);
            cellTVDec = itemView.findViewById(R.id.cellTVDec);

            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                // Clicks are ignored while the position is NO_POSITION, for example during a
                // removal animation.
                if (position != RecyclerView.NO_POSITION) {
                    onItemTileClickListener.onClickItem(healthDashBoardVOArrayList.get(position).getSeqId());
                }
            });
        }
    }
}
