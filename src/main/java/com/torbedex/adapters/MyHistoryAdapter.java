/*
 * Shows a transaction history in which each cash log entry becomes one row. The row shows the
 * entry's module type and creation time, its amount as a whole number marked credited or debited,
 * and an icon chosen from the module type. onBindViewHolder reads the entry at the row's position
 * from the list given to the constructor and fills the holder's views.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyHistoryAdapter extends RecyclerView.Adapter<MyHistoryAdapter.DataObjectHolder> {

    ArrayList<G1UserCashLog> g1UserCashLogs;

    public MyHistoryAdapter(Context context, ArrayList<G1UserCashLog> data) {

        this.g1UserCashLogs = data;
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        ImageView iv_img;
        TextView tv_name;
        TextView tv_date_amount;
        TextView tv_cre_deb;
        TextView tv_coins;

        public DataObjectHolder(View itemView) {
            super(itemView);

            iv_img = itemView.findViewById(R.id.iv_img);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_coins = itemView.findViewById(R.id.tv_coins);
            tv_cre_deb = itemView.findViewById(R.id.tv_cre_deb);
            tv_date_amount = itemView.findViewById(R.id.tv_date_amount);

        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        G1UserCashLog g1UserCashLog = g1UserCashLogs.get(position);
        holder.tv_name.setText(g1UserCashLog.getModuleType());
        // The pattern gives 12-hour time with an AM/PM marker, then the day, short month name and
        // four-digit year; Locale.ENGLISH keeps the month and marker in English on any device.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a, dd MMM yyyy",Locale.ENGLISH);
        // With no creation date the date view is left as it is, so a recycled row may still show
        // an earlier entry's time.
        if (g1UserCashLog.getDateCreated()!= null && !g1UserCashLog.getDateCreated().equals("")){
            String date = format.format(g1UserCashLog.getDateCreated());
            holder.tv_date_amount.setText(date);
        }

        // Only a txnType of 1 counts as a credit and is coloured green; every other value, 0
        // included, shows as a red debit. The cast to int drops any fraction, so an amount of 12.9
        // shows as 12.
        if (g1UserCashLog.getTxnType() == 1) {
            holder.tv_coins.setTextColor(Color.parseColor("#6ac259"));
            holder.tv_cre_deb.setTextColor(Color.parseColor("#6ac259"));

            holder.tv_coins.setText(""+(int)g1UserCashLog.getCurrentTxnAmount());
            holder.tv_cre_deb.setText("Credited");
        }

        else {
            holder.tv_coins.setTextColor(Color.parseColor("#e02020"));
            holder.tv_cre_deb.setTextColor(Color.parseColor("#e02020"));


            holder.tv_coins.setText(""+(int)g1UserCashLog.getCurrentTxnAmount());
            holder.tv_cre_deb.setText("Debited");
        }

      // Module types are compared exactly, case included, and getModuleType() must not be null. A
      // type with no match leaves whatever icon the recycled row showed before.
      if (g1UserCashLog.getModuleType().equals("TELEHEALTH")){
          holder.iv_img.setImageResource(R.drawable.ic_my_trans_tele);
      }else if (g1UserCashLog.getModuleType().equals("IOT_DEVICE")){
          holder.iv_img.setImageResource(R.drawable.rakshak_transact);
      }else if (g1UserCashLog.getModuleType().equals("G1_BUY_MEDICINES") || g1UserCashLog.getModuleType().equals("G1_BUY_MEDICINES_PRESCRIPTION")){
          holder.iv_img.setImageResource(R.drawable.medicines);
      }else if(g1UserCashLog.getModuleType().equals("AMBULANCE_BOOKING") || g1UserCashLog.getModuleType().equals("G1_PREPAID_AMBULANCE_TRIP_PACKAGE")){
          holder.iv_img.setImageResource(R.drawable.ambulance_transact);
      }else if (g1UserCashLog.getModuleType().equals("G1_HOME_RAKSHAK_DEVICE"))
          holder.iv_img.setImageResource(R.drawable.iot_shop);
      else if (g1UserCashLog.getModuleType().equals("G1_ELDERLYCARE_ONE_PERSON")) {
          holder.iv_img.setImageResource(R.drawable.elderly_shop_1);
      }else if (g1UserCashLog.getModuleType().equals("G1_ELDERLYCARE_BOTH_PARENTS")){
          holder.iv_img.setImageResource(R.drawable.elderly_shop_2);
      }
      else if(g1UserCashLog.getModuleType().equals("INSURANCE")){
          holder.iv_img.setImageResource(R.drawable.insurance_transact);
      }else if(g1UserCashLog.getModuleType().equals("DIAGNOSTIC") || g1UserCashLog.getModuleType().equals("APPOINTMENT")){
          holder.iv_img.setImageResource(R.drawable.labtest_transact);
      }
    }


    @Override
    public int getItemCount() {

        return g1UserCashLogs.size();
    }
}
