/*
 * Binds daily tracker entries into card rows of a RecyclerView and reports taps through
 * OnItemClickListener. onBindViewHolder copies the time, title, description and icon from each
 * DailyTrackerListVo. It shows a coloured status label for some status codes and shows the time
 * only on entries flagged as first. changeStatusBg tints that label's existing background, and
 * each ViewHolder routes clicks back to the list entry at its current adapter position.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.DailyTrackerListVo;
import com.torbedex.activity.R;

import java.util.ArrayList;

public class DailyTrackerAdapter extends RecyclerView.Adapter<DailyTrackerAdapter.ViewHolder> {
    Context context;
    private OnItemClickListener onItemClickListener;
    private ArrayList<DailyTrackerListVo> dailyTrackerList;


    public DailyTrackerAdapter(Context context, ArrayList<DailyTrackerListVo> dailyTrackerList,
                               OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.dailyTrackerList = dailyTrackerList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.daily_tracker_card_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Any exception while binding is printed and swallowed, leaving the row with whatever it
        // held before.
        try {
            final DailyTrackerListVo dailyTrackerListVo = dailyTrackerList.get(position);
            holder.timeStamp.setText(dailyTrackerListVo.getTimeStampStr());
            holder.trackerDescription.setText(dailyTrackerListVo.getDescription());
            holder.trackerTitle.setText(dailyTrackerListVo.getTrackerType());
            holder.trackerImage.setImageResource(dailyTrackerListVo.getImageType());
            // Status codes 0 and 4 hide the label; any other code shows the status text on a
            // background of the entry's colour.
            if (dailyTrackerListVo.getStatusCode() == 0 || dailyTrackerListVo.getStatusCode() == 4) {
                holder.trackerStatus.setVisibility(View.GONE);
            } else {
                holder.trackerStatus.setVisibility(View.VISIBLE);
                holder.trackerStatus.setText(dailyTrackerListVo.getStatus());
                changeStatusBg(holder.trackerStatus, dailyTrackerListVo.getStatusBgColor());
            }

            // INVISIBLE rather than GONE keeps the time's space on rows that are not first, so the
            // cards keep the same layout.
            if (dailyTrackerListVo.isFirst()){
                holder.timeStamp.setVisibility(View.VISIBLE);
            }else{
                holder.timeStamp.setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * statusBgColor is a colour resource id resolved through the context; the background's shape
     * is kept and only its fill colour changes, and backgrounds of any other drawable type are
     * left as they are.
     */
    private void changeStatusBg(TextView textView, int statusBgColor) {
        Drawable background = textView.getBackground();

        if (background instanceof ShapeDrawable) {
            // cast to 'ShapeDrawable'
            ShapeDrawable shapeDrawable = (ShapeDrawable) background;
            shapeDrawable.getPaint().setColor(ContextCompat.getColor(context, statusBgColor));
        } else if (background instanceof GradientDrawable) {
            // cast to 'GradientDrawable'
            GradientDrawable gradientDrawable = (GradientDrawable) background.mutate();
            gradientDrawable.setColor(ContextCompat.getColor(context, statusBgColor));
        } else if (background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            colorDrawable.setColor(ContextCompat.getColor(context, statusBgColor));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter built with null shows no rows.
        if (dailyTrackerList == null || dailyTrackerList.size() == 0) {
            return 0;
        }
        return dailyTrackerList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(DailyTrackerListVo dailyTrackerListVo);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView timeStamp;
        public TextView trackerTitle;
        public TextView trackerDescription;
        public TextView trackerStatus;
        private ImageView trackerImage;

        public ViewHolder(View view) {
            super(view);
            timeStamp = view.findViewById(R.id.timeStamp);
            trackerTitle = view.findViewById(R.id.trackerTitle);
            trackerDescription = view.findViewById(R.id.trackerDescription);
            trackerStatus = view.findViewById(R.id.trackerStatus);
            trackerImage = view.findViewById(R.id.trackerImage);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION occurs when the item has been removed or a layout is pending;
                    // the click is then ignored instead of indexing the list with -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClickListener.onItemClick(dailyTrackerList.get(position));

                }
            });

        }
    }
}
