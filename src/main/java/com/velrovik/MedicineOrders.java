/*
 * Lists the logged-in user's medicine orders and offers three ways to start a new one: uploading a
 * prescription, searching, or phoning. On creation it shows a member-picker dialog that sets
 * patientId, wires the option views, then requests the first page of orders through Volley. Each
 * load-more tap moves offset forward by ten and appends the next page to ordersList, the same list
 * the adapter draws from. onResume pulls Firebase Remote Config to show an offer banner and
 * possibly replace the call number. Adapter callbacks open a bottom sheet of line items or pass
 * the chosen order to ReOrderMedicine.
 */
package com.velrovik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.torbedex.VO.OrderDetail;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ServiceOrdersListVO;
import com.torbedex.VO.ServiceOrdersVO;
import com.torbedex.activity.ActivityAddMember;
import com.torbedex.activity.R;
import com.torbedex.adapters.MyTransactionsAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;
import com.meldera.adapters.CustomListAdapterDialogNew;
import com.zenrazo.Utils.LineDividerDecor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own adapter listener, so row buttons in MyTransactionsAdapter call back into
 * the view, re-order, pay and updateAddress methods below.
 */
public class MedicineOrders extends AppCompatActivity implements MyTransactionsAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private TextView noData;
    private ProgressDialog progressDialog;
    private MyTransactionsAdapter mAdapter;
    private long userProfileId;
    /**
     * The same list object is handed to the adapter in setRecylerView. Responses append to it in
     * place and then notify the adapter, so it must not be replaced. It only grows as pages
     * arrive.
     */
    private List<ServiceOrdersVO> ordersList = new ArrayList<>();
    /**
     * Start index of the next page request. Only the load-more button advances it, in steps of
     * ten.
     */
    private int offset = 0;
    /**
     * Total order count from the last successful response. It stays 0 until the first one, so a
     * load-more tap before that hides the button.
     */
    private int totalItemSize;
    Button load_more;
    private TextView tvMedicineOffer;
    private TextView tvNote;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    Dialog dialog;
    /**
     * Number dialled from the call option. A non-empty remote config value overwrites it.
     */
    private String call_to_order_medicine = "+91-0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_orders);

        BaseLogAnalyticsEvents.createPageEvent(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Medicine");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs before the option views are looked up, so patientId starts at 0 until a member is
        // picked in the dialog.
        showPatientList();
        load_more = (Button) findViewById(R.id.load_more);
        tvMedicineOffer = (TextView) findViewById(R.id.tvMedicineOffer);
        tvNote = (TextView) findViewById(R.id.tvNote);
        LinearLayout layoutOptionsOrders = (LinearLayout) findViewById(R.id.layoutOptionsOrders);
        LinearLayout rxlayout = findViewById(R.id.layoutViaPriscription);
        rxlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(MedicineOrders.this,"MEDICINE_ORDER_VIA_PRESCRIPTION_CLICK");
                Intent intent = new Intent(MedicineOrders.this, UploadPrescription.class);
                intent.putExtra("patientId", patientId);
                startActivity(intent);
            }
        });
        layoutOptionsOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MedicineOrders.this, MedicineOrderBySearch.class).putExtra("patientId", patientId));
            }
        });
        LinearLayout callLayout = (LinearLayout) findViewById(R.id.calllayout);
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without CALL_PHONE the tap only asks for the permission with request code 0.
                // After granting, the user has to tap again to see the confirm dialog.
                if (ContextCompat.checkSelfPermission(MedicineOrders.this,
                        android.Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    BaseLogAnalyticsEvents.createCustomEvent(MedicineOrders.this,
                            "MEDICINE_ORDER_VIA_CALL_CLICK");
                    AlertDialog.Builder builder = new AlertDialog.Builder(MedicineOrders.this);
                    builder.setMessage(getString(R.string.sure_want_to_call));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            BaseLogAnalyticsEvents.createCustomEvent(MedicineOrders.this,
                                    "MEDICINE_ORDER_VIA_CALL_YES_CLICK");
                            // Reads the field when Yes is tapped, so a number fetched from remote
                            // config after the screen opened is still used.
                            AppUtil.callNew(MedicineOrders.this, call_to_order_medicine);
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            BaseLogAnalyticsEvents.createCustomEvent(MedicineOrders.this,
                                    "MEDICINE_ORDER_VIA_CALL_NO_CLICK");
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                } else {
                    ActivityCompat.requestPermissions(MedicineOrders.this,
                            new String[]{android.Manifest.permission.CALL_PHONE},
                            0);
                }
            }
        });
        // Sets userProfileId and mRequestQueue, which the load-more listener below depends on, and
        // sends the first page request.
        getMedicineData();

        load_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page size matches "max=10" in the URL. With a total of 25, the first load
                // gets 10. The taps then fetch offset 10 and offset 20. The tap after that finds
                // no page past offset 20 and hides the button.
                if (offset + 10 < totalItemSize) {
                    offset = offset + 10;
                    mRequestQueue.add(getMyOrdersList());
                } else {
                    load_more.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds a non-cancelable dialog listing local members with the Owner role. Picking a row
     * stores that member's patientId and closes the dialog. Any exception is caught and printed,
     * so a failure leaves no picker on screen.
     */
    public void showPatientList() {
        try {
            final ArrayList<PatientUserVO> uList1 = DatabaseHandler.dbInit(this).getUserListByRole("Owner");
            dialog = new Dialog(this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            View linelayout = getLayoutInflater().inflate(R.layout.dialog_main_new, null);

            ListView lv = (ListView) linelayout.findViewById(R.id.custom_list);

            TextView tvAdd = (TextView) linelayout.findViewById(R.id.member_add);
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseLogAnalyticsEvents.createCustomEvent(MedicineOrders.this,
                            "ADD_MEMBER_CLICKED");
                    Intent intentMemberAdd = new Intent(MedicineOrders.this, ActivityAddMember.class);
                    // Request code 101 is matched in onActivityResult, which rebuilds this dialog.
                    startActivityForResult(intentMemberAdd, 101);
                }
            });

            Log.e("uList1", uList1.size() + "");

            lv.setAdapter(new CustomListAdapterDialogNew(this, uList1));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes uList1 directly because the list adapter was built from
                    // the same list.
                    PatientUserVO uvo = uList1.get(position);
                    patientId = uvo.getPatientId();
                    Bundle bundle = new Bundle();
                    bundle.putString("patient_id", String.valueOf(patientId));
                    BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_FAMILYMEMBER_SELECTED", bundle);
                    dialog.dismiss();
                }
            });


            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(linelayout);

            if (uList1.size() > 1) {
                dialog.dismiss();
            }
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the picker is rebuilt even if adding a member was
        // cancelled. The old dialog is dismissed first so two pickers are not stacked.
        if (requestCode == 101) {
            dialog.dismiss();
            showPatientList();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Loads Remote Config on each call. fetch(0) asks for values no older than zero seconds, so
     * cached values are not reused.
     */
    private void fetchRemoteInfoHelp() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // In-app defaults used until fetched values are activated
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");

                            // Values are activated only after a successful fetch. The reads below
                            // run either way and return the last activated values or the XML
                            // defaults.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        String medicine_offer_msg = mFirebaseRemoteConfig.getString("medicine_offer_msg");
                        // An empty offer message hides the banner rather than showing a blank
                        // strip.
                        if (!medicine_offer_msg.isEmpty()) {
                            tvMedicineOffer.setVisibility(View.VISIBLE);
                            tvMedicineOffer.setText(medicine_offer_msg);
                        } else {
                            tvMedicineOffer.setVisibility(View.GONE);
                        }
                        String call_to_order = mFirebaseRemoteConfig.getString("call_to_order_medicine");

                        // An empty remote number keeps whatever number is already set.
                        if (!call_to_order.isEmpty()) {
                            call_to_order_medicine = call_to_order;
                        }


                    }

                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen refreshes the banner and call
        // number.
        if (AppUtil.isOnline(this)) {
            fetchRemoteInfoHelp();
        } else
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
    }

    private void getMedicineData() {
        mRecyclerView = (RecyclerView) findViewById(R.id.myOrdersRecyclerView);
        noData = (TextView) findViewById(R.id.nodata);
        // This profile id goes into every order page URL.
        userProfileId = AppUtil.getLoggedPatientVO(this).getUserProfileId();
        setRecylerView();


        // The shared queue is kept in a field because the load-more listener adds its requests to
        // it.
        mRequestQueue = AppVolley.getRequestQueue();

        if (AppUtil.isOnline(this))
            mRequestQueue.add(getMyOrdersList());
        else
            AppUtil.showToast(this, getString(R.string.network_error));

    }

    /**
     * Assigned in getMedicineData. It stays null if that method has not run yet.
     */
    RequestQueue mRequestQueue;

    private void setRecylerView() {
        // Set to false because the list grows as pages are appended.
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        LineDividerDecor decor = new LineDividerDecor(this, LinearLayoutManager.VERTICAL, 14);
        mRecyclerView.addItemDecoration(decor);
        mAdapter = new MyTransactionsAdapter(this, ordersList, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Switches between the list and the no-data text depending on whether any orders were kept.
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

    private long patientId;

    /**
     * Skips dismissal once the activity is finishing. Nulling the field lets the next
     * getMyOrdersList create a fresh progress dialog.
     */
    private void hideProgress() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Builds the page request but does not queue it; callers add it to mRequestQueue. An already
     * open progress dialog is reused, not stacked.
     */
    private StringRequest getMyOrdersList() {
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this, getString(R.string.text_getting_your_transactions));
        int method = Request.Method.GET;
        // Page size 10 and the current offset select the slice; serviceType limits results to
        // medicine orders.
        String url = "https://orders-server.example/" + WebServiceUrls.myOrdersList + "?userProfileId="
                + userProfileId + "&max=" + 10 + "&offset=" + offset + "&serviceType=" +
                "G1_BUY_MEDICINES";
        StringRequest signupReq = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                if (response != null) {
                    Gson gson = new Gson();
                    ServiceOrdersListVO serviceOrdersListVO = gson.fromJson(response, ServiceOrdersListVO.class);
                    // Only code 0 is handled as data; any other code just refreshes the empty
                    // view.
                    if (serviceOrdersListVO.getCode() == 0) {
                        totalItemSize = serviceOrdersListVO.getTotOrdersCount();
                        // Appends only while fewer orders are held than the server total. Example:
                        // with a total of 25 and 10 held, the next page is appended and the button
                        // stays visible; with 25 held, the button is hidden.
                        if (ordersList.size() < totalItemSize) {
                            List<ServiceOrdersVO> list = serviceOrdersListVO.getOrdersVO();
                            for (int i = 0; i < list.size(); i++) {
                                ServiceOrdersVO myOrdersListBO = list.get(i);
                                try {
                                    // Orders with an empty detail list are dropped. A null detail
                                    // list throws and is caught, which drops that order too.
                                    // Because of this the held count can stay below the total, so
                                    // the load-more listener decides by offset instead.
                                    if (myOrdersListBO.getOrderDetails().size() > 0)
                                        ordersList.add(myOrdersListBO);
                                } catch (IndexOutOfBoundsException ie) {
                                    ie.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            load_more.setVisibility(View.VISIBLE);
                        } else {
                            load_more.setVisibility(View.GONE);
                        }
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
                hideProgress();
                // networkResponse is null when no HTTP reply arrived, such as a timeout or no
                // connection, and a generic error dialog is shown. A 503 shows the server-busy
                // dialog; other status codes show nothing.
                if (error.networkResponse != null) {
                    NetworkResponse response = error.networkResponse;
                    if (response.statusCode == 503) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MedicineOrders.this);
                        builder.setCancelable(false);
                        LayoutInflater inflater = MedicineOrders.this.getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(dialogView);
                        TextView tv = (TextView) dialogView.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                } else {
                    AppUtil.showErrorDialog(MedicineOrders.this, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers to Volley's default ones on every attempt, including
                // retries.
                return AppUtil.addHeadersForApp(MedicineOrders.this, super.getHeaders());
            }
        };
        // Volley's backoff adds timeout × multiplier after each failure, so the attempts wait 30
        // s, then 90 s, then 270 s before giving up after two retries.
        signupReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 2, 2f));
        return signupReq;
    }

    @Override
    public void updateAddress(ServiceOrdersVO myOrdersListBO) {

    }

    @Override
    public void viewOrderDetails(ServiceOrdersVO myOrdersListBO) {
        BaseLogAnalyticsEvents.createCustomEvent(this, "MEDICINE_VIEW_ORDER_CLICK_IN_TRANSACTIONS");
        View dialogView = getLayoutInflater().inflate(R.layout.view_medicine_details, null);
        LinearLayout llScrollable = (LinearLayout) dialogView.findViewById(R.id.ll_scrollable);

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.show();
        // Clears any children the inflated layout already had so only this order's rows are
        // listed.
        llScrollable.removeAllViews();

        for (int i = 0; i < myOrdersListBO.getOrderDetails().size(); i++) {
            OrderDetail orderDetail = myOrdersListBO.getOrderDetails().get(i);
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addView = inflater.inflate(R.layout.medicine_view_cell, null);
            TextView tvMedicineName = (TextView) addView.findViewById(R.id.tvMedicineName);
            TextView tvMedicineQty = (TextView) addView.findViewById(R.id.tvMedicineQty);
            TextView tvMedicinePrice = (TextView) addView.findViewById(R.id.tvMedicinePrice);
            TextView tvMedicineAmount = (TextView) addView.findViewById(R.id.tvMedicineAmount);

            tvMedicineName.setText(orderDetail.getUnitName());
            // Appending an empty string turns the value into text for setText.
            tvMedicineQty.setText(orderDetail.getQuantity() + "");
            tvMedicinePrice.setText(orderDetail.getUnitPrice() + "");
            tvMedicineAmount.setText(orderDetail.getActualPrice() + "");
            llScrollable.addView(addView);
        }
    }

    @Override
    public void reOrderDetails(ServiceOrdersVO myOrdersListBO) {
        BaseLogAnalyticsEvents.createCustomEvent(this, "MEDICINE_RE_ORDER_CLICK_IN_MEDICINE_ORDERS");
        // An order whose amount's double value is exactly zero is refused with an alert instead of
        // opening the re-order screen.
        if (myOrdersListBO.getTxnAmount().doubleValue() != 0.0) {
            if (AppUtil.isOnline(this)) {
                // The order is passed through a static field set just before the activity starts,
                // not through intent extras.
                ReOrderMedicine.serviceOrdersVO = myOrdersListBO;
                startActivity(new Intent(this, ReOrderMedicine.class));
            } else
                AppUtil.showToast(this, getString(R.string.network_error));
        } else {
            AppUtil.alertDialog(this,"Invalid Amount supplied\nPlease contact support/Medico Team");
        }
    }

    @Override
    public void payBtnClick(ServiceOrdersVO myOrdersListBO) {
        BaseLogAnalyticsEvents.createCustomEvent(this, "MEDICINE_PAY_NOW_CLICK_IN_MEDICINE_ORDERS");
        if (myOrdersListBO.getTxnAmount().doubleValue() != 0.0) {
            if (AppUtil.isOnline(this)) {
                ReOrderMedicine.serviceOrdersVO = myOrdersListBO;
                Gson gson = new Gson();
                // Unlike re-order, payment also sends the order as Gson JSON in the extras, along
                // with an IS_FROM marker, while still setting the static field.
                String ordersVO = gson.toJson(myOrdersListBO);
                Intent payIntent = new Intent(this, ReOrderMedicine.class);
                payIntent.putExtra("IS_FROM", "PAY_MEDICINE");
                payIntent.putExtra("ordersVO", ordersVO);
                startActivity(payIntent);
            } else
                AppUtil.showToast(this, getString(R.string.network_error));
        } else {
            AppUtil.alertDialog(this,"Invalid Amount supplied\nPlease contact support/Medico Team");
        }
    }
}
