/*
 * Shows one stored insurance policy for the currently selected patient and lets the user edit it
 * and send it to a web service. Two scroll views share the screen: the read view holds labels and
 * the edit view holds input fields, and both are filled from the same insuranceVO loaded from the
 * local database. The start and end date pickers write into startDateCal and endDateCal and set
 * the selected flags, and validation needs both flags before a save is allowed. Saving runs
 * validation, posts the fields through a Volley request, and on a success code replaces the local
 * row and reloads the screen through getData.
 */
package com.torbedex.insurance;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.InsuranceVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.BaseActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.StickyNotificationForeGroundService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EditInsuranceActivity extends BaseActivity {

    /**
     * Input fields shown in the edit view. Each one is paired with a label in the read view, and
     * populateAlreadyAddedInsuranceValues fills both from the same insuranceVO value.
     */
    EditText epolicyAmount, epolicyClaimPhnum, epolicyName, epolicyNumber, epolicyProvider;
    TextView epolicyEndDate, epolicyStartDate;
    TextView policyAmount, policyClaimPhnum, policyName, policyNumber, policyProvider, policyEndDate, policyStartDate;
    NestedScrollView readView;
    NestedScrollView editView;
    /**
     * Hold the chosen policy dates. They stay null until a stored date is loaded or a picker
     * opens, and sendInsuranceDataToWeb sends a date only when its calendar is non-null.
     */
    Calendar endDateCal;
    Calendar startDateCal;
    TextView edit;
    TextView save;
    ImageView back;
    TextView title;
    String TAG = "EditInsuranceActivity";
    LinearLayout mLoaderStatusView;
    TextView switchUserName;
    /**
     * Starts as an empty value so populateAlreadyAddedInsuranceValues can run before any database
     * load succeeds. getData replaces it with the stored record.
     */
    InsuranceVO insuranceVO = new InsuranceVO();
    /**
     * Id sent with each save. It starts from the INSURANCE_ID extra, is then overwritten by the
     * loaded record's own id, and stays 0 when neither supplies one.
     */
    private long insuranceId = 0;
    /**
     * Set only when a date is loaded or accepted by a picker. Validation refuses to save unless
     * both are true.
     */
    private boolean startDateSelected;
    private boolean endDateSelected;
    private Context mContext;
    private RequestQueue mRequestQueue;
    DatabaseHandler mDatabaseHandler;
    long currentSelectedPatientId;
    private PatientUserVO patientUserVO;

    /**
     * Handles the end-date picker. The picked day is set to midnight and must fall strictly after
     * the start day. A day in the future is allowed here, unlike the start date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener1 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar date = Calendar.getInstance();

            date.set(year, month, dayOfMonth);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);

            // Zeroes the time fields of startDateCal itself, not a copy, so the day-only
            // comparison below compares midnight with midnight. startDateCal is non-null here
            // because this picker opens only when the start text is set, and that text is written
            // only together with startDateCal.
            startDateCal.set(Calendar.HOUR_OF_DAY, 0);
            startDateCal.set(Calendar.MINUTE, 0);
            startDateCal.set(Calendar.SECOND, 0);
            startDateCal.set(Calendar.MILLISECOND, 0);

            Log.d("selected date=", date.toString());
            Log.d("start date=", startDateCal.toString());
            // For example, with a start of 10 Mar, picking 10 Mar is equal and picking 9 Mar is
            // before, so both are refused and endDateCal keeps its old value. Picking 11 Mar is
            // accepted.
            if (date.before(startDateCal) || date.equals(startDateCal)) {
                AppUtil.showToast(mContext, getString(R.string.end_date_must_b_after_start_date));
                return;
            }
            endDateCal = date;
            endDateSelected = true;

            epolicyEndDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date.getTime()));
        }
    };
    /**
     * Handles the start-date picker. Today and any past day before a chosen end date are accepted;
     * a day after today, or on or after the chosen end date, is refused and leaves startDateCal as
     * it was.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar date = Calendar.getInstance();
            date.set(year, month, dayOfMonth);
            Log.d(TAG, "startDateCal3=" + startDateCal.getTime());
            Log.d(TAG, "Calendar.getInstance()=" + Calendar.getInstance().getTime());

            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            // Both sides are at midnight, so picking today passes and only a later day is refused.
            if (date.after(today)) {
                AppUtil.showToast(mContext, getString(R.string.start_date_cannot_b_future_date));
                return;
            }
            if (endDateSelected) {
                // Works on a clone so that zeroing the time does not change the stored endDateCal.
                Calendar end = (Calendar) endDateCal.clone();
                end.set(Calendar.HOUR_OF_DAY, 0);
                end.set(Calendar.MINUTE, 0);
                end.set(Calendar.SECOND, 0);
                end.set(Calendar.MILLISECOND, 0);
                if (!date.before(end)) {
                    AppUtil.showToast(mContext, getString(R.string.end_date_must_b_after_start_date));
                    return;
                }
            }
            startDateCal = date;
            startDateSelected = true;
            epolicyStartDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date.getTime()));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_insurance);

        mContext = this;
        readView = (NestedScrollView) findViewById(R.id.scroll_view);
        editView = (NestedScrollView) findViewById(R.id.scroll_view1);
        edit = (TextView) findViewById(R.id.edit);
        save = (TextView) findViewById(R.id.save);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);

        mLoaderStatusView = (LinearLayout) findViewById(R.id.progress_view);
        policyProvider = (TextView) findViewById(R.id.ret_policy_provider);
        policyName = (TextView) findViewById(R.id.ret_policy_name);
        policyNumber = (TextView) findViewById(R.id.ret_policy_number);
        policyAmount = (TextView) findViewById(R.id.ret_policy_amount);
        policyStartDate = (TextView) findViewById(R.id.ret_startdate);
        policyEndDate = (TextView) findViewById(R.id.ret_enddate);
        policyClaimPhnum = (TextView) findViewById(R.id.ret_claimnumber);

        epolicyProvider = (EditText) findViewById(R.id.et_policy_provider);
        epolicyName = (EditText) findViewById(R.id.et_policy_name);
        epolicyNumber = (EditText) findViewById(R.id.et_policy_number);
        epolicyAmount = (EditText) findViewById(R.id.et_policy_amount);
        epolicyStartDate = (TextView) findViewById(R.id.et_startdate);
        epolicyEndDate = (TextView) findViewById(R.id.et_enddate);
        epolicyClaimPhnum = (EditText) findViewById(R.id.et_claimnumber);
        switchUserName = (TextView) findViewById(R.id.switch_user_name);
        // Shows the selected patient's name in the header, or an empty string when the lookup
        // returns null.
        if (AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)));
        } else {
            switchUserName.setText("");
        }
        // The screen opens in read mode. The same visibility is set again in getData, which also
        // decides whether the edit button is shown.
        save.setVisibility(View.GONE);
        readView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.GONE);

        mRequestQueue = AppVolley.getRequestQueue();
        mDatabaseHandler = DatabaseHandler.dbInit(mContext);
        // Must run after mDatabaseHandler is initialised, because getData reads the profile and
        // the insurance record through it.
        getData();
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to edit mode: shows save, hides the read view and the edit button, and
                // shows the input fields.
                save.setVisibility(View.VISIBLE);
                readView.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                editView.setVisibility(View.VISIBLE);


                // Refills the inputs and date calendars from insuranceVO, so any text left from an
                // earlier edit is replaced by the stored values.
                populateAlreadyAddedInsuranceValues();

            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSavePressed();
            }
        });

        epolicyEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, epolicyStartDate.getText().toString());
                // An end date can only be picked after a start date exists, so the end listener
                // always has a start date to compare against.
                if (!TextUtils.isEmpty(epolicyStartDate.getText().toString())) {
                    // With no end date yet, the picker opens on today. Otherwise it opens on the
                    // current end date.
                    if (endDateCal == null) endDateCal = Calendar.getInstance();
                    DatePickerDialog dialog = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_LIGHT, mDateSetListener1,
                            endDateCal.get(Calendar.YEAR), endDateCal.get(Calendar.MONTH),
                            endDateCal.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                } else {
                    AppUtil.showToast(mContext, getString(R.string.select_start_date));
                }
            }
        });


        epolicyStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "startDateCal1=" + startDateCal);
                // Same idea as for the end date: with no start date, the picker opens on today.
                if (startDateCal == null) {
                    startDateCal = Calendar.getInstance();
                    Log.d(TAG, "startDateCal2=" + startDateCal);
                }
                DatePickerDialog dialog = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_LIGHT, mDateSetListener,
                        startDateCal.get(Calendar.YEAR), startDateCal.get(Calendar.MONTH),
                        startDateCal.get(Calendar.DAY_OF_MONTH));
                dialog.show();

            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrevious();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrevious();
            }
        });
    }

    private void getData() {
        save.setVisibility(View.GONE);
        edit.setVisibility(View.VISIBLE);
        readView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.GONE);
        // Reads the selected user's role from default shared preferences. The "Emergency Contact"
        // role gets a read-only screen with the edit button hidden.
        String mRole = PreferenceManager.getDefaultSharedPreferences(mContext).getString("current_selected_user_role", "");

        String view_mode = "EditInsuranceFragment~~Role~~~~~~~ " + mRole;
        if ("Emergency Contact".equalsIgnoreCase(mRole)) {
            edit.setVisibility(View.GONE);
        } else {
            edit.setVisibility(View.VISIBLE);
        }

        currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(mContext);

        try {

            // The record to show is chosen by the INSURANCE_ID extra. Without the extra,
            // insuranceId keeps its current value, which is 0 on first load.
            if (getIntent() != null && getIntent().hasExtra("INSURANCE_ID")) {
                insuranceId = getIntent().getLongExtra("INSURANCE_ID", 0);
                System.out.println("::::ins id" + insuranceId);
            }
            // patientUserVO is loaded here and later supplies patientId for the save request and
            // for matching the server response.
            patientUserVO = mDatabaseHandler.getProfile(currentSelectedPatientId);
            insuranceVO = mDatabaseHandler.getInsurance(currentSelectedPatientId, insuranceId);


            System.out.println("::::ins id out if and insurance vo" + insuranceId + "::" + insuranceVO);

            // Fills both views from the loaded record, and this also resets the date calendars and
            // the selected flags.
            populateAlreadyAddedInsuranceValues();


        } catch (Exception e) {

            // Any failure in loading or filling is only printed. The screen then keeps whatever
            // values it already had.
            e.printStackTrace();
        }
    }

    public void onSavePressed() {
        // Saving needs a connection. When offline, only a toast is shown and nothing is validated
        // or queued.
        if (AppUtil.isOnline(mContext))
            try {

                sendInsuranceDataToWeb();
            } catch (Exception e) {
                Log.d(TAG, "EXCEPTION=" + e.getMessage());
                e.printStackTrace();
            }
        else AppUtil.showToast(mContext, getString(R.string.offlineMode));
    }

    private void goToPrevious() {


        onBackPressed();
    }

    public void populateAlreadyAddedInsuranceValues() {

        // Each field is copied only when it is non-null, so a null field leaves the text that was
        // already in both views.
        if (insuranceVO.getInsPolicyCompany() != null) {
            epolicyProvider.setText(insuranceVO.getInsPolicyCompany());
            policyProvider.setText(insuranceVO.getInsPolicyCompany());
        }
        if (insuranceVO.getInsPolicyCoverage() != null) {
            epolicyAmount.setText(insuranceVO.getInsPolicyCoverage());
            policyAmount.setText(insuranceVO.getInsPolicyCoverage());
        }
        if (insuranceVO.getInsPolicyStartDate() != null) {
            startDateCal = Calendar.getInstance();
            startDateCal.setTime(insuranceVO.getInsPolicyStartDate());
            startDateSelected = true;
            epolicyStartDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(startDateCal.getTime()));
            policyStartDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(startDateCal.getTime()));
        }
        if (insuranceVO.getInsPolicyEndDate() != null) {
            endDateCal = Calendar.getInstance();
            endDateCal.setTime(insuranceVO.getInsPolicyEndDate());
            endDateSelected = true;
            epolicyEndDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(endDateCal.getTime()));
            policyEndDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(endDateCal.getTime()));

        }
        if (insuranceVO.getInsPolicyName() != null) {
            epolicyName.setText(insuranceVO.getInsPolicyName());
            policyName.setText(insuranceVO.getInsPolicyName());
        }
        if (insuranceVO.getInsPolicyNo() != null) {
            epolicyNumber.setText(insuranceVO.getInsPolicyNo());
            policyNumber.setText(insuranceVO.getInsPolicyNo());
        }
        // Takes the id from the loaded record, so later saves update that record even if the
        // intent extra differed.
        insuranceId = insuranceVO.getInsuranceId();

        if(insuranceVO.getClaimPhoneNumber() != null){
            String phone = insuranceVO.getClaimPhoneNumber();
            // stored numbers carry a country-code prefix, e.g. "+91-"
            if(phone.contains("-")){
                // Keeps only the text between the first and second dash. For example, "a-b-c"
                // becomes "b", and a number with no dash is shown unchanged.
                phone = phone.split("-")[1];
            }
            epolicyClaimPhnum.setText(phone);
            policyClaimPhnum.setText(phone);
        }

    }


    @SuppressLint("StringFormatInvalid")
    public void sendInsuranceDataToWeb() {
        // Nothing is sent when validation fails. The field errors and the date toast set by
        // validateInsuranceFields stay on screen.
        if (validateInsuranceFields()) {
            epolicyAmount.setError(null);
            epolicyName.setError(null);
            epolicyNumber.setError(null);
            epolicyProvider.setError(null);
            epolicyClaimPhnum.setError(null);
            // Form fields for the POST body. Values are taken as typed, without trimming; only
            // validation trims them.
            Map<String, String> params = new HashMap<String, String>();
            params.put("insPolicyCompany", epolicyProvider.getText().toString());
            params.put("insPolicyCoverage", epolicyAmount.getText().toString());
            if (startDateCal != null)
                params.put("insPolicyStartDate", (String) DateFormat.format(getString(R.string.ins_date_format, Locale.ENGLISH), startDateCal));
            if (endDateCal != null)
                params.put("insPolicyEndDate", (String) DateFormat.format(getString(R.string.ins_date_format, Locale.ENGLISH), endDateCal));
            params.put("insPolicyName", epolicyName.getText().toString());
            params.put("insPolicyNo", epolicyNumber.getText().toString());
            params.put("insuranceId", String.valueOf(insuranceId));
            // The prefix is added back here. That is why the field holds only the local digits and
            // why validation counts 10 to 11 characters without it.
            params.put("claimPhoneNumber", "+91-" + epolicyClaimPhnum.getText().toString());
            // Depends on getData having loaded patientUserVO. If that load failed, this call
            // throws, and onSavePressed catches and logs the exception.
            params.put("patientId", String.valueOf(patientUserVO.getPatientId()));

            params.put("lastSyncId", String.valueOf(AppUtil.getEventLogID(mContext)));
            com.torbedex.utils.Log.d(TAG, "REQUEST DATA=" + params.entrySet().toString());

            BaseLogAnalyticsEvents.createCustomEvent(mContext, "INSURANCE_EDIT_SUBMIT_CLICKED");

            // Shows the loader before queuing. Every path of the response and error listeners
            // hides it again.
            showProgress(true);
            mRequestQueue.add(createUpdateInsuranceRequest(params));

        }


    }

    /**
     * Fades the loader and, unless the edit view is shown, the read view in opposite directions.
     * Both are made visible first so the fade can be seen, and their final visibility is set when
     * the animation ends. The edit view is not changed here.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            // The loader is made visible before fading so the alpha change can be seen. When
            // hiding, it is set to GONE only when the fade ends.
            mLoaderStatusView.setVisibility(View.VISIBLE);
            mLoaderStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoaderStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
            // While the edit view is showing, the read view is left hidden, so a save from edit
            // mode fades only the loader.
            if (editView.getVisibility() != View.VISIBLE) {
                readView.setVisibility(View.VISIBLE);
                readView.animate().setDuration(shortAnimTime).alpha(
                        show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        readView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });
            }
        } else {

            mLoaderStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (editView.getVisibility() != View.VISIBLE)
                readView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }




    private StringRequest createUpdateInsuranceRequest(final Map<String, String> params) {
        Log.d(TAG, "URL \n" + "https://api.patientcare.example/patientWebservices/saveInsuranceFromMobile");

        // Form-encoded POST. The body comes from getParams, and the headers come from getHeaders.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.patientcare.example/patientWebservices/saveInsuranceFromMobile",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        Log.d(TAG, "RESPONSE \n" + response);


                        // The body is parsed into a ResponseVO. Malformed JSON is printed, and it
                        // or a null result only hides the loader without reaching responseHandler.
                        if (response != null) {
                            Gson gson = new Gson();
                            try {
                                ResponseVO responseVO = gson.fromJson(response, new TypeToken<ResponseVO>() {
                                }.getType());

                                if (responseVO != null) {
                                    responseHandler(responseVO);
                                } else {
                                    showProgress(false);
                                }
                            } catch (JsonParseException ex) {
                                ex.printStackTrace();
                                showProgress(false);
                            }

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d(TAG, "******************* onErrorResponse ******************* \n");

                        showProgress(false);
                        // A 503 reply opens the error-code dialog. Any other HTTP status only
                        // hides the loader.
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 503) {
                                AppUtil.showErrorCodeDialog((Activity) mContext);
                            }

                        } else {
                            // No network response, such as a timeout or no connection, shows the
                            // generic error dialog built from the Volley error.
                            AppUtil.showErrorDialog(mContext, error);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the POST body, so the map built in
                // sendInsuranceDataToWeb is sent as it is.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and lets AppUtil add the app's own headers
                // before the request is sent.
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }

        };
        // Arguments are the timeout, the retry count and the backoff multiplier. With one retry
        // and a multiplier of 1.0, Volley's backoff doubles the timeout: the first attempt waits
        // 20000 ms and the retry waits 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        return request;
    }


    /*****
     * update/replacing old records with server records
     *****/

    private void responseHandler(ResponseVO responseVO) {

        if (responseVO != null) {
            // The server code picks the outcome: 0 is success, 500 and -1 mean not logged in (with
            // -1 also showing a failure toast), and 501 is a server error. Any other code shows
            // nothing.
            switch ((int) responseVO.getCode()) {
                case 0:
                    AppUtil.showToast(mContext, getString(R.string.insAddedSucessfully));
                    // Local data is changed only when the response lists the current patient's id.
                    for (PatientUserVO vo : responseVO.getPatientUserVO()) {
                        if (vo.getPatientId() == patientUserVO.getPatientId()) {


                            try {
                                //save insurance records
                                InsuranceVO userInsuranceVO = responseVO.getiVO();
                                if (userInsuranceVO != null) {
                                    // Deletes the old row before inserting, so the record returned
                                    // by the server replaces the local copy and is not added a
                                    // second time.
                                    mDatabaseHandler.deleteInsuranceThirdPartyEachRow(userInsuranceVO);
                                    mDatabaseHandler.insertUserInsuranceDetails(userInsuranceVO);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                //refresh the sticky emergency-preparedness notification
                                Intent serviceIntent = new Intent(mContext, StickyNotificationForeGroundService.class);
                                serviceIntent.setAction("com.torbedex.activity.stickyforegroundservice.action.emergencypreparedness");
                                mContext.startService(serviceIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            Intent returnIntent = new Intent();
                            returnIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                            break;
                        }
                    }
                    // Reloads the record from the database and switches back to read mode, so the
                    // labels show what the server returned.
                    getData();
                    break;
                case 500:
                    AppUtil.showToast(mContext, getString(R.string.not_logged_in_error_msg));
                    break;
                case 501:
                    AppUtil.showToast(mContext, getString(R.string.server_error_msg));
                    break;
                case -1:
                    AppUtil.showToast(mContext, getString(R.string.failure_msg));
                    AppUtil.showToast(mContext, getString(R.string.not_logged_in_error_msg));
                    break;
            }
        }

        // Runs for every code. After a success, getData has already made the read view visible, so
        // this fade ends with the read view shown.
        showProgress(false);
    }


    /*** Validating the insurance details before saving ***/

    public boolean validateInsuranceFields() {
        // Every check runs, so all failing fields show their errors at once, and any single
        // failure makes the result false. The phone check counts characters without the prefix.
        // Missing dates show no field error; a message is shown and logged.
        Boolean flag = true;
        int length = epolicyClaimPhnum.getText().toString().length();
        // The claim number must have 10 or 11 characters, prefix excluded. For example, "12345" (5
        // characters) fails, and "1234567890" (10 characters) passes.
        if (length < 10 || epolicyClaimPhnum.getText().toString().length() > 11) {
            String mno = getString(R.string.pno_validation_error_insurance);
            epolicyClaimPhnum.setError(mno);


            flag = false;

        }
        if (epolicyProvider.getText().toString().trim().length() == 0) {
            String policy_provider = getString(R.string.ins_policy_provider_mandatory_error_msg);
            epolicyProvider.setError(policy_provider);

            flag = false;
        }
        if (epolicyName.getText().toString().trim().length() == 0) {
            String policy_name = getString(R.string.ins_policyname_mandatory_error_msg);
            epolicyName.setError(policy_name);

            flag = false;
        }
        if (epolicyNumber.getText().toString().trim().length() == 0) {
            String policy_num = getString(R.string.ins_policyNum_mandatory_error_msg);
            epolicyNumber.setError(policy_num);

            flag = false;
        }
        if (epolicyAmount.getText().toString().trim().length() == 0) {
            String policy_amt = getString(R.string.ins_policy_coverage_mandatory_error_msg);
            epolicyAmount.setError(policy_amt);

            flag = false;
        }
        // The date check uses the selected flags, not the text fields, so a date shown only
        // because it was loaded still counts as selected.
        if (!startDateSelected || !endDateSelected) {
            flag = false;
            AppUtil.showToast(mContext, getString(R.string.ins_validity_date_mandatory));
            com.torbedex.utils.Log.d(TAG, getString(R.string.ins_validity_date_mandatory));
        }
        return flag;
    }


}
