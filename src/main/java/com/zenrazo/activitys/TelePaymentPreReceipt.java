/*
 * Shows a pre-confirmation receipt for a telehealth appointment slot that an earlier screen
 * blocked. It prices the slot and then takes the user through Razorpay checkout, or through a free
 * booking, to a saved appointment. onCreate reads the booking details from the Intent, starts a
 * seven-minute countdown that releases the slot through WorkManager when it runs out, and requests
 * the package through RazorPayPayment. getPackageResponse prices the package, fetchRemoteInfoHelp
 * reads a coupon code from Firebase Remote Config, and verifyPromoCode applies that coupon and
 * opens the payment bottom sheet. getOrderDetails opens Checkout, and onPaymentSuccess or
 * onPaymentError record the outcome. SaveUserResponse turns a paid or free order into a call to
 * saveAppointmentFromTeleHealth, and discount_amount, discount_price, couponCode, isOn and
 * orderStatus are rewritten along the way, so the order of these callbacks decides what is charged
 * and sent.
 */
package com.zenrazo.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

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
import com.google.common.reflect.TypeToken;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.torbedex.VO.CouponCode;
import com.torbedex.VO.DashboardVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.activity.R;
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
import com.zenrazo.Utils.TeleConstants;
import com.zenrazo.Utils.UnBlockSlotWorkManager;
import com.zenrazo.Utils.Utils;
import com.zenrazo.vo.PreReceiptModel;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentListener so this activity can be passed as the listener to the RazorPayPayment
 * helper. Implements PaymentResultWithDataListener so Razorpay Checkout can report success or
 * error back here.
 */
public class TelePaymentPreReceipt extends AppCompatActivity implements PaymentListener, PaymentResultWithDataListener {

    /**
     * State of the wallet toggle in the payment sheet. It starts true, so setStateChange deducts
     * the wallet amount the first time the sheet opens unless the user switches it off.
     */
    boolean isOn = true;
    private PreReceiptModel preReceiptModel;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private ImageView customToolBarBack;
    private TextView customToolbarName, tvFreeReason;
    private TextView specialityTv;
    private TextView telePrice;
    private TextView teleDiscountPrice;
    private ImageView specialityIv;
    private TextView doctorNameTv;
    private TextView timeSlotTv;
    private TextView countDownTv;
    private TextView doctorDesctv;
    private TextView appointmentDateTv;
    private TextView telePayAmount;
    private Button payNowBt;
    private LinearLayout descriptionLayout;
    private LinearLayout discountCalLayout;
    private RelativeLayout discountViewLayout;
    private LinearLayout freeMsgLayout;
    private LinearLayout preReceiptLayout;
    private CountDownTimer countDownTimer;
    private DashboardVO dashboardVO;
    private String symptoms;
    private String remarks;
    private String selectedLang;
    private long selectedDate;
    private long slotTime;
    private int orgLocationId;
    private String slotTimingStr;
    private String TAG = TelePaymentPreReceipt.class.getSimpleName();
    private ProgressDialog mDialog;
    RequestQueue mRequestQueue;
    /**
     * Raw discount value from the package, read as a percentage by getPercentage when the discount
     * type is 2.
     */
    private int discountPercentage = 0;
    /**
     * A memberId of -1 marks a missing patientId extra, and onCreate stops on it.
     */
    private long memberId = -1, organisationId = 0;
    /**
     * Blocked slot id. It is handed to the unblock worker and sent as apptBlockedId when the
     * appointment is saved.
     */
    private long apptBlockedId = -1;
    private String consumerType = "";
    /**
     * Becomes true only when the countdown finishes, so going back after a timeout releases the
     * slot and returns to BookAppointment.
     */
    private boolean isUnblock = false;
    /**
     * Amount taken off the consumer price by the package discount or the coupon. It is recomputed
     * by displayDiscountAmount, verifyPromoCode and bottomSheetDialog.
     */
    int discount_amount = 0;
    private int meetingType = 0;
    private long doctorProfileId = 0;
    /**
     * Sent as the orderStatus parameter. It starts at "0", takes the server's paymentStatus,
     * becomes "4" for free bookings, and becomes "2" or "3" after a failed or cancelled Checkout.
     */
    private String orderStatus = "0";
    /**
     * Amount left to pay after the discount and, while the wallet toggle is on, after the wallet
     * deduction. Zero or below sends payment down the free path.
     */
    private int discount_price = 0;
    /**
     * Built once in onCreate with the blocked slot id; every runWorkManager call enqueues this
     * same request.
     */
    private OneTimeWorkRequest workRequest;
    /**
     * Coupon returned by verifyPromoCode. It stays null until that request succeeds, which keeps
     * both pay handlers on their non-coupon branch.
     */
    CouponCode couponCode;
    private RazorPayPayment razorPayPayment;
    /**
     * Coupon codes read from Remote Config; an empty value skips the promo request entirely.
     */
    String nutrihealth_coupon_code, telehealth_coupon_code;
    /**
     * Cashback figure from AppUtil.getCashbackUsed for the discounted price, stored on the model
     * just before payment starts.
     */
    int cashBackAMount = 0;


