/*
 * Feeds a dialog's list of household profiles, where plain strings in the shared list act as
 * section headers and PatientUserVO entries become selectable member rows. getItemViewType picks
 * the row kind, and getView inflates the matching layout once, reuses it through a ViewHolder kept
 * in the view's tag, then fills it in. Tapping a member stores that member's id and role in
 * default shared preferences and clears the stored sync timeout. It then starts
 * CallAmbulanceSyncService with a refresh flag, closes the dialog and notifies the
 * MembersInterface callback. The dialog and callback are supplied by the caller; the adapter only
 * cancels, dismisses and notifies them.
 */
package com.torbedex.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.interfaces.MembersInterface;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class CustomListAdapterDialog extends BaseAdapter {

    DatabaseHandler databaseHandler;
    SharedPreferences defaultSharedPreferences;
    /**
     * Mixed list: String entries are headers and every other entry is cast to PatientUserVO in
     * getView, so only those two kinds may be put here.
     */
    private ArrayList<Object> objectArrayList;
    private Context mContext;
    private LayoutInflater layoutInflater;
    private Dialog dialog;
    private MembersInterface mCallback;

    //memebers dialog constrcuctor
    public CustomListAdapterDialog(Context context, ArrayList<Object> objectArrayList, Dialog dialog, MembersInterface callback) {
        this.mCallback = callback;
        this.objectArrayList = objectArrayList;
        this.dialog = dialog;
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        databaseHandler = DatabaseHandler.dbInit(mContext);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public int getCount() {
        return objectArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return objectArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must stay in step with the two values 0 and 1 returned by getItemViewType, so a recycled
     * view is only handed back for a row of the same kind and the holder taken from its tag
     * matches the layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a header string and type 0 a member row; for example a list of "Owner", member
        // A, member B yields types 1, 0, 0.
        if (getItem(position) instanceof String) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        int type = getItemViewType(position);
        // Layouts are inflated only for fresh rows; recycled rows keep the holder stored in their
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {

                case 0:
                    convertView = layoutInflater.inflate(R.layout.custom_spinner_items, null);
                    holder.nameView = convertView.findViewById(R.id.mName);
                    holder.iv_proView = convertView.findViewById(R.id.mImage);
                    convertView.setTag(holder);
                    break;
                case 1:
                    // The tag for a header row is set after binding, further down, rather than
                    // here.
                    convertView = layoutInflater.inflate(R.layout.profileheader, null);
                    holder.tvHeader = convertView.findViewById(R.id.tvProfileHeader);
                    break;
            }

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
            case 0:
                if (mContext != null) {

                    PatientUserVO patientUserVO = ((PatientUserVO) getItem(position));
                    if (patientUserVO != null) {
                        try {
                            // Clears any star left on a recycled row before deciding whether this
                            // member gets one.
                            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            if (patientUserVO.getRole() != null) {
                                if (patientUserVO.getRole().equals("Owner")) {
                                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
                                    holder.nameView.setCompoundDrawablePadding(8);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //owner's own profile
                    try {
                        if (patientUserVO != null) {
                            if (patientUserVO.getRole() != null) {
                                // An owner whose relationship is Self gets the black star,
                                // replacing the plain star set above for other owners.
                                if (patientUserVO.getRole().equals("Owner") &&
                                        patientUserVO.getRelationship().equals("Self")) {
                                    holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star_black, 0);
                                    holder.nameView.setCompoundDrawablePadding(8);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (patientUserVO.getPicName() != null) {
                            // Profile pictures are read from the folder named by the
                            // profileImagePath string under external storage; Picasso shows the
                            // default picture while loading or when the file cannot be loaded, and
                            // crops the picture to a circle.
                            String path = Environment.getExternalStorageDirectory().getPath() + mContext.getString(R.string.profileImagePath);
                            File imgFile = new File(path + patientUserVO.getPicName());
                            String picName = "" + patientUserVO.getPicName();
                            Picasso.with(mContext).load(imgFile).placeholder(R.drawable.default_profile).error(R.drawable.default_profile)
                                    .transform(new CircleTransform()).into(holder.iv_proView);
                        } else {
                            holder.iv_proView.setImageResource(R.drawable.default_profile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.nameView.setText(patientUserVO.getFirstName() + " " + patientUserVO.getLastName());

                    // The listener is replaced on every bind, so it acts on the member currently
                    // shown in this row.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("Profile Dataaaa::::" + patientUserVO.getProfilePicVO());
                            Log.i("Clicked on", "patient:::" + patientUserVO.getPatientId());
                            try{
                                System.out.println("User profile id ::::"+patientUserVO.getPatientId());
                                // The member's stored record is looked up before anything is
                                // saved; if that lookup or the age conversion throws, the
                                // preference writes, service start, cancel and callback below are
                                // all skipped.
                                String selectedPrevAge = "" + AppUtil.convertToAge(databaseHandler.getUserInfo(patientUserVO.getPatientId())
                                        .getDateOfBirth(), mContext);

                                // Three separate edits write the selected id and its role and
                                // remove any stored sync_timeout.
                                defaultSharedPreferences
                                        .edit()
                                        .putLong("current_selected_user", patientUserVO.getPatientId())
                                        .apply();
                                defaultSharedPreferences
                                        .edit()
                                        .putString("current_selected_user_role", patientUserVO.getRole())
                                        .apply();
                                defaultSharedPreferences
                                        .edit().remove("sync_timeout").apply();

                                // The service is started only after the new selection is saved, so
                                // it can read the updated current_selected_user.
                                Intent userIntent = new Intent(mContext, CallAmbulanceSyncService.class);
                                userIntent.putExtra("REFRESH_CLICKED", true);
                                mContext.startService(userIntent);
                                dialog.cancel();
                                mCallback.onProcessFilter("success");
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                            // This runs even when the try block above throws, so the dialog is
                            // always dismissed.
                            dialog.dismiss();
                        }
                    });
                    convertView.setTag(holder);

                }
                break;
            case 1:
                String header = (String) getItem(position);
                // Headers are matched ignoring case and some are relabelled: Owner shows as
                // Members, Care Giver as Care Receiver, and Emergency Contact stays as is; any
                // other string is set as text but hidden with GONE.
                if (header.equalsIgnoreCase("Owner")) {
                    holder.tvHeader.setText("Members");
                    holder.tvHeader.setVisibility(View.VISIBLE);
                } else if (header.equalsIgnoreCase("Care Giver")) {
                    holder.tvHeader.setText("Care Receiver");
                    holder.tvHeader.setVisibility(View.VISIBLE);
                }
                //Emergency Contact
                else if (header.equalsIgnoreCase("Emergency Contact")) {
                    holder.tvHeader.setText("Emergency Contact");
                    holder.tvHeader.setVisibility(View.VISIBLE);

                } else {
                    holder.tvHeader.setText(header);
                    holder.tvHeader.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
                break;
        }
        return convertView;

    }


    /**
     * Caches a row's child views; member rows use nameView and iv_proView, header rows use only
     * tvHeader.
     */
    class ViewHolder {
        TextView nameView;
        ImageView iv_proView;
        TextView tvHeader;

    }


}
