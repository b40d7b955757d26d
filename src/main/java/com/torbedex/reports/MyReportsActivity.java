/*
 * Lists the current patient's uploaded report files and acts on them. A Volley GET fetches the
 * list as JSON. Gson parses it, the code sorts it newest first, and a RecyclerView shows it. Taps
 * on a row come back through the adapter's listener. A tap downloads the file into the cache and
 * opens it in a viewer; a confirmed long press deletes it on the server and removes the row. One
 * action hands the file to a prescription screen. The lab test action saves the file id, asks for
 * an address, then stores the address details before opening the sample collection date screen.
 * The fetch, the delete and the download share one progress dialog field.
 */
package com.torbedex.reports;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.velrovik.UploadPrescription;
import com.torbedex.VO.AddressVO;
import com.torbedex.VO.PatientFileCollection;
import com.torbedex.activity.BaseActivity;
import com.torbedex.activity.MyAddressMapActivity;
import com.torbedex.activity.R;
import com.torbedex.adapters.MyUploadsRecylerAdater;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;
import com.zenrazo.Utils.LineDividerDecor;
import com.torleza.activities.TorlezaSampleCollectionDateActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to the adapter as its click listener, so each row action arrives here with that
 * row's PatientFileCollection.
 */
public class MyReportsActivity extends BaseActivity implements MyUploadsRecylerAdater.OnClickListeners {
    private LinearLayout noData;
    private RecyclerView reportsInfo;
    /**
     * Replaced with a new list on each non-empty fetch response and shared with the adapter; the
     * delete callback removes from this same list by index, so the adapter sees the change.
     */
    private ArrayList<PatientFileCollection> patientFileCollections;
    private MyUploadsRecylerAdater myUploadsRecylerAdater;
    private RequestQueue mRequestQueue;
    private TextView switchUserName;
    private TextView title;
    private Button add_report,upload_report;
    /**
     * Request code for the address screen opened in labTestClick; onActivityResult only acts when
     * the result carries this code.
     */
    private int ADDRESS_RESULT = 1001;

    /**
     * Shared by the fetch, the delete request and the download task. Each creates the dialog only
     * while this is null, and dismissProgressDialog sets it back to null, so overlapping work
     * shows a single dialog that the first one to finish closes.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myreports);
        reportsInfo = (RecyclerView) findViewById(R.id.rv_preference_info);
        add_report =(Button) findViewById(R.id.add_report);
        upload_report =(Button) findViewById(R.id.upload_report);

        ImageView backButton = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        noData = (LinearLayout) findViewById(R.id.nodata);

        switchUserName = (TextView) findViewById(R.id.switch_user_name);
        // The name is looked up twice: once to test for null, once to show it; when there is no
        // name the label is set to empty text.
        if (AppUtil.getCurrentSelectedPatientName(this,
                AppUtil.getCurrentSelectedPatientId(this)) != null)
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(this,
                    AppUtil.getCurrentSelectedPatientId(this)));
        else
            switchUserName.setText("");

        RecylerList();

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The empty-state view shows until the fetch response decides; if the device is offline,
        // no request is queued and it stays visible.
        noData.setVisibility(View.VISIBLE);
        mRequestQueue = AppVolley.getRequestQueue();
        if (AppUtil.isOnline(this))
            mRequestQueue.add(getMyUploadReports());
        else
            AppUtil.showToast(this, getString(R.string.network_error));

        // Both buttons open the same add screen and finish this one, so a later return builds the
        // list again from a fresh fetch.
        add_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyReportsActivity.this,AddReportActivity.class));
                finish();
            }
        });
        upload_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyReportsActivity.this,AddReportActivity.class));
                finish();
            }
        });

    }
    /**
     * Only prepares the vertical layout and divider; the adapter is attached later, when the fetch
     * returns rows.
     */
    private void RecylerList() {
        reportsInfo.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        reportsInfo.setLayoutManager(linearLayoutManager);
        reportsInfo.addItemDecoration(new LineDividerDecor(this,LinearLayoutManager.VERTICAL,14));
    }

