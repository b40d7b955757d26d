/*
 * Binds recommended contacts, by name and number, to rows with a call button and a WhatsApp
 * button, logging an analytics event whenever either action goes ahead. The call button dials
 * directly via ACTION_CALL, but only when CALL_PHONE is granted and the number is non-empty.
 * Otherwise it requests the permission from the hosting Activity. The WhatsApp button opens a send
 * link prefilled with an invitation. That invitation is built at bind time from fixed English text
 * and the link stored in the "CallAmbulance" preferences.
 */
package com.torbedex.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.activity.R;
import com.torbedex.utils.Log;

import java.util.ArrayList;

public class BloodyFriendsRecommendedAdapter extends RecyclerView.Adapter<BloodyFriendsRecommendedAdapter.DataObjectHolder> {

    ArrayList<BloodyFriendVO> contactslist;
    /**
     * Must be an Activity whenever CALL_PHONE is missing, because the permission request casts it.
     * The started intents carry NEW_TASK, so launching them does not depend on an Activity
     * context.
     */
    private Context applicationContext;

    public BloodyFriendsRecommendedAdapter(Context applicationContext, ArrayList<BloodyFriendVO> circularList) {
        this.contactslist = circularList;
        this.applicationContext = applicationContext;
    }

    @NonNull
    @Override
    public BloodyFriendsRecommendedAdapter.DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_bf_recommended_list, parent, false);
        return new BloodyFriendsRecommendedAdapter.DataObjectHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final BloodyFriendsRecommendedAdapter.DataObjectHolder holder, final int position) {
        final BloodyFriendVO bloodyFriendVO = contactslist.get(position);
        holder.tv_contact_number.setText(bloodyFriendVO.getContact());
        holder.tv_phone_name.setText(bloodyFriendVO.getContactName());

        holder.image_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hasCallPermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CALL_PHONE);
                if (hasCallPermission == PackageManager.PERMISSION_GRANTED) {
                    // A null or empty number skips both the event and the call without any
                    // feedback; TextUtils.isEmpty covers both cases.
                    if (!TextUtils.isEmpty(bloodyFriendVO.getContact())) {
                        BaseLogAnalyticsEvents.createCustomEvent(applicationContext,"BF_RECOMMENDED_CONTACT_CALL_CLICKED");
                        // ACTION_CALL dials immediately with no confirmation step and requires
                        // CALL_PHONE, which the check above guards.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("tel:" + bloodyFriendVO.getContact()));
                        applicationContext.startActivity(intent);
                    }
                } else {
                    ActivityCompat.requestPermissions((Activity) applicationContext,
                            new String[]{Manifest.permission.CALL_PHONE}, 0);
                }
            }
        });

        // Read on every bind, so a link saved later is picked up when rows rebind. The surrounding
        // text here is a hard-coded English string rather than a resource.
        String dynamicLink2 = applicationContext.getSharedPreferences("CallAmbulance",
                0).getString("dynamicLink2", "");
        final String send_sms = "I want to know your Blood Group. Download G1 @ " + dynamicLink2 + " to know if we can donate blood to each other in an emergency";
        Log.d("send_sms text", "send_sms=" + send_sms);
        holder.image_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(applicationContext,"BF_RECOMMENDED_CONTACT_WHATSAPP_CLICKED");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The number and the text are URL-encoded so characters such as + or & stay inside
                // their own query parameters.
                i.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + Uri.encode(bloodyFriendVO.getContact())
                        + "&text=" + Uri.encode(send_sms)));
                applicationContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactslist.size();
    }

    /**
     * Caches the row's views once per inflated item for reuse across binds.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        ImageView image_call, iv_contact_img, image_whatsapp;
        TextView tv_contact_number, tv_phone_name;

        public DataObjectHolder(View itemView) {
            super(itemView);
            iv_contact_img = (ImageView) itemView.findViewById(R.id.iv_contact_img);
            tv_phone_name = (TextView) itemView.findViewById(R.id.tv_phone_name);
            tv_contact_number = (TextView) itemView.findViewById(R.id.tv_contact_number);
            image_call = (ImageView) itemView.findViewById(R.id.image_call);
            image_whatsapp = (ImageView) itemView.findViewById(R.id.image_whatsapp);
        }
    }
}
