/*
 * Runs a three-step emergency picker (who, which problem, which provider) in one frame layout,
 * with a countdown that moves to the next step by itself when the user does nothing. Location
 * callbacks start that countdown and an address lookup. When the countdown ends, it picks the
 * logged-in user, picks type 7, or raises the alert, depending on which fragment is showing.
 * Raising the alert stores an EmergencyVO, sends it with AsyncAlertingEmri, then dials the
 * provider and starts the steps service, or shows an offline dialog instead. A phone-state
 * receiver and onResume watch the outgoing call and hand off to EmergencyTrackerActivity.
 */
package com.com.g1health.Emergency;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.location.LocationRequest;
import com.torbedex.VO.EmergencyVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.EmergencyTrackerActivity;
import com.torbedex.activity.LocationActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.receivers.CallStateListener;
import com.torbedex.receivers.ProcessTimerReceiver;
import com.torbedex.service.IntentServiceFetchAddress;
import com.torbedex.service.ServiceEmergencyStepsBroadCasterNew;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AsyncAlertingEmri;
import com.torbedex.utils.CommonUtils;
import com.skyfishjy.library.RippleBackground;

import java.util.Date;

import org.ksoap2.serialization.SoapPrimitive;

public class EmergencyActivity extends LocationActivity implements EmergencyUsersListFragment.OnListFragmentInteractionListener,
        EmergencyTypesFragment.OnListFragmentInteractionListener, EmergencyProvidersListFragment.OnListFragmentInteractionListener, View.OnClickListener {

    private TextView viewCurrentAddress;
    private TextView tvForWhom, tvProblem, tvProvider;
    private Context mContext;
    /**
     * Patient chosen in the first step, or the logged-in user resolved in onClick or onFinish; 0
     * means none yet, and getEmergencyDetails then falls back to the logged-in user.
     */
    private long patientId;
    /**
     * 0 means no type chosen; getEmergencyDetails then stores type 7 instead.
     */
    private int emergencyTypeSelected;
    /**
     * Branch id from the provider list; 0 makes getEmergencyProviderPhoneNumber use the public
     * provider for the emergency type.
     */
    private long emergencyProviderId;
    private TextView tvTimer;
    /**
     * Set by onStrangerClicked. The alert then carries patient id 0, the stranger flag and the
     * fixed fallback number, and onClick skips the patient lookup.
     */
    private boolean strangerClicked;
    private AddressResultReceiver mResultReceiver;
    private EmergencyVO mEmergencyVO;
    private DefaultEmergencyCounter mDefaultEmergencyCounter;
    /**
     * Time left on the countdown, copied on every tick. startDefaultEmergencyTrigger starts from
     * this value, so a counter cancelled at 4000 ms restarts with 4 seconds unless
     * reinitialiseCounter first resets it to 10000.
     */
    long millisUntilFinishedd = 10000;
    private ProgressDialog mProgressDialog;
    private CallReceiver mCallReceiver;
    /**
     * Set by CallReceiver when the dialer actually starts an outgoing call; read together with
     * callInitiated.
     */
    private boolean outGoingCallStarted;
    /**
     * Set once the ACTION_CALL intent has been started.
     */
    private boolean callInitiated;
    /**
     * Set in onPause; onResume and initiateEmergency use it to restart the countdown after the
     * screen comes back.
     */
    private boolean paused;
    private RippleBackground mRippleBackground;

    private int REQUEST_CODE_SETTINGS=1;
    private String emergencyToken;

    /**
     * Set before dialling so the alert callback dials at most once.
     */
    private boolean emergencyNumberAlreadyCalled;
    /**
     * Non-null once an alert request has been started; onResume then does not restart the
     * countdown.
     */
    private AsyncTask<String[], String, SoapPrimitive> mAsyncAlertingEmri;
    private DatabaseHandler mDatabaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, or the window feature cannot be applied.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        mContext = this;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Clears this stored flag so it starts absent each time the screen opens.
        sharedPreferences.edit().remove("EMERGENCY_NOTIFICATION_SOUND_PLAYED").apply();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);       //show the activity in full screen

        setContentView(R.layout.emergency_activity);
        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        findViews();
        tvForWhom.setTypeface(null, Typeface.BOLD);
        // The first step is always the user list; this also bolds its header.
        replaceFragmentInFramelayout(EmergencyUsersListFragment.newInstance());
        mResultReceiver = new AddressResultReceiver(new Handler());
        //Initialising the broadcast receiver
        IntentFilter filter = new IntentFilter();
        // CallReceiver listens for phone-state changes so it can see the outgoing call this screen
        // starts. It is unregistered in onDestroy.
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mCallReceiver = new CallReceiver();

        registerReceiver(mCallReceiver, filter);

        // The ripple runs for the life of the screen; stopRippleAnimation ends it in onDestroy.
        mRippleBackground=(RippleBackground)findViewById(R.id.ripple_layout);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRippleBackground.startRippleAnimation();
            }
        });

        // Shows the last stored address right away; AddressResultReceiver refreshes it when the
        // lookup service replies.
        AppUtil.setAddress(viewCurrentAddress);
        // Request code 33 leads to initiateEmergency in onRequestPermissionsResult, whether or not
        // the permission is granted.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.CALL_PHONE},
                33);

    }

    private void findViews() {
        viewCurrentAddress = (TextView) findViewById(R.id.view_current_address);
        tvTimer = (TextView) findViewById(R.id.view_timer);
        tvForWhom = (TextView) findViewById(R.id.tv_for_whom);
        tvProblem = (TextView) findViewById(R.id.tv_problem);
        tvProvider = (TextView) findViewById(R.id.tv_provider);
        TextView tvCallUrgently = (TextView) findViewById(R.id.tv_call_urgently);
        TextView tvCancelView = (TextView) findViewById(R.id.tv_cancel_view);
        LinearLayout llCallUrgently = (LinearLayout) findViewById(R.id.call_urgently);
        LinearLayout llCancelView = (LinearLayout) findViewById(R.id.cancel_view);

        // Both buttons go to onClick and are told apart by view id.
        llCallUrgently.setOnClickListener(this);
        llCancelView.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCallReceiver != null)
            unregisterReceiver(mCallReceiver);
        stopRippleAnimation();
    }

    private void replaceFragmentInFramelayout(Fragment fragment) {

        // The header is updated before the transaction is committed.
        setTitleBold(fragment);
        FragmentManager fragmentManager1 = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager1.beginTransaction();
        transaction.replace(R.id.frame_layout, fragment);
        // Allowing state loss means a replace made after the state was saved does not throw, but
        // the change may not survive a restore.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Headers move left to right. Each step bolds its own header and marks it selected, and puts
     * the previous header back to normal. No branch resets a later header, so this assumes the
     * steps only move forward.
     */
    private void setTitleBold(Fragment fragment) {

        if (fragment instanceof EmergencyUsersListFragment) {
            tvForWhom.setTypeface(Typeface.DEFAULT_BOLD);
            tvForWhom.setTextSize(14);
            tvForWhom.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_emergency_indicator_selected);
        } else if (fragment instanceof EmergencyTypesFragment) {
            tvProblem.setTypeface(Typeface.DEFAULT_BOLD);
            tvProblem.setTextSize(14);
            tvForWhom.setTextSize(12);
            tvForWhom.setTypeface(Typeface.DEFAULT);
            tvForWhom.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_emergency_indicator_not_selected);
            tvProblem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_emergency_indicator_selected);
        } else if (fragment instanceof EmergencyProvidersListFragment) {
            tvProvider.setTypeface(Typeface.DEFAULT_BOLD);
            tvProvider.setTextSize(14);
            tvProblem.setTextSize(12);
            tvProblem.setTypeface(Typeface.DEFAULT);
            tvProblem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_emergency_indicator_not_selected);
            tvProvider.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_emergency_indicator_selected);
        }
    }

    /**
     * Asks for a single high-accuracy fix at a one-second interval; OnReceivedLocation handles the
     * result.
     */
    @Override
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setNumUpdates(1);
        if (basicLocationRequest) {
            mLocationRequest.setNumUpdates(1);
        }
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void OnReceivedLocation(Location mLocationData) {
        // Each fix starts an address lookup and restarts the countdown from the time left.
        super.OnReceivedLocation(mLocationData);
        startIntentServiceFetchAddress(mLocationData);
        startDefaultEmergencyTrigger();
    }

    @Override
    public void rejectedToSwitchOnLocation() {
        // Declining location still starts the countdown, so the flow keeps moving; a null location
        // makes the address lookup do nothing.
        super.rejectedToSwitchOnLocation();
        startDefaultEmergencyTrigger();
        startIntentServiceFetchAddress(null);
    }

    /**
     * Cancelling first keeps only one counter ticking. The new counter starts from
     * millisUntilFinishedd and ticks once a second. For example, after a reset, 10000 ms gives
     * about ten ticks counting the label down, then onFinish.
     */
    private void startDefaultEmergencyTrigger() {
        if (mDefaultEmergencyCounter != null)
            mDefaultEmergencyCounter.cancel();
        mDefaultEmergencyCounter = new DefaultEmergencyCounter(millisUntilFinishedd, 1000);
        mDefaultEmergencyCounter.start();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.call_urgently:
                try {
                    // Stops speech and cancels any alarm for ProcessTimerReceiver. The
                    // PendingIntent matches a pending alarm with the same component and request
                    // code 0. Failures are only logged.
                    AppUtil.stopTTS();
                    Intent intent1 = new Intent(getApplicationContext(), ProcessTimerReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent1, 0);
                    AlarmManager alarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager1.cancel(pendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A stranger has no patient record, so the alert is raised straight away.
                if (strangerClicked) {
                    callEmriAndLaunchEmergencyService();
                } else {
                    // Looks up the chosen patient; a result with id 0 counts as not found and
                    // falls back to the logged-in user.
                    PatientUserVO patientUserVO = AppUtil.getPatientVO(patientId, getApplicationContext());
                    if (patientUserVO.getPatientId() == 0) {
                        patientUserVO = AppUtil.getLoggedPatientVO(getApplicationContext());
                    }
                    // A patient who is already under emergency goes to the tracker instead of
                    // raising a second alert.
                    if (patientUserVO.isUnderEmergency()) {
                        if (mDefaultEmergencyCounter != null)
                            mDefaultEmergencyCounter.cancel();

                        Intent intent = new Intent(this, EmergencyTrackerActivity.class);
                        intent.putExtra("patientId", patientUserVO.getPatientId());
                        intent.putExtra("emergencyToken", patientUserVO.getEmergencyToken());
                        startActivity(intent);
                        AppUtil.showToastShort(getApplicationContext(), getString(R.string.already_in_emergency));
                        finish();
                    } else {
                        // Stores the resolved id so getEmergencyDetails uses this patient.
                        patientId = patientUserVO.getPatientId();
                        callEmriAndLaunchEmergencyService();
                    }
                }
                break;
            case R.id.cancel_view:
                try {
                    AppUtil.stopTTS();
                    Intent intent1 = new Intent(getApplicationContext(), ProcessTimerReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent1, 0);
                    AlarmManager alarmManager1 = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager1.cancel(pendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Before closing, removes stored emergency rows for users who are not under
                // emergency.
                mDatabaseHandler.deleteUsersNotInEmergencyFromEmergencyTbl();
                finish();
                break;
        }
    }


    private void callEmriAndLaunchEmergencyService() {
        // Stopping the countdown keeps onFinish from raising the alert a second time.
        if (mDefaultEmergencyCounter != null)
            mDefaultEmergencyCounter.cancel();
        // Shows the progress dialog only once; dismissProgressDialog sets the field back to null.
        if (!isFinishing() && mProgressDialog == null)
            mProgressDialog = CommonUtils.showProgressDialog(EmergencyActivity.this);
        mEmergencyVO = getEmergencyDetails();

        // The emergency is stored locally before the request is sent.
        mDatabaseHandler.insertIntoEmergencyTbl(mEmergencyVO);

        // Every branch of onPostExecute ends the same way: a reply of 1, any other number, an
        // unparsable reply or null all dial the provider unless it was already dialled. The
        // server's answer only decides when dialling happens.
        mAsyncAlertingEmri = new AsyncAlertingEmri(getApplicationContext(), mEmergencyVO.getPatientId()) {
            @Override
            protected void onPostExecute(SoapPrimitive soapPrimitive) {
                super.onPostExecute(soapPrimitive);
                dismissProgressDialog();
                if (soapPrimitive != null) {
                    try {
                        int emri = Integer.parseInt(soapPrimitive.toString());
                        if (emri == 1) {
                            if(!emergencyNumberAlreadyCalled)
                                callEmergencyProvider(mEmergencyVO.getEmergencyProviderPhoneNumber());
                        } else {
                            //failure
                            if(!emergencyNumberAlreadyCalled)
                                callEmergencyProvider(mEmergencyVO.getEmergencyProviderPhoneNumber());
                        }
                    } catch (Exception e) {
                        if(!emergencyNumberAlreadyCalled)
                            callEmergencyProvider(mEmergencyVO.getEmergencyProviderPhoneNumber());
                    }
                } else {
                    if(!emergencyNumberAlreadyCalled)
                        callEmergencyProvider(mEmergencyVO.getEmergencyProviderPhoneNumber());
                }
            }
        }.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The counter is set to null, not just cancelled, so onResume can tell it must restart;
        // the time left stays in millisUntilFinishedd.
        if (mDefaultEmergencyCounter != null) {
            mDefaultEmergencyCounter.cancel();
            mDefaultEmergencyCounter = null;
        }
        paused = true;
    }


    @SuppressLint("MissingPermission")
    private void callEmergencyProvider(final String emergencyProviderPhoneNumber) {

        // Cancels the alert request if it is still running, so its callback cannot dial again.
        if(mAsyncAlertingEmri != null)
        mAsyncAlertingEmri.cancel(true);
        emergencyNumberAlreadyCalled = true;
        // When online, starts the steps service and then dials. When offline, shows a dialog that
        // cannot be cancelled, and only if the activity is not finishing.
        if (AppUtil.isOnline(getApplicationContext())) {
            startEmergencyService(patientId);
            callEmergencyProviderPhoneNo(emergencyProviderPhoneNumber);
        } else {
            if (!this.isFinishing()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("");
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.text_you_are_not_connected_sms));
                alertDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // On OK, opens the tracker with the provider number and starts the
                        // service. For a known patient it marks the stored emergency as under way,
                        // with web-service status 3 and contacts not yet notified, and updates the
                        // user table.
                        Intent intent = new Intent(EmergencyActivity.this, EmergencyTrackerActivity.class);
                        intent.putExtra("patientId", patientId);
                        intent.putExtra("EMERGENCY_PROVIDER_PHONE_NUMBER", mEmergencyVO.getEmergencyProviderPhoneNumber());
                        startActivity(intent);
                        startEmergencyService(patientId);
                        if (patientId != 0) {
                            EmergencyVO emergencyVO = mDatabaseHandler.getEmergencyDetails(patientId);
                            emergencyVO.setUnderEmergency(true);
                            emergencyVO.setWebserviceStatus(3);
                            emergencyVO.setHasNotifiedContacts(false);
                            mDatabaseHandler.insertIntoEmergencyTbl(emergencyVO);
                            mDatabaseHandler.updateUserTable(emergencyVO.getPatientId(), "", true);
                        }
                        finish();

                    }
                });
                AlertDialog dialog = alertDialog.create();
                dialog.show();
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void callEmergencyProviderPhoneNo(final String emergencyProviderPhoneNumber) {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);

        // With the permission and a non-empty number, places the call in a new task and sets
        // callInitiated. An empty number places no call, so callInitiated stays false.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            if (!TextUtils.isEmpty(emergencyProviderPhoneNumber)) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + emergencyProviderPhoneNumber));
                startActivity(intent);
                callInitiated = true;
            }
        } else {
                // A grant for request code 101 dials from onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CALL_PHONE}, 101);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void startEmergencyService(long patientId) {
        try {
            // Starts the steps service with the foreground-start action and the patient id. Any
            // exception is logged, and the flow goes on without the service.
            Intent mIntent = new Intent(this, ServiceEmergencyStepsBroadCasterNew.class);

            mIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            mIntent.putExtra("patientId", patientId);
            startService(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Numbers are tried in this order: the chosen branch's emergency number, then its telephone,
     * then the fixed fallback. For example, a branch with no emergency number but a telephone
     * gives the telephone. With no branch, the public provider for the emergency type supplies the
     * number.
     */
    private String getEmergencyProviderPhoneNumber(EmergencyVO emergencyVO) {
        String emergencyProviderPhoneNumber = "108";
        if (emergencyVO.getEmergencyProviderId() != 0) {
            OrgBranchVO orgBranchVO = DatabaseHandlerAssetHelper.dbInit(getApplicationContext()).getPreferredOrgBranch(emergencyVO.getEmergencyProviderId());
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (!TextUtils.isEmpty(orgBranchVO.getEmergencyPhoneNumber()))
                emergencyProviderPhoneNumber = orgBranchVO.getEmergencyPhoneNumber();
            else if (!TextUtils.isEmpty(orgBranchVO.getTelephone()))
                emergencyProviderPhoneNumber = orgBranchVO.getTelephone();
        } else {
            emergencyProviderPhoneNumber = AppUtil.getPublicEmergencyProvider(getApplicationContext(), emergencyVO.getEmergencyType()).getEmergencyPhoneNo();
        }
        return emergencyProviderPhoneNumber;
    }

    private EmergencyVO getEmergencyDetails() {

        EmergencyVO emergencyVO = new EmergencyVO();
        PatientUserVO loggedPatientVO;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The last known coordinates are stored as strings. They are copied only when both are
        // non-empty.
        String latitude = prefs.getString("LAST_KNOWN_LOCATION_LAT", "");
        String longitude = prefs.getString("LAST_KNOWN_LOCATION_LON", "");
        if (!strangerClicked) {
            // A known patient uses the token captured in startEmergencyTypeFragment. Otherwise the
            // logged-in user's id and stored token are used.
            if (patientId != 0) {
                emergencyVO.setPatientId(patientId);
                emergencyVO.setEmergencyToken(emergencyToken);
            } else {
                loggedPatientVO = AppUtil.getLoggedPatientVO(getApplicationContext());
                emergencyVO.setPatientId(loggedPatientVO.getPatientId());
                emergencyVO.setEmergencyToken(mDatabaseHandler.getLoggedInUserDetails().getEmergencyToken());
            }
            emergencyVO.setEmergencyType(emergencyTypeSelected != 0 ? emergencyTypeSelected : 7);
            emergencyVO.setEmergencyProviderId(emergencyProviderId);
            emergencyVO.setEmergencyProviderPhoneNumber(getEmergencyProviderPhoneNumber(emergencyVO));
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                emergencyVO.setLaunchLocLat(latitude);
                emergencyVO.setLaunchLocLon(longitude);
            }
            // Every alert built here starts with status "inv", in both branches.
            emergencyVO.setEmergencyStatus("inv");
        } else {
            // A stranger alert has no token and no provider id, and always uses the fixed fallback
            // number.
            emergencyVO.setPatientId(0L);
            emergencyVO.setStranger(true);
            emergencyVO.setEmergencyStatus("inv");
            emergencyVO.setEmergencyProviderPhoneNumber("108");
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                emergencyVO.setLaunchLocLat(latitude);
                emergencyVO.setLaunchLocLon(longitude);
            }
            emergencyVO.setEmergencyType(emergencyTypeSelected != 0 ? emergencyTypeSelected : 7);
        }
        return emergencyVO;
    }


    @Override
    public void onListFragmentInteraction(PatientUserVO item) {

        // Resets to the full 10 seconds so the next step gets the whole countdown.
        reinitialiseCounter();
        patientId = item.getPatientId();
        if (item != null) {
            // Self and other relationships take the same path. A patient not under emergency moves
            // on to the problem step with a fresh countdown; one already under emergency is sent
            // to the tracker and this screen closes.
            if (item.getRelationship().equalsIgnoreCase("self")) {
                if (!item.isUnderEmergency()) {
                    startDefaultEmergencyTrigger();
                    startEmergencyTypeFragment(item);
                } else {
                    Intent intent = new Intent(this, EmergencyTrackerActivity.class);
                    intent.putExtra("patientId", item.getPatientId());
                    intent.putExtra("emergencyToken", item.getEmergencyToken());
                    startActivity(intent);
                    AppUtil.showToastShort(getApplicationContext(), getString(R.string.already_in_emergency));
                    finish();
                }

            } else {
                if (!item.isUnderEmergency()) {
                    startDefaultEmergencyTrigger();
                    startEmergencyTypeFragment(item);

                } else {
                    Intent intent = new Intent(this, EmergencyTrackerActivity.class);
                    intent.putExtra("patientId", item.getPatientId());
                    intent.putExtra("emergencyToken", item.getEmergencyToken());
                    startActivity(intent);
                    AppUtil.showToastShort(getApplicationContext(), getString(R.string.already_in_emergency));
                    finish();
                }
            }
        }
    }

    /**
     * Cancels the counter but keeps the reference, so callers that want the countdown running call
     * startDefaultEmergencyTrigger next.
     */
    private void reinitialiseCounter() {
        millisUntilFinishedd = 10000;
        if (mDefaultEmergencyCounter != null)
            mDefaultEmergencyCounter.cancel();
    }

    @Override
    public void onStrangerClicked() {
        reinitialiseCounter();
        startDefaultEmergencyTrigger();
        // The flag stays set for the rest of this screen, so later alerts are stranger alerts.
        strangerClicked = true;
        startEmergencyTypeFragment(new PatientUserVO());
    }

    @Override
    public void onListFragmentInteraction(int type) {

        // Each choice restarts the countdown at the full 10 seconds.
        reinitialiseCounter();
        startDefaultEmergencyTrigger();
        this.emergencyTypeSelected = type;
        // types 4 and 6 raise the emergency directly, the others pick a provider first
        if (type != 4 && type != 6) {
            startEmergencyProvidersFragment(type);
        } else {
            callEmriAndLaunchEmergencyService();
        }
    }

    @Override
    public void onOtherEmergencyTypeClicked() {
        // Passes type 0, which overwrites any earlier type; getEmergencyDetails later stores 7 for
        // it.
        reinitialiseCounter();
        startDefaultEmergencyTrigger();
        BaseLogAnalyticsEvents.createCustomEvent(this, "EMERGENCY_TYPE_SELECTED");
        startEmergencyProvidersFragment(0);
    }

    @Override
    public void onListFragmentInteraction(OrgBranchVO orgBranchVO) {
        // Choosing a branch raises the alert at once; the cancelled countdown is not restarted.
        emergencyProviderId = orgBranchVO.getOrgBranchId();
        callEmriAndLaunchEmergencyService();
    }

    @Override
    public void on108Clicked() {
        // No branch is set here, so unless one was chosen earlier the number comes from the public
        // provider lookup, or the fixed fallback for a stranger.
        callEmriAndLaunchEmergencyService();
    }

    private void startEmergencyProvidersFragment(int emergencyTypeSelected) {
        Fragment fragment = new EmergencyProvidersListFragment();
        // Writes the type into the field as well, so the type 7 and type 3 paths are recorded for
        // the alert.
        this.emergencyTypeSelected = emergencyTypeSelected;
        Bundle bundle = new Bundle();
        bundle.putLong("patientId", patientId);
        bundle.putString("EMERGENCY_TOKEN", emergencyToken);
        bundle.putInt("EMERGENCY_TYPE", emergencyTypeSelected);
        fragment.setArguments(bundle);
        replaceFragmentInFramelayout(fragment);

    }

    private void startEmergencyTypeFragment(PatientUserVO item) {

        SharedPreferences prefs = CommonUtils.getSP(getApplicationContext());
        // When this stored flag is set, the problem step is skipped and the provider list opens
        // with type 3 and a fresh countdown. The item's id and token are not recorded on that
        // path.
        boolean iotTriggered = prefs.getBoolean("iotTriggered", false);
        if(!iotTriggered) {
            BaseLogAnalyticsEvents.createCustomEvent(this, "EMERGENCY_PATIENT_SELECTED");
            Fragment fragment = new EmergencyTypesFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("patientId", item.getPatientId());
            bundle.putString("EMERGENCY_TOKEN", item.getEmergencyToken());
            patientId = item.getPatientId();
            // Saved for getEmergencyDetails and for the provider list's arguments.
            emergencyToken = item.getEmergencyToken();
            fragment.setArguments(bundle);
            replaceFragmentInFramelayout(fragment);
        }else {
            reinitialiseCounter();
            startDefaultEmergencyTrigger();
            startEmergencyProvidersFragment(3);
        }
    }

    protected void startIntentServiceFetchAddress(Location mLocationData) {
        // Does nothing without a location. The receiver and the location are passed under keys
        // built from the package-name resource.
        if (mLocationData != null) {
            Intent mIntent = new Intent(getApplicationContext(), IntentServiceFetchAddress.class);
            mIntent.putExtra(getResources().getString(R.string.package_name) + "..RECEIVER",
                    mResultReceiver);
            mIntent.putExtra(getString(R.string.package_name) + "..LOCATION_DATA_EXTRA", mLocationData);
            startService(mIntent);
        }
    }

    /**
     * Created with a main-thread Handler in onCreate, so onReceiveResult runs on the UI thread. It
     * ignores the result bundle and re-reads the stored address.
     */
    class AddressResultReceiver extends ResultReceiver {
        @SuppressLint("RestrictedApi")
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            AppUtil.setAddress(viewCurrentAddress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a call was started but no outgoing call was seen, the user is back from the dialer
        // without calling. The tracker opens with the number, or the fixed fallback when it is
        // empty.
        if(callInitiated && !outGoingCallStarted){
            Intent intent = new Intent(this, EmergencyTrackerActivity.class);
            intent.putExtra("patientId", patientId);
            intent.putExtra("EMERGENCY_PROVIDER_PHONE_NUMBER", TextUtils.isEmpty(mEmergencyVO.getEmergencyProviderPhoneNumber()) ? "108" : mEmergencyVO.getEmergencyProviderPhoneNumber());
            startActivity(intent);
            finish();
        } else if (paused && mDefaultEmergencyCounter == null && mAsyncAlertingEmri == null) {
            startDefaultEmergencyTrigger();
        }
    }

    /**
     * Runs each step's countdown; ticks show whole seconds and onFinish moves the flow to the next
     * step.
     */
    public class DefaultEmergencyCounter extends CountDownTimer {

        public DefaultEmergencyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Kept so that a restart after a pause continues from the time left.
            millisUntilFinishedd = millisUntilFinished;
            tvTimer.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {

            // Resets to 10 seconds before deciding the next step, so each automatic step gets the
            // full countdown.
            reinitialiseCounter();
            Fragment fragm = getSupportFragmentManager().findFragmentById(R.id.frame_layout);

            // Decided by whichever fragment currently fills the frame layout.
            if (fragm instanceof EmergencyUsersListFragment) {
                // On the user list, the logged-in user is chosen as if tapped.
                PatientUserVO loggedInUserDetails = mDatabaseHandler.getLoggedInUserDetails();
                patientId = loggedInUserDetails.getPatientId();
                if (!loggedInUserDetails.isUnderEmergency()) {
                    startDefaultEmergencyTrigger();
                    startEmergencyTypeFragment(loggedInUserDetails);
                } else {
                    Intent intent = new Intent(EmergencyActivity.this, EmergencyTrackerActivity.class);
                    intent.putExtra("patientId", loggedInUserDetails.getPatientId());
                    intent.putExtra("emergencyToken", loggedInUserDetails.getEmergencyToken());
                    startActivity(intent);
                    AppUtil.showToastShort(getApplicationContext(), getString(R.string.already_in_emergency));
                    finish();
                }
            }else if(fragm instanceof EmergencyTypesFragment){
                // On the problem list, type 7 is chosen and the provider list opens.
                startDefaultEmergencyTrigger();
                BaseLogAnalyticsEvents.createCustomEvent(EmergencyActivity.this, "EMERGENCY_TYPE_SELECTED");
                startEmergencyProvidersFragment(7);
            }else if(fragm instanceof EmergencyProvidersListFragment){
                // On the provider list, the alert is raised with whatever provider is set.
                callEmriAndLaunchEmergencyService();
            }

        }
    }

    /**
     * Runs after the CALL_PHONE result for request code 33. The permission dialog can pause the
     * activity, so the countdown and ripple are restarted if needed. The tracker handoff matches
     * onResume.
     */
    private void initiateEmergency() {
        if(paused){
            if(mDefaultEmergencyCounter == null)
            startDefaultEmergencyTrigger();
            if(!mRippleBackground.isRippleAnimationRunning())
            mRippleBackground.startRippleAnimation();
        }
        if(callInitiated && !outGoingCallStarted){
            Intent intent = new Intent(this, EmergencyTrackerActivity.class);
            intent.putExtra("patientId", patientId);
            intent.putExtra("EMERGENCY_PROVIDER_PHONE_NUMBER", TextUtils.isEmpty(mEmergencyVO.getEmergencyProviderPhoneNumber()) ? "108" : mEmergencyVO.getEmergencyProviderPhoneNumber());
            startActivity(intent);
            finish();
        }
    }
    //Receiver for the state of the emergency call
    public class CallReceiver extends CallStateListener {

        @Override
        protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
            // Marks that the dialer placed a call, which stops onResume and initiateEmergency from
            // treating the return as a call never made.
            outGoingCallStarted = true;
        }

        @Override
        protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
            // Any outgoing call that ends while this receiver is registered hands off to the
            // tracker and closes the screen. If no alert was built yet, the details are built here
            // only to get the provider number.
            Intent intent = new Intent(EmergencyActivity.this, EmergencyTrackerActivity.class);
            intent.putExtra("patientId", patientId);
            if(mEmergencyVO != null) {
                intent.putExtra("EMERGENCY_PROVIDER_PHONE_NUMBER", mEmergencyVO.getEmergencyProviderPhoneNumber());
            }else {
                mEmergencyVO = getEmergencyDetails();
                intent.putExtra("EMERGENCY_PROVIDER_PHONE_NUMBER", mEmergencyVO.getEmergencyProviderPhoneNumber());
            }
            startActivity(intent);
            finish();

        }

        @Override
        protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        }

        @Override
        protected void onMissedCall(Context ctx, String number, Date start) {
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Closes the progress dialog when the screen leaves view.
        dismissProgressDialog();
    }

    private void stopRippleAnimation() {
        if(mRippleBackground != null)
            mRippleBackground.stopRippleAnimation();
    }


    /**
     * This method used to cancel the progress dialog.
     */
    private void dismissProgressDialog() {
        // Dismisses only when the activity is not finishing and the dialog is showing. Clearing
        // the field lets callEmriAndLaunchEmergencyService show a new dialog later.
        if (!((Activity) mContext).isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 33 comes from onCreate and proceeds whatever the user chose.
            case 33:
                initiateEmergency();

                break;
            case 101:
                // Code 101 dials only when the permission was granted and an alert has already
                // been built.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && mEmergencyVO != null)
                    callEmergencyProviderPhoneNo(mEmergencyVO.getEmergencyProviderPhoneNumber());
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
