/*
 * Runs the home screen: a bottom navigation bar whose home tab swaps a dashboard fragment into the
 * fragment container, while the profile and shop tabs open other activities for result and return
 * to home in onActivityResult. onCreate starts a remote-config fetch, which later stores the
 * dashboard variant and may offer an app update. For a logged-in user it also starts sync services
 * at most once per 30 minutes, sends the push token until the server accepts it, and routes
 * notification extras ("onClickUrl" or "goTo") to a GIF dialog, a URL viewer, another screen or a
 * tab. onResume fetches the wallet cash and draws it as a badge on the first tab. Preferences
 * carry state between launches: the last sync time, the token-sent flag, the help-desk popup flag,
 * dashboard_type and update_flag.
 */
package com.torbedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.sellerex.G1HomeDeviceBuyActivity;
import com.sellerex.IOTDeviceConfigActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.ContactToAddressBook;
import com.torbedex.VO.G1UserCashLocal;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.notifications.NotificationFragment;
import com.torbedex.reports.MyReportsActivity;
import com.torbedex.service.SaveUserLogIntentService;
import com.torbedex.services.BloodyFriendsSyncService;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.utils.AddUtils;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.LocaleHelper;
import com.torbedex.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class G1DashBoardActivity extends BaseActivity {

    private static final String TAG = G1DashBoardActivity.class.getSimpleName();
    /**
     * Its selected item id decides in onBackPressed whether back asks to exit or only returns to
     * the home tab.
     */
    BottomNavigationView bottomNavigationView;
    /**
     * Default preferences, assigned in onCreate before any read; they hold "sync_timeout", the
     * wall-clock milliseconds of the last sync start, which checkSyncTimeout compares against.
     */
    SharedPreferences defaultSharedPreferences;
    /**
     * Volley queue from AppVolley, assigned in onCreate; onResume and the token registration add
     * requests to it, so neither may run before onCreate.
     */
    private RequestQueue mRequestQueue;
    /**
     * Holds the most recently started help-desk contact task; each start replaces the reference
     * with a new task.
     */
    private LoadDataAsync loadDataAsync;
    private RelativeLayout dashbordLayout;
    /**
     * Assigned in onCreate; onBackPressed does nothing while it is null and reloads it from
     * getSupportFragmentManager on each press.
     */
    public FragmentManager fragmentManager;
    private AlertDialog mAlertDialog;
    private Handler handler;
    /**
     * Created while the activity is constructed, so it posts to the main thread; it carries only
     * the delayed GIF dialog and is cleared in onDestroy.
     */
    private Handler gifHandler = new Handler();
    /**
     * Badge view added to the first tab item; null until the first successful cash response, after
     * which setNotificationBadge reuses it instead of adding another.
     */
    private View tabbarBadge;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Local build number compared with the remote "app_version". It is set after the fetch is
     * started, but the fetch listener delivers on the main thread, which stays busy until onCreate
     * returns, so the comparison reads this value rather than 0.
     */
    long app_version = 0;
    private LinearLayout app_update_bottom_sheet;

    /**
     * Buttons of the update bottom sheet most recently shown; each call to bottomSheetDialog
     * overwrites them.
     */
    private Button updateG1;

    private Button updateNotNow;

    /**
     * Order matters here: the navigation listener is attached before home is selected so a
     * dashboard fragment is loaded at once, remote config is set up before fetching, and the
     * request queue and preferences are in place before the login branch uses them. A logged-out
     * user is sent to the login screen and the activity finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_main_2);
        dashbordLayout = findViewById(R.id.dashbordLayout);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting home runs the listener, which reads the dashboard_type stored on an earlier
        // launch, because this launch's remote fetch has not completed yet.
        bottomNavigationView.setSelectedItemId(R.id.navigation_home);
        app_update_bottom_sheet = findViewById(R.id.app_update_bottom_sheet);
        fragmentManager = getSupportFragmentManager();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Built with no custom options; until a fetch is activated, every getString or getLong
        // falls back to the XML defaults set on the next lines.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        fetchRemoteInfoHelp();

        app_version = 333;

        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        mRequestQueue = AppVolley.getRequestQueue();

        // Used only to count stored phone contacts, which decides whether the contacts sync
        // service is started.
        DatabaseHandler databaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        if (AppUtil.checkLoginDetails(this)) {
            // True when no sync has been recorded or the last one is more than 30 minutes old;
            // otherwise all three steps in this block are skipped.
            if (checkSyncTimeout()) {
                Log.d(TAG, "Sync started");
                try {
                    // Each service start sits in its own try so that a failure to start one still
                    // lets the timestamp be written and the next service start.
                    startService(new Intent(this, CallAmbulanceSyncService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The timestamp is written even if the previous service failed to start, so a
                    // failed start still counts as a sync for the next 30 minutes.
                    defaultSharedPreferences.edit().putLong("sync_timeout", System.currentTimeMillis()).apply();
                    startService(new Intent(this, SaveUserLogIntentService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This start does not depend on the sync timeout; it runs on every create whenever at
            // least one phone contact is stored.
            if (databaseHandler.getPhoneContactsInfo().size() > 0) {
                try {
                    startService(new Intent(this, BloodyFriendsSyncService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            sendFCMTokenToServer();

            // "onClickUrl" is checked first, so when a notification carries both extras, "goTo" is
            // ignored.
            if (getIntent() != null && getIntent().getStringExtra("onClickUrl") != null) {
                String onClickUrl = getIntent().getStringExtra("onClickUrl");
                // The type must be exactly "GIF", case-sensitive; any other or missing type opens
                // the URL with ACTION_VIEW instead.
                if (getIntent().getStringExtra("onClickUrlType") != null && getIntent().getStringExtra("onClickUrlType").equals("GIF")) {
                    String onClickUrlType = getIntent().getStringExtra("onClickUrlType");

                    // This is gifHandler rather than the handler field, so the 3000 ms post is
                    // not removed in onPause; it is removed in onDestroy. When it fires it reads
                    // getIntent() as it stands then.
                    gifHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadGif(getIntent());
                        }
                    }, 3000);


                } else {
                    // NEW_TASK lets the viewer run in its own task; when no installed activity
                    // resolves the intent, only a toast is shown.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse(getIntent().getStringExtra("onClickUrl")));
                    if (AppUtil.isAvailable(getApplicationContext(), i)) {
                        startActivity(i);
                    } else {
                        AppUtil.showToast(getApplicationContext(), getString(R.string.toast_app_found_open_url));
                    }
                }


            } else if (getIntent() != null && getIntent().getStringExtra("goTo") != null) {

                String goTo = getIntent().getStringExtra("goTo");
                if (!goTo.isEmpty()) {
                    // The position is looked up up front, though only the two tag-array branches
                    // below read it.
                    String position = AppUtil.getPostionForClass(this, goTo);
                    // The flag is set true before matching and reset to false only when nothing
                    // matches or goTo is empty, so every recognised target leaves it true.
                    AppUtil.setFromFCMValue(getApplicationContext(), true);
                    if (goTo.equals("G1_Home_IoT")) {
                        Intent intent = new Intent(this, IOTDeviceConfigActivity.class);
                        startActivity(intent);

                    } else if (goTo.equals("Change_Password")) {
                        Intent intent = new Intent(this, ChangePassWordActivity.class);
                        startActivity(intent);

                    } else if (goTo.equals("Edit_Profile")) {
                        Intent intent = new Intent(this, BasicDetailsActivity.class);
                        startActivity(intent);
                    } else if (goTo.equals("View_Profile")) {
                        Intent intent = new Intent(this, BasicDetailsActivity.class);
                        startActivity(intent);
                    } else if (goTo.equals("Reports_List")) {
                        Intent intent = new Intent(this, MyReportsActivity.class);
                        startActivity(intent);
                    } else if (goTo.equals("Add_Edit_EHR")) {
                        Intent intent = new Intent(this, HealthDetailsActivity.class);
                        startActivity(intent);

                    } else if (Arrays.toString(getResources().getStringArray(R.array.dashboard_tags)).contains(position)) {
                        // Reached only when no earlier exact match hit. The check joins the whole
                        // tag array into one string such as "[a, b]" and searches it, so any
                        // position that occurs inside that string matches, including part of an
                        // entry. Because it comes before "MY_TRANSACTIONS" and the targets after
                        // it, those are reached only when the position is not found in the
                        // dashboard tags.
                        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
                        bottomNavigationView.setSelectedItemId(R.id.navigation_home);

                    } else if (goTo.equals("MY_TRANSACTIONS")) {
                        Intent intent = new Intent(this, MyTransactionsActivity.class);
                        startActivity(intent);
                    } else if (goTo.equals("Add_Reports_To_Upload") || goTo.equals("Add_Report")) {
                        startActivity(new Intent(this, MyReportsActivity.class));
                    } else if (goTo.equals("Profile_Details_Dashboard")) {
                        startActivity(new Intent(this, BasicDetailsActivity.class));
                    } else if (goTo.equals("Profile_Preferences")) {
                        startActivity(new Intent(this, ProfilePreferencesActivity.class));
                    } else if (goTo.equals("EC_CG_Invitations")) {
                        startActivity(new Intent(this, ActivityInvitation.class));
                    } else if (goTo.equals("T&C")) {
                        startActivity(new Intent(this, ActivityTermsAndConditions.class));
                    } else if (goTo.equals("T&Add_Member")) {
                        // Request code 221 is shared with the profile tab, so returning from this
                        // screen also brings the user back to the home dashboard.
                        startActivityForResult(new Intent(this, ProfileNewActivity.class), 221);
                    } else if (goTo.equals("G1_Home_IoT_Rakshak")) {

                        Intent intent = new Intent(this, G1HomeDeviceBuyActivity.class);
                        intent.putExtra("type", getString(R.string.label_home_raksha));
                        startActivity(intent);

                    } else if (goTo.equals("G1_Elderly_Care_One_Person")) {

                        Intent intent = new Intent(this, G1HomeDeviceBuyActivity.class);
                        intent.putExtra("type", getString(R.string.label_elderly_care_one_person));
                        startActivity(intent);

                    } else if (goTo.equals("G1_Elderly_Care_Both_Person")) {

                        Intent intent = new Intent(this, G1HomeDeviceBuyActivity.class);
                        intent.putExtra("type", getString(R.string.label_elderly_care_both_person));
                        startActivity(intent);

                    } else if (goTo.equals("G1_Pre_Paid_Ambulance_Trip")) {

                        Intent intent = new Intent(this, G1HomeDeviceBuyActivity.class);
                        intent.putExtra("type", getString(R.string.label_pre_paid_ambulance_trip));
                        startActivity(intent);

                    } else if (goTo.equals("Shop")) {
                        getShopActivity();
                    } else if (Arrays.toString(getResources().getStringArray(R.array.profile_tags)).contains(position)) {
                        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
                        bottomNavigationView.setSelectedItemId(R.id.navigation_profile);
                    } else {
                        AppUtil.setFromFCMValue(getApplicationContext(), false);
                    }
                } else {
                    AppUtil.setFromFCMValue(getApplicationContext(), false);
                }
            }

        } else {
            Log.d(TAG, "Not logged in");
            // finish() does not return early, so the gcmCommunicationId log below still runs
            // for a logged-out user; the help-desk popup is skipped while finishing.
            AppUtil.callLoginScreen(getApplicationContext());
            finish();


        }

        // A default of 0 means the extra is absent; only a positive id is reported as opened. This
        // also runs for a logged-out user.
        if (getIntent() != null && getIntent().getLongExtra("gcmCommunicationId", 0) > 0) {
            AppVolley.getRequestQueue().add(AppUtil.saveGCMCommunicationLogRequest(getIntent().getLongExtra("gcmCommunicationId", 0), "EVENT_GCM_OPENED"));
        }
        // The popup appears at most once per preference store: ShowG1HelpDeskPopUp sets the flag
        // when it opens, so closing it without adding the contact still counts as displayed.
        try {
            SharedPreferences prefs = getSharedPreferences(Constant.HELP_DESK_PREFS_NAME, MODE_PRIVATE);
            boolean isDialogAlreadyDisplay = prefs.getBoolean("isHelpDeskAlreadyDisplay", false);
            if (!isDialogAlreadyDisplay && !isFinishing()) {
                ShowG1HelpDeskPopUp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs on every resume, not only the first. The cash request is sent only when online. While
     * the launch intent carries "goTo1" equal to 2, each resume replaces the container with a new
     * profile fragment and adds another back-stack entry.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (AppUtil.isOnline(getApplicationContext()))
            mRequestQueue.add(getG1UserCash());

        if (getIntent() != null && getIntent().getIntExtra("goTo1", 0) != 0)
            if (getIntent() != null && getIntent().getIntExtra("goTo1", 0) == 2) {
                replaceWithMyProfileFragment();
            }
    }

    /**
     * Builds, but does not queue, a GET for the user's wallet cash; the caller adds it to the
     * queue. On a success code the amount is shown as the tab badge; failures and unparseable
     * bodies leave the badge unchanged.
     */
    private StringRequest getG1UserCash() {

        String urlTest = new StringBuilder().append("URL ")
                .append("\n")
                .append("https://www.service.example/v1.0/getG1UserCash")
                .toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.service.example/v1.0/getG1UserCash",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Type type = new TypeToken<G1UserCashLocal>() {
                        }.getType();
                        G1UserCashLocal g1UserCashLocals = null;
                        // A body that is not JSON leaves it null, as an empty body does.
                        try {
                            g1UserCashLocals = AppUtil.getGson().fromJson(response, type);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        // Code 0 marks success; the amount is used only when the cash object is
                        // present too.
                        if (g1UserCashLocals != null && g1UserCashLocals.getCode() == 0 && g1UserCashLocals.getG1UserCash() != null) {
                            // The int cast drops any fractional part, so an available amount of
                            // 12.9 becomes 12 before it reaches the badge.
                            int g1UserCash = (int) g1UserCashLocals.getG1UserCash().getAvailableCash();
                            android.util.Log.e("g1UserCash", g1UserCash + "");
                            android.util.Log.e("getModuleType", g1UserCashLocals.getG1UserCash().getModuleType() + "");
                            new CallAmbulance().setG1Cash(g1UserCash);
                            setNotificationBadge(g1UserCash);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // App-specific headers are merged into Volley's default header map on every send
                // and on every retry.
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(getApplicationContext(), headers);
            }
        };
        // A 15 s timeout with one retry: with the default multiplier of 1 the retry waits 15000 +
        // 15000 × 1 = 30000 ms, so one call can take about 45 s before the silent error listener
        // runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return stringRequest;

    }

    /**
     * Dismisses any open alert dialog and drops pending work on the plain handler; the delayed GIF
     * post is not touched here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * The base context passes through LocaleHelper.onAttach with "en" before the activity reads
     * any resource, so strings, layouts and Locale-sensitive calls use the context it returns.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    /**
     * Any exception thrown by the superclass stop is printed and swallowed, so the activity keeps
     * running its lifecycle.
     */
    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Drops the pending GIF post so its dialog is not shown on a destroyed activity, where showing
     * it would throw a BadTokenException.
     */
    @Override
    protected void onDestroy() {
        gifHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Replaces the container with a new profile fragment and pushes an unnamed back-stack entry. A
     * "goTo" extra is passed on as the fragment's argument; without it the FCM flag is reset to
     * false.
     */
    private void replaceWithMyProfileFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new MyProfileFragment();
        if (getIntent().hasExtra("goTo")) {
            Bundle args = new Bundle();
            args.putString("goTo", getIntent().getStringExtra("goTo"));
            fragment.setArguments(args);
        } else {
            AppUtil.setFromFCMValue(getApplicationContext(), false);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Its signature fits an android:onClick attribute. It starts the sync service with
     * REFRESH_CLICKED set and does not update "sync_timeout", so a manual refresh leaves the
     * 30-minute gate in onCreate as it was.
     */
    public void onRefreshClicked(View view) {
        BaseLogAnalyticsEvents.createCustomEvent(this, "DASHBOARD_REFRESH_CLICKED");
        Intent intent = new Intent(this, CallAmbulanceSyncService.class);
        intent.putExtra("REFRESH_CLICKED", true);
        startService(intent);
    }

    /**
     * Returning true marks the tapped item as selected. Home swaps in a dashboard fragment only
     * when the container does not already hold the chosen variant; profile and shop open
     * activities for result and stay highlighted until onActivityResult selects home again.
     */
    BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

            switch (item.getItemId()) {
                case R.id.navigation_home:

                    // The stored value "3" picks the third dashboard variant; any other value,
                    // including the "1" default or an empty remote value, picks DashBoardFragment.
                    if (CommonUtils.getSP(G1DashBoardActivity.this).getString("dashboard_type", "1").equals("3")) {
                        if (!(currentFragment instanceof DashBoardFragment3)) {
                            DashBoardFragment3 fragment = new DashBoardFragment3();
                            startFragment(fragment);
                        }
                    } else {
                        if (!(currentFragment instanceof DashBoardFragment)) {
                            DashBoardFragment fragment = new DashBoardFragment();
                            startFragment(fragment);
                        }
                    }
                    return true;
                case R.id.navigation_profile:
                    Intent intent = new Intent(G1DashBoardActivity.this, ProfileNewActivity.class);
                    startActivityForResult(intent, 221);
                    return true;
                case R.id.navigation_shop:

                    BaseLogAnalyticsEvents.createCustomEvent(G1DashBoardActivity.this, "BOTTOM_VIEW_SHOP_BUTTON_CLICKED");

                    getShopActivity();

                    return true;
            }
            // Unknown item ids return false, which leaves the current selection unchanged.
            return false;
        }
    };

    /**
     * The superclass is never called, so this method decides everything. After onCreate the stack
     * holds one dashboard entry; with one entry on the home tab, back asks to exit. With two
     * entries it empties the stack and reselects home, which adds a fresh dashboard as the single
     * entry again. With more than two it empties the stack and goes home if any dashboard,
     * notification or profile fragment is attached; otherwise it pops a single entry.
     */
    @Override
    public void onBackPressed() {

        if (fragmentManager != null) {
            fragmentManager = getSupportFragmentManager();
            android.util.Log.e("BackStackEntryCount", fragmentManager.getBackStackEntryCount() + "");
            if (fragmentManager.getBackStackEntryCount() > 2) {
                boolean isHomeDashboard = false;
                // Scans every attached fragment, not only the top one, so a dashboard deeper in
                // the manager is enough to jump home.
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof DashBoardFragment || f instanceof DashBoardFragment3
                            || f instanceof NotificationFragment || f instanceof MyProfileFragment) {
                        clearBackStack();
                        bottomNavigationView.setSelectedItemId(R.id.navigation_home);
                        isHomeDashboard = true;
                        break;
                    }
                }

                if (!isHomeDashboard) {
                    fragmentManager.popBackStackImmediate();
                }
            } else if (fragmentManager.getBackStackEntryCount() == 2) {
                clearBackStack();
                bottomNavigationView.setSelectedItemId(R.id.navigation_home);
            } else if (bottomNavigationView.getSelectedItemId() == R.id.navigation_home) {
                showExitDialog();
            } else {
                // Fewer than two entries on a non-home tab: back returns to home instead of
                // exiting.
                bottomNavigationView.setSelectedItemId(R.id.navigation_home);
            }
        }
    }

    /**
     * popBackStackImmediate pops one entry synchronously, so the loop ends once the count reaches
     * zero; it is called only from the main thread.
     */
    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        while (manager.getBackStackEntryCount() != 0) {
            manager.popBackStackImmediate();
        }
    }

    /**
     * Not cancelable, so back or an outside touch cannot dismiss it; only Yes or No close it.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.exit_app_dialog_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (!G1DashBoardActivity.this.isFinishing()) {

                            dialog.cancel();

                            // Above API 16, finishAffinity also finishes the activities below this
                            // one in the task that share its affinity; older versions finish only
                            // this activity.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                finishAffinity();
                            } else {
                                finish();
                            }
                        }

                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    /**
     * Does nothing once the activity is finishing. A non-null fragment is used whatever
     * dashboard_type says; null falls back to the variant the stored type selects. Every call
     * pushes one back-stack entry, named after the fragment's class or unnamed when null.
     */
    private void startFragment(Fragment fragment) {
        if (!isFinishing()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();


            if (CommonUtils.getSP(this).getString("dashboard_type", "1").equals("3")) {
                fragmentTransaction.replace(R.id.fragmentContainer, fragment != null ? fragment : new DashBoardFragment3());
            } else
                fragmentTransaction.replace(R.id.fragmentContainer, fragment != null ? fragment : new DashBoardFragment());
            fragmentTransaction.addToBackStack(fragment != null ? fragment.getClass().getSimpleName() : null);
            fragmentTransaction.commit();
        }
    }

    /**
     * The flag is written only by storeTokenAsSentToServer after a code-0 reply and is never
     * cleared in this class, so once it is set a newer token is not sent from here.
     */
    private boolean isTokenAlreadySentToServer() {
        return AppUtil.getGcmPreferences(getApplicationContext()).getBoolean("GCM_TOKEN_SENT_TO_SERVER_STATUS", false);
    }

    /**
     * Asks Firebase for the instance id asynchronously; on failure it logs the exception and sends
     * nothing, and onCreate tries again on the next launch.
     */
    private void sendFCMTokenToServer() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.d("getInstanceId failed", task.getException().toString());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // The token is sent only while the sent flag is false, so once the server
                        // accepts it, later launches skip the request.
                        if (!isTokenAlreadySentToServer()) {
                            sendRegistrationIdToAppServer(token);
                        } else {
                            Log.d(TAG, "Registration token already sent to server");
                        }
                    }
                });
    }

    /**
     * The profile id stays 0 when there is no logged-in patient or its getter throws, and then no
     * request is queued. The map built here is used only to log its keys, not the values.
     */
    private void sendRegistrationIdToAppServer(final String registrationId) {
        Log.d(TAG, "Sending Registration token to server");
        final String API_KEY = getApplicationContext().getString(R.string.API_KEY);
        long userProfileId = 0;
        PatientUserVO patientUserVO = AppUtil.getLoggedPatientVO(getApplicationContext());
        try {
            userProfileId = patientUserVO.getUserProfileId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Map<String, String> data = new HashMap<>();
        data.put("registrationId", registrationId);
        data.put("apiKey", API_KEY);
        data.put("userProfileId", userProfileId + "");
        data.put("appPackageName", "com.torbedex.activity");
        Log.d(TAG, "REQUEST DATA=" + data.keySet());
        if (userProfileId != 0) {
            mRequestQueue.add(createRegistrationRequest(userProfileId, registrationId, API_KEY));
        }
    }

    /**
     * Posts the token and device details as form parameters. Only a reply with code 0 marks the
     * token as sent; errors and other codes leave the flag false, so the next launch sends it
     * again.
     */
    private StringRequest createRegistrationRequest(final long userProfileId, final String registrationId, final String API_KEY) {

        Log.d("saveGCMInfo::url", "https://www.service.example/webservices/saveGCMInfo");
        StringRequest g1DeviceIDRequest = new StringRequest(Request.Method.POST, "https://www.service.example/webservices/saveGCMInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "login response : " + response);

                        if (response != null) {
                            Log.d(TAG, "Got webservice response");
                            Gson gson = AppUtil.getGson();
                            Type responseType = new TypeToken<ResponseVO>() {
                            }.getType();
                            ResponseVO responseVO = null;
                            try {
                                Log.d(TAG, "Parsing Response VO");
                                responseVO = gson.fromJson(response, responseType);
                                Log.d(TAG, "RESPONSE CODE=" + responseVO.getCode());
                                // Code 0 is the only reply that sets the sent flag.
                                if (responseVO.getCode() == 0) {
                                    storeTokenAsSentToServer();
                                }
                            } catch (JsonParseException e) {
                                Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("registrationId", registrationId);
                params.put("apiKey", API_KEY);
                // The boolean is added as the string "true", and the app version as "333", the
                // same constant onCreate assigns to app_version.
                params.put("isFcmEnabled", true + "");
                params.put("appVersion", String.valueOf(333));
                params.put("userProfileId", userProfileId + "");
                params.put("deviceId", AppUtil.getMacAddr());
                params.put("appPackageName", "com.torbedex.activity");
                Log.d(TAG, "REQUEST DATA=" + params.keySet());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(getApplicationContext(), headers);
            }
        };
        // Three attempts at most: timeouts of 3000, then 3000 + 3000 × 2 = 9000, then 9000 + 9000
        // × 2 = 27000 ms, about 39 s in all.
        g1DeviceIDRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2));
        return g1DeviceIDRequest;
    }

    /**
     * Reads the installed versionCode of this app; the app's own package should always resolve,
     * and if it does not, the lookup error is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Records the sent flag together with the installed versionCode under "appVersion"; this class
     * reads back only the flag.
     */
    private void storeTokenAsSentToServer() {
        final SharedPreferences prefs = AppUtil.getGcmPreferences(getApplicationContext());
        int currentVersion = getAppVersion(getApplicationContext());
        Log.i(TAG, "Saving regId on app version " + currentVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("GCM_TOKEN_SENT_TO_SERVER_STATUS", true);
        editor.putInt("appVersion", currentVersion);
        editor.apply();
    }


    /**
     * Shows a dialog for a notification GIF with yes, no, share and close controls. It cannot be
     * dismissed by back or an outside tap; only the close icon and share close it, while answering
     * yes or no keeps it open and shows a reply text.
     */
    private void loadGif(Intent intent) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_gif, null);
        builder.setView(layout);
        TextView onClickText = layout.findViewById(R.id.tv_onclicktext);
        ImageView image_gif = layout.findViewById(R.id.image_gif);
        ImageView iv_cancel = layout.findViewById(R.id.iv_cancel);
        LinearLayout btn_share = layout.findViewById(R.id.btn_share);
        Button btn_no = layout.findViewById(R.id.btn_no);
        Button btn_yes = layout.findViewById(R.id.btn_yes);

        AlertDialog alertDialog = builder.create();

        RequestBuilder<GifDrawable> requestBuilder = Glide
                .with(this)
                .asGif();

        requestBuilder.load(Uri.parse(intent.getStringExtra("onClickUrl")));
        // The decoded resource is cached on disk for reuse; if the URL fails to load, the launcher
        // icon is shown instead.
        requestBuilder
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.mipmap.ic_launcher)
                .into(image_gif);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "no" answer is logged with the notification's questionId, then both answer
                // buttons are hidden so each dialog records at most one answer.
                Bundle bundle = new Bundle();
                bundle.putString("questionId", intent.getStringExtra("questionId"));
                BaseLogAnalyticsEvents.createCustomEventWithParams("DYK_QUESTION_NO", bundle);
                btn_no.setVisibility(View.GONE);
                btn_yes.setVisibility(View.GONE);
                onClickText.setVisibility(View.VISIBLE);
                String[] myArray = G1DashBoardActivity.this.getResources().getStringArray(R.array.negative_array);
                Random random = new Random();
                // nextInt needs a positive bound, so the string array must be non-empty; with four
                // entries the index falls in 0 to 3.
                int position = random.nextInt(myArray.length);
                String randomElement = myArray[position];

                android.util.Log.e("RANDOM::::","~~~~"+randomElement);
                onClickText.setText(randomElement);




            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("questionId", intent.getStringExtra("questionId"));
                BaseLogAnalyticsEvents.createCustomEventWithParams("DYK_QUESTION_YES", bundle);
                btn_no.setVisibility(View.GONE);
                btn_yes.setVisibility(View.GONE);
                onClickText.setVisibility(View.VISIBLE);

                String[] myArray = G1DashBoardActivity.this.getResources().getStringArray(R.array.positive_array);
                Random random = new Random();
                int position = random.nextInt(myArray.length);
                String randomElement = myArray[position];

                android.util.Log.e("RANDOM::::","~~~~"+randomElement);
                onClickText.setText(randomElement);

            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("questionId", intent.getStringExtra("questionId"));
                BaseLogAnalyticsEvents.createCustomEventWithParams("DYK_QUESTION_SHARED", bundle);
                // Shares the same URL the dialog loaded, then closes the dialog.
                CommonUtils.shareDetails(intent.getStringExtra("onClickUrl"), G1DashBoardActivity.this);
                alertDialog.dismiss();

            }
        });

        alertDialog.show();
    }

    // Sync is due when it never ran or last ran more than 30 minutes ago
    private boolean checkSyncTimeout() {
        // Thirty minutes is 60 × 30 × 1000 = 1800000 ms. A last sync at 10:00:00.000 makes this
        // true from 10:30:00.001; exactly 1800000 ms later is still false.
        Log.e("sync--->0", "success");
        long syncTimeout = defaultSharedPreferences.getLong("sync_timeout", 0);
        Log.d(TAG, "syncTimeOut=" + syncTimeout);
        if ((syncTimeout == 0) || (System.currentTimeMillis() - syncTimeout) > (60 * 30 * 1000)) {
            Log.d(TAG, "syncTimeOut=" + syncTimeout);
            return true;
        }
        return false;
    }

    /**
     * Handles three request codes and reads only the first grant result of each. On denial, codes
     * 11 and 17 open the app's settings page only when the system will no longer show a rationale,
     * while code 111 opens it on every denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "permissions size=" + permissions.length);

        switch (requestCode) {
            // A storage grant shows the profile fragment; a denial that will not be asked again
            // sends the user to app settings with a toast.
            case 11: {
                if (permissions.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "REQUEST_CODE_STORAGE_PERMISSION_GRANTED");
                        replaceWithMyProfileFragment();
                    } else {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AppUtil.showToast(this, getString(R.string.toast_switch_on_permissions));
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                }
            }
            break;
            case 17: {
                if (permissions.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "REQUEST_CODE_STORAGE_PERMISSION_GRANTED");
                        SharedPreferences sharedPreferences = CommonUtils.getSP(this);
                        Intent intent = null;
                        // A missing "bf_version" defaults to "0" and opens the older screen; any
                        // other stored value opens the newer one.
                        if (sharedPreferences.getString("bf_version", "0").equals("0"))
                            intent = new Intent(this, BloodyFriendsActivityOld.class);
                        else
                            intent = new Intent(this, BloodyFriendsActivity.class);
                        startActivity(intent);
                    } else {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.READ_CONTACTS)) {
                            AppUtil.showToastShort(this, getString(R.string.grant_contacts_permission));
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                }
            }
            break;
            case 111: {// If request is cancelled, the result arrays are empty.

                // The first result is WRITE_CONTACTS, because that permission is requested first;
                // a grant of it starts the help-desk contact task.
                if (permissions.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        loadDataAsync = new LoadDataAsync();
                        loadDataAsync.execute();

                    } else {
                        AppUtil.showToastShort(this, getString(R.string.grant_contacts_permission));
                        Intent intent = new Intent();
                        intent.setAction(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            }
        }

    }

    /**
     * Adds the help-desk contact on a background thread and reports the outcome on the main
     * thread: true means it was added, false that it was treated as existing.
     */
    private class LoadDataAsync extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs off the main thread; it builds the contact and passes it to AddUtils together
            // with the activity as context.
            return AddUtils.AddContactUsingQuery(G1DashBoardActivity.this, getHelpDeskContact());
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (status)
                Toast.makeText(G1DashBoardActivity.this, R.string.text_contact_added, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(G1DashBoardActivity.this, R.string.text_contact_exist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * fetch(0) accepts no cached values, so each call asks the server. The listener is tied to
     * this activity and stops being called after it stops. It copies the remote texts and links
     * into the common preferences, stores dashboard_type, and decides whether to offer an update.
     */
    private void fetchRemoteInfoHelp() {
        Log.d("In", "fetchRemoteInfoHelp");
        mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");

                            // The fetched values are activated before the getString calls below
                            // read them. The reads also run when the fetch failed, and then see
                            // the values that were already active, or the XML defaults.
                            mFirebaseRemoteConfig.activateFetched();

                        }
                        String ct_add_cg_desc_text = mFirebaseRemoteConfig.getString("ct_add_cg_desc_text");
                        String ct_add_ec_desc_text = mFirebaseRemoteConfig.getString("ct_add_ec_desc_text");
                        String ct_add_hospital_desc_text = mFirebaseRemoteConfig.getString("ct_add_hospital_desc_text");
                        String ct_add_med_store_desc_text = mFirebaseRemoteConfig.getString("ct_add_med_store_desc_text");
                        String ct_add_diagnostic_lab_desc_text = mFirebaseRemoteConfig.getString("ct_add_diagnostic_lab_desc_text");

                        String ct_add_cg_youtube_link = mFirebaseRemoteConfig.getString("ct_add_cg_youtube_link");
                        String ct_add_ec_youtube_link = mFirebaseRemoteConfig.getString("ct_add_ec_youtube_link");
                        String ct_add_hospital_youtube_link = mFirebaseRemoteConfig.getString("ct_add_hospital_youtube_link");
                        String ct_add_med_store_desc_link = mFirebaseRemoteConfig.getString("ct_add_med_store_desc_link");
                        String ct_add_diagnostic_lab_desc_link = mFirebaseRemoteConfig.getString("ct_add_diagnostic_lab_desc_link");

                        Log.e("ct_add_cg_desc_text", ct_add_cg_desc_text);
                        Log.e("ct_add_ec_desc_text", ct_add_ec_desc_text);
                        Log.e("ct_add_hospital_desc_text", ct_add_hospital_desc_text);
                        Log.e("ct_add_med_store_desc_text", ct_add_med_store_desc_text);
                        Log.e("ct_add_diagnostic_lab_desc_text", ct_add_diagnostic_lab_desc_text);

                        Log.e("ct_add_cg_youtube_link", ct_add_cg_youtube_link);
                        Log.e("ct_add_ec_youtube_link", ct_add_ec_youtube_link);
                        Log.e("ct_add_hospital_youtube_link", ct_add_hospital_youtube_link);
                        Log.e("ct_add_med_store_desc_link", ct_add_med_store_desc_link);
                        Log.e("ct_add_diagnostic_lab_desc_link", ct_add_diagnostic_lab_desc_link);


                        // Description texts and the two store and lab links are stored only when
                        // non-empty, so an empty remote value keeps the earlier text. A literal
                        // backslash followed by n becomes a real line break, so the text "A\nB" is
                        // stored as two lines.
                        if (!TextUtils.isEmpty(ct_add_med_store_desc_text)) {
                            if (ct_add_med_store_desc_text.length() > 0) {
                                CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_med_store_desc_text", ct_add_med_store_desc_text.replace("\\n", "\n")).apply();
                            }
                        }

                        if (!TextUtils.isEmpty(ct_add_diagnostic_lab_desc_text)) {
                            if (ct_add_diagnostic_lab_desc_text.length() > 0) {
                                CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_diagnostic_lab_desc_text", ct_add_diagnostic_lab_desc_text.replace("\\n", "\n")).apply();
                            }
                        }

                        if (!TextUtils.isEmpty(ct_add_med_store_desc_link)) {
                            if (ct_add_med_store_desc_link.length() > 0) {
                                CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_med_store_desc_link", ct_add_med_store_desc_link.replace("\\n", "\n")).apply();
                            }
                        }

                        if (!TextUtils.isEmpty(ct_add_diagnostic_lab_desc_link)) {
                            if (ct_add_diagnostic_lab_desc_link.length() > 0) {
                                CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_diagnostic_lab_desc_link", ct_add_diagnostic_lab_desc_link.replace("\\n", "\n")).apply();
                            }
                        }


                        if (!TextUtils.isEmpty(ct_add_cg_desc_text)) {
                            if (ct_add_cg_desc_text.length() > 0) {
                                CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_cg_desc_text", ct_add_cg_desc_text.replace("\\n", "\n")).apply();
                            }
                        }
                        if (!TextUtils.isEmpty(ct_add_ec_desc_text)) {
                            if (ct_add_ec_desc_text.length() > 0) {
                                CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_ec_desc_text", ct_add_ec_desc_text.replace("\\n", "\n")).apply();
                            }
                        }
                        if (!TextUtils.isEmpty(ct_add_hospital_desc_text)) {
                            if (ct_add_hospital_desc_text.length() > 0) {
                                CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_hospital_desc_text", ct_add_hospital_desc_text.replace("\\n", "\n")).apply();
                            }
                        }

                        // Unlike the texts, an empty video link overwrites the stored value with
                        // an empty string.
                        if (!TextUtils.isEmpty(ct_add_cg_youtube_link)) {
                            if (ct_add_cg_youtube_link.length() > 0) {
                                CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_cg_youtube_link", ct_add_cg_youtube_link).apply();
                            }
                        } else {
                            CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_cg_youtube_link", "").apply();

                        }
                        if (!TextUtils.isEmpty(ct_add_ec_youtube_link)) {
                            if (ct_add_ec_youtube_link.length() > 0) {
                                CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_ec_youtube_link", ct_add_ec_youtube_link).apply();
                            }
                        } else {
                            CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_ec_youtube_link", "").apply();

                        }
                        if (!TextUtils.isEmpty(ct_add_hospital_youtube_link)) {
                            if (ct_add_hospital_youtube_link.length() > 0) {
                                CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_hospital_youtube_link", ct_add_hospital_youtube_link).apply();
                            }
                        } else {
                            CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("ct_add_hospital_youtube_link", "").apply();

                        }

                        // Stored unconditionally, even when empty; the new value takes effect on
                        // the next home navigation, not on the fragment already shown.
                        String dashboard_type = mFirebaseRemoteConfig.getString("dashboard_type");
                        CommonUtils.getSP(G1DashBoardActivity.this).edit().putString("dashboard_type", dashboard_type).apply();


                        long app_version1 = mFirebaseRemoteConfig.getLong("app_version");

                        // The sheet appears only while the user has not chosen "not now" and the
                        // remote version is greater than 333. Nothing in this class clears
                        // update_flag, so after one "not now" later versions are not offered here
                        // either.
                        if (!CommonUtils.getSP(G1DashBoardActivity.this).getBoolean("update_flag", false)) {
                            if (app_version < app_version1) {

                                bottomSheetDialog();

                            }
                        }

                    }
                });
    }

    /**
     * The shown flag is saved before the dialog appears, so the popup counts as displayed even if
     * the user ignores it. Tapping add either requests both contact permissions, with the result
     * in code 111, or starts the contact task at once; both paths close the dialog.
     */
    private void ShowG1HelpDeskPopUp() {
        Dialog dialog_success = new Dialog(this);
        dialog_success.setCancelable(true);
        dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_success.setContentView(R.layout.add_customer_care_no_address_book);
        dialog_success.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;
        // Full width and wrap-content height are set after setContentView so the window takes
        // them.
        dialog_success.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView addG1Helpdesk = (TextView) dialog_success.findViewById(R.id.addCustomerCare);
        addG1Helpdesk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkContactPermissions()) {
                    requestContactPermissions();
                    dialog_success.dismiss();
                } else {
                    loadDataAsync = new LoadDataAsync();
                    loadDataAsync.execute();
                    dialog_success.dismiss();
                }
            }
        });
        SharedPreferences.Editor prefs = getSharedPreferences(Constant.HELP_DESK_PREFS_NAME, MODE_PRIVATE).edit();
        prefs.putBoolean("isHelpDeskAlreadyDisplay", true);
        prefs.apply();

        dialog_success.show();

    }

    /**
     * True only when both the write and the read contacts permission are granted; either one
     * missing returns false.
     */
    private boolean checkContactPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both branches make the same request; the rationale check only picks which message is logged.
     */
    private void requestContactPermissions() {
        boolean fineCoarse = ActivityCompat
                .shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_CONTACTS) &&
                ActivityCompat
                        .shouldShowRequestPermissionRationale(this,
                                Manifest.permission.READ_CONTACTS);


        if (fineCoarse) {
            Log.i(TAG,
                    "Displaying permission rationale to provide additional context.");
            startContactPermissionRequest();
        } else {
            Log.i(TAG, "Requesting permission");
            startContactPermissionRequest();
        }
    }

    private void startContactPermissionRequest() {
        // Request code 111 is matched in onRequestPermissionsResult. Because WRITE_CONTACTS is
        // listed first, grantResults[0] refers to it.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS},
                111);

    }

    /**
     * Builds the fixed help-desk entry: one display name, the mobile phone type and two numbers.
     */
    private ContactToAddressBook getHelpDeskContact() {
        ContactToAddressBook contactToAddressBook = new ContactToAddressBook();

        contactToAddressBook.setDisplayName("G1 Emergency Help Desk");
        contactToAddressBook.setPhoneContactType("mobile");
        List<String> phoneNoList = new ArrayList<>();
        phoneNoList.add("+91-40-55500001");
        phoneNoList.add("+91-40-55500002");
        contactToAddressBook.setPhoneNumbersList(phoneNoList);
        return contactToAddressBook;

    }

    /**
     * Codes 221 (profile) and 222 (shop) return to home whatever the result code. Selecting home
     * may already add a dashboard through the listener, and startFragment then adds another
     * unconditionally, so each return adds one or two back-stack entries, which onBackPressed
     * counts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 221 || requestCode == 222) {
            bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
            bottomNavigationView.setSelectedItemId(R.id.navigation_home);
            if (CommonUtils.getSP(G1DashBoardActivity.this).getString("dashboard_type", "1").equals("3")) {
                startFragment(new DashBoardFragment3());
            } else
                startFragment(new DashBoardFragment());
        }
    }

    /**
     * Request code 222 makes onActivityResult bring the user back to the home dashboard when the
     * shop closes.
     */
    private void getShopActivity() {
        startActivityForResult(new Intent(G1DashBoardActivity.this, ShopActivity.class), 222);
    }


    /**
     * The menu view is the first child of the bar and its first child is the first tab, so both
     * badges sit on that tab. The two badge text views are looked up across the whole activity.
     * Amounts above 1000 show "999+": 1500 shows "999+", while exactly 1000 shows "1000".
     */
    private void setNotificationBadge(double amount) {
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        View v = bottomNavigationMenuView.getChildAt(0);
        BottomNavigationItemView itemView = (BottomNavigationItemView) v;

        if (tabbarBadge == null) {
            // Inflated with the menu view as parent only for layout params and attached manually,
            // which keeps it off the menu's own children.
            tabbarBadge = LayoutInflater.from(this).inflate(R.layout.component_tabbar_badge, bottomNavigationMenuView, false);

            itemView.addView(tabbarBadge);
        }
        TextView notificationsBadge = (TextView) findViewById(R.id.notificationsBadgeTextView);
        TextView walletBadge = (TextView) findViewById(R.id.walletBadgeTextView);

        // The notification badge always shows the fixed text "1", whatever the amount.
        notificationsBadge.setText("1");

        if (amount > 1000) {
            walletBadge.setVisibility(View.VISIBLE);
            walletBadge.setText("999+");
        } else {
            walletBadge.setVisibility(View.VISIBLE);
            walletBadge.setText((int) amount + "");
        }
    }

    /**
     * Offers an app update in a bottom sheet that cannot be dismissed by back or an outside tap,
     * so the user must pick one of the two buttons.
     */
    private void bottomSheetDialog() {

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);

        updateG1 = view.findViewById(R.id.updateG1);
        updateNotNow = view.findViewById(R.id.updateNot);

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        updateG1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                dialog.dismiss();
                // Tries the store app's market URI first; when no activity handles it, the store's
                // web page opens instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torbedex.activity")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torbedex.activity")));
                }
            }
        });

        updateNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Saving this flag stops fetchRemoteInfoHelp from showing the sheet on any later
                // launch.
                CommonUtils.getSP(G1DashBoardActivity.this).edit().putBoolean("update_flag", true).apply();


            }
        });
    }

}
