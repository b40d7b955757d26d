/*
 * Shows one member's profile screen: the name and the gender, age and blood group line, the
 * profile picture, five preparedness indicators and a three-page tracker pager. onCreate binds
 * views and click handlers, and onResume reloads the currently selected member from the local
 * DatabaseHandler and recomputes the indicators from stored contacts, insurances, health record
 * and blood group. Sub-screens are started with request codes, and onActivityResult uses those
 * codes to re-read local data, fetch "last updated" dates from the server, reopen the member
 * picker, or upload a newly picked or captured profile picture. A blood group chosen in the inline
 * picker is posted to the server and, when the reply carries a blood group, written to the local
 * database. All network calls go through one shared Volley queue, and two of them share the single
 * progressDialog field.
 */
package com.torbedex.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.DemographicsVO;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.InsuranceVO;
import com.torbedex.VO.LastUpdatesVo;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.adapters.CustomListAdapterDialog;
import com.torbedex.careteam.CareTeamActivity;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.DailyTrackerAPIFragment;
import com.torbedex.fragments.MonthlyTrackerFragment;
import com.torbedex.fragments.WeeklyTrackerFragment;
import com.torbedex.insurance.ProfileInsuranceActivity;
import com.torbedex.interfaces.MembersInterface;
import com.torbedex.reports.MyReportsActivity;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.ImageUtil;
import com.torbedex.utils.Log;
import com.torbedex.utils.MultipartRequest;
import com.torbedex.webservices.WebServiceUrls;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own View.OnClickListener for the preparedness icons and the eight blood
 * group chips, and its own MembersInterface, which it hands to the member picker's list adapter so
 * that onProcessFilter can trigger a reload.
 */
public class ProfileNewActivity extends AppCompatActivity implements MembersInterface, View.OnClickListener {


    /**
     * Static so that the static helper addIntentsToList can log with it too.
     */
    static String TAG = "MyProfileFragment";
    /**
     * Written by createImageFile each time a camera output file is prepared; in the code shown it
     * is only read back for logging.
     */
    String imageFileName;
    ImageView iv_profile_image;
    Snackbar snackbar;
    /**
     * Set by createImageFile while the chooser is being built. onActivityResult falls back to this
     * file when the result carries no data URI, which is the case for a camera that wrote its
     * picture to EXTRA_OUTPUT.
     */
    private File storedImageFile;
    private Toolbar toolbar;
    private DatabaseHandler mDatabaseHandler;
    private PatientUserVO mPatientUserVO;
    /**
     * Path of the picture to upload. createImageFile sets it while building the chooser, and
     * onActivityResult overwrites it for gallery picks. An empty or null value makes
     * onActivityResult skip the upload.
     */
    private String mCurrentPhotoPath = "";
    private RequestQueue mRequestQueue;
    /**
     * Member id used for profile and user info lookups, for the last-updated query and for the
     * re-read after an upload. userData refreshes it on every resume.
     */
    private long currentSelectedUserId;
    ProgressBar profileProgress;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    TextView tv_switchUn, tv_switch_uAge;
    RelativeLayout switchUser;
    ImageView ivDownArrow;
    private long patientId;

    private LinearLayout bloodLay, emergencyContacts, healthDetailsLay, insuranceDetails, ll_prepare_icon;
    private Button icon1_contact, icon2_bloodgroup, icon3_emhr, icon4_empro, icon5_ins;
    private ImageView icon1_image, icon2_image, icon3_image, icon4_image, icon5_image;
    private LinearLayout icon1_ll_contact, icon2_ll_bloodgroup, icon3_ll_emhr, icon4_ll_empro, icon5_ll_ins;
    private TextView tv_ec_status, tv_bg_status, tv_ehd_status, tv_ins_status, tv_ep_status;
    /**
     * One dialog shared by getLastUpdatedDetails and patientBloodGroupSave. Each creates a dialog
     * only while the field is null, and each dismiss path sets it back to null so that the next
     * request can show a fresh one.
     */
    ProgressDialog progressDialog = null;
    /**
     * Intent extra naming the calling screen. It stays null when the extra is missing, which
     * userData handles through TextUtils.isEmpty.
     */
    private String from = "";

