/*
 * Shows the profile screen for the currently selected patient: a header with name, gender, age and
 * blood group, a round profile photo, and a menu whose rows carry integer codes that GotoPage
 * turns into screen launches or network calls. On every onResume, userData reloads that patient
 * from the local database, rebuilds the menu and redraws the photo. It then asks the server
 * whether the patient's phone number is registered and shows a registration snackbar when the
 * reply code is 0. A photo change runs from a permission check through a camera-or-gallery chooser
 * to onActivityResult and a multipart upload, and the upload reply is written back to the
 * database. Logout, member switching, employer lookup and sharing start from click handlers, and
 * onCreateView can also jump straight to one of them when its "goTo" argument matches and the
 * stored FCM flag is set.
 */
package com.torbedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.fragments.AmbulanceDatamodel;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalrivo.vo.PlansResponseVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.adapters.CustomListAdapterDialog;
import com.torbedex.careteam.CareTeamActivity;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.BaseFragment;
import com.torbedex.insurance.ProfileInsuranceActivity;
import com.torbedex.interfaces.MembersInterface;
import com.torbedex.reports.MyReportsActivity;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.ImageUtil;
import com.torbedex.utils.Log;
import com.torbedex.utils.MultipartRequest;
import com.torbedex.webservices.WebServiceUrls;
import com.garroTra.AppRomDatabase;
import com.squareup.picasso.Picasso;
import com.zenrazo.Utils.TeleConstants;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MembersInterface so the member-picker adapter, which receives this fragment in
 * showPatientList, can call back into onProcessFilter.
 */
