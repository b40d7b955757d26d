package com.torbedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;

import java.util.ArrayList;

/**
 * The users now in an emergency. A tapped row's position goes to the listener set with
 * setOnItemClickListener.
 */
public class AdapterCurrentEmergencies extends RecyclerView.Adapter<AdapterCurrentEmergencies.ViewHolder> {

    private MyClickListener myClickListener;
    private ArrayList<PatientUserVO> mDataset;
    private Context context;

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public AdapterCurrentEmergencies(Context context, ArrayList<PatientUserVO> mDataset) {
        this.context = context;
        this.mDataset = mDataset;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_select_patient_in_emergency, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PatientUserVO patientUserVO = mDataset.get(position);
        holder.tvUserName.setText(patientUserVO.getFirstName() + " " + patientUserVO.getLastName());
        holder.ivTick.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvUserName;
        ImageView ivTick;

        public ViewHolder(View v) {
            super(v);
            tvUserName = (TextView) v.findViewById(R.id.tv_user_name);
            ivTick = (ImageView) v.findViewById(R.id.iv_tick);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (myClickListener != null) {
                myClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }
}
