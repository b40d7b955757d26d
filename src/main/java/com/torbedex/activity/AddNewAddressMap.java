package com.torbedex.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.torbedex.VO.AddressVO;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds an address of the patient in the "patientId" extra, or edits the AddressVO passed as
 * "book_now_address". The address is saved with the last known location and the screen closes
 * with RESULT_OK so the caller reloads its list.
 */
public class AddNewAddressMap extends BaseActivity {

    private EditText etName, etStreet, etAdditional, etCity, etState, etPincode;
    private AddressVO addressVO;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address_map);
        setTitle(R.string.title_activity_add_address);
        etName = findViewById(R.id.et_name);
        etStreet = findViewById(R.id.et_street_address);
        etAdditional = findViewById(R.id.et_additional_address);
        etCity = findViewById(R.id.et_city);
        etState = findViewById(R.id.et_state);
        etPincode = findViewById(R.id.et_pincode);

        addressVO = (AddressVO) getIntent().getSerializableExtra("book_now_address");
        if (addressVO != null) {
            etName.setText(addressVO.getName());
            etStreet.setText(addressVO.getStreetAddress());
            etAdditional.setText(addressVO.getAdditionalAddress());
            etCity.setText(addressVO.getCity());
            etState.setText(addressVO.getState());
            etPincode.setText(addressVO.getPostalCode());
        }

        findViewById(R.id.btn_save_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });
    }

    private void saveAddress() {
        if (TextUtils.isEmpty(etStreet.getText().toString().trim())) {
            etStreet.setError(getString(R.string.address_mandatory));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("patientId", String.valueOf(getIntent().getLongExtra("patientId", AppUtil.getCurrentSelectedPatientId(this))));
        params.put("name", etName.getText().toString().trim());
        params.put("streetAddress", etStreet.getText().toString().trim());
        params.put("additionalAddress", etAdditional.getText().toString().trim());
        params.put("city", etCity.getText().toString().trim());
        params.put("state", etState.getText().toString().trim());
        params.put("postalCode", etPincode.getText().toString().trim());
        // The address list reads the type of every address: an edit keeps its own, a new one is "Home".
        params.put("addressType", addressVO != null && addressVO.getAddressType() != null ? addressVO.getAddressType() : "Home");
        LatLng latLng = AppUtil.getLastKnownLocationLatLng();
        if (latLng != null) {
            params.put("latitude", String.valueOf(latLng.latitude));
            params.put("longitude", String.valueOf(latLng.longitude));
        }
        // Only edits send an id.
        if (addressVO != null) {
            params.put("id", String.valueOf(addressVO.getId()));
        }
        if (AppUtil.isOnline(this)) {
            AppVolley.getRequestQueue().add(createSaveAddressRequest(params));
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }
    }

    private StringRequest createSaveAddressRequest(final Map<String, String> params) {
        progressDialog = CommonUtils.showProgressDialog(this);
        String url = "https://www.health-portal.example/rest/address/savePatientAddress";
        return new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                try {
                    if (new JSONObject(response).getInt("code") == 0) {
                        AppUtil.showToast(AddNewAddressMap.this, getString(R.string.text_address_saved_successfully));
                        setResult(RESULT_OK);
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppUtil.showToast(AddNewAddressMap.this, getString(R.string.msg_address_not_saved));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                AppUtil.showErrorDialog(AddNewAddressMap.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(AddNewAddressMap.this, super.getHeaders());
            }
        };
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
