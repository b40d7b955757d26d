package com.torbedex.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.torbedex.AppTestSupport;
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmployerTest {
    @Test
    public void verifiesAnEmployerByWorkEmail() throws Exception {
        EmployerProfileActivity profile = verify("asha@sampleworks.example");
        assertEquals("Sample Works Ltd", ((TextView) profile.findViewById(R.id.tv_org_name)).getText().toString());
        assertEquals(1, StubHttpsServer.state("employerVerifications").size());
    }

    @Test
    public void verifiesAWorkEmailWithAPlusSign() throws Exception {
        verify("asha+hr@sampleworks.example");
        assertEquals("asha+hr@sampleworks.example", StubHttpsServer.state("employerVerifications").get(0).get("emailId"));
    }

    /** Asks an OTP for the work e-mail, enters the one the server sent and reaches the employer's profile. */
    private static EmployerProfileActivity verify(String email) throws Exception {
        EmployerVerifyActivity verify = ProfileTest.openRow(R.string.title_activity_employer_or_institute, EmployerVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.corporateMailEt)).setText(email);
        verify.findViewById(R.id.reqOtpBt).performClick();
        AppTestSupport.idleUntil(() -> verify.findViewById(R.id.corporateOtpEt).getTag() != null);
        ((EditText) verify.findViewById(R.id.corporateOtpEt)).setText(StubHttpsServer.lastOtp(email));
        verify.findViewById(R.id.reqOtpBt).performClick();
        return AppTestSupport.start(AppTestSupport.nextStarted(), EmployerProfileActivity.class);
    }
}
