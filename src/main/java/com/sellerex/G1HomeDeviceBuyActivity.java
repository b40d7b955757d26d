/*
 * Sells one of four packages, chosen by the "type" intent extra. onCreate shows the matching
 * layout and asks RazorPayPayment for that package's price, which getPackageResponse stores in
 * preReceiptModel. An optional promo code is checked over Volley; a bottom sheet then applies the
 * coupon discount and an optional wallet deduction to the shared discount_price field. Payment
 * starts through razorPayPayment.startPayment, getOrderDetails opens Razorpay Checkout, and its
 * success and error callbacks pass the outcome back through razorPayPayment, while
 * SaveUserResponse reads the saved order's code and paymentStatus to show the result. For every
 * package except the prepaid ambulance trip, a shipping address picked in MyAddressMapActivity is
 * then attached to the saved orderId.
 */
package com.sellerex;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.CouponCode;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.activity.MyAddressMapActivity;
import com.torbedex.activity.MyTransactionsActivity;
import com.torbedex.activity.R;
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
 * RazorPayPayment is built in onCreate with this activity passed for both arguments, so its
 * replies can reach the PaymentListener overrides below. PaymentResultWithDataListener is how
 * Razorpay Checkout, opened with this activity in getOrderDetails, delivers onPaymentSuccess and
 * onPaymentError here.
 */
public class G1HomeDeviceBuyActivity extends AppCompatActivity implements PaymentListener, PaymentResultWithDataListener {

