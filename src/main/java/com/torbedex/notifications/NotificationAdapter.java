/*
 * Binds NotificationModelRow entries to notification_item rows of a RecyclerView, choosing one of
 * two sub-layouts per row. Rows whose onClickType is null get the text layout: a linkified body
 * with the click URL appended, an optional large image, an icon picked from the event type and,
 * for one event type, a tap that opens MedicineReminderActivity. Other rows get the media layout:
 * a linkified title, the URL as text, a thumbnail and a play button that opens onClickUrl through
 * ACTION_VIEW. The list is kept by reference, so its owner edits it in place and then calls
 * notifyDataSetChanged.
 */
package com.torbedex.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.velvarex.MedicineReminderActivity;
import com.garroTra.entitys.NotificationModelRow;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    /**
     * Shared with the caller, not copied; a null list makes getItemCount return 0 instead of
     * failing.
     */
    private List<NotificationModelRow> notificationModalList;
    /**
     * Only read by setImages, to look up the string resources that event types are compared
     * against.
     */
    private Context context;
    /**
     * Holds both sub-layouts of a row because onBindViewHolder decides per row which one is
     * visible and hides the other.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView notification_title, notification_video_title_tv, notification_info_text, notification_video_link, notification_date;
        LinearLayout notification_info_layout;
        RelativeLayout notification_video_layout;
        ImageView  notification_video_play_iv, notification_info_large_iv, notification_video_iv;
        private ImageView notification_info_iv;

        public MyViewHolder(View view) {
            super(view);
            notification_date = view.findViewById(R.id.notification_date);
            notification_info_layout = view.findViewById(R.id.notification_info_layout);
            notification_video_layout = view.findViewById(R.id.notification_video_layout);
            notification_info_text = view.findViewById(R.id.notification_info_text);
            notification_video_link = view.findViewById(R.id.notification_video_link);
            notification_title = view.findViewById(R.id.notification_title);
            notification_video_title_tv = view.findViewById(R.id.notification_video_title_tv);
            notification_info_large_iv = view.findViewById(R.id.notification_info_large_iv);
            notification_video_iv = view.findViewById(R.id.notification_video_iv);
            notification_video_play_iv = view.findViewById(R.id.notification_video_play_iv);
            notification_info_iv=view.findViewById(R.id.notification_info_iv);
        }
    }
    public NotificationAdapter(Context context, List<NotificationModelRow> notificationModalList) {
        this.notificationModalList = notificationModalList;
        this.context= context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final NotificationModelRow notificationModal = notificationModalList.get(position);
        // A null entry returns early, so a recycled holder keeps whatever the previous row bound
        // into it.
        if(notificationModal == null) return;
        // A null onClickType selects the text layout; any non-null value, known or not, selects
        // the media layout.
        if(notificationModal.getOnClickType() == null){
            holder.notification_date.setText(AppUtil.getNotificationFormatDate(notificationModal.getCommunicateDate()));
            holder.notification_info_layout.setVisibility(View.VISIBLE);
            holder.notification_video_layout.setVisibility(View.GONE);
            holder.notification_info_text.setLinkTextColor(holder.notification_info_text.getContext().getResources().getColor(android.R.color.holo_blue_light));
            // Starts empty so a null click URL adds nothing after the body text.
            String url = "";
            if(notificationModal.getOnClickUrl() != null){
                url = notificationModal.getOnClickUrl();
            }
            holder.notification_title.setText(!TextUtils.isEmpty(notificationModal.getTitle())?notificationModal.getTitle():"");
            // The URL is appended after a space so the Linkify calls below can turn it into a
            // tappable link within the body.
            holder.notification_info_text.setText(notificationModal.getTextLong()+ " "+ url);
            Linkify.addLinks(holder.notification_info_text, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            // The second pass with Linkify.ALL also links email and map addresses on top of the
            // web and phone links.
            Linkify.addLinks(holder.notification_info_text, Linkify.ALL);

            // A null or empty imageUrl hides the large image with GONE, so it takes no room in the
            // text layout.
            if(notificationModal.getImageUrl() != null && !notificationModal.getImageUrl().isEmpty()){
                holder.notification_info_large_iv.setVisibility(View.VISIBLE);
                Picasso.with(holder.notification_info_large_iv.getContext())
                        .load(notificationModal.getImageUrl())
                        .into(holder.notification_info_large_iv);
            } else {
                holder.notification_info_large_iv.setVisibility(View.GONE);
            }

            // Only the exact event type MedicineReminderActivity makes the row tappable; the else
            // branch clears the listener so a recycled holder drops a previous row's tap action.
            if(notificationModal.getEventType()!=null && notificationModal.getEventType().equals("MedicineReminderActivity")){
                holder.notification_info_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context =  holder.notification_info_layout.getContext();
                        Intent intent=new Intent(context, MedicineReminderActivity.class);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.notification_info_layout.setOnClickListener(null);
            }
            // Without an event type the default logo is shown, since setImages cannot be called
            // with null.
            if(notificationModal.getEventType()!=null){
             setImages(notificationModal.getEventType(),holder.notification_info_iv);
            }else{
                holder.notification_info_iv.setImageResource(R.drawable.ic_g1_logo);
            }

            // Runs after the event-type icon is set, so a click-URL type containing CHALLENGE
            // overrides it.
            if(notificationModal.getOnClickUrlType()!=null&&notificationModal.getOnClickUrlType().contains("CHALLENGE")){
                holder.notification_info_iv.setImageResource(R.drawable.chanllenges_notification);
            }

        } else {
            holder.notification_video_layout.setVisibility(View.VISIBLE);
            holder.notification_info_layout.setVisibility(View.GONE);
            holder.notification_video_title_tv.setLinkTextColor(holder.notification_video_title_tv.getContext().getResources().getColor(R.color.notification_url_color));

            String url = "";
            // TextUtils.isEmpty covers both null and empty, leaving the link text blank in either
            // case.
            if(!TextUtils.isEmpty(notificationModal.getOnClickUrl())){
                url = notificationModal.getOnClickUrl();
            }

            holder.notification_video_link.setText(url);
            holder.notification_video_title_tv.setText(!TextUtils.isEmpty(notificationModal.getTitle())?notificationModal.getTitle():"");
            Linkify.addLinks(holder.notification_video_title_tv, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            Linkify.addLinks(holder.notification_video_title_tv, Linkify.ALL);
            if(notificationModal.getImageUrl() != null && !notificationModal.getImageUrl().isEmpty()){
                holder.notification_video_iv.setVisibility(View.VISIBLE);
                Picasso.with(holder.notification_video_iv.getContext())
                        .load(notificationModal.getImageUrl())
                        .into(holder.notification_video_iv);
            } else {
                // INVISIBLE, unlike the GONE used in the text layout, keeps the thumbnail's space
                // in the layout.
                holder.notification_video_iv.setVisibility(View.INVISIBLE);
            }

            // Compared case-insensitively: IMAGE hides the play button and VIDEO shows it; any
            // other type leaves whatever visibility the recycled holder last had.
            if(notificationModal.getOnClickType().equalsIgnoreCase("IMAGE")) {
                holder.notification_video_play_iv.setVisibility(View.INVISIBLE);
            } else if(notificationModal.getOnClickType().equalsIgnoreCase("VIDEO")) {
                holder.notification_video_play_iv.setVisibility(View.VISIBLE);
            }

            // Set for every media row; on a tap it opens the row's URL only if it is non-empty,
            // otherwise nothing happens.
            holder.notification_video_play_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(notificationModal != null){
                        if(notificationModal.getOnClickUrl() != null && !notificationModal.getOnClickUrl().isEmpty()) {
                            loadUrl(notificationModal.getOnClickUrl(),holder.notification_video_play_iv.getContext());
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks in a fixed order and the first match wins: two exact, case-insensitive event types,
     * then case-sensitive substring checks against two string resources and two activity names,
     * then ic_g1_logo as fallback. For example, an event type containing both the emergency
     * resource string and NutritionPlansActivity gets em_notification.
     */
    private void setImages(String eventType,ImageView imageView) {

        if(eventType.equalsIgnoreCase("AMBULANCE_REQUEST_STATUS")){
            imageView.setImageResource(R.drawable.ambulance_transact);
        }else if(eventType.equalsIgnoreCase("INSURANCE_ISSUED")){
            imageView.setImageResource(R.drawable.insurance_transact);
        }else if(eventType.contains(context.getString(R.string.nt_event_type_emergency))){
            imageView.setImageResource(R.drawable.em_notification);
        }else if (eventType.contains(context.getString(R.string.tele_firebase_event))) {
            imageView.setImageResource(R.drawable.tele_health_notifications);
        }else if(eventType.contains("MedicineReminderActivity")){
            imageView.setImageResource(R.drawable.pill_reminder_notification);
        }else if(eventType.contains("NutritionPlansActivity")){
            imageView.setImageResource(R.drawable.nutrition_notification);
        }else{
            imageView.setImageResource(R.drawable.ic_g1_logo);
        }
    }

    /**
     * Lets any installed app able to view the URI open it; startActivity throws
     * ActivityNotFoundException if none can.
     */
    private void loadUrl(String url,Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Null-safe so the RecyclerView sees an empty list rather than crashing.
        if(notificationModalList == null){
            return 0;
        }
        return notificationModalList.size();
    }
}
