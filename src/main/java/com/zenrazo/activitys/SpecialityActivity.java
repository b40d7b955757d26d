/*
 * Lets the user pick a family member and a medical speciality, then opens DoctorsListActivity with
 * both. On creation it first shows a member dialog that cannot be cancelled, built from locally
 * stored "Owner" users. It then loads the speciality list from the server in pages into a
 * three-column grid. Picking a member sets patientId, and may go straight to the next screen when
 * a speciality is already known from the intent or from AppUtil.getSpecList. Otherwise tapping a
 * grid item sets speciailtyId and dashboardVO and shows the proceed button. goToNextScreen checks
 * both ids before it opens the doctor list.
 */
package com.zenrazo.activitys;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.torbedex.VO.DashboardVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.ActivityAddMember;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.interfaces.SnackBarActionListener;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.GridViewDecor;
import com.torbedex.utils.Log;
import com.meldera.adapters.CustomListAdapterDialogNew;
import com.zenrazo.Utils.Utils;
import com.zenrazo.adapters.DoctorsAdapter;
import com.zenrazo.adapters.SpecialityDynamicAdapter;
import com.zenrazo.vo.DoctorDetailsVO;
import com.zenrazo.vo.SpecialityResponse;
import com.zenrazo.vo.SpecialityUsersVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Receives three callbacks: the snack bar retry action, taps on the speciality grid, and doctor
 * taps from DoctorsAdapter.
 */
