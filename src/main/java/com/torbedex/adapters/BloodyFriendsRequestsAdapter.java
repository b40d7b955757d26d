/*
 * Shows a list of PublicBloodDonorRequest items with one row per request, giving the place, the
 * name and the requested date. Binding a row attaches two click handlers. The call icon checks the
 * CALL_PHONE permission, then asks for confirmation and dials the request's number. The row itself
 * opens a dialog with the full request details. The Activity passed in is used for strings,
 * dialogs, permission requests and starting the call. The list is kept by reference, so changes to
 * it show only after the caller notifies the adapter.
 */
package com.torbedex.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.VO.PublicBloodDonorRequest;
import com.torbedex.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BloodyFriendsRequestsAdapter extends RecyclerView.Adapter<BloodyFriendsRequestsAdapter.DataObjectHolder> {
    /**
     * Holds an Activity, not just a Context, because ActivityCompat.requestPermissions in the call
     * handler needs one.
     */
    private Activity applicationContext;
    /**
     * Read live by getItemCount, onBindViewHolder and the call handler; the adapter never changes
     * it.
     */
    ArrayList<PublicBloodDonorRequest> bloodRequests;

    public BloodyFriendsRequestsAdapter(Activity applicationContext, ArrayList<PublicBloodDonorRequest> bloodRequests) {
        this.applicationContext = applicationContext;
        this.bloodRequests = bloodRequests;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bf_requests, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        final PublicBloodDonorRequest bloodDonorRequest = bloodRequests.get(position);
        // The view ids do not match their content: tv_contact_number shows the place and
        // tv_phone_name shows the name.
        holder.tv_contact_number.setText(bloodDonorRequest.getPlace());
        holder.tv_phone_name.setText(bloodDonorRequest.getName());
        // Row format is the day without a leading zero, a short English month name and a
        // four-digit year. Locale.ENGLISH keeps month names in English whatever the device
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
        // With no requested date the label is still shown, followed by " : " and nothing after it.
        if (bloodDonorRequest.getRequestedDate() != null)
            holder.tv_date.setText(applicationContext.getString(R.string.str_requested_date) + " : " + sdf.format(bloodDonorRequest.getRequestedDate()));
        else
            holder.tv_date.setText(applicationContext.getString(R.string.str_requested_date) + " : ");

        holder.iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is checked on every tap. If it is missing, the tap only asks for
                // it with request code 0, and the user must tap again once it is granted, because
                // nothing here starts the call afterwards.
                if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Logged before the dialog appears, so the event counts taps that are later
                    // cancelled.
                    BaseLogAnalyticsEvents.createCustomEvent(applicationContext, "BF_REQUEST_CALL_ICON_CLICKED");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(applicationContext);
                    alertDialog.setMessage("Do you want to call now ?");
                    alertDialog.setTitle("");
                    alertDialog.setPositiveButton(R.string.text_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // ACTION_CALL places the call directly without the dialer's
                                    // own confirmation, which is why CALL_PHONE must be granted
                                    // first and why this dialog asks instead.
                                    Intent bloodycallIntent = new Intent(Intent.ACTION_CALL);
                                    bloodycallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The number is looked up through the position captured at
                                    // bind time and added after the "tel:" scheme.
                                    bloodycallIntent.setData(Uri.parse("tel:" + bloodRequests.get(position).getPhoneNumber()));
                                    applicationContext.startActivity(bloodycallIntent);

                                    dialog.dismiss();
                                }
                            });
                    alertDialog.setNegativeButton(R.string.label_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = alertDialog.create();
                    alert11.show();
                } else {
                    ActivityCompat.requestPermissions(applicationContext, new String[]{Manifest.permission.CALL_PHONE}, 0);
                }

            }
        });

        holder.main_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Dialog is built on each row tap. The transparent window background lets
                // the layout's own background and corners show.
                final Dialog dialog = new Dialog(applicationContext,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.blood_request_details_layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);
                TextView tv_phno = (TextView) dialog.findViewById(R.id.tv_phno);
                TextView tv_blood_group = (TextView) dialog.findViewById(R.id.tv_blood_group);
                TextView tv_date = (TextView) dialog.findViewById(R.id.tv_date);
                TextView tv_remarks = (TextView) dialog.findViewById(R.id.tv_remarks);
                TextView tv_place = (TextView) dialog.findViewById(R.id.tv_place);
                TextView tv_units = (TextView) dialog.findViewById(R.id.tv_units);
                ImageView close = (ImageView) dialog.findViewById(R.id.widget_close_icon);
               // Each detail field is set only when its value is non-null; otherwise the text from
               // the layout stays.
               if (bloodDonorRequest.getName() != null)
                tv_name.setText(bloodDonorRequest.getName() + "");
               if (bloodDonorRequest.getPhoneNumber() != null)
                tv_phno.setText(bloodDonorRequest.getPhoneNumber() + "");
                if (bloodDonorRequest != null && bloodDonorRequest.getBloodGroup() != null)
                    tv_blood_group.setText(bloodDonorRequest.getBloodGroup() + "");
                // The details dialog uses a year-month-day format, which differs from the row's
                // day-month-year format.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
               if (bloodDonorRequest.getRequestedDate() != null)
                    tv_date.setText(sdf.format(bloodDonorRequest.getRequestedDate()) + "");
                if (bloodDonorRequest.getRemarks() != null)
                    tv_remarks.setText(bloodDonorRequest.getRemarks() + "");
                if (bloodDonorRequest.getPlace() != null)
                    tv_place.setText(bloodDonorRequest.getPlace() + "");
                if (bloodDonorRequest.getBloodUnits() != null)
                    tv_units.setText(bloodDonorRequest.getBloodUnits() + "");

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return bloodRequests.size();
    }

    /**
     * Looks up the row views once per holder so that rebinding a recycled row does not search the
     * view tree again.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        TextView tv_phone_name, tv_contact_number, tv_date;
        ImageView iv_contact_img, iv_call;
        LinearLayout main_ll;

        public DataObjectHolder(View v) {
            super(v);
            tv_contact_number = (TextView) v.findViewById(R.id.tv_contact_number);
            tv_phone_name = (TextView) v.findViewById(R.id.tv_phone_name);
            iv_contact_img = (ImageView) v.findViewById(R.id.iv_contact_img);
            iv_call = (ImageView) v.findViewById(R.id.iv_call);
         main_ll =  (LinearLayout) v.findViewById(R.id.main_ll);
          tv_date = (TextView) v.findViewById(R.id.tv_date);

        }
    }
}
