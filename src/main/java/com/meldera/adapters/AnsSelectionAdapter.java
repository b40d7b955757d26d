package com.meldera.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.meldera.model.OptionsVO;

import java.util.List;

/**
 * Shows each option as a tappable chip. Taps are only reported to the listener; the adapter never
 * changes an option's selected flag itself.
 */
public class AnsSelectionAdapter extends RecyclerView.Adapter<AnsSelectionAdapter.ViewHolder> {
    private itemClickListner listner;
    private List<OptionsVO> optionsVOList;
    private Context context;

    public AnsSelectionAdapter(Context context , List<OptionsVO> optionsVOList,
                               itemClickListner listner) {
        this.context = context;
        this.optionsVOList = optionsVOList;
        this.listner = listner;

    }

    /**
     * Receives the bound position of a tapped option: tagSelection when it is unselected,
     * tagRemove when it is selected.
     */
    public interface itemClickListner {
        public void tagSelection(int position);

        public void tagRemove(int position);
    }

    // Invoked by layout manager to create new Views
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.options_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final OptionsVO optionsVO = optionsVOList.get(position);
        holder.tvOpptionsList.setText(optionsVO.getOption());
        // Selected options are drawn filled orange with white text, unselected ones with an orange
        // border and orange text.
        if(optionsVO.isSelect()){
            holder.tvOpptionsList.setBackground(context.getResources().getDrawable(R.drawable.orange_bg_round));
            holder.tvOpptionsList.setTextColor(Color.parseColor("#ffffff"));
        }else{
            holder.tvOpptionsList.setBackground(context.getResources().getDrawable(R.drawable.orange_border_round));
            holder.tvOpptionsList.setTextColor(Color.parseColor("#fa6400"));
        }
        // The listener is set again on every bind because holders are recycled. It captures this
        // bind's item and position.
        holder.tvOpptionsList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is made from the item's flag at tap time. The style changes only
                // after the listener calls setSelect and the list is rebound.
                if (!optionsVO.isSelect()) {
                    listner.tagSelection(position);
                } else {
                    listner.tagRemove(position);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return optionsVOList.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class ViewHolder extends RecyclerView.ViewHolder {
        // each data item is just a string into this case
        private TextView tvOpptionsList;

        ViewHolder(View view) {
            super(view);

            tvOpptionsList = view.findViewById(R.id.tvOpptionsList);
        }
    }
}
