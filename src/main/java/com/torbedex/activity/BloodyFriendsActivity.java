/*
 * Shows the selected patient's phone contacts filtered by blood group and walks the user through
 * onboarding steps before contacts are synced. The steps are setting a blood group, agreeing to
 * donate, and syncing contacts. Progress through them is kept as an int under "BF_SYNC_STATUS" in
 * shared preferences. onCreate loads the patient profile from the local database, chooses the
 * onboarding step, queues Volley requests and renders through setContactsData. setContactsData is
 * the single refresher, re-run after group changes, server saves, synced-contact downloads and the
 * end of progress polling. A contact sync starts IntentServiceFetchContacts, which reports back
 * through ContactsResultReceiver; that receiver starts the sync service and pulls the server's
 * synced contacts into the database. The fields blood_group, infoVO, progressDialog and the
 * polling handler are shared by all these paths.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.VO.DemographicsVO;
import com.torbedex.VO.DonateBloodVO;
import com.torbedex.VO.PublicDonorLocalVo;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.adapters.BloodyFriendsMainAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.service.IntentServiceFetchContacts;
import com.torbedex.services.BloodyFriendsSyncService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.DividerItemDecoration;
import com.torbedex.utils.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location fixes from the LocationActivity base class arrive in OnReceivedLocation, which saves
 * them for later donor registration. Because this class implements View.OnClickListener, one
 * onClick switch serves the blood-group buttons, toolbar sync, invite, donor and finish views.
 */
