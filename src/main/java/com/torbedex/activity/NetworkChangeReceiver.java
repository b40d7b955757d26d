/*
 * Logs Wi-Fi broadcasts. onReceive logs the action, builds a status text from whether Wi-Fi is
 * enabled and from the current SSID, and for a Wi-Fi state change logs whether the new state is
 * enabled or disabled. Any other state, such as enabling or disabling, logs nothing.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    String TAG = "NetworkChangeReceiver";

    @SuppressLint("LogTagMismatch")
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e(TAG, "-----Wifi-----onReceive");
        com.torbedex.utils.Log.d(TAG, intent.getAction());
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String status = "";
        if (wifiManager.isWifiEnabled()) {
            status = "WIFI is Connected " + "to" + wifiManager.getConnectionInfo().getSSID();
        } else if (!wifiManager.isWifiEnabled()) {
            status = "WIFI not-Connected " + "to" + wifiManager.getConnectionInfo().getSSID();

        }
        if (intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

            // If the extra is missing, the value defaults to WIFI_STATE_UNKNOWN, which matches
            // neither branch below.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                Log.e(TAG, "----- Wifi-----CONECTED");

            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                Log.e(TAG, "----- Wifi-----DISCONECTED");

            }
        }

    }
}
