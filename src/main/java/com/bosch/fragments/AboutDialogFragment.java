/*
 * Builds an "about" alert dialog that shows the app and SDK version labels, plus the firmware,
 * hardware and protocol versions of the last device as read from SharedPreferencesUtils.
 * onCreateDialog inflates the layout and stores the four device TextViews in fields. It fills them
 * in, then calls one of two visibility helpers, which depend on those fields already being set.
 * The single OK button has no listener, so pressing it only dismisses the dialog.
 */
package com.bosch.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bosch.utils.SharedPreferencesUtils;
import com.torbedex.activity.R;

import java.util.Locale;

public class AboutDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreateDialog and used afterwards by showLastDeviceInfo and
     * showNoLastDeviceText; they are null before the dialog is created.
     */
    private TextView mTxtNoLastDevice;
    private TextView mTxtLastFw;
    private TextView mTxtLastHw;
    private TextView mTxtLastProtocol;

    /**
     * Takes no arguments, so everything shown is read when the dialog is created, not stored at
     * construction.
     */
    public static AboutDialogFragment newInstance() {
        return new AboutDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null click listener on the positive button leaves only the default behaviour, which
        // closes the dialog.
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.about_app)
                        .setPositiveButton(android.R.string.ok, null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog attaches the view itself through
        // setView further down.
        View dialogView = inflater.inflate(R.layout.dialog_about, null);
        final TextView txtAppVersion = (TextView) dialogView.findViewById(R.id.txt_app_version);
        // The label is the localized prefix followed by a fixed version literal written in the
        // code.
        txtAppVersion.setText(getString(R.string.app_ver) + " 4.8.3");
        final TextView txtSdkVersion = (TextView) dialogView.findViewById(R.id.txt_sdk_version);
        txtSdkVersion.setText(getString(R.string.sdk_ver) + " 2.2");

        mTxtNoLastDevice = (TextView) dialogView.findViewById(R.id.txt_no_last_device);
        mTxtLastFw = (TextView) dialogView.findViewById(R.id.txt_last_tep_FW);
        mTxtLastHw = (TextView) dialogView.findViewById(R.id.txt_last_tep_HW);
        mTxtLastProtocol = (TextView) dialogView.findViewById(R.id.txt_last_tep_protocol);

        int majorFw = SharedPreferencesUtils.getLastSoftwareMajorVersion();
        int minorFw = SharedPreferencesUtils.getLastSoftwareMinorVersion();
        int hw = SharedPreferencesUtils.getLastHardwareVersion();
        int protocol = SharedPreferencesUtils.getLastProtocol();

        // A stored zero counts as "no device recorded". If major firmware, hardware or protocol is
        // 0, the placeholder text is shown instead. Minor firmware is not checked, so major 3,
        // minor 0, hw 2, protocol 1 displays "FW ver. 3.0".
        if (majorFw != 0 && hw != 0 && protocol != 0) {
            // Locale.getDefault() formats the digits according to the user's locale.
            mTxtLastFw.setText(String.format(Locale.getDefault(), "FW ver. %d.%d", majorFw, minorFw));
            mTxtLastHw.setText(String.format(Locale.getDefault(), "HW ver. %d", hw));
            mTxtLastProtocol.setText(String.format(Locale.getDefault(), "Protocol ver. %d", protocol));
            showLastDeviceInfo();
        } else {
            showNoLastDeviceText();
        }

        builder.setView(dialogView);

        return builder.create();
    }

    /**
     * Hides the "no last device" placeholder and shows the three version lines.
     */
    private void showLastDeviceInfo() {
        mTxtNoLastDevice.setVisibility(View.GONE);
        mTxtLastFw.setVisibility(View.VISIBLE);
        mTxtLastHw.setVisibility(View.VISIBLE);
        mTxtLastProtocol.setVisibility(View.VISIBLE);
    }

    /**
     * The exact inverse of showLastDeviceInfo: the placeholder is shown and all three version
     * lines are removed from the layout.
     */
    private void showNoLastDeviceText() {
        mTxtNoLastDevice.setVisibility(View.VISIBLE);
        mTxtLastFw.setVisibility(View.GONE);
        mTxtLastHw.setVisibility(View.GONE);
        mTxtLastProtocol.setVisibility(View.GONE);
    }
}
