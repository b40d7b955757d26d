/*
 * Shows an editable list of the selected patient's fitness vitals and sends every edit to a web
 * service. On start it either fetches the vitals schema (request 102) to build the list or, when
 * the local database already holds vitals and the device is online, goes straight on. Responses
 * arrive through onSuccessResponse, which dispatches on the numeric request id and chains the next
 * step: schema, then subscribed topics (101), then the complete patient record (104). Tapping a
 * row opens a time picker or a text dialog, and confirming posts the whole list as one record
 * (103). A Firebase Remote Config string fills an optional "what's new" banner.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.HealthParams;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.VO.UserRecordVO;
import com.torbedex.adapters.MyParamsAdapter;
import com.torbedex.community.activity.utils.ApiCallBack;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VitalsActivity extends AppCompatActivity implements ApiCallBack {
    private static final String TAG = VitalsActivity.class.getSimpleName();
    /**
     * Patient id read from AppUtil in init; it is used in every request URL and in the posted
     * record, so it must be set before any network call starts.
     */
    long profileId;
    /**
     * Lower-cased topic names rebuilt by parseResponse on each topics response; it is cleared
     * first so repeated loads do not accumulate.
     */
    List<String> subscribedTopicsList = new ArrayList<>();
    /**
     * Schema label dictionary from the last 102 response: keys become each row's schema key and
     * values its display name.
     */
    HashMap<String,String> map;
    /**
     * Backing list shared with the adapter. Rows are mutated in place by the edit dialogs, and
     * updateVitalsApi reads every row, so the adapter and the upload always see the same objects.
     */
    List<HealthParams> vitalsFinalList = new ArrayList<>();
    RecyclerView rvVitals;
    MyParamsAdapter adapter;
    /**
     * dialog holds the progress dialog from updateNUtritionVitals and is dismissed by the response
     * and failure handlers; paramsDialog is the value-entry dialog that onStop closes.
     */
    Dialog paramsDialog, dialog;
    LinearLayout llVitals;
    ImageView no_inernet;
    ProgressBar progressBar;
    LinearLayout whatsnew_ll;
    TextView whatsnew_tv;
    private DatabaseHandler mDatabaseHandler;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Sets the layout before init runs, because init looks up its views by id and would get null
     * without it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitals);
        BaseLogAnalyticsEvents.createPageEvent(this);
        init();
    }
    /**
     * Wires the toolbar, list and click listener, reads the patient id, then picks a start path.
     * With stored vitals it needs the network and shows the no-internet view when offline. With
     * none, it shows the spinner and requests the schema first. The Remote Config fetch is started
     * last, independently of that path.
     */
    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.label_vitals));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        no_inernet = findViewById(R.id.no_inernet);
        progressBar = findViewById(R.id.progressBar);
        whatsnew_ll = findViewById(R.id.whatsnew_ll);
        whatsnew_tv = findViewById(R.id.whatsnew_tv);
        llVitals = findViewById(R.id.llVitals);
        rvVitals = findViewById(R.id.rvVitals);
        rvVitals.setHasFixedSize(true);
        RecyclerView.LayoutManager libLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        rvVitals.setLayoutManager(libLayoutManager);
        adapter = new MyParamsAdapter(getApplicationContext(), vitalsFinalList);
        rvVitals.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListener);
        mDatabaseHandler = DatabaseHandler.dbInit(this);
        profileId = AppUtil.getCurrentSelectedPatientId(this);
        try {
            if (mDatabaseHandler != null) {
                mDatabaseHandler.getUserInfo(profileId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mDatabaseHandler is dereferenced here without the null check used just above.
        if (mDatabaseHandler.getAllVitals().size() > 0) {
            if (AppUtil.isOnline(this)) {
                no_inernet.setVisibility(View.GONE);
                llVitals.setVisibility(View.VISIBLE);
                getSubscribeList();
            } else {
                no_inernet.setVisibility(View.VISIBLE);
                llVitals.setVisibility(View.GONE);
            }
        } else {
            // The spinner stays up until the 104 response or a failure hides it, because each step
            // in between starts the next request.
            setProgressBarVisible(true);
            getVitalsSchema();
        }

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchRemoteInfoHelp();
    }

    /**
     * Swaps the spinner and the content, using INVISIBLE rather than GONE so the layout keeps its
     * space and does not jump when they toggle.
     */
    private void setProgressBarVisible(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        llVitals.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Single callback for all requests; apiId says which request finished. Handlers for 103, 104,
     * 105 and 106 dismiss the progress dialog first, and only 104 hides the spinner, because it is
     * the last step of the load chain. A null result is ignored, so nothing further is requested.
     */
    @Override
    public void onSuccessResponse(String result, int apiId) {
        Log.e(TAG, result);
        if (apiId == 102) {
            if (result != null) {
                parseVitalsResponse(result);
            }
        } else if (apiId == 101) {
            if (result != null) {
                parseResponse(result);
            }
        } else if (apiId == 103) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                parseUpdateResponse(result);
            }
        } else if (apiId == 104) {
            setProgressBarVisible(false);
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                parsePatientResponse(result);
            }
        }else if (apiId == 106) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                parseNewUserPatientResponse(result);
            }
        }else if (apiId == 105) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                parsePatientVitalsResponse(result);
            }
        }
    }

    /**
     * Parses a patient list and, for a success code of 0, records the number of entries as a user
     * property (three entries give "3"). It then runs updateUserData only for the entry whose id
     * equals profileId. Parse errors are logged and dropped.
     */
    private void parseNewUserPatientResponse(String result) {
        ResponseVO responseVO = new ResponseVO();
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            Type type = new TypeToken<ResponseVO>() {
            }.getType();
            try {
                responseVO = gson.fromJson(result, type);
                if (responseVO.getCode() == 0) {
                    BaseLogAnalyticsEvents.setUserProperty("Member_Added", String.valueOf(responseVO.getPatientUserVO().size()));
                    for (PatientUserVO patientUserVO : responseVO.getPatientUserVO()) {
                        if (profileId == patientUserVO.getPatientId()) {
                            updateUserData(patientUserVO);
                        }
                    }
                }
            } catch (Exception e) {
                com.torbedex.utils.Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
            }
        }
    }

    /**
     * Sorts the nutrition vitals newest first and then reloads through getSubscribeList. Nothing
     * happens when the list is null or empty. Exceptions here, including from the cast to
     * ArrayList, surface in the caller's catch.
     */
    private void updateUserData(PatientUserVO patientUserVO) {
        UserRecordVO recordVO = patientUserVO.getRecordVO();
        if (recordVO.getHealthRecordVO() != null) {
            if (null != recordVO.getHealthRecordVO()) {
                ArrayList<HealthRecordVO> nutritionVitalsList = (ArrayList<HealthRecordVO>) recordVO.getNutritionVitalsList();

                if (null != nutritionVitalsList && nutritionVitalsList.size() > 0) {
                    // newest record first
                    Collections.sort(nutritionVitalsList, new Comparator<HealthRecordVO>() {
                        @Override
                        public int compare(HealthRecordVO healthRecordVO, HealthRecordVO t1) {
                            // Any record with a null date compares as equal, so such records keep
                            // no defined position relative to dated ones.
                            int result = 0;
                            if (healthRecordVO.getLastUpdatedDate() != null && t1.getLastUpdatedDate() != null) {
                                // Arguments are swapped to sort in descending order: a record
                                // updated later returns a negative result against an earlier one
                                // and lands first.
                                return t1.getLastUpdatedDate().compareTo(healthRecordVO.getLastUpdatedDate());
                            }
                            return result;
                        }
                    });
                    nutritionVitalsList.get(0).getHealthRecord();
                    getSubscribeList();
                }
            }
        }
    }


    /**
     * Requests the FitnessVitals schema keys; the reply comes back as request 102 and is handled
     * by parseVitalsResponse.
     */
    private void getVitalsSchema() {
        String url = "https://api.vitals-portal.example/webservices/getSchemaKeys?recordType=FitnessVitals&version=";
        AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(VitalsActivity.this, url, Request.Method.GET, this
                , 102, null));
    }

    /**
     * Shows the spinner and asks for the patient's active (status=1) Firebase topics; the reply
     * arrives as request 101.
     */
    private void getSubscribeList() {
        setProgressBarVisible(true);
        String url = "https://api.vitals-portal.example/rest/FirebaseSubscribedTopics/subscribedTopicsList?patientId=" + profileId + "&status=1";
        AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(VitalsActivity.this, url, Request.Method.GET, VitalsActivity.this, 101, null));
    }

    /**
     * Records the member count as a user property when the response code is 0; parse errors are
     * only logged.
     */
    private void parsePatientResponse(String result) {
        ResponseVO responseVO = new ResponseVO();
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            Type type = new TypeToken<ResponseVO>() {
            }.getType();
            try {
                responseVO = gson.fromJson(result, type);
                if (responseVO.getCode() == 0) {
                    BaseLogAnalyticsEvents.setUserProperty("Member_Added", String.valueOf(responseVO.getPatientUserVO().size()));
                    for (PatientUserVO patientUserVO : responseVO.getPatientUserVO()) {
                        patientUserVO.getPatientId();
                    }
                }
            } catch (Exception e) {
                com.torbedex.utils.Log.e(TAG, "Exception Parsing Response VO : " + e.getMessage());
            }
        }
    }

    /**
     * Rebuilds subscribedTopicsList from a JSON array whose elements carry topic.topicName,
     * lower-casing each name ("BloodPressure" becomes "bloodpressure"). Elements lacking either
     * key are skipped.
     */
    private void parseResponse(String result) {
        subscribedTopicsList.clear();
        if (result != null) {
            try {
                // The server answers with this plain message instead of an array when there are no
                // topics, so the list is left empty rather than failing in JSONArray.
                if (!(result.contains("Firebase subscribed Topics List not available"))) {
                    JSONArray data = new JSONArray(result);

                    JSONObject obj;
                    String topicName;

                    for (int i = 0; i < data.length(); i++) {
                        obj = data.getJSONObject(i);
                        if (obj.has("topic")) {
                            obj = obj.getJSONObject("topic");
                            if (obj.has("topicName")) {
                                topicName = AppUtil.getJsonString(obj, "topicName");
                                topicName = topicName.toLowerCase();
                                subscribedTopicsList.add(topicName);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed reply hides only the spinner; the content area stays invisible.
                progressBar.setVisibility(View.INVISIBLE);
                e.printStackTrace();
            }
        }
        // Requested whatever the topics parse produced, so a bad topics reply does not stop the
        // chain; its reply is request 104.
        String url = "https://api.vitals-portal.example/patientWebservices/patientCompleteRecord?patientId=" + profileId;

        AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(VitalsActivity.this, url, Request.Method.GET, VitalsActivity.this,
                104, null));
    }

    /**
     * Same handling for every request id: the spinner and progress dialog are cleared so the
     * screen is not left blocked, then a network error toast is shown.
     */
    @Override
    public void onFailureResponse(VolleyError error, int apiCode) {
        setProgressBarVisible(false);
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        AppUtil.showToast(VitalsActivity.this, getString(R.string.network_error));
    }

    /**
     * The toolbar's up arrow closes the screen instead of navigating to a parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each row's view carries its ViewHolder as a tag; its adapter position indexes
     * vitalsFinalList. The sleepTime and wakeUpTime keys get a time picker and every other key
     * gets the text dialog, which is skipped while the activity is finishing so no dialog is
     * attached to a closing window.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            final int cardPosition = holder.getAdapterPosition();
            HealthParams param = vitalsFinalList.get(cardPosition);
            TextView tvParamValue = v.findViewById(R.id.tvVitalValue);
            if (null != param) {

                if (param.getKey().equals("sleepTime") || param.getKey().equals("wakeUpTime")) {
                    showTimePickerDialog(param);
                } else {
                    if (!isFinishing()) {
                        showParamDialog(param.getParamName(), param);
                    }
                }
            }

        }
    };

    /**
     * Edits a time-valued row. The picker shows AM/PM, but the value is stored in 24-hour form via
     * HOUR_OF_DAY, so choosing 2:05 PM stores "14:05". Cancel leaves the row unchanged and sends
     * nothing.
     */
    private void showTimePickerDialog(HealthParams param) {
        final TimePicker timePicker = new TimePicker(this);
        timePicker.setIs24HourView(false);
        new AlertDialog.Builder(this)
                .setTitle("Select time")

                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "HH" is the hour from 0 to 23, so 14:05 formats as "14:05" and 00:30 as
                        // "00:30".
                        SimpleDateFormat dateformate = new SimpleDateFormat("HH:mm", java.util.Locale.ENGLISH);

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        String time = dateformate.format(cal.getTime());

                        // Mutates the shared row object, so the upload started on the next line
                        // already includes the new time.
                        param.setValue(time);
                        updateNUtritionVitals(param);

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        com.torbedex.utils.Log.d("Picker", "Cancelled!");
                    }
                })

                .setView(timePicker)
                .show();
    }

    /**
     * Builds a centred, transparent, untitled dialog for one value. Any existing value is
     * prefilled, which needs getValue to be non-null; schema rows start with "". An empty entry
     * shows a toast and keeps the dialog open.
     */
    private void showParamDialog(String title, HealthParams healthParams) {
        paramsDialog = new Dialog(this, 0);
        paramsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paramsDialog.setCancelable(true);
        paramsDialog.setContentView(R.layout.dialog_vital_params);
        paramsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        paramsDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        paramsDialog.getWindow().setGravity(Gravity.CENTER);

        TextView tvVitalName = paramsDialog.findViewById(R.id.tvVitalName);
        Button btnAddSymptoms = paramsDialog.findViewById(R.id.btnAddVital);

        final EditText edtVitalValue = paramsDialog.findViewById(R.id.edtVitalValue);

        tvVitalName.setText(title);

        if (null != healthParams && !healthParams.getValue().isEmpty()) {
            edtVitalValue.setText(healthParams.getValue());
        }

        btnAddSymptoms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!TextUtils.isEmpty(edtVitalValue.getText().toString())) {
                    // The row is updated before the upload so updateVitalsApi, which reads the
                    // whole list, sends this value.
                    healthParams.setValue(edtVitalValue.getText().toString());
                    updateNUtritionVitals(healthParams);
                    paramsDialog.dismiss();
                } else {
                    AppUtil.showToast(VitalsActivity.this, "Please enter value");
                }
            }
        });
        paramsDialog.show();
        // The dim amount is set after show, once the window exists, and takes effect together with
        // FLAG_DIM_BEHIND below.
        paramsDialog.getWindow().getAttributes().dimAmount = 0.5f;

        paramsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Turns the schema's label dictionary into one row per entry with an empty value, refreshes
     * the adapter, then continues with the topics request if online. Any exception, such as a
     * missing dictionary, is printed and the chain stops there.
     */
    private void parseVitalsResponse(String result) {
        if (result != null) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ResponseVO>() {
                }.getType();
                ResponseVO vo = gson.fromJson(result, type);
                map = vo.getLabelDictionary();
                Log.e(TAG, map.toString());
                HealthParams params;
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    params = new HealthParams();
                    params.setSchemaKey(entry.getKey());
                    params.setParamName(entry.getValue());
                    params.setValue("");
                    // Rows are appended without clearing, so the list is assumed to be empty when
                    // the schema arrives.
                    vitalsFinalList.add(params);
                }
                adapter.notifyDataSetChanged();
                if (AppUtil.isOnline(VitalsActivity.this)) {
                    getSubscribeList();
                } else {
                    AppUtil.showToast(VitalsActivity.this, getString(R.string.network_error));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a connection: offline it only shows a toast and the edited value stays local. Online,
     * the progress dialog is stored in the dialog field so the 103 handler or onFailureResponse
     * can dismiss it.
     */
    private void updateNUtritionVitals(HealthParams recordData) {
        if (AppUtil.isOnline(VitalsActivity.this)) {
            dialog = CommonUtils.showProgressDialog(VitalsActivity.this);
            dialog.show();
            BaseLogAnalyticsEvents.createCustomEvent(this, "VACCINATION_RECORD_UPDATED");
            updateVitalsApi();


        } else {
            AppUtil.showToast(VitalsActivity.this, getString(R.string.network_error));
        }

    }

    /**
     * Posts the full set of rows, not just the edited one, as a single new record. The
     * LinkedHashMap keeps list order, and when two rows share a key the later one wins. The record
     * carries the current time as start date, role 16, id 0, the patient id and record type
     * FitnessVitals, and is sent as the "record" form field; the reply is request 103.
     */
    private void updateVitalsApi() {
        //Set map< vitalType,value>
        Map<String, String> healthRecord = new LinkedHashMap<>();
        for (HealthParams param : vitalsFinalList) {
            healthRecord.put(param.getKey(), param.getValue());
        }

        HealthRecordVO healthRecordVO = new HealthRecordVO();

        //set healthRecordvo for update

        healthRecordVO.setStartDate(Calendar.getInstance().getTime());
        healthRecordVO.setHealthRecord(healthRecord);
        healthRecordVO.setRole(16);
        healthRecordVO.setPatientId(profileId);
        healthRecordVO.setRecordType("FitnessVitals");
        healthRecordVO.setId(0);

        //update HealthRecordVo to the server
        String healthRecordJson = getHealthRecordJson(healthRecordVO);
        String jsonLen = "healthRecordJson>" + healthRecordJson;
        Map<String, String> params = new HashMap();
        params.put("record", healthRecordJson);
        params.put("patientId", String.valueOf(profileId));

        String url = "https://api.vitals-portal.example/webservices/addRecord";

        AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(this, url, Request.Method.POST, this, 103, params));
    }

    /**
     * The server reply is not read; the adapter is refreshed so the rows show the values already
     * written into them.
     */
    private void parseUpdateResponse(String result) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies every top-level key of the JSON object into a string map, with nested values turned
     * into their string form by getString. A parse failure is printed and leaves nothing changed.
     */
    private void parsePatientVitalsResponse(String result) {

        Map<String, String> map = new HashMap<>();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(result);

            Iterator<?> keys = jObject.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = jObject.getString(key);
                map.put(key, value);

            }
            HealthParams params;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params = new HealthParams();
                params.setSchemaKey(entry.getKey());
                params.setValue(entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //record(VO) to json
    private String getHealthRecordJson(HealthRecordVO healthRecordVO) {
        // Dates are written with the pattern "EEE MMM d HH:mm:ss Z yyyy": short day name, short
        // month, day, 24-hour time, numeric zone offset and year. The default Gson is replaced at
        // once by one configured with that format.
        Gson gson = new Gson();
        gson = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss Z yyyy").create();
        return gson.toJson(healthRecordVO, new TypeToken<HealthRecordVO>() {
        }.getType());
    }

    /**
     * Fetches Remote Config bound to this activity's lifecycle. A cache expiration of 0 asks for
     * fresh values instead of reusing cached ones. The banner value is read whether or not the
     * fetch succeeded, so a failed fetch falls back to previously activated values or the XML
     * defaults.
     */
    private void fetchRemoteInfoHelp() {

        com.torbedex.utils.Log.d("In", "fetchRemoteInfoHelp");
        long cacheExpiration = 0;

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            com.torbedex.utils.Log.d("fetch", "fetch:successful");
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        String vitals_whats_new = mFirebaseRemoteConfig.getString("vitals_whats_new");
                        com.torbedex.utils.Log.e("vitals_whats_new", vitals_whats_new);
                        if (!TextUtils.isEmpty(vitals_whats_new) && vitals_whats_new.length() > 0) {
                            whatsnew_ll.setVisibility(View.VISIBLE);
                            // The config string stores line breaks as the two characters backslash
                            // and n; they are turned into real newlines, so "A\nB" shows on two
                            // lines.
                            whatsnew_tv.setText(vitals_whats_new.replace("\\n", "\n"));
                        }
                    }
                });
    }

    /**
     * Closes the value dialog when the activity stops so it does not outlive its window; the
     * progress dialog is left to the response handlers.
     */
    @Override
    protected void onStop() {
        if (null != paramsDialog && paramsDialog.isShowing()) {
            paramsDialog.dismiss();
        }
        super.onStop();
    }
}
