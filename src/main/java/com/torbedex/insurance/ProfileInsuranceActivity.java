/*
 * Shows a patient's insurance records from the local database and runs the buy-or-renew path for a
 * packaged policy, which ends in an online payment through Checkout. onCreate wires the views and
 * starts a Remote Config fetch. Its callback fills the benefit texts, works out the displayed
 * price and queues verifyPromoCode, which sets finalAmount to the base amount minus the coupon
 * discount. A buy or renew click queues getInsuranceStatus, and its reply leads to buyOrRenewal,
 * whose checks on policy count, age, the renewal window and a saved unfinished purchase decide
 * whether bottomSheetDialog opens. From there buyInsurnaceMethod, getPackageResponse,
 * getOrderDetails, the payment result callbacks and SaveUserResponse share finalAmount,
 * g1CashUsed, couponCode and preReceiptModel as fields, and getData rebuilds the list on each
 * resume and after each swipe-refresh reply.
 */
package com.torbedex.insurance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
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
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.CouponCode;
import com.torbedex.VO.InsuranceUpload;
import com.torbedex.VO.InsuranceVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.activity.AddInsuranceFragment;
import com.torbedex.activity.BaseActivity;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.activity.R;
import com.torbedex.community.activity.YoutubePlayerActivity;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.PaytmFragment;
import com.torbedex.interfaces.PaymentListener;
import com.torbedex.razorpay.RazorPayPayment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.zenrazo.vo.PreReceiptModel;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the payment listener for its own RazorPayPayment helper (getPackageResponse,
 * getOrderDetails, SaveUserResponse) and as the Checkout result listener (onPaymentSuccess,
 * onPaymentError), so payment state lives in this activity's fields between those callbacks.
 */
