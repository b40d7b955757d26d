/*
 * Shows the selected patient's challenge for today and lets them reveal it on a scratch card and
 * then accept or reject it. onCreate wires the views and, when online, queues the GET built by
 * getChallenges for the current week. Its response handler fills the screen from the first
 * current-day entry, sets visibility from the entry's status, and attaches listeners. Those
 * listeners queue PUT requests from updateChallengeStatus with status 2 on reveal, 3 on accept and
 * 4 on reject. The progressDialog field is shared by getChallenges, dismissProgressDialog and
 * onDestroy, and null means no dialog is shown.
 */
package com.torbedex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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
import com.torbedex.VO.Challenge;
import com.torbedex.VO.DailyChallengeLog;
import com.torbedex.VO.PatientChallengeVo;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import in.myinnos.androidscratchcard.ScratchCard;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class TodayChallengeActivity extends BaseActivity {

    Button iconnotin_button, iamin_button;
    ScratchCard scratchCard;
    TextView switch_user_name, current_challenge_name, current_challenge_hint;
    ImageView mychallenges_image, current_challenge_image;
    /**
     * Created only by getChallenges and reset to null by dismissProgressDialog and onDestroy, so a
     * new load can show a fresh dialog.
     */
    ProgressDialog progressDialog = null;
    /**
     * The shared queue from AppVolley; every request built here is only sent once it is added to
     * this queue.
     */
    private RequestQueue mRequestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_challenge);

        mRequestQueue = AppVolley.getRequestQueue();

        Toolbar toolbar = findViewById(R.id.toolbar);
        View backView = toolbar.findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        iconnotin_button = findViewById(R.id.iconnotin_button);
        iamin_button = findViewById(R.id.iamin_button);
        current_challenge_hint = findViewById(R.id.current_challenge_hint);
        mychallenges_image = findViewById(R.id.mychallenges_image);
        current_challenge_name = findViewById(R.id.current_challenge_name);
        current_challenge_image = findViewById(R.id.current_challenge_image);
        scratchCard = findViewById(R.id.scratchCard);

        switch_user_name = toolbar.findViewById(R.id.switch_user_name);
        // The name lookup runs twice; a null name leaves the toolbar label empty rather than
        // showing "null".
        if (AppUtil.getCurrentSelectedPatientName(TodayChallengeActivity.this, AppUtil.getCurrentSelectedPatientId(TodayChallengeActivity.this)) != null) {
            switch_user_name.setText("" + AppUtil.getCurrentSelectedPatientName(TodayChallengeActivity.this, AppUtil.getCurrentSelectedPatientId(TodayChallengeActivity.this)));
        } else {
            switch_user_name.setText("");
        }
        // Both buttons start hidden and become visible only when the loaded challenge has status 2
        // or the scratch card has been revealed.
        iconnotin_button.setVisibility(View.INVISIBLE);
        iamin_button.setVisibility(View.INVISIBLE);

        mychallenges_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(TodayChallengeActivity.this, "TODAYCHALLENGES_MY_CHALLENGES_CLICKED");
                startActivity(new Intent(TodayChallengeActivity.this, ChallengesActivity.class));
            }
        });

        if (AppUtil.isOnline(this)) {

            Calendar endDate = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String endDateStr = "::" + simpleDateFormat.format(endDate.getTime());

            // Start of the current week (first day of week)
            Calendar cToDate = Calendar.getInstance();
            // Calendar.SUNDAY is 1, so on a Wednesday (4) diff is 3 and the date moves back three
            // days to Sunday; the clock time is kept, so the range starts on that Sunday at the
            // current time of day.
            int diff = cToDate.get(Calendar.DAY_OF_WEEK) - 1;
            cToDate.add(Calendar.DAY_OF_WEEK, -diff);

            String startDateStr = "::" + simpleDateFormat.format(cToDate.getTime());

            // The request covers that Sunday through now, with both ends formatted as "yyyy-MM-dd
            // HH:mm:ss".
            mRequestQueue.add(getChallenges(simpleDateFormat.format(cToDate.getTime()), simpleDateFormat.format(endDate.getTime())));

        } else {
            // When offline, no request is made, so the buttons stay hidden and no progress dialog
            // appears.
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    /**
     * Builds the load request without sending it; the caller must add it to the queue. A progress
     * dialog is shown only if none is already held.
     */
    private StringRequest getChallenges(final String startDate, final String endDate) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }
        String ChallengesUrl = null;
        try {
            // URLEncoder turns the space into "+" and each colon into "%3A"; patientId is appended
            // without encoding.
            ChallengesUrl = "https://www.challenge-service.example/groupChallenge/getEmployerChallenges?" + "patientId="
                    + AppUtil.getCurrentSelectedPatientId(TodayChallengeActivity.this) + "&asObject=true&fromDate=" + URLEncoder.encode(startDate, "UTF-8") + "&toDate=" + URLEncoder.encode(endDate, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, ChallengesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            // The raw body is cached before parsing, so it is stored even when the
                            // code is not 200 or parsing fails.
                            CommonUtils.getSP(TodayChallengeActivity.this).edit().putString("Challenges_Response", response).apply();
                            Gson gson = new Gson();
                            try {
                                final PatientChallengeVo patientChallengeVo = gson.fromJson(response, PatientChallengeVo.class);

                                // Codes 9112 and 9113 show the server's own message; any other
                                // non-200 code shows the generic no-challenges text.
                                if (patientChallengeVo.getCode() == 200) {
                                    // A 200 response with an empty or missing current-day list
                                    // leaves the screen unchanged apart from the dialog being
                                    // dismissed.
                                    if (patientChallengeVo.getCurrentDayChallenges() != null && patientChallengeVo.getCurrentDayChallenges().size() != 0) {

                                        // Only the first current-day entry is used; any further
                                        // entries are ignored.
                                        final DailyChallengeLog dailyChallengeLog = patientChallengeVo.getCurrentDayChallenges().get(0);
                                        final Challenge challenge = patientChallengeVo.getCurrentDayChallenges().get(0).getDailyChallenge().getChallenge();
                                        current_challenge_name.setText("" + challenge.getName());
                                        // The remote image is loaded only when urlType is 1 and a
                                        // URL is present; otherwise the image from the layout
                                        // stays. challenges1 serves as both placeholder and error
                                        // image.
                                        if (AppUtil.isOnline(TodayChallengeActivity.this) && challenge.getUrlType() == 1 && !TextUtils.isEmpty(challenge.getUrl()) && challenge.getUrl().length() > 0) {
                                            Picasso.with(TodayChallengeActivity.this).load(challenge.getUrl()).error(R.drawable.challenges1).placeholder(R.drawable.challenges1).into(current_challenge_image);
                                        }
                                        // The listener keeps the loaded log entry, so accepting
                                        // sends status 3 for that log and its group id.
                                        iamin_button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                BaseLogAnalyticsEvents.createCustomEvent(TodayChallengeActivity.this, "CHALLENGE_ACCEPTED_CLICKED");
                                                if (AppUtil.isOnline(TodayChallengeActivity.this)) {
                                                    mRequestQueue.add(updateChallengeStatus(3, dailyChallengeLog.getId(), dailyChallengeLog.getDailyChallenge().getGroup().getId()));
                                                } else {
                                                    AppUtil.showToast(TodayChallengeActivity.this, getString(R.string.network_error));
                                                }
                                            }
                                        });

                                        // Rejecting follows the same path as accepting but sends
                                        // status 4.
                                        iconnotin_button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                BaseLogAnalyticsEvents.createCustomEvent(TodayChallengeActivity.this, "CHALLENGE_REJECTED_CLICKED");
                                                if (AppUtil.isOnline(TodayChallengeActivity.this)) {
                                                    mRequestQueue.add(updateChallengeStatus(4, dailyChallengeLog.getId(), dailyChallengeLog.getDailyChallenge().getGroup().getId()));
                                                } else {
                                                    AppUtil.showToast(TodayChallengeActivity.this, getString(R.string.network_error));
                                                }
                                            }
                                        });

                                        // Status 1 means not yet revealed, so only the scratch
                                        // card and hint show. Status 2 means already opened, so
                                        // the buttons show directly. Any other status keeps the
                                        // initial state with both buttons hidden.
                                        if (dailyChallengeLog.getStatus() == 1) {
                                            scratchCard.setVisibility(View.VISIBLE);
                                            iconnotin_button.setVisibility(View.INVISIBLE);
                                            iamin_button.setVisibility(View.INVISIBLE);
                                            current_challenge_hint.setVisibility(View.VISIBLE);
                                        } else if (dailyChallengeLog.getStatus() == 2) {
                                            scratchCard.setVisibility(View.INVISIBLE);
                                            iconnotin_button.setVisibility(View.VISIBLE);
                                            iamin_button.setVisibility(View.VISIBLE);
                                            current_challenge_hint.setVisibility(View.INVISIBLE);
                                        }

                                        // onScratch fires repeatedly while scratching; the opened
                                        // flag belongs to this listener instance, so the reveal
                                        // and the status-2 update run once per load.
                                        scratchCard.setOnScratchListener(new ScratchCard.OnScratchListener() {
                                            private boolean opened = false;

                                            @Override
                                            public void onScratch(ScratchCard scratchCard, float v) {
                                                // v is the scratched fraction, so the card opens
                                                // once more than 35% of it is cleared.
                                                if (v > 0.35 && !opened) {
                                                    opened = true;
                                                    scratchCard.setVisibility(View.INVISIBLE);
                                                    iconnotin_button.setVisibility(View.VISIBLE);
                                                    iamin_button.setVisibility(View.VISIBLE);
                                                    current_challenge_hint.setVisibility(View.INVISIBLE);

                                                    BaseLogAnalyticsEvents.createCustomEvent(TodayChallengeActivity.this, "CHALLENGE_OPENED_CLICKED");

                                                    if (AppUtil.isOnline(TodayChallengeActivity.this)) {
                                                        // Status 2 is sent so a later load shows the buttons
                                                        // without the card. When offline this update is
                                                        // skipped silently, unlike the accept and reject
                                                        // buttons.
                                                        mRequestQueue.add(updateChallengeStatus(2, dailyChallengeLog.getId(), dailyChallengeLog.getDailyChallenge().getGroup().getId()));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } else if (patientChallengeVo.getCode() == 9112 || patientChallengeVo.getCode() == 9113) {
                                    AppUtil.showToast(TodayChallengeActivity.this, patientChallengeVo.getResponseMessage());
                                } else {
                                    AppUtil.showToast(TodayChallengeActivity.this, getString(R.string.text_no_challenges));
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtil.showToast(TodayChallengeActivity.this, getString(R.string.text_no_challenges));
                        }

                        // Runs for every non-error response, including a caught parse failure, so
                        // the dialog does not stay on screen.
                        dismissProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error only shows a toast; the screen stays in its initial
                // hidden-button state.
                AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));

                dismissProgressDialog();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default headers are an empty map, so the request carries only what
                // AppUtil.addHeadersForApp adds.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };

        // Waits 20 seconds per attempt, using Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        return stringRequest;
    }

    /**
     * Sends the new status in the query string of a PUT with no body. Callers use 2 for opened, 3
     * for accepted and 4 for rejected. No progress dialog is shown and Volley's default timeout
     * applies.
     */
    private StringRequest updateChallengeStatus(final int status, long challengeLogId, long groupId) {
        String UPDATE_CHALLENGES = "https://www.challenge-service.example/groupChallenge/updateStatus?patientId="
                + AppUtil.getCurrentSelectedPatientId(getApplicationContext())
                + "&status=" + status
                + "&challengeLogId=" + challengeLogId
                + "&groupId=" + groupId;

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, UPDATE_CHALLENGES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            // Only a body exactly equal to "Success" counts. For status 2 a
                            // success does nothing visible, and any other body is ignored.
                            if (response.equals("Success")) {
                                if (status == 3) {
                                    AppUtil.showToast(TodayChallengeActivity.this, "Challenge Accepted");
                                    // Finishing before opening ChallengesActivity means pressing
                                    // back there does not return to this already-answered
                                    // challenge.
                                    finish();
                                    startActivity(new Intent(TodayChallengeActivity.this, ChallengesActivity.class));

                                } else if (status == 4) {
                                    AppUtil.showToast(TodayChallengeActivity.this, "Challenge Rejected");
                                    finish();
                                    startActivity(new Intent(TodayChallengeActivity.this, ChallengesActivity.class));
                                }
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(TodayChallengeActivity.this.getApplicationContext(), super.getHeaders());
            }
        };
        return stringRequest;
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing when the activity is destroyed while a load is
        // pending, so it is not left attached to a dead window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    public void dismissProgressDialog() {
        // While the activity is finishing, the dialog is left for onDestroy to dismiss.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
