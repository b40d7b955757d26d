package com.torbedex.activity;

import android.os.Bundle;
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
import com.torbedex.VO.DailyChallengeLog;
import com.torbedex.VO.PatientChallengeVo;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * The user's challenges with their state: first from the challenges response that the dashboard and
 * today's challenge stored under "Challenges_Response", then, when online, as the challenge service
 * has them now (this week's, as today's challenge asks for them), stored again under the same key.
 */
public class ChallengesActivity extends BaseActivity {

    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle(R.string.title_activity_challenges);
        tvEmpty = findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.text_no_challenges);
        showChallenges(CommonUtils.getSP(this).getString("Challenges_Response", null));
        if (AppUtil.isOnline(this)) {
            loadChallenges();
        }
    }

    private void showChallenges(String response) {
        ArrayList<String> rows = new ArrayList<>();
        if (response != null) {
            try {
                PatientChallengeVo patientChallengeVo = new Gson().fromJson(response, PatientChallengeVo.class);
                if (patientChallengeVo != null && patientChallengeVo.getPatientChallenges() != null) {
                    for (DailyChallengeLog log : patientChallengeVo.getPatientChallenges()) {
                        rows.add(log.getDailyChallenge().getChallenge().getName() + "\n" + getStatusText(log.getStatus()));
                    }
                }
            } catch (JsonParseException e) {
                // The stored value may be one of the server's plain codes instead of JSON.
                e.printStackTrace();
            }
        }
        ListView listView = findViewById(R.id.list_items);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadChallenges() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar weekStart = Calendar.getInstance();
        weekStart.add(Calendar.DAY_OF_WEEK, 1 - weekStart.get(Calendar.DAY_OF_WEEK));
        weekStart.set(Calendar.HOUR_OF_DAY, 0);
        weekStart.set(Calendar.MINUTE, 0);
        weekStart.set(Calendar.SECOND, 0);
        String url;
        try {
            url = "https://www.challenge-service.example/groupChallenge/getEmployerChallenges?patientId="
                    + AppUtil.getCurrentSelectedPatientId(this) + "&asObject=true&fromDate="
                    + URLEncoder.encode(format.format(weekStart.getTime()), "UTF-8")
                    + "&toDate=" + URLEncoder.encode(format.format(Calendar.getInstance().getTime()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        AppVolley.getRequestQueue().add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.getSP(ChallengesActivity.this).edit().putString("Challenges_Response", response).apply();
                showChallenges(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        });
    }

    /**
     * Status 3 is accepted and 4 rejected; anything lower is still open.
     */
    private String getStatusText(int status) {
        if (status == 3) {
            return getString(R.string.text_challenge_accepted);
        } else if (status == 4) {
            return getString(R.string.text_challenge_rejected);
        }
        return getString(R.string.text_challenge_open);
    }
}
