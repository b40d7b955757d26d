/*
 * Shows a device screen with three lists: nearby devices, devices the device SDK remembers, and
 * family members' devices fetched from a server. It also offers a toggle that starts or stops a
 * background connection service. onCreate wires the views, starts a remote-config fetch for help
 * content and a Volley GET for member devices. It then checks permissions, location and Bluetooth
 * before starting or restarting ConnectionService, and onResume repeats those checks and refills
 * the nearby and known lists from DeviceManager. A shared-preferences boolean links the toggle,
 * the lifecycle checks and the broadcast receiver, so discovery broadcasts are dropped while it is
 * false.
 */
package com.bosch.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.model.BoschDetails;
import com.bosch.model.BoschFamilyDetailsList;
import com.bosch.model.BoschMemberDetails;
import com.bosch.phyd.sdk.ConnectionState;
import com.bosch.phyd.sdk.Device;
import com.bosch.phyd.sdk.DeviceManager;
import com.bosch.phyd.sdk.KnownDevice;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.service.ConnectionService;
import com.bosch.utils.Utils;
import com.bosch.view.RecyclerItemTouchHelper;
import com.bosch.view.adapter.DeviceListAdapter;
import com.bosch.view.adapter.FamilyBoschListAdapter;
import com.bosch.view.adapter.KnownDeviceListAdapter;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four adapter and touch-helper listener interfaces so the lists can call back here for
 * setup clicks, swipes on known devices and clicks on family members.
 */
public class DeviceListActivity extends BaseActivityNew implements DeviceListAdapter.DeviceListAdapterListener, KnownDeviceListAdapter.KnownDeviceListAdapterListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, FamilyBoschListAdapter.MemberListAdapterListener {

    private Context mContext;

    Toolbar mToolbar;

    TextView text_no_members;


    TextView mToolbarTitle;
    RecyclerView mDeviceList;
    RecyclerView mRwKnownDevices;
    TextView text_no_nearby_devices;
    TextView text_no_known_devices;

    private DeviceListAdapter mDeviceListAdapter;
    private KnownDeviceListAdapter mKnownDeviceListAdapter;
    /**
     * Nearby devices handed to mDeviceListAdapter; null until onResume fills it or the first
     * discovery creates it, then either replaced with DeviceManager's list or appended to one
     * device at a time.
     */
    private ArrayList<Device> mDevices;
    private DeviceManagementReceiver mDeviceManagementReceiver;
    /**
     * Bound to the main looper and used to move discovery handling onto the UI thread; only
     * created in onCreate when permissions, location and Bluetooth checks all pass.
     */
    private Handler mMainThreadHandler;
    private TextView text_buy_device;
    private ImageView back;

    private ToggleButton switchbutton;
    private RequestQueue mRequestQueue;

    private TextView switchUserName;
    /**
     * Shared by the member request and its callbacks; null means no dialog is tracked, so a new
     * request creates one and each callback clears it after dismissing.
     */
    private ProgressDialog progressDialog;
    private RecyclerView rw_member_devices;
    private FamilyBoschListAdapter membersAdapter;
    /**
     * Video link from remote config, null until the fetch callback runs; read by both the buy
     * screen click and the help link click.
     */
    private String bosch_youtube_link;
    private ImageView iv_icon;
    private TextView tv_desc;
    private TextView tv_link;
    private LinearLayout empty_view;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public DeviceListActivity() {
        int insAmount = Constant.BOSCH_INS_AMOUNT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Requests go into the app-wide Volley queue rather than one owned by this screen.
        mRequestQueue = AppVolley.getRequestQueue();
        mContext = this ;
        mToolbar = findViewById(R.id.toolbar);
        text_no_members = findViewById(R.id.text_no_members);
        mToolbarTitle = mToolbar.findViewById(R.id.txt_toolbar_title);
        mDeviceList = findViewById(R.id.device_list);
        mRwKnownDevices = findViewById(R.id.rw_known_devices);
        text_no_nearby_devices = findViewById(R.id.text_no_nearby_devices);
        text_no_known_devices = findViewById(R.id.text_no_known_devices);
        text_buy_device = findViewById(R.id.text_buy_device);
        back = mToolbar.findViewById(R.id.back);
        switchbutton = mToolbar.findViewById(R.id.switchbutton);
        switchUserName = mToolbar.findViewById(R.id.switch_user_name);
        rw_member_devices = findViewById(R.id.rw_member_devices);

        // Defaults come from an XML resource, so getString still returns values when the network
        // fetch fails.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Must run after mFirebaseRemoteConfig is set above, since the fetch and its callback both
        // use it.
        fetchRemoteInfoHelp();

        // The name for the currently selected patient id is shown in the toolbar; when none is
        // stored the label is set to empty text.
        if (AppUtil.getCurrentSelectedPatientName(this, AppUtil.getCurrentSelectedPatientId(this)) != null)
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(this, AppUtil.getCurrentSelectedPatientId(this)));
        else
            switchUserName.setText("");

