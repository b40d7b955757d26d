package com.torbedex.community.activity.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.torbedex.community.activity.model.Feed;
import com.torbedex.community.activity.utils.ApiCallBack;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;
import com.torbedex.utils.VolleyMultipartRequest;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a new question (with the picked image under "path", when there is one) or an answer to
 * a feed. The feed the server saved goes back to the view through updateData.
 */
public class PostQuestionPresenter implements ApiCallBack {

    private static final String TAG = "PostQuestionPresenter";
    private static final int COMMENT_REQUEST_CODE = 301;

    public interface PostView {
        void updateData(Feed feed);

        void showProgressBar();

        void hideProgressBar();
    }

    private PostView postView;
    private Context context;

    public PostQuestionPresenter(PostView postView, Context context) {
        this.postView = postView;
        this.context = context;
    }

    public void uploadQuestion(Map<String, String> params) {
        final Map<String, String> form = new HashMap<>(params);
        final String path = form.remove("path");
        postView.showProgressBar();
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST,
                "https://www.patient-app.example/rest/feed/saveQuestion",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        onSuccessResponse(new String(response.data), 0);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFailureResponse(error, 0);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                if (TextUtils.isEmpty(path)) {
                    return null;
                }
                Map<String, DataPart> data = new HashMap<>();
                File file = new File(path);
                data.put("file", new DataPart(file.getName(), readFile(file), "image/jpeg"));
                return data;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }
        };
        AppVolley.getRequestQueue().add(request);
    }

    public void postComment(Feed feed, String comment) {
        Map<String, String> params = new HashMap<>();
        params.put("parentId", String.valueOf(feed.getId()));
        params.put("message", AppUtil.convertStringToUTF8(comment));
        params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(context)));
        postView.showProgressBar();
        AppVolley.getRequestQueue().add(AppVolley.RequestAPICall(context,
                "https://www.patient-app.example/rest/feed/saveComment", Request.Method.POST, this, COMMENT_REQUEST_CODE, params));
    }

    private static byte[] readFile(File file) {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    throw new EOFException("Attachment ended after " + read + " bytes");
                }
                read += n;
            }
        } catch (Exception e) {
            Log.e(TAG, "Attachment not read: " + e.getMessage());
            throw new IllegalStateException("Attachment not read", e);
        }
        return bytes;
    }

    @Override
    public void onSuccessResponse(String response, int requestCode) {
        postView.hideProgressBar();
        Feed feed = null;
        try {
            feed = new Gson().fromJson(response, Feed.class);
        } catch (Exception e) {
            Log.e(TAG, "Saved feed not read: " + e.getMessage());
        }
        postView.updateData(feed);
    }

    @Override
    public void onFailureResponse(VolleyError error, int requestCode) {
        postView.hideProgressBar();
        AppUtil.showErrorDialog(context, error);
    }
}
