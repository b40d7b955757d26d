/*
 * Splash screen that shows the signed-in profile's preferred organisation logo or name, refreshes
 * an app shortcut, checks for in-app updates, and after three seconds routes to the next screen.
 * onCreate reads branding through the two database helpers and posts openActivity on
 * launchHandler, which onDestroy clears. openActivity picks a target from login state,
 * shared-preference flags and the launching intent. Logged-out users with no saved registration go
 * through fetchRemoteInfoHelp, which copies Remote Config values into shared preferences before
 * opening registration. onResume asks the update manager created in onCreateView for update info,
 * and onSuccess chooses between an immediate flow, a restart snackbar and a flexible-update
 * notice.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.TaskStackBuilder;

import com.com.g1health.Emergency.EmergencyActivity;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.torbedex.R;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;

import static com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE;
import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;

public class WelcomeActivity extends BaseActivity  implements OnSuccessListener<AppUpdateInfo> {
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    /**
     * Extra keys for ProfileRegistrationActivity when openActivity resumes an unfinished
     * registration.
     */
    private String PARAM_PASSWORD = "password";
    private String PARAM_USERNAME = "username";
    private String MOBILE_NUMBER = "mobilenumber";
    ImageView prefOrgLogo;
    TextView prefOrgName;
    private DatabaseHandler mDatabaseHandler;
    private long currentSelectedProfile;
    /**
     * Created with no explicit Looper, so it binds to the thread that builds the activity, the
     * main thread, and the delayed openActivity call runs on the UI thread.
     */
    Handler launchHandler= new Handler();
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        prefOrgLogo=(ImageView)findViewById(R.id.preforglogo);
        prefOrgName=(TextView)findViewById(R.id.preforgname);
        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        // Reset to false on every launch of the splash screen.
        CommonUtils.getSP(WelcomeActivity.this).edit().putBoolean("update_flag",false).apply();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Default settings plus XML defaults, so getString returns the values from
        // remote_config_defaults until a fetch is activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);


        // ShortcutManager only exists from API 25, so older devices get no shortcut.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            addShortcut();
        }


        if(AppUtil.checkLoginDetails(this)) {
            Log.d(TAG,"DATA:::::>>checkLoginDetails  LoggedIn");
            currentSelectedProfile = AppUtil.getCurrentSelectedPatientId(getApplicationContext());
            // An id of 0 means no patient profile is selected, and the branding block is skipped.
            if(currentSelectedProfile !=0){
                Log.d(TAG,"DATA:::::>>currentSelectedProfile="+currentSelectedProfile);
                    try{
                                long id = mDatabaseHandler.getPreferredOrgBranchId(currentSelectedProfile);
                                // 0 means the profile has no preferred branch, so neither the logo
                                // nor the name view is shown.
                                if (id!=0){
                                    DatabaseHandlerAssetHelper mDatabaseHandler1 = DatabaseHandlerAssetHelper.dbInit(this);
                                    Log.d(TAG,"DATA:::::>>PreferredOrgBranchId="+id);
                                    OrgBranchVO orgBranchVO = mDatabaseHandler1.getPreferredOrgBranch(id);
                                    Log.d(TAG,"DATA:::::Org Logo id="+orgBranchVO.getOrgLogoId());
                                    if (orgBranchVO.getOrgLogoId() != 0) {
                                        // The cached file name is "img_" plus the logo id, e.g.
                                        // logo id 42 gives "img_42"; the same name is used for the
                                        // existence check, the download and the local path.
                                        String logoImageId = "img_" + orgBranchVO.getOrgLogoId();
                                        boolean isFileExists = AppUtil.checkIfFileExists(this, logoImageId);
                                        Log.d(TAG,"DATA:::::isFileExists"+isFileExists);
                                        prefOrgLogo.setVisibility(View.VISIBLE);
                                        // When the file is not cached, AppUtil receives the name
                                        // and the target view, so it can both fetch the image and
                                        // put it in prefOrgLogo.
                                        if(!isFileExists) {
                                            AppUtil.getUploadedImage(this, orgBranchVO.getOrgLogoId(), logoImageId, prefOrgLogo, null);
                                        }
                                        else{
                                            String path = getResources().getString(R.string.profileImagePath);
                                            // The folder is created if absent before the File for
                                            // the logo is built inside it.
                                            File dir = new File(Environment.getExternalStorageDirectory(), path);
                                            if (!dir.exists()) {
                                                dir.mkdirs();
                                            }
                                            File f = new File(dir, logoImageId);

                                            // The cached file is scaled to 100 by 100 pixels by
                                            // Picasso before it is shown.
                                            Picasso.with(this).load(f).resize(100, 100).into(prefOrgLogo);

                                        }
                                    }else{
                                        // The organisation name is only shown when there is no
                                        // logo id, and only if it is non-null.
                                        Log.d(TAG,"DATA:::::No    getOrgLogoId");
                                        if(orgBranchVO.getOrgName()!=null) {
                                            prefOrgName.setVisibility(View.VISIBLE);
                                            prefOrgName.setText(orgBranchVO.getOrgName());
                                        }
                                    }

                                }

                    }catch(Exception e){e.printStackTrace();}
            }else{
                Log.d(TAG,"DATA:::::currentSelectedProfile");
            }

        }

        // Reads any Firebase Dynamic Link carried by the launching intent; a failure is only
        // logged and does not block navigation.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new com.google.android.gms.tasks.OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        // Get deep link from result (may be null if no link is found)
                        if (pendingDynamicLinkData != null) {

                            pendingDynamicLinkData.getLink();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        android.util.Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });



        // Navigation happens 3000 ms (three seconds) after onCreate, unless onDestroy removes the
        // callback first.
        launchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openActivity();
            }
        }, 3000);



    }

    /**
     * Assigned in onCreateView, not in onCreate; onResume reads it, so it depends on that
     * inflation callback having run first.
     */
    private AppUpdateManager appUpdateManager;

    @Override
    protected void onResume() {
        super.onResume();
        // The result is delivered to this activity's onSuccess, which it implements as the
        // listener.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(this);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Called for each view the inflater asks this activity to create, so a new manager is made
        // each time; the last one created is the one in use.
        appUpdateManager = AppUpdateManagerFactory.create(context);
        return super.onCreateView(parent, name, context, attrs);
    }


    /**
     * Checks are ordered: logged-in users first meet terms on screen, then terms not accepted,
     * then a notification URL, then a CHALLENGE type, then a data URI, then the plain dashboard.
     * Logged-out users either resume a saved registration or get the Remote Config fetch. Each
     * branch that starts a screen also finishes the splash.
     */
    private void openActivity() {
        if (AppUtil.checkLoginDetails(this)) {
            Intent startIntent = new Intent(this, G1DashBoardActivity.class);
            // A pending terms screen wins over every other route, including notification and
            // deep-link data.
            if (CommonUtils.getSP(this).getBoolean("TERMS_CONDITIONS_ON_SCREEN",false)){
                Intent termsIntent = new Intent(this,ActivityTermsAndConditions.class);
                finish();
                startActivity(termsIntent);
            }else if(!CommonUtils.getSP(this).getBoolean("TERMS_CONDITIONS",false)){
                Intent registrationIntent = new Intent(this,RegistrationActivity.class);
                finish();
                startActivity(registrationIntent);
            }
            else if (getIntent() != null && getIntent().getStringExtra("onClickUrl") != null) {
                getIntent().getExtras().toString();
                getIntent().getStringExtra("onClickUrl");
                // The URL is passed to the dashboard; onClickUrlType is set explicitly only when
                // it equals "GIF", and putExtras then copies every extra of the launching intent
                // as well.
                startIntent.putExtra("onClickUrl",getIntent().getStringExtra("onClickUrl"));
                if (null != getIntent().getStringExtra("onClickUrlType"))
                if (getIntent().getStringExtra("onClickUrlType").equals("GIF")) {
                    startIntent.putExtra("onClickUrlType", getIntent().getStringExtra("onClickUrlType"));
                }
                startIntent.putExtras(getIntent());
                startActivity(startIntent);
                finish();
            }else if (null != getIntent().getStringExtra("onClickUrlType")
                    && getIntent().getStringExtra("onClickUrlType").equals("CHALLENGE")) {

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                    // Adds the back stack for the Intent (but not the Intent itself)
                    Intent resultIntent = new Intent(this, TodayChallengeActivity.class);

                    stackBuilder.addParentStack(G1DashBoardActivity.class);
                    finish();

                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
                    // addNextIntentWithParentStack inserts the parent chain declared for
                    // TodayChallengeActivity, so Back leads to its parent screen rather than out
                    // of the app.
                    taskStackBuilder.addNextIntentWithParentStack(resultIntent);
                    taskStackBuilder.startActivities();



                }
                else if (getIntent() != null && getIntent().getData() != null) {

                    if (getIntent() != null) {
                        Uri data = getIntent().getData();
                        if (data != null) {
                            try {
                              data.getScheme();
                              data.getHost();

                              // Only the "query" parameter is stored, e.g. a URI ending
                              // "?query=abc" saves "abc" under DEEPLINK with DEEPLINK_ENABLE set
                              // true, for the dashboard to read.
                              String params = data.getQueryParameter("query");
                              String param = data.getQuery();
                              String first = params;

                                CommonUtils.getSP(WelcomeActivity.this).edit().putBoolean("DEEPLINK_ENABLE",true).apply();
                              CommonUtils.getSP(WelcomeActivity.this).edit().putString("DEEPLINK",first).apply();
                                android.util.Log.e("DeepLink","param : "+param);

                              startIntent.putExtras(getIntent());
                              startActivity(startIntent);
                              finish();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                          }
                    }
                }
            else {
                startIntent.putExtras(getIntent());
                startActivity(startIntent);
                finish();
            }
        }else if(CommonUtils.getSP(this).getBoolean("REGISTRATION_RESTARTBILITY_STATUS",false) && !CommonUtils.getSP(this).getString("REGISTRATION_RESTARTBILITY_USERNAME","").equals("") && !CommonUtils.getSP(this).getString("REGISTRATION_RESTARTBILITY_PASSWORD","").equals("")){
            Intent RegistartionIntent = new Intent(this, ProfileRegistrationActivity.class);
            RegistartionIntent.putExtra( PARAM_USERNAME, CommonUtils.getSP(this).getString("REGISTRATION_RESTARTBILITY_USERNAME",""));
            RegistartionIntent.putExtra(PARAM_PASSWORD, CommonUtils.getSP(this).getString("REGISTRATION_RESTARTBILITY_PASSWORD",""));
            // The mobile-number extra reuses the saved username value.
            RegistartionIntent.putExtra(MOBILE_NUMBER, CommonUtils.getSP(this).getString("REGISTRATION_RESTARTBILITY_USERNAME",""));
            RegistartionIntent.putExtra("countrynamecode",CommonUtils.getSP(this).getString("REGISTRATION_RESTARTBILITY_COUNTRY_NAME_CODE",""));
            RegistartionIntent.putExtra("countrycode",CommonUtils.getSP(this).getString("REGISTRATION_RESTARTBILITY_COUNTRY_CODE",""));
            finish();
            startActivity(RegistartionIntent);
        }else {

          // Every other logged-out user reaches registration only after the Remote Config fetch
          // completes.
          fetchRemoteInfoHelp();


        }

    }

    /**
     * Publishes one dynamic shortcut with id "dynamicShortcut"; setDynamicShortcuts replaces any
     * earlier dynamic shortcuts, so each launch refreshes its target. Logged-in users are sent to
     * EmergencyActivity, others to RegistrationActivity.
     */
    private void addShortcut() {
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);


        Intent shortcutIntent;
        if (AppUtil.checkLoginDetails(this)) {
             shortcutIntent = new Intent(this, EmergencyActivity.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
        }else{
            shortcutIntent = new Intent(this, RegistrationActivity.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
        }

        ShortcutInfo shortcut = new ShortcutInfo.Builder(this, "dynamicShortcut")
                .setShortLabel("Invoke Emergency")
                .setLongLabel("Invoke Emergency")
                .setIcon(Icon.createWithResource(this, R.drawable.emergency_icon))
                .setIntent(shortcutIntent)
                .setRank(1)
                .build();

        shortcutManager.setDynamicShortcuts(Collections.singletonList(shortcut));
    }

    private void fetchRemoteInfoHelp() {
       Log.d("In","fetchRemoteInfoHelp");

        // An expiration of 0 makes the fetch ask the server instead of using cached values.
        long cacheExpiration = 0;



        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override

                    @SuppressLint("LongLogTag")
                    public void onComplete(Task<Void> task) {
                        // Fetched values are activated only on success; after a failure, the
                        // previously active values or the XML defaults are read below.
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");
                            mFirebaseRemoteConfig.activateFetched();

                        }


                        // Values read here come from the currently activated config, which
                        // holds the values fetched above, or from R.xml.remote_config_defaults.
                        String bosch_purchage_group_name = mFirebaseRemoteConfig .getString("bosch_purchage_group_name");
                        CommonUtils.getSP(WelcomeActivity.this).edit().putString("bosch_purchage_group_name",bosch_purchage_group_name).apply();
                        android.util.Log.e("bosch_purchage_group_name" , bosch_purchage_group_name+"");

                        String bf_version = mFirebaseRemoteConfig .getString("bf_version");
                        CommonUtils.getSP(WelcomeActivity.this).edit().putString("bf_version",bf_version).apply();
                        android.util.Log.e("bf_version" , bf_version+"");

                        // This value is not stored in preferences; it is only logged and sent as
                        // the analytics user property below.
                        String info_slide_version = mFirebaseRemoteConfig .getString("info_slide_version");
                        Log.d("info_slide_version", String.valueOf(info_slide_version));
                        android.util.Log.e("info_slide_version" , info_slide_version+"");

                        String dashboard_type = mFirebaseRemoteConfig .getString("dashboard_type");
                        CommonUtils.getSP(WelcomeActivity.this).edit().putString("dashboard_type",dashboard_type).apply();

                        BaseLogAnalyticsEvents.setUserProperty("OPENING_INFO_VERSION_SEL", String.valueOf(info_slide_version));

                        // Registration opens once the fetch completes, whether it succeeded or
                        // failed.
                        Intent startIntent = new Intent( WelcomeActivity.this, RegistrationActivity.class);
                        finish();
                        startActivity(startIntent);



                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending openActivity callback so a destroyed splash does not start another
        // screen three seconds later.
        launchHandler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onSuccess(AppUpdateInfo appUpdateInfo) {
        // An update already started by the app is resumed first, before the downloaded and
        // available states are checked.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            // If an in-app update is already running, resume the update.
            startUpdate(appUpdateInfo,IMMEDIATE);
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            // A flexible update that has finished downloading is offered for install through the
            // restart snackbar.
            popupSnackbarForCompleteUpdate();
        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE){
            // An immediate update is preferred when allowed; flexible is used only when immediate
            // is not allowed.
            if (appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
                startUpdate(appUpdateInfo,IMMEDIATE);
            } else if (appUpdateInfo.isUpdateTypeAllowed(FLEXIBLE)) {
                showFlexibleUpdateNotification();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1234 is the request code passed by startUpdate; other codes go to the superclass. The
        // result is only logged either way.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                android.util.Log.i(WelcomeActivity.class.getSimpleName(), "Update flow completed! Result code: " + resultCode);
            } else {
                android.util.Log.e(WelcomeActivity.class.getSimpleName(), "Update flow failed! Result code: " + resultCode);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts the update flow on the main thread, using request code 1234 so onActivityResult can
     * recognise the result.
     */
    private void startUpdate(AppUpdateInfo appUpdateInfo, int type) {
        Activity activity = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo,type, activity, 1234);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void popupSnackbarForCompleteUpdate() {
        // Indefinite, so it stays until the user acts; needs a view with id main_activity in the
        // layout.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_activity), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Installs the downloaded update, which restarts the app.
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.snackbarActionColor));
        snackbar.show();
    }

    /**
     * Only informs the user; no update flow is started here.
     */
    private void showFlexibleUpdateNotification() {
        Snackbar.make(findViewById(R.id.main_activity), "An update is available and accessible in More.",Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
