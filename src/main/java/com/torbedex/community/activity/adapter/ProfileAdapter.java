package com.torbedex.community.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;

import java.util.List;

/**
 * The family members a question can be posted as. The selected one is ticked; a tap hands the
 * position to the listener.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.MyViewHolder> {

    List<PatientUserVO> patientUserVOS;
    ItemClickListner listner;

    public ProfileAdapter(List<PatientUserVO> patientUserVOS, ItemClickListner listner) {
        this.patientUserVOS = patientUserVOS;
        this.listner = listner;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        PatientUserVO patientUserVO = patientUserVOS.get(position);
        holder.profile_name_tv.setText("" + patientUserVO.getFirstName());
        holder.profile_name_tv.setCompoundDrawablesWithIntrinsicBounds(holder.profile_name_tv.getContext().getResources()
                .getDrawable(patientUserVO.isSelected() ? R.drawable.ic_circle_redtick_community : R.drawable.ic_circle_community), null, null, null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listner.onRecyclerItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return patientUserVOS != null ? patientUserVOS.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView profile_name_tv;

        public MyViewHolder(View view) {
            super(view);
            profile_name_tv = view.findViewById(R.id.profile_name_tv);
        }
    }

    public interface ItemClickListner {
        void onRecyclerItemClick(int position);
    }
}
