/*
 * Lists app permissions, each row with a name, a description and a switch that reflects whether
 * the first permission in that row's array is granted. Granted rows are locked on; the others can
 * be switched on, which asks the system for every permission in the row's array through the
 * hosting Activity. The result goes back to that Activity under request code 1, not to this
 * adapter.
 */
package com.torbedex.adapters;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.PermissionsVO;
import com.torbedex.activity.R;
import com.torbedex.utils.Log;

import java.util.ArrayList;

public class PermissionsAdapter extends RecyclerView.Adapter<PermissionsAdapter.DataObjectHolder> {
    private ArrayList<PermissionsVO> mDataset;

    /**
     * Used both to check permissions and as the Activity that receives the request result.
     */
    private Activity activity;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView tv_permission, tv_permission_description;
        private final SwitchCompat switch_button;

        public DataObjectHolder(View v) {
            super(v);
            tv_permission = (TextView) v.findViewById(R.id.tv_permission);
            tv_permission_description = (TextView) v.findViewById(R.id.tv_permission_description);
            switch_button = (SwitchCompat) v.findViewById(R.id.switch_button);
        }

        public void onClick(View v) {
        }
    }

    public PermissionsAdapter(Activity activity, ArrayList<PermissionsVO> myDataset) {
        this.mDataset = myDataset;
        this.activity = activity;
    }

    @Override
    public PermissionsAdapter.DataObjectHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.permissions_adapter, parent, false);
        return new PermissionsAdapter.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(PermissionsAdapter.DataObjectHolder holder, int position) {
        final PermissionsVO permissionsVO = mDataset.get(position);
        holder.tv_permission.setText(permissionsVO.getPermissionName());
        holder.tv_permission_description.setText(permissionsVO.getPermissionDescription());
        Log.d("PermissionName", ""+permissionsVO.getPermissionName());
        Log.d("PermissionDescription", ""+permissionsVO.getPermissionDescription());
        Log.d("Permission", ""+ permissionsVO.getPermission());
        // The listener is cleared before setChecked because a recycled holder still carries the
        // previous row's listener, and setting the state would otherwise fire a request for that
        // row.
        holder.switch_button.setOnCheckedChangeListener(null);
        // Only the first entry of the permission array is checked, so an empty array throws here,
        // and a row counts as granted even if later entries are not.
        if (ContextCompat.checkSelfPermission(activity, permissionsVO.getPermission()[0]) == PackageManager.PERMISSION_GRANTED) {
            // permissions granted.
            holder.switch_button.setChecked(true);
            // A granted switch is made unclickable so it stays on; the listener has no path for
            // switching off.
            holder.switch_button.setClickable(false);
        } else {
            holder.switch_button.setChecked(false);
            holder.switch_button.setClickable(true);
        }
        holder.switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching off does nothing; switching on asks for all permissions in the array
                // at once.
                if(isChecked)
                {
                    ActivityCompat.requestPermissions(activity,
                            permissionsVO.getPermission(),
                            1);
                }

            }
        });
    }



    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
