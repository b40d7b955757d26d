/*
 * Shows the selected patient's care team as an expandable list and lets the user add or delete
 * members. Emergency contacts are always a group; caregivers, hospitals, medical stores and
 * diagnostic labs are added only when the "ec_displayed_only" preference is "1". A
 * CareTeamPresenter fills listDataChild through the updateViewsFor... callbacks, then calls
 * hideProgress so the adapter redraws. Adding a person runs through a permission check, a
 * phone-book pick, a country-code popup and a server search, then either a save for a found user
 * or an invite for an unknown number. The static contactRole carries the chosen role across these
 * asynchronous steps, and progressDialog is shared by all request builders until
 * dismissProgressDialog clears it.
 */
package com.torbedex.careteam;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.JsonParseException;
import com.hbb20.CountryCodePicker;
import com.torbedex.VO.ContactVO;
import com.torbedex.VO.EmergencyContactsVO;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.OrganisationVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.VO.UserRecordVO;
import com.torbedex.activity.ActivityInvitation;
import com.torbedex.activity.BaseActivity;
import com.torbedex.activity.ImproveScorePreparednessDialog;
import com.torbedex.activity.R;
import com.torbedex.activity.SearchHospitalsAndOrganisationsActivity;
import com.torbedex.careteam.adapter.ExpandableListAdapter;
import com.torbedex.community.activity.DeleteCareTeamModal;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.StickyNotificationForeGroundService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.utils.SchemaUtils;
import com.torbedex.utils.SyncUtil;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CareTeamActivity extends BaseActivity implements CareTeamContractor, View.OnClickListener, ExpandableListAdapter.ExapandClickListner {

    /**
     * Set to "Emergency Contact" or "Care Giver" just before each contact pick. It is read later
     * by onActivityResult, the popup's analytics, the request parameters and the response toasts,
     * so every step of one add must see the same value. Because it is static, it outlives a
     * recreated instance within the same process.
     */
    private static String contactRole = "";
    /**
     * Shared by every request builder: each one creates a dialog only when this is null, so
     * overlapping requests reuse one dialog. dismissProgressDialog sets it back to null, which
     * lets the next request show a fresh one.
     */
    ProgressDialog progressDialog = null;
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    /**
     * Group titles, built once in prepareData. Their order fixes the indexes the update callbacks
     * and addBtnClicked rely on: 0 emergency contacts, 1 caregivers, 2 hospital, 3 medical store
     * and 4 diagnostic lab. When the preference is not "1", only index 0 exists.
     */
    List<String> listDataHeader;
    /**
     * Maps each header title to its rows. It is a raw List because a group holds either
     * EmergencyContactsVO or OrganisationVO objects. The adapter gets this same map, so puts from
     * the update callbacks appear once notifyDataSetChanged runs.
     */
    HashMap<String, List> listDataChild;
    ImageView backBtn;
    TextView title;
    String currentUserRole;
    CareTeamPresenter careTeamPresenter;
    ContactVO contactVO;
    TextView switchUserName;
    Button caregiverInfoBtn;
    /**
     * Profile of the selected patient, loaded from the local database. Its patient id goes into
     * every search and save request, so it must be set before the popup's add button is tapped.
     */
    private PatientUserVO mPatientUserVO;
    private String name;
    RequestQueue mRequestQueue;
    private FloatingActionsMenu floatingActionButton;
    /**
     * Result list of the last phone-number search. showStatusMsg and the relationship dialog only
     * look at its first element.
     */
    ArrayList<EmergencyContactsVO> ecList;
    /**
     * Captured once in init. It is used to reload the profile before a save and to fetch the
     * complete record after an unregistered emergency contact is stored.
     */
    long currentSelectedPatientId;
    /**
     * Dial code chosen in the popup, kept for the invite path. That path joins it to the number
     * with a dash, so "+44" and "7700900123" give "+44-7700900123".
     */
    String finalISDCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_contact_v2);
        init();
    }

    /**
     * Reads the invitations stored in the local database for the currently selected user. init
     * uses only the count, to fill the badge.
     */
    private ArrayList<PatientUserVO> getInvitations() {
        DatabaseHandler dbase = DatabaseHandler.dbInit(this);
        ArrayList<PatientUserVO> VO = dbase.getAllInvitationsForUser(AppUtil
                .getCurrentSelectedUserId(this));
        return VO;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init has already created the presenter, so a normal start takes the else branch. The old
        // rows are cleared, the adapter is rebuilt over the empty map, and loadData refills it
        // through the update callbacks. Clearing first stops groups from keeping rows that were
        // deleted elsewhere.
        if (careTeamPresenter == null) {
            careTeamPresenter = new CareTeamPresenter(this, this);
            prepareData();
        } else {
            listDataChild.clear();
            prepareData();
            careTeamPresenter.loadData();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed directly here because dismissProgressDialog does nothing while
        // isFinishing() is true, which is the usual state during onDestroy. When this block runs,
        // the follow-up call finds a null field and returns.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        dismissProgressDialog();
        super.onDestroy();
        // Dropping the presenter makes the next onResume or save handler build a new one instead
        // of using one tied to a destroyed screen.
        careTeamPresenter = null;
    }

    private void init() {
        expListView = (ExpandableListView) findViewById(R.id.care_team_expandable_listview);
        title = (TextView) findViewById(R.id.title);
        backBtn = (ImageView) findViewById(R.id.comment_back);
        caregiverInfoBtn = (Button) findViewById(R.id.caregiver_info_btn);
        floatingActionButton = (FloatingActionsMenu) findViewById(R.id.fab);
        TextView tvNoofInvites = (TextView) findViewById(R.id.tv_no_of_invites);
        switchUserName = (TextView) findViewById(R.id.switch_user_name);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView invitesIcon = (ImageView) toolbar.findViewById(R.id.iv_invites);
        // The floating menu starts hidden. Adding normally goes through each group's add button,
        // which calls addBtnClicked.
        floatingActionButton.setVisibility(View.GONE);

        // One app-wide Volley queue carries the search, save, invite and profile requests started
        // from this screen.
        mRequestQueue = AppVolley.getRequestQueue();

        // The presenter must exist before prepareData builds the adapter, because the adapter's
        // data comes back through the presenter's callbacks.
        careTeamPresenter = new CareTeamPresenter(this, this);
        prepareData();
        long id = AppUtil.getCurrentSelectedPatientId(this);
        currentSelectedPatientId = id;
        // The name label is set only for a positive patient id. Otherwise it keeps whatever text
        // the layout gives it.
        if (id > 0) {
            String currentSelectedPatientName = AppUtil.getCurrentSelectedPatientName(this,
                    currentSelectedPatientId);
            if (currentSelectedPatientName != null)
                switchUserName.setText(""
                        + AppUtil.getCurrentSelectedPatientName(this, AppUtil
                        .getCurrentSelectedPatientId(this)));
            else
                switchUserName.setText("");
        }
        ArrayList<PatientUserVO> invitations = getInvitations();
        // The badge is written only when at least one invitation exists; with zero, the layout's
        // default text stays.
        if (invitations.size() > 0) {
            tvNoofInvites.setText(String.valueOf(invitations.size()));
        }

        toolbar.findViewById(R.id.comment_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        // The role comes from default shared preferences. An empty default falls to the else
        // branch, so the invitations icon shows.
        currentUserRole = settings.getString("current_selected_user_role", "");
        // The comparison ignores case, so "emergency contact" also hides the icon.
        if ("Emergency Contact".equalsIgnoreCase(currentUserRole)) {
            invitesIcon.setVisibility(View.GONE);
        } else {
            invitesIcon.setVisibility(View.VISIBLE);
        }

        caregiverInfoBtn.setOnClickListener(this);
        invitesIcon.setOnClickListener(this);
    }

    /**
     * Headers and the child map are created only on the first call. Later calls keep the same
     * group order even if the preference changes while the screen lives. The analytics event with
     * the preference value is also sent only on that first build.
     */
    private void prepareData() {
        if (listDataHeader == null) {
            listDataHeader = new ArrayList<>();
            listDataHeader.add(getString(R.string.label_emergency_contacts));
            Bundle bundle = new Bundle();
            bundle.putString("ec_status", CommonUtils.getSP(this).getString("ec_displayed_only", "0"));
            BaseLogAnalyticsEvents.createCustomEventWithParams("EC_DISPLAY_STATUS",bundle);
            // With the preference at "1" there are five groups. With any other value, including
            // the default "0", only the emergency contact group exists, and the update callbacks
            // for the other groups skip their writes.
            if (CommonUtils.getSP(this).getString("ec_displayed_only", "0").equals("1")) {
                listDataHeader.add(getString(R.string.label_caregivers));
                listDataHeader.add(getString(R.string.label_hospital));
                listDataHeader.add(getString(R.string.label_medical_store));
                listDataHeader.add(getString(R.string.label_diagnostic_lab));
            }
        }
        if (listDataChild == null) {
            listDataChild = new HashMap<>();

        }
        // A new adapter is built on every call because onResume and the save handlers call this
        // right after clearing the map. The map and header list are passed by reference, so later
        // puts reach this adapter.
        listAdapter = new ExpandableListAdapter(this, this, listDataHeader, listDataChild, currentUserRole);
        expListView.setAdapter(listAdapter);
        // Every group is expanded so all rows, including placeholders, are visible without tapping
        // a header.
        for (int i = 0; i < listDataHeader.size(); i++) {
            expListView.expandGroup(i);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. The numeric cases start an organisation search or a
        // contact pick. Their permission request codes match addBtnClicked: 3 resumes an emergency
        // contact pick and 2 a caregiver pick in onRequestPermissionsResult.
        switch (v.getId()) {
            case 1:
                BaseLogAnalyticsEvents.createCustomEvent(this, "CT_FAB_HOSPITAL_CLICKED");
                floatingActionButton.collapseImmediately();
                Intent intent1 = new Intent(CareTeamActivity.this, SearchHospitalsAndOrganisationsActivity.class);
                startActivity(intent1);
                break;
            case 2:
                BaseLogAnalyticsEvents.createCustomEvent(this, "CT_FAB_EC_CLICKED");
                floatingActionButton.collapseImmediately();
                // Only GET_ACCOUNTS is checked, but both GET_ACCOUNTS and READ_CONTACTS are
                // requested when it is missing.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    // The role is set before startActivityForResult because onActivityResult reads
                    // it to pick the analytics event and the duplicate check.
                    contactRole = "Emergency Contact";
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    // 786 is the request code for every contact pick on this screen.
                    // onActivityResult handles only that code.
                    startActivityForResult(intent, 786);
                } else {
                    String[] permission={Manifest.permission.GET_ACCOUNTS,Manifest.permission.READ_CONTACTS};
                    requestPermissions(permission, 3);
                }
                break;
            case 3:
                BaseLogAnalyticsEvents.createCustomEvent(this, "CT_FAB_CG_CLICKED");
                floatingActionButton.collapseImmediately();
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    contactRole = "Care Giver";
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 786);
                } else {
                    String[] permission={Manifest.permission.GET_ACCOUNTS,Manifest.permission.READ_CONTACTS};
                    requestPermissions(permission, 2);
                }
                break;
            case R.id.caregiver_info_btn:
                // This button only writes a log line.
                Log.d("ALARM", "calling here");
                break;
            case R.id.iv_invites:
                startActivity(new Intent(CareTeamActivity.this,
                        ActivityInvitation.class));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("requestCodeeeee", requestCode + "");
        switch (requestCode) {
            case 2:
                if (permissions.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        contactRole = "Care Giver";
                        // Only the caregiver case logs this analytics event before reopening the
                        // picker.
                        BaseLogAnalyticsEvents.createCustomEvent(this, "CT_ADD_CG_FROM_PHONE_BOOK_CLICKED");
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 786);
                    } else {
                        // When shouldShowRequestPermissionRationale returns false after a denial,
                        // the system will not prompt again, so the user is sent towards the
                        // settings page. Otherwise a rationale dialog asks again with the same
                        // request code, and a grant then returns to this same case.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(CareTeamActivity.this, Manifest.permission.GET_ACCOUNTS)) {
                            showDialogToSwitchOnPermissionsFromSettings();
                        } else {
                            Log.d("CareTeamActivity", "READ_PHONE_DENIED");
                            showDialogToAskPermission("", getString(R.string.contact_permission_required), new
                                            String[]{Manifest.permission.GET_ACCOUNTS,Manifest.permission.READ_CONTACTS},
                                    getString(R.string.yes), 2);
                        }
                    }
                }
                break;

            case 3:
                if (permissions.length > 0) {
                    // On a grant the pick starts straight away, so the user does not have to tap
                    // add a second time.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        contactRole = "Emergency Contact";
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        startActivityForResult(intent, 786);
                    } else {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(CareTeamActivity.this, Manifest.permission.GET_ACCOUNTS)) {
                            showDialogToSwitchOnPermissionsFromSettings();
                        } else {
                            Log.d("CareTeamActivity", "READ_PHONE_DENIED");
                            showDialogToAskPermission("", getString(R.string.contact_permission_required), new String[]{Manifest.permission.GET_ACCOUNTS,Manifest.permission.READ_CONTACTS},
                                    getString(R.string.yes), 3);
                        }
                    }
                }
                break;
        }
    }

    /**
     * The positive button closes the dialog and re-requests the given permissions with the given
     * request code, so the result comes back to onRequestPermissionsResult under the same case.
     * There is no negative button; dismissing the dialog ends the flow.
     */
    private void showDialogToAskPermission(String title, String message,
                                           final String[] permission, String positive,
                                           final int requestCode) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(CareTeamActivity.this);
        alert.setTitle(title);
        alert.setMessage(message).setPositiveButton(positive, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        ActivityCompat.requestPermissions(CareTeamActivity.this, permission,
                                requestCode);
                    }
                });
        alert.create().show();
    }


    /**
     * This dialog cannot be cancelled by tapping outside it, so the user must press grant or deny.
     * Grant opens this app's system details page, built from the package URI. Coming back from
     * settings does not restart the pick; the user taps add again.
     */
    private void showDialogToSwitchOnPermissionsFromSettings() {
        new AlertDialog.Builder(CareTeamActivity.this)
                .setMessage(getString(R.string.contact_permission_required))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.grant),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog_, int which) {
                                dialog_.cancel();
                                AppUtil.showToast(CareTeamActivity.this,
                                        getString(R.string.toast_switch_on_permissions));
                                //User can directly go to allow permissions
                                Intent i = new Intent();

                                i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A "package" URI carrying this app's package name makes the
                                // settings screen open this app's own page.
                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(i);
                            }
                        })
                .setNegativeButton(getString(R.string.deny),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog_, int which) {
                                dialog_.cancel();

                            }
                        }).create().show();
    }

    @Override
    public void updateViewsForCareGivers(List<EmergencyContactsVO> data) {
        // Writes go to index 1 only when the five-group layout is active. With a single header,
        // get(1) would throw. The adapter is not told about the change here; hideProgress does
        // that.
        if (CommonUtils.getSP(this).getString("ec_displayed_only", "0").equals("1")) {
            if (data != null && data.size() > 0) {
                // A null or empty list is replaced by a one-row placeholder, so the group always
                // shows something to tap.
                listDataChild.put(listDataHeader.get(1), data); // Header, Child data
            } else {
                listDataChild.put(listDataHeader.get(1), getTempData(data)); // Header, Child data
            }
        }
    }

    @Override
    public void updateViewsForEmergencyContacts(List<EmergencyContactsVO> data) {
        // Index 0 always exists, so this write needs no preference check.
        if (data != null && data.size() > 0) {
            listDataChild.put(listDataHeader.get(0), data); // Header, Child data
        } else {
            listDataChild.put(listDataHeader.get(0), getTempData(data)); // Header, Child data
        }
    }

    /**
     * Appends a placeholder row to the given list, or to a new list when it is null. A null input
     * gives a list holding only the placeholder. An empty list passed in gets the placeholder
     * added to that same list object.
     */
    private List getTempData(List<EmergencyContactsVO> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(getTempEmergencyModel());
        return data;
    }

    private EmergencyContactsVO getTempEmergencyModel() {
        EmergencyContactsVO vo = new EmergencyContactsVO();
        vo.setFirstName("No Contacts");
        vo.setLastName("Add new one!");
        // A contact id of -1 marks this row as a placeholder, not a stored contact.
        vo.setContactId(-1);
        return vo;
    }

    @Override
    public void updateViewsForHospitals(List<OrganisationVO> data) {
        // Index 2 is the hospital header in the order prepareData adds them. Like the other
        // optional groups, it is written only when the preference is "1".
        if (CommonUtils.getSP(this).getString("ec_displayed_only", "0").equals("1")) {
            if (data != null && data.size() > 0) {
                listDataChild.put(listDataHeader.get(2), data); // Header, Child data
            } else {
                listDataChild.put(listDataHeader.get(2), getTempOrg(data)); // Header, Child data
            }
        }
    }

    @Override
    public void updateViewsForDiagnosticlabs(List<OrganisationVO> data) {
        if (CommonUtils.getSP(this).getString("ec_displayed_only", "0").equals("1")) {
            if (data != null && data.size() > 0) {
                // The diagnostic lab header is index 4, after the medical store at 3, following
                // the order in prepareData.
                listDataChild.put(listDataHeader.get(4), data); // Header, Child data
            } else {
                listDataChild.put(listDataHeader.get(4), getTempOrg(data)); // Header, Child data
            }
        }
    }

    @Override
    public void updateViewsForMedicalstores(List<OrganisationVO> data) {
        if (CommonUtils.getSP(this).getString("ec_displayed_only", "0").equals("1")) {
            if (data != null && data.size() > 0) {
                // The medical store header is index 3 in prepareData's order.
                listDataChild.put(listDataHeader.get(3), data); // Header, Child data
            } else {
                listDataChild.put(listDataHeader.get(3), getTempOrg(data)); // Header, Child data
            }
        }
    }

    /**
     * Same pattern as getTempData, for organisation groups: a null list becomes a new list, and
     * the placeholder is always appended.
     */
    private List<OrganisationVO> getTempOrg(List<OrganisationVO> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(getTempOrgModel());
        return data;
    }

    private OrganisationVO getTempOrgModel() {
        OrganisationVO vo = new OrganisationVO();
        vo.setOrgName(getString(R.string.text_nohospitals_addnew));
        // An org id of -1 marks the placeholder. If it reaches onDeletePromptSucess, this id is
        // what the delete model carries.
        vo.setOrgId(-1);
        return vo;
    }

    @Override
    public void hideProgress() {
        // The presenter calls this once its update callbacks have filled the map, so one refresh
        // covers every group.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void onDeleteClick(int groupPaosition, int childPosition) {
        // Hands this activity and the row's group and child positions to the shared confirmation
        // alert. The positions must stay unchanged so the confirmed delete can find the same row.
        AppUtil.deleteConfirmationAlert(this, this, groupPaosition,
                childPosition);
    }

    @Override
    public void addBtnClicked(int groupPosition) {
        Log.d("groupPosition", "groupPosition : " + groupPosition);
        switch (groupPosition) {
            case 0:
                BaseLogAnalyticsEvents.createCustomEvent(this, "CT_ADD_EC_CLICKED");
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    contactRole = "Emergency Contact";
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    // setDataAndType keeps both the phone content URI and the MIME type on the
                    // intent. Intent.setType on its own clears any data set earlier.
                    intent.setDataAndType(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 786);
                } else {
                    String[] permission={Manifest.permission.GET_ACCOUNTS,Manifest.permission.READ_CONTACTS};
                    ActivityCompat.requestPermissions(CareTeamActivity.this, permission, 3);
                }
                break;
            case 1:
                BaseLogAnalyticsEvents.createCustomEvent(this, "CT_ADD_CG_CLICKED");
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                    contactRole = "Care Giver";
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 786);
                } else {
                    String[] permission={Manifest.permission.GET_ACCOUNTS,Manifest.permission.READ_CONTACTS};
                    ActivityCompat.requestPermissions(CareTeamActivity.this, permission, 2);
                }
                break;
            case 2:
                BaseLogAnalyticsEvents.createCustomEvent(this, "CT_ADD_HOSPITAL_CLICKED");
                Intent intent2 = new Intent(CareTeamActivity.this,
                        SearchHospitalsAndOrganisationsActivity.class);
                // The OrgType extra tells the search screen which kind of organisation to search
                // for.
                intent2.putExtra("OrgType", "Hospital");
                startActivity(intent2);
                break;
            case 3:
                BaseLogAnalyticsEvents.createCustomEvent(this, "CT_ADD_MEDICAL_STORE_CLICKED");
                Intent intent3 = new Intent(CareTeamActivity.this,
                        SearchHospitalsAndOrganisationsActivity.class);
                intent3.putExtra("OrgType", "Medical Store");
                startActivity(intent3);
                break;
            case 4:
                BaseLogAnalyticsEvents.createCustomEvent(this, "CT_ADD_DIAGNOSTIC_LAB_CLICKED");
                Intent intent4 = new Intent(CareTeamActivity.this,
                        SearchHospitalsAndOrganisationsActivity.class);
                intent4.putExtra("OrgType", "Diagnostic Lab");
                startActivity(intent4);
                break;
        }
    }

    @Override
    public void onDeleteItem(DeleteCareTeamModal model) {
        // Removes a row locally after a delete, using the positions stored in the model. Nothing
        // happens when the model is null, or when there are no headers or no child lists yet.
        if (model == null) {
            return;
        }

        if (listDataHeader.size() > 0 && listDataChild.size() > 0) {
            // If the group has no list yet, or the child position is out of range, the exception
            // is caught below and nothing is removed.
            List list = listDataChild.get(listDataHeader.get(model.getGroupPosition()));
            try {
                Object data = list.get(model.getChildPosition());
                if (data != null && data instanceof EmergencyContactsVO) {
                    // list.remove with an int removes by index, not by object. After the last real
                    // row goes, the group stays empty until the next load adds the placeholder
                    // back.
                    list.remove(model.getChildPosition());
                    listAdapter.notifyDataSetChanged();
                } else if (data != null && data instanceof OrganisationVO) {
                    list.remove(model.getChildPosition());
                    listAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDeletePromptSucess(int groupPaosition, int childPosition) {
        // Builds the delete model from the confirmed row. A contact sends its patient access id
        // with org id 0, an organisation sends 0 with its org id. Both carry the group and child
        // positions so onDeleteItem can later remove the same row.
        List list = listDataChild.get(listDataHeader.get(groupPaosition));
        // This guard skips groups with no list or no rows. An out-of-range child position would
        // still throw here.
        if (list != null && list.size() > 0) {
            Object data = list.get(childPosition);
            if (data != null && data instanceof EmergencyContactsVO) {
                EmergencyContactsVO contactsVO = (EmergencyContactsVO) data;
                DeleteCareTeamModal model = new DeleteCareTeamModal(contactsVO.getPatientAccessId(), 0L, groupPaosition, childPosition);
                careTeamPresenter.deleteItem(model);
            } else if (data != null && data instanceof OrganisationVO) {
                OrganisationVO organisationVO = (OrganisationVO) data;
                DeleteCareTeamModal model = new DeleteCareTeamModal(0L, organisationVO.getOrgId(), groupPaosition, childPosition);
                careTeamPresenter.deleteItem(model);
            }
        }
    }


    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "requestCode : " + reqCode + " , result code : " + resultCode);
        switch (reqCode) {
            case 786:
                // With RESULT_OK, a result intent carrying the picked row's URI is expected. A
                // cancelled pick skips all of this.
                if (resultCode == RESULT_OK) {
                    if (contactRole.equalsIgnoreCase("Care Giver")) {
                        BaseLogAnalyticsEvents.createCustomEvent(this, "CG_FROM_PHONE_BOOK_SELECTED");
                    } else {
                        BaseLogAnalyticsEvents.createCustomEvent(this, "EC_FROM_PHONE_BOOK_SELECTED");
                    }

                    Log.d("onActivityResult", "Contact selected  : " + data.getDataString());
                    Uri result = data.getData();
                    // The picked phone row is read from its first cursor row. The number column is
                    // read twice: once with spaces and dashes removed, once only trimmed.
                    Cursor cursor = getContentResolver().query(result, null,
                            null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int phoneColIndex = cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                        cursor.getColumnIndex("phonetic_name");

                        int nameColIndex = cursor
                                .getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                        // The stripped number is used for duplicate checks and display. For
                        // example, "+1 415-555-0100" becomes "+14155550100".
                        String number = cursor.getString(phoneColIndex).replace(" ",
                                "").replace("-", "").trim();

                        String trimNumber = cursor.getString(phoneColIndex).trim();
                        Log.d("DATA:::::onActivityResult", "ZZZ number : " + number +
                                " , name : " + CareTeamActivity.this.name + "ISD:::" +
                                AppUtil.getIsdCode(this));

                        // The trimmed original and the device's dial code go to
                        // AppUtil.getFormatedContact, which returns the country code and local
                        // number used to prefill the popup.
                        contactVO = AppUtil.getFormatedContact(trimNumber,
                                AppUtil.getIsdCode(this));
                        name = cursor.getString(nameColIndex);
                        // The cursor is closed only after the name is read; closing it first would
                        // make getString fail.
                        cursor.close();
                        DatabaseHandler db = DatabaseHandler
                                .dbInit(this);
                        long patientId = AppUtil
                                .getCurrentSelectedPatientId(this);
                        try {
                            // If the profile lookup throws, mPatientUserVO keeps its previous
                            // value, which the popup later uses for the patient id.
                            mPatientUserVO = db.getProfile(patientId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            if (contactRole.equalsIgnoreCase("Emergency Contact")) {
                                // Duplicates are checked only for emergency contacts. Contacts
                                // whose status is "Pending" (any case) are left out, and k counts
                                // active ones whose stripped stored number contains the picked
                                // number. A stored "+1 415-555-0100" becomes "+14155550100", which
                                // contains "4155550100", so k becomes 1 and the add stops with a
                                // toast.
                                ArrayList<EmergencyContactsVO> contacts = db.getAllContacts(patientId, "Emergency Contact");
                                ArrayList<EmergencyContactsVO> activeContacts = new ArrayList<>();
                                int k = 0;
                                for (int i = 0; i < contacts.size(); i++) {
                                    EmergencyContactsVO vo = contacts.get(i);
                                    if (!vo.getStatus().equalsIgnoreCase("Pending")) {
                                        activeContacts.add(vo);
                                    }
                                }
                                if (activeContacts.size() > 0) {
                                    for (int i = 0; i < activeContacts.size(); i++) {
                                        // This is a substring match of the stripped number against
                                        // each stored phone number, stripped the same way.
                                        if (activeContacts.get(i).getPhoneNumber().replace(" ", "").replace("-", "").contains(number)) {
                                            k++;
                                        }
                                    }
                                }
                                Log.d("CareTeamActivity", " k value" + k);
                                if (k > 0) {
                                    AppUtil.showToast(this, "Already added as Emergency contact");
                                } else {
                                    Log.d("CareTeamActivity", "in else");
                                    // The popup opens only when formatting produced a contact. Any
                                    // exception from here on, including one inside the popup
                                    // setup, is caught below, and no popup appears.
                                    if (contactVO != null)
                                        showCountryCodePopup(contactVO, number, name);
                                }
                            } else {
                                Log.d("CareTeamActivity", "in else");
                                if (contactVO != null)
                                    showCountryCodePopup(contactVO, number, name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * The add and cancel listeners use this field, so they act on the popup shown most
     * recently.
     */
    Dialog dialog;

    /**
     * shows a popup dialog to confirm the country code and number of the picked contact
     */
    private void showCountryCodePopup(final ContactVO contactVO, final String tel,
                                      final String name) {
        // Builds a new popup each time and keeps it in the shared dialog field, where the cancel
        // and add listeners reach it. The number field is prefilled from the formatted contact,
        // and the picker's country comes from its country code.
        Log.d("CareTeamActivity", "DATA:::::::userCountryCode" +CommonUtils.getSP(this).getString("countrynamecode",""));
        dialog = new Dialog(this);
        final LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.show_country_layout, null);
        final TextView add = (TextView) layout.findViewById(R.id.member_add);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel_btn);
        final CountryCodePicker isdCode = (CountryCodePicker) layout.findViewById(R.id.isd_code);
        final EditText et_MobileNumber = (EditText) layout.findViewById(R.id.phone_no);

        TextView mem = (TextView) layout.findViewById(R.id.mem);
        // The header shows the contact's name and the stripped number as it came from the phone
        // book, so the user can compare it with the editable number.
        mem.setText(getResources().getString(R.string.text_tel_no) + " " + name +
                "\n\nActual Number: " + tel);

        //Prefill Number
        et_MobileNumber.setText(contactVO.getOnly_phone_number());
        // Registering the field lets the picker validate the typed number against the selected
        // country; isValidFullNumber depends on this link.
        isdCode.registerCarrierNumberEditText(et_MobileNumber);

        Log.d("showCountryCodePopup::::contactVO.getCountry_code()",
                "" + contactVO.getCountry_code());
        // Several countries share "+1", so the name code "us" pins the choice instead of leaving
        // it to the phone code. Any other code goes through Integer.parseInt, which accepts a
        // leading plus: "+44" gives 44. A non-numeric code throws, and the caller's catch stops
        // the popup from showing.
        if (contactVO.getCountry_code().equalsIgnoreCase("+1")) {
            isdCode.resetToDefaultCountry();
            isdCode.setCountryForNameCode("us");
        } else {
            isdCode.resetToDefaultCountry();
            isdCode.setCountryForPhoneCode(Integer.parseInt(contactVO.getCountry_code()));
        }

        // Changing the country re-links the field and restores the prefilled local number, so
        // edits made under the old country are discarded.
        isdCode.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                isdCode.registerCarrierNumberEditText(et_MobileNumber);
                et_MobileNumber.setText(contactVO.getOnly_phone_number());
            }
        });

        // The validity listener only logs. Enabling the add button or showing errors is handled
        // elsewhere.
        isdCode.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener() {
            @Override
            public void onValidityChanged(boolean isValidNumber) {
                Log.d("isValidFullNumber::reg", "" + isdCode.isValidFullNumber());
            }
        });

        et_MobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // After each keystroke an invalid number shows an inline error and keeps focus on
                // the field. Tapping add still re-checks validity.
                if (!isdCode.isValidFullNumber()) {
                    et_MobileNumber.setError(getResources().getString(R.string
                            .phone_validation_valid_error));
                    et_MobileNumber.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The role goes into the analytics bundle so cancelled adds can be told apart for
                // emergency contacts and caregivers.
                bundle.putString("contactRole", contactRole);
                BaseLogAnalyticsEvents.createCustomEventWithParams("CONFIRM_ADD_EC_CG_CANCEL_CLICKED", bundle);
                dialog.cancel();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("contactRole", contactRole);
                BaseLogAnalyticsEvents.createCustomEventWithParams("CONFIRM_ADD_EC_CG_OK_CLICKED", bundle);
                // Nothing is sent unless the picker judges the full number valid. Otherwise a
                // toast asks for a valid number and the popup stays open.
                if (isdCode.isValidFullNumber()) {
                    String phoneNumber = et_MobileNumber.getText().toString().trim();
                    // Dashes and spaces are removed before sending, so "415-555 0100" becomes
                    // "4155550100". The same stripped value is passed on for the invite path.
                    String updateNumberForServer = phoneNumber.replace("-", "").replace(" ", "");
                    // The search query carries the patient id, the localized search-by label, the
                    // dial code with its plus, the number and the role. The label and the number
                    // are URL-encoded; createSearchRequest later replaces any remaining spaces
                    // with "+".
                    String url = "?patientId=" + mPatientUserVO.getPatientId() +
                            "&searchBy=" + URLEncoder.encode(getString(R.string.phone_number)) +
                            "&isdCode=" + isdCode.getSelectedCountryCodeWithPlus().trim() +
                            "&searchTerm=" + URLEncoder.encode(updateNumberForServer) +
                            "&contactRole=" + contactRole;
                    Log.d("CareTeamActivity", url + "\nshowCountryCodePopup member_add: cg" + url);
                    // The dial code is saved before the dialog closes because the invite path
                    // reads it from this field after the search returns.
                    finalISDCode = isdCode.getSelectedCountryCodeWithPlus();
                    dialog.dismiss();
                    mRequestQueue.add(createSearchRequest(url, name, updateNumberForServer));

                } else {
                    AppUtil.showToast(CareTeamActivity.this,
                            getString(R.string.phone_validation_error_ct));
                }
            }
        });
        // The no-title feature must be requested before setContentView; Android rejects window
        // feature requests after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.show();

    }

    /**
     * Builds the phone-number search as a GET on the given query. A shared progress dialog is
     * shown if none is up. A parsed reply goes to responseHandlerCG with the picked name and
     * number. A parse failure closes the progress and shows a server error dialog.
     */
    private StringRequest createSearchRequest(final String url, final String name,
                                              final String number) {

        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }

        // Spaces left in the query are turned into "+", the form-encoding for a space.
        final String URL = "https://api.service.example/patientWebservices/searchCareGiverOrEC" + url.replaceAll(" ", "+");
        Log.d("CareTeamActivity", "URL createSearchRequest::::" + URL);
        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("CareTeamActivity", "RESPONSE " + response);
                if (response != null) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    // Gson's fromJson takes any java.lang.reflect.Type, so the type token supplies
                    // ResponseVO's type for the parse.
                    java.lang.reflect.Type type = new com.google.common.reflect.TypeToken<ResponseVO>() {
                    }.getType();
                    try {
                        ResponseVO responseVO = gson.fromJson(response, type);
                        String json = AppUtil.convertToJsonString(responseVO);
                        responseHandlerCG(responseVO, name, number);
                    } catch (JsonParseException jsonExc) {
                        jsonExc.printStackTrace();
                        dismissProgressDialog();
                        AppUtil.showDialog(CareTeamActivity.this, getString(R.string.server_error));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                Log.d("CareTeamActivity", "******************* onErrorResponse ******************* \n" + error.getMessage());
                // Failures close the progress first. A 503 status shows the error-code dialog, and
                // other HTTP statuses show nothing more. Failures with no response, such as
                // timeouts or lost connections, go to AppUtil's general error dialog.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(CareTeamActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(CareTeamActivity.this, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from the request's default headers and returns the map AppUtil builds
                // from them, adding the app's own headers.
                @SuppressWarnings("deprecation")
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(CareTeamActivity.this, headers);
            }
        };

        // The tag lets the queue cancel this search with cancelAll on the same tag.
        request.setTag("cancelVolleyRequest");

        // A 15-second timeout with one retry and Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    /**
     * handle response from server for the care team search request
     *
     * @param responseVO response value object
     */
    private void responseHandlerCG(ResponseVO responseVO, String name, String number) {
        // The progress is closed first because every branch below ends the search. A null reply
        // stops here. For code 0, the first search hit decides the flow: an existing non-rejected,
        // non-deleted link only shows its status; any other hit asks for a relationship and saves
        // the link; no hit sends an invite.
        dismissProgressDialog();
        if (responseVO == null) {
            return;
        }

        switch ((int) responseVO.getCode()) {
            case 0:
                if (responseVO != null) {
                    switch ((int) responseVO.getCode()) {
                        case 0:
                            ecList = new ArrayList<>();
                            // An empty list means no registered user has that number, which leads
                            // to the invite branch below.
                            ecList = responseVO.getSearchList();
                            String json = AppUtil.convertToJsonString(ecList);
                            if (ecList.size() > 0) {
                                if (ecList.get(0).getStatus() != null) {
                                    // A null status falls through, as Rejected or deleted do, to
                                    // the relationship dialog, so such users can be linked again.
                                    // This break leaves only the inner switch.
                                    if (!ecList.get(0).getStatus().equalsIgnoreCase("Rejected") &&
                                            !ecList.get(0).getStatus().equalsIgnoreCase(getString(R.string.deleted))) {
                                        showStatusMsg();
                                        break;
                                    }
                                }
                                Log.d("TAG", "check error");
                                //Get the Contact Relationship and add
                                final String[] relationship = getResources().getStringArray(R.array.add_patient_relation_entry);
                                new AlertDialog.Builder(this)
                                        .setTitle("Contact Relationship")
                                        .setSingleChoiceItems(relationship, 0, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                BaseLogAnalyticsEvents.createCustomEvent(CareTeamActivity.this, "CT_CONTACT_RELATIONSHIP_SELECTED");
                                                Log.d("TAG", "check selected value: "+relationship[which]);
                                                try {
                                                    DatabaseHandler db = DatabaseHandler
                                                            .dbInit(CareTeamActivity.this);
                                                    try {
                                                        // The profile is reloaded by the id captured in
                                                        // init, so the saved link belongs to the patient
                                                        // shown on this screen.
                                                        mPatientUserVO = db.getProfile(currentSelectedPatientId);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    // The role is URL-encoded, so "Emergency Contact"
                                                    // becomes "Emergency+Contact". The relation is sent
                                                    // as it appears in the resource array. The profile
                                                    // id comes from the first search hit.
                                                    String params = "?patientId=" + mPatientUserVO.getPatientId()
                                                            + "&patientUserProfileId=" + ecList.get(0).getUserProfileId()
                                                            + "&contactRole=" + URLEncoder.encode(contactRole, "UTF-8")
                                                            + "&relation=" + relationship[which];
                                                    Log.d("TAG", "createAddRequest PARAMS:::: " + relationship[which]);
                                                    mRequestQueue.add(createAddRequest(params));
                                                } catch (Exception e) {
                                                    Log.d("CareTeamActivity",e.getMessage());
                                                }
                                                dialog.dismiss();
                                            }
                                        }).create().show();

                            } else {
                                DatabaseHandler db = DatabaseHandler
                                        .dbInit(CareTeamActivity.this);
                                try {
                                    mPatientUserVO = db.getProfile(currentSelectedPatientId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // For an unknown number the invite is a form POST. The first name
                                // is the phone-book name, the last name and email are empty, and
                                // the phone is the dial code, a dash and the stripped number. The
                                // local sync id also goes along.
                                final Map<String, String> params = new HashMap<>();
                                params.put("patientId", String.valueOf(mPatientUserVO.getPatientId()));
                                params.put("firstName", name);
                                params.put("lastName", "");
                                params.put("phoneNumber", finalISDCode + "-" + number);
                                params.put("email", "");
                                params.put("lastSyncId", String.valueOf(AppUtil.getEventLogID(this)));
                                params.put("roleOfInvite", contactRole);
                                Log.e("PARAMS:::::DATA::::", "" + params);
                                // Emergency contacts need a relationship, which is added to the
                                // same map when picked and sent to saveUnregisteredEC. Caregivers
                                // are invited at once without one.
                                if (contactRole.equalsIgnoreCase("Emergency Contact")) {
                                    //Get the Contact Relationship and add
                                    final String[] relationship = getResources().getStringArray(R.array.add_patient_relation_entry);
                                    new AlertDialog.Builder(CareTeamActivity.this)
                                            .setTitle("Contact Relationship")
                                            .setSingleChoiceItems(relationship, 0, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    params.put("relation", relationship[which]);
                                                    mRequestQueue.add(saveUnregisteredEC(params));
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                } else {
                                    mRequestQueue.add(createAddCareGiverRequest(params));
                                }
                                Log.d("check sending details: ", params.toString());
                            }
                            break;

                        case 501:
                        case 1012:
                        case 1013:
                            AppUtil.showDialog(this, responseVO.getResponse());
                            break;

                        default:
                            AppUtil.showDialog(this, getString(R.string.not_logged_in_error_msg));

                    }
                } else {
                    AppUtil.showDialog(this,
                            getString(R.string.server_error));
                }
                break;
            // These codes show the server's own message. -1, 500 and 501 show fixed toasts, and
            // any other code shows nothing.
            case 1012:
            case 1013:
                AppUtil.showDialog(this, responseVO.getResponse());
                break;
            case -1:
                AppUtil.showToast(this, getString(R.string.failure_msg));
                break;
            case 500:
                AppUtil.showToast(this, getString(R.string.not_logged_in_error_msg));
                break;
            case 501:
                AppUtil.showToast(this, getString(R.string.server_error_msg));
                break;
        }
    }

    /**
     * Reads the first search hit's status against localized strings. Pending shows the
     * request-sent dialog, and accepted shows the accepted message followed by the user's role.
     * Any other status shows nothing.
     */
    public void showStatusMsg() {
        Log.d("ECA>>showStatus>>Status", ecList.get(0).getStatus());
        if (ecList.get(0).getStatus().equalsIgnoreCase(getString(R.string.pending))) {
            AppUtil.showDialog(this, getString(R.string.request_sent));
        } else if (ecList.get(0).getStatus().equalsIgnoreCase(getString(R.string.accepted))) {

            AppUtil.showDialog(this, getString(R.string.searchContactAcceptedMsg) +
                    " " + ecList.get(0).getRole());
        }

    }

    /**
     * Saves a link to a registered user as a GET carrying the query built in the relationship
     * dialog. No space replacement is done here. A parsed, non-null reply goes to
     * responseHandlerCGSAVE. A parse failure only prints its stack trace.
     */
    private StringRequest createAddRequest(final String url) {

        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }

        final String URL = "https://api.service.example/patientWebservices/saveCareGiverOrEC" + url;
        Log.d("CareTeamActivity", "URL " + URL);
        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("CareTeamActivity", "RESPONSE " + response);
                if (response != null) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    java.lang.reflect.Type type = new com.google.common.reflect.TypeToken<ResponseVO>() {
                    }.getType();
                    try {
                        ResponseVO responseVO = gson.fromJson(response, type);
                        if (responseVO != null) {
                            responseHandlerCGSAVE(responseVO);
                        }
                    } catch (JsonParseException jsonExc) {
                        jsonExc.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                Log.d("CareTeamActivity", "******************* onErrorResponse ******************* \n");
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(CareTeamActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(CareTeamActivity.this, error);
                }
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                @SuppressWarnings("deprecation")
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(CareTeamActivity.this, headers);
            }
        };

        // A 20-second timeout with zero retries, so a save that times out is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20L), 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    /**
     * handle response from server for sent care team request
     *
     * @param responseVO response value object
     */
    private void responseHandlerCGSAVE(ResponseVO responseVO) {
        // On code 0, each returned record is saved locally. Its own catch keeps one bad record
        // from stopping the rest. Then come role-specific analytics and the preparedness service.
        // The list is rebuilt and reloaded from the presenter, and the improve-score screen opens
        // when the preparedness status is below 100.
        dismissProgressDialog();

        switch ((int) responseVO.getCode()) {
            case 0:
                for(PatientUserVO patientUserVo : responseVO.getPatientUserVO())
                {
                    try {
                        SyncUtil.saveUserRecord(CareTeamActivity.this , patientUserVo,null);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if (contactRole.equalsIgnoreCase("Care Giver")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ec_status", CommonUtils.getSP(this).getString("ec_displayed_only", "0"));
                    BaseLogAnalyticsEvents.createCustomEventWithParams("CT_CG_ADDED",bundle);
                } else {
                    // For emergency contacts, the caregiver and emergency contact counts are read
                    // from the local database after the records above were saved.
                    setEcCgFirebaseUserProperty(mPatientUserVO);
                    Bundle bundle = new Bundle();
                    bundle.putString("ec_status", CommonUtils.getSP(this).getString("ec_displayed_only", "0"));
                    BaseLogAnalyticsEvents.createCustomEventWithParams("CT_EC_ADDED", bundle);
                }
                try{
                    Intent i = new Intent(this,
                            StickyNotificationForeGroundService.class);
                    // This action string tells the foreground service which update to run. The try
                    // keeps a failed service start from stopping the list refresh below.
                    i.setAction("com.torbedex.activity.stickyforegroundservice.action.emergencypreparedness");
                    startService(i);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The same rebuild used in onResume: old rows are cleared before the presenter
                // reloads, so the new member appears without duplicates.
                if(careTeamPresenter == null)
                {
                    careTeamPresenter = new CareTeamPresenter(this, this);
                    prepareData();
                } else
                {
                    listDataChild.clear();
                    prepareData();
                    careTeamPresenter.loadData();
                }
                try {
                    int status = AppUtil.getEmergencyPreparednessStatus(getApplicationContext());
                    // The preparedness score is read after the save. Any value under 100 opens the
                    // screen that suggests improving it, and errors reading it are only printed.
                    if (status < 100) {
                        startActivity(new Intent(getApplicationContext(),
                                ImproveScorePreparednessDialog.class));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case -1:
                AppUtil.showToast(this, getString(R.string.failure_msg));
                break;
            case 500:
                AppUtil.showToast(this, getString(R.string.not_logged_in_error_msg));
                break;
            case 501:
                AppUtil.showToast(this, getString(R.string.server_error_msg));
                break;

            // Code 104 shows the server's message, and 1105 shows the added-successfully toast.
            // Other codes show nothing.
            case 104:
                AppUtil.showDialog(this, responseVO.getResponse());
                break;

            case 1105:
                AppUtil.showToast(this, getString(R.string.patientAddedSuccessfully));
                break;
        }
    }

    /**
     * Sends a caregiver invite as a form POST. Volley builds the body from getParams, so the map
     * prepared in responseHandlerCG is what gets sent. A parsed, non-null reply goes to
     * responseHandlerInvite.
     */
    private StringRequest createAddCareGiverRequest(final Map<String, String> params) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }

        final String URL = "https://api.service.example/patientWebservices/savePatientDoctorCGInvite";
        Log.d("CareTeamActivity", "URL \n" + URL);
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("CareTeamActivity", "RESPONSE \n" + response);
                if (response != null) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<ResponseVO>() {
                    }.getType();
                    try {
                        ResponseVO responseVO = gson.fromJson(response, type);
                        if (responseVO != null) {
                            responseHandlerInvite(responseVO);
                        }
                    } catch (JsonParseException jsonExc) {
                        jsonExc.printStackTrace();//Invalid Json
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                Log.d("CareTeamActivity", "******************* onErrorResponse ******************* \n");
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(CareTeamActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(CareTeamActivity.this, error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned as it stands; Volley form-encodes its entries into
                // the body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                @SuppressWarnings("deprecation")
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(CareTeamActivity.this, headers);
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    /**
     * Stores an emergency contact who has no account, as a form POST of the same parameter map
     * plus the chosen relation. Every outcome except a handled reply closes the progress here. For
     * instance, an empty body makes Gson return null, which takes the dismiss branch.
     */
    private StringRequest saveUnregisteredEC(final Map<String, String> params){
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }

        final String URL = "https://api.service.example/patientWebservices/saveUnregisteredEC?";
        Log.d("CareTeamActivity", "URL \n" + URL);

        StringRequest sr = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("CareTeamActivity", "RESPONSE:::::saveUnregisteredEC\n" + response);
                // The try covers the whole parse, so a malformed body also reaches the catch,
                // which closes the progress.
                try {
                if (response != null) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<ResponseVO>() {
                    }.getType();

                    ResponseVO responseVO = gson.fromJson(response, type);
                        if (responseVO != null) {
                            responseHandlerECUnReg(responseVO);
                        } else{
                            dismissProgressDialog();
                        }
                    } else{
                        dismissProgressDialog();
                    }
                } catch (JsonParseException jsonExc) {
                    jsonExc.printStackTrace();
                    dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                Log.d("CareTeamActivity", "******************* onErrorResponse ******************* \n");
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(CareTeamActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(CareTeamActivity.this, error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                @SuppressWarnings("deprecation")
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(CareTeamActivity.this, headers);
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(15000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return sr;
    }

    /**
     * handle response from server for sent care team request
     *
     * @param responseVO response value object
     */
    private void responseHandlerInvite(ResponseVO responseVO) {
        // For code 0, the invite is logged, the preparedness service is started, and a toast
        // matching the role is shown. The list is not reloaded, since the invitee has no account
        // yet. The role check here is case-sensitive.
        dismissProgressDialog();
        if (responseVO == null) {
            return;
        }
        switch ((int) responseVO.getCode()) {
            case 0:
                BaseLogAnalyticsEvents.createCustomEvent(this, "CT_INVITE_SENT");
                try{
                    Intent i = new Intent(this,
                            StickyNotificationForeGroundService.class);
                    i.setAction("com.torbedex.activity.stickyforegroundservice.action.emergencypreparedness");
                    startService(i);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (contactRole.equals("Care Giver")) {
                    AppUtil.showToast(this, getString(R.string.request_care_giver));
                } else {
                    AppUtil.showToast(this, getString(R.string.request_emergency_contact));
                }
                break;
            case -1:
                AppUtil.showToast(this, getString(R.string.failure_msg));
                break;
            case 500:
                AppUtil.showToast(this, getString(R.string.not_logged_in_error_msg));
                break;
            case 501:
                AppUtil.showToast(this, getString(R.string.server_error_msg));
                break;
        }
    }

    private void responseHandlerECUnReg(ResponseVO responseVO) {
        // For code 0, the patient's complete record is fetched so the new contact reaches the
        // local database and the list. Analytics, the preparedness service and the role toast
        // follow. Codes -1, 500 and 501 show fixed toasts; others show nothing.
        dismissProgressDialog();
        if (responseVO == null) {
            return;
        }
        switch ((int) responseVO.getCode()) {
            case 0:
                Log.d("CareTeamActivity", "CURRENT_SELECTED_PATIENT_ID>>>" + currentSelectedPatientId);
                mRequestQueue.add(createProfileDetailsRequest(currentSelectedPatientId));
                Bundle bundle = new Bundle();
                bundle.putString("ec_status", CommonUtils.getSP(this).getString("ec_displayed_only", "0"));
                BaseLogAnalyticsEvents.createCustomEventWithParams("CT_EC_ADDED", bundle);
                BaseLogAnalyticsEvents.createCustomEvent(this, "CT_INVITE_SENT");
                try{
                    Intent i = new Intent(this,
                            StickyNotificationForeGroundService.class);
                    i.setAction("com.torbedex.activity.stickyforegroundservice.action.emergencypreparedness");
                    startService(i);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (contactRole.equals("Care Giver")) {
                    AppUtil.showToast(this, getString(R.string.request_care_giver));
                } else {
                    AppUtil.showToast(this, getString(R.string.request_emergency_contact));
                }
                break;
            case -1:
                AppUtil.showToast(this, getString(R.string.failure_msg));
                break;
            case 500:
                AppUtil.showToast(this, getString(R.string.not_logged_in_error_msg));
                break;
            case 501:
                AppUtil.showToast(this, getString(R.string.server_error_msg));
                break;
        }
    }

    /**
     * Fetches the patient's complete record with a GET and no progress dialog. On code 0, the
     * number of returned users is set as an analytics property, and only the record whose patient
     * id matches the requested one is saved through saveUsersData. Failures are only logged, with
     * no message to the user.
     */
    private StringRequest createProfileDetailsRequest(final long longPatietId) {

        String url = "https://api.service.example/patientWebservices/patientCompleteRecord" + "?"
                + "patientId=" + longPatietId;
        Log.d("CareTeamActivity", "patientCompleteRecord>>url" + url);

        final StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The default object is replaced once the body parses. An empty body skips
                // parsing.
                ResponseVO responseVO = new ResponseVO();
                Log.d("CareTeamActivity", "RESPONSE_PATIENT_COMPLETE_RECORD" + response);
                if (!TextUtils.isEmpty(response)) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ResponseVO>() {
                    }.getType();
                    try {
                        responseVO = gson.fromJson(response, type);
                        if (responseVO.getCode() == 0) {
                            BaseLogAnalyticsEvents.setUserProperty("Member_Added", String.valueOf(responseVO.getPatientUserVO().size()));
                            for (PatientUserVO vo : responseVO.getPatientUserVO()) {
                                if (longPatietId == vo.getPatientId()) {
                                    Log.d("CareTeamActivity", "patientCompleteRecord>>patientId=" + longPatietId);
                                    saveUsersData(vo);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("CareTeamActivity", "Exception Parsing Response VO : " + e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("CareTeamActivity", "createProfileDetailsRequest");
                // Errors are only sorted into log messages by type; the user sees nothing.
                if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {

                    Log.d("CareTeamActivity", "NoConnectionError/TimeoutError/NetworkError");
                } else if (error instanceof AuthFailureError) {
                    Log.d("CareTeamActivity", "AuthFailureError");
                } else {
                    Log.d("CareTeamActivity", "Server Error");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                @SuppressWarnings("deprecation")
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(CareTeamActivity.this, headers);
            }
        };

        // A 30-second timeout with one retry, longer than the other requests on this screen.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return sr;
    }

    /**
     * Writes one complete patient record to the local database, then reloads the list. Analytics
     * flags are set for a non-zero preferred branch, a non-empty blood group and a present health
     * record. Contacts, counts and user info share one try block, so a failure there skips the
     * rest of that block, but the health and org record steps still run.
     */
    private void saveUsersData(PatientUserVO patientUser) {
        DatabaseHandler vDb = DatabaseHandler.dbInit(CareTeamActivity.this);
        if (patientUser.getRecordVO() != null && patientUser.getRecordVO().getUserInfoVO() != null
                && patientUser.getRecordVO().getUserInfoVO().getPreferredOrgBranchId() != 0) {
            BaseLogAnalyticsEvents.setUserProperty("Preferred_Hospital_Added", "TRUE");
        }
        if (!TextUtils.isEmpty(patientUser.getBloodGroup())) {
            BaseLogAnalyticsEvents.setUserProperty("BloodGroup_Added", "TRUE");
        }
        try {
            vDb.insertContacts(patientUser);
            setEcCgFirebaseUserProperty(patientUser);
            if (patientUser.getRecordVO() != null && patientUser.getRecordVO().getUserInfoVO() != null) {
                vDb.insertUserInfo(patientUser.getRecordVO(), patientUser.getBloodGroup(),
                        patientUser.getPatientHandle());
            }
        } catch (Exception e) {
            Log.d("CareTeamActivity", "EXCEPTION=" + e.getMessage());
            e.printStackTrace();
        }
        UserRecordVO recordVO = patientUser.getRecordVO();
        if (recordVO != null && recordVO.getHealthRecordVO() != null) {
            HealthRecordVO healthRecordVO = recordVO.getHealthRecordVO();
            // A present health record is stored twice: once through SchemaUtils for the emergency
            // copy, and once in the database keyed by the patient id.
            if (healthRecordVO.getHealthRecord() != null) {
                BaseLogAnalyticsEvents.setUserProperty("Health_Condition_Added", "TRUE");
                SchemaUtils.saveEmergencyHealthRecord(healthRecordVO.getHealthRecord(), this);
                vDb.insertUserHealthRecord(healthRecordVO, patientUser.getPatientId());
            }
        }

        // The org record is updated even when recordVO is null; the database handler receives it
        // as is.
        vDb.updateUserOrgRecord(recordVO, patientUser.getPatientId());
        // This matches the refresh in onResume, so the newly stored contact shows up in the
        // rebuilt list.
        if(careTeamPresenter == null)
        {
            careTeamPresenter = new CareTeamPresenter(this, this);
            prepareData();
        } else
        {
            listDataChild.clear();
            prepareData();
            careTeamPresenter.loadData();
        }
    }

    /**
     * Reads the caregiver and emergency contact counts for this patient from the local database
     * and sets them as analytics user properties. A null patient throws here.
     */
    private void setEcCgFirebaseUserProperty(PatientUserVO patientUser) {
        DatabaseHandler vDb = DatabaseHandler.dbInit(CareTeamActivity.this);
        int caregiverCount = vDb.getCareGiversCount(patientUser.getPatientId());
        BaseLogAnalyticsEvents.setUserProperty("Care_Giver_added", String.valueOf(caregiverCount));
        int emergencyContactCount = vDb.getEmergencyContactsCount(patientUser.getPatientId());
        BaseLogAnalyticsEvents.setUserProperty("Emergency_Contact_Added", String.valueOf(emergencyContactCount));
    }

    public void dismissProgressDialog() {
        // Nothing is done while the activity is finishing, so onDestroy dismisses the dialog
        // itself. The field is cleared only after a showing dialog is dismissed, which lets the
        // next request builder create and show a new one.
        if (!isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }
}
