package com.torbedex.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.razorpay.PaymentData;
import com.torbedex.AppTestSupport;
import com.torbedex.VO.InsuranceVO;
import com.torbedex.activity.PDFView;
import com.torbedex.activity.ProfileTest;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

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

    /** A start after the chosen end is refused, so no policy is saved that ends before it starts. */
    @Test
    public void aStartAfterTheEndIsRefused() throws Exception {
        ProfileInsuranceActivity list = ProfileTest.openRow(R.string.label_insurance, ProfileInsuranceActivity.class);
        list.findViewById(R.id.fab).performClick();
        AddInsuranceActivity add = AppTestSupport.start(AppTestSupport.nextStarted(), AddInsuranceActivity.class);
        TextView start = add.findViewById(R.id.et_startdate);
        start.performClick();
        pickDate(-2);
        add.findViewById(R.id.et_enddate).performClick();
        pickDate(-1);
        String chosen = start.getText().toString();
        start.performClick();
        pickDate(0);
        assertEquals(add.getString(R.string.end_date_must_b_after_start_date), ShadowToast.getTextOfLatestToast());
        assertEquals(chosen, start.getText().toString());
    }

    @Test
    public void editingAPolicyChangesIt() throws Exception {
        ProfileInsuranceActivity list = ProfileTest.openRow(R.string.label_insurance, ProfileInsuranceActivity.class);
        long patientId = AppUtil.getCurrentSelectedPatientId(fill(list, "9876501234"));
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(list).getAllInsurances(patientId).size() == 1);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        RecyclerView policies = list.findViewById(R.id.rv_preference_info);
        policies.measure(0, 0);
        policies.layout(0, 0, 1080, 1920);
        policies.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditInsuranceActivity edit = AppTestSupport.start(AppTestSupport.nextStarted(), EditInsuranceActivity.class);
        edit.findViewById(R.id.edit).performClick();
        ((EditText) edit.findViewById(R.id.et_policy_name)).setText("Senior Floater");
        edit.findViewById(R.id.save).performClick();
        AppTestSupport.idleUntil(() -> "Senior Floater".equals(DatabaseHandler.dbInit(edit).getAllInsurances(patientId).get(0).getInsPolicyName()));
        assertEquals(1, DatabaseHandler.dbInit(edit).getAllInsurances(patientId).size());
        assertEquals(1, StubHttpsServer.state("insurances").size());
    }

    @Test
    public void buysAPolicyAndOpensItWithItsDocumentAndEmailCheck() throws Exception {
        ProfileInsuranceActivity list = ProfileTest.openRow(R.string.label_insurance, ProfileInsuranceActivity.class);
        long patientId = AppUtil.getCurrentSelectedPatientId(list);
        // the buyer's age decides: a date of birth on the profile, synced again
        AppTestSupport.post("https://www.health-app.example/patientAccess/saveProfile", "userId=" + patientId + "&dateOfBirth=Mon,+Jan+01,+1990");
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), CallAmbulanceSyncService.class));
        AppTestSupport.runStarted(CallAmbulanceSyncService.class);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(list).getUserInfo(patientId).getDateOfBirth() != null);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);

        list.findViewById(R.id.bt_buy_accident_policy).performClick();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnProcced).performClick();
        try {
            // the order is handed to the checkout, which shows no payment screen in this host
            AppTestSupport.idleUntil(() -> AppTestSupport.sent("prepareRazorPayment") && !ShadowDialog.getLatestDialog().isShowing());
        } catch (LinkageError e) {
            // the checkout's set-up fails in this host, and after a first failure its class stays unusable
        }
        // the test plays the payment gateway: the order handed to it is paid
        StubHttpsServer.answer("razorPay/razorPayPaymentStatus", () -> {
            List<Map<String, Object>> orders = StubHttpsServer.state("orders");
            return "{\"code\":0,\"paymentStatus\":1,\"orderId\":" + orders.get(orders.size() - 1).get("id") + "}";
        });
        list.onPaymentSuccess("pay_1", new PaymentData());
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();

        AddInsuredDetailsActivity insured = AppTestSupport.start(AppTestSupport.nextStarted(), AddInsuredDetailsActivity.class);
        ((EditText) insured.findViewById(R.id.insured_dob_et)).setText("1990-01-01");
        ((EditText) insured.findViewById(R.id.insured_email_et)).setText("asha@mail.example");
        ((EditText) insured.findViewById(R.id.insured_mobile_et)).setText("9876543210");
        ((EditText) insured.findViewById(R.id.nominee_name_et)).setText("Ravi Rao");
        ((EditText) insured.findViewById(R.id.nominee_relation_et)).setText("Brother");
        insured.findViewById(R.id.insured_submit_btn).performClick();
        ProfileInsuranceActivity bought = AppTestSupport.start(AppTestSupport.nextStarted(), ProfileInsuranceActivity.class);
        RecyclerView policies = bought.findViewById(R.id.rv_preference_info);
        assertEquals(1, policies.getAdapter().getItemCount());
        policies.measure(0, 0);
        policies.layout(0, 0, 1080, 1920);
        policies.findViewHolderForAdapterPosition(0).itemView.performClick();

        PurchasedInsuranceDetailsActivity details = AppTestSupport.start(AppTestSupport.nextStarted(), PurchasedInsuranceDetailsActivity.class);
        details.findViewById(R.id.ll_view_download_policy).performClick();
        AppTestSupport.start(AppTestSupport.nextStarted(), PDFView.class);
        Intent viewer = AppTestSupport.nextStarted();
        assertTrue(new String(details.getContentResolver().openInputStream(viewer.getData()).readAllBytes()).startsWith("%PDF"));

        InsuranceVO policy = DatabaseHandler.dbInit(details).getPurchasedInsurances(patientId);
        details.findViewById(R.id.bt_verify_email).performClick();
        AppTestSupport.idleUntil(() -> StubHttpsServer.lastOtp("insurance:" + policy.getInsuranceUploadId()) != null);
        AlertDialog otp = (AlertDialog) ShadowDialog.getLatestDialog();
        // a wrong code is refused with a message, and the right one may follow
        ((EditText) otp.findViewById(R.id.et_token)).setText("12345");
        otp.findViewById(R.id.bt_confirm_email).performClick();
        AppTestSupport.idleUntil(() -> details.getString(R.string.enter_correct_token).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) otp.findViewById(R.id.et_token)).setText(StubHttpsServer.lastOtp("insurance:" + policy.getInsuranceUploadId()));
        otp.findViewById(R.id.bt_confirm_email).performClick();
        AppTestSupport.idleUntil(() -> details.findViewById(R.id.bt_verify_email).getVisibility() == View.GONE);
        assertEquals(true, StubHttpsServer.state("insuranceUploads").get(0).get("emailVerified"));
    }
}
