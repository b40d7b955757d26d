/*
 * Shows a list of string URIs as thumbnails in a RecyclerView, one inflated row per entry, each
 * with a cancel icon. Entries containing ".pdf" get a fixed icon instead of a preview, and null or
 * empty entries show no image. The adapter keeps a reference to the caller's list and getItemCount
 * reads its size, so the caller edits that list and notifies the adapter. Taps on a cancel icon go
 * to imageDeleteListener with the row position; the adapter itself removes nothing.
 */
package com.velrovik.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;

import java.util.ArrayList;

public class ImagesDisplayedAdapter extends RecyclerView.Adapter<ImagesDisplayedAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list, held by reference; any entry may be null or empty.
     */
    private ArrayList<String> uploadimages;
    private imageDeleteListener deleteListener;

    public ImagesDisplayedAdapter(Context context, ArrayList<String> uploadimages, imageDeleteListener deleteListener) {
        this.context=context;
        this.uploadimages=uploadimages;
        this.deleteListener=deleteListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.imges_upload, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Null or empty entries clear the image, so a recycled view doesn't keep the one it showed
        // before.
        if (uploadimages.get(position)!=null&&uploadimages.get(position).length()>0){
            // Any exception while parsing the URI or setting the image is printed, and binding
            // still goes on to attach the cancel listener below.
            try {
                // PDFs get a placeholder icon instead of a preview
                if (!uploadimages.get(position).contains(".pdf")){
                    holder.iv_image.setImageURI(Uri.parse(uploadimages.get(position)));
                }else{
                    holder.iv_image.setImageResource(R.drawable.pdf_icon);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.iv_image.setImageDrawable(null);
        }

        // A new listener replaces the old one on every bind, and it reports the position this row
        // had when it was last bound.
        holder.iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteListener.onClickDeleteListener(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return uploadimages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image,iv_cancel;


        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            iv_cancel =itemView.findViewById(R.id.iv_cancel);

        }
    }

    /**
     * Receives the adapter position of the tapped row; any change to the list is left to the
     * implementer.
     */
    public interface imageDeleteListener {
        void onClickDeleteListener(int position);
    }
}
