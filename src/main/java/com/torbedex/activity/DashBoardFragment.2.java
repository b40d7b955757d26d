package com.torbedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.RequestQueue;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.prisaren.CPRActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.velrovik.MedicineOrders;
import com.dalrivo.activitys.NutritionPlansActivity;
import com.dalrivo.activitys.UserDetailsConfirmationActivity;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.careteam.CareTeamActivity;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.dashboard.models.BannerVO;
import com.torbedex.dashboard.models.StayHealthDashBoardVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.receivers.NotificationHelper;
import com.torbedex.reports.MyReportsActivity;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.RandomString;
import com.meldera.CovidSelfCheck;
import com.zenrazo.activitys.SpecialityActivity;
import com.torleza.activities.TorlezaProductsListActivity;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Dashboard screen. Tiles and popular items arrive as numeric ids through the two adapter
 * listeners and are routed to feature screens.
 */
@SuppressLint("ValidFragment")
public class DashBoardFragment extends LocationFragment implements View.OnClickListener
        , OnMapReadyCallback, StayHealthAdapter.OnItemTileClickListener,
        PopularFeaturesAdapter.OnItemTileClickListener {
    private String TAG = "DashBoardFragment";
    private RecyclerView recyclerViewStayHealth;
    private RecyclerView recyclerViewPopularFeatures;
    private StayHealthAdapter stayHealthAdapter;
    private PopularFeaturesAdapter PopularFeaturesAdapter;
    private ArrayList<StayHealthDashBoardVO> healthDashBoardVOArrayList;
    private SharedPreferences defaultSharedPreferences;
    private RequestQueue mRequestQueue;
    private ProgressBar progressEmergencyPreparedness;
    private Activity mContext;
    private TextView emergencyButton;
    private ImageView emergencyOld;
    private DatabaseHandler mDatabaseHandler;
    private AddressResultReceiver mResultReceiver;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private ImageView ivNotifications;
    private ImageView ivRefresh;
    private PatientUserVO mPatientUserVO;
    private LinearLayout previouslayout;
    private boolean orderBadge = true, medicineDisplay = true, careTeamDispaly = true, cprDisplay = false;
    private long patientId = 0;
    private String popular_medicine_dec = "";
    private String popular_tele_dec = "";

    @SuppressLint("RestrictedApi")
    class AddressResultReceiver extends ResultReceiver {

        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Results sent to this receiver are ignored.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_dashboard_1, container, false);
        mRequestQueue = AppVolley.getRequestQueue();
        mDatabaseHandler = DatabaseHandler.dbInit(mContext);
        // Starts the SMS Retriever each time the view is created.
        SmsRetriever.getClient(mContext).startSmsRetriever();
        findViewByIds(rootView);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Defaults from XML give values before any remote fetch completes.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        ivRefresh = rootView.findViewById(R.id.iv_refresh);
        ivNotifications = rootView.findViewById(R.id.iv_notifications);
        ivRefresh.setOnClickListener(this);
        ivNotifications.setOnClickListener(this);

        if (mContext != null) {
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        // The reminder is scheduled only when at least one user has the "Care Giver" role.
        int Count = mDatabaseHandler.getUserListByRole("Care Giver").size();
        Log.e("CG_Count::", "" + Count);
        RandomString randomString = new RandomString();
        String b1_string = randomString.getAlphaNumericString(5);
        Log.e("b1_string::", "" + b1_string);
        // defaultSharedPreferences is only assigned when mContext is non-null, so this guard must
        // stay around its use.
        if (mContext != null) {
            if (Count > 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.setTimeZone(TimeZone.getDefault());
                // Keeps today's date and replaces only the time, so the unset defaults give 00:01
                // today, which may already be in the past.
                calendar.set(Calendar.HOUR_OF_DAY, defaultSharedPreferences.getInt("hour", 0));
                calendar.set(Calendar.MINUTE, defaultSharedPreferences.getInt("minute", 1));
                calendar.set(Calendar.SECOND, 0);
                // The flag is set after scheduling so the repeating notification is scheduled only
                // once while this preference stays true.
                if (!defaultSharedPreferences.getBoolean("is_notif_gen", false)) {
                    NotificationHelper.scheduleRepeatingRTCNotification(mContext, calendar);
                    defaultSharedPreferences.edit().putBoolean("is_notif_gen", true).apply();
                }
            }
        }

        // scheduleJob runs only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mContext != null) {
                scheduleJob();
            }
        }
        //vitals api
        try {
            // Step counts are read and uploaded only when the selected patient is the logged-in
            // patient.
            long logeedId = AppUtil.getLoggedPatientVO(mContext).getPatientId();
            if (AppUtil.getCurrentSelectedPatientId(mContext) == logeedId) {
                FitnessOptions fitnessOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .build();

                // Reads steps only if the last signed-in account already holds both step data
                // types; no permission is requested here.
                if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(getActivity()), fitnessOptions)) {
                    Log.e("TYPE_STEP_COUNT_CUMULATIVE", "Subscribed");

                    Fitness.getHistoryClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()))
                            .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                            .addOnSuccessListener(new OnSuccessListener<DataSet>() {
                                @Override
                                public void onSuccess(DataSet dataSet) {
                                    // An empty daily total counts as 0 steps; otherwise the first
                                    // data point's step field is read as an int.
                                    long total =
                                            dataSet.isEmpty()
                                                    ? 0
                                                    : ((DataPoint) dataSet.getDataPoints().get(0)).getValue(Field.FIELD_STEPS).asInt();
                                    Log.e(TAG, "FIELD_STEPS: " + total);
                                    int local = CommonUtils.getSP(mContext).getInt("FIELD_STEPS", 0);
                                    // Upload only when the daily total is above the cached value,
                                    // but always overwrite the cache below, so a lower total
                                    // resets it without an upload. Example: cached 5000, today
                                    // 1200 means no upload and the cache becomes 1200; a later
                                    // 1500 is uploaded.
                                    if (local < total) {
                                        Log.e("UPDATED", "FIELD_STEPS UPDATED");
                                        mRequestQueue.add(getVitalsSchema((int) total));
                                    }
                                    CommonUtils.getSP(mContext).edit().putInt("FIELD_STEPS", (int) total).apply();
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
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
        if (mContext != null) {
            progressEmergencyPreparedness = rootView.findViewById(R.id.progress_bar_emergency_prepardness);
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            ArrayList<String> alertList = new ArrayList<>();
            alertList.add("+ EMERGENCY CONTACTS");
            alertList.add("+ INSURANCE INFORMATION");
            alertList.add("OTHERS");
            // This local patientId hides the field of the same name.
            long patientId = AppUtil.getCurrentSelectedPatientId(mContext);
            try {
                mPatientUserVO = mDatabaseHandler.getProfile(patientId);
                if (mPatientUserVO != null && !mPatientUserVO.equals("")) {
                    setProfileImage(mPatientUserVO);
                }
            } catch (Exception e) {
                e.getMessage();
            }
            emergencyButton = rootView.findViewById(R.id.emergency);
            emergencyOld = rootView.findViewById(R.id.emergencyOld);
            PreferenceManager.getDefaultSharedPreferences(mContext);
            mResultReceiver = new AddressResultReceiver(new Handler());
            emergencyButton.setOnClickListener(this);
            emergencyOld.setOnClickListener(this);
            // Runs before the lists are built, so a notification launch may start another activity
            // at this point.
            setDataFromIntent();
            getApiCalls();
            // The popular descriptions are copied when this list is built, so later changes to
            // popular_medicine_dec or popular_tele_dec do not reach the adapter unless the list is
            // built again.
            setRecycleViewDataPopularFutures(rootView);
            setRecycleViewData(rootView);
        }

        return rootView;
    }

    /**
     * Routes a notification launch from the "goTo" extra. "Current_Emergencies" opens the list
     * only if someone is in an emergency, and the FCM flag is cleared whether or not it opens.
     * Other targets are followed only while the flag is set. Without the extra the flag is
     * cleared.
     */
    private void setDataFromIntent() {
        if (mContext.getIntent() != null && mContext.getIntent().hasExtra("goTo")) {
            String goTo = mContext.getIntent().getStringExtra("goTo");
            if (goTo.equalsIgnoreCase("Current_Emergencies") && AppUtil.getFromFCMValue(mContext)) {
                if (mDatabaseHandler.getUsersInEmergencies().size() > 0) {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext,"DASHBOARD_CURRENT_EMERGENCIES_BUTTON_CLICKED");
                    Intent intent = new Intent(getContext(), CurrentEmergenciesUsersList.class);
                    mContext.startActivity(intent);
                }
                AppUtil.setFromFCMValue(mContext, false);
            } else if (AppUtil.getFromFCMValue(mContext)) {
                notifiactionNavigations(goTo);
            }
        } else {
            AppUtil.setFromFCMValue(mContext, false);
        }
    }

    private void setRecycleViewData(View mRootView) {
        recyclerViewStayHealth = mRootView.findViewById(R.id.recyclerViewStayHealth);
        recyclerViewStayHealth.setNestedScrollingEnabled(false);
        // Stay Healthy tiles use a four-column grid.
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        recyclerViewStayHealth.setLayoutManager(manager);
        stayHealthAdapter = new StayHealthAdapter(mContext, this);
        recyclerViewStayHealth.setAdapter(stayHealthAdapter);
    }

    private void setRecycleViewDataPopularFutures(View mRootView) {
        recyclerViewPopularFeatures = mRootView.findViewById(R.id.recyclerViewPopularFeatures);
        // Nested scrolling is off so these lists scroll with the outer layout.
        recyclerViewPopularFeatures.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        recyclerViewPopularFeatures.setLayoutManager(manager);
        PopularFeaturesAdapter = new PopularFeaturesAdapter(mContext, this);
        recyclerViewPopularFeatures.setAdapter(PopularFeaturesAdapter);
        PopularFeaturesAdapter.setPopularList(setDataForPopularFeaturesArrayList());
    }

    /**
     * Item ids 101 and 111 must match the cases in onClickItem.
     */
    private ArrayList<BannerVO> setDataForPopularFeaturesArrayList() {

        ArrayList<BannerVO> popularFeatureVOArrayList = new ArrayList<>();
        popularFeatureVOArrayList.add(new BannerVO(R.drawable.medicines, mContext.getResources().getString(R.string.order_now), popular_medicine_dec, 101));
        popularFeatureVOArrayList.add(new BannerVO(R.drawable.teleconsult, mContext.getResources().getString(R.string.book_now), popular_tele_dec, 111));
        return popularFeatureVOArrayList;
    }


    /**
     * Tile ids must match the cases in onClickTile. Medicine is first only when medicineDisplay is
     * true. Care team and CPR are appended last when their flags are set, and cprDisplay starts
     * false. Each call replaces healthDashBoardVOArrayList.
     */
    private ArrayList<StayHealthDashBoardVO> setDataForStayHealthArrayList() {
        healthDashBoardVOArrayList = new ArrayList<>();
        if (medicineDisplay) {
            healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.medicines, mContext.getResources().getString(R.string.order_medicine),
                    orderBadge, 2));

        }
        healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.lab_test, mContext.getResources().getString(R.string.tab_tests_and_consult), false, 3));
        healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.teleconsult, mContext.getResources().getString(R.string.tab_tele_consult), false, 4));
        healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.nutrition, mContext.getResources().getString(R.string.tab_nutritions_exercises), false, 5));
        healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.pillreminder, mContext.getResources().getString(R.string.tab_velvarex), false, 6));
        healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.ic_vitals, mContext.getResources().getString(R.string.label_vitals), false, 7));
        healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.nutrition, mContext.getResources().getString(R.string.text_reports), false, 9));
        if (careTeamDispaly) {
            healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.care_team_blue, mContext.getResources().getString(R.string.title_activity_contacts), false, 1));
        }
        if (cprDisplay) {
            healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.ic_vitals, "CPR", false, 8));
        }
        return healthDashBoardVOArrayList;
    }

    /**
     * Dispatches a Stay Healthy tile by id. Each id logs its own analytics event except CPR, which
     * only opens the screen; unknown ids do nothing.
     */
    @Override
    public void onClickTile(int tileId) {
        switch (tileId) {
            case 9:
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"DASHBOARD_REPORTS_CLICKED");
                mContext.startActivity(new Intent(mContext, MyReportsActivity.class));
                break;
            case 7:
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(),"DASHBOARD_VITALS_CLICKED");
                openVitals();
                break;
            case 3:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"DASHBOARD_DIAGNOSTICS_CLICKED");
                openLabsTests();
                break;
            case 8:
                openCPR();
                break;
            case 1:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"LN_CARE_TEAM");
                openCareTeam();
                break;
            case 2:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"DASHBOARD_MEDICINE_ORDERS");
                openMedicineOrder();
                break;
            case 5:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"DASHBOARD_NUTRITION_AND_FITNESS_CLICKED");
                openDietExercise();
                break;

            case 6:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"DASHBOARD_TILES_PILL_REMINDER_CLICKED");
                openPillReminders();
                break;

            case 4:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"DASHBOARD_TELE_CONSULT_CLICKED");
                openTeleHealth();
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches a popular or COVID item by id; unknown ids do nothing.
     */
    @Override
    public void onClickItem(int itemId) {
        switch (itemId) {
            case 101:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"POPULAR_MEDICINE_CLICK");
                mContext.startActivity(new Intent(mContext, MedicineOrders.class));
                break;
            case 102:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"POPULAR_INSURANCE_CLICK");
                loadInsuranceBuyFragment();
                break;
            case 111:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"POPULAR_TELE_CONSULT_CLICK");
                openTeleHealth();
                break;
            case 103:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"COVID_NEARBY_CLICKED");
                CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY",true).apply();
                NearBy("nearBy");
                break;
            case 104:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"COVID_SELF_CHECKER_CLICKED");
                // Opens the self-check only when fine location is granted and the device is
                // online. Otherwise permission is requested under code 131 and nothing opens in
                // this call.
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (AppUtil.isOnline(mContext)) {
                        mContext.startActivity(new Intent(mContext, CovidSelfCheck.class));
                    }else{
                        AppUtil.showToast(mContext,getString(R.string.network_error));
                    }
                } else {
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission
                            .ACCESS_FINE_LOCATION}, 131);
                }
                break;
            case 107:
                patientId = AppUtil.getCurrentSelectedPatientId(mContext);
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"COVID_TELE_CONSULT_CLICKED");
                Intent intent = new Intent(mContext, SpecialityActivity.class);
                // The speciality list must have at least one entry; the first one is passed on.
                intent.putExtra("SPECIALITY", (Serializable) AppUtil.getSpecList(mContext).get(0));
                startActivity(intent);
                break;
            case 105:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"COVID_NEWS_CLICKED");
                mContext.startActivity(new Intent(mContext, NewsActivity.class));
                break;
            case 106:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"COVID_LAB_TEST_CLICKED");
                openLabsTests();
                break;
            case 108:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"COVID_SELFIE_TRACK_CLICKEDED");
                mContext.startActivity(new Intent(mContext, TakeSelfieActivity.class));
                break;
            case 109:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"COVID_MORE_FEATURES_CLICKED");
                // isShown also depends on ancestors, so a hidden parent makes this branch set
                // VISIBLE.
                if (previouslayout.isShown()) {
                    previouslayout.setVisibility(View.GONE);
                } else {
                    previouslayout.setVisibility(View.VISIBLE);
                }

                break;
            case 110:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"COVID_SOS_CLICKED");
                loadEmergencyFlow();
                break;
            default:
                break;
        }

    }

    private void openCPR() {
        mContext.startActivity(new Intent(mContext, CPRActivity.class));
    }

    private void openCareTeam() {
        // Clears the notification flag so a later setDataFromIntent does not navigate again.
        AppUtil.setFromFCMValue(mContext, false);
        // Stores "1" under "ec_displayed_only" before the care team screen starts.
        CommonUtils.getSP(mContext).edit().putString("ec_displayed_only", "1").apply();
        mContext.startActivity(new Intent(mContext, CareTeamActivity.class));
    }

    private void openMedicineOrder() {
        AppUtil.setFromFCMValue(mContext, false);
        mContext.startActivity(new Intent(mContext, MedicineOrders.class));
    }

    private void openDietExercise() {
        AppUtil.setFromFCMValue(mContext, false);
        // With neither a nutrition plan nor an exercise plan for today (both ids 0), the user goes
        // to details confirmation; otherwise to the plans. mPatientUserVO must have loaded from
        // the profile.
        if (mDatabaseHandler.getPatientNutritionPlanId(mPatientUserVO.getPatientId(), Calendar.getInstance()) == 0 && mDatabaseHandler.getExerciseCurrentPlanPlanId(mPatientUserVO.getPatientId(), Calendar.getInstance()) == 0) {
            //No Data
            mContext.startActivity(new Intent(mContext, UserDetailsConfirmationActivity.class));
        } else {
            mContext.startActivity(new Intent(mContext, NutritionPlansActivity.class));
        }
    }

    private void openLabsTests() {
        AppUtil.setFromFCMValue(mContext, false);
        mContext.startActivity(new Intent(mContext, TorlezaProductsListActivity.class));
    }
}
