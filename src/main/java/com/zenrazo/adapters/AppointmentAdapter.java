/*
 * Binds appointment records to cards in a RecyclerView: each card shows the day and month of the
 * appointment, a line naming the patient with the slot time, a speciality note and a coloured
 * status label with a dot. onBindViewHolder reads one AppointmentQueueVO and fills the holder
 * through separate try blocks, so a failure in one field leaves the others set. The item list is
 * shared with the caller and refilled in place by updateReceiptsList. Clicks go from the holder to
 * the OnItemClickListener with the row's current item.
 */
package com.zenrazo.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.AppointmentQueueVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.zenrazo.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.threeten.bp.format.DateTimeParseException;

public class AppointmentAdapter extends RecyclerView.Adapter<AppointmentAdapter.ViewHolder> {

    /**
     * Same list object the caller passed in; updateReceiptsList and the click handler both work on
     * it.
     */
    ArrayList<AppointmentQueueVO> appointmentList;
    Context context;
    private final OnItemClickListener onItemClickListener;

    public AppointmentAdapter(Context context, ArrayList<AppointmentQueueVO> appointmentList, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.appointmentList = appointmentList;
    }

    @Override
    public AppointmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_appointments_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppointmentAdapter.ViewHolder holder, int position) {
        AppointmentQueueVO appointment = appointmentList.get(position);
        try{
            // Each part of the date has its own try, so a null or unparsable time leaves that view
            // with whatever text the recycled holder showed, without stopping the other fields.
            String date = Utils.getDateFormat("dd", appointment.getTimeOfAppointment());
            holder.appointmentDate.setText(date);
        }catch(NullPointerException ne){ne.printStackTrace();}
        catch(DateTimeParseException pe){pe.printStackTrace();}
        try {
            String month = Utils.getDateFormat("MMM", appointment.getTimeOfAppointment());
            holder.appointmentMonth.setText(month);
        }catch(NullPointerException ne){ne.printStackTrace();}
        catch(DateTimeParseException pe){pe.printStackTrace();}

        try {
            // The slot time is read as epoch milliseconds and formatted in GMT, so the UTC clock
            // time is shown whatever the device zone: 36000000 gives 10:00 AM.
            Date date = new Date(appointment.getSlotTime());
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateTime = timeFormat.format(date);


            // Collects the patient's first and last names, each only when non-null; a last name
            // alone gives a leading space, and no names gives an empty string.
            StringBuilder doctorName = new StringBuilder();
            if (appointment.getPatientFirstName() != null) {
                doctorName.append(appointment.getPatientFirstName());
            }

            if (appointment.getPatientLastName() != null) {
                doctorName.append(" ");
                doctorName.append(appointment.getPatientLastName());
            }
            String appointmentWith = context.getString(R.string.text_call_with) + " " + doctorName.toString();
            // Joins the localized prefix, the name and the time in the form prefix + " " + name +
            // " @ " + "10:00 AM".
            String appointmentWithTime = appointmentWith + " @ " + dateTime;
            holder.doctorName.setText(appointmentWithTime);

        }catch(NullPointerException ne){ne.printStackTrace();}

        try {

            // The status int is passed straight through; setAppointmentStatus also resets the
            // colour the recycled holder had.
            setAppointmentStatus(appointment.getStatus(),holder.appointmentStatus);
        }catch(NullPointerException ne){ne.printStackTrace();}

        try {
            // Set only when a speciality is present, otherwise the text is cleared. For
            // example, "Cardiology" becomes "For Cardiology Problem".
            if(appointment.getAppointmentWithSpeciality()!=null){
                String symptomProblem = "For ".concat(appointment.getAppointmentWithSpeciality())
                        .concat(" Problem");
                holder.symptomDetails.setText(symptomProblem);
            } else {
                holder.symptomDetails.setText("");
            }

        }catch(NullPointerException ne){ne.printStackTrace();}


    }

    /**
     * Refills the list object the constructor received rather than replacing it, so the caller's
     * list sees the same contents; notifyDataSetChanged then rebinds every row.
     */
    public void updateReceiptsList(List<AppointmentQueueVO> newlist) {
        appointmentList.clear();
        appointmentList.addAll(newlist);
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, giving 0 rows.
        if (appointmentList == null || appointmentList.size() == 0) {
            return 0;
        } else
            return appointmentList.size();

    }

    public interface OnItemClickListener {
        void onItemClick(AppointmentQueueVO item);
    }

    /**
     * Status codes: -1 Pending, 0 Scheduled, 1 Waiting, 2 Checked In, 3 Completed, 4 Cancelled, 5
     * No Response, 6 Not Allocated. Any other value shows empty text. For 2, -1 and unknown codes
     * the text keeps the layout's colour and the dot is not tinted.
     */
    private void setAppointmentStatus(int status, TextView statusName) {
        String slotStatus = "";
        // mutate() gives this row its own drawable state, so the colour filter set below is not
        // shared with other uses of the same dot drawable.
        Drawable d = context.getResources().getDrawable(R.drawable.ic_scheduled_circle_dot).mutate();
        // Restores the text colours saved in the tag by ViewHolder before any branch recolours it;
        // without this, a recycled holder would keep the previous row's status colour for codes
        // that set no colour.
        statusName.setTextColor((ColorStateList) statusName.getTag());
        if (status == 0) {
            statusName.setTextColor(ContextCompat.getColor(context, R.color.tele_schedule));
            d.setColorFilter(context.getResources().getColor(R.color.tele_schedule), PorterDuff.Mode.SRC_ATOP);
            slotStatus = "Scheduled";
        } else if (status == 1) {
            statusName.setTextColor(ContextCompat.getColor(context, R.color.tele_schedule));
            d.setColorFilter(context.getResources().getColor(R.color.tele_schedule), PorterDuff.Mode.SRC_ATOP);
            slotStatus = "Waiting";
        } else if (status == 4) {
            statusName.setTextColor(ContextCompat.getColor(context, R.color.tele_cancel));
            d.setColorFilter(context.getResources().getColor(R.color.tele_cancel), PorterDuff.Mode.SRC_ATOP);
            slotStatus = "Cancelled";
        } else if (status == 3) {
            statusName.setTextColor(ContextCompat.getColor(context, R.color.tele_finish));
            d.setColorFilter(context.getResources().getColor(R.color.tele_finish), PorterDuff.Mode.SRC_ATOP);
            slotStatus = "Completed";
            // Binding a completed row also clears the book-tele-consultation flag for the patient
            // AppUtil reports as currently selected, and does so on each rebind.
            AppUtil.setBookTeleConsultation(AppUtil.getCurrentSelectedPatientId(context), false);
        } else if (status == 2) {
            slotStatus = "Checked In";
        } else if (status == -1) {
            slotStatus = "Pending";
        } else if (status == 5) {
            statusName.setTextColor(ContextCompat.getColor(context, R.color.tele_cancel));
            d.setColorFilter(context.getResources().getColor(R.color.tele_cancel), PorterDuff.Mode.SRC_ATOP);
            slotStatus = "No Response";
        } else if (status == 6) {
            statusName.setTextColor(ContextCompat.getColor(context, R.color.tele_cancel));
            d.setColorFilter(context.getResources().getColor(R.color.tele_cancel), PorterDuff.Mode.SRC_ATOP);
            slotStatus = "Not Allocated";
        }
        // Placed at the start of the label at its intrinsic size, replacing the drawable the
        // recycled view held.
        statusName.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        statusName.setText(slotStatus);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView doctorName;
        public TextView appointmentDate;
        public TextView appointmentMonth;
        public TextView symptomDetails;
        public TextView appointmentStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            doctorName = itemView.findViewById(R.id.doctor_name);
            appointmentDate = itemView.findViewById(R.id.appointmentDate);
            appointmentMonth = itemView.findViewById(R.id.appointmentMonth);
            symptomDetails = itemView.findViewById(R.id.symptomDetails);
            appointmentStatus = itemView.findViewById(R.id.appointmentStatus);
            // Saves the layout's original text colours so setAppointmentStatus can restore them on
            // each bind.
            appointmentStatus.setTag(appointmentStatus.getTextColors());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION occurs when the row has been removed or the adapter changed
                    // before layout, so the click is dropped instead of indexing the list with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClickListener.onItemClick(appointmentList.get(getAdapterPosition()));
                }
            });
        }
    }
}
