/*
 * Lets the user take a selfie with the camera app and upload it together with a snapshot of the
 * device's surroundings: Wi-Fi and Bluetooth state, nearby access points and Bluetooth devices,
 * GSM cell identifiers and a latitude/longitude. mainView reads the radio state once, sends a cell
 * lookup whose XML reply fills latitude and longitude, starts a Wi-Fi scan and connects a
 * fused-location client, while broadcast receivers append scan results to shared JSON arrays under
 * the activity's lock. A capture writes to a cache file whose Uri is kept in file; a successful
 * capture reveals the upload button, and uploadImageToServer sends a multipart POST whose fields
 * are read from that shared state when Volley builds the request. A patient is chosen from the
 * "patientId" extra or from a picker dialog of owner users, and patientId travels with every
 * upload.
 */
package com.torbedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.VolleyMultipartRequest;
import com.meldera.adapters.CustomListAdapterDialogNew;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the fused-location and GoogleApiClient callbacks itself, so the client built in
 * buildGoogleApiClient reports connection and position changes straight to this activity.
 */
public class TakeSelfieActivity extends BaseActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * One progress dialog is shared by the Wi-Fi scan, Bluetooth discovery and upload paths; each
     * path creates it only while the field is null and sets it back to null after dismissing, so
     * at most one dialog is tracked at a time.
     */
    Dialog progressDialog = null;
    Button bt_upload, button_image;
    ImageView imageview;

    WifiScanReceiver wifiReciever;
    /**
     * Captured once in mainView and sent by getParams as the strings "true" or "false".
     */
    boolean iswifion = false, isbluetoothon = false, iswificonnected = false, isbluetoothconnected = false;
    WifiManager wifiManager;
    /**
     * The three strings start empty, so the upload sends "" when Wi-Fi or Bluetooth is off;
     * latitude and longitude stay null until the cell lookup reply carries coordinates, and null
     * is what makes getParams fall back to the fused location.
     */
    String ssid_is_connected = "", macid_is_connected = "", macname_is_connected = "",
            latitude = null, longitude = null;
    /**
     * Receivers only append to these arrays; every write and the read in getParams hold the
     * activity's monitor because broadcasts and Volley's request building run on different
     * threads.
     */
    JSONArray bljsonArray = new JSONArray(), wljsonArray = new JSONArray();
    /**
     * Collects cid, lac, mcc and mnc from the cell lookup, and later the latitude and longitude
     * strings from its reply, and is sent whole as the "location" field.
     */
    JSONObject locationdetails = new JSONObject();

    /**
     * Assigned only on API 18 and above in mainView; discover calls methods on it directly.
     */
    private BluetoothAdapter mBTAdapter;
    private ArrayAdapter<String> mBTArrayAdapter;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Fallback position for the upload: set from getLastLocation in onConnected, which may yield
     * null, and overwritten on every periodic update.
     */
    private Location mLastLocation;
    /**
     * file-scheme Uri of the latest capture target; onActivityResult previews it and getByteData
     * reads the same path back when the upload is built.
     */
    Uri file = null;
    BluetoothManager mbluetoothManager;
    Dialog dialog;
    /**
     * Left at 0 when neither the extra nor a picker selection supplies a value, and sent as "0" in
     * that case.
     */
    long patientId;
    TextView switchUserName;


    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeselfie);
        Toolbar toolbar = findViewById(R.id.toolbar);
        View v = toolbar.findViewById(R.id.back);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's back view simply closes the activity without returning a result.
                finish();
            }
        });
        // Shows the selected patient's name; setSwitchName later makes it reopen the picker when
        // tapped.
        switchUserName = toolbar.findViewById(R.id.switch_user_name);
        mainView();


    }

    private void mainView() {
        // Removes every StrictMode thread check for the main thread before the rest of setup runs.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Connection is asynchronous; the last known location and periodic updates only begin once
        // onConnected fires.
        buildGoogleApiClient();

        bt_upload = (Button) findViewById(R.id.bt_upload);
        button_image = (Button) findViewById(R.id.button_image);
        imageview = (ImageView) findViewById(R.id.imageview);

        // The capture button stays disabled until request code 0 reports camera granted, and
        // storage granted below API 33.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 asks for camera and storage together; onRequestPermissionsResult
            // re-enables the button.
            button_image.setEnabled(false);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }

