/*
 * Shows the doctors for one speciality so the user can pick one and move on to booking. onCreate
 * reads the speciality, patient and caller tag from the intent, builds an adapter around an empty
 * list, then fetches the doctors over Volley. The response replaces the list, and each doctor's
 * profile image is either found on disk or downloaded through Retrofit. countApi counts pending
 * downloads, so the progress dialog closes and the adapter refreshes once the last one settles.
 * The adapter reports the chosen doctor through doctorsSelection, and the proceed button passes
 * that choice to the next screen.
 */
package com.zenrazo.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.torbedex.RetrofitService.RetrofitClientInstance;
import com.torbedex.RetrofitService.RetrofitWebServices;
import com.torbedex.VO.DashboardVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;
import com.zenrazo.Utils.Utils;
import com.zenrazo.adapters.DoctorsAdapter;
import com.zenrazo.vo.DoctorDetailsVO;
import com.zenrazo.vo.SpecialityResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public class DoctorsListActivity extends TeleHealthBaseActivity implements DoctorsAdapter.SpecDynClickListener {
    private String TAG = DoctorsListActivity.class.getSimpleName();
    private RecyclerView mRecyclerViewDoctors;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Zero means no doctor chosen yet; the proceed button refuses to continue until
     * doctorsSelection stores another value.
     */
    private long doctorProfileId = 0;
    private long patientId = 0;
    /**
     * Stays -1 when the intent carries no speciality, and that -1 is then sent as the query
     * parameter; goToNextScreen blocks only a value of 0.
     */
    private long speciailtyId = -1;
    private DashboardVO dashboardVO = null;
    private double doctorsFee = 0;
    private DoctorsAdapter doctorsAdapter;
    private ArrayList<DoctorDetailsVO> doctorsListVOArrayList = null;
    private ProgressDialog progressDialog = null;
    private LinearLayout doctorsMainLayout;
    private Button btnProced;
    private String activityFrom = "";
    private String specialityName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctors_list_layout);
        BaseLogAnalyticsEvents.createPageEvent(this);

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The adapter is built around this empty list in setDoctorsAdapter, so it must exist
        // before that call; the server response later swaps in a new list.
        doctorsListVOArrayList = new ArrayList<>();
        mRecyclerViewDoctors = findViewById(R.id.dialog_doctors_recycleView);
        btnProced = findViewById(R.id.proceedBtn);
        doctorsMainLayout = findViewById(R.id.doctorsMainLayout);

        if (null != getIntent() && getIntent().hasExtra("SPECIALITY")) {
            // The same object is passed unchanged to the next screen under the same key.
            dashboardVO = (DashboardVO) getIntent().getSerializableExtra("SPECIALITY");
            speciailtyId = dashboardVO.getKey();
            specialityName = dashboardVO.getName();
        }

        if (null != getIntent() && getIntent().hasExtra("patientId")) {
            patientId = getIntent().getLongExtra("patientId", -1);
        }

        if (null != getIntent() && getIntent().hasExtra("activityFRrom")) {
            activityFrom = getIntent().getStringExtra("activityFRrom");
        }

        // The adapter has to exist before the fetch starts, because the response handler calls
        // doctorsAdapter.setData.
        setDoctorsAdapter();
        specialityDoctorsFromData();

        btnProced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doctorProfileId==0){
                    AppUtil.showToast(DoctorsListActivity.this, getString(R.string.msg_please_select_doctor));
                }else {
                    goToNextScreen();
                }

            }
        });


        ImageView cancelIv = findViewById(R.id.cancelIv);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void setDoctorsAdapter() {
        mRecyclerViewDoctors.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewDoctors.setLayoutManager(mLayoutManager);
        mRecyclerViewDoctors.setItemAnimator(new DefaultItemAnimator());
        mRecyclerViewDoctors.addItemDecoration(new SpacingItemDecoration(getResources()
                .getDimensionPixelOffset(R.dimen.chip_horizontal_margin),
                getResources()
                        .getDimensionPixelOffset(R.dimen.chip_vertical_margin)));

        // The adapter reads patientId straight from the intent with a default of -1, not from the
        // patientId field.
        doctorsAdapter = new DoctorsAdapter(DoctorsListActivity.this, doctorsListVOArrayList, this, specialityName, getIntent().getLongExtra("patientId", -1));

        mRecyclerViewDoctors.setAdapter(doctorsAdapter);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public void doctorsSelection(DoctorDetailsVO doctorDetailsVO, View view) {
        // Called by the adapter when a row is chosen; each call overwrites the last, so only the
        // most recently selected doctor and fee are used.
        doctorProfileId = doctorDetailsVO.getDoctorProfileId();
        doctorsFee = doctorDetailsVO.getPrice();
    }

    private void goToNextScreen() {
        // Reads the intent again with a default of -1, so only an explicit 0 shows the server
        // error; a missing extra goes through as -1.
        long patientId = getIntent().getLongExtra("patientId", -1);
        if (patientId == 0) {
            Utils.SnackBarMsg(doctorsMainLayout, getString(R.string.server_error), this);
        } else if (speciailtyId == 0) {
            Utils.SnackBarMsg(doctorsMainLayout, getString(R.string.msg_please_select_speciality), this);
        }  else {
            // The fee is stored as text built from the double, so a fee of 250 is saved as
            // "250.0".
            CommonUtils.getSP(DoctorsListActivity.this).edit().putString("doctorFee", "" + doctorsFee).apply();

            // Sets a static value shared across screens from the chosen patient's first name
            // before the next screen starts.
            Constant.MEMBER_NAME = AppUtil.getPatientVO(patientId, this).getFirstName();
            Intent intent;
            // The single & evaluates both sides; only when both hold does the flow skip symptoms
            // and go straight to BookAppointment with empty symptoms and remark.
            if (speciailtyId == getResources().getInteger(R.integer.covid_specialist) & activityFrom.equalsIgnoreCase("COVID_SELF_CHECKER")) {
                intent = new Intent(DoctorsListActivity.this, BookAppointment.class);
                intent.putExtra("symptoms", "");
                intent.putExtra("remark", "");
            } else {
                intent = new Intent(DoctorsListActivity.this, AddMoreSymptomsActivity.class);
            }
            intent.putExtra("SPECIALITY", dashboardVO);
            intent.putExtra("doctorProfileId", doctorProfileId);
            intent.putExtra("patientId", patientId);
            startActivity(intent);
            Utils.animForward(DoctorsListActivity.this);

        }

    }

    private void specialityDoctorsFromData() {
        RequestQueue requestQueue = AppVolley.getRequestQueue();
        // When offline only a toast appears; getSpecialityList is never called, so no progress
        // dialog is opened.
        if (AppUtil.isOnline(this))
            requestQueue.add(getSpecialityList());
        else
            AppUtil.showToast(this, getString(R.string.network_error));
    }

    private StringRequest getSpecialityList() {
        // An open dialog is reused; dismissProgressDialog clears the field, so a later call opens
        // a fresh one.
        if (null == progressDialog) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }
        String msgTemplateUrl = "https://api.clinic.example/v1.0/telehealthSpecialitiesList?specialityId=" + speciailtyId;
        Log.d(TAG, "QuestionsFromServer URL - " + msgTemplateUrl);
        StringRequest postRequest = new StringRequest(Request.Method.GET, msgTemplateUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "QuestionsFromServer - " + response);
                        SpecialityResponse specialityResponse;
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                specialityResponse = new Gson().fromJson(response, SpecialityResponse.class);
                                if (specialityResponse.getCode() == 0) {
                                    // Only the first speciality entry is read. An empty
                                    // specialities list throws here and ends in the catch below,
                                    // which closes the dialog and shows the failure toast.
                                    doctorsListVOArrayList = specialityResponse.getSpecialitiesList().get(0).getDoctorsList();
                                    for (int i = 0; i < doctorsListVOArrayList.size(); i++) {
                                        DoctorDetailsVO mDoctorDetailsVO = doctorsListVOArrayList.get(i);
                                        setProfileImage(mDoctorDetailsVO, i);
                                    }
                                    // The list is shown at once; rows whose image is still
                                    // downloading are refreshed when the last download callback
                                    // calls setData again.
                                    doctorsAdapter.setData(doctorsListVOArrayList);
                                    // With no doctors the loop never calls setProfileImage, so the
                                    // dialog must be closed here or it would stay open.
                                    if (doctorsListVOArrayList.isEmpty()) {
                                        dismissProgressDialog();
                                    }
                                } else {
                                    dismissProgressDialog();
                                    AppUtil.showToast(DoctorsListActivity.this, specialityResponse.getResponseMessage());
                                }

                            } else {
                                dismissProgressDialog();
                                AppUtil.showToast(DoctorsListActivity.this, getResources().getString(R.string.text_failed_to_process_request));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                            AppUtil.showToast(DoctorsListActivity.this, getResources().getString(R.string.text_failed_to_process_request));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "******************* onErrorResponse ******************* \n");
                        dismissProgressDialog();
                        // A 503 shows the server-busy message. Other server error codes and a
                        // missing network response show the generic server error.
                        if (error.networkResponse != null) {
                            if (error.networkResponse.statusCode == 503) {
                                AppUtil.showToast(DoctorsListActivity.this, getResources().getString(R.string.text_server_busy));
                            } else {
                                AppUtil.showToast(DoctorsListActivity.this, getString(R.string.server_error));
                            }
                        } else
                            AppUtil.showToast(DoctorsListActivity.this, getString(R.string.server_error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and lets AppUtil add the app's own headers
                // to that map.
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(DoctorsListActivity.this, params);
            }
        };


        // 15 second timeout, one retry, backoff multiplier 1.0, so the retry also waits 15
        // seconds: roughly 30 seconds before the error listener runs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 15, 1, 1.0f));
        return postRequest;
    }

    private void dismissProgressDialog() {
        // Skipped while the activity is finishing. Clearing the field after dismissing lets
        // getSpecialityList create a new dialog next time.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    // Number of profile image downloads still in progress
    int countApi = 0;

    private void setProfileImage(DoctorDetailsVO mDoctorDetailsVO, int postion) {
        String profile_folderPath = getResources().getString(R.string.doc_profile_image_path);
        // Looks for a cached image named by the doctor's fileId inside the resource-defined
        // profile folder.
        boolean isExist = AppUtil.checkIfFileExists(DoctorsListActivity.this,
                String.valueOf(mDoctorDetailsVO.getFileId()), profile_folderPath);
        Log.d(TAG, "File Exists ???" + isExist);
        if (!isExist) {
            // With a fileId of zero or below, or when offline, nothing is downloaded and the
            // doctor's path is left as received.
            if (mDoctorDetailsVO.getFileId() > 0 && AppUtil.isOnline(DoctorsListActivity.this)) {
                DownloadFileRetrofit(mDoctorDetailsVO, profile_folderPath, postion);
            }
        } else {
            // For fileId 42 this resolves to 42.png in the profile folder under the external
            // storage root, matching the name used when downloads are written.
            File file = new File(Environment.getExternalStorageDirectory() + profile_folderPath, String.valueOf(mDoctorDetailsVO.getFileId()) + ".png");
            mDoctorDetailsVO.setPath(file.getAbsolutePath());
            doctorsListVOArrayList.set(postion, mDoctorDetailsVO);
        }

        // The dialog is only considered at the last index. If no download is pending it closes
        // here; otherwise the callback that brings countApi back to zero closes it. With three
        // doctors where only the second needs a download, countApi is still 1 at index 2 unless
        // that request has already returned, so the dialog stays open.
        if (doctorsListVOArrayList.size() == postion + 1) {
            if (countApi == 0) {
                dismissProgressDialog();
            }
        }
    }

    public void DownloadFileRetrofit(final DoctorDetailsVO mDoctorDetailsVO, final String folderName, final int postion) {
        // The count goes up before the request is queued, so every enqueued call is covered
        // whether it succeeds or fails.
        countApi++;
        RetrofitWebServices service = RetrofitClientInstance.getRetrofitInstance().create(RetrofitWebServices.class);
        Call<ResponseBody> responseBodyCall = service.getUploadedImages(mDoctorDetailsVO.getFileId(), patientId, true);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // Decremented first, so the zero check below treats this request as finished
                // whatever its outcome.
                countApi--;
                if (response.isSuccessful()) {
                    try {
                        // The body is written under the fileId name; a null file leaves an empty
                        // path so the row still has a defined value.
                        File file = AppUtil.writeResponseBodyToDisk(response.body(), String.valueOf(mDoctorDetailsVO.getFileId()), folderName);
                        if (file != null) {
                            mDoctorDetailsVO.setPath(file.getAbsolutePath());
                        } else {
                            mDoctorDetailsVO.setPath("");
                        }
                        // Writes the updated object back at the index it was read from in the
                        // response loop.
                        doctorsListVOArrayList.set(postion, mDoctorDetailsVO);
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    mDoctorDetailsVO.setPath("");
                    doctorsListVOArrayList.set(postion, mDoctorDetailsVO);
                }

                // Only the download that finishes last closes the dialog and pushes the updated
                // list to the adapter, so the refresh happens once.
                if (countApi == 0) {
                    dismissProgressDialog();
                    doctorsAdapter.setData(doctorsListVOArrayList);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed call is handled like an unsuccessful response: count down, clear the
                // path, and refresh if it was the last pending download.
                countApi--;
                t.printStackTrace();
                mDoctorDetailsVO.setPath("");
                doctorsListVOArrayList.set(postion, mDoctorDetailsVO);

                if (countApi == 0) {
                    dismissProgressDialog();
                    doctorsAdapter.setData(doctorsListVOArrayList);
                }
            }
        });

    }

}
