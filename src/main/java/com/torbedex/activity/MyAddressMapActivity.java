/*
 * Shows a patient's saved addresses fetched from a server and either lets the user pick one to
 * hand back to the calling screen or just lists them for editing and adding. onCreate reads the
 * patient id and mode from the launching intent, binds the adapter to addressList and queues
 * getAddressList, whose response refills that list newest first and notifies the adapter. In pick
 * mode the Continue button reads the adapter's selectPosition and either returns the address at
 * once or, for two IS_FROM values, first runs pinCodeCheck and returns it only if the postal code
 * is served. Adding or editing opens another screen, and a RESULT_OK reply reloads the list. Both
 * requests share the progressDialog1 field.
 */
package com.torbedex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.torbedex.VO.AddressListVo;
import com.torbedex.VO.AddressVO;
import com.torbedex.adapters.MyAddressNewAdapter;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.zenrazo.Utils.LineDividerDecor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressMapActivity extends AppCompatActivity implements MyAddressNewAdapter.OnAddressEventListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Comes from the "patient_id" extra; 0 means the extra was absent, and onCreate then finishes.
     */
    private long patientId;
    private Button submitAddress;
    private RequestQueue mRequestQueue;
    /**
     * True selects pick mode (Continue button shown, adapter built in selection mode). It is
     * passed to the adapter when the adapter is built, so it must be settled before RecylerList
     * runs.
     */
    private boolean isAddressSelection = true;
    /**
     * The adapter holds this same list instance, so it is only changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<AddressVO> addressList = new ArrayList<>();
    private MyAddressNewAdapter mAdapter;
    private TextView text_status;
    /**
     * Shared by both requests. Null means no dialog exists yet; it is reset to null on dismissal
     * so the next request builds a fresh one.
     */
    ProgressDialog progressDialog1 = null;
    /**
     * Set by the Continue handler to the chosen entry; pinCodeCheck reads its postal code and
     * returns it on success.
     */
    private AddressVO addressVO;
    private String TAG = MyAddressMapActivity.class.getSimpleName();
    /**
     * One request code covers both the add and edit launches, so onActivityResult treats them
     * alike.
     */
    private int ADD_ADDRESS_REQUEST = 103;
    /**
     * Assigned only inside the remote config completion callback, so it stays null until that
     * fetch finishes.
     */
    private String address_city;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_address_map_activity);
        BaseLogAnalyticsEvents.createPageEvent(MyAddressMapActivity.this);

        mRequestQueue = AppVolley.getRequestQueue();
        // Starts an asynchronous fetch and returns at once; the rest of onCreate does not wait for
        // it.
        fetchRemoteInfoHelp();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.my_address));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        patientId = getIntent().getLongExtra("patient_id", 0);
        // The return is needed because finish() does not stop this method, and the code below
        // would still build the UI and send a request for patient 0.
        if (patientId == 0) {
            AppUtil.showToast(this, getString(R.string.server_error));
            finish();
            return;
        }
        // When the extra is absent the default true stays, so launches without "edit" open in pick
        // mode.
        if (getIntent().hasExtra("edit")) {
            isAddressSelection = getIntent().getBooleanExtra("edit", false);
        }

        if (getIntent().hasExtra("IS_FROM")) {
            String isFrom = getIntent().getStringExtra("IS_FROM");

        }

        submitAddress = (Button) findViewById(R.id.submitAddress);
        text_status = (TextView) findViewById(R.id.text_status);
        // Must come before the first request is queued, because the response handlers call
        // notifyDataSetChanged on mAdapter.
        RecylerList();
        if (isAddressSelection) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.text_choose_address));
            }
            submitAddress.setVisibility(View.VISIBLE);
            submitAddress.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.liteOrange));
            submitAddress.setText(getString(R.string.label_continue));
        } else {
            submitAddress.setVisibility(View.GONE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.my_address));
            }

        }
        submitAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no row has been chosen yet.
                if (mAdapter.selectPosition == -1) {
                    AppUtil.showToast(MyAddressMapActivity.this, getString(R.string.text_please_select_address));
                } else {
                    addressVO = addressList.get(mAdapter.selectPosition);
                    // Only UPLOAD_PRESCRIPTION or RE_ORDER_MEDICINE, compared ignoring case,
                    // require the availability check. The return leaves the screen open, and
                    // pinCodeCheck sets the result itself, so on a failed check the user can
                    // choose another address.
                    if (getIntent() != null && getIntent().hasExtra("IS_FROM") && (getIntent().getStringExtra("IS_FROM").equalsIgnoreCase("UPLOAD_PRESCRIPTION") || getIntent().getStringExtra("IS_FROM").equalsIgnoreCase("RE_ORDER_MEDICINE"))) {
                        if (AppUtil.isOnline(MyAddressMapActivity.this)) {
                            mRequestQueue.add(pinCodeCheck());
                        } else {
                            AppUtil.showToast(MyAddressMapActivity.this, getString(R.string.network_error));
                        }
                        return;
                    } else {
                        // Other callers get the address immediately: its id under "addressId" and
                        // the whole object under "book_now_address".
                        Intent intent = new Intent();
                        intent.putExtra("addressId", addressVO.getId());
                        intent.putExtra("book_now_address", addressVO);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }

            }
        });
        // The first load happens only when online; offline the list stays empty and nothing
        // retries it later.
        if (AppUtil.isOnline(this)) {
            mRequestQueue.add(getAddressList());
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }
    }

    /**
     * Builds the GET request but does not send it; callers add it to mRequestQueue. It shows the
     * progress dialog right away, reusing the existing one if the field is not null.
     */
    private StringRequest getAddressList() {
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(this, getString(R.string.text_getting_address));
        } else {
            progressDialog1.show();
        }
        String getAddressURL = "https://www.clinic-portal.example/rest/address/getPatientAddressList?patientId=" + patientId;
        StringRequest getAddressRequest = new StringRequest(Request.Method.GET, getAddressURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissal is skipped while the activity is finishing.
                if (!isFinishing()) {
                    if (progressDialog1 != null && progressDialog1.isShowing()) {
                        progressDialog1.dismiss();
                        progressDialog1 = null;
                    }
                }
                if (response != null) {
                    // The list is cleared before parsing, so a non-zero code leaves the screen
                    // showing no addresses.
                    addressList.clear();
                    Gson gson = new Gson();
                    AddressListVo addressListVo = gson.fromJson(response, AddressListVo.class);
                    if (addressListVo.getCode() == 0) {

                        List<AddressVO> list = addressListVo.getAddressList();
                        // Sorts newest first: comparing object2 to object1 reverses the natural
                        // order, so an address with the later dateCreated comes first.
                        Collections.sort(list, new Comparator<AddressVO>() {
                            @Override
                            public int compare(final AddressVO object1, final AddressVO object2) {
                                return object2.getDateCreated().compareTo(object1.getDateCreated());
                            }
                        });
                        addressList.addAll(list);
                    }
                    // Runs even when the code is non-zero, so the cleared list is reflected on
                    // screen.
                    mAdapter.notifyDataSetChanged();
                } else {
                    AppUtil.showToast(MyAddressMapActivity.this, getString(R.string.network_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    if (progressDialog1 != null && progressDialog1.isShowing()) {
                        progressDialog1.dismiss();
                        progressDialog1 = null;
                    }
                }
                // With a server reply, only status 503 produces the non-cancelable busy dialog,
                // closed through its bt_done view; any other status shows nothing. With no reply
                // at all, such as a timeout, the generic error dialog is used.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyAddressMapActivity.this);
                        builder.setCancelable(false);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(dialogLayout);
                        TextView textView = (TextView) dialogLayout.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                } else {
                    AppUtil.showErrorDialog(MyAddressMapActivity.this, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers on top of Volley's defaults for this request.
                return AppUtil.addHeadersForApp(MyAddressMapActivity.this, super.getHeaders());
            }
        };
        // A 15000 ms timeout with one retry; the backoff multiplier 1 keeps the retry at the same
        // 15000 ms timeout.
        getAddressRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        return getAddressRequest;
    }


    /**
     * Requires addressVO to be set first, as the Continue handler does, because the URL is built
     * from its postal code.
     */
    private StringRequest pinCodeCheck() {
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(this, getString(R.string.text_getting_address));
        } else {
            progressDialog1.show();
        }

        String getAddressURL = "https://www.clinic-portal.example/v1.0/pincodeAvaliability?pincode=" + addressVO.getPostalCode() + "&serviceType=G1_BUY_MEDICINES&format=json";
        StringRequest getAddressRequest = new StringRequest(Request.Method.GET, getAddressURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Code 0 with isAvaliable true returns the address exactly as the direct
                        // path does. A non-zero code or false both show the same toast and keep
                        // the screen open.
                        int code = AppUtil.getJsonInt(jsonObject, "code");
                        if (code == 0) {
                            boolean isAvaliable = AppUtil.getJsonBoolean(jsonObject, "isAvaliable");
                            if (isAvaliable) {
                                Intent intent = new Intent();
                                intent.putExtra("addressId", addressVO.getId());
                                intent.putExtra("book_now_address", addressVO);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                AppUtil.showToast(MyAddressMapActivity.this, "We regret to inform, that currently our services are not available for the given address");
                            }
                        } else {
                            AppUtil.showToast(MyAddressMapActivity.this, "We regret to inform, that currently our services are not available for the given address");
                        }
                    } catch (JSONException e) {
                        // A malformed body only prints the stack trace; the dialog is already gone
                        // and the user sees no message.
                        e.printStackTrace();
                    }
                } else {
                    AppUtil.showToast(MyAddressMapActivity.this, getString(R.string.network_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();

                // Same error handling as getAddressList: a busy dialog only for 503, a generic
                // dialog when there is no reply.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyAddressMapActivity.this);
                        builder.setCancelable(false);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(dialogLayout);
                        TextView textView = (TextView) dialogLayout.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                } else {
                    AppUtil.showErrorDialog(MyAddressMapActivity.this, error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(MyAddressMapActivity.this, super.getHeaders());
            }
        };
        getAddressRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        return getAddressRequest;
    }

    /**
     * Same steps that getAddressList performs inline; nulling the field lets the next request
     * create a new dialog.
     */
    private void dismissProgress() {
        if (!isFinishing()) {
            if (progressDialog1 != null && progressDialog1.isShowing()) {
                progressDialog1.dismiss();
                progressDialog1 = null;
            }
        }
    }

    /**
     * The activity passes itself as the adapter's event listener, so the onDeleteAddress,
     * onEditAddress and onAddAddress callbacks below are invoked through the adapter.
     */
    private void RecylerList() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Tells the RecyclerView that its own size does not change with the number of items.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MyAddressMapActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new LineDividerDecor(this, LinearLayoutManager.VERTICAL, 14));
        mAdapter = new MyAddressNewAdapter(this, addressList, this, isAddressSelection);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDeleteAddress(AddressVO addressVO) {

    }

    @Override
    public void onEditAddress(AddressVO addressVo) {
        BaseLogAnalyticsEvents.createCustomEvent(MyAddressMapActivity.this, "ADDRESS_EDIT_CLICKED");
        Intent intent = new Intent(this, AddNewAddressMap.class);
        intent.putExtra("book_now_address", addressVo);
        intent.putExtra("patientId", patientId);
        startActivityForResult(intent, ADD_ADDRESS_REQUEST);
    }

    @Override
    public void onAddAddress() {
        BaseLogAnalyticsEvents.createCustomEvent(MyAddressMapActivity.this, "ADD_ADRESS_CLICKED");
        Intent intent = new Intent(this, AddNewAddressMap.class);
        intent.putExtra("patientId", patientId);
        startActivityForResult(intent, ADD_ADDRESS_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results are ignored and leave the current list as is.
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (resultCode == RESULT_OK && requestCode == ADD_ADDRESS_REQUEST) {

            // The list is emptied and the adapter notified before reloading, so stale rows are not
            // shown while the request runs.
            if (addressList.size() > 0) {
                addressList.clear();
                mAdapter.notifyDataSetChanged();
            }

            BaseLogAnalyticsEvents.createCustomEvent(MyAddressMapActivity.this, "NEW_ADDRESS_ADDED");
            // Unlike the first load, this reload is not gated on AppUtil.isOnline.
            mRequestQueue.add(getAddressList());

        }
    }

    /**
     * Settings are built with the builder's defaults, and the XML defaults are applied before
     * fetching, so getString has a fallback even when the fetch fails.
     */
    private void fetchRemoteInfoHelp() {
        // init firebase remote config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // set default xml
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // fetch remote config
        mFirebaseRemoteConfig.fetch(0).
                addOnCompleteListener(this, task -> {
                        // The fetch above uses a zero-second cache expiry, so each call asks the
                        // backend for fresh values, which are activated here.
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");
                            mFirebaseRemoteConfig.activateFetched();
                        }
                // This reads whether or not the fetch succeeded. It therefore yields the value
                // active at that moment, which is the last activated remote value or the XML
                // default.
                address_city = mFirebaseRemoteConfig.getString("address_city");
        });
    }

    @Override
    protected void onResume() {
        // Nothing is refreshed on resume; the list reloads only from onCreate and
        // onActivityResult.
        super.onResume();
    }
}
