/*
 * Lists exercises in a RecyclerView using the food_item_card layout, with the exercise name as the
 * title and its body area as the details line. The adapter keeps the caller's list itself, so
 * later changes to that list appear only after the usual RecyclerView change notifications.
 * Tapping a row's image view passes that row's exercise to the listener supplied at construction.
 */
package com.dalrivo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivo.vo.ExerciseCollectionVO;
import com.torbedex.activity.R;

import java.util.ArrayList;

public class ExcerciseSearchAdapter extends RecyclerView.Adapter<ExcerciseSearchAdapter.ViewHolder> {
    private ArrayList<ExerciseCollectionVO> excerciseList;
    /**
     * Receives the tapped exercise. It is dereferenced without a null check on every image click,
     * so it must be non-null.
     */
    private final OnItemClickListener onItemClickListener;


    //The OnItemClickListener interface
    public interface OnItemClickListener {
        void onItemAddClick(ExerciseCollectionVO exerciseCollectionVO);

    }

    public ExcerciseSearchAdapter(Context context, ArrayList<ExerciseCollectionVO> excerciseList, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.excerciseList = excerciseList;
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
        // Any exception while setting the text is only printed. The holder then keeps whatever
        // text it showed for its previous position.
        final ExerciseCollectionVO exerciseCollectionVO = excerciseList.get(position);
        try {
            holder.rmt_food_name.setText(exerciseCollectionVO.getExerciseName());
            holder.rmt_food_details.setText(exerciseCollectionVO.getBodyAreaName());
          } catch (NullPointerException e) {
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
                    // The position is read at click time, not captured at bind time, so it stays
                    // correct after items move. NO_POSITION means the row was removed or a layout
                    // is pending, and excerciseList.get(-1) would throw.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClickListener.onItemAddClick(excerciseList.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields 0 rows, so a null list never reaches onBindViewHolder.
        return (excerciseList != null && excerciseList.size() != 0) ? excerciseList.size() : 0;

    }
}
