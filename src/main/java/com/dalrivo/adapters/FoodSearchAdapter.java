/*
 * Lists food search results in a RecyclerView using the food_item_card layout. Each row shows a
 * truncated food name and a details line built from the food's macronutrient values. Tapping a
 * row's image view passes that row's food to the listener supplied at construction. The caller's
 * list is used as is, so changes to it show only after RecyclerView change notifications.
 */
package com.dalrivo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivo.vo.FoodVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;

import java.util.ArrayList;

public class FoodSearchAdapter extends RecyclerView.Adapter<FoodSearchAdapter.ViewHolder> {
    private ArrayList<FoodVO> foodList;
    /**
     * Receives the tapped food. It is called without a null check, so it must be non-null.
     */
    private final OnItemClickListener onItemClickListener;


    //The OnItemClickListener interface
    public interface OnItemClickListener {
        void onItemAddClick(FoodVO foodVO);

    }

    public FoodSearchAdapter(Context context, ArrayList<FoodVO> foodList, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.foodList = foodList;
    }

    //Called when a new ViewHolder is needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.food_item_card, parent, false);
        return new ViewHolder(inflatedView);
    }

    //Called to fill the ViewHolder
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final FoodVO foodVO = foodList.get(position);
        try {
            // The name is passed through AppUtil.truncateString with a limit of 150 before
            // display.
            holder.rmt_food_name.setText(AppUtil.truncateString(foodVO.getFoodName(), 150));
            // Without macronutrients the details text is cleared, so a recycled row does not keep
            // its earlier text.
            if (foodVO.getMacroNutrients() != null) {
                // The serving_size_with_space string is followed by the carbohydrate value, which
                // carries no label of its own, then the protein and fat values. For example,
                // carbohydrate 30, protein 5 and fat 2 show that prefix followed by "30 kcal,
                // Protein - 5 kcal, Fat - 2 kcal".
                holder.rmt_food_details.setText(holder.itemView.getContext().getString(R.string.serving_size_with_space) + " "
                        + foodVO.getMacroNutrients().getCarbohydrate() + " " + "kcal, Protein - "
                        + foodVO.getMacroNutrients().getProtein() + " " + "kcal, Fat - " + foodVO.getMacroNutrients().getFat() + " " + "kcal");
            } else {
                holder.rmt_food_details.setText("");
            }
          } catch (NullPointerException e) {
            // A failure while binding is only printed. The row may then show a mix of new and
            // previous text.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView rmt_food_name, rmt_food_details;
        private ImageView imageView1;

        //ViewHolder for Recycler view content
        public ViewHolder(View itemView) {
            super(itemView);
            this.rmt_food_name = (TextView) itemView.findViewById(R.id.rmt_food_name);
            this.rmt_food_details = (TextView) itemView.findViewById(R.id.rmt_food_details);
            this.imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);

            imageView1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The current position is read at click time. A row that was removed or is
                    // awaiting layout reports NO_POSITION and is ignored instead of causing an
                    // out-of-range lookup.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemAddClick(foodList.get(adapterPosition));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields 0 rows, so a null list never reaches onBindViewHolder.
        return (foodList != null && foodList.size() != 0) ? foodList.size() : 0;

    }
}
