/*
 * Feeds an autocomplete dropdown with symptom display names and narrows them by a case-insensitive
 * prefix. The adapter reads its rows from dataList, and the nested filter replaces that list after
 * each query. On the first filtering pass the full set is copied into dataListAllItems, and every
 * later query matches against that copy. getView shows the string returned by getItem, so the rows
 * show display names rather than model objects.
 */
package com.zenrazo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.torbedex.activity.R;
import com.torbedex.utils.Log;
import com.zenrazo.vo.SymptomsModel;

import java.util.ArrayList;
import java.util.List;

public class SymptomsAutoAdapter extends ArrayAdapter {
    private int itemLayout;
    /**
     * Holds the rows currently shown. It starts as the constructor's list and is swapped for each
     * filter result in publishResults.
     */
    private List<SymptomsModel> dataList;

    /**
     * Copy of the unfiltered list, null until the first performFiltering call. Because it is a
     * copy, items added to the original list afterwards are not searched.
     */
    private List<SymptomsModel> dataListAllItems;
    private ListFilter listFilter = new ListFilter();

    public SymptomsAutoAdapter(Context context, int itemLayout, List<SymptomsModel> listdata) {
        super(context, itemLayout, listdata);
        dataList = listdata;
        this.itemLayout = itemLayout;
    }
    @Override
    public int getCount() {
        // Counts dataList rather than the list handed to super, so the dropdown size follows the
        // latest filter result.
        return dataList.size();
    }

    /**
     * Returns the display name at this position in the current filtered list, not the model;
     * getView shows the same string.
     */
    @Override
    public String getItem(int position) {
        Log.d("CustomListAdapter",dataList.get(position).getDisplayName());
        return dataList.get(position).getDisplayName();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a new row only when no recycled one is offered; a reused row is simply refilled
        // below.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        }
        TextView strName = view.findViewById(R.id.tv);
        strName.setTextSize(15f);
        strName.setText(getItem(position));

        return view;
    }


    public Filter getFilter() {
        return listFilter;
    }

    @SuppressWarnings("unchecked")
    public class ListFilter extends Filter {
        private Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (dataListAllItems == null) {
                synchronized (lock) {
                    dataListAllItems = new ArrayList<>(dataList);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                // no filter
                synchronized (lock) {
                    results.values = dataListAllItems;
                    results.count = dataListAllItems.size();
                }
            } else {
                // Example: typing "Hea" becomes "hea" and keeps "Headache" but not "Chest
                // heaviness", since only the start of each lowercased name is compared.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<SymptomsModel> filteredItems = new ArrayList<>();

                for (SymptomsModel p : dataListAllItems) {
                    if (p.getDisplayName().toLowerCase().startsWith(prefixString)) {
                        filteredItems.add(p);
                    }
                }

                results.values = filteredItems;
                results.count = filteredItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence inputs, FilterResults filterResults) {
            // Runs on the UI thread with the results of performFiltering. An empty match list
            // still becomes dataList, and a count of zero invalidates the data set instead of
            // reporting a change.
            if(filterResults.values!=null) {
                dataList = (ArrayList<SymptomsModel>) filterResults.values;
            }else {
                dataList=null;
            }
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
