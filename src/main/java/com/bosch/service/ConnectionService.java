/*
 * Runs as a sticky foreground service that owns the session with a device reached through the
 * SDK's DeviceManager and Connection. It turns SDK callbacks into UI log entries, analytics
 * events, local database rows and broadcasts. Most connection callbacks post their work to the
 * main-thread Handler, read the selected vehicle and current trip id from shared preferences, and
 * derive distance, duration and speed from the last stored fix and timestamp. A connection starts
 * a new trip id that later events and the disconnect row reuse. Crash events can raise an
 * emergency flow. Crash or heavy driving events start a Volley upload of unsent event rows,
 * followed by unsent trip rows once every event request has been answered.
 */
package com.bosch.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.activities.ConnectionLogActivity;
import com.bosch.activities.DeviceListActivity;
import com.bosch.manager.LocationChangeManager;
import com.bosch.model.BoschEventLog;
import com.bosch.model.BoschTripDetails;
import com.bosch.model.logEntry.LogEntry;
import com.bosch.model.logEntry.LogEntryType;
import com.bosch.phyd.sdk.Action;
import com.bosch.phyd.sdk.ActionResult;
import com.bosch.phyd.sdk.ActionResultListener;
import com.bosch.phyd.sdk.AutocalibrationStatus;
import com.bosch.phyd.sdk.Connection;
import com.bosch.phyd.sdk.ConnectionConfiguration;
import com.bosch.phyd.sdk.ConnectionError;
import com.bosch.phyd.sdk.ConnectionErrorType;
import com.bosch.phyd.sdk.ConnectionEstablishmentListener;
import com.bosch.phyd.sdk.ConnectionListener;
import com.bosch.phyd.sdk.CorruptedOfflineMessageListener;
import com.bosch.phyd.sdk.CrashMessage;
import com.bosch.phyd.sdk.Device;
import com.bosch.phyd.sdk.DeviceManager;
import com.bosch.phyd.sdk.DeviceManagerListener;
import com.bosch.phyd.sdk.DrivingEventMessage;
import com.bosch.phyd.sdk.FirmwarePartition;
import com.bosch.phyd.sdk.FirmwareUpdate;
import com.bosch.phyd.sdk.FirmwareUpdateListener;
import com.bosch.phyd.sdk.HardwareErrorListener;
import com.bosch.phyd.sdk.InconsistentState;
import com.bosch.phyd.sdk.InconsistentStateListener;
import com.bosch.phyd.sdk.IndicatedHardwareError;
import com.bosch.phyd.sdk.OfflineEventMessage;
import com.bosch.phyd.sdk.PublishResponseReturnCode;
import com.bosch.phyd.sdk.SdkConfiguration;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.utils.LogEntryUtils;
import com.bosch.utils.SharedPreferencesUtils;
import com.com.g1health.Emergency.EmergencyActivity;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.receivers.ProcessTimerReceiver;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * In onCreate the service registers itself as the device-manager and inconsistent-state listener.
 * In handleCreatedConnection it registers as the connection, corrupted-offline and hardware-error
 * listener on each new Connection. Action results reach it through toggleOfflineEvents, which
 * passes this instance as the listener.
 */
