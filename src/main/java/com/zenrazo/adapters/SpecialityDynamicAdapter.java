/*
 * Shows speciality cards in a RecyclerView, each with a name, an image fetched from a URL by
 * Picasso and a check mark on the single selected row. A click reports the item to
 * SpecDynClickListener, then records its position and rebinds every row to move the check; getData
 * swaps in a new list and clears the selection.
 */
package com.zenrazo.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.squareup.picasso.Picasso;
import com.zenrazo.vo.SpecialityUsersVO;

import java.util.ArrayList;
import java.util.List;

public class SpecialityDynamicAdapter extends RecyclerView.Adapter<SpecialityDynamicAdapter.DataObjectHolder> {


    private List<SpecialityUsersVO> specialityFilteredList;
    private Context applicationContext;
    private SpecDynClickListener myClickListener;
    /**
     * Selected row position; -1 shows no check mark.
     */
    private int itemPosition = -1;


    public interface SpecDynClickListener {
        void onItemDynamicClick(SpecialityUsersVO specialityUsersVO, View view);
    }

    public SpecialityDynamicAdapter(Context applicationContext, ArrayList<SpecialityUsersVO> specialityFilteredList,
                                    SpecDynClickListener myClickListener) {
        this.specialityFilteredList = specialityFilteredList;
        this.applicationContext = applicationContext;
        this.myClickListener = myClickListener;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speciality_card_view, parent, false);
        return new DataObjectHolder(v);

    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int pos) {

        SpecialityUsersVO specialityUsersVO = specialityFilteredList.get(pos);

        // An empty display name clears the text the recycled holder had.
        if (!TextUtils.isEmpty(specialityUsersVO.getDisplayName())) {
            holder.specialityType.setText(specialityUsersVO.getDisplayName());
        } else {
            holder.specialityType.setText("");
        }

        // fit() makes Picasso wait for the view's size and crop to fill it; urgent_care shows
        // while loading and on failure.
        if (specialityUsersVO.getFirebaseUrl() != null && !specialityUsersVO.getFirebaseUrl().isEmpty()) {
            Picasso.with(applicationContext)
                    .load(specialityUsersVO.getFirebaseUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.urgent_care)
                    .error(R.drawable.urgent_care)
                    .into(holder.specialityIv);
        } else {
            // Cancelling first stops a load started for this holder's previous row from finishing
            // later over the default image.
            Picasso.with(applicationContext).cancelRequest(holder.specialityIv);
            holder.specialityIv.setImageResource(R.drawable.urgent_care);
        }

        // Because every row is rebound after a click, only one check mark is visible at a time.
        if (itemPosition == pos) {
            holder.specialityIvCheck.setVisibility(View.VISIBLE);
        } else {
            holder.specialityIvCheck.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows.
        if (specialityFilteredList == null) {
            return 0;
        } else {
            return specialityFilteredList.size();
        }

    }

    /**
     * Takes the given list object itself as the data, then clears the selection; the reset lands
     * before the rebind, which waits for the next layout pass.
     */
    public void getData(List<SpecialityUsersVO> specialityUsersVO) {
        this.specialityFilteredList = specialityUsersVO;
        notifyDataSetChanged();
        itemPosition = -1;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView specialityType;
        ImageView specialityIv, specialityIvCheck;

        public DataObjectHolder(View itemView) {
            super(itemView);
            specialityType = itemView.findViewById(R.id.specialityType);
            specialityIv = itemView.findViewById(R.id.specialityIv);
            specialityIvCheck = itemView.findViewById(R.id.specialityIvCheck);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Drops clicks on a row whose position is unknown, such as one just removed.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Clicking the already selected row reports it again and keeps it selected.
            myClickListener.onItemDynamicClick(specialityFilteredList.get(getAdapterPosition()), v);
            itemPosition = getAdapterPosition();
            notifyDataSetChanged();

        }
    }

}
