/*
 * Shows a list of health records as tracker rows: each row gets a name, a two-line start date, a
 * completed or pending status with matching colours, and an edit control that is hidden for
 * pregnancy records. onBindViewHolder reads records by position from the list given to the
 * constructor or to setTrackerList. A tap on a row passes the view, its adapter position and the
 * bound record to the listener set with setClickListener. Each holder keeps the record it was last
 * bound to, so the tap reports that record.
 */
package com.torbedex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthlyTrackerAdapter extends RecyclerView.Adapter<MonthlyTrackerAdapter.MyViewHolder> {

    private List<HealthRecordVO> planList;
    /**
     * Each setTrackerList call appends its list here, so this holds every list passed in so far,
     * while planList holds only the latest one.
     */
    private List<HealthRecordVO> trackerListMain = new ArrayList();
    private OnPlanClickListener clickListener;
    Context context;
    public MonthlyTrackerAdapter(Activity context, List<HealthRecordVO> list, UserInfoVO userVO) {
        this.context = context;
        this.planList = list;
    }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvVaccineAge, tvVaccinetitle, tvVaccineDate, tvEditVaccine, tvVaccineCompleted, tv_status;
        View view;
        /**
         * Set on every bind, so a tap reports the record now shown rather than one from an earlier
         * use of this recycled holder.
         */
        HealthRecordVO healthRecordVO;

        public MyViewHolder(View view) {
            super(view);
            this.tvVaccineAge = view.findViewById(R.id.info_baby_age);
            this.tvVaccinetitle = view.findViewById(R.id.info_vaccine_name);
            this.tvVaccineDate = view.findViewById(R.id.info_date);
            this.tvEditVaccine = view.findViewById(R.id.info_edit);
            this.tvVaccineCompleted = view.findViewById(R.id.info_complete);
            this.tv_status = view.findViewById(R.id.tv_status);
            this.view =  view.findViewById(R.id.view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, which can be
            // RecyclerView.NO_POSITION while the list is being updated.
            clickListener.onClickItem(v, getAdapterPosition(), healthRecordVO);
        }
    }

    @Override
    public MonthlyTrackerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout parameters on the row layout's root are not
        // applied and RecyclerView supplies default ones.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_vaccination_tracker_2, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MonthlyTrackerAdapter.MyViewHolder holder, int position) {
        HealthRecordVO healthRecordVO = planList.get(position);
        Calendar currentCal = Calendar.getInstance();
        holder.tvVaccinetitle.setText((CharSequence) healthRecordVO.getHealthRecord().get("Name"));
        holder.healthRecordVO = healthRecordVO;
        if (healthRecordVO != null) {
            // Without a start date the date text is cleared, so a recycled row doesn't keep the
            // date of a record it showed before.
            if (healthRecordVO.getStartDate() != null) {
                // The HTML puts the day and short month on the first line and the year in bold on
                // the next, which Html.fromHtml turns into styled text.
                String dt = (String) DateFormat.format("dd MMM", healthRecordVO.getStartDate())
                        + "<br><b>" + DateFormat.format("yyyy", healthRecordVO.getStartDate()) + "</b></br>";
                holder.tvVaccineDate.setText(Html.fromHtml(dt));
            } else holder.tvVaccineDate.setText("");

            // A record counts as completed only when it has an attended date; the completed text,
            // status label, status background and side view all switch together between the
            // completed and pending colours.
            if (healthRecordVO.getAttendedDate()!=null) {
                holder.tvVaccineCompleted.setText("Completed : " + DateFormat.format("dd MMM yyyy", healthRecordVO.getAttendedDate()));
                holder.tvVaccineCompleted.setTextColor(ContextCompat.getColor(context, R.color.yellow_green));
                holder.tv_status.setText("Completed");
                changeStatusBg(holder.tv_status, R.color.daily_complete);
                holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.daily_complete));
            } else {
                holder.tvVaccineCompleted.setText("Not Completed");
                holder.tvVaccineCompleted.setTextColor(ContextCompat.getColor(context, R.color.redcolor));
                holder.tv_status.setText("Pending");
                changeStatusBg(holder.tv_status, R.color.color_light_grey);
                holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.color_light_grey));
            }
            // getSubRecordType() must not be null here, and only a type equal to "Pregnancy"
            // exactly, case included, hides the edit control.
            if (healthRecordVO.getSubRecordType().equals("Pregnancy")) {
                holder.tvEditVaccine.setVisibility(View.GONE);
            } else {
                holder.tvEditVaccine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return planList.size();
    }

    /**
     * Replaces the shown list outright and redraws every row; the list is kept by reference, so
     * later changes to it show on the next bind.
     */
    public void setTrackerList(List<HealthRecordVO> list) {
        this.planList = list;
        this.trackerListMain.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Recolours the status label's background while keeping its shape. mutate() gives this view
     * its own drawable state, so the colour change does not spread to other views that load the
     * same background resource. A background of none of the three handled types, or no background
     * at all, is left unchanged.
     */
    private void changeStatusBg(TextView tv, int color) {
        Drawable drawable = tv.getBackground() != null ? tv.getBackground().mutate() : null;

        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable) drawable).getPaint().setColor( ContextCompat.getColor(context,color));
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(ContextCompat.getColor(context,color));
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable) drawable).setColor(ContextCompat.getColor(context,color));
        }
    }

    /**
     * Must be set before any row is tapped, because the holders call it without checking for null.
     */
    public void setClickListener(OnPlanClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnPlanClickListener {
        void onClickItem(View v, int position, HealthRecordVO healthRecordVO);
    }
}
