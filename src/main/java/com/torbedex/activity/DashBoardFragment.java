package com.torbedex.activity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.CovidAssessmentVOLocal;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.dashboard.models.StayHealthDashBoardVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.utils.AppUtil;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.prisaren.CPRActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.velrovik.MedicineOrders;
import com.dalrivo.activitys.NutritionPlansActivity;
import com.dalrivo.activitys.UserDetailsConfirmationActivity;
import com.dalrivo.services.SyncNutritionFitnessOfflineDataService;
import com.torbedex.careteam.CareTeamActivity;
import com.torbedex.dashboard.models.BannerVO;
import com.torbedex.receivers.NotificationHelper;
import com.torbedex.reports.MyReportsActivity;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.RandomString;
import com.meldera.CovidSelfCheck;
import com.zenrazo.activitys.SpecialityActivity;
import com.torleza.activities.TorlezaProductsListActivity;
import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.service.ConnectionService;
import com.bosch.utils.Utils;
import com.velvarex.MedicineReminderActivity;
import com.zenrazo.Utils.TeleConstants;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.location.Location;
import android.view.animation.LinearInterpolator;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.com.g1health.Emergency.EmergencyActivity;
import com.com.g1health.fragments.AmbulanceBookingInfoActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.MarkerOptions;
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
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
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
import com.dalrivo.vo.NutritionDayPlanVO;
import com.dalrivo.vo.NutritionDiaryVO;
import com.dalrivo.vo.NutritionExerciseDiariesListVO;
import com.dalrivo.vo.NutritionPlanPatientVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.receivers.CalendarEventReceiver;
import java.util.Collections;
import java.util.Comparator;
import com.google.gson.JsonParseException;
import com.dalrivo.vo.ExercisePlanPatientCollectionVO;
import com.torbedex.VO.DemographicsVO;
import java.util.List;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import com.com.g1health.Emergency.TestEmergencyActivity;
import com.sellerex.IOTDeviceConfigActivity;
import com.dalrivo.activitys.DietPlanNotificationActivity;
import com.torbedex.VO.PatientChallengeVo;
import com.torbedex.services.CallAmbulanceSyncService;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import com.google.gson.GsonBuilder;
import com.torbedex.VO.CovidAssessmentVO;
import com.torbedex.VO.FMOPTIONS;
import com.torbedex.VO.VitalsVO;
import com.torbedex.VO.VitalsVOList;
import com.torbedex.adapters.MembersAdapter;
import com.torbedex.adapters.MembersOptionsAdapter;
import com.torbedex.utils.CircleTransform;
import com.squareup.picasso.Picasso;
import com.zenrazo.activitys.DoctorsListActivity;
import java.io.File;

/**
 * Acts as the click listener for every bound view and for both adapters' tile callbacks, and as
 * the map-ready callback for its MapView. Location updates come in through the OnReceivedLocation
 * override inherited from LocationFragment.
 */
