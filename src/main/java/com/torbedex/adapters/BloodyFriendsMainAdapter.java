/*
 * Binds a list of contacts showing name, number and blood group, with an invite checkbox and a
 * call button. Checkbox state lives in the private "blood_request_details" preferences under "pos"
 * plus the list index. The constructor seeds every index with select_all, binding reads the value
 * back, and toggles overwrite it, so choices outlive view recycling. When CALL_PHONE is granted,
 * the call button asks for confirmation before calling; otherwise it requests that permission.
 */
package com.torbedex.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;

import java.util.ArrayList;

public class BloodyFriendsMainAdapter extends RecyclerView.Adapter<BloodyFriendsMainAdapter.DataObjectHolder> {

    /**
     * Held by reference. Its size fixes which indices the constructor seeds; an index beyond that
     * has no stored key and falls back to select_all when read.
     */
    ArrayList<BloodyFriendVO> contactslist;
    boolean select_all;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private Activity applicationContext;

    public BloodyFriendsMainAdapter(Activity applicationContext, ArrayList<BloodyFriendVO> circularList, boolean select_all) {
        this.contactslist = circularList;
        this.applicationContext = applicationContext;
        this.select_all = select_all;
        DatabaseHandler.dbInit(applicationContext);
        // Seeding overwrites any earlier choice under the same keys, so building a new adapter
        // resets every row to select_all. Keys at or beyond the list size are left as they were.
        prefs = applicationContext.getSharedPreferences("blood_request_details",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        for (int i = 0; i < circularList.size(); i++) {
            prefsEditor.putBoolean("pos" + i, select_all);
        }
        // apply writes to disk asynchronously but updates the in-memory values at once, so the
        // first bind already sees the seeded choices.
        prefsEditor.apply();
    }

    @NonNull
    @Override
    public BloodyFriendsMainAdapter.DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_bf_main, parent, false);
        return new BloodyFriendsMainAdapter.DataObjectHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final BloodyFriendsMainAdapter.DataObjectHolder holder, final int position) {
        final BloodyFriendVO bloodyFriendVO = contactslist.get(position);
        // The name view shows the server-side contact name, and tv_server_name shows the contact
        // number.
        holder.tv_phone_name.setText(bloodyFriendVO.getServerContactName());
        holder.tv_server_name.setText(bloodyFriendVO.getContact());
        holder.tv_blood_group.setText(bloodyFriendVO.getBloodGroup());

        Log.e("select_all", select_all + "");
        // select_all is stored for every position once, in the constructor; binding only reads
        // the stored choice back, and user toggles are stored for that position.
        holder.cb_invite.setOnCheckedChangeListener(null);
        // The listener was cleared just before this. Otherwise, on a recycled holder, setChecked
        // would fire the previous row's listener and write this value under that row's key.
        holder.cb_invite.setChecked(prefs.getBoolean("pos" + position, select_all));
        holder.cb_invite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes under the index captured at bind time and applies immediately, so the
                // choice persists after the row scrolls away.
                prefsEditor.putBoolean("pos" + position, isChecked).apply();
            }
        });

        holder.call_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hasCallPermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CALL_PHONE);
                if (hasCallPermission == PackageManager.PERMISSION_GRANTED) {
                    // The call goes through a yes/no dialog; only the positive button hands the
                    // number to AppUtil.callNew, and both buttons dismiss the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(applicationContext);
                    builder.setMessage(applicationContext.getString(R.string.sure_want_to_call));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            AppUtil.callNew(applicationContext, bloodyFriendVO.getContact());
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } else {
                    // Without the permission, the tap only triggers this request with code 0 and
                    // places no call; the user must tap again after granting.
                    ActivityCompat.requestPermissions(applicationContext,
                            new String[]{Manifest.permission.CALL_PHONE}, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactslist.size();
    }

    /**
     * Looks up the row's views once per inflated item so binding avoids repeated findViewById
     * calls.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        ImageView call_image, iv_contact_img, add_emerg_contact;
        TextView tv_server_name, tv_phone_name, tv_blood_group;
        CheckBox cb_invite;

        public DataObjectHolder(View itemView) {
            super(itemView);
            call_image = (ImageView) itemView.findViewById(R.id.call_image);
            iv_contact_img = (ImageView) itemView.findViewById(R.id.iv_contact_img);
            add_emerg_contact = (ImageView) itemView.findViewById(R.id.add_emerg_contact);
            tv_server_name = (TextView) itemView.findViewById(R.id.tv_server_name);
            tv_phone_name = (TextView) itemView.findViewById(R.id.tv_phone_name);
            tv_blood_group = (TextView) itemView.findViewById(R.id.tv_blood_group);
            cb_invite = (CheckBox) itemView.findViewById(R.id.cb_invite);
        }
    }
}
