/*
 * Runs a screen that lists phone contacts sharing a chosen blood group, pulls counts and synced
 * contacts from a REST service through a Volley queue, and lets the user sync contacts or send a
 * blood request. The selected group lives in the blood_group field: onCreate seeds it from
 * preferences, the radio group and sign toggle rebuild it, and setContactsData redraws the list,
 * counts and recommendations for it from the local DatabaseHandler. A sync starts
 * IntentServiceFetchContacts with a ContactsResultReceiver, whose result starts
 * BloodyFriendsSyncService and fetches the synced contacts again, while updateTime polls the
 * database once a second to show progress. Remote config text fills the empty-state description,
 * and the request popup either sends a request to the server or only stores the place.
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
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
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
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.VO.DonateBloodVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.PublicBloodDonorRequest;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.adapters.BloodyFriendsMainAdapter;
import com.torbedex.adapters.BloodyFriendsRecommendedAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.DatePickerFragment;
import com.torbedex.fragments.TimePickerFragment;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends LocationActivity and overrides its OnReceivedLocation to store positions; clicks on the
 * invite views, the toolbar badge and the toolbar sync button all come to this class's own
 * onClick.
 */
public class BloodyFriendsActivityOld extends LocationActivity implements View.OnClickListener {
    ImageView bf_empty_image;
    TextView bf_empty_header_text, bf_empty_desc_text, tv_contacts_count, tv_invite, tv_blood_group_no_data;
    /**
     * Selected group as letter plus sign, for example "AB-"; every listener, request builder and
     * dialog reads it, and the radio group and toggle listeners reassign it.
     */
    String blood_group;
    CheckBox toggle_pos_neg;
    TextView tv_sync_percentage, tv_trivia;
    TextView fab;
    RadioGroup rGroup;
    /**
     * checkedRadioButton holds the radio button whose text forms the letter part of blood_group;
     * the sign toggle listener reads it, so it has to point at a radio before the toggle fires.
     */
    RadioButton rb_a, rb_ab, rb_b, rb_o, checkedRadioButton;
    /**
     * timerHandler and updater hold the single progress poll built by updateTime; both stay null
     * until the first poll starts, which is why onDestroy and updateTime check updater before
     * removing callbacks.
     */
    Handler timerHandler;
    Runnable updater;
    RequestQueue mRequestQueue;
    private Context mContext;
    private RecyclerView.LayoutManager mLayoutManager, mLayoutManager1;
    /**
     * mRecyclerView shows the stored contacts that match the group, and recycler_view_recomonded
     * shows the rows from getRecomondedContacts.
     */
    private RecyclerView mRecyclerView, recycler_view_recomonded;
    DatabaseHandler dh;
    /**
     * A new receiver is created just before each contact fetch is started, because
     * startIntentServiceFetchContacts puts this field into the service intent.
     */
    ContactsResultReceiver contactResultReceiver;
    /**
     * infoVO and patientUserVO are reloaded from the database on every sync click, so a blood
     * group entered on the profile screen is seen without reopening this screen.
     */
    UserInfoVO infoVO;
    TextView iv_public_blood;
    FrameLayout ll_public_blood;
    TextView switchUserName;
    LinearLayout empty_view, empty_view_blood_group_no_data, sync_progress_ll, ll_recomonded_contacts;
    ProgressBar progress_bar;
    Button button_sync, button_invite;
    LinearLayout need_blood_now_ll;
    private Button syncContacts;
    /**
     * Only one progress dialog exists at a time: it is created only while this is null and set
     * back to null when dismissed, and the contact fetch and the send request share it.
     */
    Dialog progressDialog = null;
    /**
     * Sign part of blood_group: "+" while the toggle is checked and "-" otherwise.
     */
    String toggle_value = "+";
    PatientUserVO patientUserVO = null;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Filled by getBloodDonateContacts and handed to the progress dialog when a sync starts; the
     * code here only appends to it and never removes items.
     */
    ArrayList<DonateBloodVO> donateBloodVOS = new ArrayList<>();

