/*
 * Shows the order summary for a diagnostic test booking and, when Book Now is tapped, runs a chain
 * of up to three network calls to book it. onCreate fills the screen from values that other
 * screens stored in the "SharedPreferenceFile" preferences, such as code, rate, address and
 * apptDate, and also reads the profile JSON and the patient record from the local database.
 * postDetailsToServer picks which step to run. For profiles whose sourceId is 1, it saves the
 * request on the app's server, then posts the order to the lab, then writes the lab's reply back
 * to the app's server. For other profiles the chain ends after the save. The fields
 * bookNowClicked, labOrderResponse and mDiagnosticRequestDetailsVO record how far the chain got,
 * so a retry resumes at the failed step.
 */
package com.torleza.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.VO.AddressVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.MyAddressMapActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.interfaces.SnackBarActionListener;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torleza.VO.DiagnosticRequestDetails;
import com.torleza.VO.DiagnosticRequestDetailsVO;
import com.torleza.VO.ServiceOrderDetails;
import com.torleza.VO.ServiceOrders;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own buttons, and as a SnackBarActionListener it also receives the retry
 * action of the server error snackbar shown after a failed save.
 */
public class PostTorlezaOrderDetailsActivity extends AppCompatActivity implements View.OnClickListener, SnackBarActionListener {

    private static final String TAG = PostTorlezaOrderDetailsActivity.class.getSimpleName();
    private TextView tvPackageName, tvAddress, tvDateTime, tvPackageAmt;
    private LinearLayout rootLayout;
    private ImageView ivProfileImage;
    private Button btBookNow, btChangeAddress, btChangeDateTime;
    /**
     * Preferences file that holds the order being booked. Every request body below is built from
     * it when Volley sends the request, so any value written there before sending is the one that
     * goes out.
     */
    private SharedPreferences torlezaSharedPreference;
    /**
     * Read once in onCreate, with 0 when none is stored, and used only to load mUserInfoVO. The
     * request bodies read the patientId preference again instead of using this field.
     */
    private long patientId;
    /**
     * Request code for the address picker that selectAddress starts; onActivityResult matches it.
     */
    private int ADDRESS_RESULT = 1001;
    /**
     * Profile JSON from the preferences. Its sourceId decides whether an order goes on to the lab
     * (sourceId 1) or ends after the save on the app's server.
     */
    private JSONObject profile;
    /**
     * One progress dialog shared by every request. It is created on first use, shown again by
     * later requests, and dismissed in each response or error handler.
     */
    private ProgressDialog progressDialog1;
    /**
     * Ids that ConvertData parses from the save reply. The lab post sends the first order id from
     * it and the write-back sends its diagnostic request id, so both later steps and their retries
     * depend on it being set.
     */
    private DiagnosticRequestDetailsVO mDiagnosticRequestDetailsVO;
    private boolean bookNowClicked = false;
    /**
     * The lab's success reply, kept once the lab has accepted the order, so a later tap only
     * retries the write-back to our server.
     */
    private JSONObject labOrderResponse;
    /**
     * Patient record loaded in onCreate; getBenDataXml reads its first name, gender and date of
     * birth.
     */
    private UserInfoVO mUserInfoVO;
    /**
     * Address returned by the picker. It is kept in a field because checkPincodeAvailability reads
     * it in its response handler, after onActivityResult has already returned.
     */
    private AddressVO addressVO;

