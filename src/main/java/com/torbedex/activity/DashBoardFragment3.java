/*
 * Runs the app's home dashboard as a fragment. It inflates the layout and routes every tile, chip
 * and banner to one of three click handlers, and it fills two grids whose entries depend on flags
 * copied from Firebase Remote Config into shared preferences. When the view is created and on each
 * resume it starts Volley and Retrofit requests for challenges, organisation, contact count, diet
 * and exercise plans, vitals and appointments, and their responses update views, preferences and
 * local DatabaseHandler tables. It also scores emergency preparedness out of five from local data,
 * schedules reminder alarms and a periodic job, and starts or restarts the device connection
 * service when permissions, Bluetooth and location allow. All work goes through the Activity
 * captured in onAttach, so onAttach must run before onCreateView, and the later helpers need the
 * views and profile that onCreateView assigns.
 */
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
import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.service.ConnectionService;
import com.bosch.utils.Utils;
import com.prisaren.CPRActivity;
import com.velrovik.MedicineOrders;
import com.dalrivo.activitys.NutritionPlansActivity;
import com.dalrivo.activitys.UserDetailsConfirmationActivity;
import com.dalrivo.services.SyncNutritionFitnessOfflineDataService;
import com.torbedex.careteam.CareTeamActivity;
import com.torbedex.dashboard.models.BannerVO;
import com.torbedex.reports.MyReportsActivity;
import com.velvarex.MedicineReminderActivity;
import com.meldera.CovidSelfCheck;
import com.zenrazo.Utils.TeleConstants;
import com.zenrazo.activitys.SpecialityActivity;
import com.torleza.activities.TorlezaProductsListActivity;
import java.io.Serializable;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Arrays;
import java.util.HashMap;
import android.location.Location;
import androidx.fragment.app.FragmentTransaction;
import com.com.g1health.Emergency.EmergencyActivity;
import com.com.g1health.fragments.AmbulanceBookingInfoActivity;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.InsuranceVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.community.activity.fragments.CommunityFragment;
import com.torbedex.insurance.ProfileInsuranceActivity;
import com.torbedex.notifications.NotificationFragment;
import com.torbedex.service.IntentServiceFetchAddress;
import java.util.LinkedHashMap;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import androidx.annotation.NonNull;
import com.bosch.activities.DeviceListActivity;
import com.bosch.service.UploadService;
import com.torbedex.service.FloatingWidgetShowService;
import com.torbedex.services.MyJobService;
import com.torbedex.services.StickyNotificationForeGroundService;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import android.app.AlarmManager;
import android.app.PendingIntent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalrivo.vo.ExercisePlanPatientCollectionVO;
import com.dalrivo.vo.NutritionDayPlanVO;
import com.dalrivo.vo.NutritionDiaryVO;
import com.dalrivo.vo.NutritionExerciseDiariesListVO;
import com.dalrivo.vo.NutritionPlanPatientVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.receivers.CalendarEventReceiver;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import com.sellerex.IOTDeviceConfigActivity;
import com.google.gson.reflect.TypeToken;
import com.dalrivo.activitys.DietPlanNotificationActivity;
import com.torbedex.VO.DailyChallengeLog;
import com.torbedex.VO.DemographicsVO;
import com.torbedex.VO.PatientChallengeVo;
import com.torbedex.services.CallAmbulanceSyncService;
import java.lang.reflect.Type;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import com.google.gson.GsonBuilder;
import com.torbedex.RetrofitService.RetrofitClientInstance;
import com.torbedex.RetrofitService.RetrofitWebServices;
import com.torbedex.VO.AppointmentQueueVO;
import com.torbedex.VO.VitalsVO;
import com.torbedex.VO.VitalsVOList;
import com.torbedex.utils.CircleTransform;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.util.Date;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * The dashboard fragment. It uses three dispatch schemes: onClick switches on view ids,
 * onClickTile on small integer keys from the stay-healthy grid, and onClickItem on keys in the 101
 * to 115 range from the popular-features grid. Location callbacks come from LocationFragment
 * through OnReceivedLocation. The shared progress dialog, the alert dialogs and the broadcast
 * receivers are instance state, and the lifecycle methods below create and release them.
 */
@SuppressLint("ValidFragment")
public class DashBoardFragment3 extends LocationFragment implements View.OnClickListener, StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter3.OnItemTileClickListener {


    /**
     * The two grids are built in onCreateView and rebuilt when the remote config fetch in
     * fetchRemoteInfoHelp completes.
     */
    private RecyclerView recyclerViewStayHealth, recyclerViewPopularFeatures;
    private StayHealthAdapter stayHealthAdapter;
    private PopularFeaturesAdapter3 popularFeaturesAdapter;
    /**
     * Replaced with a fresh list each time setDataForStayHealthArrayList runs, so repeated
     * remote-config refreshes do not duplicate tiles.
     */
    private ArrayList<StayHealthDashBoardVO> healthDashBoardVOArrayList;
    /**
     * Activity used for colours, preferences, toasts, analytics and the online check. Set only in
     * onAttach, and only when the context is an Activity; otherwise it stays null, which is why
     * several blocks test it.
     */
    private Activity mContext;
    /**
     * careTeamDispaly starts true, so the care team tile shows before any remote config result
     * arrives. cprDisplay starts false, so the CPR tile stays hidden until the config value is
     * "1".
     */
    private boolean careTeamDispaly = true;
    private boolean cprDisplay = false;
    /**
     * Set from the medicine order flag when the remote config fetch completes.
     */
    private boolean medicineDisplay;
    private DatabaseHandler mDatabaseHandler;
    private String TAG = "DashBoardFragment";
    /**
     * Holds the tele consultation description string read from remote config in
     * fetchRemoteInfoHelp.
     */
    private String popular_tele_dec;

    /**
     * Status labels for the five preparedness items. preparednessData writes each one as updated,
     * partly updated, not updated or a pending count.
     */
    private TextView tv_ec_status, tv_bg_status, tv_ehd_status, tv_ep_status, tv_ins_status;


    private ImageView
            ivNotifications,
            iv_profile_image,

    ivRefresh;
    /**
     * Used only by scheduleJob to stamp the Last12HoursTime preference. The English locale keeps
     * the month and AM/PM text the same whatever the device language is.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.ENGLISH);
    /**
     * The selected profile, loaded in onCreateView. openDietExercise reads its patient id, so it
     * must be non-null before that tile is tapped.
     */
    private PatientUserVO mPatientUserVO;
    TextView appointmentStatus, symptomDetails;
    private TextView
            tv_loc_name, tv_score_preparedness,
            switchUserName, tvBadgeBf, tvBadgeInsurance, tv_improve_score;
    /**
     * Appointment card views. getMyAppointmentsRetrofit fills them and shows or hides
     * rl_upcoming_appmts.
     */
    TextView doctor_name;
    LinearLayout rl_upcoming_appmts;
    /**
     * The preparedness panel. It is hidden once the score reaches 5, and snackbars are anchored to
     * it.
     */
    private LinearLayout ll_prepare_layout;
    /**
     * Holds the last snackbar shown, either the emergency banner or a permission prompt.
     * openBoschActivity checks isShown so it does not request permissions again while a prompt is
     * visible.
     */
    private Snackbar mSnackbar;

    /**
     * Each preparedness item has an action button and a matching check image. preparednessData
     * hides the button and shows the image once the item is complete.
     */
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
    /**
     * Containers for the five preparedness items. Each one and its inner button reach the same
     * onClick case, so a tap anywhere on the row has the same effect.
     */
    private LinearLayout
            icon1_ll_contact,
            icon2_ll_bloodgroup,
            icon3_ll_emhr,
            icon4_ll_empro,
            icon5_ll_ins,
            bloodgroup_ll;

    /**
     * Eight blood group chips. A tap on any of them posts that group through
     * updatePatientBloodGroup.
     */
    private TextView a_pos_tv, b_pos_tv, o_pos_tv, ab_pos_tv, a_neg_tv, b_neg_tv, o_neg_tv, ab_neg_tv;


    private TextView view_language;

    /**
     * One progress dialog shared by the ambulance lookup and the blood group save. Each response
     * handler dismisses it and sets it back to null, so the next request creates a new one.
     */
    private Dialog progressDialog = null;
    /**
     * Kept in fields so that hideDialogs can dismiss them when the fragment pauses.
     */
    private AlertDialog mAlertDialog, mEnableLocationDialog, mEnableBlueToothDialog;

    private RequestQueue mRequestQueue;
    /**
     * employerSharedpreferences is the "employerPref" file holding organisation data.
     * defaultSharedPreferences is the app's default preference file.
     */
    private SharedPreferences employerSharedpreferences, defaultSharedPreferences;


    /**
     * Assigned only on the Wi-Fi upload path in onResume. onStop treats a non-null value as the
     * sign that mReceiver may be registered.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Passed to Activity.startActivityForResult, so the result goes to the host activity, not to
     * this fragment's onActivityResult.
     */
    private int REQUEST_CODE_ADD_MEDICINE = 567;
    /**
     * Configured in onCreateView with XML defaults. getString then returns the defaults until a
     * fetch has been activated.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private String popular_medicine_dec;
    /**
     * Created in onCreateView before any location can arrive, and passed to the address service by
     * startIntentServiceFetchAddress.
     */
    private AddressResultReceiver mResultReceiver;

    /**
     * Created in getApiCalls, registered for ACTION_SYNC_STATUS only when onResume starts an
     * upload, and unregistered in onStop.
     */
    BroadcastReceiver mReceiver = null;

    /**
     * Local broadcast receiver for the OTP action. onResume registers it and onStop unregisters
     * it.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the OTP action is handled. Any other action that reaches this receiver is
            // ignored.
            if (intent.getAction().equals("OTPONRECEIVE")) {
                String otp = intent.getStringExtra("OTP");
                Log.e("otpRecived1 - > ", "OTP received");
                // A null or empty OTP extra is skipped. When a value is present only the
                // connectivity check runs, and the OTP itself is not stored here.
                if (!TextUtils.isEmpty(otp)) {
                    Log.e("otpRecived2 - > ", "OTP not empty");
                    AppUtil.isOnline(mContext);
                }
            }
        }
    };

    /**
     * ResultReceiver passed to IntentServiceFetchAddress. Because it is built with a Handler,
     * results are posted to that handler's thread, which is the main thread when onCreateView
     * creates it.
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

    /**
     * Tab rows bound in findViewByIds. notifiactionNavigations also passes several of them to
     * onClick to reuse their click behaviour from notification routing.
     */
    private LinearLayout tab_firtsaid_videos, tab_road_acc_insurances, tab_bf, tab_g1_home_iot,
            tab_community, tab_help_center, tab_care_giver, tab_g1_bosch, tab_book_an_amb,
            tab_nearby, tab_my_orders, tab_daily_challenges, tab_app_permissions, tab_follow_topics;
    /**
     * Filled by preparednessData with score times 20, so 0 to 5 completed items map to 0 to 100.
     */
    private ProgressBar progressEmergencyPreparedness;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    @SuppressLint("LongLogTag")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View inflate = inflater.inflate(R.layout.activity_dashboard_3, container, false);

        // All Volley requests in this fragment go through this shared queue.
        mRequestQueue = AppVolley.getRequestQueue();

        mDatabaseHandler = DatabaseHandler.dbInit(mContext);
        // Starts the Play services SMS Retriever so that a matching verification SMS can be picked
        // up later without the SMS read permission.
        SmsRetriever.getClient(mContext).startSmsRetriever();

        // Must run before any code below that touches view fields, including preparednessData and
        // setProfileImage.
        findViewByIds(inflate);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Built with default settings. The XML defaults below let every getString in
        // fetchRemoteInfoHelp return a value even before a successful fetch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);


        ivRefresh = (ImageView) inflate.findViewById(R.id.iv_refresh);
        ivNotifications = (ImageView) inflate.findViewById(R.id.iv_notifications);
        ivRefresh.setOnClickListener(this);
        ivNotifications.setOnClickListener(this);
        // Assigned only when the activity is attached. The care giver block below checks the same
        // condition before it uses this field.
        if (mContext != null)
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Number of locally stored users with the care giver role. A repeating notification is
        // scheduled only when there is at least one.
        int CGuserListCount = mDatabaseHandler.getUserListByRole("Care Giver").size();

        Log.e("CG_Count::", CGuserListCount + "");
        new RandomString();
        Log.e("b1_string::", "" + RandomString.getAlphaNumericString(5));