    /**
     * Builds the screen: binds views, starts the remote config fetch, queues three network
     * requests when online, loads the current profile, and wires the listeners before preselecting
     * the stored group, so the preselection runs the same listeners as a user tap would.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodfriends_old);
        mContext = this;
        // The toolbar back view is wired here; the home menu item and the back key reach
        // onBackPressed instead.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View IV_Back = toolbar.findViewById(R.id.back);
        IV_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a "from" extra of "goback", the dashboard is opened first. The screen
                // then finishes in every case.
                if (getIntent() != null && getIntent().getStringExtra("from") != null) {
                    if (getIntent().getStringExtra("from").equalsIgnoreCase("goback")) {
                        Intent intent = new Intent(BloodyFriendsActivityOld.this, G1DashBoardActivity.class);
                        startActivity(intent);
                    }
                }
                finish();
            }
        });
        // Views on the toolbar are looked up through the toolbar itself; the rest come from the
        // content view.
        recycler_view_recomonded = (RecyclerView) findViewById(R.id.recycler_view_recomonded);
        ll_recomonded_contacts = (LinearLayout) findViewById(R.id.ll_recomonded_contacts);
        tv_trivia = (TextView) findViewById(R.id.tv_trivia);

        iv_public_blood = (TextView) toolbar.findViewById(R.id.iv_public_blood);
        ll_public_blood = (FrameLayout) toolbar.findViewById(R.id.ll_public_blood);
        syncContacts = (Button) toolbar.findViewById(R.id.sync_contacts);
        switchUserName = (TextView) toolbar.findViewById(R.id.switch_user_name);
        tv_sync_percentage = (TextView) findViewById(R.id.tv_sync_percentage);
        sync_progress_ll = (LinearLayout) findViewById(R.id.sync_progress_ll);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        need_blood_now_ll = (LinearLayout) findViewById(R.id.need_blood_now_ll);
        bf_empty_image = (ImageView) findViewById(R.id.bf_empty_image);
        bf_empty_header_text = (TextView) findViewById(R.id.bf_empty_header_text);
        bf_empty_desc_text = (TextView) findViewById(R.id.bf_empty_desc_text);
        empty_view = (LinearLayout) findViewById(R.id.empty_view);
        empty_view_blood_group_no_data = (LinearLayout) findViewById(R.id.empty_view_blood_group_no_data);
        rGroup = (RadioGroup) findViewById(R.id.rg_bg);
        rb_a = (RadioButton) findViewById(R.id.rb_a);
        rb_ab = (RadioButton) findViewById(R.id.rb_ab);
        rb_b = (RadioButton) findViewById(R.id.rb_b);
        rb_o = (RadioButton) findViewById(R.id.rb_o);
        // Reads the radio that the layout starts with checked; the toggle listener uses it until
        // rGroup.check or a tap replaces it.
        checkedRadioButton = (RadioButton) rGroup.findViewById(rGroup.getCheckedRadioButtonId());
        toggle_pos_neg = (CheckBox) findViewById(R.id.toggle_pos_neg);
        button_sync = (Button) findViewById(R.id.button_sync);
        syncContacts.setOnClickListener(this);
        fab = (TextView) findViewById(R.id.fab);
        tv_contacts_count = (TextView) findViewById(R.id.tv_contacts_count);
        tv_invite = (TextView) findViewById(R.id.tv_invite);
        tv_blood_group_no_data = (TextView) findViewById(R.id.tv_blood_group_no_data);
        button_invite = (Button) findViewById(R.id.button_invite);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The shared remote config instance is set up here, before fetchRemoteInfoHelp reads from
        // it.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();


        // Settings are built with no options, and the XML defaults are set before the fetch, so
        // fetchRemoteInfoHelp can read a value even when the fetch fails.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);


        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);


        fetchRemoteInfoHelp();


        // The database handler and request queue are needed by every request and redraw below, so
        // they are set before the first setContactsData.
        dh = DatabaseHandler.dbInit(this);
        mRequestQueue = AppVolley.getRequestQueue();
        // An empty stored group becomes "A+" only on the online path; offline, blood_group stays
        // empty, and setContactsData then shows the sync hint when no contacts match.
        blood_group = CommonUtils.getSP(this).getString("bloodGroup", "");
        Log.e("bloodgroup ---> ", blood_group);
        if (AppUtil.isOnline(getApplicationContext())) {
            mRequestQueue.add(getBloodyFrndsCount());
            if (blood_group.length() != 0) {
                // setContactsData below queues this same count request again for blood_group, and
                // each preselection redraw queues it once more.
                mRequestQueue.add(getOpenBloodRequestedCount(blood_group));
            } else {
                blood_group = "A+";
                mRequestQueue.add(getOpenBloodRequestedCount("A+"));
            }
            // Queued at start; if it has not finished when a sync begins, the progress dialog gets
            // whatever items have arrived by then.
            mRequestQueue.add(getBloodDonateContacts());
        } else {
            AppUtil.showToast(BloodyFriendsActivityOld.this, getString(R.string.network_error));
        }
        // Runs even offline, because the list and counts come from the local database.
        setContactsData(blood_group);
        getSharedPreferences("blood_request_details", 0); // 0 - for private mode
        infoVO = new UserInfoVO();
        long currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(BloodyFriendsActivityOld.this);
        Log.d("ID::::", "~~~~~" + currentSelectedPatientId);
        // Profile lookups can throw; the exception is printed and infoVO keeps the empty object
        // created just above.
        try {
            patientUserVO = dh.getProfile(currentSelectedPatientId);
            infoVO = dh.getUserInfo(patientUserVO.getPatientId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getPhoneContactsInfo().size", "" + dh.getAllPhoneContactsFromDB().size());
        // Any stored contact row shows the request badge and hides the empty state; with no rows,
        // the toolbar sync button is hidden as well and the empty view is shown.
        if (dh.getAllPhoneContactsFromDB().size() > 0) {
            empty_view.setVisibility(View.GONE);
            ll_public_blood.setVisibility(View.VISIBLE);
        } else {
            ll_public_blood.setVisibility(View.GONE);
            syncContacts.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
        }

        if (AppUtil.getCurrentSelectedPatientName(BloodyFriendsActivityOld.this, AppUtil.getCurrentSelectedPatientId(BloodyFriendsActivityOld.this)) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(BloodyFriendsActivityOld.this, AppUtil.getCurrentSelectedPatientId(BloodyFriendsActivityOld.this)));
        } else {
            switchUserName.setText("");
        }
        // Both lists use a vertical linear layout with a divider; setHasFixedSize tells
        // RecyclerView that item changes do not change its own size.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
        recycler_view_recomonded.setHasFixedSize(true);
        mLayoutManager1 = new LinearLayoutManager(this);
        recycler_view_recomonded.setLayoutManager(mLayoutManager1);
        recycler_view_recomonded.addItemDecoration(new DividerItemDecoration(mContext, 1));
        tv_invite.setOnClickListener(this);
        button_invite.setOnClickListener(this);
        ll_public_blood.setOnClickListener(this);
        // The toggle and radio listeners both rebuild blood_group from the checked radio's text
        // and toggle_value and then redraw; for example, radio "O" with the toggle unchecked gives
        // "O-".
        toggle_pos_neg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toggle_value = "+";
                    Log.e("value@@@", "+");
                } else {
                    toggle_value = "-";
                    Log.e("value@@@", "-");
                }
                // Uses the radio text exactly as shown, so the layout labels have to be A, B, AB
                // and O for the group strings compared elsewhere ("A+", "AB-" and so on) to match.
                blood_group = checkedRadioButton.getText() + toggle_value;
                Log.e("blood group @@@", blood_group);
                setContactsData(blood_group);
            }
        });
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                blood_group = checkedRadioButton.getText() + toggle_value;
                Log.e("blood group @@@", blood_group);
                setContactsData(blood_group);
            }
        });
        // The analytics property records how many stored contacts match the group as it stands
        // now, before the preselection below.
        BaseLogAnalyticsEvents.setUserProperty("BloodyFriends_Found", String.valueOf(dh.getPhoneContactsInfoShow(blood_group).size()));
        // Maps the stored group back onto the controls. rGroup.check fires the radio listener, and
        // setChecked fires the toggle listener only when its state changes, so setContactsData can
        // run up to three times here. A non-empty value outside the eight groups changes no
        // control but still redraws.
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

        // The send-request button opens a chooser. All contacts goes through a confirm dialog to
        // the sending popup; the group button opens the list screen for blood_group, or shows a
        // no-contact message when none match.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BLOODY_FRIENDS_SEND_BLOOD_REQUEST_CLICKED");
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BloodyFriendsActivityOld.this);
                alertBuilder.setCancelable(false);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.dialog_send_request, null);
                alertBuilder.setView(dialogView);
                final ImageView closeButton = (ImageView) dialogView.findViewById(R.id.iv_cancel);
                final Button allButton = (Button) dialogView.findViewById(R.id.btn_all);
                final Button friendsButton = (Button) dialogView.findViewById(R.id.btn_selcted);

                // The label joins the group with "ve", so "B+" gives "B+ve Bloody Friends".
                friendsButton.setText(blood_group + "ve Bloody Friends");
                allButton.setText(getString(R.string.text_all_contacts));


                final AlertDialog mAlertDialog = alertBuilder.create();

                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        mAlertDialog.dismiss();


                    }


                });
                allButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BF_SEND_BLOOD_REQUEST_ALL_CLICKED");
                        final AlertDialog.Builder builder = new AlertDialog.Builder(BloodyFriendsActivityOld.this);
                        builder.setMessage(R.string.dialog_sync_request_confirmation);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BF_SEND_BLOOD_REQUEST_ALL_ACCEPTED");
                                // true makes the popup send the request to the server once the
                                // form is accepted.
                                sendBloodRequestPopup(true);
                                mAlertDialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BF_SEND_BLOOD_REQUEST_ALL_REJECTED");
                                dialog.cancel();
                                mAlertDialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                });
                friendsButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BF_SEND_BLOOD_REQUEST_BLOODY_FRIEND_CLICKED");
                        mAlertDialog.dismiss();
                        // Matches are counted in the database at click time, not taken from the
                        // visible list.
                        if (dh.getPhoneContactsInfoShow(blood_group).size() > 0) {
                            startActivity(new Intent(BloodyFriendsActivityOld.this, BloodyFriendsListActivity.class).putExtra("blood_group", blood_group));
                        } else {
                            // With no matches only the count text is changed, and setContactsData
                            // may already have hidden that view.
                            tv_contacts_count.setText(getString(R.string.nocontactfound) + " " + blood_group + " " + getString(R.string.label_blood_group));
                        }

                    }
                });
                mAlertDialog.show();


            }
        });
        // Each press adds one to BLOODY_FRIEND_SYNCED_COUNT (4 becomes 5) before any check, so the
        // property counts attempts, including those that end in the profile prompt.
        button_sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                int current_firends_synced_count = pref.getInt("BLOODY_FRIEND_SYNCED_COUNT", 0);
                SharedPreferences.Editor editor = pref.edit();
                current_firends_synced_count = current_firends_synced_count + 1;
                editor.putInt("BLOODY_FRIEND_SYNCED_COUNT", current_firends_synced_count).apply();

                BaseLogAnalyticsEvents.setUserProperty("BloodyFriends_Synced", String.valueOf(current_firends_synced_count));
                Log.d("DATA:::::infoVO.getBloodGroup()", infoVO.getBloodGroup() + "");

                // The profile is read fresh so a blood group added on the profile screen is picked
                // up; a sync needs that group, and without it the user is offered
                // EditProfileActivity instead.
                infoVO = new UserInfoVO();
                long currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(BloodyFriendsActivityOld.this);
                try {
                    patientUserVO = dh.getProfile(currentSelectedPatientId);
                    infoVO = dh.getUserInfo(patientUserVO.getPatientId());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (infoVO.getBloodGroup() != null && !infoVO.getBloodGroup().isEmpty()) {
                    BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BLOODY_FRIENDS_FIRST_TIME_SYNC_CLICKED");
                    // When getPhoneContactsInfo has rows, only the sync_in_progress_msg toast is
                    // shown and no fetch starts; with none, the user confirms and the fetch starts
                    // with a progress dialog.
                    if (dh.getPhoneContactsInfo().size() > 0) {
                        AppUtil.showToast(BloodyFriendsActivityOld.this, getString(R.string.sync_in_progress_msg));
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(BloodyFriendsActivityOld.this);
                        builder.setMessage(R.string.dialog_sync_confirmation);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BLOODY_FRIENDS_FIRST_TIME_SYNC_STARTED");
                                contactResultReceiver = new ContactsResultReceiver(new Handler());
                                startIntentServiceFetchContacts(true);
                            }
                        });
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BLOODY_FRIENDS_FIRST_TIME_SYNC_NO_CLICKED");
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(BloodyFriendsActivityOld.this);

                    // Only a Yes button is offered, so the dialog is closed without action by the
                    // back key or a tap outside it.
                    builder.setMessage("Please provide your blood group to sync your contacts");
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mIntent = new Intent(BloodyFriendsActivityOld.this, EditProfileActivity.class);
                            mIntent.putExtra("from", "BloodyFriendsActivity");
                            startActivity(mIntent);
                            dialog.cancel();
                            // The flag is saved after the profile screen has been started and
                            // records that it was opened from here.
                            CommonUtils.getSP(BloodyFriendsActivityOld.this).edit().putBoolean("From_Bloody_Friends", true).apply();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();


                }
            }
        });

        // Follows the same counting, profile reload and checks as the sync button, but on confirm
        // it starts the fetch without a progress dialog and opens the request popup in its
        // non-sending mode, which only stores the place.
        need_blood_now_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                int current_firends_synced_count = pref.getInt("BLOODY_FRIEND_SYNCED_COUNT", 0);
                SharedPreferences.Editor editor = pref.edit();
                current_firends_synced_count = current_firends_synced_count + 1;
                editor.putInt("BLOODY_FRIEND_SYNCED_COUNT", current_firends_synced_count).apply();

                BaseLogAnalyticsEvents.setUserProperty("BloodyFriends_Synced", String.valueOf(current_firends_synced_count));
                Log.d("DATA:::::infoVO.getBloodGroup()", infoVO.getBloodGroup());
                infoVO = new UserInfoVO();
                long currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(BloodyFriendsActivityOld.this);
                try {
                    patientUserVO = dh.getProfile(currentSelectedPatientId);
                    infoVO = dh.getUserInfo(patientUserVO.getPatientId());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (infoVO.getBloodGroup() != null && !infoVO.getBloodGroup().isEmpty()) {
                    BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BLOODY_FRIENDS_FIRST_TIME_SYNC_CLICKED");
                    BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BLOODY_FRIENDS_NEED_BLOOD_NOW_CLICKED");
                    if (dh.getPhoneContactsInfo().size() > 0) {
                        AppUtil.showToast(BloodyFriendsActivityOld.this, getString(R.string.sync_in_progress_msg));
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(BloodyFriendsActivityOld.this);
                        builder.setMessage(R.string.dialog_sync_request_confirmation);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BLOODY_FRIENDS_FIRST_TIME_SYNC_STARTED");
                                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BF_SEND_BLOOD_REQUEST_ALL_ACCEPTED");
                                // The receiver must exist before the fetch starts, since
                                // startIntentServiceFetchContacts puts it into the intent.
                                contactResultReceiver = new ContactsResultReceiver(new Handler());
                                startIntentServiceFetchContacts(false);
                                // The fetch runs in the service while the form is on screen, so
                                // both happen together.
                                sendBloodRequestPopup(false);
                            }
                        });
                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BLOODY_FRIENDS_FIRST_TIME_SYNC_NO_CLICKED");
                                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BF_SEND_BLOOD_REQUEST_ALL_REJECTED");
                                dialog.cancel();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(BloodyFriendsActivityOld.this);

                    builder.setMessage("Please provide your blood group to sync your contacts");
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mIntent = new Intent(BloodyFriendsActivityOld.this, EditProfileActivity.class);
                            mIntent.putExtra("from", "BloodyFriendsActivity");
                            startActivity(mIntent);
                            dialog.cancel();
                            CommonUtils.getSP(BloodyFriendsActivityOld.this).edit().putBoolean("From_Bloody_Friends", true).apply();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();


                }
            }
        });
    }

    /**
     * Shows a predicted number of same-group people in the device address book, along with the
     * recommended contacts. Device contacts are counted through the contacts provider, then the
     * group's share is picked from a fixed table and turned into a sentence by getBGCount. The
     * comparison ignores case, and a group outside the eight leaves tv_trivia as it was. The
     * adapter is replaced on every call.
     */
    private void setRecomondedData(String blook_group) {
        int totalContacts = 0;
        // If the query throws, totalContacts stays 0, so the prediction reads 0.
        try {
            Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);
            if (cursor != null) {
                totalContacts = cursor.getCount();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("count--->", totalContacts + "");
        Log.e("blood_group--->", blook_group + "");
        ArrayList<BloodyFriendVO> recomonded = dh.getRecomondedContacts();
        Log.e("venky- ", "-->" + dh.getRecomondedContacts().size());
        // Each constant is a percentage of the total; 500 contacts and "B+" give 500 * 38.14 / 100
        // = 190.7, shown as 190.
        if (blook_group.toUpperCase().equals("A+")) {
            tv_trivia.setText(getBGCount(totalContacts, 20.8, blook_group, recomonded));
        } else if (blook_group.toUpperCase().equals("A-")) {
            tv_trivia.setText(getBGCount(totalContacts, 0.57, blook_group, recomonded));
        } else if (blook_group.toUpperCase().equals("B+")) {
            tv_trivia.setText(getBGCount(totalContacts, 38.14, blook_group, recomonded));
        } else if (blook_group.toUpperCase().equals("B-")) {
            tv_trivia.setText(getBGCount(totalContacts, 1.79, blook_group, recomonded));
        } else if (blook_group.toUpperCase().equals("AB+")) {
            tv_trivia.setText(getBGCount(totalContacts, 8.93, blook_group, recomonded));
        } else if (blook_group.toUpperCase().equals("AB-")) {
            tv_trivia.setText(getBGCount(totalContacts, 0.49, blook_group, recomonded));
        } else if (blook_group.toUpperCase().equals("O+")) {
            tv_trivia.setText(getBGCount(totalContacts, 27.85, blook_group, recomonded));
        } else if (blook_group.toUpperCase().equals("O-")) {
            tv_trivia.setText(getBGCount(totalContacts, 1.43, blook_group, recomonded));
        }
        BloodyFriendsRecommendedAdapter recomondedAdapter = new BloodyFriendsRecommendedAdapter(BloodyFriendsActivityOld.this, recomonded);
        recycler_view_recomonded.setAdapter(recomondedAdapter);
    }

    /**
     * Fetches the synced contacts again each time the screen comes back to the foreground, when
     * online.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (AppUtil.isOnline(BloodyFriendsActivityOld.this)) {
            mRequestQueue.add(getBloodyFriendsContacts());
        } else {
            AppUtil.showToast(BloodyFriendsActivityOld.this, getString(R.string.network_error));
        }

    }

    /**
     * Requests the contacts already synced to the server and merges them into the local table:
     * existing rows are updated, an empty table is filled by insert, and the screen is redrawn for
     * blood_group. A blank body shows the empty state, a parsed but empty list shows a server
     * error toast, and network errors are only logged.
     */
    private StringRequest getBloodyFriendsContacts() {
        String getSyncedContactsUrl = "https://api.service.example/bloodyFriend/getSyncedContacts";
        Log.d("BloodyFriendsActivity", " url = " + getSyncedContactsUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getSyncedContactsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d("BloodyFriendsActivity", "getSyncedContacts response = " + response);
                        if (response != null && response.length() != 0) {
                            empty_view.setVisibility(View.GONE);
                            ll_public_blood.setVisibility(View.VISIBLE);
                            syncContacts.setVisibility(View.VISIBLE);
                            // The TypeToken carries the element type to Gson; Gson builds an
                            // ArrayList for a Collection type, which is what allows the assignment
                            // below.
                            Type listType = new TypeToken<Collection<BloodyFriendVO>>() {
                            }.getType();
                            ArrayList<BloodyFriendVO> list = AppUtil.getGson().fromJson(response, listType);
                            if (list.size() != 0) {
                                try {
                                    // Update or insert is chosen by whether any row exists, so the
                                    // first successful response inserts and later ones update.
                                    if (dh.getPhoneContactsInfoCount() > 0) {
                                        Log.d("BloodyFriendsActivity", " update = " + dh.getPhoneContactsInfoCount());
                                        dh.updatePhoneContactsDetails(list);
                                    } else {
                                        Log.d("BloodyFriendsActivity", " insert = " + dh.getPhoneContactsInfoCount());
                                        dh.insertPhoneContactsInfoDUPLICATE(list);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.d("getPhoneContactsInfo().size", "" + dh.getAllPhoneContactsFromDB().size());
                                // After the merge, the empty state is decided again from all
                                // stored rows.
                                if (dh.getAllPhoneContactsFromDB().size() > 0) {
                                    empty_view.setVisibility(View.GONE);
                                    ll_public_blood.setVisibility(View.VISIBLE);
                                } else {
                                    ll_public_blood.setVisibility(View.GONE);
                                    syncContacts.setVisibility(View.GONE);
                                    empty_view.setVisibility(View.VISIBLE);
                                }
                                // Redraws with the field's current value, so a group picked while
                                // the request was in flight is kept.
                                setContactsData(blood_group);
                            } else {
                                AppUtil.showToast(BloodyFriendsActivityOld.this, getString(R.string.server_error));
                            }
                        } else {
                            empty_view.setVisibility(View.VISIBLE);
                            ll_public_blood.setVisibility(View.GONE);
                            syncContacts.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("BloodyFriendsActivity", "ERROR MESSAGE=" + error.getMessage());
                // Stays -2 when Volley has no HTTP response to read; otherwise it holds the status
                // code, which is only logged.
                int errorcode = -2;
                try {
                    if (error.networkResponse != null) {
                        errorcode = error.networkResponse.statusCode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("BloodyFriendsActivity", "Error responsecode - " + errorcode);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };
        // 30 second timeout with Volley's default retry count and backoff; all five requests built
        // here use this same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Fetches how many contacts and users share the group and writes the empty-state description
     * and sync button label. contactsCount takes priority over totCount, and the totCount branch
     * needs a stored group. fetchRemoteInfoHelp writes the same text view, so whichever reply
     * arrives last decides its text.
     */
    private StringRequest getBloodyFrndsCount() {
        String getBloodyFrndsCount = "https://api.service.example/rest/bloodyFriend/getBloodyFrndsCount";
        Log.d("BloodyFriendsActivity", "getBloodyFrndsCount url = " + getBloodyFrndsCount);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getBloodyFrndsCount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d("BloodyFriendsActivity", "getBloodyFrndsCount response = " + response);
                        if (response != null && response.length() != 0) {
                            try {
                                JSONObject bloodyFrndsCountObj = new JSONObject(response);
                                int totalBloodyFrndsCount = bloodyFrndsCountObj.getInt("totCount");
                                // getInt and getString throw on a missing key; the catch then
                                // leaves both texts as they were.
                                int contactsCount = bloodyFrndsCountObj.getInt("contactsCount");
                                String location = "";
                                // org.json returns the text "null" for a JSON null, so a missing
                                // location is detected by that string. With location L and 3
                                // contacts the text starts "In L, 3", followed by the plural
                                // string.
                                if (!bloodyFrndsCountObj.getString("location").equals("null")) {
                                    location = "In " + bloodyFrndsCountObj.getString("location") + ", ";
                                }
                                if (contactsCount > 0) {
                                    // Only the string resource differs between one contact and
                                    // several; the button label is the same.
                                    if (contactsCount == 1) {
                                        bf_empty_desc_text.setText(location + contactsCount + getString(R.string.bf_empty_desc_text_update2new));
                                        button_sync.setText(getString(R.string.text_click_see));
                                    } else {
                                        bf_empty_desc_text.setText(location + contactsCount + getString(R.string.bf_empty_desc_text_update1new));
                                        button_sync.setText(getString(R.string.text_click_see));
                                    }
                                } else if (totalBloodyFrndsCount > 0) {
                                    // Reads the stored group rather than the field, so a radio
                                    // selection does not change this text; with no stored group
                                    // nothing is written.
                                    String blood_group = CommonUtils.getSP(BloodyFriendsActivityOld.this).getString("bloodGroup", "");
                                    if (blood_group.length() > 0) {
                                        bf_empty_desc_text.setText(getString(R.string.bf_empty) + " " + totalBloodyFrndsCount + " " + getString(R.string.bf_empty_blood_group) + blood_group + getString(R.string.bf_empty_donors));
                                        button_sync.setText(getString(R.string.text_build_your_own));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("BloodyFriendsActivity", "Error responsecode - " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Loads the contacts for the blood donate list into donateBloodVOS, which later fills the
     * progress dialog shown during a sync. Each element needs all seven keys; a missing key or
     * wrong type stops parsing, and the items read before it are kept. Items are appended to the
     * list, not replaced.
     */
    private StringRequest getBloodDonateContacts() {
        String getBloodDonateContactsUrl = "https://api.service.example/rest/bloodyFriend/getBloodDonateContacts";
        Log.d("BloodyFriendsActivity", "getBloodDonateContacts url = " + getBloodDonateContactsUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getBloodDonateContactsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d("BloodyFriendsActivity", "getBloodDonateContacts response = " + response);
                        if (response != null && response.length() != 0) {
                            try {
                                JSONArray bloodDonateContactArray = new JSONArray(response);
                                for (int i = 0; i < bloodDonateContactArray.length(); i++) {
                                    JSONObject bloodDonateObj = bloodDonateContactArray.getJSONObject(i);
                                    DonateBloodVO contacts = new DonateBloodVO();
                                    contacts.setContactName(bloodDonateObj.getString("contactName"));
                                    contacts.setDays(bloodDonateObj.getInt("days"));
                                    contacts.setFormattedContact(bloodDonateObj.getString("formattedContact"));
                                    contacts.setFormattedContactCount(bloodDonateObj.getInt("formattedContactCount"));
                                    contacts.setOwnerPhoneNumber(bloodDonateObj.getString("ownerPhoneNumber"));
                                    contacts.setStarred(bloodDonateObj.getInt("starred"));
                                    contacts.setNoOfTimesContacted(bloodDonateObj.getInt("noOfTimesContacted"));
                                    donateBloodVOS.add(contacts);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.e("donateBloodVOS", "" + donateBloodVOS.size());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("BloodyFriendsActivity", "Error responsecode - " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Asks for the number of open public blood requests for the given group and shows it on the
     * toolbar badge. The group is URL-encoded, so "A+" is sent as "A%2B"; a bare plus would be
     * read as a space.
     */
    private StringRequest getOpenBloodRequestedCount(String blood_group) {
        String url = "https://api.service.example/rest/publicBloodDonorRequest/getOpenBloodRequestedCount" + "?bloodGroup=";
        try {
            url = url + URLEncoder.encode("" + blood_group, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }
        Log.d("BloodyFriendsActivity", "getOpenBloodRequestedCount url = " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d("BloodyFriendsActivity", "getOpenBloodRequestedCount response = " + response);
                        if (response != null && response.length() != 0) {
                            try {
                                JSONObject job = new JSONObject(response);
                                // A body without requestedCount, or with a non-integer value, is
                                // caught and leaves the badge as it was.
                                int iv_cnt = job.getInt("requestedCount");
                                iv_public_blood.setText("" + iv_cnt);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("BloodyFriendsActivity", "Error responsecode - " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Sends one public blood request as GET query parameters and closes the popup on success. The
     * shared progress dialog is shown first and is dismissed on any reply while the activity is
     * alive. Success is recognised only when the body contains "BloodRequest"; any other body
     * leaves the popup open, so the user can submit again.
     */
    private StringRequest sendBloodRequest(PublicBloodDonorRequest pbdr, final Dialog dialogpopup, String date, final Button tv_accept_button) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }
        String url = null;
        try {
            // Every value is prefixed with "" so a null becomes the text "null" before encoding;
            // consent is always sent as false, and date carries the date and time text joined by a
            // space.
            url = "https://api.service.example/rest/publicBloodDonorRequest/sendBloodRequest" + "?" + "bloodGroup=" + URLEncoder.encode("" + pbdr.getBloodGroup(), "UTF-8") + "&phoneNumber=" + URLEncoder.encode("" + pbdr.getPhoneNumber(), "UTF-8") + "&consent=false&place=" + URLEncoder.encode("" + pbdr.getPlace(), "UTF-8") + "&name=" + URLEncoder.encode("" + pbdr.getName(), "UTF-8") + "&bloodUnits=" + URLEncoder.encode("" + pbdr.getBloodUnits(), "UTF-8") + "&requestedProfileId=" + URLEncoder.encode("" + pbdr.getRequestedProfileId(), "UTF-8") + "&requestedDate=" + URLEncoder.encode("" + date, "UTF-8") + "&remarks=" + URLEncoder.encode("" + pbdr.getRemarks(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("BloodyFriendsActivity", "sendBloodRequest url = " + url);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d("BloodyFriendsActivity", "sendBloodRequest response = " + response);
                        // Dialogs are dismissed only while the activity is not finishing, so no
                        // window is dismissed while its activity is being torn down.
                        if (!isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                        if (response != null && response.length() != 0 && response.contains("BloodRequest")) {
                            AppUtil.showToast(BloodyFriendsActivityOld.this, "Blood Request Sent");
                            if (dialogpopup != null && dialogpopup.isShowing()) {
                                dialogpopup.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("BloodyFriendsActivity", "sendBloodRequest Error responsecode - " + error.getMessage());
                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Redraws everything tied to a group. It requests the group's open request count, starts the
     * progress poll, and empties the blood_request_details preferences. It then fills the count
     * text, list, send button and recommendation section from the local contacts that match. A
     * database exception is printed and leaves the views as they were at that point.
     */
    private void setContactsData(String blood_group) {
        if (AppUtil.isOnline(mContext)) {
            mRequestQueue.add(getOpenBloodRequestedCount(blood_group));
        } else {
            AppUtil.showToast(BloodyFriendsActivityOld.this, getString(R.string.network_error));
        }
        // The poll starts only when both getPhoneContactsInfo and getPhoneContactsInfoDUPLICATE
        // have rows.
        if (dh.getPhoneContactsInfo().size() > 0) {
            if (dh.getPhoneContactsInfoDUPLICATE().size() != 0) {
                updateTime();
            }
        }

        // 0 - for private mode
        SharedPreferences.Editor editor = getSharedPreferences("blood_request_details", 0).edit();
        // The whole blood_request_details file is emptied on every call, including each change of
        // group.
        editor.clear().apply();
        try {
            // getPhoneContactsInfoShow gives the contacts matched to the group, and
            // getAllSyncedContactsCount gives the synced total used in the count line.
            ArrayList<BloodyFriendVO> contacts_list = dh.getPhoneContactsInfoShow(blood_group);
            int totalSyncedContactsCount = dh.getAllSyncedContactsCount();
            Log.d("BloodyFriendsActivity", "contacts_list - " + contacts_list.size());
            Log.d("BloodyFriendsActivity", "totalSyncedContactsCount - " + totalSyncedContactsCount);
            // With matches, the text joins the resource strings with the match count, the synced
            // total and the group, for example 3, 40 and "B+". With none, a no-contacts line
            // naming the group is shown, or the sync hint when the group is empty, and the send
            // button is hidden.
            if (contacts_list.size() > 0) {
                if (contacts_list.size() == 1) {
                    tv_contacts_count.setText(getString(R.string.text_you_have) + " " + contacts_list.size() + " " + getString(R.string.friends_with_blood_group1) + " " + totalSyncedContactsCount + " " + getString(R.string.with_blood_group) + " " + blood_group);
                } else {
                    tv_contacts_count.setText(getString(R.string.text_you_have) + " " + contacts_list.size() + " " + getString(R.string.friends_with_blood_group1) + " " + totalSyncedContactsCount + " " + getString(R.string.with_blood_group) + " " + blood_group);
                }
                fab.setVisibility(View.VISIBLE);
                empty_view_blood_group_no_data.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                tv_contacts_count.setVisibility(View.VISIBLE);
                tv_invite.setVisibility(View.VISIBLE);
            } else {
                empty_view_blood_group_no_data.setVisibility(View.VISIBLE);
                tv_contacts_count.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                tv_invite.setVisibility(View.GONE);
                if (blood_group.length() > 0) {
                    tv_contacts_count.setText(getString(R.string.nocontactfound) + " " + blood_group + " " + getString(R.string.label_blood_group));
                    tv_blood_group_no_data.setText(getString(R.string.nocontactfound) + " " + blood_group + " " + getString(R.string.label_blood_group));
                } else {
                    tv_contacts_count.setText(getString(R.string.label_sync_hint));
                    tv_blood_group_no_data.setText(getString(R.string.label_sync_hint));
                }
                fab.setVisibility(View.GONE);
            }
            // The adapter is replaced only when there are matches, so with none the hidden list
            // keeps its earlier adapter.
            if (contacts_list.size() > 0) {
                BloodyFriendsMainAdapter mAdapter = new BloodyFriendsMainAdapter(BloodyFriendsActivityOld.this, contacts_list, false);
                mRecyclerView.setAdapter(mAdapter);
            }
            // Fewer than five matches shows the recommendations, so they appear for 0 to 4 matches
            // and are hidden from 5 upward.
            if (contacts_list.size() < 5) {
                ll_recomonded_contacts.setVisibility(View.VISIBLE);
                setRecomondedData(blood_group);
            } else {
                ll_recomonded_contacts.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the pending progress poll so the runnable stops reposting once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updater != null) {
            timerHandler.removeCallbacks(updater);
        }
    }

    /**
     * Starts or restarts a once-per-second poll of sync progress. Any earlier runnable is removed
     * first so only one poll runs, and a new Handler on the calling thread holds it. Each tick
     * compares the device contact count with the count from getPhoneContactsInfoAll, which the
     * code treats as still pending.
     */
    void updateTime() {
        if (updater != null) {
            timerHandler.removeCallbacks(updater);
        }
        timerHandler = new Handler();
        updater = new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor phones = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                    int total_cnts = phones.getCount();
                    phones.close();
                    int synced_contacts = dh.getPhoneContactsInfoAll();
                    // Integer math: 250 contacts with 50 pending gives (200 * 100) / 250 = 80,
                    // shown as 80% on the bar.
                    int sync_completed_cnts = total_cnts - synced_contacts;
                    int percentage = (sync_completed_cnts * 100) / total_cnts;
                    Log.e("total_contacts", "-->" + total_cnts);
                    Log.e("synced_contacts", "-->" + sync_completed_cnts);
                    Log.e("sync_pend_contacts", "-->" + synced_contacts);
                    Log.e("percentage", "-->" + percentage);
                    // At 100 the bar hides and the poll ends by returning before the repost; at 0
                    // or below the views are left unchanged and polling continues.
                    if (percentage == 100) {
                        sync_progress_ll.setVisibility(View.GONE);
                        if (updater != null) {
                            timerHandler.removeCallbacks(updater);
                        }
                        return;
                    } else if (percentage > 0) {
                        sync_progress_ll.setVisibility(View.VISIBLE);
                        progress_bar.setProgress(percentage);
                        tv_sync_percentage.setText(percentage + "%");
                    }
                } catch (Exception e) {
                    // With zero device contacts the division throws; the catch prints it and the
                    // tick still reposts below.
                    e.printStackTrace();
                }
                // Reposts the runnable through the updater field, one second later.
                timerHandler.postDelayed(updater, 1000);
            }
        };
        timerHandler.post(updater);
    }

    /**
     * Starts IntentServiceFetchContacts with contactResultReceiver in the intent, under a key made
     * of the package_name string plus "..CONTACTS_RECEIVER", so callers must assign the receiver
     * first. With show_progress true, a progress dialog listing donateBloodVOS opens unless
     * progressDialog is already set; ContactsResultReceiver dismisses it.
     */
    protected void startIntentServiceFetchContacts(boolean show_progress) {
        if (show_progress) {
            if (progressDialog == null) {
                progressDialog = AppUtil.showProgressDialogBF(this, donateBloodVOS);
            }
        }
        Intent intent = new Intent(this, IntentServiceFetchContacts.class);
        intent.putExtra(getString(R.string.package_name) + "..CONTACTS_RECEIVER", contactResultReceiver);
        startService(intent);
    }

    /**
     * Dispatches by view id: tv_invite and button_invite both log the same event and open the
     * addition screen, the badge opens the request list for the current blood_group, and the
     * toolbar sync asks for confirmation.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tv_invite) {
            BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BLOODY_FRIENDS_INVITE_CLICKED");
            startActivity(new Intent(BloodyFriendsActivityOld.this, BloodyFriendsAdditionActivity.class));
        }
        if (view.getId() == R.id.button_invite) {
            BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BLOODY_FRIENDS_INVITE_CLICKED");
            startActivity(new Intent(BloodyFriendsActivityOld.this, BloodyFriendsAdditionActivity.class));
        }
        if (view.getId() == R.id.ll_public_blood) {
            BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BF_PUBLIC_BLOOD_REQUEST_COUNT_CLICKED");
            Intent intent = new Intent(BloodyFriendsActivityOld.this, BloodyFriendsBloodRequestsActivity.class);
            intent.putExtra("blood_group", blood_group);
            startActivity(intent);
        }
        // The toolbar sync counts the press like the other sync buttons, then on confirm starts
        // the fetch; a progress dialog is shown only when getPhoneContactsInfo already has rows.
        if (view.getId() == R.id.sync_contacts) {

            BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsActivityOld.this, "BLOODY_FRIENDS_ACTION_BAR_SYNC_CLICKED");

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            int current_firends_synced_count = pref.getInt("BLOODY_FRIEND_SYNCED_COUNT", 0);
            SharedPreferences.Editor editor = pref.edit();
            current_firends_synced_count = current_firends_synced_count + 1;
            editor.putInt("BLOODY_FRIEND_SYNCED_COUNT", current_firends_synced_count).apply();

            BaseLogAnalyticsEvents.setUserProperty("BloodyFriends_Synced", String.valueOf(current_firends_synced_count));

            AlertDialog.Builder builder = new AlertDialog.Builder(BloodyFriendsActivityOld.this);
            builder.setMessage(R.string.dialog_sync_confirmation);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    contactResultReceiver = new ContactsResultReceiver(new Handler());
                    if (dh.getPhoneContactsInfo().size() == 0) {
                        Log.e("sync", "2nd time");
                        startIntentServiceFetchContacts(false);
                    } else {
                        Log.e("sync", "1st time");
                        startIntentServiceFetchContacts(true);
                    }
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The home arrow goes through onBackPressed, so it follows the same dashboard rule as the back
     * key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * With a "from" extra of "goback" the dashboard is started first; with no extra finish is
     * called; any other value only runs super.onBackPressed, which runs in every case and closes
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (getIntent() != null && getIntent().getStringExtra("from") != null) {
            if (getIntent().getStringExtra("from").equalsIgnoreCase("goback")) {
                startActivity(new Intent(BloodyFriendsActivityOld.this, G1DashBoardActivity.class));
            }
        } else {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Receives the result of the contact fetch; it is always built with a new Handler from a
     * dialog click on the UI thread, so onReceiveResult runs there and can touch views.
     */
    class ContactsResultReceiver extends ResultReceiver {
        @SuppressLint("RestrictedApi")
        public ContactsResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Log.d("BloodyFriendsActivity", "ON RECEIVE CALLED - " + resultCode);
            // Only result code 567 is acted on; any other code is logged and otherwise ignored.
            if (resultCode == 567) {
                // Hide progress
                if (!isFinishing()) {
                    // The field is reset after dismissing so that a later sync can create a new
                    // dialog.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                // When online, rows left in getPhoneContactsInfo start BloodyFriendsSyncService,
                // otherwise the already-synced toast is shown; either way the synced contacts are
                // fetched again to redraw the list.
                if (AppUtil.isOnline(mContext)) {
                    if (dh.getPhoneContactsInfo().size() > 0) {
                        Log.e("getPhoneContactsInfo", "--> " + dh.getPhoneContactsInfo().size());
                        try {
                            startService(new Intent(BloodyFriendsActivityOld.this, BloodyFriendsSyncService.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppUtil.showToast(BloodyFriendsActivityOld.this, getResources().getString(R.string.ur_contcts_already_synced));
                    }
                    if (AppUtil.isOnline(BloodyFriendsActivityOld.this)) {
                        mRequestQueue.add(getBloodyFriendsContacts());
                    } else {
                        AppUtil.showToast(BloodyFriendsActivityOld.this, getString(R.string.network_error));
                    }
                } else {
                    AppUtil.showToast(BloodyFriendsActivityOld.this, getString(R.string.network_error));
                }
            }
        }
    }

    /**
     * Fetches remote config with zero cache expiry, so each call asks the server instead of
     * reusing cached values, and activates the result only on success. The values are read either
     * way, so after a failed fetch earlier activated values or the XML defaults are used. The
     * stored group picks one of eight messages, or the default one for any other or empty group.
     * The offer keys are then copied into preferences.
     */
    private void fetchRemoteInfoHelp() {
        Log.d("In", "fetchRemoteInfoHelp");
        long cacheExpiration = 0;


        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");
                            mFirebaseRemoteConfig.activateFetched();
                        }

                        String userABloodPositiveInfo = mFirebaseRemoteConfig.getString("user_blood_group_A_POS");
                        String userABloodNegativeInfo = mFirebaseRemoteConfig.getString("user_blood_group_A_NEG");
                        String userBBloodPositiveInfo = mFirebaseRemoteConfig.getString("user_blood_group_B_POS");
                        String userBBloodNegativeInfo = mFirebaseRemoteConfig.getString("user_blood_group_B_NEG");
                        String userABBloodPositiveInfo = mFirebaseRemoteConfig.getString("user_blood_group_AB_POS");
                        String userABBloodNegativeInfo = mFirebaseRemoteConfig.getString("user_blood_group_AB_NEG");
                        String userOBloodPositiveInfo = mFirebaseRemoteConfig.getString("user_blood_group_O_POS");
                        String userOBloodNegativeInfo = mFirebaseRemoteConfig.getString("user_blood_group_O_NEG");
                        String userGeneralBloodDefaultInfo = mFirebaseRemoteConfig.getString("user_blood_group_DEFAULT");

                        Log.e("user_blood_group_DEFAULT", userGeneralBloodDefaultInfo);


                        // Reads the stored preference rather than the field, so the message
                        // follows the profile's group, not the radio selection.
                        String blood_group = CommonUtils.getSP(BloodyFriendsActivityOld.this).getString("bloodGroup", "");
                        Log.e("blood_group is", blood_group);

                        if (blood_group.length() > 0) {
                            if (blood_group.equals("A+")) {
                                if (!TextUtils.isEmpty(userABloodPositiveInfo)) {
                                    Log.e("user_blood_group_A_POS", userABloodPositiveInfo);
                                    // replace turns the two characters backslash and n into a line
                                    // break, so a config value "Line1\nLine2" shows on two lines;
                                    // both branches set the same text and differ only in logging.
                                    bf_empty_desc_text.setText(userABloodPositiveInfo.replace("\\n", "\n"));
                                } else {
                                    bf_empty_desc_text.setText(userABloodPositiveInfo.replace("\\n", "\n"));
                                }
                            } else if (blood_group.equals("B+")) {
                                if (!TextUtils.isEmpty(userBBloodPositiveInfo)) {
                                    Log.e("user_blood_group_B_POS", userBBloodPositiveInfo);
                                    bf_empty_desc_text.setText(userBBloodPositiveInfo.replace("\\n", "\n"));
                                } else {
                                    bf_empty_desc_text.setText(userBBloodPositiveInfo.replace("\\n", "\n"));
                                }
                            } else if (blood_group.equals("O+")) {
                                if (!TextUtils.isEmpty(userOBloodPositiveInfo)) {
                                    Log.e("user_blood_group_O_POS", userOBloodPositiveInfo);
                                    bf_empty_desc_text.setText(userOBloodPositiveInfo.replace("\\n", "\n"));
                                } else {
                                    bf_empty_desc_text.setText(userOBloodPositiveInfo.replace("\\n", "\n"));
                                }
                            } else if (blood_group.equals("AB+")) {
                                if (!TextUtils.isEmpty(userABBloodPositiveInfo)) {
                                    Log.e("user_blood_group_AB_POS", userABBloodPositiveInfo);
                                    bf_empty_desc_text.setText(userABBloodPositiveInfo.replace("\\n", "\n"));
                                } else {
                                    bf_empty_desc_text.setText(userABBloodPositiveInfo.replace("\\n", "\n"));
                                }
                            } else if (blood_group.equals("A-")) {
                                if (!TextUtils.isEmpty(userABloodNegativeInfo)) {
                                    Log.e("user_blood_group_A_NEG", userABloodNegativeInfo);
                                    bf_empty_desc_text.setText(userABloodNegativeInfo.replace("\\n", "\n"));
                                } else {
                                    bf_empty_desc_text.setText(userABloodNegativeInfo.replace("\\n", "\n"));
                                }
                            } else if (blood_group.equals("B-")) {
                                if (!TextUtils.isEmpty(userBBloodNegativeInfo)) {
                                    Log.e("user_blood_group_B_NEG", userBBloodNegativeInfo);
                                    bf_empty_desc_text.setText(userBBloodNegativeInfo.replace("\\n", "\n"));
                                } else {
                                    bf_empty_desc_text.setText(userBBloodNegativeInfo.replace("\\n", "\n"));
                                }
                            } else if (blood_group.equals("O-")) {
                                if (!TextUtils.isEmpty(userOBloodNegativeInfo)) {
                                    Log.e("user_blood_group_O_NEG", userOBloodNegativeInfo);
                                    bf_empty_desc_text.setText(userOBloodNegativeInfo.replace("\\n", "\n"));
                                } else {
                                    bf_empty_desc_text.setText(userOBloodNegativeInfo.replace("\\n", "\n"));
                                }
                            } else if (blood_group.equals("AB-")) {
                                if (!TextUtils.isEmpty(userABBloodNegativeInfo)) {
                                    Log.e("user_blood_group_AB_NEG", userABBloodNegativeInfo);
                                    bf_empty_desc_text.setText(userABBloodNegativeInfo.replace("\\n", "\n"));
                                } else {
                                    bf_empty_desc_text.setText(userABBloodNegativeInfo.replace("\\n", "\n"));
                                }
                            } else {
                                if (!TextUtils.isEmpty(userGeneralBloodDefaultInfo)) {
                                    Log.e("user_blood_group_DEFAULT", userGeneralBloodDefaultInfo);
                                    bf_empty_desc_text.setText(userGeneralBloodDefaultInfo.replace("\\n", "\n"));
                                } else {
                                    bf_empty_desc_text.setText(userGeneralBloodDefaultInfo.replace("\\n", "\n"));
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(userGeneralBloodDefaultInfo)) {
                                Log.e("user_blood_group_DEFAULT", userGeneralBloodDefaultInfo);
                                bf_empty_desc_text.setText(userGeneralBloodDefaultInfo.replace("\\n", "\n"));
                            } else {
                                bf_empty_desc_text.setText(userGeneralBloodDefaultInfo.replace("\\n", "\n"));
                            }
                        }
                        // A text that is blank after trimming, such as an empty config value,
                        // falls back to the built-in label_sync_blood_donors string.
                        if (bf_empty_desc_text.getText().toString().trim().length() == 0) {
                            bf_empty_desc_text.setText(getString(R.string.label_sync_blood_donors));
                        }


                        // The offer settings are copied into the CommonUtils preferences, each
                        // with its own apply; offer_radius is read as a long.
                        String user_offer_lat_long = mFirebaseRemoteConfig.getString("offer_lat_long");
                        String user_offer_display_image = mFirebaseRemoteConfig.getString("offer_display_image");
                        String user_offer_share_text = mFirebaseRemoteConfig.getString("offer_share_text");
                        String is_offer_available = mFirebaseRemoteConfig.getString("is_offer_available");
                        long offer_radius = mFirebaseRemoteConfig.getLong("offer_radius");
                        String user_offer_share_link = mFirebaseRemoteConfig.getString("offer_share_link");
                        CommonUtils.getSP(BloodyFriendsActivityOld.this).edit().putString("offer_lat_long", user_offer_lat_long).apply();
                        CommonUtils.getSP(BloodyFriendsActivityOld.this).edit().putString("offer_display_image", user_offer_display_image).apply();
                        CommonUtils.getSP(BloodyFriendsActivityOld.this).edit().putString("offer_share_text", user_offer_share_text).apply();
                        CommonUtils.getSP(BloodyFriendsActivityOld.this).edit().putString("is_offer_available", is_offer_available).apply();
                        CommonUtils.getSP(BloodyFriendsActivityOld.this).edit().putLong("offer_radius", offer_radius).apply();
                        CommonUtils.getSP(BloodyFriendsActivityOld.this).edit().putString("offer_share_link", user_offer_share_link).apply();

                    }
                });
    }

    /**
     * Builds the request form, prefilled with the profile's phone number and first name. When b is
     * true, a valid submit queues sendBloodRequest, which dismisses the form on success; when
     * false, a valid submit only saves the place under BF_Place and closes the form. If the
     * profile could not be loaded, submit does nothing.
     */
    private void sendBloodRequestPopup(boolean b) {
        final Dialog dialogpopup = new Dialog(this);
        dialogpopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpopup.setContentView(R.layout.dialog_blood_friends_send_request_old);
        // The window size is set after setContentView so the form spans the full screen width.
        dialogpopup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        long mPatientId = AppUtil.getCurrentSelectedPatientId(BloodyFriendsActivityOld.this);
        String patientIdupper = "" + mPatientId;
        // This local handler hides the dh field inside this method and serves only the profile
        // lookup.
        DatabaseHandler dh = DatabaseHandler.dbInit(mContext);
        PatientUserVO mPatientUserVO = null;
        try {
            mPatientUserVO = dh.getProfile(mPatientId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView tv_blood_group = (TextView) dialogpopup.findViewById(R.id.tv_blood_group);
        final EditText edit_name = (EditText) dialogpopup.findViewById(R.id.edit_name);
        final EditText edit_phno = (EditText) dialogpopup.findViewById(R.id.edit_phno);
        final EditText edit_purpose = (EditText) dialogpopup.findViewById(R.id.edit_purpose);
        final Spinner spinner_noofunits = (Spinner) dialogpopup.findViewById(R.id.spinner_noofunits);
        final EditText edit_date = (EditText) dialogpopup.findViewById(R.id.text_date);
        ImageView image_date = (ImageView) dialogpopup.findViewById(R.id.image_date);
        final EditText edit_time = (EditText) dialogpopup.findViewById(R.id.text_time);
        ImageView image_time = (ImageView) dialogpopup.findViewById(R.id.img_time);
        final EditText edit_where = (EditText) dialogpopup.findViewById(R.id.edit_location);
        final Button tv_accept_button = (Button) dialogpopup.findViewById(R.id.tv_accept_button);
        Button tv_cancel_button = (Button) dialogpopup.findViewById(R.id.tv_cancel_button);
        // The header shows the group stored in preferences, while the request sends the
        // blood_group field, so the two differ when the radio selection has changed.
        if (CommonUtils.getSP(BloodyFriendsActivityOld.this).getString("bloodGroup", "").trim().length() != 0) {
            tv_blood_group.setText(getString(R.string.str_blood_donation_required_for) + " " + CommonUtils.getSP(BloodyFriendsActivityOld.this).getString("bloodGroup", "") + " blood");
        }
        if (mPatientUserVO != null) {
            if (mPatientUserVO.getPhoneNumber() != null) {
                edit_phno.setText(mPatientUserVO.getPhoneNumber());
            }
            if (mPatientUserVO.getFirstName() != null) {
                edit_name.setText(mPatientUserVO.getFirstName());
            }
        }
        // Units offered are 1 to 10; the selected Integer is sent as its text.
        ArrayList<Integer> spinner_no_units = new ArrayList<>();
        spinner_no_units.add(1);
        spinner_no_units.add(2);
        spinner_no_units.add(3);
        spinner_no_units.add(4);
        spinner_no_units.add(5);
        spinner_no_units.add(6);
        spinner_no_units.add(7);
        spinner_no_units.add(8);
        spinner_no_units.add(9);
        spinner_no_units.add(10);
        ArrayAdapter<Integer> adapter1 = new ArrayAdapter(BloodyFriendsActivityOld.this,
                android.R.layout.simple_dropdown_item_1line, spinner_no_units);
        spinner_noofunits.setAdapter(adapter1);
        image_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timepickerFragment = new TimePickerFragment(edit_time);
                timepickerFragment.show(getFragmentManager(), "timePicker");
            }
        });
        image_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment datePickerFragment = new DatePickerFragment(edit_date);
                datePickerFragment.show(getFragmentManager(), "datePicker");
            }
        });
        final PatientUserVO finalMPatientUserVO = mPatientUserVO;
        tv_accept_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six fields are checked before any decision, so every empty field gets its
                // error at once; a blank name and a blank place are both marked.
                ArrayList<View> focusViews = new ArrayList<>();
                Boolean valid = true;
                if (edit_name.getText().toString().trim().length() == 0) {
                    edit_name.setError("Please enter required patient name");
                    valid = false;
                    focusViews.add(edit_name);
                }
                if (edit_phno.getText().toString().trim().length() == 0) {
                    edit_phno.setError("Please enter phone number");
                    valid = false;
                    focusViews.add(edit_phno);
                }
                if (edit_date.getText().toString().trim().length() == 0) {
                    edit_date.setError("Please enter required date");
                    valid = false;
                    focusViews.add(edit_date);
                }
                if (edit_time.getText().toString().trim().length() == 0) {
                    edit_time.setError("Please enter required time");
                    valid = false;
                    focusViews.add(edit_time);
                }
                if (edit_purpose.getText().toString().trim().length() == 0) {
                    edit_purpose.setError("Please enter purpose");
                    valid = false;
                    focusViews.add(edit_purpose);
                }
                if (edit_where.getText().toString().trim().length() == 0) {
                    edit_where.setError("Please enter where should the donor come");
                    valid = false;
                    focusViews.add(edit_where);
                }
                // A null profile stops the submit without a message, since the request needs its
                // user profile id.
                if (valid && finalMPatientUserVO != null) {
                    PublicBloodDonorRequest pbdr = new PublicBloodDonorRequest();
                    pbdr.setPhoneNumber(edit_phno.getText().toString().trim());
                    pbdr.setBloodGroup(blood_group);
                    pbdr.setBloodUnits(spinner_noofunits.getSelectedItem().toString().trim());
                    pbdr.setName(edit_name.getText().toString().trim());
                    pbdr.setPlace(edit_where.getText().toString().trim());
                    pbdr.setRequestedProfileId(finalMPatientUserVO.getUserProfileId());
                    pbdr.setRemarks(edit_purpose.getText().toString().trim());
                    // Date and time are joined with one space and sent as requestedDate.
                    String date = edit_date.getText().toString().trim() + " " + edit_time.getText().toString().trim();
                    Log.e("send_date", date);
                    AppUtil.convertToJsonString(pbdr);
                    if (b) {
                        // Connectivity is checked at submit time; when offline a toast is shown
                        // and the form stays open.
                        if (AppUtil.isOnline(BloodyFriendsActivityOld.this.mContext)) {
                            mRequestQueue.add(sendBloodRequest(pbdr, dialogpopup, date, tv_accept_button));
                        } else {
                            AppUtil.showToast(BloodyFriendsActivityOld.this.mContext, getString(R.string.network_error));
                        }
                    } else {
                        // Only the place is kept in this mode; the other fields are lost when the
                        // form closes.
                        CommonUtils.getSP(BloodyFriendsActivityOld.this).edit().putString("BF_Place", edit_where.getText().toString().trim()).apply();
                        if (dialogpopup != null && dialogpopup.isShowing()) {
                            dialogpopup.dismiss();
                        }
                    }
                }
            }
        });
        // Cancel only closes the form; nothing is sent or saved.
        tv_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogpopup.dismiss();
            }
        });

        dialogpopup.show();
    }

    /**
     * Saves the latest location as strings for latitude, longitude and accuracy in the default
     * preferences; commit writes them synchronously, and a null location is ignored.
     */
    @Override
    protected void OnReceivedLocation(Location currentLocation) {
        if (currentLocation != null) {
            Log.d("BloodyFriendsActivity", "location_lat=" + currentLocation.getLatitude() + "& long=" + currentLocation.getLongitude());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LAST_KNOWN_LOCATION_LAT", String.valueOf(currentLocation.getLatitude()));
            editor.putString("LAST_KNOWN_LOCATION_LON", String.valueOf(currentLocation.getLongitude()));
            editor.putString("LAST_KNOWN_LOCATION_ACC", String.valueOf(currentLocation.getAccuracy()));
            editor.commit();
        }
    }


    /**
     * Turns a group's percentage into a predicted count and a trivia sentence. The product is cast
     * to int, so the fraction is dropped: 120 contacts at 1.43 give 1.716, shown as 1. With no
     * recommended contacts the sentence asks the user to sync; otherwise it asks them to invite
     * the listed contacts.
     */
    private String getBGCount(int totalContacts, double bgNum, String blood_group, ArrayList<BloodyFriendVO> recomondedContacts) {
        String trivia;
        int count = (int) ((double) totalContacts * bgNum / 100.0);
        if (recomondedContacts.size() == 0) {
            trivia = "Acme Predicts that there will be " + count + " people in your own contact book who has " + blood_group + " blood group." + " Click on 'Sync Contacts' to get more Bloody Friends";
        } else {
            trivia = "Acme Predicts that there will be " + count + " people in your own contact book who has " + blood_group + " blood group." + " Acme recommends to invite following contacts to become your Bloody Friends";
        }

        Log.e("message->", trivia);
        return trivia;
    }
}
