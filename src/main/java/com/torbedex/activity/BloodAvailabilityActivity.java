package com.torbedex.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torbedex.VO.BloodAvailabilityVO;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.webservices.WebServiceUrls;

import java.util.ArrayList;
import java.util.Map;

/**
 * Blood held by one blood bank, the branch given by the "ORG_BRANCH_ID" extra: one row per blood
 * group and component.
 */
public class BloodAvailabilityActivity extends BaseActivity {

    private ListView listView;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle(R.string.title_activity_blood_availability);
        listView = findViewById(R.id.list_items);
        tvEmpty = findViewById(R.id.tv_empty);
        if (AppUtil.isOnline(this)) {
            AppVolley.getRequestQueue().add(getBloodAvailability(getIntent().getLongExtra("ORG_BRANCH_ID", 0)));
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }
    }

    private StringRequest getBloodAvailability(long orgBranchId) {
        String url = "https://www.medapp.example/" + WebServiceUrls.getOrgBranchBloodAvailability
                + "orgBranchId=" + orgBranchId;
        return new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server answers plain text, not a list, when the branch holds no blood.
                ArrayList<String> rows = new ArrayList<>();
                if (!TextUtils.isEmpty(response) && response.trim().startsWith("[")) {
                    try {
                        for (BloodAvailabilityVO vo : new Gson().fromJson(response, BloodAvailabilityVO[].class)) {
                            rows.add(vo.getBloodGroup() + " - " + vo.getBloodComponentType());
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(BloodAvailabilityActivity.this,
                        android.R.layout.simple_list_item_1, rows));
                tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtil.showErrorDialog(BloodAvailabilityActivity.this, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(BloodAvailabilityActivity.this, super.getHeaders());
            }
        };
    }
}
