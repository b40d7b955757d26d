/*
 * Shows the logged-in user's orders as a paged, pull-to-refresh list and lets the user view an
 * order's line items, reorder or pay for it, and attach a delivery address. On start, a remote
 * config fetch runs first, and its completion sends the request for the first page. Each page
 * reply is filtered into the shared ordersList, which the adapter reads directly, and each
 * insurance payment order triggers a second request that can flag that order as free. The offset,
 * the server total and the single progress dialog are shared by all requests, so refresh, paging
 * and address saving each reset or reuse them in a fixed order.
 */
package com.torbedex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.velrovik.ReOrderMedicine;
import com.torbedex.VO.OrderDetail;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ServiceOrdersListVO;
import com.torbedex.VO.ServiceOrdersVO;
import com.torbedex.adapters.MyTransactionsAdapter;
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

/**
 * Receives row actions from MyTransactionsAdapter through OnItemClickListener, so the address,
 * view, reorder and pay flows start from taps inside the list.
 */
public class MyTransactionsActivity extends BaseActivity implements MyTransactionsAdapter.OnItemClickListener{
    private final static String TAG = MyTransactionsActivity.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeContainer;
    private MyTransactionsAdapter mAdapter;
    /**
     * Passed by reference to the adapter in setRecylerView, so every add, clear or set here is
     * what the rows show once a notify call runs.
     */
    private List<ServiceOrdersVO> ordersList = new ArrayList<>();
    private long userProfileId;
    private RequestQueue mRequestQueue;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * offset is the start index sent to the server and grows by 10 per page; totalItemSize is the
     * server's total from the latest successful reply and stays 0 until one arrives.
     */
    private int offset = 0,totalItemSize;
    private TextView noData,tv_history;
    private String medicinePercentage = "";
    /**
     * Holds the order whose address is being edited between updateAddress and onActivityResult,
     * because the map screen returns only an address id and not the order.
     */
    private ServiceOrdersVO serviceOrdersVO;
    /**
     * One dialog shared by every request; whether it is null decides if the next request builds a
     * new dialog or shows the existing one again.
     */
    private ProgressDialog progressDialog;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_transactions_recylerview);
        tv_history=findViewById(R.id.tv_history);
        // Preferences file that fetchRemoteInfoHelp writes the reorder coupon percentage to.
        sharedPreferences = getSharedPreferences("MyOrderPref", Context.MODE_PRIVATE);
        mRecyclerView = findViewById(R.id.myOrdersRecyclerView);
        TextView title = findViewById(R.id.title);
        noData = findViewById(R.id.nodata);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrevious();
            }
        });
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrevious();
            }
        });
        // The profile id is read once here and reused in every page URL.
        userProfileId = AppUtil.getLoggedPatientVO(this).getUserProfileId();
        setRecylerView();
        mRequestQueue = AppVolley.getRequestQueue();
        // When offline, no remote config fetch happens, and because the first page request is sent
        // only from that fetch's listener, the list stays empty until a pull-to-refresh.
        if (AppUtil.isOnline(this)) {
            fetchRemoteInfoHelp();
        } else {
            AppUtil.showToast(this,getString(R.string.network_error));
        }
        swipeContainer = findViewById(R.id.swipeContainer);

        tv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyTransactionsActivity.this,PaymentsHistory.class));
            }
        });
    }

    /**
     * Builds a vertical list with a spaced divider and attaches an endless scroll listener that
     * asks for the next page as the user nears the end.
     */
    private void setRecylerView() {
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new LineDividerDecor(this, DividerItemDecoration.VERTICAL, 14));
        mAdapter = new MyTransactionsAdapter(this,ordersList,this);
        mRecyclerView.setAdapter(mAdapter);
        scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Paging stops once the list holds as many orders as the server total; for
                // example, with a total of 25 and 20 orders shown, one more request is sent with
                // offset 20.
                if (ordersList.size() < totalItemSize) {
                    if (AppUtil.isOnline(MyTransactionsActivity.this)) {
                        // The offset is advanced before the request is built, because
                        // getMyOrdersList reads the field when it builds the URL.
                        offset += 10;
                        mRequestQueue.add(getMyOrdersList());
                    } else {
                        AppUtil.showToast(MyTransactionsActivity.this,getString(R.string.network_error));
                    }
                }
            }
        };
        mRecyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Swaps the list for the "no data" text when ordersList is empty, and back again when it has
     * orders.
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

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on each resume, and each time it replaces the earlier one, so
        // only one refresh handler is active.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppUtil.isOnline(MyTransactionsActivity.this)) {
                    // A refresh empties the list, resets the scroll listener's page count and sets
                    // offset back to 0 before sending the request, so the first page reply fills
                    // an empty list and later pages continue from 10.
                    ordersList.clear();
                    mAdapter.notifyDataSetChanged();
                    scrollListener.resetState();
                    offset = 0;
                    mRequestQueue.add(getMyOrdersList());
                } else {
                    AppUtil.showToast(MyTransactionsActivity.this, getString(R.string.network_error));
                }
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary, R.color.yellow_green, R.color.colorPrimary, R.color.yellow_green);
    }

    /**
     * Dismisses the dialog and clears the field so the next request builds a new one; isFinishing
     * guards against dismissing on a closing activity.
     */
    private void hideProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds, but does not send, the GET request for one page at the current offset; callers add
     * the returned request to the queue.
     */
    private StringRequest getMyOrdersList() {
        // A dialog that was dismissed elsewhere without being set to null is shown again here
        // instead of a new one being built.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(MyTransactionsActivity.this, getString(R.string.text_getting_your_transactions));
        } else {
            progressDialog.show();
        }
        // The page size is fixed at 10, matching the step in onLoadMore; for example,
        // userProfileId 42 on the third page gives userProfileId=42&max=10&offset=20.
        String myOrdersUrl = "https://api.example/"+WebServiceUrls.myOrdersList+
                "?userProfileId=" + userProfileId + "&max=" + 10 + "&offset=" + offset;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, myOrdersUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeContainer.setRefreshing(false);
                hideProgress();
                // Reply code 0 means success; any other code leaves the list as it was and only
                // updates the empty view.
                if (response != null) {
                    ServiceOrdersListVO ordersListVO = new Gson().fromJson(response, ServiceOrdersListVO.class);
                    if (ordersListVO.getCode() == 0) {
                        totalItemSize = ordersListVO.getTotOrdersCount();
                        // The server total is stored before this check, so onLoadMore uses the
                        // newest total even when this page adds nothing.
                        if (ordersList.size() < totalItemSize) {
                            List<ServiceOrdersVO> ordersVO = ordersListVO.getOrdersVO();
                            for (int i = 0; i < ordersVO.size(); i++) {
                                ServiceOrdersVO serviceOrdersVO = ordersVO.get(i);
                                try {
                                    // Only the first order detail's SKU is checked; an order with
                                    // no details is not added at all.
                                    if (serviceOrdersVO.getOrderDetails().size() > 0) {
                                        // Diagnostic bookings without a service reference are not listed
                                        if (!serviceOrdersVO.getOrderDetails().get(0).getSkuCode().equalsIgnoreCase("DIAGNOSTIC_APPOINTMENT_BOOKING") || serviceOrdersVO.getOrderDetails().get(0).getServiceRefId() != 0) {
                                            ordersList.add(serviceOrdersVO);
                                        }
                                        // Insurance payment orders are always added above, since
                                        // their SKU is not the diagnostic one, so indexOf finds
                                        // them and pos is a valid position.
                                        if (serviceOrdersVO.getOrderDetails().get(0).getSkuCode().equalsIgnoreCase("INSURANCEPAYMENT")){
                                            // The order at this position is taken now and looked
                                            // up again when the package reply comes back, so a
                                            // list cleared or refilled in between does not mark
                                            // another row.
                                            int pos = ordersList.indexOf(serviceOrdersVO);
                                            if (AppUtil.isOnline(MyTransactionsActivity.this)) {
                                                mRequestQueue.add(getPackageDetails(1,"TELEHEALTH","NUTRITIONCARE",serviceOrdersVO.getPatientId(),56,pos));
                                            } else {
                                                AppUtil.showToast(MyTransactionsActivity.this, getString(R.string.network_error));
                                            }
                                        }
                                    }
                                } catch (IndexOutOfBoundsException indexOutOfBound) {
                                    indexOutOfBound.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The empty view and the adapter are updated only after the whole page is
                        // added, so rows appear in one refresh.
                        setEmptyView();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        setEmptyView();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeContainer.setRefreshing(false);
                hideProgress();
                // A reply with a status code other than 503 shows nothing; only a failure with no
                // network response at all goes to the general error dialog.
                if (error.networkResponse != null) {
                    // Status 503 shows a server busy dialog that cannot be cancelled and is closed
                    // only by its done button.
                    if (error.networkResponse.statusCode == 503) {
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyTransactionsActivity.this);
                        alertDialog.setCancelable(false);
                        View dialogView = getLayoutInflater().inflate(R.layout.fragment_server_busy_dialog, null);
                        alertDialog.setView(dialogView);
                        TextView bt_done = (TextView) dialogView.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = alertDialog.create();
                        bt_done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                } else {
                    AppUtil.showErrorDialog(MyTransactionsActivity.this, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's own headers on top of Volley's defaults for every attempt of this
                // request.
                return AppUtil.addHeadersForApp(MyTransactionsActivity.this, super.getHeaders());
            }
        };
        // Volley raises the timeout by twice its current value on each retry, so the attempts wait
        // 30 s, then 90 s, then 270 s, three tries in all.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2.0F));
        return stringRequest;
    }

    /**
     * Closes the screen through the normal back handling; any exception it throws is printed
     * rather than passed on.
     */
    private void goToPrevious() {
        try {
            onBackPressed();
        } catch (NullPointerException exc) {
            exc.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a request for a package's pricing; when the reply shows a full discount, it marks the
     * order at position as free and redraws that row.
     */
    private StringRequest getPackageDetails(long doctorId, String module, String varient,long patientID,int apiPath,int position) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this, "Loading..");
        } else {
            progressDialog.show();
        }
        final String getPackageUrl = "https://api.example/"+TeleConstants.getPackageDetails(doctorId,module,varient,patientID,apiPath);
        // The order object is read here, while position still points to it, so the reply handler
        // can find it again by identity.
        final ServiceOrdersVO packageOrder = ordersList.get(position);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, getPackageUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    PreReceiptModel preReceiptModel = new Gson().fromJson(response, PreReceiptModel.class);
                    // Only a reply with discount type 2 and a discount of exactly 100.0 marks the
                    // order; any other reply leaves the row as it is.
                    if (preReceiptModel.getDiscountType() == 2 && preReceiptModel.getDiscount() == 100.0) {
                        try {
                            // If the order is no longer in the list, indexOf returns -1 and get
                            // throws, which sends control to the catch below.
                            int index = ordersList.indexOf(packageOrder);
                            ServiceOrdersVO modelVO=ordersList.get(index);
                            modelVO.setTeleNutritionFree(true);
                            ordersList.set(index,modelVO);
                            mAdapter.notifyItemChanged(index);
                        }catch(Exception exc){
                            exc.printStackTrace();
                            // After a failed lookup, the row at the original position is redrawn
                            // instead.
                            mAdapter.notifyItemChanged(position);

                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyTransactionsActivity.this);
                        alertDialog.setCancelable(false);
                        View dialogView = getLayoutInflater().inflate(R.layout.fragment_server_busy_dialog, null);
                        alertDialog.setView(dialogView);
                        TextView bt_done = (TextView) dialogView.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = alertDialog.create();
                        bt_done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                } else {
                    AppUtil.showErrorDialog(MyTransactionsActivity.this, error);
                }

            }
        }) {
            // Sends the logged-in patient's id as a form parameter next to the values already
            // placed in the URL.
            @Override
            protected Map<String, String> getParams() {
                PatientUserVO patientUserVO = AppUtil.getLoggedPatientVO(MyTransactionsActivity.this);
                Map<String, String> params = new HashMap<>();
                params.put("patientId", String.valueOf(patientUserVO.getPatientId()));
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(MyTransactionsActivity.this, super.getHeaders());
            }
        };
        // One retry at most, at the same 15 s timeout, since the multiplier of 1.0 gives 15 s plus
        // 15 s, a second wait of 30 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0F));
        return stringRequest;

    }

    @Override
    public void updateAddress(ServiceOrdersVO serviceOrdersVO) {
        this.serviceOrdersVO = serviceOrdersVO;
        long mPatientId = AppUtil.getCurrentSelectedPatientId(this);
        Intent addressMapActivity = new Intent(this, MyAddressMapActivity.class);
        addressMapActivity.putExtra("edit" , true);
        addressMapActivity.putExtra("patient_id" ,  mPatientId);
        startActivityForResult(addressMapActivity, 112);
    }

    /**
     * Builds a POST that attaches the chosen shipping address to an order; when the server accepts
     * it, the list is reloaded from the first page so the row shows the new address.
     */
    private  StringRequest AddAddressToOrder(long shipAddressId,long orderId){
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this, "Loading...");
        } else {
            progressDialog.show();
        }

        // The order id goes in the URL path and the address id in the form body built by
        // getParams.
        String orderAddressURL = "https://api.example/"+WebServiceUrls.saveAddress(orderId);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, orderAddressURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Code 0 means saved; any other code shows the server's message from the
                    // resposeMessage field.
                    if (responseObject.getInt("code") == 0){
                        AppUtil.showToast(MyTransactionsActivity.this, getString(R.string.text_address_stored_success));
                        if (AppUtil.isOnline(MyTransactionsActivity.this)) {
                            // The same reset order as pull-to-refresh: clear, notify, reset
                            // paging, set offset to 0, then fetch.
                            ordersList.clear();
                            mAdapter.notifyDataSetChanged();
                            scrollListener.resetState();
                            offset = 0;
                            mRequestQueue.add(getMyOrdersList());
                        } else {
                            AppUtil.showToast(MyTransactionsActivity.this, getString(R.string.network_error));
                        }
                    }else {
                        AppUtil.showToast(MyTransactionsActivity.this,responseObject.getString("resposeMessage"));
                    }
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(MyTransactionsActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(MyTransactionsActivity.this, error);
                }
            }
        }){
            // Volley sends these parameters as the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("shipAddressId",String.valueOf(shipAddressId));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(MyTransactionsActivity.this, super.getHeaders());
            }
        };
        // One retry at most, with both attempts waiting 15 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0F));
        return stringRequest;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for code 112 goes on; every other result clears the saved order
        // so a stale one is never used.
        if (resultCode == Activity.RESULT_OK && requestCode == 112) {
            if (data == null){
                return;
            }
            // -1 is the default returned when the extra is absent, so a result without an address
            // id shows an error and stops.
            long addressId = data.getLongExtra("addressId",-1);
            if (addressId == -1){
                AppUtil.showToast(this,getString(R.string.text_something_wrong));
                return;
            }
            Log.d(TAG,String.valueOf(addressId));
            try {
                if (AppUtil.isOnline(this)) {
                    // Uses the order saved by updateAddress; a null order throws here, and the
                    // exception is caught and printed below.
                    mRequestQueue.add(AddAddressToOrder(addressId,serviceOrdersVO.getOrderId()));
                } else {
                    AppUtil.showToast(this, getString(R.string.network_error));
                }
            }catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }catch (Exception exception) {
                exception.printStackTrace();
            }
        }else {
            serviceOrdersVO = null;
        }
    }

    @Override
    public void viewOrderDetails(ServiceOrdersVO serviceOrdersVO) {
        BaseLogAnalyticsEvents.createCustomEvent(this,"MEDICINE_VIEW_ORDER_CLICK_IN_TRANSACTIONS");
        View bottomSheetView = getLayoutInflater().inflate(R.layout.view_medicine_details, null);
        LinearLayout llScrollable = bottomSheetView.findViewById(R.id.ll_scrollable);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(bottomSheetView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        llScrollable.removeAllViews();
        // The container is cleared first and then gets one inflated cell per detail, in list
        // order.
        for (int i =0; i < serviceOrdersVO.getOrderDetails().size(); i++){
            OrderDetail orderDetail = serviceOrdersVO.getOrderDetails().get(i);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.medicine_view_cell, null);
            final TextView tvMedicineName = v.findViewById(R.id.tvMedicineName);
            final TextView tvMedicineUnits = v.findViewById(R.id.tvMedicineUnits);
            final TextView tvMedicineQty = v.findViewById(R.id.tvMedicineQty);
            final TextView tvMedicinePrice = v.findViewById(R.id.tvMedicinePrice);
            final TextView tvMedicineAmount = v.findViewById(R.id.tvMedicineAmount);
            tvMedicineName.setText(orderDetail.getUnitName());
            // The double percent prints a literal percent sign; for example, quantity 2 and
            // discount 5 give "2 unit(s) - 5% discount".
            tvMedicineUnits.setText(String.format("%s unit(s) - %s%% discount", orderDetail.getQuantity(), orderDetail.getDiscount()));
            tvMedicineQty.setText(String.format("%s", orderDetail.getQuantity()));
            tvMedicinePrice.setText(String.format("%s", orderDetail.getActualPrice()));
            tvMedicineAmount.setText(String.format("%s", orderDetail.getTotal()));
            llScrollable.addView(v);
        }
    }

    @Override
    public void reOrderDetails(ServiceOrdersVO serviceOrdersVO) {
        BaseLogAnalyticsEvents.createCustomEvent(this,"MEDICINE_RE_ORDER_CLICK_IN_TRANSACTIONS");
        // A transaction amount of 0 shows an alert instead of opening the reorder screen.
        if (serviceOrdersVO.getTxnAmount() != 0){
            if(AppUtil.isOnline(this)) {
                // The order reaches ReOrderMedicine through a static field set just before the
                // screen starts, not through the intent.
                ReOrderMedicine.serviceOrdersVO = serviceOrdersVO;
                startActivity(new Intent(this,ReOrderMedicine.class));
            }else
                AppUtil.showToast(this,getString(R.string.network_error));
        }else {
           AppUtil.alertDialog(this,"Invalid Amount supplied\nPlease contact support/Example Team");
        }
    }

    @Override
    public void payBtnClick(ServiceOrdersVO serviceOrdersVO) {
        BaseLogAnalyticsEvents.createCustomEvent(this,"MEDICINE_PAY_NOW_CLICK_IN_TRANSACTIONS");
        if (serviceOrdersVO.getTxnAmount() != 0){
            if(AppUtil.isOnline(this)) {
                // Sets the same static field as reorder, and also sends the order as JSON with an
                // IS_FROM marker so the next screen can tell payment from reorder.
                ReOrderMedicine.serviceOrdersVO = serviceOrdersVO;
                Gson gson = new Gson();
                String ordersVO = gson.toJson(serviceOrdersVO);
                Intent intent = new Intent(this,ReOrderMedicine.class);
                intent.putExtra("IS_FROM","PAY_MEDICINE");
                intent.putExtra("ordersVO",ordersVO);
                startActivity(intent);
            } else
                AppUtil.showToast(this,getString(R.string.network_error));
        }else {
            AppUtil.alertDialog(this,"Invalid Amount supplied\nPlease contact support/Example Team");
        }
    }

    /**
     * Fetches remote config, stores the reorder coupon percentage in preferences, then starts the
     * first page load, so the first list request always waits for this fetch.
     */
    private void fetchRemoteInfoHelp() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()

                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // A cache expiry of 0 asks for fresh values on each call; the listener runs whether or not
        // the fetch succeeds.
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d("fetch", "fetch:successful");
                mFirebaseRemoteConfig.activateFetched();
            }
            // Read after the activation attempt, so a failed fetch gives the last activated value
            // or the XML default.
            medicinePercentage = mFirebaseRemoteConfig.getString("medicine_reorder_coupon_percentage");
            sharedPreferences.edit().putString("medicine_reorder_coupon_percentage",medicinePercentage).apply();
            mFirebaseRemoteConfig.getString("hyd_city_medicine_promocode");
            mFirebaseRemoteConfig.getString("medicine_reorder_coupon");
            // Connectivity is checked again because the fetch can finish after the device has gone
            // offline.
            if (AppUtil.isOnline(this)) {
                mRequestQueue.add(getMyOrdersList());
            } else {
                AppUtil.showToast(this, getString(R.string.network_error));
            }
        });
    }
}
