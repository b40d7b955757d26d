/*
 * Lists doctors in a RecyclerView and tracks one selected row. onBindViewHolder fills name, price,
 * degrees, the speciality passed to the constructor and a profile picture loaded from a local
 * file, and styles the row by whether its position equals itemPosition. A click reports the doctor
 * to SpecDynClickListener, then stores the position and redraws all rows; setData swaps the list
 * and clears the selection.
 */
package com.zenrazo.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.torbedex.utils.CircleTransform;
import com.squareup.picasso.Picasso;
import com.zenrazo.vo.DoctorDetailsVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DoctorsAdapter extends RecyclerView.Adapter<DoctorsAdapter.DataObjectHolder> {


    private List<DoctorDetailsVO> doctorDetailsVOS;
    private Context applicationContext;
    private SpecDynClickListener myClickListener;
    /**
     * Position of the selected row; -1 means none, since no position equals it.
     */
    private int itemPosition = -1;
    /**
     * One speciality label shared by every row.
     */
    private String specialityName = "";


    public interface SpecDynClickListener {
        void doctorsSelection(DoctorDetailsVO doctorDetailsVOS, View view);
    }

    public DoctorsAdapter(Context applicationContext, ArrayList<DoctorDetailsVO> doctorDetailsVOS,
                          SpecDynClickListener myClickListener, String speciality, long specialityId) {
        this.doctorDetailsVOS = doctorDetailsVOS;
        this.applicationContext = applicationContext;
        this.myClickListener = myClickListener;
        this.specialityName = speciality;

    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doctors_list_items, parent, false);
        return new DataObjectHolder(v);

    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int pos) {

        DoctorDetailsVO doctorDetailsVO = doctorDetailsVOS.get(pos);

        // The first-name-only text is overwritten just below when a last name is also present, so
        // "Dr. A" becomes "Dr. A B"; a last name alone is never shown.
        if (!TextUtils.isEmpty(doctorDetailsVO.getFirstName())) {
            holder.tvDoctorsName.setText(String.format("Dr. %s", doctorDetailsVO.getFirstName()));
        }

        if (!TextUtils.isEmpty(doctorDetailsVO.getFirstName()) && !TextUtils.isEmpty(doctorDetailsVO.getLastName())) {
            holder.tvDoctorsName.setText(String.format("Dr. %s %s", doctorDetailsVO.getFirstName(), doctorDetailsVO.getLastName()));
        }

        // The cast truncates, so 499.75 shows as 499 and any price under 1 hides the price view.
        if ((int) doctorDetailsVO.getPrice() > 0) {
            holder.tvDoctorsPrice.setVisibility(View.VISIBLE);
            holder.tvDoctorsPrice.setText(String.format("%s %s", applicationContext.getResources().getString(R.string.rupee_icon), (int) doctorDetailsVO.getPrice()));
        } else {
            holder.tvDoctorsPrice.setVisibility(View.GONE);
        }

        // Empty or missing degrees hide the description view rather than show blank text.
        String decription = "";
        if (!TextUtils.isEmpty(doctorDetailsVO.getDegrees())) {
            decription = doctorDetailsVO.getDegrees();
        }

        if (decription != null && !decription.isEmpty()) {
            holder.tvDoctorsDec.setVisibility(View.VISIBLE);
            holder.tvDoctorsDec.setText(decription);
        } else {
            holder.tvDoctorsDec.setVisibility(View.GONE);
        }


        if (!specialityName.isEmpty()) {
            holder.tvDoctorsSpeciality.setVisibility(View.VISIBLE);
            holder.tvDoctorsSpeciality.setText(specialityName);
        } else {
            holder.tvDoctorsSpeciality.setVisibility(View.GONE);
        }

        // The selected row gets the green border and the group_3 icon; every other row gets
        // bottom_view_bg and an arrow, with the icon visible in both cases.
        if (itemPosition == pos) {
            holder.imgCheckedDoctors.setVisibility(View.VISIBLE);
            holder.layoutDocMain.setBackground(ContextCompat.getDrawable(applicationContext, R.drawable.border_green_bg));
            holder.imgCheckedDoctors.setImageResource(R.drawable.group_3);
        } else {
            holder.imgCheckedDoctors.setVisibility(View.VISIBLE);
            holder.layoutDocMain.setBackground(ContextCompat.getDrawable(applicationContext, R.drawable.bottom_view_bg));
            holder.imgCheckedDoctors.setImageResource(R.drawable.arrow_right);
        }

        // The path is a local file path, loaded with Picasso and cropped to a circle by
        // CircleTransform.
        if (!doctorDetailsVO.getPath().isEmpty()) {
            Picasso.with(applicationContext).load(new File(doctorDetailsVO.getPath())).transform(new CircleTransform()).into(holder.imDoctorPrf);
        }

    }

    /**
     * Resetting itemPosition after notifyDataSetChanged still takes effect, as RecyclerView
     * rebinds on its next layout pass, not inside the call.
     */
    public void setData(List<DoctorDetailsVO> doctorDetailsVOS) {
        this.doctorDetailsVOS = doctorDetailsVOS;
        notifyDataSetChanged();
        itemPosition = -1;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    @Override
    public int getItemCount() {
        if (doctorDetailsVOS == null) {
            return 0;
        } else {
            return doctorDetailsVOS.size();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position as the view type, so a holder is only reused for the same position.
        return position;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView tvDoctorsName, tvDoctorsPrice, tvDoctorsDec, tvDoctorsSpeciality;
        ImageView imDoctorPrf, imgCheckedDoctors;
        LinearLayout layoutDocMain;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tvDoctorsName = itemView.findViewById(R.id.tvDoctorsName);
            tvDoctorsPrice = itemView.findViewById(R.id.tvDoctorsPrice);
            tvDoctorsDec = itemView.findViewById(R.id.tvDoctorsDec);
            imgCheckedDoctors = itemView.findViewById(R.id.imgCheckedDoctors);
            tvDoctorsSpeciality = itemView.findViewById(R.id.tvDoctorsSpeciality);
            imDoctorPrf = itemView.findViewById(R.id.imDoctorPrf);
            layoutDocMain = itemView.findViewById(R.id.layoutDocMain);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener gets the doctor before itemPosition changes; notifyDataSetChanged then
            // rebinds all rows so the old and new selection both redraw.
            myClickListener.doctorsSelection(doctorDetailsVOS.get(getAdapterPosition()), v);
            itemPosition = getAdapterPosition();
            notifyDataSetChanged();

        }
    }

}
