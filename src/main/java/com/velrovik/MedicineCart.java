/*
 * Shows the medicine cart stored in the local database, lets the user change quantities or remove
 * items, pick a delivery address and place the order with the server. onCreate resolves the
 * patient, then initViews wires the buttons and setRecylerView loads the cart, totals it and
 * toggles the list, order bar and empty message. Placing an order needs a chosen address: the
 * first tap opens the address picker, whose result in onActivityResult sets shipAddressId, and a
 * later tap calls uploadPrescriptionToServer. The cart rows, total, patient and address held in
 * fields are shared by every step and read when the order request is built.
 */
package com.velrovik;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.velrovik.adapter.MedicinesCartAdapter;
import com.velrovik.pojos.MedicineData;
import com.torbedex.VO.AddressVO;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.MyAddressMapActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.utils.VolleyMultipartRequest;
import com.zenrazo.vo.PreReceiptModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicineCart extends AppCompatActivity implements MedicinesCartAdapter.imageClickListener {

    RecyclerView medicinesRecyclerView;
    MedicinesCartAdapter mAdapter;
    TextView nodata;
    DatabaseHandler dbh;
    TextView total_price,total_address;
    private ProgressDialog progressDialog;
    /**
     * Comes from the launching intent or the app's current patient and is sent with both the
     * address picker and the order.
     */
    long patientID;
    Button address_change;
    /**
     * Sum of quantity times price over the cart, recomputed on every reload and sent as the
     * order's total price.
     */
    double total_amount = 0;
    TextView tv_place_order;
    CardView ll_place_order,address_ll;
    /**
     * The same list feeds the adapter and the order JSON, so it always reflects the last database
     * read.
     */
    ArrayList<MedicineData> medicineData;
    /**
     * Stays 0 until an address comes back from the picker; 0 is what sends the place-order tap to
     * the picker instead of the upload.
     */
    private long shipAddressId;
    /**
     * Request code that onActivityResult matches to know the result came from the address picker.
     */
    private int ADDRESS_RESULT = 1001;
    /**
     * Remembered so that reloading the cart after an edit keeps the address card visible.
     */
    private boolean addressSelectedFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_cart);
        BaseLogAnalyticsEvents.createPageEvent(MedicineCart.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Cart");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        dbh = DatabaseHandler.dbInit(getApplicationContext());
        // A missing extra or an id of 0 both count as no id, so the app's currently selected
        // patient is used instead.
        if (getIntent() != null && getIntent().hasExtra("patientId") &&
                getIntent().getLongExtra("patientId", 0L) != 0) {
            patientID = getIntent().getLongExtra("patientId", 0L);
            Log.e("patientID1",""+patientID);
        } else {
            patientID = AppUtil.getCurrentSelectedPatientId(MedicineCart.this);
            Log.e("patientID2",""+patientID);
        }


        initViews();
    }
    private void initViews() {

        ll_place_order = findViewById(R.id.ll_place_order);
        address_ll = findViewById(R.id.address_ll);
        total_address = findViewById(R.id.total_address);

        medicinesRecyclerView = (RecyclerView) findViewById(R.id.medicinesRecyclerView);
        nodata = findViewById(R.id.nodata);
        total_price = findViewById(R.id.total_price);
        tv_place_order = findViewById(R.id.tv_place_order);
        address_change = findViewById(R.id.address_change);

        tv_place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No address chosen yet, so this tap only opens the picker; the user must tap
                // again to place the order.
                if(shipAddressId == 0) {
                    getChooseAddress();
                } else {
                    uploadPrescriptionToServer();
                }
            }
        });

        address_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChooseAddress();
            }
        });


        setRecylerView();

    }

    private void setRecylerView(){

        medicinesRecyclerView.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        medicinesRecyclerView.setLayoutManager(mLayoutManager);


        // The list and total are rebuilt from the database each time, so any edit made through the
        // adapter shows up here.
        medicineData = dbh.getMedicineCartAll();
        total_amount = 0;
        for (MedicineData data : medicineData) {
            // For example, rows of 2 × 50.0 and 1 × 30.5 give 130.5, shown after the currency
            // symbol as "130.5"; a whole sum such as 100 shows as "100.0" because the double is
            // concatenated directly.
            total_amount = total_amount + (data.getQuantity() * data.getPrice());
        }
        total_price.setText(getString(R.string.indian_rupee_symbol) + " " + total_amount);

        if (medicineData.size() > 0) {

            medicinesRecyclerView.setVisibility(View.VISIBLE);
            ll_place_order.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);

            // The address card is shown only once an address was picked; an empty cart hides it in
            // the else branch below.
            if (addressSelectedFlag) {
                address_ll.setVisibility(View.VISIBLE);
            }


            // A new adapter is built on each reload instead of updating the old one, so the
            // recycler always shows the freshly read list.
            mAdapter = new MedicinesCartAdapter(MedicineCart.this, medicineData, MedicineCart.this);
            medicinesRecyclerView.setAdapter(mAdapter);



        } else {
            medicinesRecyclerView.setVisibility(View.GONE);
            ll_place_order.setVisibility(View.GONE);
            address_ll.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClickDeleteListener(MedicineData medicineData, int i) {
        Log.e("medicineData",medicineData.getTradeName());
        // The adapter passes -1 to ask for removal; any other value is taken as the item's new
        // quantity.
        if (i == -1) {
            try {
                dbh.deleteMedicineCartItem(medicineData.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                dbh.updateMedicineCartQantity(medicineData.getId(), i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even if the database call threw, so the screen and total always match whatever the
        // database now holds.
        setRecylerView();
    }

    public void uploadPrescriptionToServer() {
        // Created only when none exists; dismissProgressDialog clears the field, so each new
        // attempt after a dismissal gets a fresh dialog.
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(MedicineCart.this, getString(R.string.wait_msg));

         // The English locale keeps the timestamp in ASCII digits whatever the device language.
         String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());

        PreReceiptModel preReceiptModel = new PreReceiptModel();
        preReceiptModel.setTotalPrice(total_amount);
        preReceiptModel.setStockKeepingUnit("G1_BUY_MEDICINES_SEARCH_ADD");
        preReceiptModel.setServiceType("G1_BUY_MEDICINES");
         // The order JSON is built once here from the cart, total, patient and address, and
         // getParams below only serializes it.
         JSONObject ordersVOs = AppUtil.SaveUserRecordSerachMedicine(MedicineCart.this, date,
                 preReceiptModel,
                 medicineData,patientID,shipAddressId);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://medicines.example/v1.0/saveMedicineOrder",
                new Response.Listener<NetworkResponse>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(NetworkResponse result) {
                        // The body bytes are decoded with the platform default charset before
                        // parsing.
                        String response = new String(result.data);
                        try {
                            JSONObject responseJsonObject = new JSONObject(response);
                            dismissProgressDialog();
                            int software_status_code = AppUtil.getJsonInt(responseJsonObject, "code");
                            // A "code" of 0 in the body means success; any other value, including
                            // a missing one if getJsonInt returns a default, takes the failure
                            // branch.
                            if (software_status_code == 0) {
                                BaseLogAnalyticsEvents.createCustomEvent(MedicineCart.this,"MEDICINE_ORDER_SUCCESSFULLY");
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MedicineCart.this);
                                // Not cancelable, so the user must press OK, which is what clears
                                // the cart and leaves the screen.
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setMessage("Order Placed Successfully");
                                alertDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();
                                        // The cart is emptied only after a confirmed order, then
                                        // the dashboard opens on the transactions tab and this
                                        // screen finishes.
                                        dbh.deleteMedicineCart();
                                        Intent intent = new Intent(getApplicationContext(), G1DashBoardActivity.class);
                                        intent.putExtra("goTo","MY_TRANSACTIONS");
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            } else {

                                BaseLogAnalyticsEvents.createCustomEvent(MedicineCart.this,"MEDICINE_ORDER_FAILED");
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MedicineCart.this);
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setMessage(getResources().getString(R.string.text_something_went_wrong));
                                alertDialogBuilder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        } catch (JSONException e) {
                            dismissProgressDialog();
                            e.printStackTrace();
                            AppUtil.showToast(MedicineCart.this, getString(R.string.text_something_went_wrong));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // Only an HTTP 503 gets a dialog here; other HTTP statuses just close the progress
                // dialog, and errors with no response at all go to the generic error dialog.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(MedicineCart.this);
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers on top of the ones Volley would send by default.
                return AppUtil.addHeadersForApp(MedicineCart.this, super.getHeaders());
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The order travels as a JSON string form field next to the patient id.
                params.put("ordersVO", ordersVOs.toString());
                params.put("patientId", String.valueOf(patientID));
                Log.e("params-->", params.toString());
                return params;
            }
        };

        // Volley's policy: 40 s timeout and one retry, with the timeout grown by the 1.0
        // multiplier, so the retry waits up to 80 s.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));
        RequestQueue mRequestQueue = AppVolley.getRequestQueue();
        // The request is queued only when the device is online; otherwise the dialog shown above
        // is closed and a network toast appears.
        if (AppUtil.isOnline(MedicineCart.this))
            mRequestQueue.add(multipartRequest);
        else {
            dismissProgressDialog();
            AppUtil.showToast(MedicineCart.this, getString(R.string.network_error));
        }

    }


    private void getChooseAddress() {
        // The picker needs the network, so offline taps only show a toast.
        if (AppUtil.isOnline(MedicineCart.this)) {
            Intent intent = new Intent(MedicineCart.this, MyAddressMapActivity.class);
            intent.putExtra("edit", true);
            intent.putExtra("patient_id", patientID);
            intent.putExtra("IS_FROM","UPLOAD_PRESCRIPTION");
            // The request code lets onActivityResult tell this result apart; the extras open the
            // picker in edit mode for this patient.
            startActivityForResult(intent, ADDRESS_RESULT);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled picker leaves any earlier address in place.
        switch (resultCode) {
            case RESULT_OK:
                try {
                    if (requestCode == ADDRESS_RESULT) {
                        if (data == null) {
                            return;
                        }

                        BaseLogAnalyticsEvents.createCustomEvent(MedicineCart.this,"MEDICINE_ADDRESS_SELECTED");
                        // Any failure here, such as an extra of another type, is caught below and
                        // leaves the previous address unchanged.
                        AddressVO selectedAddressVo = (AddressVO) data.getSerializableExtra("book_now_address");
                        if (selectedAddressVo != null) {
                            shipAddressId = selectedAddressVo.getId();
                            addressSelectedFlag = true;
                            address_ll.setVisibility(View.VISIBLE);
                            // Shown as three lines: name, the joined address from getAddress, and
                            // the mobile number.
                            total_address.setText(String.format("%s\n%s\n%s", selectedAddressVo.getName(),
                                    getAddress(selectedAddressVo), selectedAddressVo.getMobileNumber()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    // The street part is shown with or without the additional address
    private String getAddress(AddressVO vo) {
        String address = "";
        // For example, "Flat 4" and "MG Road" give "Flat 4 , MG Road"; an empty additional part
        // gives "MG Road", and both empty give "".
        if (!TextUtils.isEmpty(vo.getAdditionalAddress())) {
            address = vo.getAdditionalAddress() + " , ";
        }
        address += TextUtils.isEmpty(vo.getStreetAddress()) ? "" : vo.getStreetAddress();
        return address;
    }

    private void dismissProgressDialog() {
        // Skipped while the activity is finishing, in which case the field is also left set.
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

}
