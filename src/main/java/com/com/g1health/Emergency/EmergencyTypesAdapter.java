/*
 * Lists the emergency types. Each row's label comes from the problemsArray string resource and its
 * icon from a fixed six-entry drawable array, both matched by row position. A tap turns the row
 * position into an emergency type code and passes it to the fragment's listener. The item count
 * follows the label array, so the labels must be in the same order as the icons, and there can be
 * at most six of them.
 */
package com.com.g1health.Emergency;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;

public class EmergencyTypesAdapter extends RecyclerView.Adapter<EmergencyTypesAdapter.DataObjectHolder> {

    private final EmergencyTypesFragment.OnListFragmentInteractionListener mListener;
    private String[] mThumbText;

    /**
     * Icons listed in row order; entry i is drawn next to label i.
     */
    private Integer mThumbIds[] = {
            R.drawable.selector_emergency_type_accident,
            R.drawable.selector_emergency_type_heart_attack,
            R.drawable.ic_emergency_head_injury,
            R.drawable.selector_emergency_type_police,
            R.drawable.selector_emergency_type_pregnancy,
            R.drawable.ic_emergency_fire};

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        ImageView iv_emergency_type,ivTick;
        TextView tv_emergency_type;
        View itemView;
        RelativeLayout parent_layout,mainLayout;

        public DataObjectHolder(View itemView) {
            super(itemView);
            this.iv_emergency_type = (ImageView) itemView.findViewById(R.id.iv_emergency_type);
            this.tv_emergency_type = (TextView) itemView.findViewById(R.id.tv_emergency_type);
            this.ivTick = (ImageView) itemView.findViewById(R.id.iv_tick);
            this.parent_layout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            // parent_layout and mainLayout are looked up by the same id, so both fields refer to
            // one view.
            this.mainLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            this.itemView = itemView;
        }
    }

    public EmergencyTypesAdapter(Context context,EmergencyTypesFragment.OnListFragmentInteractionListener mListener,long patientId){
        this.mListener = mListener;
        // Labels are read once here, which fixes the item count at the length of this array.
        this.mThumbText = context.getResources().getStringArray(R.array.problemsArray);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emergency_types_adapter, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        System.out.println("Position :::::"+position);
        holder.tv_emergency_type.setText(mThumbText[position]);
        // Indexes the icon array by position, so any label at position six or later would throw at
        // bind.
        holder.iv_emergency_type.setImageResource(mThumbIds[position]);

        // The position is captured at bind time, which holds because the list contents never
        // change after construction.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the list position to the emergency type code
                int emergencyType = 5;
                // For example, the first row sends 3, the third sends 1, and positions 4 and 5
                // send 5 and 6; any later position would send 7, which matches the providers
                // fragment's default type.
                switch (position){
                    case 0:
                        emergencyType = 3;
                        break;
                    case 1:
                        emergencyType = 2;
                        break;
                    case 2:
                        emergencyType = 1;
                        break;
                    case 3:
                        emergencyType = 4;
                        break;
                    case 4:
                        emergencyType = 5;
                        break;
                    case 5:
                        emergencyType = 6;
                        break;
                    default:
                        emergencyType = 7;
                }
                mListener.onListFragmentInteraction(emergencyType);

            }
        });

    }

    @Override
    public int getItemCount() {
        return mThumbText.length;
    }
}
