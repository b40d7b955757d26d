package com.bosch.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;

import com.torbedex.activity.R;

/**
 * Base of the device screens. While a screen is in front it shows and hides the dialogs that
 * ConnectionService asks for by broadcast ("IntentFilterForDialogsInBaseActivity" with a title and
 * a message, "IntentFilterForDialogsInBaseActivityToHideAllDialogs").
 */
public class BaseActivityNew extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    private BroadcastReceiver mDialogsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("IntentFilterForDialogsInBaseActivity".equals(intent.getAction())) {
                showDialog(intent.getStringExtra("EXTRA_BROADCAST_DIALOG_TITLE"),
                        intent.getStringExtra("EXTRA_BROADCAST_DIALOG_MESSAGE"));
            } else {
                hideProgress();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("IntentFilterForDialogsInBaseActivity");
        filter.addAction("IntentFilterForDialogsInBaseActivityToHideAllDialogs");
        registerReceiver(mDialogsReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mDialogsReceiver);
        hideProgress();
    }

    public void showProgress(String message) {
        showDialog(null, message);
    }

    /**
     * Replaces any dialog shown before.
     */
    private void showDialog(String title, String message) {
        hideProgress();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    public void showLicensesInfoDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.license_info)
                .setMessage("This part uses open-source libraries under the Apache License 2.0: "
                        + "AndroidX, Material Components, Volley and Gson.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