        // Member devices are requested only when online; offline, a toast is shown and the member
        // list keeps its layout state.
        if (AppUtil.isOnline(this))
            mRequestQueue.add(getBoschMembersDevicesList());
        else
            AppUtil.showToast(this, getString(R.string.network_error));

        // The listener is removed before restoring the checked state from preferences, so the
        // restore does not fire it and start or stop the service or log an analytics event.
        switchbutton.setOnCheckedChangeListener(null);
        switchbutton.setChecked(CommonUtils.getSP(this).getBoolean("IS_BOSCH_RUNNING", false));
        switchbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling logs an event, starts ConnectionService and saves the flag as true;
                // disabling saves false first, then cancels the current connection if there is a
                // live one, then stops the service.
                if (isChecked) {
                    BaseLogAnalyticsEvents.createCustomEvent(DeviceListActivity.this, "BOSCH_SERVICE_ENABLED");
                    ConnectionService.startService(DeviceListActivity.this);
                    CommonUtils.getSP(DeviceListActivity.this).edit().putBoolean("IS_BOSCH_RUNNING", true).apply();
                } else {
                    BaseLogAnalyticsEvents.createCustomEvent(DeviceListActivity.this, "BOSCH_SERVICE_DISABLED");
                    CommonUtils.getSP(DeviceListActivity.this).edit().putBoolean("IS_BOSCH_RUNNING", false).apply();
                    // isConnectionDisconnected covers an uninitialised SDK and a null connection,
                    // so cancelConnection is only reached on an existing, not disconnected
                    // connection.
                    if (!isConnectionDisconnected())
                        DeviceManager.getInstance().getCurrentConnection().cancelConnection();
                    ConnectionService.stopService();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        registerReceivers();
        setDataToAdapters();

        // All three checks must pass; otherwise the splash screen is started and the buy link,
        // toolbar, receiver instance and main-thread handler below are not set up.
        if (Utils.arePermissionsGranted(this) && Utils.isLocationEnabled(this) && Utils.isBleEnabled()) {
            if (CommonUtils.getSP(this).getBoolean("IS_BOSCH_RUNNING", false)) {
                if (!ConnectionService.isRunning()) {
                    ConnectionService.startService(this);
                    // Starting the service continues on, so the buy link, toolbar and main-thread
                    // handler are still set up on this pass.
                } else {
                    // The service reports running but the SDK is not initialised, so the service
                    // is stopped and started again to rebuild it.
                    if (!SdkContext.isInitialized()) {
                        ConnectionService.stopService();
                        ConnectionService.startService(this);
                    }

                    // When a connection already exists the user is taken straight to the
                    // connection log screen.
                    if (SdkContext.getInstance().getDeviceManager().getCurrentConnection() != null) {
                        startActivity(new Intent(this, ConnectionLogActivity.class));
                    }
                }
            }

            text_buy_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "BOSCH_BUY_NOW_OPENED");
                    Intent intent = new Intent(DeviceListActivity.this, BoschDeviceBuyActivity.class);
                    // The link comes from the remote-config callback and is null if the buy button
                    // is tapped before that fetch completes.
                    intent.putExtra("videoLink", bosch_youtube_link);
                    startActivity(intent);
                }
            });

            initUI();
            // One receiver instance listens for both device actions; onResume registers it and
            // onPause unregisters it.
            mDeviceManagementReceiver = new DeviceManagementReceiver();
            mMainThreadHandler = new Handler(Looper.getMainLooper());
        } else
            Utils.startSplashScreen(this);
    }

    //Fetches the Bosch device details of the family members
    private StringRequest getBoschMembersDevicesList() {
        // An existing dialog is reused, so repeated calls do not stack progress dialogs.
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(DeviceListActivity.this, "Getting Devices..");
        final String szServerUrl = "https://api.vendor.example/rest/boschEventLog/getBoschLogDetails";

        Log.e("szServerUrl",szServerUrl);
        // Plain GET; headers come from the getHeaders override below, which passes Volley's
        // default headers through AppUtil.addHeadersForApp.
        StringRequest postRequest = new StringRequest(Request.Method.GET, szServerUrl,
                new Response.Listener<String>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {

                        List<BoschMemberDetails> boschDetailList = new ArrayList<>();
                        Log.e("boschMembersDevicesList response", response);
                        // The dialog is only dismissed while the activity is not finishing, and
                        // the field is cleared so the next request creates a fresh one.
                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        try {
                            if (response != null) {
                                JSONObject jsonobject = new JSONObject(response);
                                // Only a response with a "code" of 0 and a "boschDetailsList"
                                // array fills the list; any other shape, or a null response, ends
                                // in responseNoList.
                                if (jsonobject.has("code")) {
                                    BoschFamilyDetailsList boschFamilyDetailsList = new Gson().fromJson(response, BoschFamilyDetailsList.class);
                                    if (jsonobject.getInt("code") == 0 && jsonobject.has("boschDetailsList")) {


                                        JSONArray ja_response_result = jsonobject.getJSONArray("boschDetailsList");
                                        // Each array entry becomes a BoschMemberDetails with first
                                        // name, last name and mobile number read through
                                        // AppUtil.getJsonString.
                                        for (int i = 0; i < ja_response_result.length(); i++) {
                                            JSONObject jo_response_object = ja_response_result.getJSONObject(i);
                                            BoschMemberDetails details = new BoschMemberDetails();
                                            details.setFirstName(AppUtil.getJsonString(jo_response_object, "firstName"));
                                            details.setLastName(AppUtil.getJsonString(jo_response_object, "lastName"));
                                            details.setTelMobile(AppUtil.getJsonString(jo_response_object, "telMobile"));

                                            // A member without a "boschDetails" object is skipped,
                                            // and the rest of the list is still shown.
                                            JSONObject jsonObject = jo_response_object.optJSONObject("boschDetails");
                                            if (jsonObject == null)
                                                continue;
                                            // Gson maps the whole details object, then deviceName
                                            // and licensePlateNo are set again from the JSON
                                            // through AppUtil.getJsonString.
                                            BoschDetails boschDetails = new Gson().fromJson(jsonObject.toString(), BoschDetails.class);
                                            boschDetails.setDeviceName(AppUtil.getJsonString(jsonObject, "deviceName"));
                                            boschDetails.setLicensePlateNo(AppUtil.getJsonString(jsonObject, "licensePlateNo"));

                                            details.setBoschDetails(boschDetails);

                                            boschDetailList.add(details);
                                        }


                                        // For example, three entries where one lacks
                                        // "boschDetails" give a list of two, which is shown; if
                                        // every entry lacks it the list is empty and the
                                        // no-members text appears.
                                        if (boschDetailList.size() > 0) {

                                            text_no_members.setVisibility(View.GONE);
                                            rw_member_devices.setVisibility(View.VISIBLE);
                                            rw_member_devices.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                            membersAdapter = new FamilyBoschListAdapter(boschDetailList, DeviceListActivity.this, DeviceListActivity.this);
                                            DividerItemDecoration itemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
                                            rw_member_devices.addItemDecoration(itemDecoration);
                                            rw_member_devices.setAdapter(membersAdapter);

                                        } else
                                            responseNoList();

                                    } else
                                        responseNoList();
                                } else
                                    responseNoList();
                            } else
                                responseNoList();

                        } catch (JSONException e) {
                            // A malformed JSON body is only printed; the dialog is already
                            // dismissed and neither the list nor the no-members text changes.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // No network response (such as a timeout or no connection) shows the
                        // generic error dialog; status 503 shows a busy dialog; any other status
                        // shows nothing.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {

                            if (networkResponse.statusCode == 503) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceListActivity.this);
                                // The busy dialog cannot be cancelled by back or outside taps;
                                // only its done button closes it.
                                builder.setCancelable(false);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogLayout = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                                builder.setView(dialogLayout);
                                TextView bt_done = dialogLayout.findViewById(R.id.bt_done);
                                final AlertDialog mAlertDialog = builder.create();
                                bt_done.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mAlertDialog.dismiss();
                                    }
                                });
                                mAlertDialog.show();
                            }
                        } else {
                            AppUtil.showErrorDialog(DeviceListActivity.this, error);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(DeviceListActivity.this, super.getHeaders());
            }
        };
        // Timeout starts at 30000 ms with 2 retries and multiplier 2; Volley adds timeout times
        // multiplier on each retry, so attempts wait 30 s, 90 s, then 270 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                2,
                2.0f));

        return postRequest;

    }

    /**
     * Used for every failed or empty member result: shows the no-members text and hides the list.
     */
    private void responseNoList() {
        text_no_members.setVisibility(View.VISIBLE);
        rw_member_devices.setVisibility(View.GONE);
    }

    /**
     * Registers the receiver and builds new adapters on each resume, so the nearby and known lists
     * are refilled from the SDK rather than kept from before.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceivers();
        setDataToAdapters();

        if (Utils.arePermissionsGranted(this) && Utils.isLocationEnabled(this) && Utils.isBleEnabled()) {
            if (CommonUtils.getSP(this).getBoolean("IS_BOSCH_RUNNING", false)) {
                if (!ConnectionService.isRunning()) {
                    ConnectionService.startService(this);
                    // When the service has only just been started, the rest of this pass,
                    // including filling the lists, is skipped.
                    return;
                } else {
                    if (!SdkContext.isInitialized()) {
                        ConnectionService.stopService();
                        ConnectionService.startService(this);
                    }
                    // While the service flag is on, both empty-list messages are hidden; when it
                    // is off both are shown, but the lists are still filled if the SDK is
                    // initialised.
                    text_no_nearby_devices.setVisibility(View.GONE);
                    text_no_known_devices.setVisibility(View.GONE);
                }
            } else {
                text_no_nearby_devices.setVisibility(View.VISIBLE);
                text_no_known_devices.setVisibility(View.VISIBLE);
            }

            if (SdkContext.isInitialized()) {
                // An empty available list is replaced by a new ArrayList; otherwise the SDK's list
                // is used directly, cast to ArrayList.
                if (DeviceManager.getInstance().getAvailableDevices().isEmpty())
                    mDevices = new ArrayList<>();
                else
                    mDevices = (ArrayList<Device>) DeviceManager.getInstance().getAvailableDevices();

                setDevices();
                setKnownDevices();
            }

        } else
            Utils.startSplashScreen(this);

    }

    /**
     * Creates new adapters on each call; a divider is added only when the list has no decoration
     * yet, so repeated calls from onCreate and onResume do not stack dividers.
     */
    private void setDataToAdapters() {
        mDeviceList.setLayoutManager(new LinearLayoutManager(this));
        mDeviceListAdapter = new DeviceListAdapter(this, this);

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        if (mDeviceList.getItemDecorationCount() == 0)
            mDeviceList.addItemDecoration(decoration);

        mDeviceList.setAdapter(mDeviceListAdapter);

        mRwKnownDevices.setLayoutManager(new LinearLayoutManager(this));
        mKnownDeviceListAdapter = new KnownDeviceListAdapter(this, this);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        if (mRwKnownDevices.getItemDecorationCount() == 0)
            mRwKnownDevices.addItemDecoration(itemDecoration);

        mRwKnownDevices.setAdapter(mKnownDeviceListAdapter);
    }

    private boolean isConnectionDisconnected() {
        // The checks short-circuit in order, so getInstance is not called before initialisation
        // and getState is not called on a null connection.
        return !SdkContext.isInitialized() ||
                SdkContext.getInstance().getDeviceManager().getCurrentConnection() == null ||
                SdkContext.getInstance().getDeviceManager().getCurrentConnection().getState() == ConnectionState.DISCONNECTED;
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume so broadcasts are not delivered while the screen
        // is paused.
        super.onPause();
        unRegisterReceivers();
    }

    private void setKnownDevices() {
        // The adapter also gets the empty-list text view so it can toggle it from the size of the
        // list.
        List<KnownDevice> knownDevices = SdkContext.getInstance().getDeviceManager().getKnownDevices();
        mKnownDeviceListAdapter.setKnownDevices(knownDevices, text_no_known_devices);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Only known-device rows react to a swipe; the address is read before removeDevice because
        // removal shifts positions.
        if (viewHolder instanceof KnownDeviceListAdapter.KnownDeviceViewHolder) {
            String address = mKnownDeviceListAdapter.getKnownDevice(position).getMacAddress();
            mKnownDeviceListAdapter.removeDevice(position);
            // The SDK forgets the device by address after the row is gone from the adapter.
            SdkContext.getInstance().getDeviceManager().forgetKnownDevice(address);
        }
    }

    /**
     * The default action bar title is hidden so only the custom toolbar title text shows.
     */
    private void initUI() {
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbarTitle.setText(getString(R.string.title_device));
    }

    private void setDevices() {
        // Runs the update on the UI thread, immediately when already on it, since it is called
        // both from lifecycle methods and from the receiver.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDeviceListAdapter.setDevices(mDevices, text_no_nearby_devices);
            }
        });
    }

    /**
     * Entry point for the receiver once a discovered address has been resolved to a Device.
     */
    public void addDiscoveredDevice(Device device) {
        Log.e("DeviceListActivity", "Device discovered: " + device.getDeviceName() + ": " + device.getMacAddress());
        addDeviceOnMainThread(device);
    }

    private void addDeviceOnMainThread(final Device device) {
        // Posted to the main-thread handler; a null device is ignored, the list is created on
        // first use, and both mDevices and the adapter are updated so they stay in step.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (device != null) {
                    if (mDevices == null)
                        mDevices = new ArrayList<Device>();
                    mDevices.add(device);
                    mDeviceListAdapter.addDevice(device, text_no_nearby_devices);
                }
            }
        });
    }

    @Override
    public void onGoToSetupClicked(String url) {
        // Called from DeviceListAdapter with the setup URL of the chosen device.
        Utils.startConnectionSetupActivity(this, url);
    }

    private void registerReceivers() {
        // One filter carries both the discovered and the removed actions, so a single receiver
        // handles both.
        final IntentFilter deviceDiscoveredFilter = new IntentFilter("IntentFilterForDeviceDiscovered");
        deviceDiscoveredFilter.addAction("IntentFilterForDeviceRemoved");
        registerReceiver(mDeviceManagementReceiver, deviceDiscoveredFilter);
    }

    private void unRegisterReceivers() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // it is caught and printed so pausing does not crash.
        try {
            if (mDeviceManagementReceiver != null)
                unregisterReceiver(mDeviceManagementReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDeviceMemberClick(BoschMemberDetails member) {
        // Every member in the list has details, since entries without them were skipped, so the
        // profile id and plate number can be read here.
        Intent iProfile = new Intent(this, ChartsActivity.class);
        iProfile.putExtra("userProfileId", member.getBoschDetails().getProfileId());
        iProfile.putExtra("licensePlateNo", member.getBoschDetails().getLicensePlateNo());
        startActivity(iProfile);
    }

    private class DeviceManagementReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored before the switch.
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "IntentFilterForDeviceDiscovered":
                    // Discoveries are dropped while the service flag in preferences is off, so the
                    // nearby list only grows while the service is enabled.
                    if (!CommonUtils.getSP(DeviceListActivity.this).getBoolean("IS_BOSCH_RUNNING", false)) {
                        return;
                    }
                    String address = intent.getStringExtra("EXTRA_BROADCAST_DISCOVERED_DEVICE");
                    // The address from the extra is resolved through DeviceManager; an address it
                    // does not know produces no row.
                    final Device discoveredDevice = DeviceManager.getInstance().getDevice(address);
                    if (discoveredDevice != null) {
                        Log.e("DeviceListActivity", "Received broadcast with device: " + discoveredDevice.getDeviceName());
                        addDiscoveredDevice(discoveredDevice);
                    }
                    break;
                case "IntentFilterForDeviceRemoved":
                    Log.e("DeviceListActivity", "Received removed device broadcast: " + intent.getStringExtra("EXTRA_BROADCAST_REMOVED_DEVICE"));
                    // A removal reloads the whole list from DeviceManager instead of removing one
                    // entry, then refreshes the adapter.
                    mDevices = (ArrayList<Device>) DeviceManager.getInstance().getAvailableDevices();
                    setDevices();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        // An exception from the first super.onStop call is logged as a warning, then super.onStop
        // is called a second time.
        try {
            super.onStop();
        } catch (Exception e) {
            Log.w("DeviceListActivity", "onStop()", e);
            super.onStop();
        }
    }

    private void fetchRemoteInfoHelp() {

        // These views are looked up here because the fetch callback below fills them.
        empty_view = findViewById(R.id.empty_view);
        iv_icon = findViewById(R.id.iv_icon);
        tv_desc = findViewById(R.id.tv_desc);
        tv_link = findViewById(R.id.tv_link);

        com.torbedex.utils.Log.d("In", "fetchRemoteInfoHelp");
        // A cache expiry of 0 makes each fetch request fresh values from the server; the callback
        // is tied to this activity's lifecycle.
        mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            com.torbedex.utils.Log.d("fetch", "fetch:successful");
                            // Fetched values are activated only on success; otherwise the reads
                            // below return previously activated values or the XML defaults.
                            mFirebaseRemoteConfig.activateFetched();
                        }

                        // All three keys are read whether or not the fetch succeeded.
                        String bosch_display_icon = mFirebaseRemoteConfig.getString("bosch_display_icon");
                        bosch_youtube_link = mFirebaseRemoteConfig.getString("bosch_youtube_link");
                        String bosch_des_text = mFirebaseRemoteConfig.getString("bosch_desc_text");
                        com.torbedex.utils.Log.e("bosch_youtube_link", bosch_youtube_link);
                        com.torbedex.utils.Log.e("bosch_desc_text", bosch_des_text);
                        com.torbedex.utils.Log.e("bosch_display_icon", bosch_display_icon);

                        // The icon is loaded only when online and the URL is not empty; the
                        // bundled icon shows while loading.
                        if (AppUtil.isOnline(DeviceListActivity.this) && !TextUtils.isEmpty(bosch_display_icon) && bosch_display_icon.length() > 0) {
                            Picasso.with(DeviceListActivity.this).load(bosch_display_icon)
                                    .placeholder(R.drawable.bosch_icon).into(iv_icon);
                        }

                        // The link view is shown and made clickable only when a link exists;
                        // otherwise it keeps its layout visibility.
                        if (!TextUtils.isEmpty(bosch_youtube_link) && bosch_youtube_link.length() > 0) {
                            tv_link.setVisibility(View.VISIBLE);
                            tv_link.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openFollowLink(bosch_youtube_link);
                                    BaseLogAnalyticsEvents.createCustomEvent(DeviceListActivity.this, "BOSCH_YOUTUBE_LINK");
                                }
                            });
                        }

                        if (!TextUtils.isEmpty(bosch_des_text) && bosch_des_text.length() > 0) {
                            // A literal backslash-n in the remote text becomes a real line break,
                            // so "One\\nTwo" shows on two lines.
                            tv_desc.setText(bosch_des_text.replace("\\n", "\n"));
                        }
                    }
                });
    }

    private void openFollowLink(String facebook_page_url) {
        // Opens the URL with ACTION_VIEW; it is started only if some installed app can handle it,
        // otherwise a toast is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(facebook_page_url));
        if (AppUtil.isAvailable(getApplicationContext(), intent))
            startActivity(intent);
        else
            AppUtil.showToast(getApplicationContext(), getString(R.string.toast_app_found_open_url));
    }
}
