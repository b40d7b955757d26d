package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.google.android.material.snackbar.Snackbar;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter3;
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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DashBoardFragment3 extends LocationFragment implements View.OnClickListener ,  StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter3.OnItemTileClickListener {
    private String TAG = "DashBoardFragment";
    private LinearLayout ll_prepare_layout;
    /**
     * Fixed English locale keeps month names and AM/PM the same whatever the device language.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.ENGLISH);
    private DatabaseHandler mDatabaseHandler;
    private TextView view_language, switchUserName, tvBadgeBf;
    /**
     * Set only in onAttach, and only when the context is an Activity; otherwise it stays null,
     * which is why several blocks test it.
     */
    private Activity mContext;
    private AlertDialog mAlertDialog, mEnableLocationDialog, mEnableBlueToothDialog;
    private Snackbar mSnackbar;
    BroadcastReceiver mReceiver = null;
    private LocalBroadcastManager mLocalBroadcastManager;
    private RequestQueue mRequestQueue;

    @Override
    public void onResume() {
        super.onResume();
        // Any exception while reading the record or logging the badge events is printed and
        // ignored, so the rest of the refresh below still runs.
        try {
            getMyAppointmentsRetrofit(mContext);
            long patientId = AppUtil.getCurrentSelectedPatientId(mContext);
            boolean showTeleConsultBadge = AppUtil.getBookTeleConsultation(patientId);
            if (showTeleConsultBadge) {
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_TELE_CONSULT_BADGE_DISPLAYED");

            }
            HealthRecordVO healthRecordVO = mDatabaseHandler.getUserHealthRecord("EHR", AppUtil.getCurrentSelectedPatientId(mContext));
            if (healthRecordVO.getHealthRecord() != null) {
                LinkedHashMap<String, String> healthRecord = healthRecordVO.getHealthRecord();
                // The diagnostics event is logged only for a non-null, non-empty condition value.
                if (healthRecord.get("Medical_Condition") != null && !healthRecord.get("Medical_Condition").isEmpty()) {
                    BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "DASHBOARD_DIAGNOSTICS_BADGE_DISPLAYED");

                } else {
                    boolean showConsultRequestBadge = AppUtil.getBookTeleConsultation(patientId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        preparednessData();

        fetchRemoteInfoHelp();


        // Everything below uses the views and mContext directly, so it runs only while the
        // fragment is attached.
        if (getActivity() != null) {

            // A missing patient name shows as an empty label.
            if (AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)) != null) {
                switchUserName.setText(AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)) + "");

            } else {

                switchUserName.setText("");
            }
            String convertValue = mDatabaseHandler.getUsersInEmergencies().size() + "";
            ArrayList<PatientUserVO> usersList = mDatabaseHandler.getUsersInEmergencies();

            // Overlay permission exists only from API 23. Below that the floating widget service
            // is neither started nor stopped here.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                if (android.provider.Settings.canDrawOverlays(mContext)) {
                    // The widget uses the first user in the emergency list. Its id and name are
                    // written before the service starts. An empty list stops the service.
                    if (usersList.size() != 0) {
                        CommonUtils.getSP(mContext).edit().putLong("Widget_PatientId", usersList.get(0).getPatientId()).apply();
                        CommonUtils.getSP(mContext).edit().putString("Widget_PatientName", usersList.get(0).getFirstName()).apply();
                        mContext.startService(new Intent(mContext, FloatingWidgetShowService.class));
                    } else {
                        mContext.stopService(new Intent(mContext, FloatingWidgetShowService.class));
                    }
                }


            // Registers for "OTPONRECEIVE" local broadcasts each time the fragment resumes.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(messageReceiver, new IntentFilter("OTPONRECEIVE"));
            AppUtil.setCurrentLanguageIcon(mContext, view_language);

            ArrayList<PatientUserVO> usersList1 = mDatabaseHandler.getUsersInEmergencies();
            Log.e("usersList size->", usersList1.size() + "");

            // With at least one user in emergency, an indefinite snackbar shows a custom layout.
            // The default text is hidden, padding is cleared and the inflated view goes in at
            // index 0. With no users, a snackbar still showing is dismissed.
            if (usersList1.size() > 0) {

                mSnackbar = Snackbar.make(ll_prepare_layout, getString(R.string.text_iam_currently_emergency), Snackbar.LENGTH_INDEFINITE);
                Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) mSnackbar.getView();
                TextView tvMessage = (TextView) layout.findViewById(R.id.snackbar_text);
                tvMessage.setVisibility(View.INVISIBLE);

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View snackView = inflater.inflate(R.layout.my_snackbar, null);
                TextView details = (TextView) snackView.findViewById(R.id.tv_details);
                layout.setPadding(0, 0, 0, 0);
                layout.addView(snackView, 0);
                details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses the bar before opening the emergency list, so it does not
                        // remain when the user returns.
                        if (mContext != null) {
                            if (mSnackbar != null && mSnackbar.isShown()) {
                                mSnackbar.dismiss();
                            }
                            BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_CURRENT_EMERGENCIES_BUTTON_CLICKED");
                            Intent intent = new Intent(mContext, CurrentEmergenciesUsersList.class);
                            mContext.startActivity(intent);
                        }
                    }
                });
                mSnackbar.show();
            } else {
                if (mSnackbar != null && mSnackbar.isShown()) {
                    mSnackbar.dismiss();
                }
            }

            // Upload pending log events when on Wi-Fi.
            if (mDatabaseHandler.getNotUploadedBoschLogEvents().size() > 0 && AppUtil.isConnectingToWifi(mContext)) {
                try {
                    if (mContext != null) {

                        // The sync-status receiver is registered before UploadService starts, so
                        // status broadcasts sent while the upload runs can reach it.
                        final IntentFilter mIntentFilter = new IntentFilter();
                        mIntentFilter.addAction("ACTION_SYNC_STATUS");
                        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                        mLocalBroadcastManager.registerReceiver(mReceiver, mIntentFilter);
                        Intent i = new Intent(mContext, UploadService.class);
                        mContext.startService(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A one-shot flag: it is cleared before the community fragment loads, so later resumes
            // do not load it again.
            if (CommonUtils.getSP(mContext).getBoolean("from_community_lang", false)) {
                CommonUtils.getSP(mContext).edit().putBoolean("from_community_lang", false).apply();
                loadCommunityFragment();
            }

            if (mContext != null) {
                try {
                    Intent intent = new Intent(mContext, StickyNotificationForeGroundService.class);
                    // The action string picks what the foreground service does; it is started on
                    // every resume. Failures are printed and the resume carries on.
                    intent.setAction("com.torbedex.activity.stickyforegroundservice.action.emergencypreparedness");
                    mContext.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Diet plans are requested on every online resume. Exercise plans are requested only
            // when the stored current plan id for now is 0. Offline, only a toast is shown.
            if (AppUtil.isOnline(mContext)) {
                mRequestQueue.add(getDietPatientPlans());

                long curr = mDatabaseHandler.getExerciseCurrentPlanPlanId(AppUtil.getCurrentSelectedPatientId(mContext),
                        Calendar.getInstance());
                if (curr == 0) {
                    mRequestQueue.add(getExercisePatientPlans());
                }
            } else {
                AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
            }

            if (mContext != null) {
                Log.e(TAG, "Exercise Remainders");
                try {
                    // The stored reminder time is parsed with a local "hh:mm a" English format
                    // that shadows the field sdf, defaulting to "07:00 AM". The resulting Calendar
                    // has only hour and minute from the string; its date fields come from the
                    // parse default, not today. A ParseException skips the reminder.
                    String time = CommonUtils.getSP(mContext).getString("Exercise", "07:00 AM");
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                    java.util.Date cur_date = null;

                    cur_date = sdf.parse(time);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(cur_date);
                    getNutritionRemainders(calendar, time, "exercise_notification");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * The dialog is kept in mAlertDialog so hideDialogs can dismiss it on pause; OK only closes
     * it.
     */
    private void showAlertDialog(String title, String message, boolean cancelable) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.setPositiveButton(
                R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }

    /**
     * Called from onPause so no dialog stays showing on a window that is going away.
     */
    private void hideDialogs() {

        if (mEnableLocationDialog != null && mEnableLocationDialog.isShowing()) {
            mEnableLocationDialog.dismiss();
        }
        if (mEnableBlueToothDialog != null && mEnableBlueToothDialog.isShowing()) {
            mEnableBlueToothDialog.dismiss();
        }

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Not cancelable, so the dialog only closes through OK. OK launches the system Bluetooth
     * request on the activity with request code 5432, so the result goes to the activity, not to
     * this fragment.
     */
    private void askToEnableBluetooth() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.enable_BLE);
        alertDialogBuilder.setMessage(R.string.required_BLE);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 5432);
            }
        });
        mEnableBlueToothDialog = alertDialogBuilder.create();
        mEnableBlueToothDialog.show();
        Log.e(TAG, "Asked to enable Bluetooth");
    }

    /**
     * Same pattern as the Bluetooth dialog: opens the location settings screen on the activity
     * with request code 6783.
     */
    private void askToEnableLocation() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.enable_GPS);
        alertDialogBuilder.setMessage(R.string.required_GPS);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 6783);
            }
        });
        mEnableLocationDialog = alertDialogBuilder.create();
        mEnableLocationDialog.show();
        Log.e(TAG, "Asked to enable location");
    }


    private void requestRequiredPermissions() {
        ActivityCompat.requestPermissions(mContext, Utils.getPermissions(), 12355);
    }


    /**
     * The device list opens 300 ms later on the main looper. mContext is read when the runnable
     * fires, not when it is posted.
     */
    private void leadToActivity() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContext.startActivity(new Intent(mContext, DeviceListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, 300);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 12355, the one requestRequiredPermissions uses, is handled here; every
        // other code goes to super. Checks run in order: permissions, then Bluetooth, then
        // location, and the device list opens only when all three pass.
        if (requestCode == 12355) {
            Log.e(TAG, "Correct request code");
            if (Utils.arePermissionsGranted(mContext)) {
                Log.e(TAG, "All permissions granted");
                if (!Utils.isBleEnabled()) {
                    askToEnableBluetooth();
                } else if (!Utils.isLocationEnabled(mContext)) {
                    askToEnableLocation();
                } else if (Utils.arePermissionsGranted(mContext)
                        && Utils.isLocationEnabled(mContext)
                        && Utils.isBleEnabled()) {
                    // When the stored running flag is set, the connection service is started if it
                    // is not running. If the SDK context is still not initialized it is then
                    // stopped and started again, even when it was only just started above.
                    boolean IS_BOSCH_RUNNING = CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false);
                    if (IS_BOSCH_RUNNING) {
                        if (!ConnectionService.isRunning()) {
                            ConnectionService.startService(mContext);
                        }
                        if (!SdkContext.isInitialized()) {
                            ConnectionService.stopService();
                            ConnectionService.startService(mContext);
                        }
                    }

                    leadToActivity();
                }
            } else {
                // When arePermissionRequestsAllowed is false the snackbar's OK asks for the
                // permissions again. Otherwise its action opens the app's permission settings.
                // Both bars stay until the user acts on them.
                if (!Utils.arePermissionRequestsAllowed(mContext)) {
                    Log.e(TAG, "Some permission denied - App cannot continue");
                    mSnackbar = Snackbar
                            .make(ll_prepare_layout,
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
                    Context context = mContext;
                    mSnackbar = Snackbar
                            .make(ll_prepare_layout, R.string.go_to_permission_settings
                                    , Snackbar.LENGTH_INDEFINITE).setAction(R.string.settings, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Utils.startPermissionsSettingActivity(context);
                                }
                            });
                    TextView textView = mSnackbar.getView().findViewById(R.id.snackbar_text);
                    // Up to four lines so the longer settings message is not cut off.
                    textView.setMaxLines(4);
                    mSnackbar.show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void scheduleJob() {
        SharedPreferences appData = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Runs once per install: "firstRunComplete" in the default preferences gates it and is set
        // only after the job is scheduled. JobScheduler needs API 21, so older devices skip both
        // the timestamp and the job.
        if (Build.VERSION.SDK_INT >= 21 && !appData.getBoolean("firstRunComplete", false)) {

            Calendar calendar = Calendar.getInstance();
            // Stores the current time in the field sdf's "d MMM yyyy, hh:mm a" pattern under
            // "Last12HoursTime".
            CommonUtils.getSP(mContext).edit().putString("Last12HoursTime", sdf.format(calendar.getTime())).apply();
            scheduleJobFirebaseToRoomDataUpdate();

            SharedPreferences.Editor edit = appData.edit();
            edit.putBoolean("firstRunComplete", true);
            edit.apply();
        }
    }

    @TargetApi(21)
    private void scheduleJobFirebaseToRoomDataUpdate() {
        try {
            JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName componentName = new ComponentName(mContext, MyJobService.class);

            // Job id 3 identifies this job; scheduling again with the same id replaces the earlier
            // one instead of adding a second. The period 15 * 60 * 1000 is 900,000 ms, or 15
            // minutes, which is the shortest period JobScheduler allows from API 24. Persisting
            // across reboots needs the boot-completed permission, and schedule throws
            // IllegalArgumentException without it.
            JobInfo info = new JobInfo.Builder(3, componentName)
                    .setPeriodic(15 * 60 * 1000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .build();

            // Both catches only print the trace, so a failed schedule never reaches scheduleJob,
            // and "firstRunComplete" is still set afterwards.
            jobScheduler.schedule(info);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        hideDialogs();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mContext = (Activity) context;
        }
    }

    /**
     * The dates are URL-encoded as UTF-8. A successful body is cached raw under
     * "Challenges_Response", but only while mContext is still set. Errors are only logged, with -2
     * when there is no network response.
     */
    private StringRequest getChallenges(String fromDate, String toDate) {

        String URL = null;
        try {
            URL = "https://api.example/groupChallenge/getEmployerChallenges?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext) + "&asObject=true&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null && mContext != null) {

                            CommonUtils.getSP(mContext).edit().putString("Challenges_Response", response).apply();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        com.torbedex.utils.Log.d(TAG, "ERROR MESSAGE=" + error.getMessage());
                        int responseCode = -2;
                        try {
                            if (error.networkResponse != null) {
                                responseCode = error.networkResponse.statusCode;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        com.torbedex.utils.Log.d(TAG, "Error responsecode - " + responseCode);
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // Volley's DefaultRetryPolicy grows the timeout by timeout * multiplier on each retry.
        // With 20000 ms, 1 retry and 1.0 the first try waits 20 s and the retry 40 s, so up to
        // about 60 s in all.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        return stringRequest;
    }


    private StringRequest otpValidationGenerateOtp() {
        // USER_ID falls back to 0 when nothing is stored. The response body is ignored.
        String URL = "https://api.example/rest/otpValidation/generateOtp?patientId=" +
                AppUtil.getCurrentSelectedPatientId(mContext)
                + "&serviceType=REGISTRATION&userId=" + CommonUtils.getSP(mContext).getLong("USER_ID", 0)
                + "&appPackageName=com.torbedex.activity";


        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        com.torbedex.utils.Log.d(TAG, "ERROR MESSAGE=" + error.getMessage());
                        int responseCode = -2;
                        try {
                            if (error.networkResponse != null) {
                                responseCode = error.networkResponse.statusCode;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        com.torbedex.utils.Log.d(TAG, "Error responsecode - " + responseCode);
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        return stringRequest;
    }


    private StringRequest getBFContactsCount() {
        String URL = "https://api.example/rest/bloodyFriend/getBFContactsCount";


        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            if (response != null) {
                                // A body that is not a JSON object throws JSONException, which is
                                // printed and ignored.
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("userProfileIdsCount")) {
                                    int count = jsonObject.getInt("userProfileIdsCount");
                                    // The badge is only ever made visible here. A count of 0, a
                                    // missing key or an error leaves it as it was, so an earlier
                                    // number can stay on screen.
                                    if (count != 0) {
                                        tvBadgeBf.setVisibility(View.VISIBLE);
                                        tvBadgeBf.setText(count + "");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int responseCode = -2;
                        try {
                            if (error.networkResponse != null) {
                                responseCode = error.networkResponse.statusCode;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // With 30000 ms, 1 retry and 1.0 the tries wait 30 s and then 60 s, so up to about 90 s in
        // all.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        return stringRequest;
    }


}
