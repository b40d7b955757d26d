/*
 * Binds a list of MedicineData into rows showing the trade name passed through
 * AppUtil.truncateString with a limit of 150, the generic name, and the price. A price of 0 shows
 * "Price not available" at 12 sp in the default typeface. Any other price shows the rupee symbol
 * from resources followed by the value, in the size and typeface the layout gave the view. Those
 * layout defaults are read once per ViewHolder at creation, so a recycled row that once showed the
 * fallback text gets its original look back. Tapping the iv_image view hands that row's
 * MedicineData to imageClickListener.
 */
package com.velrovik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrovik.pojos.MedicineData;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;

import java.util.ArrayList;

public class MedicinesAdapter extends RecyclerView.Adapter<MedicinesAdapter.ViewHolder> {
    private Context context;
    private ArrayList<MedicineData> medicineDatas;
    private imageClickListener listener;

    public MedicinesAdapter(Context context, ArrayList<MedicineData> medicineDatas, imageClickListener listener) {
        this.context=context;
        this.medicineDatas=medicineDatas;
        this.listener=listener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_medicine, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final MedicineData medicineData=medicineDatas.get(position);
        holder.tv_med_name.setText(AppUtil.truncateString(medicineData.getTradeName(), 150));
        holder.tv_med_desc.setText("Generic Name : "+medicineData.getGenericName());

        // Only a price of exactly 0 counts as missing; every other value, negatives included, is
        // shown with the currency symbol.
        if (medicineData.getPrice()==0) {
            holder.tv_med_price.setText("Price not available");
            // The one-argument setTextSize takes scaled pixels, so this is 12 sp.
            holder.tv_med_price.setTextSize(12);
            holder.tv_med_price.setTypeface(Typeface.DEFAULT);
        }else {
            holder.tv_med_price.setText(context.getString(R.string.indian_rupee_symbol)+" "+medicineData.getPrice());
            // getTextSize returned pixels, so the restore must say COMPLEX_UNIT_PX; the
            // one-argument form would read, say, 42 px as 42 sp and enlarge the text on dense
            // screens.
            holder.tv_med_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultPriceSize);
            holder.tv_med_price.setTypeface(holder.defaultPriceTypeface);
        }



        // The click uses the MedicineData captured at this bind, not a lookup by position at tap
        // time.
        holder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickListener(medicineData);
            }
        });
    }


    @Override
    public int getItemCount() {
        return medicineDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView iv_image,tv_med_name,tv_med_desc,tv_med_price;
        float defaultPriceSize;
        Typeface defaultPriceTypeface;



        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_med_name = itemView.findViewById(R.id.tv_med_name);
            tv_med_desc = itemView.findViewById(R.id.tv_med_desc);
            tv_med_price = itemView.findViewById(R.id.tv_med_price);
            // Read in the constructor, before any bind changes the view, so these hold the
            // layout's own size and typeface.
            defaultPriceSize = tv_med_price.getTextSize();
            defaultPriceTypeface = tv_med_price.getTypeface();

        }
    }

    public interface imageClickListener {
        void onClickListener(MedicineData medicineData);
    }
}
