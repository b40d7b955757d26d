/*
 * Shows time slots as chips and highlights one at a time, the one last tapped. The highlighted row
 * is tracked by itemPosition, where -1 means none. A tap stores the row's position and passes its
 * SlotsVO and the isSlotList flag to the caller's SlotClickListener. It then rebinds every row so
 * the old highlight is cleared. isSlotList is fixed at construction and only echoed back in each
 * callback.
 */
package com.zenrazo.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.zenrazo.vo.SlotsVO;

import java.util.ArrayList;
import java.util.List;

public class TimeSlotsAdapter extends RecyclerView.Adapter<TimeSlotsAdapter.DataObjectHolder> {
    private Context applicationContext;
    private List<SlotsVO> timeSlotsList;
    private SlotClickListener myClickListener;
    /**
     * Public, so code outside the adapter can read or reset the selection. It stores a row
     * position, not a slot.
     */
    public int itemPosition = -1;
    private boolean isSlotList = false;

    public TimeSlotsAdapter(Context applicationContext, ArrayList<SlotsVO> timeSlotsList,SlotClickListener myClickListener,boolean isSlotList) {
        this.timeSlotsList = timeSlotsList;
        this.applicationContext = applicationContext;
        this.myClickListener = myClickListener;
        this.isSlotList = isSlotList;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.time_slot_chip_card, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        SlotsVO slotVO = timeSlotsList.get(position);
        holder.slotsTiming.setText(slotVO.getSlotTiming());


        // Example: after row 2 is tapped, itemPosition is 2, so row 2 gets the tint over its
        // background. Every other row gets a fresh time_slot_chip_bg, which also clears a tint
        // left on a recycled view.
        if(itemPosition == position){
            holder.timeSlotLayout.getBackground().setColorFilter(ContextCompat.getColor(applicationContext, R.color.chip_un_selelct), PorterDuff.Mode.SRC_OVER);
        }
        else {

            holder.timeSlotLayout.setBackground(ContextCompat.getDrawable(applicationContext, R.drawable.time_slot_chip_bg));
        }
    }

    public int getItemCount() {
        // Returns 0 for a null or empty list, otherwise the full size with no cap.
        if (timeSlotsList != null && timeSlotsList.size() != 0) {
            return timeSlotsList.size();
        } else {
            return 0;
        }
    }


    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView slotsTiming;
        private RelativeLayout timeSlotLayout;



        public DataObjectHolder(View itemView) {
            super(itemView);
            slotsTiming = (TextView)itemView.findViewById(R.id.slotsTiming);
            timeSlotLayout = (RelativeLayout)itemView.findViewById(R.id.timeSlotLayout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try{
                // Stored before notifyDataSetChanged so the rebinding pass sees the new selection.
                // The listener runs in between, before the highlight is redrawn.
                itemPosition = getAdapterPosition();
                myClickListener.onItemClick(timeSlotsList.get(getAdapterPosition()),isSlotList);
                notifyDataSetChanged();
            }catch (ArrayIndexOutOfBoundsException e){
                e.printStackTrace();
            }
            catch (NullPointerException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public interface SlotClickListener {
        /**
         * Receives the tapped slot and the isSlotList value given to the constructor.
         */
        public void onItemClick(SlotsVO slotVO,boolean isSlotList);
    }

}
