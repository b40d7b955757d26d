/*
 * Shows up to 50 symptom chips in a RecyclerView and marks the ones already in the user's
 * selection. Each bind reads the model at that position, writes its name, then styles the chip by
 * whether userSelectedList contains that model. Taps are passed with the row position to the
 * caller's SpecClickListener. The adapter itself only reads both lists.
 */
package com.zenrazo.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.zenrazo.vo.SymptomsModel;

import java.util.ArrayList;
import java.util.List;

public class SymptomsChipAdapter extends RecyclerView.Adapter<SymptomsChipAdapter.DataObjectHolder> {
    private Context applicationContext;
    private List<SymptomsModel> symptomsFilteredList;
    /**
     * Only read here. Membership is tested with contains, so the highlight depends on
     * SymptomsModel's equals.
     */
    private List<SymptomsModel> userSelectedList;
    private SpecClickListener myClickListener;

    public SymptomsChipAdapter(Context applicationContext, ArrayList<SymptomsModel> symptomsFilteredList,SpecClickListener myClickListener,ArrayList<SymptomsModel> userSelectedList) {
        this.symptomsFilteredList = symptomsFilteredList;
        this.applicationContext = applicationContext;
        this.myClickListener = myClickListener;
        this.userSelectedList = userSelectedList;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.symptms_chip_design, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        SymptomsModel symptomsVO = symptomsFilteredList.get(position);
        // The if/else covers only the setText calls; the selection styling below runs for every row.
        if(!TextUtils.isEmpty(symptomsVO.getDisplayName()))
            holder.chipText.setText(symptomsVO.getDisplayName());
        else
            holder.chipText.setText("");
            // Selected chips get a tint drawn over their current background. Unselected chips get
            // a fresh drawable, so a recycled view that was tinted for a selected chip loses that
            // tint.
            if(userSelectedList.contains(symptomsVO)){
                holder.chipLayout.getBackground().setColorFilter(ContextCompat.getColor(applicationContext, R.color.chip_un_selelct), PorterDuff.Mode.SRC_OVER);
            }else {

                        holder.chipLayout.setBackground(ContextCompat.getDrawable(applicationContext, R.drawable.symptoms_chip_drawable));
            }

}
    /**
     * Caps the rows at 50: a filtered list of 120 shows 50, one of 30 shows 30, and a null or
     * empty list shows none. Entries past the cap are never bound.
     */
    public int getItemCount() {
        if (symptomsFilteredList != null && symptomsFilteredList.size() != 0) {
            if(symptomsFilteredList.size() >= 50) {
                return 50;
            }else{
                return symptomsFilteredList.size();
            }
        } else {
            return 0;
        }
    }


    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView chipText;
        private RelativeLayout chipLayout;
        private ImageView chipRemove;


        public DataObjectHolder(View itemView) {
            super(itemView);
            chipText = (TextView)itemView.findViewById(R.id.chipText);
            chipLayout = (RelativeLayout)itemView.findViewById(R.id.chipLayout);
            chipRemove = (ImageView)itemView.findViewById(R.id.chipRemove);
            // Hides the remove icon of the shared chip layout; here the whole chip is the tap
            // target.
            chipRemove.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the row is no longer
            // tied to an item, and that value is passed on unchanged.
            myClickListener.onItemClick(getAdapterPosition(),v);
        }
    }

    public interface SpecClickListener {
        public void onItemClick(int position, View v);
    }

}
