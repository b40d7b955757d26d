/*
 * Shows the event log of the current device connection, with labels for connection, data and
 * server-sync times, and an options sheet of device and log actions. onResume registers the
 * activity as the LogEntryManager listener and loads the filtered entries; onPause removes it, and
 * onAddLogEntry feeds new entries to the adapter on the UI thread while listening. The four labels
 * are read from shared preferences in onResume and again whenever either local broadcast receiver
 * fires. Options-sheet clicks arrive in onMenuOptionClick, which checks the connection state and
 * then refreshes the sheet's connection group. Major/minor values and filter choices come back
 * through onActivityResult under request codes 2999 and 9871.
 */
package com.bosch.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.fragments.AboutDialogFragment;
import com.bosch.fragments.OptionsBottomSheetFragment;
import com.bosch.manager.LogEntryManager;
import com.bosch.model.logEntry.LogEntry;
import com.bosch.model.logEntry.LogEntryType;
import com.bosch.model.settings.MenuOption;
import com.bosch.phyd.sdk.Connection;
import com.bosch.phyd.sdk.ConnectionState;
import com.bosch.phyd.sdk.DeviceManager;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.service.ConnectionService;
import com.bosch.service.UploadService;
import com.bosch.utils.LogEntryUtils;
import com.bosch.utils.SharedPreferencesUtils;
import com.bosch.utils.Utils;
import com.bosch.view.adapter.ConnectionLogAdapter;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConnectionLogActivity extends BaseActivityNew implements OptionsBottomSheetFragment.MenuOptionClickListener,
        LogEntryManager.LogEntryManagerListener {
    Toolbar mToolbar;
    RecyclerView mRecyclerView;
    ProgressBar mProgressBar;
    private ConnectionLogAdapter mConnectionLogAdapter;
    private OptionsBottomSheetFragment mOptionsFragment;
    private AboutDialogFragment mDialogFragment;
    ImageButton btn_filter;
    TextView text_data_recived_at, text_connected_at, text_data_sync_at, text_tep_name;
    private ImageView back;
    TextView upload_text;
/**
 * Receives the sync status after an upload. It is built at the end of onCreate but registered only
 * when the user confirms an upload.
 */
BroadcastReceiver mReceiver=null;
    private LocalBroadcastManager mLocalBroadcastManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_log);
        mToolbar = findViewById(R.id.toolbar);
        mRecyclerView = findViewById(R.id.connection_log_list);
        mProgressBar = findViewById(R.id.connection_log_progress);
        btn_filter = findViewById(R.id.btn_filter);
        text_data_recived_at = findViewById(R.id.text_data_recived_at);
        text_connected_at = findViewById(R.id.text_connected_at);
        text_data_sync_at = findViewById(R.id.text_data_sync_at);
        text_tep_name = findViewById(R.id.text_tep_name);
        upload_text=findViewById(R.id.upload_text);
        back = findViewById(R.id.back);
        // mMessageReceiver is a field initializer, so it already exists here. It stays registered
        // until onDestroy, so the labels are also updated while the activity is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver),
                new IntentFilter("DeviceDataUpdates"));

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run after the findViewById calls above, because initUI uses mToolbar, mRecyclerView
        // and btn_filter.
        initUI();
        upload_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity first, then counts the stored log events not yet uploaded. A
                // count of zero shows a "not found" toast instead of the confirm dialog.
                if(AppUtil.isOnline(ConnectionLogActivity.this)){
                int logEventsCount= DatabaseHandler.dbInit(getApplicationContext()).getNotUploadedBoschLogEvents().size();
                if (logEventsCount>0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionLogActivity.this);
                    builder.setMessage("Do you want to sync data to server now ?");
                    builder.setTitle("");
                    builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e("isConnectingToWifi",""+ AppUtil.isConnectingToWifi(ConnectionLogActivity.this));
                            // Connectivity is checked again because it can change while the dialog
                            // is open. If the device is offline at this point, the dialog just
                            // closes without a message.
                            if(AppUtil.isOnline(ConnectionLogActivity.this)){
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction("ACTION_SYNC_STATUS");
                            mLocalBroadcastManager = LocalBroadcastManager.getInstance(ConnectionLogActivity.this);
                            // Unregistering a receiver that LocalBroadcastManager does not hold is
                            // a no-op. Unregistering before registering therefore leaves one
                            // registration, however many times the user confirms.
                            mLocalBroadcastManager.unregisterReceiver(mReceiver);
                            mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);

                            // The receiver is registered before the service starts, so a status
                            // broadcast sent as soon as the upload ends is not missed.
                            Intent intent=new Intent(ConnectionLogActivity.this, UploadService.class);
                            startService(intent);}
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }else{
                    Toast.makeText(ConnectionLogActivity.this, R.string.text_g1_rakshak_log_notfound, Toast.LENGTH_LONG).show();
                }}else{
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
}
            }
        });

                // mReceiver is assigned here, at the end of onCreate, before any click can run the
                // handler that registers it.
                mReceiver=new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Only ACTION_SYNC_STATUS is in the filter registered for this receiver;
                        // the action is compared without regard to case.
                        if (intent.getAction().equalsIgnoreCase("ACTION_SYNC_STATUS")){
                            Log.e("ACTION_SYNC_STATUS","set data");
                            text_data_recived_at.setText(CommonUtils.getSP(ConnectionLogActivity.this).getString("DEVICE_DATA_RECIVED_TIME", "----"));
                            text_connected_at.setText(CommonUtils.getSP(ConnectionLogActivity.this).getString("DEVICE_CONNECTED_TIME", "----"));
                            text_tep_name.setText(CommonUtils.getSP(ConnectionLogActivity.this).getString("iotDeviceName", "TEP"));
                            text_data_sync_at.setText(CommonUtils.getSP(ConnectionLogActivity.this).getString("DEVICE_DATA_SERVER_SYNC_TIME", "----"));
                        }}};

    }

    /**
     * Sets up a vertical list with dividers and the filter button. The filter button opens
     * FilterActivity, whose result comes back under 9871.
     */
    private void initUI() {
        initCustomActionBar();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mConnectionLogAdapter = new ConnectionLogAdapter(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setAdapter(mConnectionLogAdapter);
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterChoice();
            }
        });
    }

    private void initCustomActionBar() {
        setSupportActionBar(mToolbar);
        // The toolbar is the action bar, but its title is hidden.
        if (null != getSupportActionBar())
            getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-attached on every resume because onPause clears it. Entries added while paused are
        // picked up by the reload just below.
        CallAmbulance.getInstance().getLogEntryManager().setLogEntryManagerListener(this);

        List<LogEntryType> selectedFilters = CallAmbulance.getInstance().getLogEntryManager().getFilteredTypes();
        // Loads only the entry types that pass the filters stored in the manager, so the list
        // matches the last choice made in FilterActivity.
        setEntries(CallAmbulance.getInstance().getLogEntryManager().getLogEntries(selectedFilters));

        Log.e("onResume","set data");
        // The same four keys and defaults are read by both receivers. "----" is shown for a time
        // that was never stored.
        text_data_recived_at.setText(CommonUtils.getSP(this).getString("DEVICE_DATA_RECIVED_TIME", "----"));
        text_connected_at.setText(CommonUtils.getSP(this).getString("DEVICE_CONNECTED_TIME", "----"));
        text_tep_name.setText(CommonUtils.getSP(this).getString("iotDeviceName", "TEP"));
        text_data_sync_at.setText(CommonUtils.getSP(this).getString("DEVICE_DATA_SERVER_SYNC_TIME", "----"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops the keep-screen-on flag and closes an open options sheet. The
        // log listener is dropped too; onResume sets it again and reloads the entries.
        releaseWakeLock();
        dismissOptions();
        CallAmbulance.getInstance().getLogEntryManager().setLogEntryManagerListener(null);
    }

    @Override
    protected void onDestroy() {
        // Both receivers are removed here. mReceiver may never have been registered if no upload
        // was confirmed; LocalBroadcastManager ignores that case.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_connection_log_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here.
        int id = item.getItemId();
        if (id == R.id.action_options) {
            showOptionsBottomSheet();
            return true;
        } else if (id == R.id.action_chart) {
            BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_VIEW_CHART_CLICKED");
            Intent intent = new Intent(ConnectionLogActivity.this, com.bosch.activities.ChartsActivity.class);
            startActivity(intent);
            return true;
        }
        return true;
    }

    /**
     * Only the connection group is rebuilt; the data and info groups keep the lists they were
     * given when the sheet was created.
     */
    private void updateOptions() {
        if (mOptionsFragment != null) {
            mOptionsFragment.updateConnectionOptions(getConnectionOptions());
        }
    }

    private void dismissOptions() {
        // Dismisses only a sheet whose dialog exists and is showing, so it is safe to call from
        // onPause when no sheet was ever opened.
        if (mOptionsFragment != null && mOptionsFragment.getDialog() != null && mOptionsFragment.getDialog().isShowing()) {
            mOptionsFragment.dismiss();
        }
    }

    @Override
    public void onMenuOptionClick(OptionsBottomSheetFragment fragment, MenuOption option) {

        // Stays null when the SDK is not initialized. The auto-connect cases check it in addition
        // to isConnectionDisconnected.
        Connection currentConnection = null;
        if (SdkContext.isInitialized()) {
            currentConnection = SdkContext.getInstance().getDeviceManager().getCurrentConnection();
        }


        switch (option.getType()) {
            case CONNECT:
                final Intent connectToNewDeviceIntent = new Intent(ConnectionLogActivity.this, DeviceListActivity.class);
                startActivity(connectToNewDeviceIntent);
                // Opening the device list closes this screen, but the sheet refresh after the
                // switch still runs.
                finish();
                break;
            case ENABLE_AUTOMATIC_CONNECTION:
                if (!isConnectionDisconnected() && currentConnection != null) {
                    // Stores the flag per device. The refresh after the switch then rebuilds the
                    // connection options, so the sheet swaps this entry for the disable entry.
                    final boolean result = SharedPreferencesUtils.setShouldAutomaticallyConnectToDevice(true, currentConnection.getDevice());
                    final String debugMessage1 = "Enabled automatic connection for: " + currentConnection.getDevice().getMacAddress() + ": " + result;
                    final String debugMessage2 = "Is automatic connection for: " + currentConnection.getDevice().getMacAddress() + ": " + SharedPreferencesUtils.getShouldAutomaticallyConnectToDevice(currentConnection.getDevice());
                }
                break;
            case DISABLE_AUTOMATIC_CONNECTION:
                if (!isConnectionDisconnected() && currentConnection != null) {
                    final boolean result = SharedPreferencesUtils.setShouldAutomaticallyConnectToDevice(false, currentConnection.getDevice());
                    final String debugMessage1 = "Disabled automatic connection for: " + currentConnection.getDevice().getMacAddress() + ": " + result;
                    final String debugMessage2 = "Is automatic connection for: " + currentConnection.getDevice().getMacAddress() + ": " + SharedPreferencesUtils.getShouldAutomaticallyConnectToDevice(currentConnection.getDevice());
                }
                break;
            case DISCONNECT:
                // Each device action first calls isConnectionDisconnected. That call shows its own
                // toast, so a rejected action needs no further message.
                if (!isConnectionDisconnected()) {
                    final DeviceManager deviceManager = DeviceManager.getInstance();
                    final Connection connection = deviceManager.getCurrentConnection();
                    connection.cancelConnection();
                }
                break;
            case RESET_CALIBRATION:
                if (!isConnectionDisconnected()) {
                    final DeviceManager deviceManager = DeviceManager.getInstance();
                    final Connection connection = deviceManager.getCurrentConnection();
                    connection.getDevice().discardKnownAutocalibrationData();
                }
                break;
            case ENABLE_OFFLINE_EVENTS:
                if (!isConnectionDisconnected()) {
                    try {
                        // The progress is hidden here only when toggleOfflineEvents throws; a
                        // successful call leaves it showing.
                        showProgress("Enabling Offline Events");
                        ConnectionService.getInstance().toggleOfflineEvents(true);
                    } catch (Exception e) {
                        e.getMessage();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                }
                break;
            case DISABLE_OFFLINE_EVENTS:
                if (!isConnectionDisconnected()) {
                    try {
                        showProgress("Disabling Offline Events");
                        ConnectionService.getInstance().toggleOfflineEvents(false);
                    } catch (Exception e) {
                        e.getMessage();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                }
                break;
            case SET_MAJOR_MINOR:
                if (!isConnectionDisconnected()) {
                    // The result comes back in onActivityResult under 2999.
                    Utils.startMajorMinorSetupActivityForResult(this, 2999);
                }
                break;
            case UPDATE_FIRMWARE:
                if (!isConnectionDisconnected()) {
                    try {
                        // startFirmwareUpdate throws a RuntimeException when the firmware files
                        // cannot be read. It is caught below and shown as a toast, and the sheet
                        // is dismissed only when the start succeeds.
                        startFirmwareUpdate();
                        dismissOptions();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case EXPORT_EVENTS_LOG:
                // Exports every stored entry, ignoring the current filter.
                final List<LogEntry> logs = CallAmbulance.getInstance().getLogEntryManager().getAllLogEntries();
                Utils.shareCsvLog(ConnectionLogActivity.this, logs);
                break;
            case CLEAR_EVENTS_LOG:
                CallAmbulance.getInstance().getLogEntryManager().clearEntries();
                // After clearing, the list is reloaded with a null filter list rather than the
                // saved filters.
                setEntries(CallAmbulance.getInstance().getLogEntryManager().getLogEntries(null));
                break;
            case SHOW_DEBUG_LOG:
                Intent rawLogIntent = RawLogActivity.newIntent(ConnectionLogActivity.this, getString(R.string.conn_log));
                startActivity(rawLogIntent);
                break;
            case EXPORT_DEBUG_LOG:
                Utils.shareLog(ConnectionLogActivity.this);
                break;
            case CLEAR_DEBUG_LOG:
                Utils.clearLog(ConnectionLogActivity.this);
                break;
            case KNOWN_DEVICES:
                Intent intent = new Intent(ConnectionLogActivity.this, KnownDeviceListActivity.class);
                startActivity(intent);
                break;
            case INFO:
                showLicensesInfoDialog();
                break;
            case ABOUT:
                // Any About dialog already shown is dismissed before a new one is shown under tag
                // "fm", so only one stays open.
                if (this.mDialogFragment != null && this.mDialogFragment.getShowsDialog()) {
                    this.mDialogFragment.dismiss();
                }
                this.mDialogFragment = AboutDialogFragment.newInstance();
                mDialogFragment.show(getSupportFragmentManager(), "fm");
                break;
            default:
                break;
        }

        // Keeps the sheet that sent the click, so that updateOptions and onAddLogEntry act on it.
        mOptionsFragment = fragment;
        updateOptions();
    }

    private boolean isConnectionDisconnected() {
        // Counts as disconnected when the SDK is not initialized, when there is no current
        // connection, or when its state is DISCONNECTED. Any other state counts as usable.
        // Returning true also shows a toast.
        if (!SdkContext.isInitialized() || SdkContext.getInstance().getDeviceManager().getCurrentConnection() == null || SdkContext.getInstance().getDeviceManager().getCurrentConnection().getState() == ConnectionState.DISCONNECTED) {
            Toast.makeText(getApplicationContext(), getString(R.string.text_cant_perform_non_existent_connection), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    private void showOptionsBottomSheet() {
        // A new sheet is created each time it is opened; the new instance replaces the reference
        // in mOptionsFragment.
        mOptionsFragment = new OptionsBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("ConnectionLogParent", "CalledFromDeviceList");
        mOptionsFragment.setArguments(args);
        mOptionsFragment.setOptions(getConnectionOptions(), getDataOptions(), getInfoOptions());
        mOptionsFragment.setMenuOptionClickListener(this);
        mOptionsFragment.show(getSupportFragmentManager(), mOptionsFragment.getTag());
    }

    private List<MenuOption> getConnectionOptions() {
        final List<MenuOption> options = new ArrayList<>();
        final DeviceManager deviceManager = DeviceManager.getInstance();
        final Connection connection = deviceManager.getCurrentConnection();

        // Exactly one branch matches. When the state is CONNECTED, the group holds Disconnect plus
        // one automatic-connection toggle. When there is no connection, or its state is anything
        // else, the group holds only Connect.
        if (connection == null || connection.getState() != ConnectionState.CONNECTED) {
            options.add(new MenuOption(MenuOption.MenuOptionsType.CONNECT, getString(R.string.new_connection),
                    R.drawable.ic_connect));
        }

        if (connection != null && connection.getState() == ConnectionState.CONNECTED) {
            options.add(new MenuOption(MenuOption.MenuOptionsType.DISCONNECT, getString(R.string.disconnect),
                    R.drawable.ic_disconnect));


            // The toggle shows the opposite of the stored flag. With automatic connection on for
            // this device, the sheet offers Disable.
            if (SharedPreferencesUtils.getShouldAutomaticallyConnectToDevice(connection.getDevice())) {
                options.add(new MenuOption(MenuOption.MenuOptionsType.DISABLE_AUTOMATIC_CONNECTION, getString(R.string.disable_automatic_connection), R.drawable.ic_disable_automatic_reconnection));
            } else {
                options.add(new MenuOption(MenuOption.MenuOptionsType.ENABLE_AUTOMATIC_CONNECTION, getString(R.string.enable_automatic_connection), R.drawable.ic_enable_automatic_reconnection));
            }
        }
        return options;
    }

    private List<MenuOption> getDataOptions() {
        final List<MenuOption> options = new ArrayList<>();
        final MenuOption exportLog = new MenuOption(MenuOption.MenuOptionsType.EXPORT_EVENTS_LOG, getString(R.string.export_event_log)
                , R.drawable.ic_export_events);
        final MenuOption clearLog = new MenuOption(MenuOption.MenuOptionsType.CLEAR_EVENTS_LOG, getString(R.string.clear_events_log)
                , R.drawable.ic_clear_events);
        options.add(exportLog);
        options.add(clearLog);
        // Export and clear are always listed. The three debug-log entries are added only while the
        // SDK log is enabled, giving two or five entries in all.
        if (SdkContext.getInstance().getLog().isEnabled()) {
            final MenuOption showRawLog = new MenuOption(MenuOption.MenuOptionsType.SHOW_DEBUG_LOG, getString(R.string.show_raw_log),
                    R.drawable.ic_terminal);
            final MenuOption exportRawLog = new MenuOption(MenuOption.MenuOptionsType.EXPORT_DEBUG_LOG, getString(R.string.export_debug_log)
                    , R.drawable.ic_export_debug_log);
            final MenuOption clearRawLog = new MenuOption(MenuOption.MenuOptionsType.CLEAR_DEBUG_LOG, getString(R.string.clear_debug_log)
                    , R.drawable.ic_clear_debug_log);
            options.add(showRawLog);
            options.add(exportRawLog);
            options.add(clearRawLog);
        }
        return options;
    }

    private List<MenuOption> getInfoOptions() {
        // Always the same three entries, in this order: known devices, about, licenses.
        final List<MenuOption> options = new ArrayList<>();
        final MenuOption manageKnownDevices = new MenuOption(MenuOption.MenuOptionsType.KNOWN_DEVICES, getString(R.string.manage_known_devices),
                R.drawable.ic_known_devices);
        final MenuOption about = new MenuOption(MenuOption.MenuOptionsType.ABOUT, getString(R.string.about),
                R.drawable.ic_about);
        final MenuOption licenses = new MenuOption(MenuOption.MenuOptionsType.INFO, getString(R.string.license_info),
                R.drawable.ic_license_info);
        options.add(manageKnownDevices);
        options.add(about);
        options.add(licenses);
        return options;
    }

    private void startFirmwareUpdate() {
        // Returns quietly with only a warning in the log when there is no connection; the caller's
        // try block sees no exception.
        if (DeviceManager.getInstance().getCurrentConnection() == null) {
            Log.w("PHYDAPPFWUPDATE", "Cannot start firmware update. Not currently connected");
            return;
        }

        byte[] partition0 = null;
        byte[] partition1 = null;

        try {
            partition0 = Utils.getFileAsBytes(this, "flashable_Phyd_p0_release.bin");
            partition1 = Utils.getFileAsBytes(this, "flashable_Phyd_p1_release.bin");
        } catch (IOException ex) {
            // A read failure on either partition file is turned into an unchecked exception. The
            // catch in onMenuOptionClick then shows it to the user.
            throw new RuntimeException("Cannot find Firmware files.");
        }

        if (partition0 != null && partition1 != null) {
            // Both partitions are sent in one call, with the ConnectionService instance as the
            // third argument.
            DeviceManager.getInstance().getCurrentConnection().updateFirmwareWithPartitionData(
                    partition0,
                    partition1,
                    ConnectionService.getInstance());
        } else {
            Log.e("PHYDAPPFWUPDATE", "Cannot start firmware update. Some flash data is null.");
            throw new RuntimeException("Cannot start firmware update. Some flash data is null.");
        }
    }

    @Override
    public void onAddLogEntry(final LogEntry logEntry) {
        // The manager may call this from another thread, so adapter and view changes are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (logEntry.getLogEntryType() == LogEntryType.CONNECTED) {
                    // A CONNECTED entry hides the open sheet's dialog (hide, not dismiss), since
                    // its connection options are about to change.
                    if (mOptionsFragment != null && mOptionsFragment.getDialog() != null) {
                        mOptionsFragment.getDialog().hide();
                    }
                }
                mConnectionLogAdapter.addEntry(logEntry);
                // Scrolls to the top after each added entry, then rebuilds the sheet's connection
                // group for the new state.
                mRecyclerView.smoothScrollToPosition(0);
                updateOptions();
            }
        });
    }

    public void addEntryToLogEntryManager(LogEntry entry) {
        // Entries reach this screen's list through the manager's listener, not by adding them to
        // the adapter directly.
        CallAmbulance.getInstance().getLogEntryManager().addEntry(entry);
    }

    private void setEntries(final List<LogEntry> logEntries) {
        // runOnUiThread runs at once when already on the UI thread, as it is from onResume and
        // onActivityResult.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectionLogAdapter.setEntries(logEntries);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2999:
                if (resultCode == RESULT_OK) {
                    // A missing extra falls back to 1. Major 3 and minor 7 are logged as "Major:
                    // 3, Minor: 7".
                    final int major = data.getIntExtra("ExtraMajorValue", 1);
                    final int minor = data.getIntExtra("ExtraMinorValue", 1);
                    final LogEntry logEntry = new LogEntry(LogEntryType.MAJOR_MINOR_VALUES_CHANGE,
                            "Major: " + major + ", Minor: " + minor,
                            0, R.drawable.ic_event_set_values);
                    // onActivityResult runs before onResume, while the listener is still cleared
                    // by onPause. The entry reaches the list through the reload in onResume, if
                    // its type passes the filters.
                    addEntryToLogEntryManager(logEntry);
                }
                break;

            case 9871:
                if (resultCode == RESULT_OK) {
                    // The chosen filters are saved in the manager, so onResume and the next
                    // FilterActivity launch use them. They are then turned into entry types to
                    // reload the list.
                    final ArrayList selectedFilters = data.getParcelableArrayListExtra("ExtraSelectedFilters");
                    CallAmbulance.getInstance().getLogEntryManager().setSelectedFilters(selectedFilters);
                    List<LogEntryType> logEntryTypes = LogEntryUtils.getLogEntryTypeFromFilter(selectedFilters);
                    setEntries(CallAmbulance.getInstance().getLogEntryManager().getLogEntries(logEntryTypes));
                }
                break;
            default:
                break;
        }
    }

    private void showFilterChoice() {
        // Passes the current filters so FilterActivity opens with the existing choice; the result
        // comes back under 9871.
        Intent intent = FilterActivity.newIntent(ConnectionLogActivity.this, CallAmbulance.getInstance().getLogEntryManager().getSelectedFilters());
        startActivityForResult(intent, 9871);
    }

    private void releaseWakeLock() {
        // Clears the keep-screen-on window flag; it is called from onPause.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Handles "DeviceDataUpdates" broadcasts for the whole life of the activity, refreshing the
     * same four labels from shared preferences.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("mMessageReceiver","set data");
            text_data_recived_at.setText(CommonUtils.getSP(ConnectionLogActivity.this).getString("DEVICE_DATA_RECIVED_TIME", "----"));
            text_connected_at.setText(CommonUtils.getSP(ConnectionLogActivity.this).getString("DEVICE_CONNECTED_TIME", "----"));
            text_tep_name.setText(CommonUtils.getSP(ConnectionLogActivity.this).getString("iotDeviceName", "TEP"));
            text_data_sync_at.setText(CommonUtils.getSP(ConnectionLogActivity.this).getString("DEVICE_DATA_SERVER_SYNC_TIME", "----"));
        }
    };

}
