/*
 * Supplies pages to a looping view pager, each an ImageView showing a HelpScreenVO picture loaded
 * through Picasso; whether pages loop is passed to the LoopingPagerAdapter base.
 */
package com.zenrazo.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.torbedex.VO.HelpScreenVO;
import com.torbedex.activity.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ConfigViewPagerAdapter extends LoopingPagerAdapter<HelpScreenVO> {

    public ConfigViewPagerAdapter(Context context, ArrayList<HelpScreenVO> itemList, boolean isInfinite) {
        super(context, itemList, isInfinite);
    }

    @Override protected View inflateView(int viewType, ViewGroup container, int listPosition) {
        return LayoutInflater.from(context).inflate(R.layout.tele_config_viewpage_imageview, container, false);
    }


    @Override protected void bindView(View view, int listPosition, int viewType) {
        ImageView imageView = (ImageView) view.findViewById(R.id.imgageview);
         // An image path wins and loads with a placeholder; otherwise a nonzero getVideo value is
         // loaded as a drawable resource id, and with neither the view is left as inflated or
         // recycled.
         if (!TextUtils.isEmpty(itemList.get(listPosition).getImage_path())) {
            Picasso.with(context).load(itemList.get(listPosition).getImage_path()).placeholder(R.drawable.telehealth_default).into(imageView);
        } else if (itemList.get(listPosition).getVideo() != 0){
             Picasso.with(context).load(itemList.get(listPosition).getVideo()).into(imageView);
         }
    }

    @Override protected int getItemViewType(int listPosition) {
        // Each list position is its own view type.
        return listPosition;
    }
}
