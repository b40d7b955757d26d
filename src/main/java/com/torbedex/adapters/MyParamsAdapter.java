/*
 * Lists health parameters with their names and values, and gives each row a chart button that
 * opens GraphViewActivity for that parameter. The chart button gets a fresh listener on every
 * bind, so it uses the parameter now shown. A row click goes to the single listener set through
 * setOnItemClickListener, which can reach the holder through the view's tag. A parameter with an
 * empty value shows a toast instead of the graph.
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

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.HealthParams;
import com.torbedex.activity.GraphViewActivity;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;

import java.util.List;

public class MyParamsAdapter extends RecyclerView.Adapter<MyParamsAdapter.MyViewHolder> {

    private Context context;
    private List<HealthParams> healthParamsList;
    /**
     * Read only when a holder is created, so setOnItemClickListener must be called before rows are
     * first laid out; holders made earlier keep the listener they were given.
     */
    private View.OnClickListener mOnItemClickListener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvVitalName, tvVitalValue;
        private ImageView imgChart;

        public MyViewHolder(View view) {
            super(view);
            tvVitalName = view.findViewById(R.id.tvVitalName);
            tvVitalValue = view.findViewById(R.id.tvVitalValue);
            imgChart = view.findViewById(R.id.imgChart);
            // The tag lets the shared row click listener reach this holder from the clicked view.
            view.setTag(this);
            view.setOnClickListener(mOnItemClickListener);
        }
    }

    public MyParamsAdapter(Context context, List<HealthParams> healthParamsList) {
        this.context = context;
        this.healthParamsList = healthParamsList;
    }

    @Override
    public MyParamsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_health_params_item, parent, false);
        return new MyParamsAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyParamsAdapter.MyViewHolder holder, int position) {
        final HealthParams healthParams = healthParamsList.get(position);

        // The name and value are set only when present; otherwise the row keeps the text from an
        // earlier bind of this recycled holder.
        if (healthParams != null && healthParams.getParamName() != null) {
            holder.tvVitalName.setText("" + healthParams.getParamName());
        }
        if (healthParams != null && healthParams.getValue() != null) {
            holder.tvVitalValue.setText(healthParams.getValue());

             }

        if(healthParams != null && healthParams.getKey() != null){
            // Sleep and wake-up times have no chart, so their chart button is hidden; a null key
            // leaves the chart views as they were last set.
            if(healthParams.getKey().equals("sleepTime") || healthParams.getKey().equals("wakeUpTime")){
                holder.imgChart.setVisibility(View.GONE);
            }else{
                holder.imgChart.setVisibility(View.VISIBLE);
            }
            // The chart's word shows with its button.
            holder.itemView.findViewById(R.id.tvChart).setVisibility(holder.imgChart.getVisibility());
        }
        // Replaced on every bind, so a click uses this position's parameter rather than one
        // captured by an earlier bind.
        holder.imgChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty treats null and "" alike, so a missing value also shows the
                // toast.
                if(!TextUtils.isEmpty(healthParams.getValue())){
                    if(healthParams != null) {
                        Intent howItWorkIntent = new Intent(context, GraphViewActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may
                        // not be an Activity.
                        howItWorkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The extras carry the key and the display name; the "" + prefix turns a
                        // null into the text "null" rather than a null extra.
                        howItWorkIntent.putExtra("type", "" + healthParams.getKey());
                        howItWorkIntent.putExtra("type_name", "" + healthParams.getParamName());
                        context.startActivity(howItWorkIntent);
                    }
                }else{
                    AppUtil.showToast(context, "Please enter value");
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return healthParamsList.size();
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }
}