public class MyProfileFragment extends BaseFragment implements MembersInterface {
    static String TAG = "MyProfileFragment";
    TextView tv_logout, tv_share, tvswitchUser;
    TextView tv_about, change_pwd, textViewFAQ, feedback;
    ImageView iv_profile_image;
    RecyclerView userInfoLv;
    TextView tv_switchUn;
    TextView tv_switch_uAge;
    /**
     * Full menu for the selected patient. Each entry's integer is a GotoPage case label, and the
     * list order is the display order.
     */
    ArrayList<AmbulanceDatamodel> userInfoDataModels;
    /**
     * Reduced menu used when the selected patient's role is Emergency Contact. It holds codes 1, 3
     * and 4 only.
     */
    ArrayList<AmbulanceDatamodel> emerUserInfoDataModels;
    RelativeLayout switchUser;
    /**
     * Member-picker dialog built by showPatientList. It is dismissed when a deep link starts and
     * again in onDestroyView.
     */
    Dialog dialog;
    /**
     * Static handle, reassigned in each onCreateView. userData reads the header data through it
     * with getUserInfo.
     */
    static DatabaseHandler dh;
    private Context mContext;
    ImageView ivDownArrow;
    RequestQueue mRequestQueue;
    MyRecyclerViewAdapter adapter;
    /**
     * Profile of the selected patient, loaded in userData, snackBar and responseHandler.
     * createFileRequest reads its patient id, so it must be loaded before an upload starts.
     */
    private PatientUserVO mPatientUserVO;
    /**
     * Path of the image to upload. createImageFile sets it while the chooser is built, and
     * onActivityResult overwrites it with the camera file or the gallery path.
     */
    private String mCurrentPhotoPath = "";
    DatabaseHandler mDatabaseHandler;
    String imageFileName;
    private CoordinatorLayout main_layout_id;
    /**
     * Selected patient id, refreshed in userData and snackBar. responseHandler reloads the profile
     * by this id after an upload.
     */
    private long currentSelectedUserId;
    /**
     * Kept so that opening the member switcher can dismiss an indefinite registration snackbar
     * still on screen.
     */
    Snackbar snackbar;
    /**
     * Progress dialog shared by the logout request and the employer lookup. Null means none is
     * live, and each callback dismisses it and sets it back to null.
     */
    private ProgressDialog logoutProgressDialog;
    /**
     * Target file for a camera capture, created by getUri. onActivityResult reads it when the
     * result carries no data URI.
     */
    private File storedImageFile;
    ProgressBar profileProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.myprofile_view, container, false);
        mRequestQueue = AppVolley.getRequestQueue();
        mDatabaseHandler = DatabaseHandler.dbInit(getActivity());

        main_layout_id = view.findViewById(R.id.main_layout_id);
        //init Controls
        tv_logout = view.findViewById(R.id.logout);
        tv_share = view.findViewById(R.id.share);
        tv_about = view.findViewById(R.id.about);
        feedback = view.findViewById(R.id.feedback);
        textViewFAQ = view.findViewById(R.id.textViewFAQ);
        change_pwd = view.findViewById(R.id.change_pwd);
        tv_switchUn = view.findViewById(R.id.tv_uname);
        ivDownArrow = view.findViewById(R.id.darrow);
        tv_switch_uAge = view.findViewById(R.id.tv_uage);
        switchUser = view.findViewById(R.id.switchlayout);
        tvswitchUser = view.findViewById(R.id.switchuser);
        userInfoLv = view.findViewById(R.id.lv_user_info);
        profileProgress = view.findViewById(R.id.profile_progress);

        iv_profile_image = view.findViewById(R.id.iv_profile_image);


        // mContext is already set here because onAttach runs before onCreateView.
        dh = DatabaseHandler.dbInit(mContext);
        PreferenceManager.getDefaultSharedPreferences(mContext);
        //set layout
        setUserInfoDataModel();
        // Codes 1, 3 and 4 lead in GotoPage to the care team, health details and insurance
        // screens.
        emerUserInfoDataModels = new ArrayList<>();
        emerUserInfoDataModels.add(new AmbulanceDatamodel(getString(R.string.title_activity_contacts),
                1));
        emerUserInfoDataModels.add(new AmbulanceDatamodel(getString(R.string.health_details),
                3));
        emerUserInfoDataModels.add(new AmbulanceDatamodel(getString(R.string.label_insurance),
                4));
        // The spinner stays hidden until an upload starts in onActivityResult.
        profileProgress.setVisibility(View.GONE);
       
        // One-shot flag: when set, the member picker opens with a prompt, and the flag is cleared
        // so the prompt shows once.
        if (CommonUtils.getSP(getActivity()).getBoolean("is_profile_tab_clicked", false)) {
            showPatientList(getString(R.string.text_select_the_member_to_see));
            CommonUtils.getSP(getActivity()).edit().putBoolean("is_profile_tab_clicked",
                    false).apply();
        }

        // Any registration snackbar is dismissed first so it does not sit under the picker dialog.
        switchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (snackbar != null) {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }
                // Errors while building the picker are caught here so a failed lookup does not end
                // the click handler.
                try {
                    showPatientList("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
        tv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutClick();
            }
        });
        change_pwd.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              changePwdClick();
                                          }
                                      }
        );

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareIntent();
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_FEED_BACK");
                startActivity(new Intent(mContext, FeedbackListActivity.class));
            }
        });
        textViewFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_FAQ");
                startActivity(new Intent(mContext, FAQWebViewActivity.class));
            }
        });
        tv_logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_LOGOUT_CLICKED");
                // Confirmation only. The local sign-out happens in the logout request's callbacks,
                // not here.
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.dialog_exit_app_title_msg))
                        .setPositiveButton(getString(R.string.label_exit), new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Offline, the user sees a toast and stays signed in; no request
                                // is queued and logout() is not reached.
                                if (AppUtil.isOnline(mContext)) {
                                    mRequestQueue.add(getLogoutStringRequest());
                                } else {
                                    AppUtil.showToast(mActivity, mContext.getString(R.string.network_error));
                                }

                            }
                        })
                        .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }

        });
        iv_profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage write and camera must already be granted to open the chooser
                // directly. Otherwise the request uses code 4, which onRequestPermissionsResult
                // answers by calling onPickImage once the grants arrive.
                if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    onPickImage();
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 4);
                }
            }
        });
        // Deep-link routing. Each branch acts only while the FCM flag is set, and the else-if
        // chain means the first match wins.
        if (getArguments() != null) {
            if (getArguments().containsKey("goTo")) {
                // A picker left open from an earlier call is closed before jumping to another
                // screen.
                if (dialog!= null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                String method = getArguments().getString("goTo");
                // The tag array is joined into text such as "[A, BC]", and the goTo value is
                // tested as a substring of that text. So "BC" matches, and so does "C".
                if (Arrays.toString(getResources().getStringArray(R.array.basic_profile_tags))
                        .contains(method) && AppUtil.getFromFCMValue(mContext)) {
                    // Code 0 opens basic details in GotoPage. Code 2 below goes through the
                    // storage permission check for reports.
                    GotoPage(0);
                    // The flag is cleared after acting, so a later recreation of this fragment
                    // with the same arguments does not repeat the jump.
                    AppUtil.setFromFCMValue(mContext, false);
                } else if (Arrays.toString(getResources().getStringArray(R.array.reports_tags))
                        .contains(method) && AppUtil.getFromFCMValue(mContext)) {
                    GotoPage(2);
                    AppUtil.setFromFCMValue(mContext, false);
                } else if (method.equalsIgnoreCase("Add_Edit_EHR") && AppUtil.getFromFCMValue(mContext)) {
                    GotoPage(3);
                    AppUtil.setFromFCMValue(mContext, false);
                } else if (method.equalsIgnoreCase("Profile_Preferences") && AppUtil.getFromFCMValue(mContext)) {
                    GotoPage(5);
                    AppUtil.setFromFCMValue(mContext, false);
                } else if (method.equalsIgnoreCase("Change_Password") && AppUtil.getFromFCMValue(mContext)) {
                    changePwdClick();
                    AppUtil.setFromFCMValue(mContext, false);
                } else if (method.equalsIgnoreCase("About") && AppUtil.getFromFCMValue(mContext)) {
                    aboutClick();
                    AppUtil.setFromFCMValue(mContext, false);
                } else if (method.equalsIgnoreCase("Share") && AppUtil.getFromFCMValue(mContext)) {
                    setShareIntent();
                    AppUtil.setFromFCMValue(mContext, false);
                } else if (method.equalsIgnoreCase("Add_Member") && AppUtil.getFromFCMValue(mContext)) {
                    // The flag is not cleared here. showPatientList sees the same goTo value and
                    // flag, opens the add-member screen and clears the flag itself.
                    showPatientList("");
                } else if (Arrays.toString(getResources().getStringArray(R.array.transaction_tags))
                        .contains(method) && AppUtil.getFromFCMValue(mContext)) {
                    // Transaction tags map to code 7, the transactions screen.
                    GotoPage(7);
                    AppUtil.setFromFCMValue(mContext, false);
                }

            }
        }
        return view;
    }

    /**
     * Rebuilds the full menu from scratch so repeated calls do not pile up rows. For example, with
     * logged-in id 10 and selected id 10 the list has 9 rows including employer (code 9); with
     * selected id 12 it has 8.
     */
    private void setUserInfoDataModel() {
        userInfoDataModels = new ArrayList<>();
        userInfoDataModels.add(new AmbulanceDatamodel(getString(R.string.text_basic_details),
                0));
        userInfoDataModels.add(new AmbulanceDatamodel(getString(R.string.title_activity_contacts),
                1));
        try {
            // The employer row appears only when the selected patient is the logged-in patient. A
            // missing logged-in profile throws here, skips the row and leaves the rest of the menu
            // intact.
            if (AppUtil.getLoggedPatientVO(mContext).getPatientId() == AppUtil.getCurrentSelectedPatientId(mContext))
                userInfoDataModels.add(new AmbulanceDatamodel(getString(R.string
                                .title_activity_employer_or_institute),
                        9));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        userInfoDataModels.add(new AmbulanceDatamodel(getString(R.string.title_upload_reports),
                2));
        userInfoDataModels.add(new AmbulanceDatamodel(getString(R.string.health_details),
                3));
        userInfoDataModels.add(new AmbulanceDatamodel(getString(R.string.label_insurance),
                4));
        userInfoDataModels.add(new AmbulanceDatamodel(getString(R.string.preferences),
                5));
        userInfoDataModels.add(new AmbulanceDatamodel(getString(R.string.my_transactions),
                7));
        userInfoDataModels.add(new AmbulanceDatamodel(getString(R.string.my_address),
                8));
    }

    private void snackBar(View v) {

        // Reads the selected id afresh, since this runs from a network callback that may arrive
        // after a switch.
        currentSelectedUserId = AppUtil.getCurrentSelectedPatientId(mActivity);

        try {
            mPatientUserVO = mDatabaseHandler.getProfile(currentSelectedUserId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // LENGTH_INDEFINITE keeps the message up until it is dismissed or its REGISTER action is
        // used.
        snackbar = Snackbar
                .make(v,
                        mPatientUserVO.getFirstName() + getString(R.string.text_is_not_registered_on_g1), Snackbar.LENGTH_INDEFINITE)
                .setAction("REGISTER", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
                        // Not cancelable, so only the Cancel button or a successful registration
                        // closes the password dialog.
                        mAlertDialogBuilder.setCancelable(false);

                        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context
                                .LAYOUT_INFLATER_SERVICE);
                        View pwdDialogView = inflater.inflate(R.layout.dialog_set_password,
                                null);
                        mAlertDialogBuilder.setView(pwdDialogView);
                        final EditText edittext_pwd = pwdDialogView.findViewById(R.id.edittext_pwd);
                        Button btn_submit = pwdDialogView.findViewById(R.id.btn_submit);
                        Button btn_cancel = pwdDialogView.findViewById(R.id.btn_cancel);

                        // create an alert dialog
                        final AlertDialog mAlertDialog = mAlertDialogBuilder.create();
                        btn_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        btn_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty input shows one error. Otherwise the text needs more than
                                // 5 characters: "abc12" is rejected and "abc123" is accepted.
                                // Length is measured on the untrimmed text, while the trimmed text
                                // is what gets sent.
                                if(TextUtils.isEmpty(edittext_pwd.getText().toString())){
                                    edittext_pwd.setError(getString(R.string.text_enter_a_password));
                                }else {
                                    if (edittext_pwd.getText().toString().length() > 5) {
                                        edittext_pwd.setError(null);
                                        Map<String, String> mParam = new HashMap<>();
                                        // Posted as form fields: patient id, trimmed password and
                                        // the fixed role "Care Giver".
                                        mParam.put("patientId", String.valueOf(mPatientUserVO.getPatientId()));
                                        mParam.put("password", edittext_pwd.getText().toString().trim());
                                        mParam.put("contactRole", "Care Giver");
                                        // The dialog is passed in so the success callback can
                                        // close it. The password and profile are passed in to
                                        // build the share message.
                                        mRequestQueue.add(registerMember(mParam, mAlertDialog, edittext_pwd.getText().toString().trim(), mPatientUserVO));
                                    } else {
                                        edittext_pwd.setError(getString(R.string.error_invalid_password));
                                    }
                                }
                            }
                        });
                        mAlertDialog.show();
                    }
                });
        // Colours are applied through the snackbar's own text and action view ids before it is
        // shown.
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.liteOrange));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        Button btn = snackbarView.findViewById(R.id.snackbar_action);
        btn.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        snackbar.show();


    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Nearly every method reads mContext, so nothing here may run before attachment.
        mContext = ctx;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in child screens appear when the user returns. The
        // duplicate-user check is sent again each time.
        userData();
    }

    @Override
    public void onDestroyView() {
        // Cancels queued requests tagged with this fragment, which getOrgId, checkDuplicateUser
        // and registerMember set. The logout request gets no tag here.
        mRequestQueue.cancelAll(this);
        // Dialogs still showing are dismissed before the view goes away so their windows are not
        // left attached.
        if (logoutProgressDialog != null) {
            logoutProgressDialog.dismiss();
            logoutProgressDialog = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Public because both the About row click and the "About" deep link call it.
     */
    public void aboutClick() {
        BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_ABOUT");
        Intent intent = new Intent(mContext, AboutActivity.class);
        mContext.startActivity(intent);
    }

    public void changePwdClick() {
        BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_CHANGE_PASSWORD");
        Intent intent = new Intent(mContext, ChangePassWordActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Request code 234 is matched in onActivityResult to handle the chosen image.
     */
    public void onPickImage() {
        Intent intent = getPickImageIntent(mContext);
        startActivityForResult(intent, 234);
    }

    /**
     * Builds one explicit intent for each app that can pick from the gallery and then one for each
     * camera app. The last one becomes the chooser's main target and the rest become its initial
     * intents. For example, 2 gallery apps and 1 camera app give a list of 3: the camera intent is
     * removed as the main target and the 2 gallery intents are listed beside it. If no app
     * matches, null is returned.
     */
    public Intent getPickImageIntent(Context context) {

        Intent chooserIntent = null;

        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("return-data", true);
        // getUri creates the capture file and sets storedImageFile and mCurrentPhotoPath as side
        // effects.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
        // Lets the camera app write into the content URI served by this app's FileProvider.
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intentList = addIntentsToList(context, intentList, pickIntent);
        intentList = addIntentsToList(context, intentList, takePhotoIntent);

        if (intentList.size() > 0) {
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                    "Choose Image From");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }


        return chooserIntent;
    }

    /**
     * Returns null when no camera activity resolves or no file is made. Each call makes a new
     * timestamped file name.
     */
    private Uri getUri() {
        Uri uri = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // Continue only if the File was successfully created; the camera app writes it
            // through the app's file provider
            if (photoFile != null) {
                // The authority string must match the authority declared for the app's
                // FileProvider, or getUriForFile throws.
                uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", photoFile);
            }
        }
        return uri;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "permissions size=" + permissions.length);
        Log.d(TAG, "requestCode=" + requestCode);

        switch (requestCode) {

            // Code 4 pairs with the request from the photo click. Index 0 holds the storage result
            // and index 1 the camera result, in the order requested.
            case 4:
                if (permissions.length > 0) {
                    Log.d(TAG, "permissions size=" + permissions.length);
                    // The storage grant is needed below API 33 only; the camera grant always.
                    if (grantResults.length > 1 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || grantResults[0] == PackageManager.PERMISSION_GRANTED)
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        onPickImage();
                    }
                }
                break;

            // Code 3 pairs with the reports request in GotoPage case 2. Only grantResults[0], the
            // storage write result, is examined.
            case 3:
                if (permissions.length > 0) {
                    Log.d(TAG, "permissions size=" + permissions.length);
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        startActivity(new Intent(getActivity(),
                                MyReportsActivity.class));
                    } else {
                        // A denial with no rationale to show sends the user to this app's settings
                        // page after a short toast.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission
                                .WRITE_EXTERNAL_STORAGE)) {
                            AppUtil.showToastShort(mContext, getString(R.string.storage_permission_not_granted));
                            // Never ask again selected: send the user to the app settings
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", mContext.getPackageName(),
                                    null));
                            mContext.startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResultrequestcode=" + requestCode + " ,resultCode=" + resultCode +
                " ,data=" + data);
        switch (requestCode) {
            // Code 2324 is accepted and ignored.
            case 2324:
                break;
            case 101:
                // Code 101 comes back from the add-member screen. The picker reopens whatever the
                // result was.
                showPatientList("");

                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // After a successful add, a preparedness score below 100 opens the
                        // improvement dialog. Any failure reading the score is caught and skipped.
                        if (AppUtil.getEmergencyPreparednessStatus(getActivity()) < 100) {
                            startActivity(new Intent(getActivity(), ImproveScorePreparednessDialog.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 234:
                if (resultCode == Activity.RESULT_CANCELED) {
                } else if (resultCode == Activity.RESULT_OK) {
                    Uri uri = null;
                    if (requestCode == 234) {
                        // A null data Intent or a null data URI is treated as a camera result, and
                        // the image is read from the file created in getUri.
                        if (data == null || data.getData() == null) {
                            // From camera
                            if (storedImageFile != null) {
                                uri = Uri.fromFile(storedImageFile);
                                mCurrentPhotoPath = uri.getPath();
                            }
                        } else {
                            // From gallery
                            if (data != null) {
                                uri = data.getData();
                            }
                            // A gallery URI is turned into a file path through MediaStore. A null
                            // path later skips the upload.
                            mCurrentPhotoPath = getRealPathFromURI(uri);

                        }

                        // An upload needs a URI, a network connection and a non-empty path. Only
                        // the offline case tells the user anything.
                        if (uri != null) {
                            if (AppUtil.isOnline(mContext)) {
                                if (mCurrentPhotoPath != null && !mCurrentPhotoPath.isEmpty()) {
                                    MultipartRequest fileRequest = createFileRequest(mCurrentPhotoPath);
                                    // A null request means external storage was not writable, so
                                    // nothing is queued.
                                    if (fileRequest != null) {
                                        if (profileProgress != null)
                                            profileProgress.setVisibility(View.VISIBLE);
                                        mRequestQueue.add(fileRequest);
                                    }
                                }

                            } else {
                                AppUtil.showToast(mActivity, getString(R.string.network_error));
                            }
                        }

                    }
                }
                break;
        }
    }

    /**
     * Wraps the file and the selected patient's id in a multipart POST to the profile-picture
     * endpoint. Both callbacks hide the progress spinner.
     */
    private MultipartRequest createFileRequest(final String filePath) {
        final String logg = mCurrentPhotoPath + "......" + imageFileName;

        if (ImageUtil.isExternalStorageWriteable()) {
            MultipartRequest mr = new MultipartRequest(mContext,
                    mPatientUserVO.getPatientId(), filePath, "https://www.health-app.example/patientWebservices/insertPatientProfilePicture", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    profileProgress.setVisibility(View.INVISIBLE);
                    Log.d(TAG, "RESPONSE \n" + response);
                    if (response != null) {
                        try {
                            // The reply is parsed into a ResponseVO. A parse failure is only
                            // logged, with the spinner already hidden.
                            ResponseVO res = new Gson()
                                    .fromJson(response, new TypeToken<ResponseVO>() {
                                    }.getType());

                            if (res != null) {
                                responseHandler(res);
                            }
                        } catch (JsonParseException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    profileProgress.setVisibility(View.INVISIBLE);
                    // A 503 shows the server-error dialog. Other HTTP statuses are silent, and
                    // errors with no response at all get the generic error dialog.
                    if(null != error.networkResponse) {
                        if(error.networkResponse.statusCode == 503) {
                            AppUtil.showErrorCodeDialog((Activity) mContext);
                        }

                    } else {
                        AppUtil.showErrorDialog(mContext, error);
                    }

                }
            });

            return mr;
        } else {

            // Returns null without building a request. The caller then queues nothing.
            Log.d(TAG, "sd card not writeable");
            profileProgress.setVisibility(View.INVISIBLE);
            return null;
        }
    }

    private void responseHandler(ResponseVO res) {
        // The reply can arrive after the fragment is detached, and getString and the views below
        // need it attached, so such replies are dropped.
        if (isAdded()) {
            if (res != null) {
                // Code 0 is success; any other code shows the server's own message as a toast.
                if ((int) res.getCode() != 0) {
                    AppUtil.showToast(mContext, res.getResponse());
                } else {
                    try {
                        // Stores the returned user record, then reloads the selected profile so
                        // the new picture name and id are used to redraw.
                        mDatabaseHandler.insertUsers(res.getPatientUserVO());
                        mPatientUserVO = mDatabaseHandler.getProfile(currentSelectedUserId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppUtil.showToast(mContext, getString(R.string.toast_profile_pic_uploaded));
                }
                profileProgress.setVisibility(View.INVISIBLE);
                // Runs after a failure too, redrawing whatever profile is currently loaded.
                setUpdatedProfileImage(mPatientUserVO);
            }
        }
    }

    /**
     * Reads the DATA column for the URI. Returns null when no cursor comes back or any step
     * throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor's lifecycle to the host activity, so it is not closed
            // here.
            Cursor cursor = getActivity()
                    .managedQuery(contentUri, proj, null, null, null);
            if (cursor == null) return null;
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    private File createImageFile() {
        String mProfileImagePath = getString(R.string.profileImagePath);
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        imageFileName = "IMG_" + timeStamp + ".jpg";

        // new File(parent, child) supplies the separator between the storage root and the
        // profile-image folder.
        File storageDir = new File(Environment.getExternalStorageDirectory(), mProfileImagePath);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // Sets storedImageFile and mCurrentPhotoPath for the later camera result. A second call
        // replaces both.
        storedImageFile = new File(storageDir, imageFileName);
        mCurrentPhotoPath = storedImageFile.getAbsolutePath();
        return storedImageFile;
    }

    /**
     * Adds one copy of the intent per resolving app, each pinned to that app's package, to the
     * given list, and returns the same list.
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

    private StringRequest getLogoutStringRequest() {

        // Reuses a live dialog so repeated taps do not stack spinners.
        if (null == logoutProgressDialog) {
            logoutProgressDialog = CommonUtils.showProgressDialog(getActivity());
        }

        String szServerUrl = "https://www.health-app.example/" + WebServiceUrls.LOGOUT_API_URL;

        Log.e(TAG, "szServerUrl : " + szServerUrl);

        // POST with form fields from getParamsToPass, and headers from addHeadersForApp added to
        // Volley's defaults.
        StringRequest szLogoutReq = new StringRequest(Request.Method.POST,
                szServerUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Response : " + response);

                // Dismissed and cleared so the next request creates a fresh dialog.
                if (null != logoutProgressDialog && logoutProgressDialog.isShowing()) {
                    logoutProgressDialog.dismiss();
                    logoutProgressDialog = null;
                }

                // Any non-null body, whatever its content, signs the user out locally.
                if (null != response) {
                    logout();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != logoutProgressDialog && logoutProgressDialog.isShowing()) {
                    logoutProgressDialog.dismiss();
                    logoutProgressDialog = null;
                }

                // The local sign-out also runs on error, before any error dialog, so it does not
                // wait on the server answering.
                logout();

                if (null != error.networkResponse) {
                    // A 503 gets a custom busy dialog closed by its Done button; a response with
                    // another status shows nothing, and no response shows the generic error
                    // dialog.
                    if (error.networkResponse.statusCode == 503) {

                        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(mContext);
                        mAlertDialogBuilder.setCancelable(false);

                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context
                                .LAYOUT_INFLATER_SERVICE);

                        View pwdDialogView = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        mAlertDialogBuilder.setView(pwdDialogView);

                        TextView btnDone = pwdDialogView.findViewById(R.id.bt_done);

                        // create an alert dialog
                        final AlertDialog mAlertDialog = mAlertDialogBuilder.create();
                        btnDone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                } else {

                    AppUtil.showErrorDialog(mContext, error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return getParamsToPass();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };

        // 15 s first timeout, one retry, multiplier 1.0. Volley adds timeout × multiplier per
        // retry, so the retry waits 30 s.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(15000, 1,
                1.0f);
        szLogoutReq.setRetryPolicy(policy);
        return szLogoutReq;
    }

    /**
     * Clears local state in a fixed order: analytics event, stored user details, the database
     * file, two preference files and stored notifications. Then it opens the login screen. Nothing
     * happens if the fragment has no context.
     */
    private void logout() {

        if (null != mContext) {
            BaseLogAnalyticsEvents.createCustomEvent(mContext, "HAS_LOGGED_OUT");
            AppUtil.deleteUserDetails(mContext);
            // The open handle is closed before the file is deleted so the delete does not race an
            // active connection.
            DatabaseHandler.dbInit(mContext).close();
            mContext.deleteDatabase("app_data.db");
            // Preference and notification cleanup sit in a try, so a failure there still reaches
            // the login launch below.
            try {
                final SharedPreferences mSharedPrefs = mContext.getSharedPreferences(
                        Constant.HELP_DESK_PREFS_NAME,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharedPrefs.edit();
                editor.clear();
                editor.apply();
                final SharedPreferences mSharedPrefs1 = mContext.getSharedPreferences("employerPref",
                        Context
                                .MODE_PRIVATE);
                SharedPreferences.Editor editor1 = mSharedPrefs1.edit();
                editor1.clear();
                editor1.apply();

                AppRomDatabase.getDatabaseInstance(mContext).notificationsDao().deleteAll();

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent i = new Intent(mContext, LoginChooseActivity.class);
            // CLEAR_TASK removes the existing screens so Back cannot return to a signed-out
            // profile. NEW_TASK is required to use it from a context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(i);
        }
    }


    @SuppressLint("MissingPermission")
    private Map<String, String> getParamsToPass() {

        // The same MAC value is sent under both the Constant.imei key and "macAddress", with the
        // package name beside it.
        final Map<String, String> mParams = new HashMap<>();
        mParams.put("appPackageName", mContext.getPackageName());
        mParams.put(Constant.imei, AppUtil.getMacAddr());
        mParams.put("macAddress", AppUtil.getMacAddr());

        Log.d(TAG, "LOGOUT_API_URL_PARAMS=" + mParams);

        return mParams;
    }


    @Override
    public void onProcessFilter(String process) {
        // A "success" process value reloads the profile and menu; any other value or null is
        // ignored.
        if (process != null) {
            if (process.equals("success")) {
                userData();

            }
        }
    }


    /**
     * Maps a menu code to an action. The codes are the integers stored in the menu models, unknown
     * codes do nothing, and code 6 is not used by either menu built here.
     */
    private void GotoPage(int pos) {
        int method = pos;
        switch (method) {

            case 0:
                if (getActivity() != null) {
                    getActivity().startActivity(new Intent(getActivity(), BasicDetailsActivity.class));
                }
                System.out.println("clicked at  :::::: Basic details 0");
                break;
            case 1:
                if (getActivity() != null) {
                    // The care team screen is entered with this preference set to "1".
                    CommonUtils.getSP(getActivity()).edit().putString("ec_displayed_only", "1").apply();
                    getActivity().startActivity(new Intent(getActivity(), CareTeamActivity.class));
                }
                System.out.println("clicked at  ::::::carev tem 1");
                break;
            case 2:
                System.out.println("clicked at  :::::: myrepo 3");
                // Reports need both read and write storage. Otherwise the request uses code 3,
                // handled in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(mContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("clicked at  :::::: health 4");
                    if (getActivity() != null) {
                        startActivity(new Intent(getActivity(),
                                MyReportsActivity.class));
                    }
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                }
                break;

            case 3:
                if (getActivity() != null) {
                    getActivity().startActivity(new Intent(getActivity(), HealthDetailsActivity.class));
                }
                break;
            case 4:
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), ProfileInsuranceActivity.class));
                }
                break;

            case 5:
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), ProfilePreferencesActivity.class));
                }
                break;
            case 6:
                showPatientList("");

                break;
            case 7:
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), MyTransactionsActivity.class));
                }
                break;
            case 8:
                if (getActivity() != null) {
                    // Passes the selected patient's id with edit=false to the address map.
                    long patientId = AppUtil.getCurrentSelectedPatientId(mContext);
                    Intent intent = new Intent(getActivity(), MyAddressMapActivity.class);
                    intent.putExtra("edit", false);
                    intent.putExtra("patient_id", patientId);
                    startActivity(intent);
                }
                break;
            case 9:
                if (getActivity() != null) {
                    // Employer lookup needs a network connection; offline shows a toast instead.
                    if (AppUtil.isOnline(mContext)) {
                        mRequestQueue.add(getOrgId());
                    } else {
                        AppUtil.showToast(mContext, getString(R.string.network_error));
                    }
                }
                break;


        }


    }

    /**
     * Fetches the employer of the logged-in patient. The employer row exists only when that
     * patient is the selected one.
     */
    private StringRequest getOrgId() {
        // Reuses the shared progress dialog: creates it if null, otherwise shows the existing one
        // again.
        if (logoutProgressDialog == null) {
            logoutProgressDialog = CommonUtils.showProgressDialogWithCustomMsg
                    (mContext, getString(R.string.processing_request));
        } else {
            logoutProgressDialog.show();
        }
        PatientUserVO pu = AppUtil.getLoggedPatientVO(mContext);
        final String Url = "https://www.health-app.example/" + TeleConstants.getOrgId() + pu
                .getPatientId();
        Log.d(TAG, "URL \n" + Url);

        StringRequest mSRGetPatientAppointments = new StringRequest(Request.Method.GET,
                Url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (null != logoutProgressDialog && logoutProgressDialog.isShowing()) {
                    logoutProgressDialog.dismiss();
                    logoutProgressDialog = null;
                }
                Log.d(TAG, "RESPONSE \n" + response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);

                    // A missing or null "response" field means no screen opens and the spinner
                    // simply closes.
                    if (!object.isNull("response")) {
                        // An exact "Success" after trimming, together with a non-zero
                        // organizationId, opens the employer profile with name and id. Otherwise
                        // the verification screen opens.
                        if (object.getString("response").trim().trim().equals("Success")) {
                            if (object.getLong("organizationId") != 0 ) {
                                long organizationId = object.getLong("organizationId");
                                String orgName = object.getString("orgName");
                                Intent i = new Intent(mContext,
                                        EmployerProfileActivity.class);
                                i.putExtra("orgName", orgName);
                                i.putExtra("organizationId", organizationId);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(mContext,
                                        EmployerVerifyActivity.class);
                                startActivity(i);
                            }
                        } else {
                            Intent i = new Intent(mContext,
                                    EmployerVerifyActivity.class);
                            startActivity(i);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "*******************" + " onErrorResponse ******************* " + "\n");
                if (null != logoutProgressDialog && logoutProgressDialog.isShowing()) {
                    logoutProgressDialog.dismiss();
                    logoutProgressDialog = null;
                }
                // A 503 shows the server-error dialog, other statuses are silent, and no response
                // shows the generic dialog.
                if (null != error.networkResponse) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(getActivity());
                    }
                } else {
                    AppUtil.showErrorDialog(mContext, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, map);
            }


        };

        DefaultRetryPolicy policy = new DefaultRetryPolicy(15000, 1,
                1.0f);
        mSRGetPatientAppointments.setRetryPolicy(policy);
        // Tagged so onDestroyView cancels it if the view goes away first.
        mSRGetPatientAppointments.setTag(this);
        return mSRGetPatientAppointments;
    }

    /**
     * Re-reads the selected patient, draws the photo, rebuilds the menu, fills the header and
     * queues the duplicate-user check. Each half has its own try, so a failure in one does not
     * stop the other.
     */
    private void userData() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        userInfoLv.setLayoutManager(layoutManager);
        currentSelectedUserId = AppUtil.getCurrentSelectedPatientId(mContext);

        DatabaseHandler dbh = DatabaseHandler.dbInit(mContext);

        try {
            mPatientUserVO = dbh.getProfile(currentSelectedUserId);
            if (mPatientUserVO != null && !mPatientUserVO.equals("")) {
                setProfileImage(mPatientUserVO);

                setUserInfoDataModel();
                // An Emergency Contact role, compared ignoring case, gets the 3-row menu, and
                // every other role gets the full menu. A null role throws and is caught, leaving
                // the old adapter in place.
                if (mPatientUserVO.getRole().equalsIgnoreCase("Emergency Contact")) {
                    adapter = new MyRecyclerViewAdapter(mContext, emerUserInfoDataModels);
                    userInfoLv.setAdapter(adapter);
                } else {
                    adapter = new MyRecyclerViewAdapter(mContext, userInfoDataModels);
                    userInfoLv.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A failure reading the header data skips the duplicate check as well.
            setUserDetails(dh.getUserInfo(currentSelectedUserId));
            // The check runs only when the profile has a phone number to look up.
            if (mPatientUserVO != null && mPatientUserVO.getPhoneNumber() != null)
                mRequestQueue.add(checkDuplicateUser(mPatientUserVO));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUserDetails(UserInfoVO mUserInfoVO) {
        System.out.println("setUserDetails :::::"+mUserInfoVO.getFirstName());
        tv_switchUn.setText(mUserInfoVO.getFirstName() + " " + mUserInfoVO.getLastName());


        // Gender code 2 reads as female and any other value as male. The result looks like
        // "Female, <age>, O+".
        String gen = (mUserInfoVO.getGender() == 2) ? getString(R.string.female)
                : getString(R.string.male);
        String age = AppUtil.convertToAge(mUserInfoVO.getDateOfBirth(), mContext);
        String BG = mUserInfoVO.getBloodGroup();
        String Gender_Age_BG = gen + ", " + age + ", " + BG;
        tv_switch_uAge.setText(Gender_Age_BG);
    }

    /**
     * Uses the locally stored picture when its file exists. Otherwise it downloads by picture id
     * when the id is positive and the device is online, and falls back to the default drawable in
     * every other case.
     */
    private void setProfileImage(PatientUserVO patientUserVO) {
        if (patientUserVO != null) {
            boolean fileExists = AppUtil.checkIfFileExists(mContext, patientUserVO.getPicName());
            Log.d(TAG, "File Exists ???" + fileExists);

            if (!fileExists) {
                if ((patientUserVO.getPicId() > 0L) && AppUtil.isOnline(mContext)) {
                    // The id and patient id are appended as query values, and moduleType is fixed
                    // at 1.
                    String url = "webservices/getPatientAttachment?id=" +
                            patientUserVO.getPicId() +
                            "&patientId=" + patientUserVO.getPatientId() +
                            "&moduleType=1";

                    Log.d(TAG, "PROFILE_IMAGE_URL=" + url);

                    AppUtil.downloadImage(mContext, url, iv_profile_image, patientUserVO.getPicName());
                } else {
                    Picasso.with(mContext)
                            .load(R.drawable.default_profile)
                            .transform(new CircleTransform())
                            .into(iv_profile_image);
                }
            } else {
                // The picture name is appended directly to the storage path string, with no
                // separator added here.
                String filePath = Environment.getExternalStorageDirectory().getPath()
                        + getString(R.string.profileImagePath);
                File imageFile = new File(filePath + patientUserVO.getPicName());
                Picasso.with(mContext)
                        .load(imageFile)
                        .placeholder(R.drawable.default_profile)
                        .transform(new CircleTransform())
                        .into(iv_profile_image);
            }
        }
    }

    /**
     * Same choice as setProfileImage but with a placeholder on the default branch. Called after an
     * upload, with the reloaded profile.
     */
    private void setUpdatedProfileImage(PatientUserVO patientUserVO) {
        if (patientUserVO != null) {
            boolean fileExists = AppUtil.checkIfFileExists(mContext, patientUserVO.getPicName());
            Log.d(TAG, "File Exists ???" + "setUpdatedProfileImage" + fileExists);

            if (!fileExists) {
                if ((patientUserVO.getPicId() > 0L) && AppUtil.isOnline(mContext)) {
                    String url = "webservices/getPatientAttachment?id=" +
                            patientUserVO.getPicId() +
                            "&patientId=" + patientUserVO.getPatientId() +
                            "&moduleType=1";

                    Log.d(TAG, "PROFILE_IMAGE_URL=" + url);

                    AppUtil.downloadImage(mContext, url, iv_profile_image, patientUserVO.getPicName());
                } else {
                    Picasso.with(mContext)
                            .load(R.drawable.default_profile)
                            .transform(new CircleTransform()).placeholder(R.drawable.default_profile)
                            .into(iv_profile_image);
                    Log.d(TAG, "File Exists ???" + " in else setUpdatedProfileImage");
                }
            } else {
                String filePath = Environment.getExternalStorageDirectory().getPath()
                        + getString(R.string.profileImagePath);
                File imageFile = new File(filePath + patientUserVO.getPicName());
                Picasso.with(mContext)
                        .load(imageFile)
                        .placeholder(R.drawable.default_profile)
                        .transform(new CircleTransform())
                        .into(iv_profile_image);
            }
        }
    }

    /**
     * Builds a flat list where each non-empty role adds its header string and then its members, in
     * the order Owner, Care Giver, Emergency Contact. For example, 1 owner, 2 care givers and no
     * emergency contacts give ["Owner", o1, "Care Giver", c1, c2], 5 items.
     */
    public void showPatientList(String message) {
        try {
            DatabaseHandler localDatabaseHandler = DatabaseHandler.dbInit(mContext);
            final ArrayList<PatientUserVO> ownerUserList = localDatabaseHandler.getUserListByRole("Owner");
            final ArrayList<PatientUserVO> careGiverList = localDatabaseHandler.getUserListByRole("Care Giver");
            final ArrayList<PatientUserVO> emerList = localDatabaseHandler.getUserListByRole("Emergency Contact");
            final ArrayList<Object> profileMemberListVOList = new ArrayList<>();

            if (ownerUserList.size() > 0) {
                profileMemberListVOList.add("Owner");
                for (int i = 0; i < ownerUserList.size(); i++) {
                    profileMemberListVOList.add(ownerUserList.get(i));
                }
            }
            if (careGiverList.size() > 0) {
                profileMemberListVOList.add("Care Giver");
                for (int i = 0; i < careGiverList.size(); i++) {
                    profileMemberListVOList.add(careGiverList.get(i));
                }
            }
            if (emerList.size() > 0) {
                profileMemberListVOList.add("Emergency Contact");
                for (int i = 0; i < emerList.size(); i++) {
                    profileMemberListVOList.add(emerList.get(i));

                }
            }


            dialog = new Dialog(mContext);
            // Colour 0 is fully transparent, so only the inflated layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            View convertView = getLayoutInflater().inflate(R.layout.dialog_main, null);
            ListView list = (ListView) convertView.findViewById(R.id.custom_list);
            TextView member_add = convertView.findViewById(R.id.member_add);
            TextView member_m = convertView.findViewById(R.id.mem);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            String role = prefs.getString("current_selected_user_role", "");
            // An Emergency Contact user never sees the add button. Otherwise a non-empty message
            // replaces the add button with the message text.
            if ("Emergency Contact".equalsIgnoreCase(role)) {
                member_add.setVisibility(View.GONE);
            } else {
                member_add.setVisibility(View.VISIBLE);
            if (message.length() > 0) {
                member_add.setVisibility(View.GONE);
                member_m.setVisibility(View.VISIBLE);
                member_m.setText(message);
            }
            }
            member_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseLogAnalyticsEvents.createCustomEvent(mContext, "ADD_MEMBER_CLICKED");
                    Intent intent = new Intent(mContext, ActivityAddMember.class);
                    // Result code 101 reopens the picker from onActivityResult.
                    startActivityForResult(intent, 101);
                    dialog.dismiss();
                }
            });

            if (getArguments() != null) {
                if (getArguments().containsKey("goTo")) {
                    // The "Add_Member" deep link skips the picker, opens the add-member screen at
                    // once and clears the FCM flag.
                    if (getArguments().getString("goTo").equalsIgnoreCase("Add_Member")
                            && AppUtil.getFromFCMValue(mContext)) {
                        BaseLogAnalyticsEvents.createCustomEvent(mContext, "ADD_MEMBER_CLICKED");

                        Intent intent = new Intent(mContext, ActivityAddMember.class);

                        startActivityForResult(intent, 101);
                        dialog.dismiss();

                        AppUtil.setFromFCMValue(mContext, false);
                    }
                }
            }

            Log.e("profileMemberListVOList", "" + profileMemberListVOList.size());
            // The adapter gets the dialog so it can close it, and this fragment as the
            // MembersInterface callback.
            list.setAdapter(new CustomListAdapterDialog(mContext, profileMemberListVOList, dialog, this));
            // requestWindowFeature must be called before setContentView, or the framework throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(convertView);

            if (profileMemberListVOList.size() > 1) {
                dialog.dismiss();
            }
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shares the joined invite text through the system chooser. The analytics event is logged
     * after the chooser starts.
     */
    public void setShareIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_download_g1_join_me) + getString(R.string
                .send_invite_new));
        intent.setType("text/plain");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
        BaseLogAnalyticsEvents.createCustomEvent(mContext, "SHARE_CLICKED");
    }

    private StringRequest checkDuplicateUser(final PatientUserVO pu) {
        String url = null;
        try {
            final String Url = "https://www.health-app.example/patientAccess/checkDuplicateUser?phoneNumber=" +
                    URLEncoder.encode(pu.getPhoneNumber(), "UTF-8");
            url = Url;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "checkDuplicateUser URL \n" + url);

        StringRequest mSRGetPatientAppointments = new StringRequest(Request.Method.GET,
                url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "checkDuplicateUser response - " + response);
                if (null != response) {
                    PlansResponseVO planResponse = new Gson().fromJson(response,
                            PlansResponseVO.class);
                    if (planResponse != null) {
                        // Code 0 means the number is not registered, which raises the registration
                        // snackbar. Errors are only logged.
                        if (planResponse.getCode() == 0) {
                            snackBar(main_layout_id);
                        }
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "*******************registermber onErrorResponse *******************");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };

        DefaultRetryPolicy policy = new DefaultRetryPolicy(15000, 1,
                1.0f);
        mSRGetPatientAppointments.setRetryPolicy(policy);
        mSRGetPatientAppointments.setTag(this);
        return mSRGetPatientAppointments;
    }

    /**
     * POSTs the registration fields. On reply it swaps the password dialog for a share dialog that
     * carries the login details.
     */
    private StringRequest registerMember(final Map<String, String> mParams, final AlertDialog mAlertDialog, final String pass, final PatientUserVO pu) {
        final String url = "https://www.health-app.example/patientAccess/registerMember";
        Log.d(TAG, "registerMember URL \n" + url);
        // only the keys are logged, the values carry the password
        Log.d(TAG, "registerMember params \n" + mParams.keySet().toString());
        StringRequest mSRGetPatientAppointments = new StringRequest(Request.Method.POST,
                url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "registerMember response - " + response);
                if (null != response) {
                    // Any non-null body is treated as success here.
                    mAlertDialog.dismiss();
                    AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(getActivity());
                    mAlertDialogBuilder.setCancelable(false);

                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context
                            .LAYOUT_INFLATER_SERVICE);
                    View pwdDialogView = inflater.inflate(R.layout.dialog_pwd_share,
                            null);
                    mAlertDialogBuilder.setView(pwdDialogView);
                    ImageView iv_wp = pwdDialogView.findViewById(R.id.image_whatsapp);
                    ImageView iv_msg = pwdDialogView.findViewById(R.id.image_message);
                    final EditText et = pwdDialogView.findViewById(R.id.et_message);

                    // create an alert dialog
                    final AlertDialog mAlertDialog1 = mAlertDialogBuilder.create();
                    // The link comes from stored preferences and is empty when none was saved.
                    String mDynamicLink = getActivity().getSharedPreferences("CallAmbulance", Context.MODE_PRIVATE)
                            .getString("dynamicLink2", "");
                    // The prefilled text holds the phone number as username and the password just
                    // entered, and it stays editable before sending.
                    et.setText(getString(R.string.text_i_have_created_an_account) + mDynamicLink + getString(R.string
                            .text_to_download_from_playstore) + "\nUsername: " + pu.getPhoneNumber() + "\nPassword: " + pass);
                    iv_msg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog1.dismiss();
                            // The SMS goes to the member's number with whatever text is in the box
                            // when tapped.
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + pu.getPhoneNumber()));
                            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            smsIntent.putExtra("sms_body", et.getText().toString());
                            startActivity(smsIntent);
                        }
                    });

                    iv_wp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog1.dismiss();
                            Intent waIntent = new Intent(Intent.ACTION_VIEW);

                            waIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Both the phone number and the message are URI-encoded before going
                            // into the web link's query.
                            waIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone="
                                    + Uri.encode(pu.getPhoneNumber()) + "&text=" + Uri.encode(et.getText().toString())));
                            startActivity(waIntent);
                        }
                    });

                    mAlertDialog1.show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "*******************registerMember onErrorResponse *******************");
                if (null != error.networkResponse) {
                    // A 503 shows the server-error dialog and a 409 a duplicate-phone toast. Other
                    // statuses and errors with no response show nothing.
                    switch (error.networkResponse.statusCode) {
                        case 503:
                            AppUtil.showErrorCodeDialog(getActivity());
                            break;
                        case 409:
                            AppUtil.showToast(mActivity, getString(R.string
                                    .msg_this_is_duplicate_phone));
                            break;
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return mParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };

        DefaultRetryPolicy policy = new DefaultRetryPolicy(15000, 1,
                1.0f);
        mSRGetPatientAppointments.setRetryPolicy(policy);
        mSRGetPatientAppointments.setTag(this);
        return mSRGetPatientAppointments;
    }


    /**
     * Shows one row per menu model. A tap passes that model's code, not its row index, to
     * GotoPage.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

        private ArrayList<AmbulanceDatamodel> mInformation;
        private LayoutInflater mInflater;

        // data is passed into the constructor
        MyRecyclerViewAdapter(Context context, ArrayList<AmbulanceDatamodel> info) {
            this.mInflater = LayoutInflater.from(context);
            this.mInformation = info;
        }

        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.profile_data_row, parent, false);
            return new ViewHolder(view);
        }

        // binds the data to the TextView in each row
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TextView myTextView = holder.myTextView;
            myTextView.setText(mInformation.get(position).getName());


        }

        // total number of rows
        @Override
        public int getItemCount() {
            // The count follows whichever list was passed in, so the Emergency Contact menu shows
            // 3 rows.
            return mInformation.size();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView myTextView;


            ViewHolder(View itemView) {
                super(itemView);
                myTextView = itemView.findViewById(R.id.tv_name);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In the Emergency Contact menu, row 1 carries code 3, so tapping it opens
                        // health details.
                        int pos = getAdapterPosition();
                        System.out.println("clicked on  ::::::" + pos);
                        GotoPage(mInformation.get(pos).getPosition());
                    }
                });

            }

        }
    }
}