public class ProfileInsuranceActivity extends BaseActivity implements PaymentListener, PaymentResultWithDataListener {
    /**
     * Filled once in onCreate and used by getData for every local query. The patientId field comes
     * from the same AppUtil call and is used instead for payment extras and the per-patient
     * preference file.
     */
    long currentSelectedPatientId;
    private final String TAG = ProfileInsuranceActivity.class.getSimpleName();
    private DatabaseHandler mDatabaseHandler;
    /**
     * Rebuilt from scratch by each getData call. The adapter is given this same list, so an
     * adapter position also indexes this list in GotoPage.
     */
    private ArrayList<InsuranceVO> insuranceLists;
    private PatientUserVO patientUserVO;
    private UserInfoVO userInfoVO;
    /**
     * Latest purchased policy from getData; when present, the floating add button passes its id so
     * AddInsuranceActivity opens on that record.
     */
    private InsuranceVO mInsuranceVO;
    /**
     * Set as a side effect of insuranceRenewcheck: true when fewer than two purchased policies are
     * active or undated. Rows show their renew button only while it is true.
     */
    private boolean renewFlag = false;
    private RecyclerView reportsInfo;
    private TextView noData;
    private LinearLayout layoutinsuranceDetails;
    private LinearLayout buyLayout;
    private MyRecyclerViewAdapter adapter;
    private Context mContext;
    private TextView tvDetailsInsurance, tvInHopitalExp, tvOutHopitalExp, tvAmbCover, tvDeathBenfits, tvClaimApproval, tvLowestPremium;
    private TextView tvBuyAmount, tvBuyMD;
    private long patientId;
    private ProgressDialog mDialog;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Shared Volley queue taken when the activity object is constructed; the buy, add and renew
     * handlers queue status checks on it.
     */
    private RequestQueue mRequestQueue = AppVolley.getRequestQueue();
    /**
     * Created lazily by getInsuranceStatus and dismissed by that request's success and error
     * callbacks.
     */
    private Dialog progressDialog = null;
    /**
     * Amount to be charged. It starts at the base constant, is reset to base minus discount by
     * verifyPromoCode, is lowered by the wallet deduction in setStateChange, and has that
     * deduction added back on cancel or payment error. The value at each step is what is sent to
     * payment and saved for restart.
     */
    private double finalAmount = Constant.APOLLO_MUNICH_INS_AMOUNT;
    private RazorPayPayment razorPayPayment;
    /**
     * Null until getPackageResponse parses a reply; the payment callbacks and the success dialog
     * read it afterwards.
     */
    private PreReceiptModel preReceiptModel;
    /**
     * The application object cast to CallAmbulance; getG1CashUsed caps the wallet deduction with
     * its getG1Cash value.
     */
    private CallAmbulance callAmbulance;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_insurance);
        // The cast throws ClassCastException if the application class is anything other than
        // CallAmbulance.
        callAmbulance = (CallAmbulance) getApplicationContext();
        patientId = AppUtil.getCurrentSelectedPatientId(this);
        mContext = this;
        new PaytmFragment(this, this);
        razorPayPayment = new RazorPayPayment(this, this);
        reportsInfo = findViewById(R.id.rv_preference_info);
        swipeContainer = findViewById(R.id.swipeContainer);
        layoutinsuranceDetails = findViewById(R.id.layoutinsuranceDetails);
        buyLayout = findViewById(R.id.buyLayout);
        tvDetailsInsurance = findViewById(R.id.tvDetailsInsurance);
        tvInHopitalExp = findViewById(R.id.tvInHopitalExp);
        tvOutHopitalExp = findViewById(R.id.tvOutHopitalExp);
        tvAmbCover = findViewById(R.id.tvAmbCover);
        tvDeathBenfits = findViewById(R.id.tvDeathBenfits);
        tvClaimApproval = findViewById(R.id.tvClaimApproval);
        tvLowestPremium = findViewById(R.id.tvLowestPremium);
        tvBuyAmount = findViewById(R.id.tvBuyAmount);
        tvBuyMD = findViewById(R.id.tvBuyMD);
        FloatingActionButton addButton = findViewById(R.id.fab);
        TextView titleName = findViewById(com.facebook.R.id.title);
        Button add = findViewById(com.facebook.R.id.add);
        LinearLayout buyAccidentPolicy = findViewById(R.id.bt_buy_accident_policy);
        noData = findViewById(R.id.nodata);
        ImageView backButton = findViewById(R.id.back);

        TextView switchUserName = findViewById(R.id.switch_user_name);
        TextView readMore = findViewById(R.id.tv_read_more);
        ImageView infoBtn = findViewById(R.id.imgInfo);

        // Falls back to empty text when no name is stored for the selected patient.
        if (AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(mContext, AppUtil.getCurrentSelectedPatientId(mContext)));
        } else {
            switchUserName.setText("");
        }

        mDatabaseHandler = DatabaseHandler.dbInit(mContext);
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(mContext);

        // The role comes from default shared preferences; a missing key reads as an empty string
        // and takes the else branch. Matching ignores case, so any casing of the role hides the
        // add button and both buy sections here.
        String rightRole = mSettings.getString("current_selected_user_role", "");
        if ("Emergency Contact".equalsIgnoreCase(rightRole)) {
            addButton.setVisibility(View.GONE);
            layoutinsuranceDetails.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            buyLayout.setVisibility(View.VISIBLE);
        }

        // The layout manager is set now, but an adapter is attached only later by getData when it
        // finds at least one record.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        reportsInfo.setLayoutManager(mLayoutManager);

        titleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrevious();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrevious();
            }
        });
        // Both this button and the buy-policy layout below run the same server status check.
        // Offline, a toast is shown and nothing is queued.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "INSURANCE_BUY_NOW_CLICKED");
                if (AppUtil.isOnline(mContext)) {
                    mRequestQueue.add(getInsuranceStatus());
                } else {
                    AppUtil.showToast(mContext, getString(R.string.network_error));
                }
            }
        });
        buyAccidentPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "INSURANCE_BUY_NOW_CLICKED");
                if (AppUtil.isOnline(mContext)) {
                    mRequestQueue.add(getInsuranceStatus());
                } else {
                    AppUtil.showToast(mContext, getString(R.string.network_error));
                }
            }
        });
        // Opens AddInsuranceActivity, adding the latest purchased policy's id as INSURANCE_ID when
        // getData found one, otherwise with no extras.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(mContext, "EXISTING_INSURANCE_FAB_CLICKED");
                AddInsuranceFragment addInsFragment = new AddInsuranceFragment();
                if (mInsuranceVO != null) {
                    Intent mIntent = new Intent(mContext, AddInsuranceActivity.class);
                    mIntent.putExtra("INSURANCE_ID", mInsuranceVO.getInsuranceId());
                    startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(mContext, AddInsuranceActivity.class);
                    startActivity(mIntent);
                }
            }
        });
        // Offline, the fetch is skipped: the benefit texts keep their layout values, no promo code
        // is verified, and finalAmount stays at the base constant.
        if (AppUtil.isOnline(this)) {
            fetchRemoteInfoHelp();
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
        // Hands the info URL to whatever app handles ACTION_VIEW, usually a browser.
        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(ProfileInsuranceActivity.this, "INSURANCE_COVERAGE_INFO_TnC_CLICKED");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WebServiceUrls.apollo_munich_info));
                startActivity(browserIntent);
            }
        });
        // The dialog reads chargesAmount and totalAmount at click time, so before the Remote
        // Config callback runs it shows the field defaults 89 and 249.
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(ProfileInsuranceActivity.this, "INSURANCE_COVERAGE_PRICE_DETAILS_INFO_CLICKED");
                showPriceDetailsDialog();
            }
        });
    }

    /**
     * Builds, but does not queue, a GET status check for the selected patient; callers add it to
     * the queue. Reply code 0 with status 0 or 1 continues to buyOrRenewal, code 9115 resumes an
     * earlier purchase in AddInsuredDetailsActivity, and any other code or status does nothing.
     * JSON errors are printed and dropped.
     */
    private StringRequest getInsuranceStatus() {
        // Made only when the field is null; the same dialog object is kept in the field after it
        // is dismissed.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }
        String url = "https://api.example/InsuranceUpload/insuranceUploadStatus?patientId=" + AppUtil.getCurrentSelectedPatientId(this);
        Log.e(TAG, "url = " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response = " + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null && response.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt gives 0 for a missing key, so a reply without "code" or "status"
                        // follows the code 0 path. optDouble gives NaN and optString gives an
                        // empty string when their keys are missing.
                        int code = jsonObject.optInt("code");
                        int status = jsonObject.optInt("status");
                        double txnAmount = jsonObject.optDouble("txnAmount");
                        String paytmRefId = jsonObject.optString("paytmRefId");
                        String serviceOrderId = jsonObject.optString("serviceOrderId");
                        String serviceType = jsonObject.optString("serviceType");
                        if (code == 0) {
                            if (status == 0) {
                                buyOrRenewal();
                            } else if (status == 1) {
                                buyOrRenewal();
                            }
                        } else if (code == 9115) {
                            // Resumes the purchase with the server's amount, reference id, service
                            // order id and service type rather than the values held locally.
                            Intent intent = new Intent(ProfileInsuranceActivity.this, AddInsuredDetailsActivity.class);
                            intent.putExtra("patientId", AppUtil.getCurrentSelectedPatientId(ProfileInsuranceActivity.this));
                            intent.putExtra("totalAmount", txnAmount);
                            intent.putExtra("paytm_ref_id", paytmRefId);
                            intent.putExtra("serviceOrderId", serviceOrderId);
                            intent.putExtra("serviceType", serviceType);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // A null networkResponse means no HTTP reply came back, for example a timeout or
                // no connection, and gives the generic server error toast. An HTTP error other
                // than 503 shows nothing.
                NetworkResponse nr = error.networkResponse;
                if (nr != null) {
                    if (nr.statusCode == 503) {
                        AppUtil.showToast(ProfileInsuranceActivity.this, getResources().getString(R.string.text_server_busy));
                    }
                } else
                    AppUtil.showToast(ProfileInsuranceActivity.this, getString(R.string.server_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }

        };
        // 15 second timeout with Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Loads every purchased policy for the profile's patient id and keeps those with no end date
     * plus those AppUtil.checkInsuranceStatus accepts. Example: one active, one undated and one
     * rejected policy keep two, so renewFlag becomes false.
     */
    private ArrayList<InsuranceVO> insuranceRenewcheck() {
        // patientUserVO is loaded in getData, so this needs getData to have run first, which
        // onResume does before any click can reach here.
        ArrayList<InsuranceVO> loopVO = mDatabaseHandler.getPurchasedInsurancesAll(patientUserVO.getPatientId());
        ArrayList<InsuranceVO> insurances = new ArrayList<>();
        for (int i = 0; i < loopVO.size(); i++) {
            if (loopVO.get(i).getInsPolicyEndDate() != null) {
                if (AppUtil.checkInsuranceStatus(loopVO.get(i))) {
                    insurances.add(loopVO.get(i));
                }
            } else {
                insurances.add(loopVO.get(i));
            }

        }
        // Side effect shared by buyOrRenewal and getData: the flag reflects whichever of them ran
        // last.
        renewFlag = insurances.size() < 2;
        return insurances;
    }

    /**
     * Decides whether the buy sheet may open. Two or more kept policies refuse the purchase.
     * Otherwise a saved unfinished purchase takes priority; if there is none, the kept policy, if
     * any, must be inside the renewal window, and with no policy the user's age must be within 18
     * to 80.
     */
    private void buyOrRenewal() {
        if (AppUtil.isOnline(this)) {
            InsuranceVO insuranceVO = mDatabaseHandler.getPurchasedInsurances(patientUserVO.getPatientId());
            ArrayList<InsuranceVO> loopVO = insuranceRenewcheck();
            // The first fetched policy is replaced inside this block by the first kept one, or
            // null when none were kept.
            if (loopVO.size() < 2) {
                if (loopVO.size() > 0) {
                    insuranceVO = loopVO.get(0);
                } else {
                    insuranceVO = null;
                }
                // A preference file named after the patient id. The "patient_id" key is written
                // only by savePaymentDetailsForRestartability after a successful payment, and
                // nothing in this class removes it, so from then on this screen offers only to
                // finish that purchase.
                final SharedPreferences prefs = mContext.getSharedPreferences(String.valueOf(patientUserVO.getPatientId()), Activity.MODE_PRIVATE);
                if (!prefs.contains("patient_id")) {
                    if (insuranceVO == null) {
                        // With no date of birth on file, nothing happens and no message is shown.
                        if (userInfoVO.getDateOfBirth() != null) {
                            int age = AppUtil.getAge(userInfoVO.getDateOfBirth(), mContext);
                            // Both limits are inclusive: 18 and 80 may buy, 17 and 81 get the age
                            // message.
                            if (age >= 18 && age <= 80) {
                                // Clears the renewal fields that an earlier lessThen15days call
                                // may have stored, so the purchase goes ahead as a new policy
                                // rather than a renewal.
                                AppUtil.setInsuranceOldPolicyNumber("");
                                AppUtil.setInsurancePolicyEnd("");
                                AppUtil.setInsuranceRenewalStatus(false);
                                AppUtil.setInsuranceReqPolicyStartDate("");
                                newPolicyBuy();
                            } else {
                                AppUtil.showDialog(this, mContext.getString(R.string.ins_buy_age_restriction_msg));
                            }
                        }
                    } else if (lessThen15days(insuranceVO)) {
                        newPolicyBuy();
                    } else {
                        AppUtil.showDialog(this, mContext.getString(R.string.msg_restrict_user_to_buy_same_ins_twice));
                    }
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.incomplete_ins_purchase))
                            .setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getApplicationContext(), AddInsuredDetailsActivity.class);
                                    // Rebuilds the insured-details request from the saved values.
                                    // Missing keys fall back to 0 or empty strings, and the amount
                                    // comes back through float, so a value such as 240.0
                                    // round-trips but fine fractions may shift slightly.
                                    intent.putExtra("patientId", prefs.getLong("patient_id", 0L));
                                    intent.putExtra("paytm_ref_id", prefs.getString("paytm_ref_id", ""));
                                    intent.putExtra("totalAmount", (double) prefs.getFloat("amount_paid", 0));
                                    intent.putExtra("couponCode", prefs.getString("coupon_code", ""));
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            } else {
                AppUtil.showDialog(this, getString(R.string.msg_restrict_user_to_buy_same_ins_twice));
            }
        } else {
            AppUtil.showToast(getApplicationContext(), mContext.getString(R.string.network_error));
        }
    }

    private void newPolicyBuy() {
        bottomSheetDialog();
    }

    /**
     * Returns true when the policy end date is at most 15 whole days away, which includes end
     * dates already past. Every call also overwrites the renewal fields kept in AppUtil, including
     * calls made while list rows are bound.
     */
    private boolean lessThen15days(InsuranceVO insuranceVO) {
        Date policyExpDate = insuranceVO.getInsPolicyEndDate();
        if (policyExpDate != null) {
            Date cDate = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
            SimpleDateFormat formatterServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
            String fromDate = formatter.format(cDate);
            System.out.println(fromDate);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(cDate);

            long timeDiff = policyExpDate.getTime() - cal2.getTime().getTime();
            boolean eligibleRenewal = false;
            // The divisor is 86,400,000 ms, which fits in an int. The long division truncates
            // toward zero, so 15 days and 23 hours ahead counts as 15 and qualifies, and 12 hours
            // past the end counts as 0.
            int daysdiff = (int) (timeDiff / (1000 * 60 * 60 * 24));

            if (daysdiff <= 15) {   //will be eligible for all renewal
                eligibleRenewal = true;
            }

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String policyEndDate = df.format(policyExpDate);
            AppUtil.setInsuranceOldPolicyNumber(insuranceVO.getInsPolicyNo());
            AppUtil.setInsurancePolicyEnd(policyEndDate);
            AppUtil.setInsuranceRenewalStatus(eligibleRenewal);

            // Zero or more days left: the new policy is requested to start the day after the old
            // one ends. Example: an end 10 days ahead gives eligibility and that next-day start.
            if (daysdiff > 0 || daysdiff == 0) {
                AppUtil.setInsuranceReqPolicyStartDate(AppUtil.getTomorrowDate(AppUtil.getInsurancePolicyEnd()));
            } else {
                // At least one whole day past the end: the method still returns true, but the
                // stored renewal status is forced to false and the requested start is now, so the
                // purchase proceeds as a fresh policy.
                AppUtil.setInsuranceReqPolicyStartDate(formatterServer.format(cal2.getTime()));
                AppUtil.setInsuranceRenewalStatus(false);
            }
            return eligibleRenewal;
        } else {
            // No end date: clears all four renewal fields and returns false.
            AppUtil.setInsuranceOldPolicyNumber("");
            AppUtil.setInsurancePolicyEnd("");
            AppUtil.setInsuranceRenewalStatus(false);
            AppUtil.setInsuranceReqPolicyStartDate("");
        }
        return false;
    }


    /**
     * Reloads the profile, user info and policies for the selected patient, builds insuranceLists,
     * swaps in a new adapter when the list is non-empty and sets the buy sections' visibility. Any
     * exception, such as a null updated date during sorting, is printed and stops the rebuild at
     * that point, leaving the views as they were.
     */
    private void getData() {

        try {
            patientUserVO = mDatabaseHandler.getProfile(currentSelectedPatientId);
            userInfoVO = mDatabaseHandler.getUserInfo(currentSelectedPatientId);
            mInsuranceVO = mDatabaseHandler.getPurchasedInsurances(currentSelectedPatientId);
            // Called for its renewFlag side effect; the returned list is not read here.
            ArrayList<InsuranceVO> insuranceVOS = insuranceRenewcheck();
            ArrayList<InsuranceVO> thirdParty = mDatabaseHandler.getAllthirdPartyInsuracnes(currentSelectedPatientId);
            ArrayList<InsuranceVO> purchasedInsurances = mDatabaseHandler.getPurchasedInsurancesAll(currentSelectedPatientId);
            insuranceLists = new ArrayList<>();
            // With two or more purchases, only one purchased policy is listed ahead of the
            // third-party ones. It is the newest-updated policy with an end date that passes
            // checkInsuranceStatus, or else the maximum of the rest by InsuranceVO's natural
            // ordering.
            if (purchasedInsurances.size() >= 2) {
                Collections.sort(purchasedInsurances, new Comparator<InsuranceVO>() {
                    @Override
                    public int compare(InsuranceVO t1, InsuranceVO t2) {
                        return t2.getUpdatedDate().compareTo(t1.getUpdatedDate());
                    }
                });
                for (int j = 0; j < purchasedInsurances.size(); j++) {
                    if (purchasedInsurances.get(j).getInsPolicyEndDate() != null) {
                        if (AppUtil.checkInsuranceStatus(purchasedInsurances.get(j))) {
                            insuranceLists.add(purchasedInsurances.get(j));
                            // Removing at j is followed at once by break, so the loop never reads
                            // a shifted index. At least one element remains, which keeps
                            // Collections.max from throwing on an empty list.
                            purchasedInsurances.remove(j);
                            break;
                        }
                    }
                }
                InsuranceVO insuranceVO = Collections.max(purchasedInsurances);
                if (insuranceLists.size() == 0) {
                    insuranceLists.add(insuranceVO);
                }
                if (thirdParty.size() > 0) {
                    Collections.sort(thirdParty, new Comparator<InsuranceVO>() {
                        @Override
                        public int compare(InsuranceVO t1, InsuranceVO t2) {
                            return t2.getUpdatedDate().compareTo(t1.getUpdatedDate());
                        }
                    });
                    for (int i = 0; i < thirdParty.size(); i++) {
                        insuranceLists.add(thirdParty.get(i));
                    }
                }
            } else {
                // Fewer than two purchases: every record is shown, newest updated first. Records
                // from the fixed company name are inserted at index 0 one by one, which reverses
                // their relative order. Example: sorted A(match), B, C(match) becomes C, A, B.
                ArrayList<InsuranceVO> insurances = mDatabaseHandler.getAllInsurances(currentSelectedPatientId);
                if (insurances.size() > 0) {
                    Collections.sort(insurances, new Comparator<InsuranceVO>() {
                        @Override
                        public int compare(InsuranceVO t1, InsuranceVO t2) {
                            return t2.getUpdatedDate().compareTo(t1.getUpdatedDate());
                        }
                    });
                    for (int i = 0; i < insurances.size(); i++) {
                        if (insurances.get(i).getInsPolicyCompany().equalsIgnoreCase("Apollo Munich Health Insurance")) {
                            insuranceLists.add(0, insurances.get(i));
                        } else {
                            insuranceLists.add(insurances.get(i));
                        }
                    }
                }
            }

            // First pass sets visibility from whether anything is listed. The purchased-count
            // check below then overrides the two buy sections, so they show whenever no purchased
            // policy exists, even if third-party records are listed.
            if (insuranceLists.size() > 0) {
                noData.setVisibility(View.GONE);
                layoutinsuranceDetails.setVisibility(View.GONE);
                buyLayout.setVisibility(View.GONE);
                adapter = new MyRecyclerViewAdapter(mContext, insuranceLists);
                reportsInfo.setAdapter(adapter);
            } else {
                noData.setVisibility(View.VISIBLE);
                layoutinsuranceDetails.setVisibility(View.VISIBLE);
                buyLayout.setVisibility(View.VISIBLE);
            }

            if (purchasedInsurances.size() > 0) {
                layoutinsuranceDetails.setVisibility(View.GONE);
                buyLayout.setVisibility(View.GONE);
            } else {
                layoutinsuranceDetails.setVisibility(View.VISIBLE);
                buyLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so records added or edited in other activities
        // appear without a manual refresh.
        getData();
        // Refresh posts one request per purchased policy. The spinner stops on the first response
        // or error. With no purchased policies, or offline, it stops at once.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RequestQueue queue = AppVolley.getRequestQueue();
                // Uses the profile loaded by the getData call just above.
                ArrayList<InsuranceVO> insuranceVO = mDatabaseHandler.getPurchasedInsurancesAll(patientUserVO.getPatientId());
                if (insuranceVO != null && insuranceVO.size() > 0) {
                    for (int x = 0; x < insuranceVO.size(); x++) {
                        if (AppUtil.isOnline(mContext)) {
                            queue.add(getInsuranceUpload(insuranceVO.get(x)));
                        } else {
                            AppUtil.showToast(getApplicationContext(), mContext.getString(R.string.network_error));
                            swipeContainer.setRefreshing(false);
                            break;
                        }
                    }
                } else {
                    swipeContainer.setRefreshing(false);
                }
            }
        });
        // The refresh spinner cycles through these four colours.
        swipeContainer.setColorSchemeResources(R.color.colorPrimary,
                R.color.yellow_green,
                R.color.colorPrimary,
                R.color.yellow_green);
    }

    /**
     * Builds a POST that asks for one purchased policy's current upload record by its upload id
     * and patient id. Each reply replaces that record's local row and rebuilds the whole list, so
     * n policies cause n rebuilds.
     */
    public StringRequest getInsuranceUpload(final InsuranceVO insVo) {
        String url = "https://api.example/" + WebServiceUrls.insuranceUploadList + "?" + "id=" + insVo.getInsuranceUploadId() + "&patientId=" + insVo.getPatientId();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeContainer.setRefreshing(false);
                if (response != null) {
                    Type type = new TypeToken<InsuranceUpload>() {
                    }.getType();
                    // This local variable shadows the parameter, so the parsed server object, not
                    // the policy passed in, decides which row is deleted and re-inserted.
                    InsuranceUpload insVo = new Gson().fromJson(response, type);
                    DatabaseHandler mDbAdapter = DatabaseHandler.dbInit(mContext);
                    mDbAdapter.deleteInsuranceVOEachRow(insVo);
                    mDbAdapter.insertUserUploadInsurance(insVo);
                    getData();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeContainer.setRefreshing(false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // 30 second initial timeout, up to two retries, with the timeout growing by the 2.0
        // backoff multiplier on each retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 2.0f));
        return stringRequest;
    }

    private void goToPrevious() {
        onBackPressed();
    }

    /**
     * Records with a nonzero upload id are purchased policies and open the details screen. Records
     * with id 0 were entered by the user and open the editor. Both screens receive the same two
     * extras.
     */
    private void GotoPage(int position) {
        InsuranceVO insuranceVO = insuranceLists.get(position);
        if (insuranceVO != null) {
            Intent mIntent;
            if (insuranceVO.getInsuranceUploadId() != 0) {
                mIntent = new Intent(mContext, PurchasedInsuranceDetailsActivity.class);
            } else {
                mIntent = new Intent(mContext, EditInsuranceActivity.class);
            }
            mIntent.putExtra("INSURANCE_ID", insuranceVO.getInsuranceId());
            mIntent.putExtra("insuranceUploadId", insuranceVO.getInsuranceUploadId());
            startActivity(mIntent);
        }
    }

    /**
     * Binds insuranceLists rows: a user-entered record shows Active or Expired from
     * checkInsuranceStatus, and a purchased record shows its upload status text and may show a
     * renew button.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

        private ArrayList<InsuranceVO> mInformation;
        private LayoutInflater mInflater;

        // data is passed into the constructor
        MyRecyclerViewAdapter(Context context, ArrayList<InsuranceVO> data) {
            this.mInflater = LayoutInflater.from(context);
            this.mInformation = data;
        }

        // inflates the row layout from xml when needed
        @Override
        public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.insurance_row, parent, false);
            return new ViewHolder(view);
        }

        // binds the data to the TextView in each row
        @Override
        public void onBindViewHolder(MyRecyclerViewAdapter.ViewHolder holder, int position) {
            InsuranceVO singleVO = mInformation.get(position);
            setPolicyDetailsStatus(holder, position);
            holder.nameView.setText(mInformation.get(position).getInsPolicyCompany());
            // Upload id 0 marks a user-entered record, whose status comes only from its dates.
            if (singleVO.getInsuranceUploadId() == 0) {
                boolean ins_status = AppUtil.checkInsuranceStatus(mInformation.get(position));
                holder.mInsuranceStatusView.setText(ins_status ? mContext.getString(R.string.active) : mContext.getString(R.string.expired));
                if (ins_status) {
                    holder.mInsuranceStatusView.setTextColor(ContextCompat.getColor(mContext, R.color.yellow_green));
                } else {
                    holder.mInsuranceStatusView.setTextColor(ContextCompat.getColor(mContext, R.color.redcolor));
                }
            } else {
                // Status values 0 to 3 index this resource array directly; any other value skips
                // the text and colour change.
                String statusArray[] = mContext.getResources().getStringArray(R.array.insurance_upload_status);
                switch (singleVO.getStatus()) {
                    case 0:
                        holder.mInsuranceStatusView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                        holder.mInsuranceStatusView.setText(statusArray[singleVO.getStatus()]);
                        break;
                    case 1:
                        holder.mInsuranceStatusView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                        holder.mInsuranceStatusView.setText(statusArray[singleVO.getStatus()]);
                        break;
                    case 2:
                        holder.mInsuranceStatusView.setTextColor(ContextCompat.getColor(mContext, R.color.dark_jungle_green));
                        holder.mInsuranceStatusView.setText(statusArray[singleVO.getStatus()]);
                        break;
                    case 3:
                        holder.mInsuranceStatusView.setTextColor(ContextCompat.getColor(mContext, R.color.redcolor));
                        holder.mInsuranceStatusView.setText(statusArray[singleVO.getStatus()]);
                        break;
                    default:
                        break;
                }
                // Besides the row's renew button, this sets the activity-level buy sections, so
                // the last purchased row bound decides their visibility.
                if (lessThen15days(singleVO) && renewFlag) {
                    holder.renewal.setVisibility(View.VISIBLE);
                    layoutinsuranceDetails.setVisibility(View.VISIBLE);
                    buyLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.renewal.setVisibility(View.GONE);
                    layoutinsuranceDetails.setVisibility(View.GONE);
                    buyLayout.setVisibility(View.GONE);
                }
                // Renewal uses the same server status check as a first purchase, so it passes
                // through buyOrRenewal's count, window and saved-purchase checks as well.
                holder.renewal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtil.isOnline(mContext)) {
                            mRequestQueue.add(getInsuranceStatus());
                        } else {
                            AppUtil.showToast(mContext, getString(R.string.network_error));
                        }
                    }
                });
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.display_date_format1), Locale.ENGLISH);
            // The date range is set only when both dates exist.
            if (mInformation.get(position).getInsPolicyStartDate() != null && mInformation.get(position).getInsPolicyEndDate() != null)
                holder.detailsView.setText(simpleDateFormat.format(mInformation.get(position).getInsPolicyStartDate()) + " - " + simpleDateFormat.format(mInformation.get(position).getInsPolicyEndDate()));
            holder.reportIv.setVisibility(View.GONE);
        }

        /**
         * A policy document with a nonzero id shows the view-or-download prompt in grey with the
         * bell icon, and one with id 0 leaves the view as it was. With no document, purchased
         * records show the status line, coloured with the primary colour unless both mobile number
         * and email are verified, and user-entered records hide it.
         */
        private void setPolicyDetailsStatus(@NonNull MyRecyclerViewAdapter.ViewHolder holder, int position) {
            InsuranceVO singleVO = mInformation.get(position);
            if (singleVO.getPolicyDoc() != null) {
                if (singleVO.getPolicyDoc().getId() != 0) {
                    holder.tvPolicyDetailsStatus.setVisibility(View.VISIBLE);
                    holder.tvPolicyDetailsStatus.setText(mContext.getString(R.string.view_download_policy));
                    holder.tvPolicyDetailsStatus.setTextColor(ContextCompat.getColor(mContext, R.color.trolley_grey));
                    holder.tvPolicyDetailsStatus.setCompoundDrawables(ContextCompat.getDrawable(mContext, R.drawable.bell_icon), null, null, null);
                }
            } else {
                if (singleVO.getInsuranceUploadId() != 0) {
                    if (singleVO.isMobileNumberVerified() && singleVO.isEmailVerified()) {
                        holder.tvPolicyDetailsStatus.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvPolicyDetailsStatus.setVisibility(View.VISIBLE);
                        holder.tvPolicyDetailsStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    }
                } else {
                    holder.tvPolicyDetailsStatus.setVisibility(View.GONE);
                }
            }
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return mInformation.size();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView detailsView;
            ImageView reportIv;
            Button renewal;
            TextView mInsuranceStatusView;
            TextView tvPolicyDetailsStatus;

            ViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_reportName);
                detailsView = itemView.findViewById(R.id.tv_reportDate);
                reportIv = itemView.findViewById(R.id.iv_reportiv);
                mInsuranceStatusView = itemView.findViewById(R.id.insurance_status);
                tvPolicyDetailsStatus = itemView.findViewById(R.id.tv_policy_details_status);
                renewal = itemView.findViewById(R.id.renewal);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GotoPage(getAdapterPosition());
                    }
                });
            }
        }
    }

    /**
     * Builds a POST with the current couponCode appended to the URL and an empty body. A reply
     * with a coupon code stores the discount and cashback fields and sets finalAmount to base
     * minus discount; an empty reply shows the busy toast. Both paths close the promo progress
     * dialog.
     */
    private StringRequest verifyPromoCode() {
        String url = "https://api.example/" + WebServiceUrls.verifyPromoCode + couponCode;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                if (!TextUtils.isEmpty(response)) {
                    BaseLogAnalyticsEvents.createCustomEvent(ProfileInsuranceActivity.this, "MICRO_INSURANCE_PROMO_CODE_APPLIED");
                    try {
                        Type type = new TypeToken<CouponCode>() {
                        }.getType();
                        couponCodeObj = new Gson().fromJson(response, type);
                        // A parsed reply without a coupon code leaves every amount field
                        // unchanged, so finalAmount keeps its previous value.
                        if (couponCodeObj.getCouponCode() == null) {
                            return;
                        }
                        discountType = couponCodeObj.getDiscountType();
                        couponCode = couponCodeObj.getCouponCode();
                        discountAmount = couponCodeObj.getDiscount();
                        cashback = couponCodeObj.getCashback();
                        cashbackUpto = couponCodeObj.getCashbackUpto();
                        cashbackType = couponCodeObj.getCashbackType();
                        // Resetting to the base first keeps repeated verifications from stacking
                        // discounts. Example: a discount of 9 against a base of 249 leaves 240.
                        finalAmount = Constant.APOLLO_MUNICH_INS_AMOUNT;
                        finalAmount = finalAmount - discountAmount;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    AppUtil.showToast(ProfileInsuranceActivity.this, getResources().getString(R.string.text_server_busy));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                NetworkResponse nr = error.networkResponse;
                if (nr != null) {
                    if (nr.statusCode == 503) {
                        AppUtil.showToast(ProfileInsuranceActivity.this, getResources().getString(R.string.text_server_busy));
                    }
                } else
                    AppUtil.showToast(ProfileInsuranceActivity.this, getString(R.string.server_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(ProfileInsuranceActivity.this, super.getHeaders());
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Logs which price display mode was active, then asks the helper for the insurance package;
     * getPackageResponse below is the override that handles a package reply.
     */
    private void buyInsurnaceMethod() {
        Bundle bundle = new Bundle();
        bundle.putString("buy_type", amount_display);
        BaseLogAnalyticsEvents.createCustomEventWithParams("INSURANCE_COVERAGE_INFO_BUY_CLICKED", bundle);
        if (AppUtil.isOnline(this))
            razorPayPayment.getPackageApi(1L, "INSURANCE", "INSURANCEPAYMENT");
        else
            AppUtil.showToast(ProfileInsuranceActivity.this, getString(R.string.network_error));
    }

    /**
     * Default promo code, replaced by the Remote Config "promo_code" value when that is non-empty
     * and by the server's code after verification.
     */
    private String couponCode = "APOLLO9";
    // "0": price shown per month, "1": price shown per day
    private String amount_display = "0";
    /**
     * Service charge shown in the price dialog; the Remote Config "amount_discount" value is
     * subtracted from it.
     */
    private double chargesAmount = 89;
    private double insuracnePermium = 160;
    /**
     * Equals chargesAmount plus insuracnePermium (89 + 160) until the Remote Config callback
     * recomputes it.
     */
    private double totalAmount = 249;
    private CouponCode couponCodeObj;
    private int discountType;
    private double discountAmount;
    private double cashBackAmount = 0;
    private double g1CashUsed = 0;
    /**
     * Cap applied by getPercentage; the coupon reply overwrites it together with cashback and
     * cashbackType.
     */
    private double cashbackUpto = 1;
    private double cashback = 0;
    private int cashbackType = 1;

    @Override
    public void SaveUserResponse(String response, Bundle bundle) {
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (AppUtil.getJsonInt(jsonObject, "code") == 0) {
                    long orderId = AppUtil.getJsonLong(jsonObject, "orderId");
                    int paymentStatus = AppUtil.getJsonInt(jsonObject, "paymentStatus");
                    switch (paymentStatus) {
                        case 1:
                            BaseLogAnalyticsEvents.createCustomEvent(this, "INSURANCE_NEW_PAYMENT_SUCCESS");
                            BaseLogAnalyticsEvents.createCustomEvent(this, "MICRO_INSURANCE_PURCHASED");
                            BaseLogAnalyticsEvents.setUserProperty("Micro_Insurance_Purchased", "TRUE");
                            // Saved before the dialog appears, so even if the app is killed before
                            // the user taps OK, buyOrRenewal later offers to finish the purchase.
                            savePaymentDetailsForRestartability(bundle);
                            final Dialog dialog_success = new Dialog(ProfileInsuranceActivity.this, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
                            // Not cancelable, so the OK button is the only way forward from a
                            // successful payment.
                            dialog_success.setCancelable(false);
                            dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog_success.setContentView(R.layout.sucess_payment_dialog);
                            dialog_success.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;
                            TextView close_dailog = (TextView) dialog_success.findViewById(R.id.close_dailog);
                            TextView orderid = (TextView) dialog_success.findViewById(R.id.tv_orderid);
                            TextView transid = (TextView) dialog_success.findViewById(R.id.tv_transid);
                            TextView trans_amount = (TextView) dialog_success.findViewById(R.id.tv_trans_amount);
                            TextView trans_date = (TextView) dialog_success.findViewById(R.id.tv_trans_date);
                            TextView trans_status = (TextView) dialog_success.findViewById(R.id.tv_trans_status);
                            Button ok = (Button) dialog_success.findViewById(R.id.bt_ok);
                            orderid.setText("" + bundle.getString("ORDERID"));
                            transid.setText("" + bundle.getString("TXNID"));
                            trans_amount.setText("" + bundle.getString("TXNAMOUNT"));
                            trans_status.setText("" + bundle.getString("RESPMSG"));
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                                // If TXNDATE fails to parse, the date line stays empty and the
                                // rest of the dialog still shows.
                                Date date = format.parse(bundle.getString("TXNDATE"));
                                SimpleDateFormat format1 = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.ENGLISH);
                                trans_date.setText(format1.format(date));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog_success.dismiss();
                                    Intent intent = new Intent(ProfileInsuranceActivity.this, AddInsuredDetailsActivity.class);
                                    intent.putExtra("patientId", patientId);
                                    intent.putExtra("paytm_ref_id", bundle.getString("ORDERID"));
                                    Log.d("finalAmount", "" + finalAmount);
                                    // finalAmount here is the amount after coupon and wallet
                                    // deduction, the same value saved by
                                    // savePaymentDetailsForRestartability.
                                    intent.putExtra("totalAmount", finalAmount);
                                    intent.putExtra("couponCode", couponCode);
                                    intent.putExtra("serviceType", "INSURANCE");
                                    // The service order id was set on preReceiptModel by
                                    // getOrderDetails.
                                    intent.putExtra("serviceOrderId", preReceiptModel.getServiceOrderId());
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            dialog_success.show();
                            break;
                        case 2:
                            BaseLogAnalyticsEvents.createCustomEvent(this, "INSURANCE_NEW_PAYMENT_FAILED");
                            AppUtil.showToast(this, "Your Transaction Failed");
                            break;
                        case 3:
                            BaseLogAnalyticsEvents.createCustomEvent(this, "INSURANCE_NEW_PAYMENT_FAILED");
                            AppUtil.showToast(this, "Your Transaction Cancelled");
                            break;
                        default:
                            break;
                    }
                } else {
                    AppUtil.RetrofitServerErrorHandler(AppUtil.getJsonInt(jsonObject, "code"), this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }
    }

    @Override
    public void getPackageResponse(String response) {
        if (response != null) {
            try {
                Type type = new TypeToken<PreReceiptModel>() {
                }.getType();
                PreReceiptModel preReceiptModelObject = new Gson().fromJson(response, type);
                preReceiptModel = preReceiptModelObject;
                if (preReceiptModelObject != null && preReceiptModelObject.getCode() == 0) {
                    preReceiptModel.setCouponCode(couponCode);
                    preReceiptModel.setCouponPrice(discountAmount);
                    preReceiptModel.setTotalPrice(finalAmount);
                    preReceiptModel.setG1CashUsed(g1CashUsed);
                    preReceiptModel.setG1CashBack(cashBackAmount);
                    razorPayPayment.startPayment(preReceiptModel, patientId, String.valueOf(finalAmount));
                } else {
                    AppUtil.showToast(this, getString(R.string.server_error));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }
    }

    /**
     * Writes the keys that buyOrRenewal and its resume dialog read back, in a preference file
     * named after the patient id. The amount is stored as a float.
     */
    private void savePaymentDetailsForRestartability(Bundle inResponse) {
        SharedPreferences prefs = getSharedPreferences(String.valueOf(patientId), MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("patient_id", patientId);
        editor.putFloat("amount_paid", (float) finalAmount);
        editor.putString("coupon_code", couponCode);
        editor.putString("paytm_ref_id", inResponse.getString("ORDERID"));
        editor.apply();
    }

    /**
     * Applies the XML defaults and fetches with a cache expiration of 0, so each call asks the
     * server rather than reusing a cached fetch. The listener is bound to this activity. The
     * callback fills the benefit texts, derives the price line and then starts promo verification,
     * so that verification depends on this fetch finishing.
     */
    private void fetchRemoteInfoHelp() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        long cacheExpiration = 0;
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");
                            // The fetched values are activated before the reads below. This block
                            // also runs when the fetch failed; the reads then use whatever values
                            // are active, the defaults from remote_config_defaults if nothing was
                            // activated before.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        String insurance_youtube_link = mFirebaseRemoteConfig.getString("insurance_youtube_link");
                        TextView doINeedThis = findViewById(R.id.tvNeed);
                        String html = getResources().getString(R.string.text_do_i_need_this);
                        SpannableString content = new SpannableString(html);
                        // Underlines the whole string, from index 0 to its length.
                        content.setSpan(new UnderlineSpan(), 0, html.length(), 0);
                        doINeedThis.setText(content);
                        doINeedThis.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "INSURANCE_DO_I_NEED_THIS_CLICKED");
                                // The video id is extracted from the captured link at click time,
                                // not when the fetch completes.
                                String videoId = AppUtil.getVideoId(insurance_youtube_link);
                                Intent intent = new Intent(getApplicationContext(), YoutubePlayerActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("video_id", videoId);
                                startActivity(intent);
                            }
                        });
                        String insurance_description = mFirebaseRemoteConfig.getString("insurance_description");
                        String inHostipalExpenses = mFirebaseRemoteConfig.getString("inpatient_hospitalization_expenses");
                        String outHopExpense = mFirebaseRemoteConfig.getString("outpatient_hospitalization_expenses");
                        String ambulanceCover = mFirebaseRemoteConfig.getString("ambulance_cover");
                        String claimsApproval = mFirebaseRemoteConfig.getString("claims_approval");
                        String lowestPremium = mFirebaseRemoteConfig.getString("lowest_premium");
                        String promoCodeRC = mFirebaseRemoteConfig.getString("promo_code");
                        String deathBenfits = mFirebaseRemoteConfig.getString("death_benefit");
                        amount_display = mFirebaseRemoteConfig.getString("amount_display");
                        String insuranceAmoutDiscount = mFirebaseRemoteConfig.getString("amount_discount");
                        // Empty Remote Config values keep the text already in the layout.
                        if (!insurance_description.isEmpty()) {
                            tvDetailsInsurance.setText(insurance_description);
                        }
                        if (!inHostipalExpenses.isEmpty()) {
                            tvInHopitalExp.setText(inHostipalExpenses);
                        }
                        if (!outHopExpense.isEmpty()) {
                            tvOutHopitalExp.setText(outHopExpense);
                        }
                        if (!ambulanceCover.isEmpty()) {
                            tvAmbCover.setText(ambulanceCover);
                        }
                        if (!deathBenfits.isEmpty()) {
                            tvDeathBenfits.setText(deathBenfits);
                        }
                        if (!claimsApproval.isEmpty()) {
                            tvClaimApproval.setText(claimsApproval);
                        }
                        if (!lowestPremium.isEmpty()) {
                            tvLowestPremium.setText(lowestPremium);
                        }
                        try {
                            // A numeric discount lowers the charges: "20" gives 89 − 20 = 69 and a
                            // total of 69 + 160 = 229. An empty value, or text that fails to
                            // parse, leaves the charges at 89 and gives 89 + 160 − 9 = 240.
                            if (!insuranceAmoutDiscount.isEmpty()) {
                                chargesAmount = chargesAmount - Double.parseDouble(insuranceAmoutDiscount);
                                totalAmount = chargesAmount + insuracnePermium;
                            } else {
                                totalAmount = chargesAmount + insuracnePermium - 9;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            totalAmount = chargesAmount + insuracnePermium - 9;
                        }
                        if (!promoCodeRC.isEmpty()) {
                            couponCode = promoCodeRC;
                        }
                        if (!amount_display.isEmpty()) {
                            // "0" shows a monthly price rounded to two decimals, 240 / 12 = 20.0.
                            // "1" shows a daily price over 366 days, 240 / 366 ≈ 0.6557, shown as
                            // 0.66. Any other non-empty value leaves the price text unset.
                            if (amount_display.equalsIgnoreCase("0")) {
                                double monthCharges = totalAmount / 12;
                                tvBuyAmount.setText(getString(R.string.text_buy_for_rupee) + " " + (Math.round(monthCharges * 100.0) / 100.0) + "/");
                                tvBuyMD.setText(R.string.text_month);
                            } else if (amount_display.equalsIgnoreCase("1")) {
                                double dayCharges = totalAmount / 366;
                                tvBuyAmount.setText(getString(R.string.text_buy_for_rupee) + " " + (Math.round(dayCharges * 100.0) / 100.0) + "/");
                                tvBuyMD.setText(getString(R.string.text_day));
                            }
                        } else {
                            // An empty value is treated as monthly display and written back, so
                            // buyInsurnaceMethod logs "0".
                            amount_display = "0";
                            double monthCharges = totalAmount / 12;
                            tvBuyAmount.setText(getString(R.string.text_buy_for_rupee) + " +" + (Math.round(monthCharges * 100.0) / 100.0) + "/");
                            tvBuyMD.setText(R.string.text_month);
                        }
                        // Reused if already present. dismissProgressDialog clears it after the
                        // promo reply, so a later fetch creates a fresh one.
                        if (mDialog == null) {
                            mDialog = CommonUtils.showProgressDialogWithCustomMsg(ProfileInsuranceActivity.this, getString(R.string.verifying_promo_code));
                        }
                        // Runs after couponCode may have been replaced by the Remote Config value
                        // above, so that code is the one verified.
                        AppVolley.getRequestQueue().add(verifyPromoCode());
                    }
                });

    }

    private void dismissProgressDialog() {
        // Skips dismissal while the activity is finishing. In that case mDialog is left as it is.
        if (!((Activity) mContext).isFinishing()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }


    /**
     * Shows the current charges and total, each truncated by the int cast, so 229.5 displays as
     * 229. The dialog is not cancelable, so only the close button dismisses it.
     */
    private void showPriceDetailsDialog() {
        final Dialog dialog = new Dialog(ProfileInsuranceActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.insurance_price_details);
        TextView ins_amount = (TextView) dialog.findViewById(R.id.tvInsuranceAmount);
        TextView ins_other_amount = (TextView) dialog.findViewById(R.id.tvInsuranceOtherAmount);
        TextView ins_gst_amount = (TextView) dialog.findViewById(R.id.tvGSTAmount);
        TextView ins_total = (TextView) dialog.findViewById(R.id.tvInsuranceTotal);
        TextView close_btn = (TextView) dialog.findViewById(R.id.btnClose);
        String rupee = "\u20b9";

        try {
            ins_other_amount.setText(rupee + " " + (int) chargesAmount);
            ins_total.setText(rupee + " " + (int) totalAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        HashMap<String, String> param = new HashMap<>();
        param.put("razorpay_order_id", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        param.put("razorpay_payment_id", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        param.put("razorpay_signature", TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());

        Bundle inResponse = new Bundle();
        inResponse.putString("ORDERID", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        inResponse.putString("TXNID", (!TextUtils.isEmpty(paymentData.getPaymentId())) ? paymentData.getPaymentId() : "");
        inResponse.putString("TXNAMOUNT", String.valueOf(finalAmount));
        inResponse.putString("RESPMSG", "SUCCESS");
        inResponse.putString("PATIENTID", String.valueOf(patientId));
        preReceiptModel.setTotalPrice(finalAmount);
        AppVolley.getRequestQueue().add(razorPayPayment.razorPayPaymentStatus(param, preReceiptModel, inResponse));
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        HashMap<String, String> param = new HashMap<>();
        param.put("razorpay_order_id", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        param.put("razorpay_payment_id", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        param.put("razorpay_signature", TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());

        Bundle inResponse = new Bundle();
        inResponse.putString("ORDERID", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        inResponse.putString("TXNID", (!TextUtils.isEmpty(paymentData.getPaymentId())) ? paymentData.getPaymentId() : "");
        inResponse.putString("TXNAMOUNT", String.valueOf(finalAmount));
        inResponse.putString("RESPMSG", "CANCELLED");
        inResponse.putString("PATIENTID", String.valueOf(patientId));
        preReceiptModel.setTotalPrice(finalAmount);
        if (s.contains("Cancelled")) {
            razorPayPayment.SaveUserRecord(3, preReceiptModel, inResponse);
        } else if (s.contains("Failed")) {
            razorPayPayment.SaveUserRecord(2, preReceiptModel, inResponse);
        }
        // Adds the wallet deduction back so a retry starts from the pre-wallet amount. Example:
        // 216 with 24 used becomes 240 again.
        finalAmount = finalAmount+g1CashUsed;
    }

    @Override
    public void getOrderDetails(String response, JSONObject jsonObject) {
        try {
            if (!response.isEmpty() && !AppUtil.getJsonString(jsonObject, "order_id").isEmpty()) {
                JSONObject resObject = new JSONObject(response);
                preReceiptModel.setRazorPayOrderId(AppUtil.getJsonString(resObject, "orderId"));
                preReceiptModel.setServiceOrderId(AppUtil.getJsonString(resObject, "serviceOrderId"));
                Checkout.clearUserData(this);
                Checkout checkout = new Checkout();
                checkout.open(ProfileInsuranceActivity.this, jsonObject);
            } else {
                CommonUtils.showErrorDialog(this, getResources().getString(R.string.text_something_went_wrong));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wallet toggle state. It starts true, so the first sheet applies a deduction, and it carries
     * over to later sheets opened in the same activity.
     */
    boolean isOn = true;

    /**
     * Builds the non-cancelable payment summary sheet, applies the current toggle state once
     * before showing it, and leaves only Proceed, which starts payment, and Cancel, which restores
     * the wallet deduction.
     */
    private void bottomSheetDialog() {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.payment_details_view, null);
        LabeledSwitch custom_switch = bottomSheetLayout.findViewById(R.id.custom_switch);
        TextView g1_cash_per = bottomSheetLayout.findViewById(R.id.g1_cash_per);
        // Percentage and balance for this sheet come from a new CallAmbulance instance, not from
        // the application object in callAmbulance that getG1CashUsed reads.
        CallAmbulance callAmbulance1 = new CallAmbulance();
        g1_cash_per.setText("(Maximum Applied is " + callAmbulance1.getG1CashPer() + "%)");
        View row_g1_cash = bottomSheetLayout.findViewById(R.id.row_g1_cash);
        TableRow toggleLayout = bottomSheetLayout.findViewById(R.id.wallet_toggle_layout);
        // A zero balance hides the toggle and the deduction row, but setStateChange below still
        // runs with the current isOn.
        if (callAmbulance1.getG1Cash() == 0) {
            toggleLayout.setVisibility(View.GONE);
            row_g1_cash.setVisibility(View.GONE);
        }
        Button cancelBtn = bottomSheetLayout.findViewById(R.id.btnCancel);
        Button btnProcced = bottomSheetLayout.findViewById(R.id.btnProcced);
        TextView tv_total_mrp_price = bottomSheetLayout.findViewById(R.id.tv_total_mrp_price);
        TextView tv_avaliable_cash = bottomSheetLayout.findViewById(R.id.tvAvaliableCash);
        tv_avaliable_cash.setVisibility(View.GONE);
        final TextView tv_deducted_g1_cash = bottomSheetLayout.findViewById(R.id.tv_deducted_g1_cash);
        TextView tv_coupon_amount = bottomSheetLayout.findViewById(R.id.tv_coupon_amount);
        final TextView tv_net_payable = bottomSheetLayout.findViewById(R.id.tv_net_payable);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(bottomSheetLayout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Applies the stored toggle state before showing, so the net payable line already reflects
        // any deduction.
        setStateChange(custom_switch, tv_deducted_g1_cash, tv_net_payable);
        tv_avaliable_cash.setText("(" + callAmbulance1.getG1Cash() + ")");
        tv_total_mrp_price.setText(getString(R.string.indian_rupee_symbol) + " " + Constant.APOLLO_MUNICH_INS_AMOUNT);
        // Shows the discount from the last verified coupon, 0.0 if none was verified.
        tv_coupon_amount.setText(getString(R.string.indian_rupee_symbol) + " " + discountAmount);
        custom_switch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isos) {
                // The switch reports only changes, so on and off alternate and each deduction is
                // matched by an add-back.
                isOn = isos;
                setStateChange(custom_switch, tv_deducted_g1_cash, tv_net_payable);
            }
        });
        btnProcced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deduction stays in finalAmount, which is the amount the package request and
                // payment use.
                dialog.dismiss();
                if (AppUtil.isOnline(ProfileInsuranceActivity.this)) {
                    buyInsurnaceMethod();
                } else {
                    AppUtil.showToast(ProfileInsuranceActivity.this, getString(R.string.network_error));
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Adds the deduction back so a later sheet starts from the pre-wallet amount.
                finalAmount = finalAmount+g1CashUsed;
            }
        });
        dialog.show();
    }

    /**
     * Type 1 gives a flat cashback, and any other type takes a percentage. The result is
     * capped at cashbackUpto. Example: 200 at 10 percent gives 20, capped to 1 with the default
     * cap.
     */
    private double getPercentage(double finAmount, int cashbackType) {
        double cash = 0;
        if (cashbackType == 1) {
            cash = cashback;
        } else {
            cash = (finAmount / 100.0f) * (cashback);
        }
        return Math.min(cash, cashbackUpto);
    }

    /**
     * Takes per percent of the amount, capped at the application object's balance. Example: 240 at
     * 10 percent is 24, and a balance of 15 caps it at 15.
     */
    private double getG1CashUsed(double finAmount, double per) {
        double cash = (finAmount / 100.0f) * per;
        return Math.min(cash, callAmbulance.getG1Cash());
    }

    /**
     * On: works out cashback and the wallet deduction from the current finalAmount, subtracts the
     * deduction and shows both figures. Off: adds the previous deduction back and zeroes it.
     * Example: 240 at 10 percent with enough balance gives 24 and a net of 216, and switching off
     * returns 240.
     */
    private void setStateChange(LabeledSwitch custom_switch, TextView tv_deducted_g1_cash, TextView tv_net_payable) {
        if (isOn) {
            custom_switch.setOn(true);
            custom_switch.setLabelOn("");
            // Cashback is computed from finalAmount before this call's wallet deduction. With the
            // field defaults (type 1, cashback 0, cap 1), 240 gives min(0, 1) = 0.
            cashBackAmount = AppUtil.round(getPercentage(finalAmount, cashbackType), 2);
            CallAmbulance callAmbulance1 = new CallAmbulance();
            g1CashUsed = AppUtil.round(getG1CashUsed(finalAmount, (double) callAmbulance1.getG1CashPer()), 2);
            finalAmount = finalAmount - g1CashUsed;
            tv_deducted_g1_cash.setText(getString(R.string.indian_rupee_symbol) + " " + g1CashUsed);
            tv_net_payable.setText(getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(finalAmount, 2));
            // Theme-aware getColor exists from API 23 (M); older devices use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                custom_switch.setColorOn(getResources().getColor(R.color.connect_green, getTheme()));
                custom_switch.setColorBorder(getResources().getColor(R.color.connect_green, getTheme()));
                custom_switch.setColorOff(getResources().getColor(R.color.white, getTheme()));
            } else {
                custom_switch.setColorOn(getResources().getColor(R.color.connect_green));
                custom_switch.setColorBorder(getResources().getColor(R.color.connect_green));
                custom_switch.setColorOff(getResources().getColor(R.color.white));
            }
        } else {
            finalAmount += g1CashUsed;
            g1CashUsed = 0;
            tv_deducted_g1_cash.setText(getString(R.string.indian_rupee_symbol) + " " + g1CashUsed);
            tv_net_payable.setText(getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(finalAmount, 2));
            custom_switch.setOn(false);
            custom_switch.setLabelOff("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                custom_switch.setColorOff(getResources().getColor(R.color.grayColor, getTheme()));
                custom_switch.setColorBorder(getResources().getColor(R.color.grayColor, getTheme()));
                custom_switch.setColorOn(getResources().getColor(R.color.white, getTheme()));
            } else {
                custom_switch.setColorOff(getResources().getColor(R.color.grayColor));
                custom_switch.setColorBorder(getResources().getColor(R.color.grayColor));
                custom_switch.setColorOn(getResources().getColor(R.color.white));
            }
        }
    }
}
