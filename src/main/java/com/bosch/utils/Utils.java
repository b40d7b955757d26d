package com.bosch.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bosch.activities.ConnectionSetupActivity;
import com.bosch.activities.MajorMinorValuesActivity;
import com.bosch.model.filter.Filter;
import com.bosch.model.logEntry.LogEntry;
import com.bosch.model.logEntry.LogEntryType;
import com.bosch.phyd.sdk.ConnectionConfiguration;
import com.bosch.phyd.sdk.SdkContext;
import com.torbedex.activity.WelcomeActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the device screens: permissions, Bluetooth and location state, starting the setup
 * screens, filters, firmware files and sharing the logs.
 */
public class Utils {

    /**
     * Scanning for the device needs location, and from Android 12 the Bluetooth scan and connect
     * permissions.
     */
    public static String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public static boolean arePermissionsGranted(Context context) {
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asked after a request was denied. False while the system would still show the request for
     * every missing permission, so asking again can work; true once a missing permission was
     * denied for good, so only the app's settings page can grant it (as the callers act on it).
     */
    public static boolean arePermissionRequestsAllowed(Activity activity) {
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBluetoothAvailable() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isBleEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Opens the app's page in the system settings, where denied permissions can be granted.
     */
    public static void startPermissionsSettingActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Back to the splash screen, which leads on to the dashboard where permissions, Bluetooth and
     * location are asked for.
     */
    public static void startSplashScreen(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startConnectionSetupActivity(Context context, String macAddress) {
        context.startActivity(ConnectionSetupActivity.newIntent(context, macAddress));
    }

    public static void startMajorMinorSetupActivity(Context context, String macAddress, ConnectionConfiguration configuration) {
        context.startActivity(MajorMinorValuesActivity.newIntent(context, macAddress, configuration));
    }

    /**
     * Opened for the current connection; the new values come back as the result.
     */
    public static void startMajorMinorSetupActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(MajorMinorValuesActivity.newIntent(activity, null, null), requestCode);
    }

    /**
     * One filter per log entry type, all selected, named as the log names the type.
     */
    public static ArrayList<Filter> getFilters(Context context) {
        ArrayList<Filter> filters = new ArrayList<>();
        for (LogEntryType type : LogEntryType.values()) {
            String name = LogEntryUtils.getLogEntryName(new LogEntry(type, null, 0, 0), context);
            filters.add(new Filter(type, name, true));
        }
        return filters;
    }

    /**
     * Reads a file from the app's assets.
     */
    public static byte[] getFileAsBytes(Context context, String fileName) throws IOException {
        InputStream inputStream = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toByteArray();
        } finally {
            inputStream.close();
        }
    }

    /**
     * Shares the event log as CSV text: date, time, type, info, latitude, longitude.
     */
    public static void shareCsvLog(Context context, List<LogEntry> logEntries) {
        StringBuilder csv = new StringBuilder("Date,Time,Type,Info,Latitude,Longitude\n");
        for (LogEntry logEntry : logEntries) {
            csv.append(logEntry.getFormattedDate()).append(',')
                    .append(logEntry.getFormattedTime()).append(',')
                    .append(LogEntryUtils.getLogEntryName(logEntry, context)).append(',')
                    .append('"').append(logEntry.getExtraInfo().replace("\"", "\"\"")).append('"').append(',')
                    .append(logEntry.getLatitude()).append(',')
                    .append(logEntry.getLongitude()).append('\n');
        }
        share(context, "text/csv", csv.toString());
    }

    /**
     * Shares the SDK's debug log as text.
     */
    public static void shareLog(Context context) {
        share(context, "text/plain", SdkContext.getInstance().getLog().getText());
    }

    public static void clearLog(Context context) {
        SdkContext.getInstance().getLog().clear();
    }

    private static void share(Context context, String type, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
