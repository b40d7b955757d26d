package com.torbedex.reports;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torbedex.activity.BaseActivity;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;
import com.torbedex.utils.VolleyMultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one report (an image or PDF picked from the device, with a title) for the selected
 * patient, then goes back to the report list, which MyReportsActivity closed when opening this.
 */
public class AddReportActivity extends BaseActivity {

    private static final int PICK_REPORT = 1;
    private EditText reportTitle;
    private TextView reportFile;
    private ProgressBar progressBar;
    private Uri reportUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_report);
        reportTitle = findViewById(R.id.report_title_et);
        reportFile = findViewById(R.id.report_file_tv);
        progressBar = findViewById(R.id.report_progress);
        Button pick = findViewById(R.id.report_pick_btn);
        Button save = findViewById(R.id.report_save_btn);
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
                startActivityForResult(intent, PICK_REPORT);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadReport();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_REPORT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            reportUri = data.getData();
            reportFile.setText(reportUri.getLastPathSegment());
        }
    }

    private void uploadReport() {
        final String title = reportTitle.getText().toString().trim();
        if (title.isEmpty()) {
            reportTitle.setError(getString(R.string.report_enter_title));
            return;
        }
        if (reportUri == null) {
            AppUtil.showToast(this, getString(R.string.report_pick_file));
            return;
        }
        if (!AppUtil.isOnline(this)) {
            AppUtil.showToast(this, getString(R.string.network_error));
            return;
        }
        final byte[] content = readReport(reportUri);
        if (content == null) {
            AppUtil.showToast(this, getString(R.string.report_pick_file));
            return;
        }
        final String contentType = getContentResolver().getType(reportUri);
        final String fileName = reportUri.getLastPathSegment();
        progressBar.setVisibility(View.VISIBLE);
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST,
                "https://www.health-app.example/patientFileCollection/save",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("AddReportActivity", "response = " + new String(response.data));
                        AppUtil.showToast(AddReportActivity.this, getString(R.string.report_uploaded));
                        startActivity(new Intent(AddReportActivity.this, MyReportsActivity.class));
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                AppUtil.showErrorDialog(AddReportActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(AddReportActivity.this)));
                params.put("tags", title);
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> data = new HashMap<>();
                data.put("file", new DataPart(TextUtils.isEmpty(fileName) ? "report" : fileName, content, contentType));
                return data;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(AddReportActivity.this, super.getHeaders());
            }
        };
        AppVolley.getRequestQueue().add(request);
    }

    private byte[] readReport(Uri uri) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e("AddReportActivity", "Report not read: " + e.getMessage());
            return null;
        }
        return out.toByteArray();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MyReportsActivity.class));
        super.onBackPressed();
    }
}
