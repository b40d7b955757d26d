/*
 * Supplies the pages of a looping help carousel from HelpScreenVO items. For each page, bindView
 * picks one of three displays: an image loaded from the item's image path, or a looping video from
 * an app resource with its heading and description. When the item has neither, it shows a fixed
 * fallback image.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.torbedex.VO.HelpScreenVO;
import com.torbedex.activity.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HelpScreenAdapter extends LoopingPagerAdapter<HelpScreenVO> {

    /**
     * isInfinite is passed on to LoopingPagerAdapter, which decides whether the pager wraps around
     * past the last page.
     */
    public HelpScreenAdapter(Context context, ArrayList<HelpScreenVO> itemList,
                             boolean isInfinite) {

        super(context, itemList, isInfinite);

    }

    @Override
    protected View inflateView(int viewType, ViewGroup container, int listPosition) {
        return LayoutInflater.from(context).inflate(R.layout.helpscreen_item_pager, container, false);
    }

    @Override
    protected void bindView(View convertView, int listPosition, int viewType) {

        ImageView imageView = convertView.findViewById(R.id.imgageview);
        LinearLayout videoLayout = convertView.findViewById(R.id.video_ll);
        VideoView videoView = convertView.findViewById(R.id.mVideoView);
        TextView headerText = convertView.findViewById(R.id.tv_header);
        TextView descText = convertView.findViewById(R.id.tv_desc);

        try {
            // An image path takes priority: when it is non-empty the video is never set up, even
            // if the item also has a video id.
            if (!TextUtils.isEmpty(itemList.get(listPosition).getImage_path())) {
                imageView.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                Picasso.with(context).load(itemList.get(listPosition).getImage_path()).fit().
                        placeholder(R.drawable.help_emergency).into(imageView);
            } else {
                // A video id of 0 means no video; a non-zero id is used as a resource id in this
                // app's package and played from an android.resource URI.
                if (itemList.get(listPosition).getVideo() != 0) {

                    imageView.setVisibility(View.GONE);
                    videoLayout.setVisibility(View.VISIBLE);
                    //set the uri of the video to be played
                    videoView.setVideoURI(Uri.parse("android.resource://" + context.getPackageName() + "/" + itemList.get(listPosition).getVideo()));
                    videoView.requestFocus();
                    videoView.start();
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Looping is switched on once the player is prepared, so the clip
                            // starts over by itself after it ends.
                            mp.setLooping(true);

                        }
                    });
                    // Heading and description are set only on this video branch; the image
                    // branches leave those views as inflated.
                    headerText.setText(itemList.get(listPosition).getHeading());
                    descText.setText(itemList.get(listPosition).getDescription());
                } else {

                    imageView.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.GONE);
                    Picasso.with(context).load(R.drawable.help_emergency).fit().
                            placeholder(R.drawable.help_emergency).into(imageView);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    protected int getItemViewType(int position) {
        // Returning the position itself gives every page its own view type, so a view made for one
        // page is not reused to show another.
        return position;
    }
}
