package com.torbedex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.torbedex.VO.ResponseVO;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog that takes the OTP sent to the mobile number of a purchased insurance and confirms it.
 * The arguments hold the insurance id ("id") and its upload id ("upload_id"); the host is told
 * the outcome through OnVerifyMobileListener.
 */
public class VerifyMobileNumberActivity extends DialogFragment {

    private static final String TAG = "VerifyMobileNumber";

    public interface OnVerifyMobileListener {
        void onMobileVerify(boolean status);
    }

    private OnVerifyMobileListener mListener;
    private EditText etOtp;
    private Button btSubmit;
    private boolean verified;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVerifyMobileListener) {
            mListener = (OnVerifyMobileListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_verify_mobile_number, container, false);
        if (getDialog() != null) {
            getDialog().setTitle(R.string.text_verify_mobile_title);
        }
        etOtp = (EditText) view.findViewById(R.id.et_verify_mobile_otp);
        btSubmit = (Button) view.findViewById(R.id.bt_verify_mobile_submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = etOtp.getText().toString().trim();
                if (TextUtils.isEmpty(otp)) {
                    etOtp.setError(getString(R.string.hnt_otp));
                } else if (!AppUtil.isOnline(getActivity())) {
                    AppUtil.showToast(getActivity(), getString(R.string.network_error));
                } else {
                    btSubmit.setEnabled(false);
                    AppVolley.getRequestQueue().add(confirmMobile(otp));
                }
            }
        });
        view.findViewById(R.id.bt_verify_mobile_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /** The same confirmation as for the e-mail: the patient, the upload id and the OTP typed. */
    private StringRequest confirmMobile(String otp) {
        final Context context = getActivity().getApplicationContext();
        long uploadId = getArguments() != null ? getArguments().getLong("upload_id") : 0;
        String url = "https://www.portal.example/" + WebServiceUrls.confirmMobile + "patientId="
                + AppUtil.getCurrentSelectedPatientId(context) + "&id=" + uploadId + "&otp=" + Uri.encode(otp);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) {
                    return;
                }
                btSubmit.setEnabled(true);
                ResponseVO responseVO = null;
                try {
                    responseVO = new Gson().fromJson(response, ResponseVO.class);
                } catch (JsonParseException e) {
                    Log.e(TAG, "unreadable response: " + e.getMessage());
                }
                if (responseVO != null && responseVO.getCode() == 0) {
                    AppUtil.showToast(getActivity(), getString(R.string.text_mobile_verified));
                    verified = true;
                    dismiss();
                } else {
                    AppUtil.showToast(getActivity(), getString(R.string.text_invalid_otp));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                btSubmit.setEnabled(true);
                if (error.networkResponse != null) {
                    AppUtil.showToast(getActivity(), getString(R.string.enter_correct_token));
                } else {
                    AppUtil.showErrorDialog(getActivity(), error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onMobileVerify(verified);
        }
    }
}
