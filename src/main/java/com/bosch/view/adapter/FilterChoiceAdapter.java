/*
 * Feeds a list-style view with filter choices; each row shows the filter's name and a check mark
 * when the filter is selected. Row views are reused through a ViewHolder stored in the view's tag,
 * so the lookups by id happen once per inflated row.
 */
package com.bosch.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.model.filter.Filter;
import com.torbedex.activity.R;

import java.util.ArrayList;

public class FilterChoiceAdapter extends ArrayAdapter<Filter> {

    private static class ViewHolder {
        TextView filterName;
        ImageView imgCheckMark;
    }

    /**
     * The same list object that is handed to ArrayAdapter; getCount reads its size directly.
     */
    private ArrayList<Filter> mFilters;

    public FilterChoiceAdapter(Context context, ArrayList<Filter> filters) {
        super(context, R.layout.item_filter, filters);
        mFilters = filters;
    }
    @Override
    public int getCount() {
        return mFilters.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Filter filter = getItem(position);
        ViewHolder viewHolder;

        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder is stored as the tag. The else branch reads that holder back.
        if(convertView == null) {
            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_filter, parent, false);
            viewHolder.filterName = (TextView) convertView.findViewById(R.id.txt_filter_name);
            viewHolder.imgCheckMark = (ImageView) convertView.findViewById(R.id.img_check);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.filterName.setText(filter.getName());
        changeCheckMarkVisibility(viewHolder, filter);

        return convertView;
    }

    private void changeCheckMarkVisibility(ViewHolder viewHolder, Filter filter) {
        // Both branches set the visibility, so a reused row never keeps the check mark of a filter
        // it showed earlier.
        if(filter.isSelected()) {
            viewHolder.imgCheckMark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgCheckMark.setVisibility(View.GONE);
        }
    }
}
