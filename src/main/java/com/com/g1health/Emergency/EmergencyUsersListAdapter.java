/*
 * A RecyclerView adapter that shows the patient users offered for an emergency, one row per
 * PatientUserVO in the list it is given. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder fills it in. The row for the "Self" relationship gets a tinted background, a
 * tick and a selected name. Each row loads a circular profile picture from external storage
 * through Picasso. A tap passes that row's VO to the fragment's listener. The row count and every
 * bind read the same list the caller passed in.
 */
package com.com.g1health.Emergency;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class EmergencyUsersListAdapter extends RecyclerView.Adapter<EmergencyUsersListAdapter.ViewHolder> {
    /**
     * Stored as passed, not copied, so changes the caller makes to this list show up in later
     * counts and binds.
     */
    private ArrayList<PatientUserVO> mDataset;
    EmergencyUsersListFragment.OnListFragmentInteractionListener mListener;
    private Context applicationContext;


    public EmergencyUsersListAdapter(Context applicationContext, ArrayList<PatientUserVO> mDataset, EmergencyUsersListFragment.OnListFragmentInteractionListener listener) {
        AppVolley.getRequestQueue();
        this.mDataset = mDataset;
        this.applicationContext = applicationContext;
        // Each adapter keeps its own listener.
        this.mListener = listener;
    }


    @Override
    public EmergencyUsersListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_select_patient_in_emergency, parent, false);
        return new EmergencyUsersListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EmergencyUsersListAdapter.ViewHolder holder, final int position) {
        // The adapter position indexes the list directly, so position 3 binds the fourth entry.
        final PatientUserVO mPatientUserVO = mDataset.get(position);
        if (!TextUtils.isEmpty(mPatientUserVO.getRelationship())) {
            // The match ignores case, so "SELF" and "self" both count, and the row shows the
            // localized string instead of the stored name.
            if (mPatientUserVO.getRelationship().equalsIgnoreCase("Self")) {
                holder.tvUserName.setText(applicationContext.getString(R.string.self));
                holder.rlParent.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.faf5f5));
                holder.ivTick.setVisibility(View.VISIBLE);
                holder.tvUserName.setSelected(true);
            } else {
                holder.tvUserName.setText(mPatientUserVO.getFirstName() + " " + mPatientUserVO.getLastName());
                holder.rlParent.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white));
                holder.ivTick.setVisibility(View.GONE);
                holder.tvUserName.setSelected(false);
            }
        } else {
            holder.tvUserName.setText(mPatientUserVO.getFirstName() + " " + mPatientUserVO.getLastName());
            holder.rlParent.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white));
            holder.ivTick.setVisibility(View.GONE);
            holder.tvUserName.setSelected(false);
        }
        // A picId of 0 skips image loading, leaving the picture empty.
        Picasso.with(applicationContext).cancelRequest(holder.ivUserPic);
        // Cancelling the pending load and clearing the drawable stop a recycled view from showing
        // the previous row's picture, or having an older load finish into it.
        holder.ivUserPic.setImageDrawable(null);
        if (mPatientUserVO.getPicId() != 0) {
            setProfileImage(mDataset.get(position), holder.ivUserPic);
        }
        // The listener is set again on each bind so that it captures this row's VO rather than one
        // bound earlier to the same view.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mPatientUserVO)
                    mListener.onListFragmentInteraction(mPatientUserVO);
            }
        });

    }

    // Loads the locally stored profile picture, if present, as a circular image
    private void setProfileImage(PatientUserVO mPatientUserVO, ImageView ivUser) {
        if (mPatientUserVO != null) {
            // If no file with this name exists, nothing is loaded and the picture stays cleared
            // from onBindViewHolder.
            if (AppUtil.checkIfFileExists(FacebookSdk.getApplicationContext(), mPatientUserVO.getPicName())) {
                // No separator is added between the parts, so the resource path needs its own
                // leading and trailing slashes to join the storage root and the picture name.
                String fullPath = Environment.getExternalStorageDirectory().getPath() + applicationContext.getResources().getString(R.string.profileImagePath);
                File file = new File(fullPath + mPatientUserVO.getPicName());
                // Above KitKat a placeholder drawable shows while the file loads, and on KitKat
                // and below the load has no placeholder.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    Picasso.with(applicationContext).load(file).transform(new CircleTransform()).placeholder(R.drawable.ic_emergency_profile_pic).into(ivUser);
                } else {
                    Picasso.with(applicationContext).load(file).transform(new CircleTransform()).into(ivUser);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on each call, so it follows additions and
        // removals made by the caller.
        return mDataset.size();
    }

    /**
     * Looks up the row's views once by id when the holder is created, so each bind reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivTick;
        public final View mView;
        TextView tvUserName;
        ImageView ivUserPic;
        RelativeLayout rlParent;

        public ViewHolder(View v) {
            super(v);
            // The whole row view is kept as the click target.
            mView = v;
            tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            ivUserPic = (ImageView) itemView.findViewById(R.id.iv_user_pic);
            rlParent = (RelativeLayout) itemView.findViewById(R.id.rl_parent);
            ivTick = (ImageView) itemView.findViewById(R.id.iv_tick);
        }

    }

}
