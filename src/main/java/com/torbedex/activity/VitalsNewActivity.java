/*
 * Shows one patient's vitals, lets the user edit them, and posts them to a web service. onCreate
 * either takes the patient id from the intent or opens a patient picker, and both paths end in
 * init. init requests the vitals schema (request id 101), wires the list, the save button and
 * Google Fit step tracking, and loads a what's-new banner from remote config. Row clicks open a
 * numeric dialog or a time picker, which edit entries of vitalsVOList in place and flag them as
 * new. Saving, or a higher daily step total, posts every entry (request id 103), and
 * onSuccessResponse routes each reply by its id to a parser that updates the local database.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pridevik.Log;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.VitalsVO;
import com.torbedex.VO.VitalsVOList;
import com.torbedex.adapters.MyVitalsAdapter;
import com.torbedex.community.activity.utils.ApiCallBack;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.meldera.adapters.CustomListAdapterDialogNew;
import com.zenrazo.Utils.DecimalDigitsInputFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The activity is its own ApiCallBack: each AppVolley request passes this object and an id, and
 * the reply comes back through onSuccessResponse or onFailureResponse with that same id.
 */
public class VitalsNewActivity extends AppCompatActivity implements ApiCallBack {

    private static final String TAG = VitalsNewActivity.class.getSimpleName();
    Button button_save;
    RecyclerView rvVitals;
    ProgressBar progressBar;
    LinearLayout llVitals, whatsnew_ll;
    ImageView no_inernet;
    TextView switchUserName, whatsnew_tv;
    private DatabaseHandler mDatabaseHandler;
    /**
     * Vitals shown in the list. parseVitalsResponse replaces it with the parsed server list and
     * hands that list to the adapter, so the dialogs, the save button and updateVitalsApi all read
     * and mutate the same entries the adapter draws.
     */
    List<VitalsVOList> vitalsVOList = new ArrayList<>();
    MyVitalsAdapter adapter;
    /**
     * Id of the patient whose vitals are shown, taken from the intent or from the picker. It goes
     * into the schema query, the posted record and every database write.
     */
    long patientId;
    Dialog paramsDialog;
    /**
     * Value of the "from" intent extra; when it is "NewProfile", a save made with the button
     * closes the screen after the server accepts it.
     */
    private String from = "";
    /**
     * Shared dialog field: it holds either the patient picker from showPatientList or the progress
     * dialog from updateVitalsApi. onActivityResult dismisses whatever it holds, and
     * onSuccessResponse decides whether a save came from the button by checking whether it is
     * showing.
     */
    Dialog dialog;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitals);
        BaseLogAnalyticsEvents.createPageEvent(this);
        Toolbar toobar = (Toolbar) findViewById(R.id.toolbar);
        toobar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a "from" extra of "goback" in any case, back opens the dashboard instead of
                // calling finish, so this activity is not closed by the press.
                if (getIntent() != null && getIntent().getStringExtra("from") != null &&
                        getIntent().getStringExtra("from").equalsIgnoreCase("goback")) {
                    startActivity(new Intent(VitalsNewActivity.this, G1DashBoardActivity.class));
                } else {
                    finish();
                }
            }
        });
        button_save = (Button) toobar.findViewById(R.id.button_save);
        switchUserName = toobar.findViewById(R.id.switch_user_name);
        no_inernet = (ImageView) findViewById(R.id.no_inernet);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        whatsnew_ll = (LinearLayout) findViewById(R.id.whatsnew_ll);
        whatsnew_tv = (TextView) findViewById(R.id.whatsnew_tv);
        llVitals = (LinearLayout) findViewById(R.id.llVitals);
        rvVitals = (RecyclerView) findViewById(R.id.rvVitals);
        rvVitals.setHasFixedSize(true);
        if (getIntent() != null)
            if (getIntent().hasExtra("from")) {
                from = getIntent().getStringExtra("from");
            }
        // getLongExtra falls back to 0 when the extra holds no long. Without the extra, the picker
        // chooses the patient and calls init itself.
        if (getIntent() != null && getIntent().hasExtra("patientId")) {
            patientId = getIntent().getLongExtra("patientId", 0);
            init(patientId);
        } else {
            showPatientList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. 1234 is the Fit permission request made in init,
        // and 101 is the add-member screen opened from the picker; the picker is rebuilt so the
        // new member appears in it.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1234) {
                subscribe();
            }
            if (requestCode == 101) {
                dialog.dismiss();
                showPatientList();
            }
        }
    }

    /**
     * Starts recording the cumulative step count for the last signed-in Google account. readData
     * runs whether or not the subscription succeeded, so today's total is still read after a
     * failed subscribe.
     */
    public void subscribe() {
        Fitness.getRecordingClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .subscribe(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .addOnCompleteListener(
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.i(TAG, "Successfully subscribed!");
                                } else {
                                    Log.w(TAG, "There was a problem subscribing.", task.getException());
                                }
                                readData();
                            }
                        });
    }

    /**
     * Reads today's step total and uploads it only when it is higher than the total saved in
     * shared preferences. For example, with 3000 stored and 3500 read, updateVitalsApi(3500,
     * false) runs and 3500 is stored. On a later day a total of 200 is not uploaded, but 200 is
     * stored, so later rises upload again.
     */
    private void readData() {
        Fitness.getHistoryClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                .addOnSuccessListener(
                        new OnSuccessListener<DataSet>() {
                            @Override
                            public void onSuccess(DataSet dataSet) {
                                // An empty data set counts as 0 steps; otherwise the steps field
                                // of the first data point is the total.
                                long total =
                                        dataSet.isEmpty()
                                                ? 0
                                                : dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                                android.util.Log.e(TAG, "FIELD_STEPS: " + total);
                                int oldSteps = CommonUtils.getSP(getApplicationContext()).getInt("FIELD_STEPS", 0);
                                if (oldSteps < total) {
                                    android.util.Log.e("UPDATED", "FIELD_STEPS UPDATED");
                                    // With isShowDialog false no progress dialog is shown, so the
                                    // reply takes the quiet branch of onSuccessResponse. If the
                                    // vitals list is still empty, nothing is sent, but the total
                                    // below is still stored.
                                    updateVitalsApi((int) total, false);
                                }
                                CommonUtils.getSP(getApplicationContext())
                                        .edit()
                                        .putInt("FIELD_STEPS", (int) total)
                                        .apply();
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                android.util.Log.e(TAG, "There was a problem getting the step count.", e);
                            }
                        });
    }

    /**
     * Runs for the initial patient and again for each patient picked later. Each call sets the
     * name label, the adapter, the listeners, the Fit check and the banner fetch again for the
     * given id.
     */
    private void init(long patientId) {
        if (AppUtil.getCurrentSelectedPatientName(this, patientId) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(this, patientId));
        } else {
            switchUserName.setText("");
        }
        switchUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPatientList();
            }
        });
        // When offline, the no-internet image replaces the list and no schema is requested. The
        // adapter and the save button below are still set up.
        if (AppUtil.isOnline(this)) {
            no_inernet.setVisibility(View.GONE);
            llVitals.setVisibility(View.VISIBLE);
            getVitalsSchema();
        } else {
            no_inernet.setVisibility(View.VISIBLE);
            llVitals.setVisibility(View.GONE);
        }
        com.torbedex.utils.Log.e("patientId", "" + patientId);
        // The logged-in patient's steps are recorded once Google Fit's access to them is granted:
        // request 1234, whose result onActivityResult handles.
        FitnessOptions fitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .build();
        // Permission is requested only when the shown patient is the logged-in user and access is
        // missing. When access is already granted, this path does not call subscribe; only the
        // 1234 result in onActivityResult does.
        if (patientId == AppUtil.getLoggedPatientVO(this).getPatientId()
                && !GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), fitnessOptions)) {
            GoogleSignIn.requestPermissions(this, 1234, GoogleSignIn.getLastSignedInAccount(this), fitnessOptions);
        }
        //adapter
        rvVitals.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter starts with the current list. parseVitalsResponse later passes it the
        // replacement list through setVitalsList.
        adapter = new MyVitalsAdapter(getApplicationContext(), vitalsVOList, patientId);
        rvVitals.setAdapter(adapter);
        adapter.setOnItemClickListener(onItemClickListener);
        // The database handler is set here, after getVitalsSchema was queued. The schema reply is
        // parsed in a later callback, once init has returned, so the handler is ready for the
        // parsers.
        mDatabaseHandler = DatabaseHandler.dbInit(this);
        //update btn
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs at least one entry flagged as new. All entries are still sent, with
                // -1 as the step count so the stored stepCount value is kept, and with a progress
                // dialog shown.
                if (vitalsVOList != null && vitalsVOList.size() > 0) {
                    boolean isNewVitalsAvailable = false;
                    for (VitalsVOList vitals : vitalsVOList) {
                        if (vitals.isNewValue) {
                            isNewVitalsAvailable = true;
                            break;
                        }
                    }
                    if (isNewVitalsAvailable) {
                        updateVitalsApi(-1, true);
                    } else {
                        AppUtil.showToast(VitalsNewActivity.this, getString(R.string.text_please_update_value));
                    }
                }
            }
        });
        fetchRemoteInfoHelp();
    }


    /**
     * The clicked row's tag is read as its ViewHolder to find the entry. sleepTime and wakeUpTime
     * open the time picker; every other key opens the value dialog, which is skipped while the
     * activity is finishing.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            VitalsVOList vitalsList = vitalsVOList.get(position);
            final TextView tvVitalValue = v.findViewById(R.id.tvVitalValue);
            if (vitalsList != null) {
                if (vitalsList.getAttributekey().equals("sleepTime") || vitalsList.getAttributekey().equals("wakeUpTime")) {
                    showTimePickerDialog(vitalsList);
                } else {
                    if (!isFinishing()) {
                        showParamDialog(vitalsList.getAttributeDisplayName(), vitalsList);
                    }
                }
            }
        }
    };

    /**
     * Builds a centred, untitled dialog with a dimmed background for one vital. The button accepts
     * any non-empty text except exactly "0", so "0.0" passes. The entry is flagged as new only
     * when the text differs from its current value; retyping "72" over "72" just closes the
     * dialog.
     */
    private void showParamDialog(String type, final VitalsVOList healthParams) {
        paramsDialog = new Dialog(VitalsNewActivity.this, 0);
        paramsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paramsDialog.setCancelable(true);
        paramsDialog.setContentView(R.layout.dialog_vital_params);
        paramsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        paramsDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        paramsDialog.getWindow().setGravity(Gravity.CENTER);
        TextView tvVitalName = (TextView) paramsDialog.findViewById(R.id.tvVitalName);
        Button btnAddVital = (Button) paramsDialog.findViewById(R.id.btnAddVital);
        final EditText edtVitalValue = (EditText) paramsDialog.findViewById(R.id.edtVitalValue);
        tvVitalName.setText(type);
        // Input filters are set whether or not the vital already has a value.
        if (healthParams != null && !healthParams.getAttributeValue().isEmpty()) {
            edtVitalValue.setText(healthParams.getAttributeValue());
            edtVitalValue.requestFocus();
        }
        if (healthParams != null) {
            validateVitals(edtVitalValue, healthParams);
        }
        btnAddVital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vitalValue = edtVitalValue.getText().toString();
                if (!TextUtils.isEmpty(vitalValue) && healthParams != null && !vitalValue.equals("0")) {
                    if (!TextUtils.equals(vitalValue, healthParams.getAttributeValue())) {
                        healthParams.setAttributeValue(edtVitalValue.getText().toString());
                        healthParams.setNewValue(true);
                        adapter.notifyDataSetChanged();
                    }
                    paramsDialog.dismiss();
                } else {
                    AppUtil.showToast(VitalsNewActivity.this, "Please enter value");
                }
            }
        });
        paramsDialog.show();
        // The dim amount and flag are applied after show, on the window that is already showing.
        paramsDialog.getWindow().getAttributes().dimAmount = (0.5f);
        paramsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Allows only digit characters. If any character of an insertion is not a digit, returning an
     * empty string drops the whole insertion, so pasting "12a" adds nothing. Returning null keeps
     * the input as typed.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Pattern.compile("[1234567890]*").matcher(String.valueOf(source.charAt(i))).matches()) {
                    // Reject input containing non-digit characters
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Picks input filters by attribute key; setFilters replaces any filters already on the box.
     * Whole-number vitals get the digit filter plus a length cap: three digits (up to 999) for
     * metabolicAge, blood pressure, SPO2 and heartRate, and two (up to 99) for respiratoryRate.
     * Height, weight, temperature and the circumferences use DecimalDigitsInputFilter. Keys not
     * listed get no filter.
     */
    private void validateVitals(EditText edtVitalValue, VitalsVOList vital) {
        if (vital.getAttributekey().equals("height")) {
            edtVitalValue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
        } else if (vital.getAttributekey().equals("weight")) {
            edtVitalValue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
        } else if (vital.getAttributekey().equals("metabolicAge")) {
            edtVitalValue.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        } else if (vital.getAttributekey().equals("hipCircumference")) {
            edtVitalValue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 2)});
        } else if (vital.getAttributekey().equals("waistCircumference")) {
            edtVitalValue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 2)});
        } else if (vital.getAttributekey().equals("neckCircumference")) {
            edtVitalValue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 2)});
        } else if (vital.getAttributekey().equals("headCircumference")) {
            edtVitalValue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 2)});
        } else if (vital.getAttributekey().equals("BPDiostolic")) {
            edtVitalValue.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        } else if (vital.getAttributekey().equals("BPSystolic")) {
            edtVitalValue.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        } else if (vital.getAttributekey().equals("SPO2")) {
            edtVitalValue.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        } else if (vital.getAttributekey().equals("heartRate")) {
            edtVitalValue.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(3)});
        } else if (vital.getAttributekey().equals("temperature")) {
            edtVitalValue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
        } else if (vital.getAttributekey().equals("respiratoryRate")) {
            edtVitalValue.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(2)});
        }
    }

    /**
     * The picker shows a 12-hour clock, but the value is stored in 24-hour "HH:mm" form: 9:05 PM
     * becomes "21:05". The entry is flagged as new only when the formatted time differs from the
     * stored one. Cancel only logs.
     */
    private void showTimePickerDialog(final VitalsVOList vitalsVOList) {
        final TimePicker timePicker = new TimePicker(this);
        timePicker.setIs24HourView(false);
        new AlertDialog.Builder(this)
                .setTitle("Select time")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "HH" counts hours 0 to 23, so a time picked at 00:30 is stored as
                        // "00:30".
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        String formattedTime = sdf.format(cal.getTime());
                        if (!TextUtils.equals(formattedTime, vitalsVOList.getAttributeValue())) {
                            vitalsVOList.setAttributeValue(formattedTime);
                            vitalsVOList.setNewValue(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        com.torbedex.utils.Log.d("Picker", "Cancelled!");
                    }
                })
                .setView(timePicker)
                .show();
    }


    /**
     * Builds one map of every entry, keyed by attribute key. LinkedHashMap keeps the list's order
     * in the JSON. The map is wrapped in a health record and posted with request id 103, whose
     * reply reaches onSuccessResponse or onFailureResponse.
     */
    private void updateVitalsApi(int stepCount, boolean isShowDialog) {
        if (AppUtil.isOnline(this)) {
            if (vitalsVOList != null && vitalsVOList.size() > 0) {
                if (isShowDialog) {
                    dialog = CommonUtils.showProgressDialog(this);
                    dialog.show();
                }
                LinkedHashMap<String, String> vitalsMap = new LinkedHashMap<>();
                for (VitalsVOList list : vitalsVOList) {
                    vitalsMap.put(list.getAttributekey(), list.getAttributeValue());
                    if (list.getLastUpdatedAttributekey() != null) {
                        // An unchanged entry keeps its stored timestamp unless that timestamp is
                        // "0". New entries, and those with "0", get the current time as
                        // "yyyy-MM-dd HH:mm:ss".
                        if (!list.isNewValue && !list.getDateTime().equals("0")) {
                            vitalsMap.put(list.getLastUpdatedAttributekey(), list.getDateTime());
                        } else {
                            vitalsMap.put(list.getLastUpdatedAttributekey(), String.valueOf(DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime())));
                        }
                    }
                    // The step count overwrites the value put above for the stepCount key (in any
                    // case), so stepCount 3500 sends "3500". The -1 passed by the save button
                    // keeps the entry's own value.
                    if (list.getAttributekey().equalsIgnoreCase("stepCount")) {
                        if (stepCount > -1) {
                            vitalsMap.put(list.getAttributekey(), String.valueOf(stepCount));
                        }
                    }
                }
                // The record carries the map, the current time as start date, the patient id, and
                // fixed role, record type and id values.
                HealthRecordVO healthRecordVO = new HealthRecordVO();
                healthRecordVO.setStartDate(Calendar.getInstance().getTime());
                healthRecordVO.setHealthRecord(vitalsMap);
                healthRecordVO.setRole(16L);
                healthRecordVO.setPatientId(patientId);
                healthRecordVO.setRecordType("FitnessVitals");
                healthRecordVO.setId(0L);
                String inputJSON = getHealthRecordJson(healthRecordVO);
                String TAG_INPUT = "healthRecordJson>" + inputJSON;
                Map<String, String> dataMap = new HashMap<>();
                // The JSON travels as the "record" form field, alongside the patient id as text.
                dataMap.put("record", inputJSON);
                dataMap.put("patientId", String.valueOf(patientId));
                AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(this, "https://www.vitals-app.example/webservices/addRecord", 1, this, 103, dataMap));
            }
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }
    }

    /**
     * Serialises the record with Gson. Dates such as startDate are written as weekday name, month
     * name, day, time, zone offset and year, following the pattern given here.
     */
    private String getHealthRecordJson(HealthRecordVO vo) {
        String json = null;
        Gson gson = new Gson();
        json = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss Z yyyy").create().toJson(vo, new TypeToken<HealthRecordVO>() {
        }.getType());
        return json;
    }

    /**
     * Shows the progress bar and queues the schema request for the current patient with id 101;
     * onSuccessResponse and onFailureResponse hide the bar again. It runs from init and again
     * after each successful update.
     */
    private void getVitalsSchema() {
        progressBar.setVisibility(View.VISIBLE);
        AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(VitalsNewActivity.this, "https://www.vitals-app.example/patientWebservices/getVitals?patientId=" + patientId, 0, this, 101, null));
    }

    /**
     * Id 101 carries the schema and id 103 the update reply. For 103, a showing dialog means the
     * save button started the request: the dialog is closed, the reply parsed, and the screen
     * finished when opened from "NewProfile". Step uploads have no dialog and are parsed only.
     */
    @Override
    public void onSuccessResponse(String response, int id) {
        android.util.Log.e("RESPONSE_VITALS_LIST", response);
        if (id == 101) {
            progressBar.setVisibility(View.GONE);
            if (response != null) {
                parseVitalsResponse(response);
            }
        } else if (id == 103) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                if (response != null) {
                    parseUpdateResponse(response);
                    if (from.equals("NewProfile")) {
                        finish();
                    }
                }
            } else {
                if (response != null) {
                    parseUpdateResponse(response);
                }
            }
        }
    }

    /**
     * A failed update shows a toast only when its progress dialog is showing, so background step
     * uploads fail without a message.
     */
    @Override
    public void onFailureResponse(VolleyError error, int id) {
        if (id == 101) {
            progressBar.setVisibility(View.GONE);
            AppUtil.showToast(getApplicationContext(), getString(R.string.connection_error));
        } else if (id == 103 && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            AppUtil.showToast(getApplicationContext(), getString(R.string.connection_error));
        }
    }


    /**
     * The reply body is not read here; success is assumed. Every entry loses its new flag and is
     * written to the database. The list refreshes, and the schema is fetched again, which replaces
     * the list with the server's values. Any exception is only printed.
     */
    private void parseUpdateResponse(String response) {
        try {
            if (vitalsVOList != null && vitalsVOList.size() > 0) {
                for (VitalsVOList list : vitalsVOList) {
                    list.setNewValue(false);
                    if (vitalsVOList.size() > 0) {
                        mDatabaseHandler.updateVitalParam(list, patientId);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            AppUtil.showToast(getApplicationContext(), getString(R.string.update_success));
            getVitalsSchema();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is cleared first, so a failed parse leaves it empty. A code of 0 means success; the
     * server list is sorted by ascending UI order with Double.compare, so orders 3, 1, 2 show as
     * 1, 2, 3. Any other code, or any exception, shows a connection-error toast.
     */
    private void parseVitalsResponse(String response) {
        vitalsVOList.clear();
        if (response != null) {
            try {
                Gson gson = new Gson();
                VitalsVO vitalsVO = gson.fromJson(response, new TypeToken<VitalsVO>() {
                }.getType());
                if (vitalsVO.getCode() == 0) {
                    vitalsVOList = vitalsVO.getVitalsVOList();
                    Collections.sort(vitalsVOList, new Comparator<VitalsVOList>() {
                        @Override
                        public int compare(VitalsVOList o1, VitalsVOList o2) {
                            return Double.compare(o1.getUiOrder(), o2.getUiOrder());
                        }
                    });
                    adapter.setVitalsList(vitalsVOList);
                    if (vitalsVO.getCode() == 0) {
                        List<VitalsVOList> list = new ArrayList<>();
                        list.clear();
                        list.addAll(vitalsVOList);
                        // getAllVitals takes no patient id. Only whether it returns anything
                        // decides between inserting every entry as new rows and updating each
                        // existing one.
                        List<VitalsVOList> localList = mDatabaseHandler.getAllVitals();
                        if (list.size() > 0) {
                            if (localList.size() <= 0) {
                                for (VitalsVOList vitalsList : list) {
                                    mDatabaseHandler.insertVitalsSchema(vitalsList, patientId);
                                }
                            } else {
                                for (VitalsVOList vList : vitalsVOList) {
                                    mDatabaseHandler.updateVitalParam(vList, patientId);
                                }
                            }
                        }
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.connection_error));
                }

            } catch (Exception e) {
                e.printStackTrace();
                AppUtil.showToast(getApplicationContext(), getString(R.string.connection_error));
            }
        }

    }


    /**
     * Fetches remote config with a cache expiration of 0, using the XML defaults. The banner text
     * is read even when the fetch fails, in which case Firebase returns previously activated or
     * default values.
     */
    private void fetchRemoteInfoHelp() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        long cacheExpiration = 0;
        com.torbedex.utils.Log.d("In", "fetchRemoteInfoHelp");
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    com.torbedex.utils.Log.d("fetch", "fetch:successful");
                    // The fetched values are activated before getString below reads them.
                    mFirebaseRemoteConfig.activateFetched();
                }
                String info1 = mFirebaseRemoteConfig.getString("vitals_whats_new");
                com.torbedex.utils.Log.e("vitals_whats_new", info1);
                // A non-empty value shows the banner. Literal backslash-n pairs become line
                // breaks, so "One\nTwo" shows on two lines.
                if (!TextUtils.isEmpty(info1) && info1.length() > 0) {
                    whatsnew_ll.setVisibility(View.VISIBLE);
                    whatsnew_tv.setText(info1.replace("\\n", "\n"));
                }
            }
        });
    }

    /**
     * Lists the users stored with role "Owner" in a dialog that cannot be cancelled, held in the
     * shared dialog field. "Add member" opens the add-member screen with request 101, which
     * onActivityResult handles by rebuilding this list. Any exception is only printed, leaving no
     * dialog.
     */
    public void showPatientList() {
        try {
            final ArrayList<PatientUserVO> uList = DatabaseHandler.dbInit(VitalsNewActivity.this).getUserListByRole("Owner");
            dialog = new Dialog(this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_main_new, null);
            ListView custom_list = (ListView) dialogLayout.findViewById(R.id.custom_list);
            TextView member_add = (TextView) dialogLayout.findViewById(R.id.member_add);
            member_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseLogAnalyticsEvents.createCustomEvent(VitalsNewActivity.this, "ADD_MEMBER_CLICKED");
                    Intent intent = new Intent(VitalsNewActivity.this, ActivityAddMember.class);
                    startActivityForResult(intent, 101);
                }
            });
            com.torbedex.utils.Log.e("uList1", "" + uList.size());
            // This local adapter is separate from the vitals adapter field.
            CustomListAdapterDialogNew adapter = new CustomListAdapterDialogNew(this, uList);
            custom_list.setAdapter(adapter);
            custom_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    // The clicked position indexes uList directly, so the adapter must keep the
                    // list's order.
                    patientId = uList.get(position).getPatientId();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("patient_id", String.valueOf(patientId));
                    BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_FAMILYMEMBER_SELECTED", mBundle);
                    // init rebuilds the screen for the chosen patient before the picker is closed.
                    init(patientId);
                    dialog.dismiss();

                }
            });
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);
            if (uList.size() > 1) {
                dialog.dismiss();
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
