/*
 * Shows public blood donors in a RecyclerView, each row with the donor's name, a partly masked
 * phone number and a call icon. Tapping the icon logs an analytics event and asks for
 * confirmation; on OK the call starts directly when the CALL_PHONE permission is held, otherwise
 * the permission is requested and no call is made on that tap. The context passed in must be an
 * Activity, because the permission request casts it.
 */
package com.torbedex.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.VO.DemographicsVO;
import com.torbedex.activity.R;

import java.util.ArrayList;

public class PublicBloodDonorAdapter extends RecyclerView.Adapter<PublicBloodDonorAdapter.PublicDonorHolder> {

    private ArrayList<DemographicsVO> donorsList;
    /**
     * Used for dialogs, analytics, starting the call and, cast to Activity, the permission
     * request.
     */
    private Context context;

    public PublicBloodDonorAdapter(Context context, ArrayList<DemographicsVO> donors) {
        this.donorsList = donors;
        this.context = context;
    }


    @Override
    public PublicDonorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View donorCardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_donor_item, parent, false);
        return new PublicDonorHolder(donorCardView);
    }

    @Override
    public void onBindViewHolder(PublicDonorHolder holder, int position) {
        final DemographicsVO demographicsVO = donorsList.get(position);
        // The name is written last name first; getPatient() must return a patient for every listed
        // donor.
        holder.donorName.setText(demographicsVO.getPatient().getLastName() + " " + demographicsVO.getPatient().getFirstName());
        // The number is shown only when longer than 10 characters. It always gets a "+91 " prefix,
        // then the characters from index 8 on, then "****". For a 12-character number, that is the
        // last four characters. Shorter or null numbers clear donorInfo.
        if(demographicsVO.getPatient().getPhoneNumber() != null && demographicsVO.getPatient().getPhoneNumber().length() > 10) {
            holder.donorInfo.setText("+91 " + demographicsVO.getPatient().getPhoneNumber().substring(8) + "****");
        } else {
            holder.donorInfo.setText("");
        }

        holder.callToDonor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The event is logged on every tap, before the user confirms or cancels.
                BaseLogAnalyticsEvents.createCustomEvent(context,"BF_DONOR_CALL_ICON_CLICKED");
                AlertDialog.Builder callDialog = new AlertDialog.Builder(context);
                callDialog.setMessage("Do you want to call now ?");
                callDialog.setTitle("");
                callDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Permission is checked at the moment OK is pressed, not when the row is
                        // bound.
                        if(ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            // A null or empty number makes OK do nothing beyond closing the
                            // dialog.
                            if(!TextUtils.isEmpty(demographicsVO.getPatient().getPhoneNumber())) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The full stored number is dialled, not the masked text shown in
                                // the row.
                                intent.setData(Uri.parse("tel:" + demographicsVO.getPatient().getPhoneNumber()));
                                context.startActivity(intent);
                            }
                        }else{
                            // Request code 101 sends the result to the hosting Activity; nothing
                            // here places the call after a grant, so the user must tap again.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 101);
                        }
                    }
                });
                callDialog.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog callDialogNow = callDialog.create();
                callDialogNow.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return donorsList.size();
    }

    /**
     * Non-static inner holder keeping the name, masked-number and call-icon views of one donor
     * row.
     */
    public class PublicDonorHolder extends RecyclerView.ViewHolder {

        private TextView donorName, donorInfo;
        private ImageView callToDonor;

        public PublicDonorHolder(View itemView) {
            super(itemView);
            donorName = (TextView)itemView.findViewById(R.id.tv_phone_name);
            donorInfo = (TextView)itemView.findViewById(R.id.tv_contact_number);
            callToDonor = (ImageView)itemView.findViewById(R.id.iv_call);
        }
    }
}
