/*
 * Shows the user's button devices and starts setup of a new one. onCreate wires the views, loads a
 * what's-new text from Firebase Remote Config, and calls askPermissions if the permissions Utils
 * checks are missing, location services are off or Bluetooth is off. Each onResume queues a Volley
 * GET whose body Gson parses into PatientButtonMappingDetailsVOLocal; records are grouped by MAC
 * id into PatientButtonMappingDetailsVONew items for DevicesListAdapter, or the empty image is
 * shown. Tapping the configure row checks fine location permission, with the static
 * permissionIsDenied flag blocking repeat requests, then shows an instruction dialog whose
 * Continue opens BluetoothConnectivity.
 */
package com.sellerex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.utils.Utils;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class IOTDeviceConfigActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Clickable configure row; its tap runs the location permission check in onClick before the
     * setup dialog.
     */
    LinearLayout text_config;
    ImageView empty_image;
    /**
     * Created on the first request and reused afterwards, so repeated onResume calls show the same
     * dialog again rather than stacking new ones.
     */
    ProgressDialog progressDialog;
    /**
     * Filled with the Remote Config text once the fetch completes; an empty value leaves the
     * layout's own text.
     */
    TextView tv_whats_new;
    private LinearLayout ll_preparedness;
    // Remote Config keys
    private static final String DISCOVERABLE_DEVICES_CONTENT = "g1_home_iot_whats_new";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Only read in askPermissions, where a visible snackbar suppresses the runtime permission
     * request.
     */
    private Snackbar mSnackbar;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_device);
        BaseLogAnalyticsEvents.createPageEvent(this);
        ImageView backImage = (ImageView)findViewById(R.id.back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        empty_image = findViewById(R.id.empty_image);
        text_config = findViewById(R.id.text_config);
        text_config.setOnClickListener(this);
        tv_whats_new = findViewById(R.id.tv_whats_new);
        ll_preparedness = findViewById(R.id.ll_preparedness);


        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Default settings; setDefaults below loads bundled values so getString returns them until
        // fetched values are activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Runs after setDefaults, so a failed fetch still finds the bundled value.
        fetchRemoteInfoHelp();


        // Any one of the three failed conditions sends the user through askPermissions, which
        // decides which prompt to show.
        if (!Utils.arePermissionsGranted(this) || !Utils.isLocationEnabled(this) || !Utils.isBleEnabled()) {
            askPermissions();
        }
    }

    private void fetchRemoteInfoHelp(){
        Log.d("In", "fetchRemoteInfoHelp");
        // fetch(0) allows no cached age, so each onCreate asks the server; the listener is scoped
        // to this activity.
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(IOTDeviceConfigActivity.this, new OnCompleteListener<Void>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("fetch", "fetch:successful");
                    // After config data is successfully fetched, it must be activated before newly fetched
                    // values are returned.
                    mFirebaseRemoteConfig.activateFetched();
                }
                // Read whether or not the fetch succeeded, so on failure the last activated or
                // bundled default value is shown.
                String listCount = mFirebaseRemoteConfig.getString(DISCOVERABLE_DEVICES_CONTENT);
                Log.e(DISCOVERABLE_DEVICES_CONTENT, listCount);
                if (!TextUtils.isEmpty(listCount) && listCount.length() > 0) {
                    // Turns each literal backslash-n pair into a real newline, so a value written
                    // as Line1\nLine2 shows on two lines.
                    tv_whats_new.setText(listCount.replace("\\n", "\n"));
                }
            }
        });
    }
    /**
     * Builds but does not queue the GET for the user's button mappings; onResume adds it to the
     * queue. The progress dialog is shown first, so each response and error path below ends in
     * dismissProgressDialog.
     */
    private StringRequest getPatientButtonMappingDetails() {
        // First call creates the dialog through CommonUtils; later calls reuse it and show it
        // again only if it is hidden.
        if(progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(IOTDeviceConfigActivity.this);
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        String url = "https://api.medapp.example/rest/partnerDeviceButtonMapping/patientButtonMappingDetails";
        Log.d(IOTDeviceConfigActivity.class.getSimpleName()," url = "+url);
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(IOTDeviceConfigActivity.class.getSimpleName(), "patientButtonMappingDetails response = "+response);
                        // An empty body counts as no devices: list hidden, empty image shown.
                        if (response == null || response.length() == 0) {
                            mRecyclerView.setVisibility(View.GONE);
                            empty_image.setVisibility(View.VISIBLE);
                            dismissProgressDialog();
                            return;
                        }
                        Type listType = new TypeToken<PatientButtonMappingDetailsVOLocal>() {
                        }.getType();
                        PatientButtonMappingDetailsVOLocal patientButtonMappingDetailsVOLocal;
                        // A malformed body only dismisses the dialog; the list and empty image
                        // keep whatever state the previous load left.
                        try {
                            patientButtonMappingDetailsVOLocal = new Gson().fromJson(response, listType);
                        } catch (JsonParseException e) {
                            Log.d(IOTDeviceConfigActivity.class.getSimpleName(), "patientButtonMappingDetails parse error = " + e.getMessage());
                            dismissProgressDialog();
                            return;
                        }
                        // Code 0 is the only value treated as success; any other code shows the
                        // empty image.
                        if (patientButtonMappingDetailsVOLocal.getCode() == 0) {
                            ArrayList<PatientButtonMappingDetailsVONew> patientButtonMappingDetailsVONews =
                                    new ArrayList<>();
                            // Distinct MAC ids in first-seen order, compared without case,
                            // skipping records whose MAC id is null.
                            ArrayList<String> macIds = new ArrayList<>();
                            for (PatientButtonMappingDetailsVO patientButtonMappingDetailsVO : patientButtonMappingDetailsVOLocal.getPatientButtonMappingList()) {
                                if(patientButtonMappingDetailsVO.getDeviceMacId() != null && !containsIgnoreCase(macIds, patientButtonMappingDetailsVO.getDeviceMacId()))
                                {
                                    macIds.add(patientButtonMappingDetailsVO.getDeviceMacId());
                                }
                            }
                            Log.e("macids", ""+macIds.size());
                            // Builds one group per distinct id from every record matching it
                            // ignoring case; records AA, bb, aa give group AA with two records and
                            // group bb with one. The nested scan costs ids times records
                            // comparisons.
                            for(int i = 0; i < macIds.size(); i++) {
                                PatientButtonMappingDetailsVONew patientButtonMappingDetailsVONew = new PatientButtonMappingDetailsVONew();
                                patientButtonMappingDetailsVONew.setDeviceMacId(macIds.get(i));
                                ArrayList<PatientButtonMappingDetailsVO> patientButtonMappingDetailsVOS = new ArrayList<>();
                                for (PatientButtonMappingDetailsVO patientButtonMappingDetailsVO : patientButtonMappingDetailsVOLocal.getPatientButtonMappingList()) {
                                    if(macIds.get(i).equalsIgnoreCase(patientButtonMappingDetailsVO.getDeviceMacId())){
                                        Log.e(macIds.get(i)+" getPatientId", ""+patientButtonMappingDetailsVO.getPatientId());
                                        patientButtonMappingDetailsVOS.add(patientButtonMappingDetailsVO);
                                    }
                                }
                                patientButtonMappingDetailsVONew.setPatientButtonMappingDetailsVOS(patientButtonMappingDetailsVOS);
                                patientButtonMappingDetailsVONews.add(patientButtonMappingDetailsVONew);
                            }
                            // Logging only; the groups are not changed here.
                            for (PatientButtonMappingDetailsVONew patientButtonMappingDetailsVO : patientButtonMappingDetailsVONews) {
                                Log.e("getDeviceMacId "+patientButtonMappingDetailsVO.getDeviceMacId(), ""+patientButtonMappingDetailsVO.getPatientButtonMappingDetailsVOS().size());
                                for(int i=0; i<patientButtonMappingDetailsVO.getPatientButtonMappingDetailsVOS().size(); i++)
                                    Log.e("getPatientId ", ""+patientButtonMappingDetailsVO.getPatientButtonMappingDetailsVOS().get(i).getPatientId());
                            }
                            Log.e("patientButtonMappingDetailsVONews", ""+patientButtonMappingDetailsVONews.size());
                            // An empty record list, or one where every MAC id is null, yields no
                            // groups and so shows the empty image.
                            if (patientButtonMappingDetailsVONews.size() > 0) {
                                // A new adapter is set on each successful load, replacing the
                                // previous list.
                                DevicesListAdapter adapter = new DevicesListAdapter(IOTDeviceConfigActivity.this, patientButtonMappingDetailsVONews);
                                mRecyclerView.setAdapter(adapter);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                empty_image.setVisibility(View.GONE);
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                empty_image.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            empty_image.setVisibility(View.VISIBLE);
                        }
                        dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(IOTDeviceConfigActivity.class.getSimpleName(), "patientButtonMappingDetails ERROR MESSAGE="+error.getMessage());
                        dismissProgressDialog();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                // Passes Volley's base headers to AppUtil.addHeadersForApp and sends whatever map
                // it returns.
                return AppUtil.addHeadersForApp(IOTDeviceConfigActivity.this.getApplicationContext(), super.getHeaders());
            }
        };

        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonObjectRequest;
    }
    /**
     * Skips the dismiss when the activity is finishing, no dialog exists or it is already hidden,
     * so every response path can call it.
     */
    private void dismissProgressDialog() {
        if(!isFinishing() && progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Linear case-insensitive membership test that keeps MAC ids distinct; for values [AA:01] and
     * value aa:01 it returns true.
     */
    private static boolean containsIgnoreCase(ArrayList<String> values, String value) {
        for (String existing : values) {
            if (existing.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_config) {
            // Only fine location is checked here; the wider permission set from Utils is requested
            // by askPermissions in onCreate.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // After one denial no new request is made, so the tap does nothing until the
                // permission is granted elsewhere; the flag is static and shared by all instances.
                if(!permissionIsDenied) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            10);
                }
            } else {
                // Permission already held: go straight to the instruction dialog.
                navigateToBluetoothActivity();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("resultCode", String.valueOf(resultCode) );
        Log.e("requestCode", String.valueOf(requestCode) );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 10, used by onClick and askForPermissions, is handled; an empty grantResults,
        // as for an interrupted request, and code 12355 from requestRequiredPermissions are
        // ignored.
        if (requestCode == 10
                && grantResults.length > 0) {
            Log.d("what is this","what is this");
            // Reads the current permission state rather than grantResults.
            if (!AppUtil.isPermissionGranted(IOTDeviceConfigActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                Log.d("LOCATION_PERMISSION_NOT_GRANTED", "LOCATION_PERMISSION_NOT_GRANTED");
                // Set before askForPermissions so later taps on the configure row stop requesting
                // directly.
                permissionIsDenied = true;
                askForPermissions();
            } else {
                // This analytics event is logged only on this grant path, not when onClick finds
                // the permission already held.
                BaseLogAnalyticsEvents.createCustomEvent(this, "IOT_NEW_CONFIG_DEVICE_CLICKED");
                navigateToBluetoothActivity();
            }

        }
    }

    /**
     * Shows the pairing instruction dialog; BluetoothConnectivity opens only when Continue is
     * tapped, and dismissing the dialog any other way opens nothing.
     */
    private void navigateToBluetoothActivity() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_iot_config);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.Animation_Design_BottomSheetDialog;
        ImageView imgImage = (ImageView) dialog.findViewById(R.id.image_iot);
        TextView button_desc = (TextView) dialog.findViewById(R.id.btn_desc);
        TextView ok_btn = (TextView) dialog.findViewById(R.id.btn_continue);
        imgImage.setImageResource(R.drawable.g1iot_device_ble_on);
        button_desc.setText("Please press the 'W/B' button and hold it for few seconds to put the device in 'Bluetooth' mode for pairing the device");
        ok_btn.setText("Continue");
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // navigate to pairing screen
                BaseLogAnalyticsEvents.createCustomEvent(IOTDeviceConfigActivity.this, "IOT_NEW_CONFIG_DEVICE_CONTINUE_CLICKED");
                Intent intent = new Intent(IOTDeviceConfigActivity.this, BluetoothConnectivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Non-cancellable explanation shown after a denial; its one button either asks again or sends
     * the user to this app's system settings.
     */
    private void askForPermissions() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.location_permission_is_mandatory))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // After the user chose not to be asked again this returns false and a new
                        // request would show no prompt, so the app details screen is opened
                        // instead with request code 16.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                IOTDeviceConfigActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                                AppUtil.showToast(IOTDeviceConfigActivity.this,
                                        getString(R.string.toast_switch_on_permissions));
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 16);
                        } else {
                            // Rationale still allowed: request again with code 10, which loops
                            // back into onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(IOTDeviceConfigActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    10);
                        }
                    }

                })
                .create().show();
    }

    /**
     * Static, so it outlives this activity instance for the life of the process; set in
     * onRequestPermissionsResult, read in onClick, and nothing in this class sets it back to
     * false.
     */
    static boolean permissionIsDenied = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Queues a fresh mapping request on every resume, so the list reloads after returning from
        // the pairing screen or settings.
        AppVolley.getRequestQueue().add(getPatientButtonMappingDetails());
    }

    /**
     * Order matters: if Utils.isBluetoothAvailable reports false, only the unavailable alert is
     * shown. The enable prompts run only when permissions are already granted, and
     * requestPermissions returns before the user answers, so on a first run with missing
     * permissions neither prompt appears in this call.
     */
    private void askPermissions() {
        if (!Utils.isBluetoothAvailable()) {
            showAlertDialog(getString(R.string.bluetooth_unavailable),
                    getString(R.string.bluetooth_unavailable_message), false);
            return;
        }
        // Runtime permission requests exist only from Android 6.0 (M); below that this step is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Utils.arePermissionsGranted(this) && (mSnackbar == null || !mSnackbar.isShown())) {
                requestRequiredPermissions();
            }
        }
        // This and the location check can both fire in one call, showing two dialogs in turn.
        if (Utils.arePermissionsGranted(this) && !Utils.isBleEnabled()) {
            askToEnableBluetooth();
        }

        if (Utils.arePermissionsGranted(this) && !Utils.isLocationEnabled(this)) {
            askToEnableLocation();
        }
    }

    /**
     * Request codes for the enable screens; onActivityResult only logs them.
     */
    private static final int CWJ_REQ_CODE_ENABLE_BLUETOOTH = 5432;
    private static final int CWJ_REQ_CODE_ENABLE_LOCATION = 6783;
    /**
     * Non-cancellable prompt whose only button, OK, launches the system Bluetooth-enable request.
     */
    private void askToEnableBluetooth() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IOTDeviceConfigActivity.this);
        alertDialogBuilder.setTitle(R.string.enable_BLE);
        alertDialogBuilder
                .setMessage(R.string.required_BLE)
                .setCancelable(false)
                .setPositiveButton(R.string.text_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBTIntent, CWJ_REQ_CODE_ENABLE_BLUETOOTH);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        Log.e("IOTDeviceConfigActivity", "Asked to enable Bluetooth");
    }

    /**
     * One-button alert; called here with cancelable false, so only OK closes it.
     */
    private void showAlertDialog(String title, String message, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(IOTDeviceConfigActivity.this);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(cancelable).setPositiveButton(R.string.text_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Requests every permission Utils.getPermissions returns under code 12355, which
     * onRequestPermissionsResult does not act on.
     */
    private void requestRequiredPermissions() {
        ActivityCompat.requestPermissions( IOTDeviceConfigActivity.this, Utils.getPermissions(),
                12355 );
    }

    /**
     * Same pattern as askToEnableBluetooth, but OK opens the system location settings with code
     * 6783.
     */
    private void askToEnableLocation() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IOTDeviceConfigActivity.this);
        alertDialogBuilder.setTitle(R.string.enable_GPS);
        alertDialogBuilder
                .setMessage(R.string.required_GPS)
                .setCancelable(false)
                .setPositiveButton(R.string.text_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Intent gpsIntent =
                                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(gpsIntent, CWJ_REQ_CODE_ENABLE_LOCATION);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        android.util.Log.e("IOTDeviceConfigActivity", "Asked to enable location");
    }
}
