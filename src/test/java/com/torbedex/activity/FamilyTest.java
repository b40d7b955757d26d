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
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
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
    public void addsAFamilyMemberAndSwitchesToThem() throws Exception {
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
