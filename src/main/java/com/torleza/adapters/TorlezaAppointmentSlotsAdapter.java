/*
 * Shows appointment time slots as a list of selectable chips, turning each slot's 24-hour range
 * into 12-hour text. The adapter keeps one selected index. Binding paints the chip at that index
 * with the selected background and every other chip with the plain one. A tap reports the slot to
 * the ItemClickListner, highlights the tapped chip directly, and asks the list to rebind the
 * previously selected row so its highlight is cleared.
 */
package com.torleza.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.Log;
import com.torleza.VO.LSlotDataRes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class TorlezaAppointmentSlotsAdapter extends RecyclerView.Adapter<TorlezaAppointmentSlotsAdapter.DataObjectHolder> {
    /**
     * Held by reference from the caller, so its size and order are what getItemCount and
     * onBindViewHolder see.
     */
    List<LSlotDataRes> offersList = null;
    private ItemClickListner clickListner = null;
    /**
     * Adapter position of the selected chip, or -1 while nothing has been tapped; it is the only
     * selection state, so it must change whenever the highlight moves.
     */
    private int checkedPosition = -1;
    Context applicationContext;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        private final TextView radioButton;

        public DataObjectHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radioButton);
        }
    }

    public TorlezaAppointmentSlotsAdapter(Activity context, ItemClickListner itemClickListener, ArrayList<LSlotDataRes> dataList) {
        this.clickListner = itemClickListener;
        this.offersList = dataList;
        applicationContext = context;
        DatabaseHandler.dbInit(context);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.torleza_appointment_slots_adapter_layout, parent, false);

        return new DataObjectHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        final LSlotDataRes mLSlotDataRes = offersList.get(position);
        String slot = mLSlotDataRes.getSlot();
        holder.radioButton.setText(getTimeSlotIn12HoursFormat(slot));
        // The background is set in every branch because a recycled holder may still carry the
        // selected drawable from another row.
        if (checkedPosition == -1) {
            holder.radioButton.setBackground(ContextCompat.getDrawable(applicationContext, R.drawable.time_slot_chip_bg));
        } else {
            if (checkedPosition == holder.getAdapterPosition()) {
                holder.radioButton.setBackground(ContextCompat.getDrawable(applicationContext, R.drawable.time_slot_chip_bg_selected));
            } else {
                holder.radioButton.setBackground(ContextCompat.getDrawable(applicationContext, R.drawable.time_slot_chip_bg));
            }
        }
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then the chip is highlighted at once without waiting
                // for a rebind.
                clickListner.onRecyclerItemClick(mLSlotDataRes);
                holder.radioButton.setBackground(ContextCompat.getDrawable(applicationContext, R.drawable.time_slot_chip_bg_selected));
                // Tapping the chip that is already selected changes nothing further; otherwise the
                // old row is rebound to drop its highlight before the index moves to this one.
                if (checkedPosition != holder.getAdapterPosition()) {
                    notifyItemChanged(checkedPosition);
                    checkedPosition = holder.getAdapterPosition();
                }
            }
        });
    }

    /**
     * Splits the slot on '-' and rewrites each piece from HH:mm to hh:mm a, joining the pieces
     * with " - ". For "14:00-14:30" the result is "02:00 PM - 02:30 PM". A piece that fails to
     * parse is logged and left out, and if no piece parses the method returns null.
     */
    private String getTimeSlotIn12HoursFormat(String slot) {
        StringTokenizer st = new StringTokenizer(slot, "-");
        String timeSlot = null;
        while (st.hasMoreTokens()) {
            String time24 = st.nextToken();
            try {
                // Both formatters are created anew for each piece and are never shared between
                // calls; Locale.ENGLISH keeps the AM/PM marker in English.
                SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                Date _24HourDt = _24HourSDF.parse(time24);
                if (timeSlot == null) {
                    timeSlot = _12HourSDF.format(_24HourDt);
                } else {
                    timeSlot = timeSlot + " - " + _12HourSDF.format(_24HourDt);
                }
            } catch (Exception e) {
                Log.d("Exception", e.getStackTrace() + "");
            }
        }
        return timeSlot;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return offersList.size();
    }

    public interface ItemClickListner {

        void onRecyclerItemClick(LSlotDataRes mLSlotDataRes);
    }

}
