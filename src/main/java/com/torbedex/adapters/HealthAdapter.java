/*
 * Lists health conditions as chips in a RecyclerView and lets the user pick one at a time.
 * itemPosition holds the picked row, or -1 when nothing is picked. DataObjectHolder.onClick
 * updates it and rebinds every row, and onBindViewHolder then highlights only that row with white
 * text while every other row gets the plain chip drawable and black text. The SpecClickListener is
 * told the picked position after the highlight is set.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.HealthRecord;
import com.torbedex.activity.R;

import java.util.ArrayList;
import java.util.List;

public class HealthAdapter extends RecyclerView.Adapter<HealthAdapter.DataObjectHolder> {
    /**
     * Filled in the constructor with the entries the given list holds at that moment;
     * specialityFilteredList, by contrast, is the caller's list itself and is what binding and
     * counting use.
     */
    private List<HealthRecord> planListMain = new ArrayList<>();
    private List<HealthRecord> specialityFilteredList;
    private Context applicationContext;

    private SpecClickListener myClickListener;
    private int itemPosition = -1;


    public HealthAdapter(Context activity, List<HealthRecord> specialityFilteredList, SpecClickListener myClickListener) {

        this.specialityFilteredList = specialityFilteredList;
        this.applicationContext = activity;
        this.myClickListener = myClickListener;
        planListMain.clear();
        planListMain.addAll(specialityFilteredList);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_health_record, viewGroup, false);
        return new DataObjectHolder(view);
    }


    /**
     * Returns -1 until a row has been tapped.
     */
    public int getSelectItemPosition() {
        return itemPosition;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        HealthRecord healthRecord = specialityFilteredList.get(position);
        if (!TextUtils.isEmpty(healthRecord.getName()))
            holder.tv_health_condition.setText(healthRecord.getName());

        if (itemPosition == position) {
            holder.chipLayout.getBackground().setColorFilter(ContextCompat.getColor(applicationContext, R.color.button_bg_color), PorterDuff.Mode.SRC_OVER);
            holder.tv_health_condition.setTextColor(ContextCompat.getColor(applicationContext, R.color.white));
        } else {
            // A fresh chip drawable replaces the background, so a colour filter left by an earlier
            // selection on a recycled row does not carry over.
            holder.chipLayout.setBackground(ContextCompat.getDrawable(applicationContext, R.drawable.symptoms_chip_drawable));
            holder.tv_health_condition.setTextColor(ContextCompat.getColor(applicationContext, R.color.black));
        }


    }

    @Override
    public int getItemCount() {
        if (specialityFilteredList == null) {
            return 0;
        } else {
            return specialityFilteredList.size();
        }

    }


    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        LinearLayout chipLayout;
        TextView tv_health_condition;

        public DataObjectHolder(View itemView) {
            super(itemView);
            chipLayout = (LinearLayout) itemView.findViewById(R.id.chipLayout);
            tv_health_condition = (TextView) itemView.findViewById(R.id.tv_health);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // If the row is being removed, getAdapterPosition gives NO_POSITION (-1), which
            // matches no row, so nothing ends up highlighted.
            itemPosition = getAdapterPosition();
            // The tapped chip is tinted at once, then notifyDataSetChanged rebinds all rows so the
            // previously picked chip loses its highlight.
            chipLayout.getBackground().setColorFilter(ContextCompat.getColor(applicationContext, R.color.button_bg_color), PorterDuff.Mode.SRC_OVER);
            notifyDataSetChanged();
            myClickListener.onItemClick(itemPosition, view);
        }
    }

    public interface SpecClickListener {
        public void onItemClick(final int position, View v);
    }

}
