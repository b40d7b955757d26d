/*
 * Shows cart rows of MedicineData with name, generic name, price and an editable quantity between
 * minus and plus controls. The quantity EditText holds the row's working value: each tap parses
 * it, changes it by one, writes it back and reports the new count to imageClickListener. A minus
 * tap that reaches zero passes -1 instead of 0. The adapter changes neither MedicineData nor the
 * list, so storing the quantity is up to the listener.
 */
package com.velrovik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrovik.pojos.MedicineData;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;

import java.util.ArrayList;

public class MedicinesCartAdapter extends RecyclerView.Adapter<MedicinesCartAdapter.ViewHolder> {
    private Context context;
    private ArrayList<MedicineData> medicineDatas;
    /**
     * Receives every quantity change from both buttons, not only removals.
     */
    private imageClickListener deleteListener;

    public MedicinesCartAdapter(Context context, ArrayList<MedicineData> medicineDatas,imageClickListener deleteListener) {
        this.context=context;
        this.medicineDatas=medicineDatas;
        this.deleteListener=deleteListener;
        // Runs once per adapter construction, before any row is bound.
        DatabaseHandler.dbInit(context);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_medicine_cart, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final MedicineData medicineData=medicineDatas.get(position);
        holder.tv_med_name.setText(AppUtil.truncateString(medicineData.getTradeName(), 150));
        holder.tv_med_desc.setText("Generic Name : "+medicineData.getGenericName());
        // Each bind resets the field to medicineData's quantity, so counts changed by the buttons
        // survive a rebind only if the listener updates that object or the list.
        holder.edit_quamtity.setText(""+medicineData.getQuantity());

        if (medicineData.getPrice()==0) {
            holder.tv_med_price.setText("Price not available");
            holder.tv_med_price.setTextSize(12);
            holder.tv_med_price.setTypeface(Typeface.DEFAULT);
        }else {
            holder.tv_med_price.setText(context.getString(R.string.indian_rupee_symbol)+" "+medicineData.getPrice());
            // Pixel units match getTextSize, which captured the layout size in pixels.
            holder.tv_med_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.priceTextSize);
            holder.tv_med_price.setTypeface(holder.priceTypeface);
        }


        holder.iv_image_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The EditText is the only store of the current quantity. A tap is ignored when it
                // does not hold a parseable integer.
                int quantity;
                try {
                    quantity=Integer.parseInt(holder.edit_quamtity.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Zero or negative counts are left unchanged and nothing is reported; for example
                // "0" stays "0" and no callback runs.
                if (quantity>0){
                    quantity--;
                    holder.edit_quamtity.setText(""+quantity);
                    try {
                            // Re-parses the text just written, so this equals quantity: "3"
                            // becomes "2" and reports 2, while "1" becomes "0" and reports -1.
                            int quantity_db=Integer.parseInt(holder.edit_quamtity.getText().toString());
                        // -1 tells the listener the item dropped to zero
                        if (quantity_db>0) {
                            deleteListener.onClickDeleteListener(medicineData, quantity_db);
                        }else {
                            deleteListener.onClickDeleteListener(medicineData, -1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });

        holder.iv_image_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int quantity;
                try {
                    // Empty or non-numeric text, such as "" or "2a", makes the tap do nothing.
                    quantity=Integer.parseInt(holder.edit_quamtity.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }

                // There is no upper bound; at Integer.MAX_VALUE the increment wraps around to
                // Integer.MIN_VALUE.
                quantity++;
                holder.edit_quamtity.setText(""+quantity);

                try {
                    int quantity_db=Integer.parseInt(holder.edit_quamtity.getText().toString());

                    // Plus reports the new count as it is, for example 3 after 2, and never maps a
                    // result to -1, so going from -1 it reports 0.
                    deleteListener.onClickDeleteListener(medicineData,quantity_db);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }


    @Override
    public int getItemCount() {
        return medicineDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView iv_image_minus,iv_image_plus,tv_med_name,tv_med_desc,tv_med_price;
        /**
         * The user can also type into this field directly; the buttons act on whatever text it
         * holds when tapped.
         */
        EditText edit_quamtity;
        float priceTextSize;
        Typeface priceTypeface;



        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_image_minus = itemView.findViewById(R.id.iv_image_minus);
            edit_quamtity = itemView.findViewById(R.id.edit_quamtity);
            iv_image_plus =  itemView.findViewById(R.id.iv_image_plus);
            tv_med_name = itemView.findViewById(R.id.tv_med_name);
            tv_med_desc = itemView.findViewById(R.id.tv_med_desc);
            tv_med_price = itemView.findViewById(R.id.tv_med_price);
            // Captured at creation, in pixels, before any bind applies the 12 sp fallback.
            priceTextSize = tv_med_price.getTextSize();
            priceTypeface = tv_med_price.getTypeface();

        }
    }

    /**
     * The int argument carries the new quantity, or -1 when a minus tap brings it to zero.
     */
    public interface imageClickListener {
        void onClickDeleteListener(MedicineData medicineData,int positon);
    }
}