        if (mContext != null && CGuserListCount > 0) {
            // Sets today's date with the stored hour and minute and zero seconds. With the
            // defaults hour 0 and minute 1 that is 00:01 today. Stored values 20 and 30 give
            // 20:30:00 today.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeZone(TimeZone.getDefault());
            calendar.set(Calendar.HOUR_OF_DAY, defaultSharedPreferences.getInt("hour", 0));
            calendar.set(Calendar.MINUTE, defaultSharedPreferences.getInt("minute", 1));
            calendar.set(Calendar.SECOND, 0);
            // The is_notif_gen flag makes this scheduling happen once across launches. A later
            // change to the stored hour or minute does not reschedule from here.
            if (!defaultSharedPreferences.getBoolean("is_notif_gen", false)) {
                NotificationHelper.scheduleRepeatingRTCNotification(mContext, calendar);
                defaultSharedPreferences.edit().putBoolean("is_notif_gen", true).apply();
            }
        }
        // scheduleJob also runs at most once, guarded by its own firstRunComplete flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mContext != null) {
            scheduleJob();
        }
        try {
            // Throws if there is no logged-in patient. The catch below swallows that, and the rest
            // of onCreateView still runs.
            long patientId = AppUtil.getLoggedPatientVO(mContext).getPatientId();
            // Steps are read only when the selected profile is the logged-in user's own, not a
            // switched family profile.
            if (AppUtil.getCurrentSelectedPatientId(mContext) == patientId) {
                // Both step data types are listed so the permission check matches the scopes the
                // app signed in with. Only the delta type is read below.
                FitnessOptions fitnessOptions =
                        FitnessOptions.builder()
                                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                                .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                                .build();
                // No permission prompt is shown here. Without Fit permission for the last
                // signed-in account the step sync is skipped.
                if (GoogleSignIn.hasPermissions(
                        GoogleSignIn.getLastSignedInAccount(getActivity()),
                        fitnessOptions)) {
                    Log.e("TYPE_STEP_COUNT_CUMULATIVE", "Subscribed");
                    // readDailyTotal on the delta type returns one aggregated data point holding
                    // today's total step count.
                    Fitness.getHistoryClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()))
                            .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                            .addOnSuccessListener(new OnSuccessListener<DataSet>() {
                                @Override
                                public void onSuccess(DataSet dataSet) {
                                    // An empty data set counts as 0 steps. Otherwise the steps
                                    // field of the first, aggregated point is used.
                                    long total =
                                            dataSet.isEmpty()
                                                    ? 0
                                                    : dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                                    Log.e(TAG, "FIELD_STEPS: " + total);
                                    // Posts only when today's total is higher than the last stored
                                    // total. With 3000 stored and 4500 read, getVitalsSchema(4500)
                                    // is queued and 4500 is stored. A second read of 4500 posts
                                    // nothing.
                                    if (CommonUtils.getSP(mContext).getInt("FIELD_STEPS", 0) < total) {
                                        Log.e("UPDATED", "FIELD_STEPS UPDATED");
                                        mRequestQueue.add(getVitalsSchema((int) total));
                                    }
                                    // Stored even when nothing was posted. After midnight a
                                    // smaller total such as 200 replaces the old value, so the
                                    // next rise above 200 is posted.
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

        // Everything below needs the Activity: resources, preferences, the database and the
        // network checks.
        if (mContext != null) {
            // The popular grid is built before remote config has been fetched, so it first
            // reflects the flags already stored in preferences.
            setRecycleViewDataPopularFutures(inflate);

            progressEmergencyPreparedness = (ProgressBar) inflate.findViewById(R.id.progress_bar_emergency_prepardness);
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            ArrayList<String> listData = new ArrayList<>();
            listData.add("+ EMERGENCY CONTACTS");
            listData.add("+ INSURANCE INFORMATION");
            listData.add("OTHERS");

            // The selected profile, which can differ from the logged-in patient. The preparedness,
            // plan and vitals calls also use it.
            long profileId = AppUtil.getCurrentSelectedPatientId(mContext);
            try {
                mPatientUserVO = mDatabaseHandler.getProfile(profileId);

                // The profile image is loaded only when a profile row exists for the selected id.
                if (mPatientUserVO != null && !mPatientUserVO.equals("")) {
                    setProfileImage(mPatientUserVO);
                }
            } catch (Exception e) {
                e.getMessage();
            }

            PreferenceManager.getDefaultSharedPreferences(mContext);

            //Location Information & Address Result Receiver
            mResultReceiver = new AddressResultReceiver(new Handler());

            // Notification routing runs before the network calls, so a tap on a notification opens
            // its target screen straight away.
            setDataFromIntent();
            // getApiCalls also creates mReceiver, which onResume may register later.
            getApiCalls();


            // Built after getApiCalls. The flags it reads are still the field defaults until
            // fetchRemoteInfoHelp runs in onResume.
            setRecycleViewData(inflate);
        }
        return inflate;
    }

    /**
     * Binds every view field from the inflated layout and sets this fragment as their click
     * listener. onCreateView must call it before any other method reads the view fields.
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

        // The blood group chip panel. Its visibility is toggled by the blood group preparedness
        // item and after a successful save.
        bloodgroup_ll = (LinearLayout) inflate.findViewById(R.id.bloodgroup_ll);
        a_pos_tv = (TextView) inflate.findViewById(R.id.a_pos_tv);
        b_pos_tv = (TextView) inflate.findViewById(R.id.b_pos_tv);
        o_pos_tv = (TextView) inflate.findViewById(R.id.o_pos_tv);
        ab_pos_tv = (TextView) inflate.findViewById(R.id.ab_pos_tv);
        a_neg_tv = (TextView) inflate.findViewById(R.id.a_neg_tv);
        b_neg_tv = (TextView) inflate.findViewById(R.id.b_neg_tv);
        o_neg_tv = (TextView) inflate.findViewById(R.id.o_neg_tv);
        ab_neg_tv = (TextView) inflate.findViewById(R.id.ab_neg_tv);

        // Every chip shares onClick, which maps the view id to its group string.
        a_pos_tv.setOnClickListener(this);
        b_pos_tv.setOnClickListener(this);
        o_pos_tv.setOnClickListener(this);
        ab_pos_tv.setOnClickListener(this);
        a_neg_tv.setOnClickListener(this);
        b_neg_tv.setOnClickListener(this);
        o_neg_tv.setOnClickListener(this);
        ab_neg_tv.setOnClickListener(this);

        // Both the button and its container are registered, and each pair shares one case in
        // onClick.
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

        // Insurance badge. preparednessData shows it while no insurance is stored and hides it
        // otherwise.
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

        // Status texts for the five preparedness items, written by preparednessData on every
        // resume.
        tv_ec_status = (TextView) inflate.findViewById(R.id.tv_ec_status);
        tv_bg_status = (TextView) inflate.findViewById(R.id.tv_bg_status);
        tv_ehd_status = (TextView) inflate.findViewById(R.id.tv_ehd_status);
        tv_ins_status = (TextView) inflate.findViewById(R.id.tv_ins_status);
        tv_ep_status = (TextView) inflate.findViewById(R.id.tv_ep_status);


    }

    /**
     * Handles the "goTo" extra of the activity that launched the dashboard, acting only when the
     * from-notification flag is set. With "Current_Emergencies" it opens the emergencies list, but
     * only if at least one user is in an emergency, and then clears the flag. Any other value goes
     * to notifiactionNavigations. Most of the routes it reaches clear the flag themselves, and a
     * value that matches no tag leaves the flag set. With no extra, the flag is cleared.
     */
    private void setDataFromIntent() {
        if (mContext.getIntent() != null && mContext.getIntent().hasExtra("goTo")) {
            String navigation = mContext.getIntent().getStringExtra("goTo");

            // The name match ignores case, and the flag must also be set. A stale "goTo" extra
            // left from an earlier launch does nothing once the flag is false.
            if (navigation.equalsIgnoreCase("Current_Emergencies") && AppUtil.getFromFCMValue(mContext)) {
                if (mDatabaseHandler.getUsersInEmergencies().size() > 0) {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_CURRENT_EMERGENCIES_BUTTON_CLICKED");
                    Intent activity = new Intent(getContext(), CurrentEmergenciesUsersList.class);
                    mContext.startActivity(activity);
                }
                // Cleared whether or not the list opened, so this routing runs once per
                // notification.
                AppUtil.setFromFCMValue(mContext, false);
            } else if (AppUtil.getFromFCMValue(mContext)) {
                notifiactionNavigations(navigation);
            }
        } else
            AppUtil.setFromFCMValue(mContext, false);
    }


    /**
     * Sets up the stay-healthy grid with 4 columns. Nested scrolling is off so the grid scrolls
     * with the dashboard instead of on its own. Taps come back through onClickTile.
     */
    private void setRecycleViewData(View inflateView) {
        recyclerViewStayHealth = inflateView.findViewById(R.id.recyclerViewStayHealth);
        recyclerViewStayHealth.setNestedScrollingEnabled(false);
        StayHealthAdapter.OnItemTileClickListener listener = this;
        // Four columns. The default list of five, six or seven tiles wraps to a second row.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        recyclerViewStayHealth.setLayoutManager(layoutManager);
        stayHealthAdapter = new StayHealthAdapter(mContext, listener);
        recyclerViewStayHealth.setAdapter(stayHealthAdapter);
        stayHealthAdapter.setStayHealthList(setDataForStayHealthArrayList());
    }


	/**
	 * Sets up the popular-features grid with 2 columns. Taps come back to onClickItem with the
	 * banner key.
	 */
	private void setRecycleViewDataPopularFutures(View v) {
		recyclerViewPopularFeatures = (RecyclerView) v.findViewById(R.id.recyclerViewPopularFeatures);
		recyclerViewPopularFeatures.setNestedScrollingEnabled(false);

		final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
		recyclerViewPopularFeatures.setLayoutManager(gridLayoutManager);
		popularFeaturesAdapter = new PopularFeaturesAdapter3(mContext, this);
		recyclerViewPopularFeatures.setAdapter(popularFeaturesAdapter);
		popularFeaturesAdapter.setPopularList(setDataForPopularFeaturesArrayList());
	}

	/**
	 * Builds the banner list from flags in preferences, each defaulting to "0". Raise Alarm (112)
	 * is always first and reports (115) always last. With ambulance "1", medicine "0", tele
	 * consultation "1" and lab tests "0" the keys are 112, 113, 111, 115.
	 */
	private ArrayList<BannerVO> setDataForPopularFeaturesArrayList() {
		ArrayList<BannerVO> bannerVOS = new ArrayList<>();

		bannerVOS.add(new BannerVO(R.drawable.em_button, "Raise Alarm", "In an Emergency", 112));


		// Written by fetchRemoteInfoHelp. Only the exact string "1" shows the banner, so a missing
		// or empty value hides it.
		String is_ambulance_book_display = CommonUtils.getSP(mContext).getString("is_ambulance_book_display", "0");

		if (is_ambulance_book_display.equals("1")) {
			bannerVOS.add(new BannerVO(R.drawable.book_ambulance1, "Book Ambulance",
					"Not in Emergency", 113));
		}

		String is_medicine_order_display = CommonUtils.getSP(mContext).getString("is_medicine_order_display", "0");

		if (is_medicine_order_display.equals("1"))
			bannerVOS.add(new BannerVO(R.drawable.medicines, mContext.getResources().getString(R.string.order_medicine), "18%-22% Off", 101));

		String is_tele_consult_display = CommonUtils.getSP(mContext).getString("is_tele_consult_display", "0");

		if (is_tele_consult_display.equals("1"))
			bannerVOS.add(new BannerVO(R.drawable.teleconsult, "Book Tele Consultation", "", 111));


		String is_lab_tests_display = CommonUtils.getSP(mContext).getString("is_lab_tests_display", "0");

		if (is_lab_tests_display.equals("1"))
			bannerVOS.add(new BannerVO(R.drawable.lab_test, mContext.getResources().getString(R.string.text_order_lab_tests), "", 114));
		// The last banner always opens the reports screen through key 115.
		bannerVOS.add(new BannerVO(R.drawable.nutrition, mContext.getResources().getString(R.string.view_reports), "", 115));

		return bannerVOS;
	}

	/**
	 * Builds the stay-healthy tiles with keys 5, 6 and 7, adds care team (key 1) when
	 * careTeamDispaly is set, and adds CPR (key 8) when cprDisplay is set. With the field defaults
	 * the keys are 5, 6, 7, 1.
	 */
	private ArrayList<StayHealthDashBoardVO> setDataForStayHealthArrayList() {
		healthDashBoardVOArrayList = new ArrayList<>();
		healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.nutrition, mContext.getResources().getString(R.string.tab_nutritions_exercises), false, 5));
		healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.pillreminder, mContext.getResources().getString(R.string.tab_velvarex), false, 6));
		healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.ic_vitals, mContext.getResources().getString(R.string.label_vitals), false, 7));
		if(careTeamDispaly)
			healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.care_team_blue, mContext.getResources().getString(R.string.title_activity_contacts), false, 1));
		if(cprDisplay){
			healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.ic_vitals, "CPR", false, 8));
		}
		return healthDashBoardVOArrayList;
	}



	@Override
	public void onClickTile(int key) {
		switch (key) {
			case 1:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_CARE_TEAM");
				openCareTeam();
				break;

			case 2:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_MEDICINE_ORDERS");
				openMedicineOrder();
				break;

			case 3:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_DIAGNOSTICS_CLICKED");
				openLabsTests();
				break;

			case 4:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_TELE_CONSULT_CLICKED");
				openTeleHealth();
				break;

			case 5:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_NUTRITION_AND_FITNESS_CLICKED");
				openDietExercise();
				break;

			case 6:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_TILES_PILL_REMINDER_CLICKED");
				openPillReminders();
				break;

			case 7:
				// Keys 7 and 9 log through getActivity() instead of mContext. Both are the host
				// activity while the fragment is attached.
				BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "DASHBOARD_VITALS_CLICKED");
				openVitals();
				break;
			case 8:
				openCPR();
				break;
			case 9:
				BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "DASHBOARD_REPORTS_CLICKED");
				Intent intent = new Intent(mContext, MyReportsActivity.class);
				mContext.startActivity(intent);
				break;


		}
	}

	@Override
	public void onClickItem(int key) {
		switch (key) {


			case 101:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "POPULAR_MEDICINE_CLICK");
				Intent intent5 = new Intent(mContext, MedicineOrders.class);
				mContext.startActivity(intent5);

				break;
			case 102:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "POPULAR_INSURANCE_CLICK");
				loadInsuranceBuyFragment();
				break;
			case 105:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_NEWS_CLICKED");
				Intent i = new Intent(mContext, NewsActivity.class);
				mContext.startActivity(i);
				break;
			case 104:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_SELF_CHECKER_CLICKED");
				// The self-check screen needs fine location and a network connection. Without the
				// permission, the request goes through the activity with code 131, so the user has
				// to tap again after granting.
				if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
					if (AppUtil.isOnline(mContext)) {
						mContext.startActivity(new Intent(mContext, CovidSelfCheck.class));
					} else {
						AppUtil.showToast(mContext, getString(R.string.network_error));
					}
				} else {
					ActivityCompat.requestPermissions(mContext,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							131);
				}
				break;
			case 103:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_NEARBY_CLICKED");
				// The nearby flag is set true only on this path. The other entry points into
				// NearBy set it false first.
				CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", true).apply();
				NearBy("nearBy");
				break;
			case 106:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_LAB_TEST_CLICKED");
				openLabsTests();
				break;

			case 107:
				AppUtil.getCurrentSelectedPatientId(mContext);
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_TELE_CONSULT_CLICKED");
				Intent intent = new Intent(mContext, SpecialityActivity.class);
				// Passes the first entry of the stored speciality list. An empty list throws here.
				intent.putExtra("SPECIALITY", (Serializable) AppUtil.getSpecList(mContext).get(0));
				startActivity(intent);
				break;

			case 108:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_SELFIE_TRACK_CLICKEDED");
				mContext.startActivity(new Intent(mContext, TakeSelfieActivity.class));
				break;

			case 109:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_MORE_FEATURES_CLICKED");
				break;

			case 110:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_SOS_CLICKED");
				loadEmergencyFlow();
				break;

			case 111:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "POPULAR_TELE_CONSULT_CLICK");
				openTeleHealth();
				break;

			case 113:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DB_CIRCLE_BOOK_AN_AMBULANCE_CLICKED");

				// The banner asks for confirmation first. Only OK clears the nearby flag and looks
				// up a current ambulance request.
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
				builder.setTitle("");
				builder.setMessage(mContext.getString(R.string.text_this_will_allow_emergency));
				builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
						NearBy(mContext.getString(R.string.text_ambulance));
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				android.app.AlertDialog alert = builder.create();
				alert.show();

				break;

			case 112:
				// Counts emergency raises on the device. A stored 2 becomes 3, and "3" is set as
				// the Emergency_Raised user property before the emergency flow opens.
				int emeCount = defaultSharedPreferences.getInt("EMERGENCY_RAISED_COUNT", 0);
				SharedPreferences.Editor editor = defaultSharedPreferences.edit();
				emeCount = emeCount + 1;
				editor.putInt("EMERGENCY_RAISED_COUNT", emeCount).apply();
				BaseLogAnalyticsEvents.setUserProperty("Emergency_Raised", String.valueOf(emeCount));

				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_EMERGENCY_BUTTON_CLICKED");
				loadEmergencyFlow();
				break;

			case 114:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_DIAGNOSTICS_CLICKED");
				openLabsTests();
				break;

			case 115:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_REPORTS_CLICKED");
				Intent intent3 = new Intent(mContext, MyReportsActivity.class);
				mContext.startActivity(intent3);
				break;
		}
	}

	/**
	 * Opens the CPR screen. Tile key 8 reaches it, and that tile appears only when remote config
	 * enables CPR.
	 */
	private void openCPR(){
	    mContext.startActivity(new Intent(mContext, CPRActivity.class));
    }
	/**
	 * ec_displayed_only is set to "1" here and to "0" from the emergency contacts item in onClick.
	 * That is how the same CareTeamActivity is opened in its two modes.
	 */
	private void openCareTeam() {
		AppUtil.setFromFCMValue(mContext, false);
		CommonUtils.getSP(mContext).edit().putString("ec_displayed_only", "1").apply();
		mContext.startActivity(new Intent(mContext, CareTeamActivity.class));
	}


	/**
	 * Every opener in this group clears the from-notification flag so that a later resume does not
	 * route the same notification again.
	 */
	private void openMedicineOrder() {
		AppUtil.setFromFCMValue(mContext, false);
		mContext.startActivity(new Intent(mContext, MedicineOrders.class));
	}

	private void openLabsTests() {
		AppUtil.setFromFCMValue(mContext, false);
		mContext.startActivity(new Intent(mContext, TorlezaProductsListActivity.class));
	}

	/**
	 * Opens the confirmation screen when the selected profile has neither a nutrition plan nor an
	 * exercise plan for today (both ids 0). Otherwise it opens the plans screen. It needs
	 * mPatientUserVO set in onCreateView.
	 */
	private void openDietExercise() {
		AppUtil.setFromFCMValue(mContext, false);

		if (mDatabaseHandler.getPatientNutritionPlanId(mPatientUserVO.getPatientId(), Calendar.getInstance()) == 0
				&& mDatabaseHandler.getExerciseCurrentPlanPlanId(mPatientUserVO.getPatientId(), Calendar.getInstance()) == 0) {
			mContext.startActivity(new Intent(mContext, UserDetailsConfirmationActivity.class));
		} else {
			mContext.startActivity(new Intent(mContext, NutritionPlansActivity.class));
		}

	}

	/**
	 * The request code is passed to the activity, so MedicineReminderActivity's result goes to the
	 * host activity's onActivityResult.
	 */
	private void openPillReminders() {
		AppUtil.setFromFCMValue(mContext, false);
		mContext.startActivityForResult(new Intent(mContext, MedicineReminderActivity.class), REQUEST_CODE_ADD_MEDICINE);
	}

	private void openVitals() {
		AppUtil.setFromFCMValue(mContext, false);
		getActivity().startActivity(new Intent(getActivity(), VitalsNewActivity.class));
	}

	/**
	 * Needs both storage permissions. Without them it requests them through the activity with code
	 * 131 and leaves the from-notification flag and the tele type untouched.
	 */
	private void openTeleHealth() {
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

			AppUtil.setFromFCMValue(mContext, false);
			// TELE_HEALTH_TYPE is written before the speciality screen starts, so that screen
			// finds it already set.
			CommonUtils.getSP(mContext).edit().putString("TELE_HEALTH_TYPE", "TELE_CONSULANT").apply();
			Intent intent = new Intent(getContext(), SpecialityActivity.class);
			mContext.startActivity(intent);

		} else {
			ActivityCompat.requestPermissions(mContext,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
					131);
		}

	}

	/**
	 * Starts the dashboard's network work in order: the contact-count badge, a one-shot deep link,
	 * the device connection service, an OTP request for unverified members, the weekly challenges,
	 * and the organisation lookup. It also creates mReceiver, which onResume may register later.
	 * Each request is queued only while online, and several offline paths show a network toast.
	 */
	private void getApiCalls() {
		if (AppUtil.isOnline(mContext))
			mRequestQueue.add(getBFContactsCount());

		// The deep link flag is cleared before it is acted on, so the link is handled at most once
		// even if opening the device screen fails.
		if (CommonUtils.getSP(mContext).getBoolean("DEEPLINK_ENABLE", false)) {
			CommonUtils.getSP(mContext).edit().putBoolean("DEEPLINK_ENABLE", false).apply();
			if (CommonUtils.getDeepLink(mContext).equalsIgnoreCase("bosch")) {
				CommonUtils.getSP(mContext).edit().putString("DEEPLINK", "").apply();
				openBoschActivity();
			}
		}


		Log.e("toastMsg",""+CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false));


		// The service is started only when the stored running flag is set and permissions,
		// location and Bluetooth are all available. Otherwise nothing is started here.
		if(CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false)
				&& Utils.arePermissionsGranted(mContext)
				&& com.bosch.utils.Utils.isLocationEnabled(mContext)
				&& com.bosch.utils.Utils.isBleEnabled()){

			// When the service is not running and the SDK is not initialised, the service is
			// started and then immediately stopped and started again by the next block.
			if (!ConnectionService.isRunning()){
				ConnectionService.startService(mContext);
			}

			if (!SdkContext.isInitialized()){
				// Restart the service when the SDK context is not initialized.
				ConnectionService.stopService();
				ConnectionService.startService(mContext);
			}
		}
