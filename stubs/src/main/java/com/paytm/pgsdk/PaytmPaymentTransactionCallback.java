package com.paytm.pgsdk;

import android.os.Bundle;

/**
 * Stand-in for Paytm's PaytmPaymentTransactionCallback (not served by any registry): the outcomes
 * a payment can report.
 */
public interface PaytmPaymentTransactionCallback {

    void someUIErrorOccurred(String inErrorMessage);

    void onTransactionResponse(Bundle inResponse);

    void networkNotAvailable();

    void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl);

    void onBackPressedCancelTransaction();

    void onTransactionCancel(String inErrorMessage, Bundle inResponse);
}