public class SpecialityActivity extends TeleHealthBaseActivity implements SnackBarActionListener, SpecialityDynamicAdapter.SpecDynClickListener, DoctorsAdapter.SpecDynClickListener {
    private String TAG = SpecialityActivity.class.getSimpleName();
    /**
     * getSpecialityList creates it only when it is null, and it is set back to null on dismissal,
     * so each page request shows a new progress dialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds every fetched page, sorted by orderSeq; the adapter is given this same list after each
     * page.
     */
    private ArrayList<SpecialityUsersVO> specialityUsersVOArrayList;
    private RecyclerView mRecyclerView;
    private Button pickSpeciality;
    private SpecialityDynamicAdapter dynamicAdapter;
    /**
     * Chosen speciality id. It stays -1 until a grid item is tapped or the member dialog takes a
     * speciality from dashboardVO.
     */
    private long speciailtyId = -1;
    /**
     * Paging offset sent as the offset query parameter. It grows by 20 per page, matching max=20
     * in the URL.
     */
    private int offset = 0;
    /**
     * Stays 0 until a member is picked in the dialog, and goToNextScreen will not continue while
     * it is 0.
     */
    private long patientId;
    /**
     * Total speciality count reported by the server. Paging continues while the list holds fewer
     * items than this.
     */
    private int totalItemSize;
    private LinearLayout pickMainLayout;
    /**
     * Speciality passed on to DoctorsListActivity. It comes from the SPECIALITY extra, a grid tap,
     * or AppUtil.getSpecList.
     */
    private DashboardVO dashboardVO = null;
    /**
     * Rebuilt as a one-item list on each grid tap. Its first entry's name goes into the analytics
     * event in goToNextScreen.
     */
    private ArrayList<DashboardVO> dashboardVOS;
    /**
     * Member selection dialog, kept as a field so goToNextScreen can dismiss it if it is still
     * showing.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_a_speciality);
        // If reading or casting the extra fails, the exception is only printed and dashboardVO
        // stays null. The member dialog then falls back to the other speciality sources.
        if (getIntent() != null && getIntent().hasExtra("SPECIALITY")) {
            try {
                dashboardVO = (DashboardVO) getIntent().getSerializableExtra("SPECIALITY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Called before the list and views are set up. Its item handler only runs later, on a tap,
        // after onCreate has finished.
        showPatientList();
        specialityUsersVOArrayList = new ArrayList<>();
        this.initiBase();
        pickMainLayout = findViewById(R.id.pickMainLayout);
        mRecyclerView = findViewById(R.id.specialityRecyclerView);
        pickSpeciality = findViewById(R.id.proceedBt);

        if (getSupportActionBar() != null) {
            // Constant.MEMBER_NAME is static, so it can still hold a name set by a member pick on
            // an earlier visit.
            if (Constant.MEMBER_NAME != null) {
                getSupportActionBar().setTitle("Consult for " + Constant.MEMBER_NAME);
            } else {
                getSupportActionBar().setTitle(getString(R.string.tab_tele_consult));
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        quoteTv.setText(getString(R.string.text_select_specialities));

        // Stays hidden until a speciality grid item is tapped.
        pickSpeciality.setVisibility(View.GONE);
        pickSpeciality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialityActivity.this.goToNextScreen();

            }
        });
        adapterDaynamic();  // Adapter and Recyclerview initialization, linking adapter and recyclerview
        specialityFromData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.myappointments_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_appointments) {
            startActivity(new Intent(this, MyAppointmentsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void adapterDaynamic() { // Adapter and Recyclerview initialization, linking adapter and recyclerview
        mRecyclerView.setHasFixedSize(true);
        // Three specialities per grid row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        GridViewDecor spacingLeftDecoration = new GridViewDecor(getApplicationContext(), R.dimen.item_offset);
        mRecyclerView.addItemDecoration(spacingLeftDecoration);
        dynamicAdapter = new SpecialityDynamicAdapter(getApplicationContext(), specialityUsersVOArrayList, this); // Link to Adapter
        mRecyclerView.setAdapter(dynamicAdapter); // Link to RecyclerView
    }

    private void specialityFromData() { // Speciality List
        // All pages go through the shared Volley queue. When offline, no request is made and only
        // a toast is shown, so paging stops at that point.
        RequestQueue requestQueue = AppVolley.getRequestQueue();
        if (AppUtil.isOnline(getApplicationContext()))
            requestQueue.add(getSpecialityList());
        else
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
    }

    private StringRequest getSpecialityList() {
        // Reused if the previous page's dialog has not been dismissed yet.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }
        // Only offset changes between pages; max stays 20.
        String GET_SPECIALITY_LIST_URL = "https://www.telehealth.example/v1.0/telehealthSpecialitiesList?max=20&offset=" + offset;
        Log.d(TAG, "QuestionsFromServer URL - " + GET_SPECIALITY_LIST_URL);

        StringRequest GetSpecialitiList = new StringRequest(Request.Method.GET, GET_SPECIALITY_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "QuestionsFromServer - " + response);
                dismissProgressDialog();
                try {

                    // An empty body skips parsing and shows the failed-request toast.
                    if (!TextUtils.isEmpty(response)) {
                        SpecialityResponse specialityResponse = new Gson().fromJson(response, SpecialityResponse.class);
                        // A code of 0 means success. Any other code shows a retry snack bar whose
                        // action calls onSnackBarActionButtonClicked and repeats the same offset.
                        if (specialityResponse.getCode() == 0) {
                            totalItemSize = specialityResponse.getTotCount();
                            Log.d(TAG, "totalItemSize - " + totalItemSize);
                            // An empty page ends paging, even if fewer than totalItemSize items
                            // are held.
                            if (specialityResponse.getSpecialitiesList().size() > 0) {
                                specialityUsersVOArrayList.addAll(specialityResponse.getSpecialitiesList());
                                // The whole accumulated list is sorted again after each page, so
                                // items from later pages can land between earlier ones in the
                                // grid.
                                Collections.sort(specialityUsersVOArrayList, new Comparator<SpecialityUsersVO>() {
                                    @Override
                                    public int compare(SpecialityUsersVO specialityUsersVO, SpecialityUsersVO t1) {
                                        return specialityUsersVO.getOrderSeq() - t1.getOrderSeq();
                                    }
                                });
                                // Gives the adapter the full sorted list after every page, so the
                                // grid grows as pages arrive.
                                dynamicAdapter.getData(specialityUsersVOArrayList);
                                // Load the next page until all specialities are fetched
                                if (specialityUsersVOArrayList.size() < totalItemSize) {
                                    // Example: with a total of 45, requests go out at offsets 0,
                                    // 20 and 40. After the third page 45 items are held, 45 is not
                                    // less than 45, and paging stops.
                                    offset = offset + 20;
                                    specialityFromData();
                                }
                            }
                        } else {
                            AppUtil.showActionSnackBar(pickMainLayout, specialityResponse.getResponseMessage(), -2, R.string.places_try_again, ContextCompat.getColor(getApplicationContext(), R.color.liteOrange), ContextCompat.getColor(getApplicationContext(), R.color.white), ContextCompat.getColor(getApplicationContext(), R.color.white), SpecialityActivity.this);
                        }
                    } else {
                        AppUtil.showToast(getApplicationContext(), getResources().getString(R.string.text_failed_to_process_request));
                    }
                } catch (Exception e) {
                    // Parsing or adapter errors land here. Nothing is shown to the user and paging
                    // stops.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                // Dismissed before any message, so a failed page never leaves the spinner on
                // screen.
                dismissProgressDialog();
                // HTTP 503 gets the server-busy message. Other status codes and a missing
                // response show the generic server error.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    int respCode = response.statusCode;
                    if (respCode == 503) {
                        AppUtil.showToast(getApplicationContext(), getResources().getString(R.string.text_server_busy));
                    } else {
                        AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built by AppUtil.addHeadersForApp from Volley's default headers.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        // 15 s timeout and one retry. Volley adds timeout times the 1.0 multiplier, so the retry
        // waits up to 30 s.
        GetSpecialitiList.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        return GetSpecialitiList;
    }

    private void dismissProgressDialog() {
        // Skipped while the activity is finishing. The field is cleared so the next page creates a
        // new dialog.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onSnackBarActionButtonClicked() {
        specialityFromData();
    }

    @Override
    public void onItemDynamicClick(SpecialityUsersVO specialityUsersVO, View view) {
        specialityUsersVO.getDoctorsList();
        speciailtyId = specialityUsersVO.getSpecialityId();

            dashboardVOS = new ArrayList<>();
            // The long id is narrowed to int for DashboardVO.
            dashboardVOS.add(new DashboardVO(specialityUsersVO.getDisplayName(), R.drawable.urgent_care, R.drawable.urgent_care_selected, (int) speciailtyId, "Nutrition"));

            dashboardVO = new DashboardVO(specialityUsersVO.getDisplayName(), R.drawable.urgent_care, R.drawable.urgent_care_selected, (int) speciailtyId, "Nutrition");

        pickSpeciality.setVisibility(View.VISIBLE);
    }

    @Override
    public void doctorsSelection(DoctorDetailsVO doctorDetailsVO, View view) {
        doctorDetailsVO.getDoctorProfileId();
        doctorDetailsVO.getPrice();
    }

    /**
     * Checks the member first, then the speciality. Each failed check shows a snack bar and stays
     * on this screen; a missing member shows the generic server error text.
     */
    private void goToNextScreen() {
        if (patientId == 0) {
            Utils.SnackBarMsg(pickMainLayout, getString(R.string.server_error), this);
            return;
        }
        if (speciailtyId == 0) {
            Utils.SnackBarMsg(pickMainLayout, getString(R.string.msg_please_select_speciality), this);
            return;
        }

        if (this.dashboardVOS != null && this.dashboardVOS.size() > 0) {
            // The event name is a fixed prefix plus the chosen speciality's display name. It is
            // skipped when the speciality came from the intent or getSpecList, because
            // dashboardVOS is only built on grid taps.
            BaseLogAnalyticsEvents.createCustomEvent(this, "TELE_CONSULTATION_TYPE_" + dashboardVOS.get(0).getName());
        }

            BaseLogAnalyticsEvents.createCustomEvent(this, "TELE_CONSULTATION_TYPE_SELECTED");
            Intent doctorsListIntent = new Intent(this, DoctorsListActivity.class);
            doctorsListIntent.putExtra("SPECIALITY", dashboardVO);
            doctorsListIntent.putExtra("patientId", patientId);
            // Dismissed if still showing before the doctor list opens.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        startActivity(doctorsListIntent);
        // Forward transition animation after starting the doctor list.
        Utils.animForward(this);
    }