    /**
     * Builds the request but does not queue it; the caller adds it to the queue. The query carries
     * the report id and the current patient id. On success it removes the entry at the position
     * captured at long-press time and redraws the whole adapter.
     */
    private StringRequest createDeleteReportRequest(final PatientFileCollection patientFileCollection, final int position) {
        // The dialog appears as soon as the request is built, before it is sent.
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(MyReportsActivity.this);
        long patientId = AppUtil.getCurrentSelectedPatientId(MyReportsActivity.this);
        String url = "https://www.health-app.example/" + WebServiceUrls.deleteReport +
                "id=" + patientFileCollection.getId() +
                "&patientId=" + patientId;
        Log.d("MyReportsActvity", "url = " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MyReportsActvity", WebServiceUrls.deleteReport + " response = " + response);
                dismissProgressDialog();
                patientFileCollections.remove(position);
                myUploadsRecylerAdater.notifyDataSetChanged();
                // Switches to the empty view only when the last report is gone; otherwise the list
                // stays visible.
                if (patientFileCollections.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                    reportsInfo.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // Volley leaves networkResponse null when no HTTP reply arrived, for example after
                // a timeout, so that case and every non-503 status fall through to the generic
                // error dialog.
                NetworkResponse errResponse = error.networkResponse;

                if (errResponse != null) {
                    if (errResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(MyReportsActivity.this);
                    } else {
                        AppUtil.showErrorDialog(MyReportsActivity.this, error);
                    }
                } else {
                    AppUtil.showErrorDialog(MyReportsActivity.this, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Wraps Volley's default headers with the app's own headers before each send.
                return AppUtil.addHeadersForApp(MyReportsActivity.this, super.getHeaders());
            }
        };
        return stringRequest;
    }

    /**
     * Fetches all file records for the currently selected patient; the body is expected to be a
     * JSON array of PatientFileCollection.
     */
    private StringRequest getMyUploadReports() {
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(MyReportsActivity.this);
        String url;
        url = "https://www.health-app.example/patientFileCollection/search?patientId=" + AppUtil.getCurrentSelectedPatientId(this);
        Log.d("MyReportsActvity", "url = " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MyReportsActvity", " response = " + response);
                dismissProgressDialog();
                // A null or empty body is treated the same as a patient with no reports.
                if (response != null && response.length() != 0) {
                    Type type = new TypeToken<Collection<PatientFileCollection>>() {
                    }.getType();
                    patientFileCollections = new ArrayList<>();
                    // Gson builds an ArrayList for a Collection target type, which lets the cast
                    // hold.
                    ArrayList<PatientFileCollection> data = (ArrayList<PatientFileCollection>) AppUtil.getGson().fromJson(response, type);
                    patientFileCollections.addAll(data);
                    // Newest reports first
                    Collections.sort(patientFileCollections, new Comparator<PatientFileCollection>() {
                        @Override
                        public int compare(PatientFileCollection o1, PatientFileCollection o2) {
                            if (o1.getDateCreated() == null)
                                return o2.getDateCreated() == null ? 0 : 1;
                            if (o2.getDateCreated() == null)
                                return -1;
                            return o2.getDateCreated().compareTo(o1.getDateCreated());
                        }
                    });
                    Log.e("patientFileCollections",""+patientFileCollections.size());
                    if (patientFileCollections.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                        reportsInfo.setVisibility(View.GONE);
                    } else {
                        noData.setVisibility(View.GONE);
                        reportsInfo.setVisibility(View.VISIBLE);
                        // A new adapter is created on each successful fetch and bound to the
                        // shared list, with this activity as the listener for row actions.
                        myUploadsRecylerAdater = new MyUploadsRecylerAdater(MyReportsActivity.this, R.layout.reports_row_view, patientFileCollections,MyReportsActivity.this);
                        reportsInfo.setAdapter(myUploadsRecylerAdater);
                    }
                } else {
                    noData.setVisibility(View.VISIBLE);
                    reportsInfo.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                NetworkResponse errResponse = error.networkResponse;

                if (errResponse != null) {
                    if (errResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(MyReportsActivity.this);
                    } else {
                        AppUtil.showErrorDialog(MyReportsActivity.this, error);
                    }
                } else {
                    AppUtil.showErrorDialog(MyReportsActivity.this, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(MyReportsActivity.this, super.getHeaders());
            }
        };
        // Sets a 10000 ms timeout with Volley's default retry count. A backoff multiplier of 1.0
        // adds the full current timeout on each retry, so with the default single retry the
        // attempts wait 10 s and then 20 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        return stringRequest;
    }


    @Override
    public void onItemClick(PatientFileCollection patientFileCollections) {
        Log.d("MyReportsActvity", "********* grid item clicked ***********");

        if (patientFileCollections.getFile().getContentType().contains("pdf")) {
            // The constructor shows the progress dialog on the UI thread; execute passes the URL
            // and the file name to doInBackground in that order.
            new DownloadFile(patientFileCollections.getFile().getContentType())
                    .execute(
                            "https://www.health-app.example/webservices/getPatientAttachment?" +
                                    "id=" + patientFileCollections.getFileId() +
                                    "&patientId=" + AppUtil.getCurrentSelectedPatientId(this) + "&moduleType=2",
                            patientFileCollections.getFileId() + ".pdf");
            Log.e("url111",""+"https://www.health-app.example/webservices/getPatientAttachment?" +
                    "id=" + patientFileCollections.getFileId() +
                    "&patientId=" + AppUtil.getCurrentSelectedPatientId(this));
        } else {
            new DownloadFile(patientFileCollections.getFile().getContentType())
                    .execute(
                            "https://www.health-app.example/webservices/getPatientAttachment?" +
                                    "id=" + patientFileCollections.getFileId() +
                                    "&patientId=" + AppUtil.getCurrentSelectedPatientId(this) + "&moduleType=2",
                            patientFileCollections.getFileId() + ".jpeg");

            Log.e("url222",""+"https://www.health-app.example/webservices/getPatientAttachment?" +
                    "id=" + patientFileCollections.getFileId() +
                    "&patientId=" + AppUtil.getCurrentSelectedPatientId(this));
        }

    }

    @Override
    public void buyMedicineClick(PatientFileCollection patientFileCollections) {
            // Hands the file id and its content type to the prescription screen as intent extras;
            // nothing comes back to this activity.
            Intent intent = new Intent(getApplicationContext(), UploadPrescription.class);
            intent.putExtra("fileId", patientFileCollections.getFileId());
            intent.putExtra("contentType",patientFileCollections.getFile().getContentType());
            startActivity(intent);
    }

    @Override
    public void labTestClick(PatientFileCollection patientFileCollections) {
        // Wipes every key in this preference file before writing, so no values from an earlier
        // booking carry over; onActivityResult later adds the address fields to the same file next
        // to "product".
        SharedPreferences sharedPrefs = getSharedPreferences("SharedPreferenceFile", MODE_PRIVATE);
        sharedPrefs.edit().clear().apply();
        SharedPreferences.Editor editor = getSharedPreferences("SharedPreferenceFile", MODE_PRIVATE).edit();
        editor.putString("product", String.valueOf(patientFileCollections.getFileId()));
        editor.apply();

        // Opened for a result so the chosen address comes back to onActivityResult under
        // ADDRESS_RESULT; the extras ask for edit mode for the current patient.
        Intent intent = new Intent(getApplicationContext(), MyAddressMapActivity.class);
        intent.putExtra("edit", true);
        intent.putExtra("patient_id", AppUtil.getCurrentSelectedPatientId(this));
        startActivityForResult(intent, ADDRESS_RESULT);
    }

    @Override
    public void onLongItemClick(final PatientFileCollection patientFileCollections, final int position) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(getString(R.string.label_delete_report));
        alertBuilder.setTitle("");
        alertBuilder.setPositiveButton(R.string.text_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Gets the queue from AppVolley again instead of using the field set in
                        // onCreate.
                        RequestQueue mRequestQueue = AppVolley.getRequestQueue();
                        if (AppUtil.isOnline(MyReportsActivity.this))
                            mRequestQueue.add(createDeleteReportRequest(patientFileCollections, position));
                        else {
                            AppUtil.showToast(MyReportsActivity.this, getString(R.string.network_error));
                        }
                    }
                });
        alertBuilder.setNegativeButton(R.string.label_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();

    }


    /**
     * Does nothing once the activity is finishing. Otherwise it closes a visible dialog and clears
     * the field, so the next request or download creates a fresh dialog.
     */
    public void dismissProgressDialog() {
        if (!isFinishing())
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == ADDRESS_RESULT) {
            if (data == null) {
                return;
            }
            // Writes the address, pincode, mobile number without its ISD code, email, address id
            // and patient id into the same file that labTestClick filled. It also writes the fixed
            // code "EP" and a profile JSON of {"sourceId":3}.
            SharedPreferences sharedPrefs = getSharedPreferences("SharedPreferenceFile", MODE_PRIVATE);
            AddressVO bookNowAddress = (AddressVO) data.getSerializableExtra("book_now_address");
            SharedPreferences.Editor editor = sharedPrefs.edit();
            String address = AppUtil.getAddress(bookNowAddress);
            editor.putString("address", address);
            editor.putString("pincode", bookNowAddress.getPostalCode());
            editor.putString("mobile", AppUtil.getPhNoWithoutIsdCode(bookNowAddress.getMobileNumber()));
            editor.putString("email", bookNowAddress.getEmail());
            editor.putLong("addressId", bookNowAddress.getId());
            editor.putLong("patientId", AppUtil.getCurrentSelectedPatientId(this));
            editor.putString("code", "EP");

            JSONObject jsonObject = new JSONObject();
            try {
                // The checked JSONException must be caught, though a non-null key with an int
                // value does not raise it.
                jsonObject.put("sourceId", 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            editor.putString("profile", jsonObject.toString());

            editor.apply();

            // apply updates the in-memory preferences at once, so this read sees the id just
            // written. An address id of 0 skips navigation with no message.
            if (sharedPrefs.getLong("addressId", 0) != 0) {
                // The city must equal one of two names, ignoring case, for the sample collection
                // date screen to open; any other city only gets a toast.
                if (bookNowAddress.getCity().equalsIgnoreCase("Hyderabad") || bookNowAddress.getCity().equalsIgnoreCase("Secunderabad"))
                    startActivity(new Intent(getApplicationContext(), TorlezaSampleCollectionDateActivity.class));
                else
                    AppUtil.showToast(MyReportsActivity.this, "We regret to inform, that currently our services are not available for the given address");
            }
        } else
            AppUtil.showToast(MyReportsActivity.this, getString(R.string.address_mandatory));
    }

    /**
     * Downloads one attachment into the app cache on a background thread, then opens it in an
     * external viewer on the UI thread.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        String fileName;
        String content_type;

        private DownloadFile(String content_type) {
            this.content_type = content_type;
            if (progressDialog == null)
                progressDialog = CommonUtils.showProgressDialog(MyReportsActivity.this);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // strings[0] is the download URL and strings[1] the local file name, in the order
            // onItemClick passes them to execute.
            String fileUrl = strings[0];
            fileName = strings[1];
            // mkdir's result is not checked, so an existing folder is simply reused.
            File folder = new File(getCacheDir(), "CallAMbulance_PDF");
            folder.mkdir();
            File pdfFile = new File(folder, fileName);
            try {
                // createNewFile returns false for a file that already exists, and the download
                // then proceeds over it. Only an IOException stops the task, and nulling fileName
                // is how onPostExecute learns of the failure.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                fileName = null;
                return null;
            }
            CommonUtils.downloadFileFromServer(fileUrl, pdfFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgressDialog();
            if (fileName == null) {
                AppUtil.showToast(MyReportsActivity.this, "Unable to save the report");
                return;
            }
            File pdfFile;

            if (content_type.contains("pdf")) {
                pdfFile = new File(getCacheDir() + "/CallAMbulance_PDF/" + fileName);
            } else {
                pdfFile = new File(getCacheDir() + "/CallAMbulance_PDF/" + fileName);
            }
            Log.e("pdfFile", pdfFile.getAbsolutePath());
            // Other apps cannot open a file in this app's cache by path. FileProvider exposes it
            // as a content URI under the authority "<packageName>.provider", and the
            // read-permission flag lets the receiving viewer open it.
            Uri path = FileProvider.getUriForFile(MyReportsActivity.this, getPackageName() + ".provider", pdfFile);
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is the server's content type, so the system offers only apps that
            // handle that type. When none is installed, startActivity throws
            // ActivityNotFoundException and a toast explains it.
            pdfIntent.setDataAndType(path, content_type);
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(MyReportsActivity.this, getString(R.string.no_view_pdf), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
