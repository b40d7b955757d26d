/*
 * Shows a list of videos as RecyclerView rows, each labelled with a day number taken from its
 * position, with a title, a description, a thumbnail that Picasso loads from a URL built from the
 * video id, and a watched-status icon. Tapping the play frame or anywhere on the row logs an
 * analytics event carrying the day number, then opens YoutubePlayerActivity with the video id. The
 * watched icon comes from a shared-preferences boolean keyed by the video id. Each holder
 * remembers its layout's original icon so that recycled rows can be reset.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.VO.VideosVO;
import com.torbedex.activity.R;
import com.torbedex.community.activity.YoutubePlayerActivity;
import com.torbedex.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SevenDaysVideoListAdapter extends RecyclerView.Adapter<SevenDaysVideoListAdapter.MyViewHolder> {
    /**
     * Held by reference; row positions index straight into it, so the day labels follow its order.
     */
    List<VideosVO> videosVOList;
    Context context;

    public SevenDaysVideoListAdapter(Context context, List<VideosVO> videosVOList){
        this.context = context;
        this.videosVOList=videosVOList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; passing
        // the parent still lets the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sevendaysvideos, parent, false);;

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final VideosVO videosVO = videosVOList.get(position);
        // Example: position 0 shows " Day 1" and position 6 shows " Day 7".
        holder.textCoursevalue.setText(" Day "+(position+1));
        holder.tv_title.setText(videosVO.getVideoHeadings());
        holder.tv_description.setText(videosVO.getVideoDescription());
        Picasso.with(context).load("https://img.youtube.com/vi/" + videosVO.getVideoIds() + "/0.jpg").into(holder.imageView);
        // The frame and the row share identical click handling, so a change to one must be
        // repeated in the other.
        holder.frameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("VIDEO_ID", String.valueOf(videosVO.getVideoIds()));
                bundle.putString("VIDEO_NAME", String.valueOf(videosVO.getVideoHeadings()));
                // position is the value captured at bind time; for example, the third row logs
                // DAY_3_VIDEO_CLICKED.
                BaseLogAnalyticsEvents.createCustomEventWithParams("DAY_" + (position+1) + "_VIDEO_CLICKED", bundle);
                Intent intent = new Intent(context, YoutubePlayerActivity.class);
                // Starting an activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("video_id", videosVO.getVideoIds());
                context.startActivity(intent);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("VIDEO_ID", String.valueOf(videosVO.getVideoIds()));
                bundle.putString("VIDEO_NAME", String.valueOf(videosVO.getVideoHeadings()));
                BaseLogAnalyticsEvents.createCustomEventWithParams("DAY_" + (position+1) + "_VIDEO_CLICKED", bundle);
                Intent intent = new Intent(context, YoutubePlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("video_id", videosVO.getVideoIds());
                context.startActivity(intent);
            }
        });

        // A missing preference reads as false, so a video that was never marked shows the default
        // icon.
        if(CommonUtils.getSP(context).getBoolean(videosVO.getVideoIds(),false)){
            holder.image_view_status.setImageResource(R.drawable.eye_icon_green);
        } else {
            // Holders are reused, so without this reset a row bound after a watched video would
            // keep the green icon.
            holder.image_view_status.setImageDrawable(holder.defaultStatusDrawable);
        }
    }

    @Override
    public int getItemCount() {
        return videosVOList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView textCoursevalue,tv_title,tv_description;
        ImageView imageView;
        FrameLayout frameLayout;
        ImageView image_view_status;
        Drawable defaultStatusDrawable;

        MyViewHolder(@NonNull View view) {
            super(view);
            textCoursevalue = view.findViewById(R.id.textCoursevalue);
            imageView = view.findViewById(R.id.imageView);
            frameLayout = view.findViewById(R.id.framePlay);
            tv_title = view.findViewById(R.id.tv_title);
            tv_description = view.findViewById(R.id.tv_description);
            image_view_status = view.findViewById(R.id.image_view_status);
            // Read before any bind changes the image, so it holds the icon defined in the layout.
            defaultStatusDrawable = image_view_status.getDrawable();

        }
    }
}
