/*
 * Shows the logged-in patient's service orders in a paged, pull-to-refresh list that is fetched
 * ten at a time from a web service through Volley. onCreate builds the list and queues the first
 * page. Scrolling near the end advances offset by 10 and queues the next page while fewer orders
 * are held than the server's reported total. A pull-to-refresh, or a successful address save,
 * clears the shared ordersList and starts again from offset 0. Insurance-payment orders trigger a
 * second package lookup that can flag their row as free, and all three request builders share one
 * progress dialog field.
 */
package com.torbedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.torbedex.R;
import com.torbedex.VO.OrderDetail;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ServiceOrdersListVO;
import com.torbedex.VO.ServiceOrdersVO;
import com.torbedex.adapters.MyOrdersAdapter;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.EndlessRecyclerViewScrollListener;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;
import com.zenrazo.Utils.LineDividerDecor;
import com.zenrazo.Utils.TeleConstants;
import com.zenrazo.vo.PreReceiptModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyOrdersActivity extends BaseActivity {


    private static final String TAG = MyOrdersActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private MyOrdersAdapter mAdapter;
    /**
     * Backing list handed to the adapter by reference, so every change made here by the page,
     * package and address callbacks must be followed by an adapter notify call for the rows to
     * redraw.
     */
    private List<ServiceOrdersVO> ordersList = new ArrayList<>();
    private RequestQueue mRequestQueue;
    private ProgressDialog progressDialog;
    /**
     * Profile id of the logged-in patient, read once in onCreate and sent as the userProfileId
     * query parameter of every page request.
     */
    private long userProfileId;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Total order count reported by the server in the latest page response; paging stops once
     * ordersList holds this many orders.
     */
    private int totalItemSize;
    /**
     * Index of the first order to request. It moves up by 10 for each further page and goes back
     * to 0 on refresh, so the third page is requested with offset=20.
     */
    private int offset = 0;
    private TextView noData, tv_history;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Order that an address picked in onActivityResult is attached to; set to null whenever any
     * other activity result arrives.
     */
    private ServiceOrdersVO serviceOrdersVO;

    /**
     * Finds the views, wires title and back to goToPrevious and the history label to
     * PaymentsHistory, then queues the first page if the device is online.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_orders_recylerview);

        tv_history = findViewById(R.id.tv_history);
        mRecyclerView = findViewById(R.id.myOrdersRecyclerView);

        TextView title = findViewById(R.id.title);
        noData = findViewById(R.id.nodata);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPrevious();
            }
        });
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPrevious();
            }
        });

        // Runs after mRecyclerView is found above, because it attaches the layout manager, adapter
        // and scroll listener to that view.
        setRecylerView();
        PatientUserVO patientUserVO = AppUtil.getLoggedPatientVO(this);
        userProfileId = patientUserVO.getUserProfileId();
        mRequestQueue = AppVolley.getRequestQueue();
        swipeContainer = findViewById(R.id.swipeContainer);
        // When offline, only a toast is shown and no request is made, so the list stays as it is
        // until the user refreshes.
        if (AppUtil.isOnline(this)) {
            mRequestQueue.add(getMyOrdersList());
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }
        tv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyOrdersActivity.this, PaymentsHistory.class));
            }
        });
    }

    /**
     * Sets up a vertical list with a divider, binds the adapter to ordersList, and adds an endless
     * scroll listener that asks for further pages.
     */
    private void setRecylerView() {

        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new LineDividerDecor(this, LinearLayoutManager.VERTICAL, 14));

        mAdapter = new MyOrdersAdapter(this, ordersList);
        mRecyclerView.setAdapter(mAdapter);

        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Pages are fetched only while fewer orders are held than the server total; with a
                // total of 25 and 10 held, offset goes from 0 to 10 and orders 10 to 19 are
                // requested.
                if (ordersList.size() < totalItemSize) {
                    if (AppUtil.isOnline(MyOrdersActivity.this)) {
                        // Offset is raised before the request is built because getMyOrdersList
                        // reads the field when it forms the URL.
                        offset = offset + 10;
                        mRequestQueue.add(getMyOrdersList());
                    } else {
                        AppUtil.showToast(MyOrdersActivity.this, getString(R.string.network_error));
                    }
                }
            }
        };
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Shows the "no data" text instead of the list when ordersList is empty, and the list
     * otherwise.
     */
    private void setEmptyView() {
        if (ordersList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the refresh listener and spinner colours on each resume; each call replaces the
     * listener set before.
     */
    @Override
    public void onResume() {
        super.onResume();
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppUtil.isOnline(MyOrdersActivity.this)) {
                    // The list is cleared, the adapter notified, the scroll listener reset and
                    // offset set to 0 together, so the fresh first page is not appended after the
                    // old rows or requested at a stale offset.
                    ordersList.clear();
                    mAdapter.notifyDataSetChanged();
                    scrollListener.resetState();
                    offset = 0;
                    mRequestQueue.add(getMyOrdersList());
                } else {
                    AppUtil.showToast(MyOrdersActivity.this, getString(R.string.network_error));
                }
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                R.color.yellow_green,
                R.color.colorPrimary,
                R.color.yellow_green);
    }

    /**
     * Dismisses the progress dialog only while the activity is not finishing and the dialog is
     * showing, then drops the reference so the next page request creates a new dialog.
     */
    private void hideProgress() {
        if (!this.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Builds, but does not queue, the GET request for one page of ten orders; callers add it to
     * mRequestQueue. A progress dialog is created only when none is held.
     */
    private StringRequest getMyOrdersList() {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this, getString(R.string.text_getting_your_transactions));
        }
        // For userProfileId 7 and offset 20, the query ends in
        // "?userProfileId=7&max=10&offset=20".
        String url = "https://www.service.example/" + WebServiceUrls.myOrdersList + "?userProfileId=" + userProfileId + "&max=" + 10 + "&offset=" + offset;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The refresh spinner and progress dialog are stopped first, whatever the
                        // response holds.
                        swipeContainer.setRefreshing(false);
                        hideProgress();
                        if (response != null) {
                            Gson gson = new Gson();
                            ServiceOrdersListVO ordersListVO = gson.fromJson(response, ServiceOrdersListVO.class);
                            // A code of 0 means success; any other code only updates the empty
                            // view and leaves the list unchanged.
                            if (ordersListVO.getCode() == 0) {
                                // The total is updated on every page, so a change on the server
                                // also changes when paging stops.
                                totalItemSize = ordersListVO.getTotOrdersCount();
                                if (ordersList.size() < totalItemSize) {
                                    List<ServiceOrdersVO> serviceOrdersVO = ordersListVO.getOrdersVO();
                                    for (int i = 0; i < serviceOrdersVO.size(); i++) {
                                        ServiceOrdersVO ordersVO = serviceOrdersVO.get(i);
                                        try {
                                            // Orders with no detail lines are not added to the
                                            // list.
                                            if (ordersVO.getOrderDetails().size() > 0) {
                                                // skip diagnostic bookings that have no linked service
                                                if (!(ordersVO.getOrderDetails().get(0).getSkuCode().equalsIgnoreCase("DIAGNOSTIC_APPOINTMENT_BOOKING") && ordersVO.getOrderDetails().get(0).getServiceRefId() == 0)) {
                                                    ordersList.add(ordersVO);
                                                }
                                                // An insurance-payment order is added above, so
                                                // indexOf finds its row in ordersList, and that
                                                // position is passed on so the package response can
                                                // update just that row.
                                                if (ordersVO.getOrderDetails().get(0).getSkuCode().equalsIgnoreCase("INSURANCEPAYMENT")) {
                                                    int position = ordersList.indexOf(ordersVO);
                                                    if (AppUtil.isOnline(MyOrdersActivity.this)) {
                                                        // The lookup uses a fixed doctor id, SKU type,
                                                        // appointment type and package id together with this
                                                        // order's patient id.
                                                        mRequestQueue.add(getPackageDetails(1, "TELEHEALTH", "NUTRITIONCARE", ordersVO.getPatientId(), 56, position));
                                                    } else {
                                                        AppUtil.showToast(MyOrdersActivity.this, getString(R.string.network_error));
                                                    }
                                                }

                                            }

                                        } catch (IndexOutOfBoundsException ie) {
                                            // A failure on one order is only logged, and the loop
                                            // goes on with the rest of the page.
                                            ie.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // The empty view is chosen after the whole page has been appended,
                                // then the adapter redraws the full list once.
                                setEmptyView();
                                mAdapter.notifyDataSetChanged();

                            } else {
                                setEmptyView();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stops the spinner and dialog, then handles the failure: an HTTP 503
                        // shows a non-cancelable server-busy dialog, any other status code shows
                        // nothing, and a failure with no response at all goes to
                        // AppUtil.showErrorDialog.
                        swipeContainer.setRefreshing(false);
                        hideProgress();
                        NetworkResponse response = error.networkResponse;

                        if (response != null) {
                            int statusCode = response.statusCode;
                            if (statusCode == 503) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MyOrdersActivity.this);
                                builder.setCancelable(false);
                                // The busy dialog uses a custom layout whose Done button is the
                                // only way to close it, since cancelling is turned off above.
                                View view = getLayoutInflater().inflate(R.layout.fragment_server_busy_dialog, null);
                                builder.setView(view);
                                final TextView btDone = (TextView) view.findViewById(R.id.bt_done);
                                final AlertDialog mAlertDialog = builder.create();
                                btDone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mAlertDialog.dismiss();
                                    }
                                });
                                mAlertDialog.show();
                            }
                        } else {
                            AppUtil.showErrorDialog(MyOrdersActivity.this, error);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and lets AppUtil add the app's own headers.
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(MyOrdersActivity.this, headers);
            }
        };

        // Uses a 30 s timeout, 2 retries and a backoff of 2.0; Volley adds timeout times
        // multiplier on each retry, so the three attempts wait 30000, 90000 and 270000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, 2,
                2.0F));
        return stringRequest;

    }

    /**
     * Shared by the title and back views; it delegates to onBackPressed and only logs any
     * exception thrown.
     */
    private void goToPrevious() {
        try {
            onBackPressed();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the GET request that looks up package pricing for an insurance-payment order at the
     * given list position. It reuses a held progress dialog by showing it again, or creates one if
     * none is held.
     */
    private StringRequest getPackageDetails(long doctorId, String serviceSkuType, String appointmentType, long patientId, int packageId, int position) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this, "Loading..");
        } else {
            progressDialog.show();
        }

        String url = "https://www.service.example/" + TeleConstants.getPackageDetails(doctorId, serviceSkuType, appointmentType, patientId, packageId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed but the field is kept, unlike hideProgress, so a
                        // later request can show the same dialog again.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (response != null) {
                            Gson gson = new Gson();

                            PreReceiptModel preReceiptModel = gson.fromJson(response, PreReceiptModel.class);
                            // A discount type of 2 with a discount of 100 is treated as fully
                            // free; only then is the order at position flagged and its single row
                            // redrawn.
                            if (preReceiptModel.getDiscountType() == 2 && preReceiptModel.getDiscount() == 100) {
                                try {
                                    // Position was taken when the request was built; if a refresh
                                    // has emptied the list since, get throws, and the catch logs
                                    // it and still asks the adapter to redraw that position.
                                    ServiceOrdersVO serviceOrdersVO = ordersList.get(position);
                                    serviceOrdersVO.setTeleNutritionFree(true);
                                    ordersList.set(position, serviceOrdersVO);
                                    mAdapter.notifyItemChanged(position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mAdapter.notifyItemChanged(position);
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same handling as the page request: a 503 shows the busy dialog, any
                        // other status code is ignored, and a missing response goes to
                        // showErrorDialog.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        NetworkResponse response = error.networkResponse;

                        if (response != null) {
                            int statusCode = response.statusCode;
                            if (statusCode == 503) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MyOrdersActivity.this);
                                builder.setCancelable(false);
                                View view = getLayoutInflater().inflate(R.layout.fragment_server_busy_dialog, null);
                                builder.setView(view);
                                final TextView btDone = (TextView) view.findViewById(R.id.bt_done);
                                final AlertDialog mAlertDialog = builder.create();
                                btDone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mAlertDialog.dismiss();
                                    }
                                });
                                mAlertDialog.show();
                            }
                        } else {
                            AppUtil.showErrorDialog(MyOrdersActivity.this, error);
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                PatientUserVO user = AppUtil.getLoggedPatientVO(MyOrdersActivity.this);
                Map<String, String> params = new HashMap<String, String>();
                params.put("patientId", String.valueOf(user.getPatientId()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(MyOrdersActivity.this, headers);
            }


        };
        // 15 s timeout with one retry and Volley's default backoff multiplier of 1, so the second
        // attempt waits 30000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }


    /**
     * Builds the POST request that saves the chosen shipping address onto an order. On success it
     * reloads the list from offset 0 in the same way as a pull-to-refresh.
     */
    private StringRequest AddAddressToOrder(final long addressId, final long orderId) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this, "Loading...");
        } else {
            progressDialog.show();
        }
        String url = "https://www.service.example/" + WebServiceUrls.saveAddress(orderId);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            // Reads the JSON code; a body that cannot be parsed is logged and
                            // shows no message.
                            final JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                AppUtil.showToast(MyOrdersActivity.this, getString(R.string.text_address_stored_success));
                                // Clearing, notifying, resetting the scroll listener and zeroing
                                // offset before the fetch keeps the reloaded first page from
                                // mixing with the old rows.
                                if (AppUtil.isOnline(MyOrdersActivity.this)) {
                                    ordersList.clear();
                                    mAdapter.notifyDataSetChanged();
                                    scrollListener.resetState();
                                    offset = 0;
                                    mRequestQueue.add(getMyOrdersList());
                                } else {
                                    AppUtil.showToast(MyOrdersActivity.this, getString(R.string.network_error));
                                }
                            } else {
                                // A non-zero code shows the message the server returns under this
                                // key.
                                AppUtil.showToast(MyOrdersActivity.this, jsonObject.getString("resposeMessage"));
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        NetworkResponse response = error.networkResponse;

                        // A 503 here goes to AppUtil's shared error-code dialog rather than the
                        // inline busy dialog used by the other two requests.
                        if (response != null) {
                            int statusCode = response.statusCode;
                            if (statusCode == 503) {
                                AppUtil.showErrorCodeDialog(MyOrdersActivity.this);
                            }
                        } else {
                            AppUtil.showErrorDialog(MyOrdersActivity.this, error);
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Sent as the form body of the POST, carrying the address id as a string.
                Map<String, String> params = new HashMap<String, String>();
                params.put("shipAddressId", String.valueOf(addressId));
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // add headers <key,value>
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(MyOrdersActivity.this, headers);
            }


        };
        // 15 s timeout and one retry at the default multiplier, as for the package lookup.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Only a RESULT_OK for request code 112 is acted on; any other result clears the held order.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 112) {
            // A missing intent ends handling silently, while a missing addressId extra reads as
            // the default -1 and shows an error toast.
            if (data == null) {
                return;
            }
            long addressId = data.getLongExtra("addressId", -1);
            if (addressId == -1) {
                AppUtil.showToast(this, getString(R.string.text_something_wrong));
                return;
            }

            Log.d(TAG, String.valueOf(addressId));
            try {
                if (AppUtil.isOnline(this)) {
                    // The address is posted for the order held in serviceOrdersVO; any exception
                    // thrown while building or queueing the request is caught below and only
                    // logged.
                    mRequestQueue.add(AddAddressToOrder(addressId, serviceOrdersVO.getOrderId()));
                } else {
                    AppUtil.showToast(MyOrdersActivity.this, this.getString(R.string.network_error));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            serviceOrdersVO = null;
        }
    }
}
