/*
 * A display-only list that shows just the contacts already invited. For each BloodyFriendVO, an
 * invited item shows its name, the "invited" label and the icon. Any other item hides all three
 * views but still takes a position. Rows have no click or selection handling.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BloodyfriendsInviteSomeAdapter extends RecyclerView.Adapter<BloodyfriendsInviteSomeAdapter.DataObjectHolder> {

    List<BloodyFriendVO> patientSearchVOs = null;
    Context applicationContext;
    TextView text_count;

    /**
     * Declares no methods, so callers have nothing to implement.
     */
    public interface ItemClickListner {
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {


        TextView tv_phone_name1, text_bf;
        ImageView cb_invite;

        public DataObjectHolder(View v) {
            super(v);
            tv_phone_name1 = (TextView) v.findViewById(R.id.tv_phone_name1);
            text_bf = (TextView) v.findViewById(R.id.text_bf);
            cb_invite = (ImageView) v.findViewById(R.id.iv_contact_img);

        }
    }

    public BloodyfriendsInviteSomeAdapter(Context applicationContext, ItemClickListner clickListner, ArrayList<BloodyFriendVO> patientSearchVOs, TextView text_count) {
        this.text_count = text_count;
        this.patientSearchVOs = patientSearchVOs;
        this.applicationContext = applicationContext;
        DatabaseHandler.dbInit(applicationContext);
        applicationContext.getSharedPreferences("sync_data", 0);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bf_invite_some, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        final BloodyFriendVO bloodyFriendVO = patientSearchVOs.get(position);
        // Holders are recycled between invited and non-invited items, so this branch must set all
        // three views back to VISIBLE, and the else branch must hide them again.
        if(bloodyFriendVO.isUserInvited() ) {
            Log.e("isUserInvited--->", bloodyFriendVO.getContactName() + ", " + bloodyFriendVO.isUserInvited());
            holder.text_bf.setVisibility(View.VISIBLE);
            holder.tv_phone_name1.setVisibility(View.VISIBLE);
            holder.cb_invite.setVisibility(View.VISIBLE);
            holder.text_bf.setText(applicationContext.getResources().getString(R.string.label_invited));
            holder.tv_phone_name1.setText(bloodyFriendVO.getContactName());
        }
        else
        {
            // Only the child views are hidden; the row stays in the list and counts in
            // getItemCount.
            holder.text_bf.setVisibility(View.GONE);
            holder.tv_phone_name1.setVisibility(View.GONE);
            holder.cb_invite.setVisibility(View.GONE);
        }
    }

    /**
     * function is used to get the item count
     */
    @Override
    public int getItemCount() {
        // Counts every item passed in, invited or not.
        return patientSearchVOs.size();
    }
}
