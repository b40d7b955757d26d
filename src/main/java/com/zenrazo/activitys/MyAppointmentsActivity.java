/*
 * Shows the selected patient's appointments in a list, newest first, and lets the user switch
 * patient or open one appointment. onCreate wires the views, binds an empty list to the adapter,
 * labels the switch-user text and starts a Retrofit fetch. Each fetch builds a new
 * appointmentsList and passes it to the adapter through updateReceiptsList. Tapping the patient
 * name opens a dialog of users grouped by role; picking one stores its id and role in default
 * shared preferences and fetches again. Returning RESULT_OK from an opened appointment refetches
 * through a Volley POST built by appointmentList, and both fetch paths share one progress dialog.
 */
package com.zenrazo.activitys;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.torbedex.RetrofitService.RetrofitClientInstance;
import com.torbedex.RetrofitService.RetrofitWebServices;
import com.torbedex.VO.AppointmentQueueVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.squareup.picasso.Picasso;
import com.zenrazo.Utils.LineDividerDecor;
import com.zenrazo.Utils.TeleConstants;
import com.zenrazo.Utils.Utils;
import com.zenrazo.adapters.AppointmentAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's click listener so the adapter, given this activity, delivers row taps
 * to onItemClick.
 */
public class MyAppointmentsActivity extends AppCompatActivity implements AppointmentAdapter.OnItemClickListener {
    /**
     * Taken from AppVolley in onCreate and used only by onActivityResult to enqueue the request
     * built by appointmentList.
     */
    RequestQueue mRequestQueue;
    private RecyclerView recyclerView;
    private AppointmentAdapter mAdpter;
    private TextView text_status, switchuserTv;
    /**
     * Starts empty and is handed to the adapter in RecylerList. Each fetch assigns a new list here
     * rather than clearing the old one, so the adapter only sees new data through
     * updateReceiptsList.
     */
    private ArrayList<AppointmentQueueVO> appointmentsList = new ArrayList<>();
    /**
     * Request code for the appointment detail screen, matched again in onActivityResult.
     */
    private int REFRESH_RECORDS = 101;
    /**
     * Patient picker dialog, kept as a field so a row click inside CustomListAdapterDialog can
     * close it.
     */
    Dialog dialog;
    private ImageView customToolBack;
    SharedPreferences defaultSharedPreferences;
    /**
     * Static handler assigned in onCreate and read by the dialog row click to load the chosen
     * user's UserInfoVO.
     */
    static DatabaseHandler dh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_appointment_list);
        BaseLogAnalyticsEvents.createPageEvent(MyAppointmentsActivity.this);
        text_status = (TextView) findViewById(R.id.text_status);
        customToolBack = (ImageView) findViewById(R.id.customBack);
        switchuserTv = (TextView) findViewById(R.id.switchuserTv);
        // Holds the selected user's id and role, which the dialog row click writes and
        // showPatientList reads.
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        dh = DatabaseHandler.dbInit(this);
        customToolBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        switchuserTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showPatientList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Must run before getMyAppointments, because both fetch callbacks call mAdpter and change
        // recyclerView's visibility.
        RecylerList();
        mRequestQueue = AppVolley.getRequestQueue();
        // Resolves the currently selected patient through AppUtil so the switch-user label can
        // show first and last name.
        PatientUserVO patientVO = AppUtil.getPatientVO(AppUtil.getCurrentSelectedPatientId(this), getApplicationContext());
        switchuserTv.setText(patientVO.getFirstName() + " " + patientVO.getLastName());
        // Initial load; later loads come only from a patient switch or a RESULT_OK return.
        getMyAppointments();
    }

    /**
     * Builds one mixed list in which String entries are section headers and PatientUserVO entries
     * are rows, always in the order Owner, Care Giver, Emergency Contact. An empty role adds
     * neither header nor rows. For example, one owner, no care givers and two emergency contacts
     * give ["Owner", o1, "Emergency Contact", e1, e2], five rows. Any exception is printed and no
     * dialog is shown.
     */
    public void showPatientList() {
        Log.d("showPatientList", "showPatientList");
        try {
            DatabaseHandler db = DatabaseHandler.dbInit(MyAppointmentsActivity.this);
            ArrayList<PatientUserVO> owner_users = db.getUserListByRole("Owner");
            ArrayList<PatientUserVO> caregiver_users = db.getUserListByRole("Care Giver");
            ArrayList<PatientUserVO> emergency_users = db.getUserListByRole("Emergency Contact");

            ArrayList<Object> arrayList = new ArrayList<Object>();

            if (owner_users.size() > 0) {
                // The owners section is headed with the "Owner" string, which the adapter shows
                // as "Members".
                arrayList.add("Owner");
                for (PatientUserVO patientUserVO : owner_users) {
                    arrayList.add(patientUserVO);
                }
            }
            // Care givers are headed with the "Care Giver" string, which the adapter shows as
            // "Care Receiver".
            if (caregiver_users.size() > 0) {
                arrayList.add("Care Giver");
                for (PatientUserVO patientUserVO : caregiver_users) {
                    arrayList.add(patientUserVO);
                }
            }
            if (emergency_users.size() > 0) {
                // This header is shown with the same text it carries.
                arrayList.add("Emergency Contact");
                for (PatientUserVO patientUserVO : emergency_users) {
                    arrayList.add(patientUserVO);
                }
            }
            // A new dialog is created on each call and replaces the one in the field.
            dialog = new Dialog(MyAppointmentsActivity.this);
            // Transparent window background, so only the inflated layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater layoutInflater = getLayoutInflater();
            View dialogView = layoutInflater.inflate(R.layout.dialog_main, null);
            ListView dialoglistview = (ListView) dialogView.findViewById(R.id.custom_list);
            TextView member_add = (TextView) dialogView.findViewById(R.id.member_add);
            String loggedrole = "ProfileInuranceFragment~~Role~~~~~~~ " + PreferenceManager.getDefaultSharedPreferences(MyAppointmentsActivity.this).getString("current_selected_user_role", "");
            // Hide add new memeber
            member_add.setVisibility(View.GONE);
            dialoglistview.setAdapter(new CustomListAdapterDialog(MyAppointmentsActivity.this, arrayList));
            // Android needs window features requested before content is set, so this call has to
            // stay ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, only a toast is shown and the current list and spinner stay as they are. Online,
     * the Retrofit fetch runs for whatever patient is selected at that moment.
     */
    private void getMyAppointments() {

        if (AppUtil.isOnline(MyAppointmentsActivity.this)) {
            Log.d("MyAppointmentsActivity", "ONCREATE IS CALLED");
            Log.d("MyAppointmentsActivity", "progress:::VISIBLE");
            getMyAppointmentsRetrofit();
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }


    /**
     * Sets the support action bar title; called only from the Volley request's getParams.
     */
    private void UpdateToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Nothing is reloaded on resume; the list changes only through the fetches.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Vertical linear list with a fixed size and a line divider built with the value 14. The
     * adapter gets this activity as both context and click listener and starts with the empty
     * appointmentsList.
     */
    private void RecylerList() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LineDividerDecor(this, LinearLayoutManager.VERTICAL, 14));
        mAdpter = new AppointmentAdapter(this, appointmentsList, this);
        recyclerView.setAdapter(mAdpter);
    }

    /**
     * Opens the detail screen with the appointment id under the TeleConstants key. It is started
     * for a result so that a RESULT_OK return can reload the list.
     */
    @Override
    public void onItemClick(AppointmentQueueVO record) {
        Intent confoffer = new Intent(MyAppointmentsActivity.this, AppointmentConfirmedActivity.class);
        confoffer.putExtra(TeleConstants.MY_APPOINTMENTS_RECORD_ID, record.getAppointmentId());
        startActivityForResult(confoffer, REFRESH_RECORDS);
        Utils.animForward(MyAppointmentsActivity.this);
    }

    /**
     * Shared by getMyAppointmentsRetrofit and appointmentList: the first fetch creates it through
     * CommonUtils, and later fetches reuse the same instance and call show() on it.
     */
    ProgressDialog progressDialog1 = null;

    /**
     * Sends the Retrofit request asynchronously. The spinner is dismissed in each callback before
     * anything else. Success replaces, sorts and publishes the list, an HTTP error code goes to
     * AppUtil's server error handler, and a transport failure goes to its failure handler.
     */
    private void getMyAppointmentsRetrofit() {
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(MyAppointmentsActivity.this, getString(R.string.text_getting_your_appointment));
        } else {
            progressDialog1.show();
        }
        // Stays 0 if the lookup throws, and the request is still sent with that id.
        long patientId = 0;
        try {
            patientId = AppUtil.getCurrentSelectedPatientId(MyAppointmentsActivity.this);
        } catch (Exception ex) {
        }
        Call<ResponseVO> call = RetrofitClientInstance.getRetrofitInstance().create(RetrofitWebServices.class)
                .getMyAppointmentList(patientId);

        call.enqueue(new Callback<ResponseVO>() {
            @Override
            public void onResponse(Call<ResponseVO> call, Response<ResponseVO> response) {

                // Dismissed first, so the spinner is gone on every branch that follows, including
                // exceptions.
                if (progressDialog1.isShowing()) progressDialog1.dismiss();
                if (response.isSuccessful()) {
                    try {
                        try {
                            try {
                                // A fresh list for each response. If the body or its appointments
                                // are null, the NullPointerException is caught and the list stays
                                // empty, which leads to the empty state below.
                                appointmentsList = new ArrayList<>();
                                ArrayList<AppointmentQueueVO> appointmentQueueVOS = response.body().getAppointments();
                                appointmentsList.addAll(appointmentQueueVOS);
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            }
                            // Exactly one of the status text and the list is visible: the text
                            // when there are no appointments, the list otherwise.
                            if (appointmentsList != null && appointmentsList.size() > 0) {
                                text_status.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // newest appointments first
                                Collections.sort(appointmentsList, new Comparator<AppointmentQueueVO>() {
                                    public int compare(AppointmentQueueVO data1, AppointmentQueueVO data2) {
                                        // Comparing data2 to data1 reverses natural order. With
                                        // times 09:00 and 15:00, data2.compareTo(data1) is
                                        // positive, so 15:00 sorts ahead of 09:00.
                                        return data2.getTimeOfAppointment().compareTo(data1.getTimeOfAppointment());
                                    }
                                });
                            } else {
                                text_status.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            // Runs for empty results too, so rows from a previous patient are
                            // cleared.
                            mAdpter.updateReceiptsList(appointmentsList);
                        } catch (Exception nex) {
                            nex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        // Non-2xx responses pass only the HTTP status code to AppUtil; the list is
                        // left unchanged.
                        AppUtil.RetrofitServerErrorHandler(response.code(), MyAppointmentsActivity.this);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    } catch (Exception exe) {
                        exe.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseVO> call, Throwable t) {
                // Called for transport or conversion errors, where there is no HTTP response to
                // inspect.
                if (progressDialog1.isShowing()) progressDialog1.dismiss();
                t.printStackTrace();
                AppUtil.RetrofitFailedErrorHandler(t, MyAppointmentsActivity.this);
            }
        });
    }

    /**
     * Builds a Volley form POST but does not queue it; onActivityResult adds it to mRequestQueue.
     * The response is parsed with Gson into ResponseVO and then handled the same way as the
     * Retrofit path. Here the spinner is dismissed after the list is updated, not before.
     */
    private StringRequest appointmentList() {
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(MyAppointmentsActivity.this, getString(R.string.text_getting_your_appointment));
        } else {
            progressDialog1.show();
        }
        StringRequest request = new StringRequest(StringRequest.Method.POST,
                "https://api.clinic.example/patientWebservices/getPatientAppointmentsList",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        //parse the json response get date from it
                        if (result != null) {
                            //parse "result" to POJO
                            Gson gson = new Gson();
                            // Converts the raw JSON string into the same ResponseVO type the
                            // Retrofit call returns.
                            ResponseVO responseVO = gson.fromJson(result, ResponseVO.class);
                            try {
                                // The same fallback as the Retrofit path: a null appointments
                                // array leaves an empty list, which shows the status text.
                                appointmentsList = new ArrayList<>();
                                ArrayList<AppointmentQueueVO> appointmentQueueVOS = responseVO.getAppointments();
                                appointmentsList.addAll(appointmentQueueVOS);
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            }
                            if (appointmentsList != null && appointmentsList.size() > 0) {
                                text_status.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // newest appointments first
                                Collections.sort(appointmentsList, new Comparator<AppointmentQueueVO>() {
                                    public int compare(AppointmentQueueVO data1, AppointmentQueueVO data2) {
                                        return data2.getTimeOfAppointment().compareTo(data1.getTimeOfAppointment());
                                    }
                                });
                            } else {
                                text_status.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            mAdpter.updateReceiptsList(appointmentsList);
                        } else {
                            // A null body is treated as a network error and the list is left
                            // untouched.
                            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                        }
                        if (progressDialog1.isShowing()) progressDialog1.dismiss();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With an HTTP response, only status 503 shows the server-busy dialog and other
                // codes just close the spinner. Without one, such as a timeout,
                // AppUtil.showErrorDialog handles the error.
                if (progressDialog1.isShowing()) progressDialog1.dismiss();
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyAppointmentsActivity.this);
                        // Not cancelable, so the done button in the layout is the only way to
                        // close it.
                        dialogBuilder.setCancelable(false);

                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        dialogBuilder.setView(dialogView);

                        TextView ivCancel = (TextView) dialogView.findViewById(R.id.bt_done);

                        // Created before the listener is set so the listener can refer to the
                        // final mAlertDialog.
                        final AlertDialog mAlertDialog = dialogBuilder.create();
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });

                        mAlertDialog.show();
                    }
                } else AppUtil.showErrorDialog(MyAppointmentsActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                long patientId = 0;
                try {
                    patientId = AppUtil.getCurrentSelectedPatientId(MyAppointmentsActivity.this);
                    UpdateToolbarTitle("Previous Appointments");
                } catch (Exception ex) {
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("patientId", String.valueOf(patientId));
                params.put("requestType", "4");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and lets AppUtil add the app's own headers
                // for the given context.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

        };
        // Timeout 15000 ms with one retry and backoff multiplier 1.0. The first attempt waits 15 s
        // and the retry waits 15000 + 15000 × 1.0 = 30000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        return request;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, SpecialityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Utils.animBackWard(MyAppointmentsActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REFRESH_RECORDS) {
            if (resultCode == RESULT_OK) {
                if (AppUtil.isOnline(getApplicationContext())) {
                    Log.d("MyAppointmentsActivity", "onActivityResult IS CALLED");
                    mRequestQueue.add(appointmentList());
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }

            }
        }
    }

    /**
     * Inner, non-static class, so row clicks can reach the activity's dialog, dh,
     * defaultSharedPreferences, switchuserTv and getMyAppointments.
     */
    public class CustomListAdapterDialog extends BaseAdapter {
        private ArrayList<Object> objectArrayList;
        private LayoutInflater layoutInflater;

        public CustomListAdapterDialog(Context context, ArrayList<Object> objectArrayList) {
            this.objectArrayList = objectArrayList;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return objectArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return objectArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView recycle header views only for headers and row views
            // only for rows, so a recycled view always has the holder fields its type needs.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            // String entries are headers (type 1) and every other entry is a patient row (type 0),
            // matching how showPatientList builds the list.
            if (getItem(position) instanceof String)
                return 1;
            else
                return 0;
        }

        @Override
        public View getView(int i, View vieww, ViewGroup viewGroup) {
            final ViewHolder holder;
            int objectType = getItemViewType(i);

            // A new holder is made only for a fresh view. Row views get their tag here, while
            // header views get theirs at the end of binding, so a recycled view of either type
            // finds its holder.
            if (vieww == null) {
                holder = new ViewHolder();
                switch (objectType) {
                    case 0:
                        vieww = layoutInflater.inflate(R.layout.custom_spinner_items, null);
                        holder.nameView = (TextView) vieww.findViewById(R.id.mName);
                        holder.iv_proView = (ImageView) vieww.findViewById(R.id.mImage);
                        vieww.setTag(holder);
                        break;
                    case 1:
                        vieww = layoutInflater.inflate(R.layout.profileheader, null);
                        holder.tvHeader = (TextView) vieww.findViewById(R.id.tvProfileHeader);
                        break;
                }
            } else {
                holder = (ViewHolder) vieww.getTag();
            }

            switch (objectType) {
                case 0:
                    final PatientUserVO patientUserVO = (PatientUserVO) getItem(i);
                    // Owner rows get a star at the right end. Other rows clear the drawable
                    // because a recycled view may still carry a star.
                    if (patientUserVO != null && patientUserVO.getRole().equals("Owner")) {
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
                        holder.nameView.setCompoundDrawablePadding(8);
                    } else {
                        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    // The image file path is the external storage path plus the profileImagePath
                    // string plus the picture name. Picasso shows default_profile while loading
                    // and on error, and crops the result to a circle.
                    if (patientUserVO.getPicName() != null) {

                        String mImagesPath = Environment.getExternalStorageDirectory().getPath() + MyAppointmentsActivity.this.getResources().getString(R.string.profileImagePath);
                        File imgFile = new File(mImagesPath + patientUserVO.getPicName());
                        String selectedImagePath = "" + patientUserVO.getPicName();

                        Picasso.with(MyAppointmentsActivity.this)
                                .load(imgFile)
                                .placeholder(R.drawable.default_profile)
                                .error(R.drawable.default_profile)
                                .transform(new CircleTransform()).into(holder.iv_proView);

                    } else {
                        // Cancels any pending load on a recycled view so an earlier picture cannot
                        // replace the default image after it is set.
                        Picasso.with(MyAppointmentsActivity.this).cancelRequest(holder.iv_proView);
                        holder.iv_proView.setImageResource(R.drawable.default_profile);
                    }
                    holder.nameView.setText(patientUserVO.getFirstName() + " " + patientUserVO.getLastName());
                    // Loads the user's info through dh and stores the new selection in
                    // preferences: the id, the role, and removal of sync_timeout. It then relabels
                    // the switch-user text, refetches and closes the dialog. If any step throws,
                    // the rest of the try is skipped, but the dismiss after it still closes the
                    // dialog.
                    vieww.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            System.out.println("Profile Dataaaa::::" + patientUserVO.getProfilePicVO());
                            android.util.Log.i("Clicked on", "patient:::" + patientUserVO.getPatientId());
                            try {
                                System.out.println("User profile id ::::" + patientUserVO.getPatientId());
                                UserInfoVO patientUserVO1 = dh.getUserInfo(patientUserVO.getPatientId());
                                Date currentAge;
                                String age;
                                currentAge = patientUserVO1.getDateOfBirth();
                                age = "" + AppUtil.convertToAge(currentAge, MyAppointmentsActivity.this);
                                // Each key is saved with its own apply. The role key written here
                                // is the same one showPatientList reads.
                                defaultSharedPreferences.edit().putLong("current_selected_user", patientUserVO.getPatientId()).apply();
                                defaultSharedPreferences.edit().putString("current_selected_user_role", patientUserVO.getRole()).apply();
                                defaultSharedPreferences.edit().remove("sync_timeout").apply();

                                switchuserTv.setText(patientUserVO.getFirstName() + " " + patientUserVO.getLastName());

                                // Refetches right after the new id is stored, and only when the
                                // device is online.
                                getMyAppointments();
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
                    vieww.setTag(holder);
                    break;
                case 1:
                    String header = (String) getItem(i);
                    // Matching ignores case. A header string other than the three built by
                    // showPatientList is still set but hidden with GONE.
                    if (header.equalsIgnoreCase("Owner")) {
                        holder.tvHeader.setText("Members");
                        holder.tvHeader.setVisibility(View.VISIBLE);
                    } else if (header.equalsIgnoreCase("Care Giver")) {
                        holder.tvHeader.setText("Care Receiver");
                        holder.tvHeader.setVisibility(View.VISIBLE);
                    } else if (header.equalsIgnoreCase("Emergency Contact")) {
                        holder.tvHeader.setText("Emergency Contact");
                        holder.tvHeader.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvHeader.setText(header);
                        holder.tvHeader.setVisibility(View.GONE);
                    }
                    vieww.setTag(holder);
                    break;
            }
            return vieww;
        }

        /**
         * Rows use nameView and iv_proView, and headers use only tvHeader; the fields a view type
         * doesn't use stay null.
         */
        class ViewHolder {
            TextView nameView;
            ImageView iv_proView;
            TextView tvHeader;
        }
    }
}
