/*
 * Shows the name of each FMOPTIONS entry in a textview_option row, with the row count taken from
 * the list given to the constructor and inflated rows reused through a ViewHolder kept as the
 * view's tag.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedex.VO.FMOPTIONS;
import com.torbedex.activity.R;

import java.util.ArrayList;

public class MembersOptionsAdapter extends BaseAdapter {
    private ArrayList<FMOPTIONS> fmoptions;
    private Context mContext;

    public MembersOptionsAdapter(Context context, ArrayList<FMOPTIONS> fmoptions) {
        this.fmoptions = fmoptions;
        mContext = context;
    }

    public int getCount() {
        return fmoptions.size();
    }

    public Object getItem(int position) {
        return fmoptions.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 1;
    }

    /**
     * A new row is inflated only when no recycled view is passed in; otherwise its cached label is
     * reused.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater li = LayoutInflater.from(mContext);
            convertView = li.inflate(R.layout.textview_option, null);
            holder.label = convertView.findViewById(R.id.label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
            // The text is set on every bind, so a recycled row always shows the name of the entry
            // at its current position.
            holder.label.setText(fmoptions.get(position).getName());
            convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder {
        TextView label;
    }
}
