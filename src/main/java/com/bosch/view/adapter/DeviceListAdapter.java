/*
 * Lists nearby devices and starts setup for the one the user taps. setDevices replaces the list
 * and addDevice appends to it, and both toggle an optional empty-state text. Each bound row shows
 * the device name and a connect label that reads as connected when the SDK's current connection is
 * to a device with the same MAC address. A tap on the connect label or on the whole row logs an
 * analytics event. When AppUtil reports zero known devices, a non-cancelable terms dialog appears
 * first, and setup is requested through the listener only after acceptance and only while no
 * connection is active.
 */
package com.bosch.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.phyd.sdk.Device;
import com.bosch.phyd.sdk.SdkContext;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {


    private ArrayList<Device> mDevices;
    /**
     * Receives the MAC address of the device chosen for setup. Every call site checks first that
     * there is no current connection.
     */
    private DeviceListAdapterListener mOnClickListener;
    /**
     * Used to log analytics events and to build the terms dialog and its inflater.
     */
    private Context mcontext;

    public interface DeviceListAdapterListener {
        void onGoToSetupClicked(String deviceAddress);
    }

    public DeviceListAdapter(DeviceListAdapterListener onClickListener, Context mcontext) {
        mDevices = new ArrayList<>();
        mOnClickListener = onClickListener;
        this.mcontext = mcontext;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_list, parent, false);
        return new DeviceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, int position) {

        // The address is captured once at bind time, and the click handlers below close over this
        // value, so they act on the device the row showed when it was bound.
        final String deviceAddress = mDevices.get(holder.getAdapterPosition()).getMacAddress();
        // Resets the label to the text read from the layout before the check, because a recycled
        // holder may still show the connected text of an earlier device.
        holder.text_connect.setText(holder.mDefaultConnectText);
        // The connected label appears only when the active connection's device has this row's MAC
        // address. With no connection, every row keeps the default label.
        if (SdkContext.getInstance().getDeviceManager().getCurrentConnection() != null) {
            if (TextUtils.equals(SdkContext.getInstance().getDeviceManager().getCurrentConnection().getDevice().getMacAddress(), deviceAddress)) {
                holder.text_connect.setText(R.string.text_connected);
            }
        }
        holder.mDeviceName.setText(mDevices.get(holder.getAdapterPosition()).getDeviceName());

        // Listeners are replaced on each bind, so each new one closes over the current row's
        // address.
        holder.text_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(mcontext,"BOSCH_NEARBY_DEVICE_CONNECT_CLICKED");
                // With zero known devices, the user must accept the terms dialog before setup is
                // requested. Otherwise setup is requested straight away.
                if (AppUtil.getKnownDevices()==0) {
                    // No known devices yet: terms and conditions must be accepted first
                    AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                    // Because the dialog is not cancelable, back presses and taps outside it do
                    // not close it. Only the accept or reject buttons dismiss it.
                    builder.setCancelable(false);
                    LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.activity_bosch_terms_and_conditions, null);
                    builder.setView(dialogView);
                    final LinearLayout accept = dialogView.findViewById(R.id.tv_accept);
                    final LinearLayout disaccept = dialogView.findViewById(R.id.tv_reject);

                    // The dialog is created before the button listeners are set, so both listeners
                    // can dismiss this same instance.
                    final android.app.AlertDialog mAlertDialog = builder.create();

                    accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseLogAnalyticsEvents.createCustomEvent(mcontext,"BOSCH_TERMS_AND_CONDITIONS_ACCEPTED");
                            mAlertDialog.dismiss();
                            // Checks the connection state again at accept time, because a
                            // connection may have started while the dialog was open.
                            if (SdkContext.getInstance().getDeviceManager().getCurrentConnection() == null) {
                                mOnClickListener.onGoToSetupClicked(deviceAddress);
                            }

                        }
                    });
                    // Rejecting only logs the event and closes the dialog; no setup is requested.
                    disaccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseLogAnalyticsEvents.createCustomEvent(mcontext,"BOSCH_TERMS_AND_CONDITIONS_REJECTED");
                            mAlertDialog.dismiss();

                        }
                    });
                    mAlertDialog.show();

                }else{
                    if (SdkContext.getInstance().getDeviceManager().getCurrentConnection() == null) {
                        mOnClickListener.onGoToSetupClicked(deviceAddress);
                    }
                }

            }
        });

        // Tapping anywhere on the row runs the same flow as the connect label, including the same
        // analytics event and terms dialog.
        holder.mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(mcontext,"BOSCH_NEARBY_DEVICE_CONNECT_CLICKED");
                if (AppUtil.getKnownDevices()==0) {
                    // No known devices yet: terms and conditions must be accepted first
                    AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                    builder.setCancelable(false);
                    LayoutInflater inflater =(LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View dialogView = inflater.inflate(R.layout.activity_bosch_terms_and_conditions, null);
                    builder.setView(dialogView);
                    final LinearLayout accept = dialogView.findViewById(R.id.tv_accept);
                    final LinearLayout disaccept = dialogView.findViewById(R.id.tv_reject);

                    final android.app.AlertDialog mAlertDialog = builder.create();

                    accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseLogAnalyticsEvents.createCustomEvent(mcontext,"BOSCH_TERMS_AND_CONDITIONS_ACCEPTED");
                            mAlertDialog.dismiss();
                            if (SdkContext.getInstance().getDeviceManager().getCurrentConnection() == null) {
                                mOnClickListener.onGoToSetupClicked(deviceAddress);
                            }
                        }
                    });
                    disaccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseLogAnalyticsEvents.createCustomEvent(mcontext,"BOSCH_TERMS_AND_CONDITIONS_REJECTED");
                            mAlertDialog.dismiss();
                        }
                    });
                    mAlertDialog.show();

                }else{
                    if (SdkContext.getInstance().getDeviceManager().getCurrentConnection() == null) {
                        mOnClickListener.onGoToSetupClicked(deviceAddress);
                    }
                }


            }
        });

    }

    @Override
    public int getItemCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    /**
     * Replaces the whole list; a null argument leaves it empty. A non-null empty-state view is
     * shown only when no devices remain and is hidden otherwise, and a null view skips this step.
     */
    public void setDevices(ArrayList<Device> devices, TextView txt_no_device) {
        mDevices.clear();
        if (devices != null) {
            mDevices.addAll(devices);
        }
        notifyDataSetChanged();
        Log.e("DeviceList","Notify data changed called " );
        if (mDevices.size()==0 && txt_no_device!=null){
            txt_no_device.setVisibility(View.VISIBLE);
        }else if (txt_no_device!=null){
            txt_no_device.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one device to the end and redraws all rows. The list then holds at least one entry,
     * so a non-null empty-state view ends up hidden.
     */
    public void addDevice(Device device, TextView txt_no_device) {
        mDevices.add(device);
        notifyDataSetChanged();
        if (mDevices.size()==0 && txt_no_device!=null){
            txt_no_device.setVisibility(View.VISIBLE);
        }else if (txt_no_device!=null){
            txt_no_device.setVisibility(View.GONE);
        }
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        View mItemView;
        private TextView mDeviceName;
        private ImageView mGoToSetupBtn;
        private TextView text_connect;
        /**
         * Holds the connect label as inflated from the layout, so a rebind can restore it after
         * the connected text was set.
         */
        private CharSequence mDefaultConnectText;

        DeviceViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            mDeviceName = (TextView) itemView.findViewById(R.id.device_name);
            text_connect = (TextView) itemView.findViewById(R.id.text_connect);
            // Read right after inflation, before any bind changes the text.
            mDefaultConnectText = text_connect.getText();
            mGoToSetupBtn = (ImageView) itemView.findViewById(R.id.btn_go_to_setup);
        }
    }
}
