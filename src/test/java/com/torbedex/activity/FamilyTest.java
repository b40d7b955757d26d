package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbedex.AppTestSupport;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /** The member row with that name in the member picker the page shows. */
    private static void pick(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.custom_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(R.id.mName);
            if (label != null && label.getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no member " + name);
    }

    private static ActivityAddMember openAddMember(ProfileActivity page) {
        page.findViewById(R.id.switchlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.member_add).performClick();
        return AppTestSupport.start(AppTestSupport.nextStarted(), ActivityAddMember.class);
    }

    @Test
    public void addsAFamilyMemberSwitchesToThemAndGivesThemALogin() throws Exception {
        ProfileActivity page = ProfileTest.openProfilePage();
        ActivityAddMember add = openAddMember(page);
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        ((EditText) add.findViewById(R.id.et_first_name)).setText("Ravi");
        ((EditText) add.findViewById(R.id.et_last_name)).setText("Rao");
        ((RadioButton) add.findViewById(R.id.rb_male)).setChecked(true);
        ((EditText) add.findViewById(R.id.et_dob)).setText("Sun, Mar 01, 1970");
        add.findViewById(R.id.btn_save).performClick();
        AppTestSupport.idleUntil(add::isFinishing);
        shadowOf(page).receiveResult(asked, shadowOf(add).getResultCode(), null);

        pick("Ravi Rao");
        long member = PreferenceManager.getDefaultSharedPreferences(page).getLong("current_selected_user", 0);
        Map<String, Object> row = StubHttpsServer.state("users").stream()
                .filter(u -> "Ravi".equals(u.get("firstName"))).findFirst().get();
        assertEquals(((Number) row.get("patientId")).longValue(), member);
        // the screens now act for Ravi: his profile takes his number
        assertEquals(member, AppUtil.getCurrentSelectedPatientId(page));
        assertEquals("Ravi Rao", ((TextView) page.findViewById(R.id.tv_uname)).getText().toString());
        BasicDetailsActivity basic = ProfileTest.openRow(page, R.string.text_basic_details, BasicDetailsActivity.class);
        basic.findViewById(R.id.edit).performClick();
        EditProfileActivity edit = AppTestSupport.start(AppTestSupport.nextStarted(), EditProfileActivity.class);
        ((EditText) edit.findViewById(R.id.et_mobilen)).setText("9123456780");
        ((EditText) edit.findViewById(R.id.et_city)).setText("Pune");
        ((EditText) edit.findViewById(R.id.et_state)).setText("Maharashtra");
        edit.findViewById(R.id.edit).performClick();
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(page).getProfile(member).getPhoneNumber() != null);

        // Ravi's number has no login yet: the profile offers to register him, with a password
        page.findViewById(R.id.switchlayout).performClick();
        pick("Ravi Rao");
        AppTestSupport.idleUntil(() -> page.getWindow().getDecorView().findViewById(R.id.snackbar_action) != null);
        page.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edittext_pwd)).setText("ravi1234");
        password.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.idleUntil(() -> AppTestSupport.sent("registerMember"));

        // Ravi signs in with his number as typed and that password
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != password);
        shadowOf(page.getApplication()).clearNextStartedActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("9123456780");
        ((EditText) login.findViewById(R.id.et_password)).setText("ravi1234");
        login.findViewById(R.id.bt_login).performClick();
        AppTestSupport.nextStarted();
        assertEquals(member, AppUtil.getCurrentSelectedPatientId(login));
    }

    @Test
    public void aMemberWithoutAGenderIsNotSent() throws Exception {
        ActivityAddMember add = openAddMember(ProfileTest.openProfilePage());
        ((EditText) add.findViewById(R.id.et_first_name)).setText("Ravi");
        ((EditText) add.findViewById(R.id.et_last_name)).setText("Rao");
        ((EditText) add.findViewById(R.id.et_dob)).setText("Sun, Mar 01, 1970");
        add.findViewById(R.id.btn_save).performClick();
        AppTestSupport.idleUntil(() -> true);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertNull(StubHttpsServer.state("users").stream().filter(u -> "Ravi".equals(u.get("firstName"))).findFirst().orElse(null));
    }
}
