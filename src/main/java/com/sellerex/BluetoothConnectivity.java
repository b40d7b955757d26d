/*
 * Runs the setup screen for a Bluetooth LE button device. It scans for devices with one fixed
 * name, opens a GATT connection to the one tapped, and then exchanges short text commands with it:
 * each command is written to one characteristic, and the reply is read back and starts with the
 * same prefix. The replies drive the rest of the flow: "M@" returns the device MAC, which is used
 * either to fetch the server-side button mappings or to open the address screen; "1@" and "2@"
 * confirm a button id and trigger a POST that maps a patient to that button; "W@" reports the
 * Wi-Fi result. Mapping a button needs addressId, which is set only after an address has been
 * loaded, and Wi-Fi setup also needs at least one stored button id and patient. Shared preferences
 * carry the button ids, the chosen patients, the Wi-Fi credentials and the Wi-Fi timestamp between
 * screens and calls.
 */
package com.sellerex;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.utils.Utils;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AddressVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.ActivityAddMember;
import com.torbedex.activity.AddNewAddress;
import com.torbedex.activity.BaseActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.RandomString;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields that are shared by the UI thread, the connect thread, the GATT
 * callback and the Volley responses. The GATT callback switches to the UI thread with
 * runOnUiThread before it touches views, preferences-driven dialogs or the request queue.
 */
public class BluetoothConnectivity extends BaseActivity {
    private static final String TAG = "BluetoothConnectivity";

    private TextView mBluetoothStatus;
    private ArrayAdapter<String> mBTArrayAdapter;
    private ListView mDevicesListView;
    private BluetoothAdapter mBTAdapter;
    private Set<BluetoothDevice> mPairedDevices;
    private TextView mListPairedDevicesBtn;
    private Dialog dialog;
    /**
     * One progress dialog is reused by every step. It is created on first need and shown again on
     * later steps. Whichever reply, response or result ends the step dismisses it, so a step that
     * never gets an answer leaves it on screen.
     */
    private ProgressDialog progressDialog1;
    private ImageView refresh;
    /**
     * Kept so that askPermissions does not fire another permission request while the denial
     * snackbar is still visible.
     */
    private Snackbar mSnackbar;
    ImageView backicon;
    LinearLayout ll_bluetooth,ll_membs_mapping;
    LinearLayout ll_prepare_layout;
    LinearLayout wifibtn,button_blue,button_orange,button_address;
    /**
     * Records which mapping button opened the member list: 0 means none, 1 means B1 (health
     * assistance) and 2 means B2 (emergency care). onResume reads it to reopen the same list after
     * a member has been added.
     */
    int buttonclickedType = 0;
    TextView text_address,wifi_details;
    TextView last_wifi_active_at;
    TextView button_1_name,button_2_name;
    ImageView image_1_name,image_2_name;
    /**
     * Set when the user leaves the member list to add a member. onResume uses it to rebuild and
     * reopen the list so the new member appears, then clears it.
     */
    boolean  addMembClick = false;

    /**
     * The GATT service that both writeDataToIOTDevice and onCharacteristicWrite look up. If it is
     * absent, writes are dropped and service discovery or the cache refresh is attempted instead.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("d7e7f938-e1e0-4fc4-8063-75382809f923".toUpperCase());
    /**
     * The characteristic inside the RX service that every command string is written to. Replies
     * are read from that service's first characteristic, not from this one.
     */
    public static final UUID TX_CHAR_UUID = UUID.fromString("f0adc433-3ff9-4734-850a-a4b93e1a59ed".toUpperCase());

    /**
     * The current GATT client. Each device tap closes the old client and replaces it,
     * onConnectionStateChange reassigns it, and onDestroy disconnects, closes and nulls it.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * MAC addresses already shown in the list, used to skip duplicates from discovery and from
     * bonded devices. A new discovery replaces it, but listing paired devices only adds to it.
     */
    ArrayList<String> bluetoothDevices = new ArrayList<>();

    /**
     * Handles a tap on a scanned device. It parses the list row back into a name and a MAC, logs
     * the MAC, and starts the GATT connection. The result arrives later in mGattCallback.
     */
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

            if (!mBTAdapter.isEnabled()) {
                Toast.makeText(getBaseContext(), "Bluetooth not on", Toast.LENGTH_SHORT).show();
                return;
            }

            mBluetoothStatus.setText(getString(R.string.text_connecting));

            // Each row is "name\nMAC" and a MAC address is always 17 characters long. For
            // "Dev\n00:11:22:33:44:55" (21 chars), substring(4) gives the MAC, and the name part
            // "Dev\n" keeps its trailing newline.
            String address = ((TextView) v).getText().toString();
            String addr = address.substring(address.length() - 17);
            String name = address.substring(0, address.length() - 17);


            Bundle params = new Bundle();
            params.putString("device_mac_id",""+addr);
            BaseLogAnalyticsEvents.createCustomEventWithParams("IOT_DEVICE_SELECTED_TO_CONFIG", params);