    /**
     * Binds the screen and reads the booking extras, then starts the package request. If the
     * speciality or the patient is missing, it returns early: no package request is made and the
     * pay button is never wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tele_pre_receipt_preview);
        BaseLogAnalyticsEvents.createPageEvent(this);
        customToolBarBack = findViewById(R.id.customToolBarBack);
        customToolbarName = findViewById(R.id.customToolbarName);
        countDownTv = findViewById(R.id.countDownTv);
        tvFreeReason = findViewById(R.id.tvFreeReason);
        discountViewLayout = findViewById(R.id.discountViewLayout);
        tvFreeReason.setMovementMethod(LinkMovementMethod.getInstance());
        customToolbarName.setText(getString(R.string.text_pre_confirmation));


        // Defaults loaded from the XML resource let getString return usable values even before any
        // fetch has been activated.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // The toolbar back arrow goes through onBackPressed, so the timeout handling there also
        // applies to it.
        customToolBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        // Views must be bound before the Intent handling below, which writes into specialityIv,
        // specialityTv, timeSlotTv and appointmentDateTv.
        initi();
        mRequestQueue = AppVolley.getRequestQueue();
        // This activity is both the context and the listener for the helper, so the
        // PaymentListener overrides below are the ones it is given.
        razorPayPayment = new RazorPayPayment(this, this);
        if (getIntent() != null) {

            try {

                consumerType = getIntent().getStringExtra("ConsumerType");
                organisationId = getIntent().getLongExtra("OrgId", 0);
                orgLocationId = AppUtil.getIntentIntData(getIntent(), "orgLocationId");
                // Without this extra the appointment is saved with an appointmentWith.id of 0.
                if (getIntent().hasExtra("doctorProfileId")) {
                    doctorProfileId = getIntent().getLongExtra("doctorProfileId", 0);
                } else {
                    doctorProfileId = 0;
                }

                dashboardVO = (DashboardVO) getIntent().getSerializableExtra("SPECIALITY");
                // The return leaves onCreate itself, skipping the package request and the
                // pay-button setup further down.
                if (dashboardVO == null) {
                    Utils.SnackBarMsg(preReceiptLayout, getString(R.string.server_error), this);
                    return;
                }
                specialityIv.setImageResource(dashboardVO.getImageSelected());
                specialityTv.setText(dashboardVO.getName());

                memberId = getIntent().getLongExtra("patientId", -1);
                if (memberId == -1) {
                    Utils.SnackBarMsg(preReceiptLayout, getString(R.string.server_error), this);
                    return;
                }

                symptoms = getIntent().getStringExtra("symptoms");
                remarks = getIntent().getStringExtra("remark");
                // A missing date or slot time reads as -1 and is passed on unchanged.
                selectedDate = getIntent().getLongExtra("date", (long) -1);
                slotTime = getIntent().getLongExtra("slotTime", (long) -1);
                selectedLang = getIntent().getStringExtra("language");
                slotTimingStr = getIntent().getStringExtra("slotTimeString");
                meetingType = AppUtil.getIntentIntData(getIntent(), "meetingType");

                try {
                    // A missing blockSlotId extra gives 0, and that 0 is what the worker and the
                    // save request receive.
                    apptBlockedId = getIntent().getLongExtra("blockSlotId", 0);
                    // Work request that releases the blocked slot
                    final Data data = new Data.Builder().putLong("blockSlotId", apptBlockedId).build();
                    workRequest = new OneTimeWorkRequest.Builder(UnBlockSlotWorkManager.class)
                            .setInputData(data)
                            .build();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                // After the slot text is shown, the slot is held for 7 * 60 * 1000 = 420000 ms,
                // that is seven minutes, counted by CountTimer.
                timeSlotTv.setText(slotTimingStr);

                //Countdown Timer
                CountTimer(7 * 60 * 1000);


                try {
                    // A selectedDate of -1 still builds a Date, so a missing extra prints some
                    // date instead of throwing.
                    String strDate = Utils.getDateFormat("dd MMM yyyy", new Date(selectedDate));
                    appointmentDateTv.setText(strDate);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The organisation id read from the Intent is overwritten with 1, so the package request
        // always uses 1.
        organisationId = 1;
        // Requests the package for this speciality's SKU and key for the member.
        // getPackageResponse parses the package JSON into preReceiptModel.
        razorPayPayment.getPackageApi(organisationId, "TELEHEALTH", dashboardVO.getSku(), memberId, dashboardVO.getKey());

        // Nothing happens until preReceiptModel has loaded. With a verified coupon and a positive
        // remainder, Checkout starts for discount_price. Without a coupon but with a positive
        // price, the full consumer price is charged; otherwise a FREE record is saved with price
        // zero.
        payNowBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(TelePaymentPreReceipt.this, "TELE_RETAIL_PAY_NOW_CLICKED");
                if (AppUtil.isOnline(TelePaymentPreReceipt.this)) {
                    if (preReceiptModel == null) {
                        return;
                    }
                    // Coupon details and cashback are copied onto the model so the order carries
                    // them. The charge is discount_price, which may already include the wallet
                    // deduction made in setStateChange.
                    if (couponCode != null & discount_price > 0) {
                        preReceiptModel.setCouponCode(couponCode.getCouponCode());
                        preReceiptModel.setDiscount(couponCode.getDiscount());
                        preReceiptModel.setDiscountType(couponCode.getDiscountType());
                        preReceiptModel.setCouponPrice(discount_amount);
                        cashBackAMount = (int) AppUtil.getCashbackUsed(discount_price, couponCode);
                        Log.e("vvvv", "" + cashBackAMount);
                        preReceiptModel.setG1CashBack(cashBackAMount);
                        razorPayPayment.startPayment(preReceiptModel, memberId, String.valueOf(discount_price));
                    } else {
                        if (discount_price > 0) {
                            preReceiptModel.setTotalPrice(preReceiptModel.getConsumerPrice());
                            razorPayPayment.startPayment(preReceiptModel, memberId, String.valueOf(preReceiptModel.getConsumerPrice()));
                        } else {
                            // No gateway is involved. The bundle marks the transaction id as FREE
                            // and stamps the current time in the same yyyy-MM-dd HH:mm:ss.SSS
                            // pattern that SaveUserResponse parses.
                            Date c = Calendar.getInstance().getTime();
                            System.out.println("Current time => " + c);
                            String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(c);
                            Bundle b = new Bundle();
                            b.putString("TXNID", "FREE");
                            b.putString("TXNDATE", formattedDate);
                            preReceiptModel.setConsumerPrice(0);
                            razorPayPayment.setPreReceiptModel(preReceiptModel);
                            razorPayPayment.SaveUserRecord(b, 1, String.valueOf(memberId));
                        }
                    }
                } else {
                    AppUtil.showToast(TelePaymentPreReceipt.this, getString(R.string.network_error));
                }
            }
        });


    }

    /**
     * For type 2 it returns n / 100 * total. displayDiscountAmount passes the consumer price as n
     * and the percentage as total, so a price of 500 with 20 gives 500 / 100 * 20 = 100. For type
     * 1 it returns total unchanged as a flat amount.
     */
    private double getPercentage(double n, double total) {
        if (preReceiptModel.getDiscountType() == 1) {
            double pc = total;
            return pc;
        } else {
            double proportion = n / 100;

            double pc = proportion * total;

            return pc;
        }
    }