    /**
     * Binds the views and click handlers, then parses the stored profile. It must run before
     * onCreate fills the text views, since they stay null until they are found here.
     */
    private void findViews() {
        TextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvToolbarTitle.setText(getString(R.string.text_order_summary));
        tvPackageAmt = findViewById(R.id.tvPackageAmt);
        rootLayout = findViewById(R.id.rootLayout);
        tvPackageName = findViewById(R.id.tvPackageName);
        tvAddress = findViewById(R.id.tvAddress);
        ivProfileImage = findViewById(R.id.ivProfileImage);
        btChangeAddress = findViewById(R.id.btChangeAddress);
        btChangeDateTime = findViewById(R.id.btChangeDateTime);
        btChangeAddress.setOnClickListener(this);
        btChangeDateTime.setOnClickListener(this);
        tvDateTime = findViewById(R.id.tvDateTime);
        btBookNow = findViewById(R.id.btBookNow);
        btBookNow.setOnClickListener(this);
        // If the stored "profile" text is not a JSON object, the exception is only logged and
        // profile stays null.
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("SharedPreferenceFile", MODE_PRIVATE);
            String profileStr = sharedPreferences.getString("profile", "");
            profile = new JSONObject(profileStr);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_torleza_order_details);
        BaseLogAnalyticsEvents.createPageEvent(this);
        torlezaSharedPreference = getSharedPreferences("SharedPreferenceFile",MODE_PRIVATE);
        patientId = torlezaSharedPreference.getLong("patientId",0L);
        DatabaseHandler dbInit = DatabaseHandler.dbInit(getApplicationContext());
        // If loading the user fails, the exception is only logged and mUserInfoVO stays null, so
        // building the beneficiary XML later throws.
        try {
            mUserInfoVO = dbInit.getUserInfo(patientId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before the switches below because they write to tvPackageName and ivProfileImage.
        findViews();
        // Maps the stored product code to an index that only the next switch uses. An unknown or
        // missing code leaves -1, which falls to the default logo. For example, "P001" gives 3,
        // which shows the thyroid icon.
        int testCode = -1;
        switch (torlezaSharedPreference.getString("code","")) {
            case "P524":
                testCode = 1;
                break;
            case "P525":
                testCode = 2;
                break;
            case "P519":
                testCode = 0;
                break;
            case "P001":
                testCode = 3;
                break;
            case "P163":
                testCode = 4;
                break;
            case "P421":
                testCode = 5;
                break;
            case "P035":
                testCode = 6;
                break;
            case "P328":
                testCode = 7;
                break;
            case "COV":
                testCode = 8;
                break;
            case "P329":
                testCode = 9;
                break;
            case "P420":
                testCode = 10;
                break;
            case "P434":
                testCode = 11;
                break;
        }

        // Several indices share a picture: 7, 8 and 9 all show the fever profile, 5 and 10 show
        // the diabetic icon, and 0 and 11 show the master checkup icon. The default case sets only
        // the image and leaves the name text unchanged.
        switch (testCode) {

            case 0:
                tvPackageName.setText(R.string.text_g1_master_health_checkup);
                ivProfileImage.setImageResource(R.drawable.masterhealth_checkup_icon);
                break;

            case 1:
                tvPackageName.setText(R.string.text_g1_full_body_checkup);
                ivProfileImage.setImageResource(R.drawable.fullbody_checkup_icon);
                break;

            case 2:
                tvPackageName.setText(R.string.text_g1_woman_full_body_checkup);
                ivProfileImage.setImageResource(R.drawable.woman_health_checkup_icon);
                break;

            case 3:
                tvPackageName.setText(R.string.text_g1_torleza_profile);
                ivProfileImage.setImageResource(R.drawable.thyroid_icon);
                break;

            case 4:
                tvPackageName.setText(R.string.text_g1_vitam_profile);
                ivProfileImage.setImageResource(R.drawable.vitamin_checkup_icon);
                break;

            case 5:
                tvPackageName.setText(R.string.text_g1_comprehensive_diabetic_profile);
                ivProfileImage.setImageResource(R.drawable.diabetic_icon);
                break;

            case 6:
                tvPackageName.setText(R.string.text_g1_lipid_profile);
                ivProfileImage.setImageResource(R.drawable.lipid_profile_icon);
                break;

            case 7:
            case 8:
            case 9:
                tvPackageName.setText(R.string.text_g1_fever_profile);
                ivProfileImage.setImageResource(R.drawable.fever_icon);
                break;

            case 10:
                tvPackageName.setText(R.string.text_g1_basic_diabetic_profile);
                ivProfileImage.setImageResource(R.drawable.diabetic_icon);
                break;

            case 11:
                tvPackageName.setText(R.string.g1_cardiac_profile);
                ivProfileImage.setImageResource(R.drawable.masterhealth_checkup_icon);
                break;

            default:ivProfileImage.setImageResource(R.drawable.g_1_logo_splash);
                break;
        }


        // Sets the package name from the profile through AppUtil, replacing any text the switch
        // wrote; the icon the switch chose stays.
        tvPackageName.setText(AppUtil.setTorlezaProfileName(profile));
        // The rate is stored as a string and shown as it is, with "0" when none is stored.
        tvPackageAmt.setText("\u20B9 " + torlezaSharedPreference.getString("rate","0"));
        tvAddress.setText(torlezaSharedPreference.getString("address",""));
        tvDateTime.setText(getSampleCollectionDate(torlezaSharedPreference.getString("apptDate","")));
    }

    /**
     * Pattern of the stored apptDate: a 12-hour clock with an AM/PM marker. It is read with
     * English month names and markers whatever the device locale is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);

    /**
     * Reformats the stored appointment time for display. It parses the apptDate preference with
     * dateFormat and prints it as "hh:mm a | dd MMMM yyyy", so a stored time of "02:30:00 PM"
     * shows as "02:30 PM | " followed by the day, the full month name and the year. When parsing
     * fails, the apptDate argument is returned unchanged.
     */
    private String getSampleCollectionDate(String apptDate) {

        try {
            Date sampleDate = dateFormat.parse(torlezaSharedPreference.getString("apptDate",""));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a | dd MMMM yyyy", Locale.ENGLISH);
            return simpleDateFormat.format(sampleDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return apptDate;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the lab order POST from the stored preferences and the ids in
     * diagnosticRequestDetailsVO, showing the progress dialog first. Only the first entry of
     * getOrderDetailsList is used, so the list must not be empty. The request is returned without
     * being queued; each caller adds it to the Volley queue.
     */
    private JsonObjectRequest postTorlezaOrderDetails(DiagnosticRequestDetailsVO diagnosticRequestDetailsVO) {
        Log.d("======= orderid ======= ", String.valueOf(diagnosticRequestDetailsVO.getOrderDetailsList().get(0).getOrder().getId()));
        if (progressDialog1 == null)
            progressDialog1 = CommonUtils.showProgressDialog(PostTorlezaOrderDetailsActivity.this);
        else
            progressDialog1.show();
        // If a put throws, the exception is logged and the request is still sent with the fields
        // added before it.
        JSONObject item = new JSONObject();
        try {
            // The logged-in patient supplies only order_by, from the first name. The save request
            // sends the stored orderBy preference instead.
            PatientUserVO userVO = AppUtil.getLoggedPatientVO(getApplicationContext());
            // The API key and ref_code come through CommonUtils.getSP rather than from
            // torlezaSharedPreference.
            item.put("api_key", CommonUtils.getSP(getApplicationContext()).getString("apiKey",""));
            item.put("orderid", diagnosticRequestDetailsVO.getOrderDetailsList().get(0).getOrder().getId());
            item.put("address", torlezaSharedPreference.getString("address",""));
            item.put("pincode", torlezaSharedPreference.getString("pincode",""));
            // The "MG" code is itself sent as the product, while all other codes send the stored
            // product. The same rule is used in postTorlezaOrderDetailsToOurServer, and both
            // must stay in step.
            if (!torlezaSharedPreference.getString("code","").equalsIgnoreCase("MG")) {
                item.put("product", torlezaSharedPreference.getString("product",""));
            } else {
                item.put("product", torlezaSharedPreference.getString("code",""));
            }
            item.put("mobile", torlezaSharedPreference.getString("mobile",""));
            item.put("email", torlezaSharedPreference.getString("email",""));
            // Defaults apply when a key is missing: service type "H", reports "N", pay type
            // "postpaid" and one beneficiary.
            item.put("service_type", torlezaSharedPreference.getString("serviceType","H"));
            item.put("order_by", userVO.getFirstName());
            item.put("report_code", torlezaSharedPreference.getString("reportCode",""));
            item.put("rate", String.valueOf(torlezaSharedPreference.getString("rate","0")));
            // hc is stored as a long and sent as text, "0" when missing.
            item.put("hc", String.valueOf(torlezaSharedPreference.getLong("hc",0L)));
            item.put("appt_date", torlezaSharedPreference.getString("apptDate",""));
            item.put("reports", torlezaSharedPreference.getString("reports","N"));
            item.put("ref_code", CommonUtils.getSP(getApplicationContext()).getString("refCode",""));
            item.put("pay_type", torlezaSharedPreference.getString("payType","postpaid"));
            item.put("Geo_loction", String.valueOf(torlezaSharedPreference.getString("geoLocation","")));
            item.put("bencount", String.valueOf(torlezaSharedPreference.getString("bencount","1")));
            // If mUserInfoVO is null, the exception from getBenDataXml is not a JSONException, so
            // the catch below does not take it and it leaves this method.
            item.put("bendataxml", getBenDataXml());
            Log.d("szServerUrl--->", "https://www.torleza.com/APIS/ORDER.svc/Postorderdata");
            // The API key is left out of the logged payload
            JSONObject loggedItem = new JSONObject(item.toString());
            loggedItem.remove("api_key");
            Log.d("json--->", loggedItem.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley sends item as the JSON body of the POST.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.torleza.com/APIS/ORDER.svc/Postorderdata", item, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                Log.e("Response: - ", String.valueOf(response));
                // The dialog is closed before the reply is read. The write-back that RES0000
                // queues shows it again.
                if (progressDialog1.isShowing())
                    progressDialog1.dismiss();
                if (response != null) {
                    try {
                        // The reply is copied by parsing its text again. A reply without RES_ID
                        // throws here and is handled like a refusal, which re-enables Book Now.
                        final JSONObject jsonObject = new JSONObject(String.valueOf(response));
                        String responseId = jsonObject.getString("RES_ID");
                        // "RES0000" means the lab accepted the order and "RES0021" means an
                        // invalid mobile number. Any other id only re-enables Book Now, with no
                        // message, so the user can tap again.
                        switch (responseId) {
                            case "RES0000":
                                // Assigned before the write-back is queued, so the retry branch in
                                // postDetailsToServer sees it even when the write-back fails at
                                // once.
                                labOrderResponse = jsonObject;
                                // The diagnostic request id comes from the save reply that
                                // ConvertData parsed, which ties the lab's reply to the saved
                                // request.
                                AppVolley.getRequestQueue().add(updateTorlezaOrderDetailsWithAdditionalFields(diagnosticRequestDetailsVO.getDiagnosticReqDetails().getId(), jsonObject));
                                break;

                            case "RES0021":
                                AppUtil.showSnackBar(rootLayout, getString(R.string.mobile_no_invalid), 0, ContextCompat.getColor(getApplicationContext(), R.color.liteOrange), ContextCompat.getColor(getApplicationContext(), R.color.white));
                                btBookNow.setEnabled(true);
                                break;

                            default:
                                btBookNow.setEnabled(true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        btBookNow.setEnabled(true);
                    }
                } else {
                    // A null reply opens the alert whose button leads to the dashboard and leaves
                    // this screen.
                    showAlertDialog("Seems like there is no response. Please try again later !");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure after all retries re-enables Book Now and shows the
                // same alert.
                btBookNow.setEnabled(true);
                if (progressDialog1.isShowing())
                    progressDialog1.dismiss();
                showAlertDialog("Seems like there is no response. Please try again later !");
            }
        });
        // The timeout is 15 seconds with up to 2 retries, so there are at most 3 attempts. With
        // Volley's default backoff multiplier of 1, each retry doubles the timeout: 15, 30 and
        // then 60 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return jsonObjectRequest;
    }

    /**
     * Writes the lab's accepted reply back to the app's server for the saved request diagnosticId.
     * A reply code of 0 counts as success: it shows a toast, opens the dashboard and closes this
     * screen. Any other code, a malformed reply or a network error re-enables Book Now. Because
     * labOrderResponse stays set, the next tap retries only this request.
     */
    private StringRequest updateTorlezaOrderDetailsWithAdditionalFields(final long diagnosticId, final JSONObject jsonObject) {
        // Reuses the shared dialog, so it reappears right after the lab reply closed it.
        if (progressDialog1 == null)
            progressDialog1 = CommonUtils.showProgressDialog(PostTorlezaOrderDetailsActivity.this);
        else
            progressDialog1.show();

        Log.d(TAG, "URL \nrest/diagnosticRequestDetails/updateDiagnosticRequestDetails");
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.clinic-portal.example/rest/diagnosticRequestDetails/updateDiagnosticRequestDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog1.isShowing())
                    progressDialog1.dismiss();
                Log.d(TAG, "RESPONSE \n" + response);
                // A reply that is not JSON or has no int "code" goes to the catches below. Both of
                // them re-enable Book Now and show the server error message.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int statusCode = jsonObject.getInt("code");
                    if (statusCode == 0) {
                        AppUtil.showToast(getApplicationContext(), "Order booked successfully!!!!!");
                        // Opens the dashboard with goTo set to "MY_TRANSACTIONS", the same extra
                        // used after a successful save for other profiles.
                        Intent intent = new Intent(getApplicationContext(), G1DashBoardActivity.class);
                        intent.putExtra("goTo", "MY_TRANSACTIONS");
                        startActivity(intent);
                        finish();
                    } else {
                        btBookNow.setEnabled(true);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    btBookNow.setEnabled(true);
                    AppUtil.showSnackBar(rootLayout, getString(R.string.server_error_msg), 0, ContextCompat.getColor(getApplicationContext(), R.color.liteOrange), ContextCompat.getColor(getApplicationContext(), R.color.white));
                } catch (Exception e) {
                    e.printStackTrace();
                    btBookNow.setEnabled(true);
                    AppUtil.showSnackBar(rootLayout, getString(R.string.server_error_msg), 0, ContextCompat.getColor(getApplicationContext(), R.color.liteOrange), ContextCompat.getColor(getApplicationContext(), R.color.white));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                btBookNow.setEnabled(true);
                if (progressDialog1.isShowing())
                    progressDialog1.dismiss();
            }
        }) {
            // Volley calls this when it sends the request, so the preferences and the reply are
            // read at that moment. The lead id is read from ORDERRESPONSE, then the first item of
            // PostOrderDataResponse, then its LEAD_ID. If a key is missing, the JSONException is
            // logged and the map holds only the entries put before it. So a reply without LEAD_ID
            // sends patientId alone.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {

                    params.put("patientId", String.valueOf(torlezaSharedPreference.getLong("patientId",0)));
                    params.put("leadId", jsonObject.getJSONObject("ORDERRESPONSE").getJSONArray("PostOrderDataResponse").getJSONObject(0).getString("LEAD_ID"));
                    params.put("orderNo", jsonObject.getString("ORDER_NO"));
                    params.put("refOrderId", jsonObject.getString("REF_ORDERID"));
                    params.put("diagnosticResponse", jsonObject.getString("RESPONSE"));
                    params.put("responseId", jsonObject.getString("RES_ID"));
                    params.put("diagnosticId", String.valueOf(diagnosticId));
                    params.put("paymentStatus", String.valueOf(torlezaSharedPreference.getLong("paymentStatus",0L)));
                    params.put("paymentRefId", "");
                    // slotTime is the appointment's time of day in milliseconds, taken from
                    // getTimeSlotFromAppDate.
                    params.put("slotTime", String.valueOf(getTimeSlotFromAppDate()));
                    params.put("status", jsonObject.getString("STATUS"));

                    Log.d("UPDATE_PARAMS", params.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // AppUtil adds the app's own headers to the ones Volley builds.
                return AppUtil.addHeadersForApp(PostTorlezaOrderDetailsActivity.this, super.getHeaders());
            }
        };
        // One retry, so at most two attempts, with timeouts of 15 and then 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    /**
     * Saves the booking on the app's server; this is the first step after a Book Now tap. The body
     * is built from the preferences when Volley sends the request, and apiKey is added only for
     * sourceId 1 profiles. The reply decides the next step: code 501 offers a retry snackbar,
     * sourceId 1 profiles go on to the lab post, and other profiles finish here on code 0.
     */
    private StringRequest postTorlezaOrderDetailsToOurServer() {
        if (progressDialog1 == null)
            progressDialog1 = CommonUtils.showProgressDialog(PostTorlezaOrderDetailsActivity.this);
        else
            progressDialog1.show();
        Log.d(TAG, "URL \ndiagnosticRequestDetails/saveDiagnosticRequestDetails");
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.clinic-portal.example/diagnosticRequestDetails/saveDiagnosticRequestDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog1.isShowing())
                    progressDialog1.dismiss();
                Log.d(TAG, "====== RESPONSE =====\n" + response);
                Log.d(TAG, "RESPONSE \n" + response);
                if(response != null){
                    // Exceptions in this block, including those from building the lab request, go
                    // to the catches below. Those catches only log the error and re-enable Book
                    // Now.
                    try {
                        Log.d(TAG, "START \n" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        int returnCode = AppUtil.getJsonInt(jsonObject, "code");
                        if(returnCode == 501) {
                            // This activity is passed as the snackbar's listener. Its
                            // onSnackBarActionButtonClicked runs postDetailsToServer again, and
                            // because bookNowClicked is still false at that point, the save is
                            // sent again.
                            AppUtil.showActionSnackBar(rootLayout, R.string.server_error_msg, -2, R.string.places_try_again, ContextCompat.getColor(getApplicationContext(), R.color.liteOrange),  ContextCompat.getColor(getApplicationContext(), R.color.white), ContextCompat.getColor(getApplicationContext(), R.color.white), PostTorlezaOrderDetailsActivity.this);
                        }else{

                            // For sourceId 1, the reply is parsed into
                            // mDiagnosticRequestDetailsVO, and its code must be 0 before the lab
                            // post is queued.
                            if(AppUtil.getJsonInt(profile, "sourceId") == 1) {

                                ConvertData(response);
                                Log.d(TAG, "END \n" + response);
                                if (mDiagnosticRequestDetailsVO.getCode() == 0) {
                                    Log.d(TAG, "SUCCESS");
                                    // The flag is set once the lab post has been queued, so a
                                    // failed lab call followed by a new tap skips the save step.
                                    AppVolley.getRequestQueue().add(postTorlezaOrderDetails(mDiagnosticRequestDetailsVO));
                                    bookNowClicked = true;
                                } else {
                                    Log.d(TAG, "FAIL");
                                    btBookNow.setEnabled(true);
                                }
                            }else{

                                // Other profiles have no lab step, so a code of 0 from the save
                                // completes the booking.
                                int statusCode = AppUtil.getJsonInt(jsonObject, "code");
                                if (statusCode == 0) {
                                    AppUtil.showToast(getApplicationContext(), "Order booked successfully!!!!!");
                                    Intent intent = new Intent(getApplicationContext(), G1DashBoardActivity.class);
                                    intent.putExtra("goTo", "MY_TRANSACTIONS");
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Log.d(TAG, "FAIL");
                                    btBookNow.setEnabled(true);
                                }
                            }
                        }

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        btBookNow.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        btBookNow.setEnabled(true);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                btBookNow.setEnabled(true);
                if (progressDialog1.isShowing())
                    progressDialog1.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Several fields repeat the lab body under camelCase names. total is the rate and
                // paymentType is fixed to "CASH". paymentRefId, unitPrice and quantity are sent
                // empty, and sourceId is sent as text taken from the profile.
                Map<String, String> params = new HashMap<String, String>();

                params.put("patientId", String.valueOf(torlezaSharedPreference.getLong("patientId",0L)));
                if(AppUtil.getJsonInt(profile, "sourceId") == 1){
                    params.put("apiKey", CommonUtils.getSP(getApplicationContext()).getString("apiKey",""));
                }

                params.put("addressId", String.valueOf(torlezaSharedPreference.getLong("addressId",0L)));
                params.put("serviceType", torlezaSharedPreference.getString("serviceType","H"));
                params.put("orderBy", torlezaSharedPreference.getString("orderBy",""));
                params.put("reportCode", torlezaSharedPreference.getString("reportCode",""));
                params.put("hc", String.valueOf(torlezaSharedPreference.getLong("hc",0L)));
                params.put("rate", torlezaSharedPreference.getString("rate",""));
                params.put("apptDate", torlezaSharedPreference.getString("apptDate",""));
                params.put("reports", torlezaSharedPreference.getString("reports","N"));
                params.put("refCode", CommonUtils.getSP(getApplicationContext()).getString("refCode",""));
                params.put("payType", torlezaSharedPreference.getString("payType","postpaid"));

                if(!torlezaSharedPreference.getString("code","").equalsIgnoreCase("MG")){
                    params.put("product", torlezaSharedPreference.getString("product",""));
                }else{
                    params.put("product", torlezaSharedPreference.getString("code",""));
                }
                params.put("margin", String.valueOf(torlezaSharedPreference.getString("margin","0")));
                params.put("discount", String.valueOf(torlezaSharedPreference.getString("discount","0")));
                params.put("bencount", String.valueOf(torlezaSharedPreference.getString("bencount","1")));
                params.put("slotTime", String.valueOf(getTimeSlotFromAppDate()));
                params.put("paymentStatus", String.valueOf(torlezaSharedPreference.getLong("paymentStatus",0L)));
                params.put("paymentRefId","");
                params.put("unitPrice","");
                params.put("quantity","");
                params.put("total",torlezaSharedPreference.getString("rate","0"));
                params.put("paymentType","CASH");
                params.put("address",torlezaSharedPreference.getString("address",""));
                params.put("pincode",torlezaSharedPreference.getString("pincode",""));
                params.put("mobile",torlezaSharedPreference.getString("mobile",""));
                params.put("email",torlezaSharedPreference.getString("email",""));
                params.put("geoLocation",torlezaSharedPreference.getString("geoLocation",""));
                params.put("sourceId",""+AppUtil.getJsonInt(profile, "sourceId"));
                params.put("bendataxml",getBenDataXml());
                // The API key is left out of the logged parameters
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("apiKey");
                Log.d("PARAMS", loggedParams.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    /**
     * Turns the stored apptDate into the time of day in milliseconds. The date is parsed with the
     * 12-hour pattern, printed as 24-hour "HH:mm:ss", and that text is parsed again. The result is
     * that clock time on the day of the Unix epoch, in the default time zone. With a UTC default,
     * "02:30:00 PM" becomes "14:30:00", and then 14 × 3,600,000 + 30 × 60,000 = 52,200,000. A
     * missing or unparsable apptDate returns 0.
     */
    private long getTimeSlotFromAppDate(){

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
        try {
            Date appDate = dateFormat.parse(torlezaSharedPreference.getString("apptDate",""));
            String timeStr =  new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(appDate);

            DateFormat timeInMillisFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            return timeInMillisFormat.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Gender 1 maps to "M" and any other value to "F". The name is HTML-encoded so characters such
     * as & or < do not break the XML; "A&B" becomes "A&amp;B". mUserInfoVO must be loaded, or this
     * throws.
     */
    public String getBenDataXml() {
        String gender;
        if (mUserInfoVO.getGender() == 1)
            gender = "M";
        else
            gender = "F";
        // Builds one Ben_details element from the patient record whatever bencount holds. The age
        // text comes from AppUtil.getAge using the date of birth.
        return "<NewDataSet><Ben_details><Name>" + TextUtils.htmlEncode(String.valueOf(mUserInfoVO.getFirstName())) + "</Name><Age>" + AppUtil.getAge(mUserInfoVO.getDateOfBirth(), getApplicationContext()) + "</Age><Gender>" + gender + "</Gender></Ben_details></NewDataSet>";
    }

    /**
     * Parses the save reply into a new mDiagnosticRequestDetailsVO, replacing any earlier one. It
     * reads code, responseMessage, the id of diagnosticReqDetails, and the id of each entry in
     * orderDetailsList, in reply order. On a JSONException the error is only logged, and the
     * object keeps only what was set before the failing key; for example, a reply without
     * orderDetailsList leaves its list unset.
     */
    private void ConvertData(String response) {
        try {

            mDiagnosticRequestDetailsVO = new DiagnosticRequestDetailsVO();

            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String responseMessage = jsonObject.getString("responseMessage");

            mDiagnosticRequestDetailsVO.setCode(code);
            mDiagnosticRequestDetailsVO.setResponseMessage(responseMessage);

            //DiagnosticRequestDetails
            JSONObject diagnosticReqDetails = jsonObject.getJSONObject("diagnosticReqDetails");
            long id = diagnosticReqDetails.getLong("id");
            DiagnosticRequestDetails diagnosticRequestDetails = new DiagnosticRequestDetails();
            diagnosticRequestDetails.setId(id);

            mDiagnosticRequestDetailsVO.setDiagnosticReqDetails(diagnosticRequestDetails);


            //ServiceOrders
            List<ServiceOrderDetails> orderDetailsList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("orderDetailsList");
            // Only the order id is kept from each entry; an empty array gives an empty list.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject orderDetails = jsonArray.getJSONObject(i);
                ServiceOrderDetails serviceOrderDetails = new ServiceOrderDetails();

                JSONObject order = orderDetails.getJSONObject("order");
                long orderId = order.getLong("id");
                ServiceOrders serviceOrders = new ServiceOrders();
                serviceOrders.setId(orderId);
                serviceOrderDetails.setOrder(serviceOrders);
                orderDetailsList.add(serviceOrderDetails);
            }
            mDiagnosticRequestDetailsVO.setOrderDetailsList(orderDetailsList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btBookNow:
                postDetailsToServer();
                break;

            case R.id.btChangeAddress:
                BaseLogAnalyticsEvents.createCustomEvent(this, "DIAGNOSTICS_ORDER_CHANGE_ADDRESS");
                selectAddress();
                break;

            case R.id.btChangeDateTime:
                BaseLogAnalyticsEvents.createCustomEvent(this, "DIAGNOSTICS_ORDER_CHANGE_TIME");
                startActivity(new Intent(this, TorlezaSampleCollectionDateActivity.class));
                finish();
                break;
        }
    }

    /**
     * Opens the address picker in edit mode for the stored patient, reading patientId from the
     * preferences again with 0 as the default.
     */
    private void selectAddress() {
        long patientId = torlezaSharedPreference.getLong("patientId",0);
        Intent intent = new Intent(this, MyAddressMapActivity.class);
        intent.putExtra("edit", true);
        intent.putExtra("patient_id", patientId);
        startActivityForResult(intent, ADDRESS_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ADDRESS_RESULT) {
                if (data == null) {
                    return;
                }
                addressVO = (AddressVO) data.getSerializableExtra("book_now_address");
                if (torlezaSharedPreference.getLong("addressId",0) == 0) {
                    AppUtil.showSnackBar(rootLayout, getString(R.string.address_mandatory), 0, ContextCompat.getColor(getApplicationContext(), R.color.liteOrange), ContextCompat.getColor(getApplicationContext(), R.color.white));
                } else {

                    if (AppUtil.getJsonInt(profile, "sourceId") == 1) {
                        AppVolley.getRequestQueue().add(checkPincodeAvailability());
                    } else {
                        if (addressVO.getCity().equalsIgnoreCase("Hyderabad")
                                || addressVO.getCity().equalsIgnoreCase("Secunderabad")) {
                            // These writes mirror the ones in checkPincodeAvailability, and the
                            // two must stay in step.
                            SharedPreferences.Editor editor = torlezaSharedPreference.edit();
                            editor.putString("address", getAddress(addressVO));
                            editor.putString("pincode", addressVO.getPostalCode());
                            editor.putString("mobile", AppUtil.getPhNoWithoutIsdCode(addressVO.getMobileNumber()));
                            editor.putString("email", addressVO.getEmail());
                            editor.putLong("addressId", addressVO.getId());
                            // geoLocation is stored as "latitude,longitude" with no space, the
                            // form later sent as Geo_loction and geoLocation.
                            editor.putString("geoLocation", addressVO.getLatitude() + "," + addressVO.getLongitude());
                            editor.apply();
                            startActivity(new Intent(this, TorlezaSampleCollectionDateActivity.class));
                            finish();
                        } else {
                            AppUtil.showToast(this, "We regret to inform, that currently our services are not available for the given address");
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives "additional , street", for example "Flat 2" and "Main Rd" become "Flat 2 , Main Rd".
     * When the additional part is empty, only the street is given.
     */
    private String getAddress(AddressVO addressVO) {
        String address = "";
        if (!TextUtils.isEmpty(addressVO.getAdditionalAddress())) {
            address = addressVO.getAdditionalAddress() + " , ";

        }
        address += TextUtils.isEmpty(addressVO.getStreetAddress()) ? "" : addressVO.getStreetAddress();
        return address;
    }

    @Override
    public void onBackPressed() {
        btBookNow.setEnabled(false);
        startActivity(new Intent(this, TorlezaSampleCollectionDateActivity.class));
        finish();
    }

    /**
     * The alert's button opens the dashboard and finishes this screen, so the booking progress
     * kept here is lost after it.
     */
    private void showAlertDialog(String message) {
        AppUtil.showAlertDialog(this, message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), G1DashBoardActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void postDetailsToServer() {
        // Book Now stays disabled while a step runs; the failure handlers above enable it again.
        btBookNow.setEnabled(false);
        // Once the lab has accepted the order, a later tap only retries the write-back of its
        // reply. Once our server has saved the request, bookNowClicked is true, so a later tap only
        // resends the lab order with the saved ids. Without this flag a retry would save a second
        // request on our server.
        if (labOrderResponse != null) {
            // mDiagnosticRequestDetailsVO is set whenever this branch runs, because
            // labOrderResponse is assigned only after a lab post built from it.
            AppVolley.getRequestQueue().add(updateTorlezaOrderDetailsWithAdditionalFields(mDiagnosticRequestDetailsVO.getDiagnosticReqDetails().getId(), labOrderResponse));
        } else if (bookNowClicked) {
            AppVolley.getRequestQueue().add(postTorlezaOrderDetails(mDiagnosticRequestDetailsVO));
        } else {
            // The analytics event is logged only for a first attempt, not for retries of the later
            // steps.
            BaseLogAnalyticsEvents.createCustomEvent(this, "DIAGNOSTICS_BOOK_NOW_CLICKED");
            AppVolley.getRequestQueue().add(postTorlezaOrderDetailsToOurServer());
        }
    }

    @Override
    public void onSnackBarActionButtonClicked() {
        postDetailsToServer();
    }

    /**
     * Asks the lab whether it serves addressVO's postal code, so addressVO must be set first. The
     * API key and pincode go into the URL path by replacing the API_KEY and PIN_CODE placeholders.
     * A "status" of "Y" saves the address into the preferences and reopens the date screen. Any
     * other status shows the not-served toast, and a reply without "status" is only logged.
     */
    private StringRequest checkPincodeAvailability() {
        String szServerUrl = "https://www.torleza.com/APIS/order.svc/API_KEY/PIN_CODE/PincodeAvailability";
        szServerUrl = szServerUrl.replace("API_KEY", CommonUtils.getSP(getApplicationContext()).getString("apiKey",""));
        szServerUrl = szServerUrl.replace("PIN_CODE", addressVO.getPostalCode());

        final StringRequest sr = new StringRequest(Request.Method.GET, szServerUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status") != null && jsonObject.getString("status").equals("Y")) {
                            SharedPreferences.Editor editor = torlezaSharedPreference.edit();
                            editor.putString("address", getAddress(addressVO));
                            editor.putString("pincode", addressVO.getPostalCode());
                            editor.putString("mobile", AppUtil.getPhNoWithoutIsdCode(addressVO.getMobileNumber()));
                            editor.putString("email", addressVO.getEmail());
                            editor.putLong("addressId", addressVO.getId());
                            editor.putString("geoLocation", addressVO.getLatitude() + "," + addressVO.getLongitude());
                            editor.apply();
                            startActivity(new Intent(PostTorlezaOrderDetailsActivity.this, TorlezaSampleCollectionDateActivity.class));
                            finish();
                        } else {
                            AppUtil.showToast(PostTorlezaOrderDetailsActivity.this, "We regret to inform, that currently our services are not available for the given address");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = "" + error.getMessage();
                // A failed check shows the generic server error and leaves the stored address
                // unchanged.
                AppUtil.showSnackBar(rootLayout, getString(R.string.server_error_msg), 0, ContextCompat.getColor(getApplicationContext(), R.color.liteOrange), ContextCompat.getColor(getApplicationContext(), R.color.white));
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
        // 20-second timeout with one retry.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return sr;
    }
}
