/*
 * Lists phone contacts with an invite checkbox and an "invited" label, and keeps a running count
 * of checked contacts in text_count. The checked state lives on each BloodyFriendVO through
 * setCheckedStatus and is copied into the private SharedPreferences file "sync_data", keyed by
 * contact. Each change is also reported to the ItemClickListner so the host can add or remove the
 * contact. The counter starts from the items already checked when the adapter is built, then moves
 * by one on each checkbox event.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class BloodyfriendsInviteAdapter extends RecyclerView.Adapter<BloodyfriendsInviteAdapter.DataObjectHolder> {
    private static String TAG = "AdapterPhoneContactsNew";
    List<BloodyFriendVO> patientSearchVOs = null;
    private ItemClickListner clickListner = null;
    Context applicationContext;
    DatabaseHandler dh;
    TextView text_count;
    /**
     * Seeded in the constructor from items already marked checked, then changed only through
     * checkbox events in this adapter.
     */
    int selectedContactsCount = 0;
    SharedPreferences spnfs;

    /**
     * The host's callback for a checked or unchecked contact.
     */
    public interface ItemClickListner {
        void onContactClicked(BloodyFriendVO bloodyFriendVO);

        void removeContactClicked(BloodyFriendVO bloodyFriendVO);
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        TextView tv_phone_name, tv_contact_number, text_bf, text_bf_status;
        CheckBox cb_invite;

        public DataObjectHolder(View v) {
            super(v);
            tv_contact_number = (TextView) v.findViewById(R.id.tv_contact_number);
            tv_phone_name = (TextView) v.findViewById(R.id.tv_phone_name);
            text_bf = (TextView) v.findViewById(R.id.text_bf);
            cb_invite = (CheckBox) v.findViewById(R.id.iv_contact_img);
            text_bf_status = (TextView) v.findViewById(R.id.text_bf_status);

        }
    }

    public BloodyfriendsInviteAdapter(Context applicationContext, ItemClickListner clickListner, ArrayList<BloodyFriendVO> patientSearchVOs, TextView text_count) {
        this.text_count = text_count;
        this.clickListner = clickListner;
        this.patientSearchVOs = patientSearchVOs;
        // Seeds the counter from items that are already checked. For example, 2 checked out of 5
        // start the count at 2.
        for (BloodyFriendVO vo : patientSearchVOs)
            if (vo.isCheckedStatus())
                selectedContactsCount++;
        this.applicationContext = applicationContext;
        dh = DatabaseHandler.dbInit(applicationContext);
        spnfs = applicationContext.getSharedPreferences("sync_data", 0);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bf_invite, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        final BloodyFriendVO bloodyFriendVO = patientSearchVOs.get(position);
        holder.tv_contact_number.setText(bloodyFriendVO.getContact());
        holder.tv_phone_name.setText(bloodyFriendVO.getContactName());
        // Shows the invited flag as the literal text "true" or "false".
        holder.text_bf_status.setText(bloodyFriendVO.isUserInvited() + "");
        holder.cb_invite.setText(bloodyFriendVO.getContactName());
        Log.d(TAG, "bloodyFriendVO.isUserInvited()>" + bloodyFriendVO.isUserInvited());
        Log.d(TAG, "bloodyFriendVO.getBloodGroup()>" + bloodyFriendVO.getBloodGroup());

        if (bloodyFriendVO.isUserInvited()) {
            Log.e("isUserInvited--->", bloodyFriendVO.getContact() + ", " + bloodyFriendVO.isUserInvited() + ", " + bloodyFriendVO.getBloodGroup());
            holder.text_bf.setVisibility(View.VISIBLE);
            holder.text_bf.setText(applicationContext.getResources().getString(R.string.label_invited));
        } else {
            holder.text_bf.setVisibility(View.GONE);
        }

        // The listener is detached before restoring the checked state, so binding a recycled row
        // neither changes the counter nor calls the host.
        holder.cb_invite.setOnCheckedChangeListener(null);
        holder.cb_invite.setChecked(bloodyFriendVO.isCheckedStatus());

        holder.cb_invite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // set your object's last status
                bloodyFriendVO.setCheckedStatus(isChecked);

                if (isChecked) {
                    Log.e("selcontact - > ", "" + dh.getSelected_5_SyncPhoneContacts().size());
                    text_count.setVisibility(View.VISIBLE);
                    // The singular or plural choice is made on the count before the increment.
                    // From 0 the label reads 1 with the singular string; from 1 it reads 2 with
                    // the plural string.
                    if(selectedContactsCount == 0)
                        text_count.setText((++selectedContactsCount) + " " + applicationContext.getResources().getString(R.string.label_contact_sel));
                    else
                        text_count.setText((++selectedContactsCount) + " " + applicationContext.getResources().getString(R.string.label_contacts_sel));
                        Log.e("SSS:::onContactClicked - > ",bloodyFriendVO.toString());
                        // The listener is called without a null check, so the constructor needs a
                        // non-null one.
                        clickListner.onContactClicked(bloodyFriendVO);
                    spnfs.edit().putBoolean(bloodyFriendVO.getContact(), true).apply();
                    Log.e("true",position+"");
                } else {
                    Log.e("selectedContactsCount",selectedContactsCount+"");
                    // The counter is decremented before the test. Going from 1 to 0 hides the
                    // label, 2 to 1 shows the singular string, and 3 to 2 shows the plural string.
                    if(--selectedContactsCount == 0)
                        text_count.setVisibility(View.GONE);
                    else
                    {
                        text_count.setVisibility(View.VISIBLE);
                        if(selectedContactsCount == 1)
                            text_count.setText((selectedContactsCount) + " " + applicationContext.getResources().getString(R.string.label_contact_sel));
                        else
                            text_count.setText((selectedContactsCount) + " " + applicationContext.getResources().getString(R.string.label_contacts_sel));
                    }
                    Log.e("SSS:::onContactClicked - > ",bloodyFriendVO.getContactName());
                    clickListner.removeContactClicked(bloodyFriendVO);
                    spnfs.edit().putBoolean(bloodyFriendVO.getContact(), false).apply();
                    Log.e("false",position+"");
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return patientSearchVOs.size();
    }
}
