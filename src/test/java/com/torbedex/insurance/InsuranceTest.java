package com.torbedex.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.torbedex.AppTestSupport;
import com.torbedex.activity.ProfileTest;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {
    private static void pickDate(int yearsFromNow) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        dialog.updateDate(day.get(Calendar.YEAR) + yearsFromNow, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> !dialog.isShowing());
    }

    private static AddInsuranceActivity fill(ProfileInsuranceActivity list, String claimPhone) {
        list.findViewById(R.id.fab).performClick();
        AddInsuranceActivity add = AppTestSupport.start(AppTestSupport.nextStarted(), AddInsuranceActivity.class);
        ((EditText) add.findViewById(R.id.et_policy_provider)).setText("Star Health");
        ((EditText) add.findViewById(R.id.et_policy_name)).setText("Family Floater");
        ((EditText) add.findViewById(R.id.et_policy_number)).setText("SH-1001");
        ((EditText) add.findViewById(R.id.et_policy_amount)).setText("500000");
        ((EditText) add.findViewById(R.id.et_claimnumber)).setText(claimPhone);
        add.findViewById(R.id.et_startdate).performClick();
        pickDate(0);
        add.findViewById(R.id.et_enddate).performClick();
        pickDate(1);
        add.findViewById(R.id.save).performClick();
        return add;
    }

    @Test
    public void addsAPolicyAndSeesItListed() throws Exception {
        ProfileInsuranceActivity list = ProfileTest.openRow(R.string.label_insurance, ProfileInsuranceActivity.class);
        AddInsuranceActivity add = fill(list, "9876501234");
        long patientId = AppUtil.getCurrentSelectedPatientId(add);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(add).getAllInsurances(patientId).size() == 1);
        assertTrue(AppTestSupport.sent("saveInsuranceFromMobile"));

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        RecyclerView policies = list.findViewById(R.id.rv_preference_info);
        assertEquals(1, policies.getAdapter().getItemCount());
    }

    @Test
    public void aPolicyWithAShortClaimNumberIsNotSent() throws Exception {
        fill(ProfileTest.openRow(R.string.label_insurance, ProfileInsuranceActivity.class), "12345");
        AppTestSupport.idleUntil(() -> true);
        assertTrue(!AppTestSupport.sent("saveInsuranceFromMobile"));
    }
}
