package com.torbedex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torbedex.VO.DailyChallengeLog;
import com.torbedex.VO.PatientChallengeVo;
import com.torbedex.utils.CommonUtils;

import java.util.ArrayList;

/**
 * The user's challenges with their state, from the challenges response that the dashboard and
 * today's challenge stored under "Challenges_Response".
 */
public class ChallengesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle(R.string.title_activity_challenges);
        TextView tvEmpty = findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.text_no_challenges);

        ArrayList<String> rows = new ArrayList<>();
        String response = CommonUtils.getSP(this).getString("Challenges_Response", null);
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
