package com.torbedex.community.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.torbedex.activity.R;
import com.torbedex.community.activity.model.LibraryMetaInfoVO;

import java.util.List;

/**
 * Row of library images found for a search. A tap hands the position to the listener, which
 * shows the image full screen.
 */
public class MetaInfoAdapter extends RecyclerView.Adapter<MetaInfoAdapter.MyViewHolder> {

    Context context;
    List<LibraryMetaInfoVO> metaInfoList;
    boolean isSearch;
    ItemClickListner listner;
    String header;

    public MetaInfoAdapter(Context context, List<LibraryMetaInfoVO> metaInfoList, boolean isSearch,
                           ItemClickListner listner, String header) {
        this.context = context;
        this.metaInfoList = metaInfoList;
        this.isSearch = isSearch;
        this.listner = listner;
        this.header = header;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meta_info_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        LibraryMetaInfoVO metaInfoVO = metaInfoList.get(position);
        if (metaInfoVO != null && metaInfoVO.getUrl() != null && !metaInfoVO.getUrl().isEmpty()) {
            Picasso.with(context).load(metaInfoVO.getUrl()).into(holder.meta_image);
        } else {
            Picasso.with(context).cancelRequest(holder.meta_image);
            holder.meta_image.setImageDrawable(null);
        }
        holder.meta_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listner.imageClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return metaInfoList != null ? metaInfoList.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView meta_image;

        public MyViewHolder(View view) {
            super(view);
            meta_image = view.findViewById(R.id.meta_image);
        }
    }

    public interface ItemClickListner {
        void imageClick(int position);
    }
}
