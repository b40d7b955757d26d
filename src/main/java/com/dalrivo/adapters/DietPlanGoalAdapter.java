/*
 * Shows selectable goal cards, each with a type, a description and a background drawable taken
 * from DietPlansUiGoalModel. Selection is single: tapping a card stores its position in the public
 * itemPosition and redraws every row, so only that card shows its select icon. Callers read
 * itemPosition to learn the chosen goal.
 */
package com.dalrivo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivo.models.DietPlansUiGoalModel;
import com.torbedex.activity.R;

import java.util.ArrayList;

public class DietPlanGoalAdapter extends RecyclerView.Adapter<DietPlanGoalAdapter.ViewHolder> {

    private ArrayList<DietPlansUiGoalModel> goalsList;
    /**
     * -1 means no card is selected yet.
     */
    public int itemPosition=-1;


    public DietPlanGoalAdapter(Context context, ArrayList<DietPlansUiGoalModel> listItems, OnItemClickListener listener) {

        this.goalsList = listItems;

    }
        public interface OnItemClickListener {
        }


        @Override

        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goal_plan_card_view, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DietPlanGoalAdapter.ViewHolder holder, int position) {
            DietPlansUiGoalModel listItem = goalsList.get(position);
            try {
                // The icon must be hidden explicitly on other rows because recycled holders may
                // still show it from a previous position.
                if(itemPosition==position){
                    holder.goalSelectIcon.setVisibility(View.VISIBLE);
                }else {
                    holder.goalSelectIcon.setVisibility(View.GONE);

                }


                try {
                    holder.goalType.setText(listItem.getGoalType());
                }catch(NullPointerException e){
                    e.printStackTrace();
                }

                try {
                    holder.goalDesc.setText(listItem.getGoalDescription());
                }catch(NullPointerException e){
                    e.printStackTrace();
                }

                try {
                    // getBackground supplies a drawable resource id.
                    holder.goalLayoutBg.setBackgroundResource(listItem.getBackground());
                }catch(NullPointerException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }catch(NullPointerException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }



        }
        @Override
        public int getItemCount() {
            // A null list is treated as empty, giving zero rows.
            if(goalsList==null||goalsList.size()==0)
            {
                return 0;
            }

            return goalsList.size();
        }
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView goalType;
            private TextView goalDesc;
            private LinearLayout goalLayoutBg;
            private ImageView goalSelectIcon;

            public ViewHolder(View itemView) {
                super(itemView);

                goalType=itemView.findViewById(R.id.goalType);
                goalDesc=itemView.findViewById(R.id.goalDesc);
                goalSelectIcon=itemView.findViewById(R.id.goalSelectIcon);
                goalLayoutBg=itemView.findViewById(R.id.goalLayoutBg);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition can return -1 while the layout is pending, which
                        // leaves nothing selected. notifyDataSetChanged rebinds every row so the
                        // previous card's icon is hidden.
                        itemPosition=getAdapterPosition();
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
