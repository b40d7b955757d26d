package com.meldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torbedex.AppTestSupport;
import com.torbedex.VO.UserRecordVO;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CovidSelfCheckTest {

    /** From the dashboard's member list, the self-check for the account holder, past its disclaimer. */
    private static CovidSelfCheck openSelfCheck() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        G1DashBoardActivity first = AppTestSupport.signIn();
        AppTestSupport.runStarted(CallAmbulanceSyncService.class);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(first).getUserInfo(AppUtil.getCurrentSelectedPatientId(first)) != null);
        G1DashBoardActivity dashboard = AppTestSupport.start(new Intent(first, G1DashBoardActivity.class), G1DashBoardActivity.class);
        ListView members = dashboard.findViewById(R.id.fragmentContainer).findViewById(R.id.custom_list);
        AppTestSupport.idleUntil(() -> members.getOnItemClickListener() != null);
        members.performItemClick(null, 0, 0);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listoptions);
        options.performItemClick(null, 0, 0);
        CovidSelfCheck check = AppTestSupport.start(AppTestSupport.nextStarted(), CovidSelfCheck.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> check.findViewById(R.id.recyclerViewOptions) != null);
        return check;
    }

    /** Taps the option of the question on screen; a multiple-choice question is then submitted. */
    private static void answer(CovidSelfCheck check, String option) {
        View question = tap(check, option);
        View submit = question.findViewById(R.id.btnSubmitAns);
        if (submit.getVisibility() == View.VISIBLE && !option.equals("None of the above")) submit.performClick();
    }

    /** Taps the option of the question on screen, and returns that question. */
    private static View tap(CovidSelfCheck check, String option) {
        View question = ((android.view.ViewGroup) check.findViewById(R.id.queOpnLayout)).getChildAt(0);
        RecyclerView options = question.findViewById(R.id.recyclerViewOptions);
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = options.getAdapter().createViewHolder(options, 0);
            options.getAdapter().bindViewHolder(holder, i);
            TextView chip = holder.itemView.findViewById(R.id.tvOpptionsList);
            if (chip.getText().toString().equals(option)) {
                chip.performClick();
                return question;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Answers every question, consents to share the location and returns the assessment the stand-in received. */
    private static String assess(CovidSelfCheck check, String... answers) {
        for (String a : answers) answer(check, a);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> last("saveAssessment") != null);
        return java.net.URLDecoder.decode(last("saveAssessment").get("body"), java.nio.charset.StandardCharsets.UTF_8);
    }

    private static Map<String, String> last(String path) {
        Map<String, String> found = null;
        for (Map<String, String> r : StubHttpsServer.requests()) {
            if (r.get("path").endsWith(path)) found = r;
        }
        return found;
    }

    @Test
    public void contactWithAPatientGivesHighRiskAndATeleConsult() throws Exception {
        CovidSelfCheck check = openSelfCheck();
        String sent = assess(check, "Diabetes", "Yes", "No", "No", "No");
        assertTrue(sent, sent.contains("\"status\":2") && sent.contains("{\"questionId\":\"6\",\"answerId\":\"1\"}"));
        assertEquals(check.getString(R.string.high_ill), ((TextView) check.findViewById(R.id.tvIllness)).getText().toString());
        check.findViewById(R.id.tvBookTele).performClick();
        Intent doctors = shadowOf(check).getNextStartedActivity();
        assertEquals("com.zenrazo.activitys.DoctorsListActivity", doctors.getComponent().getClassName());
        assertEquals("COVID_SELF_CHECKER", doctors.getStringExtra("activityFRrom"));
    }

    /** No contact, no condition and fewer than three symptoms: low risk, nothing to book. */
    @Test
    public void noContactAndFewSymptomsGiveLowRisk() throws Exception {
        CovidSelfCheck check = openSelfCheck();
        String sent = assess(check, "None of the above", "No", "Yes", "Yes", "No");
        assertTrue(sent, sent.contains("\"status\":0"));
        assertEquals(View.GONE, check.findViewById(R.id.tvBookTele).getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(R.id.iillLayoutLow).getVisibility());
    }

    /** A user of 65, re-picked once the profile says so, who takes back a condition chip with none-of-the-above. */
    @Test
    public void anOlderUserWithoutConditionsIsSentTheirAgeBandAndLowRisk() throws Exception {
        CovidSelfCheck check = openSelfCheck();
        DatabaseHandler db = DatabaseHandler.dbInit(check);
        long self = db.getUserListByRole("Owner").get(0).getPatientId();
        JsonObject info = new Gson().toJsonTree(db.getUserInfo(self)).getAsJsonObject();
        info.addProperty("age", 65);
        db.insertUserInfo(new Gson().fromJson("{userInfoVO:" + info + "}", UserRecordVO.class), null, null);
        View shown = ((android.view.ViewGroup) check.findViewById(R.id.queOpnLayout)).getChildAt(0);
        check.findViewById(R.id.switch_user_name).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_list)).performItemClick(null, 0, 0);
        AppTestSupport.idleUntil(() -> ((android.view.ViewGroup) check.findViewById(R.id.queOpnLayout)).getChildAt(0) != shown);
        tap(check, "Diabetes");
        String sent = assess(check, "None of the above", "No", "Yes", "Yes", "Yes");
        assertTrue(sent, sent.contains("{\"questionId\":\"3\",\"answerId\":\"12\"}") && sent.contains("\"status\":0"));
    }
}
