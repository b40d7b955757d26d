package com.torbedex.community.activity.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;
import com.torbedex.activity.R;

/**
 * Shows the image at the "FullScreenImageFrommeta" url over the whole screen. A tap closes it.
 */
public class FullScreenImageFragment extends DialogFragment {

    public FullScreenImageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_screen_image, container, false);
        ImageView imageView = view.findViewById(R.id.full_screen_image);
        String url = getArguments() != null ? getArguments().getString("FullScreenImageFrommeta") : null;
        if (url != null && !url.isEmpty()) {
            Picasso.with(getActivity()).load(url).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
