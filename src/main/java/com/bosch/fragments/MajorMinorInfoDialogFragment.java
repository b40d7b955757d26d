/*
 * Shows an information dialog with a title, a single OK button that only dismisses it, and an
 * explanation text taken from a string resource that contains HTML markup.
 */
package com.bosch.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torbedex.activity.R;

public class MajorMinorInfoDialogFragment extends DialogFragment {

    public static MajorMinorInfoDialogFragment newInstance() {
        return new MajorMinorInfoDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.values_setup_info)
                        .setPositiveButton(android.R.string.ok, null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_values_setup, null);
        final TextView txtExplanation = (TextView) dialogView.findViewById(R.id.txt_values_setup_explanation);
        // Html.fromHtml turns the tags in the resource string into styled text; passing the raw
        // string to setText would show the tags literally.
        txtExplanation.setText(Html.fromHtml(getString(R.string.values_setup_explanation)));

        builder.setView(dialogView);

        return builder.create();
    }
}
