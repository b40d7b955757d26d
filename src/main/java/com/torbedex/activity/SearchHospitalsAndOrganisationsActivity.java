package com.torbedex.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.SyncUtil;

import java.util.Map;

/**
 * Finds an organisation of the kind in the "OrgType" extra ("Hospital", "Medical Store" or
 * "Diagnostic Lab"; a hospital when none is given) by name among the stored branches, and adds
 * the picked one to the selected patient's care team. The patient record the server returns is
 * stored, so the care team lists the organisation on return.
 */
public class SearchHospitalsAndOrganisationsActivity extends BaseActivity {

    private String orgType;
    private SimpleCursorAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_orgs);
        setTitle(R.string.title_activity_search_hospitals);
        orgType = getIntent().getStringExtra("OrgType");
        if (orgType == null) {
            orgType = "Hospital";
        }

        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{"display_name"}, new int[]{android.R.id.text1}, 0);
        ListView listView = findViewById(R.id.list_items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor) adapter.getItem(position);
                long orgId = cursor.getLong(cursor.getColumnIndexOrThrow("org_id"));
                if (AppUtil.isOnline(SearchHospitalsAndOrganisationsActivity.this)) {
                    AppVolley.getRequestQueue().add(createAddOrgRequest(orgId));
                } else {
                    AppUtil.showToast(SearchHospitalsAndOrganisationsActivity.this, getString(R.string.network_error));
                }
            }
        });

        EditText etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        search("");
    }

    private void search(CharSequence text) {
        Cursor cursor = DatabaseHandlerAssetHelper.dbInit(this).getMatchingStates(this, text, orgType);
        adapter.changeCursor(cursor);
        findViewById(R.id.tv_empty).setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        super.onDestroy();
    }

    private StringRequest createAddOrgRequest(long orgId) {
        progressDialog = CommonUtils.showProgressDialog(this);
        final long patientId = AppUtil.getCurrentSelectedPatientId(this);
        String url = "https://api.service.example/patientWebservices/saveCareGiverOrEC?patientId=" + patientId
                + "&orgId=" + orgId + "&contactRole=" + Uri.encode(orgType);
        return new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ResponseVO responseVO = null;
                try {
                    responseVO = new Gson().fromJson(response, ResponseVO.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (responseVO != null && responseVO.getCode() == 0) {
                    if (responseVO.getPatientUserVO() != null) {
                        DatabaseHandler databaseHandler = DatabaseHandler.dbInit(SearchHospitalsAndOrganisationsActivity.this);
                        for (PatientUserVO patientUserVO : responseVO.getPatientUserVO()) {
                            SyncUtil.saveUserRecord(SearchHospitalsAndOrganisationsActivity.this, patientUserVO, databaseHandler);
                            databaseHandler.updateUserOrgRecord(patientUserVO.getRecordVO(), patientUserVO.getPatientId());
                        }
                    }
                    finish();
                } else {
                    AppUtil.showToast(SearchHospitalsAndOrganisationsActivity.this, getString(R.string.failure_msg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AppUtil.showErrorDialog(SearchHospitalsAndOrganisationsActivity.this, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(SearchHospitalsAndOrganisationsActivity.this, super.getHeaders());
            }
        };
    }
}