    private String TAG = G1HomeDeviceBuyActivity.class.getSimpleName();
    private LinearLayout mainLay;
    TextView bt_apply_promocode;
    private RequestQueue mRequestQueue;
    /**
     * Code of the applied coupon. Empty means no coupon is applied, and the promo button uses this
     * to choose between verifying the typed code and clearing the current one.
     */
    private String couponCodeIs = "";
    /**
     * Coupon parsed from the verify reply, or null when none is applied. Null makes Buy Now charge
     * the full consumer price, and makes the sheet's Proceed button do nothing beyond closing.
     */
    CouponCode couponCode;
    TextView btn_buy_now, promoSucessMsg;
    EditText et_promocode;
    private Toolbar toolbar;
    /**
     * Patient the purchase is made for, read from AppUtil in onCreate and read again before
     * opening the address screen.
     */
    long patientId = 0;
    private RazorPayPayment razorPayPayment;
    /**
     * Package price and order data filled by getPackageResponse. It stays null until that reply
     * arrives, so Buy Now ignores taps until then. The same object is handed to startPayment with
     * its coupon, wallet and total fields filled in.
     */
    private PreReceiptModel preReceiptModel;
    private String youTubeLink = "";
    private TextView tv_read_more;
    private LinearLayout prepaid_cover_layout,elderly_care_layout;
    private TextView title, elderNoOfCoverTv,elderNoOfCoverDes, deviceOfferPriceTv,detailsLabel,homeDevicePrice;
    /**
     * Request code passed to MyAddressMapActivity and matched in onActivityResult.
     */
    private int ADDRESS_RESULT = 1001;
    private ProgressDialog progressDialog;
    /**
     * Stays -1 until SaveUserResponse stores the server's orderId; AddAddressToOrder builds its
     * save-address URL from it.
     */
    private long orderId = -1;
    /**
     * Title from the "type" extra, compared with four string resources to pick the package. When
     * the extra is absent it stays empty, so both buy paths stop with a toast.
     */
    private String buyType = "";
    private LinearLayout home_rakshak_content_layout;
    private ImageView iv_ins_provider_logo;
    private View view1;
    /**
     * Analytics event names set per package in onCreate and sent from SaveUserResponse once the
     * payment status is known.
     */
    private String paymentEventSuccess = "";
    private String paymentEventFailed = "";
    /**
     * Wallet toggle state. It starts on and keeps its value between openings of the bottom sheet,
     * so the first sheet deducts wallet cash and later ones reuse the last choice.
     */
    boolean isOn = true;
    /**
     * Amount to pay: the consumer price minus the coupon discount, minus wallet cash while isOn
     * holds. verifyPromoCode, bottomSheetDialog, setStateChange and the promo clear branch all
     * rewrite it, and it stays 0 until a coupon is applied or cleared.
     */
    private int discount_price = 0;
    /**
     * Coupon discount in whole units, as returned by AppUtil.getDiscountAmount and truncated to
     * int; reset to 0 when the coupon is cleared.
     */
    int discount_amount = 0;
    /**
     * Cashback figure from AppUtil.getCashbackUsed, copied into preReceiptModel just before a
     * coupon payment starts.
     */
    int cashBackAMount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_home_rakshak);
        BaseLogAnalyticsEvents.createPageEvent(this);
        AppUtil.setFromFCMValue(getApplicationContext(),false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        tv_read_more = findViewById(R.id.tv_read_more);
        mainLay = (LinearLayout) findViewById(R.id.mainLay);
        title = (TextView) findViewById(R.id.title);
        iv_ins_provider_logo = (ImageView) findViewById(R.id.iv_ins_provider_logo);
        view1 = findViewById(R.id.view1);
        elderly_care_layout = (LinearLayout) findViewById(R.id.elderly_care_layout);
        elderNoOfCoverTv = (TextView) findViewById(R.id.elderNoOfCoverTv);
        elderNoOfCoverDes = (TextView) findViewById(R.id.elderNoOfCoverDes);
        deviceOfferPriceTv = (TextView) findViewById(R.id.deviceOfferPriceTv);
        detailsLabel = (TextView) findViewById(R.id.detailsLabel);
        homeDevicePrice = (TextView) findViewById(R.id.homeDevicePrice);
        // Shared Volley queue; both the promo check and the address save are enqueued here.
        mRequestQueue = AppVolley.getRequestQueue();
        et_promocode = findViewById(R.id.et_promocode);
        promoSucessMsg = findViewById(R.id.promoSucessMsg);
        bt_apply_promocode = findViewById(R.id.bt_apply_promocode);
        btn_buy_now = findViewById(R.id.btn_buy_now);
        home_rakshak_content_layout = (LinearLayout) findViewById(R.id.home_rakshak_content_layout);
        prepaid_cover_layout = (LinearLayout) findViewById(R.id.prepaid_cover_layout);
        // May be null when the extra is missing; the read-more handler treats null like an empty
        // link.
        youTubeLink = getIntent().getStringExtra("videoLink");
        patientId = AppUtil.getCurrentSelectedPatientId(this);
        // Created before the package branches below, because each branch calls getPackageApi on
        // it.
        razorPayPayment = new RazorPayPayment(G1HomeDeviceBuyActivity.this, this);
        // All three content layouts start hidden; only the branch for the chosen package shows its
        // own.
        home_rakshak_content_layout.setVisibility(View.GONE);
        elderly_care_layout.setVisibility(View.GONE);
        prepaid_cover_layout.setVisibility(View.GONE);
        // Without this extra buyType stays empty, no branch below matches, no price is requested
        // and preReceiptModel stays null.
        if (getIntent().hasExtra("type")) {
            buyType = getIntent().getStringExtra("type");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(buyType);
            }
            title.setText(buyType);
            detailsLabel.setText(buyType);
        }

        // Each branch sets the event names SaveUserResponse will log, shows its layout, and asks
        // for its package price by package code and package type. The reply is expected back
        // through getPackageResponse.
        if (buyType.equals(getString(R.string.label_home_raksha))) {
            paymentEventSuccess = "IoT_DEVICE_PAYMENT_SUCCESS";
            paymentEventFailed = "IoT_DEVICE_PAYMENT_FAILED";
            home_rakshak_content_layout.setVisibility(View.VISIBLE);
            iv_ins_provider_logo.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            iv_ins_provider_logo.setImageResource(R.drawable.g1_home_iot);
            razorPayPayment.getPackageApi(1, "G1_HOME_RAKSHAK_DEVICE", "G1_HOME_RAKSHAK");
        } else if (buyType.equals(getString(R.string.label_pre_paid_ambulance_trip))) {
            paymentEventSuccess = "AMB_PRE_BOOKING_PAYMENT_SUCCESS";
            paymentEventFailed = "AMB_PRE_BOOKING_PAYMENT_FAILED";
            prepaid_cover_layout.setVisibility(View.VISIBLE);
            iv_ins_provider_logo.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            razorPayPayment.getPackageApi(1, "G1_PREPAID_AMBULANCE_TRIP_PACKAGE", "PREPAID_AMBULANCE_TRIP");
        }else if (buyType.equals(getString(R.string.label_elderly_care_one_person))) {
            paymentEventSuccess = "IoT_ONE_PERSON_PAYMENT_SUCCESS";
            paymentEventFailed = "IoT_ONE_PERSON_PAYMENT_FAILED";
            iv_ins_provider_logo.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            elderly_care_layout.setVisibility(View.VISIBLE);
            elderNoOfCoverTv.setText(getString(R.string.covers_one_people));
            elderNoOfCoverDes.setText(getString(R.string.covers_one_people_content));
            razorPayPayment.getPackageApi(1, "G1_ELDERLYCARE_ONE_PERSON", "G1_ELDERLY_CARE_1PERSON");
        }else if (buyType.equals(getString(R.string.label_elderly_care_both_person))) {
            paymentEventSuccess = "IoT_TWO_PERSON_PAYMENT_SUCCESS";
            paymentEventFailed = "IoT_TWO_PERSON_PAYMENT_FAILED";
            iv_ins_provider_logo.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            elderly_care_layout.setVisibility(View.VISIBLE);
            elderNoOfCoverTv.setText(getString(R.string.covers_two_people));
            elderNoOfCoverDes.setText(getString(R.string.covers_two_people_content));
            razorPayPayment.getPackageApi(1, "G1_ELDERLYCARE_BOTH_PARENTS", "G1_ELDERLY_CARE_2PERSON");
        }

        // Opens the video link from the "videoLink" extra in any app that can view it. A missing
        // link and a missing viewer app both end in the same toast.
        tv_read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(youTubeLink)) {
                    if (AppUtil.isOnline(G1HomeDeviceBuyActivity.this)) {
                        try {
                            // Logging comes before opening, so a click is counted even when
                            // openFollowLink finds no app.
                            BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(),"BOSCH_READ_MORE_CLICKED");
                            openFollowLink(youTubeLink);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppUtil.showToast(G1HomeDeviceBuyActivity.this, getString(R.string.network_error));
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.toast_app_found_open_url));
                }
            }
        });


        // One button serves two roles. With no coupon applied it verifies the typed code; once a
        // coupon is applied it is labelled Edit and clears that coupon.
        bt_apply_promocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(couponCodeIs)) {
                    if (!TextUtils.isEmpty(et_promocode.getText().toString())) {
                        if (AppUtil.isOnline(G1HomeDeviceBuyActivity.this)) {
                            // The progress dialog is shown before the request is enqueued; both
                            // the success and the error listener of verifyPromoCode dismiss it.
                            ShowProgress(getString(R.string.verifying_promo_code));
                            BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(),"BOSCH_PROMO_CODE_APPLIED");
                            mRequestQueue.add(verifyPromoCode());
                        } else {
                            AppUtil.showToast(G1HomeDeviceBuyActivity.this, getString(R.string.network_error));
                        }
                    } else {
                        AppUtil.showToast(G1HomeDeviceBuyActivity.this, getString(R.string.text_no_promocode_entered));
                    }
                } else {
                    // Clear path: forget the coupon, reset discount_price to the consumer price
                    // truncated to int, and unlock the field. preReceiptModel is non-null here,
                    // because verifyPromoCode needs it before any coupon can be applied.
                    promoSucessMsg.setVisibility(View.GONE);
                    couponCodeIs = "";
                    couponCode = null;
                    discount_amount = 0;
                    discount_price = (int) preReceiptModel.getConsumerPrice();
                    et_promocode.setTextColor(ContextCompat.getColor(G1HomeDeviceBuyActivity.this, R.color.outer_space));
                    bt_apply_promocode.setText(getString(R.string.text_apply));
                    // Clears the "total" text that verifyPromoCode wrote into this field, so a new
                    // code can be typed.
                    et_promocode.getText().clear();
                    et_promocode.setEnabled(true);
                    et_promocode.setClickable(true);
                }
            }
        });

        // Starts payment directly, without the bottom sheet. With a coupon it charges
        // discount_price, which may already include a wallet deduction made by setStateChange;
        // without one it charges the full consumer price.
        btn_buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtil.isOnline(getApplicationContext())) {
                    if (TextUtils.isEmpty(buyType)) {
                        AppUtil.showToast(G1HomeDeviceBuyActivity.this, "Unable to proceed your request,Please try again");
                        return;
                    }
                    // Package price not loaded yet: the tap is ignored without any message.
                    if (preReceiptModel == null) {
                        return;
                    }
                    // Copies the coupon's code, discount and type, plus the computed coupon price,
                    // onto the model before payment, so they travel with the order.
                    if (couponCode != null) {
                        preReceiptModel.setCouponCode(couponCode.getCouponCode());
                        preReceiptModel.setDiscount(couponCode.getDiscount());
                        preReceiptModel.setDiscountType(couponCode.getDiscountType());
                        preReceiptModel.setCouponPrice(discount_amount);
                        // Cashback is worked out from the already discounted amount, not from the
                        // consumer price.
                        cashBackAMount = (int) AppUtil.getCashbackUsed(discount_price, couponCode);
                        Log.e("vvvv", "" + cashBackAMount);
                        preReceiptModel.setG1CashBack(cashBackAMount);
                        razorPayPayment.startPayment(preReceiptModel, patientId, String.valueOf(discount_price));
                    } else {
                        // No coupon: the full consumer price becomes the total, and the same value
                        // is passed as the amount to charge.
                        preReceiptModel.setTotalPrice(preReceiptModel.getConsumerPrice());
                        razorPayPayment.startPayment(preReceiptModel, patientId, String.valueOf(preReceiptModel.getConsumerPrice()));

                    }
                    Log.e("preReceiptModel@@@", preReceiptModel.toString());
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }
            }
        });

    }

    /**
     * Sends an ACTION_VIEW intent for the link, but only after AppUtil.isAvailable confirms that
     * some app can handle it.
     */
    private void openFollowLink(String youTubeLink) {
        Intent followIntent = new Intent(Intent.ACTION_VIEW);
        followIntent.setData(Uri.parse(youTubeLink));
        if (AppUtil.isAvailable(getApplicationContext(), followIntent)) {
            startActivity(followIntent);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.toast_app_found_open_url));
        }
    }

    /**
     * Builds, but does not enqueue, a POST that carries the typed code in the URL path and has an
     * empty form body. The caller shows the progress dialog and adds it to mRequestQueue.
     */
    private StringRequest verifyPromoCode() {
        String URL = "https://www.health-service.example/" + WebServiceUrls.verifyPromoCode + et_promocode.getText().toString();
        Log.d(TAG, "verifyPromoCode URL " + URL);

        StringRequest Request1 = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "verifyPromoCode response " + response);
                dismissProgressDialog();
                // An empty reply is treated as a code that was already entered; the success
                // message is hidden and a toast is shown.
                if (!TextUtils.isEmpty(response)) {
                    if (response != null && response.length() != 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<CouponCode>() {
                        }.getType();
                        try {
                            // A reply that has a "status" key is an error message; it is shown as
                            // is and the coupon is not applied. Any other body is read as a
                            // CouponCode.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("status")) {
                                String responsemsg = jsonObject.getString("status");
                                AppUtil.showToast(G1HomeDeviceBuyActivity.this, responsemsg);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtil.showToast(G1HomeDeviceBuyActivity.this, getString(R.string.text_invalid_promocode));
                        }
                        couponCode = gson.fromJson(response, type);
                        // A coupon without a code is ignored without any message, and no state
                        // changes.
                        if (couponCode.getCouponCode() != null) {
                            Log.e("couponCode - ", "" + couponCode.getCouponCode());
                            couponCodeIs = couponCode.getCouponCode();
                            // Example: a consumer price of 500 and a getDiscountAmount result of
                            // 50 give discount_amount 50 and discount_price 450. The field then
                            // shows the total text followed by 450.
                            discount_amount = (int) AppUtil.getDiscountAmount(preReceiptModel.getConsumerPrice(), couponCode);
                            Log.d(TAG, "discount_amount= " + discount_amount);
                            discount_price = (int) (preReceiptModel.getConsumerPrice() - discount_amount);
                            Log.d(TAG, "discount_price= " + discount_price);
                            et_promocode.setTextColor(ContextCompat.getColor(G1HomeDeviceBuyActivity.this, R.color.colorPrimary));
                            bt_apply_promocode.setText(getString(R.string.edit));
                            String msg = et_promocode.getText().toString() + " " + getString(R.string.text_promocode_applied_successfully) + getString(R.string.indian_rupee_symbol) + " " + discount_amount;
                            promoSucessMsg.setText(msg);
                            // The promo field is reused to show the new total and is locked; only
                            // the Edit branch of the button unlocks it again.
                            et_promocode.setText(getString(R.string.text_total_rs) + discount_price);
                            et_promocode.setEnabled(false);
                            et_promocode.setClickable(false);
                            promoSucessMsg.setVisibility(View.VISIBLE);
                            AppUtil.showToast(G1HomeDeviceBuyActivity.this, getString(R.string.text_promocode_applied));
                            // Opens the payment summary. It recomputes the discount and applies
                            // the wallet toggle before any payment starts.
                            bottomSheetDialog();
                        }
                    }
                    else {
                        AppUtil.showToast(getApplicationContext(), "Invalid Promocode");
                    }
                } else {
                    promoSucessMsg.setVisibility(View.GONE);
                    AppUtil.showToast(G1HomeDeviceBuyActivity.this, getString(R.string.text_promocode_had_entered));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* " + "\n");
                dismissProgressDialog();
                // Only a 503 status or a missing network response produces a message; any other
                // HTTP error just closes the progress dialog.
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                    AppUtil.showToast(G1HomeDeviceBuyActivity.this, getString(R.string.msg_it_seems_our_server));
                } else if (error.networkResponse == null) {
                    AppUtil.showToast(G1HomeDeviceBuyActivity.this, getString(R.string.server_error));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's own headers to Volley's defaults through
                // AppUtil.addHeadersForApp.
                return AppUtil.addHeadersForApp(G1HomeDeviceBuyActivity.this, super.getHeaders());
            }
        };
        // 15 second timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 15 seconds.
        Request1.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        return Request1;
    }

    /**
     * Creates the dialog on the first call only; later calls re-show that same dialog. The message
     * argument therefore takes effect only the first time, and a later "Loading..." call reuses
     * the earlier text.
     */
    private void ShowProgress(String message) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(G1HomeDeviceBuyActivity.this, message);
        } else {
            progressDialog.show();
        }
    }

    /**
     * Safe to call when no dialog exists or when it is already hidden.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Final confirmation dialog, shown after the ambulance trip is paid or after a shipping
     * address is saved. Its proceed button opens MyTransactionsActivity and closes this screen.
     */
    private void ShowDeliveryMsgGotoClaim() {
        final Dialog dialog_success = new Dialog(G1HomeDeviceBuyActivity.this);
        dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_success.setContentView(R.layout.delivery_message);
        dialog_success.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;
        dialog_success.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView proceedButton = (TextView) dialog_success.findViewById(R.id.proceedBt);
        TextView itemNameTv = (TextView) dialog_success.findViewById(R.id.itemName);
        TextView climDesTv = (TextView) dialog_success.findViewById(R.id.climDes);
        LottieAnimationView lottiAnim = dialog_success.findViewById(R.id.lottiAnim);
        // The claim description is not used in this flow.
        climDesTv.setVisibility(View.GONE);
        // The ambulance trip plays the success animation and the other three packages play the
        // delivery van. The two elderly care packages share one message.
        if (buyType.equals(getString(R.string.label_home_raksha))) {
            lottiAnim.setAnimation("delivery_van.json");
            itemNameTv.setText(getString(R.string.home_rakshak_device_success_message));
        } else if (buyType.equals(getString(R.string.label_pre_paid_ambulance_trip))) {
            lottiAnim.setAnimation("success_anim.json");
            itemNameTv.setText(getString(R.string.pre_paid_ambulance_trip_package_success_message));
        } else if (buyType.equals(getString(R.string.label_elderly_care_one_person))) {
            lottiAnim.setAnimation("delivery_van.json");
            itemNameTv.setText(getString(R.string.elderly_care_package_success_message));
        } else if (buyType.equals(getString(R.string.label_elderly_care_both_person))) {
            lottiAnim.setAnimation("delivery_van.json");
            itemNameTv.setText(getString(R.string.elderly_care_package_success_message));
        }
        lottiAnim.playAnimation();
        // Repeats until the dialog closes.
        lottiAnim.setRepeatCount(ValueAnimator.INFINITE);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_success.dismiss();
                try {
                    startActivity(new Intent(G1HomeDeviceBuyActivity.this, MyTransactionsActivity.class));
                    finish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog_success.show();
    }

    /**
     * Receipt popup for a successful payment on packages that ship. It reads ids, status and date
     * from the bundle, and takes a fallback amount from the saved-order JSON.
     */
    private void ShowPaymentSuccessPopUp( Bundle bundle, JSONObject jsonObject) {
        final Dialog dialog_success = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        // Cannot be dismissed by back or outside taps, so the only way out is the button that
        // leads to choosing a shipping address.
        dialog_success.setCancelable(false);
        dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_success.setContentView(R.layout.sucess_payment_dialog);
        dialog_success.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;

        TextView close_dailog = (TextView) dialog_success.findViewById(R.id.close_dailog);
        TextView tv_orderid = (TextView) dialog_success.findViewById(R.id.tv_orderid);
        TextView tv_transid = (TextView) dialog_success.findViewById(R.id.tv_transid);
        TextView tv_amount = (TextView) dialog_success.findViewById(R.id.tv_trans_amount);
        TextView tv_date = (TextView) dialog_success.findViewById(R.id.tv_trans_date);
        TextView tv_status = (TextView) dialog_success.findViewById(R.id.tv_trans_status);
        TextView informationTv = (TextView) dialog_success.findViewById(R.id.informationTv);
        informationTv.setText(getString(R.string.success_shipping_address_msg));
        Button btn_success_done = (Button) dialog_success.findViewById(R.id.bt_ok);
        btn_success_done.setText(getString(R.string.text_add_shipping_address));
        // Concatenating with "" turns a missing bundle value into the text "null" instead of
        // throwing.
        tv_orderid.setText("" + bundle.getString("ORDERID"));
        tv_transid.setText("" + bundle.getString("TXNID"));
        tv_amount.setText("" + bundle.getString("TXNAMOUNT"));
        try {
            // When the bundle holds no double under TXNAMOUNT, getDouble returns 0. The amount is
            // then taken from orderVO.order.txnAmount in the saved-order JSON.
            if (bundle.getDouble("TXNAMOUNT") == 0) {
                tv_amount.setText("" + AppUtil.getJsonDouble(jsonObject.getJSONObject("orderVO").getJSONObject("order"), "txnAmount"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tv_status.setText("" + bundle.getString("RESPMSG"));
        try {
            // TXNDATE is parsed as year-month-day and time with milliseconds, and shown as
            // weekday, day, short month name, year and 12-hour time. A parse failure leaves the
            // date view as laid out.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
            Date parse = inputFormat.parse(bundle.getString("TXNDATE"));
            SimpleDateFormat outputformat = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.ENGLISH);
            String date = outputformat.format(parse);
            Log.e("date---->", date);
            tv_date.setText(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        btn_success_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected patient is read again at tap time, so the address is picked for the
                // current selection.
                patientId=AppUtil.getCurrentSelectedPatientId(G1HomeDeviceBuyActivity.this);
                Intent intent = new Intent(G1HomeDeviceBuyActivity.this, MyAddressMapActivity.class);
                intent.putExtra("edit",true);
                intent.putExtra("patient_id",patientId);
                // The chosen address comes back in onActivityResult under ADDRESS_RESULT, which
                // then attaches it to orderId.
                startActivityForResult(intent, ADDRESS_RESULT);
                dialog_success.dismiss();
            }
        });
        dialog_success.show();
    }


    /**
     * Handles the saved-payment JSON. Code 0 means the record was saved, and paymentStatus then
     * picks the outcome; any other code goes to AppUtil's shared server-error handler.
     */
    @Override
    public void SaveUserResponse(String saveUserResp, Bundle bundle) {
        if (saveUserResp != null) {
            try {
                JSONObject jsonObject = new JSONObject(saveUserResp);
                if (AppUtil.getJsonInt(jsonObject, "code") == 0) {
                    // Kept for AddAddressToOrder, which needs the server order id once the address
                    // is chosen.
                    orderId =AppUtil.getJsonLong(jsonObject,"orderId");
                    // 1 is success, 2 is failed and 3 is cancelled; any other status shows
                    // nothing.
                    switch (AppUtil.getJsonInt(jsonObject, "paymentStatus")) {
                        case 1:
                        {
                            BaseLogAnalyticsEvents.createCustomEvent(this, paymentEventSuccess);
                            AppUtil.showToast(G1HomeDeviceBuyActivity.this, getString(R.string.text_order_placed_success));
                            // The ambulance trip skips the address step and goes straight to the
                            // confirmation dialog; every other package asks for a shipping address
                            // first.
                            if (buyType.equals(getString(R.string.label_pre_paid_ambulance_trip))) {
                                ShowDeliveryMsgGotoClaim();
                            } else {
                                ShowPaymentSuccessPopUp(bundle, jsonObject);
                            }
                        }
                            break;
                        case 2:
                            BaseLogAnalyticsEvents.createCustomEvent(this, paymentEventFailed);
                            AppUtil.showToast(G1HomeDeviceBuyActivity.this, getString(R.string.text_your_transaction_failed));
                            break;
                        case 3:
                            BaseLogAnalyticsEvents.createCustomEvent(this, paymentEventFailed);
                            AppUtil.showToast(G1HomeDeviceBuyActivity.this, getString(R.string.text_your_transaction_cancelled));
                            break;
                    }
                } else {
                    AppUtil.RetrofitServerErrorHandler(AppUtil.getJsonInt(jsonObject,"code"),G1HomeDeviceBuyActivity.this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw reply is logged even when parsing failed.
            android.util.Log.e(TAG, saveUserResp);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }

    }

    /**
     * Parses the package reply into preReceiptModel, which unlocks Buy Now and is the base for
     * every price calculation here. A null reply shows a network error and keeps the previous
     * model.
     */
    @Override
    public void getPackageResponse(String response) {
        if (response != null) {
            try {
                Gson gson = new Gson();
                preReceiptModel = gson.fromJson(response, PreReceiptModel.class);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    /**
     * Handles the address picked after a successful payment; other request codes and cancelled
     * results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == ADDRESS_RESULT) {
            if (data == null) {
                return;
            }
            // -1 is the default when the result carries no address id, and it is rejected with a
            // toast.
            long addressId = data.getLongExtra("addressId", -1);
            if (addressId == -1) {
                AppUtil.showToast(G1HomeDeviceBuyActivity.this, "Some thing wrong,Please select address one more time");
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


    /**
     * Shows the progress dialog itself, then returns a POST that attaches the address id to
     * orderId as the form field shipAddressId. Code 0 leads to the confirmation dialog, and any
     * other code shows the server's message. Parse errors are only printed, so the user just sees
     * the progress dialog close.
     */
    private StringRequest AddAddressToOrder(final long addressId) {
        ShowProgress("Loading...");
        // orderId must have been set by SaveUserResponse; before that the URL is built with -1.
        String URL = "https://www.health-service.example/" + WebServiceUrls.saveAddress(orderId);
        Log.d(TAG, "URL " + "\n" + URL);
        StringRequest addressRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String resp) {
                dismissProgressDialog();
                Log.d(TAG, "RESPONSE " + "\n" + resp);
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    if (jsonObject.getInt("code") == 0) {
                        ShowDeliveryMsgGotoClaim();
                    } else {
                        AppUtil.showToast(G1HomeDeviceBuyActivity.this, jsonObject.getString("resposeMessage"));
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
                Log.d(TAG, "******************* onErrorResponse ******************* " + "\n");
                dismissProgressDialog();
                // Same error rule as the promo check: a 503 or a missing response opens a dialog,
                // and other HTTP errors only close the progress dialog.
                if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                    AppUtil.showErrorCodeDialog(G1HomeDeviceBuyActivity.this);
                } else if (error.networkResponse == null) {
                    AppUtil.showErrorDialog(G1HomeDeviceBuyActivity.this, error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
                params.put("shipAddressId", String.valueOf(addressId));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(G1HomeDeviceBuyActivity.this, super.getHeaders());
            }
        };
        addressRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        return addressRequest;
    }

    /**
     * Razorpay success callback. It packs the order id, payment id and signature, with empty
     * strings for missing values, both as form params and as a bundle for the receipt. It then
     * enqueues the status request built by razorPayPayment. TXNAMOUNT is the current
     * discount_price as text, and that field is still 0 if no coupon was ever applied or cleared.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        HashMap<String, String> params = new HashMap<>();
        params.put("razorpay_order_id", (TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId()));
        params.put("razorpay_payment_id", (TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId()));
        params.put("razorpay_signature", (TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature()));

        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", (TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId()));
        bundle.putString("TXNID", (TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId()));
        bundle.putString("TXNAMOUNT", String.valueOf(discount_price));
        bundle.putString("RESPMSG", "SUCCESS");
        bundle.putString("PATIENTID", String.valueOf(patientId));

        AppVolley.getRequestQueue().add(razorPayPayment.razorPayPaymentStatus(params, preReceiptModel, bundle));
    }

    /**
     * Razorpay error callback. It sets the total to discount_price and records the attempt through
     * SaveUserRecord, choosing the status by searching the message text. A message that contains
     * neither word records nothing.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        HashMap<String, String> params = new HashMap<>();
        params.put("razorpay_order_id", (TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId()));
        params.put("razorpay_payment_id", (TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId()));
        params.put("razorpay_signature", (TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature()));

        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", (TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId()));
        bundle.putString("TXNID", (TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId()));
        bundle.putString("TXNAMOUNT", String.valueOf(discount_price));
        bundle.putString("RESPMSG", "CANCELLED");
        bundle.putString("PATIENTID", String.valueOf(patientId));

        preReceiptModel.setTotalPrice(discount_price);
        // 3 = cancelled, 2 = failed
        if (s.contains("Cancelled"))
            razorPayPayment.SaveUserRecord(3, preReceiptModel, bundle);
        else if (s.contains("Failed"))
            razorPayPayment.SaveUserRecord(2, preReceiptModel, bundle);
    }


    /**
     * Receives the create-order reply and the Checkout options object. Only when the reply and the
     * options' order_id are both non-empty does it store the server's serviceOrderId and Razorpay
     * orderId on preReceiptModel and open Checkout. The payment result then returns through
     * onPaymentSuccess or onPaymentError.
     */
    @Override
    public void getOrderDetails(String response, JSONObject jsonObject) {

        try {
            if (!response.isEmpty() && !AppUtil.getJsonString(jsonObject, "order_id").isEmpty()) {
                JSONObject jsonObject1 = new JSONObject(response);
                preReceiptModel.setServiceOrderId(AppUtil.getJsonString(jsonObject1, "serviceOrderId"));
                preReceiptModel.setRazorPayOrderId(AppUtil.getJsonString(jsonObject1, "orderId"));
                //to reset and clear all the previous data
                Checkout.clearUserData(this);
                Checkout checkout = new Checkout();
                checkout.open(this, jsonObject);
            } else {
                // Either part missing: an error dialog is shown and no Checkout opens.
                CommonUtils.showErrorDialog(this, getResources().getString(R.string.text_something_went_wrong));
            }
        } catch (Exception e) {
            // Any exception, including a null response or malformed JSON, is only printed, so the
            // user sees nothing.
            e.printStackTrace();
        }
    }
    /**
     * Payment summary shown after a coupon is applied. It lists the consumer price, the coupon
     * discount, the wallet deduction and the net amount, and Proceed starts payment with
     * discount_price.
     */
    private void bottomSheetDialog() {
        View view = getLayoutInflater().inflate(R.layout.payment_details_view, null);
        LabeledSwitch labeledSwitch = view.findViewById(R.id.custom_switch);
        TextView g1_cash_per = (TextView) view.findViewById(R.id.g1_cash_per);
        // The wallet percentage and balance shown here are read from a new CallAmbulance instance.
        CallAmbulance callAmbulance = new CallAmbulance();
        g1_cash_per.setText("(Maximum Applied is " + callAmbulance.getG1CashPer() + "%)");
        View row_g1_cash = view.findViewById(R.id.row_g1_cash);
        TableRow wallet_toggle_layout = (TableRow) view.findViewById(R.id.wallet_toggle_layout);

        // A wallet balance of 0 hides both wallet rows.
        if (callAmbulance.getG1Cash() == 0) {
            wallet_toggle_layout.setVisibility(View.GONE);
            row_g1_cash.setVisibility(View.GONE);
        }

        final Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        final Button btnProcced = (Button) view.findViewById(R.id.btnProcced);

        final TextView tv_total_mrp_price = (TextView) view.findViewById(R.id.tv_total_mrp_price);
        final TextView tv_deducted_g1_cash = (TextView) view.findViewById(R.id.tv_deducted_g1_cash);
        final TextView tv_coupon_amount = (TextView) view.findViewById(R.id.tv_coupon_amount);
        final TextView tv_net_payable = (TextView) view.findViewById(R.id.tv_net_payable);

        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view);
        // Neither back nor an outside tap closes it; only Cancel or Proceed do.
        mBottomSheetDialog.setCancelable(false);
        mBottomSheetDialog.setCanceledOnTouchOutside(false);

        // discount_price is rebuilt from the consumer price before setStateChange. Without this,
        // reopening the sheet would deduct wallet cash from an amount that already had it
        // deducted.
        if (couponCode != null) {
            discount_amount = (int) AppUtil.getDiscountAmount(preReceiptModel.getConsumerPrice(), couponCode);
            discount_price = (int) (preReceiptModel.getConsumerPrice() - discount_amount);
            tv_total_mrp_price.setText(getString(R.string.indian_rupee_symbol) + " " + preReceiptModel.getConsumerPrice());
            tv_coupon_amount.setText(getString(R.string.indian_rupee_symbol) + " " + discount_amount);
        }
        // Applies the current isOn once before the listener is attached, so the figures match the
        // switch as soon as the sheet opens.
        setStateChange(labeledSwitch, tv_deducted_g1_cash, tv_net_payable);
        labeledSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                // Writes the field; inside this listener the parameter of the same name hides it.
                G1HomeDeviceBuyActivity.this.isOn = isOn;
                setStateChange(labeledSwitch, tv_deducted_g1_cash, tv_net_payable);
            }
        });

        // Closes the sheet and repeats Buy Now's coupon path with the current discount_price. If
        // couponCode is null it does nothing further.
        btnProcced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(),"BOSCH_BUY_NOW_CLICKED");
                if (AppUtil.isOnline(getApplicationContext())) {
                    if (TextUtils.isEmpty(buyType)) {
                        AppUtil.showToast(G1HomeDeviceBuyActivity.this, "Unable to proceed your request,Please try again");
                        return;
                    }
                    if (couponCode != null) {
                        preReceiptModel.setCouponCode(couponCode.getCouponCode());
                        preReceiptModel.setDiscount(couponCode.getDiscount());
                        preReceiptModel.setDiscountType(couponCode.getDiscountType());
                        preReceiptModel.setCouponPrice(discount_amount);
                        cashBackAMount = (int) AppUtil.getCashbackUsed(discount_price, couponCode);
                        Log.e("vvvv", "" + cashBackAMount);
                        preReceiptModel.setG1CashBack(cashBackAMount);
                        Log.e("preReceiptModel!!!", "" + preReceiptModel);
                        razorPayPayment.startPayment(preReceiptModel, patientId, String.valueOf(discount_price));
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }

    /**
     * Applies the wallet choice to discount_price and the model. Example: price 1000 with a coupon
     * of 100 gives 900. If getG1CashUsed(900) returned 45, the on branch sets discount_price to
     * 855 and records 45 as wallet cash used. Switching off rebuilds 900 and records 0. The on
     * branch subtracts from whatever discount_price holds, so it needs the undeducted value first;
     * bottomSheetDialog and the off branch both rebuild that value.
     */
    private void setStateChange(LabeledSwitch labeledSwitch, TextView tv_deducted_g1_cash, TextView tv_net_payable) {
        if (isOn) {
            int deducted = (int) AppUtil.getG1CashUsed(discount_price);
            discount_price = discount_price - deducted;
            tv_deducted_g1_cash.setText(getString(R.string.indian_rupee_symbol) + " " + deducted);
            tv_net_payable.setText(getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(discount_price, 2));
            Log.e("vvvvvvvvvvv", "" + deducted);
            preReceiptModel.setG1CashUsed(deducted);
            preReceiptModel.setTotalPrice(discount_price);
            labeledSwitch.setOn(true);
            // Empty labels leave the switch showing colour only.
            labeledSwitch.setLabelOn("");
            // From API 23 the theme-aware getColor is used; older versions fall back to the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                labeledSwitch.setColorOn(getResources().getColor(R.color.connect_green, getTheme()));
                labeledSwitch.setColorBorder(getResources().getColor(R.color.connect_green, getTheme()));
                labeledSwitch.setColorOff(getResources().getColor(R.color.white, getTheme()));
            } else {
                labeledSwitch.setColorOn(getResources().getColor(R.color.connect_green));
                labeledSwitch.setColorBorder(getResources().getColor(R.color.connect_green));
                labeledSwitch.setColorOff(getResources().getColor(R.color.white));
            }
        } else {
            // Rebuilt from the consumer price rather than by adding the deduction back, so
            // switching off and on again cannot drift.
            discount_price = (int) (preReceiptModel.getConsumerPrice() - discount_amount);
            tv_deducted_g1_cash.setText(getString(R.string.indian_rupee_symbol) + " 0");
            tv_net_payable.setText(getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(discount_price, 2));
            labeledSwitch.setOn(false);
            labeledSwitch.setLabelOff("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                labeledSwitch.setColorOff(getResources().getColor(R.color.grayColor, getTheme()));
                labeledSwitch.setColorBorder(getResources().getColor(R.color.grayColor, getTheme()));
                labeledSwitch.setColorOn(getResources().getColor(R.color.white, getTheme()));
            } else {
                labeledSwitch.setColorOff(getResources().getColor(R.color.grayColor));
                labeledSwitch.setColorBorder(getResources().getColor(R.color.grayColor));
                labeledSwitch.setColorOn(getResources().getColor(R.color.white));
            }
            // Both wallet cash used and the total are reset on the model, so a later payment
            // charges the full discounted amount.
            preReceiptModel.setG1CashUsed(0);
            preReceiptModel.setTotalPrice(discount_price);
        }
    }

}
