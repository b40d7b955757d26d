package com.bosch.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid of vehicle types, each an image above its name. A tap marks the type and reports its name
 * and position to the context, when that is a RecyclerViewOnclick.
 */
public class VehicalTypesAdapter extends RecyclerView.Adapter<VehicalTypesAdapter.VehicalViewHolder> {

    private Context mContext;
    private Integer[] mThumbIds;
    private String[] mThumbText;
    private int mSelectedPosition = RecyclerView.NO_POSITION;

    public interface RecyclerViewOnclick {
        void getVehicalTypeDetails(String vehicalType, int position);
    }

    public VehicalTypesAdapter(Context context, Integer[] thumbIds, String[] thumbText) {
        mContext = context;
        mThumbIds = thumbIds;
        mThumbText = thumbText;
    }

    @Override
    public VehicalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout itemView = new LinearLayout(mContext);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView imageView = new ImageView(mContext);
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        itemView.addView(imageView);
        itemView.addView(textView);
        return new VehicalViewHolder(itemView, imageView, textView);
    }

    @Override
    public void onBindViewHolder(VehicalViewHolder holder, int position) {
        holder.mImage.setImageResource(mThumbIds[position]);
        holder.mName.setText(mThumbText[position]);
        holder.itemView.setBackgroundColor(position == mSelectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return mThumbText.length;
    }

    public class VehicalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mImage;
        TextView mName;

        VehicalViewHolder(View itemView, ImageView image, TextView name) {
            super(itemView);
            mImage = image;
            mName = name;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedPosition = position;
            notifyDataSetChanged();
            if (mContext instanceof RecyclerViewOnclick) {
                ((RecyclerViewOnclick) mContext).getVehicalTypeDetails(mThumbText[mSelectedPosition], mSelectedPosition);
            }
        }
    }
}
