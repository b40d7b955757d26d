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

/**
 * Lint's ValidFragment check is silenced here. The framework still recreates fragments through a
 * public no-argument constructor, so one must stay available. All view clicks, map readiness and
 * adapter tile taps are routed into this one class.
 */
@SuppressLint("ValidFragment")
public class DashBoardFragment extends LocationFragment implements View.OnClickListener, OnMapReadyCallback
        , StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter.OnItemTileClickListener{

    /**
     * Results are delivered on the thread of the Handler passed in. No result code or bundle
     * content is acted on here.
     */
    class AddressResultReceiver extends ResultReceiver {
        @SuppressLint("RestrictedApi")
        public AddressResultReceiver(Handler handler) {
            // With a non-null handler, onReceiveResult is posted to that handler's looper rather
            // than run on the binder thread.
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        }
    }

    private String TAG = "DashBoardFragment";
    /**
     * The OTP receiver reads this field, so it must be set before that receiver can fire.
     */
    private Activity mContext;
    ListView members_list;
    private SharedPreferences employerSharedpreferences,defaultSharedPreferences;
    /**
     * Locale.ENGLISH keeps month abbreviations and the AM/PM marker in English whatever the device
     * language is. "hh" is the 12-hour clock (01-12). SimpleDateFormat is not thread-safe, so this
     * shared instance should only be used from one thread.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, hh:mm a", Locale.ENGLISH);
    private Dialog progressDialog = null;
    private TextView tv_add_member;
    private RecyclerView recyclerViewStayHealth,recyclerViewPopularFeatures;
    private ArrayList<StayHealthDashBoardVO> healthDashBoardVOArrayList;
    private StayHealthAdapter stayHealthAdapter;
    private PopularFeaturesAdapter PopularFeaturesAdapter;
    private AlertDialog mAlertDialog;
    private AlertDialog mEnableLocationDialog;
    private AlertDialog mEnableBlueToothDialog;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Dialog testEmergencyClickDialog;
    private LinearLayout ll_prepare_layout, ll_prepare_icon;
    private TextView tv_score_preparedness, tv_improve_score, tv_loc_name,tv_ins_status,tv_ep_status;
    private PatientUserVO mPatientUserVO;
    private DatabaseHandler mDatabaseHandler;
    private LinearLayout icon1_ll_contact, icon2_ll_bloodgroup, icon3_ll_emhr, icon4_ll_empro, icon5_ll_ins;
    private Button icon1_contact, icon2_bloodgroup, icon3_emhr, icon4_empro, icon5_ins;
    private ImageView icon1_image, icon2_image, icon3_image, icon4_image, icon5_image;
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
     * The anonymous TypeToken subclass captures the generic type for Gson. Keeping it static means
     * it is computed once per class load.
     */
    private static Type entityType = new TypeToken<CovidAssessmentVOLocal>(){}.getType();
    private LinearLayout bloodgroup_ll;
    private TextView a_pos_tv, b_pos_tv, o_pos_tv, ab_pos_tv, a_neg_tv, b_neg_tv, o_neg_tv, ab_neg_tv,tv_bg_status;
    private LinearLayout tab_firtsaid_videos, tab_road_acc_insurances, tab_bf, tab_g1_bosch, tab_book_an_amb,
            tab_g1_home_iot,tab_follow_topics,tab_help_center,tab_care_giver, tab_community, tab_nearby, tab_my_orders, tab_daily_challenges, tab_app_permissions;
    private TextView tv_ec_status,tv_ehd_status;
    private ProgressBar progressEmergencyPreparedness;
    private LocalBroadcastManager mLocalBroadcastManager;
    private Snackbar mSnackbar;
    private int REQUEST_CODE_ADD_MEDICINE = 567;
    BroadcastReceiver mReceiver = null;
    private boolean orderBadge = true;
    private boolean medicineDisplay = true;
    private boolean careTeamDispaly = true;
    private boolean cprDisplay = false;
    private LatLng mapCenterLatLng;
    private MapView mapView;
    private GoogleMap googleMap;
    private AddressResultReceiver mResultReceiver;

    private long speciailtyId = 0;
    private double doctorsFee = 0;
    private long patientId = 0;
    private String popular_medicine_dec = "";
    private String popular_tele_dec = "";

    // Reacts to a received OTP broadcast by checking the connection state
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        // This anonymous receiver holds a reference to the fragment, so it must be unregistered
        // when the fragment goes away.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "OTPONRECEIVE" action is handled; any other action falls through with no
            // effect.
            if (intent.getAction().equals("OTPONRECEIVE")) {
                String otp = intent.getStringExtra("OTP");
                // Only the fact of receipt is logged, never the OTP value itself.
                Log.e("otpRecived1 - > ", "OTP received");
                // TextUtils.isEmpty treats a missing extra (null) and an empty string alike, so
                // neither triggers the check below.
                if (!TextUtils.isEmpty(otp)) {
                    Log.e("otpRecived2 - > ", "OTP not empty");
                    AppUtil.isOnline(DashBoardFragment.this.mContext);
                }
            }
        }
    };

    /**
     * Binds every view from the inflated dashboard layout and points their clicks at this
     * fragment. Call it only after inflation. Every id looked up here must exist in that layout,
     * otherwise findViewById returns null and the following setOnClickListener throws.
     */
    private void findViewByIds(View progressView){
        previouslayout = (LinearLayout)progressView.findViewById(R.id.previouslayout);
        emergecnyViewOldFrm = (FrameLayout) progressView.findViewById(R.id.emergecnyViewOldFrm);
        layoutDashBoardTwo = (LinearLayout)progressView.findViewById(R.id.layoutDashBoardTwo);

        previouslayout = (LinearLayout)progressView.findViewById(R.id.previouslayout);
        raiseEmegencyNewLayout = (LinearLayout)progressView.findViewById(R.id.raiseEmegencyNewLayout);

        layout_members_list = (LinearLayout) progressView.findViewById(R.id.layout_members_list);
        layout_popular_feature = (LinearLayout) progressView.findViewById(R.id.layout_popular_feature);
        // The popular-features section is forced visible on every bind, whatever the layout
        // declares.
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

        // These are kept as locals, not fields; only their click routing is needed afterwards.
        TextView iv_bookNow = (TextView) progressView.findViewById(R.id.iv_bookNow);
        TextView iv_bookNowOld = (TextView) progressView.findViewById(R.id.iv_bookNowOld);
        // The new and old booking views share one handler, so onClick must recognise both ids.
        iv_bookNow.setOnClickListener(this);
        iv_bookNowOld.setOnClickListener(this);

        drillEmergencies = (TextView) progressView.findViewById(R.id.iv_drill_emergency);
        iv_drill_emergencyOld = (TextView) progressView.findViewById(R.id.iv_drill_emergencyOld);
        // As with booking, both drill views go to the same handler and onClick must cover both
        // ids.
        drillEmergencies.setOnClickListener(this);
        iv_drill_emergencyOld.setOnClickListener(this);


        view_language = (TextView) progressView.findViewById(R.id.view_language);
        view_language.setOnClickListener(this);

        icon1_contact = (Button) progressView.findViewById(R.id.icon1);
        icon2_bloodgroup = (Button) progressView.findViewById(R.id.icon2);
        icon3_emhr = (Button) progressView.findViewById(R.id.icon3);
        icon4_empro = (Button) progressView.findViewById(R.id.icon4);
        icon5_ins = (Button) progressView.findViewById(R.id.icon5);


        icon1_image = (ImageView) progressView.findViewById(R.id.icon1_image);
        icon2_image = (ImageView) progressView.findViewById(R.id.icon2_image);
        icon3_image = (ImageView) progressView.findViewById(R.id.icon3_image);
        icon4_image = (ImageView) progressView.findViewById(R.id.icon4_image);
        icon5_image = (ImageView) progressView.findViewById(R.id.icon5_image);

        icon1_ll_contact = (LinearLayout) progressView.findViewById(R.id.icon1_ll);
        icon2_ll_bloodgroup = (LinearLayout) progressView.findViewById(R.id.icon2_ll);
        icon3_ll_emhr = (LinearLayout) progressView.findViewById(R.id.icon3_ll);
        icon4_ll_empro = (LinearLayout) progressView.findViewById(R.id.icon4_ll);
        icon5_ll_ins = (LinearLayout) progressView.findViewById(R.id.icon5_ll);

        bloodgroup_ll = (LinearLayout) progressView.findViewById(R.id.bloodgroup_ll);
        a_pos_tv = (TextView) progressView.findViewById(R.id.a_pos_tv);
        b_pos_tv = (TextView) progressView.findViewById(R.id.b_pos_tv);
        o_pos_tv = (TextView) progressView.findViewById(R.id.o_pos_tv);
        ab_pos_tv = (TextView) progressView.findViewById(R.id.ab_pos_tv);
        a_neg_tv = (TextView) progressView.findViewById(R.id.a_neg_tv);
        b_neg_tv = (TextView) progressView.findViewById(R.id.b_neg_tv);
        o_neg_tv = (TextView) progressView.findViewById(R.id.o_neg_tv);
        ab_neg_tv = (TextView) progressView.findViewById(R.id.ab_neg_tv);

        // All eight blood-group tiles report to the same onClick, which has to tell them apart by
        // view id.
        a_pos_tv.setOnClickListener(this);
        b_pos_tv.setOnClickListener(this);
        o_pos_tv.setOnClickListener(this);
        ab_pos_tv.setOnClickListener(this);

        a_neg_tv.setOnClickListener(this);
        b_neg_tv.setOnClickListener(this);
        o_neg_tv.setOnClickListener(this);
        ab_neg_tv.setOnClickListener(this);

        tv_add_member.setOnClickListener(this);

        // Both the button and its surrounding row get the listener, so a tap on either is handled.
        // onClick must accept both ids for each of the five icons.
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
        // The insurance badge is bound for display only and has no click listener.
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

        // These status labels are display-only; none of them is given a listener.
        tv_ec_status = (TextView) progressView.findViewById(R.id.tv_ec_status);
        tv_bg_status = (TextView) progressView.findViewById(R.id.tv_bg_status);
        tv_ehd_status = (TextView) progressView.findViewById(R.id.tv_ehd_status);
        tv_ins_status = (TextView) progressView.findViewById(R.id.tv_ins_status);
        tv_ep_status = (TextView) progressView.findViewById(R.id.tv_ep_status);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The superclass runs first so its setup is complete before the map is created.
        super.onViewCreated(view, savedInstanceState);

        mapView = (MapView) view.findViewById(R.id.map);
        // MapView needs its lifecycle forwarded by hand. onCreate must receive the saved state
        // before any other MapView call, and later lifecycle events have to be forwarded the same
        // way.
        mapView.onCreate(savedInstanceState);

        // Gets to GoogleMap from the MapView and does initialization stuff
        mapView.onResume();
        // The map is delivered asynchronously to onMapReady on the main thread. Until then no
        // GoogleMap instance is available, so nothing may touch the map before that callback.
        mapView.getMapAsync(this);
    }

}