public class BloodyFriendsActivity extends LocationActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate; toasts, request header callbacks and preference lookups in
     * callbacks use it.
     */
    private Context mContext;
    RequestQueue mRequestQueue;
    DatabaseHandler dh;
    /**
     * A new receiver is built just before each sync starts, because
     * startIntentServiceFetchContacts puts this field into the service intent; without that
     * assignment the service would get null.
     */
    ContactsResultReceiver contactResultReceiver;
    TextView fab_need_blood_now, tv_contacts_count, tv_invite, iv_public_blood, fab_find_donor, tv_near_donors_count, tv_reg_as_donor_yes, tv_reg_as_donor_no, tv_trivia;
    CheckBox cb_willing_to_donate, cb_register_as_public_donor;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    ImageView bg_ll_icon, wd_ll_icon, sync_ll_icon;
    FrameLayout ll_public_blood;
    TextView a_pos_tv, b_pos_tv, o_pos_tv, ab_pos_tv, a_neg_tv, b_neg_tv, o_neg_tv, ab_neg_tv, tv_finish;
    LinearLayout pending_reg_as_donor_ll, blood_donors_ll;
    LinearLayout ll_invite, ll_recomonded_contacts;
    ImageView bf_empty_image;
    LinearLayout empty_view;
    Handler timerHandler;
    Runnable updater;
    TextView tv_sync_percentage;
    LinearLayout sync_progress_ll;
    ProgressBar progress_bar;
    TextView bg_ll_text, wd_ll_text, sync_ll_text, bg_ll_text_status, wd_ll_text_status, sync_ll_text_status, tv_sync_hint;
    /**
     * Filled by getBloodDonateContacts, one DonateBloodVO per array element. It is handed to the
     * progress dialog shown at the start of a sync, so it only has content if that response
     * arrived first.
     */
    ArrayList<DonateBloodVO> donateBloodVOS = new ArrayList<>();
    LinearLayout bg_update_ll, wd_update_ll, sync_ll;
    /**
     * Shared by the sync start and the demographics save. A non-null value means a dialog already
     * exists, so neither path creates a second one. Every dismissal sets it back to null so the
     * next caller can create a new dialog.
     */
    Dialog progressDialog = null;
    /**
     * Sign suffix, "+" or "-", appended to the checked radio button's text to form blood_group;
     * the toggle listener keeps it in step with toggle_pos_neg.
     */
    String toggle_value = "+";
    RadioGroup rGroup;
    RadioButton checkedRadioButton, rb_a, rb_ab, rb_b, rb_o;
    CheckBox toggle_pos_neg;
    /**
     * Current group in the form "A+" or "AB-". It is changed by the radio and toggle listeners,
     * the blood-group buttons in onClick and the profile load. It is read by setContactsData, the
     * polling tick and the request builders.
     */
    String blood_group;
    /**
     * Initialised so that getters can be called even if the first database load throws; it is
     * reloaded from the database in onCreate, the sync button, and setContactsData.
     */
    UserInfoVO infoVO = new UserInfoVO();
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Read once in onCreate and used as the key for every getUserInfo and updateBloodGroupData
     * call, so a patient switch made elsewhere is not seen until the activity is recreated.
     */
    long currentSelectedPatientId;
    private Button syncContacts;
    TextView switchUserName;
    Button button_sync;

    /**
     * Order matters here: views are bound, remote config is set up, the database and queue are
     * opened, and the profile decides the onboarding step before the first render and before the
     * listeners that re-render on selection changes are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodfriends);
        mContext = this;
        blood_group = "A+";
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with the extra "from" equal to "goback" (any case), the back arrow opens
                // the dashboard activity; in every other case it just finishes this screen.
                // onBackPressed follows the same rule.
                if (getIntent() != null && getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equalsIgnoreCase("goback")) {
                    startActivity(new Intent(BloodyFriendsActivity.this, G1DashBoardActivity.class));
                } else
                    finish();
            }
        });

        ll_recomonded_contacts = findViewById(R.id.ll_recomonded_contacts);
        tv_trivia = findViewById(R.id.tv_trivia);
        tv_sync_hint = findViewById(R.id.tv_sync_hint);
        pending_reg_as_donor_ll = (LinearLayout) findViewById(R.id.pending_reg_as_donor_ll);
        blood_donors_ll = (LinearLayout) findViewById(R.id.blood_donors_ll);
        tv_reg_as_donor_yes = (TextView) findViewById(R.id.tv_reg_as_donor_yes);
        tv_reg_as_donor_no = (TextView) findViewById(R.id.tv_reg_as_donor_no);
        tv_reg_as_donor_yes.setOnClickListener(this);
        tv_reg_as_donor_no.setOnClickListener(this);
        cb_willing_to_donate = (CheckBox) findViewById(R.id.cb_willing_to_donate);
        cb_register_as_public_donor = (CheckBox) findViewById(R.id.cb_register_as_public_donor);

        bg_ll_text = (TextView) findViewById(R.id.bg_ll_text);
        bg_ll_text_status = (TextView) findViewById(R.id.bg_ll_text_status);
        bg_ll_icon = (ImageView) findViewById(R.id.bg_ll_icon);
        wd_ll_text = (TextView) findViewById(R.id.wd_ll_text);
        wd_ll_text_status = (TextView) findViewById(R.id.wd_ll_text_status);
        wd_ll_icon = (ImageView) findViewById(R.id.wd_ll_icon);

        sync_ll_text = (TextView) findViewById(R.id.sync_ll_text);
        sync_ll_text_status = (TextView) findViewById(R.id.sync_ll_text_status);
        sync_ll_icon = (ImageView) findViewById(R.id.sync_ll_icon);

        bg_update_ll = (LinearLayout) findViewById(R.id.bg_update_ll);
        wd_update_ll = (LinearLayout) findViewById(R.id.wd_update_ll);
        sync_ll = (LinearLayout) findViewById(R.id.sync_ll);

        tv_finish = (TextView) findViewById(R.id.tv_finish);
        a_pos_tv = (TextView) findViewById(R.id.a_pos_tv);
        b_pos_tv = (TextView) findViewById(R.id.b_pos_tv);
        o_pos_tv = (TextView) findViewById(R.id.o_pos_tv);
        ab_pos_tv = (TextView) findViewById(R.id.ab_pos_tv);
        a_neg_tv = (TextView) findViewById(R.id.a_neg_tv);
        b_neg_tv = (TextView) findViewById(R.id.b_neg_tv);
        o_neg_tv = (TextView) findViewById(R.id.o_neg_tv);
        ab_neg_tv = (TextView) findViewById(R.id.ab_neg_tv);

        tv_finish.setOnClickListener(this);
        a_pos_tv.setOnClickListener(this);
        b_pos_tv.setOnClickListener(this);
        o_pos_tv.setOnClickListener(this);
        ab_pos_tv.setOnClickListener(this);
        a_neg_tv.setOnClickListener(this);
        b_neg_tv.setOnClickListener(this);
        o_neg_tv.setOnClickListener(this);
        ab_neg_tv.setOnClickListener(this);

        iv_public_blood = (TextView) toolbar.findViewById(R.id.iv_public_blood);
        ll_public_blood = (FrameLayout) toolbar.findViewById(R.id.ll_public_blood);
        syncContacts = toolbar.findViewById(R.id.sync_contacts);
        switchUserName = toolbar.findViewById(R.id.switch_user_name);
        ll_invite = (LinearLayout) findViewById(R.id.ll_invite);
        tv_sync_percentage = (TextView) findViewById(R.id.tv_sync_percentage);
        sync_progress_ll = (LinearLayout) findViewById(R.id.sync_progress_ll);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        bf_empty_image = (ImageView) findViewById(R.id.bf_empty_image);
        empty_view = (LinearLayout) findViewById(R.id.empty_view);

        rGroup = (RadioGroup) findViewById(R.id.rg_bg);
        rb_a = (RadioButton) findViewById(R.id.rb_a);
        rb_ab = (RadioButton) findViewById(R.id.rb_ab);
        rb_b = (RadioButton) findViewById(R.id.rb_b);
        rb_o = (RadioButton) findViewById(R.id.rb_o);
        // If no radio button is checked in the layout, getCheckedRadioButtonId gives -1 and the
        // lookup gives null. The rGroup.check call further down sets checkedRadioButton through
        // the radio listener before the toggle listener can read it.
        int selectedId = rGroup.getCheckedRadioButtonId();
        checkedRadioButton = (RadioButton) rGroup.findViewById(selectedId);
        toggle_pos_neg = (CheckBox) findViewById(R.id.toggle_pos_neg);
        button_sync=(Button)findViewById(R.id.button_sync);


        syncContacts.setOnClickListener(this);

        fab_need_blood_now = (TextView) findViewById(R.id.fab_need_blood_now);
        fab_find_donor = (TextView) findViewById(R.id.fab_find_donor);
        tv_contacts_count = (TextView) findViewById(R.id.tv_contacts_count);
        tv_invite = (TextView) findViewById(R.id.tv_invite);
        tv_near_donors_count = (TextView) findViewById(R.id.tv_near_donors_count);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        fab_find_donor.setOnClickListener(this);
        fab_need_blood_now.setOnClickListener(this);
        tv_near_donors_count.setOnClickListener(this);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The defaults from remote_config_defaults are set before any fetch so that getString and
        // getLong in fetchRemoteInfoHelp return those values when a fetch fails or has not yet
        // been activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // The fetch completes asynchronously; its callback reads dh and the sync status, which the
        // following lines set up before onCreate returns.
        fetchRemoteInfoHelp();

        dh = DatabaseHandler.dbInit(this);
        mRequestQueue = AppVolley.getRequestQueue();
        currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(this);
        Log.d("ID::::","~~~~~"+currentSelectedPatientId);
        //getting My blood group data
        try {
            infoVO = dh.getUserInfo(currentSelectedPatientId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A profile group replaces the default "A+" chosen above, even when it is an empty string;
        // that empty case is caught by the online branch below and by the widget sync further
        // down.
        if (infoVO.getBloodGroup() != null)
            blood_group = infoVO.getBloodGroup();
        Log.e("bloodgroup ---> ", "" + blood_group);
        // Chooses the onboarding step that setContactsData shows when no contacts are stored. 1
        // means no blood group. 2 means a group but neither the public-donor flag nor the donation
        // flag. 3 means preferences exist but the contacts table is empty. Example: group "B+",
        // public flag empty, donation "Yes", no contacts gives 3. If contacts exist, the earlier
        // stored value stays.
        if (infoVO.getBloodGroup() == null || infoVO.getBloodGroup().length() == 0) {
            CommonUtils.getSP(this).edit().putInt("BF_SYNC_STATUS", 1).apply();
            Log.e("BF_SYNC_STATUS1 ---> ", "1");

        } else if (infoVO.getRegisteredAsPublicBloodDonor() == null || infoVO.getRegisteredAsPublicBloodDonor().length() == 0) {
            if (infoVO.getBloodDonation() == null || infoVO.getBloodDonation().length() == 0) {
                CommonUtils.getSP(this).edit().putInt("BF_SYNC_STATUS", 2).apply();
                Log.e("BF_SYNC_STATUS2 ---> ", "1");
            } else {
                if (dh.getAllPhoneContactsFromDB().size() == 0) {
                    CommonUtils.getSP(this).edit().putInt("BF_SYNC_STATUS", 3).apply();
                    Log.e("BF_SYNC_STATUS3 ---> ", "1");
                }
            }
        } else {
            if (dh.getAllPhoneContactsFromDB().size() == 0) {
                CommonUtils.getSP(this).edit().putInt("BF_SYNC_STATUS", 3).apply();
                Log.e("BF_SYNC_STATUS3 ---> ", "1");
            }
        }

        Log.e("BF_SYNC_STATUS ---> ", "" + CommonUtils.getSP(this).getInt("BF_SYNC_STATUS", 0));

        // The three requests are independent and their responses may arrive in any order; each one
        // only updates its own view or list.
        if (AppUtil.isOnline(getApplicationContext())) {
            //getting bloody fiends count
            mRequestQueue.add(getBloodyFrndsCount());
            // An empty group from the profile falls back to "A+" here, so the field used by the
            // rest of onCreate is never blank after an online start.
            if (blood_group != null && blood_group.length() != 0)
                mRequestQueue.add(getOpenBloodRequestedCount(blood_group));
            else {
                blood_group = "A+";
                mRequestQueue.add(getOpenBloodRequestedCount(blood_group));
            }
            mRequestQueue.add(getBloodDonateContacts());
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }

        // First render from local data only; server-driven refreshes from onResume and the
        // responses follow.
        setContactsData(blood_group);

        getSharedPreferences("blood_request_details", 0);


        //switchUserName
        if(AppUtil.getCurrentSelectedPatientName( this,AppUtil.getCurrentSelectedPatientId(this))!=null){
            switchUserName.setText(""+AppUtil.getCurrentSelectedPatientName( this,AppUtil.getCurrentSelectedPatientId(this)));

        }
        else {
            switchUserName.setText("");
        }

        // Rows are drawn by BloodyFriendsMainAdapter, which setContactsData attaches once matching
        // contacts exist; the divider decoration is passed orientation 1.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        blood_donors_ll.setOnClickListener(this);
        tv_invite.setOnClickListener(this);
        ll_public_blood.setOnClickListener(this);

        // Checked means positive. The group is rebuilt from the checked radio button's text plus
        // the new sign and the list is re-rendered. Example: radio "AB" checked, toggle turned
        // off, gives "AB-".
        toggle_pos_neg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toggle_value = "+";
                    Log.e("value@@@", "+");
                } else {
                    toggle_value = "-";
                    Log.e("value@@@", "-");
                }
                blood_group = checkedRadioButton.getText() + toggle_value;
                Log.e("blood group @@@", blood_group);
                setContactsData(blood_group);
            }
        });


        // A new radio choice keeps the current sign. Example: toggle_value "-" and radio "O" give
        // "O-", which is then rendered.
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                blood_group = checkedRadioButton.getText() + toggle_value;
                Log.e("blood group @@@", blood_group);
                setContactsData(blood_group);
            }
        });



        // Records, as an analytics user property, how many stored contacts match the group chosen
        // at startup.
        BaseLogAnalyticsEvents.setUserProperty("BloodyFriends_Found", String.valueOf(dh.getPhoneContactsInfoShow(blood_group).size()));
        // Moves the widgets to match blood_group. rGroup.check fires the radio listener using the
        // current toggle_value, and setChecked fires the toggle listener only when the state
        // actually changes. Example for "O-": the radio listener first forms "O+" with the default
        // sign, then the toggle turning off forms "O-". A value outside the eight listed leaves
        // the widgets as they are.
        if (blood_group.length() > 0) {
            if (blood_group.equals("A+")) {
                rGroup.check(rb_a.getId());
                toggle_pos_neg.setChecked(true);
            } else if (blood_group.equals("B+")) {
                rGroup.check(rb_b.getId());
                toggle_pos_neg.setChecked(true);
            } else if (blood_group.equals("O+")) {
                rGroup.check(rb_o.getId());
                toggle_pos_neg.setChecked(true);
            } else if (blood_group.equals("AB+")) {
                rGroup.check(rb_ab.getId());
                toggle_pos_neg.setChecked(true);
            } else if (blood_group.equals("A-")) {
                rGroup.check(rb_a.getId());
                toggle_pos_neg.setChecked(false);
            } else if (blood_group.equals("B-")) {
                rGroup.check(rb_b.getId());
                toggle_pos_neg.setChecked(false);
            } else if (blood_group.equals("O-")) {
                rGroup.check(rb_o.getId());
                toggle_pos_neg.setChecked(false);
            } else if (blood_group.equals("AB-")) {
                rGroup.check(rb_ab.getId());
                toggle_pos_neg.setChecked(false);
            }
            setContactsData(blood_group);
        }



        // Each press raises a counter in the default preferences and reports it as a user
        // property. It then reloads the profile so that a blood group saved elsewhere since
        // onCreate is taken into account.
        button_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                int syncCount = preferences.getInt("BLOODY_FRIEND_SYNCED_COUNT", 0);
                SharedPreferences.Editor editor = preferences.edit();
                syncCount = syncCount + 1;
                editor.putInt("BLOODY_FRIEND_SYNCED_COUNT", syncCount).apply();
                BaseLogAnalyticsEvents.setUserProperty("BloodyFriends_Synced", String.valueOf(syncCount));
                Log.d("DATA:::::infoVO.getBloodGroup()", infoVO.getBloodGroup());
                try {
                    infoVO = dh.getUserInfo(currentSelectedPatientId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Without a blood group there is nothing to match contacts against, so the dialog
                // sends the user to the profile editor. It also stores "From_Bloody_Friends" =
                // true in the app preferences.
                if (infoVO.getBloodGroup() == null || infoVO.getBloodGroup().isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BloodyFriendsActivity.this);
                    builder.setMessage(getString(R.string.text_please_provide_blood));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(BloodyFriendsActivity.this, EditProfileActivity.class);
                            intent.putExtra("from", "BloodyFriendsActivity");
                            startActivity(intent);
                            dialog.cancel();
                            CommonUtils.getSP(BloodyFriendsActivity.this).edit().putBoolean("From_Bloody_Friends", true).apply();
                        }
                    });
                    builder.create().show();
                } else  {
                    BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivity.this, "BLOODY_FRIENDS_FIRST_TIME_SYNC_CLICKED");
                    // A non-empty result from getPhoneContactsInfo shows the in-progress toast
                    // instead of offering a new sync; only an empty result leads to the
                    // confirmation dialog.
                    if (dh.getPhoneContactsInfo().size() > 0) {
                        AppUtil.showToast(BloodyFriendsActivity.this, getString(R.string.sync_in_progress_msg));
                    } else {


                        AlertDialog.Builder builder = new AlertDialog.Builder(BloodyFriendsActivity.this);
                        builder.setMessage(R.string.dialog_sync_confirmation);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Status 0 makes setContactsData hide the onboarding empty view.
                                // It also lets fetchRemoteInfoHelp show the public request badge
                                // while no contacts are stored yet.
                                CommonUtils.getSP(BloodyFriendsActivity.this).edit().putInt("BF_SYNC_STATUS", 0).apply();
                                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivity.this, "BLOODY_FRIENDS_FIRST_TIME_SYNC_STARTED");
                                // The receiver must exist before the service is started, since
                                // startIntentServiceFetchContacts reads this field into the
                                // intent.
                                contactResultReceiver = new ContactsResultReceiver(new Handler());
                                startIntentServiceFetchContacts(true);
                            }
                        });
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivity.this, "BLOODY_FRIENDS_FIRST_TIME_SYNC_NO_CLICKED");
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }

                }
            }
        });

    }


    /**
     * Estimates how many device contacts share the given group by applying a fixed per-group
     * percentage to the device contact count, then writes the same message into both hint views.
     * Example: 300 contacts and "B+" use 38.14 and give 114. The comparison upper-cases the input,
     * so "ab-" also matches. A group outside the eight listed leaves both texts unchanged.
     */
    private void setRecomondedData(String blood_group) {

        int count = 0;
        try {
            // Only getCount is used from the query, so the null projection, selection and sort
            // leave the count unaffected; any exception leaves count at 0.
            Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor != null)
                count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {

            e.printStackTrace();
        }

        Log.e("count--->", "" + count);
        Log.e("blood_group--->", "" + blood_group);

        // Only the size of this list matters here: it picks which message variant getBGCount
        // builds.
        ArrayList<BloodyFriendVO> recomonded_bloody_friends = dh.getRecomondedContacts();
        Log.e("venky- ", "-->" + dh.getRecomondedContacts().size());


        if (blood_group.toUpperCase().equals("A+")) {

            tv_trivia.setText(getBGCount(count, 20.8, blood_group, recomonded_bloody_friends));
            tv_sync_hint.setText(getBGCount(count, 20.8, blood_group, recomonded_bloody_friends));

        } else if (blood_group.toUpperCase().equals("A-")) {

            tv_trivia.setText(getBGCount(count, 0.57, blood_group, recomonded_bloody_friends));
            tv_sync_hint.setText(getBGCount(count, 0.57, blood_group, recomonded_bloody_friends));


        } else if (blood_group.toUpperCase().equals("B+")) {

            tv_trivia.setText(getBGCount(count, 38.14, blood_group, recomonded_bloody_friends));
            tv_sync_hint.setText(getBGCount(count, 38.14, blood_group, recomonded_bloody_friends));

        } else if (blood_group.toUpperCase().equals("B-")) {

            tv_trivia.setText(getBGCount(count, 1.79, blood_group, recomonded_bloody_friends));
            tv_sync_hint.setText(getBGCount(count, 1.79, blood_group, recomonded_bloody_friends));

        } else if (blood_group.toUpperCase().equals("AB+")) {

            tv_trivia.setText(getBGCount(count, 8.93, blood_group, recomonded_bloody_friends));
            tv_sync_hint.setText(getBGCount(count, 8.93, blood_group, recomonded_bloody_friends));


        } else if (blood_group.toUpperCase().equals("AB-")) {

            tv_trivia.setText(getBGCount(count, 0.49, blood_group, recomonded_bloody_friends));
            tv_sync_hint.setText(getBGCount(count, 0.49, blood_group, recomonded_bloody_friends));

        } else if (blood_group.toUpperCase().equals("O+")) {

            tv_trivia.setText(getBGCount(count, 27.85, blood_group, recomonded_bloody_friends));
            tv_sync_hint.setText(getBGCount(count, 27.85, blood_group, recomonded_bloody_friends));


        } else if (blood_group.toUpperCase().equals("O-")) {

            tv_trivia.setText(getBGCount(count, 1.43, blood_group, recomonded_bloody_friends));
            tv_sync_hint.setText(getBGCount(count, 1.43, blood_group, recomonded_bloody_friends));


        }
    }

    /**
     * Runs after onCreate and again on every return to the screen, so contacts synced in the
     * background are fetched and rendered each time the screen becomes visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            //to get the latest synced contacts
            if (AppUtil.isOnline(getApplicationContext())) {
                mRequestQueue.add(getBloodyFriendsContacts());
            } else {
                AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the server's synced contacts as a JSON array of BloodyFriendVO. It updates the
     * local rows when the table already has some and inserts otherwise. In every successful
     * response, even an empty body, it ends by re-rendering with the current blood_group. Errors
     * are only logged, with -2 as the code when no HTTP response exists.
     */
    private StringRequest getBloodyFriendsContacts() {

        String szServerUrl = "https://www.service.example/bloodyFriend/getSyncedContacts";


        Log.d("BloodyFriendsActivity", " url = " + szServerUrl);
        StringRequest jsonObjectReq = new StringRequest(Request.Method.GET, szServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("BloodyFriendsActivity", "getSyncedContacts response = " + response);

                        if (response != null && response.length() != 0) {


                            //Convert Json To Java Object
                            Type objContact = new TypeToken<Collection<BloodyFriendVO>>() {
                            }.getType();
                            // The TypeToken declares Collection; Gson builds an ArrayList for that
                            // type, which is why the result can be assigned to ArrayList.
                            ArrayList<BloodyFriendVO> contacts_list = AppUtil.getGson().fromJson(response, objContact);

                            if (contacts_list.size() != 0) {


                                 try{
                                     // Whether the table is empty decides between updating
                                     // existing rows and the first insert. Any database exception
                                     // is printed and the render below still runs.
                                     if (dh.getPhoneContactsInfoCount() > 0) {

                                         Log.d("BloodyFriendsActivity", " update = "+dh.getPhoneContactsInfoCount());

                                         dh.updatePhoneContactsDetails(contacts_list);

                                     } else {
                                         Log.d("BloodyFriendsActivity", " insert = "+dh.getPhoneContactsInfoCount());
                                         dh.insertPhoneContactsInfoDUPLICATE(contacts_list);


                                     }
                                 }catch (Exception e){
                                     e.printStackTrace();
                                 }


                            } else {
                                AppUtil.showToast(mContext, getString(R.string.server_error));
                            }
                        }
                        Log.d("BloodyFriendsActivity", " setContactsData ");
                        setContactsData(blood_group);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("BloodyFriendsActivity", "ERROR MESSAGE=" + error.getMessage());

                        // Stays -2 when the error has no network response, for example a timeout
                        // or no connection, so the log tells those apart from HTTP failures.
                        int responsecode = -2;

                        try {
                            if (error.networkResponse != null)
                                responsecode = error.networkResponse.statusCode;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d("BloodyFriendsActivity", "Error responsecode - " + responsecode);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };


        // 30-second timeout with one retry and multiplier 1.0: Volley raises the timeout by
        // timeout × multiplier, so the retry waits 60 seconds before the request fails.
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        return jsonObjectReq;
    }

    /**
     * Fetches total and per-user counts and changes only the label of button_sync. Any contacts
     * give the "click to see" text. With zero contacts, a positive total and a non-empty
     * "bloodGroup" preference give the "build your own" text. In every other case the label is
     * left as it is.
     */
    private StringRequest getBloodyFrndsCount() {

        String szServerUrl = "https://www.service.example/rest/bloodyFriend/getBloodyFrndsCount";

        Log.d("BloodyFriendsActivity", "getBloodyFrndsCount url = " + szServerUrl);
        StringRequest jsonObjectReq = new StringRequest(Request.Method.GET, szServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("BloodyFriendsActivity", "getBloodyFrndsCount response = " + response);

                        if (response != null && response.length() != 0) {

                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);

                                // getInt throws JSONException when a key is missing; the catch
                                // below then leaves the button label unchanged.
                                int totCount = jsonObject.getInt("totCount");
                                int contactsCount = jsonObject.getInt("contactsCount");

                                String place = "";
                                // Android's JSONObject.getString turns a JSON null into the text
                                // "null", hence the comparison with that literal.
                                if (!jsonObject.getString("location").equals("null"))
                                    place = "In " + jsonObject.getString("location") + ", ";

                                if (contactsCount > 0) {
                                    if (contactsCount == 1)
                                        button_sync.setText(getString(R.string.text_click_see));

                                    else
                                        button_sync.setText(getString(R.string.text_click_see));

                                } else {
                                    if (totCount > 0 && CommonUtils.getSP(BloodyFriendsActivity.this).getString("bloodGroup", "").length() > 0)
                                        button_sync.setText(getString(R.string.text_build_your_own));

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("BloodyFriendsActivity", "Error responsecode - " + error.getMessage());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };

        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));


        return jsonObjectReq;
    }


    /**
     * Parses a JSON array into DonateBloodVO objects and appends them to donateBloodVOS, which the
     * sync progress dialog receives. Elements parsed before a JSONException stay in the list, so a
     * bad element keeps only the earlier ones.
     */
    private StringRequest getBloodDonateContacts() {

        String szServerUrl = "https://www.service.example/rest/bloodyFriend/getBloodDonateContacts";


        Log.d("BloodyFriendsActivity", "getBloodDonateContacts url = " + szServerUrl);
        StringRequest jsonObjectReq = new StringRequest(Request.Method.GET, szServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("BloodyFriendsActivity", "getBloodDonateContacts response = " + response);

                        if (response != null && response.length() != 0) {

                            JSONArray jsonArray;
                            try {
                                jsonArray = new JSONArray(response);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    DonateBloodVO donateBloodVO = new DonateBloodVO();
                                    donateBloodVO.setContactName(jsonObject.getString("contactName"));
                                    donateBloodVO.setDays(jsonObject.getInt("days"));
                                    donateBloodVO.setFormattedContact(jsonObject.getString("formattedContact"));
                                    donateBloodVO.setFormattedContactCount(jsonObject.getInt("formattedContactCount"));
                                    donateBloodVO.setOwnerPhoneNumber(jsonObject.getString("ownerPhoneNumber"));
                                    donateBloodVO.setStarred(jsonObject.getInt("starred"));
                                    donateBloodVO.setNoOfTimesContacted(jsonObject.getInt("noOfTimesContacted"));
                                    donateBloodVOS.add(donateBloodVO);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Log.e("donateBloodVOS", "" + donateBloodVOS.size());

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("BloodyFriendsActivity", "Error responsecode - " + error.getMessage());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        return jsonObjectReq;
    }


    /**
     * Fetches the number of open public blood requests for a group and shows it in the toolbar
     * badge iv_public_blood.
     */
    private StringRequest getOpenBloodRequestedCount(String blood_group) {

        String szServerUrl = null;
        try {
            // The group is URL-encoded so the plus sign survives: "A+" is sent as "A%2B" rather
            // than a "+" that servers read as a space. UTF-8 is always supported, so the catch is
            // not reached in practice.
            szServerUrl = "https://www.service.example/rest/publicBloodDonorRequest/getOpenBloodRequestedCount?bloodGroup=" + URLEncoder.encode("" + blood_group, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("BloodyFriendsActivity", "getOpenBloodRequestedCount url = " + szServerUrl);
        StringRequest jsonObjectReq = new StringRequest(Request.Method.GET, szServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("BloodyFriendsActivity", "getOpenBloodRequestedCount response = " + response);

                        if (response != null && response.length() != 0) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                // A missing or non-integer "requestedCount" throws JSONException
                                // and leaves the badge text as it was.
                                String requestedCount = "" + jsonObject.getInt("requestedCount");
                                iv_public_blood.setText(requestedCount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("BloodyFriendsActivity", "Error responsecode - " + error.getMessage());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        return jsonObjectReq;
    }


    /**
     * Redraws the whole screen for one group. It reloads the profile and shows either the
     * donor-preference panel or the onboarding steps. It then refreshes the public request badge,
     * may start progress polling and fills the count text. The recycler gets the matching
     * contacts, or the invite panel appears with a public-donor search.
     */
    private void setContactsData(final String blood_group_val) {

        try {
            infoVO = dh.getUserInfo(currentSelectedPatientId);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.d("getPhoneContactsInfo().size", dh.getAllPhoneContactsFromDB().size() + "");
        Log.d("BF_DONOR_STATUS", CommonUtils.getSP(this).getInt("BF_DONOR_STATUS", 0) + "");


        // Contacts are stored, so onboarding is over. The public-donor box is pre-checked when the
        // profile says "Yes" or BF_DONOR_STATUS is 2. The pending-registration panel depends only
        // on the profile flag.
        if (dh.getAllPhoneContactsFromDB().size() > 0) {
            if ((infoVO.getRegisteredAsPublicBloodDonor() != null && infoVO.getRegisteredAsPublicBloodDonor().equals("Yes")) || CommonUtils.getSP(this).getInt("BF_DONOR_STATUS", 0) == 2) {
                Log.e("vvr", "vvr");
                cb_register_as_public_donor.setChecked(true);
            }
            if (infoVO.getRegisteredAsPublicBloodDonor() != null && infoVO.getRegisteredAsPublicBloodDonor().equals("Yes")) {
                Log.e("vvr", "vvr");
                pending_reg_as_donor_ll.setVisibility(View.GONE);
            } else {
                Log.e("vdr", "vdr");
                pending_reg_as_donor_ll.setVisibility(View.VISIBLE);
            }
            empty_view.setVisibility(View.GONE);
            syncContacts.setVisibility(View.VISIBLE);
            setRecomondedData(blood_group_val);

        } else {
            syncContacts.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
            try {
                infoVO = dh.getUserInfo(currentSelectedPatientId);
                Log.e("blood_group", "-->" + infoVO.getBloodGroup());
                Log.e("blood_donation", "-->" + infoVO.getRegisteredAsPublicBloodDonor());
                Log.e("getRegisteredAsPublicBloodDonor", "-->" + infoVO.getRegisteredAsPublicBloodDonor());
                if (CommonUtils.getSP(this).getInt("BF_SYNC_STATUS", 0) == 1) {
                    bg_update_ll.setVisibility(View.VISIBLE);
                    wd_update_ll.setVisibility(View.GONE);
                    sync_ll.setVisibility(View.GONE);
                } else if (CommonUtils.getSP(this).getInt("BF_SYNC_STATUS", 0) == 2) {
                    setRecomondedData(blood_group_val);
                    bg_update_ll.setVisibility(View.GONE);
                    wd_update_ll.setVisibility(View.VISIBLE);
                    sync_ll.setVisibility(View.GONE);
                    bg_ll_icon.setImageResource(R.drawable.circle_with_check_symbol);
                    bg_ll_text_status.setText(getString(R.string.text_finished));
                    // OR-ing the strike-through flag into the existing paint flags keeps the other
                    // flags, such as anti-aliasing, already set on the text.
                    bg_ll_text.setPaintFlags(bg_ll_text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else if (CommonUtils.getSP(this).getInt("BF_SYNC_STATUS", 0) == 3) {
                    setRecomondedData(blood_group_val);
                    bg_update_ll.setVisibility(View.GONE);
                    wd_update_ll.setVisibility(View.GONE);
                    sync_ll.setVisibility(View.VISIBLE);
                    bg_ll_icon.setImageResource(R.drawable.circle_with_check_symbol);
                    bg_ll_text_status.setText(getString(R.string.text_finished));
                    bg_ll_text.setPaintFlags(bg_ll_text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    wd_ll_icon.setImageResource(R.drawable.circle_with_check_symbol);
                    wd_ll_text_status.setText(getString(R.string.text_finished));
                    wd_ll_text.setPaintFlags(wd_ll_text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    empty_view.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The badge follows the group being rendered, so changing the radio or toggle also updates
        // the open-request count.
        if (AppUtil.isOnline(mContext)) {
            mRequestQueue.add(getOpenBloodRequestedCount(blood_group_val));
        } else {
            AppUtil.showToast(mContext, getString(R.string.network_error));
        }


        // Polling runs only while both contact tables have rows, which setContactsData uses as the
        // sign that a sync is under way.
        if (dh.getPhoneContactsInfo().size() > 0 && dh.getPhoneContactsInfoDUPLICATE().size() != 0)
            updateTime();
        // Clears the "blood_request_details" preferences on every render.
        getSharedPreferences("blood_request_details", 0).edit().clear().apply();
        try {
            // The count line joins the number of stored contacts matching this group, the total
            // synced contacts and the group. Example: 3 matches out of 40 synced for "A+" uses 3,
            // 40 and "A+" in that order between the string resources.
            ArrayList phoneContactsInfos = dh.getPhoneContactsInfoShow(blood_group_val);
            int totalSyncedContactsCount = dh.getAllSyncedContactsCount();
            Log.d("BloodyFriendsActivity", "contacts_list - " + phoneContactsInfos.size());
            Log.d("BloodyFriendsActivity", "totalSyncedContactsCount - " + totalSyncedContactsCount);
            if (phoneContactsInfos.size() > 0) {
                if (phoneContactsInfos.size() == 1)
                    tv_contacts_count.setText(getString(R.string.text_you_have) + " " + phoneContactsInfos.size() + " " + getString(R.string.friends_with_blood_group1) + " " + totalSyncedContactsCount + " " + getString(R.string.with_blood_group) + " " + blood_group_val);
                else
                    tv_contacts_count.setText(getString(R.string.text_you_have) + " " + phoneContactsInfos.size() + " " + getString(R.string.friends_with_blood_group1) + " " + totalSyncedContactsCount + " " + getString(R.string.with_blood_group) + " " + blood_group_val);

                mRecyclerView.setVisibility(View.VISIBLE);
                tv_contacts_count.setVisibility(View.VISIBLE);
                ll_invite.setVisibility(View.GONE);
                fab_need_blood_now.setVisibility(View.VISIBLE);

            } else {
                tv_contacts_count.setVisibility(View.INVISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                tv_invite.setVisibility(View.GONE);
                if (blood_group_val.length() > 0)
                    tv_contacts_count.setText(getString(R.string.nocontactfound) + " " + blood_group_val + " " + getString(R.string.label_blood_group));
                else
                    tv_contacts_count.setText(getString(R.string.label_sync_hint));
                ll_invite.setVisibility(View.VISIBLE);
                fab_need_blood_now.setVisibility(View.GONE);

                if (AppUtil.isOnline(this)) {
                    if (blood_group_val.length() != 0)
                        mRequestQueue.add(searchBloodDonorsList(blood_group_val));
                    else
                        mRequestQueue.add(searchBloodDonorsList("A+"));
                }
            }


            // The adapter is replaced only when there are matches; with none, the previous adapter
            // stays attached but the recycler is hidden above.
            if (phoneContactsInfos.size() > 0) {
                BloodyFriendsMainAdapter mAdapter = new BloodyFriendsMainAdapter(this, phoneContactsInfos, false);
                mRecyclerView.setAdapter(mAdapter);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Removes the pending polling tick; otherwise the runnable would keep reposting itself every
     * second after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updater != null)
            timerHandler.removeCallbacks(updater);
    }


    /**
     * Polls sync progress once a second. Each tick compares the device contact count with the rows
     * still pending in the database. percentage = (total − pending) × 100 / total in integer math.
     * Example: 200 total and 50 pending give 150 × 100 / 200 = 75, shown as "75%". At 100 the bar
     * is hidden, polling stops and the list is rendered; at 0 or below the bar is left as is.
     */
    void updateTime() {
        // Each render that sees pending rows calls this method, so the earlier chain's queued tick
        // is removed first to keep only one chain running.
        if (updater != null)
            timerHandler.removeCallbacks(updater);
        timerHandler = new Handler();
        updater = new Runnable() {
            public void run() {
                int total_contacts = 0;
                try {
                    Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                    total_contacts = cursor.getCount();
                    cursor.close();
                    int sync_pend_contacts = dh.getPhoneContactsInfoAll();
                    int synced_contacts = total_contacts - sync_pend_contacts;
                    int percentage = (synced_contacts * 100) / total_contacts;
                    Log.e("total_contacts", "-->" + total_contacts);
                    Log.e("synced_contacts", "-->" + synced_contacts);
                    Log.e("sync_pend_contacts", "-->" + sync_pend_contacts);
                    Log.e("percentage", "-->" + percentage);
                    if (percentage == 100) {
                        sync_progress_ll.setVisibility(View.GONE);
                        if (updater != null)
                            timerHandler.removeCallbacks(updater);
                        // sync finished: show the synced friends, stop polling
                        setContactsData(blood_group);
                        return;
                    } else if (percentage > 0) {
                        sync_progress_ll.setVisibility(View.VISIBLE);
                        progress_bar.setProgress(percentage);
                        tv_sync_percentage.setText(percentage + "%");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The repost uses the field, so after a restart even a tick from an older runnable
                // schedules the newest one; exceptions inside the tick are caught and polling
                // continues.
                timerHandler.postDelayed(updater, 1000);
            }
        };
        timerHandler.post(updater);
    }


    /**
     * Optionally shows the sync progress dialog, reusing one that already exists, and starts the
     * contact-fetch service. The receiver is put under the key package_name + ".." +
     * "CONTACTS_RECEIVER", which the service must use to read it back.
     */
    protected void startIntentServiceFetchContacts(boolean show_progress_dialog) {
        if (show_progress_dialog) {
            if (progressDialog == null)
                progressDialog = AppUtil.showProgressDialogBF(this, donateBloodVOS);
        }
        Intent intent = new Intent(this, IntentServiceFetchContacts.class);
        intent.putExtra(getString(R.string.package_name) + ".." + "CONTACTS_RECEIVER", contactResultReceiver);
        this.startService(intent);
    }

    /**
     * The willing and public-donor strings start empty, and only the finish case fills them. Every
     * blood-group button case sends empty donor values, so a successful save sets BF_SYNC_STATUS
     * to 2.
     */
    @Override
    public void onClick(View v) {
        String willing_to_donate = "", register_as_public_donor = "";
        switch (v.getId()) {

            // Each group button first stores the group in the field and then saves it to the
            // server; the screen re-renders only after the save succeeds.
            case R.id.a_neg_tv:
                blood_group = "A-";
                updatePatientBloodGroup(blood_group, "", "");
                break;
            case R.id.a_pos_tv:
                blood_group = "A+";
                updatePatientBloodGroup(blood_group, "", "");
                break;
            case R.id.ab_neg_tv:
                blood_group = "AB-";
                updatePatientBloodGroup(blood_group, "", "");
                break;

            case R.id.ab_pos_tv:
                blood_group = "AB+";
                updatePatientBloodGroup(blood_group, "", "");
                break;
            case R.id.b_neg_tv:
                blood_group = "B-";
                updatePatientBloodGroup(blood_group, "", "");
                break;
            case R.id.b_pos_tv:
                blood_group = "B+";
                updatePatientBloodGroup(blood_group, "", "");
                break;
            case R.id.fab_find_donor:
                BaseLogAnalyticsEvents.createCustomEvent(this, "BF_FIND_DONOR_LAYOUT_CLICKED");
                startActivity(new Intent(this, PublicBloodDonorActivity.class).putExtra("blood_group", blood_group));
                break;
            case R.id.fab_need_blood_now:
                BaseLogAnalyticsEvents.createCustomEvent(this, "BLOODY_FRIENDS_SEND_BLOOD_REQUEST_CLICKED");
                // The request list opens only when the current group has stored contacts;
                // otherwise the count text is replaced by the "no contact found" message for that
                // group.
                if (dh.getPhoneContactsInfoShow(blood_group).size() > 0)
                    startActivity(new Intent(this, BloodyFriendsListActivity.class).putExtra("blood_group", blood_group));
                else
                    tv_contacts_count.setText(getString(R.string.nocontactfound) + " " + blood_group + " " + getString(R.string.label_blood_group));
                break;
            case R.id.ll_public_blood:
                BaseLogAnalyticsEvents.createCustomEvent(this, "BF_PUBLIC_BLOOD_REQUEST_COUNT_CLICKED");
                Intent pbr = new Intent(this, BloodyFriendsBloodRequestsActivity.class);
                pbr.putExtra("blood_group", blood_group);
                startActivity(pbr);
                break;
            case R.id.o_neg_tv:
                blood_group = "O-";
                updatePatientBloodGroup(blood_group, "", "");
                break;
            case R.id.o_pos_tv:
                blood_group = "O+";
                updatePatientBloodGroup(blood_group, "", "");
                break;
            // Raises the same sync counter as button_sync, then asks for confirmation. On "yes"
            // the status is reset to 0 and a new receiver is made before the fetch service starts.
            // The progress dialog is shown only when getPhoneContactsInfo is non-empty.
            case R.id.sync_contacts: {
                BaseLogAnalyticsEvents.createCustomEvent(this, "BLOODY_FRIENDS_ACTION_BAR_SYNC_CLICKED");
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                int syncCount = preferences.getInt("BLOODY_FRIEND_SYNCED_COUNT", 0);
                SharedPreferences.Editor editor = preferences.edit();
                syncCount = syncCount + 1;
                editor.putInt("BLOODY_FRIEND_SYNCED_COUNT", syncCount).apply();
                BaseLogAnalyticsEvents.setUserProperty("BloodyFriends_Synced", String.valueOf(syncCount));
                AlertDialog.Builder builder = new AlertDialog.Builder(BloodyFriendsActivity.this);
                builder.setMessage(R.string.dialog_sync_confirmation);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CommonUtils.getSP(BloodyFriendsActivity.this).edit().putInt("BF_SYNC_STATUS", 0).apply();
                        contactResultReceiver = new ContactsResultReceiver(new Handler());
                        if (dh.getPhoneContactsInfo().size() == 0) {
                            Log.e("sync","2nd time");
                            startIntentServiceFetchContacts(false);
                        }
                        else {
                            Log.e("sync","1st time");
                            startIntentServiceFetchContacts(true);
                        }
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            }
            // Each checkbox maps to "Yes" or an empty string. At least one must be "Yes"; the save
            // then uses the profile's own group via ownBloodGroup, not the group being browsed.
            case R.id.tv_finish:
                if (cb_willing_to_donate.isChecked())
                    willing_to_donate = "Yes";
                else
                    willing_to_donate = "";

                if (cb_register_as_public_donor.isChecked())
                    register_as_public_donor = "Yes";
                else
                    register_as_public_donor = "";

                if (willing_to_donate.equals("Yes") || register_as_public_donor.equals("Yes"))
                    updatePatientBloodGroup(ownBloodGroup(), willing_to_donate, register_as_public_donor);
                else
                    AppUtil.showToast(getApplicationContext(), "Select atleast one");
                break;
            case R.id.tv_invite:
                BaseLogAnalyticsEvents.createCustomEvent(this, "BLOODY_FRIENDS_INVITE_CLICKED");
                startActivity(new Intent(this, BloodyFriendsAdditionActivity.class));
                break;
            case R.id.tv_near_donors_count:
                BaseLogAnalyticsEvents.createCustomEvent(this, "BF_FIND_DONOR_EMPTY_TEXT_CLICKED");
                startActivity(new Intent(this, PublicBloodDonorActivity.class).putExtra("blood_group", blood_group));
                break;
            // Stores BF_DONOR_STATUS 1 and hides the registration panel; the server is not
            // contacted.
            case R.id.tv_reg_as_donor_no:
                CommonUtils.getSP(this).edit().putInt("BF_DONOR_STATUS", 1).apply();
                pending_reg_as_donor_ll.setVisibility(View.GONE);
                break;
            // Registration as a public donor goes ahead only after the disclosure dialog is
            // accepted; the save sends the public-donor flag with the last stored coordinates and
            // no donation flag.
            case R.id.tv_reg_as_donor_yes: {
                AlertDialog.Builder builder = new AlertDialog.Builder(BloodyFriendsActivity.this);
                builder.setMessage("By becoming a public donor, your phone number and blood group will be available to be seen in our list of public donors. People who have a need will use this public donor list to call you. By clicking on Agree button below, you are agreeing to let us share your phone number and blood group to anyone who has access to the public donor list.");
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivity.this, "LIST_AS_PUBLIC_DONOR_YES_CLICKED");
                        updatePatientBloodGroup(ownBloodGroup(), "", "Yes");
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivity.this, "LIST_AS_PUBLIC_DONOR_NO_CLICKED");
                        dialog.cancel();
                    }
                });
                builder.create().show();
                break;
            }
        }
    }

    /**
     * Prefers the profile's saved group and falls back to the current selection. Example: profile
     * group null and selection "O-" give "O-"; profile "B+" gives "B+" whatever is selected.
     */
    private String ownBloodGroup() {
        String own = infoVO.getBloodGroup();
        return own != null && own.length() > 0 ? own : blood_group;
    }

    /**
     * Builds the form parameters: patientId always, bloodDonation and bloodGroup only when
     * non-empty. Example: ("B+", "Yes", "") sends patientId, bloodDonation=Yes and bloodGroup=B+.
     * Offline, a network toast is shown and nothing is sent.
     */
    private void updatePatientBloodGroup(String blood_group_val, String willing_to_donate, String register_as_public_donor) {

        if (AppUtil.isOnline(getApplicationContext())) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(getApplicationContext())));
            if (willing_to_donate.length() > 0)
                params.put("bloodDonation", willing_to_donate);
            if (blood_group_val.length() > 0) {
                BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "BF_BLOOD_GROUP_CLICKED");
                params.put("bloodGroup", blood_group_val);
            }
            if (register_as_public_donor.equals("Yes")) {
                BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "BF_BLOOD_GROUP_DONOR_ADDED");
                params.put("registeredAsPublicBloodDonor", register_as_public_donor);
                // Coordinates are those saved by OnReceivedLocation as strings in the default
                // preferences; before any fix they are sent as empty strings.
                params.put("longitude", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("LAST_KNOWN_LOCATION_LON", ""));
                params.put("latitude", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("LAST_KNOWN_LOCATION_LAT", ""));
            }
            mRequestQueue.add(patientBloodGroupSave(params, blood_group_val, willing_to_donate, register_as_public_donor));
        } else {
            AppUtil.showToast(getApplicationContext(), getApplicationContext().getString(R.string.network_error));
        }

    }

    // Posts the blood group and donor choices to the demographics save endpoint
    private StringRequest patientBloodGroupSave(final Map<String, String> params, final String bloodGroup, final String willing_to_donate, final String register_as_public_donor) {

        // A dialog already open, for example from a sync, is reused instead of a second one being
        // created.
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(this);

        String szServerUrl = "https://www.service.example/rest/demographics/save";

        Log.d("BloodyFriendsActivity", "demographicsSave url = " + szServerUrl);
        StringRequest jsonObjectReq = new StringRequest(Request.Method.POST, szServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("BloodyFriendsActivity", "demographicsSave response = " + response);
                        // The dialog is only dismissed while the activity is not finishing; the
                        // field is then set to null so the next request can show a new one.
                        if (!isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                        if (response != null && response.length() != 0) {
                            DemographicsVO demographicsVO;
                            Gson gson = new Gson();
                            Type objDemographics = new TypeToken<DemographicsVO>() {
                            }.getType();
                            try {
                                // A body containing "No Demographics found" is ignored. Otherwise
                                // the saved demographics are parsed, and the rest runs only when
                                // the server returns a blood group.
                                if (!response.contains("No Demographics found")) {
                                    demographicsVO = gson.fromJson(response, objDemographics);
                                    if (demographicsVO.getBloodGroup() != null) {

                                        // Any donor flag means the preference step is done, so the
                                        // status becomes 3 and the sync step shows next. A group
                                        // alone gives 2 and the donation step.
                                        if (willing_to_donate.length() > 0 || register_as_public_donor.length() > 0) {

                                            AppUtil.showToast(getApplicationContext(), getString(R.string.toast_msg_emhr_updated));
                                            CommonUtils.getSP(BloodyFriendsActivity.this).edit().putInt("BF_SYNC_STATUS", 3).apply();

                                        } else {

                                            CommonUtils.getSP(BloodyFriendsActivity.this).edit().putInt("BF_SYNC_STATUS", 2).apply();
                                            AppUtil.showToast(getApplicationContext(), getString(R.string.text_blood_updated));
                                        }
                                        // The local row is written only after the server confirms,
                                        // so the getUserInfo call inside setContactsData sees the
                                        // new group and flags.
                                        dh.updateBloodGroupData(bloodGroup, willing_to_donate, register_as_public_donor, currentSelectedPatientId);
                                        Log.e("register_as_public_donor@@@", "@@@" + register_as_public_donor);

                                        setContactsData(bloodGroup);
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
                        Log.d("BloodyFriendsActivity", "demographicsSave =" + error.getMessage());
                        if (!isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                        int responsecode = -2;

                        try {
                            if (error.networkResponse != null)
                                responsecode = error.networkResponse.statusCode;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d("BloodyFriendsActivity", "Error responsecode - " + responsecode);
                    }
                }) {
            // Volley form-encodes the returned map as the POST body; the map is the one built in
            // updatePatientBloodGroup.
            @Override
            protected Map<String, String> getParams() {
                // Posting params to url
                android.util.Log.e("BloodyFriendsActivity", "REQUEST DATA" + String.valueOf(params.entrySet()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };


        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        return jsonObjectReq;
    }


    /**
     * The toolbar home item goes through onBackPressed so it follows the same "goback" rule.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the dashboard when launched with "from" = "goback", otherwise finishes; the default
     * back handling then runs as well.
     */
    @Override
    public void onBackPressed() {

        if (getIntent() != null && getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equalsIgnoreCase("goback")) {
            startActivity(new Intent(this, G1DashBoardActivity.class));
        } else
            finish();


        super.onBackPressed();
    }

    /**
     * Receives the fetch service's result on the Handler it was given; the ones created in this
     * activity are built on the main thread, so the view updates below run there.
     */
    class ContactsResultReceiver extends ResultReceiver {
        @SuppressLint("RestrictedApi")
        public ContactsResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Log.d("BloodyFriendsActivity", "ON RECEIVE CALLED - " + resultCode);


            // Only result code 567 is acted on; other codes are only logged.
            if (resultCode == 567) {

                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                if (AppUtil.isOnline(mContext)) {

                    // Rows returned by getPhoneContactsInfo start BloodyFriendsSyncService; with
                    // none, the "already synced" toast is shown. Either way the synced contacts
                    // are then downloaded, whose response re-renders the screen and may start
                    // progress polling.
                    if (dh.getPhoneContactsInfo().size() > 0) {

                        Log.e("getPhoneContactsInfo", "--> " + dh.getPhoneContactsInfo().size());
                        try {
                            startService(new Intent(BloodyFriendsActivity.this, BloodyFriendsSyncService.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppUtil.showToast(BloodyFriendsActivity.this, getResources().getString(R.string.ur_contcts_already_synced));
                    }

                    if (AppUtil.isOnline(mContext)) {
                        mRequestQueue.add(getBloodyFriendsContacts());
                    } else {
                        AppUtil.showToast(mContext, getString(R.string.network_error));
                    }
                } else {
                    AppUtil.showToast(mContext, getString(R.string.network_error));
                }


            }

        }
    }

    /**
     * Fetches remote config with a cache expiration of 0, so every call asks for fresh values. A
     * successful fetch is activated first; after a failure the callback reads the defaults or the
     * last activated values. The visibility flag drives the public request badge, and the offer
     * values are copied into the app preferences.
     */
    private void fetchRemoteInfoHelp() {
        Log.d("In", "fetchRemoteInfoHelp");

        long cacheExpiration = 0;

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");
                            mFirebaseRemoteConfig.activateFetched();
                        }

                        String offerLatLng = mFirebaseRemoteConfig.getString("offer_lat_long");
                        String offerDisplayImage = mFirebaseRemoteConfig.getString("offer_display_image");
                        String offerShareText = mFirebaseRemoteConfig.getString("offer_share_text");
                        String offerAvailable = mFirebaseRemoteConfig.getString("is_offer_available");
                        long radius = mFirebaseRemoteConfig.getLong("offer_radius");
                        String offerShareLink = mFirebaseRemoteConfig.getString("offer_share_link");
                        String blood_request_count_visibility = mFirebaseRemoteConfig.getString("blood_request_count_visibility");
                        Log.e("blood_request_count_visibility", blood_request_count_visibility);
                        // The badge shows only when the flag is exactly "1" and either contacts
                        // are stored or the sync status is 0; any other value hides it.
                        if (blood_request_count_visibility.equals("1")) {
                            if (dh.getAllPhoneContactsFromDB().size() > 0 || CommonUtils.getSP(BloodyFriendsActivity.this).getInt("BF_SYNC_STATUS", 0) == 0) {
                                ll_public_blood.setVisibility(View.VISIBLE);
                            } else
                                ll_public_blood.setVisibility(View.GONE);
                        } else
                            ll_public_blood.setVisibility(View.GONE);

                        // The offer values are only stored here; nothing else in this activity
                        // reads them.
                        CommonUtils.getSP(BloodyFriendsActivity.this).edit().putString("offer_lat_long", offerLatLng).apply();
                        CommonUtils.getSP(BloodyFriendsActivity.this).edit().putString("offer_display_image", offerDisplayImage).apply();
                        CommonUtils.getSP(BloodyFriendsActivity.this).edit().putString("offer_share_text", offerShareText).apply();
                        CommonUtils.getSP(BloodyFriendsActivity.this).edit().putString("is_offer_available", offerAvailable).apply();
                        CommonUtils.getSP(BloodyFriendsActivity.this).edit().putLong("offer_radius", radius).apply();
                        CommonUtils.getSP(BloodyFriendsActivity.this).edit().putString("offer_share_link", offerShareLink).apply();

                    }
                });

    }





    /**
     * Stores latitude, longitude and accuracy as strings in the default preferences; commit writes
     * synchronously, so a donor registration right after a fix sends the new coordinates.
     */
    @Override
    protected void OnReceivedLocation(Location location) {
        Log.d("BloodyFriendsActivity", "location_lat=" + location.getLatitude() + "& long=" + location.getLongitude());
        if (location != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString("LAST_KNOWN_LOCATION_LAT", String.valueOf(location.getLatitude()));
            editor.putString("LAST_KNOWN_LOCATION_LON", String.valueOf(location.getLongitude()));
            editor.putString("LAST_KNOWN_LOCATION_ACC", String.valueOf(location.getAccuracy()));
            editor.commit();
        }
    }


    /**
     * Turns a percentage into a head count with truncating integer conversion. Example: 250
     * contacts × 0.57 / 100 = 1.425, reported as 1. An empty recommended list gives the "sync
     * contacts" wording; otherwise the message introduces the recommended contacts.
     */
    private String getBGCount(int count, double percentage, String blood_group, ArrayList<BloodyFriendVO> recomonded_bloody_friends) {
        int imp_percentage = (int) ((count * percentage) / 100);

        String message = "";
        if (recomonded_bloody_friends.size() == 0)
            message = "Medora Predicts that there will be " + imp_percentage + " people in your own contact book who has " + blood_group + " blood group. " + "Click on 'Sync Contacts' to get more Bloody Friends";
        else
            message = "Medora Predicts that there will be " + imp_percentage + " people in your own contact book who has " + blood_group + " blood group. " + "Medora recommends to invite following contacts to become your Bloody Friends";
        Log.e("message->", message);
        return message;
    }

    /**
     * Searches public donors by group and by the "BF_Place" city preference, an empty string when
     * unset, with both URL-encoded. A non-zero total is formatted into an HTML string resource
     * with the count and group. A total of zero leaves the text unchanged.
     */
    private StringRequest searchBloodDonorsList(String blood_group) {

        String szServerUrl = null;
        try {
            szServerUrl = "https://www.service.example/rest/publicBloodDonorRequest/searchBloodDonorsList?"
                    + "bloodGroup=" + URLEncoder.encode("" + blood_group, "UTF-8")
                    + "&city=" + URLEncoder.encode(CommonUtils.getSP(this).getString("BF_Place", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("szServerUrl", szServerUrl);
        StringRequest jsonObjectReq = new StringRequest(Request.Method.GET, szServerUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("searchBloodDonorsList response- ", response);

                        if (response != null && response.length() != 0) {
                            Type pObj = new TypeToken<PublicDonorLocalVo>() {
                            }.getType();
                            Gson gson = new Gson();

                            final PublicDonorLocalVo publicDonor = gson.fromJson(response, pObj);
                            Log.e("getTotBloodDonorsCount - ", "" + publicDonor.getTotBloodDonorsCount());

                            if (publicDonor.getTotBloodDonorsCount() != 0) {
                                String coloredText = getString(R.string.text_no_bloody_fiends_found, publicDonor.getTotBloodDonorsCount(), blood_group);

                                // The flag-taking fromHtml exists from Android N; older versions
                                // use the single-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    tv_near_donors_count.setText(Html.fromHtml(coloredText, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    tv_near_donors_count.setText(Html.fromHtml(coloredText));
                                }
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("error1 - ", "" + error.getMessage());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(BloodyFriendsActivity.this, super.getHeaders());
            }
        };
        // 30-second timeout, two retries and multiplier 2.0: Volley adds timeout × 2 on each
        // retry, so the attempts wait 30, 90 and 270 seconds.
        jsonObjectReq.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2.0f));
        return jsonObjectReq;
    }
}
