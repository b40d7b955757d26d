/*
 * Provides meal-name rows for a spinner from a list of strings, inflating the spinner_adapter_meal
 * layout for each row. The first entry is styled as a prompt when it contains "Select": the
 * search_back_bg colour, bold text and the dropdown icon. A first entry without "Select" only
 * shows the icon.
 */
package com.dalrivo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.torbedex.activity.R;

import java.util.ArrayList;

public class MealSpinneAdapter extends BaseAdapter {


    Context mContext;
    ArrayList<String> list;

    //constructor
    public MealSpinneAdapter(Context context, ArrayList<String> list) {
        this.list = list;
        this.mContext = context;
    }


    @Override
    public int getCount() {
        // The list is read directly, so it must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so code that reads the selection through getItem gets nothing. The
        // text has to be taken from the list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated on every call and convertView is ignored. Rows after the first
        // therefore always start from the layout's default colour, typeface and icon state.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.spinner_adapter_meal, null);
        TextView txt_name = (TextView) convertView.findViewById(R.id.text_name);
        AppCompatImageView dropdownicon = (AppCompatImageView)convertView.findViewById(R.id.dropdownicon);
        // BaseAdapter's default drop-down view comes from this method too, so the prompt styling
        // also applies to position 0 in the open list.
        txt_name.setText(list.get(position));
        if(position==0 && list.get(position).contains("Select")) {
            txt_name.setTextColor(ContextCompat.getColor(mContext, R.color.search_back_bg));
            txt_name.setTypeface(Typeface.DEFAULT_BOLD);
            dropdownicon.setVisibility(View.VISIBLE);
        }
        if(position==0 && !list.get(position).contains("Select")) {
            dropdownicon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
