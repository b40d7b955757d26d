/*
 * Guides the user through a timed emergency screen and records a test emergency. The flow runs
 * from a user list, to an emergency type list, to a provider list, each shown in one frame and
 * marked in the tab headers. A ten-second DefaultEmergencyCounter restarts at each step; when it
 * runs out, onFinish advances the flow on the user's behalf. Any launch path ends in
 * callEmriAndLaunchEmergencyService, which builds an EmergencyVO from the state gathered so far,
 * stores it in the local database and, after an OK in the alert dialog, opens the tracker screen.
 * Location callbacks start the countdown and request a reverse-geocoded address for display.
 */
package com.com.g1health.Emergency;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torbedex.VO.EmergencyVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.LocationActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.receivers.CallStateListener;
import com.torbedex.service.IntentServiceFetchAddress;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;
import com.skyfishjy.library.RippleBackground;

import java.util.Date;

public class TestEmergencyActivity extends LocationActivity implements
        EmergencyUsersListFragment.OnListFragmentInteractionListener,
        EmergencyTypesFragment.OnListFragmentInteractionListener,
        EmergencyProvidersListFragment.OnListFragmentInteractionListener,
        View.OnClickListener {

    private TextView viewCurrentAddress;
    private AddressResultReceiver mResultReceiver;
    private CallReceiver mCallReceiver;
    /**
     * Built only at launch time; showAlertDialog reads its provider phone number, so it must be
     * set before the dialog's OK button can be pressed.
     */
    private EmergencyVO mEmergencyVO;
    private TextView tvForWhom;
    private TextView tvProblem;
    private TextView tvProvider;
    private TextView tvTimer;
    private ProgressDialog mProgressDialog = null;
    private Context mContext;
    private DatabaseHandler mDatabaseHandler;
    /**
     * Set when a user is picked (or auto-picked) in startEmergencyTypeFragment; 0 makes
     * getEmergencyDetails fall back to the logged-in user.
     */
    private long patientId;
    private String emergencyToken;
    /**
     * 0 means no type chosen; getEmergencyDetails then records type 7.
     */
    private int emergencyTypeSelected;
    /**
     * Remaining countdown time in milliseconds: reset to 10000 by reinitialiseCounter and
     * overwritten on every tick, so a counter restarted after a pause resumes from where it
     * stopped rather than from ten seconds.
     */
    long millisUntilFinishedd = 10000;
    private DefaultEmergencyCounter mDefaultEmergencyCounter;
    /**
     * Set in onPause and never cleared, so onResume only acts on returns after the first pause.
     */
    private boolean paused;
    /**
     * Once set by onStrangerClicked it stays true, and every later launch records a stranger
     * emergency.
     */
    private boolean strangerClicked;
    /**
     * Blocks onResume from restarting the countdown after the emergency has been stored.
     */
    private boolean emergencyLaunched;
    /**
     * Organisation branch id from the provider list; 0 means no branch was picked and the phone
     * number comes from the public provider for the type.
     */
    private long emergencyProviderId;
    private RippleBackground mRippleBackground;

    /**
     * Both buttons route to onClick, which tells them apart by view id.
     */
    private void findViews() {
        viewCurrentAddress = findViewById(R.id.view_current_address);
        tvTimer = findViewById(R.id.view_timer);
        tvForWhom = findViewById(R.id.tv_for_whom);
        tvProblem = findViewById(R.id.tv_problem);
        tvProvider = findViewById(R.id.tv_provider);
        LinearLayout callUrgentlyBtn = findViewById(R.id.call_urgently);
        LinearLayout cancelViewn = findViewById(R.id.cancel_view);
        callUrgentlyBtn.setOnClickListener(this);
        cancelViewn.setOnClickListener(this);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergency_activity);
        mContext = this;
        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        findViews();
        tvForWhom.setTypeface(null, Typeface.BOLD);
        // The first step is the user list; onFinish relies on the fragment in frame_layout to know
        // which step is active.
        replaceFragmentInFramelayout(EmergencyUsersListFragment.newInstance());
        // The Handler is created here on the main thread, so address results are delivered on it
        // and can update the TextView directly.
        mResultReceiver = new AddressResultReceiver(new Handler());
        IntentFilter filter = new IntentFilter();
        mCallReceiver = new CallReceiver();
        // The receiver is unregistered in onDestroy; its call callbacks are empty, so calls do not
        // change the flow.
        registerReceiver(mCallReceiver, filter);
        mRippleBackground = findViewById(R.id.ripple_layout);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRippleBackground.startRippleAnimation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCallReceiver != null)
            unregisterReceiver(mCallReceiver);
    }

    /**
     * The headers are styled before the commit; the commit is asynchronous, so the new fragment is
     * found in frame_layout only once the transaction has run.
     */
    private void replaceFragmentInFramelayout(Fragment fragment) {
        setTitleBold(fragment);
        FragmentTransaction fgTransaction = getSupportFragmentManager().beginTransaction();
        fgTransaction.replace(R.id.frame_layout, fragment);
        fgTransaction.commit();

    }

    /**
     * Only one header is highlighted at a time, in the forward order of the steps: each step bolds
     * its own header and reverts the header before it, e.g. the provider step reverts tvProblem
     * but leaves tvForWhom as the type step left it.
     */
    private void setTitleBold(Fragment fragment) {
        if (fragment instanceof EmergencyUsersListFragment) {
            tvForWhom.setTypeface(Typeface.DEFAULT_BOLD);
            tvForWhom.setTextSize(14.0F);
            tvForWhom.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_emergency_indicator_selected);

        } else if (fragment instanceof EmergencyTypesFragment) {
            tvProblem.setTypeface(Typeface.DEFAULT_BOLD);
            tvProblem.setTextSize(14.0F);

            tvForWhom.setTextSize(12.0F);
            tvForWhom.setTypeface(Typeface.DEFAULT);
            tvForWhom.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_emergency_indicator_not_selected);
            tvProblem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_emergency_indicator_selected);


        } else if (fragment instanceof EmergencyProvidersListFragment) {
            tvProvider.setTypeface(Typeface.DEFAULT_BOLD);
            tvProvider.setTextSize(14.0F);

            tvProblem.setTextSize(12.0F);
            tvProblem.setTypeface(Typeface.DEFAULT);
            tvProblem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_emergency_indicator_not_selected);
            tvProvider.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_emergency_indicator_selected);
        }
    }

    /**
     * A location fix both starts the address lookup and starts the countdown from its current
     * remaining time.
     */
    @Override
    public void OnReceivedLocation(Location gpsLocation) {
        super.OnReceivedLocation(gpsLocation);
        startIntentServiceFetchAddress(gpsLocation);
        startDefaultEmergencyTrigger();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The countdown is only restarted when onPause has nulled it and nothing has been launched
        // yet; since it resumes with millisUntilFinishedd, a pause at 6400 ms left shows 6 on its
        // first tick.
        if (paused) {
            Log.d("mDefaultEmergencyCounter", "" + mDefaultEmergencyCounter);
            if (mDefaultEmergencyCounter == null && !emergencyLaunched)
                startDefaultEmergencyTrigger();
            if (!mRippleBackground.isRippleAnimationRunning())
                mRippleBackground.startRippleAnimation();
        }
    }

    @Override
    public void rejectedToSwitchOnLocation() {
        super.rejectedToSwitchOnLocation();
        // Without a location there is no address to look up; the null passed on makes
        // startIntentServiceFetchAddress do nothing, but the countdown still starts.
        startDefaultEmergencyTrigger();
        startIntentServiceFetchAddress(null);
    }

    /**
     * Cancels any running counter first so two timers never tick against the same field and fire
     * onFinish twice.
     */
    private void startDefaultEmergencyTrigger() {
        if (mDefaultEmergencyCounter != null)
            mDefaultEmergencyCounter.cancel();
        // Ticks once a second; each tick shows the whole seconds left.
        mDefaultEmergencyCounter = new DefaultEmergencyCounter(millisUntilFinishedd, 1000);
        mDefaultEmergencyCounter.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_urgently:
                Log.d("call_urgently", "call_urgently");
                callEmriAndLaunchEmergencyService();
                break;
            case R.id.cancel_view:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("onPauseEEE", "onPauseEEE");

        // The counter is nulled as well as cancelled, which is the signal onResume checks before
        // restarting it.
        if (mDefaultEmergencyCounter != null) {
            cancelCounter();
            mDefaultEmergencyCounter = null;
        }
        paused = true;
    }

    /**
     * Every launch path (countdown on the provider step, a type of 4 or 6, a chosen provider, the
     * 108 button, the call button) meets here, using whatever patient, type and provider have been
     * gathered so far.
     */
    private void callEmriAndLaunchEmergencyService() {
        cancelCounter();
        // Set before any further work so a resume during the dialog cannot restart the countdown.
        emergencyLaunched = true;
        // Reuses a dialog that is already showing instead of stacking a second one.
        if (mProgressDialog == null) {
            mProgressDialog = CommonUtils.showProgressDialog(this);
        }
        mEmergencyVO = getEmergencyDetails();
        String json = AppUtil.convertToJsonString(mEmergencyVO);
        Log.d("EMERGENCY_JSON", json);
        // The emergency is stored before the dialog appears, so it is kept even if the user never
        // presses OK.
        mDatabaseHandler.insertIntoEmergencyTbl(mEmergencyVO);
        dismissProgressDialog();
        showAlertDialog();
    }

    private void showAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("");
        // Not cancelable, so the only way out is the OK button, which moves on to the tracker
        // screen.
        alertDialogBuilder.setCancelable(false);

        // set dialog message
        alertDialogBuilder.setMessage("In real emergency a call will go to the emergency provider");
        alertDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The tracker gets the patientId field, which is 0 when no user was picked even if
                // the stored record used the logged-in user's id.
                Intent mIntent = new Intent(TestEmergencyActivity.this, TestEmergencyTrackerActivity.class);
                mIntent.putExtra("patientId", patientId);
                mIntent.putExtra("EMERGENCY_PROVIDER_PHONE_NUMBER", mEmergencyVO.getEmergencyProviderPhoneNumber());
                startActivity(mIntent);
                finish();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    private void cancelCounter() {
        if (mDefaultEmergencyCounter != null) {
            mDefaultEmergencyCounter.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Picks the number to call: with a branch id, the branch's emergency number, else its
     * telephone, else "108"; e.g. a branch with an empty emergency number and a telephone set
     * yields that telephone. Without a branch id, the public provider registered for the emergency
     * type supplies it.
     */
    private String getEmergencyProviderPhoneNumber(EmergencyVO emergencyVO) {
        String number;
        if (emergencyVO.getEmergencyProviderId() != 0) {
            Log.d("getEmergencyProviderId", "" + emergencyVO.getEmergencyProviderId());
            DatabaseHandlerAssetHelper dbHelper = DatabaseHandlerAssetHelper.dbInit(getApplicationContext());
            OrgBranchVO orgBranchVO = dbHelper.getPreferredOrgBranch(emergencyVO.getEmergencyProviderId());
            Log.d("ORG_BRANCH_EPNO=", "" + orgBranchVO.getEmergencyPhoneNumber());
            Log.d("ORG_BRANCH_TPNO=", "" + orgBranchVO.getTelephone());
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (!TextUtils.isEmpty(orgBranchVO.getEmergencyPhoneNumber())) {
                number = orgBranchVO.getEmergencyPhoneNumber();
                Log.d("EMERGENCY_PNO=", "" + number);
            } else if (!TextUtils.isEmpty(orgBranchVO.getTelephone())) {
                number = orgBranchVO.getTelephone();
                Log.d("TEL_PNO=", "" + number);
            } else {
                number = "108";
                Log.d("EMRI=", "" + orgBranchVO.getTelephone());

            }
        } else {
            //Fetch phone number from public emergency provider for this type of emergency
            number = AppUtil.getPublicEmergencyProvider(getApplicationContext(), emergencyVO.getEmergencyType()).getEmergencyPhoneNo();
        }
        return number;
    }


    /**
     * Assembles the record from the activity's state and the last known coordinates kept in
     * default SharedPreferences; the coordinates are set only when both are non-empty, so a lone
     * latitude is dropped.
     */
    private EmergencyVO getEmergencyDetails() {
        EmergencyVO emergencyVO = new EmergencyVO();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String latitude = prefs.getString("LAST_KNOWN_LOCATION_LAT", "");
        String longitude = prefs.getString("LAST_KNOWN_LOCATION_LON", "");
        // A known patient gets provider lookup and the chosen type; a stranger gets patient id 0,
        // the stranger flag and the fixed "108" number without any lookup.
        if (!strangerClicked) {
            Log.d("LocationActivity2", "PATIENT_IDDD" + patientId);
            if (patientId != 0) {
                emergencyVO.setPatientId(patientId);
                emergencyVO.setEmergencyToken(emergencyToken);
            } else {
                //Take logged user's details by default
                PatientUserVO patientUserVO = AppUtil.getLoggedPatientVO(getApplicationContext());
                emergencyVO.setPatientId(patientUserVO.getPatientId());
                // The token comes from the database's logged-in user while the id comes from
                // AppUtil's logged patient, so both sources must describe the same user.
                emergencyVO.setEmergencyToken(mDatabaseHandler.getLoggedInUserDetails().getEmergencyToken());
            }
            emergencyVO.setEmergencyType(emergencyTypeSelected != 0 ? emergencyTypeSelected : 7);
            emergencyVO.setEmergencyProviderId(emergencyProviderId);
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                emergencyVO.setLaunchLocLat(latitude);
                emergencyVO.setLaunchLocLon(longitude);
            }
            Log.d("EPPNO=", getEmergencyProviderPhoneNumber(emergencyVO));
            // The provider id must be set above before this call, since the number lookup branches
            // on it.
            emergencyVO.setEmergencyProviderPhoneNumber(getEmergencyProviderPhoneNumber(emergencyVO));
            emergencyVO.setEmergencyStatus("inv");
        } else {
            emergencyVO.setPatientId(0);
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


    /**
     * Choosing a user gives the next step a fresh ten seconds: the remaining time is reset before
     * the counter is restarted.
     */
    @Override
    public void onListFragmentInteraction(PatientUserVO patientUserVO) {
        reinitialiseCounter();
        startDefaultEmergencyTrigger();
        startEmergencyTypeFragment(patientUserVO);
    }

    /**
     * Resets the time but does not null the counter, so onFinish's non-null checks still allow a
     * restart.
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
        strangerClicked = true;
        // The blank PatientUserVO supplies the id and token stored for later steps; for a stranger
        // getEmergencyDetails ignores them.
        startEmergencyTypeFragment(new PatientUserVO());
    }

    @Override
    public void onListFragmentInteraction(int emergencyType) {
        this.emergencyTypeSelected = emergencyType;
        if (emergencyTypeSelected == 4 || emergencyTypeSelected == 6) {
            callEmriAndLaunchEmergencyService();
        } else
            startEmergencyProvidersFragment(emergencyType);
    }

    @Override
    public void onOtherEmergencyTypeClicked() {
        reinitialiseCounter();
        startDefaultEmergencyTrigger();
        // Passing 0 also clears emergencyTypeSelected inside startEmergencyProvidersFragment, so a
        // launch from here records type 7.
        startEmergencyProvidersFragment(0);
    }

    @Override
    public void onListFragmentInteraction(OrgBranchVO orgBranchVO) {

        Log.d("LocationActivity2", "SELECTED_ORG_BRANCH_ID=" + orgBranchVO.getOrgBranchId());
        // Stored before launching so getEmergencyDetails resolves the number from this branch.
        emergencyProviderId = orgBranchVO.getOrgBranchId();
        callEmriAndLaunchEmergencyService();
    }


    @Override
    public void on108Clicked() {
        callEmriAndLaunchEmergencyService();
    }

    private void startEmergencyProvidersFragment(int emergencyType) {
        Fragment fragment = new EmergencyProvidersListFragment();
        // Overwrites any earlier choice; the value passed here is what a later launch records.
        emergencyTypeSelected = emergencyType;
        Bundle bundle = new Bundle();
        bundle.putLong("patientId", patientId);
        bundle.putString("EMERGENCY_TOKEN", emergencyToken);
        bundle.putInt("EMERGENCY_TYPE", emergencyType);
        fragment.setArguments(bundle);
        replaceFragmentInFramelayout(fragment);

    }

    private void startEmergencyTypeFragment(PatientUserVO patientUserVO) {
        Fragment fragment = new EmergencyTypesFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("patientId", patientUserVO.getPatientId());
        bundle.putString("EMERGENCY_TOKEN", patientUserVO.getEmergencyToken());
        // Kept in fields because later steps need them: the provider list's arguments and
        // getEmergencyDetails both read patientId and emergencyToken.
        patientId = patientUserVO.getPatientId();
        emergencyToken = patientUserVO.getEmergencyToken();
        fragment.setArguments(bundle);
        replaceFragmentInFramelayout(fragment);
    }

    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent service for
     * fetching an address.
     */
    protected void startIntentServiceFetchAddress(Location mLastLocation) {
        // A null location skips the lookup, leaving the address view as it is.
        if (mLastLocation != null) {
            // Create an intent for passing to the intent service to fetch the address.
            Intent intent = new Intent(getApplicationContext(), IntentServiceFetchAddress.class);
            // Pass the result receiver as an extra to the service.
            intent.putExtra(getResources().getString(R.string.package_name) + "..RECEIVER", mResultReceiver);
            // Pass the location data as an extra to the service.
            intent.putExtra(getString(R.string.package_name) + "..LOCATION_DATA_EXTRA", mLastLocation);
            // Start the service.
            getApplicationContext().startService(intent);
        }
    }


    public class CallReceiver extends CallStateListener {
        @Override
        protected void onOutgoingCallStarted(Context context, String number, Date start) {
        }

        @Override
        protected void onIncomingCallEnded(Context context, String number, Date start, Date end) {
        }

        @Override
        protected void onOutgoingCallEnded(Context context, String number, Date start, Date end) {
        }

        @Override
        protected void onMissedCall(Context context, String number, Date start) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("onStop", "onStop");
        // Cancelled but not nulled here; onPause, which runs before onStop, has already nulled it.
        if (mDefaultEmergencyCounter != null)
            mDefaultEmergencyCounter.cancel();
        dismissProgressDialog();
        stopRippleAnimation();
    }

    private void stopRippleAnimation() {
        if (mRippleBackground != null)
            mRippleBackground.stopRippleAnimation();

    }

    private void dismissProgressDialog() {
        // Nothing is dismissed while the activity is finishing; otherwise the dialog is dismissed
        // and cleared so the next launch creates a new one.
        if (!((Activity) mContext).isFinishing()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    /**
     * Receiver for data sent from IntentServiceFetchAddress.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives data sent from IntentServiceFetchAddress and shows the address.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData != null) {

                // Show the address line that was found.
                try {
                    // Reads the first address line under a key prefixed with
                    // "com.torbedex.activity.", showing an empty string when it is absent.
                    viewCurrentAddress.setText(resultData.getString("com.torbedex.activity." + Constant.ADDRESS_LINE_1, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class DefaultEmergencyCounter extends CountDownTimer {

        public DefaultEmergencyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.d("onTick", "onTick");
            // Saving each tick's remaining time is what lets a paused counter resume instead of
            // starting over.
            millisUntilFinishedd = millisUntilFinished;
            // Integer division truncates, e.g. 9950 ms shows 9.
            tvTimer.setText(String.valueOf(millisUntilFinished / 1000));
        }

        /**
         * Auto-advances the flow when the user lets the countdown run out: the user list moves on
         * with the logged-in user, the type list moves on with type 7, and the provider list
         * launches the emergency. Each step restarts the countdown, so doing nothing for long
         * enough always ends in a launch.
         */
        @Override
        public void onFinish() {
            // Resets to a full ten seconds before the next step restarts the counter.
            reinitialiseCounter();

            // The step is read from the fragment currently in the frame, not from a stored field.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            if (fragment instanceof EmergencyUsersListFragment) {
                try {
                    //Get logged in user
                    PatientUserVO patientUserVO = mDatabaseHandler.getLoggedInUserDetails();
                    // If getLoggedInUserDetails throws, this restart is never reached, so the user
                    // list stays shown with no countdown running.
                    if (mDefaultEmergencyCounter != null)
                        startDefaultEmergencyTrigger();
                    startEmergencyTypeFragment(patientUserVO);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fragment instanceof EmergencyTypesFragment) {

                try {
                    // Here the restart comes before the fragment change, so the countdown keeps
                    // running even if the change fails.
                    if (mDefaultEmergencyCounter != null)
                        startDefaultEmergencyTrigger();
                    // Auto-advance uses type 7, which startEmergencyProvidersFragment also stores
                    // as the selected type.
                    startEmergencyProvidersFragment(7);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (fragment instanceof EmergencyProvidersListFragment) {
                callEmriAndLaunchEmergencyService();
            }
        }
    }
}
