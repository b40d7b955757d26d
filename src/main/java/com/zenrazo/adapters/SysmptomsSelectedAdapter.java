/*
 * Lists the symptoms the user has chosen as chips, each with a remove icon. It inflates the same
 * chip layout as the suggestion chips and colours named chips white on blue. A tap on a chip's
 * remove icon is reported with that chip's position through SpecClickListener. The adapter never
 * changes its list; any removal is left to the listener.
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

public class SysmptomsSelectedAdapter extends RecyclerView.Adapter<SysmptomsSelectedAdapter.DataObjectHolder> {
    private Context applicationContext;
    /**
     * Every entry is shown with no cap, and a null list counts as empty.
     */
    private List<SymptomsModel> symptomsSelectedList;
    private SpecClickListener myClickListener;

    public SysmptomsSelectedAdapter(Context applicationContext, ArrayList<SymptomsModel> symptomsSelectedList, SpecClickListener myClickListener) {
        this.symptomsSelectedList = symptomsSelectedList;
        this.applicationContext = applicationContext;
        this.myClickListener = myClickListener;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.symptms_chip_design, parent, false);
        return new DataObjectHolder(view);
    }

    public interface SpecClickListener {
        /**
         * Receives the adapter position of the chip whose remove icon was tapped, along with the
         * icon view.
         */
        public void onItemRemove(int position, View v);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        SymptomsModel symptomsVO = symptomsSelectedList.get(position);
        // Only non-empty names get the white text and the blue tint drawn over the chip
        // background.
        if (!TextUtils.isEmpty(symptomsVO.getDisplayName())) {
            holder.chipText.setText(symptomsVO.getDisplayName());
            holder.chipText.setTextColor(ContextCompat.getColor(applicationContext, R.color.white));
            holder.chipLayout.getBackground().setColorFilter(ContextCompat.getColor(applicationContext, R.color.blueColor), PorterDuff.Mode.SRC_OVER);
        } else {
            holder.chipText.setText("");
        }
    }

    /**
     * Returns the full list size, or 0 when the list is null or empty.
     */
    public int getItemCount() {
        if (symptomsSelectedList != null && symptomsSelectedList.size() != 0) {
            return symptomsSelectedList.size();
        } else {
            return 0;
        }
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        private TextView chipText;
        private RelativeLayout chipLayout;
        private ImageView chipRemove;


        public DataObjectHolder(View itemView) {
            super(itemView);
            chipText = (TextView) itemView.findViewById(R.id.chipText);
            chipLayout = (RelativeLayout) itemView.findViewById(R.id.chipLayout);
            chipRemove = (ImageView) itemView.findViewById(R.id.chipRemove);
            // Only the remove icon listens for clicks; a tap elsewhere on the chip does nothing.
            chipRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it reflects inserts and removals made
                    // since the bind.
                    myClickListener.onItemRemove(getAdapterPosition(), v);
                }
            });
        }

    }

}
