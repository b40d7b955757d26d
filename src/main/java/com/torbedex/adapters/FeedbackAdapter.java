/*
 * Shows submitted feedback entries in a RecyclerView, one row per FeedbackVOItem with its type,
 * problem area, notes and an optional attached file name. Binding fills each field on its own, and
 * only a tap on the file name is reported through OnItemClickListener, with the entry at that
 * row's position. The constructor also fills a small id-to-label map of feedback categories.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.FeedbackVOItem;
import com.torbedex.activity.R;

import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {

    List<FeedbackVOItem> feedbackList;
    private final OnItemClickListener onItemClickListener;
    LongSparseArray<String> sparseArray;

    public FeedbackAdapter(Context context, List<FeedbackVOItem> feedbackList,
                           OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.feedbackList = feedbackList;
        // Filled once, right here, with ids 1 to 5 mapped to category labels; for example 2 maps
        // to "Report Bugs".
        sparseArray = new LongSparseArray<>();
        getFeedBackList();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_list_item, parent, false);
        return new ViewHolder(view);
    }

    private void getFeedBackList() {
        sparseArray.put(1,"Suggestion");
        sparseArray.put(2,"Report Bugs");
        sparseArray.put(3,"General grievances");
        sparseArray.put(4,"New Idea");
        sparseArray.put(5,"Data Issues");

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final FeedbackVOItem history = feedbackList.get(position);

        // Each field is set in its own try, so a failure on one field still lets the remaining
        // fields be filled.
        try {
            holder.feedbackType.setText(history.getFeedbackName());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            holder.problemAt.setText(history.getComponentType());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            holder.description.setText(history.getNotes());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The file row appears only when the entry has a file name; otherwise it is taken out
            // of the layout with GONE.
            if (history.getFileName() != null) {

                holder.fileName.setVisibility(View.VISIBLE);
                holder.fileName.setText(history.getFileName());
            } else {
                holder.fileName.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {

        // A null list is treated as empty.
        if (feedbackList == null || feedbackList.size() == 0) {
            return 0;
        }
        return feedbackList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(FeedbackVOItem history);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView feedbackType;
        public TextView problemAt;
        public TextView description;
        public TextView fileName;

        public ViewHolder(View view) {
            super(view);
            feedbackType = view.findViewById(R.id.feedbackType);
            problemAt = view.findViewById(R.id.problemAt);
            description = view.findViewById(R.id.description);
            fileName = view.findViewById(R.id.fileName);

            // Only the file name view is clickable, so taps are reported only on rows that show an
            // attachment.
            fileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(feedbackList.get(getAdapterPosition()));

                }
            });
        }
    }
}
