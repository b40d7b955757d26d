/*
 * Shows family members with their vehicle plate number and name, and reports the tapped member
 * through MemberListAdapterListener. The list passed to the constructor is kept as the same
 * object, so the owner must call a notify method before changes to it show. Each holder sets its
 * click listener once and looks up the member by its current adapter position at tap time.
 */
package com.bosch.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.model.BoschMemberDetails;
import com.torbedex.activity.R;
import com.torbedex.utils.Log;

import java.util.List;

public class FamilyBoschListAdapter extends RecyclerView.Adapter<FamilyBoschListAdapter.DeviceViewHolder> {


    private List<BoschMemberDetails> memberDevices;
    /**
     * Called with the member at the tapped row. The field is public, so it can be replaced after
     * construction.
     */
    public MemberListAdapterListener mOnClickListener;

    public interface MemberListAdapterListener {
        void onDeviceMemberClick(BoschMemberDetails memberDetails);

    }

    public FamilyBoschListAdapter(List<BoschMemberDetails> memberDevices, MemberListAdapterListener onClickListener, Context mcontext) {
        this.memberDevices = memberDevices;
        mOnClickListener = onClickListener;
    }

    @Override
    public FamilyBoschListAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_device_list_item, parent, false);
        return new DeviceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {
        BoschMemberDetails bd = memberDevices.get(position);
        // A null in the details, for example a missing plate number, is caught and printed. The
        // row's texts are cleared first, so a recycled holder shows no previous member's data.
        holder.mDeviceName.setText("");
        holder.memberName.setText("");
        try {
            Log.e("License No - ", "-> " + bd.getBoschDetails().getLicensePlateNo());
            // Shows the plate number in upper case, so "ab12cd" becomes "AB12CD".
            holder.mDeviceName.setText("" + bd.getBoschDetails().getLicensePlateNo().toUpperCase());
            // This line is skipped if the plate lookup throws, so the name then stays empty as
            // well.
            holder.memberName.setText(bd.getFirstName() + " " + bd.getLastName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return memberDevices == null ? 0 : memberDevices.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        View mItemView;
        private TextView mDeviceName;
        private TextView text_connect;
        private TextView memberName;

        private ImageView mGoToSetupBtn;

        DeviceViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mDeviceName = (TextView) itemView.findViewById(R.id.device_name_member);
            text_connect = (TextView) itemView.findViewById(R.id.text_connect);
            memberName = (TextView) itemView.findViewById(R.id.memberName);

            mGoToSetupBtn = (ImageView) itemView.findViewById(R.id.btn_go_to_setup);
            // Set once per holder rather than on each bind. getAdapterPosition gives the row's
            // position when tapped, so a recycled holder reports the member it currently shows.
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onDeviceMemberClick(memberDevices.get( getAdapterPosition())); // pass the selected member
                }
            });
        }


    }
}