    /**
     * Builds and shows the member picker. Any exception while reading the database or building the
     * dialog is caught and printed, and no dialog appears.
     */
    public void showPatientList() {
        try {
            DatabaseHandler dbHandler = DatabaseHandler.dbInit(SpecialityActivity.this);

            // Only users with the Owner role are listed.
            final ArrayList<PatientUserVO> uList = dbHandler.getUserListByRole("Owner");

            dialog = new Dialog(this);
            // Transparent window background, so only the inflated layout's own styling shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Neither the back button nor a tap outside closes it, so the user must pick a member
            // or open add-member.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            LayoutInflater inflater = getLayoutInflater();
            View v11 = inflater.inflate(R.layout.dialog_main_new, null);

            ListView cList = (ListView) v11.findViewById(R.id.custom_list);
            TextView member_add = (TextView) v11.findViewById(R.id.member_add);

            member_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseLogAnalyticsEvents.createCustomEvent(SpecialityActivity.this,"ADD_MEMBER_CLICKED");
                    Intent i = new Intent(SpecialityActivity.this, ActivityAddMember.class);
                    // Opened for a result with request code 101.
                    startActivityForResult(i, 101);
                }
            });

            Log.e("uList1", uList.size() + "");
            cList.setAdapter(new CustomListAdapterDialogNew(SpecialityActivity.this, uList));

            cList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // The tapped position indexes uList directly, so the adapter must keep the
                    // same order as uList.
                    patientId = uList.get(i).getPatientId();
                    // Stored in the static Constant.MEMBER_NAME, which onCreate reads for the
                    // title on later visits.
                    Constant.MEMBER_NAME = uList.get(i).getFirstName();
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("Consult for " + Constant.MEMBER_NAME);
                    }

                    dialog.dismiss();

                    // There are three ways to skip the grid: a speciality already passed in the
                    // intent, nutrition mode stored in shared preferences (which takes getSpecList
                    // entry 4), or a spec list with fewer than two entries (which takes entry 0).
                    // Otherwise the user stays here and taps a grid item.
                    if (dashboardVO != null) {
                        Log.e("VVV", "111");
                        speciailtyId = dashboardVO.getKey();
                        goToNextScreen();
                    } else {
                        if (CommonUtils.getSP(SpecialityActivity.this).getString("TELE_HEALTH_TYPE",
                                "TELE_CONSULANT").equalsIgnoreCase("NUTRI_CONSULANT")) {
                            Log.e("VVV", "222");
                            dashboardVO = AppUtil.getSpecList(SpecialityActivity.this).get(4);
                            speciailtyId = dashboardVO.getKey();
                            goToNextScreen();

                        } else {
                            // With two or more entries nothing is preselected, and the grid is
                            // used instead.
                            if(AppUtil.getSpecList(SpecialityActivity.this).size()< 2)
                            {
                                Log.e("VVV", "333");
                                dashboardVO = AppUtil.getSpecList(SpecialityActivity.this).get(0);
                                speciailtyId = dashboardVO.getKey();
                                goToNextScreen();
                            }
                        }
                    }


                }
            });

            // Window features must be requested before setContentView, so this order is required.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v11);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