    /**
     * Binds the views shared by the pricing and payment code, so it must run before anything
     * writes to them.
     */
    private void initi() {
        descriptionLayout = findViewById(R.id.descriptionLayout);
        specialityTv = findViewById(R.id.specialityTv);
        specialityIv = findViewById(R.id.specialityIv);
        doctorNameTv = findViewById(R.id.doctorNameTv);
        appointmentDateTv = findViewById(R.id.appointmentDateTv);
        timeSlotTv = findViewById(R.id.timeSlotTv);
        doctorDesctv = findViewById(R.id.doctorDesctv);
        telePrice = findViewById(R.id.telePrice);
        teleDiscountPrice = findViewById(R.id.teleDiscountPrice);
        telePayAmount = findViewById(R.id.telePayAmount);
        payNowBt = findViewById(R.id.payNowBt);
        discountCalLayout = findViewById(R.id.discountCalLayout);
        freeMsgLayout = findViewById(R.id.freeMsgLayout);
        preReceiptLayout = findViewById(R.id.preReceiptLayout);
    }

    /**
     * The super call runs first and finishes this screen. Only after a timeout, when isUnblock is
     * true, does it also enqueue the unblock work and reopen BookAppointment so a new slot can be
     * picked.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isUnblock) {
            gotoBookAppoitment();
        }
        Utils.animBackWard(TelePaymentPreReceipt.this);
    }

    /**
     * Releases the slot before reopening BookAppointment with the same booking details, then
     * finishes so this receipt does not stay on the back stack.
     */
    private void gotoBookAppoitment() {
        runWorkManager();
        Intent intent = new Intent(TelePaymentPreReceipt.this, BookAppointment.class);
        intent.putExtra("SPECIALITY", dashboardVO);
        intent.putExtra("patientId", memberId);
        intent.putExtra("symptoms", symptoms);
        intent.putExtra("remark", remarks);
        intent.putExtra("date", selectedDate);
        startActivity(intent);
        finish();

    }

