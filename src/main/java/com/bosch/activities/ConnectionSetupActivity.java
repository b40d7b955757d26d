/*
 * Collects connection settings for one device, found by the MAC address passed in the launching
 * intent, and hands them to the running connection service. onCreate binds the views, restores the
 * saved vehicle number, wires the listeners in initUI, applies the default configuration and shows
 * a two-column grid of vehicle types whose taps come back through getVehicalTypeDetails. The
 * radio-button listeners change shared fields for connection mode, beacon values and whether
 * custom beacon values are wanted. The Connect button reads those fields, builds a
 * ConnectionConfiguration, and either connects directly or moves on to a beacon setup screen.
 */
package com.bosch.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.phyd.sdk.BeaconValues;
import com.bosch.phyd.sdk.ConnectionConfiguration;
import com.bosch.phyd.sdk.ConnectionMode;
import com.bosch.phyd.sdk.Device;
import com.bosch.phyd.sdk.DeviceManager;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.service.ConnectionService;
import com.bosch.utils.Utils;
import com.bosch.view.adapter.VehicalTypesAdapter;
import com.torbedex.activity.R;
import com.torbedex.utils.CommonUtils;

public class ConnectionSetupActivity extends BaseActivityNew implements VehicalTypesAdapter.RecyclerViewOnclick {

    ImageView btn_back_home;
    /**
     * Builds the launch intent; onCreate reads the MAC back under the same extra key to look up
     * the device, so the two keys must match.
     */
    public static Intent newIntent(final Context context, final String deviceMac) {
        final Intent intent = new Intent(context, ConnectionSetupActivity.class);
        intent.putExtra("DeviceMacAddressArgument", deviceMac);
        return intent;
    }
    EditText edit_veh_no;
    /**
     * Device to connect, looked up in onCreate by the MAC from the launching intent and used as
     * the target when Connect is tapped.
     */
    private Device mDevice;

    /**
     * Connection settings read by initConnectionConfiguration; setDefaultConfig resets all four,
     * and the device-management radio changes only the mode.
     */
    private ConnectionMode mConnectionMode;
    private String mLicenseKey;
    private int mCustomerId;
    private boolean mIsTemporaryLicense;

    /**
     * Beacon values attached to the configuration on a direct connect: null after Ignore, the
     * stored defaults after Default, and still null if neither radio was tapped.
     */
    private BeaconValues mBeaconValues;
    /**
     * Set by the Custom radio and cleared by Ignore or Default; it picks both the Connect button
     * label and whether Connect opens the beacon setup screen instead of connecting.
     */
    private boolean mSetCustomBeaconValues;
    // The vehicle type tapped on this screen; CAR when none was tapped.
    private String mSelectedVehical = "CAR";

    RadioButton mRbDefaultMode;
    RadioButton mRbDevManagementMode;
    TextView mTxtDefaultValues;
    RadioButton mRbIgnoreValues;
    RadioButton mRbDefaultValues;
    RadioButton mRbCustomValues;
    Button mConnectBtn;

    /**
     * Icons and captions are matched by index, so both arrays must keep the same length and order.
     */
    private Integer[] mThumbIds = {
            R.mipmap.bike_icon,
            R.mipmap.car_icon,
            R.mipmap.truck_icon,
            R.mipmap.van_icon
    };

