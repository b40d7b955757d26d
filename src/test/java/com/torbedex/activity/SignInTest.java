package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.torbedex.AppTestSupport;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void newUserRegistersWithTheOtpFromTheSmsLandsOnTheDashboardThenSignsInAndResetsThePassword() {
        AppTestSupport.startServer();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        RegistrationActivity registration = AppTestSupport.start(AppTestSupport.nextStarted(), RegistrationActivity.class);

        // an empty number is refused before anything is sent
        registration.findViewById(R.id.bt_get_otp).performClick();
        assertEquals(registration.getString(R.string.phoneno_invalid),
                ((EditText) registration.findViewById(R.id.et_mobile_number)).getError().toString());

        ((EditText) registration.findViewById(R.id.et_mobile_number)).setText("98765 43210");
        ((EditText) registration.findViewById(R.id.et_password)).setText(AppTestSupport.PASSWORD);
        registration.findViewById(R.id.bt_get_otp).performClick();
        Intent otpIntent = AppTestSupport.nextStarted();
        OTPValidateActivity otpScreen = AppTestSupport.start(otpIntent, OTPValidateActivity.class);
        String userId = String.valueOf(CommonUtils.getSP(registration).getLong("USER_ID", 0));

        // a wrong OTP is refused, the screen stays
        enterOtp(otpScreen, "000000".equals(StubHttpsServer.lastOtp(userId)) ? "111111" : "000000");
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(otpScreen.getString(R.string.text_invalid_otp), ShadowToast.getTextOfLatestToast());
        assertFalse(otpScreen.isFinishing());

        // the host delivers the OTP's SMS to the SMS Retriever's receiver, and the OTP fills in
        Bundle sms = new Bundle();
        sms.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your OTP: " + StubHttpsServer.lastOtp(userId) + " FA+9qCX9VSu");
        otpScreen.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(sms));
        EditText otpText = otpScreen.findViewById(R.id.et_OTP);
        AppTestSupport.idleUntil(() -> otpText.getText().toString().equals(StubHttpsServer.lastOtp(userId)));
        otpText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppTestSupport.idleUntil(otpScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(otpScreen).getResultCode());
        shadowOf(registration).receiveResult(otpIntent, Activity.RESULT_OK, null);

        ProfileRegistrationActivity profile = AppTestSupport.start(AppTestSupport.nextStarted(), ProfileRegistrationActivity.class);
        ((EditText) profile.findViewById(R.id.et_first_name)).setText("Asha");
        profile.findViewById(R.id.bt_submit).performClick();

        ActivityTermsAndConditions terms = AppTestSupport.start(AppTestSupport.nextStarted(), ActivityTermsAndConditions.class);
        assertEquals(terms.getString(R.string.text_terms_body), ((TextView) terms.findViewById(R.id.tv_terms_text)).getText().toString());
        assertTrue(AppUtil.checkLoginDetails(terms));
        terms.findViewById(R.id.tv_accept).performClick();
        AppTestSupport.start(AppTestSupport.nextStarted(), G1DashBoardActivity.class);
        assertTrue(StubHttpsServer.state("users").stream().anyMatch(u -> "Asha".equals(u.get("firstName"))
                && Boolean.TRUE.equals(u.get("verified"))));

        // the number, typed with a space or a hyphen, signs in and gets a new password
        shadowOf(terms.getApplication()).clearNextStartedActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("98765 43210");
        ((EditText) login.findViewById(R.id.et_password)).setText(AppTestSupport.PASSWORD);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(G1DashBoardActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.et_mobile_number)).setText("98765-43210");
        forgot.findViewById(R.id.bt_submit).performClick();
        AppTestSupport.idleUntil(forgot::isFinishing);
        assertEquals(forgot.getString(R.string.text_password_sent_to_mobile), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOtpFromTheSmsFillsInAfterTheUserLooksAwayAndBack() {
        AppTestSupport.startServer();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        RegistrationActivity registration = AppTestSupport.start(AppTestSupport.nextStarted(), RegistrationActivity.class);
        ((EditText) registration.findViewById(R.id.et_mobile_number)).setText("98765 43210");
        ((EditText) registration.findViewById(R.id.et_password)).setText(AppTestSupport.PASSWORD);
        registration.findViewById(R.id.bt_get_otp).performClick();
        ActivityController<OTPValidateActivity> otpScreen = Robolectric.buildActivity(OTPValidateActivity.class, AppTestSupport.nextStarted()).setup();
        String userId = String.valueOf(CommonUtils.getSP(registration).getLong("USER_ID", 0));

        // the user opens the messages, and comes back before the SMS is read
        otpScreen.pause().stop().restart().start().resume();
        Bundle sms = new Bundle();
        sms.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your OTP: " + StubHttpsServer.lastOtp(userId) + " FA+9qCX9VSu");
        otpScreen.get().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(sms));
        EditText otpText = otpScreen.get().findViewById(R.id.et_OTP);
        AppTestSupport.idleUntil(() -> otpText.getText().toString().equals(StubHttpsServer.lastOtp(userId)));

        // and again after it was read: past the minute, the screen still says the OTP was received
        otpScreen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(otpScreen.get().getString(R.string.recivedotp),
                ((TextView) otpScreen.get().findViewById(R.id.tv_title_enter_otp)).getText().toString());
    }

    private static void enterOtp(OTPValidateActivity otpScreen, String otp) {
        EditText otpText = otpScreen.findViewById(R.id.et_OTP);
        otpText.setText(otp);
        otpText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