    /**
     * Cancelling the timer keeps onFinish from showing a dialog or enqueueing the unblock work
     * once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK reopens BookAppointment,
     * passing no date extra, and finishes this screen.
     */
    private void showTimeOutAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.slot_time_out_title));
        builder.setMessage(getString(R.string.slot_time_out_message));
        builder.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(TelePaymentPreReceipt.this, BookAppointment.class);
                intent.putExtra("SPECIALITY", dashboardVO);
                intent.putExtra("patientId", memberId);
                intent.putExtra("symptoms", symptoms);
                intent.putExtra("remark", remarks);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds, but does not queue, the POST that creates the appointment; sendDataToServer queues
     * it. The progress dialog appears when the request is built and is dismissed in both
     * listeners.
     */
    private StringRequest saveAppointmentFromTeleHealth(final Map<String, String> params) {
        ShowProgress();
        String url = "https://www.clinic-portal.example/patientWebservices/saveAppointmentFromTeleHealth";
        Log.d(TAG, "URL \n" + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();
                Log.d(TAG, "RESPONSE \n" + response);
                try {
                    JSONObject respObject = new JSONObject(response);
                    // A missing or null response field drops the reply with no message. Only the
                    // exact text Success, after trimming, counts as success; any other message is
                    // shown in a snackbar.
                    if (!respObject.isNull("response")) {
                        String responseMessage = respObject.getString("response").trim();
                        if (responseMessage.trim().equals("Success")) {
                            long appointmentId = respObject.getLong("appointmentId");

                            try {
                                // Analytics separates retail from corporate purchases by comparing
                                // consumerType with the retail string; a null consumerType skips
                                // the event.
                                if (consumerType != null) {
                                    if (consumerType.equals(getString(R.string.retail_consumer))) {
                                        BaseLogAnalyticsEvents.createCustomEvent(TelePaymentPreReceipt.this, "TELE_RETAIL_PURCHASED");
                                    } else {
                                        BaseLogAnalyticsEvents.createCustomEvent(TelePaymentPreReceipt.this, "TELE_CORPORATE_PURCHASED");
                                    }
                                }

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                            // The confirmation screen receives the new appointment id and request
                            // type 4, the same type sent by getServerParams.
                            Intent confirm = new Intent(TelePaymentPreReceipt.this, AppointmentConfirmedActivity.class);
                            confirm.putExtra("activityFRrom", "Creation");
                            confirm.putExtra(TeleConstants.MY_APPOINTMENTS_RECORD_ID, appointmentId);
                            confirm.putExtra("requestType", "4");
                            startActivity(confirm);
                            Utils.animForward(TelePaymentPreReceipt.this);
                            finish();
                        } else {
                            Utils.SnackBarMsg(preReceiptLayout, responseMessage, TelePaymentPreReceipt.this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                // When the server answered, only status 503 shows a dialog, and other HTTP errors
                // just close the progress dialog. Errors with no response at all go to
                // AppUtil.showErrorDialog.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    if (response.statusCode == 503) {
                        AppUtil.showErrorCodeDialog(TelePaymentPreReceipt.this);
                    }
                } else {
                    AppUtil.showErrorDialog(TelePaymentPreReceipt.this.getApplicationContext(), error);
                }
            }
        }) {
            // The form body is the map from getServerParams, captured when the request was built.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(TelePaymentPreReceipt.this.getApplicationContext(), super.getHeaders());
            }
        };
        // Initial timeout of 30000 ms, twice the 15000 ms used for the promo check, with Volley's
        // default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    /**
     * Reuses a dialog that is already showing, so repeated calls do not stack dialogs.
     */
    private void ShowProgress() {
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = CommonUtils.showProgressDialogWithCustomMsg(this, getString(R.string.processing_request));
        }
    }

    /**
     * Skips dismissal once the activity is finishing. The null check covers calls made before any
     * dialog was created.
     */
    private void dismissProgressDialog() {
        if (!isFinishing() && mDialog != null) {
            if (mDialog.isShowing()) mDialog.dismiss();
        }
    }


    /**
     * Handles the result of saving the payment record. Code 0 with paymentStatus 1 leads to saving
     * the appointment, at once for a FREE transaction or after the user presses OK in the success
     * dialog. Statuses 2 and 3 only show a toast, any other code goes to
     * AppUtil.RetrofitServerErrorHandler, and a null response is treated as a network error.
     */
    @Override
    public void SaveUserResponse(String myResponse, final Bundle bundle) {
        if (myResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(myResponse);
                int code = AppUtil.getJsonInt(jsonObject, "code");
                if (code == 0) {
                    final long orderId = jsonObject.getLong("orderId");
                    int paymentStatus = jsonObject.getInt("paymentStatus");
                    // Stored before the switch so getServerParams sends the server's status; the
                    // FREE branch then replaces it with 4.
                    orderStatus = String.valueOf(paymentStatus);
                    switch (paymentStatus) {
                        case 1:
                            // Free bookings skip the payment dialog
                            if (bundle.getString("TXNID").equals("FREE")) {
                                // Free bookings are saved with order status 4, the FREE reference
                                // and discount_price as the price.
                                orderStatus = "4";
                                sendDataToServer("FREE", String.valueOf(discount_price), orderId);
                                return;
                            }
                            BaseLogAnalyticsEvents.createCustomEvent(TelePaymentPreReceipt.this, "TELE_HEALTH_PAYMENT_SUCCESS");
                            // The dialog cannot be cancelled, so the appointment is saved only
                            // through its OK button.
                            final Dialog dialog_success = new Dialog(TelePaymentPreReceipt.this, android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
                            dialog_success.setCancelable(false);
                            dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog_success.setContentView(R.layout.sucess_payment_dialog);
                            dialog_success.getWindow().getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;

                            TextView tittle = dialog_success.findViewById(R.id.close_dailog);
                            final TextView orderId1 = dialog_success.findViewById(R.id.tv_orderid);
                            final TextView transId = dialog_success.findViewById(R.id.tv_transid);
                            TextView transAmount = dialog_success.findViewById(R.id.tv_trans_amount);
                            TextView transDate = dialog_success.findViewById(R.id.tv_trans_date);
                            TextView transStatus = dialog_success.findViewById(R.id.tv_trans_status);
                            TextView information = dialog_success.findViewById(R.id.informationTv);
                            information.setVisibility(View.GONE);
                            Button ok = dialog_success.findViewById(R.id.bt_ok);

                            //payment Status Display
                            orderId1.setText("" + bundle.getString("ORDERID"));
                            transId.setText("" + bundle.getString("TXNID"));
                            transAmount.setText("" + bundle.getString("TXNAMOUNT"));
                            transStatus.setText("" + bundle.getString("RESPMSG"));
                            try {

                                // TXNDATE is parsed with the same pattern the free path writes and
                                // shown as weekday, date and 12-hour time. A ParseException leaves
                                // the date field empty.
                                String time = bundle.getString("TXNDATE");
                                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                                final Date date = sdf.parse(time);
                                final SimpleDateFormat sdfForUi = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a", Locale.ENGLISH);
                                final String formattedDate = sdfForUi.format(date);
                                Log.e("date---->", formattedDate);
                                transDate.setText(formattedDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_success.dismiss();
                                    // The payment id becomes paymentRefId. The amount sent is
                                    // whatever discount_price holds at the moment OK is pressed.
                                    sendDataToServer(bundle.getString("TXNID"), String.valueOf(discount_price), orderId);
                                }
                            });

                            dialog_success.show();
                            break;

                        // Status 2 is a failed payment and status 3 a cancelled one; neither saves
                        // an appointment.
                        case 2:
                            BaseLogAnalyticsEvents.createCustomEvent(TelePaymentPreReceipt.this, "TELE_HEALTH_PAYMENT_FAILED");
                            AppUtil.showToast(this, "Your Transaction Failed");
                            break;
                        case 3:
                            BaseLogAnalyticsEvents.createCustomEvent(TelePaymentPreReceipt.this, "TELE_HEALTH_PAYMENT_FAILED");
                            AppUtil.showToast(this, "Your Transaction Cancelled");
                            break;
                    }

                } else {
                    AppUtil.RetrofitServerErrorHandler(AppUtil.getJsonInt(jsonObject, "code"), this);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.e(TAG, myResponse);

        } else {
            AppUtil.showToast(this, getString(R.string.network_error));
        }
    }

    /**
     * Checks connectivity before building the request, because building it already shows the
     * progress dialog.
     */
    private void sendDataToServer(final String refId, final String price, final long orderId) {

        if (AppUtil.isOnline(getApplicationContext())) {
            StringRequest requestApi = saveAppointmentFromTeleHealth(getServerParams(refId, price, orderId));
            mRequestQueue.add(requestApi);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    /**
     * Parses the package JSON into preReceiptModel, and only code 0 continues. It first shows the
     * package's own discount, then fetches the Remote Config coupon, which may replace that
     * pricing.
     */
    @Override
    public void getPackageResponse(String myResponse) {
        Log.d(TAG, "my response : " + myResponse);
        if (myResponse != null) {
            try {

                preReceiptModel = (new Gson()).fromJson(myResponse, PreReceiptModel.class);

                if (preReceiptModel != null && preReceiptModel.getCode() == 0) {

                    displayDiscountAmount(preReceiptModel.getDiscountType(),(int) preReceiptModel.getDiscount());

                    // The name shown comes from the shared Constant member name, or from the
                    // stored self name when the member is "Myself".
                    if (Constant.MEMBER_NAME != null && Constant.MEMBER_NAME.equals("Myself")) {
                        doctorNameTv.setText(Constant.MYSELF_NAME);
                    } else {
                        doctorNameTv.setText(Constant.MEMBER_NAME);
                    }
                    fetchRemoteInfoHelp();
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
     * Assembles the form body for saving the appointment from the member's profile, the booking
     * extras and the payment outcome.
     */
    private Map<String, String> getServerParams(final String refId, final String price, final long orderId) {

        Date appointmentDate = new Date(selectedDate);
        PatientUserVO vo = AppUtil.getPatientVO(memberId, getApplicationContext());
        // The phone number falls back to the logged-in patient's number when the member has none
        // or the lookup throws a NullPointerException.
        String phoneNumber = "";
        try {
            if (vo.getPhoneNumber() != null && !vo.getPhoneNumber().isEmpty()) {
                phoneNumber = vo.getPhoneNumber();
            } else {
                PatientUserVO userVO = AppUtil.getLoggedPatientVO(getApplicationContext());
                phoneNumber = userVO.getPhoneNumber();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            PatientUserVO userVO = AppUtil.getLoggedPatientVO(getApplicationContext());
            phoneNumber = userVO.getPhoneNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();

        params.put("firstName", vo.getFirstName());
        params.put("specialityIds", String.valueOf(dashboardVO.getKey()));
        params.put("preferredLanguage", selectedLang);
        params.put("lastName", vo.getLastName());
        params.put("patientId", String.valueOf(vo.getPatientId()));
        // Sent through Date.toString() rather than a fixed pattern, so the text follows the
        // device's default time zone.
        params.put("timeOfAppointment", String.valueOf(appointmentDate));
        params.put("slotTime", String.valueOf(slotTime));
        params.put("symptoms", symptoms);
        params.put("remarks", remarks);
        params.put("phoneNumber", phoneNumber);
        params.put("requestType", "4");
        params.put("price", price);
        try {
            // If the ISD lookup throws a NullPointerException, +91 is sent instead.
            params.put("phoneNumberISDCode", AppUtil.getIsdCode(getApplicationContext()));
        } catch (NullPointerException e) {
            e.printStackTrace();
            params.put("phoneNumberISDCode", "+91");
        }
        // These fixed values are the same for every booking made from this screen.
        params.put("appointmentType", "0");
        params.put("gender", "0");
        params.put("appointmentPriceTypeName", "0");
        // Value from the blockSlotId extra, or 0 when that extra was absent.
        params.put("apptBlockedId", String.valueOf(apptBlockedId));

        params.put("paymentRefId", refId);
        params.put("serviceOrderId", String.valueOf(orderId));
        params.put("serviceType", "TELEHEALTH");
        params.put("paymentType", "RAZORPAY");
        params.put("meetingType", String.valueOf(meetingType));
        params.put("orgLocationId", String.valueOf(orgLocationId));
        params.put("meetingVia", "twilio");
        // Carries the last payment outcome stored on this screen.
        params.put("orderStatus", orderStatus);
        params.put("appointmentWith.id", String.valueOf(doctorProfileId));
        return params;
    }

    /**
     * Enqueues the unblock worker with the blocked slot id. It is called when the countdown ends
     * and when leaving after a timeout.
     */
    private void runWorkManager() {
        WorkManager.getInstance().enqueue(workRequest);
    }

    /**
     * Ticks every 1000 ms and shows the minutes and leftover seconds. At 125000 ms left, toMinutes
     * gives 2 and 125 - 120 gives 5 seconds, shown as 02:05. The remaining milliseconds are also
     * stored as the view's tag.
     */
    private void CountTimer(long millisSecond) {
        countDownTimer = new CountDownTimer(millisSecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String timeFormat = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                countDownTv.setText(timeFormat);
                countDownTv.setTag(millisUntilFinished);
                // Every tick keeps isUnblock false; only onFinish sets it.
                isUnblock = false;
            }

            @Override
            public void onFinish() {
                // If the user is already leaving, onFinish does nothing, so neither the alert nor
                // the unblock work is triggered from here.
                if (!isFinishing()) {
                    isUnblock = true;
                    showTimeOutAlert();
                    runWorkManager();
                }
            }
        }.start();

    }

    /**
     * Applies the package discount: type 1 takes it as a flat amount, type 2 as a percent of the
     * consumer price via getPercentage, and any other type keeps the previous discount_amount. For
     * example, a price of 500 with type 2 and 20 gives an amount of 100 and a price of 400. A
     * positive amount shows the old price struck through beside the new one; otherwise only the
     * price is shown.
     */
    private void displayDiscountAmount(int discountType, int discount) {
        // The type is written back first because getPercentage reads it from the model to pick its
        // branch.
        preReceiptModel.setDiscountType(discountType);
        discountPercentage = discount;
        if (discountType == 1) {
            discount_amount = discount;

        } else if (discountType == 2) {

            discount_amount = (int) getPercentage(preReceiptModel.getConsumerPrice(), discountPercentage);

        }
        // The double difference is truncated to int, so 499.9 becomes 499.
        discount_price = (int) (preReceiptModel.getConsumerPrice() - discount_amount);


        String strPriceFormat = "<p>" + getString(R.string.indian_rupee_symbol) + "<strike>" + preReceiptModel.getConsumerPrice() + "</strike>" + " \n<b> " + getString(R.string.indian_rupee_symbol) + discount_price + " </b>" + "</p>";
        if (discount_amount > 0) {

            discountViewLayout.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                telePrice.setText(Html.fromHtml(strPriceFormat, Html.FROM_HTML_MODE_COMPACT));
            } else {
                telePrice.setText(Html.fromHtml(strPriceFormat));
            }
        } else {

            discountViewLayout.setVisibility(View.GONE);
            strPriceFormat = getString(R.string.indian_rupee_symbol) + discount_price;
            telePrice.setText(Html.fromHtml(strPriceFormat));


        }

        // This text may later be replaced by the coupon description from Remote Config.
        tvFreeReason.setText(getString(R.string.text_first_time_booking));
    }

    /**
     * Shows the payment breakdown: total price, coupon amount, wallet deduction and net payable.
     * Proceed runs the same payment branches as the pay button, plus a display refresh when no
     * coupon applies; Cancel finishes the screen.
     */
    private void bottomSheetDialog() {
        final View bottomSheetView;

        bottomSheetView = getLayoutInflater().inflate(R.layout.payment_details_view, null);
        TextView tv_deducted_g1_cash, couponAmountTv, tv_net_payable, totalMrpTv, cashPerTv;
        LabeledSwitch toogbtn = bottomSheetView.findViewById(R.id.custom_switch);
        cashPerTv = bottomSheetView.findViewById(R.id.g1_cash_per);
        // A fresh CallAmbulance instance supplies the wallet percentage and the balance, used for
        // the label and for hiding the wallet rows.
        CallAmbulance callAmbulance = new CallAmbulance();
        cashPerTv.setText("(Maximum Applied is " + callAmbulance.getG1CashPer() + "%)");
        View rowG1CashView = bottomSheetView.findViewById(R.id.row_g1_cash);
        TableRow walletToggleView = bottomSheetView.findViewById(R.id.wallet_toggle_layout);
        // With a zero balance the toggle and the deduction row are hidden, while setStateChange
        // below still runs with the current isOn.
        if (callAmbulance.getG1Cash() == 0) {
            walletToggleView.setVisibility(View.GONE);
            rowG1CashView.setVisibility(View.GONE);
        }
        Button btnCancel = bottomSheetView.findViewById(R.id.btnCancel);
        Button btnProceed = bottomSheetView.findViewById(R.id.btnProcced);
        totalMrpTv = bottomSheetView.findViewById(R.id.tv_total_mrp_price);
        tv_deducted_g1_cash = bottomSheetView.findViewById(R.id.tv_deducted_g1_cash);
        couponAmountTv = bottomSheetView.findViewById(R.id.tv_coupon_amount);
        tv_net_payable = bottomSheetView.findViewById(R.id.tv_net_payable);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);

        // Recomputes the coupon discount from the consumer price. This resets discount_price
        // before setStateChange applies the wallet deduction again.
        if (couponCode != null) {
            discount_amount = (int) AppUtil.getDiscountAmount(preReceiptModel.getConsumerPrice(), couponCode);
            discount_price = (int) (preReceiptModel.getConsumerPrice() - discount_amount);
            totalMrpTv.setText(getString(R.string.indian_rupee_symbol) + " " + preReceiptModel.getConsumerPrice());
            couponAmountTv.setText(getString(R.string.indian_rupee_symbol) + " " + discount_amount);

        }
        // Applies the current toggle state once, so the labels and the model's totals are filled
        // in before the sheet appears.
        setStateChange(toogbtn, tv_deducted_g1_cash, tv_net_payable);

        toogbtn.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOnOffValue) {
                // The new state is stored before recomputing because setStateChange branches on
                // isOn.
                isOn = isOnOffValue;
                setStateChange(toogbtn, tv_deducted_g1_cash, tv_net_payable);
            }
        });


        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                BaseLogAnalyticsEvents.createCustomEvent(TelePaymentPreReceipt.this, "TELE_RETAIL_PAY_NOW_CLICKED");
                if (AppUtil.isOnline(TelePaymentPreReceipt.this)) {
                    // Same coupon branch as the pay button, charging the discount_price left after
                    // any wallet deduction.
                    if (couponCode != null & discount_price > 0) {

                        preReceiptModel.setCouponCode(couponCode.getCouponCode());
                        preReceiptModel.setDiscount(couponCode.getDiscount());
                        preReceiptModel.setDiscountType(couponCode.getDiscountType());
                        preReceiptModel.setCouponPrice(discount_amount);

                        cashBackAMount = (int) AppUtil.getCashbackUsed(discount_price, couponCode);
                        Log.e("vvvv", "" + cashBackAMount);
                        preReceiptModel.setG1CashBack(cashBackAMount);

                        Log.e("preReceiptModel!!!", String.valueOf(preReceiptModel));
                        razorPayPayment.startPayment(preReceiptModel, memberId, String.valueOf(discount_price));


                    } else {

                        // Without a coupon, the discount and pay-amount views both show the full
                        // consumer price before payment or the free path starts.
                        String strPriceFormat = getString(R.string.indian_rupee_symbol) + " " + preReceiptModel.getConsumerPrice();
                        teleDiscountPrice.setText(strPriceFormat);
                        telePayAmount.setText(strPriceFormat);
                        if (Constant.MEMBER_NAME != null && Constant.MEMBER_NAME.equals("Myself")) {
                            doctorNameTv.setText(Constant.MYSELF_NAME);
                        } else {
                            doctorNameTv.setText(Constant.MEMBER_NAME);
                        }

                        if (discount_price > 0) {
                            preReceiptModel.setTotalPrice(preReceiptModel.getConsumerPrice());
                            razorPayPayment.startPayment(preReceiptModel, memberId, String.valueOf(preReceiptModel.getConsumerPrice()));
                        } else {
                            Date c = Calendar.getInstance().getTime();
                            System.out.println("Current time => " + c);
                            String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(c);
                            Bundle b = new Bundle();
                            b.putString("TXNID", "FREE");
                            b.putString("TXNDATE", formattedDate);
                            preReceiptModel.setConsumerPrice(0);
                            razorPayPayment.setPreReceiptModel(preReceiptModel);
                            razorPayPayment.SaveUserRecord(b, 1, String.valueOf(memberId));
                        }


                    }
                } else {
                    AppUtil.showToast(TelePaymentPreReceipt.this, getString(R.string.network_error));
                }
            }
        });

        // Cancel closes the sheet and this screen; no unblock work is enqueued here.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                finish();

            }
        });


        bottomSheetDialog.show();
    }

    /**
     * When on, subtracts AppUtil.getG1CashUsed(discount_price), truncated to int, from
     * discount_price and records it as wallet cash used; for example, 400 with 40 usable leaves
     * 360. When off, it rebuilds discount_price as consumer price minus discount_amount and
     * records zero. Each call stores discount_price as the model's total and sets the pay label.
     */
    private void setStateChange(LabeledSwitch labeledSwitch, TextView tv_deducted_g1_cash, TextView tv_net_payable) {
        final double cashUsed;
        // The on branch subtracts from the current discount_price, so it relies on that value
        // having been reset, by the off branch or a fresh discount calculation, since the last
        // deduction.
        if (isOn) {
            cashUsed = AppUtil.getG1CashUsed(discount_price);
            int value = (int) cashUsed;
            discount_price = (int) (discount_price - value);
            tv_deducted_g1_cash.setText(getString(R.string.indian_rupee_symbol) + " " + value);
            tv_net_payable.setText(getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(discount_price, 2));
            Log.e("vvvvvvvvvvv", "" + value);
            preReceiptModel.setG1CashUsed((int) value);
            preReceiptModel.setTotalPrice((int) (discount_price));
            labeledSwitch.setOn(true);
            labeledSwitch.setLabelOn("");
            // API 23 and above use the theme-aware getColor overload; older versions use the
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
            discount_price = (int) (preReceiptModel.getConsumerPrice() - discount_amount);
            tv_deducted_g1_cash.setText(getString(R.string.indian_rupee_symbol) + " " + 0);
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
            preReceiptModel.setG1CashUsed(0);
            preReceiptModel.setTotalPrice((int) (discount_price));

        }
        // A price of zero or below labels the button for a free booking, matching the pay
        // handlers' free path.
        if (discount_price > 0) {
            payNowBt.setText(getString(R.string.book_now));
        } else {
            payNowBt.setText("Avail Free");
        }
    }

    /**
     * Fetches Remote Config with a cache expiration of 0 so each call asks for fresh values.
     * Whether or not the fetch succeeds, it reads the descriptions and codes and picks the
     * nutrition or tele pair by the TELE_HEALTH_TYPE preference. It then applies any stored
     * doctorFee and either verifies the coupon or clears the discount.
     */
    private void fetchRemoteInfoHelp() {
        Log.d("In", "fetchRemoteInfoHelp");
        long mCacheExpiration = 0;
        mFirebaseRemoteConfig.fetch(mCacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:successful");
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        }

                        // After a failed fetch these reads return previously activated or default
                        // values.
                        String code_nutri = "nutrihealth_coupon_desc";
                        String message_nutri = mFirebaseRemoteConfig.getString(code_nutri);
                        nutrihealth_coupon_code = mFirebaseRemoteConfig.getString("nutrihealth_coupon_code");
                        android.util.Log.e("nutrihealth_coupon_code", String.valueOf(nutrihealth_coupon_code));
                        String code = "telehealth_coupon_desc";
                        String message = mFirebaseRemoteConfig.getString(code);
                        telehealth_coupon_code = mFirebaseRemoteConfig.getString("telehealth_coupon_code");
                        android.util.Log.e("telehealth_coupon_code", String.valueOf(telehealth_coupon_code));
                        SharedPreferences sp = CommonUtils.getSP(TelePaymentPreReceipt.this);
                        // A missing preference counts as the tele consultation type.
                        if (sp.getString("TELE_HEALTH_TYPE", "TELE_CONSULANT").equalsIgnoreCase("NUTRI_CONSULANT")) {
                            android.util.Log.e("nutrihealth_coupon_code", String.valueOf(nutrihealth_coupon_code));

                            if (message_nutri != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    tvFreeReason.setText(Html.fromHtml(message_nutri, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    tvFreeReason.setText(Html.fromHtml(message_nutri));
                                }
                            }
                            // A stored doctorFee replaces both the consumer and the actual price
                            // before the discount is worked out.
                            String amount = sp.getString("doctorFee", "");
                            if (!amount.isEmpty()) {
                                preReceiptModel.setConsumerPrice(Double.parseDouble(amount));
                                preReceiptModel.setActualPrice(Double.parseDouble(amount));
                            }
                            if (nutrihealth_coupon_code != null && nutrihealth_coupon_code.length() > 0) {
                                AppVolley.getRequestQueue().add(verifyPromoCode(nutrihealth_coupon_code));
                            } else {
                                // displayDiscountAmount(1, 0) resets the display to the full
                                // consumer price with no discount.
                                displayDiscountAmount(1, 0);
                            }
                        } else {
                            android.util.Log.e("telehealth_coupon_code", String.valueOf(telehealth_coupon_code));

                            if (message != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    tvFreeReason.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    tvFreeReason.setText(Html.fromHtml(message));
                                }

                            }
                            String amount = sp.getString("doctorFee", "");
                            if (!amount.isEmpty()) {
                                preReceiptModel.setConsumerPrice(Double.parseDouble(amount));
                                preReceiptModel.setActualPrice(Double.parseDouble(amount));
                            }
                            if (telehealth_coupon_code != null && telehealth_coupon_code.length() > 0) {
                                AppVolley.getRequestQueue().add(verifyPromoCode(telehealth_coupon_code));
                            } else {
                                displayDiscountAmount(1, 0);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a POST that looks up the coupon by appending the trimmed code to the verify path; the
     * caller queues it. A coupon with a non-null code recomputes the discount and price, fills in
     * the receipt and opens the payment sheet.
     */
    private StringRequest verifyPromoCode(final String promocode) {
        String url = "https://www.clinic-portal.example/" + WebServiceUrls.verifyPromoCode + promocode.trim();
        StringRequest requestApi = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body means the code does not exist.
                        if (!TextUtils.isEmpty(response)) {
                            if (response.length() == 0) {
                                AppUtil.showToast(getApplicationContext(), "Invalid Promocode");
                            } else {
                                Type type = new TypeToken<CouponCode>() {
                                }.getType();
                                couponCode = new Gson().fromJson(response, type);
                                // A reply without a coupon code changes nothing on screen and
                                // opens no sheet.
                                if (couponCode.getCouponCode() != null) {
                                    android.util.Log.e("couponCode - ", "" + couponCode.getCouponCode());
                                    // The amount comes from AppUtil.getDiscountAmount, and the
                                    // price is the consumer price minus that amount, truncated to
                                    // int.
                                    discount_amount = (int) AppUtil.getDiscountAmount(preReceiptModel.getConsumerPrice(), couponCode);
                                    discount_price = (int) (preReceiptModel.getConsumerPrice() - discount_amount);

                                    String strPriceFormat = "<p>" + getString(R.string.indian_rupee_symbol) + "<strike>" + preReceiptModel.getConsumerPrice() + "</strike>" + " \n<b> " + getString(R.string.indian_rupee_symbol) + discount_price + " </b>" + "</p>";
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        telePrice.setText(Html.fromHtml(strPriceFormat, Html.FROM_HTML_MODE_COMPACT));
                                    } else {
                                        telePrice.setText(Html.fromHtml(strPriceFormat));
                                    }
                                    tvFreeReason.setText(getString(R.string.text_first_time_booking));
                                    teleDiscountPrice.setText(getString(R.string.indian_rupee_symbol) + " " + discount_amount);
                                    telePayAmount.setText(getString(R.string.indian_rupee_symbol) + " " + discount_price);
                                    if (preReceiptModel.getDescription() != null) {
                                        doctorDesctv.setText(preReceiptModel.getDescription());
                                    }
                                    if (Constant.MEMBER_NAME != null && Constant.MEMBER_NAME.equals("Myself")) {
                                        doctorNameTv.setText(Constant.MYSELF_NAME);
                                    } else {
                                        doctorNameTv.setText(Constant.MEMBER_NAME);
                                    }
                                    // Opening the sheet here means it appears only after a coupon
                                    // has been verified.
                                    bottomSheetDialog();

                                }
                            }

                        } else {

                            AppUtil.showToast(getApplicationContext(), getResources().getString(R.string.text_promocode_not_exist));
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Also closes any progress dialog still showing from an earlier request.
                dismissProgressDialog();
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    if (response.statusCode == 503) {
                        AppUtil.showToast(getApplicationContext(), getResources().getString(R.string.text_server_busy));
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                }
            }
        }) {


            // The form body is empty because the code travels in the URL.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

        };
        // Initial timeout of 15000 ms, with Volley's default retry count and backoff multiplier.
        requestApi.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return requestApi;
    }


    /**
     * Gathers Razorpay's order id, payment id and signature, with empty strings for missing
     * values, for the status request. It also builds a bundle with the same ids, discount_price as
     * the amount and SUCCESS, under the keys that SaveUserResponse reads.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("razorpay_order_id", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        postParams.put("razorpay_payment_id", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        postParams.put("razorpay_signature", TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());

        Bundle b = new Bundle();
        b.putString("ORDERID", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        b.putString("TXNID", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        b.putString("TXNAMOUNT", String.valueOf(discount_price));
        b.putString("RESPMSG", "SUCCESS");
        b.putString("PATIENTID", String.valueOf(memberId));


        AppVolley.getRequestQueue().add(razorPayPayment.razorPayPaymentStatus(postParams, preReceiptModel, b));
    }

    /**
     * Builds the same fields for a failed payment, and the error text decides the status. Text
     * containing Cancelled saves status 3; otherwise text containing Failed saves 2. Any other
     * message records nothing and leaves orderStatus as it was.
     */
    @Override
    public void onPaymentError(int i, String errorMsg, PaymentData paymentData) {
        //The callback gives us the error code and description.

        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("razorpay_order_id", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        postParams.put("razorpay_payment_id", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        postParams.put("razorpay_signature", TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());

        Bundle b = new Bundle();
        b.putString("ORDERID", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        b.putString("TXNID", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        b.putString("TXNAMOUNT", String.valueOf(discount_price));
        b.putString("RESPMSG", "CANCELLED");
        b.putString("PATIENTID", String.valueOf(memberId));
        // The total is set before saving so the record carries the amount that was due.
        preReceiptModel.setTotalPrice((int) discount_price);
        if (errorMsg.contains("Cancelled")) {
            razorPayPayment.SaveUserRecord(3, preReceiptModel, b);
            orderStatus = "3";
        } else if (errorMsg.contains("Failed")) {
            razorPayPayment.SaveUserRecord(2, preReceiptModel, b);
            orderStatus = "2";
        }

    }

    /**
     * Opens Checkout only when the order response is not empty and the options carry an order_id.
     * The service order id and the gateway order id from the response are stored on the model
     * first; any other case shows a generic error.
     */
    @Override
    public void getOrderDetails(String myResponse, JSONObject options) {
        try {
            if (!myResponse.isEmpty()) {
                if (!AppUtil.getJsonString(options, "order_id").isEmpty()) {
                    JSONObject jsonObject = new JSONObject(myResponse);
                    preReceiptModel.setServiceOrderId(AppUtil.getJsonString(jsonObject, "serviceOrderId"));
                    preReceiptModel.setRazorPayOrderId(AppUtil.getJsonString(jsonObject, "orderId"));
                    // Clears any user data Checkout kept from an earlier session before opening a
                    // new one.
                    Checkout.clearUserData(TelePaymentPreReceipt.this);
                    Checkout checkout = new Checkout();
                    checkout.open(this, options);
                } else {
                    CommonUtils.showErrorDialog(TelePaymentPreReceipt.this, getResources().getString(R.string.text_something_went_wrong));
                }
            } else {
                CommonUtils.showErrorDialog(TelePaymentPreReceipt.this, getResources().getString(R.string.text_something_went_wrong));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
