package com.velvarex.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvarex.vos.MedicineSearchListVO;

import java.util.List;

/**
 * List of the medicines found by a search, one trade name per row. getItem gives the
 * MedicineSearchListVO of a row.
 */
public class SearchMedicineAdapter extends ArrayAdapter<MedicineSearchListVO> {

    public SearchMedicineAdapter(Activity context, List<MedicineSearchListVO> medicines) {
        super(context, android.R.layout.simple_list_item_1, medicines);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getTradeName());
        return row;
    }
}
