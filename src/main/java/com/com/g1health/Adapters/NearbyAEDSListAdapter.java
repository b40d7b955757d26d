package com.com.g1health.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.torbedex.VO.AED;
import com.torbedex.activity.R;
import com.torbedex.utils.CommonUtils;

import java.util.List;

/**
 * Lists nearby AEDs (defibrillators) with address, straight-line distance from latLng and a
 * directions action.
 */
public class NearbyAEDSListAdapter extends RecyclerView.Adapter<NearbyAEDSListAdapter.DataObjectHolder> {

    private final LatLng latLng;
    private List<AED> mDataset;
    private Activity applicationContext;

    public NearbyAEDSListAdapter(Activity applicationContext, List<AED> myDataset, LatLng latLng) {
        this.mDataset = myDataset;
        this.applicationContext = applicationContext;
        this.latLng = latLng;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_nearby_hospitals, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final AED aed = mDataset.get(position);
        holder.tvHospitalName.setText(aed.getName());
        holder.tv_numbering.setText(position + 1 + ".");
        holder.tvHospitalLocation.setText(TextUtils.isEmpty(aed.getAddress()) ? "" : aed.getAddress());
        holder.tvTimings.setText("");
        holder.btCall.setVisibility(View.GONE);
        if (latLng != null) {
            float[] distance = new float[1];
            Location.distanceBetween(latLng.latitude, latLng.longitude, aed.getLatitude(), aed.getLongitude(), distance);
            holder.tvTimeToReach.setText(CommonUtils.getTwoDigitDecimalValue(distance[0] / 1000) + " Km");
        }
        holder.btDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
                        + aed.getLatitude() + "," + aed.getLongitude()));
                applicationContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView tvHospitalName, tvHospitalLocation, tvTimeToReach, tvTimings, tv_numbering;
        ImageView btDirections, btCall;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tvHospitalLocation = (TextView) itemView.findViewById(R.id.tv_hospital_location);
            tvHospitalName = (TextView) itemView.findViewById(R.id.tv_hospital_name);
            btDirections = (ImageView) itemView.findViewById(R.id.bt_directions);
            btCall = (ImageView) itemView.findViewById(R.id.bt_call);
            tvTimeToReach = (TextView) itemView.findViewById(R.id.tv_time_to_reach);
            tvTimings = (TextView) itemView.findViewById(R.id.tv_timings);
            tv_numbering = (TextView) itemView.findViewById(R.id.tv_numbering);
        }
    }
}
