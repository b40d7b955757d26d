package com.torbedex.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;

import java.io.File;

/**
 * Opens a stored document of the selected patient: the file with id "fileid" of module
 * "moduleType" is downloaded and handed to a viewer for its "content_type". The screen closes once
 * the viewer is started.
 */
public class PDFView extends BaseActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long fileId = getIntent().getLongExtra("fileid", 0);
        String url = "https://www.health-app.example/webservices/getPatientAttachment?" +
                "id=" + fileId +
                "&patientId=" + AppUtil.getCurrentSelectedPatientId(this) +
                "&moduleType=" + getIntent().getIntExtra("moduleType", 0);
        String contentType = getIntent().getStringExtra("content_type");
        if (contentType == null) {
            contentType = "application/pdf";
        }
        new DownloadFile(contentType).execute(url, fileId + (contentType.contains("pdf") ? ".pdf" : ".jpeg"));
    }

    private class DownloadFile extends AsyncTask<String, Void, File> {

        private final String contentType;

        private DownloadFile(String contentType) {
            this.contentType = contentType;
            progressDialog = CommonUtils.showProgressDialog(PDFView.this);
        }

        @Override
        protected File doInBackground(String... strings) {
            File file = new File(getCacheDir(), strings[1]);
            CommonUtils.downloadFileFromServer(strings[0], file);
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setDataAndType(FileProvider.getUriForFile(PDFView.this, getPackageName() + ".provider", file), contentType);
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(PDFView.this, getString(R.string.no_view_pdf), Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }
}
