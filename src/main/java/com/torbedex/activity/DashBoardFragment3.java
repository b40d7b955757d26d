package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.RequestQueue;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter3;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.dashboard.models.StayHealthDashBoardVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.receivers.NotificationHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.RandomString;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dashboard screen. This fragment is the click listener for its own views and the tile listener
 * for both grid adapters, so those callbacks must tell tiles apart themselves.
 */
@SuppressLint("ValidFragment")
public class DashBoardFragment3 extends LocationFragment implements View.OnClickListener, StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter3.OnItemTileClickListener {


    private RecyclerView recyclerViewStayHealth, recyclerViewPopularFeatures;
    private StayHealthAdapter stayHealthAdapter;
    private PopularFeaturesAdapter3 popularFeaturesAdapter;
    private ArrayList<StayHealthDashBoardVO> healthDashBoardVOArrayList;
    private Activity mContext;
    private boolean careTeamDispaly = true;
    private boolean cprDisplay = false;
    private boolean medicineDisplay;
    private DatabaseHandler mDatabaseHandler;
    private String TAG = "DashBoardFragment";
    private String popular_tele_dec;

    private TextView tv_ec_status, tv_bg_status, tv_ehd_status, tv_ep_status, tv_ins_status;


    private ImageView
            ivNotifications,
            iv_profile_image,

