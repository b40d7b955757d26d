package com.torbedex.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.SyncUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Adds a family member: name, gender, date of birth and relation are saved as a new patient. The
 * patients the server returns are stored, and the screen closes with RESULT_OK so the caller can
 * reload its member list.
 */
public class ActivityAddMember extends BaseActivity {

    private EditText etFirstName, etLastName, etDob;
    private RadioGroup rgGender;
    private Spinner spRelation;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        setTitle(R.string.title_activity_add_member);
        etFirstName = findViewById(R.id.et_first_name);
        etLastName = findViewById(R.id.et_last_name);
        etDob = findViewById(R.id.et_dob);
        rgGender = findViewById(R.id.rg_gender);
        spRelation = findViewById(R.id.sp_relation);
        spRelation.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.add_patient_relation_entry)));

        etDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(ActivityAddMember.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(year, month, dayOfMonth);
                        // The same form as the profile screen sends.
                        etDob.setText(new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.ENGLISH).format(picked.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMember();
            }
        });
    }

    private void saveMember() {
        if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
            etFirstName.setError(getString(R.string.fname_mandatory_error_msg));
            return;
        }
        if (TextUtils.isEmpty(etLastName.getText().toString().trim())) {
            etLastName.setError(getString(R.string.lname_mandatory_error_msg));
            return;
        }
        if (rgGender.getCheckedRadioButtonId() == -1) {
            AppUtil.showToast(this, getString(R.string.gender_mandatory));
            return;
        }
        if (TextUtils.isEmpty(etDob.getText().toString())) {
            AppUtil.showToast(this, getString(R.string.dob_mandatory));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("firstName", etFirstName.getText().toString().trim());
        params.put("lastName", etLastName.getText().toString().trim());
        params.put("gender", rgGender.getCheckedRadioButtonId() == R.id.rb_male ? "1" : "2");
        params.put("dateOfBirth", etDob.getText().toString());
        params.put("relation", spRelation.getSelectedItem().toString());
        if (AppUtil.isOnline(this)) {
            AppVolley.getRequestQueue().add(createAddMemberRequest(params));
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }
    }

    private StringRequest createAddMemberRequest(final Map<String, String> params) {
        progressDialog = CommonUtils.showProgressDialog(this);
        String url = "https://service.example/patientWebservices/savePatientOwnerFromMobile";
        return new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                ResponseVO responseVO = null;
                try {
                    responseVO = new Gson().fromJson(response, ResponseVO.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (responseVO != null && responseVO.getCode() == 0) {
                    if (responseVO.getPatientUserVO() != null) {
                        for (PatientUserVO patientUserVO : responseVO.getPatientUserVO()) {
                            SyncUtil.saveUserRecord(ActivityAddMember.this, patientUserVO, null);
                        }
                    }
                    AppUtil.showToast(ActivityAddMember.this, getString(R.string.patientAddedSuccessfully1));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    AppUtil.showToast(ActivityAddMember.this, getString(R.string.failure_msg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                AppUtil.showErrorDialog(ActivityAddMember.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(ActivityAddMember.this, super.getHeaders());
            }
        };
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
