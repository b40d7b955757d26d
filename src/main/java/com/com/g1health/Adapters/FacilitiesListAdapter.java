/*
 * Shows a list of ambulance-trip facilities as checkbox rows, reporting each checkbox click to the
 * hosting screen. The constructor takes the data list and the host context, which doubles as the
 * click listener. Each bind fills a recycled row from the facility at that position, hides rows
 * whose facility id is 0, and attaches a click listener that passes the row position and new
 * checked state back to the host.
 */
package com.com.g1health.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.AmbulanceTripPriceVO;
import com.torbedex.activity.R;
import com.torbedex.utils.CommonUtils;

import java.util.List;

public class FacilitiesListAdapter extends RecyclerView.Adapter<FacilitiesListAdapter.MyViewHolder> {
    private RecyclerViewOnclick mRecyclerViewOnclick;
    private List<AmbulanceTripPriceVO> ambulanceTripPriceVOList;

    /**
     * The context is cast to RecyclerViewOnclick, so the hosting context must implement that
     * interface or construction throws ClassCastException.
     */
    public FacilitiesListAdapter(Context context, List<AmbulanceTripPriceVO> ambulanceTripPriceVOList) {
        this.ambulanceTripPriceVOList = ambulanceTripPriceVOList;
        mRecyclerViewOnclick = (RecyclerViewOnclick) context;
    }

    /**
     * Implemented by the host to learn which row's checkbox changed and whether it is now checked.
     */
    public interface RecyclerViewOnclick {
        void getCheckBoxChecked(int position, boolean isChecked);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, as RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.facilities_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        try {
            AmbulanceTripPriceVO ambulanceTripPriceVO = ambulanceTripPriceVOList.get(position);

            // Rows with a nonzero facility id get their name, price, visibility and check state
            // set here; a row with facility id 0 is hidden.
            if (ambulanceTripPriceVO.getFacilityId() != 0) {
                // A null or empty name falls back to a name looked up from the facility id.
                if(ambulanceTripPriceVO.getFacilityName()!=null && ambulanceTripPriceVO.getFacilityName().length() > 0) {
                    holder.tvFacilityName.setText(ambulanceTripPriceVO.getFacilityName());
                } else {
                    holder.tvFacilityName.setText(CommonUtils.getFacilityName(ambulanceTripPriceVO.getFacilityId()));
                }

                // The price is cast to int before the zero test, so any value that casts to 0
                // hides the price label.
                holder.tvFacilityRate.setVisibility(((int) ambulanceTripPriceVO.getPrice() == 0) ? View.GONE : View.VISIBLE);

                String price = "\u20b9 " + ambulanceTripPriceVO.getPrice();
                holder.tvFacilityRate.setText(price);
                holder.facilityLayout.setVisibility(View.VISIBLE);

                // Both check state and enabled state are set on every visible bind, which resets
                // recycled rows: a mandatory facility is checked and locked, and any other starts
                // unchecked and editable.
                holder.chkfacilityCheck.setChecked(ambulanceTripPriceVO.isMandatory());
                holder.chkfacilityCheck.setEnabled(!ambulanceTripPriceVO.isMandatory());
            } else {
                holder.facilityLayout.setVisibility(View.GONE);
            }

            // The listener captures the bind-time position and is set even on hidden rows. It
            // reports the state after the click toggled it.
            holder.chkfacilityCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (((CheckBox) v).isChecked()) {
                        mRecyclerViewOnclick.getCheckBoxChecked(position, true);
                    } else {
                        mRecyclerViewOnclick.getCheckBoxChecked(position, false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return ambulanceTripPriceVOList.size();
    }

    /**
     * Looks up the row's views once at creation so binds reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvFacilityName, tvFacilityRate;
        public CheckBox chkfacilityCheck;

        private LinearLayout facilityLayout;

        public MyViewHolder(View view) {
            super(view);

            tvFacilityName = view.findViewById(R.id.tvFacilityName);
            tvFacilityRate = view.findViewById(R.id.tvFacilityRate);

            chkfacilityCheck = view.findViewById(R.id.chkfacilityCheck);

            facilityLayout = view.findViewById(R.id.facilityLayout);
        }
    }
}