//Wifi
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // iswifion records the state before setup may switch Wi-Fi on further below, so the upload
        // reports what the user had.
        if (wifiManager.isWifiEnabled()) {
            iswifion = true;
            ssid_is_connected = wifiManager.getConnectionInfo().getSSID();
        } else {
            iswifion = false;
        }
        Log.e("1.Is Wifi on?", "" + iswifion);
        Log.e("3.SSID to which wifi is connected?", "Connected to" + ssid_is_connected);

        // Connection state of the Wi-Fi network specifically, distinct from whether the radio is
        // on.
        iswificonnected = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        Log.e("2.Is wifi connected?", " - " + iswificonnected);

        //Bluetooth
        BluetoothAdapter bmBTAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, which leaves both Bluetooth flags
        // false and the mac strings empty.
        if (bmBTAdapter != null) {
            if (!bmBTAdapter.isEnabled()) {
                isbluetoothon = false;

            } else {
                isbluetoothon = true;
                // Set true whenever the adapter is enabled, and the address and name read here are
                // this device's own adapter values, not a paired peer's.
                isbluetoothconnected = true;
                macid_is_connected = bmBTAdapter.getAddress();
                macname_is_connected = bmBTAdapter.getName();
            }
        }
        Log.e("5.Is Bluetooth on?", " - " + isbluetoothon);
        Log.e("6.IS Bluetooth Connected?", isbluetoothconnected + " - " + macname_is_connected + " - " + macid_is_connected);

        //locationAPI-CellID
        TelephonyManager mobileTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The cell lookup runs if either fine or coarse location is granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            try {
                // Any failure in this block, such as a non-GSM cell location, a null cell location
                // or an operator string shorter than three characters, lands in the catch below
                // and skips the cell lookup entirely.
                GsmCellLocation mobileLocation = (GsmCellLocation) mobileTelephonyManager.getCellLocation();
                String operator = mobileTelephonyManager.getNetworkOperator();

                // The operator string is the MCC's three digits followed by the MNC; for example
                // "310260" splits into mcc "310" and mnc "260".
                String mcc = operator.substring(0, 3);
                String mnc = operator.substring(3);

                Log.e("GSM cellid", String.valueOf(mobileLocation.getCid()));
                Log.e("GSM celllac", String.valueOf(mobileLocation.getLac()));
                Log.e("GSM Mcc", mcc);
                Log.e("GSM Mnc", mnc);
                locationdetails.put("cid", mobileLocation.getCid());
                locationdetails.put("lac", mobileLocation.getLac());
                locationdetails.put("mcc", mcc);
                locationdetails.put("mnc", mnc);

                // The query names the serving cell by mnc, mcc, lac and cell id; the reply is
                // parsed later in geLocationData's listener.
                String url = "https://www.opencellid.org/cell/get?&fmt=txt&key=YOUR_OPENCELLID_API_KEY&mnc="
                        + mnc + "&mcc=" + mcc + "&lac=" + mobileLocation.getLac()
                        + "&cellid=" + mobileLocation.getCid();
                StringRequest eventRequest = geLocationData(url);
                RequestQueue requestQueue = AppVolley.getRequestQueue();
                // The request is asynchronous; if its reply has not arrived before an upload is
                // built, getParams uses the fused location instead.
                requestQueue.add(eventRequest);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        //Wifi APs
        wifiReciever = new WifiScanReceiver();


        if (!wifiManager.isWifiEnabled()) {
            // Wi-Fi is switched on after iswifion was recorded, so the scan below can run while
            // the upload still reports the earlier state.
            wifiManager.setWifiEnabled(true);
        }

        //Wifi APs
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1; if granted, onRequestPermissionsResult shows the progress dialog and
            // starts the scan instead.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        } else {
            // WifiScanReceiver dismisses this dialog when scan results arrive.
            if (progressDialog == null) {
                progressDialog = CommonUtils.showProgressDialog(this);
            }
            wifiManager.startScan();
        }

        mBTArrayAdapter = new ArrayAdapter<String>(this, R.layout.textview_bluetooth);
        // BluetoothManager exists only from API 18; below that mBTAdapter stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mbluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBTAdapter = mbluetoothManager.getAdapter();
        }
        //bluetooth

        if (!com.bosch.utils.Utils.arePermissionsGranted(this) ||
                !com.bosch.utils.Utils.isLocationEnabled(this) ||
                !com.bosch.utils.Utils.isBleEnabled()) {
            askPermissions();
        }


        bt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(TakeSelfieActivity.this, "COVID_SELFIE_UPLOAD_CLICKED");
                uploadImageToServer();
            }
        });
        button_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(TakeSelfieActivity.this, "COVID_TAKE_SELFIE_CLICKED");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The plain file Uri is kept for the preview and for reading the bytes back, while
                // the camera gets a content Uri for the same file.
                File picture = getOutputMediaFile();
                file = Uri.fromFile(picture);
                // The camera app writes the picture through the app's file provider
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(TakeSelfieActivity.this,
                        getPackageName() + ".provider", picture));
                // Without this flag the camera app could not write to the content Uri handed over
                // above.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Request code 100 is matched in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
        // An incoming patientId skips the picker; otherwise the user must pick a patient before
        // anything is tied to one.
        if (getIntent() != null && getIntent().hasExtra("patientId")) {
            patientId = getIntent().getLongExtra("patientId", 0);
            setSwitchName();
        } else {
            showPatientList();
        }


    }

    /**
     * Looks the name up twice, shows an empty label when none is found, and makes the label reopen
     * the patient picker on tap.
     */
    private void setSwitchName() {

        if (AppUtil.getCurrentSelectedPatientName(this, patientId) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(this, patientId));
        } else {
            switchUserName.setText("");
        }
        switchUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPatientList();
            }
        });
    }

    /**
     * Only codes 100 and 101 are handled; results for the Bluetooth-enable and location-settings
     * requests fall through with no action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // A cancelled capture leaves the previous preview and the upload button's visibility
            // unchanged.
            if (resultCode == RESULT_OK) {
                if (file != null) {
                    imageview.setImageURI(file);
                    bt_upload.setVisibility(View.VISIBLE);
                }
            }
        }
        if (requestCode == 101) {
            // Returning from the add-member screen closes the current picker and rebuilds it, so
            // the list is reloaded from the database and includes any new member.
            dialog.dismiss();
            showPatientList();
        }
    }

    /**
     * Each access point in the latest scan results becomes an object with "name" holding the SSID
     * and "ssid" holding the BSSID, both trimmed.
     */
    public class WifiScanReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("UseValueOf")
        public void onReceive(Context c, Intent intent) {
            Log.e("getAction", String.valueOf(intent.getAction()));
            List<ScanResult> wifiScanList = wifiManager.getScanResults();
            Log.e("size", String.valueOf(wifiScanList.size()));
            for (int i = 0; i < wifiScanList.size(); i++) {
                JSONObject wl = new JSONObject();
                try {
                    wl.put("name", wifiScanList.get(i).SSID.trim());
                    wl.put("ssid", wifiScanList.get(i).BSSID.trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same monitor that getParams holds while serialising the arrays.
                synchronized (TakeSelfieActivity.this) {
                    wljsonArray.put(wl);
                }
            }

            Log.e("wljsonArray ", wljsonArray.toString());
            // Once the activity is finishing, the dialog is left alone rather than dismissed.
            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

    /**
     * Returns null when CameraDemo in the app's cache cannot be created.
     */
    private File getOutputMediaFile() {
        // Lives in the app's private cache, which the FileProvider authority must be configured to
        // expose to the camera.
        File mediaStorageDir = new File(getCacheDir(), "CameraDemo");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Names have one-second resolution, so captures taken within the same second map to the
        // same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String mImageName = "IMG_" + timeStamp + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + mImageName);
    }

    /**
     * Order matters: missing Bluetooth hardware stops everything after an alert; otherwise
     * permissions are requested first, and because that request is asynchronous the two enable
     * prompts only appear in this call if the permissions were already granted.
     */
    private void askPermissions() {
        if (!com.bosch.utils.Utils.isBluetoothAvailable()) {
            showAlertDialog(getString(R.string.bluetooth_unavailable), getString(R.string.bluetooth_unavailable_message), false);
            return;
        }
        // Runtime permission requests exist only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !com.bosch.utils.Utils.arePermissionsGranted(this)) {
            requestRequiredPermissions();
        }
        if (com.bosch.utils.Utils.arePermissionsGranted(this) && !com.bosch.utils.Utils.isBleEnabled()) {
            askToEnableBluetooth();
        }
        if (com.bosch.utils.Utils.arePermissionsGranted(this) && !com.bosch.utils.Utils.isLocationEnabled(this)) {
            askToEnableLocation();
        }
    }

    private static final int REQUEST_BT_ENABLE = 5432;

    /**
     * The dialog cannot be cancelled, so the user can only proceed through OK, which launches the
     * system Bluetooth-enable request.
     */
    private void askToEnableBluetooth() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enable_BLE);
        builder.setMessage(R.string.required_BLE)
                .setCancelable(false)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_BT_ENABLE);
                            }
                        }
                );

        AlertDialog alert = builder.create();
        alert.show();
        com.torbedex.utils.Log.e("TAG", "Asked to enable Bluetooth");
    }

    /**
     * Generic one-button alert; cancelable controls whether back or an outside tap closes it.
     */
    private void showAlertDialog(String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void requestRequiredPermissions() {
        // Code 12355 reaches onRequestPermissionsResult, which only passes it to the superclass.
        ActivityCompat.requestPermissions(this,
                com.bosch.utils.Utils.getPermissions(),
                12355);

    }

    private static final int REQUEST_GPS_ENABLE = 6783;

    /**
     * Opens the system location settings screen; nothing is checked on return.
     */
    private void askToEnableLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.enable_GPS);
        builder.setMessage(R.string.required_GPS)
                .setCancelable(false)
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_ENABLE);
                            }
                        }
                );

        AlertDialog alert = builder.create();
        alert.show();
        Log.e("TAG", "Asked to enable location");
    }


    /**
     * Records each discovered Bluetooth device that has a name as an object with "name" and
     * "macid", then dismisses the progress dialog on every broadcast it receives, including the
     * first device found.
     */
    final BroadcastReceiver blReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Devices without a name are skipped, so unnamed peers never reach the upload.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && device.getName() != null) {

                    JSONObject bl = new JSONObject();

                    try {
                        bl.put("name", device.getName().trim());
                        bl.put("macid", device.getAddress().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    synchronized (TakeSelfieActivity.this) {
                        bljsonArray.put(bl);
                    }
                }

            }
            Log.e("bljsonArray", bljsonArray.toString());
            if (!isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    };


    /**
     * Calling this while discovery is running only cancels it; a new discovery starts on the next
     * call. The progress dialog is shown only when discovery starts, and the discovery-finished
     * broadcast clears it.
     */
    private void discover() {

        // Check if the device is already discovering
        if (mBTAdapter.isDiscovering()) {
            // Cancelling triggers the discovery-finished broadcast, which blReceiver also handles.
            mBTAdapter.cancelDiscovery();
        } else {
            if (mBTAdapter.isEnabled()) {
                if (progressDialog == null) {
                    progressDialog = CommonUtils.showProgressDialog(this);
                }
                // The array adapter is emptied before each new discovery run.
                mBTArrayAdapter.clear();
                // Discovery is asynchronous; found devices arrive through blReceiver while it
                // runs.
                mBTAdapter.startDiscovery();
                IntentFilter blFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                blFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                // The receiver is registered for both found and finished actions each time a
                // discovery starts, and unregistered only in onDestroy.
                registerReceiver(blReceiver, blFilter);
            } else {
                Toast.makeText(this, "Bluetooth not on", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home item behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The listener expects XML with an rsp root and sets latitude and longitude from a cell
     * element's lat and lon attributes; parse failures are only printed and leave both null.
     */
    private StringRequest geLocationData(String szServerUrl) {
        com.torbedex.utils.Log.e("szServerUrl", szServerUrl);
        StringRequest eventRequest = new StringRequest(Request.Method.GET,
                szServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String szResponse) {
                        com.torbedex.utils.Log.d("TAG", "RESPONSE ::: \n" + szResponse);
                        XmlPullParser parser = Xml.newPullParser();
                        try {
                            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                            parser.setInput(new BufferedReader(new StringReader(szResponse)));
                            // Skips whitespace and the prolog to the first tag, which require then
                            // insists is rsp.
                            parser.nextTag();
                            parser.require(XmlPullParser.START_TAG, null, "rsp");
                            // The loop stops at the first end tag it meets, so only a cell element
                            // appearing as the first element inside rsp has its attributes read.
                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.getEventType() != XmlPullParser.START_TAG) {
                                    continue;
                                }
                                if (parser.getName().equals("cell")) {
                                    // getAttributeValue returns null for a missing attribute,
                                    // which keeps the cell coordinates from being chosen in
                                    // getParams.
                                    latitude = parser.getAttributeValue(null, "lat");
                                    longitude = parser.getAttributeValue(null, "lon");
                                    Log.e("latitude", "" + latitude);
                                    Log.e("longitude", "" + longitude);
                                    try {
                                        synchronized (TakeSelfieActivity.this) {
                                            // Written as strings under the shared monitor; a
                                            // missing attribute is stored as the text "null".
                                            locationdetails.put("latitude", "" + latitude);
                                            locationdetails.put("longitude", "" + longitude);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d("TAG", "error ::: \n" + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                // Adds the app's common headers on top of Volley's defaults.
                return AppUtil.addHeadersForApp(TakeSelfieActivity.this, headers);
            }
        };

        // 15 s timeout, one retry, backoff 1.0: the retry waits 15000 + 15000 × 1.0 = 30000 ms.
        eventRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0F));
        return eventRequest;
    }

    private void buildGoogleApiClient() {
        // Registers this activity for both connection callbacks and the location API, then
        // connects asynchronously.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        com.torbedex.utils.Log.d("TAG", "onLocationChanged");
        mLastLocation = location;
        com.torbedex.utils.Log.d("TAG", "mLastLocation" + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude());
    }

    /**
     * Requests high-accuracy updates every 5 × 60 × 1000 = 300000 ms, and only when the client is
     * connected and both fine and coarse location are granted, which is stricter than
     * onConnected's either-one check.
     */
    private void startPeriodicUpdates() {
        com.torbedex.utils.Log.d("TAG", "********************* startLocationUpdates ********************* \n");
        LocationRequest request = new LocationRequest()
                .setInterval(Long.parseLong("5") * 60 * 1000)
                .setFastestInterval(Long.parseLong("5") * 60 * 1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()
                && ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, this);
        }
    }

    /**
     * Runs when the client connects; getLastLocation can return null if no fix is cached, leaving
     * the fallback empty until an update arrives.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            startPeriodicUpdates();

        }
    }

    private void stopPeriodicUpdates() {
        // Must only be called while the client is connected; onDestroy checks this before calling.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Code 12355 from requestRequiredPermissions is only passed on here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 0 needs the camera grant, and the storage grant below API 33, before the capture
        // button is enabled.
        if (requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                button_image.setEnabled(true);
            }
        }
        // The Wi-Fi scan deferred in mainView starts here once coarse location is granted.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (progressDialog == null) {
                    progressDialog = CommonUtils.showProgressDialog(this);
                }
                wifiManager.startScan();
            } else {
                Toast.makeText(this, "permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // start Bluetooth discovery and register the Wi-Fi receiver
        super.onResume();
        try {
            // discover runs first in the same try, so if it throws, the Wi-Fi receiver is not
            // registered on this resume.
            discover();
            registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Only the Wi-Fi receiver is removed on pause; the Bluetooth receiver stays registered
            // until onDestroy.
            unregisterReceiver(wifiReciever);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister the Wi-Fi and Bluetooth receivers
        try {
            // unregisterReceiver throws for a receiver that is not registered, which the catch
            // absorbs; a throw on the Bluetooth receiver skips the Wi-Fi line, which onPause has
            // already unregistered.
            if (blReceiver != null) {
                unregisterReceiver(blReceiver);
            }
            if (wifiReciever != null) {
                unregisterReceiver(wifiReciever);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Updates are removed only while connected, and the client is disconnected last.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            stopPeriodicUpdates();
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Shows the progress dialog, builds a multipart POST and queues it only when online; Volley
     * calls getParams and getByteData when it sends the request, so they read the shared state at
     * that moment rather than at click time.
     */
    @SuppressLint("LongLogTag")
    public void uploadImageToServer() {

        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }

        String szPatientMediaUpload = "https://backend.example/v1.0" + "/saveUserLocationTrackingDetails";

        Log.e("saveUserLocationTrackingDetails url", "https://backend.example/v1.0" + "/saveUserLocationTrackingDetails");

        Request<NetworkResponse> eventRequest = new VolleyMultipartRequest(Request.Method.POST,
                szPatientMediaUpload,
                new Response.Listener<NetworkResponse>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the response bytes with the platform default charset before
                        // parsing them as JSON.
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject obj = new JSONObject(resultResponse);
                            int code = AppUtil.getJsonInt(obj, "code");
                            // Only a "code" of 0 counts as success, which shows a non-cancellable
                            // dialog whose OK finishes the activity; any other code just dismisses
                            // the progress dialog without a message.
                            if (code == 0) {
                                AlertDialog.Builder ab = new AlertDialog.Builder(TakeSelfieActivity.this);
                                ab.setCancelable(false);
                                ab.setMessage("Uploaded Successfully");
                                ab.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                                AlertDialog alert = ab.create();
                                alert.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs for both success and non-zero codes, and after a JSON parse failure
                        // as well.
                        if (!isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error dialog is skipped when the activity is already finishing.
                if (!isFinishing()) {
                    AppUtil.showErrorDialog(TakeSelfieActivity.this, error);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(TakeSelfieActivity.this, headers);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                PatientUserVO loggedPatient = AppUtil.getLoggedPatientVO(getApplicationContext());
                // Stays 0 if there is no logged-in patient or reading its profile id throws.
                long userProfileId = 0;
                try {
                    userProfileId = loggedPatient.getUserProfileId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("userProfileId", String.valueOf(userProfileId));
                params.put("patientId", String.valueOf(patientId));
                params.put("fileId", "");
                params.put("isWifiEnabled", String.valueOf(iswifion));
                params.put("isWifiConnected", String.valueOf(iswificonnected));
                params.put("isBluetoothEnabled", String.valueOf(isbluetoothon));
                params.put("isBluetoothConnected", String.valueOf(isbluetoothconnected));

                // Cell-tower location is preferred; the fused location is the fallback
                Bundle params2 = new Bundle();
                // Cell-tower coordinates are used only when both values arrived from the lookup;
                // with neither source, no latitude or longitude fields are sent.
                if (latitude != null && longitude != null) {
                    params.put("latitude", latitude);
                    params.put("longitude", longitude);
                    JSONObject obj = AppUtil.getCityDetailsFromLatLang(Double.parseDouble(latitude),
                            Double.parseDouble(longitude), TakeSelfieActivity.this);

                    params2.putString("latitude", String.valueOf(latitude));
                    params2.putString("longitude", String.valueOf(longitude));
                    params2.putString("city", AppUtil.getJsonString(obj, "city"));
                    params2.putString("locality", AppUtil.getJsonString(obj, "locality"));
                    params2.putString("district", AppUtil.getJsonString(obj, "district"));
                    params2.putString("state", AppUtil.getJsonString(obj, "state"));
                    params2.putString("country", AppUtil.getJsonString(obj, "country"));
                    params2.putString("zip", AppUtil.getJsonString(obj, "zip"));


                } else if (mLastLocation != null) {
                    params.put("latitude", String.valueOf(mLastLocation.getLatitude()));
                    params.put("longitude", String.valueOf(mLastLocation.getLongitude()));
                    // Round-tripping through String.valueOf and parseDouble yields the same double
                    // values.
                    JSONObject obj = AppUtil.getCityDetailsFromLatLang(Double.parseDouble(String.valueOf(mLastLocation.getLatitude())),
                            Double.parseDouble(String.valueOf(mLastLocation.getLongitude())), TakeSelfieActivity.this);

                    params2.putString("latitude", String.valueOf(mLastLocation.getLatitude()));
                    params2.putString("longitude", String.valueOf(mLastLocation.getLongitude()));
                    params2.putString("city", AppUtil.getJsonString(obj, "city"));
                    params2.putString("locality", AppUtil.getJsonString(obj, "locality"));
                    params2.putString("district", AppUtil.getJsonString(obj, "district"));
                    params2.putString("state", AppUtil.getJsonString(obj, "state"));
                    params2.putString("country", AppUtil.getJsonString(obj, "country"));
                    params2.putString("zip", AppUtil.getJsonString(obj, "zip"));

                }

                // patient_id is added whatever the location outcome, so the analytics event always
                // carries the patient.
                params2.putString("patient_id", String.valueOf(patientId));
                BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_SELFIE_UPLOAD_LOCALITY", params2);
                params.put("ssid", ssid_is_connected);
                // All three JSON snapshots are taken under the monitor so receivers cannot append
                // mid-serialisation.
                synchronized (TakeSelfieActivity.this) {
                    params.put("ssidList", AppUtil.convertToJsonString(wljsonArray).trim());
                    params.put("macId", macid_is_connected);
                    params.put("macName", macname_is_connected);
                    params.put("macIdList", AppUtil.convertToJsonString(bljsonArray).trim());
                    params.put("location", AppUtil.convertToJsonString(locationdetails).trim().trim());
                }
                params.put("wifiDirectAccessPoints", "");
                // A fixed package string is sent rather than the runtime package name.
                params.put("appPackageName", "com.torbedex.activity");

                Log.e("params-->", params.toString());
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                if (file != null) {

                    Drawable myDrawable = Drawable.createFromPath(file.getPath());
                    if (myDrawable != null) {
                        byte[] fileByteData = AppHelper.getFileDataFromDrawable(getBaseContext(), myDrawable);
                        if (fileByteData != null)
                            params.put("multiFileAttachment.1", new DataPart("multiFileAttachment.1", fileByteData, "image/jpeg"));
                    }
                }
                return params;
            }
        };

        // 40 s timeout, one retry, backoff 1.0: the retry waits 40000 + 40000 × 1.0 = 80000 ms.
        eventRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0F));
        RequestQueue requestQueue = AppVolley.getRequestQueue();
        boolean isOnline = AppUtil.isOnline(this);
        // Offline, the request is never queued and only a network-error toast is shown.
        if (isOnline) {
            requestQueue.add(eventRequest);
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }
    }

    /**
     * Loads users with the "Owner" role into a non-cancellable dialog; choosing one sets
     * patientId, logs the choice, updates the toolbar name and closes the dialog, while "add
     * member" launches request code 101.
     */
    public void showPatientList() {
        try {
            final ArrayList<PatientUserVO> uList = DatabaseHandler.dbInit(this).getUserListByRole("Owner");
            dialog = new Dialog(this);
            // Transparent window background so only the inflated layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            LayoutInflater li = getLayoutInflater();
            View promptsView = li.inflate(R.layout.dialog_main_new, null);
            final ListView list = (ListView) promptsView.findViewById(R.id.custom_list);
            TextView memberAdd = promptsView.findViewById(R.id.member_add);
            memberAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseLogAnalyticsEvents.createCustomEvent(TakeSelfieActivity.this, "ADD_MEMBER_CLICKED");
                    Intent intent = new Intent(TakeSelfieActivity.this, ActivityAddMember.class);
                    startActivityForResult(intent,101);

                }
            });
            com.torbedex.utils.Log.e("uList1", "" + uList.size());
            list.setAdapter(new CustomListAdapterDialogNew(this, uList));

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The list position maps straight to uList because the adapter was built from
                    // the same list.
                    patientId = uList.get(i).getPatientId();
                    Bundle params = new Bundle();
                    params.putString("patient_id", String.valueOf(patientId));

                    BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_FAMILYMEMBER_SELECTED", params);

                    setSwitchName();
                    dialog.dismiss();
                }
            });
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(promptsView);
            if (uList.size() > 1) {
                dialog.dismiss();
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
