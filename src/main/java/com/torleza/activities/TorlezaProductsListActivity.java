/*
 * Shows a list of diagnostic test profiles fetched over Volley for the source picked in a spinner,
 * and opens a details screen or a reports screen from it. Picking a spinner item sets sourceId and
 * calls dataSetInitially, which cancels this screen's pending list request and then either fetches
 * credentials first or goes straight to the list request. A successful login response stores
 * apiKey and refCode in the default shared preferences and then queues the list request, so later
 * loads skip the login. The list response is sorted by displayPriority, drives an offer banner,
 * and feeds the adapter. A clicked item is handed to the details screen through a separate
 * preferences file rather than intent extras.
 */
package com.torleza.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.torbedex.activity.R;
import com.torbedex.interfaces.SnackBarActionListener;
import com.torbedex.reports.MyReportsActivity;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;
import com.torleza.adapters.TorlezaProductsListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorlezaProductsListActivity extends AppCompatActivity implements TorlezaProductsListAdapter.ItemClickListner, View.OnClickListener, SnackBarActionListener {
    private LinearLayout progressBar;
    private RecyclerView recyclerView;
    private SharedPreferences defaSharedPreferences;
    private TextView tvEmptyList, tvIntroductoryOfferPrice;
    private LinearLayout rootLayout;
    /**
     * Holds the last successfully loaded list, already sorted; it is replaced on each successful
     * response and left as is on failure.
     */
    private JSONArray mProfilesJsonArray;
    private LinearLayout listLayout;
    private TorlezaProductsListAdapter torlezaProductsListAdapter;
    private Button navigationClick;
    private FrameLayout banner;

    private Spinner labsTypeSpinner;

    /**
     * Sent as the sourceId query value; 1 or 2 for the two recognized spinner labels, -1 for any
     * other label or before a selection.
     */
    private int sourceId = -1;

    /**
     * Passed unchanged to each new adapter; it is true only when the launching intent carries a
     * true "covid" extra.
     */
    boolean covid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torleza_products_list);

        // The hasExtra check keeps the default false when the extra is absent.
        if (getIntent() != null && getIntent().hasExtra("covid"))
            covid = getIntent().getBooleanExtra("covid", false);

        BaseLogAnalyticsEvents.createPageEvent(this);
        TextView title = findViewById(R.id.tvToolbarTitle);
        ImageView backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(R.string.diagnostic_lab_test);

        defaSharedPreferences = CommonUtils.getSP(getApplicationContext());
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        banner = findViewById(R.id.banner);
        tvEmptyList = findViewById(R.id.tvEmptyList);
        tvIntroductoryOfferPrice = findViewById(R.id.tvIntroductoryOfferPrice);
        rootLayout = findViewById(R.id.rootLayout);
        listLayout = findViewById(R.id.listLayout);
        labsTypeSpinner = findViewById(R.id.labsTypeSpinner);

        // No request is sent here: a Spinner reports its initial selection once it is laid out, so
        // the listener set up below also performs the first load.
        setSpinnerData();


    }

    private void setSpinnerData() {

        labsTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {


                // Labels are matched case-insensitively, so "torleza" and "TORLEZA" both give 1;
                // anything unmatched falls back to -1 and the list is still requested.
                String selectedName = adapterView.getItemAtPosition(position).toString();
                if (selectedName.equalsIgnoreCase("Torleza"))
                    sourceId = 1;
                else if (selectedName.equalsIgnoreCase("Medtrust"))
                    sourceId = 2;
                else
                    sourceId = -1;
                // Every selection, including choosing the same item again after a change, reloads
                // the list from the network.
                dataSetInitially();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    private void dataSetInitially() {
        progressBar.setVisibility(View.VISIBLE);
        // The layout manager and the reports button listener are set again on each reload; doing
        // so repeatedly only replaces the previous ones.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Only requests tagged with this activity are dropped, which is the list request (tagged
        // in getTorlezaListData); a late response for the previously selected source is then never
        // delivered and cannot overwrite the new list.
        AppVolley.getRequestQueue().cancelAll(this);
        getThryocareApiKey();

        navigationClick = (Button) findViewById(R.id.navigationClick);
        navigationClick.setText(getString(R.string.text_reports));
        navigationClick.setAllCaps(false);
        navigationClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage permissions are granted at install time before API 23, so only newer
                // versions go through the runtime check in myReports.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    myReports();
                } else {
                    loadMyReports();
                }

            }
        });
    }

    /**
     * Logs in only when both stored values are empty; if either one is present the list request is
     * sent directly, so a retry from the snackbar also takes this path.
     */
    private void getThryocareApiKey() {
        if (TextUtils.isEmpty(defaSharedPreferences.getString("apiKey", null)) &&
                TextUtils.isEmpty(defaSharedPreferences.getString("refCode", null))) {
            AppVolley.getRequestQueue().add(torlezaLoginRequest());
        } else {
            AppVolley.getRequestQueue().add(getTorlezaListData());
        }
    }

    /**
     * The progress bar is shown as soon as the request is built, before it is queued.
     */
    private StringRequest torlezaLoginRequest() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.GET, "https://www.health-app.example/" + WebServiceUrls.getTorleZaApiKey,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            String resId = resultObj.getString("RES_ID");
                            // Only "RES0000" counts as success; any other RES_ID shows the empty
                            // view and a retry snackbar, and a missing RES_ID throws
                            // JSONException, which also ends in the empty view.
                            switch (resId) {
                                case "RES0000":

                                    // API_KEY and MOBILE are saved before the list request is
                                    // queued, so the headers added by AppUtil for that request can
                                    // read them from preferences.
                                    SharedPreferences.Editor editor = defaSharedPreferences.edit();
                                    editor.putString("apiKey", resultObj.getString("API_KEY"));
                                    editor.putString("refCode", resultObj.getString("MOBILE"));
                                    editor.apply();
                                    AppVolley.getRequestQueue().add(getTorlezaListData());
                                    break;
                                default:
                                    showEmptyListView();
                                    // The snackbar stays until acted on; its action calls
                                    // onSnackBarActionButtonClicked on this activity, which
                                    // repeats the credential check and request.
                                    AppUtil.showActionSnackBar(rootLayout, R.string.text_no_result_found, Snackbar.LENGTH_INDEFINITE,
                                            R.string.places_try_again, ContextCompat.getColor(getApplicationContext(), R.color.liteOrange),
                                            ContextCompat.getColor(getApplicationContext(), R.color.white),
                                            ContextCompat.getColor(getApplicationContext(), R.color.white), TorlezaProductsListActivity.this);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showEmptyListView();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The empty view is shown for every failure first; the dialog below is extra
                // feedback on top of it.
                showEmptyListView();
                // With a network response only a 503 produces a dialog, other status codes just
                // leave the empty view; without one (for example a timeout or no connection)
                // AppUtil decides how to present the error.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {

                        final AlertDialog.Builder builder =
                                new AlertDialog.Builder(TorlezaProductsListActivity.this);
                        // The dialog cannot be dismissed by back or outside touch, only through
                        // its done button.
                        builder.setCancelable(false);
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View parentView = layoutInflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(parentView);
                        final TextView doneButton = parentView.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();
                        doneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        // Showing a dialog on an activity that is finishing would fail because its
                        // window is being torn down, so the dialog is skipped then.
                        if (!isFinishing())
                            mAlertDialog.show();
                    }

                } else {
                    AppUtil.showErrorDialog(TorlezaProductsListActivity.this, error);
                }

            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley uses these params only as a request body, which a GET never sends, so an
                // empty map changes nothing here.
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        // 10 000 ms timeout, one retry, backoff multiplier 1.0: the retry also waits 10 000 ms, so
        // an unresponsive server fails after about 20 s in total.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        return strReq;

    }

    /**
     * Used for every failure path; it hides the list but leaves the reports button as it was.
     */
    private void showEmptyListView() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tvEmptyList.setVisibility(View.VISIBLE);
    }

    private StringRequest getTorlezaListData() {
        Date currentTime = Calendar.getInstance().getTime();
        System.out.println("Current time => " + currentTime);

        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        String currentTimeString = df.format(currentTime);

        // The sourceId is appended with "&", so the configured list URL is expected to already
        // carry a query string; for example sourceId 2 adds "&sourceId=2".
        String str = "https://www.health-app.example/" + WebServiceUrls.getDiagnosticTestsList + "&sourceId=" + sourceId;
        StringRequest strReq = new StringRequest(Request.Method.GET, str,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Date currentTime = Calendar.getInstance().getTime();
                        System.out.println("Current time => " + currentTime);

                        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                        String currentTimeString = df.format(currentTime);


                        try {
                            // The progress bar is hidden before parsing, so it also disappears
                            // when parsing throws.
                            progressBar.setVisibility(View.GONE);
                            JSONObject resultObj = new JSONObject(response);
                            int responseCode = resultObj.getInt("code");

                            // A code of 0 is the only success; any other code shows the empty view
                            // and a short no-result snackbar without a retry action.
                            switch (responseCode) {
                                case 0:

                                    JSONArray diagnosticRequestProfileDataList = resultObj.getJSONArray("diagnosticRequestProfileDataList");

                                    // The banner is computed from the unsorted server array; its
                                    // result does not depend on order because it stops at the
                                    // first matching profile.
                                    displayBanner(diagnosticRequestProfileDataList);

                                    mProfilesJsonArray = sortJsonArray(diagnosticRequestProfileDataList);


                                    // A successful but empty array still shows the empty text
                                    // while the reports button is made visible below.
                                    if (mProfilesJsonArray.length() > 0) {
                                        tvEmptyList.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        // A new adapter is created for each response instead of
                                        // updating the old one, so scroll position resets on every
                                        // reload.
                                        torlezaProductsListAdapter = new TorlezaProductsListAdapter(getApplicationContext(), TorlezaProductsListActivity.this, mProfilesJsonArray, covid);
                                        recyclerView.setAdapter(torlezaProductsListAdapter);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        tvEmptyList.setVisibility(View.VISIBLE);
                                    }
                                    // The reports button becomes visible only after a successful
                                    // list response.
                                    navigationClick.setVisibility(View.VISIBLE);
                                    break;
                                default:

                                    showEmptyListView();

                                    AppUtil.showSnackBar(rootLayout, getResources().getString(R.string.text_no_result_found), Snackbar.LENGTH_LONG,
                                            ContextCompat.getColor(getApplicationContext(), R.color.liteOrange),
                                            ContextCompat.getColor(getApplicationContext(), R.color.white));
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showEmptyListView();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                showEmptyListView();
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {

                        final AlertDialog.Builder builder =
                                new AlertDialog.Builder(TorlezaProductsListActivity.this);
                        builder.setCancelable(false);
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View parentView = layoutInflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(parentView);
                        final TextView doneButton = parentView.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();
                        doneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        if (!isFinishing())
                            mAlertDialog.show();
                    }

                } else {
                    AppUtil.showErrorDialog(TorlezaProductsListActivity.this, error);
                }

            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };

        // This tag lets dataSetInitially cancel a pending list request when the source changes.
        strReq.setTag(this);
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));

        return strReq;

    }

    /**
     * Copies the objects into a list and sorts them by ascending displayPriority; for priorities
     * 3, 1, 2 the result is 1, 2, 3. Collections.sort is stable, so equal priorities keep the
     * server's order.
     */
    public static JSONArray sortJsonArray(JSONArray array) {
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        // If an element is not an object, copying stops and the exception is caught, so the
        // objects copied so far are returned unsorted.
        try {

            for (int i = 0; i < array.length(); i++) {
                jsons.add(array.getJSONObject(i));
            }

            Collections.sort(jsons, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject lhs, JSONObject rhs) {

                    int rhsInt = AppUtil.getJsonInt(rhs, "displayPriority");

                    int lhsInt = AppUtil.getJsonInt(lhs, "displayPriority");

                    // Integer.compare is used instead of subtraction, so very large or negative
                    // priorities cannot overflow the comparison.
                    return Integer.compare(lhsInt, rhsInt);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray(jsons);
    }

    private void myReports() {
        // Both permissions must already be granted to open reports directly; if either one is
        // missing both are requested together with request code 3.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadMyReports();
            System.out.println("clicked at  :::::: health 4");
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TorlezaProductsListActivity.class.getSimpleName(), "permissions size=" + permissions.length);
        Log.d(TorlezaProductsListActivity.class.getSimpleName(), "requestCode=" + requestCode);

        // A cancelled request can arrive with empty arrays, which this length check skips.
        if (requestCode == 3 && permissions.length > 0) {
            Log.d(TorlezaProductsListActivity.class.getSimpleName(), "permissions size=" + permissions.length);
            // Only the first result is checked, and it belongs to WRITE_EXTERNAL_STORAGE because
            // that permission is first in the array passed to requestPermissions.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadMyReports();
            } else {
                // When no rationale should be shown after a denial, the user is sent to this app's
                // system settings page with a toast; when a rationale should be shown nothing
                // happens, and tapping the button again asks again.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AppUtil.showToastShort(this, getString(R.string.storage_permission_not_granted));
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
    }

    private void loadMyReports() {
        Intent intent = new Intent(this, MyReportsActivity.class);
        startActivity(intent);
    }

    /**
     * Walks the profiles until one has the specific code: each non-matching profile passed hides
     * the banner, and a match fills in the price and shows it. With an empty array the loop never
     * runs and the banner keeps its previous visibility.
     */
    private void displayBanner(JSONArray diagnosticRequestProfileDataList) {
        try {
            for (int i = 0; i < diagnosticRequestProfileDataList.length(); i++) {
                if (diagnosticRequestProfileDataList.getJSONObject(i).getString("code").equalsIgnoreCase("P519")) {
                    // The price text is built from ratePayAmt, so a value of "499" is shown as "₹
                    // 499/-".
                    tvIntroductoryOfferPrice.setText("₹ " + AppUtil.getJsonString(diagnosticRequestProfileDataList.getJSONObject(i), "ratePayAmt") + "/-");
                    banner.setVisibility(View.VISIBLE);
                    break;
                } else banner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecyclerItemClick(JSONObject productJsonObject, ArrayList<String> testGroupNames, int position) {

        // An analytics event with the product's code and display name is logged before navigating.
        Bundle tempBundle = new Bundle();
        tempBundle.putString("CODE", AppUtil.getJsonString(productJsonObject, "code"));
        tempBundle.putString("TESTNAME", AppUtil.setTorlezaProfileName(productJsonObject));
        BaseLogAnalyticsEvents.createCustomEventWithParams("DIAGNOSTICS_VIEW_DETAILS_CLICKED", tempBundle);

        // The whole file is cleared first, so values from a previously viewed product do not reach
        // the details screen; the later edit is made after the clear and writes its two keys on
        // top of it.
        getSharedPreferences("SharedPreferenceFile", Context.MODE_PRIVATE).edit().clear().apply();
        SharedPreferences.Editor editor = getSharedPreferences("SharedPreferenceFile", Context.MODE_PRIVATE).edit();

        // Group names are stored as a JSON array string, and the profile as its JSON text, so the
        // details screen has to parse both back.
        editor.putString("testGroupNames", new Gson().toJson(testGroupNames));
        editor.putString("profile", productJsonObject.toString());
        editor.apply();

        Intent intent = new Intent(getApplicationContext(), TorlezaProductDetailsActivity.class);
        // For position 1 this screen is finished before the details screen starts, so back from
        // details does not return here; for other positions it stays in the back stack.
        if (position == 1)
            finish();
        startActivity(intent);
    }

    @Override
    public void onSnackBarActionButtonClicked() {
        // Retrying repeats the same decision as the first load, logging in again only while both
        // stored credentials are still empty.
        getThryocareApiKey();
    }

    @Override
    public void onClick(View v) {

    }
}
