/*
 * Shows vital readings as rows with a name, a value, a "last updated" time and a chart button. The
 * chart button opens GraphViewNewActivity for that vital only when it has a value other than empty
 * or "0"; otherwise it shows a toast. Row taps go to one shared View.OnClickListener given through
 * setOnItemClickListener. Each row view carries its holder as its tag, so that listener can find
 * the holder. setVitalsList swaps the whole list and redraws every row.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.VitalsVOList;
import com.torbedex.activity.GraphViewNewActivity;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;

import java.util.List;

public class MyVitalsAdapter extends RecyclerView.Adapter<MyVitalsAdapter.MyViewHolder>
{
    private Context context;
    private List<VitalsVOList> vitalsVOList;
    private View.OnClickListener mOnItemClickListener;
    /**
     * Sent unchanged to the graph screen as the "patientId" extra.
     */
    private long patientId;

    public MyVitalsAdapter(Context context,List<VitalsVOList> vitalsVOList,long patientId)
    {
        this.context=context;
        this.vitalsVOList=vitalsVOList;
        this.patientId = patientId;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_health_params_item,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position)
    {
        final VitalsVOList vitalsVO=vitalsVOList.get(position);

        // Each field is set only when its value is non-null; otherwise the recycled holder's
        // text is cleared.
        if(vitalsVO!=null && vitalsVO.getAttributeDisplayName()!=null)
        {
            myViewHolder.tvVitalName.setText(""+vitalsVO.getAttributeDisplayName());
        } else {
            myViewHolder.tvVitalName.setText("");
        }
        if(vitalsVO!=null && vitalsVO.getAttributeValue()!=null)
        {
            myViewHolder.tvVitalValue.setText(vitalsVO.getAttributeValue());
        } else {
            myViewHolder.tvVitalValue.setText("");
        }
        // A date of "0" counts as no reading. Otherwise it is reformatted from "yyyy-MM-dd
        // HH:mm:ss" into day, short month, year and a 12-hour time with AM/PM.
        if(vitalsVO!=null && vitalsVO.getDateTime()!=null && !vitalsVO.getDateTime().equals("0"))
        {
            String convertedDate = AppUtil.convertDate1("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy hh:mm a", vitalsVO.getDateTime());
            myViewHolder.tvDate.setText("Last updated on "+convertedDate);
        } else {
            myViewHolder.tvDate.setText("");
        }
        if(vitalsVO!=null && vitalsVO.getAttributekey()!=null)
        {
            // These three keys never get a chart, and every other key does.
            if (vitalsVO.getAttributekey().equals("sleepTime") || vitalsVO.getAttributekey().equals("wakeUpTime") || vitalsVO.getAttributekey().equals("metabolicAge")){
                myViewHolder.imgChart.setVisibility(View.GONE);
            } else {
                myViewHolder.imgChart.setVisibility(View.VISIBLE);
            }
            // The chart's word shows with its button.
            myViewHolder.itemView.findViewById(R.id.tvChart).setVisibility(myViewHolder.imgChart.getVisibility());

            // Step count rows don't react to item taps
            if (vitalsVO.getAttributekey().equals("stepCount")){
                // Cleared here, and restored for rows of other kinds when a holder is recycled.
                myViewHolder.itemView.setOnClickListener(null);
            } else {
                myViewHolder.itemView.setOnClickListener(mOnItemClickListener);
            }
        }

        // Recreated on each bind so the closure captures this row's record.
        myViewHolder.imgChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vitalsVO!=null)
                {
                    if(!TextUtils.isEmpty(vitalsVO.getAttributeValue()) && !vitalsVO.getAttributeValue().equals("0")) {
                        Log.e("patientIdVVR", "" + patientId);
                        Intent intent = new Intent(context, GraphViewNewActivity.class);
                        // Needed because the stored context may not be an Activity, and starting
                        // an activity from a non-Activity context requires a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("type", "" + vitalsVO.getAttributekey());
                        intent.putExtra("type_name", "" + vitalsVO.getAttributeDisplayName());
                        intent.putExtra("patientId", patientId);
                        context.startActivity(intent);
                    }else
                    {
                        AppUtil.showToast(context,"Please enter value");
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return vitalsVOList!=null?vitalsVOList.size():0;
    }

    public void setVitalsList(List<VitalsVOList> vitalsVOList)
    {
        this.vitalsVOList=vitalsVOList;
        // Rebinds all visible rows without working out which ones changed.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tvVitalName,tvVitalValue,tvDate;
        private ImageView imgChart;
        public MyViewHolder(View itemView)
        {
            super(itemView);
            tvVitalName=itemView.findViewById(R.id.tvVitalName);
            tvVitalValue=itemView.findViewById(R.id.tvVitalValue);
            imgChart=itemView.findViewById(R.id.imgChart);
            tvDate=itemView.findViewById(R.id.tvDate);
            // Lets the shared item listener get the holder back from the clicked view.
            itemView.setTag(this);
            // Reads the field when the holder is built, so holders created before
            // setOnItemClickListener start with no listener until a bind reapplies it.
            itemView.setOnClickListener(mOnItemClickListener);
        }
    }

    /**
     * Takes effect for holders created afterwards and for rows bound afterwards whose key is not
     * stepCount; rows already shown keep their old listener.
     */
    public void setOnItemClickListener(View.OnClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
