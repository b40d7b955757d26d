package com.torbedex.activity;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.activities.DeviceListActivity;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.service.ConnectionService;
import com.bosch.service.UploadService;
import com.bosch.utils.Utils;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.snackbar.Snackbar;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.service.FloatingWidgetShowService;
import com.torbedex.services.MyJobService;
import com.torbedex.services.StickyNotificationForeGroundService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint("ValidFragment")
public class DashBoardFragment extends LocationFragment implements View.OnClickListener, OnMapReadyCallback,
        StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter.OnItemTileClickListener {

    private PopularFeaturesAdapter PopularFeaturesAdapter;
    private AlertDialog mAlertDialog;
    private AlertDialog mEnableBlueToothDialog;
    private AlertDialog mEnableLocationDialog;
    private Activity mContext;
    private TextView switchUserName;
    private GoogleMap googleMap;
    private DatabaseHandler mDatabaseHandler;
    private LinearLayout ll_prepare_layout;
    private Snackbar mSnackbar;
    private RequestQueue mRequestQueue;
    private String TAG = "DashBoardFragment";

    /**
     * Day without padding, 12-hour clock with AM/PM. Locale.ENGLISH keeps month names and the
     * AM/PM marker in English whatever the device language.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.ENGLISH);

    private TextView view_language;


    BroadcastReceiver mReceiver = null;
    private LocalBroadcastManager mLocalBroadcastManager;

    private Dialog testEmergencyClickDialog;


    @Override
    public void onResume() {
        super.onResume();

        // A failure in the badge checks, including a missing health record, is caught here so the
        // rest of onResume still runs.
        try {
            long patientId = AppUtil.getCurrentSelectedPatientId(mContext);

            // check tele consultation
            boolean isBookTeleConsultation = AppUtil.getBookTeleConsultation(patientId);

            if (isBookTeleConsultation) {
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_TELE_CONSULT_BADGE_DISPLAYED");
            }

            //Check diagnostics
            HealthRecordVO healthRecordVO = mDatabaseHandler.getUserHealthRecord("EHR",
                    AppUtil.getCurrentSelectedPatientId(mContext));

            if (healthRecordVO.getHealthRecord() != null) {
                LinkedHashMap<String, String> healthRecordMap = healthRecordVO.getHealthRecord();

                String medicalCondition = healthRecordMap.get("Medical_Condition");
                if (medicalCondition != null && !medicalCondition.isEmpty()) {
                    BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "DASHBOARD_DIAGNOSTICS_BADGE_DISPLAYED");
                } else {
                    // check tele consultation
                    AppUtil.getBookTeleConsultation(patientId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs before the detached check below, so it is issued even when no activity is
        // attached.
        fetchRemoteInfoHelp();//Hit helpApi

        // Everything below touches views, mContext or the request queue, so it stops when the
        // fragment is detached.
        if (getActivity() == null)
            return;

        //To set user name in title bar
        if (AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)));
        } else switchUserName.setText("");


        mRequestQueue.add(getAssessmentDetails());
        //Check user in Emergencyor not and show Draggable floating button.
        ArrayList<PatientUserVO> patientUserVoList;
        String countz = "" + mDatabaseHandler.getUsersInEmergencies().size();
        patientUserVoList = mDatabaseHandler.getUsersInEmergencies();
        // Overlay permission exists only from API 23. On older versions the floating widget is
        // neither started nor stopped here.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(mContext)) {
                if (patientUserVoList.size() != 0) {
                    // The widget shows the first user in the emergency list. Its id and name are
                    // stored before the service starts so the service can read them.
                    CommonUtils.getSP(mContext).edit().putLong("Widget_PatientId", patientUserVoList.get(0).getPatientId()).apply();
                    CommonUtils.getSP(mContext).edit().putString("Widget_PatientName", patientUserVoList.get(0).getFirstName()).apply();
                    mContext.startService(new Intent(mContext, FloatingWidgetShowService.class));
                } else {
                    mContext.stopService(new Intent(mContext, FloatingWidgetShowService.class));
                }
            }
        }

        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                messageReceiver, new IntentFilter("OTPONRECEIVE"));
        AppUtil.setCurrentLanguageIcon(mContext, view_language);

        //Show Snackbar for current emergencies users list
        ArrayList<PatientUserVO> usersList = mDatabaseHandler.getUsersInEmergencies();
        Log.e("usersList size->", usersList.size() + "");
        if (usersList.size() > 0) {
            mSnackbar = Snackbar
                    .make(ll_prepare_layout, getString(R.string.text_iam_currently_emergency), Snackbar.LENGTH_INDEFINITE);

            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) mSnackbar.getView();
            //snackbar text hide
            TextView textView = layout.findViewById(R.id.snackbar_text);
            // INVISIBLE, not GONE, keeps the default text's space in the layout.
            textView.setVisibility(View.INVISIBLE);

            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View snackView = mInflater.inflate(R.layout.my_snackbar, null);
            TextView textViewTop = (TextView) snackView.findViewById(R.id.tv_details);
            // Padding is removed and the custom view is put at index 0 so it fills the snackbar
            // ahead of its default content.
            layout.setPadding(0, 0, 0, 0);
            layout.addView(snackView, 0);
            textViewTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext != null) {
                        if (mSnackbar != null && mSnackbar.isShown())
                            mSnackbar.dismiss();
                        BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_CURRENT_EMERGENCIES_BUTTON_CLICKED");

                        mContext.startActivity(new Intent(mContext, CurrentEmergenciesUsersList.class));
                    }
                }
            });

            mSnackbar.show();

        } else {
            // Clears a snackbar left from an earlier resume once nobody is in an emergency any
            // more.
            if (mSnackbar != null && mSnackbar.isShown()) {
                mSnackbar.dismiss();
            }
        }


        // The upload starts only when unsent events exist and the device is on Wi-Fi. The
        // sync-status receiver is registered before the service starts, so a status broadcast sent
        // right away is not missed.
        if (mDatabaseHandler.getNotUploadedBoschLogEvents().size() > 0) {
            if (AppUtil.isConnectingToWifi(mContext)) {
                try {
                    if (mContext != null) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("ACTION_SYNC_STATUS");
                        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
                        Intent boshCloudService = new Intent(mContext, UploadService.class);
                        mContext.startService(boshCloudService);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //if from_community_lang is set, reset it and load community fragment
        if (CommonUtils.getSP(mContext).getBoolean("from_community_lang", false)) {
            // The flag is cleared before loading, so the community fragment opens once per setting
            // of the flag and not on every resume.
            CommonUtils.getSP(mContext).edit().putBoolean("from_community_lang", false).apply();
            loadCommunityFragment();
        }

        if (mContext != null) {//Hit sticky notification
            try {
                Intent exerciseIntent = new Intent(mContext, StickyNotificationForeGroundService.class);
                // The action string tells the service which notification to show.
                exerciseIntent.setAction("com.torbedex.activity.stickyforegroundservice.action.emergencypreparedness");
                mContext.startService(exerciseIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (AppUtil.isOnline(mContext)) {
            mRequestQueue.add(getDietPatientPlans());
            // Checking Exercise Local DB
            long currentPlanId = mDatabaseHandler.getExerciseCurrentPlanPlanId(AppUtil.getCurrentSelectedPatientId(mContext), Calendar.getInstance());

            // 0 means the local database has no exercise plan covering today for this patient.
            // Only then are plans fetched from the server.
            if (currentPlanId == 0L) {
                mRequestQueue.add(getExercisePatientPlans());
            }
        } else {
            AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
        }

        //local notification for exercise
        if (mContext != null) {
            Log.e(TAG, "Exercise Remainders");
            try {
                // The stored time is parsed with "hh:mm a", so only hour and minute carry meaning;
                // the date fields come from the epoch. For example, "07:00 PM" gives hour of day
                // 19 and minute 0. A stored value in any other shape throws ParseException, which
                // is caught, and no exercise reminder is set.
                String exerciseTime = CommonUtils.getSP(mContext).getString("Exercise", "07:00 AM");
                Calendar c_exercise = java.util.Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                c_exercise.setTime(dateFormat.parse(exerciseTime));
                getNutritionRemainders(c_exercise, exerciseTime, "exercise_notification");
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onMapReady(GoogleMap map) {
        if (map != null) {
            googleMap = map;
            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                }
            });
        }
    }

    private void showAlertDialog(String title, String message, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancelable);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only closes the dialog; no other action follows.
                dialog.dismiss();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Each dialog is dismissed only if it exists and is showing, so calling this repeatedly is
     * harmless.
     */
    private void hideDialogs() {
        if (mEnableLocationDialog != null && mEnableLocationDialog.isShowing())
            mEnableLocationDialog.dismiss();
        if (mEnableBlueToothDialog != null && mEnableBlueToothDialog.isShowing())
            mEnableBlueToothDialog.dismiss();
        if (mAlertDialog != null && mAlertDialog.isShowing())
            mAlertDialog.dismiss();
    }

    private void askToEnableBluetooth() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.enable_BLE);
        builder.setMessage(R.string.required_BLE);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 5432 is the request code the activity receives in its result callback, because
                // the request is started on mContext.
                mContext.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 5432);
            }
        });
        mEnableBlueToothDialog = builder.create();
        mEnableBlueToothDialog.show();
        Log.e(TAG, "Asked to enable Bluetooth");
    }

    private void askToEnableLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.enable_GPS);
        builder.setMessage(R.string.required_GPS);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 6783 is the request code the activity receives when the user returns from
                // location settings.
                mContext.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 6783);
            }
        });
        mEnableLocationDialog = builder.create();
        mEnableLocationDialog.show();
        Log.e(TAG, "Asked to enable location");
    }

    private void requestRequiredPermissions() {
        // 12355 must match the code checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(mContext, Utils.getPermissions(), 12355);
    }

    private void leadToActivity() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        // The device list opens 300 ms later on the main thread, with NEW_TASK set on the intent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContext.startActivity(new Intent(mContext, DeviceListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, 300);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The checks run in a fixed order: permissions, then Bluetooth, then location. Only one
        // enable dialog is shown per result, and the device list opens only when all three hold.
        if (requestCode == 12355) {
            Log.e(TAG, "Correct request code");
            if (Utils.arePermissionsGranted(mContext)) {
                Log.e(TAG, "All permissions granted");
                if (!Utils.isBleEnabled()) {
                    askToEnableBluetooth();
                } else if (!Utils.isLocationEnabled(mContext)) {
                    askToEnableLocation();
                } else {
                    //This point is after onPermissionResult, user has given permissions and all types required are enabled.
                    if (Utils.arePermissionsGranted(mContext) && Utils.isLocationEnabled(mContext) && Utils.isBleEnabled()) {
                        boolean isRunning = CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false);
                        if (isRunning) {
                            // The background service is started when the running flag is set. If
                            // the SDK is still not initialised, the service is restarted once.
                            if (!ConnectionService.isRunning()) { // check if BG service is running
                                ConnectionService.startService(mContext); // start BG service
                            }
                            if (!SdkContext.isInitialized()) {
                                ConnectionService.stopService(); // stop if not initialized
                                ConnectionService.startService(mContext); // start again
                            }
                        }
                        leadToActivity();
                    }
                }
            } else {
                // When this returns false, the snackbar action asks for the permissions again.
                // Otherwise the action opens the app's permission settings.
                if (!Utils.arePermissionRequestsAllowed(mContext)) {
                    Log.e(TAG, "Some permission denied - App cannot continue");
                    mSnackbar = Snackbar.make(ll_prepare_layout,
                            R.string.denied_permission, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.text_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestRequiredPermissions();
                                }
                            });
                    mSnackbar.show();
                } else {
                    Log.e(TAG, "Some permission denied - App cannot continue");
                    final Context context = mContext;
                    mSnackbar = Snackbar.make(ll_prepare_layout,
                            R.string.go_to_permission_settings, Snackbar.LENGTH_INDEFINITE).setAction(R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.startPermissionsSettingActivity(context);
                        }
                    });
                    View mSnackbarView = mSnackbar.getView();
                    TextView textView = mSnackbarView.findViewById(R.id.snackbar_text);
                    // Allows up to four lines so the longer settings message is not cut off.
                    textView.setMaxLines(4);
                    mSnackbar.show();
                }
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs the job setup once per install. The "firstRunComplete" flag lives in the default
     * preferences, while "Last12HoursTime" goes to the CommonUtils preferences, written with sdf.
     * JobScheduler needs API 21, hence the version gate.
     */
    private void scheduleJob() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!sharedPreferences.getBoolean("firstRunComplete", false)) {
                Calendar c = Calendar.getInstance();
                CommonUtils.getSP(mContext).edit().putString("Last12HoursTime", sdf.format(c.getTime())).apply();

                scheduleJobFirebaseToRoomDataUpdate();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("firstRunComplete", true);
                editor.apply();

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scheduleJobFirebaseToRoomDataUpdate() {

        try {
            JobScheduler mJobScheduler;
            mJobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName jobService = new ComponentName(mContext, MyJobService.class);
            // Job id 3 identifies this job, so scheduling again with the same id replaces it
            // rather than adding a second one. 900000 ms is 15 minutes, the smallest period the
            // platform allows for periodic jobs.
            JobInfo myJobInfo = new JobInfo.Builder(3, jobService)
                    .setPeriodic(900000L) // Every 15 minutes
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)// any network connection will be required
                    .setPersisted(true)
                    .build();
            mJobScheduler.schedule(myJobInfo);
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Open dialogs are dismissed when the fragment pauses so none stays attached to a window that
     * is going away.
     */
    @Override
    public void onPause() {
        super.onPause();

        hideDialogs();
        if (testEmergencyClickDialog != null && testEmergencyClickDialog.isShowing()) {
            testEmergencyClickDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // mContext is set only when the host is an Activity; otherwise it keeps its previous
            // value.
            mContext = (Activity) context;
        }
    }

    /**
     * The dates are URL-encoded into the query. If encoding fails, the URL stays null. A
     * successful, non-null response is cached in preferences under "Challenges_Response".
     */
    private StringRequest getChallenges(String fromDate, String toDate) {
        String URL = null;
        try {
            URL = "https://www.dashboard-api.example/groupChallenge/getEmployerChallenges?"
                    + "patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                    + "&asObject=true"
                    + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8")
                    + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String finalUrl = URL;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    if (mContext != null)
                        CommonUtils.getSP(mContext).edit().putString("Challenges_Response", response).apply();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d(TAG, "ERROR MESSAGE=" + error.getMessage());
                // -2 marks a failure with no HTTP response, such as a timeout or no connection.
                int statusCode = -2;
                try {
                    if (error.networkResponse != null)
                        statusCode = error.networkResponse.statusCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.torbedex.utils.Log.d(TAG, "Error responsecode - " + statusCode);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // App headers are added to those Volley supplies by default.
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // Each attempt has a 20 s timeout, with Volley's default retry count and backoff
        // multiplier. With a multiplier of 1, the retry waits 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    private StringRequest otpValidationGenerateOtp() {
        // userId falls back to 0 when "USER_ID" is not stored.
        long patientId = CommonUtils.getSP(mContext).getLong("USER_ID", 0);
        String finalUrl = "https://www.dashboard-api.example/rest/otpValidation/generateOtp?" + "patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                + "&serviceType=REGISTRATION"
                + "&userId=" + patientId
                + "&appPackageName=" + "com.torbedex.activity";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d(TAG, "ERROR MESSAGE=" + error.getMessage());
                int statusCode = -2;
                try {
                    if (error.networkResponse != null)
                        statusCode = error.networkResponse.statusCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                com.torbedex.utils.Log.d(TAG, "Error responsecode - " + statusCode);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

}
