/*
 * Supplies the serving sizes of one FoodVO to a spinner, implementing SpinnerAdapter directly
 * rather than extending a base adapter. The closed spinner shows the serving_size string followed
 * by size, quantity and measure, for example "cup (240 ml)" after the prefix. The open list uses
 * the platform simple_spinner_dropdown_item row without the prefix. Registered observers are
 * discarded, and isEmpty always reports false.
 */
package com.dalrivo.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalrivo.vo.FoodVO;
import com.dalrivo.vo.ServingSizeVO;
import com.torbedex.activity.R;

public class ServingSizeAdapter implements SpinnerAdapter {

    Context context;
    FoodVO foodVo;
    public ServingSizeAdapter(Context ctxt, FoodVO foodVo) {
        this.context = ctxt;
        this.foodVo = foodVo;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {}

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {}

    @Override
    public int getCount() {
        // getServingSizes is read on every call and must not return null.
        return foodVo.getServingSizes().size();
    }

    @Override
    public ServingSizeVO getItem(int position) {
        return foodVo.getServingSizes().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0 and hasStableIds is false, so the spinner cannot tell rows apart by id.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh view is inflated on every call and convertView is ignored. Only position 0 gets
        // the dropdown icon, and other rows keep the layout's default state.
        convertView = inflater.inflate(R.layout.spinner_adapter_meal, null);
        TextView txt_name = (TextView) convertView.findViewById(R.id.text_name);
        ImageView dropdownicon = (ImageView)convertView.findViewById(R.id.dropdownicon);
        String val = getItem(position).getSize() + " (" + getItem(position).getQuantity()
                + " " + getItem(position).getMeasure() + ")";

        txt_name.setText(context.getString(R.string.serving_size)+val);
        if(position==0) {
            dropdownicon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Reports false even when the food has no serving sizes.
        return false;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down row is recycled when a convertView is supplied, and its text is
        // overwritten below, so no stale label remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        String val = getItem(position).getSize() + " (" + getItem(position).getQuantity()
                + " " + getItem(position).getMeasure() + ")";
        ((TextView) convertView).setText(val);
        return convertView;
    }
}