//       Check Unverified Member

		String rolesStr = CommonUtils.getSP(mContext).getString("ROLES", "");
		Log.e("Roles->", "Roles -> " + rolesStr);
		// A plain substring test on the stored roles string. Any role text that contains the
		// unverified marker queues an OTP request.
		if (rolesStr.contains("ROLE_UNVERIFIED_MEMBER") && AppUtil.isOnline(mContext)) {
			StringRequest stringRequest = otpValidationGenerateOtp();
			mRequestQueue.add(stringRequest);
		}

		// Created on every call. onResume unregisters the previous instance before it registers,
		// and onStop removes it.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equalsIgnoreCase("ACTION_SYNC_STATUS")) {
					// Sync status broadcasts need no handling here.
				}
			}
		};


		// Requests challenges from the start of the week to now. Each date is formatted as
		// "yyyy-MM-dd HH:mm:ss".
		if (AppUtil.isOnline(mContext)) {
			Calendar mCalendar = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String currentDate = "::" + df.format(mCalendar.getTime());

			// Go back to the first day of the current week.
			Calendar c1 = Calendar.getInstance();
			// DAY_OF_WEEK counts Sunday as 1, so this steps back to Sunday whatever the locale. On
			// a Wednesday (4) it subtracts 3 days and keeps the current time of day.
			c1.add(Calendar.DAY_OF_WEEK, -(c1.get(Calendar.DAY_OF_WEEK) - 1));
			String startDate = "::" + df.format(c1.getTime());

			StringRequest stringRequest = getChallenges(df.format(c1.getTime()), df.format(mCalendar.getTime()));
			mRequestQueue.add(stringRequest);
		} else {
			AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
		}

		// File mode 0 is MODE_PRIVATE. The lookup runs when the stored employer property is
		// missing or empty, so once a non-empty value is saved it is not requested again.
		employerSharedpreferences = mContext.getSharedPreferences("employerPref", 0);
		if (employerSharedpreferences.contains("employerUserProperty")) {
			if (TextUtils.isEmpty(employerSharedpreferences.getString("employerUserProperty", ""))) {
				if (AppUtil.isOnline(mContext))
					mRequestQueue.add(getOrgId());
				else
					AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
			}
		} else {
			if (AppUtil.isOnline(mContext))
				mRequestQueue.add(getOrgId());
			else
				AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
		}
	}

	/**
	 * Requests the user's organisation. On a "Success" response with a non-zero organizationId it
	 * builds the "<id>_<name>" property, truncated to 10 characters, and sends it to analytics as
	 * an event parameter and a user property. It then saves the id, name and property in the
	 * employer preferences. JSON errors are only logged.
	 */
	private StringRequest getOrgId() {
		PatientUserVO loggedInPatientVO = AppUtil.getLoggedPatientVO(mContext);
		String url = "https://www.service.example/" + TeleConstants.getOrgId() + loggedInPatientVO.getPatientId();

		StringRequest stringRequest = new StringRequest(
				Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (!jsonObject.isNull("response")) {
						String status = jsonObject.getString("response").trim().trim();
						if (status.equals("Success")) {
							// An id of 0 means no organisation. Nothing is saved, so the lookup
							// runs again on the next getApiCalls.
							if (jsonObject.getLong("organizationId") != 0l) {
								long organizationId = jsonObject.getLong("organizationId");
								String orgName = jsonObject.getString("orgName");
								String employerUserProperty = organizationId + "_" + orgName;

								// Truncates to at most 10 characters. With id 42 and name
								// "Riverside Clinic" the property "42_Riverside Clinic" becomes
								// "42_Riversi". A 10-character value is left as it is.
								if (employerUserProperty.length() >= 10)
									employerUserProperty = employerUserProperty.substring(0, Math.min(employerUserProperty.length(), 10));

								Bundle params = new Bundle();
								params.putString("organization_Id", employerUserProperty);
								BaseLogAnalyticsEvents.createCustomEventWithParams("COMPANY_ORGANIZATION_ID", params);
								BaseLogAnalyticsEvents.setUserProperty("COMPANY_ORGANIZATION_ID", employerUserProperty);

								SharedPreferences.Editor editor = employerSharedpreferences.edit();
								editor.putLong("organizationId", organizationId);
								editor.putString("orgName", orgName);
								editor.putString("employerUserProperty", employerUserProperty);
								editor.apply();
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A 503 status shows the error-code dialog, and other HTTP statuses are ignored.
				// Failures with no response at all, such as timeouts, show the generic error
				// dialog.
				if (error.networkResponse != null) {
					if (error.networkResponse.statusCode == 503) {
						AppUtil.showErrorCodeDialog(mContext);
					}
				} else {
					AppUtil.showErrorDialog(mContext, error);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Every request in this fragment adds the app's standard headers through
				// AppUtil.addHeadersForApp.
				return AppUtil.addHeadersForApp(mContext, super.getHeaders());
			}
		};

		// A 15 s timeout with one retry. Volley's backoff multiplier of 1 doubles the timeout, so
		// the retry waits 30 s.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));

		return stringRequest;
	}

    // Opens the screen whose tag list (as a joined string) contains the notification name
    private void notifiactionNavigations(String notificationName){
        // Matches against Arrays.toString of each tag array, so a partial name also matches. For
        // an array "Lab Tests", "Diagnostics" the text is "[Lab Tests, Diagnostics]", and the name
        // "Lab" matches. The branches are tried in order and the first match wins.
        if (Arrays.toString(getResources().getStringArray(R.array.Diagnostics_tags)).contains(notificationName)) {
            openLabsTests();
        } else if (Arrays.toString(getResources().getStringArray(R.array.nearBy_dashBoard)).contains(notificationName)) {
            AppUtil.setFromFCMValue(mContext, false);
            CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
            NearBy("nearBy");
        } else if (Arrays.toString(getResources().getStringArray(R.array.Book_Ambulance_tags)).contains(notificationName)) {
            // Reuses the tab's click case, which also clears the from-notification flag at the
            // start of onClick.
            onClick(tab_book_an_amb);
        } else if (Arrays.toString(getResources().getStringArray(R.array.community)).contains(notificationName)) {
            onClick(tab_community);
        } else if (Arrays.toString(getResources().getStringArray(R.array.care_team)).contains(notificationName)) {
            openCareTeam();
        } else if (Arrays.toString(getResources().getStringArray(R.array.bloody_friends)).contains(notificationName)) {
            onClick(tab_bf);
        } else if (Arrays.toString(getResources().getStringArray(R.array.pill_reminder)).contains(notificationName)) {
            openPillReminders();
        } else if (Arrays.toString(getResources().getStringArray(R.array.insurance_list)).contains(notificationName)) {
            onClick(tab_road_acc_insurances);
        } else if (Arrays.toString(getResources().getStringArray(R.array.care_giver_tags)).contains(notificationName)) {
            onClick(tab_care_giver);
        } else if (Arrays.toString(getResources().getStringArray(R.array.bosch_device)).contains(notificationName)) {
            onClick(tab_g1_bosch);
        } else if (Arrays.toString(getResources().getStringArray(R.array.follow_topics_tags)).contains(notificationName)) {
            onClick(tab_follow_topics);
        } else if (Arrays.toString(getResources().getStringArray(R.array.app_Permissions)).contains(notificationName)) {
            onClick(tab_app_permissions);
        } else if (Arrays.toString(getResources().getStringArray(R.array.my_Challenges_tags)).contains(notificationName)) {
            onClick(tab_daily_challenges);
        } else if (Arrays.toString(getResources().getStringArray(R.array.tele_consult_tags)).contains(notificationName)) {
            openTeleHealth();
        } else if (Arrays.toString(getResources().getStringArray(R.array.first_aid_videos_tags)).contains(notificationName)) {
            onClick(tab_firtsaid_videos);
        } else if (Arrays.toString(getResources().getStringArray(R.array.Nutrition_Excercise_Tags)).contains(notificationName)) {
            openDietExercise();
        } else if (Arrays.toString(getResources().getStringArray(R.array.Health_Reminders_Tags)).contains(notificationName)) {
            onClick(tab_help_center);
        } else if (Arrays.toString(getResources().getStringArray(R.array.notification_tags)).contains(notificationName)) {
            notificationFragment();
        } else if ("Shop".equalsIgnoreCase(notificationName)) {
            onClick(tab_my_orders);
        } else if ("Medicine".equalsIgnoreCase(notificationName)) {
            openMedicineOrder();
        } else if (Arrays.toString(getResources().getStringArray(R.array.vitals_tags)).contains(notificationName)) {
            openVitals();
        }
    }

    /**
     * Highlights one chip for the given group. The selected chip gets a solid background (red for
     * positive, blue for negative) and white text, and the other seven get selector backgrounds
     * and outer_space text. An empty or unknown string changes nothing. Only the exact strings
     * "A+" to "AB-" match.
     */
    private void setSelectedBloodGroupBG(String bloodGroup) {
        if (bloodGroup.length() > 0) {
            if (bloodGroup.equals("A+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("B+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("O+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("AB+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("A-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("B-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("O-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

            } else if (bloodGroup.equals("AB-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }
        }
    }

    /**
     * Posts the chosen group for the selected profile as form params patientId and bloodGroup
     * through patientBloodGroupSave. When offline it only shows a toast. The analytics event is
     * logged either way.
     */
    private void updatePatientBloodGroup(final String bloodGroup) {
        BaseLogAnalyticsEvents.createCustomEvent(mContext,
                "DASHBOARD_BLOODGROUP_CLICKED");
        if (AppUtil.isOnline(mContext)) {
            Map<String, String> commentMap = new HashMap<>();
            commentMap.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(mContext)));
            commentMap.put("bloodGroup", bloodGroup);

            this.mRequestQueue.add(patientBloodGroupSave(commentMap, bloodGroup));
        } else {
            AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
        }
    }

    /**
     * Opens the device list only when Bluetooth hardware exists, permissions are granted, and
     * Bluetooth and location are on. A missing permission starts a request, whose result arrives
     * in onRequestPermissionsResult. A disabled radio or location opens a prompt, and both prompts
     * can show at once. Each later step re-checks permissions, so none of them runs while
     * permissions are missing.
     */
    private void openBoschActivity() {


        if (!Utils.isBluetoothAvailable()) 
        {
            // Non-cancelable information dialog. Nothing else is attempted without Bluetooth
            // hardware.
            showAlertDialog(getString(R.string.bluetooth_unavailable), getString(R.string.bluetooth_unavailable_message), false);
            return;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.arePermissionsGranted(mContext)) 
        {

            // Skips a new request while a permission snackbar is still showing, so the request and
            // its prompt do not stack.
            if (mSnackbar == null || !mSnackbar.isShown()) {
                requestRequiredPermissions();
            }
        }
        if (Utils.arePermissionsGranted(mContext) && !Utils.isBleEnabled()) {
            askToEnableBluetooth();
        }

        if (Utils.arePermissionsGranted(mContext) && !Utils.isLocationEnabled(mContext)) {
            askToEnableLocation();
        }

        if (Utils.arePermissionsGranted(mContext) && Utils.isLocationEnabled(mContext) && Utils.isBleEnabled()) {

            boolean boschIsRunning = CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false);
            // The same start-or-restart sequence as in getApiCalls, applied only when the stored
            // running flag is set.
            if (boschIsRunning) {
                if (!ConnectionService.isRunning()) {
                    ConnectionService.startService(mContext);
                }
                if (!SdkContext.isInitialized()) {
                    ConnectionService.stopService();
                    ConnectionService.startService(mContext);
                }
            }
            // Runs after the service checks. The screen opens 300 ms later, posted on the main
            // looper.
            leadToActivity();
        }
    }


    /**
     * Looks up a current ambulance request when fine location is granted and the device is online.
     * The response handler then picks the screen. Without the permission it requests it through
     * the activity with code 131, and the user has to tap again.
     */
    private void NearBy(String from) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (AppUtil.isOnline(mContext)) {
                mRequestQueue.add(getCurrentAmbulanceRequest(from));
            } else {
                AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
            }

        } else {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 131);
        }
    }

    /**
     * GET for the user's current ambulance request. A non-empty body opens one of two booking
     * screens with the body as "emergencyInfoJson". An empty body or an error falls back by
     * origin: "nearBy" always opens the nearby list, and other origins open it only while
     * "ambulance_new_phone" is "0", otherwise the new flow starts.
     */
    private StringRequest getCurrentAmbulanceRequest(final String from) {
        String url = "https://www.ambulance-service.example/ambulanceDetails/getCurrentAmbulanceRequest";
        com.torbedex.utils.Log.d("Webservice:getCurrentAmbulanceRequest:url ", url);

        // Reuses the existing dialog object if one is held. Otherwise it creates one, and the
        // creation call also shows it.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(mContext);
        } else {
            progressDialog.show();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.d(TAG, "Webservice:getCurrentAmbulanceRequest:response" + response);
                // Dismiss the progress dialog
                if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A non-empty body is taken as an active request. The body is passed as it is and
                // is not parsed here.
                if (!TextUtils.isEmpty(response)) {
                    Intent i = null;
                    try {
                        // A value of "0", which is also the default when nothing has been stored,
                        // selects the older booking screen. Any other value selects the new flow's
                        // confirmation screen.
                        boolean ambulance_new_phone = CommonUtils.getSP(mContext).getString("ambulance_new_phone", "0").equals("0");
                        if (ambulance_new_phone) {
                            i = new Intent(mContext, AmbulanceBookingInfoActivity.class);
                            i.putExtra("emergencyInfoJson", response);
                        } else {
                            i = new Intent(mContext, AmbulanceNewFlowConfirmActivity.class);
                            i.putExtra("emergencyInfoJson", response);
                        }

                        startActivity(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (from.equals("nearBy")) {
                        Intent i1 = new Intent(mContext, NearbyOrgsActivity.class);
                        i1.putExtra("from",from);
                        mContext.startActivity(i1);
                    }else{
                        boolean ambulance_new_phone = CommonUtils.getSP(mContext).getString("ambulance_new_phone", "0").equals("0");
                        if (ambulance_new_phone) {
                            Intent i1 = new Intent(mContext, NearbyOrgsActivity.class);
                            i1.putExtra("from",from);
                            mContext.startActivity(i1);
                        } else {
                            startAmbulanceNewFlow();
                        }

                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Dismiss the progress dialog
                    if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The error path repeats the empty-body routing, so a failed lookup still leads
                // the user to the nearby list or the new flow.
                if (from.equals("nearBy")) {
                    Intent i1 = new Intent(mContext, NearbyOrgsActivity.class);
                    i1.putExtra("from",from);
                    mContext.startActivity(i1);
                }else{
                    boolean ambulance_new_phone = CommonUtils.getSP(mContext).getString("ambulance_new_phone", "0").equals("0");
                    if (ambulance_new_phone) {
                        Intent i1 = new Intent(mContext, NearbyOrgsActivity.class);
                        i1.putExtra("from",from);
                        mContext.startActivity(i1);
                    } else {
                        startAmbulanceNewFlow();
                    }

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return AppUtil.addHeadersForApp( mContext,super.getHeaders());
            }
        };


        // A 40 s timeout with Volley's default retry count. The tag lets code elsewhere cancel
        // pending lookups with cancelAll on this tag.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        stringRequest.setTag("cancelVolleyRequest");
        return stringRequest;

    }

    /**
     * The null check keeps a detached fragment from starting the activity.
     */
    private void startAmbulanceNewFlow() {

        if (mContext != null) {
            Intent in = new Intent(mContext, AmbulanceNewFlowStartActivity.class);
            mContext.startActivity(in);
        }
    }

    private void loadInsuranceBuyFragment() {

        if (mContext != null) {
            mContext.startActivity(new Intent(mContext, ProfileInsuranceActivity.class));
        }


    }

    // health score
    private void preparednessData() {

        try {
            long mCurrentUserId = AppUtil.getCurrentSelectedPatientId(mContext);

            UserInfoVO userInfoVO = mDatabaseHandler.getUserInfo(mCurrentUserId);
            ArrayList<InsuranceVO> insuranceVOArrayList = mDatabaseHandler.getAllInsurances(mCurrentUserId);
            HealthRecordVO emergencyHealthRecordVO = mDatabaseHandler.getUserHealthRecord("EHR", mCurrentUserId);
            // Raw list of "Emergency Contact" entries. Only its size is used below.
            ArrayList emergencyContactsList = mDatabaseHandler.getEmergencyContacts(mCurrentUserId, "Emergency Contact");
            mDatabaseHandler.getEmergencyContacts(mCurrentUserId, "Care Giver");

            int score = 0;
            int j = 0;

            // When no health record map exists, this block is skipped and the health record status
            // label keeps its previous text.
            if (emergencyHealthRecordVO.getHealthRecord() != null) {
                LinkedHashMap<String, String> editMap = emergencyHealthRecordVO.getHealthRecord();
                // Counts how many of the three fields are present and non-empty. All three earn
                // the point. One or two show "partly updated", and none shows "not updated".
                if (editMap.get("Medicine_Allergies") != null && !editMap.get("Medicine_Allergies").isEmpty()) {
                    j++;
                    String ss = "EMHR EXISTS " + j;
                }


                if (editMap.get("Allergies") != null && !editMap.get("Allergies").isEmpty()) {
                    j++;
                    String ss = "EMHR EXISTS " + j;
                }

                if (editMap.get("Medical_Condition") != null && !editMap.get("Medical_Condition").isEmpty()) {
                    j++;
                    String ss = "EMHR EXISTS " + j;
                }


                //increase score if all the 3 tags for ehr are updated
                if (j == 3) {
                    score += 1;
                    tv_ehd_status.setText(getString(R.string.text_updated));
                    icon3_emhr.setVisibility(View.GONE);
                    icon3_image.setVisibility(View.VISIBLE);
                } else {
                    if (j == 0) {
                        tv_ehd_status.setText(getString(R.string.text_not_updated));
                    } else {
                        tv_ehd_status.setText(getString(R.string.text_partly_updated));
                    }

                }
            }

            //add score if blood group exists
            if (!TextUtils.isEmpty(userInfoVO.getBloodGroup())) {
                score += 1;
                tv_bg_status.setText(getString(R.string.text_updated));
                icon2_bloodgroup.setVisibility(View.GONE);
                icon2_image.setVisibility(View.VISIBLE);
            } else {
                tv_bg_status.setText(getString(R.string.text_not_updated));
            }

            //add score if any insurance added
            if (insuranceVOArrayList.size() > 0) {
                score += 1;
                tv_ins_status.setText(getString(R.string.text_updated));
                icon5_ins.setVisibility(View.GONE);
                icon5_image.setVisibility(View.VISIBLE);
                tvBadgeInsurance.setVisibility(View.GONE);

            } else {
                tvBadgeInsurance.setVisibility(View.VISIBLE);
                tv_ins_status.setText(getString(R.string.text_not_updated));
            }

            ArrayList<String> relationshipDetails = new ArrayList<>();
            relationshipDetails.add("Family");
            relationshipDetails.add("Friend");

            int k = 0;
            // Adds up the members stored under each relationship. One family member and one friend
            // give k = 2, which earns the point.
            for (int i = 0; i < relationshipDetails.size(); i++) {
                int size = mDatabaseHandler.getUserListByRelationship(relationshipDetails.get(i));
                k += size;
            }

            //increase score if at least 2 family and friend members are added
            if (k >= 2) {
                tv_ep_status.setText(getString(R.string.text_updated));
                score += 1;
                icon4_image.setVisibility(View.VISIBLE);
                icon4_empro.setVisibility(View.GONE);
            } else {
                tv_ep_status.setText("Add atleast 2 members");
                icon4_image.setVisibility(View.GONE);
                icon4_empro.setVisibility(View.VISIBLE);
            }

            //increase score if 4 emergency contacts added
            if (emergencyContactsList.size() > 0) {
                if (emergencyContactsList.size() >= 4) {
                    score += 1;
                    tv_ec_status.setText(emergencyContactsList.size() + " " + getString(R.string.text_added));
                    icon1_contact.setVisibility(View.GONE);
                    icon1_image.setVisibility(View.VISIBLE);
                } else {
                    int sum = 4 - emergencyContactsList.size();
                    tv_ec_status.setText(emergencyContactsList.size() + " " + getString(R.string.text_added) + ", \n" + sum + " " + getString(R.string.pending));
                }
            } else {
                int sum = 4;
                tv_ec_status.setText(sum + " " + getString(R.string.pending));
            }
            // With three items complete this shows "3 of 5", sets the bar to 60 and puts 60 in the
            // preparedness title.
            tv_improve_score.setText(score + " of 5 " + getString(R.string.text_tasks));
            progressEmergencyPreparedness.setProgress(score * 20);

            tv_score_preparedness.setText(getString(R.string.title_preparedness1) + " " + score * 20 + getResources().getString(R.string.title_preparedness2));

            // The panel stays visible until all five items are done.
            if (score != 5)
                ll_prepare_layout.setVisibility(View.VISIBLE);
            else
                ll_prepare_layout.setVisibility(View.GONE);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets the IoT-triggered flag and removes users who are not in an emergency from the local
     * emergency table before EmergencyActivity opens, so the screen starts from current state.
     */
    private void loadEmergencyFlow() {

        CommonUtils.getSP(mContext).edit().putBoolean("iotTriggered", false).apply();
        mDatabaseHandler.deleteUsersNotInEmergencyFromEmergencyTbl();
        mContext.startActivity(new Intent(mContext, EmergencyActivity.class));
    }

    /* Community Fragment for scores and badge clicked */
    private void loadCommunityFragment() {

        if (getActivity() != null) {
            CommunityFragment communityFragment = new CommunityFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Replace whatever is in the fragment_container view with this fragment,
            transaction.replace(R.id.fragmentContainer, communityFragment);
            transaction.addToBackStack(CommunityFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    /**
     * Shows the notifications list with the same replace and back-stack pattern as the community
     * fragment. The bell icon and notification routing both call it.
     */
    private void notificationFragment() {
        if (getActivity() != null) {
            NotificationFragment notificationFragment = new NotificationFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Replace whatever is in the fragment_container view with this fragment,
            transaction.replace(R.id.fragmentContainer, notificationFragment);
            transaction.addToBackStack(NotificationFragment.class.getSimpleName());
            transaction.commit();
        }
    }


    @Override
    public void OnReceivedLocation(Location location) {
        super.OnReceivedLocation(location);
        if (location != null) {
            startIntentServiceFetchAddress(location);
            updateUserLocation(location);
        }
    }


    /**
     * Stores latitude and longitude as decimal strings, for example "17.385" and "78.4867". The
     * location label changes only when a synchronous address lookup returns one, and otherwise
     * keeps its last text.
     */
    private void updateUserLocation(final Location location) {
        String address = AppUtil.getAddressFromLatLang(location.getLatitude(), location.getLongitude(), mContext);
        CommonUtils.getSP(mContext).edit()
                .putString("covidLati", "" + location.getLatitude())
                .putString("covidLongi", "" + location.getLongitude())
                .apply();

        if (address != null) {
            tv_loc_name.setText(address);
        }
    }



    protected void startIntentServiceFetchAddress(Location location) {

        // The extra keys are the package_name string followed by "..RECEIVER" and
        // "..LOCATION_DATA_EXTRA". The address service must read the same keys.
        Intent intent = new Intent(mContext, IntentServiceFetchAddress.class);
        intent.putExtra(getString(R.string.package_name) + "..RECEIVER", mResultReceiver);
        intent.putExtra(getString(R.string.package_name) + "..LOCATION_DATA_EXTRA", location);
        mContext.startService(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            getMyAppointmentsRetrofit(mContext);
            long patientId = AppUtil.getCurrentSelectedPatientId(mContext);
            // Only the analytics event depends on this flag. No badge view is changed here.
            boolean showTeleConsultBadge = AppUtil.getBookTeleConsultation(patientId);
            if (showTeleConsultBadge) {
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_TELE_CONSULT_BADGE_DISPLAYED");

            }
            HealthRecordVO healthRecordVO = mDatabaseHandler.getUserHealthRecord("EHR", AppUtil.getCurrentSelectedPatientId(mContext));
            if (healthRecordVO.getHealthRecord() != null) {
                LinkedHashMap<String, String> healthRecord = healthRecordVO.getHealthRecord();
                if (healthRecord.get("Medical_Condition") != null && !healthRecord.get("Medical_Condition").isEmpty()) {
                    BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "DASHBOARD_DIAGNOSTICS_BADGE_DISPLAYED");

                } else {
                    boolean showConsultRequestBadge = AppUtil.getBookTeleConsultation(patientId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Runs on every resume, so items completed on other screens show as done when the user
        // returns.
        preparednessData();

        // Its completion callback may rebuild both grids after this method has returned.
        fetchRemoteInfoHelp();


        if (getActivity() != null) {

            if (AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)) != null) {
                switchUserName.setText(AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)) + "");

            } else {

                switchUserName.setText("");
            }
            String convertValue = mDatabaseHandler.getUsersInEmergencies().size() + "";
            ArrayList<PatientUserVO> usersList = mDatabaseHandler.getUsersInEmergencies();

            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                if (android.provider.Settings.canDrawOverlays(mContext)) {
                    if (usersList.size() != 0) {
                        CommonUtils.getSP(mContext).edit().putLong("Widget_PatientId", usersList.get(0).getPatientId()).apply();
                        CommonUtils.getSP(mContext).edit().putString("Widget_PatientName", usersList.get(0).getFirstName()).apply();
                        mContext.startService(new Intent(mContext, FloatingWidgetShowService.class));
                    } else {
                        mContext.stopService(new Intent(mContext, FloatingWidgetShowService.class));
                    }
                }


            // Registered on every resume and removed in onStop.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(messageReceiver, new IntentFilter("OTPONRECEIVE"));
            AppUtil.setCurrentLanguageIcon(mContext, view_language);

            ArrayList<PatientUserVO> usersList1 = mDatabaseHandler.getUsersInEmergencies();
            Log.e("usersList size->", usersList1.size() + "");

            // While any user is in an emergency an indefinite snackbar with a custom layout is
            // shown. Its own text is hidden and its details link opens the emergencies list. With
            // no emergencies, a showing snackbar is dismissed.
            if (usersList1.size() > 0) {

                mSnackbar = Snackbar.make(ll_prepare_layout, getString(R.string.text_iam_currently_emergency), Snackbar.LENGTH_INDEFINITE);
                Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) mSnackbar.getView();
                TextView tvMessage = (TextView) layout.findViewById(R.id.snackbar_text);
                tvMessage.setVisibility(View.INVISIBLE);

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View snackView = inflater.inflate(R.layout.my_snackbar, null);
                TextView details = (TextView) snackView.findViewById(R.id.tv_details);
                layout.setPadding(0, 0, 0, 0);
                // The custom view is inserted at index 0, ahead of the snackbar's own children,
                // and the padding is zeroed so it fills the bar.
                layout.addView(snackView, 0);
                details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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

                        final IntentFilter mIntentFilter = new IntentFilter();
                        mIntentFilter.addAction("ACTION_SYNC_STATUS");
                        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
                        // Unregisters first, because LocalBroadcastManager would otherwise hold a
                        // second registration of the same receiver and deliver each sync broadcast
                        // twice.
                        mLocalBroadcastManager.unregisterReceiver(mReceiver);
                        mLocalBroadcastManager.registerReceiver(mReceiver, mIntentFilter);
                        Intent i = new Intent(mContext, UploadService.class);
                        mContext.startService(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // One-shot flag. It is cleared before the community fragment opens, so this happens
            // once per flag set.
            if (CommonUtils.getSP(mContext).getBoolean("from_community_lang", false)) {
                CommonUtils.getSP(mContext).edit().putBoolean("from_community_lang", false).apply();
                loadCommunityFragment();
            }

            if (mContext != null) {
                try {
                    Intent intent = new Intent(mContext, StickyNotificationForeGroundService.class);
                    // The service receives this action string. Renaming it must match the
                    // service's own action handling.
                    intent.setAction("com.torbedex.activity.stickyforegroundservice.action.emergencypreparedness");
                    mContext.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (AppUtil.isOnline(mContext)) {
                // Meals and exercises logged while offline go up now.
                mContext.startService(new Intent(mContext, SyncNutritionFitnessOfflineDataService.class));
                // The exercise plan is requested only when no current exercise plan id is stored
                // for today. The diet plan is requested on every online resume.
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
                    // Defaults to "07:00 AM". The parsed Calendar holds only a time of day, and
                    // getNutritionRemainders moves it to today's date.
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
     * Shows a simple dialog with one OK button that dismisses it. It is kept in mAlertDialog so
     * that hideDialogs can close it on pause.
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
     * Dismisses any prompt still showing, so none stays attached to the activity after pause.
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
     * Non-cancelable prompt. OK starts the system Bluetooth enable request through the activity
     * with code 5432, so the result goes to the activity.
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
     * Non-cancelable prompt. OK opens the system location settings through the activity with code
     * 6783.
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


    /**
     * Requests the permissions from the device library's list through the activity with code
     * 12355, which onRequestPermissionsResult here checks for.
     */
    private void requestRequiredPermissions() {
        ActivityCompat.requestPermissions(mContext, Utils.getPermissions(), 12355);
    }


    /**
     * Posted 300 ms later on the main looper. NEW_TASK is set on the intent for the device list
     * screen.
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
        if (requestCode == 12355) {
            Log.e(TAG, "Correct request code");
            if (Utils.arePermissionsGranted(mContext)) {
                Log.e(TAG, "All permissions granted");
                // Only one prompt is shown per result, Bluetooth before location. The other prompt
                // is left for a later attempt.
                if (!Utils.isBleEnabled()) {
                    askToEnableBluetooth();
                } else if (!Utils.isLocationEnabled(mContext)) {
                    askToEnableLocation();
                } else if (Utils.arePermissionsGranted(mContext)
                        && Utils.isLocationEnabled(mContext)
                        && Utils.isBleEnabled()) {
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
                // When arePermissionRequestsAllowed returns false, the snackbar's OK requests the
                // permissions again. Otherwise its action opens the app's permission settings.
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
                    // Copied to a local variable that the anonymous listener below captures.
                    Context context = mContext;
                    mSnackbar = Snackbar
                            .make(ll_prepare_layout, R.string.go_to_permission_settings
                                    , Snackbar.LENGTH_INDEFINITE).setAction(R.string.settings, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Utils.startPermissionsSettingActivity(context);
                                }
                            });
                    // Allows up to 4 lines so the longer settings message is not cut off.
                    TextView textView = mSnackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setMaxLines(4);
                    mSnackbar.show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Runs once per install, guarded by firstRunComplete. It stamps Last12HoursTime with the
     * current time and schedules the periodic job. The flag is set even if scheduling fails,
     * because failures are caught inside scheduleJobFirebaseToRoomDataUpdate.
     */
    private void scheduleJob() {
        SharedPreferences appData = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !appData.getBoolean("firstRunComplete", false)) {

            Calendar calendar = Calendar.getInstance();
            // Formatted with the sdf field, for example day, short English month, year and a
            // 12-hour time.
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

            JobInfo info = new JobInfo.Builder(3, componentName)
                    .setPeriodic(15 * 60 * 1000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .build();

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
     * GET for the employer challenges of the selected profile between two dates. The raw response
     * is stored as Challenges_Response, and the challenges tab in onClick parses it. Errors only
     * log the HTTP status, or -2 when there is no response.
     */
    private StringRequest getChallenges(String fromDate, String toDate) {

        String URL = null;
        try {
            // Dates are URL-encoded, so a time "09:15:00" is sent as "09%3A15%3A00" and the space
            // before it as "+".
            URL = "https://api.example/groupChallenge/getEmployerChallenges?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext) + "&asObject=true&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response is stored only while the fragment is attached, because the
                        // preferences are reached through mContext.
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
        // A 20 s timeout with one retry, which gets 40 s under the multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        return stringRequest;
    }


    /**
     * GET that asks the server to generate a registration OTP for the selected profile and the
     * stored user id (0 if unset). The response body is not read here. Errors only log the status
     * code.
     */
    private StringRequest otpValidationGenerateOtp() {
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


    /**
     * GET for the contact count. A non-zero userProfileIdsCount makes the badge visible with that
     * number. A zero count, a missing field or an error leaves the badge as it was.
     */
    private StringRequest getBFContactsCount() {
        String URL = "https://api.example/rest/bloodyFriend/getBFContactsCount";


        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("userProfileIdsCount")) {
                                    int count = jsonObject.getInt("userProfileIdsCount");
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
        // A 30 s timeout with one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        return stringRequest;
    }

    /**
     * Fetches remote config with cache expiry 0, so each call asks the server within the library's
     * throttling limits. The callback is bound to the activity and runs only while that activity
     * is active. Every key is copied into preferences whether the fetch succeeded or not, from
     * activated or default values, and then both grids are rebuilt.
     */
    private void fetchRemoteInfoHelp() {
        if(mContext != null) {
            mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(mContext, new OnCompleteListener<Void>() {
                @SuppressLint("LongLogTag")
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Only a successful fetch is activated. On failure the reads below return
                        // the last activated values or the XML defaults.
                        mFirebaseRemoteConfig.activateFetched();
                    }
                    if(mContext != null){
                        String bf_version = mFirebaseRemoteConfig.getString("bf_version");
                        // apply() updates the in-memory preferences at once, so
                        // setDataForPopularFeaturesArrayList below already sees the new flags.
                        CommonUtils.getSP(mContext).edit().putString("bf_version", bf_version).apply();
                        Log.e("bf_version", bf_version + "");

                        String db_nutrition_visibility = mFirebaseRemoteConfig.getString("db_nutrition_visibility");
                        CommonUtils.getSP(mContext).edit().putString("db_nutrition_visibility", db_nutrition_visibility).apply();

                        String db_torleza_visibility = mFirebaseRemoteConfig.getString("db_torleza_visibility");
                        CommonUtils.getSP(mContext).edit().putString("db_torleza_visibility", db_torleza_visibility).apply();

                        String db_challenges_visibility = mFirebaseRemoteConfig.getString("db_challenges_visibility");
                        CommonUtils.getSP(mContext).edit().putString("db_challenges_visibility", db_challenges_visibility).apply();

                        String db_tele_consult_visibility = mFirebaseRemoteConfig.getString("db_tele_consult_visibility");
                        CommonUtils.getSP(mContext).edit().putString("db_tele_consult_visibility", db_tele_consult_visibility).apply();

                        String db_vitals_visibility = mFirebaseRemoteConfig.getString("db_vitals_visibility");
                        CommonUtils.getSP(mContext).edit().putString("db_vitals_visibility", db_vitals_visibility).apply();



                        String first_aid_videos_tile_type = mFirebaseRemoteConfig.getString("first_aid_videos_tile_type");
                        CommonUtils.getSP(mContext).edit().putString("first_aid_videos_tile_type", first_aid_videos_tile_type).apply();

                        String ambulance_new_phone_number = mFirebaseRemoteConfig.getString("ambulance_new_phone");
                        CommonUtils.getSP(mContext).edit().putString("ambulance_new_phone", ambulance_new_phone_number).apply();

                        String is_ambulance_book_display = mFirebaseRemoteConfig.getString("is_ambulance_book_display");
                        CommonUtils.getSP(mContext).edit().putString("is_ambulance_book_display", is_ambulance_book_display).apply();

                        String is_tele_consult_display = mFirebaseRemoteConfig.getString("is_tele_consult_display");
                        CommonUtils.getSP(mContext).edit().putString("is_tele_consult_display", is_tele_consult_display).apply();

                        String is_medicine_order_display = mFirebaseRemoteConfig.getString("is_medicine_order_display");
                        CommonUtils.getSP(mContext).edit().putString("is_medicine_order_display", is_medicine_order_display).apply();

                        String is_lab_tests_display = mFirebaseRemoteConfig.getString("is_lab_tests_display");
                        CommonUtils.getSP(mContext).edit().putString("is_lab_tests_display", is_lab_tests_display).apply();


                        setDataForPopularFeaturesArrayList();

                        String is_care_team_display = mFirebaseRemoteConfig.getString("is_care_team_display");
                        String is_cpr_display = mFirebaseRemoteConfig.getString("is_cpr_display");

                        String is_popular_features_display = mFirebaseRemoteConfig.getString("is_popular_features_display");

                        mFirebaseRemoteConfig.getString("dashboard_type");

                        popular_tele_dec = mFirebaseRemoteConfig.getString("popular_tele_dec");
                        popular_medicine_dec = mFirebaseRemoteConfig.getString("popular_medicine_dec");

                        // The popular grid is rebuilt only when this flag is "1". Otherwise it
                        // keeps the list it had.
                        if(is_popular_features_display.equalsIgnoreCase("1")){
                            popularFeaturesAdapter.setPopularList(setDataForPopularFeaturesArrayList());
                        }

                        medicineDisplay = is_medicine_order_display.equalsIgnoreCase("1");
                        // Only the exact value "1", compared without case, enables the care team
                        // and CPR tiles. An empty value hides them.
                        careTeamDispaly = is_care_team_display.equalsIgnoreCase("1");
                        cprDisplay = is_cpr_display.equalsIgnoreCase("1");
                        // Rebuilt with the new flags. The null check covers a fetch that completes
                        // when the grid was never created.
                        if (stayHealthAdapter != null) {
                            stayHealthAdapter.setStayHealthList(setDataForStayHealthArrayList());
                        }
                    }

                }
            });
        }
    }

    /**
     * Schedules the video reminder for challenge day number `day`, using `day` as the request
     * code. Alarms for days 1 to 7 therefore stay distinct, because extras are not part of
     * PendingIntent identity. An alarm is created only when the target time plus 5 s is not
     * already past.
     */
    private void getVideosRemainders(Calendar calendar, String break_name, String text, int day) {
        Calendar calenderNew = Calendar.getInstance();
        calenderNew.setTime(calendar.getTime());
        // Moves the date forward by `day` days. Calendar's lenient rollover carries into the next
        // month, so the 30th plus 3 falls in the following month.
        calenderNew.set(Calendar.DATE, calendar.get(Calendar.DATE) + day);

        calenderNew.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        calenderNew.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + day);
        calenderNew.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        calenderNew.set(Calendar.MILLISECOND, 0);

        // The 5 s margin lets a target only just past still be scheduled.
        long timeInMiliseconds = calenderNew.getTimeInMillis() + 5000;
        Calendar calendarcurrent = Calendar.getInstance();
        Log.e(TAG, "calendar : " + calenderNew.getTime());
        Log.e(TAG, "getTimeInMillis : " + (timeInMiliseconds - calendarcurrent.getTimeInMillis()));

        if ((timeInMiliseconds - calendarcurrent.getTimeInMillis()) >= 0) {
            Intent video = new Intent(mContext, CalendarEventReceiver.class);
            video.setAction("videos_notification");
            video.putExtra("day_name", break_name);
            video.putExtra("day_text", text);
            video.putExtra("day", day);
            createAlarmsAndNotifications(mContext, day, calenderNew.getTimeInMillis(), video);
            Log.e(TAG, "7 days challenge videos reminder : " +
                    "" + calenderNew.getTime());
        }
    }

    /**
     * Sets a one-shot wake-up alarm that broadcasts the intent. The PendingIntent identity is the
     * request code plus the intent without its extras, and FLAG_UPDATE_CURRENT updates the extras
     * of a matching one. Failures are caught and logged.
     */
    private void createAlarmsAndNotifications(Context context, int nRequestCode, long timeInMilliseconds, Intent intent) {
        try {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    nRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);

            // The exact variant that fires in idle mode is used where available, and plain
            // setExact on older platform versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the daily reminder at today's date with the given time plus one minute, always
     * under request code 238. The same intent and code replace the earlier alarm instead of adding
     * one. Nothing is scheduled when that time plus 5 s has already passed today.
     */
    private void getNutritionRemainders(Calendar calender, String break_name, String text) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calender.getTime());
        calendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        calendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
        // Adds one minute. A stored "07:00 AM" becomes 07:01 today. If the resume happens at 06:30
        // the reminder is scheduled, and at 08:00 it is skipped.
        calendar.set(Calendar.MINUTE, calender.get(Calendar.MINUTE) + 1);
        calendar.set(Calendar.SECOND, calender.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calender.get(Calendar.MILLISECOND));

        long timeInMiliseconds = calendar.getTimeInMillis() + 5000;
        Calendar calendarcurrent = Calendar.getInstance();
        Log.e(TAG, "calendar : " + calendar.getTime());
        Log.e(TAG, "getTimeInMillis : " + (timeInMiliseconds - calendarcurrent.getTimeInMillis()));

        if ((timeInMiliseconds - calendarcurrent.getTimeInMillis()) >= 0) {
            Intent nutrition = new Intent(mContext, CalendarEventReceiver.class);
            // The action comes from the `text` argument, so the receiver can tell exercise
            // reminders from other broadcasts with the same request code.
            nutrition.setAction(text);
            nutrition.putExtra("id", 238);
            nutrition.putExtra("timename", break_name);

            createAlarmsAndNotificationsNutrition(mContext, 238, calendar.getTimeInMillis(), nutrition);
            Log.e(TAG, "" + text + " reminder : " +
                    "" + calendar.getTime());
        }
    }

    /**
     * Schedules the exact alarm for the platform version, then registers the same PendingIntent to
     * repeat once a day from that time. The repeating registration replaces the one before it
     * because the PendingIntent matches.
     */
    private void createAlarmsAndNotificationsNutrition(Context context, int nRequestCode, long timeInMilliseconds, Intent intent) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                nRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pendingIntent);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMilliseconds, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * GET for the selected profile's nutrition plans. The raw response is cached under
     * "getPatientPlans". When the code is 0 and the newest plan covers the current time, the plan,
     * its day plans and their foods go into local tables, and the diary entries for the plan's
     * date range are requested next. Any exception is logged.
     */
    private StringRequest getDietPatientPlans() {
        String url = "https://www.service.example/patientNutritionWebservices/getPatientPlans?patientId="
                + AppUtil.getCurrentSelectedPatientId(mContext);
        com.torbedex.utils.Log.d(TAG, "getPatientPlans url : " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.e(TAG, "getPatientPlans response : " + response);

                        if (mContext != null) {
                            // Cached before the null check. Storing null with putString removes
                            // the key, so an empty result clears the cache.
                            CommonUtils.getSP(mContext).edit().putString("getPatientPlans", response).apply();

                            if (response == null)
                                return;
                            try {
                                ResponseVO responseVO = new Gson().fromJson(response, ResponseVO.class);
                                if (responseVO.getCode() == 0L) {
                                    if (responseVO.getPatientPlans() != null && responseVO.getPatientPlans().size() > 0) {
                                        Log.e(TAG, "size : " + responseVO.getPatientPlans().size());
                                        Collections.sort(responseVO.getPatientPlans(), new Comparator<NutritionPlanPatientVO>() {
                                            @Override
                                            public int compare(NutritionPlanPatientVO nutritionPlanPatientVO, NutritionPlanPatientVO t1) {

                                                // Sorts newest version first. A plan with a null
                                                // version sorts after versioned plans; two such
                                                // plans compare equal, and because the sort is
                                                // stable they keep their server order.
                                                if (nutritionPlanPatientVO.getVersion() != null && t1.getVersion() != null)
                                                    return t1.getVersion().compareTo(nutritionPlanPatientVO.getVersion());
                                                else if (nutritionPlanPatientVO.getVersion() != null)
                                                    return -1;
                                                else if (t1.getVersion() != null)
                                                    return 1;
                                                else
                                                    return 0;
                                            }
                                        });
                                        // Both bounds are strict. A plan whose start equals the
                                        // current instant does not count as current yet.
                                        if (Calendar.getInstance().getTime().after(responseVO.getPatientPlans().get(0).getStartDate()) &&
                                                Calendar.getInstance().getTime().before(responseVO.getPatientPlans().get(0).getEndDate())) {
                                            NutritionPlanPatientVO planPatientVO = responseVO.getPatientPlans().get(0);

                                            mDatabaseHandler.insertUsersNutritionPlan(planPatientVO, planPatientVO.getPlanForWeek());
                                            Log.e(TAG, "insertUsersNutritionPlan");

                                            // Each day plan is inserted with its foods, in the
                                            // map's iteration order.
                                            for (Map.Entry<String, NutritionDayPlanVO> item : planPatientVO.getDayPlans().entrySet()) {
                                                mDatabaseHandler.insertUsersDayPlan(item.getValue(), planPatientVO.getPatientId(), planPatientVO.getPlanId());
                                                mDatabaseHandler.insertUsersFood(planPatientVO.getPlanId(),
                                                        item.getValue().getDayPlanId(), item.getValue().getNutritionTimePlanVOs(), planPatientVO.getPatientId());
                                            }

                                            // The plan's own dates set the diary range, formatted
                                            // in English so the server gets Latin digits and month
                                            // text.
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                            String fromDate = simpleDateFormat.format(planPatientVO.getStartDate());
                                            String toDate = simpleDateFormat.format(planPatientVO.getEndDate());
                                            mRequestQueue.add(getNutritionDiariesList(fromDate, toDate, planPatientVO.getPlanId()));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        com.torbedex.utils.Log.d(TAG, "Error responsecode - " + error.getMessage());
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        return request;
    }

    /**
     * GET for logged food diary entries in the given range. The planId parameter is added only
     * when planId is not 0. When the code is 0 each entry goes into the food log table with the
     * flag value 1.
     */
    private StringRequest getNutritionDiariesList(String fromDate, String toDate, long planId) {

        String url = null;
        try {
            // A planId of 0 leaves the parameter out, so the server returns diaries for the whole
            // range.
            if (planId == 0L) {
                url = "https://www.service.example/nutrition/getNutritionDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                        + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            } else {
                url = "https://www.service.example/nutrition/getNutritionDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                        + "&planId=" + planId + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            }
            com.torbedex.utils.Log.d("getNutritionDiariesListUrl", url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        com.torbedex.utils.Log.d(TAG, "getNutritionDiariesList url : " + url);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.e(TAG, "getNutritionDiariesList response : " + response);

                        if (response == null)
                            return;
                        try {
                            NutritionExerciseDiariesListVO responseVO = new Gson().fromJson(response, NutritionExerciseDiariesListVO.class);
                            if (responseVO != null && responseVO.getCode() == 0L && responseVO.getNutritionDiariesVO() != null) {
                                for (NutritionDiaryVO diaryVO : responseVO.getNutritionDiariesVO()) {
                                    mDatabaseHandler.insertIntoFoodLogTbl(diaryVO, 1);
                                }
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        com.torbedex.utils.Log.d(TAG, "Json response : " + error.getMessage());
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        return request;

    }

    /**
     * GET for the selected profile's exercise plans, sent only when onResume found no current
     * exercise plan. The raw response is cached, the plans are sorted newest version first, and a
     * plan covering the current time is saved with today's day plans. The exercise diaries for its
     * range are then requested.
     */
    private StringRequest getExercisePatientPlans() {
        String url = "https://www.service.example/patientExerciseWebservices/getPatientExercisePlans?patientId="
                + AppUtil.getCurrentSelectedPatientId(mContext);
        String message = "getPatientExercisePlans url : " + url;

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "getPatientExercisePlans response : " + response);

                        if (mContext != null) {
                            CommonUtils.getSP(mContext).edit().putString("getPatientExercisePlans", response).apply();

                            if (response == null)
                                return;
                            try {
                                ResponseVO responseVO = new Gson().fromJson(response, ResponseVO.class);
                                if (responseVO.getCode() == 0L) {
                                    if (responseVO.getExercisePatientPlans() != null && responseVO.getExercisePatientPlans().size() > 0) {
                                        Log.e(TAG, "getPatientExercisePlans size : " + responseVO.getExercisePatientPlans().size());
                                        // Same ordering as the nutrition plans: descending by
                                        // version, with plans that have no version after all
                                        // versioned ones.
                                        Collections.sort(responseVO.getExercisePatientPlans(), new Comparator<ExercisePlanPatientCollectionVO>() {
                                            @Override
                                            public int compare(ExercisePlanPatientCollectionVO o1, ExercisePlanPatientCollectionVO o2) {

                                                if (o1.getVersion() != null && o2.getVersion() != null)
                                                    return o2.getVersion().compareTo(o1.getVersion());
                                                else if (o1.getVersion() != null)
                                                    return -1;
                                                else if (o2.getVersion() != null)
                                                    return 1;
                                                else
                                                    return 0;
                                            }
                                        });
                                        if (Calendar.getInstance().getTime().after(responseVO.getExercisePatientPlans().get(0).getStartDate()) &&
                                                Calendar.getInstance().getTime().before(responseVO.getExercisePatientPlans().get(0).getEndDate())) {

                                            mDatabaseHandler.insertPatientExercosePlansTable(responseVO.getExercisePatientPlans().get(0),
                                                    responseVO.getExercisePatientPlans().get(0).getPlanForWeek());

                                            if (responseVO.getExercisePatientPlans().size() > 0) {
                                                // The key is the upper-cased full English weekday
                                                // name, for example MONDAY. Day plans are stored
                                                // only when the week plan has a non-null entry for
                                                // today.
                                                String dayName = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(Calendar.getInstance().getTime()).toUpperCase(Locale.ENGLISH);
                                                Map<String, String> weekPlan = responseVO.getExercisePatientPlans().get(0).getPlanForWeek();
                                                if (weekPlan != null && weekPlan.get(dayName) != null) {
                                                    List dayCollectionVOS = responseVO.getExercisePatientPlans().get(0).getDayPlans();
                                                    // The patient id arrives as a string and is parsed
                                                    // to a long before insertion.
                                                    long patientId = Long.parseLong(responseVO.getExercisePatientPlans().get(0).getPatientId());
                                                    long planId = responseVO.getExercisePatientPlans().get(0).getPlanId();

                                                    Log.e("dayPlans size", "" + dayCollectionVOS.size());

                                                    mDatabaseHandler.insertExerciseDayPlanDetailsTable(dayCollectionVOS, patientId, planId);
                                                }
                                            }

                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                            String fromDate = simpleDateFormat.format(responseVO.getExercisePatientPlans().get(0).getStartDate());
                                            String toDate = simpleDateFormat.format(responseVO.getExercisePatientPlans().get(0).getEndDate());
                                            mRequestQueue.add(getExerciseDiariesList(fromDate, toDate, responseVO.getExercisePatientPlans().get(0).getPlanId()));
                                        }
                                    }
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = "Json response : " + error.getMessage();
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        return request;
    }

    /**
     * Request code for the add-member screen. It is started with the fragment's own
     * startActivityForResult, so onActivityResult here receives the result.
     */
    private static final int REQUEST_CODE_START_ACTIVITY = 111;

    /**
     * GET for logged exercise diaries in the range, adding planId only when it is not 0. A code of
     * 0 with a non-null list inserts the whole list into the exercise log table with the flag
     * value 1. Errors only log the message.
     */
    private StringRequest getExerciseDiariesList(final String fromDate, final String toDate, final long planId) {
        String url = null;

        try {
            if (planId == 0) {
                url = "https://www.api.example/exercise/getExerciseDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                        + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            } else {
                url = "https://www.api.example/exercise/getExerciseDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext) + "&planId=" + planId
                        + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        com.torbedex.utils.Log.d(TAG, "getExerciseDiariesList url : " + url);

        //this is the part, that adds the header to the request
        StringRequest myReq = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.e(TAG, "getExerciseDiariesList response : " + response);
                        if (response != null) {
                            try {
                                NutritionExerciseDiariesListVO nutritionExerciseDiariesListVO = new Gson().fromJson(response, NutritionExerciseDiariesListVO.class);
                                if (nutritionExerciseDiariesListVO != null && nutritionExerciseDiariesListVO.getCode() == 0
                                        && nutritionExerciseDiariesListVO.getExerciseDiariesVO() != null) {
                                    mDatabaseHandler.insertExerciseLogsTable(nutritionExerciseDiariesListVO.getExerciseDiariesVO(), 1);
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        com.torbedex.utils.Log.d(TAG, "Json response : " + error.getMessage());
                    }
                }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }

        };

        myReq.setRetryPolicy(new DefaultRetryPolicy(20000,
                1, 1.0f));
        return myReq;
    }

    /**
     * POST that saves the blood group as form params. When the response holds a DemographicsVO
     * with a blood group, the local row and the sync status are updated and a success toast is
     * shown. After any non-empty response the chip panel is toggled and the improve-score dialog
     * opens when preparedness is below 100.
     */
    private StringRequest patientBloodGroupSave(final Map<String, String> params, final String str) {

        // Creates the shared dialog only when none is held. A dialog object already held is reused
        // as it is.
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(mContext);

        String url = "https://www.api.example/rest/demographics/save";
        com.torbedex.utils.Log.d(TAG, "demographicsSave url = " + url);
        //this is the part, that adds the header to the request
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.d(TAG, "demographicsSave response = " + response);
                        if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (response != null) {
                            if (response.length() != 0) {
                                try {
                                    // A body containing "No Demographics found" skips parsing and
                                    // the local update, but the panel toggle and the score check
                                    // below still run.
                                    if (!response.contains("No Demographics found")) {
                                        Type type = new TypeToken<DemographicsVO>() {
                                        }.getType();
                                        DemographicsVO demographicsVO = new Gson().fromJson(response, type);
                                        String bloodGroup = demographicsVO.getBloodGroup();
                                        if (bloodGroup != null) {
                                            AppUtil.showToast(mContext, "Blood group updated successfully");
                                            mDatabaseHandler.updateBloodGroupData(str, "", "", AppUtil.getCurrentSelectedPatientId(mContext));
                                            // The status value 2 is written as given, and nothing
                                            // else in this fragment reads it.
                                            CommonUtils.getSP(mContext).edit().putInt("BF_SYNC_STATUS", 2).apply();
                                            BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_BLOODGROUP_UPDATE_SUCCESS");
                                        }
                                    }
                                    if (bloodgroup_ll.isShown()) {
                                        bloodgroup_ll.setVisibility(View.GONE);
                                    } else {
                                        bloodgroup_ll.setVisibility(View.VISIBLE);
                                    }
                                    try {
                                        // The status is compared against 100, and anything lower
                                        // opens the prompt to improve the score.
                                        if (AppUtil.getEmergencyPreparednessStatus(mContext) < 100) {
                                            Intent intent = new Intent(mContext, ImproveScorePreparednessDialog.class);
                                            mContext.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (JsonParseException je) {
                                    je.printStackTrace();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        com.torbedex.utils.Log.d(TAG, "demographicsSave =" + error.getMessage());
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
                }
        ) {
            // Volley sends these params form-encoded as the POST body.
            @Override
            protected Map<String, String> getParams() {
                Log.e(TAG, "REQUEST DATA" + params.entrySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                1, 1.0f));
        return myReq;

    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(messageReceiver);
        if (mLocalBroadcastManager != null && mReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
        super.onStop();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onClick(View v) {
        // Every click clears the from-notification flag first, including the clicks that
        // notifiactionNavigations makes in code.
        AppUtil.setFromFCMValue(mContext, false);
        switch (v.getId()) {
            case R.id.o_neg_tv:
                updatePatientBloodGroup("O-");
                break;
            case R.id.ab_neg_tv:
                updatePatientBloodGroup("AB-");
                break;
            case R.id.ab_pos_tv:
                updatePatientBloodGroup("AB+");
                break;
            case R.id.a_neg_tv:
                updatePatientBloodGroup("A-");
                break;
            case R.id.a_pos_tv:
                updatePatientBloodGroup("A+");
                break;
            case R.id.b_neg_tv:
                updatePatientBloodGroup("B-");
                break;
            case R.id.b_pos_tv:
                updatePatientBloodGroup("B+");
                break;
            case R.id.o_pos_tv:
                updatePatientBloodGroup("O+");
                break;
            case R.id.icon2_ll:
            case R.id.icon2:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_BLOOD_GROUP_CLICKED");
                // With no stored blood group the chip panel is toggled open or closed. With one
                // stored, the basic details screen opens to edit it.
                String bloodGroupIncomplete = CommonUtils.getSP(mContext).getString("bloodGroup", "");
                if (bloodGroupIncomplete.length() == 0) {
                    setSelectedBloodGroupBG(bloodGroupIncomplete);
                    if (bloodgroup_ll.isShown()) {
                        bloodgroup_ll.setVisibility(View.GONE);
                    } else {
                        bloodgroup_ll.setVisibility(View.VISIBLE);
                    }
                } else {
                    mContext.startActivity(new Intent(mContext, BasicDetailsActivity.class));
                }
                break;
            case R.id.icon3:
            case R.id.icon3_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_EHR_DETAILS_CLICKED");
                mContext.startActivity(new Intent(mContext, HealthDetailsActivity.class));
                break;
            case R.id.icon4:
            case R.id.icon4_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_EMERGENCY_PROVIDER_CLICKED");
                // Uses the fragment's startActivityForResult, so the result comes back to this
                // fragment's onActivityResult under REQUEST_CODE_START_ACTIVITY.
                startActivityForResult(new Intent(mContext, ActivityAddMember.class),REQUEST_CODE_START_ACTIVITY);
                break;
            case R.id.icon5:
            case R.id.icon5_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_INSURANCE_CLICKED");
                mContext.startActivity(new Intent(mContext, ProfileInsuranceActivity.class));
                break;
            case R.id.icon1:
            case R.id.icon1_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_EMERGENCY_CONTACT_CLICKED");
                // "0" here and "1" in openCareTeam open CareTeamActivity in its two modes.
                CommonUtils.getSP(mContext).edit().putString("ec_displayed_only","0").apply();
                mContext.startActivity(new Intent(mContext, CareTeamActivity.class));
                break;
            case R.id.iv_profile_image:
                mContext.startActivity(new Intent(mContext, ProfileActivity.class));
                break;
            case R.id.iv_notifications:
                notificationFragment();
                break;
            case R.id.iv_refresh:
                try {
                    // Offline it only shows a toast. Online it spins the icon around its centre
                    // and starts the sync service with REFRESH_CLICKED set to true.
                    if (AppUtil.isOnline(mContext)) {
                        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        // A repeat count of 3 plays the rotation four times in all.
                        rotate.setRepeatCount(3);
                        ivRefresh.startAnimation(rotate);
                        AppUtil.showToast(getActivity(), getString(R.string.refresh_started));
                        if (mContext != null) {
                            BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_REFRESH_CLICKED");
                            Intent intent = new Intent(mContext, CallAmbulanceSyncService.class);
                            intent.putExtra("REFRESH_CLICKED", true);
                            mContext.startService(intent);
                        }
                    } else {
                        AppUtil.showToast(CallAmbulance.getAppContext(), getString(R.string.network_error));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tab_bf:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_BLOODY_FRIENDS");
                // Checks only GET_ACCOUNTS but requests both it and READ_CONTACTS with code 17
                // through the activity, so the user has to tap again after granting.
                int hasPermissionGA = ContextCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS);
                if (hasPermissionGA == PackageManager.PERMISSION_GRANTED) {
                    Intent intentBF;
                    // The bf_version copied from remote config chooses the screen. The default "0"
                    // opens the older activity and any other value the newer one.
                    if (CommonUtils.getSP(mContext).getString("bf_version", "0").equals("0"))
                        intentBF = new Intent(mContext, BloodyFriendsActivityOld.class);
                    else
                        intentBF = new Intent(mContext, BloodyFriendsActivity.class);
                    mContext.startActivity(intentBF);
                } else {
                    ActivityCompat.requestPermissions(mContext,
                            new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS},
                            17);
                }
                break;
            case R.id.tab_follow_topics:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_TOPICS_CLICKED");
                if (AppUtil.isOnline(mContext)) {
                    Intent intent = new Intent(mContext, TopicSubscription.class);
                    mContext.startActivity(intent);
                } else
                    AppUtil.showToast(mContext, getString(R.string.network_error));
                break;
            case R.id.tab_road_acc_insurances:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_INSURANCES_CLICKED");
                loadInsuranceBuyFragment();
                break;
            case R.id.tab_community:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_COMMUNITY");
                // Removes the stored verify-dialog choice before the community screen opens.
                PreferenceManager.getDefaultSharedPreferences(mContext)
                        .edit()
                        .remove("verifyDialogActionTaken")
                        .apply();
                loadCommunityFragment();
                break;
            case R.id.tab_nearby:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_NEARBY");
                CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
                NearBy("nearBy");
                break;
            case R.id.view_language:
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "DASHBOARD_LANGUAGE_CHANGE_CLICKED");
                // The language popup receives an intent for the dashboard activity.
                AppUtil.listLanguagesPopup(getActivity(), new Intent(getActivity(), G1DashBoardActivity.class), getActivity());
                break;
            case R.id.tab_g1_bosch:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_DEVICES_CLICKED");
                openBoschActivity();
                break;
            case R.id.tab_g1_home_iot:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_G1_IOT_DEVICE");
                mContext.startActivity(new Intent(mContext, IOTDeviceConfigActivity.class));
                break;
            case R.id.tab_book_an_amb:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "TILE_BOOK_AN_AMBULANCE_CLICKED");
                openAmbulanceBooking();
                break;
            case R.id.tab_help_center:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_NUTRITION_NOTIFICATIONS_CLICKED");
                Intent messageReceiverIntent = new Intent(mContext, DietPlanNotificationActivity.class);
                mContext.startActivity(messageReceiverIntent);
                break;
            case R.id.tab_app_permissions:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_PERMISSIONS_CLICKED");
                Intent intentC2 = new Intent(mContext, PermissionsActivity.class);
                mContext.startActivity(intentC2);
                break;
            case R.id.tab_care_giver:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_CG_NOTIFICATIONS_CLICKED");
                Intent intentC3 = new Intent(mContext, SetTimeActivity.class);
                mContext.startActivity(intentC3);
                break;
            case R.id.tab_my_orders:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_MY_ORDERS");
                Intent intentC4 = new Intent(mContext, ShopActivity.class);
                mContext.startActivity(intentC4);
                break;
            case R.id.tab_daily_challenges:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_CHALLENGES_CLICKED");
                // A missing response, or one equal to either literal code checked here, opens the
                // general challenges screen. Otherwise the stored JSON is parsed and the first
                // current-day challenge decides: status 2 or lower opens today's challenge and
                // anything higher the general screen. A parse error also falls back to the general
                // screen.
                String challengesResponse = CommonUtils.getSP(mContext).getString("Challenges_Response", null);
                if (challengesResponse == null || challengesResponse.equals("9113") || challengesResponse.equals("9112"))
                    mContext.startActivity(new Intent(mContext, ChallengesActivity.class));
                else {
                    Gson gson = new Gson();
                    try {
                        PatientChallengeVo patientChallengeVo = gson.fromJson(challengesResponse, PatientChallengeVo.class);
                        if (patientChallengeVo.getCurrentDayChallenges() != null && patientChallengeVo.getCurrentDayChallenges().size() > 0) {
                            DailyChallengeLog dailyChallengeLog = patientChallengeVo.getCurrentDayChallenges().get(0);
                            if (dailyChallengeLog.getStatus() <= 2) {
                                Intent intentChallenges = new Intent(mContext, TodayChallengeActivity.class);
                                mContext.startActivity(intentChallenges);
                            } else {
                                Intent intentChallenges = new Intent(mContext, ChallengesActivity.class);
                                mContext.startActivity(intentChallenges);
                            }
                        } else {
                            Intent intentChallenges = new Intent(mContext, ChallengesActivity.class);
                            mContext.startActivity(intentChallenges);
                        }
                    } catch (JsonParseException je) {
                        je.printStackTrace();
                        Intent intentChallenges = new Intent(mContext, ChallengesActivity.class);
                        mContext.startActivity(intentChallenges);
                    }
                }
                break;

            case R.id.tab_firtsaid_videos:
                // The tile type from remote config picks the screen. "1" opens the first aid
                // videos and anything else, including the default "0", opens the seven-day
                // challenge.
                if (CommonUtils.getSP(mContext).getString("first_aid_videos_tile_type", "0").equals("1")) {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_FIRST_AID_VIDEOS_CLICKED");
                    mContext.startActivity(new Intent(mContext, G1VideosActivity.class));
                } else {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DB_7_DAYS_CHALLENGE_VIDEOS_CLICKED");
                    mContext.startActivity(new Intent(mContext, SevenDayVideosChallenge.class));
                }
                // The seven reminders are scheduled only once per install. Days 1 to 7 each use
                // their day number as the alarm request code.
                if (!CommonUtils.getSP(mContext).getBoolean("is_videos_notif_gen", false)) {
                    for (int i = 1; i <= 7; i++) {
                        Calendar mcurrentTime = Calendar.getInstance();
                        getVideosRemainders(mcurrentTime, "7 Day Life Saver Challenge - Day" + i, "Watch today's emergency first aid video", i);
                    }
                    CommonUtils.getSP(mContext).edit().putBoolean("is_videos_notif_gen", true).apply();
                    Log.e("is_videos_notif_gen", "true");
                } else {
                    Log.e("is_videos_notif_gen", "false");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before the ambulance lookup. OK clears the nearby flag and calls
     * NearBy with the ambulance string. Cancel only closes the dialog.
     */
    private void openAmbulanceBooking() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setTitle("");
        builder.setMessage(getString(R.string.text_this_will_allow_emergency));
        builder.setPositiveButton(R.string.text_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
                        NearBy(getString(R.string.text_ambulance));
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the profile picture in the header, cropped to a circle. A picture saved locally is
     * loaded from disk. Otherwise it is downloaded when it has a positive id and the device is
     * online, and the default image is shown when it has neither. A null profile leaves the view
     * unchanged.
     */
    private void setProfileImage(PatientUserVO item) {
        if (item != null) {
            // Step 1: Check if image exists
            boolean isImageExists = AppUtil.checkIfFileExists(mContext, item.getPicName());
            com.torbedex.utils.Log.d(TAG, "File Exists ???" + isImageExists);

            // Step 2: If not exists download from server
            if (!isImageExists) {
                // A pic id of 0 or less means no uploaded picture, so there is nothing to
                // download.
                if (item.getPicId() > 0 && AppUtil.isOnline(mContext)) {
                    // A relative path. AppUtil.downloadImage receives it together with the target
                    // view and the file name to save under.
                    String fileUrl = "webservices/getPatientAttachment?id="
                            + item.getPicId() + "&patientId="
                            + item.getPatientId() + "&moduleType=1";
                    com.torbedex.utils.Log.d(TAG, "PROFILE_IMAGE_URL=" + fileUrl);
                    // Step 3: Download Image From Url
                    AppUtil.downloadImage(mContext, fileUrl, iv_profile_image, item.getPicName());
                } else { // Step 4: Place Default Image
                    Picasso.with(mContext).load(R.drawable.default_profile)
                            .transform(new CircleTransform())
                            .into(iv_profile_image);
                }
            }
            // If exists, load it
            else {
                // Step 5: If exits load
                String fname = Environment.getExternalStorageDirectory().getPath() + getString(R.string.profileImagePath);
                // Built from the external storage root, the profile image path resource and the
                // picture's file name, which must match where the download saves it.
                File profile_image = new File(fname + item.getPicName());
                String uri_path = "Image::::File Path ???" + profile_image.toString();

                Picasso.with(mContext).load(profile_image)
                        .placeholder(R.drawable.default_profile)
                        .transform(new CircleTransform())
                        .into(iv_profile_image);
            }
        }
    }

    /**
     * Fetches the selected profile's vitals and writes each one into the local table. It then
     * builds a FitnessVitals record from all vital keys and values, replacing stepCount with the
     * given count when the count is 0 or more, and posts it through updateVitals. Any exception
     * while handling the response is logged.
     */
    private StringRequest getVitalsSchema(final int stepCount) {
        String url = "https://www.health-app.example/patientWebservices/getVitals?patientId=" + AppUtil.getCurrentSelectedPatientId(getActivity());
        com.torbedex.utils.Log.d(TAG, "getVitals url = " + url);

        StringRequest myReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.d(TAG, "getVitals response = " + response);
                        ArrayList<VitalsVOList> mVitalsVOList = new ArrayList<>();
                        if (response != null && response.length() != 0) {
                            try {
                                Type vitalsVO = new TypeToken<VitalsVO>() {}.getType();
                                VitalsVO mAttrubiteVO = new Gson().fromJson(response, vitalsVO);
                                if (mAttrubiteVO.getCode() == 0) {
                                    List<VitalsVOList> mList = mAttrubiteVO.getVitalsVOList();
                                    if (mList != null && mList.size() > 0) {
                                        for (VitalsVOList vitalsVOList : mList) {
                                            if (mList.size() > 0) {
                                                // Each vital returned by the server updates the
                                                // matching local row for the selected profile.
                                                mDatabaseHandler.updateVitalParam(vitalsVOList, AppUtil.getCurrentSelectedPatientId(getActivity()));
                                            }
                                        }
                                        // A LinkedHashMap keeps the server's attribute order in
                                        // the posted record.
                                        LinkedHashMap<String, String> entityMap = new LinkedHashMap<>();
                                        for (VitalsVOList vitalsVOList : mList) {
                                            entityMap.put(vitalsVOList.getAttributekey(), vitalsVOList.getAttributeValue());
                                            // The key match ignores case. A stepCount of -1 keeps
                                            // the server's value, and 4500 replaces it with
                                            // "4500".
                                            if (vitalsVOList.getAttributekey().equalsIgnoreCase("stepCount") && stepCount > -1) {
                                                entityMap.put(vitalsVOList.getAttributekey(), String.valueOf(stepCount));
                                            }
                                        }
                                        HealthRecordVO healthRecordVO = new HealthRecordVO();
                                        healthRecordVO.setStartDate(Calendar.getInstance().getTime());
                                        healthRecordVO.setHealthRecord(entityMap);
                                        // The role value 16 is written into the record as given.
                                        healthRecordVO.setRole(16L);
                                        healthRecordVO.setPatientId(AppUtil.getCurrentSelectedPatientId(getActivity()));
                                        healthRecordVO.setRecordType("FitnessVitals");
                                        // An id of 0 is sent with the new record.
                                        healthRecordVO.setId(0L);
                                        String healthRecordJson = getHealthRecordJson(healthRecordVO);
                                        String healthRecordMessage = "healthRecordJson>" + healthRecordJson;
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("record", healthRecordJson);
                                        params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(getActivity())));
                                        mRequestQueue.add(updateVitals(params));
                                    }
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMessage = "getVitals error message =" + error.getMessage();
                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // A 30 s timeout with one retry and Volley's default backoff multiplier.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return myReq;
    }

    /**
     * Serialises the record with dates written as "EEE MMM d HH:mm:ss Z yyyy", which is weekday,
     * month, day, time, zone offset and year.
     */
    private String getHealthRecordJson(HealthRecordVO patient) {
        Gson gson = new Gson();
        Gson HealthRecordJsonForUserSchema = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss Z yyyy")
                .create();
        Type HealthRecordJsonForUserSchemaType = new TypeToken<HealthRecordVO>() {
        }.getType();
        return HealthRecordJsonForUserSchema.toJson(patient, HealthRecordJsonForUserSchemaType);
    }

    /**
     * POST that sends the record and patientId as form params. The response and any error are only
     * logged.
     */
    private StringRequest updateVitals(final Map<String, String> reqMessage) {
        String url = "https://www.health-app.example/webservices/addRecord";
        com.torbedex.utils.Log.d(TAG, "addUpdateHealthRecord url = " + url);
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.d(TAG, "addUpdateHealthRecord response = " + response);
                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        com.torbedex.utils.Log.d(TAG, "addUpdateHealthRecord error message =" + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Log.e(TAG, "addUpdateHealthRecord REQUEST DATA"
                        + reqMessage.entrySet());

                return reqMessage;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return myReq;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_START_ACTIVITY && resultCode == Activity.RESULT_OK) {
            try {
                if (AppUtil.getEmergencyPreparednessStatus(getActivity()) < 100) {
                    startActivity(new Intent(getActivity(), ImproveScorePreparednessDialog.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //*****RETROFIT METHODS  *****/
    private void getMyAppointmentsRetrofit(final Context mContext) {

        Call<ResponseVO> call;
        RetrofitWebServices apiService =
                RetrofitClientInstance.getRetrofitInstance().create(RetrofitWebServices.class);
        call = apiService.getMyAppointmentList(AppUtil.getCurrentSelectedPatientId(mContext));
        call.enqueue(new Callback<ResponseVO>() {
            @Override
            public void onResponse(Call<ResponseVO> call, retrofit2.Response<ResponseVO> response) {
                if (response.isSuccessful()) {
                    try {
                        final ArrayList<AppointmentQueueVO> postsList = response.body().getAppointments();
                        if (postsList != null && postsList.size() > 0) {
                            String countMessage = "appointments postsList : " + postsList.size();
                            Collections.sort(postsList, new Comparator<AppointmentQueueVO>() {
                                @Override
                                public int compare(AppointmentQueueVO lhs, AppointmentQueueVO rhs) {
                                    // Sorts in descending order, so index 0 is the appointment
                                    // with the latest time of appointment.
                                    return rhs.getTimeOfAppointment().compareTo(lhs.getTimeOfAppointment());
                                }
                            });
                            rl_upcoming_appmts.setVisibility(View.VISIBLE);
                            AppointmentQueueVO itemData = postsList.get(0);
                            //for time
                            try {
                                // The slot time is read as epoch milliseconds and formatted in
                                // GMT. A value of 34200000 shows as "09:30 AM" whatever the
                                // device's time zone.
                                Date date = new Date(itemData.getSlotTime());
                                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                String appTime = dateFormat.format(date);
                                StringBuilder str = new StringBuilder();
                                // "Dr. " is added only when a display name exists. Without one the
                                // text is just the "call with" label and a space.
                                if (itemData.getAppointmentWithDisplayName() != null) {
                                    str.append("Dr. ");
                                    str.append(itemData.getAppointmentWithDisplayName());
                                }
                                String callWithDoctor = mContext.getString(R.string.text_call_with) + " " + str.toString();
                                doctor_name.setText(callWithDoctor);
                                String appDate = com.zenrazo.Utils.Utils.getDateFormat("dd MMM", itemData.getTimeOfAppointment());
                                symptomDetails.setText(appDate + ",  " + appTime);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            //for status
                            try {
                                setAppointmentStatus(itemData.getStatus(), appointmentStatus, mContext);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            rl_upcoming_appmts.setVisibility(View.GONE);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    rl_upcoming_appmts.setVisibility(View.GONE);
                    try {
                        AppUtil.RetrofitServerErrorHandler(response.code(), mContext);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseVO> call, Throwable t) {
                t.printStackTrace();
                AppUtil.RetrofitFailedErrorHandler(t, mContext);
            }
        });
    }

    /**
     * Sets the status label and tints the dot icon: 0 and 1 use the schedule colour, 3 the finish
     * colour, and 4, 5 and 6 the cancel colour. Status 2 (Checked In) and -1 (Pending) keep the
     * current text colour and an untinted icon. Any other status gives empty text. Status 3 also
     * clears the tele consultation booking flag for the selected profile.
     */
    private void setAppointmentStatus(int status, TextView tv, Context mContext) {
        String stateName = "";
        Drawable img = mContext.getResources().getDrawable(R.drawable.ic_scheduled_circle_dot);
        // mutate() gives this view its own drawable state, so the colour filter does not tint
        // other views that use the same resource.
        img = img.mutate();
        if (status == 0) {
            stateName = "Scheduled";
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tele_schedule));
            img.setColorFilter(mContext.getResources().getColor(R.color.tele_schedule),
                    PorterDuff.Mode.SRC_ATOP);
        }
        else if (status == 1) {
            stateName = "Waiting";
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tele_schedule));
            img.setColorFilter(mContext.getResources().getColor(R.color.tele_schedule),
                    PorterDuff.Mode.SRC_ATOP);
        }
        else if (status == 4) {
            stateName = "Cancelled";
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tele_cancel));
            img.setColorFilter(mContext.getResources().getColor(R.color.tele_cancel),
                    PorterDuff.Mode.SRC_ATOP);
        }
        else if (status == 3) {
            stateName = "Completed";
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tele_finish));
            AppUtil.setBookTeleConsultation(AppUtil.getCurrentSelectedPatientId(mContext), false);
            img.setColorFilter(mContext.getResources().getColor(R.color.tele_finish),
                    PorterDuff.Mode.SRC_ATOP);
        }
        else if (status == 2) {
            stateName = "Checked In";
        }
        else if (status == -1) {
            stateName = "Pending";
        }
        else if (status == 5) {
            stateName = "No Response";
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tele_cancel));
            img.setColorFilter(mContext.getResources().getColor(R.color.tele_cancel),
                    PorterDuff.Mode.SRC_ATOP);
        }
        else if (status == 6) {
            stateName = "Not Allocated";
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.tele_cancel));
            img.setColorFilter(mContext.getResources().getColor(R.color.tele_cancel),
                    PorterDuff.Mode.SRC_ATOP);
        }
        // The icon goes at the start of the text and is drawn at its intrinsic size.
        tv.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        tv.setText(stateName);
    }





}
