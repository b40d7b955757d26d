package com.torbedex.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.torbedex.VO.InsuranceUpload;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.BaseActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Last step of a paid purchase (insurance, or a device that comes with one): the details of the
 * insured person and the nominee, sent with the payment reference ("paytm_ref_id"), order
 * ("serviceOrderId", "serviceType"), amount ("totalAmount") and coupon ("couponCode") of the
 * purchase for the patient in "patientId". Once saved, the purchase no longer counts as
 * unfinished and the insurance list opens.
 */
public class AddInsuredDetailsActivity extends BaseActivity {

    private EditText etName, etDob, etEmail, etMobile, etNomineeName, etNomineeRelation;
    private RadioGroup rgGender;
    private ProgressBar progressBar;
    private long patientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_insured_details);
        etName = findViewById(R.id.insured_name_et);
        etDob = findViewById(R.id.insured_dob_et);
        etEmail = findViewById(R.id.insured_email_et);
        etMobile = findViewById(R.id.insured_mobile_et);
        etNomineeName = findViewById(R.id.nominee_name_et);
        etNomineeRelation = findViewById(R.id.nominee_relation_et);
        rgGender = findViewById(R.id.insured_gender_rg);
        progressBar = findViewById(R.id.insured_progress);
        patientId = getIntent().getLongExtra("patientId", AppUtil.getCurrentSelectedPatientId(this));

        PatientUserVO patientUserVO = DatabaseHandler.dbInit(this).getProfile(patientId);
        if (patientUserVO != null && patientUserVO.getFirstName() != null) {
            etName.setText(patientUserVO.getFirstName() + (patientUserVO.getLastName() != null ? " " + patientUserVO.getLastName() : ""));
        }
        findViewById(R.id.insured_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        EditText[] required = {etName, etDob, etMobile, etNomineeName, etNomineeRelation};
        for (EditText editText : required) {
            if (editText.getText().toString().trim().isEmpty()) {
                editText.setError(getString(R.string.insured_required));
                return;
            }
        }
        String email = etEmail.getText().toString().trim();
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError(getString(R.string.insured_invalid_email));
            return;
        }
        if (!AppUtil.isOnline(this)) {
            AppUtil.showToast(this, getString(R.string.network_error));
            return;
        }
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final Map<String, String> params = new HashMap<>();
        params.put("patientId", String.valueOf(patientId));
        params.put("paytmRefId", valueOf(extras.get("paytm_ref_id")));
        params.put("serviceOrderId", valueOf(extras.get("serviceOrderId")));
        params.put("serviceType", extras.containsKey("serviceType") ? valueOf(extras.get("serviceType")) : "INSURANCE");
        params.put("couponCode", valueOf(extras.get("couponCode")));
        params.put("amount", valueOf(extras.get("totalAmount")));
        params.put("insuredName", etName.getText().toString().trim());
        params.put("dateOfBirth", etDob.getText().toString().trim());
        params.put("gender", rgGender.getCheckedRadioButtonId() == R.id.insured_gender_female ? "Female" : "Male");
        params.put("email", email);
        params.put("mobileNumber", etMobile.getText().toString().trim());
        params.put("nomineeName", etNomineeName.getText().toString().trim());
        params.put("nomineeRelation", etNomineeRelation.getText().toString().trim());
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/InsuranceUpload/saveInsuredDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("AddInsuredDetailsActivity", "response = " + response);
                        int code = -1;
                        try {
                            code = new JSONObject(response).optInt("code", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (code == 0) {
                            // The purchase is complete: no resume prompt for it any more, and the bought
                            // policy the server answers with is listed among the purchased ones
                            getSharedPreferences(String.valueOf(patientId), MODE_PRIVATE).edit().clear().apply();
                            DatabaseHandler.dbInit(AddInsuredDetailsActivity.this).insertUserUploadInsurance(new Gson().fromJson(response, InsuranceUpload.class));
                            AppUtil.showToast(AddInsuredDetailsActivity.this, getString(R.string.insured_saved));
                            startActivity(new Intent(AddInsuredDetailsActivity.this, ProfileInsuranceActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        } else {
                            AppUtil.showToast(AddInsuredDetailsActivity.this, getString(R.string.text_something_went_wrong));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                AppUtil.showErrorDialog(AddInsuredDetailsActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(AddInsuredDetailsActivity.this, super.getHeaders());
            }
        };
        AppVolley.getRequestQueue().add(request);
    }

    private static String valueOf(Object value) {
        return value == null || TextUtils.isEmpty(String.valueOf(value)) ? "" : String.valueOf(value);
    }
}