    private String[] mThumbText = {"Bike", "Car", "Truck", "Van"};


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connection_setup);

        edit_veh_no = (EditText) findViewById(R.id.edit_veh_no);
        mRbDefaultMode = (RadioButton) findViewById(R.id.radio_btn_default_mode);
        mRbDevManagementMode = (RadioButton) findViewById(R.id.radio_btn_dev_management);
        mTxtDefaultValues = (TextView) findViewById(R.id.txt_stored_default_values);
        mRbIgnoreValues = (RadioButton) findViewById(R.id.rb_ignore_values);
        mRbDefaultValues = (RadioButton) findViewById(R.id.rb_default_values);
        mRbCustomValues = (RadioButton) findViewById(R.id.rb_custom_values);
        mConnectBtn = (Button) findViewById(R.id.btn_connect);
        btn_back_home=findViewById(R.id.back);
        // Restores the vehicle number that the Connect handler last saved under this key, or an
        // empty field when none was saved.
        String vehicleNo = CommonUtils.getSP(this).getString("SELECTED_VEHICAL_NO", "");
        edit_veh_no.setText(vehicleNo);
        // Runs before mDevice is set, which works because its listeners read mDevice only when
        // clicked.
        initUI();

        final String macAddress = getIntent().getStringExtra("DeviceMacAddressArgument");
        mDevice = DeviceManager.getInstance().getDevice(macAddress);
        Log.e("ConnectionSetupActivity", "Selected Device: " + macAddress);

        // Sets the temporary-license flag before updateTemporaryLicenseUI reads it to show or hide
        // the device-management option.
        setDefaultConfig();
        updateTemporaryLicenseUI();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two columns, so the four vehicle types lay out as a two-by-two grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        VehicalTypesAdapter adapter = new VehicalTypesAdapter(this, mThumbIds, mThumbText);
        recyclerView.setAdapter(adapter);

    }

    private void initUI() {

        try {
            // Loaded here only for the caption; mBeaconValues stays null until a beacon radio is
            // tapped.
            final BeaconValues storedDefaultValues = BeaconValues.getDefaultBeaconValues(SdkContext.getInstance().getPreferences());
            String defaultBeaconValuesCaption = "Default Values: (" + storedDefaultValues.getMajor() + ", " + storedDefaultValues.getMinor() + ")";
            mTxtDefaultValues.setText(defaultBeaconValuesCaption);
        } catch (final Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.text_couldnt_get_default_values), Toast.LENGTH_LONG).show();
        }

        mRbCustomValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSetCustomBeaconValues = true;
                updateConnectButtonText();
            }
        });

        mRbDefaultMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores every default, which also turns the mode back to COMBINED after device
                // management was picked.
                setDefaultConfig();
            }
        });

        mRbDevManagementMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDeviceManagementValues();
            }
        });

        mRbIgnoreValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore values so null is needed here
                mBeaconValues = null;
                // With the flag cleared, Connect connects directly and passes the null beacon
                // values.
                mSetCustomBeaconValues = false;
                updateConnectButtonText();
            }
        });

        mRbDefaultValues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Reloaded on each tap; if loading throws, mBeaconValues and the flag keep
                    // their earlier values.
                    mBeaconValues = BeaconValues.getDefaultBeaconValues(SdkContext.getInstance().getPreferences());
                    mSetCustomBeaconValues = false;
                    updateConnectButtonText();
                } catch (final Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.text_couldnt_get_default_values), Toast.LENGTH_LONG).show();
                }
            }
        });

        mConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only vehicle number blocks the whole connect path and only
                // shows a toast.
                if (!TextUtils.isEmpty(edit_veh_no.getText().toString().trim())) {
                    // Both choices are saved before the service check, so they persist even when
                    // the service is off and the screen closes.
                    CommonUtils.getSP(ConnectionSetupActivity.this).edit().putString("SELECTED_VEHICAL", mSelectedVehical).apply();
                    CommonUtils.getSP(ConnectionSetupActivity.this).edit().putString("SELECTED_VEHICAL_NO", edit_veh_no.getText().toString().trim()).apply();
                    final ConnectionConfiguration configuration = initConnectionConfiguration();
                    // With the service stopped there is nothing to hand the configuration to, so
                    // the screen closes instead of waiting.
                    if (!ConnectionService.isRunning()) {
                        Toast.makeText(ConnectionSetupActivity.this, getString(R.string.text_cant_connect_service_off), Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    if (mSetCustomBeaconValues) {
                        // Pass variables to next activity which determines the beacon values
                        Utils.startMajorMinorSetupActivity(ConnectionSetupActivity.this, mDevice.getMacAddress(), configuration);
                    } else {
                        // Direct path: attaches the Ignore (null) or Default values, hands the
                        // device and configuration to the service, then closes.
                        configuration.setBeaconValues(mBeaconValues);
                        ConnectionService.getInstance().tryToConnect(mDevice, configuration);
                        finish();
                    }
                } else
                    Toast.makeText(ConnectionSetupActivity.this, getString(R.string.text_please_enter_vehilcle_number), Toast.LENGTH_LONG).show();
            }
        });

        btn_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        onBackPressed();
            }
        });

    }

    /**
     * Label follows mSetCustomBeaconValues: Next when another screen follows, Connect when tapping
     * it connects straight away.
     */
    private void updateConnectButtonText() {
        if (mSetCustomBeaconValues) {
            mConnectBtn.setText(getString(R.string.next));
        } else {
            mConnectBtn.setText(getString(R.string.connect));
        }
    }

    /**
     * Called from onCreate and from the default-mode radio; resets mode, customer id, license key
     * and the temporary-license flag together.
     */
    private void setDefaultConfig() {
        mCustomerId = 10;
        mConnectionMode = ConnectionMode.COMBINED;
        mIsTemporaryLicense = false;
        mLicenseKey = "YOUR_LICENSE_KEY";
    }

    /**
     * Runs once in onCreate, after setDefaultConfig, so it reflects the flag's default value.
     */
    private void updateTemporaryLicenseUI() {
        if (mIsTemporaryLicense) {
            mRbDevManagementMode.setVisibility(View.GONE);
        } else {
            mRbDevManagementMode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a temporary license the two-argument constructor is used with a fixed 20, and mode and
     * customer id are left out; otherwise mode, customer id and key are all passed.
     */
    private ConnectionConfiguration initConnectionConfiguration() {
        final ConnectionConfiguration configuration;
        if (mIsTemporaryLicense) {
            configuration = new ConnectionConfiguration(mLicenseKey, 20);
        } else {
            configuration = new ConnectionConfiguration(mConnectionMode, mCustomerId, mLicenseKey);
        }
        return configuration;
    }

    /**
     * Changes only the mode; customer id, license key and the temporary-license flag keep the
     * values setDefaultConfig gave them.
     */
    private void setDeviceManagementValues() {
        mConnectionMode = ConnectionMode.DEVICE_MANAGEMENT;
    }

    @Override
    public void getVehicalTypeDetails(String vehicalType, int position) {
        Log.e("ConnectionSetupActivity", "vehical_type: " + position + "-" + vehicalType);
        // Kept upper-cased, e.g. "Bike" becomes "BIKE", and stored on Connect.
        mSelectedVehical = vehicalType.toUpperCase();
    }
}
