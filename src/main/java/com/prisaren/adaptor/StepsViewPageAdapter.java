package com.prisaren.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.asksira.loopingviewpager.LoopingPagerAdapter;
import com.prisaren.model.StepsVO;
import com.torbedex.activity.R;

import java.util.ArrayList;

/**
 * Looping pager of the CPR guide that shows one step per page, its picture above its text.
 */
public class StepsViewPageAdapter extends LoopingPagerAdapter<StepsVO> {

    public StepsViewPageAdapter(Context context, ArrayList<StepsVO> itemList, boolean isInfinite) {
        super(context, itemList, isInfinite);
    }

    @Override
    protected View inflateView(int viewType, ViewGroup container, int listPosition) {
        return LayoutInflater.from(context).inflate(R.layout.cpr_step_page, container, false);
    }

    @Override
    protected void bindView(View view, int listPosition, int viewType) {
        ImageView stepImage = (ImageView) view.findViewById(R.id.cpr_step_image);
        TextView stepText = (TextView) view.findViewById(R.id.cpr_step_text);
        stepImage.setImageResource(itemList.get(listPosition).getId());
        stepText.setText(itemList.get(listPosition).getDescription());
    }
}
