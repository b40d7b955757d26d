/*
 * Lists the contacts of one blood group, each with a checkbox, and keeps the selection in two
 * places. One is a private SharedPreferences file, "blood_request_details", keyed by the contact
 * value. The other is the static list BloodyFriendsListActivity.selcontactslist, which is shared
 * with that activity. Binding writes the stored flag from the select-all box or the shared list,
 * then sets the checkbox from that flag. Checkbox changes update both stores and call
 * enableDiableMessageLL, which shows or hides the message area and FAB, rewrites the count label
 * and fills in the request message. The views passed to the constructor belong to the host screen,
 * and this adapter changes them directly.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.BloodyFriendsListActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;

import java.util.ArrayList;

public class BloodyFriendsSubAdapter extends RecyclerView.Adapter<BloodyFriendsSubAdapter.DataObjectHolder> {

    private Context applicationContext;
    ArrayList<BloodyFriendVO> contactslist;
    TextView tv_contacts_count;
    LinearLayout message_ll;
    FloatingActionButton fab;
    EditText edit_message;
    SharedPreferences spnfs;
    String blood_group;
    CheckBox check_select_all;

    public BloodyFriendsSubAdapter(Context applicationContext, ArrayList<BloodyFriendVO> contactslist, CheckBox check_select_all, TextView tv_contacts_count, String blood_group, LinearLayout message_ll, FloatingActionButton fab, EditText edit_message) {
        this.contactslist = contactslist;
        this.applicationContext = applicationContext;
        this.check_select_all = check_select_all;
        this.tv_contacts_count = tv_contacts_count;
        this.blood_group = blood_group;
        this.message_ll = message_ll;
        this.fab = fab;
        this.edit_message = edit_message;

        // The returned handler is not kept here; enableDiableMessageLL calls dbInit again when it
        // needs the profile.
        DatabaseHandler.dbInit(applicationContext);
        // Mode 0 is Context.MODE_PRIVATE.
        spnfs =  applicationContext.getSharedPreferences("blood_request_details", 0);
        spnfs.edit();
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bf_sub, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        final BloodyFriendVO bloodyFriendVO = contactslist.get(position);
        // The contact name is set as the checkbox's own label; the CheckBox field is named
        // iv_contact_img.
        holder.iv_contact_img.setText(bloodyFriendVO.getContactName());

      // On every bind with select-all on, this contact's stored flag is set to true, so bound rows
      // follow select-all; otherwise the flag follows selcontactslist. Rows not yet bound keep
      // their old value. selcontactslist itself is not changed here.
      if(check_select_all.isChecked() ) {
          spnfs.edit().putBoolean(bloodyFriendVO.getContact(), true).apply();
          Log.e("selcontact - > 111", "" + BloodyFriendsListActivity.selcontactslist.size());
          // Exactly 1 uses the singular string; any other count, including 0, uses the plural
          // string.
          if (BloodyFriendsListActivity.selcontactslist.size() == 1)
              tv_contacts_count.setText(BloodyFriendsListActivity.selcontactslist.size() + " " + applicationContext.getResources().getString(R.string.label_contact_sel));
          else
              tv_contacts_count.setText(BloodyFriendsListActivity.selcontactslist.size() + " " + applicationContext.getResources().getString(R.string.label_contacts_sel));
        }else {
          spnfs.edit().putBoolean(bloodyFriendVO.getContact(), BloodyFriendsListActivity.selcontactslist.contains(bloodyFriendVO)).apply();

          Log.e("selcontact - > 222", "" + BloodyFriendsListActivity.selcontactslist.size());
          // This branch counts every contact in the group, not just the selected ones. For
          // example, 3 contacts give "3 friends with blood group " followed by blood_group.
          if (contactslist.size() == 1)
              tv_contacts_count.setText(contactslist.size() + " friend with blood group " + blood_group);
          else
              tv_contacts_count.setText(contactslist.size() + " friends with blood group " + blood_group);
      }
        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not fire it and change the stored flag or the shared list.
        holder.iv_contact_img.setOnCheckedChangeListener(null);
        // Contacts with no stored flag start unchecked.
        holder.iv_contact_img.setChecked(spnfs.getBoolean(bloodyFriendVO.getContact(), false));

        holder.iv_contact_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                // store the selection state in the preferences
                if (ischecked) {
                    spnfs.edit().putBoolean(bloodyFriendVO.getContact(), true).apply();
                    // The contains check prevents duplicates. Both it and remove below depend on
                    // the equality BloodyFriendVO defines.
                    if (!BloodyFriendsListActivity.selcontactslist.contains(bloodyFriendVO))
                        BloodyFriendsListActivity.selcontactslist.add(bloodyFriendVO);
                    Log.e("selcontact - > 333", "" + BloodyFriendsListActivity.selcontactslist.size());
                    enableDiableMessageLL();
                } else {
                    spnfs.edit().putBoolean(bloodyFriendVO.getContact(), false).apply();
                    // Removing a contact that is not in the list leaves the list unchanged.
                    BloodyFriendsListActivity.selcontactslist.remove(bloodyFriendVO);
                    Log.e("selcontact - > 444", "" + BloodyFriendsListActivity.selcontactslist.size());
                    enableDiableMessageLL();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactslist.size();
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView tv_phone_name;
        CheckBox iv_contact_img;

        public DataObjectHolder(View v) {
            super(v);
            iv_contact_img = (CheckBox) v.findViewById(R.id.iv_contact_img);
            tv_phone_name = (TextView) v.findViewById(R.id.tv_phone_name);
        }
    }

    /**
     * Called after every checkbox change. It syncs the host views with the size of selcontactslist
     * and rebuilds the outgoing message when the size is above zero.
     */
    private void enableDiableMessageLL() {
        Log.e("selcontactslist size - ", "" + BloodyFriendsListActivity.selcontactslist.size());


        // An empty selection hides the message area and FAB, clears select-all, and puts the label
        // back to the total contacts for the group.
        if (BloodyFriendsListActivity.selcontactslist.size() == 0) {
            message_ll.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            check_select_all.setChecked(false);
            if(contactslist.size() == 1)
                tv_contacts_count.setText(contactslist.size() + " friend with blood group " + blood_group);
            else
                tv_contacts_count.setText(contactslist.size() + " friends with blood group " + blood_group);

        } else {
            message_ll.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            if(BloodyFriendsListActivity.selcontactslist.size() == 1)
                tv_contacts_count.setText(BloodyFriendsListActivity.selcontactslist.size() + " " + applicationContext.getResources().getString(R.string.label_contact_sel));
            else
                tv_contacts_count.setText(BloodyFriendsListActivity.selcontactslist.size() + " " + applicationContext.getResources().getString(R.string.label_contacts_sel));
            // Looked up on every change so the message carries the phone number of the patient
            // selected now.
            long patientID = AppUtil.getCurrentSelectedPatientId(applicationContext);
            DatabaseHandler dbHandler = DatabaseHandler.dbInit(applicationContext);
            String user_phone = "";
            // Any failure in the profile lookup is printed, and the message is still built with an
            // empty phone number.
            try {
                PatientUserVO userVO = dbHandler.getProfile(patientID);
                if (userVO != null && !userVO.equals("")) {
                    user_phone = userVO.getPhoneNumber();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Overwrites whatever is in edit_message, so any user edits are lost on the next
            // checkbox change while a selection exists.
            String send_req_msg = "Hi, I am in urgent need for blood of type " + blood_group + ".\nContact me at - " + user_phone + "\nThanks";
            Log.e("send_req_msg", send_req_msg);
            edit_message.setText(send_req_msg);
        }
    }
}
