/*
 * Sells one device package through the Razorpay checkout, with an optional promo code and an
 * optional cash deduction taken off the price. onCreate asks RazorPayPayment for the package, and
 * getPackageResponse stores it in preReceiptModel; both buttons refuse to act until then. A
 * verified coupon sets discount_amount and discount_price and opens a summary sheet, where
 * setStateChange adjusts discount_price before payment starts. The Razorpay callbacks report the
 * outcome back, and a successful order leads to the success popup, then the address picker, then
 * AddAddressToOrder. The last step opens the insured-details screen. The price fields are shared
 * mutable state, so which dialogs have run decides the amount that gets charged.
 */
package com.bosch.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.CouponCode;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.activity.MyAddressMapActivity;
import com.torbedex.activity.R;
import com.torbedex.insurance.AddInsuredDetailsActivity;
import com.torbedex.interfaces.PaymentListener;
import com.torbedex.razorpay.RazorPayPayment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.zenrazo.vo.PreReceiptModel;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to RazorPayPayment as both the PaymentListener and the Razorpay result listener,
 * so package data, order details, payment results and saved-record responses all come back to this
 * one activity.
 */
public class BoschDeviceBuyActivity extends AppCompatActivity implements PaymentListener, PaymentResultWithDataListener {

    private String TAG = BoschDeviceBuyActivity.class.getSimpleName();
    private TextView tv_read_more;
    private RequestQueue mRequestQueue;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * Read once in onCreate and again when the success popup's proceed button is pressed, so a
     * patient change in between is picked up before the address screen opens.
     */
    long patientId = 0;
    private String youTubeLink = "";
    EditText et_promocode;
    TextView promoSucessMsg;
    TextView bt_apply_promocode;
    TextView btn_buy_now;
    /**
     * Request code shared by startActivityForResult in the success popup and the check in
     * onActivityResult; both must use the same value.
     */
    private int ADDRESS_RESULT = 1001;
    /**
     * Stays -1 until SaveUserResponse gets code 0, and AddAddressToOrder builds its URL from it,
     * so the address step only makes sense after a recorded order.
     */
    private long orderId = -1;
    /**
     * Null until getPackageResponse parses the package; the apply and buy handlers test for null,
     * but bottomSheetDialog and setStateChange assume it is set.
     */
    private PreReceiptModel preReceiptModel;
    /**
     * Set by a successful promo verification and cleared when the coupon is removed; its presence
     * picks the discounted payment path in the buy and proceed handlers.
     */
    CouponCode couponCode;
    private int discountAmount;
    private RazorPayPayment razorPayPayment;
    /**
     * Starts true, so the first setStateChange call in bottomSheetDialog applies the cash
     * deduction before the user touches the switch.
     */
    boolean isOn = true;
    /**
     * Running payable amount in whole rupees: consumer price minus coupon discount, minus any cash
     * deduction. The verify handler, the sheet, setStateChange and the coupon reset all rewrite
     * it, and it is sent as TXNAMOUNT in both payment callbacks.
     */
    private int discount_price = 0;
    /**
     * Coupon discount in whole rupees, truncated by the int cast; setStateChange's off branch uses
     * it to rebuild discount_price.
     */
    int discount_amount= 0;
    int cashBackAMount=0;
    /**
     * Wires up the toolbar, views and click handlers, and starts the package fetch; the buttons
     * work only after that fetch answers through getPackageResponse.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bosch_buynow);
        BaseLogAnalyticsEvents.createPageEvent(BoschDeviceBuyActivity.this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.text_bosch_buy));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(view -> finish());
        }
        tv_read_more = findViewById(R.id.tv_read_more);
        // Uses the app-wide Volley queue, so both requests built in this class share it with the
        // rest of the app.
        mRequestQueue = AppVolley.getRequestQueue();
        et_promocode = findViewById(R.id.et_promocode);
        promoSucessMsg = findViewById(R.id.promoSucessMsg);
        bt_apply_promocode = findViewById(R.id.bt_apply_promocode);
        btn_buy_now = findViewById(R.id.btn_buy_now);
        // May be null if the caller passes no videoLink extra; the read-more handler checks with
        // TextUtils.isEmpty, which handles both null and empty.
        youTubeLink = getIntent().getStringExtra("videoLink");
        patientId = AppUtil.getCurrentSelectedPatientId(this);


        razorPayPayment = new RazorPayPayment(this, this);
        // Fetches the package asynchronously; the result lands in getPackageResponse, which fills
        // preReceiptModel.
        razorPayPayment.getPackageApi(1, "IOT_DEVICE", "IOT_BOSCH_INSURANCE");

        // Tries the link only when it is non-empty and the device is online; otherwise it shows
        // one of two toasts. ActivityNotFoundException is caught so a missing viewer cannot crash
        // the screen.
        tv_read_more.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(youTubeLink)) {
                if (AppUtil.isOnline(BoschDeviceBuyActivity.this)) {
                    try {
                        BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "BOSCH_READ_MORE_CLICKED");
                        openFollowLink(youTubeLink);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else
                    AppUtil.showToast(BoschDeviceBuyActivity.this, getString(R.string.network_error));
            } else
                AppUtil.showToast(getApplicationContext(), getString(R.string.toast_app_found_open_url));
        });

        bt_apply_promocode.setOnClickListener(view -> {
            // Once a coupon is applied, the field is disabled and shows a total instead of a code,
            // so the value read here is empty and the tap falls into the reset branch.
            String promocode = et_promocode.isEnabled() ? et_promocode.getText().toString() : "";
            if (!TextUtils.isEmpty(promocode)) {
                // The coupon maths needs the consumer price, so verification is refused until the
                // package has loaded.
                if (preReceiptModel == null) {
                    AppUtil.showToast(BoschDeviceBuyActivity.this, getString(R.string.text_something_went_wrong));
                } else if (AppUtil.isOnline(BoschDeviceBuyActivity.this)) {
                    ShowProgress(getString(R.string.verifying_promo_code));
                    BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "BOSCH_PROMO_CODE_APPLIED");
                    mRequestQueue.add(verifyPromoCode(et_promocode, bt_apply_promocode, promoSucessMsg));
                } else {
                    AppUtil.showToast(BoschDeviceBuyActivity.this, getString(R.string.network_error));
                }
            } else {
                // With an empty field, or on Edit after a coupon was applied, the coupon is
                // dropped, the display resets and discount_price goes back to the undiscounted
                // consumer price.
                AppUtil.showToast(BoschDeviceBuyActivity.this, getString(R.string.text_no_promocode_entered));
                promoSucessMsg.setVisibility(View.GONE);
                discountAmount = 0;
                couponCode = null;
                if (preReceiptModel != null) {
                    discount_price=(int) preReceiptModel.getConsumerPrice();
                }
                et_promocode.setTextColor(ContextCompat.getColor(BoschDeviceBuyActivity.this, R.color.outer_space));
                bt_apply_promocode.setText(getString(R.string.text_apply));
                et_promocode.getText().clear();
                et_promocode.setEnabled(true);
                et_promocode.setClickable(true);
            }

        });

        // Starts payment directly from the main screen, with or without a coupon, without going
        // through the summary sheet.
        btn_buy_now.setOnClickListener(view -> {
            if (preReceiptModel == null) {
                AppUtil.showToast(getApplicationContext(), getString(R.string.text_something_went_wrong));
                return;
            }
            if (AppUtil.isOnline(getApplicationContext())) {
                    // With a coupon, the amount charged is whatever discount_price holds now,
                    // including any cash deduction setStateChange already applied in the sheet.
                    if (couponCode !=null){
                        preReceiptModel.setCouponCode(couponCode.getCouponCode());
                        preReceiptModel.setDiscount(couponCode.getDiscount());
                        preReceiptModel.setDiscountType(couponCode.getDiscountType());
                        preReceiptModel.setCouponPrice(discount_amount);
                        // The cashback figure is computed from the discounted price and the coupon
                        // by AppUtil and stored on the model for the server.
                        cashBackAMount =(int) AppUtil.getCashbackUsed(discount_price,couponCode);
                        Log.e("vvvv",""+cashBackAMount);
                        preReceiptModel.setG1CashBack(cashBackAMount);

                        razorPayPayment.startPayment(preReceiptModel, patientId,String.valueOf(discount_price));
                    }else{
                        // Without a coupon, the total is reset to the full consumer price and no
                        // cash deduction is applied on this path.
                        preReceiptModel.setTotalPrice(preReceiptModel.getConsumerPrice());
                        razorPayPayment.startPayment(preReceiptModel, patientId,String.valueOf(preReceiptModel.getConsumerPrice()));
                    }

            } else {
                AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
            }
        });

    }

    /**
     * Opens the URI with ACTION_VIEW only when AppUtil reports an app that can handle it, and
     * otherwise shows a toast instead of letting startActivity throw.
     */
    private void openFollowLink(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        if (AppUtil.isAvailable(getApplicationContext(), intent)) {
            startActivity(intent);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.toast_app_found_open_url));
        }
    }

    /**
     * Builds, without queueing, a POST that carries the entered code as the last URL segment. The
     * caller adds it to the queue after showing the progress dialog.
     */
    private StringRequest verifyPromoCode(EditText etPromoCode, TextView bt_apply_promocode, TextView promoSucessMsg) {
        String URL = "https://www.service-host.example/" + WebServiceUrls.verifyPromoCode + etPromoCode.getText().toString();
        Log.d(TAG, "verifyPromoCode URL \n" + URL);
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(final String response) {
                dismissProgressDialog();
                Log.d("verifyPromoCode", response);
                if (!TextUtils.isEmpty(response)) {
                    if (response != null && response.length() != 0) {
                        Type type = new TypeToken<CouponCode>() {
                        }.getType();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A JSON body with a status key is taken as a rejection: its text is
                            // shown as a toast and no coupon is stored. A body that is not JSON
                            // shows the invalid-code toast.
                            if (jsonObject.has("status")) {
                                String message = jsonObject.getString("status");
                                AppUtil.showToast(BoschDeviceBuyActivity.this, message);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtil.showToast(BoschDeviceBuyActivity.this, getString(R.string.text_invalid_promocode));
                            return;
                        }
                        // Gson maps the whole body onto CouponCode. A body without a couponCode
                        // value leaves the screen unchanged, but couponCode stays set to that
                        // object.
                        couponCode = new Gson().fromJson(response, type);
                        if (couponCode.getCouponCode() != null) {
                            Log.e("couponCode - ", "" + couponCode.getCouponCode());
                            // Example: a consumer price of 2000 and a discount of 200 gives
                            // discount_amount 200 and discount_price 1800. A fractional price such
                            // as 1999.5 becomes 1799 after the int cast.
                            discount_amount = (int) AppUtil.getDiscountAmount(preReceiptModel.getConsumerPrice(), couponCode);
                            Log.d(TAG, "discount_amount=" + discount_amount);
                            discount_price = (int) (preReceiptModel.getConsumerPrice() - discount_amount);
                            Log.d(TAG, "discount_price=" + discount_price);
                            etPromoCode.setTextColor(ContextCompat.getColor(BoschDeviceBuyActivity.this, R.color.colorPrimary));
                            bt_apply_promocode.setText(getString(R.string.edit));
                            String promoCodeMsg = etPromoCode.getText().toString() + " " + getString(R.string.text_promocode_applied_successfully) + getString(R.string.indian_rupee_symbol) + " " + discount_amount;
                            promoSucessMsg.setText(promoCodeMsg);
                            // From here the field holds the total, not the code; the Apply
                            // handler ignores it while the field is disabled.
                            etPromoCode.setText(getString(R.string.text_total_rs) + discount_price);
                            etPromoCode.setEnabled(false);
                            etPromoCode.setClickable(false);
                            promoSucessMsg.setVisibility(View.VISIBLE);
                            AppUtil.showToast(BoschDeviceBuyActivity.this, getString(R.string.text_promocode_applied));
                            // Opens the payment summary sheet right away; it recomputes the same
                            // two values and then applies the cash switch state.
                            bottomSheetDialog();

                        }
                    } else {
                        AppUtil.showToast(getApplicationContext(), "Invalid Promocode");
                    }
                } else {
                    // An empty body is read as a code that was already used, and any earlier
                    // success message is hidden.
                    promoSucessMsg.setVisibility(View.GONE);
                    AppUtil.showToast(BoschDeviceBuyActivity.this, getString(R.string.text_promocode_had_entered));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                // Only a 503 gets a message; other HTTP error codes just close the progress
                // dialog. A missing network response, as on a timeout or with no connection, shows
                // the generic server error.
                NetworkResponse errResponse = error.networkResponse;
                if (errResponse != null) {
                    int response = errResponse.statusCode;
                    if (response == 503) {
                        AppUtil.showToast(BoschDeviceBuyActivity.this, getString(R.string.msg_it_seems_our_server));
                    }

                } else {
                    AppUtil.showToast(BoschDeviceBuyActivity.this, getString(R.string.server_error));

                }
            }
        }) {
            // Sends no form fields, because the code travels in the URL.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                return params;
            }

            // Starts from Volley's default headers and lets AppUtil add the app's own headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(BoschDeviceBuyActivity.this, headers);
            }
        };

        // Waits 15 seconds per attempt before a retry, with Volley's default retry count and
        // backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                15 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return postRequest;
    }



    /**
     * Creates the dialog on first use, with the given message. Later calls re-show the same dialog
     * and do not pass the new message.
     */
    private void ShowProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(BoschDeviceBuyActivity.this, msg);
        } else {
            progressDialog.show();
        }
    }

    /**
     * Safe to call when no dialog exists or it is already hidden; both request listeners call it
     * first thing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shown after the address is saved. Proceed reads paymentRefId from the save-address response
     * and hands the order over to the insured-details screen.
     */
    private void ShowDeliveryMsgGotoClaim(JSONObject jsonObject, long orderId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delivery_message);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tv_proceed_ok = (TextView) dialog.findViewById(R.id.proceedBt);
        tv_proceed_ok.setOnClickListener(v -> {
            try {

                // If the response lacks paymentRefId, the JSONException is caught and printed,
                // nothing launches, and the dialog stays open.
                String paymentRefId = jsonObject.getString("paymentRefId");
                Intent intent = new Intent(this, AddInsuredDetailsActivity.class);
                intent.putExtra("serviceType", "IOT_DEVICE");
                intent.putExtra("serviceOrderId", orderId);
                intent.putExtra("patientId", patientId);
                intent.putExtra("paytm_ref_id", paymentRefId);
                // Passes the amount as an int zero.
                intent.putExtra("totalAmount", 0);
                if (couponCode !=null){
                    intent.putExtra("couponCode", couponCode.getCouponCode());
                }
                startActivity(intent);
                // Closes this activity, so Back from the insured-details screen does not return to
                // the purchase screen.
                finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        dialog.show();

    }


    /**
     * Shows the receipt from the bundle's ORDERID, TXNID, TXNAMOUNT, RESPMSG and TXNDATE entries,
     * then sends the user to pick a shipping address.
     */
    private void ShowPaymentSuccessPopUp(Bundle bundle, JSONObject object) {
        Dialog dialog_success = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        // Not cancelable, so the only way on is the proceed button, which starts the address flow.
        dialog_success.setCancelable(false);
        dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_success.setContentView(R.layout.sucess_payment_dialog);
        dialog_success.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;


        TextView tv_close = (TextView) dialog_success.findViewById(R.id.close_dailog);

        TextView tv_order_id = (TextView) dialog_success.findViewById(R.id.tv_orderid);
        TextView tv_trans_id = (TextView) dialog_success.findViewById(R.id.tv_transid);
        TextView tv_trans_amount = (TextView) dialog_success.findViewById(R.id.tv_trans_amount);
        TextView tv_trans_date = (TextView) dialog_success.findViewById(R.id.tv_trans_date);
        TextView tv_trans_status = (TextView) dialog_success.findViewById(R.id.tv_trans_status);
        TextView informationTv = (TextView) dialog_success.findViewById(R.id.informationTv);
        informationTv.setText(getString(R.string.success_shipping_address_msg));
        Button proceedButton = (Button) dialog_success.findViewById(R.id.bt_ok);
        proceedButton.setText(getString(R.string.text_add_shipping_address));
        tv_order_id.setText("" + bundle.getString("ORDERID"));
        tv_trans_id.setText("" + bundle.getString("TXNID"));
        tv_trans_amount.setText("" + bundle.getString("TXNAMOUNT"));
        try {
            // getDouble gives 0.0 when TXNAMOUNT is missing or stored as a string, as the payment
            // callbacks here store it. In that case the amount shown comes from
            // orderVO.order.txnAmount in the server response.
            if (bundle.getDouble("TXNAMOUNT") == 0.0) {
                JSONObject order = object.getJSONObject("orderVO").getJSONObject("order");
                tv_trans_amount.setText("" + AppUtil.getJsonDouble(order, "txnAmount"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tv_trans_status.setText("" + bundle.getString("RESPMSG"));
        // TXNDATE must match this pattern; if parsing fails, the ParseException is caught and the
        // date view stays unset.
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        Date newDate = null;
        try {
            newDate = spf.parse(bundle.getString("TXNDATE"));
            spf = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.ENGLISH);
            String date = spf.format(newDate);
            Log.e("date---->", date);
            tv_trans_date.setText(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        proceedButton.setOnClickListener(v -> {
            // Re-reads the selected patient so the address screen gets the current one.
            patientId = AppUtil.getCurrentSelectedPatientId(BoschDeviceBuyActivity.this);
            Intent intent = new Intent(this, MyAddressMapActivity.class);
            intent.putExtra("edit", true);
            intent.putExtra("patient_id", patientId);
            // The chosen address returns through onActivityResult under ADDRESS_RESULT, which then
            // saves it against orderId.
            startActivityForResult(intent, ADDRESS_RESULT);
            dialog_success.dismiss();
        });
        dialog_success.show();
    }

    /**
     * Handles the server's reply to a saved payment record. Code 0 stores orderId and branches on
     * paymentStatus; any other code goes to AppUtil's server error handler.
     */
    @Override
    public void SaveUserResponse(String response, Bundle bundle) {
        String logReceiptResponse = "my getAppointmentsList response : " + response;
        if (response != null) {
            try {
                JSONObject object = new JSONObject(response);
                int code = AppUtil.getJsonInt(object, "code");
                if (code == 0) {
                    orderId = AppUtil.getJsonLong(object, "orderId");
                    int paymentStatus = AppUtil.getJsonInt(object, "paymentStatus");
                    // Status 1 is success and opens the receipt popup, 2 is failure and 3 is
                    // cancellation, matching the values onPaymentError passes to SaveUserRecord.
                    // Other values only record orderId.
                    switch (paymentStatus) {
                        case 1:
                            BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "BOSCH_PAYMENT_SUCCESSFULL");
                            AppUtil.showToast(this, getString(R.string.text_order_placed_success));
                            ShowPaymentSuccessPopUp(bundle, object);
                            break;
                        case 2:
                            BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "BOSCH_PAYMENT_FAILED");
                            AppUtil.showToast(this, getString(R.string.text_your_transaction_failed));
                            break;
                        case 3:
                            BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "BOSCH_PAYMENT_CANCELLED");
                            AppUtil.showToast(this, getString(R.string.text_your_transaction_cancelled));
                            break;
                    }
                } else {
                    int responseCode = AppUtil.getJsonInt(object, "code");
                    AppUtil.RetrofitServerErrorHandler(responseCode, this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            android.util.Log.e(TAG, response);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    /**
     * Fills preReceiptModel, which both buttons wait for. A null response shows a network toast
     * and leaves the model null.
     */
    @Override
    public void getPackageResponse(String response) {
        if (response != null) {
            Log.e("response---->", response);
            try {
                 // Only NullPointerException is caught around the Gson parse.
                 preReceiptModel = new Gson().fromJson(response,PreReceiptModel.class);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    /**
     * Acts only on ADDRESS_RESULT with RESULT_OK and a returned addressId other than -1, and then
     * saves that address to the current order.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ADDRESS_RESULT) {
                if (data == null)
                    return;

                long addressId = data.getLongExtra("addressId", -1);
                if (addressId == -1) {
                    AppUtil.showToast(BoschDeviceBuyActivity.this, "Some thing wrong,Please select address one more time");
                    return;
                }
                if (AppUtil.isOnline(getApplicationContext())) {
                    Log.d(TAG, "ONCREATE IS CALLED");

                    Log.d(TAG, "progress:::VISIBLE");
                    mRequestQueue.add(AddAddressToOrder(addressId));
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }

            }
        }
    }

    /**
     * Shows the progress dialog when the request is built, and it is dismissed by either listener.
     * The order id in the URL comes from the orderId field.
     */
    private StringRequest AddAddressToOrder(long shipAddressId) {
        ShowProgress("Loading...");
        String URL = "https://www.service-host.example/" + WebServiceUrls.saveAddress(orderId);
        Log.d(TAG, "URL \n" + URL);
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                dismissProgressDialog();
                Log.d(TAG, "RESPONSE \n" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Code 0 opens the delivery dialog; any other code shows the resposeMessage
                    // text from the body. Parse errors are caught and printed, with the progress
                    // dialog already closed.
                    int resposeCode = object.getInt("code");
                    if (resposeCode == 0) {
                        ShowDeliveryMsgGotoClaim(object, orderId);
                    } else {
                        AppUtil.showToast(BoschDeviceBuyActivity.this, object.getString("resposeMessage"));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                NetworkResponse errResponse = error.networkResponse;
                // A 503 shows AppUtil's error code dialog and a missing network response shows its
                // general error dialog; other HTTP statuses show nothing.
                if (errResponse != null) {
                    int response = errResponse.statusCode;
                    if (response == 503) {
                        AppUtil.showErrorCodeDialog(BoschDeviceBuyActivity.this);
                    }
                } else {
                    AppUtil.showErrorDialog(BoschDeviceBuyActivity.this, error);
                }
            }
        }) {
            // Sends the chosen address id as a form field.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("shipAddressId", String.valueOf(shipAddressId));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(BoschDeviceBuyActivity.this, headers);
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                15 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return postRequest;
    }

    /**
     * Razorpay reports a completed payment. The ids and signature are forwarded to the server for
     * a status check, and the bundle built here feeds the receipt later.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        HashMap<String, String> paymentDetails = new HashMap<>();
        // TextUtils.isEmpty is true for null, so missing ids are sent as empty strings rather than
        // null.
        paymentDetails.put("razorpay_order_id", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        paymentDetails.put("razorpay_payment_id", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        paymentDetails.put("razorpay_signature", TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());

        Bundle bundle = new Bundle();
        bundle.putString("ORDERID",  TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        bundle.putString("TXNID", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        // TXNAMOUNT is discount_price as it stands now, stored as a string.
        bundle.putString("TXNAMOUNT", String.valueOf(discount_price));
        bundle.putString("RESPMSG", "SUCCESS");
        bundle.putString("PATIENTID", String.valueOf(patientId));
        AppVolley.getRequestQueue().add(razorPayPayment.razorPayPaymentStatus(paymentDetails, preReceiptModel,bundle));

    }

    /**
     * Builds the same details as onPaymentSuccess and records the outcome as status 3 when the
     * message contains Cancelled, or status 2 when it contains Failed. Any other message records
     * nothing.
     */
    @Override
    public void onPaymentError(int responseCode, String s1, PaymentData paymentData) {
        HashMap<String, String> paymentDetails = new HashMap<>();
        paymentDetails.put("razorpay_order_id", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        paymentDetails.put("razorpay_payment_id", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        paymentDetails.put("razorpay_signature", TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());

        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        bundle.putString("TXNID", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        bundle.putString("TXNAMOUNT", String.valueOf(discount_price));
        bundle.putString("RESPMSG", "CANCELLED");
        bundle.putString("PATIENTID", String.valueOf(patientId));
        if (s1.contains("Cancelled"))
            razorPayPayment.SaveUserRecord(3, preReceiptModel,bundle);
        else if (s1.contains("Failed"))
            razorPayPayment.SaveUserRecord(2, preReceiptModel,bundle);
    }

    /**
     * Receives the created order from RazorPayPayment. It stores the service and Razorpay order
     * ids on the model before opening checkout with the options object.
     */
    @Override
    public void getOrderDetails(String result, JSONObject object) {

        try {
            // Needs a non-empty result and a non-empty order_id in the options; otherwise an error
            // dialog shows. Any exception, including a null result, is caught and printed, and
            // checkout does not open.
            if (!result.isEmpty() && !AppUtil.getJsonString(object, "order_id").isEmpty()) {
                JSONObject jsonObject = new JSONObject(result);
                preReceiptModel.setServiceOrderId(AppUtil.getJsonString(jsonObject, "serviceOrderId"));
                preReceiptModel.setRazorPayOrderId(AppUtil.getJsonString(jsonObject, "orderId"));
                // Clears data Razorpay cached from an earlier session before opening a new
                // Checkout.
                Checkout.clearUserData(this);
                Checkout checkout = new Checkout();
                checkout.open(this, object);


            } else {
                CommonUtils.showErrorDialog(this, getResources().getString(R.string.text_something_went_wrong));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the payment summary sheet that shows the coupon discount, an optional cash deduction
     * switch and the net payable amount. Its proceed button starts payment.
     */
    private void bottomSheetDialog() {
        View view = getLayoutInflater().inflate(R.layout.payment_details_view, null);
        LabeledSwitch custom_switch = view.findViewById(R.id.custom_switch);
        TextView g1_cash_per = view.findViewById(R.id.g1_cash_per);
        // A fresh CallAmbulance instance is used only to read the cash percentage and cash balance
        // shown here.
        CallAmbulance callAmbulance = new CallAmbulance();
        g1_cash_per.setText("(Maximum Applied is " + callAmbulance.getG1CashPer() + "%)");
        View row_g1_cash = view.findViewById(R.id.row_g1_cash);
        TableRow wallet_toggle_layout = (TableRow) view.findViewById(R.id.wallet_toggle_layout);
        // With a zero balance, the switch row and cash row are hidden, but the isOn field keeps
        // its value.
        if (callAmbulance.getG1Cash() == 0) {

            wallet_toggle_layout.setVisibility(View.GONE);
            row_g1_cash.setVisibility(View.GONE);
        }
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnProcceed = (Button) view.findViewById(R.id.btnProcced);
        TextView tv_total_mrp_price = view.findViewById(R.id.tv_total_mrp_price);
        TextView tv_deducted_g1_cash = view.findViewById(R.id.tv_deducted_g1_cash);
        TextView tv_coupon_amount = view.findViewById(R.id.tv_coupon_amount);
        TextView tv_net_payable = view.findViewById(R.id.tv_net_payable);

        final BottomSheetDialog dialog1 = new BottomSheetDialog(this);
        dialog1.setContentView(view);
        // Neither Back nor a touch outside closes the sheet; only Cancel or Proceed do.
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);
        // Recomputes the coupon values from the consumer price so that setStateChange starts from
        // the coupon-only amount, 1800 in the 2000-minus-200 example.
        if (couponCode != null) {

            discount_amount =(int) AppUtil.getDiscountAmount(preReceiptModel.getConsumerPrice(), couponCode);
            discount_price =(int)  (preReceiptModel.getConsumerPrice() - discount_amount);
            tv_total_mrp_price.setText(getString(R.string.indian_rupee_symbol) + " " + preReceiptModel.getConsumerPrice());
            tv_coupon_amount.setText(getString(R.string.indian_rupee_symbol) + " " + discount_amount);
        }

        // Applies the current switch state once, so the net payable amount is correct before any
        // toggle.
        setStateChange(custom_switch, tv_deducted_g1_cash, tv_net_payable);

        // Copies the new state into the isOn field (the lambda parameter shadows it) and
        // recomputes the amounts.
        custom_switch.setOnToggledListener((toggleableView, isOn) -> {
            BoschDeviceBuyActivity.this.isOn = isOn;

            setStateChange(custom_switch, tv_deducted_g1_cash, tv_net_payable);


        });
        // Proceed starts payment only when a coupon is set; without one, the sheet closes and
        // nothing else happens.
        btnProcceed.setOnClickListener(v -> {
            dialog1.dismiss();

            if (AppUtil.isOnline(BoschDeviceBuyActivity.this)) {
                if (couponCode != null) {
                    preReceiptModel.setCouponCode(couponCode.getCouponCode());
                    preReceiptModel.setDiscount(couponCode.getDiscount());
                    preReceiptModel.setDiscountType(couponCode.getDiscountType());
                    preReceiptModel.setCouponPrice(discount_amount);
                    cashBackAMount =(int)AppUtil.getCashbackUsed(discount_price, couponCode);
                    Log.e("vvvv",""+cashBackAMount);
                    preReceiptModel.setG1CashBack(cashBackAMount);
                    Log.e("preReceiptModel!!!", String.valueOf(preReceiptModel));
                    razorPayPayment.startPayment(preReceiptModel, patientId,String.valueOf(discount_price));
                }
            } else {
                AppUtil.showToast(BoschDeviceBuyActivity.this, getString(R.string.network_error));
            }
        });


        btnCancel.setOnClickListener(v -> dialog1.dismiss());

        dialog1.show();
    }

    // Applies or removes the G1 cash deduction and updates the payable amount and switch colors
    private void setStateChange(LabeledSwitch custom_switch, TextView tv_deducted_g1_cash, TextView tv_net_payable) {
        // Subtracts the deduction from discount_price in place. Example: from 1800, if
        // getG1CashUsed returns 90, discount_price becomes 1710, and both the model's cash used
        // and total price are set to match.
        if (isOn) {

            int g1cash = (int)AppUtil.getG1CashUsed(discount_price);
            discount_price = discount_price - g1cash;
            tv_deducted_g1_cash.setText(getString(R.string.indian_rupee_symbol) + " " + g1cash);
            tv_net_payable.setText(getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(discount_price, 2));
            Log.e("vvvvvvvvvvv",""+g1cash);
            preReceiptModel.setG1CashUsed(g1cash);
            preReceiptModel.setTotalPrice(discount_price);
            custom_switch.setOn(true);
            custom_switch.setLabelOn("");

            // Resources.getColor with a Theme exists from API 23, so older devices use the
            // one-argument form.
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
            // Turning the switch off rebuilds the amount from consumer price minus
            // discount_amount, which removes any earlier deduction, for example back to 1800.
            discount_price = (int) (preReceiptModel.getConsumerPrice() - discount_amount);
            tv_deducted_g1_cash.setText(getString(R.string.indian_rupee_symbol) + " 0");
            tv_net_payable.setText(getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(discount_price, 2));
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

            // Clears the model's cash deduction and sets the total to the restored amount, so a
            // later payment charges without the deduction.
            preReceiptModel.setG1CashUsed(0);
            preReceiptModel.setTotalPrice(discount_price);

        }
    }
}