    /**
     * Member picker built by showPatientList; kept in a field so that the add member click handler
     * can close it.
     */
    Dialog dialog;
    private LinearLayout bloodgroup_ll;
    private TextView a_pos_tv, b_pos_tv, o_pos_tv, ab_pos_tv, a_neg_tv, b_neg_tv, o_neg_tv, ab_neg_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_new_activity);
        BaseLogAnalyticsEvents.createPageEvent(this);
        // The same queue carries the last-updated fetch, the picture upload and the blood group
        // save.
        mRequestQueue = AppVolley.getRequestQueue();
        mDatabaseHandler = DatabaseHandler.dbInit(this);
        toolbar = findViewById(R.id.toolbar);
        tv_ec_status = (TextView) findViewById(R.id.tv_ec_status);
        tv_bg_status = (TextView) findViewById(R.id.tv_bg_status);
        tv_ehd_status = (TextView) findViewById(R.id.tv_ehd_status);
        tv_ins_status = (TextView) findViewById(R.id.tv_ins_status);
        // These four containers use the same view ids as icon1_ll, icon2_ll, icon3_ll and
        // icon5_ll. prePareHealthReleatedDetailsProgress later sets this activity as their click
        // listener, and because a view keeps only its latest listener, what a tap does is decided
        // by onClick(View).
        bloodLay = (LinearLayout) findViewById(R.id.icon2_ll);
        emergencyContacts = (LinearLayout) findViewById(R.id.icon1_ll);
        healthDetailsLay = (LinearLayout) findViewById(R.id.icon3_ll);
        insuranceDetails = (LinearLayout) findViewById(R.id.icon5_ll);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Profile");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // getStringExtra returns null when the extra is absent, so from can end up null here.
        if (getIntent() != null) {
            from = getIntent().getStringExtra("from");
        }

        // Finishing on the toolbar arrow matches onBackPressed, which also only calls finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewPager = findViewById(R.id.viewpager);
        // With three pages and a limit of 2, every page is within two positions of any other, so
        // all three tracker fragments stay alive while the user swipes.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = findViewById(R.id.tabLayout);
        // Tab titles come from ViewPagerAdapter.getPageTitle. The adapter is attached later, in
        // setupViewPager, which runs from onResume through userData.
        tabLayout.setupWithViewPager(viewPager);

        tv_switchUn = (TextView) findViewById(R.id.tv_uname);
        ivDownArrow = findViewById(R.id.darrow);
        tv_switch_uAge = (TextView) findViewById(R.id.tv_uage);
        switchUser = (RelativeLayout) findViewById(R.id.switchlayout);
        profileProgress = findViewById(R.id.profile_progress);
        iv_profile_image = findViewById(R.id.iv_profile_image);

        TextView btn_setup = findViewById(R.id.tv_setup);
        PreferenceManager.getDefaultSharedPreferences(this);
        patientId = AppUtil.getCurrentSelectedPatientId(ProfileNewActivity.this);
        profileProgress.setVisibility(View.GONE);
        // A one-shot flag: when another screen has set it, the picker opens with a prompt, and the
        // flag is cleared right after so that later visits do not open the picker again. A
        // non-empty message also hides the add member button unless the role is Emergency Contact.
        if (CommonUtils.getSP(ProfileNewActivity.this).getBoolean("is_profile_tab_clicked", false)) {
            showPatientList("Select the member to see the profile details");
            CommonUtils.getSP(ProfileNewActivity.this).edit().putBoolean("is_profile_tab_clicked", false).apply();
        }
        switchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears any visible snackbar before the picker dialog is shown over the screen.
                if (snackbar != null && snackbar.isShown())
                    snackbar.dismiss();
                try {
                    showPatientList("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        iv_profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both external storage write and camera must already be granted before the
                // chooser is built, because the camera path writes into a file on external
                // storage.
                if ((ContextCompat.checkSelfPermission(ProfileNewActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(ProfileNewActivity.this,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    onPickImage();
                } else {
                    // Request code 4 only logs in onRequestPermissionsResult, so after granting
                    // the user taps the picture again to open the chooser.
                    ActivityCompat.requestPermissions(ProfileNewActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA}, 4);
                }

            }
        });

        // Code 201 makes onActivityResult call refreshUserData on return, whatever the result code
        // was.
        btn_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileNewActivity.this, ProfileActivity.class);
                startActivityForResult(intent, 201);
            }
        });

        // Code 202 makes onActivityResult refetch the last-updated dates; the same code is used
        // for all four detail screens.
        bloodLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileNewActivity.this, BasicDetailsActivity.class);
                startActivityForResult(intent, 202);
            }
        });

        emergencyContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileNewActivity.this, CareTeamActivity.class);
                startActivityForResult(intent, 202);
            }
        });

        healthDetailsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileNewActivity.this, HealthDetailsActivity.class);
                startActivityForResult(intent, 202);
            }
        });

        insuranceDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileNewActivity.this, ProfileInsuranceActivity.class);
                startActivityForResult(intent, 202);
            }
        });

        // Must run in onCreate, before the first onResume, because preparednessData writes to the
        // icons, images and status labels that these two methods bind, including tv_ep_status,
        // which only the first of them looks up.
        prePareHealthReleatedDetailsProgress();
        bloogGroupChoose();

    }

    /**
     * Runs on first show and after every return from another screen, so the header, pager and
     * indicators reflect any edits made there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // userData comes first so that currentSelectedUserId and the header are current;
        // preparednessData then reads the selected id again on its own.
        userData();
        preparednessData();
    }

    /**
     * Binds the eight chips of the inline picker. Each chip routes to onClick, which maps its view
     * id to a group string and saves it through updatePatientBloodGroup.
     */
    private void bloogGroupChoose() {
        bloodgroup_ll = findViewById(R.id.bloodgroup_ll);
        a_pos_tv = findViewById(R.id.a_pos_tv);
        b_pos_tv = findViewById(R.id.b_pos_tv);
        o_pos_tv = findViewById(R.id.o_pos_tv);
        ab_pos_tv = findViewById(R.id.ab_pos_tv);
        a_neg_tv = findViewById(R.id.a_neg_tv);
        b_neg_tv = findViewById(R.id.b_neg_tv);
        o_neg_tv = findViewById(R.id.o_neg_tv);
        ab_neg_tv = findViewById(R.id.ab_neg_tv);

        a_pos_tv.setOnClickListener(this);
        b_pos_tv.setOnClickListener(this);
        o_pos_tv.setOnClickListener(this);
        ab_pos_tv.setOnClickListener(this);
        a_neg_tv.setOnClickListener(this);
        b_neg_tv.setOnClickListener(this);
        o_neg_tv.setOnClickListener(this);
        ab_neg_tv.setOnClickListener(this);
    }

    /**
     * Each of the five indicators has a Button and a LinearLayout container, and both are wired to
     * onClick, so tapping either one has the same effect. preparednessData later swaps each Button
     * for its check image once that item counts as complete.
     */
    private void prePareHealthReleatedDetailsProgress() {

        ll_prepare_icon = findViewById(R.id.ll_preparednessicon);
        icon1_ll_contact = (LinearLayout) findViewById(R.id.icon1_ll);
        icon2_ll_bloodgroup = (LinearLayout) findViewById(R.id.icon2_ll);
        icon3_ll_emhr = (LinearLayout) findViewById(R.id.icon3_ll);
        icon4_ll_empro = (LinearLayout) findViewById(R.id.icon4_ll);
        icon5_ll_ins = (LinearLayout) findViewById(R.id.icon5_ll);


        icon1_contact = (Button) findViewById(R.id.icon1);
        icon2_bloodgroup = (Button) findViewById(R.id.icon2);
        icon3_emhr = (Button) findViewById(R.id.icon3);
        icon4_empro = (Button) findViewById(R.id.icon4);
        icon5_ins = (Button) findViewById(R.id.icon5);

        icon1_image = (ImageView) findViewById(R.id.icon1_image);
        icon2_image = (ImageView) findViewById(R.id.icon2_image);
        icon3_image = (ImageView) findViewById(R.id.icon3_image);
        icon4_image = (ImageView) findViewById(R.id.icon4_image);
        icon5_image = (ImageView) findViewById(R.id.icon5_image);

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
        // These re-lookups return the same views bound in onCreate; tv_ep_status is only bound
        // here.
        tv_ec_status = (TextView) findViewById(R.id.tv_ec_status);
        tv_bg_status = (TextView) findViewById(R.id.tv_bg_status);
        tv_ehd_status = (TextView) findViewById(R.id.tv_ehd_status);
        tv_ins_status = (TextView) findViewById(R.id.tv_ins_status);
        tv_ep_status = (TextView) findViewById(R.id.tv_ep_status);
    }

    /**
     * Dismisses only a dialog that is showing and clears the field only in that case, so a dialog
     * that exists but is hidden keeps the field non-null.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds the request without queuing it; refreshLastUpdateInfo adds it to the queue. The
     * progress dialog is shown as soon as the request is built, and both listeners close it
     * through hideProgress.
     */
    private StringRequest getLastUpdatedDetails() {

        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this,
                    "Loading..");
        }


        // The query uses the member that userData read into currentSelectedUserId.
        String url = "https://www.backend.example/" + WebServiceUrls.getProfileLastUpdatedDetails + "?patientId=" + currentSelectedUserId;
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        // A reply code of 0 is the only case that updates the labels; any other
                        // code leaves them as preparednessData set them.
                        if (response != null) {
                            Gson gson = new Gson();
                            LastUpdatesVo responseVo = gson.fromJson(response, LastUpdatesVo.class);
                            if (responseVo.getCode() == 0) {
                                UpdateLastUpdateUI(responseVo);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgress();
                // A null networkResponse means no HTTP reply arrived at all, and that case gets
                // the generic error dialog. A 503 reply gets the non-cancelable server busy
                // dialog, and any other status code closes the progress dialog and shows nothing.
                NetworkResponse response = volleyError.networkResponse;
                if (response != null) {
                    int statusCode = response.statusCode;
                    // setCancelable(false) means the dialog only goes away through its done
                    // button, whose handler dismisses it.
                    if (statusCode == 503) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileNewActivity.this);
                        builder.setCancelable(false);
                        View view = getLayoutInflater().inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(view);
                        TextView done = (TextView) view.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();
                        done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                } else {
                    AppUtil.showErrorDialog(ProfileNewActivity.this, volleyError);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Appends the app's own headers to Volley's default header map on every attempt,
                // including retries.
                return AppUtil.addHeadersForApp(ProfileNewActivity.this, super.getHeaders());
            }
        };

        // Each attempt waits up to 30000 ms; the retry count and backoff multiplier are Volley's
        // defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * The labels written here replace the text preparednessData put there. onActivityResult runs
     * before onResume, so for code 202 preparednessData writes first and this text lands when the
     * reply arrives. Only four labels are covered; tv_ep_status keeps its preparedness text.
     */
    private void UpdateLastUpdateUI(LastUpdatesVo responseVo) {

        // Each date sits in its own try block, so a date that fails to convert leaves only its own
        // label unchanged, and the remaining labels are still written. The input pattern is a UTC
        // timestamp with a literal Z, and the output is a day, an abbreviated month and a
        // four-digit year.
        try {
            if (responseVo.getEmergencyContactLastUpdated() != null) {
                String result = AppUtil.convertDate("yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM yyyy",
                        responseVo.getEmergencyContactLastUpdated());
                tv_ec_status.setText("Last Updated " + result);
            } else {
                tv_ec_status.setText("Update Not Available");
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            if (responseVo.getDemographicsLastUpdated() != null) {
                String result = AppUtil.convertDate("yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM yyyy",
                        responseVo.getDemographicsLastUpdated());
                tv_bg_status.setText("Last Updated " + result);
            } else {
                tv_bg_status.setText("Update Not Available");
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            if (responseVo.getEhrLastUpdated() != null) {
                String result = AppUtil.convertDate("yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM yyyy",
                        responseVo.getEhrLastUpdated());
                tv_ehd_status.setText("Last Updated " + result);
            } else {
                tv_ehd_status.setText("Update Not Available");
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            if (responseVo.getInsuranceLastUpdated() != null) {
                String result = AppUtil.convertDate("yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM yyyy",
                        responseVo.getInsuranceLastUpdated());
                tv_ins_status.setText("Last Updated " + result);
            } else {
                tv_ins_status.setText("Update Not Available");
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Code 234 is handled in onActivityResult only when the result is RESULT_OK.
     */
    public void onPickImage() {
        startActivityForResult(getPickImageIntent(ProfileNewActivity.this), 234);
    }

    /**
     * Builds a chooser that lists one entry per app for gallery pick and for camera capture. For
     * example, two gallery apps and one camera give a list of three; the camera copy is last,
     * becomes the chooser's main intent, and the two gallery copies become EXTRA_INITIAL_INTENTS.
     * The result is null when no app resolves either intent.
     */
    public Intent getPickImageIntent(Context context) {
        Intent chooserIntent = null;
        List<Intent> intentList = new ArrayList<>();
        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("return-data", true);
        // getUri runs here, before the user chooses anything, so createImageFile already
        // overwrites storedImageFile and mCurrentPhotoPath even if the user later picks from the
        // gallery. When no camera app is found, the output URI is null.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
        // Lets the chosen camera app write into the FileProvider URI; the per-app copies made in
        // addIntentsToList keep this flag and the extras.
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intentList = addIntentsToList(context, intentList, pickIntent);
        intentList = addIntentsToList(context, intentList, takePhotoIntent);
        // The last entry is removed from the list so that it is not offered twice, once as the
        // main intent and once among the initial intents.
        if (intentList.size() > 0) {
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                    "Choose Image From");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }
        return chooserIntent;
    }

    /**
     * Returns a content URI from the app's FileProvider, whose authority is the package name plus
     * ".provider"; that authority must match the provider declared for this app, or getUriForFile
     * throws.
     */
    private Uri getUri() {
        Uri tempPhotoURI = null;
        // An output file is only prepared when some app can take the picture
        ComponentName cameraComponent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(getPackageManager());
        if (cameraComponent != null) {
            File photoFile = createImageFile();
            if (photoFile != null) {
                // the camera app writes the file through the app's file provider
                tempPhotoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
            }
        }
        return tempPhotoURI;
    }

    /**
     * Creates a new adapter with new fragments on each call, and userData calls it on every
     * resume. Positions 0, 1 and 2 are Daily, Weekly and My Health Plan, and position 2 is the one
     * selected for MY_TRANSACTIONS.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DailyTrackerAPIFragment(), "Daily");
        adapter.addFragment(new WeeklyTrackerFragment(), "Weekly");
        adapter.addFragment(new MonthlyTrackerFragment(), "My Health Plan");
        viewPager.setAdapter(adapter);
    }

    /**
     * Reloads only when the message is exactly "success"; null and any other string are ignored.
     * adapter is the one userData has just rebuilt, so notifyDataSetChanged is called on the new
     * adapter.
     */
    @Override
    public void onProcessFilter(String response) {
        if (response != null && response.equals("success")) {
            userData();
            adapter.notifyDataSetChanged();
            preparednessData();
        }
    }

    /**
     * Code 3 is the storage request that opens MyReportsActivity when granted; only
     * grantResults[0] is checked. Code 4 comes from the profile picture tap and only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "permissions size=" + permissions.length);
        Log.d(TAG, "requestCode=" + requestCode);
        switch (requestCode) {
            case 3: {
                if (permissions.length > 0) {
                    Log.d(TAG, "permissions size=" + permissions.length);
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(ProfileNewActivity.this, MyReportsActivity.class);
                        startActivity(intent);
                    } else {                                                                       // permission denied
                        // When the rationale may still be shown nothing happens. Otherwise the
                        // user is sent to this app's system settings page to grant storage by
                        // hand.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(ProfileNewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        } else {                                                                    // user has checked the never show again option
                            AppUtil.showToastShort(this, getString(R.string.storage_permission_not_granted));
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                }
            }
            break;
            case 4: {
                if (permissions.length > 0) {
                    Log.d(TAG, "permissions size=" + permissions.length);
                }
            }
        }
    }

    /**
     * The request-code switch runs before the result code is checked, so codes 101, 201 and 202
     * trigger their reloads even when the user cancels. For example, backing out of
     * ProfileActivity still runs refreshUserData. Only the picture flow, code 234, requires
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResultrequestcode=" + requestCode + " ,resultCode=" + resultCode + " ,data=" + data);
        switch (requestCode) {
            // Code 101 comes from the picker's add member button, so the picker is reopened with
            // the new member in its list.
            case 101:
                showPatientList("");
                break;
            case 201:
                refreshUserData();
                break;
            case 202:
                refreshLastUpdateInfo();

                break;
        }
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 234) {
                Uri uri;
                // Without a data URI the result is treated as a camera capture written to
                // storedImageFile. Otherwise it is a gallery pick, and its file path is looked up
                // from the media store.
                if ((data == null || data.getData() == null)) {
                    if (storedImageFile != null) {
                        uri = Uri.fromFile(storedImageFile);
                        mCurrentPhotoPath = uri.getPath();
                    } else {
                        uri = null;
                    }
                } else {
                    // getRealPathFromURI returns null when the provider has no data column or no
                    // matching row, and the upload below is then skipped without a message.
                    uri = data == null ? null : data.getData();
                    mCurrentPhotoPath = getRealPathFromURI(uri);
                }
                // The upload needs three things: a URI, a connection and a non-empty path.
                // Offline, the user gets the network error toast instead.
                if (uri != null) {
                    if (AppUtil.isOnline(this)) {
                        if (mCurrentPhotoPath != null && !mCurrentPhotoPath.isEmpty()) {
                            if (profileProgress != null) {
                                profileProgress.setVisibility(View.VISIBLE);
                            }
                            // createFileRequest returns null when external storage is not
                            // writable; in that case nothing is queued and it has already hidden
                            // the progress bar.
                            MultipartRequest fileRequest = createFileRequest(mCurrentPhotoPath);
                            if (fileRequest != null) {
                                mRequestQueue.add(fileRequest);
                            }
                        }
                    } else {
                        AppUtil.showToast(this, getString(R.string.network_error));
                    }
                }
            }
        }
    }

    /**
     * Reads the patient id from mPatientUserVO, so refreshUserData must already have loaded that
     * profile before an upload starts. The request uploads path; the log line prints the field
     * values.
     */
    private MultipartRequest createFileRequest(String path) {
        Log.d(TAG, mCurrentPhotoPath + "......" + imageFileName);
        MultipartRequest multipartRequest = null;
        // The write check is what decides whether a request is built at all.
        if (ImageUtil.isExternalStorageWriteable()) {
            multipartRequest = new MultipartRequest(this,
                    mPatientUserVO.getPatientId(), path,
                    "https://www.backend.example/" + "patientWebservices/insertPatientProfilePicture",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            profileProgress.setVisibility(View.INVISIBLE);
                            Log.d(TAG, "RESPONSE \n" + response);
                            if (response != null) {
                                try {
                                    // The reply is parsed as a ResponseVO; a JSON parse error is
                                    // only printed, and the progress bar was already hidden above.
                                    Type contentVoType = new TypeToken<ResponseVO>() {
                                    }.getType();
                                    Gson json = new Gson();
                                    ResponseVO contents = json.fromJson(response, contentVoType);
                                    if (contents != null) {
                                        responseHandler(contents);
                                    }
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            profileProgress.setVisibility(View.INVISIBLE);
                            // As in the last-updated request, a 503 reply and a missing HTTP reply
                            // each get a dialog, and any other status only hides the progress bar.
                            NetworkResponse response = volleyError.networkResponse;
                            if (response != null) {
                                int statusCode = response.statusCode;

                                if (statusCode == 503) {
                                    AppUtil.showErrorCodeDialog(ProfileNewActivity.this);
                                }
                            } else {
                                AppUtil.showErrorDialog(ProfileNewActivity.this, volleyError);
                            }
                        }
                    }
            );
        } else {
            Log.d(TAG, "sd card not writeable");
            profileProgress.setVisibility(View.INVISIBLE);
        }
        return multipartRequest;
    }

    /**
     * A non-zero code shows the server's message. Code 0 stores the returned user row and re-reads
     * the profile for currentSelectedUserId, so the newly stored picture name and id are used.
     * Either way the picture view is redrawn from mPatientUserVO, which after a failure is still
     * the previous profile.
     */
    private void responseHandler(ResponseVO contents) {
        if (contents != null) {
            if (contents.getCode() != 0) {
                AppUtil.showToast(this, contents.getResponse());
            } else {
                try {
                    // A failure in the insert or the re-read is only printed, and the success
                    // toast below is still shown.
                    mDatabaseHandler.insertUsers(contents.getPatientUserVO());
                    mPatientUserVO = mDatabaseHandler.getProfile(currentSelectedUserId);
                    Log.d(TAG, "responseHandler :::::" + mPatientUserVO);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtil.showToast(this, getString(R.string.toast_profile_pic_uploaded));
            }
            profileProgress.setVisibility(View.INVISIBLE);
            // setUpdatedProfileImage decides between the local file, a download and the default
            // picture, using the picture name and id it finds on the profile.
            setUpdatedProfileImage(mPatientUserVO);
        }
    }

    /**
     * Asks the media store for the DATA column of the picked URI and reads the first row.
     * managedQuery ties the cursor to the activity's lifecycle. A null cursor or any exception
     * gives null.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String result;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            if (cursor == null) {
                result = null;
            } else {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images
                        .Media.DATA);
                // On an empty cursor moveToFirst fails, getString throws, and the catch turns the
                // result into null.
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            }

        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a path of the form external storage, then the profileImagePath folder, then IMG_ plus
     * a yyyyMMdd_HHmmss timestamp plus .jpg, and creates the folder if needed. As side effects it
     * sets imageFileName, storedImageFile and mCurrentPhotoPath, which onActivityResult reads
     * later.
     */
    private File createImageFile() {
        String albumName = getString(R.string.profileImagePath);
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale. Two calls within the
        // same second produce the same file name.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        String timeStamp = timeStampFormat.format(new Date());
        imageFileName = "IMG_" + timeStamp + ".jpg";
        Log.d(TAG, "" + imageFileName);
        // Here the folder is joined to the storage root with new File(parent, child), while
        // setProfileImage joins the same parts by string concatenation.
        File storageDir = new File(Environment.getExternalStorageDirectory(), albumName);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        storedImageFile = new File(storageDir, imageFileName);
        Log.d(TAG, "Image::::::::sto" + new File(Environment.getExternalStorageDirectory(), albumName));
        mCurrentPhotoPath = storedImageFile.getAbsolutePath();
        Log.d(TAG, "" + storedImageFile);
        Log.d(TAG, "" + mCurrentPhotoPath);
        return storedImageFile;
    }

    /**
     * Adds one copy of the intent per resolving activity, pinned to that activity's package, so
     * that the chooser lists each app separately; two activities in one package give two copies.
     * The list is changed in place and returned.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
            Log.d(TAG, "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return list;
    }

    /**
     * The order matters: the id is read first, then refreshUserData uses it, then the pager is
     * rebuilt. Because this runs on every resume, the jump to page 2 for MY_TRANSACTIONS repeats
     * on each resume while the extra is still set.
     */
    private void userData() {
        currentSelectedUserId = AppUtil.getCurrentSelectedPatientId(this);

        refreshUserData();

        // setupViewPager replaces the adapter, which also recreates the tracker fragments each
        // time.
        setupViewPager(viewPager);

        if (!TextUtils.isEmpty(from) && from.equals("MY_TRANSACTIONS")) {
            viewPager.setCurrentItem(2);
        }

    }

    /**
     * The request is only queued when a connection is present; the progress dialog appears when
     * the request is built inside getLastUpdatedDetails.
     */
    private void refreshLastUpdateInfo() {
        if (AppUtil.isOnline(this)) {
            mRequestQueue.add(getLastUpdatedDetails());
        } else {
            AppUtil.showToast(ProfileNewActivity.this, getString(R.string.network_error));
        }
    }

    /**
     * Two separate try blocks mean that a failure while loading the picture still lets the name
     * and age line update. A user info lookup that returns null makes setUserDetails throw, and
     * that exception is only printed.
     */
    private void refreshUserData() {
        Log.d(TAG, "CURRENT SELECTED PROFILE:::n userDAta" + currentSelectedUserId);
        try {
            mPatientUserVO = mDatabaseHandler.getProfile(currentSelectedUserId);
            if (mPatientUserVO != null && !mPatientUserVO.equals("")) {
                setProfileImage(mPatientUserVO);
                Log.d(TAG, "mPatientUserVO.getRole()" + mPatientUserVO.getRole());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            UserInfoVO userInfo = mDatabaseHandler.getUserInfo(currentSelectedUserId);
            setUserDetails(userInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the two header lines. The second reads gender, age and an optional blood group. For
     * example, gender 2 with blood group "O+" gives the female string, a comma, the age text, then
     * ", O+". An empty blood group drops the last part, and any gender value other than 2 shows
     * the male string.
     */
    private void setUserDetails(UserInfoVO userInfo) {

        System.out.println("setUserDetails :::::" + userInfo.getFirstName());

        tv_switchUn.setText(userInfo.getFirstName() + " " + userInfo.getLastName());
        // isEmpty treats null and "" alike, so both omit the blood group and its comma.
        String bloodGroup = TextUtils.isEmpty(userInfo.getBloodGroup()) ? "" : ", " +
                userInfo.getBloodGroup();
        String gender = (userInfo.getGender() == 2) ? getString(R.string.female) : getString(R.string.male);
        tv_switch_uAge.setText(gender + ", " +
                AppUtil.convertToAge(userInfo.getDateOfBirth(), this) + bloodGroup);
    }

    /**
     * Three cases. If the picture file named on the profile is found locally, it is loaded from
     * disk. Otherwise, with a positive picture id and a connection, it is downloaded from the
     * relative attachment path. In every other case the default drawable is shown. Every image is
     * cropped to a circle.
     */
    private void setProfileImage(PatientUserVO mPatientUserVO) {
        if (mPatientUserVO != null) {
            //to check whether file exist or not
            boolean isFileExists = AppUtil.checkIfFileExists(this, mPatientUserVO.getPicName());
            Log.d(TAG, "File Exists ???" + isFileExists);
            if (!isFileExists) {
                // A picture id of 0 or less is treated as having no server picture, and the
                // default image is shown.
                if (mPatientUserVO.getPicId() > 0
                        && AppUtil.isOnline(this)) {
                    String profileImageUrl = "webservices/getPatientAttachment?id=" + mPatientUserVO.getPicId() + "&patientId=" +
                            mPatientUserVO.getPatientId() + "&moduleType=" + "1";
                    Log.d(TAG, "PROFILE_IMAGE_URL=" + profileImageUrl);
                    AppUtil.downloadImage(this, profileImageUrl,
                            iv_profile_image, mPatientUserVO.getPicName());
                } else {
                    Picasso.with(this).load(R.drawable.default_profile).transform(
                            new CircleTransform()).into(iv_profile_image);
                }

            } else {
                // No separator is added between the storage path, the folder string and the
                // picture name, so the folder string must supply its own separators for this path
                // to match the file that createImageFile writes.
                String pathName = Environment.getExternalStorageDirectory().getPath()
                        + getString(R.string.profileImagePath);
                File imageFile = new File(pathName + mPatientUserVO.getPicName());
                Log.d(TAG, "Image::::File Path ???" + imageFile);
                Picasso.with(this).load(imageFile).placeholder(R.drawable.default_profile)
                        .transform(new CircleTransform()).into(iv_profile_image);

            }
        }
    }

    /**
     * Follows the same three-way choice as setProfileImage and is used after an upload reply. In
     * the fallback case the default drawable is also set as the placeholder.
     */
    private void setUpdatedProfileImage(PatientUserVO mPatientUserVO) {
        if (mPatientUserVO != null) {
            //to check whether file exist or not
            boolean isFileExists = AppUtil.checkIfFileExists(this, mPatientUserVO.getPicName());
            Log.d(TAG, "File Exists ???" + "setUpdatedProfileImage" + isFileExists);
            if (!isFileExists) {
                if (mPatientUserVO.getPicId() > 0
                        && AppUtil.isOnline(this)) {
                    String profileImageUrl = "webservices/getPatientAttachment?id=" + mPatientUserVO.getPicId() + "&patientId=" +
                            mPatientUserVO.getPatientId() + "&moduleType=" + "1";
                    Log.d(TAG, "PROFILE_IMAGE_URL=" + profileImageUrl);
                    AppUtil.downloadImage(this, profileImageUrl,
                            iv_profile_image, mPatientUserVO.getPicName());
                } else {
                    Picasso.with(this).load(R.drawable.default_profile).transform(
                            new CircleTransform()).placeholder(R.drawable.default_profile).into(iv_profile_image);
                    Log.d(TAG, "File Exists ???" + " in else setUpdatedProfileImage");
                }

            } else {

                String pathName = Environment.getExternalStorageDirectory().getPath()
                        + getString(R.string.profileImagePath);
                File imageFile = new File(pathName + mPatientUserVO.getPicName());
                Log.d(TAG, "Image::::File Path ???" + imageFile);
                Picasso.with(this).load(imageFile).placeholder(R.drawable.default_profile)
                        .transform(new CircleTransform()).into(iv_profile_image);

            }
        }
    }

    /**
     * Builds a mixed list of String headers and PatientUserVO rows for CustomListAdapterDialog.
     * For example, with one owner, two care givers and no emergency contacts the list is the "Care
     * Giver" header, the owner and both care givers, four entries in all. The adapter also
     * receives the dialog and this activity as MembersInterface. Any exception is only printed,
     * and no dialog appears.
     */
    public void showPatientList(String msg) {
        Log.d("showPatientList","showPatientList");
        try {
            ArrayList<PatientUserVO> owner = mDatabaseHandler.getUserListByRole("Owner");
            ArrayList<PatientUserVO> careGivers = mDatabaseHandler.getUserListByRole("Care Giver");
            ArrayList<PatientUserVO> emergencyContacts = mDatabaseHandler.getUserListByRole("Emergency Contact");
            ArrayList<Object> profileMemberListVOList = new ArrayList<>();
            // The "Care Giver" header is added before the owner rows, and the care giver rows then
            // follow with no header of their own.
            if (owner.size() > 0) {
                profileMemberListVOList.add("Care Giver");
                for (PatientUserVO model : owner
                        ) {
                    profileMemberListVOList.add(model);
                }
            }
            if (careGivers.size() > 0) {
                for (PatientUserVO model : careGivers
                        ) {
                    profileMemberListVOList.add(model);
                }
            }
            // A header is added only for a group that is non-empty.
            if (emergencyContacts.size() > 0) {
                profileMemberListVOList.add("Emergency Contact");

                for (PatientUserVO model : emergencyContacts
                        ) {
                    profileMemberListVOList.add(model);
                }
            }

            // getWindow is used before setContentView, so its background is set to transparent and
            // the inflated layout draws its own frame.
            dialog = new Dialog(this);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_main, null);


            ListView customList = (ListView) view.findViewById(R.id.custom_list);
            TextView addMember = (TextView) view.findViewById(R.id.member_add);
            TextView textView = (TextView) view.findViewById(R.id.mem);

            // The role stored in default preferences decides whether the add member button is
            // shown; Emergency Contact members never see it.
            SharedPreferences sharedPefs = PreferenceManager.getDefaultSharedPreferences(this);
            String currentSelectedRole = sharedPefs.getString("current_selected_user_role", "");
            Log.d(TAG, "ProfileInuranceFragment~~Role~~~~~~~ " + currentSelectedRole);
            if ("Emergency Contact".equalsIgnoreCase(currentSelectedRole)) {
                addMember.setVisibility(View.GONE);
            } else {
                addMember.setVisibility(View.VISIBLE);
                // A non-empty message replaces the add member button with that message.
                if (msg.length() > 0) {
                    addMember.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(msg);
                }
            }

            Log.e("profileMemberListVOList", "" + profileMemberListVOList.size());
            // The local variable adapter hides the pager adapter field of the same name inside
            // this method.
            CustomListAdapterDialog adapter = new CustomListAdapterDialog(this, profileMemberListVOList, dialog,this);
            customList.setAdapter(adapter);

            if (profileMemberListVOList.size() > 1) {
                dialog.dismiss();
            }

            // The add member screen returns with code 101, and onActivityResult then reopens this
            // picker.
            addMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseLogAnalyticsEvents.createCustomEvent(ProfileNewActivity.this, "ADD_MEMBER_CLICKED");
                    Intent i = new Intent(ProfileNewActivity.this, ActivityAddMember.class);
                    startActivityForResult(i, 101);
                    dialog.dismiss();
                }
            });
            // requestWindowFeature must be called before setContentView, or the window throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preparedness icons open their edit screens with startActivity, not for a result, so
     * onActivityResult does not run for them; onResume refreshes the indicators when the user
     * comes back. icon3 and icon4 both open HealthDetailsActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.icon1:
            case R.id.icon1_ll:
                BaseLogAnalyticsEvents.createCustomEvent(this,"IMPROVE_SCORE_EMERGENCY_CONTACT_CLICKED");
                // The "ec_displayed_only" preference is set to "0" before CareTeamActivity opens.
                CommonUtils.getSP(ProfileNewActivity.this).edit().putString("ec_displayed_only", "0").apply();
                Intent intent1 = new Intent(ProfileNewActivity.this, CareTeamActivity.class);
                startActivity(intent1);
                break;
            case R.id.icon2:
            case R.id.icon2_ll:
                BaseLogAnalyticsEvents.createCustomEvent(this,"IMPROVE_SCORE_BLOOD_GROUP_CLICKED");
                // A blood group found in the "bloodGroup" preference opens BasicDetailsActivity.
                // An empty value opens or closes the inline chip picker.
                String bloodGroupCode = CommonUtils.getSP(this).getString("bloodGroup", "");
                if(bloodGroupCode.length()==0) {
                    setSelectedBloodGroupBG(bloodGroupCode);
                    // isShown is true only while the picker and all of its ancestors are visible,
                    // so each tap flips its visibility.
                    if (bloodgroup_ll.isShown()) {
                        bloodgroup_ll.setVisibility(View.GONE);
                    } else {
                        bloodgroup_ll.setVisibility(View.VISIBLE);
                    }
                }else{
                    Intent bloodGroup = new Intent(this, BasicDetailsActivity.class);
                    startActivity(bloodGroup);
                }
                break;
            case R.id.icon3:
            case R.id.icon3_ll:
                BaseLogAnalyticsEvents.createCustomEvent(this,"IMPROVE_SCORE_EHR_DETAILS_CLICKED");
                Intent intent3 = new Intent(ProfileNewActivity.this, HealthDetailsActivity.class);
                startActivity(intent3);
                break;
            case R.id.icon4:
            case R.id.icon4_ll:
                BaseLogAnalyticsEvents.createCustomEvent(this,"IMPROVE_SCORE_EMERGENCY_PROVIDER_CLICKED");
                Intent intent4 = new Intent(ProfileNewActivity.this, HealthDetailsActivity.class);
                startActivity(intent4);
                break;
            case R.id.icon5:
            case R.id.icon5_ll:
                BaseLogAnalyticsEvents.createCustomEvent(this,"IMPROVE_SCORE_INSURANCE_CLICKED");
                Intent intent5 = new Intent(ProfileNewActivity.this, ProfileInsuranceActivity.class);
                startActivity(intent5);
                break;
            // Each chip sends its label straight to the server, so these strings are exactly the
            // values that get stored.
            case R.id.a_pos_tv:
                updatePatientBloodGroup("A+");
                break;
            case R.id.b_pos_tv:
                updatePatientBloodGroup("B+");
                break;
            case R.id.o_pos_tv:
                updatePatientBloodGroup("O+");
                break;
            case R.id.ab_pos_tv:
                updatePatientBloodGroup("AB+");
                break;
            case R.id.a_neg_tv:
                updatePatientBloodGroup("A-");
                break;
            case R.id.b_neg_tv:
                updatePatientBloodGroup("B-");
                break;
            case R.id.o_neg_tv:
                updatePatientBloodGroup("O-");
                break;
            case R.id.ab_neg_tv:
                updatePatientBloodGroup("AB-");
                break;
        }

    }

    /**
     * Reads the selected id from AppUtil on its own rather than from currentSelectedUserId. The
     * whole method shares one try block, so an exception at any step, such as a null user info,
     * leaves every later indicator as it was.
     */
    private void preparednessData() {

        try {
            long userId = AppUtil.getCurrentSelectedPatientId(this);
            UserInfoVO userInfo = mDatabaseHandler.getUserInfo(userId);// get me the user deatils
            ArrayList<InsuranceVO> allInsurances = mDatabaseHandler.getAllInsurances(userId);
            HealthRecordVO userHealthRecord = mDatabaseHandler.getUserHealthRecord("EHR", userId);
            ArrayList emergencyContactList = mDatabaseHandler.getEmergencyContacts(userId, "Emergency Contact");
            mDatabaseHandler.getEmergencyContacts(userId, "Care Giver");
            // When no health record map exists, the EHR label and icon are left untouched.
            if (userHealthRecord.getHealthRecord() != null) {
                LinkedHashMap<String, String> healthRecord = userHealthRecord.getHealthRecord();
                int stage = 0;
                if (healthRecord.get("Medicine_Allergies") != null && !healthRecord.get("Medicine_Allergies").isEmpty()) {
                    stage++;
                    Log.d(TAG, "EMHR EXISTS " + stage);
                }
                if (healthRecord.get("Allergies") != null && !healthRecord.get("Allergies").isEmpty()) {
                    stage++;
                    Log.d(TAG, "EMHR EXISTS " + stage);
                }
                if (healthRecord.get("Medical_Condition") != null && !healthRecord.get("Medical_Condition").isEmpty()) {
                    stage++;
                    Log.d(TAG, "EMHR EXISTS " + stage);
                }
                // Counts how many of the three keys hold text. For example, allergies and a
                // medical condition but no medicine allergies give 2, which shows the
                // partly-updated text and keeps the Button.
                if (stage == 3) {
                    tv_ehd_status.setText(getString(R.string.text_updated));
                    icon3_emhr.setVisibility(View.GONE);
                    icon3_image.setVisibility(View.VISIBLE);
                } else if(stage==0){
                    tv_ehd_status.setText(getString(R.string.text_not_updated));
                    icon3_emhr.setVisibility(View.VISIBLE);
                    icon3_image.setVisibility(View.GONE);
                }else{
                    tv_ehd_status.setText(getString(R.string.text_partly_updated));
                    icon3_emhr.setVisibility(View.VISIBLE);
                    icon3_image.setVisibility(View.GONE);
                }
            }

            // Any non-empty blood group counts as complete.
            if (!TextUtils.isEmpty(userInfo.getBloodGroup())) {
                tv_bg_status.setText(getString(R.string.text_updated));
                icon2_bloodgroup.setVisibility(View.GONE);
                icon2_image.setVisibility(View.VISIBLE);
            } else {
                tv_bg_status.setText(getString(R.string.text_not_updated));
                icon2_bloodgroup.setVisibility(View.VISIBLE);
                icon2_image.setVisibility(View.GONE);
            }

            // One stored insurance is enough for this indicator.
            if (allInsurances.size() > 0) {
                tv_ins_status.setText(getString(R.string.text_updated));
                icon5_ins.setVisibility(View.GONE);
                icon5_image.setVisibility(View.VISIBLE);
            } else {
                tv_ins_status.setText(getString(R.string.text_not_updated));
                icon5_ins.setVisibility(View.VISIBLE);
                icon5_image.setVisibility(View.GONE);
            }
            // Adds up the member counts for the relationships Family and Friend. For example, one
            // Family member and one Friend give 2, which meets the threshold below.
            int count = 0;
            ArrayList<String> relations = new ArrayList<>();
            relations.add("Family");
            relations.add("Friend");
            for (int i = 0; i < relations.size(); i++) {
                int profiles = mDatabaseHandler.getUserListByRelationship(relations.get(i));
                count += profiles;
            }
            if (count >= 2) {
                tv_ep_status.setText(getString(R.string.text_updated));
                icon4_image.setVisibility(View.VISIBLE);
                icon4_empro.setVisibility(View.GONE);

            } else {
                tv_ep_status.setText("Add atleast 2 members");
                icon4_image.setVisibility(View.GONE);
                icon4_empro.setVisibility(View.VISIBLE);
            }
            // Four emergency contacts is the target. For example, 3 contacts give "3", the added
            // text, a line break, then "1" and the pending text, and no contacts give "4" and the
            // pending text. Only at 4 or more is the Button swapped for the check image; with 1 to
            // 3 the icon visibility is not changed here.
            if (emergencyContactList.size() > 0) {
                if (emergencyContactList.size() >= 4) {
                    tv_ec_status.setText(emergencyContactList.size() + " " + getString(R.string.text_added));
                    icon1_contact.setVisibility(View.GONE);
                    icon1_image.setVisibility(View.VISIBLE);
                } else {
                    tv_ec_status.setText(emergencyContactList.size()
                            + " " + getString(R.string.text_added) + ", \n" +
                            (4 - emergencyContactList.size()) +
                            " " + getString(R.string.pending));
                }
            } else {
                tv_ec_status.setText("4" + " " + getString(R.string.pending));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i of one belongs with index i of
     * the other. Every addFragment call must happen before setAdapter, because getCount just reads
     * the list size.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds to both lists together so that they keep the same length.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Marks one chip as selected. The chosen chip gets the solid drawable of its family, red for
     * positive groups and blue for negative ones, and white text. The other seven get the selector
     * drawable of their family and outer_space text.
     */
    private void setSelectedBloodGroupBG(String bloodGroup) {
        // An empty string or a label matching none of the eight groups leaves every chip as it
        // was.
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

                a_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                b_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                a_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
            } else if (bloodGroup.equals("B+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                o_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                a_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
            } else if (bloodGroup.equals("O+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                ab_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                a_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
            } else if (bloodGroup.equals("AB+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);
                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                a_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
            } else if (bloodGroup.equals("A-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                a_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                b_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
            } else if (bloodGroup.equals("B-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                a_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                o_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
            } else if (bloodGroup.equals("O-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                a_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                ab_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
            } else if (bloodGroup.equals("AB-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_pos_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                a_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.outer_space));
                ab_neg_tv.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

    /**
     * The chosen group is saved for the member selected in AppUtil; offline, nothing is sent and a
     * toast is shown.
     */
    private void updatePatientBloodGroup(String bloodGroup) {
        BaseLogAnalyticsEvents.createCustomEvent(this,"PROFILE_CARE_TEAM_BLOODGROUP_CLICKED");
        if (AppUtil.isOnline(this)) {
            Map<String, String> params = new HashMap<>();
            // Both values go out as form parameters through getParams of the request built below.
            params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(this)));
            params.put("bloodGroup", bloodGroup);
            mRequestQueue.add(patientBloodGroupSave(params, bloodGroup));
        } else {
            AppUtil.showToast(this, getResources().getString(R.string.network_error));
        }
    }

    /**
     * Builds the POST that saves the blood group; updatePatientBloodGroup queues it. As with the
     * last-updated request, the progress dialog is created only when the field is null.
     */
    private StringRequest patientBloodGroupSave(final Map<String, String> params, final String bloodGroup) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }
        String url = "https://www.backend.example/rest/demographics/save";
        Log.d(TAG, "demographicsSave url = " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "demographicsSave response = " + response);
                        // The dialog is not touched once the activity is finishing, and is
                        // dismissed and cleared otherwise.
                        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (response != null && response.length() != 0) {
                            try {
                                Type contentsVOType =
                                        new TypeToken<DemographicsVO>() {
                                        }.getType();
                                Gson gson = new Gson();
                                // A reply containing "No Demographics found" skips parsing and the
                                // local update, but the picker still toggles below.
                                if (!response.contains("No Demographics found")) {
                                    DemographicsVO demographicsVO = gson.fromJson(response, contentsVOType);
                                    if (demographicsVO.getBloodGroup() != null) {
                                        AppUtil.showToast(ProfileNewActivity.this, "Blood group updated successfully");
                                        // Stores the group the user picked, not the value in the
                                        // reply, and passes empty strings for the two other
                                        // fields.
                                        mDatabaseHandler.updateBloodGroupData(bloodGroup, "", ""
                                                , AppUtil.getCurrentSelectedPatientId(ProfileNewActivity.this));

                                        // A sync status of 2 is written to the shared preferences
                                        // after each successful save.
                                        CommonUtils.getSP(ProfileNewActivity.this).edit().putInt("BF_SYNC_STATUS",
                                                2).apply();
                                        BaseLogAnalyticsEvents.createCustomEvent(ProfileNewActivity.this, "PROFILE_CARE_TEAM_BLOODGROUP_UPDATE_SUCCESS");
                                    }

                                }
                                // Flips the picker's visibility, so a picker that was open closes
                                // after the save.
                                if (bloodgroup_ll.isShown()) {
                                    bloodgroup_ll.setVisibility(View.GONE);
                                } else {
                                    bloodgroup_ll.setVisibility(View.VISIBLE);
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                                // After a JSON parse error the method returns early, which skips
                                // both the picker toggle and the score check.
                                return;
                            }
                            try {
                                // A preparedness status below 100 opens
                                // ImproveScorePreparednessDialog; an exception in this check is
                                // only printed.
                                if (AppUtil.getEmergencyPreparednessStatus(ProfileNewActivity.this) < 100) {
                                    Intent intent = new Intent(ProfileNewActivity.this, ImproveScorePreparednessDialog.class);
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Log.d(TAG, "demographicsSave =" + error.getMessage());
                // -2 stays as the logged status code whenever no HTTP reply arrived; in every case
                // errors are only logged.
                int statusCode = -2;
                try {
                     if (error.networkResponse != null)
                        statusCode = error.networkResponse.statusCode;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "Error responsecode - " + statusCode);
            }
        }
        ) {
            // Volley form-encodes this map as the POST body; the map is the one filled in by
            // updatePatientBloodGroup.
            @Override
            protected Map<String, String> getParams() {
                android.util.Log.e(TAG, "REQUEST DATA" + String.valueOf(params.entrySet()));
                return params;
            }

            // Uses the same header helper as the last-updated request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return AppUtil.addHeadersForApp(ProfileNewActivity.this, super.getHeaders());

            }
        };
        // The same 30000 ms timeout and default retries as getLastUpdatedDetails.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

}
