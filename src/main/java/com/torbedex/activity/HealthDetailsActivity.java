/*
 * Shows and edits one patient's health record: blood group, allergies, medicine allergies, medical
 * conditions and a preferred hospital branch. On creation, init finds the views, queues three
 * server requests that fill the option lists for the chip dialogs, fills the read-only view from
 * the local database through getSaveData, and fetches a remote-config text. The update button
 * switches to edit mode and loads the same record into the edit fields. Each chip dialog moves
 * entries between an option list and a selected list, then writes the selection into an edit field
 * as comma-separated text. Save posts the edit fields to the server; on a parsed reply the record
 * is written back to the local database and getSaveData returns the screen to read mode, with the
 * branch id carried through shared preferences and etPreferredOrgBranchStatus.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also a click listener and Filterable, but every view in this class gets an
 * anonymous listener, and the autocomplete field filters through ItemAutoTextAdapter.
 */
public class HealthDetailsActivity extends BaseActivity implements View.OnClickListener, Filterable {
    /**
     * Holds the dialog opened most recently. The blood group rows and each chip dialog's OK and
     * Cancel buttons dismiss through this field, not through a local reference, so opening a new
     * dialog changes what those older listeners close.
     */
    Dialog dialog;
    /**
     * Clickable rows in edit mode that open the allergies, medicine allergies and medical
     * conditions chip dialogs.
     */
    RelativeLayout allergies, medAllergies, medConditions;
    /**
     * Edit-mode fields. Each chip dialog reads its field to find the current selection and writes
     * the joined selection back on OK; updateEHRRequest sends their text as the saved values.
     */
    TextView editBloodGroup, editMedAllergies, editAllergies, editmedCondition, edittvprefOrgBranch;
    AutoCompleteTextView etPreferredOrgBranch;
    Button update, save;
    /**
     * Read-mode labels filled by populateFields, plus the patient name header and the
     * remote-config text view.
     */
    TextView title, rAallergies, rBloodGroup, rMedAallergies, rMedConditiion, rPreferedOrgBranch, medInformation, switchUserName, tv_whats_new;
    /**
     * Default shared preferences. Holds "preferredOrgBranchId" and "preferredOrgId", written by
     * the autocomplete adapter and both populate methods; getParams reads "preferredOrgBranchId"
     * when a save is sent.
     */
    SharedPreferences sp;
    /**
     * Set from AppUtil each time getSaveData runs or edit mode opens, and used to look up the
     * profile in the local database.
     */
    long currentSelectedPatientId;
    /**
     * Reloaded from the local database by getSaveData, the update click and updateHealthRecords;
     * only its id is sent to the server, the field values come from the edit views.
     */
    private HealthRecordVO mHealthRecordVO;
    /**
     * Assigned in getSaveData, which init calls before the save button can be shown, so
     * updateHealthRecords and the save response can use it.
     */
    private DatabaseHandler mDatabaseHandler;
    private PatientUserVO patientUserVO;
    private UserInfoVO infoVO;
    private RequestQueue mRequestQueue;
    /**
     * Option lists filled by the server responses. Each successful list response appends to them,
     * starting with a fixed "No Allergies" or "Healthy" entry, so they are empty until a response
     * arrives or when the device was offline in init.
     */
    ArrayList<String> allergiesDummyArray = new ArrayList<>();
    ArrayList<String> MedAllergiesDummyArray = new ArrayList<>();
    ArrayList<String> medConditionDummyArray = new ArrayList<>();
    /**
     * The eight fixed values shown by showBloodList; the picked one is copied as text into
     * editBloodGroup.
     */
    private String[] bloodList= {"A+" , "A-" , "B+", "B-", "AB+", "AB-", "O+","O-"};
    /**
     * This is a field, so entries added while the allergies dialog is open and kept with OK are
     * still in it the next time the dialog opens.
     */
    final List<String> labels_select = new ArrayList<>();
    /**
     * These point to the same list objects as the matching option arrays above, not to copies, so
     * removing a chip here also removes it from allergiesDummyArray, MedAllergiesDummyArray or
     * medConditionDummyArray.
     */
    ArrayList<String> labels,medAllergiesList,medConditionList;
    /**
     * Selected chips for the two medical dialogs. As fields they survive between openings the same
     * way labels_select does, and Cancel is what clears them.
     */
    public List<String> selectedmedAllergies = new ArrayList<>();
    public List<String> selectedmedCondition = new ArrayList<>();
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * This is true only right after a suggestion is picked in ItemAutoTextAdapter.onItemClick, or
     * the edit field is filled with a stored branch that has an id. Any edit to the text sets it
     * back to false.
     */
    boolean etPreferredOrgBranchStatus;
    /**
     * Log tag used by most log calls in this class.
     */
    String TAG="Health Details";
    /**
     * getSaveData shows readView and hides editView; the update click does the opposite.
     */
    NestedScrollView readView, editView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, since init looks up every view in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_healthdetails2);
        // Wires views, starts the network and remote-config work, and fills the read view.
        init();
    }

    /**
     * The order matters: views are found before any listener or adapter uses them, sp is set
     * before getSaveData (populateFields writes to it), and the request queue is taken before
     * requests are added.
     */
    private void init() {
        tv_whats_new = findViewById(R.id.tv_whats_new);
        readView = findViewById(R.id.scroll_view);
        editView = findViewById(R.id.scroll_view_edit);
        rBloodGroup = findViewById(R.id.rblood_group);
        medInformation = findViewById(R.id.tv_medInfo);
        rMedAallergies = findViewById(R.id.rmedicine_allergies);
        rAallergies = findViewById(R.id.rallergies);
        rMedConditiion = findViewById(R.id.rmedcondition);
        rPreferedOrgBranch = findViewById(R.id.rpref_em_prov);
        editBloodGroup = findViewById(R.id.et_blood_group_edit);
        editMedAllergies = findViewById(R.id.et_medicine_allergies_edit);
        editAllergies = findViewById(R.id.et_allergies_edit);
        editmedCondition = findViewById(R.id.et_medcondition_edit);
        edittvprefOrgBranch = findViewById(R.id.tv_pref_orgBranch);
        etPreferredOrgBranch = findViewById(R.id.et_preferred_org_branch);
        allergies = findViewById(R.id.allergies_edit);
        medAllergies = findViewById(R.id.medicine_allergies_edit);
        medConditions = findViewById(R.id.medical_condition_edit);
        // Must run after etPreferredOrgBranch is found just above, since it attaches the adapter
        // and item-click listener to that field.
        populateOrgBranchesAutoComplete();
        update =  findViewById(R.id.update);
        save = findViewById(R.id.save);
        ImageView header_back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The screen starts in read mode with save hidden; getSaveData later decides whether the
        // update button shows.
        editView.setVisibility(View.GONE);
        save.setVisibility(View.GONE);
        switchUserName=(TextView) findViewById(R.id.switch_user_name);
        // Shows the name stored for the selected patient id, or an empty header when none is
        // stored.
        if (AppUtil.getCurrentSelectedPatientName(getApplicationContext(),
                AppUtil.getCurrentSelectedPatientId(getApplicationContext())) != null)
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(getApplicationContext(),
                    AppUtil.getCurrentSelectedPatientId(getApplicationContext())));
        else
            switchUserName.setText("");
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Shared Volley queue; the three list requests below and the later save request all go
        // through it.
        mRequestQueue = AppVolley.getRequestQueue();
        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Default settings; the fetch interval is given per call in fetchRemoteInfoHelp.
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().build();

        mFirebaseRemoteConfig.setConfigSettings(remoteConfigSettings);
        // Values from this XML resource are what getString returns for keys that have not yet been
        // fetched and activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Runs asynchronously; the whats-new text is set only when the fetch task completes.
        fetchRemoteInfoHelp();
        // The three list requests run concurrently and may answer in any order. Offline, no
        // request is queued, so the chip dialogs open with empty option lists.
        if (AppUtil.isOnline(getApplicationContext())) {
            mRequestQueue.add(getAllMedAllergies("Medical"));
            mRequestQueue.add(getAllMedAllergies("Regular"));
            mRequestQueue.add(getAllCondition());
        } else
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        /**
         * HEADER BACK BUTTON CLICK LISTENER
         */
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();   /////to finish the activity
            }
        });

        // The blood group opens a single-choice list rather than chips; the row click writes the
        // value into editBloodGroup.
        editBloodGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showBloodList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Fills the read view from the local database and shows or hides the update button by
        // role. sp must already be set, because populateFields stores the branch id there.
        getSaveData();
        allergies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showAllergiesList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        medAllergies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showMedAllergiesList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        medConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showMedconditionList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Switches to edit mode and reloads the profile, health record and user info so the edit
        // fields start from the stored values.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "HEALTH_RECORD_EDIT_CLICKED");
                readView.setVisibility(View.GONE);
                editView.setVisibility(View.VISIBLE);
                update.setVisibility(View.GONE);
                save.setVisibility(View.VISIBLE);
                try {
                    // A fresh lookup each time edit mode opens, so a record saved since the last
                    // opening is what appears.
                    mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
                    currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(getApplicationContext());
                    System.out.println("CA:::health::::user id" + currentSelectedPatientId);
                    patientUserVO = mDatabaseHandler.getProfile(currentSelectedPatientId);
                    // Any exception from these lookups, including a missing profile or record, is
                    // caught below and leaves the edit fields as they were.
                    mHealthRecordVO = mDatabaseHandler.getUserHealthRecord("EHR",patientUserVO.getPatientId());
                    infoVO = mDatabaseHandler.getUserInfo(patientUserVO.getPatientId());
                    System.out.println("CA:::health::::Health" + mHealthRecordVO);
                    System.out.println("CA:::health::::getHealthRecord" + mHealthRecordVO.getHealthRecord());

                    if (mHealthRecordVO != null && !mHealthRecordVO.equals("")) {
                        // Also sets etPreferredOrgBranchStatus when a stored branch id exists, so
                        // saving without touching the branch keeps that id.
                        populateEditFields(mHealthRecordVO, infoVO);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        /*
        save the edit and call the volley api to update the data
         */
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "HEALTH_RECORD_SAVE_CLICKED");
                // Sends the current edit fields; the screen goes back to read mode only after the
                // server replies.
                updateHealthRecords();

            }
        });
        // Any typing or setText on the branch field clears the flag, so an id is sent only for
        // text that came from a pick or from a stored branch. Code that sets the flag must call
        // setText first and set the flag after.
        etPreferredOrgBranch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etPreferredOrgBranchStatus = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                etPreferredOrgBranchStatus = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reads the selected patient again and loads the record only to get its id for the request.
     */
    private void updateHealthRecords() {

        long userId = AppUtil.getCurrentSelectedPatientId(getApplicationContext());
        // The patient id goes out as the decimal text of the stored long, so Long.parseLong in the
        // response listener always gets back the same number.
        String patient_id = String.valueOf(userId);

        try {
            patientUserVO = mDatabaseHandler.getProfile(userId);
            mHealthRecordVO = mDatabaseHandler.getUserHealthRecord("EHR", patientUserVO.getPatientId());
            // Check for network. if not show popup
            if (AppUtil.isOnline(getApplicationContext())) {
                // Progress Dialog
                if (mProgressDialog == null) {
                    mProgressDialog = CommonUtils.showProgressDialogWithMessage(this, getString(R.string.updating_progress));
                }
                // Without network only a toast is shown and the edit view stays open.
                mRequestQueue.add(updateEHRRequest(patient_id, mHealthRecordVO));
            } else
                AppUtil.showToast(this, getString(R.string.network_error));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds the save POST. Volley calls getParams when it sends the request, so the edit fields
     * are read at send time, not when this method builds the request.
     */
    private StringRequest updateEHRRequest(final String userId, final HealthRecordVO healthRecord) {

        String url = "https://www.medrecords.example/rest/EmergencyHealthRecordCollection/save?";
        Log.d(TAG, "URL \n" +url);
        Log.d(TAG, "ID::::: \n" +healthRecord.getId());
        // A form POST to the record-save endpoint; a reply body is expected to be JSON for one
        // record.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "RESPONSE \n" + response);
                        if (response != null) {
                            try {
                                Log.d(TAG, "******************* reponse not null ******************* \n");
                                // If Gson yields null, for example for an empty body, nothing else
                                // in this listener runs.
                                EhrModel user =new Gson().fromJson(response,new TypeToken<EhrModel>(){}.getType());
                                if (user == null) return;
                                dismissProgressDialog();
                                BaseLogAnalyticsEvents.setUserProperty("Health_Condition_Added","TRUE");
                                HealthRecordVO healthRecordVO = new HealthRecordVO();
                                LinkedHashMap<String, String> healthRecords = new LinkedHashMap<>();
                                // String.valueOf on a null branch id gives the text "null", which
                                // is what this map then holds for that key.
                                healthRecords.put("preferredOrgBranchId",String.valueOf(user.getPreferredOrgBranchId()));

                                Log.d(TAG,"***:::::"+user.getId());
                                // Three cases: a returned branch id stores the record and that id
                                // locally; no id and no branch name stores the record with id 0;
                                // no id but a branch name writes nothing locally. In all three the
                                // read view is then refreshed from the database.
                                if(user.getPreferredOrgBranchId() != null) {
                                    BaseLogAnalyticsEvents.setUserProperty("Preferred_Hospital_Added","TRUE");
                                    healthRecords.put("id", String.valueOf(user.getId()));
                                    healthRecords.put("preferredOrgBranch", user.getPreferredOrgBranch());
                                    healthRecords.put("Allergies", user.getAllergies());
                                    healthRecords.put("Medicine_Allergies", user.getMedicineAllergies());
                                    healthRecords.put("Medical_Condition", user.getMedicalCondition());
                                    healthRecordVO.setHealthRecord(healthRecords);
                                    // The record is stored under the id the server returned, for
                                    // the patient id this request was sent for.
                                    mDatabaseHandler.updateUserHealthRecord(healthRecordVO, user.getId(), Long.parseLong(userId));
                                    Log.d(TAG, "***");
                                    // Keeps the user-info branch id in step with the record, so
                                    // populateEditFields and populateFields find it on the next
                                    // load.
                                    DatabaseHandler.dbInit(HealthDetailsActivity.this).updatePreferredOrgBranchId(patientUserVO.getPatientId(), user.getPreferredOrgBranchId());
                                }
                                else if(user.getPreferredOrgBranchId() == null && user.getPreferredOrgBranch() == null){
                                    healthRecords.put("id", String.valueOf(user.getId()));
                                    healthRecords.put("preferredOrgBranch", user.getPreferredOrgBranch());
                                    healthRecords.put("Allergies", user.getAllergies());
                                    healthRecords.put("Medicine_Allergies", user.getMedicineAllergies());
                                    healthRecords.put("Medical_Condition", user.getMedicalCondition());
                                    healthRecordVO.setHealthRecord(healthRecords);
                                    mDatabaseHandler.updateUserHealthRecord(healthRecordVO, user.getId(), Long.parseLong(userId));
                                    Log.d(TAG, "***");
                                    // 0 is the value both populate methods treat as no stored
                                    // branch, so sp is left unchanged on the next load.
                                    DatabaseHandler.dbInit(HealthDetailsActivity.this).updatePreferredOrgBranchId(patientUserVO.getPatientId(), 0L);

                                }

                                // Returns to read mode and redraws from the database that was just
                                // updated.
                                getSaveData();
                                AppUtil.showToast(HealthDetailsActivity.this, getString(R.string.toast_msg_emhr_updated));
                                // A preparedness score under 100 opens the score dialog after a
                                // save.
                                if (AppUtil.getEmergencyPreparednessStatus(getApplicationContext()) < 100)
                                    startActivity(new Intent(getApplicationContext(), ImproveScorePreparednessDialog.class));

                            } catch (JsonParseException JE) {

                            } catch (Exception e) {
                                try {
                               e.printStackTrace();
                                } catch (JsonParseException JE) {
                                } catch (Exception e1) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.statusCode == 503)
                        AppUtil.showErrorCodeDialog(HealthDetailsActivity.this);
                } else
                    AppUtil.showErrorDialog(HealthDetailsActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Insertion order is kept, so the form fields are encoded in the order written
                // here.
                LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
                hashMap.put("patientId", userId);
                hashMap.put("id", String.valueOf(healthRecord.getId()));
                hashMap.put("medicalCondition", editmedCondition.getText().toString());
                hashMap.put("medicineAllergies", editMedAllergies.getText().toString());
                hashMap.put("allergies", editAllergies.getText().toString());
                // The blood group is sent from the edit field, while populateEditFields fills that
                // field from user info, not from the health record map.
                hashMap.put("bloodGroup", editBloodGroup.getText().toString());
                // With branch text present, the id sent is the one stored under
                // "preferredOrgBranchId" when the text is a picked or stored branch, and 0 when
                // the text was typed by hand.
                if (!etPreferredOrgBranch.getText().toString().isEmpty() && etPreferredOrgBranch.getText().toString() != null) {
                    hashMap.put("preferredOrgBranch", etPreferredOrgBranch.getText().toString());
                    // Example: a branch picked from the suggestions with database id 42 stored in
                    // sp sends "42"; the same text typed by hand sends "0".
                    hashMap.put("preferredOrgBranchId", String.valueOf(etPreferredOrgBranchStatus ? sp.getLong("preferredOrgBranchId", 0) : 0));

                } else {
                    // With no branch text both keys are sent empty, so the server gets no branch
                    // name or id.
                    hashMap.put("preferredOrgBranch", "");
                    hashMap.put("preferredOrgBranchId", "");
                }
                System.out.println("PARAMS::::updateEHRRequest" + hashMap);
                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers to Volley's base headers.
                return AppUtil.addHeadersForApp(HealthDetailsActivity.this, super.getHeaders());
            }
        };
        // 20 second timeout with Volley's default retry count and backoff; the same policy is set
        // on the list requests.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }
    /**
     * Puts the screen into read mode and refills it from the local database; used by init and
     * after a save.
     */
    private void getSaveData() {
        readView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.GONE);
        save.setVisibility(View.GONE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HealthDetailsActivity.this);
        String currentRole = preferences.getString("current_selected_user_role", "");
        String msg = "HealthDetailsFragment~~Role~~~~~~~ " + currentRole;

        // The role is matched case-insensitively; for "Emergency Contact" the update button is
        // hidden, so that role can only read the record.
        if ("Emergency Contact".equalsIgnoreCase(currentRole)) {
            update.setVisibility(View.GONE);
        } else {
            update.setVisibility(View.VISIBLE);
        }
        try {
            mDatabaseHandler = DatabaseHandler.dbInit(this);
            currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(this);
            System.out.println("CA:::health::::user id" + currentSelectedPatientId);
            patientUserVO = mDatabaseHandler.getProfile(currentSelectedPatientId);
            // A lookup failure is caught below and leaves the read labels as they were.
            mHealthRecordVO = mDatabaseHandler.getUserHealthRecord("EHR",patientUserVO.getPatientId());
            infoVO = mDatabaseHandler.getUserInfo(patientUserVO.getPatientId());

            System.out.println("CA:::health::::Health" + mHealthRecordVO);
            System.out.println("CA:::health::::getHealthRecord" + mHealthRecordVO.getHealthRecord());
            if (mHealthRecordVO != null && !mHealthRecordVO.equals("")) {
                populateFields(mHealthRecordVO, infoVO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the GET for medical condition names.
     */
    private StringRequest getAllCondition() {

        String url;
        url = "https://www.medrecords.example/rest/healthConditions/list";
        Log.d(TAG, "getmedConditionData URL " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "getmedConditionData RESPONSE " + response);
                        // "Healthy" is added on every call of this listener, before the null
                        // check, so it is always the first entry after the first response.
                        // Example: a body [{"name":"Asthma"},{"name":"HEALTHY"}] gives
                        // ["Healthy","Asthma"], since the server's own healthy entry is skipped
                        // case-insensitively.
                        medConditionDummyArray.add("Healthy");
                        if (response != null) {
                            try {
                                Log.d(TAG, "******************* reponse not null ******************* \n");

                                // The body must be a JSON array of objects with a "name" field; a
                                // parse error is printed and entries added before it stay in the
                                // list.
                                JSONArray jsonArray = new JSONArray(response);
                                Log.d(TAG, "array size :::" + jsonArray.length());

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (!jsonObject.getString("name").toLowerCase().equals("healthy")) {
                                        medConditionDummyArray.add(jsonObject.getString("name"));
                                    }
                                }
                            }  catch (JsonParseException JE) {
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                // Dismisses whatever progress dialog is held, which may be the one from a save in
                // progress.
                dismissProgressDialog();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.statusCode == 503)
                        AppUtil.showErrorCodeDialog(HealthDetailsActivity.this);
                } else
                    AppUtil.showErrorDialog(HealthDetailsActivity.this, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(HealthDetailsActivity.this, super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }
    /*
    get all medical and regular allergies list
     */

    private StringRequest getAllMedAllergies(final String type) {

        String url;
        url = "https://www.medrecords.example/rest/allergies/list?type="+type;
        Log.d(TAG, "getAllergiesData URL " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "getAllergiesData RESPONSE " + response);
                        if (response != null) {
                            try {
                                Log.d(TAG, "******************* reponse not null ******************* \n");

                                JSONArray jsonArray = new JSONArray(response);
                                Log.d(TAG, "array size :::" + jsonArray.length());

                                // Unlike the conditions list, an empty array adds nothing, not
                                // even the "No Allergies" entry.
                                if (jsonArray.length() > 0) {

                                    // A type other than "Medical" or "Regular" parses the response
                                    // but stores nothing.
                                    if (type.equalsIgnoreCase("Medical")) {
                                        MedAllergiesDummyArray.add("No Allergies");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // The server's own no-allergies entry is skipped
                                            // case-insensitively, so the fixed entry added above
                                            // stays first and appears once per response.
                                            if (!jsonObject.getString("name").toLowerCase().equals("no allergies")) {
                                                MedAllergiesDummyArray.add(jsonObject.getString("name"));
                                            }
                                        }
                                        Log.e("HealthDetailsActivity size::","MedAllergiesDummyArray::"+ MedAllergiesDummyArray);
                                    } else if (type.equalsIgnoreCase("Regular")) {
                                        allergiesDummyArray.add("No Allergies");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            if (!jsonObject.getString("name").toLowerCase().equals("no allergies")) {
                                                allergiesDummyArray.add(jsonObject.getString("name"));
                                            }
                                        }
                                        Log.e("HealthDetailsActivity","final allergies size::::"+allergiesDummyArray);


                                    }
                                }
                            }  catch (JsonParseException JE) {
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.statusCode == 503)
                        AppUtil.showErrorCodeDialog(HealthDetailsActivity.this);
                } else
                    AppUtil.showErrorDialog(HealthDetailsActivity.this, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(HealthDetailsActivity.this, super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    /**
     * The adapter supplies the suggestions and also handles the pick, so the branch id is stored
     * at the moment a suggestion is chosen.
     */
    private void populateOrgBranchesAutoComplete() {
        DatabaseHandlerAssetHelper mDatabaseHandler = DatabaseHandlerAssetHelper.dbInit(this);
        ItemAutoTextAdapter mOrgAdapter = new ItemAutoTextAdapter(mDatabaseHandler);
        etPreferredOrgBranch.setAdapter(mOrgAdapter);
        etPreferredOrgBranch.setOnItemClickListener(mOrgAdapter);
    }

    /*
show Blood group list
 */

    public void showBloodList() {
        dialog = new Dialog(HealthDetailsActivity.this);
        View view = getLayoutInflater().inflate(R.layout.dialog_main, null);
        ListView memList = view.findViewById(R.id.custom_list);
        TextView heading = view.findViewById(R.id.mem);
        heading.setText(getString(R.string.label_select_blood_group));
        TextView memberAdd = view.findViewById(R.id.member_add);
        // The add-member control of this shared layout is hidden, since the list is fixed.
        memberAdd.setVisibility(View.GONE);
        CustomListAdapterDialog adapter = new CustomListAdapterDialog(HealthDetailsActivity.this, bloodList);

        memList.setAdapter(adapter);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
    }
    /*
         show allergies list
     */

    public void showAllergiesList() {

        // Same list object as allergiesDummyArray, so removals below also change the option list.
        labels = allergiesDummyArray;

        if (editAllergies.getText().toString() != null) {
            String chkData = editAllergies.getText().toString();
            // Example: options ["No Allergies","Dust","Pollen"] and field text "Dust, Pollen"
            // split into "Dust" and " Pollen"; after trimming both match, so labels becomes ["No
            // Allergies"] and labels_select ["Dust","Pollen"]. Entries kept by an earlier OK were
            // already removed from the options, so they are not added to labels_select twice.
            String[] selectedAlgyArray = chkData.split(",");
            Log.e("HealthDetailsActivity", "allergiesDummyArray size" + allergiesDummyArray.size());
            Log.e("HealthDetailsActivity", "selectedAlgyArray size" + selectedAlgyArray.length);

            for (int j = 0; j < allergiesDummyArray.size(); j++) {
                for (int i = 0; i < selectedAlgyArray.length; i++) {
                    // Matching ignores case, but the option's own spelling is what goes into the
                    // selected list.
                    if (allergiesDummyArray.get(j).equalsIgnoreCase(selectedAlgyArray[i].trim())) {
                        labels_select.add(allergiesDummyArray.get(j));
                        labels.remove(j);
                        // the next item has moved into slot j, check it again
                        j--;
                        break;
                    }
                }
            }

        } else {
            Log.e("HealthDetailsActivity", ":in else before:" + labels.size());
            labels = allergiesDummyArray;
            Log.e("HealthDetailsActivity", ":final size after:" + labels.size());
        }

        // A new dialog each time, with views from the chips layout; the listeners below are bound
        // to this opening's containers and search field.
        dialog = new Dialog(HealthDetailsActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        final View view = getLayoutInflater().inflate(R.layout.chips_layout, null);
        Button ok = view.findViewById(R.id.ok);
        Button cancel = view.findViewById(R.id.cancel);
        final TextView noresults = view.findViewById(R.id.noresults);
        final EditText edittext = view.findViewById(R.id.edittext);
        final TagContainerLayout  mTagContainerLayout1 = view.findViewById(R.id.tagcontainerLayout1);
        final TagContainerLayout mTagContainerLayout = view.findViewById(R.id.mTagContainerLayout);

        // Upper container: options still to pick, filtered by the search field.
        mTagContainerLayout.setTags(labels);
        // Lower container: picked entries, each with a cross to remove it.
        mTagContainerLayout1.setTags(labels_select);
        mTagContainerLayout1.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(final int position, String text) {
            }

            @Override
            public void onTagLongClick(final int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
                // The cross position indexes labels_select, which is kept in the same order as the
                // lower container's tags.
                if (position < labels_select.size()) {
                    try {
                        labels.add(labels_select.get(position));
                        mTagContainerLayout.setTags(labels);
                        // Removal is by value, so it takes out the first equal entry.
                        labels_select.remove(labels_select.get(position));
                        mTagContainerLayout1.setTags(labels_select);
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    } catch (Exception ne) {
                        ne.printStackTrace();
                    }
                }
            }

            @Override
            public void onSelectedTagDrag(int position, String text) {
            }
        });

        mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(final int position, String text) {

                // While a search is active the position is within the filtered tags, which is
                // never more than the full list size, so the check passes. The chip is then moved
                // by its text, so the right entry moves even when filtered.
                if(position<labels.size())
                {
                    try
                    {
                        labels_select.add(text);
                        mTagContainerLayout1.setTags(labels_select);
                        // Clearing the search fires the watcher, which shows the full option list
                        // again before the picked text is removed and the list redrawn.
                        edittext.setText("");
                        labels.remove(text);
                        mTagContainerLayout.setTags(labels);

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onTagLongClick(final int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }

            @Override
            public void onSelectedTagDrag(int position, String text) {
            }
        });

        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the current option list; the list itself is not changed.
                setTags(s, labels, mTagContainerLayout,noresults);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
        // Example: labels_select ["Dust","Pollen"] becomes "Dust, Pollen", the form that the split
        // on "," with trim at the start of this method reads back.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(HealthDetailsActivity.this, "ALLERGIES_OK_CLICKED");
                String strSeparator = ", ";
                String selecteditem = TextUtils.join(strSeparator, labels_select);
                // labels_select is not cleared here, so the picked entries stay selected when the
                // dialog is opened again.
                editAllergies.setText(selecteditem);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(HealthDetailsActivity.this, "ALLERGIES_CANCELL_CLICKED");
                // Cancel leaves the edit field unchanged and puts the selections back among the
                // options, so the next opening takes them again from the edit field.
                labels.addAll(labels_select);
                labels_select.clear();
                dialog.dismiss();
            }
        });

    }

    /**
     * Same chip flow as showAllergiesList for medical conditions, using selectedmedCondition and
     * editmedCondition; medConditionList is the same list object as medConditionDummyArray.
     */
    private void showMedconditionList() {
        medConditionList = medConditionDummyArray;
        if (editmedCondition.getText().toString() != null) {
            String chkData = editmedCondition.getText().toString();
            String[] selectedAlgyArray = chkData.split(",");
            Log.e("HealthDetailsActivity", "allergiesDummyArray size" + selectedAlgyArray.length);
            for (int j = 0; j < medConditionDummyArray.size(); j++) {
                for (int i = 0; i < selectedAlgyArray.length; i++) {
                    // Example: options ["Healthy","Asthma"] and field "Asthma" move Asthma to
                    // selectedmedCondition and leave ["Healthy"]; the index is stepped back so the
                    // entry that slid into its place is checked too.
                    if (medConditionDummyArray.get(j).equalsIgnoreCase(selectedAlgyArray[i].trim())) {
                        selectedmedCondition.add(medConditionDummyArray.get(j));
                        medConditionList.remove(j);
                        // the next item has moved into slot j, check it again
                        j--;
                        break;
                    }
                }
                Log.e("HealthDetailsActivity","selectedmedAllergies size"+ selectedmedCondition);
            }
        } else {
            Log.e("HealthDetailsActivity", ":in else before:" + medConditionList.size());
            medConditionList = medConditionDummyArray;
            Log.e("HealthDetailsActivity", ":final size after:" + medConditionList.size());
        }

        // New dialog stored in the shared field, so OK and Cancel below close this one.
        dialog = new Dialog(HealthDetailsActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        final View view = getLayoutInflater().inflate(R.layout.chips_layout, null);
        Button ok = view.findViewById(R.id.ok);
        Button cancel = view.findViewById(R.id.cancel);
        final   TextView noresults = view.findViewById(R.id.noresults);
        final EditText edittext = view.findViewById(R.id.edittext);
        final  TagContainerLayout mTagContainerLayout1 =  view.findViewById(R.id.tagcontainerLayout1);
        final TagContainerLayout mTagContainerLayout = view.findViewById(R.id.mTagContainerLayout);

        mTagContainerLayout.setTags(medConditionList);
        mTagContainerLayout1.setTags(selectedmedCondition);
        mTagContainerLayout1.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(final int position, String text) {
            }

            @Override
            public void onTagLongClick(final int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
                // The position indexes selectedmedCondition, kept in the order shown in the lower
                // container.
                if (position < selectedmedCondition.size()) {
                    try {
                        medConditionList.add(selectedmedCondition.get(position));
                        mTagContainerLayout.setTags(medConditionList);
                        selectedmedCondition.remove(selectedmedCondition.get(position));
                        mTagContainerLayout1.setTags(selectedmedCondition);
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    } catch (Exception ne) {
                        ne.printStackTrace();
                    }
                }
            }

            @Override
            public void onSelectedTagDrag(int position, String text) {
            }
        });

        mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(final int position, String text) {

                // The chip is moved by its text, so picking from a filtered view moves the right
                // entry.
                if(position<medConditionList.size())
                {
                    try
                    {
                        selectedmedCondition.add(text);
                        mTagContainerLayout1.setTags(selectedmedCondition);
                        // Clearing the search redraws the full option list before the picked entry
                        // is removed from it.
                        edittext.setText("");
                        medConditionList.remove(text);
                        mTagContainerLayout.setTags(medConditionList);

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onTagLongClick(final int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }

            @Override
            public void onSelectedTagDrag(int position, String text) {
            }
        });

        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the current condition options on each keystroke without changing the
                // list.
                setMedConditionTags(s, medConditionList, mTagContainerLayout,noresults);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(HealthDetailsActivity.this, "MEDICAL_CONDITIONS_OK_CLICKED");
                System.out.println("total length:::in ok"+selectedmedCondition.size());
                String strSeparator = ", ";
                // Joined with ", ", which the split and trim at the start of this method read back
                // on the next opening.
                String selecteditem = TextUtils.join(strSeparator, selectedmedCondition);
                editmedCondition.setText(selecteditem);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(HealthDetailsActivity.this, "MEDICAL_CONDITIONS_CANCEL_CLICKED");
                System.out.println("total length:::in cancel"+selectedmedCondition.size());
                // Picked conditions go back among the options and the selection is emptied; the
                // edit field is unchanged, so the next opening selects them again from its text.
                medConditionList.addAll(selectedmedCondition);
                selectedmedCondition.clear();
                dialog.dismiss();
            }
        });

    }
    /**
     * Same chip flow for medicine allergies, using selectedmedAllergies and editMedAllergies;
     * medAllergiesList is the same list object as MedAllergiesDummyArray.
     */
    public void showMedAllergiesList() {

        medAllergiesList = MedAllergiesDummyArray;
        if (editMedAllergies.getText().toString() != null) {
            String chkData = editMedAllergies.getText().toString();
            String[] selectedAlgyArray = chkData.split(",");
            Log.e("HealthDetailsActivity", "allergiesDummyArray size" + selectedAlgyArray.length);

            for (int j = 0; j < MedAllergiesDummyArray.size(); j++) {
                for (int i = 0; i < selectedAlgyArray.length; i++) {
                    // A case-insensitive match on the trimmed split text moves the option into
                    // selectedmedAllergies; stepping the index back rechecks the entry that slid
                    // into its place.
                    if (MedAllergiesDummyArray.get(j).equalsIgnoreCase(selectedAlgyArray[i].trim())) {
                        selectedmedAllergies.add(MedAllergiesDummyArray.get(j));
                        medAllergiesList.remove(j);
                        // the next item has moved into slot j, check it again
                        j--;
                        break;
                    }
                }
                Log.e("HealthDetailsActivity", "selectedmedAllergies size" + selectedmedAllergies);
            }

        } else {
            Log.e("HealthDetailsActivity", ":in else before:" + medAllergiesList.size());
            medAllergiesList = MedAllergiesDummyArray;
            Log.e("HealthDetailsActivity", ":final size after:" + medAllergiesList.size());
        }

        // New dialog stored in the shared field, so this opening's OK and Cancel close it.
        dialog = new Dialog(HealthDetailsActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        final View view = getLayoutInflater().inflate(R.layout.chips_layout, null);
        Button ok = view.findViewById(R.id.ok);
        Button cancel = view.findViewById(R.id.cancel);
        final  TextView noresults = view.findViewById(R.id.noresults);
        final EditText edittext = view.findViewById(R.id.edittext);
        final TagContainerLayout mTagContainerLayout1 = view.findViewById(R.id.tagcontainerLayout1);
        final TagContainerLayout mTagContainerLayout = view.findViewById(R.id.mTagContainerLayout);

        mTagContainerLayout.setTags(medAllergiesList);
        mTagContainerLayout1.setTags(selectedmedAllergies);
        mTagContainerLayout1.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(final int position, String text) {
            }

            @Override
            public void onTagLongClick(final int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
                // The position indexes selectedmedAllergies, kept in the order shown in the lower
                // container.
                if (position < selectedmedAllergies.size()) {
                    try {
                        medAllergiesList.add(selectedmedAllergies.get(position));
                        mTagContainerLayout.setTags(medAllergiesList);
                        selectedmedAllergies.remove(selectedmedAllergies.get(position));
                        mTagContainerLayout1.setTags(selectedmedAllergies);
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    } catch (Exception ne) {
                        ne.printStackTrace();
                    }
                }
            }

            @Override
            public void onSelectedTagDrag(int position, String text) {
            }
        });

        mTagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(final int position, String text) {

                // The chip is moved by its text, so picking from a filtered view moves the right
                // entry.
                if(position < medAllergiesList.size())
                {
                    try
                    {
                        selectedmedAllergies.add(text);
                        mTagContainerLayout1.setTags(selectedmedAllergies);
                        // Clearing the search redraws the full option list before the picked entry
                        // is removed from it.
                        edittext.setText("");
                        medAllergiesList.remove(text);
                        mTagContainerLayout.setTags(medAllergiesList);

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onTagLongClick(final int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }

            @Override
            public void onSelectedTagDrag(int position, String text) {
            }
        });

        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.d("medAllergiesList:::","onTextChanged size:::"+medAllergiesList.size());
                // Filters the current medicine allergy options on each keystroke without changing
                // the list.
                setMedicalAllergyTags(s,medAllergiesList,mTagContainerLayout,noresults);
            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.d("medAllergiesList:::","after size:::"+medAllergiesList.size());


            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("total length:::in ok"+selectedmedAllergies.size());
                BaseLogAnalyticsEvents.createCustomEvent(HealthDetailsActivity.this, "MEDICAL_ALLERGIES_OK_CLICKED");
                String strSeparator = ", ";
                // Joined with ", ", which the split and trim at the start of this method read back
                // on the next opening.
                String selecteditem = TextUtils.join(strSeparator, selectedmedAllergies);
                editMedAllergies.setText(selecteditem);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(HealthDetailsActivity.this, "MEDICAL_ALLERGIES_CANCEL_CLICKED");
                // Picked entries go back among the options and the selection is emptied; the edit
                // field keeps its text, so the next opening picks them again from it.
                medAllergiesList.addAll(selectedmedAllergies);
                selectedmedAllergies.clear();
                dialog.dismiss();
            }
        });

    }

    /**
     * This fills only the edit fields. The blood group comes from the stored user info.
     */
    private void populateEditFields(HealthRecordVO healthRecordVO, UserInfoVO infoVO1) {
        LinkedHashMap<String, String> data = healthRecordVO.getHealthRecord();
        // With no map the edit fields keep whatever they held.
        if (data != null) {
            Log.e("CA:::populateEditFields", "preferredOrgBranchIdfrom" + infoVO1.getPreferredOrgBranchId());
            Log.e("CA:::populateEditFields", "preferredOrgBranchIdfrom" + data.get("id"));

            editAllergies.setText(data.get("Allergies"));
            editBloodGroup.setText(infoVO1.getBloodGroup());
            editmedCondition.setText(data.get("Medical_Condition"));
            editMedAllergies.setText(data.get("Medicine_Allergies"));
            // This setText fires the watcher from init and clears etPreferredOrgBranchStatus, so
            // the flag can only be set after it; with a zero id it stays false and a save sends id
            // 0.
            etPreferredOrgBranch.setText(data.get("preferredOrgBranch"));
            // The branch id is stored only when it is non-zero, so a zero from the database never
            // overwrites a branch picked earlier. A stored id marks the branch text set above as
            // picked, so a save keeps it.
            if (infoVO1.getPreferredOrgBranchId() != 0) {
                sp.edit().putLong("preferredOrgBranchId", infoVO1.getPreferredOrgBranchId()).apply();
                etPreferredOrgBranchStatus = true;
            }
            System.out.println("CA:::getPreferredOrgBranchId" + infoVO1.getPreferredOrgBranchId());
        }

    }

    /**
     * Fills the read-mode labels; a null or empty value shows "None". Example: an "Allergies"
     * value of "" shows "None", and "Dust, Pollen" shows as is.
     */
    private void populateFields(HealthRecordVO healthRecordVO, UserInfoVO infoVO) {
        LinkedHashMap<String, String> data = healthRecordVO.getHealthRecord();
        Log.e("CA:::populateFields", "preferredOrgBranchIdfrom" + infoVO.getPreferredOrgBranchId());
        if (data != null) {

            rAallergies.setText(data.get("Allergies") != null && !data.get("Allergies").isEmpty() ? data.get("Allergies") : "None");
            rMedConditiion.setText(data.get("Medical_Condition") != null && !data.get("Medical_Condition").isEmpty() ? data.get("Medical_Condition") : "None");
            if (data.get("Medical_Condition") != null && !data.get("Medical_Condition").isEmpty()) {
                String medicalCondition = data.get("Medical_Condition");
            }

            rMedAallergies.setText(data.get("Medicine_Allergies") != null && !data.get("Medicine_Allergies").isEmpty() ? data.get("Medicine_Allergies") : "None");
            rPreferedOrgBranch.setText(data.get("preferredOrgBranch") != null && !data.get("preferredOrgBranch").isEmpty() ? data.get("preferredOrgBranch") : "None");
            if (data.get("preferredOrgBranch") != null && !data.get("preferredOrgBranch").isEmpty()) {
                String preferredOrgBranch = data.get("preferredOrgBranch");

            }
            // Stores a non-zero branch id in sp, as populateEditFields does, but leaves
            // etPreferredOrgBranchStatus alone, since the read view does not save.
            if (infoVO.getPreferredOrgBranchId() != 0) {
                sp.edit().putLong("preferredOrgBranchId", infoVO.getPreferredOrgBranchId()).apply();
                System.out.println("CA:::main:::preferredOrgBranchId" + infoVO.getPreferredOrgBranchId());
            }
        }
    }

    /**
     * Supplies branch suggestions from the local asset database and stores the chosen branch's
     * ids.
     */
    class ItemAutoTextAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {

        private DatabaseHandlerAssetHelper databaseHandler;

        public ItemAutoTextAdapter(DatabaseHandlerAssetHelper databaseHandler) {
            // Starts with no cursor; AutoCompleteTextView filters through this adapter, and each
            // query result replaces the current cursor.
            super(HealthDetailsActivity.this, null);
            this.databaseHandler = databaseHandler;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // No filter query provider is set in this class, so the database query below is what
            // runs.
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }

            // Runs off the main thread for each constraint the field filters on; a null constraint
            // is passed on as null, and the last argument restricts the query to "Hospital".
            return databaseHandler.getMatchingStates(HealthDetailsActivity.this,
                    (constraint != null ? constraint.toString() : null), "Hospital");
        }

        @Override
        public String convertToString(Cursor cursor) {
            final int columnIndex = cursor.getColumnIndexOrThrow("display_name");
            final int columnIndex2 = cursor.getColumnIndexOrThrow("emergency_phone_number");
            String name = cursor.getString(columnIndex);
            Log.d(TAG, "BRANCH NAME=" +name);
            String emergencyPno = cursor.getString(columnIndex2);
            Log.d(TAG, "EMERGENCY PNO="+emergencyPno);
            String str = name + ",";
            if(TextUtils.isEmpty(emergencyPno))
                return str+"";
            else
                str+=emergencyPno;
            return str;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Rows show the same text that convertToString produces; the cast needs the root of
            // mylayout to be a TextView.
            String str = convertToString(cursor);
            ((TextView) view).setText(str);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            return inflater.inflate(R.layout.mylayout, parent, false);
        }

        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            Cursor c = (Cursor) l.getItemAtPosition(position);
            Log.d(TAG, "ORG BRANCH ID="+c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID)));

            sp.edit().putLong("preferredOrgBranchId", c.getInt(c.getColumnIndexOrThrow(BaseColumns._ID))).apply();
            sp.edit().putLong("preferredOrgId", c.getInt(c.getColumnIndexOrThrow("org_id"))).apply();
            final int columnIndex = c.getColumnIndexOrThrow("display_name");
            final int columnIndex2 = c.getColumnIndexOrThrow("emergency_phone_number");
            String name = c.getString(columnIndex);
            // Despite the variable name this is the emergency_phone_number column. Example: "City
            // Clinic" with "123" gives "City Clinic,,123"; with an empty number, "City Clinic,".
            String emailAddress = c.getString(columnIndex2);
            String str = name + ",";
            if(!TextUtils.isEmpty(emailAddress))
                str+="," + emailAddress;

            // setText fires the watcher, which clears the flag; the next line sets it back, so
            // this order must stay.
            etPreferredOrgBranch.setText(str);
            etPreferredOrgBranchStatus = true;

            BaseLogAnalyticsEvents.createCustomEvent(HealthDetailsActivity.this, "EMERGENCY_PROVIDER_SLECTED");
            // Hides the keyboard once a branch has been picked.
            CommonUtils.hideKeyboardFrom(HealthDetailsActivity.this,etPreferredOrgBranch);

        }


    }
    /**
     * Shows options containing the search text, ignoring case, and switches to the no-results
     * message when none match. Example: "po" over ["Pollen","Dust"] shows ["Pollen"]; "xyz" hides
     * the container. Empty text shows the whole list.
     */
    private void setTags(CharSequence s, final ArrayList<String> labels, final TagContainerLayout tagLayout,TextView noresults) {
        if (s.toString().equals("")) {
            tagLayout.setTags(labels);

        } else {
           String inputText = s.toString();
            ArrayList<String> lableNew = new ArrayList<>();
            for (int i = 0; i < labels.size(); i++) {
                String tagLabel = labels.get(i);
                if (tagLabel.toLowerCase().contains(inputText.toLowerCase())) {
                    lableNew.add(labels.get(i));
                }
            }

            if (lableNew.size() > 0) {
                tagLayout.setVisibility(View.VISIBLE);
                noresults.setVisibility(View.GONE);

                tagLayout.setTags(lableNew);
            } else {
                tagLayout.setVisibility(View.GONE);
                noresults.setVisibility(View.VISIBLE);
                noresults.setText(getString(R.string.text_no_result_found));
            }


        }

    }

    /**
     * Same filtering as setTags, used by the conditions dialog.
     */
    private void setMedConditionTags(CharSequence s, final ArrayList<String> labels, final TagContainerLayout tagLayout,TextView noresults) {
        if (s.toString().equals("")) {
            tagLayout.setTags(labels);
        } else {
            String inputText = s.toString();
            ArrayList<String> lableNew = new ArrayList<>();
            for (int i = 0; i < labels.size(); i++) {
                String tagLabel = labels.get(i);
                if (tagLabel.toLowerCase().contains(inputText.toLowerCase())) {
                    lableNew.add(labels.get(i));
                }
            }

            if (lableNew.size() > 0) {
                tagLayout.setVisibility(View.VISIBLE);
                noresults.setVisibility(View.GONE);
                tagLayout.setTags(lableNew);
            } else {
                tagLayout.setVisibility(View.GONE);
                noresults.setVisibility(View.VISIBLE);
                noresults.setText(getString(R.string.text_no_result_found));
            }

        }

    }
    /**
     * Same filtering as setTags, used by the medicine allergies dialog.
     */
    private void setMedicalAllergyTags(CharSequence s, final ArrayList<String> labels, final TagContainerLayout tagLayout,TextView noresults) {
        if (s.toString().equals("")) {
            tagLayout.setTags(labels);
        } else {
            String inputText = s.toString();
            ArrayList<String> lableNew = new ArrayList<>();
            for (int i = 0; i < labels.size(); i++) {
                String tagLabel = labels.get(i);
                if (tagLabel.toLowerCase().contains(inputText.toLowerCase())) {
                    lableNew.add(labels.get(i));
                }
            }

            if (lableNew.size() > 0) {
                tagLayout.setVisibility(View.VISIBLE);
                noresults.setVisibility(View.GONE);
                tagLayout.setTags(lableNew);
            } else {
                tagLayout.setVisibility(View.GONE);
                noresults.setVisibility(View.VISIBLE);
                noresults.setText(getString(R.string.text_no_result_found));
            }


        }

    }

          /*
    Blood Group (Custom List Adapter)
    */
    public class CustomListAdapterDialog extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private String[] bloodData;

        public CustomListAdapterDialog(Context aContext, String[] bData) {
            bloodData = bData;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount() {
            return bloodData.length;
        }

        @Override
        public Object getItem(int position) {
            return bloodData[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when none is recycled and keeps its views in a ViewHolder tag,
            // so reused rows skip the lookups.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.custom_spinner_items, null);
                holder = new ViewHolder();

                holder.nameView = (TextView) convertView.findViewById(R.id.mName);
                holder.iv_proView = (ImageView) convertView.findViewById(R.id.mImage);
                // The row layout's image is hidden, since blood groups show text only.
                holder.iv_proView.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(bloodData[position]);


            // Set on every bind, so a recycled row always answers for the position it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    System.out.println("Profile Dataaaa::::" + bloodData[position]);
                    editBloodGroup.setText(bloodData[position]);
                    // Closes the dialog stored in the field, which is this list as long as no
                    // other dialog has been opened since.
                    dialog.dismiss();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView iv_proView;
        }

    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Null when no progress dialog is held; updateHealthRecords creates one only while this is
     * null.
     */
    private ProgressDialog mProgressDialog = null;

    public void dismissProgressDialog() {
        // Skipped while the activity is finishing; the field is cleared only when a dialog was
        // actually showing.
        if (!isFinishing()) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    @Override
    public void onStop() {
        // A save still in flight when the screen stops has its progress dialog closed here.
        super.onStop();
        dismissProgressDialog();

    }
    /**
     * Fetches remote config and shows the "ehr_whats_new" text when it is non-empty.
     */
    private void fetchRemoteInfoHelp() {
        Log.d("In","fetchRemoteInfoHelp");
        // A cache expiration of 0 seconds asks for fresh values on every call instead of using
        // cached ones.
        Task<Void> fetchTask = mFirebaseRemoteConfig.fetch(0);
        // The listener is tied to this activity, so it is removed when the activity stops and does
        // not touch views afterwards.
        fetchTask.addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onComplete(Task<Void> task) {
                // Handle the task completion
                if (task.isSuccessful()) {
                    Log.d("fetch", "fetch:successful");
                    // The fetched values are activated before the getString call below reads them.
                    mFirebaseRemoteConfig.activateFetched();
                }

                // Read even when the fetch fails, so it then returns the last activated value or
                // the XML default.
                String ehrwhatsnew= mFirebaseRemoteConfig.getString("ehr_whats_new");
                Log.e("ehr_whats_new",ehrwhatsnew);
                // The text is set only when non-empty; otherwise the layout's own text stays.
                if(!TextUtils.isEmpty(ehrwhatsnew) && ehrwhatsnew.length()>0)
                    tv_whats_new.setText(ehrwhatsnew.replace("\\n","\n"));
            }
        });
    }

}
