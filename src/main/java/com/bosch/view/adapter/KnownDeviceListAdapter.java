/*
 * Lists devices the SDK already knows, with name, MAC address, beacon major and minor values, and
 * the last connection time. Tapping a row opens the connection log screen, and the chart button
 * opens the charts screen. The connect label asks the listener to set up that device only when no
 * connection is active. setKnownDevices replaces the list and toggles an optional empty-state
 * text, while getKnownDevice and removeDevice let the caller read or drop a single row by
 * position.
 */
package com.bosch.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.activities.ChartsActivity;
import com.bosch.activities.ConnectionLogActivity;
import com.bosch.phyd.sdk.BeaconValues;
import com.bosch.phyd.sdk.KnownDevice;
import com.bosch.phyd.sdk.SdkContext;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KnownDeviceListAdapter extends RecyclerView.Adapter<KnownDeviceListAdapter.KnownDeviceViewHolder> {


    private ArrayList<KnownDevice> mKnownDevices;
    private KnownDeviceListAdapterListener mOnClickListener;
    Context mcontext;
    /**
     * Shared by every instance. The pattern gives the day without a leading zero, an abbreviated
     * month name, a four-digit year, and 12-hour time with an AM or PM marker. The English locale
     * keeps month names and markers independent of the device language.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.ENGLISH);


    public interface KnownDeviceListAdapterListener {
        void onGoToSetupClicked(String deviceAddress);
    }

    public KnownDeviceListAdapter(KnownDeviceListAdapterListener onClickListener, Context mcontext) {
        this.mOnClickListener = onClickListener;
        this.mcontext = mcontext;
        mKnownDevices = new ArrayList<>();
    }

    @Override
    public KnownDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_known_device_list, parent, false);
        return new KnownDeviceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(KnownDeviceViewHolder holder, int position) {

        holder.mName.setText(mKnownDevices.get(holder.getAdapterPosition()).getDeviceName());
        final String macText = "MAC: " + mKnownDevices.get(holder.getAdapterPosition()).getMacAddress();
        holder.mMac.setText(macText);
        final BeaconValues beaconValues = mKnownDevices.get(holder.getAdapterPosition()).getBeaconValues();
        // Devices without beacon values show a localized notice instead of the major and minor
        // numbers.
        final String majorMinor = beaconValues!=null ? "Major: "+beaconValues.getMajor()+", Minor: "+beaconValues.getMinor() : mcontext.getString(R.string.device_does_not_support_beacon);
        holder.mBeaconValues.setText(majorMinor);
        Date date = mKnownDevices.get(holder.getAdapterPosition()).getLastConnectionDate();
        String lastConnectionDateText = "Last Connection : " + sdf.format(date);
        holder.mLastConnection.setText(lastConnectionDateText);

        holder.mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Opens the connection log screen without passing which device was tapped.
              mcontext.startActivity( new Intent(mcontext, ConnectionLogActivity.class));

            }
        });
        holder.text_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(mcontext,"BOSCH_KNOWN_DEVICE_CONNECT_CLICKED");
                // Reads the position at tap time. NO_POSITION means the row was removed or is
                // being updated, and the tap is then ignored instead of indexing the list with -1.
                if (SdkContext.getInstance().getDeviceManager().getCurrentConnection() == null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mOnClickListener.onGoToSetupClicked(mKnownDevices.get(holder.getAdapterPosition()).getMacAddress());
                }


            }
        });
        holder.btn_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(mcontext,"BOSCH_VIEW_CHART_CLICKED");
                mcontext.startActivity(new Intent(mcontext, ChartsActivity.class));

            }
        });

        // Restores the default label first so a recycled holder does not keep connected text. The
        // label is overwritten only when the active connection's MAC matches this row's.
        holder.text_connect.setText(holder.mConnectText);
        if (SdkContext.getInstance().getDeviceManager().getCurrentConnection() != null) {
            if (TextUtils.equals(SdkContext.getInstance().getDeviceManager().getCurrentConnection().getDevice().getMacAddress(), mKnownDevices.get(holder.getAdapterPosition()).getMacAddress())) {
                holder.text_connect.setText(R.string.text_connected);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mKnownDevices == null ? 0 : mKnownDevices.size();
    }

    /**
     * The list argument must not be null, since addAll reads it; its contents replace the
     * adapter's and every row is redrawn. A non-null empty-state view is shown when the list is
     * empty and hidden otherwise.
     */
    public void setKnownDevices(List<KnownDevice> knownDevices, TextView tvNoDevices) {
        mKnownDevices.clear();
        mKnownDevices.addAll(knownDevices);
        notifyDataSetChanged();
        if (mKnownDevices.size()==0 && tvNoDevices!=null){
            tvNoDevices.setVisibility(View.VISIBLE);
        }else if (tvNoDevices!=null){
            tvNoDevices.setVisibility(View.GONE);
        }

        Log.e("KnownDeviceList","Notify data changed called " );
    }

    /**
     * The position must be between 0 and getItemCount() - 1, or the list throws.
     */
    public KnownDevice getKnownDevice(int position) {
        return mKnownDevices.get(position);
    }

    /**
     * Removes by index and notifies only that position, so the rows below shift up by one. For
     * example, removing position 1 from [A, B, C] leaves [A, C].
     */
    public void removeDevice(int position) {
        mKnownDevices.remove(position);
        notifyItemRemoved(position);
    }

    public static class KnownDeviceViewHolder extends RecyclerView.ViewHolder {
        View mItemView;
        /**
         * Public, so code outside the adapter can reach the row's foreground and background
         * layers.
         */
        public RelativeLayout mViewForeground;
        public RelativeLayout mViewBackground;
        public TextView mName;
        public TextView mMac;
        private TextView mBeaconValues;
        private TextView mLastConnection;
        private TextView text_connect;
        /**
         * Holds the label text from the layout, so each bind can restore it before checking the
         * connection.
         */
        private CharSequence mConnectText;
        private Button btn_chart;

        KnownDeviceViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mViewForeground = (RelativeLayout)itemView.findViewById(R.id.view_foreground);
            mViewBackground = (RelativeLayout)itemView.findViewById(R.id.view_background);
            mName = (TextView) itemView.findViewById(R.id.txt_device_name);
            mMac = (TextView) itemView.findViewById(R.id.txt_device_mac);
            mBeaconValues = (TextView) itemView.findViewById(R.id.txt_device_major_minor);
            mLastConnection = (TextView) itemView.findViewById(R.id.txt_device_last_connection);
            text_connect = (TextView) itemView.findViewById(R.id.text_connect);
            mConnectText = text_connect.getText();
            btn_chart = (Button) itemView.findViewById(R.id.btn_chart);
        }
    }
}