    ivRefresh;
    /**
     * Locale.ENGLISH keeps month names and AM/PM in English whatever the device locale is. The
     * pattern gives the day without a leading zero and a 12-hour clock.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.ENGLISH);
    private PatientUserVO mPatientUserVO;
    TextView appointmentStatus, symptomDetails;
    private TextView
            tv_loc_name, tv_score_preparedness,
            switchUserName, tvBadgeBf, tvBadgeInsurance, tv_improve_score;
    TextView doctor_name;
    LinearLayout rl_upcoming_appmts;
    private LinearLayout ll_prepare_layout;
    private Snackbar mSnackbar;

    private Button
            icon1_contact,
            icon2_bloodgroup,
            icon3_emhr,
            icon4_empro,
            icon5_ins;

    private ImageView
            icon1_image,
            icon2_image,
            icon3_image,
            icon4_image,
            icon5_image;
    private LinearLayout
            icon1_ll_contact,
            icon2_ll_bloodgroup,
            icon3_ll_emhr,
            icon4_ll_empro,
            icon5_ll_ins,
            bloodgroup_ll;

    private TextView a_pos_tv, b_pos_tv, o_pos_tv, ab_pos_tv, a_neg_tv, b_neg_tv, o_neg_tv, ab_neg_tv;


    private TextView view_language;

    private Dialog progressDialog = null;
    private AlertDialog mAlertDialog, mEnableLocationDialog, mEnableBlueToothDialog;

    private RequestQueue mRequestQueue;
    private SharedPreferences employerSharedpreferences, defaultSharedPreferences;


    private LocalBroadcastManager mLocalBroadcastManager;

    private int REQUEST_CODE_ADD_MEDICINE = 567;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private String popular_medicine_dec;
    private AddressResultReceiver mResultReceiver;

    BroadcastReceiver mReceiver = null;

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "OTPONRECEIVE" action is handled. A missing or empty "OTP" extra is
            // ignored.
            if (intent.getAction().equals("OTPONRECEIVE")) {
                String otp = intent.getStringExtra("OTP");
                Log.e("otpRecived1 - > ", "OTP received");
                if (!TextUtils.isEmpty(otp)) {
                    Log.e("otpRecived2 - > ", "OTP not empty");
                    AppUtil.isOnline(mContext);
                }
            }
        }
    };

    /**
     * Results reach onReceiveResult on the thread of the Handler passed in. This class does
     * nothing with them.
     */
    class AddressResultReceiver extends ResultReceiver {
        @SuppressLint("RestrictedApi")
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        }
    }

    private LinearLayout tab_firtsaid_videos, tab_road_acc_insurances, tab_bf, tab_g1_home_iot,
            tab_community, tab_help_center, tab_care_giver, tab_g1_bosch, tab_book_an_amb,
            tab_nearby, tab_my_orders, tab_daily_challenges, tab_app_permissions, tab_follow_topics;
    private ProgressBar progressEmergencyPreparedness;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    @SuppressLint("LongLogTag")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View inflate = inflater.inflate(R.layout.activity_dashboard_3, container, false);

        mRequestQueue = AppVolley.getRequestQueue();

        mDatabaseHandler = DatabaseHandler.dbInit(mContext);
        // This starts a one-time wait for a matching SMS. It has to be started again to catch a
        // later message.
        SmsRetriever.getClient(mContext).startSmsRetriever();

        // This must run before setProfileImage, setDataFromIntent and the recycler setup, which
        // read the view fields assigned here.
        findViewByIds(inflate);

        // The settings builder is left at its defaults. Values come from
        // R.xml.remote_config_defaults until fetched values are activated, and no fetch happens in
        // this method.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);


        ivRefresh = (ImageView) inflate.findViewById(R.id.iv_refresh);
        ivNotifications = (ImageView) inflate.findViewById(R.id.iv_notifications);
        ivRefresh.setOnClickListener(this);
        ivNotifications.setOnClickListener(this);
        // defaultSharedPreferences is only set when mContext exists. The scheduling block below
        // reads it under the same mContext check.
        if (mContext != null)
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        int CGuserListCount = mDatabaseHandler.getUserListByRole("Care Giver").size();

        Log.e("CG_Count::", CGuserListCount + "");
        new RandomString();
        Log.e("b1_string::", "" + RandomString.getAlphaNumericString(5));

        // The daily reminder is set up only when at least one "Care Giver" user is stored locally.
        if (mContext != null && CGuserListCount > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeZone(TimeZone.getDefault());
            // The date stays today, and the time comes from the saved "hour" and "minute",
            // defaulting to 00:01. For example, hour 9 and minute 30 give 09:30:00 today.
            calendar.set(Calendar.HOUR_OF_DAY, defaultSharedPreferences.getInt("hour", 0));
            calendar.set(Calendar.MINUTE, defaultSharedPreferences.getInt("minute", 1));
            calendar.set(Calendar.SECOND, 0);
            // The "is_notif_gen" flag is saved right after scheduling, so later view creations
            // skip this step. A changed hour or minute is not picked up here once the flag is
            // true.
            if (!defaultSharedPreferences.getBoolean("is_notif_gen", false)) {
                NotificationHelper.scheduleRepeatingRTCNotification(mContext, calendar);
                defaultSharedPreferences.edit().putBoolean("is_notif_gen", true).apply();
            }
        }
        // scheduleJob runs only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mContext != null) {
            scheduleJob();
        }
        // Any exception in the step-count setup is only printed, and the rest of the dashboard is
        // still built.
        try {
            long patientId = AppUtil.getLoggedPatientVO(mContext).getPatientId();
            // Steps are read only when the selected profile is the logged-in patient, not a
            // profile being viewed for someone else.
            if (AppUtil.getCurrentSelectedPatientId(mContext) == patientId) {
                FitnessOptions fitnessOptions =
                        FitnessOptions.builder()
                                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                                .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                                .build();
                // Without Google Fit permission for both step data types nothing is read, and the
                // stored "FIELD_STEPS" stays as it was.
                if (GoogleSignIn.hasPermissions(
                        GoogleSignIn.getLastSignedInAccount(getActivity()),
                        fitnessOptions)) {
                    Log.e("TYPE_STEP_COUNT_CUMULATIVE", "Subscribed");
                    Fitness.getHistoryClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()))
                            .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                            .addOnSuccessListener(new OnSuccessListener<DataSet>() {
                                @Override
                                public void onSuccess(DataSet dataSet) {
                                    // readDailyTotal returns today's aggregate. An empty set
                                    // counts as 0 steps, and only the first data point is read.
                                    long total =
                                            dataSet.isEmpty()
                                                    ? 0
                                                    : ((DataPoint) dataSet.getDataPoints().get(0)).getValue(Field.FIELD_STEPS).asInt();
                                    Log.e(TAG, "FIELD_STEPS: " + total);
                                    // The vitals request is sent only when today's total is above
                                    // the last stored value. The stored value is overwritten every
                                    // time, so a lower reading becomes the new baseline. For
                                    // example, stored 4200 and read 5100 sends a request; a
                                    // next-day read of 300 sends nothing and stores 300.
                                    if (CommonUtils.getSP(mContext).getInt("FIELD_STEPS", 0) < total) {
                                        Log.e("UPDATED", "FIELD_STEPS UPDATED");
                                        mRequestQueue.add(getVitalsSchema((int) total));
                                    }
                                    CommonUtils.getSP(mContext).edit().putInt("FIELD_STEPS", (int) total).apply();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "There was a problem getting the step count.", e);
                        }
                    });
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Everything below needs a context. Without one, the inflated layout is returned with only
        // the views and listeners set above.
        if (mContext != null) {
            setRecycleViewDataPopularFutures(inflate);

            progressEmergencyPreparedness = (ProgressBar) inflate.findViewById(R.id.progress_bar_emergency_prepardness);
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            ArrayList<String> listData = new ArrayList<>();
            listData.add("+ EMERGENCY CONTACTS");
            listData.add("+ INSURANCE INFORMATION");
            listData.add("OTHERS");

            // The profile loaded is the one currently selected, which may differ from the
            // logged-in patient.
            long profileId = AppUtil.getCurrentSelectedPatientId(mContext);
            try {
                mPatientUserVO = mDatabaseHandler.getProfile(profileId);

                if (mPatientUserVO != null && !mPatientUserVO.equals("")) {
                    setProfileImage(mPatientUserVO);
                }
            } catch (Exception e) {
                e.getMessage();
            }

            PreferenceManager.getDefaultSharedPreferences(mContext);

            //Location Information & Address Result Receiver
            mResultReceiver = new AddressResultReceiver(new Handler());

            // Notification navigation is handled before the API calls and the grid setup, so it
            // may start another activity while this view is still being built.
            setDataFromIntent();
            getApiCalls();


            setRecycleViewData(inflate);
        }
        return inflate;
    }

    /**
     * Every clickable view found here gets this fragment as its listener. Each icon Button and its
     * enclosing LinearLayout are both registered, so a tap on either reaches onClick.
     */
    private void findViewByIds(View inflate) {
        doctor_name = (TextView) inflate.findViewById(R.id.doctor_name);
        symptomDetails = (TextView) inflate.findViewById(R.id.symptomDetails);
        appointmentStatus = (TextView) inflate.findViewById(R.id.appointmentStatus);
        rl_upcoming_appmts = (LinearLayout) inflate.findViewById(R.id.rl_upcoming_appmts);
        tv_score_preparedness = (TextView) inflate.findViewById(R.id.tv_score_preparedness);
        tv_improve_score = (TextView) inflate.findViewById(R.id.tv_improve_score);
        ll_prepare_layout = (LinearLayout) inflate.findViewById(R.id.ll_preparedness);
        tv_loc_name = (TextView) inflate.findViewById(R.id.tv_loc_name);
        switchUserName = (TextView) inflate.findViewById(R.id.switch_user_name);
        tvBadgeBf = (TextView) inflate.findViewById(R.id.tvBadgeBf);
        iv_profile_image = (ImageView) inflate.findViewById(R.id.iv_profile_image);
        view_language = (TextView) inflate.findViewById(R.id.view_language);
        view_language.setOnClickListener(this);
        icon1_contact = (Button) inflate.findViewById(R.id.icon1);
        icon2_bloodgroup = (Button) inflate.findViewById(R.id.icon2);
        icon3_emhr = (Button) inflate.findViewById(R.id.icon3);
        icon4_empro = (Button) inflate.findViewById(R.id.icon4);
        icon5_ins = (Button) inflate.findViewById(R.id.icon5);
        icon1_image = (ImageView) inflate.findViewById(R.id.icon1_image);
        icon2_image = (ImageView) inflate.findViewById(R.id.icon2_image);
        icon3_image = (ImageView) inflate.findViewById(R.id.icon3_image);
        icon4_image = (ImageView) inflate.findViewById(R.id.icon4_image);
        icon5_image = (ImageView) inflate.findViewById(R.id.icon5_image);
        icon1_ll_contact = (LinearLayout) inflate.findViewById(R.id.icon1_ll);
        icon2_ll_bloodgroup = (LinearLayout) inflate.findViewById(R.id.icon2_ll);
        icon3_ll_emhr = (LinearLayout) inflate.findViewById(R.id.icon3_ll);
        icon4_ll_empro = (LinearLayout) inflate.findViewById(R.id.icon4_ll);
        icon5_ll_ins = (LinearLayout) inflate.findViewById(R.id.icon5_ll);

        bloodgroup_ll = (LinearLayout) inflate.findViewById(R.id.bloodgroup_ll);
        a_pos_tv = (TextView) inflate.findViewById(R.id.a_pos_tv);
        b_pos_tv = (TextView) inflate.findViewById(R.id.b_pos_tv);
        o_pos_tv = (TextView) inflate.findViewById(R.id.o_pos_tv);
        ab_pos_tv = (TextView) inflate.findViewById(R.id.ab_pos_tv);
        a_neg_tv = (TextView) inflate.findViewById(R.id.a_neg_tv);
        b_neg_tv = (TextView) inflate.findViewById(R.id.b_neg_tv);
        o_neg_tv = (TextView) inflate.findViewById(R.id.o_neg_tv);
        ab_neg_tv = (TextView) inflate.findViewById(R.id.ab_neg_tv);

        a_pos_tv.setOnClickListener(this);
        b_pos_tv.setOnClickListener(this);
        o_pos_tv.setOnClickListener(this);
        ab_pos_tv.setOnClickListener(this);
        a_neg_tv.setOnClickListener(this);
        b_neg_tv.setOnClickListener(this);
        o_neg_tv.setOnClickListener(this);
        ab_neg_tv.setOnClickListener(this);

        icon1_contact.setOnClickListener(this);
        icon1_ll_contact.setOnClickListener(this);
        icon2_bloodgroup.setOnClickListener(this);
        icon2_ll_bloodgroup.setOnClickListener(this);
        icon3_emhr.setOnClickListener(this);
        icon3_ll_emhr.setOnClickListener(this);
        icon4_empro.setOnClickListener(this);
        icon4_ll_empro.setOnClickListener(this);
        icon5_ins.setOnClickListener(this);
        icon5_ll_ins.setOnClickListener(this);
        iv_profile_image.setOnClickListener(this);

        tab_firtsaid_videos = (LinearLayout) inflate.findViewById(R.id.tab_firtsaid_videos);
        tab_firtsaid_videos.setOnClickListener(this);

        tab_road_acc_insurances = (LinearLayout) inflate.findViewById(R.id.tab_road_acc_insurances);
        tab_road_acc_insurances.setOnClickListener(this);

        tab_bf = (LinearLayout) inflate.findViewById(R.id.tab_bf);
        tab_bf.setOnClickListener(this);

        tab_g1_bosch = (LinearLayout) inflate.findViewById(R.id.tab_g1_bosch);
        tab_g1_bosch.setOnClickListener(this);

        tab_book_an_amb = (LinearLayout) inflate.findViewById(R.id.tab_book_an_amb);
        tab_book_an_amb.setOnClickListener(this);

        tab_g1_home_iot = (LinearLayout) inflate.findViewById(R.id.tab_g1_home_iot);
        tab_g1_home_iot.setOnClickListener(this);

        tvBadgeInsurance = (TextView) inflate.findViewById(R.id.tvBadgeInsurance);

        tab_community = (LinearLayout) inflate.findViewById(R.id.tab_community);
        tab_community.setOnClickListener(this);

        tab_nearby = (LinearLayout) inflate.findViewById(R.id.tab_nearby);
        tab_nearby.setOnClickListener(this);

        tab_my_orders = (LinearLayout) inflate.findViewById(R.id.tab_my_orders);
        tab_my_orders.setOnClickListener(this);

        tab_daily_challenges = (LinearLayout) inflate.findViewById(R.id.tab_daily_challenges);
        tab_daily_challenges.setOnClickListener(this);

        tab_app_permissions = (LinearLayout) inflate.findViewById(R.id.tab_app_permissions);
        tab_app_permissions.setOnClickListener(this);

        tab_follow_topics = (LinearLayout) inflate.findViewById(R.id.tab_follow_topics);
        tab_follow_topics.setOnClickListener(this);

        tab_care_giver = (LinearLayout) inflate.findViewById(R.id.tab_care_giver);
        tab_care_giver.setOnClickListener(this);

        tab_help_center = (LinearLayout) inflate.findViewById(R.id.tab_help_center);
        tab_help_center.setOnClickListener(this);

        tv_ec_status = (TextView) inflate.findViewById(R.id.tv_ec_status);
        tv_bg_status = (TextView) inflate.findViewById(R.id.tv_bg_status);
        tv_ehd_status = (TextView) inflate.findViewById(R.id.tv_ehd_status);
        tv_ins_status = (TextView) inflate.findViewById(R.id.tv_ins_status);
        tv_ep_status = (TextView) inflate.findViewById(R.id.tv_ep_status);


    }

    /**
     * Handles a "goTo" extra from the launching intent. The FCM flag is cleared when there is no
     * "goTo" extra and after the "Current_Emergencies" branch. In the other branch it is not
     * cleared by this method.
     */
    private void setDataFromIntent() {
        if (mContext.getIntent() != null && mContext.getIntent().hasExtra("goTo")) {
            String navigation = mContext.getIntent().getStringExtra("goTo");

            if (navigation.equalsIgnoreCase("Current_Emergencies") && AppUtil.getFromFCMValue(mContext)) {
                // The emergencies list opens only if at least one user is in an emergency. The
                // flag is cleared either way.
                if (mDatabaseHandler.getUsersInEmergencies().size() > 0) {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_CURRENT_EMERGENCIES_BUTTON_CLICKED");
                    Intent activity = new Intent(getContext(), CurrentEmergenciesUsersList.class);
                    mContext.startActivity(activity);
                }
                AppUtil.setFromFCMValue(mContext, false);
            } else if (AppUtil.getFromFCMValue(mContext)) {
                notifiactionNavigations(navigation);
            }
        } else
            AppUtil.setFromFCMValue(mContext, false);
    }


    /**
     * Stay-healthy tiles use a 4-column grid. Nested scrolling is off so the outer scroll
     * container handles scrolling. The adapter is attached before its list is set.
     */
    private void setRecycleViewData(View inflateView) {
        recyclerViewStayHealth = inflateView.findViewById(R.id.recyclerViewStayHealth);
        recyclerViewStayHealth.setNestedScrollingEnabled(false);
        StayHealthAdapter.OnItemTileClickListener listener = this;
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        recyclerViewStayHealth.setLayoutManager(layoutManager);
        stayHealthAdapter = new StayHealthAdapter(mContext, listener);
        recyclerViewStayHealth.setAdapter(stayHealthAdapter);
        stayHealthAdapter.setStayHealthList(setDataForStayHealthArrayList());
    }





}