public class ConnectionService extends Service implements
        DeviceManagerListener,
        ConnectionListener,
        ConnectionEstablishmentListener,
        FirmwareUpdateListener,
        ActionResultListener,
        CorruptedOfflineMessageListener,
        InconsistentStateListener,
        HardwareErrorListener {
    /**
     * Display format for the timestamps saved in preferences: day, short month, year and 12-hour
     * time with an AM/PM marker. Locale.ENGLISH keeps month names and markers the same whatever
     * the device language.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.ENGLISH);
    /**
     * Machine format for trip timestamps. duration_on_geoid parses strings written with this same
     * pattern, so stored times round-trip at whole-second precision and durations come out in
     * whole seconds.
     */
    static SimpleDateFormat sdf_server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Opened in onCreate. Every event handler inserts rows through it, and the upload code reads
     * unsent rows from it and deletes the uploaded ones.
     */
    DatabaseHandler databaseHandler;
    /**
     * Number of event-log POSTs built but not yet answered. saveBoschEventLog raises it and both
     * Volley callbacks lower it. uploadBoschLogEventDetails refuses to start while it is above 0,
     * and checkIfSyncExecutionCompleted starts the trip upload when it returns to 0.
     */
    int saveCount = 0;

    /**
     * Bound to the main looper in onCreate. Callbacks post their work here so log entries, toasts,
     * broadcasts and activity starts run on the main thread, one after another.
     */
    private Handler mMainThreadHandler;
    /**
     * Name of the device currently connected. handleCreatedConnection sets it for the background
     * notification, and onDisconnect sets it back to null.
     */
    private String mConnectedDeviceName;

    /**
     * Set in onCreate and cleared in onDestroy or stopService, so getInstance and isRunning see
     * null whenever no instance is alive.
     */
    private static ConnectionService sInstance;
    /**
     * Last whole percentage logged by onUpdateProgress, used to skip repeated reports of the same
     * percentage.
     */
    private int mLastFirmwareUpdatePercentage = 0;
    /**
     * Time of the last automatic-connection failure for each MAC address.
     * onDeviceShouldBeAutomaticallyConnected measures the backoff window from it.
     */
    private HashMap<String, Date> mMacAddressesThatFailedAutomaticConnection;
    /**
     * Count of consecutive automatic-connection failures for each MAC address, which picks the
     * backoff delay. Both maps lose a MAC's entries once that device connects.
     */
    private HashMap<String, Integer> mMacAddressesNumberOfReconnectionTries;

    /**
     * Used by checkIfSyncExecutionCompleted to deliver the sync-status broadcast synchronously
     * inside the app process.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Static method to get the instance of this singleton
     *
     * @return ConnectionService instance if it is running, null otherwise
     */
    public static ConnectionService getInstance() {
        return sInstance;
    }

    /**
     * @return True if the connection service is running, false otherwise.
     */
    public static boolean isRunning() {
        return sInstance != null;
    }

    /**
     * Start the connection service, if it hasn't already been started.
     *
     * @param context Context with which to start the connection service
     */
    public static void startService(Context context) {
        final String packageName = context.getPackageName();
        Intent serviceIntent;
        serviceIntent = new Intent(context, ConnectionService.class);
        // From Android O a start from the background must go through startForegroundService, which
        // obliges the service to call startForeground soon after. setAsForegroundService does that
        // in onCreate. If the service already runs, only onStartCommand is called again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * Stop the connection service, if it is currently running.
     */
    public static void stopService() {
        if (!ConnectionService.isRunning())
            return;
        // stopSelf lets the system call onDestroy, which also clears sInstance. Clearing it here
        // as well makes isRunning report false at once.
        sInstance.stopSelf();
        sInstance = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("ConnectionService", "onCreate() called");
        // Backoff maps start empty for each new service instance, so failure history does not
        // survive a restart of the service.
        mMacAddressesThatFailedAutomaticConnection = new HashMap<>();
        mMacAddressesNumberOfReconnectionTries = new HashMap<>();

        // Published before the SDK setup below, so isRunning already reports true while listeners
        // are being registered.
        sInstance = this;
        databaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        mMainThreadHandler = new Handler(this.getMainLooper());

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The SDK context is set up once per process. A failed init is only printed, and the code
        // goes on to use SdkContext.getInstance below.
        if (!SdkContext.isInitialized()) {

            try {
                SdkContext.init(new SdkConfiguration(getApplicationContext(), true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Makes this service receive discovery, removal and automatic-connection callbacks,
        // including the gate onDeviceShouldBeAutomaticallyConnected.
        SdkContext.getInstance().getDeviceManager().setDeviceManagerListener(this);
        SdkContext.getInstance().getDeviceManager().addInconsistentStateListener(this);
        // The shared location manager must exist before handlers call
        // LocationChangeManager.getInstance to fetch the fix stored with each event.
        if (!LocationChangeManager.isInitialized()) {
            LocationChangeManager.createSharedInstance(this.getApplicationContext());
        }
        AppVolley.getRequestQueue();
        // Listens for Bluetooth turning off and for screen on/off. onDestroy unregisters the
        // receiver through the same application context.
        registerBluetoothStateChangeReceiver(getApplicationContext());
        // Called during onCreate so that startForeground runs within the time allowed after
        // startForegroundService.
        setAsForegroundService();
        if (!isRunning()) {
            Log.e("111", "111");
            startService(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // may then get a null intent, and the intent is not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Don't provide binding, so return null
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the ongoing notification posted by setAsForegroundService.
        stopForeground(true);
        sInstance = null;
        // Lets receivers of IntentFilterConnectionDisconnect know the service is going away,
        // whatever the device state was.
        sendBroadCastDeviceDisconnected();
        // Matches the registration in registerBluetoothStateChangeReceiver, which also used the
        // application context.
        getApplicationContext().unregisterReceiver(mBroadcastReceiver);

        super.onDestroy();
    }

    /**
     * Starts a manual connection. The outcome arrives later in onConnectionEstablished or
     * onConnectionFailed, because this service is passed as the establishment listener. Device
     * data is saved before the attempt, so preferences hold the chosen device even if the attempt
     * fails. A RuntimeException thrown synchronously by connect is shown as a toast and hides the
     * connecting dialog. The analytics event is logged whichever way connect returns.
     */
    public void tryToConnect(Device device, ConnectionConfiguration connectionConfiguration) {
        // Save device data in shared preferences
        String logStr = "Calling connect with config: Cust.Id: " + connectionConfiguration.getCustomerId() + ", Connection Mode: " + connectionConfiguration.getConnectionMode();
        // Saving is skipped for a null device, but the connect call below is still made.
        if (device != null) {
            CommonUtils.getSP(this).edit().putString("iotDeviceName", device.getDeviceName()).apply();
            CommonUtils.getSP(this).edit().putString("iotDeviceId", device.getMacAddress()).apply();
            CommonUtils.getSP(this).edit().putString("DEVICE_CONNECTED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
            CommonUtils.getSP(this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
        }
        // Shows the shared connecting dialog. onConnectionFailed, the catch below and the
        // connection handlers hide it again.
        sendBroadcastShowDialog(null, getString(R.string.connecting));
        try {
            SdkContext.getInstance().getDeviceManager().connect(device, connectionConfiguration, this);
        } catch (RuntimeException e) {
            Log.e("ConnectionService", "Exception during connection: " + e.toString());
            String toastText = e.getMessage();
            Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
            sendBroadCastHideDialog();
        }
        BaseLogAnalyticsEvents.createCustomEvent(ConnectionService.this, "BOSCH_AUTOMATICALLY_TRY_TO_CONNECTING");
    }

    /**
     * Shared by manual and automatic connections. connectedWhileInBackground is true only from
     * onDeviceAutomaticallyConnected and allows the background notification. On the main looper it
     * saves the device and timestamps, wires this service into the connection's listeners, and
     * clears the device's backoff state. It then starts a new trip id, inserts the
     * CONNECTION_ESTABLISHED event row and the trip-start row, updates the UI and posts the
     * connected notice.
     */
    private void handleCreatedConnection(final Connection connection, final boolean connectedWhileInBackground) {
        mMainThreadHandler.post(new Runnable() {
            @SuppressLint("LongLogTag")
            @Override
            public void run() {
                // The same preference keys were written by tryToConnect for manual attempts.
                // Writing them again here also covers automatic connections, which never pass
                // through tryToConnect.
                if (connection != null && connection.getDevice() != null) {
                    CommonUtils.getSP(ConnectionService.this).edit().putString("iotDeviceName", connection.getDevice().getDeviceName()).apply();
                    CommonUtils.getSP(ConnectionService.this).edit().putString("iotDeviceId", connection.getDevice().getMacAddress()).apply();
                    CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_CONNECTED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
                    CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
                    CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_TIME", ConnectionService.sdf_server.format(Calendar.getInstance().getTime())).apply();
                }
                // The connection's own callbacks reach this service only after these
                // registrations.
                connection.addCorruptedOfflineMessageListener(ConnectionService.this);
                connection.addListener(ConnectionService.this);
                connection.setHardwareErrorListener(ConnectionService.this);

                // Hardware errors already present when the connection is handed over are replayed
                // through the same handler, because the listener was only just set. A set that
                // holds NONE counts as no error.
                if (!connection.getIndicatedHardwareErrors().isEmpty()
                        && !connection.getIndicatedHardwareErrors().contains(IndicatedHardwareError.NONE)) {
                    onIndicatedHardwareErrorsChanged(connection, connection.getIndicatedHardwareErrors());
                }
                // A successful connection resets the retry backoff for this MAC, so its next
                // automatic failure starts again with a 3-second wait.
                removeFailedAutomaticConnMacAddress(connection.getDevice().getMacAddress());

                // Version information of the connected device is saved for other screens before
                // any event is logged.
                SharedPreferencesUtils.saveVersionInformation(connection.getVersionInformation());

                mConnectedDeviceName = connection.getDevice().getDeviceName();
                final LogEntry connectedLogEntry = LogEntryUtils.createConnectedLogEntry(ConnectionService.this, connection);
                //connected event
                LocationChangeManager.getInstance().startLocationUpdates();
                // Location updates are started just above. When getCurrentLocation below returns
                // null, the trip start is stored with zero coordinates.
                CallAmbulance.getInstance().getLogEntryManager().addEntry(connectedLogEntry);
                CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
                BoschEventLog divingEventLog = new BoschEventLog();
                divingEventLog.setLogEntryEventType("CONNECTION_ESTABLISHED");
                divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
                divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));

                // The trip id is the MAC string followed by the epoch milliseconds, so each
                // connection gets its own id. Stored as BOSCH_TRIP_ID, it tags every later event
                // row and the trip-end row that onDisconnect writes.
                String tripId = connection.getDevice().getMacAddress() + Calendar.getInstance().getTimeInMillis();
                CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_ID", tripId).apply();
                divingEventLog.setTripId(tripId);

                // Trip-start row. The disconnect writes a separate row with the same trip id that
                // holds only end fields, and boschTripDetailsSave sends whichever half is present.
                BoschTripDetails boschTripDetails = new BoschTripDetails();
                boschTripDetails.setTripId(tripId);
                boschTripDetails.setDeviceName(connection.getDevice().getDeviceName());
                boschTripDetails.setDeviceMacAddress(connection.getDevice().getMacAddress());
                boschTripDetails.setTripStartDate(Calendar.getInstance().getTime());

                boschTripDetails.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
                boschTripDetails.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));

                // The profile id falls back to 0 when the patient has no stored profile or the
                // lookup throws.
                long patientId = AppUtil.getCurrentSelectedPatientId(ConnectionService.this);
                long profileId = 0;

                DatabaseHandler databaseHandler = DatabaseHandler.dbInit(ConnectionService.this);
                try {
                    PatientUserVO patientUser = databaseHandler.getProfile(patientId);
                    if (patientUser != null) {
                        profileId = patientUser.getUserProfileId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boschTripDetails.setPatientId(patientId);
                boschTripDetails.setProfileId(profileId);

                Long duration, distance;
                Double speed, acceleration;

                // The current fix becomes both the event position and the trip start. Without a
                // fix, the else branch stores zeros for the movement values and the start
                // coordinates.
                final Location location = LocationChangeManager.getInstance().getCurrentLocation();
                if (location != null) {
                    divingEventLog.setLatitude(String.valueOf(location.getLatitude()));
                    divingEventLog.setLongitude(String.valueOf(location.getLongitude()));
                    boschTripDetails.setTripStartLatitude(String.valueOf(location.getLatitude()));
                    boschTripDetails.setTripStartLongitude(String.valueOf(location.getLongitude()));


                    CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_LAT", String.valueOf(location.getLatitude())).apply();
                    CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_LNG", String.valueOf(location.getLongitude())).apply();

                    CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_TIME", ConnectionService.sdf_server.format(Calendar.getInstance().getTime())).apply();

                    double pre_lat = 0, pre_lng = 0;
                    pre_lat = Double.parseDouble(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_LAT", "0"));
                    pre_lng = Double.parseDouble(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_LNG", "0"));

                    Log.e("CONNECTION_ESTABLISHED 111 - ", "" + pre_lat);
                    Log.e("CONNECTION_ESTABLISHED 222 - ", "" + pre_lng);
                    Log.e("CONNECTION_ESTABLISHED 333 - ", "" + location.getLatitude());
                    Log.e("CONNECTION_ESTABLISHED 444 - ", "" + location.getLongitude());
                    if (pre_lat != 0 && pre_lng != 0 && pre_lat != location.getLatitude() && pre_lng != location.getLongitude()) {

                        distance = distance_on_geoid(pre_lat, pre_lng, location.getLatitude(), location.getLongitude());
                        Log.e("distance - ", "" + distance);
                        divingEventLog.setDistance(distance);

                        duration = duration_on_geoid(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_TIME", ""), ConnectionService.sdf_server.format(Calendar.getInstance().getTime()));
                        Log.e("duration - ", "" + duration);
                        divingEventLog.setDuration(duration);

                        speed = speed_on_geoid(distance, duration);
                        Log.e("speed - ", "" + speed);
                        divingEventLog.setSpeed(speed);

                        acceleration = 0.0;
                        divingEventLog.setAcceleration(acceleration);
                    } else {
                        divingEventLog.setDuration((long) 0);
                        divingEventLog.setDistance((long) 0);
                        divingEventLog.setSpeed(0.0);
                        divingEventLog.setAcceleration(0.0);
                    }

                } else {
                    divingEventLog.setDuration((long) 0);
                    divingEventLog.setDistance((long) 0);
                    divingEventLog.setSpeed(0.0);
                    divingEventLog.setAcceleration(0.0);

                    boschTripDetails.setTripStartLatitude(String.valueOf(0));
                    boschTripDetails.setTripStartLongitude(String.valueOf(0));
                }
                // Both rows wait in the database until the next completed upload run sends and
                // deletes them.
                ConnectionService.this.databaseHandler.insertBoschLogEntries(divingEventLog);
                ConnectionService.this.databaseHandler.insertBoschTripDetails(boschTripDetails);

                // The background notice uses id 9876, replacing any Bluetooth-off notice. It
                // appears only for automatic connections while the app is not in the foreground.
                if (connectedWhileInBackground) {
                    //if app not visible to user then show notif
                    if (!CallAmbulance.getInstance().isInForeground()) {
                        setConnectedToDeviceNotification(mConnectedDeviceName);
                    }
                }
                // In the foreground, with no tracked activity or the log screen already showing,
                // only the connecting dialog is hidden. Otherwise the log screen is launched.
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                if (CallAmbulance.getInstance().isInForeground()) {
                    if (CallAmbulance.getInstance().getRunningActivity() == null
                            || CallAmbulance.getInstance().getRunningActivity() instanceof ConnectionLogActivity) {
                        sendBroadCastHideDialog();
                    } else {
                        Intent intent = new Intent(ConnectionService.this, ConnectionLogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

                // The local DeviceDataUpdates broadcast lets open screens reload device data.
                sendMessageToActivity(getApplicationContext());

                Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the device
                // list, the same one the disconnect notice builds.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppUtil.notifyBoschCrashPieNotification(getApplicationContext(), getApplicationContext().getString(R.string.bosch_connected_notif_msg), pendingIntent, 5000);
                } else {
                    AppUtil.notifyBoschCrashNotification(getApplicationContext(), getApplicationContext().getString(R.string.bosch_connected_notif_msg), pendingIntent, 5000);
                }
            }
        });
    }

    /**
     * Manual-connection success. Open screens are told at once, then handleCreatedConnection does
     * the rest on the main looper without the background notification.
     */
    @Override
    public void onConnectionEstablished(Connection connection) {
        Log.e("ConnectionService", "Connection established");
        sendMessageToActivity(getApplicationContext());
        handleCreatedConnection(connection, false);
        BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_CONNECTION_ESTABLISHED");
    }

    /**
     * The failure is handled on the main looper because handleError shows a toast and hides the
     * dialog.
     */
    @Override
    public void onConnectionFailed(final ConnectionError connectionError) {
        BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_CONNECTION_FAILED");
        Log.e("ConnectionService", "Connection failed: " + connectionError.getConnectionErrorType());
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                handleError(connectionError);
            }
        });
    }

    /**
     * Builds the toast suffix. For return codes 0xC0 and 0x100 it is the error type name with a
     * leading space. For any other code it is the return code's enum name.
     */
    private void handleError(ConnectionError e) {
        String errorLogStr = "";
        if (e.getReturnCode().getValue() == 0xC0 || e.getReturnCode().getValue() == 0x100) {
            errorLogStr = " " + e.getConnectionErrorType().name();
        } else {
            errorLogStr = e.getReturnCode().name();
        }
        sendBroadCastHideDialog();
        Toast.makeText(getApplicationContext(), getString(R.string.connection_error) + " " + errorLogStr, Toast.LENGTH_LONG).show();
    }

    /**
     * Closes the current trip. It adds a DISCONNECTED log entry and inserts an event row and a
     * trip-end row, both tagged with the stored BOSCH_TRIP_ID and the device data kept in
     * preferences. It then clears the connected name and posts a disconnect notice. The trip id
     * itself stays in preferences, so later events keep it until the next connection makes a new
     * one.
     */
    @Override
    public void onDisconnect() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            @SuppressLint("LongLogTag")
            public void run() {
                // The disconnected entry carries no extra text and no background colour, only the
                // icon.
                final LogEntry disconnectedLogEntry = new LogEntry(LogEntryType.DISCONNECTED, null, 0, R.drawable.ic_event_disconnected);
                CallAmbulance.getInstance().getLogEntryManager().addEntry(disconnectedLogEntry);

                CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
                BoschEventLog divingEventLog = new BoschEventLog();
                divingEventLog.setLogEntryEventType("DISCONNECTED");
                divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
                divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
                divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

                BoschTripDetails boschTripDetails = new BoschTripDetails();
                // Device name and MAC come from preferences because no Connection is passed to
                // this callback. They hold the values saved by the last connect attempt or
                // connection.
                boschTripDetails.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));
                boschTripDetails.setDeviceName(CommonUtils.getSP(ConnectionService.this).getString("iotDeviceName", ""));
                boschTripDetails.setDeviceMacAddress(CommonUtils.getSP(ConnectionService.this).getString("iotDeviceId", ""));
                boschTripDetails.setTripEndDate(Calendar.getInstance().getTime());

                boschTripDetails.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
                boschTripDetails.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));

                long patientId = AppUtil.getCurrentSelectedPatientId(ConnectionService.this);
                long profileId = 0;

                DatabaseHandler databaseHandler = DatabaseHandler.dbInit(ConnectionService.this);
                try {
                    PatientUserVO patientUser = databaseHandler.getProfile(patientId);
                    if (patientUser != null) {
                        profileId = patientUser.getUserProfileId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boschTripDetails.setPatientId(patientId);
                boschTripDetails.setProfileId(profileId);

                Long duration, distance;
                Double speed, acceleration;
                final Location location = LocationChangeManager.getInstance().getCurrentLocation();
                // With a fix, the previous coordinates are read before the current ones overwrite
                // them, so the next event measures from this point.
                if (location != null) {
                    divingEventLog.setLatitude(String.valueOf(location.getLatitude()));
                    divingEventLog.setLongitude(String.valueOf(location.getLongitude()));
                    boschTripDetails.setTripEndLatitude(String.valueOf(location.getLatitude()));
                    boschTripDetails.setTripEndLongitude(String.valueOf(location.getLongitude()));

                    double pre_lat = 0, pre_lng = 0;
                    pre_lat = Double.parseDouble(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_LAT", "0"));
                    pre_lng = Double.parseDouble(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_LNG", "0"));

                    CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_LAT", String.valueOf(location.getLatitude())).apply();
                    CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_LNG", String.valueOf(location.getLongitude())).apply();

                    Log.e("DISCONNECTED 111 - ", "" + pre_lat);
                    Log.e("DISCONNECTED 222 - ", "" + pre_lng);
                    Log.e("DISCONNECTED 333 - ", "" + location.getLatitude());
                    Log.e("DISCONNECTED 444 - ", "" + location.getLongitude());
                    // Movement values are computed only when a previous point exists and both
                    // coordinates changed. Both stored values must be non-zero, and the default
                    // "0" covers the case of no stored fix. For example, moving from (10.0, 20.0)
                    // to (10.0, 20.5) keeps the latitude, so zeros are stored.
                    if (pre_lat != 0 && pre_lng != 0 && pre_lat != location.getLatitude() && pre_lng != location.getLongitude()) {

                        distance = distance_on_geoid(pre_lat, pre_lng, location.getLatitude(), location.getLongitude());
                        Log.e("distance - ", "" + distance);
                        divingEventLog.setDistance(distance);

                        // The previous time is read as an argument before duration_on_geoid runs,
                        // and that method then stamps the current time. The stored time therefore
                        // advances only when this branch runs.
                        duration = duration_on_geoid(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_TIME", ""), ConnectionService.sdf_server.format(Calendar.getInstance().getTime()));
                        Log.e("duration - ", "" + duration);
                        divingEventLog.setDuration(duration);

                        speed = speed_on_geoid(distance, duration);
                        Log.e("speed - ", "" + speed);
                        divingEventLog.setSpeed(speed);

                        acceleration = 0.0;
                        divingEventLog.setAcceleration(acceleration);
                    } else {
                        divingEventLog.setDuration((long) 0);
                        divingEventLog.setDistance((long) 0);
                        divingEventLog.setSpeed(0.0);
                        divingEventLog.setAcceleration(0.0);
                    }

                } else {
                    // Without a fix the trip end is stored as 0, 0, and the stored previous point
                    // and time are left as they were.
                    divingEventLog.setDuration((long) 0);
                    divingEventLog.setDistance((long) 0);
                    divingEventLog.setSpeed(0.0);
                    divingEventLog.setAcceleration(0.0);

                    boschTripDetails.setTripEndLatitude(String.valueOf(0));
                    boschTripDetails.setTripEndLongitude(String.valueOf(0));
                }

                // The event row and the trip-end row are inserted before the UI steps. The
                // trip-end row shares its trip id with the start row written on connect.
                ConnectionService.this.databaseHandler.insertBoschLogEntries(divingEventLog);
                ConnectionService.this.databaseHandler.insertBoschTripDetails(boschTripDetails);

                // No device counts as connected by name until handleCreatedConnection sets the
                // field again.
                mConnectedDeviceName = null;
                BaseLogAnalyticsEvents.createCustomEvent(ConnectionService.this, "BOSCH_DEVICE_DISCONNECTED");
                sendMessageToActivity(getApplicationContext());

                Intent intent = new Intent(getApplicationContext(), DeviceListActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppUtil.notifyBoschCrashPieNotification(getApplicationContext(), getApplicationContext().getString(R.string.bosch_disconnected_notif_msg), pendingIntent, 5000);
                } else {
                    AppUtil.notifyBoschCrashNotification(getApplicationContext(), getApplicationContext().getString(R.string.bosch_disconnected_notif_msg), pendingIntent, 5000);
                }

            }
        });
    }

    /**
     * Records a crash: a log entry, then an event row with the crash fields and the movement
     * values, then the emergency check. A crash more than 20 seconds after the previous handled
     * crash raises the emergency flow and stamps LAST_CRASH_TIME. When online, it also uploads
     * unsent event rows. Within 20 seconds only the row is stored.
     */
    @Override
    public void onCrashMessage(final CrashMessage message) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                final LogEntry crashLogEntry = new LogEntry(LogEntryType.CRASH,
                        LogEntryUtils.getCrashMessageExtraInfo(message),
                        LogEntryUtils.getCrashMessageBackground(message),
                        R.drawable.ic_event_crash);
                CallAmbulance.getInstance().getLogEntryManager().addEntry(crashLogEntry);

                CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();

                BoschEventLog divingEventLog = new BoschEventLog();
                divingEventLog.setLogEntryEventType("CRASH");
                divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
                divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
                divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

                // Crash fields are stored as columns and sent later among saveBoschEventLog's
                // parameters.
                divingEventLog.setCrashEventId(message.getEventId());
                divingEventLog.setCrashIndex(message.getCrashIndex());
                divingEventLog.setCrashSeverityValue(message.getCrashSeverity().getValue());
                divingEventLog.setNoOfCrashEvents(message.getNumberInCrashEvent());
                divingEventLog.setExtraInfo(LogEntryUtils.getCrashMessageExtraInfo(message));

                Long duration, distance;
                Double speed, acceleration;

                // Same location and movement rules as onDisconnect, but no trip row is written.
                final Location location = LocationChangeManager.getInstance().getCurrentLocation();
                if (location != null) {
                    divingEventLog.setLatitude(String.valueOf(location.getLatitude()));
                    divingEventLog.setLongitude(String.valueOf(location.getLongitude()));

                    double pre_lat = 0, pre_lng = 0;
                    pre_lat = Double.parseDouble(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_LAT", "0"));
                    pre_lng = Double.parseDouble(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_LNG", "0"));

                    CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_LAT", String.valueOf(location.getLatitude())).apply();
                    CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_LNG", String.valueOf(location.getLongitude())).apply();

                    Log.e("CRASH 111 - ", "" + pre_lat);
                    Log.e("CRASH 222 - ", "" + pre_lng);
                    Log.e("CRASH 333 - ", "" + location.getLatitude());
                    Log.e("CRASH 444 - ", "" + location.getLongitude());
                    if (pre_lat != 0 && pre_lng != 0 && pre_lat != location.getLatitude() && pre_lng != location.getLongitude()) {

                        distance = distance_on_geoid(pre_lat, pre_lng, location.getLatitude(), location.getLongitude());
                        Log.e("distance - ", "" + distance);
                        divingEventLog.setDistance(distance);

                        duration = duration_on_geoid(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_TIME", ""), ConnectionService.sdf_server.format(Calendar.getInstance().getTime()));
                        Log.e("duration - ", "" + duration);
                        divingEventLog.setDuration(duration);

                        speed = speed_on_geoid(distance, duration);
                        Log.e("speed - ", "" + speed);
                        divingEventLog.setSpeed(speed);

                        acceleration = 0.0;
                        divingEventLog.setAcceleration(acceleration);
                    } else {
                        divingEventLog.setDuration((long) 0);
                        divingEventLog.setDistance((long) 0);
                        divingEventLog.setSpeed(0.0);
                        divingEventLog.setAcceleration(0.0);
                    }

                } else {
                    divingEventLog.setDuration((long) 0);
                    divingEventLog.setDistance((long) 0);
                    divingEventLog.setSpeed(0.0);
                    divingEventLog.setAcceleration(0.0);
                }
                // The row is inserted before the upload below, so this crash is among the unsent
                // rows that upload sends.
                databaseHandler.insertBoschLogEntries(divingEventLog);
                String json = CommonUtils.convertToJsonString(message);
                sendMessageToActivity(getApplicationContext());
                Log.e("onCrashMessage", LogEntryUtils.getCrashMessageExtraInfo(message));
                BaseLogAnalyticsEvents.createCustomEvent(ConnectionService.this, "BOSCH_CRASH_EVENT_TRIGGERED");

                // iot integration
                Log.e("$$$-CRASH-->", "" + message.getCrashIndex());
                com.torbedex.utils.Log.d("ConnectionService", "LAST_CRASH_TIME@@@" + message.getCrashIndex());
                // checkSyncTimeout20Sec debounces crashes. With the last handled crash at t,
                // another at t+15 s is skipped and one at t+25 s is handled. The time is stamped
                // only on the handled path, so skipped crashes do not extend the window.
                if (checkSyncTimeout20Sec()) {
                    com.torbedex.utils.Log.d("ConnectionService", "LAST_CRASH_TIME started");
                    raiseEmergencyWhileCrash(message);
                    CommonUtils.getSP(getApplicationContext()).edit().putLong("LAST_CRASH_TIME", System.currentTimeMillis()).apply();
                    // The upload is only attempted when a connection is reported. Rows left unsent
                    // stay in the database for a later crash or heavy driving event.
                    if (AppUtil.isOnline(getApplicationContext())) {
                        com.torbedex.utils.Log.d("ConnectionService", "@@@VVR");
                        uploadBoschLogEventDetails();
                    }
                } else {
                    com.torbedex.utils.Log.d("ConnectionService", "LAST_CRASH_TIME sorry");
                }
            }
        });
    }

    /**
     * Returns true when no crash time is stored (0) or more than 20000 ms have passed since it. A
     * gap of exactly 20000 ms still counts as too soon.
     */
    private boolean checkSyncTimeout20Sec() {
        com.torbedex.utils.Log.e("LAST_CRASH_TIME", "LAST_CRASH_TIME");
        long lastSyncTimeStamp = CommonUtils.getSP(getApplicationContext()).getLong("LAST_CRASH_TIME", 0);
        com.torbedex.utils.Log.d("ConnectionService", "LAST_CRASH_TIME=" + lastSyncTimeStamp);
        if (lastSyncTimeStamp != 0) {
            if ((System.currentTimeMillis() - lastSyncTimeStamp) <= (20000)) {
                return false;
            }
        }
        com.torbedex.utils.Log.d("ConnectionService", "LAST_CRASH_TIME=" + lastSyncTimeStamp);
        return true;
    }

    /**
     * Records a driving event with its heaviness, type and movement values. It uploads unsent rows
     * when the heaviness is above 190 and the device is online, so 191 uploads and 190 does not.
     */
    @Override
    public void onDrivingEventMessage(final DrivingEventMessage message) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                final LogEntry divingLogEntry = new LogEntry(LogEntryType.DRIVING_EVENT,
                        LogEntryUtils.getDrivingEventInfo(ConnectionService.this.getApplicationContext(), message),
                        LogEntryUtils.getDrivingEventBackgroundColor(message),
                        LogEntryUtils.getDrivingEventIndicatorDrawableId(message.getEventType()));
                CallAmbulance.getInstance().getLogEntryManager().addEntry(divingLogEntry);

                final String divingMsg = LogEntryUtils.getDrivingEventInfo(ConnectionService.this.getApplicationContext(), message);
                CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();

                BoschEventLog divingEventLog = new BoschEventLog();
                divingEventLog.setLogEntryEventType("DRIVING_EVENT");
                divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
                divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
                divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

                // The heaviness kept here is the same value the upload threshold below compares
                // with 190.
                divingEventLog.setDrivingEventHeaviness(message.getEventHeaviness());
                divingEventLog.setDrivingEventType(message.getEventTypeString());
                divingEventLog.setExtraInfo(LogEntryUtils.getDrivingEventInfo(ConnectionService.this.getApplicationContext(), message));

                Long duration, distance;
                Double speed, acceleration;
                // Same location and movement rules as onDisconnect.
                final Location location = LocationChangeManager.getInstance().getCurrentLocation();
                if (location != null) {
                    divingEventLog.setLatitude(String.valueOf(location.getLatitude()));
                    divingEventLog.setLongitude(String.valueOf(location.getLongitude()));

                    double pre_lat = 0, pre_lng = 0;
                    pre_lat = Double.parseDouble(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_LAT", "0"));
                    pre_lng = Double.parseDouble(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_LNG", "0"));

                    CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_LAT", String.valueOf(location.getLatitude())).apply();
                    CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_LNG", String.valueOf(location.getLongitude())).apply();

                    Log.e("DRIVING_EVENT 111 - ", "" + pre_lat);
                    Log.e("DRIVING_EVENT 222 - ", "" + pre_lng);
                    Log.e("DRIVING_EVENT 333 - ", "" + location.getLatitude());
                    Log.e("DRIVING_EVENT 444 - ", "" + location.getLongitude());
                    if (pre_lat != 0 && pre_lng != 0 && pre_lat != location.getLatitude() && pre_lng != location.getLongitude()) {

                        distance = distance_on_geoid(pre_lat, pre_lng, location.getLatitude(), location.getLongitude());
                        Log.e("distance - ", "" + distance);
                        divingEventLog.setDistance(distance);

                        duration = duration_on_geoid(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_TIME", ""), ConnectionService.sdf_server.format(Calendar.getInstance().getTime()));
                        Log.e("duration - ", "" + duration);
                        divingEventLog.setDuration(duration);

                        speed = speed_on_geoid(distance, duration);
                        Log.e("speed - ", "" + speed);
                        divingEventLog.setSpeed(speed);

                        acceleration = 0.0;
                        divingEventLog.setAcceleration(acceleration);
                    } else {
                        divingEventLog.setDuration((long) 0);
                        divingEventLog.setDistance((long) 0);
                        divingEventLog.setSpeed(0.0);
                        divingEventLog.setAcceleration(0.0);
                    }

                } else {
                    divingEventLog.setDuration((long) 0);
                    divingEventLog.setDistance((long) 0);
                    divingEventLog.setSpeed(0.0);
                    divingEventLog.setAcceleration(0.0);
                }
                // The row is inserted before the heaviness check, so a heavy event is part of the
                // upload it starts.
                databaseHandler.insertBoschLogEntries(divingEventLog);
                String json = CommonUtils.convertToJsonString(message);
                sendMessageToActivity(getApplicationContext());
                BaseLogAnalyticsEvents.createCustomEvent(ConnectionService.this, "BOSCH_DRIVING_EVENT_" + message.getEventType());
                Log.e("onDrivingEventMessage", LogEntryUtils.getDrivingEventInfo(ConnectionService.this.getApplicationContext(), message));

                Log.e("getEventHeaviness@@@", String.valueOf(message.getEventHeaviness()));
                if (message.getEventHeaviness() > 190) {
                    if (AppUtil.isOnline(getApplicationContext())) {
                        uploadBoschLogEventDetails();
                    }
                }
            }
        });
    }

    /**
     * Queues one POST per stored event row not yet uploaded. It returns at once while earlier
     * requests are still pending. saveCount is incremented as each request is built, and
     * decremented on each response or error. The trip-details upload
     * starts only when it returns to 0. With no pending rows, no request is sent and the
     * trip-details upload is not started from here.
     */
    private void uploadBoschLogEventDetails() {

        if (saveCount > 0) {
            return;
        }
        // Every unsent row is queued. Rows are deleted only when a response arrives, so a row
        // whose request failed is picked up again by the next run.
        ArrayList<BoschEventLog> boschEventLogs = databaseHandler.getNotUploadedBoschLogEvents();
        Log.e("boschEventLogs@@@", "@@@ " + boschEventLogs.size());
        if (boschEventLogs.size() > 0) {
            String count = boschEventLogs.size() + "";
            for (int i = 0; i < boschEventLogs.size(); i++) {
                // Each saveBoschEventLog call raises saveCount as its request is built, before the
                // request is added to the queue.
                AppVolley.getRequestQueue().add(saveBoschEventLog(boschEventLogs.get(i)));
            }
        }
    }

    /**
     * Builds one POST for an event row. Volley calls getParams when it sends the request, so the
     * values are read from the row at send time. The policy starts with a 30-second timeout and
     * allows two retries with backoff multiplier 2.0. The timeout grows to 90 and then 270
     * seconds, three attempts in all.
     */
    public StringRequest saveBoschEventLog(final BoschEventLog boschEventLog) {
        saveCount++;
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.backend.example/rest/boschEventLog/save",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        saveCount--;
                        String responseCode = "saveboschEventLog>>response:" + response;
                        // A response deletes the row by its id so it is not sent again. After an
                        // error the row stays for the next run. Both paths lower saveCount before
                        // checking for completion.
                        if (response != null) {
                            databaseHandler.deleteBoschLogdata(boschEventLog.get_id());
                        }
                        checkIfSyncExecutionCompleted();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        saveCount--;
                        checkIfSyncExecutionCompleted();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default headers are passed to the app helper, and the map it returns is
                // sent.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Numeric and object fields go through String.valueOf, so a null becomes the text
                // "null". The raw fields near the end are handled by checkParams.
                params.put("profileId", String.valueOf(boschEventLog.getProfileId()));
                params.put("patientId", String.valueOf(boschEventLog.getPatientId()));
                params.put("deviceName", String.valueOf(boschEventLog.getDeviceName()));
                params.put("deviceMacAddress", String.valueOf(boschEventLog.getDeviceMacAddress()));
                params.put("logEntryEventType", String.valueOf(boschEventLog.getLogEntryEventType()));

                params.put("extraInfo", String.valueOf(boschEventLog.getExtraInfo()));
                params.put("crashIndex", String.valueOf(boschEventLog.getCrashIndex()));
                params.put("crashSeverityValue", String.valueOf(boschEventLog.getCrashSeverityValue()));
                params.put("crashEventId", String.valueOf(boschEventLog.getCrashEventId()));
                params.put("noOfCrashEvents", String.valueOf(boschEventLog.getNoOfCrashEvents()));
                params.put("drivingEventType", String.valueOf(boschEventLog.getDrivingEventType()));
                params.put("drivingEventHeaviness", String.valueOf(boschEventLog.getDrivingEventHeaviness()));
                params.put("autocalibrationStatus", String.valueOf(boschEventLog.getAutocalibrationStatus()));
                params.put("offlineEventTypeValue", String.valueOf(boschEventLog.getOfflineEventTypeValue()));
                params.put("offlineEventHeaviness", String.valueOf(boschEventLog.getOfflineEventHeaviness()));
                params.put("offlineEventChangeStatus", String.valueOf(boschEventLog.getOfflineEventChangeStatus()));
                params.put("hardwareErrorType", String.valueOf(boschEventLog.getHardwareErrorType()));

                // A local formatter with the same pattern as sdf_server formats the device
                // transaction date as createdDate.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                String dateStr = "";
                dateStr += sdf.format(boschEventLog.getDeviceTransactionDate());
                params.put("createdDate", String.valueOf(dateStr));

                params.put("firmUpdateStatus", String.valueOf(boschEventLog.getFirmUpdateStatus()));
                params.put("latitude", String.valueOf(boschEventLog.getLatitude()));
                params.put("longitude", String.valueOf(boschEventLog.getLongitude()));
                // tripId, vehicleType and licensePlateNo are put raw, so checkParams turns any
                // null among them into an empty string.
                params.put("tripId", boschEventLog.getTripId());
                params.put("acceleration", String.valueOf(boschEventLog.getAcceleration()));
                params.put("speed", String.valueOf(boschEventLog.getSpeed()));
                params.put("duration", String.valueOf(boschEventLog.getDuration()));
                params.put("distance", String.valueOf(boschEventLog.getDistance()));
                params.put("vehicleType", boschEventLog.getVehicleType());
                params.put("licensePlateNo", boschEventLog.getLicensePlateNo());

                checkParams(params);
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2.0F);
        sr.setRetryPolicy(policy);
        return sr;
    }

    /**
     * String.valueOf already turns a null object into the text "null". So only values put without
     * it, such as a raw tripId, vehicleType or licensePlateNo, can be null here, and they become
     * empty strings.
     * Replacing the value of an existing key while iterating a HashMap entry set is not a
     * structural change and does not throw.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Runs after each event response or error, and only the call that brings saveCount to 0
     * finishes the sync. That call shows the done toast, stores the sync time, sends
     * ACTION_SYNC_STATUS synchronously and sets SYNC_EXECUTION_COMPLETED in the default
     * preferences. It then queues one POST for each unsent trip row. Trip requests do not touch
     * saveCount.
     */
    @SuppressLint("LongLogTag")
    private void checkIfSyncExecutionCompleted() {

        String count = saveCount + "";
        if (saveCount == 0) {
            Intent IntentToSync = new Intent("ACTION_SYNC_STATUS");
            Toast.makeText(ConnectionService.this, R.string.text_g1_rakshak_syncdone, Toast.LENGTH_LONG).show();

            CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_SERVER_SYNC_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
            // sendBroadcastSync delivers to the local receivers before this call returns.
            mLocalBroadcastManager.sendBroadcastSync(IntentToSync);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.edit().putBoolean("SYNC_EXECUTION_COMPLETED", true).apply();

            // Trip rows go up only after the event rows, so the server receives a trip's events
            // before its start or end record in each run.
            ArrayList<BoschTripDetails> boschTripDetailsArrayList = databaseHandler.getNotUploadedBoschTripDetails();
            if (boschTripDetailsArrayList.size() > 0) {
                String count1 = boschTripDetailsArrayList.size() + "";
                for (int i = 0; i < boschTripDetailsArrayList.size(); i++) {
                    AppVolley.getRequestQueue().add(boschTripDetailsSave(ConnectionService.this, boschTripDetailsArrayList.get(i)));
                }
            }
        }
    }

    /**
     * Builds one POST for a trip row. A trip row holds either start or end data, so only the half
     * whose date is set is sent. A start row sends tripStartDate and its coordinates, an end row
     * the tripEnd fields, and missing coordinates go as empty strings. Timeouts are 30 s, then 60
     * and 120 s, with the default multiplier 1.0 and two retries.
     */
    public StringRequest boschTripDetailsSave(final Context context, final BoschTripDetails boschTripDetails) {
        com.torbedex.utils.Log.d("ConnectionService", "boschTripDetailsSave");
        com.torbedex.utils.Log.d("ConnectionService", "url - " + "https://www.backend.example/rest/boschTripDetails/save");
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.backend.example/rest/boschTripDetails/save",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.d("ConnectionService", "boschTripDetailsSave response : " + response);
                        // A response deletes the trip row. An error is only logged, which leaves
                        // the row for the next completed sync.
                        if (response != null) {
                            databaseHandler.deleteBoschTrip(boschTripDetails.getId());
                        } else {
                            AppUtil.showToast(context, getString(R.string.server_error));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        com.torbedex.utils.Log.i("error1 - ", "" + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Raw values such as tripId, deviceName and deviceMacAddress are turned into empty
                // strings by checkParams when null.
                params.put("tripId", boschTripDetails.getTripId());
                params.put("patientId", String.valueOf(boschTripDetails.getPatientId()));
                params.put("profileId", String.valueOf(boschTripDetails.getProfileId()));
                params.put("deviceName", boschTripDetails.getDeviceName());
                params.put("deviceMacAddress", boschTripDetails.getDeviceMacAddress());
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                // Start fields and end fields are each sent only when their date is set, so a row
                // sends one half of the trip.
                if (boschTripDetails.getTripStartDate() != null) {
                    params.put("tripStartDate", serverFormat.format(boschTripDetails.getTripStartDate()));
                    params.put("tripStartLatitude", boschTripDetails.getTripStartLatitude() != null ? boschTripDetails.getTripStartLatitude() : "");
                    params.put("tripStartLongitude", boschTripDetails.getTripStartLongitude() != null ? boschTripDetails.getTripStartLongitude() : "");
                }
                if (boschTripDetails.getTripEndDate() != null) {
                    params.put("tripEndDate", serverFormat.format(boschTripDetails.getTripEndDate()));
                    params.put("tripEndLatitude", boschTripDetails.getTripEndLatitude() != null ? boschTripDetails.getTripEndLatitude() : "");
                    params.put("tripEndLongitude", boschTripDetails.getTripEndLongitude() != null ? boschTripDetails.getTripEndLongitude() : "");
                }
                params.put("vehicleType", boschTripDetails.getVehicleType());
                params.put("licensePlateNo", boschTripDetails.getLicensePlateNo());

                com.torbedex.utils.Log.d("ConnectionService", "Params ===" + params.toString());
                checkParams(params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }
        };
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        return sr;
    }


    /**
     * Records an autocalibration status change as a log entry and an event row holding the status
     * enum name and the movement values. No upload is started here.
     */
    @Override
    public void onAutocalibrationStatusChange(final AutocalibrationStatus autocalibrationStatus) {
        mMainThreadHandler.post(new Runnable() {
            @SuppressLint("LongLogTag")
            @Override
            public void run() {
                final LogEntry autocalibrationLogEntry = new LogEntry(LogEntryType.AUTO_CALIBRATION_STATUS_CHANGE,
                        LogEntryUtils.getAutocalibrationStatus(ConnectionService.this.getApplicationContext(), autocalibrationStatus), 0,
                        R.drawable.ic_event_calibration);
                CallAmbulance.getInstance().getLogEntryManager().addEntry(autocalibrationLogEntry);
                CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
                BoschEventLog divingEventLog = new BoschEventLog();
                divingEventLog.setLogEntryEventType("AUTO_CALIBRATION_STATUS_CHANGE");
                divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
                divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
                divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

                divingEventLog.setAutocalibrationStatus(autocalibrationStatus.name());

                Long duration, distance;
                Double speed, acceleration;
                // Same location and movement rules as onDisconnect.
                final Location location = LocationChangeManager.getInstance().getCurrentLocation();
                if (location != null) {
                    divingEventLog.setLatitude(String.valueOf(location.getLatitude()));
                    divingEventLog.setLongitude(String.valueOf(location.getLongitude()));

                    double pre_lat = 0, pre_lng = 0;
                    pre_lat = Double.parseDouble(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_LAT", "0"));
                    pre_lng = Double.parseDouble(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_LNG", "0"));

                    CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_LAT", String.valueOf(location.getLatitude())).apply();
                    CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_LNG", String.valueOf(location.getLongitude())).apply();

                    Log.e("AUTO_CALIBRATION_STATUS_CHANGE 111 - ", "" + pre_lat);
                    Log.e("AUTO_CALIBRATION_STATUS_CHANGE 222 - ", "" + pre_lng);
                    Log.e("AUTO_CALIBRATION_STATUS_CHANGE 333 - ", "" + location.getLatitude());
                    Log.e("AUTO_CALIBRATION_STATUS_CHANGE 444 - ", "" + location.getLongitude());
                    if (pre_lat != 0 && pre_lng != 0 && pre_lat != location.getLatitude() && pre_lng != location.getLongitude()) {

                        distance = distance_on_geoid(pre_lat, pre_lng, location.getLatitude(), location.getLongitude());
                        Log.e("distance - ", "" + distance);
                        divingEventLog.setDistance(distance);

                        duration = duration_on_geoid(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_LAST_LOCATION_TIME", ""), ConnectionService.sdf_server.format(Calendar.getInstance().getTime()));
                        Log.e("duration - ", "" + duration);
                        divingEventLog.setDuration(duration);

                        speed = speed_on_geoid(distance, duration);
                        Log.e("speed - ", "" + speed);
                        divingEventLog.setSpeed(speed);

                        acceleration = 0.0;
                        divingEventLog.setAcceleration(acceleration);
                    } else {
                        divingEventLog.setDuration((long) 0);
                        divingEventLog.setDistance((long) 0);
                        divingEventLog.setSpeed(0.0);
                        divingEventLog.setAcceleration(0.0);
                    }

                } else {
                    divingEventLog.setDuration((long) 0);
                    divingEventLog.setDistance((long) 0);
                    divingEventLog.setSpeed(0.0);
                    divingEventLog.setAcceleration(0.0);
                }
                databaseHandler.insertBoschLogEntries(divingEventLog);
                Log.e("onAutocalibrationStatusChange", LogEntryUtils.getAutocalibrationStatus(ConnectionService.this.getApplicationContext(), autocalibrationStatus));
                BaseLogAnalyticsEvents.createCustomEvent(ConnectionService.this, "BOSCH_AUTO_CALIBRATION_STATUS_CHANGE");
                sendMessageToActivity(getApplicationContext());
            }
        });
    }

    /**
     * Adds an offline-event log entry with text, background colour and indicator taken from the
     * message, then notifies open screens. It also logs an analytics event named after the event
     * type.
     */
    @Override
    public void onOfflineEventMessage(final OfflineEventMessage offlineEventMessage) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                final LogEntry offlineEventLogEntry = new LogEntry(LogEntryType.OFFLINE_EVENT,
                        LogEntryUtils.getOfflineEventExtraInfo(ConnectionService.this, offlineEventMessage),
                        LogEntryUtils.getOfflineEventBackGroundColor(offlineEventMessage),
                        LogEntryUtils.getDrivingEventIndicatorDrawableId(offlineEventMessage.getEventType()));
                CallAmbulance.getInstance().getLogEntryManager().addEntry(offlineEventLogEntry);

                CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
                BoschEventLog divingEventLog = new BoschEventLog();
                divingEventLog.setLogEntryEventType("OFFLINE_EVENT");
                divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
                divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
                divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

                // The type is stored by its numeric value, while the analytics name below uses the
                // type's string form.
                divingEventLog.setOfflineEventTypeValue(offlineEventMessage.getEventType().getValue());
                divingEventLog.setOfflineEventHeaviness(offlineEventMessage.getEventHeaviness());
                divingEventLog.setExtraInfo(LogEntryUtils.getOfflineEventExtraInfo(ConnectionService.this, offlineEventMessage));
                String json = CommonUtils.convertToJsonString(offlineEventMessage);
                sendMessageToActivity(getApplicationContext());
                Log.e("onOfflineEventMessage", LogEntryUtils.getOfflineEventExtraInfo(ConnectionService.this.getApplicationContext(), offlineEventMessage));
                BaseLogAnalyticsEvents.createCustomEvent(ConnectionService.this, "BOSCH_DRIVING_OFFLINE_EVENT_" + offlineEventMessage.getEventType());

            }
        });
    }

    /**
     * Discovery and removal are forwarded as global broadcasts that carry only the MAC address.
     */
    @Override
    public void onDeviceDiscovered(Device device) {
        BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_DEVICE_DISCOVERED");
        Log.e("ConnectionService", "Device discovered: " + device.getDeviceName());

        sendBroadcastDiscoveredDevice(device);
    }

    @Override
    public void onDeviceRemoved(Device device) {
        BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_DEVICE_REMOVED");
        Log.e("ConnectionService", "Device removed: " + device.getDeviceName());

        sendBroadcastDeviceRemoved(device);
    }

    /**
     * The SDK connected on its own after onDeviceShouldBeAutomaticallyConnected returned true.
     * handleCreatedConnection is called with true, so a notice appears when the app is in the
     * background.
     */
    @Override
    public void onDeviceAutomaticallyConnected(Connection connection) {
        Log.e("ConnectionService", "Device automatically connected: " + connection.getDevice().getDeviceName() + ": " + connection.getDevice().getMacAddress());
        Log.e("ConnectionService", "onDeviceAutomaticallyConnected connection State " + connection.getState());
        boolean connectionExists = DeviceManager.getInstance().getCurrentConnection() != null;
        Log.e("ConnectionService", "onDeviceAutomaticallyConnected - DeviceManger id: " + DeviceManager.getInstance());
        Log.e("ConnectionService", "DeviceManager connection exists: " + connectionExists);
        BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_AUTOMATICALLY_CONNECTED");
        Log.e("ConnectionService", connection.getVersionInformation().toString());
        handleCreatedConnection(connection, true);
        sendMessageToActivity(getApplicationContext());

    }

    /**
     * Raises the failure count for this MAC and stamps the failure time, which together gate the
     * next automatic attempt. The toast names the wait for the new count: a first failure gives
     * count 1 and 3 seconds, a third gives 11. A BEACON_VALUES_ERROR shows a different message
     * without a wait.
     */
    @Override
    public void onAutomaticDeviceConnectionFailed(Device device, ConnectionError connectionError) {
        // A missing entry means this is the first failure since the service started or since the
        // device last connected.
        Integer numberOfTries = mMacAddressesNumberOfReconnectionTries.get(device.getMacAddress());
        if (numberOfTries == null) {
            numberOfTries = 1;
        } else {
            numberOfTries++;
        }
        mMacAddressesNumberOfReconnectionTries.put(device.getMacAddress(), numberOfTries);


        Log.e("ConnectionService", "Device automatically failed to connected: " + device.getDeviceName() + ": " + device.getMacAddress());
        addFailedAutomaticConnMacAddress(device.getMacAddress());

        if (connectionError.getConnectionErrorType() != ConnectionErrorType.BEACON_VALUES_ERROR) {
            int numberOfSecondsForNextRetry = numberOfSecondsForRetryCount(mMacAddressesNumberOfReconnectionTries.get(device.getMacAddress()));
            String toastText = getString(R.string.text_automatic_connection_failed_retry) + " " + numberOfSecondsForNextRetry + getString(R.string.text_seconds);
            Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();
        } else {
            String toastText = getString(R.string.text_automatic_connection_failed_retry_contains_different_beacon);
            Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();

        }
        BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_AUTOMATICALLY_CONNECTION_FAILED");
        sendBroadCastHideDialog();
    }

    /**
     * Maps the failure count to the retry wait in seconds. Null gives 1, 1 gives 3, 2 gives 7 and
     * 3 gives 11. Any other value, 0 and negatives included, gives 17.
     */
    private int numberOfSecondsForRetryCount(Integer retryCount) {
        int delay = 0;
        if (retryCount == null) {
            delay = 1;
        } else {
            switch (retryCount) {
                case 1: {
                    delay = 3;
                    break;
                }
                case 2: {
                    delay = 7;
                    break;
                }
                case 3: {
                    delay = 11;
                    break;
                }
                default: {
                    delay = 17;
                    break;
                }
            }
        }
        return delay;
    }

    /**
     * Gate the SDK asks before an automatic connection. It refuses when IS_BOSCH_RUNNING is false,
     * when the device is not marked for automatic connection, while the backoff window from the
     * last failure is open, and while the DeviceManager is already connecting. For example, after
     * 2 failures the wait is 7 s. A request 5 s after the last failure returns false, and one 8 s
     * after returns true.
     */
    @Override
    public boolean onDeviceShouldBeAutomaticallyConnected(final Device device) {
        SharedPreferences sharedPreferences = CommonUtils.getSP(this);
        if (!sharedPreferences.getBoolean("IS_BOSCH_RUNNING", false))
            return false;

        if (!SharedPreferencesUtils.getShouldAutomaticallyConnectToDevice(device)) {
            return false;
        }
        // A MAC with no recorded failure skips the backoff check.
        if (mMacAddressesThatFailedAutomaticConnection.containsKey(device.getMacAddress())) {
            Date date = mMacAddressesThatFailedAutomaticConnection.get(device.getMacAddress());
            long lastFailedTime = date.getTime();
            int numberOfSecondsForNextRetry = numberOfSecondsForRetryCount(mMacAddressesNumberOfReconnectionTries.get(device.getMacAddress()));
            Date currentTime = new java.util.Date();
            long timeElapsedToLast = currentTime.getTime() - lastFailedTime;

            Log.e("automatic ---", "" + device.getDeviceName());
            if (timeElapsedToLast < (numberOfSecondsForNextRetry * 1000)) {
                return false;
            }
        }

        // Refuses while any attempt is in progress. The connecting dialog is shown only when an
        // automatic attempt is about to start.
        boolean shouldConnectToDevice = !DeviceManager.getInstance().isConnecting();
        if (shouldConnectToDevice) {
            sendBroadcastShowDialog(null, getString(R.string.connecting));
        }

        return shouldConnectToDevice;
    }

    /**
     * Needs a current connection. The result comes back to onActionResult as
     * OFFLINE_EVENT_STORAGE_CHANGE because this service is the listener.
     */
    public void toggleOfflineEvents(boolean enable) throws RuntimeException {

        SdkContext.getInstance().getDeviceManager().getCurrentConnection().setOfflineEventStorageEnabled(enable, this);
    }

    /**
     * Reports the results of offline-storage and beacon-value changes. Only a successful
     * offline-storage change is stored, with the new state read from the current connection. Error
     * results show a toast. The dialog is hidden after every result, whatever the action.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onActionResult(Action action, ActionResult actionResult) {
        if (action == Action.OFFLINE_EVENT_STORAGE_CHANGE) {
            switch (actionResult) {
                case SUCCESS: {
                    String enabled = "enabled";
                    if (!SdkContext.getInstance().getDeviceManager().getCurrentConnection().isOfflineEventStorageEnabled()) {
                        enabled = "disabled";
                    }
                    Log.e("TAG", "Offline event storage: " + enabled);

                    final LogEntry offlineEventLogEntry = new LogEntry(LogEntryType.OFFLINE_EVENT_CHANGE,
                            "Offline events: " + enabled, 0,
                            R.drawable.ic_event_offline_events);
                    CallAmbulance.getInstance().getLogEntryManager().addEntry(offlineEventLogEntry);
                    CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
                    BoschEventLog divingEventLog = new BoschEventLog();
                    divingEventLog.setLogEntryEventType("OFFLINE_EVENT_CHANGE");
                    divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
                    divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
                    divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

                    // Stores the text "enabled" or "disabled", the state read back from the
                    // connection rather than the value requested.
                    divingEventLog.setOfflineEventChangeStatus(enabled);
                    databaseHandler.insertBoschLogEntries(divingEventLog);
                    sendMessageToActivity(getApplicationContext());
                    BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_OFFLINE_EVENT_CHANGE");
                    break;
                }
                case UNKNOWN_ERROR: {
                    String errorText = getString(R.string.text_unknown_error_changing_offline_fun);
                    Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
                    break;
                }
                case INVALID_MODE: {
                    String errorText = getString(R.string.text_changing_offline_fun_not_supporetd);
                    Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
                    break;
                }
                case TIMEOUT: {
                    String errorText = getString(R.string.text_changing_offline_event_too_long_canceling_action);
                    Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
                    sendBroadCastHideDialog();

                    break;
                }
            }
        } else if (action == Action.BEACON_VALUES_CHANGE) {
            switch (actionResult) {
                case UNKNOWN_ERROR: {
                    String errorText = getString(R.string.text_unknown_error_changing_beacon_fun);
                    Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
                    break;
                }
                case INVALID_MODE: {
                    String errorText = getString(R.string.text_changing_beacon_fun_not_supporetd);
                    Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
                    break;
                }
                case TIMEOUT: {
                    String errorText = getString(R.string.text_changing_beacon_values_too_long_canceling_action);
                    Toast.makeText(getApplicationContext(), errorText, Toast.LENGTH_LONG).show();
                    sendBroadCastHideDialog();
                    break;
                }
            }
        }
        // Runs for every action and result, including cases with no branch above, so no dialog
        // stays open after an action reports back.
        sendBroadCastHideDialog();
    }

    /**
     * Stores an OFFLINE_EVENT_CORRUPTED row with fixed text. The received bytes are not kept.
     */
    @Override
    public void onReceivedCorrupterOfflineEventMessage(byte[] bytes) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            @SuppressLint("LongLogTag")
            public void run() {
                final LogEntry corruptedOfflineEventLogEntry = new LogEntry(LogEntryType.OFFLINE_EVENT_CORRUPTED,
                        "Received a corrupted offline event", 0,
                        R.drawable.ic_corrupted_offline_event);

                final String corrupterOfflineEventStr = "Received a corrupted offline event";
                CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
                BoschEventLog divingEventLog = new BoschEventLog();
                divingEventLog.setLogEntryEventType("OFFLINE_EVENT_CORRUPTED");
                divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
                divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
                divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

                divingEventLog.setExtraInfo(corrupterOfflineEventStr);
                databaseHandler.insertBoschLogEntries(divingEventLog);
                sendMessageToActivity(getApplicationContext());
            }
        });
    }

    /**
     * Stores an INCONSISTENT_STATE row with fixed text and logs an analytics event. The service
     * itself keeps running.
     */
    @Override
    public void onReachedInconsistentState(final InconsistentState inconsistentState) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            @SuppressLint("LongLogTag")
            public void run() {
                final LogEntry inconsistentStateLogEntry = new LogEntry(LogEntryType.INCONSISTENT_STATE,
                        "SDK reached an unrecoverable error", 0,
                        R.drawable.ic_event_error);
                final String inconsistentStateErrorStr = "SDK reached an unrecoverable error";
                BaseLogAnalyticsEvents.createCustomEvent(ConnectionService.this, "BOSCH_INCONSISTENT_STATE");

                CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
                BoschEventLog divingEventLog = new BoschEventLog();
                divingEventLog.setLogEntryEventType("INCONSISTENT_STATE");
                divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
                divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
                divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

                divingEventLog.setExtraInfo(inconsistentStateErrorStr);
                databaseHandler.insertBoschLogEntries(divingEventLog);
                sendMessageToActivity(getApplicationContext());
            }
        });
    }

    /**
     * Builds a readable list from up to four known error flags and stores it as a HARDWARE_ERROR
     * row. Each flag adds a name followed by *, each * becomes " & ", and the trailing separator
     * is cut. Acceleration and G-sensor give "Acceleration*G-sensor*", then "Acceleration &
     * G-sensor". Flags other than these four give empty text. The guard reads the connection's
     * current set, while the names come from the set passed in.
     */
    @Override
    public void onIndicatedHardwareErrorsChanged(Connection connection, EnumSet<IndicatedHardwareError> indicatedHardwareErrors) {
        if (!connection.getIndicatedHardwareErrors().isEmpty()
                && !connection.getIndicatedHardwareErrors().contains(IndicatedHardwareError.NONE)) {
            EnumSet<IndicatedHardwareError> errors = indicatedHardwareErrors;

            StringBuilder sb = new StringBuilder();
            if (errors.contains(IndicatedHardwareError.ERROR_IN_ACCELERATION_MODULE)) {
                sb.append("Acceleration*");
            }
            if (errors.contains(IndicatedHardwareError.ERROR_IN_BLUETOOTH)) {
                sb.append("Bluetooth*");
            }
            if (errors.contains(IndicatedHardwareError.ERROR_IN_EEPROM)) {
                sb.append("EeProm*");
            }
            if (errors.contains(IndicatedHardwareError.ERROR_IN_G_SENSOR)) {
                sb.append("G-sensor*");
            }
            // With one flag the text ends in a single separator, so "Bluetooth*" becomes
            // "Bluetooth & " and the cut leaves "Bluetooth".
            String description = sb.toString().replace("*", " & ");
            if (description.endsWith(" & ")) {
                description = description.substring(0, description.length() - 3);
            }
            final String errorsSanitized = description;

            // The text is built on the calling thread, and the log entry and row are stored on the
            // main looper.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    final LogEntry hardwareErrorLogEntry = new LogEntry(LogEntryType.HARDWARE_ERROR,
                            "TEP indicated hardware error: " + errorsSanitized, 0,
                            R.drawable.ic_event_error);
                    CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
                    BoschEventLog divingEventLog = new BoschEventLog();
                    divingEventLog.setLogEntryEventType("HARDWARE_ERROR");
                    divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
                    divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
                    divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

                    divingEventLog.setHardwareErrorType(errorsSanitized);
                    divingEventLog.setExtraInfo(errorsSanitized);
                    databaseHandler.insertBoschLogEntries(divingEventLog);
                    sendMessageToActivity(getApplicationContext());
                    BaseLogAnalyticsEvents.createCustomEvent(ConnectionService.this, "BOSCH_HARDWARE_ERROR");

                }
            });
        }
    }

    ////////////////////////////////////////////////////
    // Service Handling methods
    ////////////////////////////////////////////////////

    private void setAsForegroundService() {
        // Cancels notice 9876, the connected or Bluetooth-off notice, when a new instance starts.
        // The channel must exist before startForeground posts notification 1337 on API 26 and
        // later.
        NotificationManager notifMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifMgr != null) {
            notifMgr.cancel(9876);
        }

        createNotificationChannel("com.bosch.ConnectionService1");

        startForeground(1337, getDefaultServiceNotification());
    }

    /**
     * Builds the ongoing notification that opens the device list. The two branches differ only in
     * the small icon, chosen by whether the device runs Lollipop or later.
     */
    private Notification getDefaultServiceNotification() {
        Intent notificationIntent = new Intent(ConnectionService.this,
                DeviceListActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(ConnectionService.this,
                0, notificationIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "com.bosch.ConnectionService1")
                    .setSmallIcon(R.drawable.g1_notif_icon)
                    .setContentTitle("G1 Rakshak Running")
                    .setContentIntent(pendingIntent);

            return builder.build();
        } else {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "com.bosch.ConnectionService1")
                    .setSmallIcon(R.drawable.icon_notification)
                    .setContentTitle("G1 Rakshak Running")
                    .setContentIntent(pendingIntent);
            return builder.build();
        }
    }

    /**
     * Cancels and then posts id 9876, so this notice and the Bluetooth-off notice replace each
     * other instead of stacking.
     */
    private void setConnectedToDeviceNotification(final String deviceName) {
        final Intent notificationIntent = new Intent(ConnectionService.this,
                G1DashBoardActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PendingIntent pendingIntent = PendingIntent.getActivity(ConnectionService.this,
                0, notificationIntent, 0);


        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "com.bosch.ConnectionService1")
                .setSmallIcon(R.drawable.g1_notif_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Device " + deviceName + " " + getString(R.string.notification_connected_to))
                .setContentIntent(pendingIntent);

        final Notification notification = builder.build();

        final NotificationManager notifMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifMgr != null) {
            notifMgr.cancel(9876);
            notifMgr.notify(9876, notification);
        }
    }

    /**
     * Bluetooth-off notice, posted by the receiver just before it stops the service. Tapping it
     * opens the dashboard.
     */
    private void turnOffNotification() {
        final Intent notificationIntent = new Intent(ConnectionService.this,
                G1DashBoardActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PendingIntent pendingIntent = PendingIntent.getActivity(ConnectionService.this,
                0, notificationIntent, 0);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "com.bosch.ConnectionService1")
                .setSmallIcon(R.drawable.g1_notif_icon)
                .setContentTitle("Bluetooth is turned off")
                .setContentText("Please turn on Bluetooth to enable Driving Service")
                .setContentIntent(pendingIntent);

        final Notification notification = builder.build();

        final NotificationManager notifMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifMgr != null) {
            notifMgr.cancel(9876);
            notifMgr.notify(9876, notification);
        }
    }

    /**
     * The platform allows a channel with an existing id to be created again, so this runs on every
     * onCreate without adding channels.
     */
    private void createNotificationChannel(String id) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "ConnectionServiceChannel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }

    }


    ////////////////////////////////
    // Getters and setters
    ////////////////////////////////

    public void addFailedAutomaticConnMacAddress(String mac) {
        // Records the current time for the MAC, and a later failure overwrites it.
        mMacAddressesThatFailedAutomaticConnection.put(mac, new Date());
    }

    public void removeFailedAutomaticConnMacAddress(String mac) {
        // Clears both backoff entries for the MAC, so its next failure starts the count at 1.
        mMacAddressesThatFailedAutomaticConnection.remove(mac);
        mMacAddressesNumberOfReconnectionTries.remove(mac);
    }

    ////////////////////////////////////////////////////
    // Sending broadcasts
    ////////////////////////////////////////////////////

    private void sendBroadcastDiscoveredDevice(Device device) {
        // Sent as a global broadcast through the application context, unlike the local
        // DeviceDataUpdates broadcast.
        Intent intent = new Intent("IntentFilterForDeviceDiscovered");
        intent.putExtra("EXTRA_BROADCAST_DISCOVERED_DEVICE", device.getMacAddress());
        Log.e("ConnectionService", "Sending broadcast device discovered: " + device.getDeviceName());
        getApplicationContext().sendBroadcast(intent);
    }

    private void sendBroadcastDeviceRemoved(Device device) {
        Intent intent = new Intent("IntentFilterForDeviceRemoved");
        intent.putExtra("EXTRA_BROADCAST_REMOVED_DEVICE", device.getMacAddress());
        Log.e("ConnectionService", "Sending broadcast device removed: " + device.getDeviceName());
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Either extra can be null. The firmware handlers pass only a title or only a message.
     */
    private void sendBroadcastShowDialog(String title, String message) {
        Intent intent = new Intent("IntentFilterForDialogsInBaseActivity");
        intent.putExtra("EXTRA_BROADCAST_DIALOG_TITLE", title);
        intent.putExtra("EXTRA_BROADCAST_DIALOG_MESSAGE", message);
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * The receiver hides every dialog, not just the connecting one, so it is used after errors and
     * after firmware steps as well.
     */
    private void sendBroadCastHideDialog() {
        Intent intent = new Intent("IntentFilterForDialogsInBaseActivityToHideAllDialogs");
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Sent from the service context during onDestroy, after sInstance is cleared.
     */
    private void sendBroadCastDeviceDisconnected() {
        Intent intent = new Intent("IntentFilterConnectionDisconnect");
        sendBroadcast(intent);
    }


    //////////////////////////////////////////////
    // Registering and handling broadcasts methods
    //////////////////////////////////////////////

    private void registerBluetoothStateChangeReceiver(Context context) {
        // Screen on and off are delivered only to receivers registered at runtime, which is why
        // they are registered here and not in the manifest.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.getApplicationContext().registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * On Bluetooth off it shows the notice and stops the service, and onDestroy then unregisters
     * this receiver. On screen on or off it cancels the alarm set by raiseEmergencyAfter180Secs. A
     * PendingIntent for the same receiver class and request code 0 matches the scheduled one
     * whatever its flags, so any pending delayed emergency is dropped.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.e("Bluetooth Action", action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the fallback when the extra is missing. Only STATE_OFF acts, so the
                // turning-off and turning-on states are ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Log.e("ConnectionService", "Bluetooth state change off");
                    turnOffNotification();
                    stopSelf();
                }
            }
            if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_OFF)) {
                Intent intentAlarm = new Intent(getApplicationContext(), ProcessTimerReceiver.class);
                PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intentAlarm, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(alarmIntent);
            }
        }
    };


    //////////////////////////////////////////////
    // Firmware update methods
    //////////////////////////////////////////////

    @Override
    public void onFailedToInstallUpdateOnPartition(FirmwareUpdate firmwareUpdate, FirmwarePartition firmwarePartition, PublishResponseReturnCode publishResponseReturnCode) {
        // A null partition means the callback came during connection clean-up, and the code only
        // hides the dialog and asks the user to retry. Otherwise it stores a FIRMWARE_UPDATE row
        // with the return code name. It then replaces the progress dialog with an error dialog
        // titled with the partition value.
        if (firmwarePartition == null) {
            Log.e("ConnectionService", "Called Firmwareupdate during connection clean-up");
            sendBroadCastHideDialog();
            String toastText = getString(R.string.text_cant_start_update_try_again);
            Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG).show();

            return;
        }

        Log.e("ConnectionService", "onFailedToInstallUpdateOnPartition: partition: " + firmwarePartition.getValue() + ", error: " + publishResponseReturnCode.getReturnCodeAsInt());
        String logEntryText = getString(R.string.failed_firmware_installation) + " " + firmwarePartition.getValue() + " " + getString(R.string.firmware_error) + " " + publishResponseReturnCode.name();

        final LogEntry logEntry = new LogEntry(LogEntryType.FIRMWARE_UPDATE, logEntryText, 0, R.drawable.ic_event_firmware);
        BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_FIRMWARE_UPDATE");
        CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
        BoschEventLog divingEventLog = new BoschEventLog();
        divingEventLog.setLogEntryEventType("FIRMWARE_UPDATE");
        divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
        divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
        divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

        divingEventLog.setExtraInfo(logEntryText);
        divingEventLog.setFirmUpdateStatus(publishResponseReturnCode.name());
        databaseHandler.insertBoschLogEntries(divingEventLog);
        sendMessageToActivity(getApplicationContext());


        // The installing dialog is hidden first so the error dialog shown next is the only one
        // open.
        sendBroadCastHideDialog();
        String title = getString(R.string.firmware_installation_error_title) + " " + firmwarePartition.getValue();
        String errorText = getString(R.string.firmware_installation_error_message) + " " + publishResponseReturnCode.name();
        sendBroadcastShowDialog(title, errorText);
    }

    /**
     * Stores a FIRMWARE_UPDATE row for the partition just installed and notifies open screens.
     * Unlike the progress and start handlers, it leaves the UI log as it is.
     */
    @Override
    public void onInstalledUpdateOnPartition(FirmwareUpdate firmwareUpdate, FirmwarePartition firmwarePartition) {
        Log.e("ConnectionService", "onInstalledUpdateOnPartition: partition: " + firmwarePartition.getValue());
        String logEntryText = getString(R.string.firmware_partition_success) + " " + firmwarePartition.getValue();

        final LogEntry logEntry = new LogEntry(LogEntryType.FIRMWARE_UPDATE, logEntryText, 0, R.drawable.ic_event_firmware);
        BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_FIRMWARE_UPDATE");
        CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
        BoschEventLog divingEventLog = new BoschEventLog();
        divingEventLog.setLogEntryEventType("FIRMWARE_UPDATE");
        divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
        divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
        divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

        divingEventLog.setExtraInfo(logEntryText);
        divingEventLog.setFirmUpdateStatus("Installed Update On Partition");
        databaseHandler.insertBoschLogEntries(divingEventLog);
        sendMessageToActivity(getApplicationContext());

    }

    /**
     * v is read as a fraction and truncated to a whole percent, so 0.4567 gives 45. The dialog is
     * refreshed on every call, but a log entry and row are written only when the percent changes.
     * Because the field starts at 0, a first report below 1% writes nothing.
     */
    @Override
    public void onUpdateProgress(FirmwareUpdate firmwareUpdate, double v, FirmwarePartition firmwarePartition) {
        int percentInteger = (int) (v * 100);

        sendBroadcastShowDialog(null, "Installing firmware update");
        if (mLastFirmwareUpdatePercentage == percentInteger) {
            //don't write a new log entry if already written
            return;
        }

        mLastFirmwareUpdatePercentage = percentInteger;

        Log.e("ConnectionService", "onUpdateProgress: partition: " + firmwarePartition.getValue() + ", progress: " + v);
        String logEntryText = getString(R.string.firmware_update_log_entry_info) + " " + mLastFirmwareUpdatePercentage + "% ";
        LogEntry logEntry = new LogEntry(LogEntryType.FIRMWARE_UPDATE, logEntryText, 0, R.drawable.ic_event_firmware);
        // The UI log is cleared so it shows only the latest progress entry.
        CallAmbulance.getInstance().getLogEntryManager().clearEntries();
        CallAmbulance.getInstance().getLogEntryManager().addEntry(logEntry);
        BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_FIRMWARE_UPDATE");
        CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
        BoschEventLog divingEventLog = new BoschEventLog();
        divingEventLog.setLogEntryEventType("FIRMWARE_UPDATE");
        divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
        divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
        divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

        divingEventLog.setExtraInfo(logEntryText);
        divingEventLog.setFirmUpdateStatus(String.valueOf(v));
        databaseHandler.insertBoschLogEntries(divingEventLog);
        sendMessageToActivity(getApplicationContext());


    }

    /**
     * Start of a partition install. The UI log is cleared down to this single entry, a row is
     * stored and the installing dialog is shown.
     */
    @Override
    public void onWillStartInstallationOnPartition(FirmwareUpdate firmwareUpdate, FirmwarePartition firmwarePartition) {
        Log.e("ConnectionService", "onWillStartInstallationOnPartition: partition: " + firmwarePartition.getValue());
        String logEntryText = getString(R.string.firmware_update_partition_start) + " " + firmwarePartition.getValue();
        LogEntry logEntry = new LogEntry(LogEntryType.FIRMWARE_UPDATE, logEntryText, 0, R.drawable.ic_event_firmware);
        CallAmbulance.getInstance().getLogEntryManager().clearEntries();
        CallAmbulance.getInstance().getLogEntryManager().addEntry(logEntry);
        BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_FIRMWARE_UPDATE");
        CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
        BoschEventLog divingEventLog = new BoschEventLog();
        divingEventLog.setLogEntryEventType("FIRMWARE_UPDATE");
        divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
        divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
        divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

        divingEventLog.setExtraInfo(logEntryText);
        divingEventLog.setFirmUpdateStatus("Will Start Installation On Partition");
        databaseHandler.insertBoschLogEntries(divingEventLog);
        sendBroadcastShowDialog(null, "Installing firmware update");
        sendMessageToActivity(getApplicationContext());
    }

    /**
     * Ends the update. The progress dialog is hidden, then a dialog is shown whose title is the
     * success text and whose message is empty.
     */
    @Override
    public void onSuccessfullyFinishedUpdate(FirmwareUpdate firmwareUpdate) {
        Log.e("ConnectionService", "onSuccessfullyFinishedUpdate");
        String logEntryText = getString(R.string.firmware_update_log_entry_success);
        LogEntry logEntry = new LogEntry(LogEntryType.FIRMWARE_UPDATE, logEntryText, 0, R.drawable.ic_event_firmware);
        CallAmbulance.getInstance().getLogEntryManager().clearEntries();
        CallAmbulance.getInstance().getLogEntryManager().addEntry(logEntry);
        BaseLogAnalyticsEvents.createCustomEvent(this, "BOSCH_FIRMWARE_UPDATE");
        CommonUtils.getSP(ConnectionService.this).edit().putString("DEVICE_DATA_RECIVED_TIME", ConnectionService.sdf.format(Calendar.getInstance().getTime())).apply();
        BoschEventLog divingEventLog = new BoschEventLog();
        divingEventLog.setLogEntryEventType("FIRMWARE_UPDATE");
        divingEventLog.setVehicleType(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL", "CAR"));
        divingEventLog.setLicensePlateNo(CommonUtils.getSP(ConnectionService.this).getString("SELECTED_VEHICAL_NO", ""));
        divingEventLog.setTripId(CommonUtils.getSP(ConnectionService.this).getString("BOSCH_TRIP_ID", ""));

        divingEventLog.setExtraInfo(logEntryText);
        divingEventLog.setFirmUpdateStatus("Successfully Finished");
        databaseHandler.insertBoschLogEntries(divingEventLog);
        sendBroadCastHideDialog();
        String message = getString(R.string.firmware_update_success);
        sendBroadcastShowDialog(message, null);
        sendMessageToActivity(getApplicationContext());
    }

    /**
     * Great-circle distance in whole metres on a sphere of radius r. Each point becomes a 3-D
     * vector, and their dot product divided by r² is the cosine of the angle between them. r times
     * that angle is the arc length. For example, (0, 0) to (0, 1) gives about 0.0174533 rad and
     * 111318 after truncation. If rounding pushes the cosine just past 1, acos returns NaN and the
     * long cast yields 0.
     */
    private static long distance_on_geoid(double lat1, double lon1, double lat2, double lon2) {
        // Convert degrees to radians
        lat1 = lat1 * 3.141592 / 180.0;
        lon1 = lon1 * 3.141592 / 180.0;

        lat2 = lat2 * 3.141592 / 180.0;
        lon2 = lon2 * 3.141592 / 180.0;

        // radius of earth in metres
        double r = 6378100;

        // P
        double rho1 = r * Math.cos(lat1);
        double z1 = r * Math.sin(lat1);
        double x1 = rho1 * Math.cos(lon1);
        double y1 = rho1 * Math.sin(lon1);

        // Q
        double rho2 = r * Math.cos(lat2);
        double z2 = r * Math.sin(lat2);
        double x2 = rho2 * Math.cos(lon2);
        double y2 = rho2 * Math.sin(lon2);

        // Dot product
        double dot = (x1 * x2 + y1 * y2 + z1 * z2);
        // Both vectors have length r, so dividing by r squared leaves the cosine of the central
        // angle.
        double cos_theta = dot / (r * r);

        double theta = Math.acos(cos_theta);

        // Distance in Metres
        return (long) (r * theta);
    }

    /**
     * Divides metres by seconds as passed by the handlers, giving metres per second: 111318 m over
     * 90 s is about 1236.9. Zero distance over zero duration is NaN, which becomes 0.0.
     */
    private static double speed_on_geoid(double distance, double duration) {
        double speed = (distance / duration);
        if (Double.isNaN(speed)) {
            return 0.0;
        }

        return speed;
    }

    /**
     * Returns the truncated seconds between two sdf_server strings: 10:00:00 to 10:01:30 on the
     * same day is 90000 ms, so 90. It first stores the current time as
     * BOSCH_TRIP_LAST_LOCATION_TIME, so the next event measures from now. Input that cannot be
     * parsed, such as the empty default, is caught and gives 0.
     */
    private long duration_on_geoid(String str_last_datetime, String str_cur_datetime) {

        CommonUtils.getSP(ConnectionService.this).edit().putString("BOSCH_TRIP_LAST_LOCATION_TIME", ConnectionService.sdf_server.format(Calendar.getInstance().getTime())).apply();

        double duration = 0;
        try {
            //Dates to compare
            String CurrentDate = str_last_datetime;//start date
            String FinalDate = str_cur_datetime;//end date

            Date date1;
            Date date2;

            //Setting dates
            date1 = ConnectionService.sdf_server.parse(CurrentDate);
            date2 = ConnectionService.sdf_server.parse(FinalDate);

            //Comparing dates
            long difference = date2.getTime() - date1.getTime();
            // The millisecond gap is divided as a double and truncated on return, so 1999 ms gives
            // 1.
            duration = ((double) difference / 1000);

            Log.e("last_datetime 1", date1 + " - " + date1.getTime());
            Log.e("cur_datetime 2", date2 + " - " + date2.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (long) duration;
    }

    /**
     * Local broadcast inside the app process. The event handlers send it after each change so open
     * screens refresh.
     */
    private static void sendMessageToActivity(Context context) {
        Intent intent = new Intent("DeviceDataUpdates");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Only logs, so the service keeps running when the app's task is swiped away.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        com.torbedex.utils.Log.e("onTaskRemoved", "onTaskRemoved");
    }


    // iot integration

    private void loadEmergencyFlow() {
        // Immediate emergency. It posts a notice without a tap action and sets iotTriggered, then
        // prunes users not in emergency from the emergency table and opens EmergencyActivity in a
        // new task.
        Log.e("loadEmergency_Flow", "direct");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppUtil.notifyBoschCrashPieNotification(getApplicationContext(), getString(R.string.bosch_break_notif_msg), null, 0);
        } else {
            AppUtil.notifyBoschCrashNotification(getApplicationContext(), getString(R.string.bosch_break_notif_msg), null, 0);
        }

        CommonUtils.getSP(getApplicationContext()).edit().putBoolean("iotTriggered", true).apply();
        DatabaseHandler databaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        databaseHandler.deleteUsersNotInEmergencyFromEmergencyTbl();
        Intent intent = new Intent(getApplicationContext(), EmergencyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Delayed emergency. It posts a notice, sets iotTriggered and schedules ProcessTimerReceiver
     * 180000 ms (3 minutes) from now. Android M and later use the exact, idle-allowed alarm,
     * KitKat and later the exact alarm, and older versions the plain set.
     */
    private void raiseEmergencyAfter180Secs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppUtil.notifyBoschCrashAfter180SecPieNotification(getApplicationContext(), getString(R.string.bosch_break_notif_msg), null);
        } else {
            AppUtil.notifyBoschCrashAfter180SecNotification(getApplicationContext(), getString(R.string.bosch_break_notif_msg), null);
        }

        CommonUtils.getSP(getApplicationContext()).edit().putBoolean("iotTriggered", true).apply();

        AlarmManager am = (AlarmManager) (getSystemService(ALARM_SERVICE));
        Intent i = new Intent(getApplicationContext(), ProcessTimerReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // The same PendingIntent identity is used each time, so a new crash replaces a pending
        // alarm rather than adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 180000, pi);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 180000, pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 180000, pi);
            }
        }
    }

    /**
     * Chooses between a delayed and an immediate emergency by crash index. For CAR, BIKE, VAN and
     * TRUCK, an index above 5 and up to 40 schedules the 3-minute alarm, and any other index opens
     * the emergency flow at once. For example, 5 and 41 open it at once, while 6 and 40 delay it.
     * For any other vehicle value only iotTriggered is set.
     */
    @SuppressLint("LongLogTag")
    private void raiseEmergencyWhileCrash(CrashMessage message) {
        CommonUtils.getSP(getApplicationContext()).edit().putBoolean("iotTriggered", true).apply();

        Log.e("raiseEmergencyWhileCrash", CommonUtils.getSP(getApplicationContext()).getString("SELECTED_VEHICAL", "CAR"));

        // The preference default is "CAR", so an unset vehicle follows the CAR branch.
        if (CommonUtils.getSP(getApplicationContext()).getString("SELECTED_VEHICAL", "CAR").equals("CAR")) {
            if (message.getCrashIndex() > 5 && message.getCrashIndex() <= 40) {
                raiseEmergencyAfter180Secs();
            } else {
                loadEmergencyFlow();
            }
        } else if (CommonUtils.getSP(getApplicationContext()).getString("SELECTED_VEHICAL", "CAR").equals("BIKE")) {
            if (message.getCrashIndex() > 5 && message.getCrashIndex() <= 40) {
                raiseEmergencyAfter180Secs();
            } else {
                loadEmergencyFlow();
            }
        } else if (CommonUtils.getSP(getApplicationContext()).getString("SELECTED_VEHICAL", "CAR").equals("VAN")) {
            if (message.getCrashIndex() > 5 && message.getCrashIndex() <= 40) {
                raiseEmergencyAfter180Secs();
            } else {
                loadEmergencyFlow();
            }
        } else if (CommonUtils.getSP(getApplicationContext()).getString("SELECTED_VEHICAL", "CAR").equals("TRUCK")) {
            if (message.getCrashIndex() > 5 && message.getCrashIndex() <= 40) {
                raiseEmergencyAfter180Secs();
            } else {
                loadEmergencyFlow();
            }
        }
    }
}
