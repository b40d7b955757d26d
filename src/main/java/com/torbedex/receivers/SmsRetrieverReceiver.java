package com.torbedex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the SMS Retriever (started by StartSmsRetriever and the dashboards) hands
 * over, and passes its 6-digit OTP on as the "OTPONRECEIVE" local broadcast, extra "OTP", that
 * OTPValidateActivity and the dashboards listen for.
 */
public class SmsRetrieverReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // A timeout (no SMS within 5 minutes) sends nothing.
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            Matcher otp = Pattern.compile("\\d{6}").matcher(String.valueOf(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)));
            if (otp.find()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("OTPONRECEIVE").putExtra("OTP", otp.group()));
            }
        }
    }
}