            // Connect to the selected device off the UI thread
            new Thread() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {
                    // Closing the previous client first stops a second tap from leaving an earlier
                    // connection open alongside the new one.
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                    }
                    BluetoothDevice device = mBTAdapter.getRemoteDevice(addr);
                    // autoConnect is false, so the connection is tried once, directly. The state
                    // change is reported to mGattCallback on a Bluetooth binder thread, not on the
                    // UI thread.
                    mBluetoothGatt = device.connectGatt(BluetoothConnectivity.this, false,mGattCallback);
                }
            }.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluettoth_connectivity);

        backicon = (ImageView) findViewById(R.id.back);

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_bluetooth = (LinearLayout) findViewById(R.id.ll_bluetooth);
        ll_membs_mapping = (LinearLayout) findViewById(R.id.ll_membs_mapping);
        refresh = findViewById(R.id.refresh);
        refresh.setVisibility(View.VISIBLE);


        ll_bluetooth.setVisibility(View.VISIBLE);
        ll_membs_mapping.setVisibility(View.GONE);

        mBluetoothStatus = (TextView)findViewById(R.id.bluetoothStatus);

        mListPairedDevicesBtn = (TextView)findViewById(R.id.PairedBtn);

        ll_prepare_layout =  findViewById(R.id.ll_preparedness);

        // Rows are added in the form "name\nMAC", and mDeviceClickListener depends on that format
        // to recover the address.
        mBTArrayAdapter = new ArrayAdapter<String>(this,R.layout.textview_bluetooth);

        // The adapter is only obtained on API 18 and above. Below that, mBTAdapter stays null and
        // the screen takes the "not found" branch further down without wiring scanning.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
          mBTAdapter = bluetoothManager.getAdapter();
        }

        mDevicesListView = (ListView)findViewById(R.id.devicesListView);
        mDevicesListView.setAdapter(mBTArrayAdapter); // assign model to view
        mDevicesListView.setOnItemClickListener(mDeviceClickListener);


        button_blue = findViewById(R.id.button_blue);
        button_orange = findViewById(R.id.button_orange);
        button_address = findViewById(R.id.button_address);
        wifibtn = findViewById(R.id.wifibtn);
        last_wifi_active_at=findViewById(R.id.last_wifi_active_at);
        wifi_details=findViewById(R.id.wifi_details);

        text_address=(TextView)findViewById(R.id.text_address);
        button_1_name=findViewById(R.id.button_1_name);
        button_2_name=findViewById(R.id.button_2_name);

        image_1_name=findViewById(R.id.image_1_name);
        image_2_name=findViewById(R.id.image_2_name);

        // Prompts for missing permissions, location or Bluetooth up front. The button handlers
        // below check the same three conditions again before each mapping.
        if(!Utils.arePermissionsGranted(this)||!Utils.isLocationEnabled(this)||!Utils.isBleEnabled()){
            askPermissions();
        }

        button_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseLogAnalyticsEvents.createCustomEvent(BluetoothConnectivity.this, "IOT_CONFIG_HEALTH_ASSISTANCE_BUTTON_CLICKED");


                // addressId stays -1 until setAddress has loaded an address for this device, so no
                // button can be mapped before an address exists.
                if (addressId != -1) {

                    if (Utils.arePermissionsGranted(BluetoothConnectivity.this)&&Utils.isLocationEnabled(BluetoothConnectivity.this)&&Utils.isBleEnabled()){
                        // A fresh 5-character id is created on every click and stored under
                        // b1_string before the member list opens. The member tap sends it to the
                        // device as "1@id", and after the device confirms, it is posted to the
                        // server as buttonId.
                        RandomString randomString = new RandomString();
                        String uuid = randomString.getAlphaNumericString(5);
                        com.torbedex.utils.Log.e("111Write", uuid);
                        CommonUtils.getSP(BluetoothConnectivity.this).edit().putString("b1_string", uuid).apply();
                        // Remembered so that returning from the add-member screen reopens the list
                        // for B1 and not B2.
                        buttonclickedType = 1;
                        showPatientList("HEALTH_ASSISTANCE", uuid);
                    }else{
                        askPermissions();
                    }

                } else {
                    AppUtil.showToast(BluetoothConnectivity.this, "Please configure address before mapping buttons & wifi");
                }


            }
        });

        button_orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(BluetoothConnectivity.this, "IOT_CONFIG_EMERGENCY_CARE_BUTTON_CLICKED");

                if (addressId != -1) {
                    if (Utils.arePermissionsGranted(BluetoothConnectivity.this)&&Utils.isLocationEnabled(BluetoothConnectivity.this)&&Utils.isBleEnabled()){

                        RandomString randomString = new RandomString();
                        String uuid1 = randomString.getAlphaNumericString(5);
                        com.torbedex.utils.Log.e("222Write", uuid1);

                        CommonUtils.getSP(BluetoothConnectivity.this).edit().putString("b2_string", uuid1).apply();
                        buttonclickedType = 2;
                        showPatientList("EMERGENCY_CARE", uuid1);
                    }else{
                        askPermissions();
                    }
                } else {
                    AppUtil.showToast(BluetoothConnectivity.this, "Please configure address before mapping buttons & wifi");
                }

            }
        });


        wifibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BaseLogAnalyticsEvents.createCustomEvent(BluetoothConnectivity.this, "IOT_CONFIG_WIFI_BUTTON_CLICKED");



                if (addressId != -1) {

                    // Wi-Fi setup is allowed only when at least one button has both a stored id
                    // and a stored patient id greater than 0. For example, b1_string "aB3xZ" with
                    // HEALTH_ASSISTANCE 42 passes even if B2 was never set.
                    if ((CommonUtils.getSP(BluetoothConnectivity.this).getString("b1_string", "").length() > 0 && CommonUtils.getSP(BluetoothConnectivity.this).getLong("HEALTH_ASSISTANCE", 0) > 0)
                            || (CommonUtils.getSP(BluetoothConnectivity.this).getString("b2_string", "").length() > 0 && CommonUtils.getSP(BluetoothConnectivity.this).getLong("EMERGENCY_CARE", 0) > 0)) {
                        Intent intent = new Intent(BluetoothConnectivity.this, WifiListActivity.class);
                        // Request code 567. onActivityResult sends the credentials only when this
                        // screen returns RESULT_CANCELED, reading the SSID and password from
                        // preferences rather than from the result intent.
                        startActivityForResult(intent, 567);
                    } else {
                        AppUtil.showToast(BluetoothConnectivity.this, "Please config atleast one member before wifi config");
                    }
                } else {
                    AppUtil.showToast(BluetoothConnectivity.this, "Please configure address before mapping buttons & wifi");
                }
            }
        });

        button_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(BluetoothConnectivity.this, "IOT_CONFIG_ADDRESS_BUTTON_CLICKED");

                // Writes "M@" only when a GATT client exists and its connect() call returns true.
                // Setting addressButtonClicked first makes the MAC reply open the address screen
                // instead of fetching the mappings.
                if (mBluetoothGatt != null && mBluetoothGatt.connect()) {
                    addressButtonClicked = true;
                    writeDataToIOTDevice(mBluetoothGatt, "M@");
                }
            }
        });

        // With no adapter, the paired-devices and refresh buttons get no listeners, and discovery
        // never starts.
        if (mBTAdapter == null) {
            mBluetoothStatus.setText(getString(R.string.text_status_bth_notfound));
            Toast.makeText(this,"Bluetooth device not found!",Toast.LENGTH_SHORT).show();
        }
        else {
            mListPairedDevicesBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){

                    BaseLogAnalyticsEvents.createCustomEvent(BluetoothConnectivity.this, "IOT_CONFIG_PAIRED_DEVICES_BUTTON_CLICKED");

                    listPairedDevices();
                }
            });
            // Starts a scan as soon as the screen opens. The refresh button calls discover() too,
            // which stops the scan if one is already running.
            discover();

            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BaseLogAnalyticsEvents.createCustomEvent(BluetoothConnectivity.this, "IOT_CONFIG_REFRESS_BUTTON_CLICKED");

                    discover();
                }
            });
        }



    }

    /**
     * Checks prerequisites in a fixed order. If no Bluetooth is available, it shows a dialog and
     * stops. Otherwise it requests runtime permissions on API 23 and above, then, only once
     * permissions are granted, asks to enable Bluetooth and then location. Both dialogs can be
     * shown together when both are off.
     */
    private void askPermissions() {

        if (!Utils.isBluetoothAvailable()) {
            showAlertDialog(getString(R.string.bluetooth_unavailable), getString(R.string.bluetooth_unavailable_message), false);
            return;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Skips the request while the denial snackbar is on screen, so its own action is
                // the only thing that triggers a new request.
                if (!Utils.arePermissionsGranted(BluetoothConnectivity.this)&&(mSnackbar==null||!mSnackbar.isShown())) {
                    requestRequiredPermissions();
                }
        }

        if (Utils.arePermissionsGranted(this)&&!Utils.isBleEnabled()) {
            askToEnableBluetooth();
        }

        if (Utils.arePermissionsGranted(this) && !Utils.isLocationEnabled(this)) {
            askToEnableLocation();
        }

    }

    /**
     * The dialog cannot be cancelled, so the user has to tap OK, which launches the system enable
     * request with code 5432. onActivityResult has no branch for that code beyond dismissing the
     * progress dialog.
     */
    private void askToEnableBluetooth(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enable_BLE);
        builder.setMessage(R.string.required_BLE).setCancelable(false).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 5432);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

        com.torbedex.utils.Log.e("BluetoothConnectivity","Asked to enable Bluetooth");
    }

    private void showAlertDialog(String title, String message, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(isCancelable).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Android M Permission check
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestRequiredPermissions(){

        // Request code 12355 is matched in onRequestPermissionsResult, and any other code is
        // passed to the superclass there.
        ActivityCompat.requestPermissions(this, Utils.getPermissions(), 12355);
    }

    private void askToEnableLocation(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enable_GPS);
        builder.setMessage(R.string.required_GPS).setCancelable(false).setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings with code 6783. The user comes back through
                // onActivityResult, which only dismisses the progress dialog for this code.
                startActivityForResult(intent, 6783);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        Log.e("BluetoothConnectivity","Asked to enable location");
    }

    /**
     * Handles four flows by request code: 567 (Wi-Fi screen closed), 123 (address screen closed),
     * and 5432 and 6783 (system settings), where the last two only hit the progress-dismiss
     * branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.torbedex.utils.Log.e("resultCode", String.valueOf(resultCode));
        com.torbedex.utils.Log.e("requestCode", String.valueOf(requestCode));

        // The Wi-Fi screen is expected to finish with RESULT_CANCELED. Any other result, or a
        // missing connection, sends nothing, and the connection failure is only logged.
        if(requestCode == 567 && resultCode == RESULT_CANCELED) {
            if (mBluetoothGatt != null && mBluetoothGatt.connect() ) {
                if(progressDialog1==null) {
                    progressDialog1 = CommonUtils.showProgressDialog(this);
                }
                else {
                    progressDialog1.show();
                }
                com.torbedex.utils.Log.e("networkSSID", CommonUtils.getSP(this).getString("networkSSID", ""));
                // Builds the Wi-Fi command as "W@" + SSID + "~" + password. SSID "Home" with
                // password "pw" gives "W@Home~pw". The reply is handled in the "W@" branch of
                // onCharacteristicRead.
                String stt1 =  "W@" + CommonUtils.getSP(this).getString("networkSSID", "") + "~" + CommonUtils.getSP(this).getString("networkPass", "");
                // The log line replaces the password with asterisks, while the full string goes to
                // the device.
                com.torbedex.utils.Log.e("000Write", "W@" + CommonUtils.getSP(this).getString("networkSSID", "") + "~****");
               writeDataToIOTDevice(mBluetoothGatt, stt1);
            } else {
               com.torbedex.utils.Log.e("000Write","Failed");
            }
        }else{
            // Any result other than a cancelled Wi-Fi screen closes a progress dialog left open by
            // an earlier step.
            if (progressDialog1 != null && progressDialog1.isShowing()) {
                progressDialog1.dismiss();
            }
        }

        // The address screen (request 123) also returns RESULT_CANCELED, and it reports its
        // outcome through the "MESSAGE" extra.
        if(requestCode == 123 && resultCode == RESULT_CANCELED) {
            String message = AppUtil.getIntentStringData(data, "MESSAGE");
           String deviceMacId=AppUtil.getIntentStringData(data, "deviceMacId");

            // Only a message containing "Configured" counts as success, and it triggers a fetch of
            // the saved device address. That fetch calls setAddress, which sets addressId and so
            // unlocks button mapping.
            if(message.contains("Configured")){
                BaseLogAnalyticsEvents.createCustomEvent(BluetoothConnectivity.this, "IOT_DEVICE_ADDRESS_CONFIGURED");

                AppUtil.showToast(BluetoothConnectivity.this,"Address Configured");
                com.torbedex.utils.Log.e("deviceMacId",deviceMacId);

                AppVolley.getRequestQueue().add(getDeviceAddress(deviceMacId));

            }


        }
    }

    /**
     * Works as a toggle. While a scan is running it cancels the scan. Otherwise, if Bluetooth is
     * on, it empties the list and the dedup set, starts a new scan and registers blReceiver for
     * found devices.
     */
    private void discover() {
        if (mBTAdapter.isDiscovering()) {
            // the button is pressed when it discovers, so cancel the discovery
            mBluetoothStatus.setText("Discovering stopped");
            mBTAdapter.cancelDiscovery();
        } else {
            if (mBTAdapter.isEnabled()) {
                    bluetoothDevices = new ArrayList<>();
                    mBTArrayAdapter.clear();
                    mBTAdapter.startDiscovery();
                    mBluetoothStatus.setText("Discovery started");
                    // The receiver is registered again on each new scan and is unregistered only
                    // in onDestroy, which catches the case where it was never registered.
                    registerReceiver(blReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            } else {
                Toast.makeText(this, "Bluetooth not on", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives ACTION_FOUND broadcasts during discovery. It keeps only devices whose name matches
     * the fixed device name, ignoring case, and whose MAC is not already listed, so each device
     * appears at most once per scan.
     */
    final BroadcastReceiver blReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mBluetoothStatus.setText("Discovering nearby devices...");
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // add the name and the MAC address of the object to the arrayAdapter
                if (device != null && device.getName()!=null && device.getName().equalsIgnoreCase("G1_IoT_Device") && !bluetoothDevices.contains(device.getAddress())) {
                    // The MAC goes into the dedup set before the row is added, which keeps the set
                    // and the visible rows in step.
                    bluetoothDevices.add(device.getAddress());
                    mBTArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                    mBTArrayAdapter.notifyDataSetChanged();
                }
            }

        }


    };

    /**
     * Adds bonded devices that pass the same name and duplicate filter as discovery. The list is
     * not cleared first, so they are merged with scan results already shown.
     */
    private void listPairedDevices() {
        mPairedDevices = mBTAdapter.getBondedDevices();
        if (mBTAdapter.isEnabled()) {

            for (BluetoothDevice bt : mPairedDevices) {

                if (bt != null && bt.getName()!=null && bt.getName().equalsIgnoreCase("G1_IoT_Device") && !bluetoothDevices.contains(bt.getAddress())) {
                    bluetoothDevices.add(bt.getAddress());
                    mBTArrayAdapter.add(bt.getName() + "\n" + bt.getAddress());
                    mBTArrayAdapter.notifyDataSetChanged();
                }

            }


        } else {
            Toast.makeText(this, "Bluetooth not on", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The MAC reported by the connected device in its "M@" reply, or the one loaded from the
     * device-address lookup. The mapping fetch shows only entries whose MAC matches it, and while
     * it is empty, nothing matches.
     */
    String selDeviceMac="";
    /**
     * Stays -1 until setAddress stores the id of a loaded address. All three mapping and Wi-Fi
     * buttons refuse to proceed while it is -1.
     */
    long addressId=-1;
    /**
     * Decides where an "M@" reply goes: true opens the address screen, false fetches the button
     * mappings. The address button sets it to true, and the post-connect step sets it back to
     * false.
     */
    boolean addressButtonClicked=false;

    /**
     * GATT events come in on a Bluetooth thread. Each write in writeDataToIOTDevice leads to
     * onCharacteristicWrite, which issues a read, and onCharacteristicRead routes the reply by its
     * two-character prefix.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {

            // Only the connected state is acted on. On any other state, including a disconnect,
            // the callback just logs, and the screen stays on the mapping panel.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mBluetoothGatt = gatt;
                Log.e("@@@@@1","device connected");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.showToast(BluetoothConnectivity.this, "Bluetooth Configured");
                        BaseLogAnalyticsEvents.createCustomEvent(BluetoothConnectivity.this, "IOT_CONFIG_BLUETOOTH_CONFIGURED");

                        // Service discovery is started on the UI thread here, and its result is
                        // only logged in onServicesDiscovered. The write two seconds later relies
                        // on the services being available by then, and writeDataToIOTDevice
                        // restarts discovery if the RX service is missing.
                        boolean sres = gatt.discoverServices();
                        if(!sres)
                            com.torbedex.utils.Log.e(TAG, "DiscoverServices failed to start "+sres);

                        // Swaps the device list for the mapping panel and hides refresh, so
                        // scanning is no longer offered once a device is connected.
                        findViewById(R.id.ll_bluetooth).setVisibility(View.GONE);
                        findViewById(R.id.refresh).setVisibility(View.GONE);
                        findViewById(R.id.ll_membs_mapping).setVisibility(View.VISIBLE);




                        if(progressDialog1==null) {
                            progressDialog1 = CommonUtils.showProgressDialog(BluetoothConnectivity.this);
                        }
                        else {
                            progressDialog1.show();
                        }


                        // Waits 2000 ms, which gives service discovery time to finish, before
                        // asking the device for its MAC with "M@".
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                com.torbedex.utils.Log.e("Hiii","Connected");

                                if (mBluetoothGatt != null && mBluetoothGatt.connect() ) {
                                    writeDataToIOTDevice(mBluetoothGatt, "M@");
                                    // The flag is cleared right after the write is queued. The
                                    // reply arrives later, so it takes the mapping-fetch branch
                                    // unless the address button sets the flag again before then.
                                    addressButtonClicked = false;
                                }

                            }
                        }, 2000);
                    }
                });

            }
            else{
                Log.e("@@@@@2","device not connected");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only logs the discovered services. Nothing here stores them or triggers a write.
            if(status==BluetoothGatt.GATT_SUCCESS)
            {
                Log.e("@@@@@3","device service discovered");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<BluetoothGattService> services = gatt.getServices();
                        com.torbedex.utils.Log.e(TAG, "discovered services size "+services.size());
                        com.torbedex.utils.Log.e(TAG, services.toString());

                        for (int ii=0; ii<services.size(); ii++)
                            com.torbedex.utils.Log.e(TAG, "UUID "+services.get(ii).getUuid());
                    }
                });

            }
            else{
                Log.e("@@@@@4","device service not discovered");
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status)  {
            Log.e("@@@@@12","onCharacteristicWrite");

            // Each successful or failed write is followed by a read of the RX service's first
            // characteristic, and the device's reply is handled in onCharacteristicRead.
            BluetoothGattService service = gatt.getService(RX_SERVICE_UUID);
            if (service == null) {
                com.torbedex.utils.Log.e(TAG, "service not found!");
                // If the service is missing, the cached GATT services are refreshed and no reply
                // is read, so the step waiting on this write gets no answer.
                clearServicesCache(gatt);
                return;
            }
            gatt.readCharacteristic(service.getCharacteristics().get(0));


        }
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,final BluetoothGattCharacteristic characteristic,int status){
            if(status==BluetoothGatt.GATT_SUCCESS){
                Log.e("@@@@@","device read");
                // The reply is "prefix@payload". The full value, with CR and LF removed, is
                // matched on its prefix, and the text from byte offset 2 is the payload.
                // "M@00:11:22:33:44:55\r\n" gives stcode "M@00:11:22:33:44:55" and macId
                // "00:11:22:33:44:55".
                String stcode = characteristic.getStringValue(0).replace("\r", "").replace("\n", "").trim();
                final String macId = characteristic.getStringValue(2).replace("\r", "").replace("\n", "").trim();
                Log.e("@@@@@7",""+stcode);
                Log.e("@@@@@8",""+macId);
                // The Wi-Fi reply is handled whether or not the payload is empty. The other
                // prefixes below need a non-empty payload.
                if(stcode.startsWith("W@")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Success means the payload contains "success" in any letter case. On
                            // success, the current time is saved as "dd MMM yyyy, hh:mm a" and
                            // shown right away through setWifiLastConnectionTime.
                            if(characteristic.getStringValue(2).trim().toLowerCase().contains("success")){
                                AppUtil.showToast(BluetoothConnectivity.this,"Wifi configured");
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
                                String currentDateTime = sdf.format(Calendar.getInstance().getTime());
                                CommonUtils.getSP(BluetoothConnectivity.this).edit().putString("wifi_connected_at", currentDateTime).apply();
                                setWifiLastConnectionTime();

                                BaseLogAnalyticsEvents.createCustomEvent(BluetoothConnectivity.this, "IOT_DEVICE_WIFI_CONFIGURED");

                                wifiSucessDialog();
                            }else{

                                BaseLogAnalyticsEvents.createCustomEvent(BluetoothConnectivity.this, "IOT_DEVICE_WIFI_CONFIG_FAILED");
                                AppUtil.showToast(BluetoothConnectivity.this,"Wifi configure failed");
                            }

                            if (progressDialog1 != null && progressDialog1.isShowing()) {
                                progressDialog1.dismiss();
                            }
                        }
                    });

                }
                // An empty payload drops "M@", "1@" and "2@" replies without closing the progress
                // dialog.
                if(macId.length()!=0) {

                    if(stcode.startsWith("M@")){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Read on the UI thread when the posted runnable runs, so it
                                // reflects the latest click of the address button.
                                if (addressButtonClicked) {
                                    Intent i = new Intent(BluetoothConnectivity.this, AddNewAddress.class);
                                    i.putExtra("deviceMacId", macId);
                                    startActivityForResult(i, 123);
                                } else {
                                    // Stores the device MAC before fetching, because the mapping
                                    // response is filtered against selDeviceMac.
                                    selDeviceMac = macId;
                                    AppVolley.getRequestQueue().add(getPatientButtonMappingDetails(""));
                                }

                                if (progressDialog1 != null && progressDialog1.isShowing()) {
                                    progressDialog1.dismiss();
                                }
                            }
                        });


                    }
                    // The device echoes a button command. The mapping is posted only if a B1 id is
                    // stored, using the stored patient id (0 if none) and the stored id as
                    // buttonId. The payload is passed as deviceMacId.
                    if(stcode.startsWith("1@")) {
                        if (CommonUtils.getSP(BluetoothConnectivity.this).getString("b1_string", "").length() >0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    BaseLogAnalyticsEvents.createCustomEvent(BluetoothConnectivity.this, "IOT_DEVICE_HEALTH_ASSISTANCE_CONFIGURED");

                                    AppVolley.getRequestQueue().add(savePatientButtonMapping("HEALTH_ASSISTANCE", macId,String.valueOf(CommonUtils.getSP(BluetoothConnectivity.this).getLong("HEALTH_ASSISTANCE",0)),CommonUtils.getSP(BluetoothConnectivity.this).getString("b1_string","")));
                                }
                            });
                        }
                    }
                    // Works the same as the B1 branch, but uses the B2 id and the EMERGENCY_CARE
                    // patient id.
                    if(stcode.startsWith("2@")) {
                        if (CommonUtils.getSP(BluetoothConnectivity.this).getString("b2_string", "").length() >0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    BaseLogAnalyticsEvents.createCustomEvent(BluetoothConnectivity.this, "IOT_DEVICE_EMERGENCY_CARE_CONFIGURED");


                                    AppVolley.getRequestQueue().add(savePatientButtonMapping("EMERGENCY_CARE", macId, String.valueOf(CommonUtils.getSP(BluetoothConnectivity.this).getLong("EMERGENCY_CARE",0)), CommonUtils.getSP(BluetoothConnectivity.this).getString("b2_string", "")));
                                }
                            });
                        }
                    }
                }




            }

        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
            Log.e("@@@@@6","device char changed");
        }
    };
    /**
     * Every command goes through here. It looks up the RX service and the TX characteristic and
     * starts an asynchronous write. A missing service or characteristic drops the data without a
     * retry, so the caller has to send it again.
     */
    private void writeDataToIOTDevice(BluetoothGatt gatt, String data) {
        BluetoothGattService service = gatt.getService(RX_SERVICE_UUID);
        if (service == null) {
            com.torbedex.utils.Log.e(TAG, "service not found!");
            // Restarting discovery gives a later write a chance to find the service. The dialog is
            // closed here because no reply will come for this command.
            boolean sres = gatt.discoverServices();
            if(!sres)
                com.torbedex.utils.Log.e(TAG, "DiscoverServices failed to start "+sres);

            if (progressDialog1 != null && progressDialog1.isShowing()) {
                progressDialog1.dismiss();
            }
            return;
        }
        BluetoothGattCharacteristic cTx = service.getCharacteristic(TX_CHAR_UUID);
        if (cTx == null) {
            com.torbedex.utils.Log.e(TAG, "char not found!");
            return;
        }
        // The string is encoded with the platform default charset, so "M@" is two bytes.
        cTx.setValue(data.getBytes());
        // The return value only shows whether the write was started. Completion is reported in
        // onCharacteristicWrite.
        boolean status = gatt.writeCharacteristic(cTx);
        if(status)
            com.torbedex.utils.Log.e(TAG, "success");
        else
            com.torbedex.utils.Log.e(TAG, "fail");
    }
    /**
     * Forces the stack to drop its cached GATT services by calling the hidden refresh method
     * through reflection. It returns false when gatt is null, when connect() returns false, or
     * when the call throws.
     */
    private boolean clearServicesCache(BluetoothGatt gatt) {
        boolean result = false;
        if (gatt != null) {
            if (gatt.connect()) {
                try {
                    Method refreshMethod = gatt.getClass().getMethod("refresh");
                    if (refreshMethod != null) {
                        result = (boolean) refreshMethod.invoke(gatt);
                    }
                } catch (Exception e) {
                    com.torbedex.utils.Log.e(TAG, "ERROR: Could not invoke refresh method");
                }
            }
        }
        return result;
    }

    /**
     * Continues the chain from askPermissions after the dialog closes. When permissions are
     * granted, it asks for Bluetooth first, and only if Bluetooth is already on does it ask for
     * location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==12355){
            Log.e("BluetoothConnectivity","Correct request code");
            if(Utils.arePermissionsGranted(this)){
                Log.e("BluetoothConnectivity","All permissions granted");
                if(!Utils.isBleEnabled()){
                    askToEnableBluetooth();
                }else{
                    if (!Utils.isLocationEnabled(this)) {
                        askToEnableLocation();
                    }
                }
            }else{
                // When Utils.arePermissionRequestsAllowed returns false, the snackbar's OK action
                // requests permissions again. Otherwise, the snackbar sends the user to the app's
                // permission settings.
                if(!Utils.arePermissionRequestsAllowed(this)){
                    Log.e("BluetoothConnectivity","Some permission denied - App cannot continue");
                    try{
                        mSnackbar = Snackbar.make(ll_prepare_layout, R.string.denied_permission, Snackbar.LENGTH_INDEFINITE).setAction(R.string.text_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestRequiredPermissions();
                            }
                        });
                        mSnackbar.show();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else{
                    Log.e("BluetoothConnectivity","Some permission denied - App cannot continue");
                    try{
                        mSnackbar = Snackbar.make(ll_prepare_layout, R.string.go_to_permission_settings, Snackbar.LENGTH_INDEFINITE).setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.startPermissionsSettingActivity(BluetoothConnectivity.this);
                            }
                        });
                        // The settings message is long, so the snackbar text view is allowed up to
                        // four lines.
                        TextView textView = (TextView) mSnackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setMaxLines(4);
                        mSnackbar.show();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Builds a list for the dialog that has a role header string followed by that role's members,
     * owners first and then care givers. A role with no members gets no header. "from" picks the
     * button type and selDevMac carries the generated button id into the adapter.
     */
    public void showPatientList(final String from,final String selDevMac){
        com.torbedex.utils.Log.d("showPatientList", "showPatientList");

        try {
            final ArrayList<Object> profileMemberListVOList = new ArrayList<Object>();
            DatabaseHandler dbHandler = DatabaseHandler.dbInit(BluetoothConnectivity.this);
            final ArrayList<PatientUserVO> ownerUserList = dbHandler.getUserListByRole("Owner");
            final ArrayList<PatientUserVO> careGiverList = dbHandler.getUserListByRole("Care Giver");
            if(ownerUserList.size()>0) {
                // "Owner" heads the owner rows and "Care Giver" the care-giver rows; the adapter
                // displays them as "Members" and "Care Receiver".
                profileMemberListVOList.add("Owner");
                for (Iterator<PatientUserVO> iterator = ownerUserList.iterator(); iterator.hasNext(); ) {
                    PatientUserVO patientUserVO = iterator.next();
                    profileMemberListVOList.add(patientUserVO);

                }

            }
            if(careGiverList.size()>0) {
                profileMemberListVOList.add("Care Giver");
                for (Iterator<PatientUserVO> iterator = careGiverList.iterator(); iterator.hasNext(); ) {

                    PatientUserVO patientUserVO = iterator.next();
                    profileMemberListVOList.add(patientUserVO);

                }
            }

            dialog = new Dialog(BluetoothConnectivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = getLayoutInflater();
            View layout1 = inflater.inflate(R.layout.dialog_main, null);
            ListView dialogList = (ListView) layout1.findViewById(R.id.custom_list);

            TextView add  = (TextView) layout1.findViewById(R.id.member_add);
            TextView mem  = (TextView) layout1.findViewById(R.id.mem);

            // Opening the add-member screen sets addMembClick, so onResume reopens this list with
            // fresh database data when the user returns.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMembClick = true;
                    BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "ADD_MEMBER_CLICKED");
                    startActivity(new Intent(getApplicationContext(), ActivityAddMember.class));

                }
            });
            com.torbedex.utils.Log.e("profileMemberListVOList", profileMemberListVOList.size() + "");
            // The adapter writes to the device and stores the patient choice when a member row is
            // tapped, and it closes this dialog through the shared dialog field.
            dialogList.setAdapter(new CustomListAdapterDialog(BluetoothConnectivity.this, profileMemberListVOList,from,selDevMac));
            if(profileMemberListVOList.size()>1) {
                dialog.dismiss();
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout1);


            dialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each return to the screen refreshes the Wi-Fi label and asks the server for mappings. With
     * an empty buttonType, no "configured" snackbar is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setWifiLastConnectionTime();
        AppVolley.getRequestQueue().add(getPatientButtonMappingDetails(""));
        // After adding a member, it closes any open list and opens a new one for the same button,
        // passing the id already stored in preferences. No new id is generated.
        if(addMembClick) {
            if(buttonclickedType==1) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                addMembClick = false;
                buttonclickedType = 0;
                showPatientList("HEALTH_ASSISTANCE", CommonUtils.getSP(BluetoothConnectivity.this).getString("b1_string", ""));
            } else if(buttonclickedType==2){
                buttonclickedType = 0;
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                addMembClick = false;
                showPatientList("EMERGENCY_CARE", CommonUtils.getSP(BluetoothConnectivity.this).getString("b2_string", ""));
            }

        }

    }

  /**
   * Shows the Wi-Fi label only when a timestamp has been saved. The password itself is never
   * displayed, only the word "Set".
   */
  private   void setWifiLastConnectionTime(){

        if(CommonUtils.getSP(BluetoothConnectivity.this).getString("wifi_connected_at",null)!=null) {
            last_wifi_active_at.setVisibility(View.VISIBLE);
            wifi_details.setVisibility(View.VISIBLE);
            last_wifi_active_at.setText("Last Configured at : " + CommonUtils.getSP(BluetoothConnectivity.this).getString("wifi_connected_at", ""));
            wifi_details.setText("SSID : " + CommonUtils.getSP(BluetoothConnectivity.this).getString("networkSSID", "") + ", Password : "+"Set");

        }

    }

    /**
     * Feeds the member dialog from a mixed list. Strings are headers and PatientUserVO items are
     * selectable members. button_type chooses the preference key and the command prefix, and
     * button_id must be non-empty for anything to be written to the device.
     */
    public class CustomListAdapterDialog extends BaseAdapter {
        private ArrayList<Object> objectArrayList;
        private LayoutInflater layoutInflater;
        private String button_type;
        private String button_id;


        public CustomListAdapterDialog(Context aContext, ArrayList<Object> objects,String button_type,String button_id) {
            objectArrayList = objects;
            this.button_type = button_type;
            this.button_id = button_id;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount() {
            return objectArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return objectArrayList.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            // Any String item is a header (type 1). Every other item is treated as a member (type
            // 0), so the two view types never share a recycled view.
            if (getItem(position) instanceof String)
                return 1;
            else
                return 0;
        }

        /**
         * Shows a role header, or a member's name and profile photo; tapping a member
         * maps them to the selected device button.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder holder;
            // A new view gets a holder that fits its type. Recycled views reuse the holder stored
            // in the tag, which works because ListView only passes a view of the same type.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case 0:
                        convertView = layoutInflater.inflate(R.layout.custom_spinner_items, null);
                        holder.nameView = convertView.findViewById(R.id.mName);
                        holder.iv_proView = convertView.findViewById(R.id.mImage);
                        convertView.setTag(holder);
                        break;
                    case 1:
                        // Header Shold be shown here
                        convertView = layoutInflater.inflate(R.layout.profileheader, null);
                        // Header views are not tagged here. The tag is set at the end of the
                        // header case below, before the view can be recycled.
                        holder.tvHeader = (TextView) convertView.findViewById(R.id.tvProfileHeader);
                        break;
                    default:
                        break;
                }

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Setting all values in listview
            switch (type) {
                case 0:

                    final PatientUserVO patientUserVO = (PatientUserVO) getItem(position);

                    if (patientUserVO != null) {
                        // Owners get a star drawable on the right of their name, and other roles
                        // have the drawable cleared, because recycled rows keep their old
                        // drawables.
                        if (patientUserVO.getRole().equals("Owner")) {
                            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
                            holder.nameView.setCompoundDrawablePadding(8);
                        } else {
                            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                    // With a picture name, the image is loaded from external storage, and the
                    // default image is used as placeholder and on error. Without one, the pending
                    // load is cancelled so a recycled row does not show a previous member's photo.
                    if (patientUserVO.getPicName() != null) {
                        String baseImagePath = Environment.getExternalStorageDirectory().getPath() + getString(R.string.profileImagePath);
                        File imagefile = new File(baseImagePath + patientUserVO.getPicName());
                        Picasso.with(BluetoothConnectivity.this).load(imagefile).placeholder(R.drawable.default_profile).error(R.drawable.default_profile).transform(new CircleTransform()).into(holder.iv_proView);
                    } else {
                        Picasso.with(BluetoothConnectivity.this).cancelRequest(holder.iv_proView);
                        holder.iv_proView.setImageResource(R.drawable.default_profile);

                    }
                    holder.nameView.setText(patientUserVO.getFirstName() + " " + patientUserVO.getLastName());


                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            System.out.println("Profile Dataaaa::::" + patientUserVO.getProfilePicVO());
                            Log.i("Clicked on", "patient:::" + patientUserVO.getPatientId());
                            com.torbedex.utils.Log.d("getPatientId", "" + patientUserVO.getPatientId());

                            // Stores the chosen patient under the button's key and sends "1@" or
                            // "2@" with the stored id. The server mapping is posted only after the
                            // device echoes that prefix back.
                            dialog.dismiss();
                            if(button_type.equals("HEALTH_ASSISTANCE")){
                                CommonUtils.getSP(BluetoothConnectivity.this).edit().putLong("HEALTH_ASSISTANCE",patientUserVO.getPatientId()).apply();
                                if (mBluetoothGatt != null && mBluetoothGatt.connect()) {
                                    // The command carries the id read back from preferences, which
                                    // is the same one the button click stored, and the "1@" reply
                                    // handler reads the same key.
                                    if (button_id.length() != 0)
                                        writeDataToIOTDevice(mBluetoothGatt,"1@"+ CommonUtils.getSP(BluetoothConnectivity.this).getString("b1_string", ""));
                                }
                            }
                            if(button_type.equals("EMERGENCY_CARE")){
                                CommonUtils.getSP(BluetoothConnectivity.this).edit().putLong("EMERGENCY_CARE",patientUserVO.getPatientId()).apply();
                                if (mBluetoothGatt != null && mBluetoothGatt.connect()) {
                                    if (button_id.length() != 0)
                                        writeDataToIOTDevice(mBluetoothGatt,"2@"+CommonUtils.getSP(BluetoothConnectivity.this).getString("b2_string", ""));
                                }
                            }

                        }
                    });

                    convertView.setTag(holder);
                    break;
                case 1:
                    // Role names are shown with display labels. "Emergency Contact" keeps its
                    // name, and any other header is hidden.
                    String header = (String) getItem(position);
                    if (header.equalsIgnoreCase("Owner")) {
                        holder.tvHeader.setText("Members");
                        holder.tvHeader.setVisibility(View.VISIBLE);
                    } else if (header.equalsIgnoreCase("Care Giver")) {
                        holder.tvHeader.setText("Care Receiver");
                        holder.tvHeader.setVisibility(View.VISIBLE);
                    } else if (header.equalsIgnoreCase("Emergency Contact")) {
                        holder.tvHeader.setText("Emergency Contact");
                        holder.tvHeader.setVisibility(View.VISIBLE);
                    } else {

                        holder.tvHeader.setText(header);
                        holder.tvHeader.setVisibility(View.GONE);
                    }
                    convertView.setTag(holder);
                    break;
                default:
                    break;
            }
            return convertView;

        }


        class ViewHolder {
            TextView tvHeader;
            TextView nameView;
            ImageView iv_proView;
        }
    }

    /**
     * Fetches all patient button mappings and fills the B1 and B2 labels for entries that match
     * selDeviceMac. buttonType picks which snackbar, if any, announces a newly configured button.
     */
    private StringRequest getPatientButtonMappingDetails(final String buttonType) {
        com.torbedex.utils.Log.d(TAG," url = "+"https://www.device-portal.example/rest/partnerDeviceButtonMapping/patientButtonMappingDetails");
        StringRequest strReq = new StringRequest(Request.Method.GET, "https://www.device-portal.example/rest/partnerDeviceButtonMapping/patientButtonMappingDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.d(TAG,"patientButtonMappingDetails response = "+ response);
                if (null != response && response.length() != 0) {
                            Type patientButtonMappingDetailsVOLocalType = new TypeToken<PatientButtonMappingDetailsVOLocal>(){}.getType();
                           PatientButtonMappingDetailsVOLocal patientButtonMappingDetailsVOLocal = new Gson().fromJson(response,patientButtonMappingDetailsVOLocalType);
                    // Only code 0 updates the screen. Both names are cleared first, so a device
                    // with no matching entry ends up with blank labels.
                    if(patientButtonMappingDetailsVOLocal.getCode()==0) {
                        com.torbedex.utils.Log.d(TAG, "patientButtonMappingDetailsVOLocal size = " + patientButtonMappingDetailsVOLocal.getPatientButtonMappingList().size());
                        button_1_name.setText("");
                        button_2_name.setText("");

                        final ArrayList<PatientButtonMappingDetailsVO> patientButtonMappingVOlist = patientButtonMappingDetailsVOLocal.getPatientButtonMappingList();
                        // Comparing e2 against e1 puts larger lastUpdatedDate values first.
                        // Entries with a null date compare as equal and keep their relative order
                        // in the stable sort.
                        Collections.sort(patientButtonMappingVOlist, new Comparator<PatientButtonMappingDetailsVO>() {
                            @Override
                            public int compare(PatientButtonMappingDetailsVO e1, PatientButtonMappingDetailsVO e2) {
                                if (e1.getLastUpdatedDate() != null && e2.getLastUpdatedDate() != null)
                                    return e2.getLastUpdatedDate().compareTo(e1.getLastUpdatedDate());
                                return 0;
                            }
                        });

                        if (patientButtonMappingVOlist.size() > 0) {

                            // Each matching entry overwrites the labels, image and address set by
                            // the previous one, so what stays on screen comes from the last match
                            // in sorted order.
                            for (int i = 0; i < patientButtonMappingVOlist.size(); i++) {


                                // An entry counts only if its type matches and its MAC equals
                                // selDeviceMac, ignoring case. Null MACs and an empty selDeviceMac
                                // are skipped.
                                if (patientButtonMappingVOlist.get(i).getButtonType().equals("HEALTH_ASSISTANCE")) {
                                    if (selDeviceMac.length() != 0 && patientButtonMappingVOlist.get(i).getDeviceMacId()!=null && patientButtonMappingVOlist.get(i).getDeviceMacId().equalsIgnoreCase(selDeviceMac)) {
                                        button_1_name.setText("" + AppUtil.getCurrentSelectedPatientName(BluetoothConnectivity.this,patientButtonMappingVOlist.get(i).getPatientId()));
                                        button_1_name.setTag(patientButtonMappingVOlist.get(i).getPatientId());
                                        setUserProfileImage(patientButtonMappingVOlist.get(i).getPatientId(), image_1_name);
                                        if(buttonType.equals("HEALTH_ASSISTANCE")) {
                                            AppUtil.showSnackBar(ll_membs_mapping, "Button B1 (Blue) Configured", Snackbar.LENGTH_LONG, ContextCompat.getColor(getApplicationContext(), R.color.blueColor), ContextCompat.getColor(getApplicationContext(), R.color.white));
                                        }
                                        if(patientButtonMappingVOlist.get(i)!=null){
                                            setAddress(patientButtonMappingVOlist.get(i));
                                        }
                                    }

                                }
                                if (patientButtonMappingVOlist.get(i).getButtonType().equals("EMERGENCY_CARE")) {
                                    if (selDeviceMac.length() != 0 && patientButtonMappingVOlist.get(i).getDeviceMacId()!=null && patientButtonMappingVOlist.get(i).getDeviceMacId().equalsIgnoreCase(selDeviceMac)) {
                                        button_2_name.setText("" + AppUtil.getCurrentSelectedPatientName(BluetoothConnectivity.this,patientButtonMappingVOlist.get(i).getPatientId()));
                                        button_2_name.setTag(patientButtonMappingVOlist.get(i).getPatientId());
                                        setUserProfileImage(patientButtonMappingVOlist.get(i).getPatientId(), image_2_name);
                                        if(buttonType.equals("EMERGENCY_CARE")) {
                                            AppUtil.showSnackBar(ll_membs_mapping, "Button B2 (Orange) Configured", Snackbar.LENGTH_LONG, ContextCompat.getColor(getApplicationContext(), R.color.doctrz_orange), ContextCompat.getColor(getApplicationContext(), R.color.white));
                                        }
                                        if(patientButtonMappingVOlist.get(i)!=null){
                                            setAddress(patientButtonMappingVOlist.get(i));
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d(TAG,"patientButtonMappingDetails ERROR MESSAGE="+ error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(BluetoothConnectivity.this.getApplicationContext(), super.getHeaders());
            }
        };
        // Allows a 30-second timeout with Volley's default retry count and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return strReq;
    }

    /**
     * Joins the non-empty address parts in a fixed order, puts a comma before each and strips the
     * leading one. Street "A" and city "B" become ",A,B" and then "A,B". It also stores the
     * address id that unlocks the mapping buttons.
     */
    private void setAddress(PatientButtonMappingDetailsVO patientButtonMappingVO) {
        if (patientButtonMappingVO.getAddress() != null) {
            AddressVO addressVO = patientButtonMappingVO.getAddress();
            addressId = addressVO.getId();
            String address = "";
            if (addressVO.getStreetAddress() != null && addressVO.getStreetAddress().length() > 0) {
                address = "," + addressVO.getStreetAddress();
            }
            if (addressVO.getFloorNum() != null && addressVO.getFloorNum().length() > 0) {
                address += "," + addressVO.getFloorNum();
            }

            if (addressVO.getAdditionalAddress() != null && addressVO.getAdditionalAddress().length() > 0) {
                address += "," + addressVO.getAdditionalAddress();
            }
            if (addressVO.getCity() != null && addressVO.getCity().length() > 0) {
                address += "," + addressVO.getCity();
            }
            if (addressVO.getLandmarks() != null && addressVO.getLandmarks().length() > 0) {
                address += "," + addressVO.getLandmarks();
            }
            if (addressVO.getNotes() != null && addressVO.getNotes().length() > 0) {
                address += "," + addressVO.getNotes();
            }
            if (addressVO.getDistrict() != null && addressVO.getDistrict().length() > 0) {

                address += "," + addressVO.getDistrict();
            }
            if (addressVO.getState() != null && addressVO.getState().length() > 0) {
                address += "," + addressVO.getState();
            }
            if(addressVO.getCountry()!=null && addressVO.getCountry().getDisplayName()!=null && addressVO.getCountry().getDisplayName().length()>0) {

                address += "," + addressVO.getCountry().getDisplayName();
            }
            if (addressVO.getPostalCode() != null && addressVO.getPostalCode().length() > 0) {
                address += "," + addressVO.getPostalCode();
            }
            com.torbedex.utils.Log.e("addressis before", "" + address);


            if(address!=null && address.startsWith(","))
                address= address.replaceFirst(",","");

            com.torbedex.utils.Log.e("addressis after", "" + address);

            // Coordinates come from the mapping entry itself and are appended only when both are
            // non-zero.
            if(patientButtonMappingVO.getLatitude() !=0 && patientButtonMappingVO.getLongitude()!= 0){
                text_address.setText(address.trim()+"\n(Lat: "+patientButtonMappingVO.getLatitude() + ", Long: " + patientButtonMappingVO.getLongitude()+")");
            }else {
                text_address.setText(address.trim());
            }


        }
    }

    /**
     * Formats the address the same way as the other overload, but for a device-address lookup
     * result. The coordinates here come from the address object and are shown when both are
     * non-null.
     */
    private void setAddress(PartnerUserDeviceMapping patientButtonMappingVO) {
        if (patientButtonMappingVO.getAddress() != null) {
            AddressVO addressVO = patientButtonMappingVO.getAddress();
            addressId = addressVO.getId();
            String address = "";
            if (addressVO.getStreetAddress() != null && addressVO.getStreetAddress().length() > 0) {
                address = "," + addressVO.getStreetAddress();
            }
            if (addressVO.getFloorNum() != null && addressVO.getFloorNum().length() > 0) {
                address += "," + addressVO.getFloorNum();
            }

            if (addressVO.getAdditionalAddress() != null && addressVO.getAdditionalAddress().length() > 0) {
                address += "," + addressVO.getAdditionalAddress();
            }
            if (addressVO.getCity() != null && addressVO.getCity().length() > 0) {
                address += "," + addressVO.getCity();
            }
            if (addressVO.getLandmarks() != null && addressVO.getLandmarks().length() > 0) {
                address += "," + addressVO.getLandmarks();
            }
            if (addressVO.getNotes() != null && addressVO.getNotes().length() > 0) {
                address += "," + addressVO.getNotes();
            }
            if (addressVO.getDistrict() != null && addressVO.getDistrict().length() > 0) {

                address += "," + addressVO.getDistrict();
            }
            if (addressVO.getState() != null && addressVO.getState().length() > 0) {
                address += "," + addressVO.getState();
            }
            if(addressVO.getCountry()!=null && addressVO.getCountry().getDisplayName()!=null && addressVO.getCountry().getDisplayName().length()>0) {

                address += "," + addressVO.getCountry().getDisplayName();
            }
            if (addressVO.getPostalCode() != null && addressVO.getPostalCode().length() > 0) {
                address += "," + addressVO.getPostalCode();
            }
            com.torbedex.utils.Log.e("addressis before", "" + address);


            if(address!=null && address.startsWith(","))
                address= address.replaceFirst(",","");

            com.torbedex.utils.Log.e("addressis after", "" + address);

            if(addressVO.getLatitude()!= null && addressVO.getLongitude()!= null){
                text_address.setText(address.trim()+"\n(Lat: "+addressVO.getLatitude() + ", Long: " + addressVO.getLongitude()+")");
            }else {
                text_address.setText(address.trim());
            }


        }
    }


    /**
     * Looks up the patient locally. It uses the stored picture if the file exists, otherwise it
     * downloads it when a picture id exists and the device is online, and in any other case it
     * shows the default image. Exceptions are printed and leave the image as it was.
     */
    public void setUserProfileImage(final long patientId, ImageView targetImageView) {

        DatabaseHandler dbHandler = DatabaseHandler.dbInit(BluetoothConnectivity.this);
        PatientUserVO patientUserVO = null;
        try {
            patientUserVO = dbHandler.getProfile(patientId);

            if (patientUserVO != null && !patientUserVO.equals("") && patientUserVO != null) {
                boolean fileExistInLocalDirectory = AppUtil.checkIfFileExists(BluetoothConnectivity.this, patientUserVO.getPicName());
                com.torbedex.utils.Log.d(TAG, "File Exists ???" + fileExistInLocalDirectory);
                if (!fileExistInLocalDirectory) {

                    // The download path is relative and includes the picture id and the patient
                    // id. AppUtil.downloadImage is given the target view and the file name to save
                    // under.
                    if (patientUserVO.getPicId() > 0 && AppUtil.isOnline(BluetoothConnectivity.this)) {
                        final String imageUrl = "webservices/getPatientAttachment" + "?id=" + patientUserVO.getPicId() + "&patientId=" + patientUserVO.getPatientId() + "&moduleType=1";
                        com.torbedex.utils.Log.d(TAG, "PROFILE_IMAGE_URL=" + imageUrl);
                        AppUtil.downloadImage(BluetoothConnectivity.this, imageUrl, targetImageView, patientUserVO.getPicName());
                    } else {
                        Picasso.with(BluetoothConnectivity.this).load(R.drawable.default_profile).transform(new CircleTransform()).into(targetImageView);
                    }
                } else {
                    final String baseImagePath = Environment.getExternalStorageDirectory().getPath() + getString(R.string.profileImagePath);
                    File imagefile = new File(baseImagePath + patientUserVO.getPicName());
                    Picasso.with(BluetoothConnectivity.this).load(imagefile).placeholder(R.drawable.default_profile).transform(new CircleTransform()).into(targetImageView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unregistering throws IllegalArgumentException if discovery never registered the
        // receiver, so the exception is caught.
        if(blReceiver!=null) {
            try {
                unregisterReceiver(blReceiver);
            } catch (IllegalArgumentException e) {
                // receiver was never registered (discovery not started)
            }
        }

        // Disconnect from the device and release the GATT client
        if (mBluetoothGatt != null) {
            // The client is disconnected before it is closed, and the field is cleared so no later
            // callback or click reuses it.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }


    }

    /**
     * Shows the progress dialog when the request object is built, before it is queued. Both the
     * response and the error handler close it. On code 0, the mappings are fetched again with
     * buttonType so the matching snackbar appears.
     */
    private StringRequest savePatientButtonMapping(final String buttonType, final String deviceMacId, final String patientid,final String buttonId) {
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialog(BluetoothConnectivity.this);
        } else {
            progressDialog1.show();
        }
        StringRequest strReq;

        com.torbedex.utils.Log.d(TAG, "savePatientButtonMapping URL - " + "https://www.device-portal.example/rest/partnerDeviceButtonMapping/savePatientButtonMapping");
        strReq = new StringRequest(Request.Method.POST, "https://www.device-portal.example/rest/partnerDeviceButtonMapping/savePatientButtonMapping", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.d(TAG, "savePatientButtonMapping RESPONSE : " + response);

                if (null != response) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);


                        if (jsonObject.getInt("code") == 0) {
                            AppVolley.getRequestQueue().add(getPatientButtonMappingDetails(buttonType));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (progressDialog1 != null && progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d(TAG, "******************* onErrorResponse ******************* \n");

                if (progressDialog1 != null && progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                try {
                    // The MAC is trimmed and URL-encoded with UTF-8. If encoding throws, the
                    // deviceMacId parameter is left out.
                    params.put("deviceMacId", URLEncoder.encode(deviceMacId.trim(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                params.put("buttonType", buttonType);
                params.put("buttonId", buttonId);
                params.put("patientId", patientid);
                // Coordinates are read from default shared preferences and are sent as empty
                // strings when none have been stored.
                params.put("latitude", PreferenceManager.getDefaultSharedPreferences(BluetoothConnectivity.this).getString("LAST_KNOWN_LOCATION_LAT", ""));
                params.put("longitude", PreferenceManager.getDefaultSharedPreferences(BluetoothConnectivity.this).getString("LAST_KNOWN_LOCATION_LON", ""));

                com.torbedex.utils.Log.d("PARAMS", params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(BluetoothConnectivity.this, super.getHeaders());
            }
        };
        // Allows a 15-second timeout and one retry, so the POST can be sent at most twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy(15000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return strReq;
    }


    /**
     * Looks up the address saved for a device MAC. The first returned mapping sets selDeviceMac
     * and goes to setAddress, which sets addressId. The progress dialog opens when the request is
     * built and closes on either outcome.
     */
    private  StringRequest getDeviceAddress(String deviceMacId) {
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialog(BluetoothConnectivity.this);
        } else {
            progressDialog1.show();
        }

        String szServerUrl = null;
        try {
            // The MAC is URL-encoded into the query string, and a null MAC is sent as the text
            // "null" because of the string concatenation.
            szServerUrl = "https://www.device-portal.example/partnerDeviceButtonMapping/getDeviceAddress" + "?deviceMacId=" + URLEncoder.encode("" + deviceMacId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        com.torbedex.utils.Log.e("szServerUrl", szServerUrl);
        StringRequest strReq = new StringRequest(Request.Method.GET, szServerUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.e("getDeviceAddress response- ", response);
                if (null != response && response.length() != 0) {

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("code") == 0) {
                            final Type partnerDeviceButtonMappingVOLocalObj = new TypeToken<PartnerUserDeviceMappingLocal>() {
                            }.getType();
                            final PartnerUserDeviceMappingLocal patientButtonMappingVOLocalObj = new Gson().fromJson(response, partnerDeviceButtonMappingVOLocalObj);
                            if (patientButtonMappingVOLocalObj != null) {
                                // Only the first mapping in the list is used, and an empty list
                                // changes nothing on screen.
                                if (patientButtonMappingVOLocalObj.getPartnerUserDeviceMappingList().size() > 0) {
                                    if(patientButtonMappingVOLocalObj.getPartnerUserDeviceMappingList().get(0).getDeviceMacId()!=null){
                                        selDeviceMac = patientButtonMappingVOLocalObj.getPartnerUserDeviceMappingList().get(0).getDeviceMacId();
                                    }
                                    if (patientButtonMappingVOLocalObj.getPartnerUserDeviceMappingList().get(0)!= null) {
                                        setAddress(patientButtonMappingVOLocalObj.getPartnerUserDeviceMappingList().get(0));
                                    }

                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                if (progressDialog1 != null && progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.i("error1 - ", "" + error.getMessage());


                if (progressDialog1 != null && progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(BluetoothConnectivity.this, super.getHeaders());
            }
        };

        // Allows a 30-second timeout and up to 2 retries, with the timeout multiplied by 2.0 on
        // each retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2.0F));
        return strReq;
    }
    /**
     * Shown after the device reports Wi-Fi success. It tells the user which physical button to
     * press to switch the device into Wi-Fi mode, and it only closes itself.
     */
    private void wifiSucessDialog() {
        final Dialog alertDialoglObj = new Dialog(BluetoothConnectivity.this,android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        alertDialoglObj.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialoglObj.setContentView(R.layout.dialog_iot_config);
        alertDialoglObj.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;
        ImageView image_iot = (ImageView) alertDialoglObj.findViewById(R.id.image_iot);
        TextView btn_desc = (TextView) alertDialoglObj.findViewById(R.id.btn_desc);
        TextView btn_continue = (TextView) alertDialoglObj.findViewById(R.id.btn_continue);

        image_iot.setImageResource(R.drawable.g1iot_device_wifi_on);
        btn_desc.setText("Device successfully configured, \n\nPlease press the 'W/B' button to put the device in 'WiFi' mode. White light is on.");
        btn_continue.setText("Close");
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialoglObj.dismiss();


            }

        });
        alertDialoglObj.show();

    }
}
