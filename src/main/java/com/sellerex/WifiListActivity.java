package com.sellerex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.torbedex.activity.R;
import com.torbedex.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Lists the Wi-Fi networks of the latest scan. The chosen SSID and the password typed for it are
 * stored in the preferences as "networkSSID" and "networkPass", where BluetoothConnectivity reads
 * them when this screen closes.
 */
public class WifiListActivity extends AppCompatActivity {

    private WifiManager wifiManager;
    private ArrayAdapter<String> networksAdapter;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNetworks();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);
        setTitle(R.string.title_wifi_list);

        ListView networksList = (ListView) findViewById(R.id.wifi_list);
        networksList.setEmptyView(findViewById(R.id.wifi_empty));
        networksAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        networksList.setAdapter(networksAdapter);
        networksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askPassword(networksAdapter.getItem(position));
            }
        });

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        showNetworks();
        wifiManager.startScan();
    }

    /**
     * Lists each named network of the scan once.
     */
    private void showNetworks() {
        ArrayList<String> ssids = new ArrayList<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            if (!TextUtils.isEmpty(result.SSID) && !ssids.contains(result.SSID)) {
                ssids.add(result.SSID);
            }
        }
        networksAdapter.clear();
        networksAdapter.addAll(ssids);
    }

    private void askPassword(final String ssid) {
        final EditText password = new EditText(this);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setHint(R.string.hint_password);
        new AlertDialog.Builder(this)
                .setTitle(ssid)
                .setView(password)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.getSP(WifiListActivity.this).edit()
                                .putString("networkSSID", ssid)
                                .putString("networkPass", password.getText().toString())
                                .apply();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(scanReceiver);
        super.onDestroy();
    }
}
