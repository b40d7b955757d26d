/*
 * Shows nutrition or exercise plans as cards in a RecyclerView, each with a name, a description
 * and a background image. The plans_btn_start button of each card reports its position to the
 * OnItemClickListener, and the listener then looks up the plan in its own copy of the data. Only
 * the plan list and the listener are kept from the constructor arguments.
 */
package com.dalrivo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivo.vo.PlansVO;
import com.torbedex.activity.R;

import java.util.List;

public class NutritionExercisePlansAdapter extends RecyclerView.Adapter<NutritionExercisePlansAdapter.ViewHolder> {
    private List<PlansVO> mPlansVOList;

    private OnItemClickListener onItemClickListener;

    public NutritionExercisePlansAdapter(Context context, List<PlansVO> mPlansVOList, OnItemClickListener onItemClickListener,
                                         boolean isChooseActive) {
        this.onItemClickListener = onItemClickListener;
        this.mPlansVOList = mPlansVOList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.plans_item_layout, parent, false);

        return new ViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,final int position) {

        // The plan list must hold an entry for every position up to getItemCount.
        final PlansVO mPlansVO = mPlansVOList.get(position);
        // A new click listener is set on every bind. The position it reports is the one captured
        // at bind time, so it can be stale if the list changes without the affected rows being
        // rebound.
        holder.plans_btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onItemClickListener.onItemClick(position);
            }
        });

        holder.plans_titleBig.setText(mPlansVO.getPlanName());
        holder.plans_descr.setText(mPlansVO.getDescription());
        // getImage is used as a drawable resource id for the card background.
        holder.layoutMain.setBackgroundResource(mPlansVO.getImage());

    }


    @Override
    public int getItemCount() {
        // The list is read directly, so it must not be null.
        return mPlansVOList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView plans_titleSmall, plans_titleBig, plans_descr;
        Button plans_btn_start;
        LinearLayout layoutMain;

        ViewHolder(View itemView) {
            super(itemView);

            plans_titleSmall = (TextView) itemView.findViewById(R.id.plans_titleSmall);
            plans_titleBig = (TextView) itemView.findViewById(R.id.plans_titleBig);
            plans_descr = (TextView) itemView.findViewById(R.id.plans_descr);
            plans_btn_start = (Button) itemView.findViewById(R.id.plans_btn_start);
            layoutMain = itemView.findViewById(R.id.layoutMain);

        }
    }


    public interface OnItemClickListener {
        /**
         * Receives the adapter position of the card whose start button was tapped.
         */
        void onItemClick(int position);
    }

}