@SuppressLint("ValidFragment")
public class DashBoardFragment extends LocationFragment implements View.OnClickListener, OnMapReadyCallback
        , StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter.OnItemTileClickListener{

    /**
     * Passed to IntentServiceFetchAddress with each location, so the service has a receiver to
     * deliver to. The address shown on screen is set by updateUserLocation, not by this class.
     */
    class AddressResultReceiver extends ResultReceiver {
        @SuppressLint("RestrictedApi")
        public AddressResultReceiver(Handler handler) {
            // The Handler chooses the thread that onReceiveResult runs on; the fragment builds it
            // with new Handler() on the main thread, so results would arrive there.
            super(handler);
        }

        /**
         * Has an empty body, so any result code and bundle the address service sends back are
         * accepted and dropped without touching the UI.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        }
    }

    /**
     * Initializing Variable for DashBoardFragment
     **/
    private String TAG = "DashBoardFragment";
    /**
     * The OTP receiver reads this field, so it must be set before that receiver can fire.
     * Held as an Activity rather than a plain Context because ActivityCompat.requestPermissions
     * needs an Activity. It is also used for colour lookups, toasts, preferences and starting the
     * service.
     */
    private Activity mContext;
    /**
     * Gets its adapter only when getAssessmentDetails returns. Its height is then forced by
     * setListViewHeightBasedOnChildren so that it lays out fully inside the scrolling dashboard.
     */
    ListView members_list;
    /**
     * employerSharedpreferences is opened in getApiCalls and later written by the getOrgId
     * callback, so that callback expects getApiCalls to have run first. defaultSharedPreferences
     * is set in onCreateView only when mContext is non-null, and the emergency and drill click
     * cases read it without a null check.
     */
    private SharedPreferences employerSharedpreferences,defaultSharedPreferences;
    /**
     * Pattern "d MMM yyyy, hh:mm a" in English, used only by scheduleJob to stamp the
     * Last12HoursTime preference with a 12-hour clock time and AM/PM marker.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.ENGLISH);
    /**
     * Shared by the ambulance lookup and the blood-group save. Each response or error dismisses it
     * and sets it back to null, so the next request creates a new dialog.
     */
    private Dialog progressDialog = null;
    private TextView tv_add_member;
    private RecyclerView recyclerViewStayHealth,recyclerViewPopularFeatures;
    /**
     * Replaced with a new list on every call to setDataForStayHealthArrayList, so it holds the
     * tiles from the latest remote-config pass.
     */
    private ArrayList<StayHealthDashBoardVO> healthDashBoardVOArrayList;
    private StayHealthAdapter stayHealthAdapter;
    /**
     * This field has the same name as its class. Java resolves a simple name to a variable before
     * a type, so calls written as PopularFeaturesAdapter.setPopularList go to this instance, while
     * new PopularFeaturesAdapter(...) still names the class.
     */
    private PopularFeaturesAdapter PopularFeaturesAdapter;
    /**
     * The three dialog fields let hideDialogs close whichever is open when the fragment pauses.
     */
    private AlertDialog mAlertDialog;
    private AlertDialog mEnableLocationDialog;
    private AlertDialog mEnableBlueToothDialog;
    /**
     * Configured with defaults in onCreateView before any fetch, so getString and getLong return
     * default values until a fetch has been activated.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Kept so onPause can dismiss the drill-confirmation dialog if it is still open.
     */
    private Dialog testEmergencyClickDialog;
    private LinearLayout ll_prepare_layout, ll_prepare_icon;
    private TextView tv_score_preparedness, tv_improve_score, tv_loc_name,tv_ins_status,tv_ep_status;
    /**
     * Loaded in onCreateView for the selected patient. openDietExercise dereferences it, so it has
     * to be non-null before the nutrition tile can be used.
     */
    private PatientUserVO mPatientUserVO;
    /**
     * Single handle to the local database. It is opened in onCreateView and used by nearly every
     * method and callback below.
     */
    private DatabaseHandler mDatabaseHandler;
    private LinearLayout icon1_ll_contact, icon2_ll_bloodgroup, icon3_ll_emhr, icon4_ll_empro, icon5_ll_ins;
    private Button icon1_contact, icon2_bloodgroup, icon3_emhr, icon4_empro, icon5_ins;
    private ImageView icon1_image, icon2_image, icon3_image, icon4_image, icon5_image;
    /**
     * Shared Volley queue from AppVolley. Every request built below is added to it, and some
     * responses queue follow-up requests on it.
     */
    private RequestQueue mRequestQueue;
    private LinearLayout layout_popular_feature,layout_members_list;
    private LinearLayout previouslayout;
    private LinearLayout ll_profile;
    private TextView switchUserName,tvBadgeBf,tvBadgeInsurance;
    private ImageView iv_profile_image,ivNotifications,emergencyOld;
    private ImageView ivRefresh;
    private FrameLayout emergecnyViewOldFrm;
    private LinearLayout layoutDashBoardTwo,ll_speech_recognize,raiseEmegencyNewLayout;
    private TextView emergencyButton;
    private TextView mic_text,view_language,drillEmergencies;
    private TextView iv_drill_emergencyOld;
    private ImageView mic_icon;
    /**
     * Gson type token for CovidAssessmentVOLocal, built once and used by saveDestHospRecord to
     * serialise the assessment response.
     */
    private static Type entityType = new TypeToken<CovidAssessmentVOLocal>(){}.getType();
    private LinearLayout bloodgroup_ll;
    private TextView a_pos_tv, b_pos_tv, o_pos_tv, ab_pos_tv, a_neg_tv, b_neg_tv, o_neg_tv, ab_neg_tv,tv_bg_status;
    private LinearLayout tab_firtsaid_videos, tab_road_acc_insurances, tab_bf, tab_g1_bosch, tab_book_an_amb,
            tab_g1_home_iot,tab_follow_topics,tab_help_center,tab_care_giver, tab_community, tab_nearby, tab_my_orders, tab_daily_challenges, tab_app_permissions;
    private TextView tv_ec_status,tv_ehd_status;
    private ProgressBar progressEmergencyPreparedness;
    /**
     * Assigned only in onResume when a log upload starts, so onPause unregisters mReceiver only
     * after that registration has happened.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Reused for the current-emergency banner and the permission-denied banners. openBoschActivity
     * checks isShown so that it does not request permissions again while a banner is up.
     */
    private Snackbar mSnackbar;
    /**
     * Request code 567 for the pill-reminder screen. It is started through the host activity, so
     * the result goes to the activity's onActivityResult.
     */
    private int REQUEST_CODE_ADD_MEDICINE = 567;
    /**
     * Created in getApiCalls. onResume registers it for ACTION_SYNC_STATUS and onPause unregisters
     * it.
     */
    BroadcastReceiver mReceiver = null;
    /**
     * Shown on the medicine-order tile as its badge flag whenever that tile is added.
     */
    private boolean orderBadge = true;
    /**
     * These three flags decide which optional tiles setDataForStayHealthArrayList adds.
     * fetchRemoteInfoHelp overwrites them from remote config before rebuilding the list; until
     * then the medicine and care-team tiles show and CPR does not.
     */
    private boolean medicineDisplay = true;
    private boolean careTeamDispaly = true;
    private boolean cprDisplay = false;
    /**
     * Latest location as a LatLng. It is read by updateUserLocation and by the ring runnables,
     * which run up to two seconds later and use whatever value it has then.
     */
    private LatLng mapCenterLatLng;
    private MapView mapView;
    /**
     * Stays null until onMapReady. OnReceivedLocation skips all drawing while it is null.
     */
    private GoogleMap googleMap;
    /**
     * Created in onCreateView and passed to the address service with each location.
     */
    private AddressResultReceiver mResultReceiver;
    /**
     * Holds every running ring animator so cancelRingAnimators can stop them before the map is
     * cleared or the view is destroyed.
     */
    private final ArrayList<ValueAnimator> ringAnimators = new ArrayList<>();

    /**
     * Set from the first speciality in AppUtil.getSpecList when tele-consult is chosen in the
     * options dialog. goToNextScreen refuses to continue while it is 0.
     */
    private long speciailtyId = 0;
    /**
     * Written to preferences as a string by goToNextScreen; while it keeps its initial value the
     * stored text is "0.0".
     */
    private double doctorsFee = 0;
    /**
     * Member whose options dialog was last opened. goToNextScreen shows a toast and stops while it
     * is 0.
     */
    private long patientId = 0;
    /**
     * Descriptions for the two popular-feature banners. They start empty and are filled from
     * remote config before the banner list is rebuilt.
     */
    private String popular_medicine_dec = "";
    private String popular_tele_dec = "";

    // Reacts to a received OTP broadcast by checking the connection state
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the OTPONRECEIVE action is handled. A null or empty OTP extra stops the
            // handling, and only fixed text is logged, not the OTP itself.
            if (intent.getAction().equals("OTPONRECEIVE")) {
                String otp = intent.getStringExtra("OTP");
                Log.e("otpRecived1 - > ", "OTP received");
                if (!TextUtils.isEmpty(otp)) {
                    Log.e("otpRecived2 - > ", "OTP not empty");
                    // Checks connectivity through mContext, so onAttach must have set it before
                    // this receiver fires; the returned boolean is not used here.
                    AppUtil.isOnline(DashBoardFragment.this.mContext);
                }
            }
        }
    };

    /**
     * Binds every dashboard view by id and registers this fragment as their click listener. It
     * must run before onClick, preparednessData or any request callback touches these fields. If
     * the layout lacks one of the ids, the following setOnClickListener throws a
     * NullPointerException.
     */
    private void findViewByIds(View progressView){
        previouslayout = (LinearLayout)progressView.findViewById(R.id.previouslayout);
        emergecnyViewOldFrm = (FrameLayout) progressView.findViewById(R.id.emergecnyViewOldFrm);
        layoutDashBoardTwo = (LinearLayout)progressView.findViewById(R.id.layoutDashBoardTwo);

        previouslayout = (LinearLayout)progressView.findViewById(R.id.previouslayout);
        raiseEmegencyNewLayout = (LinearLayout)progressView.findViewById(R.id.raiseEmegencyNewLayout);

        layout_members_list = (LinearLayout) progressView.findViewById(R.id.layout_members_list);
        layout_popular_feature = (LinearLayout) progressView.findViewById(R.id.layout_popular_feature);
        // The popular-features section starts visible. fetchRemoteInfoHelp hides it later unless
        // is_popular_features_display is "1".
        layout_popular_feature.setVisibility(View.VISIBLE);
        members_list = (ListView) progressView.findViewById(R.id.custom_list);
        tv_add_member = (TextView) progressView.findViewById(R.id.tv_add_member);
        tv_score_preparedness = (TextView) progressView.findViewById(R.id.tv_score_preparedness);
        tv_improve_score = (TextView) progressView.findViewById(R.id.tv_improve_score);
        ll_prepare_layout = (LinearLayout) progressView.findViewById(R.id.ll_preparedness);
        ll_prepare_icon = (LinearLayout) progressView.findViewById(R.id.ll_preparednessicon);

        tv_loc_name = (TextView) progressView.findViewById(R.id.tv_loc_name);
        switchUserName = (TextView) progressView.findViewById(R.id.switch_user_name);
        tvBadgeBf = (TextView) progressView.findViewById(R.id.tvBadgeBf);
        ll_profile = (LinearLayout) progressView.findViewById(R.id.ll_profile);
        iv_profile_image = (ImageView) progressView.findViewById(R.id.iv_profile_image);
        ll_speech_recognize = (LinearLayout) progressView.findViewById(R.id.ll_speech_recognize);
        mic_text = (TextView) progressView.findViewById(R.id.mic_text);
        mic_icon = (ImageView) progressView.findViewById(R.id.mic_icon);

        // The new and old book-now buttons share one case in onClick. Both open the same
        // confirmation dialog and ambulance lookup.
        TextView iv_bookNow = (TextView) progressView.findViewById(R.id.iv_bookNow);
        TextView iv_bookNowOld = (TextView) progressView.findViewById(R.id.iv_bookNowOld);
        iv_bookNow.setOnClickListener(this);
        iv_bookNowOld.setOnClickListener(this);

        // The two drill buttons also share one onClick case. Only the new one is kept in a field.
        drillEmergencies = (TextView) progressView.findViewById(R.id.iv_drill_emergency);
        iv_drill_emergencyOld = (TextView) progressView.findViewById(R.id.iv_drill_emergencyOld);
        drillEmergencies.setOnClickListener(this);
        iv_drill_emergencyOld.setOnClickListener(this);


        view_language = (TextView) progressView.findViewById(R.id.view_language);
        view_language.setOnClickListener(this);

        // The five icon buttons stand for the five preparedness tasks that preparednessData
        // scores: 1 emergency contacts, 2 blood group, 3 emergency health record, 4 family or
        // friend members, 5 insurance.
        icon1_contact = (Button) progressView.findViewById(R.id.icon1);
        icon2_bloodgroup = (Button) progressView.findViewById(R.id.icon2);
        icon3_emhr = (Button) progressView.findViewById(R.id.icon3);
        icon4_empro = (Button) progressView.findViewById(R.id.icon4);
        icon5_ins = (Button) progressView.findViewById(R.id.icon5);


        // Tick images that preparednessData shows in place of a task's button once that task is
        // complete.
        icon1_image = (ImageView) progressView.findViewById(R.id.icon1_image);
        icon2_image = (ImageView) progressView.findViewById(R.id.icon2_image);
        icon3_image = (ImageView) progressView.findViewById(R.id.icon3_image);
        icon4_image = (ImageView) progressView.findViewById(R.id.icon4_image);
        icon5_image = (ImageView) progressView.findViewById(R.id.icon5_image);

        // Each task's whole row is clickable as well, and onClick sends the row and its button to
        // the same case.
        icon1_ll_contact = (LinearLayout) progressView.findViewById(R.id.icon1_ll);
        icon2_ll_bloodgroup = (LinearLayout) progressView.findViewById(R.id.icon2_ll);
        icon3_ll_emhr = (LinearLayout) progressView.findViewById(R.id.icon3_ll);
        icon4_ll_empro = (LinearLayout) progressView.findViewById(R.id.icon4_ll);
        icon5_ll_ins = (LinearLayout) progressView.findViewById(R.id.icon5_ll);

        // Inline blood-group picker toggled by the icon2 case. Each of the eight tiles below saves
        // its group through updatePatientBloodGroup.
        bloodgroup_ll = (LinearLayout) progressView.findViewById(R.id.bloodgroup_ll);
        a_pos_tv = (TextView) progressView.findViewById(R.id.a_pos_tv);
        b_pos_tv = (TextView) progressView.findViewById(R.id.b_pos_tv);
        o_pos_tv = (TextView) progressView.findViewById(R.id.o_pos_tv);
        ab_pos_tv = (TextView) progressView.findViewById(R.id.ab_pos_tv);
        a_neg_tv = (TextView) progressView.findViewById(R.id.a_neg_tv);
        b_neg_tv = (TextView) progressView.findViewById(R.id.b_neg_tv);
        o_neg_tv = (TextView) progressView.findViewById(R.id.o_neg_tv);
        ab_neg_tv = (TextView) progressView.findViewById(R.id.ab_neg_tv);

        a_pos_tv.setOnClickListener(this);
        b_pos_tv.setOnClickListener(this);
        o_pos_tv.setOnClickListener(this);
        ab_pos_tv.setOnClickListener(this);

        a_neg_tv.setOnClickListener(this);
        b_neg_tv.setOnClickListener(this);
        o_neg_tv.setOnClickListener(this);
        ab_neg_tv.setOnClickListener(this);

        tv_add_member.setOnClickListener(this);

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

        ll_profile.setOnClickListener(this);

        // Feature tabs. notifiactionNavigations also triggers several of them by passing the view
        // straight to onClick.
        tab_firtsaid_videos = (LinearLayout) progressView.findViewById(R.id.tab_firtsaid_videos);
        tab_firtsaid_videos.setOnClickListener(this);

        tab_road_acc_insurances = (LinearLayout) progressView.findViewById(R.id.tab_road_acc_insurances);
        tab_road_acc_insurances.setOnClickListener(this);

        tab_bf = (LinearLayout) progressView.findViewById(R.id.tab_bf);
        tab_bf.setOnClickListener(this);

        tab_g1_bosch = (LinearLayout) progressView.findViewById(R.id.tab_g1_bosch);
        tab_g1_bosch.setOnClickListener(this);

        tab_book_an_amb = (LinearLayout) progressView.findViewById(R.id.tab_book_an_amb);
        tab_book_an_amb.setOnClickListener(this);

        tab_g1_home_iot = (LinearLayout) progressView.findViewById(R.id.tab_g1_home_iot);
        tab_g1_home_iot.setOnClickListener(this);
        // Insurance badge. preparednessData hides it once at least one insurance exists and shows
        // it otherwise.
        tvBadgeInsurance = (TextView) progressView.findViewById(R.id.tvBadgeInsurance);

        tab_community = (LinearLayout) progressView.findViewById(R.id.tab_community);
        tab_community.setOnClickListener(this);

        tab_nearby = (LinearLayout) progressView.findViewById(R.id.tab_nearby);
        tab_nearby.setOnClickListener(this);

        tab_my_orders = (LinearLayout) progressView.findViewById(R.id.tab_my_orders);
        tab_my_orders.setOnClickListener(this);

        tab_daily_challenges = (LinearLayout) progressView.findViewById(R.id.tab_daily_challenges);
        tab_daily_challenges.setOnClickListener(this);

        tab_app_permissions = (LinearLayout) progressView.findViewById(R.id.tab_app_permissions);
        tab_app_permissions.setOnClickListener(this);

        tab_follow_topics = (LinearLayout) progressView.findViewById(R.id.tab_follow_topics);
        tab_follow_topics.setOnClickListener(this);

        tab_care_giver = (LinearLayout) progressView.findViewById(R.id.tab_care_giver);
        tab_care_giver.setOnClickListener(this);

        tab_help_center = (LinearLayout) progressView.findViewById(R.id.tab_help_center);
        tab_help_center.setOnClickListener(this);

        // Status lines for the preparedness tasks. preparednessData rewrites each one on every
        // pass.
        tv_ec_status = (TextView) progressView.findViewById(R.id.tv_ec_status);
        tv_bg_status = (TextView) progressView.findViewById(R.id.tv_bg_status);
        tv_ehd_status = (TextView) progressView.findViewById(R.id.tv_ehd_status);
        tv_ins_status = (TextView) progressView.findViewById(R.id.tv_ins_status);
        tv_ep_status = (TextView) progressView.findViewById(R.id.tv_ep_status);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The MapView lifecycle is forwarded by hand: onCreate here, onResume here and in
        // onResume, onPause in onPause, and onDestroy in onDestroyView.
        super.onViewCreated(view, savedInstanceState);

        mapView = (MapView) view.findViewById(R.id.map);
        // Must get the saved state before getMapAsync so that the map view can restore its own
        // state.
        mapView.onCreate(savedInstanceState);

        // Gets to GoogleMap from the MapView and does initialization stuff
        mapView.onResume();
        // onMapReady is called later on the main thread. Until then googleMap is null and location
        // updates draw nothing.
        mapView.getMapAsync(this);
    }

    @SuppressLint("LongLogTag")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated first because findViewByIds, the recycler setup and the
        // preparedness views all look up ids inside rootView.
        View rootView = inflater.inflate(R.layout.activity_dashboard_1, container, false);
        // mContext comes from onAttach, which runs before onCreateView. Both the database and the
        // SMS listener below use it directly.
        mRequestQueue = AppVolley.getRequestQueue();
        mDatabaseHandler = DatabaseHandler.dbInit(mContext);
        // Starts the Play services SMS retriever for this context. The task it returns is not
        // observed, so a failure to start goes unreported here.
        SmsRetriever.getClient(mContext).startSmsRetriever();
        findViewByIds(rootView);
        // Settings and XML defaults are applied once per view creation. fetchRemoteInfoHelp in
        // onResume then fetches and activates newer values.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        ivRefresh = rootView.findViewById(R.id.iv_refresh);
        ivNotifications = rootView.findViewById(R.id.iv_notifications);
        ivRefresh.setOnClickListener(this);
        ivNotifications.setOnClickListener(this);

        if (mContext != null) {
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        // Number of users with the Care Giver role. A positive count enables the daily reminder
        // scheduling below.
        int Count = mDatabaseHandler.getUserListByRole("Care Giver").size();
        Log.e("CG_Count::", "" + Count);
        // The five-character random string is only logged.
        RandomString randomString = new RandomString();
        String b1_string = randomString.getAlphaNumericString(5);
        Log.e("b1_string::", "" + b1_string);
        if (mContext != null) {
            if (Count > 0) {
                // Builds today's date at the stored hour and minute with seconds zeroed. With no
                // stored values this is 00:01 today, since the defaults are hour 0 and minute 1.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.setTimeZone(TimeZone.getDefault());
                calendar.set(Calendar.HOUR_OF_DAY, defaultSharedPreferences.getInt("hour", 0));
                calendar.set(Calendar.MINUTE, defaultSharedPreferences.getInt("minute", 1));
                calendar.set(Calendar.SECOND, 0);
                // The is_notif_gen flag makes the repeating reminder get scheduled once per
                // install; after that this block does nothing.
                if (!defaultSharedPreferences.getBoolean("is_notif_gen", false)) {
                    NotificationHelper.scheduleRepeatingRTCNotification(mContext, calendar);
                    defaultSharedPreferences.edit().putBoolean("is_notif_gen", true).apply();
                }
            }
        }

        // scheduleJob checks the first-run flag itself, so calling it on every view creation
        // schedules the job only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mContext != null) {
                scheduleJob();
            }
        }
        //vitals api
        try {
            // A null logged-in patient throws here, and the catch below absorbs it, so no step
            // sync happens.
            long logeedId = AppUtil.getLoggedPatientVO(mContext).getPatientId();
            // Steps are read only while the selected patient is the logged-in user, so they are
            // never posted for another family member.
            if (AppUtil.getCurrentSelectedPatientId(mContext) == logeedId) {
                FitnessOptions fitnessOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .build();

                // Reads history only when the signed-in account already holds both step data
                // types. Permission is not requested here.
                if (GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(getActivity()), fitnessOptions)) {
                    Log.e("TYPE_STEP_COUNT_CUMULATIVE", "Subscribed");

                    Fitness.getHistoryClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()))
                            .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                            .addOnSuccessListener(new OnSuccessListener<DataSet>() {
                                @Override
                                public void onSuccess(DataSet dataSet) {
                                    // Today's total step delta: 0 for an empty data set, otherwise
                                    // the steps field of the first data point.
                                    long total =
                                            dataSet.isEmpty()
                                                    ? 0
                                                    : dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                                    Log.e(TAG, "FIELD_STEPS: " + total);
                                    // Compares with the last stored total and posts only on an
                                    // increase. Stored 4000 and read 5200 sends one vitals update
                                    // with 5200 and stores 5200. A lower reading, such as the next
                                    // day's first one, is stored without posting, so later growth
                                    // that day posts again.
                                    int local = CommonUtils.getSP(mContext).getInt("FIELD_STEPS", 0);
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
            // Every UI setup step below depends on mContext, which is why the whole block is
            // skipped when the fragment has no activity.
            progressEmergencyPreparedness = rootView.findViewById(R.id.progress_bar_emergency_prepardness);
            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            ArrayList<String> alertList = new ArrayList<>();
            alertList.add("+ EMERGENCY CONTACTS");
            alertList.add("+ INSURANCE INFORMATION");
            alertList.add("OTHERS");
            // This local patientId shadows the field of the same name, so loading the profile here
            // does not change the patient used by goToNextScreen.
            long patientId = AppUtil.getCurrentSelectedPatientId(mContext);
            try {
                // Exceptions from the profile lookup or image load are swallowed. The header then
                // keeps its layout image and mPatientUserVO may stay null.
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
            // A Handler built on the main thread here, so address results would be delivered on
            // the UI thread.
            mResultReceiver = new AddressResultReceiver(new Handler());
            emergencyButton.setOnClickListener(this);
            emergencyOld.setOnClickListener(this);
            // Handles the notification deep link before the lists are built. It may start another
            // activity at once.
            setDataFromIntent();
            // Queues the count, challenge and organisation requests and may start the device
            // connection service; see getApiCalls.
            getApiCalls();
            // Both adapters are created here, before onResume. The remote-config callback in
            // fetchRemoteInfoHelp calls them without null checks.
            setRecycleViewDataPopularFutures(rootView);
            setRecycleViewData(rootView);
        }

        return rootView;
    }

    /**
     * Routes a push-notification launch. A goTo extra of Current_Emergencies opens the emergencies
     * list when any user is in an emergency, and any other tag goes to notifiactionNavigations.
     * Both need the FCM flag to be true. The flag is cleared when there is no goTo extra and after
     * the emergency route; other tags leave it for the opened screen or a later click to clear.
     */
    private void setDataFromIntent() {
        if (mContext.getIntent() != null && mContext.getIntent().hasExtra("goTo")) {
            String goTo = mContext.getIntent().getStringExtra("goTo");
            // Matches Current_Emergencies ignoring case, and only while the launch is still marked
            // as coming from a notification.
            if (goTo.equalsIgnoreCase("Current_Emergencies") && AppUtil.getFromFCMValue(mContext)) {
                if (mDatabaseHandler.getUsersInEmergencies().size() > 0) {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext,"DASHBOARD_CURRENT_EMERGENCIES_BUTTON_CLICKED");
                    Intent intent = new Intent(getContext(), CurrentEmergenciesUsersList.class);
                    mContext.startActivity(intent);
                }
                // Cleared even when nobody is in an emergency, so coming back to this fragment
                // does not route the same push twice.
                AppUtil.setFromFCMValue(mContext, false);
            } else if (AppUtil.getFromFCMValue(mContext)) {
                notifiactionNavigations(goTo);
            }
        } else {
            AppUtil.setFromFCMValue(mContext, false);
        }
    }

    /**
     * Sets up the stay-healthy tiles as a four-column grid. The adapter starts without data;
     * fetchRemoteInfoHelp fills it once the remote flags are known.
     */
    private void setRecycleViewData(View mRootView) {
        recyclerViewStayHealth = mRootView.findViewById(R.id.recyclerViewStayHealth);
        // Nested scrolling is turned off so the grid scrolls with the dashboard instead of on its
        // own.
        recyclerViewStayHealth.setNestedScrollingEnabled(false);
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        recyclerViewStayHealth.setLayoutManager(manager);
        stayHealthAdapter = new StayHealthAdapter(mContext, this);
        recyclerViewStayHealth.setAdapter(stayHealthAdapter);
    }

    /**
     * Sets up the popular-features row as a horizontal list and fills it at once, so the two
     * banners show with empty descriptions until remote config supplies text.
     */
    private void setRecycleViewDataPopularFutures(View mRootView) {
        recyclerViewPopularFeatures = mRootView.findViewById(R.id.recyclerViewPopularFeatures);
        recyclerViewPopularFeatures.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        recyclerViewPopularFeatures.setLayoutManager(manager);
        PopularFeaturesAdapter = new PopularFeaturesAdapter(mContext, this);
        recyclerViewPopularFeatures.setAdapter(PopularFeaturesAdapter);
        PopularFeaturesAdapter.setPopularList(setDataForPopularFeaturesArrayList());
    }

    /**
     * Returns the two popular banners. Their ids 101 and 111 are the values onClickItem switches
     * on to open medicine orders and tele-consult.
     */
    private ArrayList<BannerVO> setDataForPopularFeaturesArrayList() {

        ArrayList<BannerVO> popularFeatureVOArrayList = new ArrayList<>();
        popularFeatureVOArrayList.add(new BannerVO(R.drawable.medicines, mContext.getResources().getString(R.string.order_now), popular_medicine_dec, 101));
        popularFeatureVOArrayList.add(new BannerVO(R.drawable.teleconsult, mContext.getResources().getString(R.string.book_now), popular_tele_dec, 111));
        return popularFeatureVOArrayList;
    }


    /**
     * Builds the stay-healthy tiles from the remote-config flags. With the defaults (medicine on,
     * care team on, CPR off) it returns eight tiles with ids 2, 3, 4, 5, 6, 7, 9, 1 in that order.
     * Each id must match a case in onClickTile or its tile does nothing.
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
     * Maps a stay-healthy tile id to its screen, logging an analytics event first for every id
     * except 8. Unknown ids do nothing.
     */
    @Override
    public void onClickTile(int tileId) {
        // Ids are assigned in setDataForStayHealthArrayList: 1 care team, 2 medicine orders, 3 lab
        // tests, 4 tele-consult, 5 nutrition, 6 pill reminders, 7 vitals, 8 CPR, 9 reports.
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
     * Maps a banner id to its action. Ids 101 and 111 come from the popular list built here; each
     * case logs its own analytics event before acting.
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
                // Case 103 sets COVID_NEARBY to true before the lookup, while the nearby tab and
                // ambulance flows set it to false.
                CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY",true).apply();
                NearBy("nearBy");
                break;
            case 104:
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"COVID_SELF_CHECKER_CLICKED");
                // The self-check screen opens only with fine location granted and a network
                // connection. Otherwise it asks for the permission with request code 131 and the
                // user has to tap again.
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
                // Sets the patientId field as a side effect. This case uses the first speciality
                // from AppUtil.getSpecList, so that list must not be empty.
                patientId = AppUtil.getCurrentSelectedPatientId(mContext);
                BaseLogAnalyticsEvents.createCustomEvent(mContext,"COVID_TELE_CONSULT_CLICKED");
                Intent intent = new Intent(mContext, SpecialityActivity.class);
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
                // Toggles the older feature layout between shown and gone on each tap.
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

    /**
     * Opens the CPR screen. It is reachable only through tile 8, which appears when is_cpr_display
     * is "1".
     */
    private void openCPR() {
        mContext.startActivity(new Intent(mContext, CPRActivity.class));
    }

    /**
     * Marks ec_displayed_only as "1" before opening the care team. The improve-score contacts icon
     * sets it to "0", so the value tells the care-team screen how it was entered.
     */
    private void openCareTeam() {
        AppUtil.setFromFCMValue(mContext, false);
        CommonUtils.getSP(mContext).edit().putString("ec_displayed_only", "1").apply();
        mContext.startActivity(new Intent(mContext, CareTeamActivity.class));
    }

    /**
     * Clears the notification-origin flag so the medicine screen is not treated as a push launch.
     */
    private void openMedicineOrder() {
        AppUtil.setFromFCMValue(mContext, false);
        mContext.startActivity(new Intent(mContext, MedicineOrders.class));
    }

    /**
     * Sends a patient with neither a nutrition plan nor an exercise plan for today to the details
     * confirmation screen, and anyone else to the plans screen. mPatientUserVO must be loaded
     * first.
     */
    private void openDietExercise() {
        AppUtil.setFromFCMValue(mContext, false);
        if (mDatabaseHandler.getPatientNutritionPlanId(mPatientUserVO.getPatientId(), Calendar.getInstance()) == 0 && mDatabaseHandler.getExerciseCurrentPlanPlanId(mPatientUserVO.getPatientId(), Calendar.getInstance()) == 0) {
            //No Data
            mContext.startActivity(new Intent(mContext, UserDetailsConfirmationActivity.class));
        } else {
            mContext.startActivity(new Intent(mContext, NutritionPlansActivity.class));
        }
    }

    /**
     * Opens the lab-test product list after clearing the notification flag.
     */
    private void openLabsTests() {
        AppUtil.setFromFCMValue(mContext, false);
        mContext.startActivity(new Intent(mContext, TorlezaProductsListActivity.class));
    }

    private void openPillReminders() {
        AppUtil.setFromFCMValue(mContext, false);
        // Started through the activity with request code 567, so the activity's onActivityResult
        // receives the result, not this fragment's.
        mContext.startActivityForResult(new Intent(mContext, MedicineReminderActivity.class), REQUEST_CODE_ADD_MEDICINE);
    }

    /**
     * Uses getActivity() rather than mContext, so it expects the fragment to still be attached.
     */
    private void openVitals() {
        AppUtil.setFromFCMValue(mContext, false);
        getActivity().startActivity(new Intent(getActivity(), VitalsNewActivity.class));
    }

    /**
     * Tele-consult needs both storage permissions. When granted it records TELE_CONSULANT as the
     * TELE_HEALTH_TYPE and opens speciality selection; otherwise it requests both with code 131
     * and the user has to tap again.
     */
    private void openTeleHealth() {
        if ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
        ) {
            AppUtil.setFromFCMValue(mContext, false);
            CommonUtils.getSP(mContext).edit().putString("TELE_HEALTH_TYPE", "TELE_CONSULANT").apply();
            mContext.startActivity(new Intent(getContext(), SpecialityActivity.class));

        } else {
            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    131);

        }
    }

    /**
     * Runs the start-up requests and checks in order: contact count badge, pending deep link,
     * device connection service, OTP for unverified members, a result receiver, weekly challenges,
     * and the organisation id. Each network step checks connectivity itself, and several show a
     * toast when offline.
     */
    private void getApiCalls() {
        if (AppUtil.isOnline(mContext))
            mRequestQueue.add(getBFContactsCount());
        // The deep-link flag is cleared before it is acted on, so it fires only once even if the
        // device flow fails. The stored link is cleared only when it matches the device value.
        if (CommonUtils.getSP(mContext).getBoolean("DEEPLINK_ENABLE", false)) {
            CommonUtils.getSP(mContext).edit().putBoolean("DEEPLINK_ENABLE", false).apply();
            if (CommonUtils.getDeepLink(mContext).equalsIgnoreCase("bosch")) {
                CommonUtils.getSP(mContext).edit().putString("DEEPLINK", "").apply();
                openBoschActivity();
            }
        }
        Log.e("toastMsg", "" + CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false));
        /*Starting or checking bosch service*/
        if (CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false)) {
            if (Utils.arePermissionsGranted(mContext) &&
                    Utils.isLocationEnabled(mContext) &&
                    Utils.isBleEnabled()) {
                if (!ConnectionService.isRunning()) {
                    ConnectionService.startService(mContext);
                }
                if (!SdkContext.isInitialized()) {
                    ConnectionService.stopService();
                    ConnectionService.startService(mContext);
                }
            }
        }



        Log.e("Roles->", "Roles -> " + CommonUtils.getSP(mContext).getString("ROLES", ""));
        // A substring test on the stored roles text. Any role string containing
        // ROLE_UNVERIFIED_MEMBER triggers an OTP request when online.
        if (CommonUtils.getSP(mContext).getString("ROLES", "").contains("ROLE_UNVERIFIED_MEMBER")) {
            if (AppUtil.isOnline(mContext))
                mRequestQueue.add(otpValidationGenerateOtp());
        }

        // Replaced on each call. onResume registers it only while log uploads are pending; the
        // sync-status action is accepted and nothing more is done with it.
        mReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                 if (intent.getAction().equalsIgnoreCase("ACTION_SYNC_STATUS")){
                     // sync status received; no further handling
                }
            }
        };

        if (AppUtil.isOnline(mContext)) {
            /*Daily challange*/
            String finalToTimeStamp;
            String finalFromTimeStamp;

            Calendar fromToday = Calendar.getInstance();
            Calendar toToday = Calendar.getInstance();
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

            // The "::"-prefixed strings are only assigned. getChallenges receives the plain
            // formatted values below.
            finalFromTimeStamp = "::" + dateTimeFormat.format(fromToday.getTime());
            // Calendar.SUNDAY is 1, so diff is the number of days since Sunday. On a Wednesday at
            // 15:30 diff is 3 and toToday becomes Sunday at 15:30; only the day moves, not the
            // time.
            int diff = toToday.get(Calendar.DAY_OF_WEEK) - 1;
            // move back to the first day of the week
            toToday.add(Calendar.DAY_OF_WEEK, -diff);
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            finalToTimeStamp = "::" + dateFormat.format(toToday.getTime());
            // The first argument (start of the week) becomes the fromDate parameter and the second
            // (now) becomes toDate, despite the variable names.
            mRequestQueue.add(getChallenges(dateFormat.format(toToday.getTime()),
                    dateTimeFormat.format(fromToday.getTime())));
        } else {
            AppUtil.showToast(mContext, mContext.getString(R.string.network_error));

        }

        // Asks for the organisation id only when employerUserProperty is absent or empty, so once
        // the getOrgId callback has stored a value this request stops.
        employerSharedpreferences = mContext.getSharedPreferences("employerPref", Context.MODE_PRIVATE);
        if (employerSharedpreferences.contains("employerUserProperty")) {
            String employerUser = employerSharedpreferences.getString("employerUserProperty", "");
            if (TextUtils.isEmpty(employerUser)) {
                if (AppUtil.isOnline(mContext)) {
                    mRequestQueue.add(getOrgId());
                } else {
                    AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
                }
            }

        } else {
            if (AppUtil.isOnline(mContext)) {
                mRequestQueue.add(getOrgId());
            } else {
                AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
            }
        }

    }

    /**
     * Fetches the user's organisation. On success it stores the id, the name and a property of at
     * most ten characters in employerPref, and reports the property to analytics.
     */
    private StringRequest getOrgId() {
        final PatientUserVO patientUserVO = AppUtil.getLoggedPatientVO(mContext);
        // Built from the logged-in patient, not the selected one. A null logged-in patient throws
        // here, before any request is made.
        final String URL = "https://www.dashboard-api.example/" + TeleConstants.getOrgId()+patientUserVO.getPatientId();
        StringRequest postRequest1 = new StringRequest(
                Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject responseJsonObject = new JSONObject(response);
                            if (!responseJsonObject.isNull("response")) {
                                // The response counts as successful only when its response field
                                // is exactly Success after trimming; an organisationId of 0 is
                                // treated as no organisation.
                                boolean responseStatus = responseJsonObject.getString("response").trim().trim().equals("Success");
                                if (responseStatus) {
                                    if(responseJsonObject.getLong("organizationId") != 0){
                                        long organizationId = responseJsonObject.getLong("organizationId");
                                        String orgName = responseJsonObject.getString("orgName");
                                        String employerUserProperty = organizationId+"_"+orgName;
                                        // Truncated to ten characters. Id 57 with name Riverside
                                        // gives "57_Riverside", 12 characters, stored as
                                        // "57_Riversi"; anything shorter than ten is kept as it
                                        // is.
                                        if(employerUserProperty.length()>=10)
                                            employerUserProperty=employerUserProperty.substring(0, Math.min(employerUserProperty.length(), 10));
                                        Bundle bundle = new Bundle();
                                        bundle.putString("organization_Id",employerUserProperty);
                                        BaseLogAnalyticsEvents.createCustomEventWithParams("COMPANY_ORGANIZATION_ID", bundle);
                                        BaseLogAnalyticsEvents.setUserProperty("COMPANY_ORGANIZATION_ID", employerUserProperty);
                                        SharedPreferences.Editor orgPrefEditor = employerSharedpreferences.edit();
                                        orgPrefEditor.putLong("organizationId", organizationId);
                                        orgPrefEditor.putString("orgName", orgName);
                                        orgPrefEditor.putString("employerUserProperty", employerUserProperty);
                                        orgPrefEditor.apply();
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

                        NetworkResponse networkResponse = error.networkResponse;
                        // A 503 shows the app's error-code dialog and other HTTP statuses show
                        // nothing; only a failure with no HTTP response shows the generic error
                        // dialog.
                        if (networkResponse != null) {
                            if (networkResponse.statusCode == 503)
                                AppUtil.showErrorCodeDialog(mContext);
                        } else {
                            AppUtil.showErrorDialog(mContext, error);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request here adds the app's common headers to Volley's defaults through
                // AppUtil.addHeadersForApp.
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, params);
            }
        };

        // 15 s timeout with Volley's default of one retry and multiplier 1, so the retry waits up
        // to 30 s.
        postRequest1.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return postRequest1;
    }




    /**
     * Maps a push tag to a screen by testing string-array resources in a fixed order; the first
     * match wins. Each array is joined with Arrays.toString into "[a, b, c]" and tested with
     * contains, so a tag that is only part of an entry also matches. Shop and Medicine are
     * compared exactly, ignoring case.
     */
    private void notifiactionNavigations(String notificationTag) {
        if ((Arrays.toString(getResources().getStringArray(R.array.Diagnostics_tags)).contains(notificationTag))) {
            BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_DIAGNOSTICS_CLICKED");
            openLabsTests();
        } else
            /*for near by*/
            if ((Arrays.toString(getResources().getStringArray(R.array.nearBy_dashBoard)).contains(notificationTag))) {
                AppUtil.setFromFCMValue(mContext, false);
                CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
                NearBy("nearBy");
            } else
                /*for book an ambulance*/
                if ((Arrays.toString(getResources().getStringArray(R.array.Book_Ambulance_tags)).contains(notificationTag))) {
                    // Several branches reuse onClick with the bound tab view. That also clears the
                    // notification flag and logs the same analytics event as a real tap.
                    onClick(tab_book_an_amb);
                } else
                    /*for Community*/
                    if ((Arrays.toString(getResources().getStringArray(R.array.community)).contains(notificationTag))) {
                        onClick(tab_community);
                    } else
                        if ((Arrays.toString(getResources().getStringArray(R.array.care_team)).contains(notificationTag))){
                            openCareTeam();
                        } else
                        /*for bf the module*/
                        if ((Arrays.toString(getResources().getStringArray(R.array.bloody_friends)).contains(notificationTag))) {
                            onClick(tab_bf);
                        } else
                            /*for pill reminders*/
                            if ((Arrays.toString(getResources().getStringArray(R.array.pill_reminder)).contains(notificationTag))) {
                                openPillReminders();
                            } else
                                /*for Insurance to the module*/
                                if ((Arrays.toString(getResources().getStringArray(R.array.insurance_list)).contains(notificationTag))) {
                                    onClick(tab_road_acc_insurances);
                                } else
                                    /*for care giver to the module*/
                                    if ((Arrays.toString(getResources().getStringArray(R.array.care_giver_tags)).contains(notificationTag))) {
                                        onClick(tab_care_giver);
                                    } else
                                        if ((Arrays.toString(getResources().getStringArray(R.array.bosch_device)).contains(notificationTag))){
                                            onClick(tab_g1_bosch);
                                        } else
                                        if ((Arrays.toString(getResources().getStringArray(R.array.follow_topics_tags)).contains(notificationTag))) {
                                            onClick(tab_follow_topics);
                                        } else
                                            if ((Arrays.toString(getResources().getStringArray(R.array.app_Permissions)).contains(notificationTag))) {
                                                onClick(tab_app_permissions);
                                            } else

                                            /*for daily challenges*/
                                            if ((Arrays.toString(getResources().getStringArray(R.array.my_Challenges_tags)).contains(notificationTag))) {
                                                onClick(tab_daily_challenges);
                                            }else

                                            if ((Arrays.toString(getResources().getStringArray(R.array.tele_consult_tags)).contains(notificationTag))) {
                                                openTeleHealth();
                                            }else
                                            if ((Arrays.toString(getResources().getStringArray(R.array.first_aid_videos_tags)).contains(notificationTag))) {
                                                onClick(tab_firtsaid_videos);
                                            }else
                                                if ((Arrays.toString(getResources().getStringArray(R.array.Nutrition_Excercise_Tags)).contains(notificationTag))) {
                                                    openDietExercise();
                                                }else
                                                    if ((Arrays.toString(getResources().getStringArray(R.array.Health_Reminders_Tags)).contains(notificationTag))) {
                                                        onClick(tab_help_center);
                                                    }else
                                                        if ((Arrays.toString(getResources().getStringArray(R.array.notification_tags)).contains(notificationTag))) {
                                                            notificationFragment();
                                                        }else  if("Shop".equalsIgnoreCase(notificationTag)){
                                                            onClick(tab_my_orders);
                                                        }else
                                                            if("Medicine".equalsIgnoreCase(notificationTag)){
                                                                openMedicineOrder();
                                                            }else
                                                                if((Arrays.toString(getResources().getStringArray(R.array.vitals_tags)).contains(notificationTag))){
                                                                    openVitals();
                                                                }



    }

    // Highlights the tile of the selected blood group and resets all others
    private void setSelectedBloodGroupBG(String bloodGroup) {
        // An empty string or any value outside the eight groups leaves every tile unchanged. A
        // match paints the chosen tile solid with white text and resets the other seven to their
        // red or blue selector with dark text.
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
     * Logs the click, then posts patientId and bloodGroup as form parameters when online. Offline
     * it only shows a toast, so the tile selection is not saved.
     */
    private void updatePatientBloodGroup(final String bloodGroup) {

        BaseLogAnalyticsEvents.createCustomEvent(mContext,"DASHBOARD_BLOODGROUP_CLICKED");

        if (AppUtil.isOnline(mContext)) {
            Map<String, String> params = new HashMap<>();

            params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(mContext)));
            params.put("bloodGroup", bloodGroup);

            mRequestQueue.add(patientBloodGroupSave(params, bloodGroup));
        } else {
            AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
        }
    }

    /**
     * Gate for the connected-device list. It stops with a dialog if the device has no Bluetooth,
     * requests permissions when they are lacking, and asks in turn to enable Bluetooth and
     * location. The list opens only when all three checks pass, so a user may have to tap more
     * than once.
     */
    private void openBoschActivity() {
        if (!Utils.isBluetoothAvailable()) {
            showAlertDialog(getString(R.string.bluetooth_unavailable), getString(R.string.bluetooth_unavailable_message), false);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.arePermissionsGranted(mContext)) {
            // Skips the permission request while a banner is visible, so a denial banner is not
            // stacked with a second system prompt.
            if (mSnackbar == null || !mSnackbar.isShown()) {
                requestRequiredPermissions();
            }
        }
        // Both prompts can appear together when Bluetooth and location are both off; each is kept
        // in its own dialog field.
        if (Utils.arePermissionsGranted(mContext) && !Utils.isBleEnabled()) {
            askToEnableBluetooth();
        }
        if (Utils.arePermissionsGranted(mContext) && !Utils.isLocationEnabled(mContext)) {
            askToEnableLocation();
        }
        if (Utils.arePermissionsGranted(mContext) && Utils.isLocationEnabled(mContext) && Utils.isBleEnabled()) {

            if (CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false)){

                if (!ConnectionService.isRunning()) {
                    ConnectionService.startService(mContext);
                }
                // Restart the service when the SDK has not been initialized
                if (!SdkContext.isInitialized()) {
                    ConnectionService.stopService();
                    ConnectionService.startService(mContext);
                }
            }
            leadToActivity();
        }
    }

    /**
     * Needs fine location; without it, asks with code 131 and does nothing more. With it and a
     * connection, looks up an active ambulance request; the from value decides where the user
     * lands.
     */
    private void NearBy(String currentLocation) {

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (AppUtil.isOnline(mContext)) {
                mRequestQueue.add(getCurrentAmbulanceRequest(currentLocation));
            } else {
                AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
            }
        } else {
            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    131);
        }
    };

    /**
     * Asks the server for the current ambulance request, then routes on whether the body is empty,
     * whether from is nearBy, and whether ambulance_new_phone is still "0". Errors are routed like
     * an empty body.
     */
    private StringRequest getCurrentAmbulanceRequest(String from) {
        Log.d("Webservice:getCurrentAmbulanceRequest:url ", "https://www.service.example/ambulanceDetails/getCurrentAmbulanceRequest");
        // Reuses an existing dialog by showing it again. Every response and error path dismisses
        // it and resets it to null.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(mContext);
        } else {
            progressDialog.show();
        }
        // This constructor takes only a URL, so Volley issues a GET.
        StringRequest stringRequest = new StringRequest(  "https://www.service.example/ambulanceDetails/getCurrentAmbulanceRequest",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Webservice:getCurrentAmbulanceRequest:response" + response);

                        // The dialog is dismissed only while the activity is not finishing, so no
                        // window is touched after the activity has begun to go away.
                        if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Empty body means no active request. A nearBy caller goes to the nearby
                        // organisations list, and an ambulance caller goes there too while
                        // ambulance_new_phone is "0"; any other value starts the new ambulance
                        // flow.
                        if (TextUtils.isEmpty(response)) {
                            if (from.equals("nearBy")) {
                                Intent mIntent = new Intent(mContext, NearbyOrgsActivity.class);
                                mIntent.putExtra("from", from);
                                mContext.startActivity(mIntent);
                            } else {
                                //If pre defined ambulance is not ther then go to here
                                if (CommonUtils.getSP(mContext).getString("ambulance_new_phone", "0").equals("0")) {
                                    Intent mIntent = new Intent(mContext, NearbyOrgsActivity.class);
                                    mIntent.putExtra("from", from);
                                    mContext.startActivity(mIntent);
                                } else {
                                    startAmbulanceNewFlow();
                                }

                            }
                        } else {
                            // A body holds an active request, passed on as emergencyInfoJson to
                            // the booking info screen, or to the new-flow confirm screen when
                            // ambulance_new_phone is not "0".
                            try {
                                if (CommonUtils.getSP(mContext).getString("ambulance_new_phone", "0").equals("0")) {
                                    Intent mIntent = new Intent(mContext, AmbulanceBookingInfoActivity.class);
                                    mIntent.putExtra("emergencyInfoJson", response);
                                    startActivity(mIntent);
                                } else {
                                    Intent mIntent = new Intent(mContext, AmbulanceNewFlowConfirmActivity.class);
                                    mIntent.putExtra("emergencyInfoJson", response);
                                    startActivity(mIntent);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed lookup is handled like an empty one, so the user still reaches a screen
                // when the server cannot be reached.
                if (from.equals("nearBy")) {
                    Intent mIntent = new Intent(mContext, NearbyOrgsActivity.class);
                    mIntent.putExtra("from", from);
                    mContext.startActivity(mIntent);
                } else {

                    if (CommonUtils.getSP(mContext).getString("ambulance_new_phone", "0").equals("0")) {
                        Intent mIntent = new Intent(mContext, NearbyOrgsActivity.class);
                        mIntent.putExtra("from", from);
                        mContext.startActivity(mIntent);
                    } else {
                        startAmbulanceNewFlow();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };

        // 40 s timeout and one retry with multiplier 1, so the retry may wait up to 80 s. The tag
        // lets callers cancel pending lookups by tag.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag("cancelVolleyRequest");
        return stringRequest;
    }

    /**
     * Guarded against a detached fragment because it may be reached from a delayed network
     * callback.
     */
    private void startAmbulanceNewFlow() {
        if (mContext != null) {
            Intent mIntent = new Intent(mContext, AmbulanceNewFlowStartActivity.class);
            mContext.startActivity(mIntent);
        }
    }

    /**
     * Opens the insurance profile. Both the popular item 102 and the insurance tab use it.
     */
    private void loadInsuranceBuyFragment() {
        if (mContext != null) {
            mContext.startActivity(new Intent(mContext, ProfileInsuranceActivity.class));
        }
    }

    /**
     * Scores five preparedness tasks for the selected patient and shows the score as a task count,
     * a percentage and a bar. Any exception, including a null record or user info, is swallowed
     * and leaves the section as it was. Example: full health record, blood group set, no
     * insurance, one family member, four contacts gives 3 of 5 tasks and 60.
     */
    private void preparednessData() {

        try {

            long currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(mContext);
            UserInfoVO userInfoVO = mDatabaseHandler.getUserInfo(currentSelectedPatientId);
            ArrayList<InsuranceVO> insurances = mDatabaseHandler.getAllInsurances(currentSelectedPatientId);
            HealthRecordVO emergencyHealthRecordVO = mDatabaseHandler.getUserHealthRecord("EHR", currentSelectedPatientId);
            ArrayList emergencyContacts = mDatabaseHandler.getEmergencyContacts(currentSelectedPatientId, "Emergency Contact");
            ArrayList careGiverList = mDatabaseHandler.getEmergencyContacts(currentSelectedPatientId, "Care Giver");
            int score = 0;
            // A null health record skips the health-record task entirely, so its status line and
            // icon keep their previous state.
            if (emergencyHealthRecordVO.getHealthRecord() != null) {
                LinkedHashMap<String, String> emhrHealthRecord = emergencyHealthRecordVO.getHealthRecord();
                // the emergency health record counts as one task only when all three fields are filled
                int emhrCount = 0;
                if (emhrHealthRecord.get("Medicine_Allergies") != null && !emhrHealthRecord.get("Medicine_Allergies").isEmpty()) {
                    emhrCount = emhrCount + 1;
                }
                if (emhrHealthRecord.get("Allergies") != null && !emhrHealthRecord.get("Allergies").isEmpty()) {
                    emhrCount = emhrCount + 1;
                }
                if (emhrHealthRecord.get("Medical_Condition") != null && !emhrHealthRecord.get("Medical_Condition").isEmpty()) {
                    emhrCount = emhrCount + 1;
                }

                // Only a complete record (3 of 3 fields) scores. One or two filled fields read as
                // partly updated and zero as not updated.
                if (emhrCount == 3) {
                    score = score + 1;
                    tv_ehd_status.setText(getString(R.string.text_updated));
                    icon3_emhr.setVisibility(View.GONE);
                    icon3_image.setVisibility(View.VISIBLE);

                } else if (emhrCount == 0) {
                    tv_ehd_status.setText(getString(R.string.text_not_updated));
                } else {
                    tv_ehd_status.setText(getString(R.string.text_partly_updated));
                }
            }

            // A null or empty blood group counts as not set.
            if (!TextUtils.isEmpty(userInfoVO.getBloodGroup())) {
                score = score + 1;
                tv_bg_status.setText(getString(R.string.text_updated));
                icon2_bloodgroup.setVisibility(View.GONE);
                icon2_image.setVisibility(View.VISIBLE);
            } else {
                tv_bg_status.setText(getString(R.string.text_not_updated));
            }
            // Any insurance at all completes the task and hides the insurance badge.
            if (insurances.size() > 0) {
                score = score + 1;
                tv_ins_status.setText(getString(R.string.text_updated));
                icon5_ins.setVisibility(View.GONE);
                icon5_image.setVisibility(View.VISIBLE);
                tvBadgeInsurance.setVisibility(View.GONE);
            } else {
                tvBadgeInsurance.setVisibility(View.VISIBLE);
                tv_ins_status.setText(getString(R.string.text_not_updated));
            }
            int totalUserCount = 0;
            ArrayList<String> items = new ArrayList<>();
            items.add("Family");
            items.add("Friend");
            // Adds the user counts for the Family and Friend relationships. At least two in total
            // completes the task; one family plus one friend is enough.
            for (int i = 0; i < items.size(); i++) {
                int userCount = mDatabaseHandler.getUserListByRelationship(items.get(i));
                totalUserCount += userCount;
            }

            // This is the only task whose else branch switches back to the button, so its icon
            // follows the current state in both directions.
            if (totalUserCount >= 2) {
                tv_ep_status.setText(getString(R.string.text_updated));
                score = score + 1;
                icon4_image.setVisibility(View.VISIBLE);
                icon4_empro.setVisibility(View.GONE);

            } else {
                tv_ep_status.setText("Add atleast 2 members");
                icon4_image.setVisibility(View.GONE);
                icon4_empro.setVisibility(View.VISIBLE);

            }

            // Four contacts are needed. With 2 the text reads "2 added," a line break, then "2
            // pending"; with none it reads "4 pending". Five or more still scores one point.
            if (emergencyContacts.size() > 0) {
                if (emergencyContacts.size() >= 4) {
                    score = score + 1;
                    tv_ec_status.setText(emergencyContacts.size() + " " + getString(R.string.text_added));
                    icon1_contact.setVisibility(View.GONE);
                    icon1_image.setVisibility(View.VISIBLE);
                } else {
                    tv_ec_status.setText((emergencyContacts.size() + " " + getString(R.string.text_added) + ", \n" + (4 - emergencyContacts.size()) + " " +
                            getString(R.string.pending)));
                }
            } else {
                tv_ec_status.setText(4 + " " + getString(R.string.pending));
            }
            tv_improve_score.setText(score + " of 5 " + getString(R.string.text_tasks));
            // Each task is worth 20, so the bar and text range from 0 to 100 in steps of 20.
            progressEmergencyPreparedness.setProgress(score * 20);



            tv_score_preparedness.setText(getString(R.string.title_preparedness1) + " " + (score * 20) + getResources().getString(R.string.title_preparedness2));

            // The whole preparedness section is hidden only at 5 of 5 tasks.
            if (score == 5) {
                ll_prepare_layout.setVisibility(View.GONE);
            } else {
                ll_prepare_layout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets iotTriggered and removes users no longer in an emergency from the emergency table
     * before the emergency screen opens, so that screen starts from current data.
     */
    private void loadEmergencyFlow() {
        CommonUtils.getSP(mContext).edit().putBoolean("iotTriggered", false).apply();
        mDatabaseHandler.deleteUsersNotInEmergencyFromEmergencyTbl();

        mContext.startActivity(new Intent(mContext, EmergencyActivity.class));
    }

    /**
     * Swaps the host activity's fragmentContainer for a new community fragment and puts it on the
     * back stack, so Back returns to the dashboard. Does nothing when detached.
     */
    private void loadCommunityFragment() {
        if (getActivity() != null) {
            Fragment fragment = new CommunityFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, fragment);
            fragmentTransaction.addToBackStack(CommunityFragment.class.getSimpleName());
            fragmentTransaction.commit();
        }
    }
    /**
     * Same swap for the notifications list. It is reached from the bell icon and from the
     * notification_tags push route.
     */
    private void notificationFragment() {
        if (getActivity() != null) {
            Fragment fragment = new NotificationFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, fragment);
            fragmentTransaction.addToBackStack(NotificationFragment.class.getSimpleName());
            fragmentTransaction.commit();
        }
    }



    /**
     * On each non-null location it starts the address lookup and, once the map exists, stops the
     * old rings, clears the map, saves and shows the new place, drops a pin, zooms to level 16 and
     * starts three rings.
     */
    @Override
    public void OnReceivedLocation(Location location) {
        super.OnReceivedLocation(location);
        if (location != null) {
            startIntentServiceFetchAddress(location);
            if (googleMap != null) {
                // Cancels the animators before clear() removes their overlays, so no animator
                // keeps resizing an overlay that is gone.
                cancelRingAnimators();
                googleMap.clear();
                mapCenterLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                updateUserLocation();
                googleMap.addMarker(new MarkerOptions().position(mapCenterLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_pin)));
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mapCenterLatLng, 16));
                // The three rings start at 0, 1000 and 2000 ms. Each grows over a 3000 ms cycle,
                // so they run a third of a cycle apart and look like a continuous pulse.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each overlay is anchored at 500 m width and 50% transparency; OverLay
                        // then animates its width. The centre is read when the runnable runs, not
                        // when it is posted.
                        GroundOverlay mgroundOverlay = googleMap.addGroundOverlay(new GroundOverlayOptions()
                                .position(mapCenterLatLng, 500)
                                .transparency(0.5f)
                                .image(BitmapDescriptorFactory.fromResource(R.drawable.ring_1)));
                        OverLay(mgroundOverlay);

                    }
                }, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GroundOverlay mgroundOverlay = googleMap.addGroundOverlay(new GroundOverlayOptions()
                                .position(mapCenterLatLng, 500)
                                .transparency(0.5f)
                                .image(BitmapDescriptorFactory.fromResource(R.drawable.ring_2)));
                        OverLay(mgroundOverlay);
                    }
                }, 1000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GroundOverlay mgroundOverlay = googleMap.addGroundOverlay(new GroundOverlayOptions()
                                .position(mapCenterLatLng, 500)
                                .transparency(0.5f)
                                .image(BitmapDescriptorFactory.fromResource(R.drawable.ring_3)));
                        OverLay(mgroundOverlay);
                    }
                }, 2000);
            }
        }
    }

    /**
     * Shows the geocoded address for the current centre when one is found, and stores the
     * coordinates as text under covidLati and covidLongi every time, even without an address.
     */
    private void updateUserLocation() {
        String locName = AppUtil.getAddressFromLatLang(mapCenterLatLng.latitude, mapCenterLatLng.longitude, mContext);
        CommonUtils.getSP(mContext).edit().putString("covidLati", mapCenterLatLng.latitude + "").putString("covidLongi", mapCenterLatLng.longitude + "").apply();
        if (locName != null) {
            tv_loc_name.setText(locName);
        }
    }

    /**
     * Grows the overlay's width from 0 to 500 metres every 3000 ms. 99999 repeats give 100000
     * cycles, about 83 hours. Each animator is kept in ringAnimators so it can be cancelled.
     */
    public void OverLay(final GroundOverlay overlay) {
        // Values go from 0 to 500. setDimensions sets the overlay width in metres, and the map
        // keeps the image's aspect ratio for the height.
        ValueAnimator vAnimator = ValueAnimator.ofInt(0, 500);
        ringAnimators.add(vAnimator);
        vAnimator.setRepeatCount(99999);
        vAnimator.setDuration(3000);
        vAnimator.setEvaluator(new IntEvaluator());
        vAnimator.setInterpolator(new LinearInterpolator());
        vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fractionAnim = animation.getAnimatedFraction();
                Integer value = (Integer) animation.getAnimatedValue();
                overlay.setDimensions(value);
            }
        });
        vAnimator.start();
    }

    /**
     * Stops every ring and empties the list so later calls start clean. Both a new location and
     * onDestroyView call it.
     */
    private void cancelRingAnimators() {
        for (ValueAnimator animator : ringAnimators) {
            animator.cancel();
        }
        ringAnimators.clear();
    }


    /**
     * The extra keys are the package_name string resource followed by ".." and a suffix. The
     * service must build the same keys to find the receiver and the location.
     */
    protected void startIntentServiceFetchAddress(Location mCurrentLocation) {
        Intent intent = new Intent(mContext, IntentServiceFetchAddress.class);
        intent.putExtra(getString(R.string.package_name) + ".." + "RECEIVER", mResultReceiver);
        intent.putExtra(getString(R.string.package_name) + ".." + "LOCATION_DATA_EXTRA", mCurrentLocation);
        mContext.startService(intent);
    }


    /**
     * Repeats work on every resume: refreshes badges and analytics, fetches remote config, updates
     * the header name, reloads assessments, manages the floating widget and banner, starts uploads
     * and syncs, and schedules the exercise reminder. Requests go out on every resume, including
     * returns from other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

        try {
            // Read once here; the later calls below read the selected patient again themselves.
            long patientId = AppUtil.getCurrentSelectedPatientId(mContext);

            // check tele consultation
            boolean isBookTeleConsultation = AppUtil.getBookTeleConsultation(patientId);

            if (isBookTeleConsultation) {
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_TELE_CONSULT_BADGE_DISPLAYED");
            }

            //Check diagnostics
            HealthRecordVO healthRecordVO = mDatabaseHandler.getUserHealthRecord("EHR",
                    AppUtil.getCurrentSelectedPatientId(mContext));

            // Logs the diagnostics badge event only when a medical condition is recorded.
            // Otherwise getBookTeleConsultation is called again and its result is not used.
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

        // Started before the attachment check, so the remote-config callback may arrive later and
        // update views even if this method returns early below.
        fetchRemoteInfoHelp();//Hit helpApi

        if (getActivity() == null)
            return;

        //To set user name in title bar
        if (AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)));
        } else switchUserName.setText("");


        // Queued on every resume. Its callback rebuilds the member list adapter and the list
        // height each time.
        mRequestQueue.add(getAssessmentDetails());
        //Check user in Emergencyor not and show Draggable floating button.
        ArrayList<PatientUserVO> patientUserVoList;
        String countz = "" + mDatabaseHandler.getUsersInEmergencies().size();
        patientUserVoList = mDatabaseHandler.getUsersInEmergencies();
        // The floating widget is managed only on Android 6.0 and above and only with overlay
        // permission. The first user in an emergency is saved for the widget, and the widget
        // service stops when no one is left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(mContext)) {
                if (patientUserVoList.size() != 0) {
                    CommonUtils.getSP(mContext).edit().putLong("Widget_PatientId", patientUserVoList.get(0).getPatientId()).apply();
                    CommonUtils.getSP(mContext).edit().putString("Widget_PatientName", patientUserVoList.get(0).getFirstName()).apply();
                    mContext.startService(new Intent(mContext, FloatingWidgetShowService.class));
                } else {
                    mContext.stopService(new Intent(mContext, FloatingWidgetShowService.class));
                }
            }
        }

        // Registered here and unregistered in onStop, so OTP broadcasts reach the fragment only
        // while it is started.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                messageReceiver, new IntentFilter("OTPONRECEIVE"));
        AppUtil.setCurrentLanguageIcon(mContext, view_language);

        //Show Snackbar for current emergencies users list
        ArrayList<PatientUserVO> usersList = mDatabaseHandler.getUsersInEmergencies();
        Log.e("usersList size->", usersList.size() + "");
        if (usersList.size() > 0) {
            // An indefinite banner stays until it is dismissed. Its own text view is hidden and a
            // custom layout is added at index 0 with zero padding in its place.
            mSnackbar = Snackbar
                    .make(ll_prepare_layout, getString(R.string.text_iam_currently_emergency), Snackbar.LENGTH_INDEFINITE);

            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) mSnackbar.getView();
            //snackbar text hide
            TextView textView = layout.findViewById(R.id.snackbar_text);
            textView.setVisibility(View.INVISIBLE);

            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View snackView = mInflater.inflate(R.layout.my_snackbar, null);
            TextView textViewTop = (TextView) snackView.findViewById(R.id.tv_details);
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
            // Dismisses the banner when nobody is in an emergency any more, so a resolved
            // emergency no longer leaves it visible.
            if (mSnackbar != null && mSnackbar.isShown()) {
                mSnackbar.dismiss();
            }
        }


        // Device log uploads start only on Wi-Fi and only when unsent events exist. Registering
        // mReceiver here is what lets onPause unregister it.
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
            CommonUtils.getSP(mContext).edit().putBoolean("from_community_lang", false).apply();
            loadCommunityFragment();
        }

        if (mContext != null) {//Hit sticky notification
            try {
                // The explicit action tells the sticky notification service which notification to
                // show; it is sent on every resume.
                Intent exerciseIntent = new Intent(mContext, StickyNotificationForeGroundService.class);
                exerciseIntent.setAction("com.torbedex.activity.stickyforegroundservice.action.emergencypreparedness");
                mContext.startService(exerciseIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Offline, only a toast is shown and none of the sync or plan requests run.
        if (AppUtil.isOnline(mContext)) {
            // Meals and exercises logged while offline go up now.
            mContext.startService(new Intent(mContext, SyncNutritionFitnessOfflineDataService.class));
            mRequestQueue.add(getDietPatientPlans());
            // Checking Exercise Local DB
            long currentPlanId = mDatabaseHandler.getExerciseCurrentPlanPlanId(AppUtil.getCurrentSelectedPatientId(mContext), Calendar.getInstance());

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
                // Uses the saved exercise time or 07:00 AM, parsed with an English hh:mm a
                // pattern; text in another format throws ParseException and no reminder is set.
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

    /**
     * Keeps the map for OnReceivedLocation. The location-change listener does nothing, so the map
     * draws only from fragment location updates.
     */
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

    /**
     * Builds a dialog whose OK button only dismisses it, and keeps it in mAlertDialog so onPause
     * can close it.
     */
    private void showAlertDialog(String title, String message, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(isCancelable);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Each dialog is dismissed only if it exists and is showing, so calling this from onPause is
     * safe even when none were shown.
     */
    private void hideDialogs() {
        if (mEnableLocationDialog != null && mEnableLocationDialog.isShowing())
            mEnableLocationDialog.dismiss();
        if (mEnableBlueToothDialog != null && mEnableBlueToothDialog.isShowing())
            mEnableBlueToothDialog.dismiss();
        if (mAlertDialog != null && mAlertDialog.isShowing())
            mAlertDialog.dismiss();
    }

    /**
     * Not cancelable, so the user must press OK, which asks the system to turn Bluetooth on with
     * request code 5432. The result goes to the host activity.
     */
    private void askToEnableBluetooth() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.enable_BLE);
        builder.setMessage(R.string.required_BLE);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 5432);
            }
        });
        mEnableBlueToothDialog = builder.create();
        mEnableBlueToothDialog.show();
        Log.e(TAG, "Asked to enable Bluetooth");
    }

    /**
     * Same pattern for location: OK opens the location settings screen with code 6783.
     */
    private void askToEnableLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.enable_GPS);
        builder.setMessage(R.string.required_GPS);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 6783);
            }
        });
        mEnableLocationDialog = builder.create();
        mEnableLocationDialog.show();
        Log.e(TAG, "Asked to enable location");
    }

    /**
     * Requests the permission list from the device utility with code 12355, the code
     * onRequestPermissionsResult checks for.
     */
    private void requestRequiredPermissions() {
        ActivityCompat.requestPermissions(mContext, Utils.getPermissions(), 12355);
    }

    /**
     * Waits 300 ms on the main looper before opening the device list with FLAG_ACTIVITY_NEW_TASK,
     * which lets a just-started service settle first.
     */
    private void leadToActivity() {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContext.startActivity(new Intent(mContext, DeviceListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, 300);
    }

    /**
     * The requests are made through the host activity, so this runs only if the activity forwards
     * results here. Only code 12355 is handled; all other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12355) {
            Log.e(TAG, "Correct request code");
            // With permissions granted it checks Bluetooth, then location, one at a time, and only
            // when both are on does it start or restart the service and open the device list.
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
                // If requests may still be shown, the banner's OK asks again. Otherwise the user
                // is sent to the app settings screen, and the banner allows four lines for the
                // longer message.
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
                    textView.setMaxLines(4);
                    mSnackbar.show();
                }
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * First run only: stores the current time under Last12HoursTime using sdf, schedules the
     * periodic job, and sets firstRunComplete so later calls skip all of this.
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

    /**
     * Schedules job id 3 to run every 15 minutes on any network and keep running across reboots.
     * Scheduling the same id again replaces the earlier job.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scheduleJobFirebaseToRoomDataUpdate() {

        try {
            JobScheduler mJobScheduler;
            mJobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName jobService = new ComponentName(mContext, MyJobService.class);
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
     * Closes all open dialogs and releases the sync receiver and map before the fragment leaves
     * the foreground, so no dialog outlives the window.
     */
    @Override
    public void onPause() {
        super.onPause();

        hideDialogs();
        if (testEmergencyClickDialog != null && testEmergencyClickDialog.isShowing()) {
            testEmergencyClickDialog.dismiss();
        }
        if (mLocalBroadcastManager != null && mReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // Rings are stopped before the map is destroyed so no animator updates an overlay on a
        // destroyed map.
        cancelRingAnimators();
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * mContext is set only when the context is an Activity; many methods then use it without
     * checking.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mContext = (Activity) context;
        }
    }

    /**
     * Builds the weekly challenges GET. Both times are URL-encoded in UTF-8, and the raw response
     * is saved as Challenges_Response for the daily challenges tab.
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
                // The whole body is stored as text whatever its content, and is parsed only later,
                // when the tab is tapped.
                if (response != null) {
                    if (mContext != null)
                        CommonUtils.getSP(mContext).edit().putString("Challenges_Response", response).apply();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d(TAG, "ERROR MESSAGE=" + error.getMessage());
                // -2 means the error had no HTTP response; the status is only logged.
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
        // 20 s timeout with the default single retry and multiplier 1, so the retry may wait 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Asks the server to generate a registration OTP. patientId here is USER_ID from preferences,
     * 0 if absent, and the selected patient goes in as patientId; the response body is ignored.
     */
    private StringRequest otpValidationGenerateOtp() {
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

    /**
     * Api for get BloodyFriend count
     *
     * @return StringRequest
     */
    private StringRequest getBFContactsCount() {
        // The badge appears only for a non-zero count; a zero count leaves it in whatever state it
        // had.
        String url = "https://www.service.example/rest/bloodyFriend/getBFContactsCount";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("userProfileIdsCount")) {
                            int count = jsonObject.getInt("userProfileIdsCount");
                            if (count != 0) {
                                tvBadgeBf.setVisibility(View.VISIBLE);
                                tvBadgeBf.setText(count + "");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                int statusCode = -2;
                try {
                    if (null != volleyError.networkResponse) {
                        statusCode = volleyError.networkResponse.statusCode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // 30 s timeout with one retry and multiplier 1, so the retry may wait 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Remote config Firebase
     **/
    private void fetchRemoteInfoHelp() {
        if (mContext != null) {
            // The listener is tied to the activity, so the callback is dropped if that activity
            // stops first.
            mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(mContext, new OnCompleteListener<Void>() {
                @SuppressLint("LongLogTag")
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // After config data is successfully fetched, it must be activated before newly fetched
                        // values are returned.
                        mFirebaseRemoteConfig.activateFetched();
                    }
                    if (mContext != null) {
                        String bf_version = mFirebaseRemoteConfig.getString("bf_version");
                        CommonUtils.getSP(mContext).edit().putString("bf_version", bf_version).apply();
                        Log.e("bf_version", "" + bf_version);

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

                        String ambulance_new_phone = mFirebaseRemoteConfig.getString("ambulance_new_phone");
                        CommonUtils.getSP(mContext).edit().putString("ambulance_new_phone", ambulance_new_phone).apply();


                        String isMedicodeOrderDisplay = mFirebaseRemoteConfig.getString("is_medicine_order_display");
                        String isCareTeamDisplay = mFirebaseRemoteConfig.getString("is_care_team_display");
                        String isCprDisplay = mFirebaseRemoteConfig.getString("is_cpr_display");

                        String isPopularFeaturs=mFirebaseRemoteConfig.getString("is_popular_features_display");

                        String dashboardType=mFirebaseRemoteConfig.getString("dashboard_type");

                        popular_tele_dec=mFirebaseRemoteConfig.getString("popular_tele_dec");
                        popular_medicine_dec=mFirebaseRemoteConfig.getString("popular_medicine_dec");

                        // Type "2" shows the member list and hides the old emergency view; any
                        // other value shows the old view and recomputes the preparedness score.
                        if(dashboardType.equalsIgnoreCase("2")){
                            layout_members_list.setVisibility(View.VISIBLE);
                            emergecnyViewOldFrm.setVisibility(View.GONE);
                        }else{
                            emergecnyViewOldFrm.setVisibility(View.VISIBLE);
                            layout_members_list.setVisibility(View.GONE);
                            preparednessData();
                        }


                        // The percentage is stored through a new CallAmbulance instance.
                        long G1CoinPercentage=mFirebaseRemoteConfig.getLong("g1_cash_used_percentage");
                        new CallAmbulance().setG1CashPer((int)G1CoinPercentage);

                        // The banner list is rebuilt here because the descriptions just changed;
                        // with any value other than "1" the row is hidden and its list kept.
                        if(isPopularFeaturs.equalsIgnoreCase("1")){
                            layout_popular_feature.setVisibility(View.VISIBLE);
                            PopularFeaturesAdapter.setPopularList(setDataForPopularFeaturesArrayList());
                        }else{
                            layout_popular_feature.setVisibility(View.GONE);
                        }

                        // A flag is on only when its string is "1", ignoring case. An empty or
                        // absent value turns the tile off.
                        medicineDisplay=isMedicodeOrderDisplay.equalsIgnoreCase("1");
                        careTeamDispaly=isCareTeamDisplay.equalsIgnoreCase("1");
                        cprDisplay=isCprDisplay.equalsIgnoreCase("1");

                        // Rebuilt last so it uses the three flags just set.
                        stayHealthAdapter.setStayHealthList(setDataForStayHealthArrayList());

                    }
                }
            });
        }
    }



    /**
     * Schedules one video reminder for a day. For day 3 and a calendar at 10:20 it targets three
     * days later at 10:23, since the minute also moves by the day number. Day is also the
     * PendingIntent request code, so days 1 to 7 stay separate.
     */
    private void getVideosRemainders(Calendar calendar, String dayName, String db_day, int day) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(calendar.getTime());
        calendar1.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
        calendar1.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        calendar1.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + day);
        calendar1.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        calendar1.set(Calendar.MILLISECOND, 0);
        long alarmTime = calendar1.getTimeInMillis() + 5000;
        Calendar gmtCal = Calendar.getInstance();
        Log.e(TAG, "calendar : " + calendar1.getTime());
        Log.e(TAG, "getTimeInMillis : " + (alarmTime - gmtCal.getTimeInMillis()));
        // The 5000 ms margin lets a time up to five seconds in the past still be scheduled; for
        // days 1 to 7 the target is always ahead.
        if ((alarmTime - gmtCal.getTimeInMillis()) >= 0) {
            Intent intent = new Intent(mContext, CalendarEventReceiver.class);
            intent.setAction("videos_notification");
            intent.putExtra("day_name", dayName);
            intent.putExtra("day_text", db_day);

            intent.putExtra("day", day);

            createAlarmsAndNotifications(mContext, day, calendar1.getTimeInMillis(), intent);
            Log.e(TAG, "7 days challenge videos reminder : " + calendar1.getTime());
        }

    }

    /**
     * Uses id as the broadcast request code and FLAG_UPDATE_CURRENT, so scheduling the same id
     * again updates the extras. AlarmManager keeps one alarm per matching PendingIntent, so each
     * call below replaces the previous alarm and the last one stays. Exceptions are logged and no
     * alarm is set.
     */
    private void createAlarmsAndNotifications(Context context, int id, long remindTime, Intent intent) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, remindTime, alarmIntent);

            // The alarm stays exact even under Doze on Android 6.0 and later, and exact on 4.4 and
            // later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, remindTime, alarmIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, remindTime, alarmIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, remindTime, alarmIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the parsed time onto today's date and one minute later: an 07:00 AM setting gives
     * 07:01 today. Past times (allowing five seconds) are skipped. Request code 238 is shared, so
     * each call replaces the previous exercise reminder.
     */
    private void getNutritionRemainders(Calendar calendar, String time, String key) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(calendar.getTime());
        // The parsed time carries the 1970 epoch date, so year, month and day are copied from now;
        // the hour comes from the parsed time.
        calendar1.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        calendar1.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        calendar1.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
        calendar1.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
        calendar1.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        calendar1.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
        long alarmTime = calendar1.getTimeInMillis() + 5000;
        Calendar gmtCal = Calendar.getInstance();
        Log.e(TAG, "calendar : " + calendar1.getTime());
        Log.e(TAG, "getTimeInMillis : " + (alarmTime - gmtCal.getTimeInMillis()));
        if ((alarmTime - gmtCal.getTimeInMillis()) >= 0) {
            Intent intent = new Intent(mContext, CalendarEventReceiver.class);
            intent.setAction(key);
            intent.putExtra("id", 238);
            intent.putExtra("timename", time);
            createAlarmsAndNotificationsNutrition(mContext, 238, calendar1.getTimeInMillis(), intent);
            Log.e(TAG, key + " reminder : " + calendar1.getTime());
        }
    }

    /**
     * The exact alarm is set first. setRepeating with the same PendingIntent then replaces it with
     * a daily repeat starting at remindTime, so the daily alarm is the one that stays.
     */
    private void createAlarmsAndNotificationsNutrition(Context context, int id, long remindTime, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pending_intent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (remindTime), pending_intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, (remindTime), pending_intent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, (remindTime), pending_intent);
        }

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, remindTime, AlarmManager.INTERVAL_DAY, pending_intent);
    }

    /**
     * Fetches the selected patient's nutrition plans, stores the raw response, and saves the
     * newest plan if today falls inside it. Saving means inserting the plan, each day plan with
     * its foods, then queuing the diary request for the plan's date range.
     */
    private StringRequest getDietPatientPlans() {
        String patientId = String.valueOf(AppUtil.getCurrentSelectedPatientId(mContext));
        String url = "https://www.service.example/patientNutritionWebservices/getPatientPlans?patientId=" + patientId;
        com.torbedex.utils.Log.d(TAG, "getPatientPlans url : " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.e(TAG, "getPatientPlans response : " + (response));
                if (mContext != null) {
                    CommonUtils.getSP(mContext).edit().putString("getPatientPlans", response).apply();

                    if (response != null) {
                        try {
                            Gson gson = new Gson();
                            ResponseVO responseVO = gson.fromJson(response, ResponseVO.class);
                            // Code 0 means success; any other code, an empty list or a parse error
                            // saves nothing.
                            if (responseVO.getCode() == 0) {
                                if (responseVO.getPatientPlans() != null && responseVO.getPatientPlans().size() > 0) {
                                    Log.e(TAG, "size : " + responseVO.getPatientPlans().size());
                                    // Sorts plans by version in descending order, so index 0 holds
                                    // the highest version. Plans with a null version sort after
                                    // versioned plans and compare as equal to each other.
                                    Collections.sort(responseVO.getPatientPlans(), new Comparator<NutritionPlanPatientVO>() {
                                        @Override
                                        public int compare(NutritionPlanPatientVO t1, NutritionPlanPatientVO t2) {
                                            if (t1.getVersion() != null && t2.getVersion() != null) {
                                                return t2.getVersion().compareTo(t1.getVersion());
                                            } else if (t1.getVersion() != null) {
                                                return -1;
                                            } else if (t2.getVersion() != null) {
                                                return 1;
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });
                                    // Only the highest-version plan is checked. Today must be
                                    // strictly after its start and before its end; outside that
                                    // window nothing is saved even if another plan covers today.
                                    if (Calendar.getInstance().getTime().after(responseVO.getPatientPlans().get(0).getStartDate()) && Calendar.getInstance().getTime().before(responseVO.getPatientPlans().get(0).getEndDate())) {
                                        NutritionPlanPatientVO nutritionPlanPatientVO = responseVO.getPatientPlans().get(0);
                                        mDatabaseHandler.insertUsersNutritionPlan(nutritionPlanPatientVO, nutritionPlanPatientVO.getPlanForWeek());
                                        Log.e(TAG, "insertUsersNutritionPlan");

                                        // Each day plan is saved with its foods under the same
                                        // plan id and patient id, so the food rows stay linked to
                                        // their day plan.
                                        for (Map.Entry<String, NutritionDayPlanVO> entry : nutritionPlanPatientVO.getDayPlans().entrySet()) {
                                            mDatabaseHandler.insertUsersDayPlan(entry.getValue(), nutritionPlanPatientVO.getPatientId(), nutritionPlanPatientVO.getPlanId());
                                            mDatabaseHandler.insertUsersFood(nutritionPlanPatientVO.getPlanId(), entry.getValue().getDayPlanId(), entry.getValue().getNutritionTimePlanVOs(), nutritionPlanPatientVO.getPatientId());
                                        }


                                        // Dates go out as yyyy-MM-dd HH:mm:ss in English for the
                                        // diary request.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                        String currentDateTimeStr = simpleDateFormat.format(nutritionPlanPatientVO.getStartDate());
                                        String currentDateTimeStr1 = simpleDateFormat.format(nutritionPlanPatientVO.getEndDate());
                                        mRequestQueue.add(getNutritionDiariesList(currentDateTimeStr, currentDateTimeStr1, nutritionPlanPatientVO.getPlanId()));
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                com.torbedex.utils.Log.d(TAG, "Error responsecode - " + volleyError.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // 20 s timeout and one retry with multiplier 1, so the retry may wait 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Fetches nutrition diaries for a date range and stores every returned entry in the food log
     * with flag 1. A planId of 0 leaves the planId parameter out.
     */
    private StringRequest getNutritionDiariesList(String fromDate, String toDate, long planId) {
        String url = null;
        try {
            if (planId == 0) {
                url = "https://www.service.example/nutrition/getNutritionDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext) + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            } else {
                url = "https://www.service.example/nutrition/getNutritionDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext) + "&planId=" + planId + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            }
            com.torbedex.utils.Log.d("getNutritionDiariesListUrl", url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        com.torbedex.utils.Log.d(TAG, "getNutritionDiariesList url : " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.e(TAG, "getNutritionDiariesList response : " + (response));

                if (response != null) {
                    try {
                        Gson gson = new Gson();
                        NutritionExerciseDiariesListVO nutritionDiariesListVO = gson.fromJson(response, NutritionExerciseDiariesListVO.class);
                        if (nutritionDiariesListVO.getCode() == 0) {
                            for (NutritionDiaryVO nutritionDiaryVO : nutritionDiariesListVO.getNutritionDiariesVO()) {
                                mDatabaseHandler.insertIntoFoodLogTbl(nutritionDiaryVO, 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                com.torbedex.utils.Log.d(TAG, "Json response : " + volleyError.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // 20 s timeout, one retry and multiplier 1.0, so the retry may wait 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        return stringRequest;
    }

    /**
     * Fetches exercise plans for the selected patient and saves the newest one if it covers today,
     * then queues its diaries. onResume calls it only when no local plan covers today.
     */
    private StringRequest getExercisePatientPlans() {
        String url = "https://service.example/patientExerciseWebservices/getPatientExercisePlans?patientId="
                + AppUtil.getCurrentSelectedPatientId(mContext);

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "getPatientExercisePlans response : " + response);
                        if (mContext != null) {
                            CommonUtils.getSP(mContext).edit().putString("getPatientExercisePlans", response).apply();
                            if (response != null) {
                                try {
                                    ResponseVO exercisePatientData = new Gson().fromJson(response, ResponseVO.class);
                                    if (exercisePatientData.getCode() == 0 && exercisePatientData.getExercisePatientPlans() != null &&
                                            exercisePatientData.getExercisePatientPlans().size() > 0) {
                                        Log.e(TAG, "getPatientExercisePlans size : " + exercisePatientData.getExercisePatientPlans().size());
                                        // Newest plan version first
                                        Collections.sort(exercisePatientData.getExercisePatientPlans(), new Comparator<ExercisePlanPatientCollectionVO>() {
                                            @Override
                                            public int compare(ExercisePlanPatientCollectionVO o1, ExercisePlanPatientCollectionVO o2) {
                                                // A plan with a null version sorts after versioned
                                                // plans and compares equal to other unversioned
                                                // ones. Collections.sort is stable, so such plans
                                                // keep their received order.
                                                if (o1.getVersion() != null && o2.getVersion() != null) {
                                                    return o2.getVersion().compareTo(o1.getVersion());
                                                } else if (o1.getVersion() != null) {
                                                    return -1;
                                                } else if (o2.getVersion() != null) {
                                                    return 1;
                                                }
                                                return 0;
                                            }
                                        });

                                        // The same strict start/end window as the nutrition plans.
                                        // Only the highest-version plan is considered.
                                        if (Calendar.getInstance().getTime().after(exercisePatientData.getExercisePatientPlans().get(0).getStartDate()) &&
                                                Calendar.getInstance().getTime().before(exercisePatientData.getExercisePatientPlans().get(0).getEndDate())) {
                                            mDatabaseHandler.insertPatientExercosePlansTable(exercisePatientData.getExercisePatientPlans().get(0),
                                                    exercisePatientData.getExercisePatientPlans().get(0).getPlanForWeek());
                                            if (exercisePatientData.getExercisePatientPlans().size() > 0) {
                                                // The key is the full English day name,
                                                // upper-cased, e.g. "MONDAY". It must match the
                                                // keys of planForWeek or the day plans are skipped.
                                                SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
                                                String dayOfTheWeek = sdf.format(Calendar.getInstance().getTime()).toUpperCase(Locale.ENGLISH);
                                                Map<String, String> planForWeek = exercisePatientData.getExercisePatientPlans().get(0).getPlanForWeek();
                                                if (planForWeek != null && planForWeek.get(dayOfTheWeek) != null) {
                                                    List dayPlans = exercisePatientData.getExercisePatientPlans().get(0).getDayPlans();
                                                    // The patient id arrives as a string and must parse
                                                    // as a long.
                                                    long patientId = Long.parseLong(exercisePatientData.getExercisePatientPlans().get(0).getPatientId());
                                                    long planId = exercisePatientData.getExercisePatientPlans().get(0).getPlanId();
                                                    Log.e("dayPlans size", "" + dayPlans.size());
                                                    mDatabaseHandler.insertExerciseDayPlanDetailsTable(dayPlans, patientId, planId);
                                                }
                                            }

                                            // The diary range is the whole plan period in
                                            // yyyy-MM-dd HH:mm:ss, not only today.
                                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                            String pFromDate = sdf1.format(exercisePatientData.getExercisePatientPlans().get(0).getStartDate());
                                            String pToDate = sdf1.format(exercisePatientData.getExercisePatientPlans().get(0).getEndDate());
                                            mRequestQueue.add(getExerciseDiariesList(pFromDate, pToDate,
                                                    exercisePatientData.getExercisePatientPlans().get(0).getPlanId()));
                                        }
                                    }
                                } catch (JsonParseException eJson) {
                                    eJson.printStackTrace();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, params);
            }

        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonObjReq;
    }

    /**
     * Same request and URL rules as getNutritionDiariesList for exercise logs; every returned
     * entry is inserted with flag 1 in one call.
     */
    private StringRequest getExerciseDiariesList(String fromDate, String toDate, long planId) {

        String url = null;
        try {
            if (planId == 0) {
                url = "https://service.example/exercise/getExerciseDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                        + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");
            } else {
                url = "https://service.example/exercise/getExerciseDiariesList?patientId=" + AppUtil.getCurrentSelectedPatientId(mContext)
                        + "&planId=" + planId
                        + "&fromDate=" + URLEncoder.encode(fromDate, "UTF-8") + "&toDate=" + URLEncoder.encode(toDate, "UTF-8");

            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        com.torbedex.utils.Log.d(TAG, "getExerciseDiariesList url : " + url);

        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.e(TAG, "getExerciseDiariesList response : " + response);
                        if (response != null) {
                            try {
                                NutritionExerciseDiariesListVO exerciseDiariesListVO = new Gson().fromJson(response
                                        , NutritionExerciseDiariesListVO.class);
                                if (exerciseDiariesListVO.getCode() == 0) {
                                    mDatabaseHandler.insertExerciseLogsTable(exerciseDiariesListVO.getExerciseDiariesVO(), 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d(TAG, "Json response : " + error.getMessage());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, params);
            }

        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonObjReq;
    }

    /**
     * POSTs the blood group as form parameters. On a confirmed save it updates the local record,
     * sets BF_SYNC_STATUS to 2 and logs success. The picker is then toggled and the improve-score
     * dialog opens if preparedness is below 100.
     */
    private StringRequest patientBloodGroupSave(final Map<String, String> params, final String bloodgroup) {
        // Created only when none exists. Unlike the ambulance lookup, an existing dialog is not
        // shown again here.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(mContext);
        }

        String url = "https://service.example/rest/demographics/save";

        com.torbedex.utils.Log.d(TAG, "demographicsSave url = " + url);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.torbedex.utils.Log.d(TAG, "demographicsSave response = " + response);
                        if (!mContext.isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                        if (response != null && response.length() != 0) {
                            try {
                                Type demogaphicsType = new TypeToken<DemographicsVO>() {
                                }.getType();
                                // Confirmed only when the body lacks the "No Demographics found"
                                // text and parses to a record with a blood group. Other bodies
                                // still toggle the picker and may open the score dialog.
                                if (!response.contains("No Demographics found")
                                        && ((DemographicsVO) new Gson().fromJson(response, demogaphicsType)).getBloodGroup() != null) {
                                    AppUtil.showToast(mContext, "Blood group updated successfully");
                                    mDatabaseHandler.updateBloodGroupData(bloodgroup, "", "",
                                            AppUtil.getCurrentSelectedPatientId(mContext));
                                    CommonUtils.getSP(mContext).edit().putInt("BF_SYNC_STATUS",
                                            2).apply();

                                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_BLOODGROUP_UPDATE_SUCCESS");
                                }

                                // Toggles rather than hides, so a save made while the picker was
                                // already hidden shows it again.
                                if (bloodgroup_ll.isShown()) {
                                    bloodgroup_ll.setVisibility(View.GONE);
                                } else {
                                    bloodgroup_ll.setVisibility(View.VISIBLE);
                                }

                                try {
                                    if (AppUtil.getEmergencyPreparednessStatus(mContext) < 100) {
                                        mContext.startActivity(new Intent((mContext),
                                                ImproveScorePreparednessDialog.class));

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!mContext.isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                com.torbedex.utils.Log.d(TAG, "demographicsSave =" + error.getMessage());
                int error_code = -2;
                try {
                    if (error.networkResponse != null) {
                        error_code = error.networkResponse.statusCode;
                    }
                } catch (Exception elsie) {
                    elsie.printStackTrace();
                }
                com.torbedex.utils.Log.d(TAG, "Error responsecode - " + error_code);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Log.e(TAG, "REQUEST DATA" + params.entrySet());
                // The map is captured from updatePatientBloodGroup and sent unchanged as the form
                // body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, params);
            }
        };
        // 30 s timeout and one retry with multiplier 1, so the retry may wait 60 s.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonObjReq;
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop to match the registration in onResume.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(messageReceiver);
        super.onStop();
    }
    @SuppressLint("LongLogTag")
    @Override
    public void onClick(View v) {
        // Clears the notification flag for every click, including clicks made on behalf of a
        // notification route.
        AppUtil.setFromFCMValue(mContext,false);
        switch (v.getId()) {

            case R.id.current_emergencies:
                if (mContext != null) {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_CURRENT_EMERGENCIES_BUTTON_CLICKED");
                    mContext.startActivity(new Intent(mContext, CurrentEmergenciesUsersList.class));
                }
                break;
            case R.id.tab_nearby:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_NEARBY");
                // The nearby tab always sets COVID_NEARBY to false before its lookup.
                CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
                NearBy("nearBy");
                break;
            case R.id.tab_g1_bosch:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_DEVICES_CLICKED");
                openBoschActivity();
                break;
            case R.id.tab_g1_home_iot:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_G1_IOT_DEVICE");
                getActivity().startActivity(new Intent(getActivity(), IOTDeviceConfigActivity.class));
                break;
            case R.id.tab_community:

                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_COMMUNITY");
                // Removing verifyDialogActionTaken lets the community screen ask its verification
                // question again.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove("verifyDialogActionTaken").apply();
                loadCommunityFragment();
                break;
            case R.id.tab_follow_topics:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_TOPICS_CLICKED");
                if (AppUtil.isOnline(mContext))
                    mContext.startActivity(new Intent(mContext, TopicSubscription.class));
                else
                    AppUtil.showToast(mContext, getString(R.string.network_error));
                break;
            case R.id.tab_help_center:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_NUTRITION_NOTIFICATIONS_CLICKED");
                mContext.startActivity(new Intent(mContext, DietPlanNotificationActivity.class));
                break;
            case R.id.tab_app_permissions:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_PERMISSIONS_CLICKED");
                mContext.startActivity(new Intent(mContext, PermissionsActivity.class));
                break;
            case R.id.tab_care_giver:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "SETTINGS_CG_NOTIFICATIONS_CLICKED");
                mContext.startActivity(new Intent(mContext, SetTimeActivity.class));
                break;
            case R.id.tab_daily_challenges:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_CHALLENGES_CLICKED");
                String challengeVoString = CommonUtils.getSP(mContext).getString("Challenges_Response", null);
                // No stored challenges, or one of the two stored codes, goes straight to the
                // challenges list. Otherwise today's challenge screen opens when its first entry
                // has status 2 or lower.
                if (challengeVoString == null || challengeVoString.equals("9113")
                        || challengeVoString.equals("9112")) {
                    mContext.startActivity(new Intent(mContext, ChallengesActivity.class));
                } else {
                    Gson gson = new Gson();
                    try {
                        PatientChallengeVo patientChallengeVo = gson.fromJson(challengeVoString, PatientChallengeVo.class);
                        if (patientChallengeVo.getCurrentDayChallenges() != null && patientChallengeVo.getCurrentDayChallenges().size() > 0 &&
                                patientChallengeVo.getCurrentDayChallenges().get(0).getStatus() <= 2) {
                            mContext.startActivity(new Intent(mContext, TodayChallengeActivity.class));
                        } else {
                            mContext.startActivity(new Intent(mContext, ChallengesActivity.class));
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        mContext.startActivity(new Intent(mContext, ChallengesActivity.class));
                    }
                }
                break;
            case R.id.tab_bf:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_BLOODY_FRIENDS");
                int permissionCheck = ContextCompat.checkSelfPermission(
                        mContext, Manifest.permission.GET_ACCOUNTS);
                // Both contact activities need GET_ACCOUNTS. bf_version "0" picks the older
                // screen. Without the permission it asks for GET_ACCOUNTS and READ_CONTACTS with
                // code 17, and the user must tap again.
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    if (CommonUtils.getSP(mContext).getString("bf_version", "0").equals("0"))
                        mContext.startActivity(new Intent(mContext, BloodyFriendsActivityOld.class));
                    else
                        mContext.startActivity(new Intent(mContext, BloodyFriendsActivity.class));
                } else //Requesting permission
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS}, 17);
                break;
            case R.id.tab_my_orders:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_MY_ORDERS");
                mContext.startActivity(new Intent(mContext, ShopActivity.class));
                break;
            case R.id.tab_road_acc_insurances:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_INSURANCES_CLICKED");
                loadInsuranceBuyFragment();
                break;

            case R.id.emergencyOld:
            case R.id.emergency:

                // Counts every emergency raised and sends the running total as a user property, so
                // one raise is reported as 1, the next as 2.
                int eCount = defaultSharedPreferences.getInt("EMERGENCY_RAISED_COUNT", 0);
                defaultSharedPreferences.edit().putInt("EMERGENCY_RAISED_COUNT", ++eCount).apply();
                BaseLogAnalyticsEvents.setUserProperty("Emergency_Raised", eCount + "");


                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_EMERGENCY_BUTTON_CLICKED");
                loadEmergencyFlow();
                break;
            case R.id.iv_drill_emergencyOld:
            case R.id.iv_drill_emergency:

                // Drills are counted separately from real emergencies, and the emergency table is
                // cleaned only after the user confirms the dialog.
                int dCount = defaultSharedPreferences.getInt("DRILL_EMERGENCY_RAISED_COUNT", 0);
                defaultSharedPreferences.edit().putInt("DRILL_EMERGENCY_RAISED_COUNT", ++dCount).apply();
                BaseLogAnalyticsEvents.setUserProperty("Drill_Emergency_Tested", dCount + "");

                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DRILL_CLICKED");
                android.app.AlertDialog.Builder testEmergencyDialog = new android.app.AlertDialog.Builder(mContext);
                testEmergencyDialog.setTitle("");
                testEmergencyDialog.setMessage(R.string.dialog_msg_test_emergency_click);
                testEmergencyDialog.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CommonUtils.getSP(mContext).edit().putBoolean("iotTriggered", false).apply();
                        mDatabaseHandler.deleteUsersNotInEmergencyFromEmergencyTbl();
                        if (mContext != null) {
                            Intent intent = new Intent(mContext, TestEmergencyActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                });
                testEmergencyClickDialog = testEmergencyDialog.create();
                testEmergencyClickDialog.show();
                break;
            case R.id.tv_add_member:
                // Started from the fragment with code 111, so this fragment's onActivityResult
                // sees the result and may open the improve-score dialog.
                startActivityForResult(new Intent(mContext, ActivityAddMember.class), 111);
                break;
            case R.id.ll_profile:
                mContext.startActivity(new Intent(mContext, MyOrdersActivity.class));
                break;
            case R.id.iv_refresh:
                try {
                    if (AppUtil.isOnline(mContext)) {
                        // Spins the icon around its centre; a repeat count of 3 gives four turns.
                        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setRepeatCount(3);
                        ivRefresh.startAnimation(rotate);
                        AppUtil.showToast(getActivity(), getString(R.string.refresh_started));
                        if (mContext != null) {
                            BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_REFRESH_CLICKED");
                            // REFRESH_CLICKED marks the sync as started by the user.
                            Intent intent = new Intent(mContext, CallAmbulanceSyncService.class);
                            intent.putExtra("REFRESH_CLICKED", true);
                            mContext.startService(intent);
                        }
                    } else
                        AppUtil.showToast(CallAmbulance.getAppContext(), getString(R.string.network_error));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.view_language:
                BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "DASHBOARD_LANGUAGE_CHANGE_CLICKED");
                // The language picker gets an intent for G1DashBoardActivity to use once a
                // language is chosen.
                AppUtil.listLanguagesPopup(getActivity(), new Intent(getActivity(), G1DashBoardActivity.class), getActivity());

                break;

            case R.id.iv_bookNowOld:
            case R.id.iv_bookNow:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DB_CIRCLE_BOOK_AN_AMBULANCE_CLICKED");
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(mContext);
                alert.setTitle("");
                alert.setMessage(getString(R.string.text_this_will_allow_emergency));
                alert.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
                        NearBy(getString(R.string.text_ambulance));
                    }
                });
                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
                break;

            case R.id.tab_book_an_amb:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "TILE_BOOK_AN_AMBULANCE_CLICKED");
                openAmbulanceBooking();
                break;

            case R.id.b_pos_tv:
                updatePatientBloodGroup("B+");
                break;

            case R.id.b_neg_tv:
                updatePatientBloodGroup("B-");
                break;

            case R.id.a_pos_tv:
                updatePatientBloodGroup("A+");
                break;

            case R.id.a_neg_tv:
                updatePatientBloodGroup("A-");
                break;

            case R.id.ab_pos_tv:
                updatePatientBloodGroup("AB+");
                break;

            case R.id.ab_neg_tv:
                updatePatientBloodGroup("AB-");
                break;

            case R.id.o_pos_tv:
                updatePatientBloodGroup("O+");
                break;

            case R.id.o_neg_tv:
                updatePatientBloodGroup("O-");
                break;

            case R.id.icon1:
            case R.id.icon1_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_EMERGENCY_CONTACT_CLICKED");
                CommonUtils.getSP(mContext).edit().putString("ec_displayed_only", "0").apply();
                mContext.startActivity(new Intent(mContext, CareTeamActivity.class));
                break;
            case R.id.icon2:
            case R.id.icon2_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_BLOOD_GROUP_CLICKED");
                String bg = CommonUtils.getSP(mContext).getString("bloodGroup", "");
                // No blood group saved yet: toggle the inline picker instead of opening details
                if (bg.length() == 0) {
                    // Reached only with an empty string, which leaves the tile backgrounds
                    // unchanged; the picker is then toggled open or closed.
                    setSelectedBloodGroupBG(bg);
                    if (bloodgroup_ll.isShown())
                        bloodgroup_ll.setVisibility(View.GONE);
                    else
                        bloodgroup_ll.setVisibility(View.VISIBLE);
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
                startActivityForResult(new Intent(mContext, ActivityAddMember.class), 111);
                break;

            case R.id.icon5:
            case R.id.icon5_ll:
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "IMPROVE_SCORE_INSURANCE_CLICKED");
                mContext.startActivity(new Intent(mContext, ProfileInsuranceActivity.class));
                break;
            case R.id.tab_firtsaid_videos:
                // A tile type of "1" opens the first-aid videos; any other value, including the
                // default "0", opens the seven-day challenge.
                String fa = CommonUtils.getSP(mContext).getString("first_aid_videos_tile_type", "0");
                if (fa.equals("1")){
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_FIRST_AID_VIDEOS_CLICKED");
                    mContext.startActivity(new Intent(mContext, G1VideosActivity.class));
                }else {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "DB_7_DAYS_CHALLENGE_VIDEOS_CLICKED");
                    mContext.startActivity(new Intent(mContext, SevenDayVideosChallenge.class));
                }

                // Schedule the seven daily video reminders only once
                if (!CommonUtils.getSP(mContext).getBoolean("is_videos_notif_gen",false)) {

                    // Days 1 to 7 each get a reminder from now, and the flag set afterwards stops
                    // these seven from being scheduled again on later taps.
                    for (int i = 1; i <=7 ; i++) {
                        Calendar Day = Calendar.getInstance();
                        String msgtext = "Watch today's emergency first aid video";
                        getVideosRemainders(Day, "7 Day Life Saver Challenge - Day" + i, msgtext, i);
                    }

                    CommonUtils.getSP(mContext).edit().putBoolean("is_videos_notif_gen",true).apply();
                    Log.e("is_videos_notif_gen","true");
                }else {
                    Log.e("is_videos_notif_gen","false");
                }
                break;
            case R.id.iv_notifications:
                notificationFragment();
                break;

            default:
                break;
        }
    }

    /**
     * Confirms with the user before booking. On OK it marks the lookup as not nearby and starts
     * the ambulance lookup with the localized ambulance text as from, which is not nearBy, so the
     * ambulance routing applies.
     */
    private void openAmbulanceBooking() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(mContext);
        alert.setTitle("");
        alert.setMessage(getString(R.string.text_this_will_allow_emergency));
        alert.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
                NearBy(getString(R.string.text_ambulance));
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * Shows the profile picture from local storage when the file exists. Otherwise it downloads
     * the picture when there is a picture id and a connection, or shows the default image cropped
     * to a circle.
     */
    private void setProfileImage(PatientUserVO patientUserVO) {
        if (patientUserVO != null) {
            boolean isImageExist = AppUtil.checkIfFileExists(mContext, patientUserVO.getPicName());
            com.torbedex.utils.Log.d(TAG, "File Exists ???" + isImageExist);
            if (!isImageExist) {
                if (patientUserVO.getPicId() > 0 && AppUtil.isOnline(mContext)) {
                    final String PROFILE_IMAGE_URL = "webservices/getPatientAttachment?id=" + patientUserVO.getPicId() + "&patientId=" + patientUserVO.getPatientId() + "&moduleType=1";
                    com.torbedex.utils.Log.d(TAG, "PROFILE_IMAGE_URL=" + PROFILE_IMAGE_URL);
                    AppUtil.downloadImage(mContext, PROFILE_IMAGE_URL, iv_profile_image, patientUserVO.getPicName());
                } else {
                    Picasso.with(mContext).load(R.drawable.default_profile).transform(new CircleTransform()).into(iv_profile_image);
                }
            } else {
                // The local path is external storage plus the profileImagePath resource plus the
                // picture file name.
                String filePath = Environment.getExternalStorageDirectory().getPath() + getString(R.string.profileImagePath);
                File imageFile = new File(filePath + patientUserVO.getPicName());
                String fileExists = "Image::::File Path ???" + imageFile;
                Picasso.with(mContext).load(imageFile).placeholder(R.drawable.default_profile).transform(new CircleTransform()).into(iv_profile_image);
            }
        }
    }

    /**
     * Fetches the current vitals, updates each in the local database, then builds a FitnessVitals
     * record with stepCount replaced by steps and posts it. Only the step callback in onCreateView
     * uses it.
     */
    private StringRequest getVitalsSchema(final int steps) {
        StringRequest stringRequest;
        String url = "https://www.api-host.example/patientWebservices/getVitals?" + "patientId=" + AppUtil.getCurrentSelectedPatientId(getActivity());
        com.torbedex.utils.Log.d(TAG, "getVitals url = " + url);
        stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.d(TAG, "getVitals response = " + response);
                ArrayList<VitalsVOList> vitalsVOListFromDB = new ArrayList<VitalsVOList>();
                if (response == null || response.length() == 0) {

                } else {
                    try {

                        // Parsed with a TypeToken. A non-zero code or an empty list stops here and
                        // no record is posted.
                        VitalsVO vitalsVO = new Gson().fromJson(response, new TypeToken<VitalsVO>() {
                        }.getType());

                        if (vitalsVO.getCode() == 0) {
                            List<VitalsVOList> vitalsVOList = vitalsVO.getVitalsVOList();
                            if (vitalsVOList != null && vitalsVOList.size() > 0) {
                                for (VitalsVOList vitalsVO1 : vitalsVOList) {
                                    if (vitalsVOList.size() > 0) {
                                        mDatabaseHandler.updateVitalParam(vitalsVO1, AppUtil.getCurrentSelectedPatientId(getActivity()));
                                    }
                                }
                                //do post call

                                LinkedHashMap<String, String> restingvitaldata = new LinkedHashMap<>();

                                // A LinkedHashMap keeps the server's key order. A repeated key
                                // keeps its last value, and stepCount takes the steps argument
                                // whenever steps is 0 or more.
                                for (VitalsVOList vitalsVO1 : vitalsVOList) {
                                    restingvitaldata.put(vitalsVO1.getAttributekey(), vitalsVO1.getAttributeValue());
                                    if (vitalsVO1.getAttributekey().equalsIgnoreCase("stepCount") && steps > -1) {
                                        restingvitaldata.put(vitalsVO1.getAttributekey(), String.valueOf(steps));

                                    }
                                }

                                HealthRecordVO healthRecordVO = new HealthRecordVO();
                                healthRecordVO.setStartDate(Calendar.getInstance().getTime());
                                healthRecordVO.setHealthRecord(restingvitaldata);
                                healthRecordVO.setRole(16);
                                healthRecordVO.setPatientId(AppUtil.getCurrentSelectedPatientId(getActivity()));
                                healthRecordVO.setRecordType("FitnessVitals");
                                // Id 0 with role 16 and type FitnessVitals is sent as the record
                                // to add.
                                healthRecordVO.setId(0L);

                                String healthRecordJson = getHealthRecordJson(healthRecordVO);
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("record", healthRecordJson);
                                params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(getActivity())));
                                mRequestQueue.add(updateVitals(params));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // 30 s timeout with the default single retry and multiplier 1.0, so the retry may wait 60
        // s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        return stringRequest;
    }

    /**
     * Serialises dates with the pattern EEE MMM d HH:mm:ss Z yyyy, so the record's start date is
     * sent with a day name, a time and a numeric zone offset.
     */
    private String getHealthRecordJson(HealthRecordVO healthRecordVO) {
        Gson gson = new Gson();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("EEE MMM d HH:mm:ss Z yyyy");
        gson = gsonBuilder.create();
        Type type = new TypeToken<HealthRecordVO>() {
        }.getType();
        return gson.toJson(healthRecordVO, type);
    }

    /**
     * POSTs the record JSON and patient id as form parameters. The response is only logged.
     */
    private StringRequest updateVitals(final Map<String, String> params) {
        String URL = "https://www.api-host.example/webservices/" + "addRecord";
        StringRequest stringRequest;
        com.torbedex.utils.Log.d(TAG, "addUpdateHealthRecord url = " + URL);
        stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.d(TAG, "addUpdateHealthRecord response = " + response);
                if (response != null) {
                    if (response.length() != 0) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d(TAG, "addUpdateHealthRecord error message =" + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.e(TAG, "addUpdateHealthRecord REQUEST DATA" + String.valueOf(params.entrySet()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        return stringRequest;
    }

    /**
     * Loads assessment results for the logged-in profile's members and rebuilds the member list. A
     * failure to read the profile id sends 0. Tapping a member opens their options with that
     * member's status.
     */
    private StringRequest getAssessmentDetails() {
        PatientUserVO loggedPatientVO = AppUtil.getLoggedPatientVO(mContext);
        long userProfileId = 0;
        try {
            userProfileId = loggedPatientVO.getUserProfileId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String GET_ASSESSMENT_DETAILS = "https://www.api-host.example/v1.0/getAssessmentDetails?" + "sendMembersList=true&userProfileId=" + userProfileId;

        com.torbedex.utils.Log.d(TAG, "getAssessmentDetails url : " + GET_ASSESSMENT_DETAILS);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, GET_ASSESSMENT_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<CovidAssessmentVO> covidAssessmentVOS = new ArrayList<>();
                com.torbedex.utils.Log.d(TAG, "getAssessmentDetails response : " + response);
                if (response != null) {
                    Type entityType = new TypeToken<CovidAssessmentVOLocal>() {
                    }.getType();
                    CovidAssessmentVOLocal covidAssessmentVOLocal = (CovidAssessmentVOLocal) new Gson().fromJson(response, entityType);
                    // Saved before the null check, so the stored value always reflects the latest
                    // response, even an empty one.
                    saveDestHospRecord(covidAssessmentVOLocal);
                    if (covidAssessmentVOLocal != null && covidAssessmentVOLocal.getAssesmentDetailsVOList() != null && covidAssessmentVOLocal.getAssesmentDetailsVOList().size() > 0) {
                        com.torbedex.utils.Log.d(TAG, "getAssessmentDetails size : " + covidAssessmentVOLocal.getAssesmentDetailsVOList().size());

                        covidAssessmentVOS.addAll(covidAssessmentVOLocal.getAssesmentDetailsVOList());

                    }
                }
                com.torbedex.utils.Log.d(TAG, "covidAssessmentVOS size - " + covidAssessmentVOS.size());

                // The list shows users with the Owner role, paired with whatever assessments came
                // back; members with no assessment get status -1 when tapped.
                ArrayList<PatientUserVO> patientUserVOS = mDatabaseHandler.getUserListByRole("Owner");
                MembersAdapter membersAdapter = new MembersAdapter(mContext, patientUserVOS, covidAssessmentVOS);


                members_list.setAdapter(membersAdapter);

                // Fixes the height after the adapter is set so the list shows every row inside the
                // scrolling page.
                setListViewHeightBasedOnChildren(members_list);
                members_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        com.torbedex.utils.Log.d(TAG, "getFirstName size - " + patientUserVOS.get(position).getFirstName());
                        com.torbedex.utils.Log.d(TAG, "getPatientId size - " + patientUserVOS.get(position).getPatientId());
                        showOptionsDialog(patientUserVOS.get(position).getPatientId(), checkCovidStatusNew(covidAssessmentVOS, patientUserVOS.get(position).getPatientId()));

                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d(TAG, "ERROR MESSAGE=" + error.getMessage());


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        return stringRequest;
    }

    /**
     * Stores the whole assessment response as JSON under CovidAssessmentVOLocal using the static
     * type token.
     */
    public void saveDestHospRecord(CovidAssessmentVOLocal covidAssessmentVOLocal) {
        String response = new Gson().toJson(covidAssessmentVOLocal, entityType);
        CommonUtils.getSP(mContext).edit().putString("CovidAssessmentVOLocal", response).apply();
    }

    /**
     * Returns -1 when the member has no assessment. With several matches the last one in the list
     * wins.
     */
    private int checkCovidStatusNew(ArrayList<CovidAssessmentVO> covidAssessmentVOS, long patientId1) {
        int status = -1;
        for (int i = 0; i < covidAssessmentVOS.size(); i++) {
            if (covidAssessmentVOS.get(i).getPatientId() == patientId1) {
                status = covidAssessmentVOS.get(i).getStatus();
            }
        }
        return status;
    }

    /**
     * Opens a borderless options dialog for a member. Status 0 offers options 0, 3, 4; status 1
     * adds option 2; status 2 adds options 1 and 2; any other status offers only the self-check as
     * option 0. Each choice logs the member, label and status before acting.
     */
    private void showOptionsDialog(final long patientIdIntrl, final int status) {
        // Stores the member so goToNextScreen books for them when tele-consult is chosen.
        patientId = patientIdIntrl;
        final Dialog dialogpopup = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        dialogpopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpopup.setContentView(R.layout.dialog_options);
        ListView listView = dialogpopup.findViewById(R.id.listoptions);
        dialogpopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ArrayList<FMOPTIONS> units = new ArrayList<>();


        if (status == 0) {
            units.add(new FMOPTIONS(getString(R.string.update_covid_checker), 0));
            units.add(new FMOPTIONS(getString(R.string.track_vitals), 3));
            units.add(new FMOPTIONS(getString(R.string.selfie_check_in), 4));

        } else if (status == 1) {
            units.add(new FMOPTIONS(getString(R.string.update_covid_checker), 0));

            units.add(new FMOPTIONS(getString(R.string.book_tele_consult), 2));
            units.add(new FMOPTIONS(getString(R.string.track_vitals), 3));
            units.add(new FMOPTIONS(getString(R.string.selfie_check_in), 4));

        } else if (status == 2) {
            units.add(new FMOPTIONS(getString(R.string.update_covid_checker), 0));
            units.add(new FMOPTIONS(getString(R.string.book_lab_test), 1));
            units.add(new FMOPTIONS(getString(R.string.book_tele_consult), 2));
            units.add(new FMOPTIONS(getString(R.string.track_vitals), 3));
            units.add(new FMOPTIONS(getString(R.string.selfie_check_in), 4));
        } else {
            // no assessment found for this member
            units.add(new FMOPTIONS(getString(R.string.covid_self_check), 0));
        }
        MembersOptionsAdapter membersOptionsAdapter = new MembersOptionsAdapter(mContext, units);

        listView.setAdapter(membersOptionsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("patient_id", String.valueOf(patientIdIntrl));
                bundle.putString("option", String.valueOf(units.get(position).getName()));
                bundle.putString("status", String.valueOf(status));
                BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_FAMILYMEMBER_SELECTED", bundle);


                // Id 4, the selfie check-in, is offered to every assessed member.
                switch (units.get(position).getId()) {

                    case 0:
                        // Option 0 needs fine location and a connection; without the permission it
                        // requests it with code 131 and the dialog still closes.
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            if (AppUtil.isOnline(mContext)) {
                                mContext.startActivity(new Intent(mContext, CovidSelfCheck.class).putExtra("patientId", patientIdIntrl));
                            } else {
                                AppUtil.showToast(mContext, getString(R.string.network_error));
                            }

                        } else {
                            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 131);
                        }

                        break;

                    case 1:
                        BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_DIAGNOSTICS_CLICKED");
                        AppUtil.setFromFCMValue(mContext, false);
                        mContext.startActivity(new Intent(mContext, TorlezaProductsListActivity.class).putExtra("covid", true));

                        break;

                    case 2:
                        patientId = patientIdIntrl;
                        // Uses the first speciality's key as the speciality id. The speciality
                        // list must not be empty.
                        speciailtyId = AppUtil.getSpecList(mContext).get(0).getKey();
                        goToNextScreen();
                        break;
                    case 3:
                        AppUtil.setFromFCMValue(mContext, false);
                        mContext.startActivity(new Intent(getActivity(), VitalsNewActivity.class).putExtra("patientId", patientIdIntrl));

                        break;
                    case 4:
                        BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_SELFIE_TRACK_CLICKEDED");
                        mContext.startActivity(new Intent(mContext, TakeSelfieActivity.class)
                                .putExtra("patientId", patientIdIntrl));
                        break;
                }
                // The dialog closes after any choice, including when a permission had to be
                // requested.
                dialogpopup.dismiss();
            }
        });

        dialogpopup.show();
    }

    /**
     * Forces a ListView to the full height of its rows plus dividers and 30 px. Three 120 px rows
     * with 2 px dividers give 360 + 4 + 30 = 394. Each row is built and measured once, reusing the
     * previous row view.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View listItem = null;
        // Width spec from the list's current width; it is 0 if the list has not been laid out yet.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, listView);
            // Only the first row gets explicit layout params; later rows reuse that view through
            // the convert-view argument.
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With an empty adapter this gives 30 minus one divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 30;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }



    /**
     * Handles only code 111 from the add-member screen. After a successful add it opens the
     * improve-score dialog while preparedness is below 100; errors from that check are logged and
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (AppUtil.getEmergencyPreparednessStatus(getActivity()) < 100) {

                        Intent prepareInad = new Intent(getActivity(), ImproveScorePreparednessDialog.class);
                        startActivity(prepareInad);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Tele-consult booking for the member chosen in the options dialog. It needs both storage
     * permissions, a non-zero member and a non-zero speciality. Then it logs the speciality,
     * stores doctorFee and opens the doctors list for the first speciality. Without permission it
     * requests them with code 131 and does nothing else.
     */
    private void goToNextScreen() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


            if (patientId == 0) {
                AppUtil.showToast(mContext, getString(R.string.msg_select_the_member));
                return;
            }

            if (speciailtyId == 0) {
                AppUtil.showToast(mContext, getString(R.string.msg_please_select_speciality));
                return;
            }
            // The event name joins TELE_CONSULTATION_TYPE_ with the first speciality object's
            // string form.
            BaseLogAnalyticsEvents.createCustomEvent(mContext, "TELE_CONSULTATION_TYPE_" + AppUtil.getSpecList(mContext).get(0));
            Intent intent = new Intent(mContext, DoctorsListActivity.class);
            intent.putExtra("SPECIALITY", (Serializable) AppUtil.getSpecList(mContext).get(0));
            intent.putExtra("patientId", patientId);
            CommonUtils.getSP(mContext).edit().putString("doctorFee", String.valueOf(doctorsFee)).apply();
            startActivity(intent);
        } else {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 131);
        }
    }

}
