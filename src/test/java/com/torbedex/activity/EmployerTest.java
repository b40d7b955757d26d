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
        EmployerVerifyActivity verify = ProfileTest.openRow(R.string.title_activity_employer_or_institute, EmployerVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.corporateMailEt)).setText("asha@sampleworks.example");
        verify.findViewById(R.id.reqOtpBt).performClick();
        AppTestSupport.idleUntil(() -> verify.findViewById(R.id.corporateOtpEt).getTag() != null);
        ((EditText) verify.findViewById(R.id.corporateOtpEt)).setText(StubHttpsServer.lastOtp("asha@sampleworks.example"));
        verify.findViewById(R.id.reqOtpBt).performClick();
        EmployerProfileActivity profile = AppTestSupport.start(AppTestSupport.nextStarted(), EmployerProfileActivity.class);
        assertEquals("Sample Works Ltd", ((TextView) profile.findViewById(R.id.tv_org_name)).getText().toString());
        assertEquals(1, StubHttpsServer.state("employerVerifications").size());
    }

    @Test
    public void verifiesAWorkEmailWithAPlusSign() throws Exception {
        EmployerVerifyActivity verify = ProfileTest.openRow(R.string.title_activity_employer_or_institute, EmployerVerifyActivity.class);
        ((EditText) verify.findViewById(R.id.corporateMailEt)).setText("asha+hr@sampleworks.example");
        verify.findViewById(R.id.reqOtpBt).performClick();
        AppTestSupport.idleUntil(() -> verify.findViewById(R.id.corporateOtpEt).getTag() != null);
        ((EditText) verify.findViewById(R.id.corporateOtpEt)).setText(StubHttpsServer.lastOtp("asha+hr@sampleworks.example"));
        verify.findViewById(R.id.reqOtpBt).performClick();
        AppTestSupport.start(AppTestSupport.nextStarted(), EmployerProfileActivity.class);
        assertEquals("asha+hr@sampleworks.example", StubHttpsServer.state("employerVerifications").get(0).get("emailId"));
    }
}
