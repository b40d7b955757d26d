/*
 * Screen that searches medicines by trade name over HTTP, lists the results and lets the user add
 * a medicine to a cart kept in the local database. Each text change longer than two characters
 * queues a GET request, and a first search for "par" runs as soon as the views are set up. Every
 * response builds a new list and adapter, dismisses the shared progress dialog and redraws the
 * cart badge from the database. When the adapter reports a medicine, it is inserted into the cart
 * and a quantity dialog opens; its Add button writes the quantity back. The proceed tab opens the
 * cart screen with the resolved patient id.
 */
package com.velrovik;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velrovik.adapter.MedicinesAdapter;
import com.velrovik.pojos.MedicineData;
import com.velrovik.pojos.MedicineDataLocal;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class MedicineOrderBySearch extends AppCompatActivity implements MedicinesAdapter.imageClickListener {

    DatabaseHandler dbh;
    MedicinesAdapter mAdapter;
    ArrayList<MedicineData> medicineData;
    RecyclerView medicinesRecyclerView;
    TextView nodata, tvBadgeBf;
    RequestQueue mRequestQueue;
    /**
     * Created on the first request and reused afterwards, so overlapping requests share one dialog
     * and the first response to arrive dismisses it.
     */
    ProgressDialog progressDialog;
    EditText search_med_et;
    LinearLayout tab_proceed;
    /**
     * Resolved once in onCreate and forwarded to the cart screen.
     */
    private long patientID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medicine_orderby_search);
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
        dbh = DatabaseHandler.dbInit(getApplicationContext());
        mRequestQueue = Volley.newRequestQueue(this);

        // The intent extra is used only when it is present and nonzero. A missing extra, or an
        // explicit 0, falls back to the patient currently selected in AppUtil.
        if (getIntent() != null && getIntent().hasExtra("patientId") &&
                getIntent().getLongExtra("patientId", 0) != 0) {
            patientID = getIntent().getLongExtra("patientId", 0);
            Log.e("patientID1", patientID + "");
        } else {
            patientID = AppUtil.getCurrentSelectedPatientId(this);
            Log.e("patientID2", patientID + "");
        }
        // Must run after mRequestQueue is created, because initViews queues a request straight
        // away.
        initViews();
    }

    private void initViews() {
        search_med_et = findViewById(R.id.search_med_et);
        medicinesRecyclerView = findViewById(R.id.medicinesRecyclerView);
        nodata = findViewById(R.id.nodata);
        tab_proceed = findViewById(R.id.tab_proceed);
        tvBadgeBf = findViewById(R.id.tvBadgeBf);
        setRecylerView();
        search_med_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Earlier requests are not cancelled, so responses can arrive out of order and the
                // last one to arrive fills the list. For example, typing "para" sends one request
                // for "par" and another for "para". When offline, the toast appears on every
                // change, whatever the length.
                if (AppUtil.isOnline(getApplicationContext())) {
                    if (s.length() > 2) {
                        mRequestQueue.add(searchMedicineRequest(s.toString()));
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Fills the list before the user types, using a fixed query.
        mRequestQueue.add(searchMedicineRequest("par"));
        tab_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MedicineOrderBySearch.this, MedicineCart.class).putExtra("patientId", patientID));
            }
        });
    }

    private void setRecylerView() {
        medicinesRecyclerView.setHasFixedSize(false);
        LinearLayoutManager addresslayoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
        medicinesRecyclerView.setLayoutManager(addresslayoutManager);
    }

    /**
     * Builds the request but does not send it; callers add it to mRequestQueue. As a side effect
     * it shows the progress dialog as soon as the request is built.
     */
    private StringRequest searchMedicineRequest(final String str) {
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(MedicineOrderBySearch.this);
        else
            progressDialog.show();
        // Uri.encode escapes spaces and symbols such as & in the search term so they cannot split
        // the query string. max=30 with offset=0 returns at most the first 30 matches, and there
        // is no paging.
        String url = "https://medstore.example/v1.0/getMedicineList?max=30&offset=0&tradeName=" + Uri.encode(str);
        Log.d("MedicineOrderBySearch", " url = " + url);
        StringRequest medListRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("MedicineOrderBySearch", " response = " + response);
                // Each successful response replaces the list and attaches a new adapter rather
                // than updating the old one.
                medicineData = new ArrayList<>();
                try {
                    if (response != null && response.length() != 0) {
                        Type type = new TypeToken<MedicineDataLocal>() {
                        }.getType();
                        MedicineDataLocal medicineDataLocal = AppUtil.getGson().fromJson(response, type);
                        // Only a code of 0 shows the list. Any other code, or an empty or null
                        // body, shows the no-data view instead.
                        if (medicineDataLocal.getCode() == 0) {
                            nodata.setVisibility(View.GONE);
                            medicinesRecyclerView.setVisibility(View.VISIBLE);
                            try {
                                medicineData.addAll(medicineDataLocal.getMedicineList());
                                mAdapter = new MedicinesAdapter(MedicineOrderBySearch.this, medicineData, MedicineOrderBySearch.this);
                                medicinesRecyclerView.setAdapter(mAdapter);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        } else {
                            nodata.setVisibility(View.VISIBLE);
                            medicinesRecyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                        medicinesRecyclerView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the dialog closes and the badge refreshes whether
                // or not parsing succeeded.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                refreshCart();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list, the no-data view and the cart badge all stay as they were.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default headers are passed through AppUtil so the app's own headers are
                // added to them.
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(getApplicationContext(), headers);
            }
        };
        // 30-second timeout with one retry, using Volley's default backoff multiplier.
        medListRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        30000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return medListRequest;
    }

    private void refreshCart() {
        // The badge shows the number of cart rows in the database; an empty cart hides the proceed
        // tab entirely.
        if (dbh.getMedicineCartAll().size() > 0) {
            tab_proceed.setVisibility(View.VISIBLE);
            tvBadgeBf.setText(dbh.getMedicineCartAll().size() + "");
        } else
            tab_proceed.setVisibility(View.GONE);
    }

    @Override
    public void onClickListener(MedicineData medicineData) {
        Log.e("medicineData", medicineData.getTradeName());
        try {
            // The row is inserted before the dialog opens, so closing the dialog without pressing
            // Add still leaves the medicine in the cart.
            dbh.insertMedicineCart(medicineData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateCartItem(medicineData);
    }

    private void updateCartItem(final MedicineData medicineData) {
        final Dialog mDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        // The dialog cannot be dismissed by back or an outside touch; it closes only through Add
        // or the close icon, and both refresh the badge.
        mDialog.setCancelable(false);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_update_cart);

        TextView medName = mDialog.findViewById(R.id.tv_medname);
        TextView minus = mDialog.findViewById(R.id.iv_image_minus);
        final EditText quantity = mDialog.findViewById(R.id.edit_quamtity);
        TextView plus = mDialog.findViewById(R.id.iv_image_plus);
        Button add_cart = mDialog.findViewById(R.id.btnAdd);
        ImageView clsDialog = mDialog.findViewById(R.id.iv_close);

        // Long trade names are cut to 150 characters for display.
        medName.setText(AppUtil.truncateString(medicineData.getTradeName(), 150));

        // A stored quantity of 0 is shown as 1, so the dialog never starts below the minimum that
        // the minus button allows.
        if (medicineData.getQuantity() == 0)
            quantity.setText("1");
        else
            quantity.setText(medicineData.getQuantity() + "");
        add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Empty or non-numeric text throws here; the exception is caught, no update is
                    // written, and the dialog still closes below.
                    int qt = Integer.parseInt(quantity.getText().toString());
                    dbh.updateMedicineCartQantity(medicineData.getId(), qt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                refreshCart();
                mDialog.dismiss();
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qt;
                try {
                    qt = Integer.parseInt(quantity.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Quantity never drops below 1 through this button: 2 becomes 1, and 1 stays 1.
                // Unparseable text makes the click do nothing.
                if (qt > 1) {
                    qt = qt - 1;
                    quantity.setText(qt + "");
                }
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qt;
                try {
                    qt = Integer.parseInt(quantity.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // There is no upper limit; each click adds one to whatever number is currently in
                // the field.
                qt = qt + 1;
                quantity.setText(qt + "");
            }
        });
        clsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCart();
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the badge when returning from the cart screen, where the cart contents may have
        // changed.
        refreshCart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            // Stops dispatching any queued search requests once the screen is gone.
            mRequestQueue.stop();
        }
    }
}
