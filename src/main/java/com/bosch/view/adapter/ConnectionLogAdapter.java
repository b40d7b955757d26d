/*
 * Shows connection log entries in a RecyclerView, newest first. addEntry puts each new entry at
 * position 0 and tells the list about that single insert, while setEntries replaces the whole list
 * and redraws every row. onBindViewHolder fills a row from the entry's readable name, info text,
 * background colour and an optional indicator icon.
 */
package com.bosch.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.model.logEntry.LogEntry;
import com.bosch.utils.LogEntryUtils;
import com.torbedex.activity.R;

import java.util.ArrayList;
import java.util.List;

public class ConnectionLogAdapter extends RecyclerView.Adapter<ConnectionLogAdapter.ConnectionLogViewHolder> {

    /**
     * Backing list, newest first when filled through addEntry. It is created empty in the
     * constructor, so getItemCount starts at 0.
     */
    private ArrayList<LogEntry> mLogEntries;
    private Context mContext;

    public ConnectionLogAdapter(Context context) {
        mContext = context;
        mLogEntries = new ArrayList<>();
    }

    @Override
    public ConnectionLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_connection_log, parent, false);
        return new ConnectionLogViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ConnectionLogViewHolder holder, int position) {
        // Reads the entry by the holder's adapter position rather than by the passed position.
        LogEntry entry = mLogEntries.get(holder.getAdapterPosition());
        holder.mEventName.setText(LogEntryUtils.getLogEntryName(entry, mContext));
        holder.mExtraInfo.setText(entry.getInfo());
        holder.itemView.setBackgroundColor(entry.getColorInt());

        // A resource id of 0 means the entry has no indicator, and GONE then removes the icon from
        // layout. Rows that have one must set VISIBLE again, because holders are recycled.
        if(entry.getIndicatorResId() != 0) {
            holder.mEventIndicator.setVisibility(View.VISIBLE);
            holder.mEventIndicator.setImageResource(entry.getIndicatorResId());
        } else {
            holder.mEventIndicator.setVisibility(View.GONE);
        }
    }

    public void addEntry(LogEntry entry) {
        // Inserting at index 0 shifts every existing entry down by one, so entries [B, A] become
        // [C, B, A].
        mLogEntries.add(0, entry);
        notifyItemInserted(0);
    }

    public void setEntries(List<LogEntry> entries) {
        // The entries are copied into the adapter's own list, so later changes to the passed list
        // reach the adapter only through another call.
        mLogEntries.clear();
        mLogEntries.addAll(entries);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mLogEntries == null ? 0 : mLogEntries.size();
    }

    static class ConnectionLogViewHolder extends RecyclerView.ViewHolder {
        View mItemView;
        private RelativeLayout mItemLayout;
        private TextView mEventName;
        private TextView mExtraInfo;
        private ImageView mEventIndicator;

        ConnectionLogViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mItemLayout = (RelativeLayout)itemView.findViewById(R.id.item_layout);
            mEventName = (TextView) itemView.findViewById(R.id.event_name);
            mExtraInfo = (TextView) itemView.findViewById(R.id.event_extra_info);
            mEventIndicator = (ImageView) itemView.findViewById(R.id.event_indicator);
        }
    }
}
