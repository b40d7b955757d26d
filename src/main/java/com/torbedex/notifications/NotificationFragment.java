/*
 * Screen that lists the selected patient's notifications by merging a server list with rows stored
 * in a local database. Building the view binds NotificationAdapter to an empty list and, when
 * online, queues a GET for up to 50 server notifications. Its response refills the shared list,
 * appends local rows, converts server dates, sorts newest first and notifies the adapter. The
 * clear-all button asks for confirmation and POSTs a clear request; only the server's empty reply
 * wipes the list and the local table. mContext comes from onAttach and a single progress dialog
 * field is shared by both requests.
 */
package com.torbedex.notifications;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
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
import com.google.gson.Gson;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.BaseFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.DividerItemDecoration;
import com.torbedex.utils.Log;
import com.garroTra.AppRomDatabase;
import com.garroTra.entitys.NotificationModelRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationFragment extends BaseFragment {

    private RecyclerView notifications_recylerView;
    private Context mContext;
    private RequestQueue mRequestQueue;
    private ImageView back;
    /**
     * Shared by both requests: created only when null and reset to null by dismissProgressDialog,
     * so overlapping requests reuse one dialog.
     */
    private ProgressDialog progressDialog = null;
    private String TAG = "NotificationFragment";
    private NotificationAdapter notificationAdapter;
    /**
     * Sent as the list offset; nothing in this class changes it from 0, so each fetch asks for the
     * first page of 50.
     */
    private int offset = 0;
    /**
     * The same instance is handed to the adapter, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<NotificationModelRow> notificationsMainList = new ArrayList<>();
    private TextView clearAllBtn;
    private TextView switchUserName;
    private AppRomDatabase database;
    /**
     * Empty-state view, shown whenever the merged list ends up with no rows.
     */
    private TextView noData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Shared Volley queue; both requests built below are added to it, and their callbacks
        // arrive on the main thread.
        mRequestQueue = AppVolley.getRequestQueue();   //RequestQueue to send request to server
        // Relies on onAttach having set mContext, which happens before onCreateView.
        database = AppRomDatabase.getDatabaseInstance(mContext);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        notifications_recylerView = view.findViewById(R.id.notifications_recylerView);
        back = view.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        clearAllBtn = view.findViewById(R.id.clearall);
        switchUserName = view.findViewById(R.id.switch_user_name);
        // Looks up the name of the currently selected patient; a null name shows an empty label.
        String patientName = AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)) ;
        if (patientName != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)));
        } else {
            switchUserName.setText("");
        }

        noData = view.findViewById(R.id.nodata);
        // UpdateAdapter below installs its own vertical layout manager, replacing this one.
        notifications_recylerView.setLayoutManager(new LinearLayoutManager(mContext));
        clearAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToHomeFragment();
            }
        });
        //Updating the notification list
        UpdateAdapter();
        // Offline, only a toast is shown and local rows are not loaded either, because
        // getDataFromLocalDb runs only from the GET response.
        if(mContext != null){
            if (AppUtil.isOnline(mContext)) {

                // Binding the adapter first guarantees the response callback finds a non-null
                // adapter to notify.
                mRequestQueue.add(getAllNotifications());
            } else {
                AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
            }
        }
    }

    //Setting Adapter to receive updates
    private void UpdateAdapter() {
        // addItemDecoration accumulates, so calling this again would draw a second set of
        // dividers; it is called once, from initViews.
        notificationAdapter = new NotificationAdapter(mContext,notificationsMainList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        notifications_recylerView.setLayoutManager(mLayoutManager);
        notifications_recylerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        notifications_recylerView.setAdapter(notificationAdapter);
    }
    //Clearing all notifications
    private void clearAll() {

        try {
            // Only an existing, empty adapter stops here; a null adapter still falls through to
            // the confirmation dialog.
            if (notificationAdapter != null && notificationAdapter.getItemCount() == 0) {
                AppUtil.showToast(mContext,"Nothing to clear");
                return;
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getString(R.string.label_delete_notifcations));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(16)
            public void onClick(DialogInterface dialog, int which) {
                Map<String, String> params = new HashMap<String, String>();
                // The package name is the only form field sent; Volley takes it from getParams as
                // the POST body.
                params.put("appPackageName", mContext.getPackageName());
                if (AppUtil.isOnline(mContext)) {
                    mRequestQueue.add(clearAllRequest(params));
                } else {
                    AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private StringRequest clearAllRequest(final Map<String, String> params) {
        // Reuses a dialog that is still open from the GET request instead of stacking a second
        // one.
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(getActivity());

        Log.d(TAG, "URL " + '\n' + "https://api.notifier.example/rest/GCMCommunication/clearAll");
        StringRequest testObjectRequest = new StringRequest(Request.Method.POST, "https://api.notifier.example/rest/GCMCommunication/clearAll",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "RESPONSE in notifications" + '\n' + response);
                        dismissProgressDialog();
                        if (response != null) {
                            // Only this exact body counts as success: it empties the shown list,
                            // deletes every local row and shows the empty state; any other body
                            // changes nothing on screen.
                            if (response.equals("No GCM Notifications Found")) {
                                notificationsMainList.clear();
                                notificationAdapter.notifyDataSetChanged();
                                database.notificationsDao().deleteAll();
                                // Reads the local table back only to log its row count after
                                // deleteAll.
                                List<NotificationModelRow> m_list = getLocalDBList();
                                Log.d(TAG,String.valueOf(m_list.size()));

                            noData.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "******************* " + "onErrorResponse" + " ******************* \n");
                        dismissProgressDialog();
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            // Only a 503 gets a dialog; other HTTP errors that carry a response
                            // show nothing, while failures with no response at all show the
                            // generic error dialog.
                            if (response.statusCode == 503) {
                                AppUtil.showErrorCodeDialog((Activity) mContext);
                            }
                        } else {
                            AppUtil.showErrorDialog(mContext, error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers on top of Volley's defaults for every attempt of the
                // request.
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // 20-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        testObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return testObjectRequest;
    }
    //getting notification from server
    private StringRequest getAllNotifications() {

        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(getActivity());

        String appPackageName = getActivity().getPackageName();
        DatabaseHandler dbHandler = DatabaseHandler.dbInit(getActivity());
        // Stays empty when no profile is stored for the selected patient or the lookup throws, so
        // the request is still sent with an empty profileId.
        String profileId = "";
        try {
            PatientUserVO patientUser = dbHandler.getProfile(AppUtil.getCurrentSelectedPatientId(getActivity()));
            if (patientUser != null){
                profileId = patientUser.getUserProfileId() + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With the default offset the query ends in max=50&offset=0, asking for the first 50
        // notifications of this app and profile.
        String ENTRIES_URL = "https://api.notifier.example/rest/GCMCommunication/list?" + "appPackageName=" + appPackageName + "&profileId=" + profileId + "&max=50&offset=" + offset;
        Log.d(TAG, "URL " + '\n' + ENTRIES_URL);
        StringRequest testObjectRequest = new StringRequest(Request.Method.GET, ENTRIES_URL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        Log.e("response$$$",response);
                        // Cleared before parsing so every response rebuilds the list instead of
                        // stacking duplicates; a null body or the no-notifications body leaves
                        // only local rows.
                        notificationsMainList.clear();
                        if (response != null&&!response.equals("No GCM Notifications Found")) {
                            Gson gson = new Gson();
                            // Gson maps the JSON array to rows; the fixed-size list from
                            // Arrays.asList is fine here because addAll copies its elements.
                            final List<NotificationModelRow> list = Arrays.asList(gson.fromJson(response, NotificationModelRow[].class));
                            notificationsMainList.addAll(list);
                            getDataFromLocalDb();
                        }else {
                            getDataFromLocalDb();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "******************* " + "onErrorResponse" + " ******************* \n");
                        dismissProgressDialog();
                        NetworkResponse response = error.networkResponse;

                        // A 503 gets the dedicated dialog; every other failure, with or without a
                        // response, gets the generic error dialog.
                        if (response != null) {
                            if (response.statusCode == 503) {
                                AppUtil.showErrorCodeDialog((Activity) mContext);
                            } else {
                                AppUtil.showErrorDialog(mContext, error);
                            }
                        } else {
                            AppUtil.showErrorDialog(mContext, error);
                        }
                    }
                }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        testObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return testObjectRequest;
    }
    /*
     * render:This method merges the local notifications into the list,
     * sorts it by date and renders it to the adapter
     * */
    private void getDataFromLocalDb() {
        List<NotificationModelRow> local_list = getLocalDBList();
        notificationsMainList.addAll(local_list);
        for (int i = 0; i < notificationsMainList.size(); i++){
            NotificationModelRow row = notificationsMainList.get(i);
            // Only rows flagged as coming from the server have their date rewritten through
            // getFormatDateTimeZone; local rows keep their stored string and are compared as
            // stored.
            if(row.isFromServer()){
                row.setCommunicateDate(AppUtil.getFormatDateTimeZone(row.getCommunicateDate()));
            }
            notificationsMainList.set(i,row);
        }
        try {
            // The comparator compares t1 against list, which sorts descending, newest first:
            // comparing an earlier row A with a later row B gives a positive result, so B sorts
            // ahead of A.
            Collections.sort(notificationsMainList, new Comparator<NotificationModelRow>() {
                @Override
                public int compare(NotificationModelRow list, NotificationModelRow t1) {
                    String lhsNew = t1.getCommunicateDate();
                    String rhsNew = list.getCommunicateDate();
                    return AppUtil.getDateFromString(lhsNew).compareTo(AppUtil.getDateFromString(rhsNew));

                }
            });
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Toggling both ways matters because the same view is reused after a clear-all and later
        // refreshes.
        if (notificationsMainList.size() == 0){
            noData.setVisibility(View.VISIBLE);
        }else {
            noData.setVisibility(View.GONE);
        }
        // The adapter reads notificationsMainList directly, so this single notification redraws
        // the merged, sorted rows.
        notificationAdapter.notifyDataSetChanged();
    }

    /*
     *@return List-> Returns local db as a list
     * render : this method get data from local db and
     * returns the list
     * */
    private List<NotificationModelRow> getLocalDBList(){
        // Runs the DAO query on the calling thread, which here is the main thread of Volley's
        // response callbacks.
        return database.notificationsDao().getAllNotifications();
    }



    /**
     * Resets the field to null so the next request creates a fresh dialog; a dialog that exists
     * but is not showing is kept.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for onCreateView, the dialogs and every request callback, which all read mContext
        // rather than getContext().
        this.mContext = context;
    }

    @Override
    public void onStop() {
        // Dismissed here so the dialog does not stay attached to a stopped screen; queued requests
        // keep running and their callbacks still touch the views.
        dismissProgressDialog();
        super.onStop();
    }
    /*
     * goBackToHomeFragment:This method is used to select
     * previous fragment
     * */
    private void goBackToHomeFragment() {
        // Pops one back-stack entry when there is one; with an empty back stack it only shows a
        // toast and the screen stays.
        FragmentManager fragmentManager =getActivity(). getSupportFragmentManager();
        if(fragmentManager.getBackStackEntryCount()>0){
            fragmentManager.popBackStack();
        }else {
            Toast.makeText(
                    getContext(),
                    getString(R.string.toast_no_back),
                    Toast.LENGTH_SHORT)
                    .show();
        }

    }
}
