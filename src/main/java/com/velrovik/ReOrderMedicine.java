/*
 * Shows a past medicine order so it can be ordered again or paid for, lists each medicine line,
 * works out the price and discount totals, and takes payment through Razorpay Checkout. onCreate
 * reads the order from the static serviceOrdersVO and, when an IS_FROM extra is given, a JSON copy
 * of the order. It then calls init to bind the views, listeners to wire the buttons, and setData
 * to fill the screen and set finalAmount. Proceed builds a PreReceiptModel and opens a bottom
 * sheet, where a wallet toggle takes money off finalAmount. The sheet's proceed button starts
 * payment through RazorPayPayment, and the callbacks that follow open Checkout, report the payment
 * status and show the result. finalAmount, g1CashUsed and preReceiptModel are mutable state shared
 * by all these steps, so the order in which they run decides the amount charged.
 */
package com.velrovik;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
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
import com.torbedex.VO.AddressVO;
import com.torbedex.VO.CouponCode;
import com.torbedex.VO.OrderDetail;
import com.torbedex.VO.ServiceOrdersVO;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.MyAddressMapActivity;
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

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that reorders or pays for a medicine order. SaveUserResponse, getPackageResponse and
 * getOrderDetails are the PaymentListener callbacks, since AppCompatActivity declares none of
 * them. onPaymentSuccess and onPaymentError are the Razorpay Checkout results with payment data.
 */
public class ReOrderMedicine extends AppCompatActivity implements PaymentListener, PaymentResultWithDataListener {
    private static final String TAG = ReOrderMedicine.class.getSimpleName();
    private Toolbar toolbar;
    private TextView orderType;
    private TextView orderedDate;
    private TextView shipDate;
    private TextView mrpPrice;
    private TextView payedPrice;
    private TextView discountPrice;
    private TextView youSaveMsg;
    private TextView orderPrice;
    private LinearLayout discountCalLayout;
    private LinearLayout llScrollable;
    private Button btnCancel;
    private Button btnProcced;
    private Button btnAddress;
    private TextView tvAddress;
    private TextView tvAttachment;
    private Button btnChange;
    private LinearLayout addressLayout;
    /**
     * The order this screen shows. init and setData read it without a null check, so it must be
     * assigned before the activity is created. onActivityResult writes the chosen ship address id
     * into it, and the payment calls pass it on.
     */
    public static ServiceOrdersVO serviceOrdersVO;
    /**
     * Built by getPreReceiptModel when Proceed is tapped, replaced by the parsed reply in
     * getPackageResponse, and then updated by the sheet, getOrderDetails and onPaymentError.
     * onPaymentSuccess and onPaymentError read its consumer price as the transaction amount.
     */
    private PreReceiptModel preReceiptModel;
    private CallAmbulance callAmbulance;
    /**
     * Amount to charge. The wallet deduction is subtracted from it and added back on toggle off,
     * sheet cancel and payment error.
     */
    private double finalAmount = 0;
    /**
     * Taken from the first order line in setData. A verified coupon in verifyPromoCode may
     * overwrite it, and it is passed into getPreReceiptModel.
     */
    private int discountType;
    /**
     * The coupon code comes from the first order line. isFrom is "PAY_MEDICINE" for the pay-now
     * flow. Any other value, including the "" it keeps when no IS_FROM extra arrives, means the
     * reorder flow in every check below.
     */
    private String medicine_coupon_code = "",  isFrom = "";
    private LinearLayout layoutBtns;
    private ProgressDialog progressDialog;
    private CouponCode couponCode;
    private int discount;
    private long couponRefId;
    private RazorPayPayment razorPayPayment;
    /**
     * Parsed from the "ordersVO" extra only when IS_FROM is present. onPaymentError reads it in
     * the pay-now branch to rebuild the receipt from its transaction amount.
     */
    private ServiceOrdersVO serviceOrdersVOOldData;
    private long shipAddressId;
    /**
     * cashBackAmount is worked out in setStateChange. g1CashUsed is the wallet amount currently
     * taken off finalAmount. cashback, cashbackUpto and cashbackType keep these defaults (0, 1 and
     * type 1) until verifyPromoCode loads a coupon, so getPercentage returns 0 until then.
     */
    private double cashBackAmount = 0, g1CashUsed = 0, cashbackUpto = 1, cashback = 0;
    private int cashbackType =1;
    /**
     * State of the wallet toggle. It starts true, so the first time the sheet opens,
     * setStateChange takes the wallet off finalAmount. The toggle listener updates it, and it
     * carries over to later sheets.
     */
    boolean isOn = true;
    /**
     * Sums over all order lines, stored in setData and shown in the sheet's MRP and coupon rows.
     */
    private double discountAmount = 0, actualPrice = 0;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reorder_layout);
        BaseLogAnalyticsEvents.createPageEvent(this);
        // The application object. getG1CashUsed reads the wallet balance from it.
        callAmbulance = ((CallAmbulance) getApplicationContext());

        // isFrom and the old order copy are set only when this extra exists. Without it the screen
        // behaves as a reorder.
        if (getIntent() != null && getIntent().hasExtra("IS_FROM")) {
            isFrom = getIntent().getStringExtra("IS_FROM");
            String orderObj = getIntent().getStringExtra("ordersVO");
            serviceOrdersVOOldData = new Gson().fromJson(orderObj, ServiceOrdersVO.class);
        }

        // The order matters: listeners and setData use the views bound in init, and setData sets
        // finalAmount, which Proceed and the sheet read later.
        init();
        listeners();
        setData();

    }

    /**
     * Wires the screen's buttons. The address and change buttons open the address picker only when
     * online. Proceed hides itself, takes a snapshot of the order into preReceiptModel and opens
     * the payment sheet. The attachment link downloads the order's file and opens it in a viewer.
     */
    private void listeners() {

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isOnline(ReOrderMedicine.this)) {
                    BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_RE_ORDER_DELIVERY_ADDRESS_CLICK");
                    getChooseAddress();
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isOnline(ReOrderMedicine.this)) {
                    getChooseAddress();
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }
            }
        });

        btnProcced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFrom.equalsIgnoreCase("PAY_MEDICINE")) {
                    BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_PAY_NOW_PROCEED_CLICK");
                } else {
                    BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_RE_ORDER_PROCEED_CLICK");

                }

                // Proceed stays hidden until a later step shows it again: cancelling the sheet,
                // SaveUserResponse, a Checkout result, or a failure in getOrderDetails. While
                // hidden, a second tap cannot start another payment.
                btnProcced.setVisibility(View.GONE);
                // The model must exist before bottomSheetDialog runs, because the sheet's proceed
                // button writes the cashback, wallet and amount fields into it.
                getPreReceiptModel(serviceOrdersVO, discountType, medicine_coupon_code, finalAmount);
                bottomSheetDialog();
            }
        });

        tvAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The saved name depends on the content type. A type containing "pdf" is saved as
                // fileId.pdf, and any other type as fileId.jpeg. The request carries the file id,
                // the selected patient id and module type 2.
                if(serviceOrdersVO.getFile().getContentType().contains("pdf")){
                    new DownloadFile(serviceOrdersVO.getFile().getContentType()).execute("https://www.medapp.example/webservices/getPatientAttachment?id="+ serviceOrdersVO.getFile().getFileId() + "&patientId=" + AppUtil.getCurrentSelectedPatientId(ReOrderMedicine.this)+"&moduleType=2", serviceOrdersVO.getFile().getFileId()+".pdf");
                    com.torbedex.utils.Log.e("url111","https://www.medapp.example/webservices/getPatientAttachment?id="+ serviceOrdersVO.getFile().getFileId() + "&patientId=" + AppUtil.getCurrentSelectedPatientId(ReOrderMedicine.this));
                }else {
                    new DownloadFile(serviceOrdersVO.getFile().getContentType()).execute("https://www.medapp.example/webservices/getPatientAttachment?id="+ serviceOrdersVO.getFile().getFileId() + "&patientId=" + AppUtil.getCurrentSelectedPatientId(ReOrderMedicine.this)+"&moduleType=2", serviceOrdersVO.getFile().getFileId()+".jpeg");
                    com.torbedex.utils.Log.e("url222","https://www.medapp.example/webservices/getPatientAttachment?id="+ serviceOrdersVO.getFile().getFileId() + "&patientId=" + AppUtil.getCurrentSelectedPatientId(ReOrderMedicine.this));
                }
            }
        });
    }

    /**
     * Replaces preReceiptModel with a new model built from the order's first detail line (service
     * type and SKU), plus the given discount type, coupon and amount. The total price is set equal
     * to the consumer price. The order must have at least one detail line, or get(0) throws. Only
     * the pay-now flow adds the existing order id and isFrom.
     */
    private void getPreReceiptModel(ServiceOrdersVO orderDetail, int discountType, String medicine_coupon_code, double finalAmount) {

        preReceiptModel = new PreReceiptModel();
        preReceiptModel.setServiceType(orderDetail.getOrderDetails().get(0).getServiceType());
        preReceiptModel.setStockKeepingUnit(orderDetail.getOrderDetails().get(0).getSkuCode());
        preReceiptModel.setDiscountType(discountType);
        preReceiptModel.setCouponCode(medicine_coupon_code);
        preReceiptModel.setConsumerPrice(finalAmount);
        preReceiptModel.setTotalPrice(preReceiptModel.getConsumerPrice());
        preReceiptModel.setDescription(orderDetail.getDescription());
        preReceiptModel.setRemarks(orderDetail.getRemarks());
        if (isFrom.equalsIgnoreCase("PAY_MEDICINE")) {
            preReceiptModel.setServiceOrderId(String.valueOf(orderDetail.getOrderId()));
            preReceiptModel.setIsFrom(isFrom);
        }

    }

    /**
     * Binds every view and sets up the toolbar. Its up arrow calls onBackPressed, so leaving this
     * way also logs the back event. It also creates the RazorPayPayment helper used by Proceed and
     * the sheet.
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Re-Order Medicine");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        orderType = (TextView) findViewById(R.id.orderType);
        orderedDate = (TextView) findViewById(R.id.orderedDate);
        shipDate = (TextView) findViewById(R.id.shipDate);
        mrpPrice = (TextView) findViewById(R.id.mrpPrice);
        payedPrice = (TextView) findViewById(R.id.currentPrice);
        discountPrice = (TextView) findViewById(R.id.discountPrice);
        youSaveMsg = (TextView) findViewById(R.id.youSaveMsg);
        orderPrice = (TextView) findViewById(R.id.orderPrice);

        discountCalLayout = (LinearLayout) findViewById(R.id.discountCalLayout);

        llScrollable = (LinearLayout) findViewById(R.id.ll_scrollable);
        tvAttachment = (TextView) findViewById(R.id.tvAttachment);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnProcced = (Button) findViewById(R.id.btnProcced);
        layoutBtns = (LinearLayout) findViewById(R.id.layoutBtns);
        btnCancel.setVisibility(View.GONE);
        addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
        btnAddress = (Button) findViewById(R.id.btnAddress);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        btnChange = (Button) findViewById(R.id.btnChange);

        // The pay-now flow shows the action buttons straight away. A reorder shows only the
        // address button, and onActivityResult swaps in the action buttons once an address is
        // picked.
        if (isFrom.equalsIgnoreCase("PAY_MEDICINE")) {
            btnAddress.setVisibility(View.GONE);
            layoutBtns.setVisibility(View.VISIBLE);
        } else {
            btnAddress.setVisibility(View.VISIBLE);
            layoutBtns.setVisibility(View.GONE);
        }

        // The attachment link appears only when the order has a file, and its click handler relies
        // on this because it reads getFile() without a null check.
        if(serviceOrdersVO.getFile() != null) {
            tvAttachment.setVisibility(View.VISIBLE);
        }else {
            tvAttachment.setVisibility(View.GONE);
        }

        razorPayPayment = new RazorPayPayment(ReOrderMedicine.this, this);
    }

    /**
     * Fills the description, adds one row per order line, then sums the lines and chooses between
     * the discount breakdown and a single price. Each path sets finalAmount, the amount the
     * payment steps start from.
     */
    private void setData() {

        if (serviceOrdersVO.getAddress() != null) {
            serviceOrdersVO.getAddress().getCity();
        }
        if (TextUtils.isEmpty(serviceOrdersVO.getDescription())) {
            orderType.setText("");
        } else {
            orderType.setText(serviceOrdersVO.getDescription());
        }

        // Each line gets its own inflated row. For example, quantity 2 and discount 10 show "2
        // unit(s) - 10% discount", followed by the quantity, the actual price and the line total.
        for (int i = 0; i < serviceOrdersVO.getOrderDetails().size(); i++) {
            final OrderDetail orderDetail = serviceOrdersVO.getOrderDetails().get(i);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vi = inflater.inflate(R.layout.medicine_view_cell, null);
            TextView tvMedicineName = (TextView) vi.findViewById(R.id.tvMedicineName);
            TextView tvMedicineUnits = (TextView) vi.findViewById(R.id.tvMedicineUnits);
            TextView tvMedicineQty = (TextView) vi.findViewById(R.id.tvMedicineQty);
            TextView tvMedicinePrice = (TextView) vi.findViewById(R.id.tvMedicinePrice);
            TextView tvMedicineAmount = (TextView) vi.findViewById(R.id.tvMedicineAmount);
            tvMedicineName.setText(orderDetail.getUnitName());
            tvMedicineUnits.setText(String.format("%s unit(s) - %s%% discount", orderDetail.getQuantity(), orderDetail.getDiscount()));
            tvMedicineQty.setText(String.format("%s", orderDetail.getQuantity()));
            tvMedicinePrice.setText(String.format("%s", orderDetail.getActualPrice()));
            tvMedicineAmount.setText(String.format("%s", orderDetail.getTotal()));
            llScrollable.addView(vi);
        }
        List<OrderDetail> orderDetails = serviceOrdersVO.getOrderDetails();
        double dis = 0.0;
        StringBuilder serviceType = new StringBuilder();
        double total = 0.0, actualPrice = 0.0, discountPrice = 0.0;
        String couponCode = "";
        // total, actualPrice and discountPrice add up across all lines, for example line totals 90
        // and 45 give 135. dis and couponCode keep the last line's values. discountType and
        // medicine_coupon_code always come from the first line.
        for (int i = 0; i < orderDetails.size(); i++) {
            OrderDetail orderDetail = orderDetails.get(i);
            couponCode = orderDetail.getCouponCode();
            serviceType.append(orderDetail.getServiceType());
            total += orderDetail.getTotal();
            dis = orderDetail.getDiscountPercentage();
            actualPrice += orderDetail.getActualPrice();
            discountPrice += orderDetail.getDiscountPrice();
            discountType = orderDetails.get(0).getDiscountType();
            medicine_coupon_code = orderDetails.get(0).getCouponCode();

        }
        // The locals shadow the fields of the same names, so they are copied here for the bottom
        // sheet.
        this.actualPrice = actualPrice;
        this.discountAmount = discountPrice;

        try {

            // The breakdown is used when both the last line's percentage and the summed discount
            // are non-zero, or when the first line has a coupon. For example, dis 10 and discount
            // 15 take the breakdown, with finalAmount set to the summed totals. dis 0 with no
            // coupon shows the order's transaction amount and uses that as finalAmount.
            if ((dis != 0.0 && discountPrice != 0.0) || !TextUtils.isEmpty(orderDetails.get(0).getCouponCode())) {
                discountData(actualPrice, total, couponCode, discountPrice);

            } else {
                discountCalLayout.setVisibility(View.GONE);
                orderPrice.setVisibility(View.VISIBLE);
                try {
                    String text = getResources().getString(R.string.indian_rupee_symbol) + " " + serviceOrdersVO.getTxnAmount();
                    finalAmount = serviceOrdersVO.getTxnAmount();
                    orderPrice.setText(text);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

            // If parsing fails, the shared catch below handles it. The prices are already set by
            // then, and only the date views stay empty.
            Date outputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.getDefault()).parse(serviceOrdersVO.getOrderDate());
            String orderDate = AppUtil.getFormattedDate(outputDate, "dd MMM yyyy");
            orderedDate.setText(String.format("%s %s", getResources().getString(R.string.text_booked_on), orderDate));

            // The ship date is stored in UTC and shown in local time.
            String shipDateStr = "Delivered On : " + AppUtil.ConvertUtcToLocal(serviceOrdersVO.getShipDate(), "dd MMM yyyy");
            shipDate.setText(shipDateStr);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the struck-through MRP, the paid total, a coupon message and the discount, and sets
     * finalAmount to the total. Each block has its own try, so a failure in one does not skip the
     * others. When online with a non-empty first-line coupon, it also verifies the coupon to load
     * the cashback settings.
     */
    private void discountData(double actualPricee, double total, String couponCode, double discountPrice) {
        discountCalLayout.setVisibility(View.VISIBLE);
        orderPrice.setVisibility(View.GONE);


        try {
            String text = getResources().getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(actualPricee, 2);
            finalAmount = total;
            mrpPrice.setText(text);
            // Adds the strike-through flag to the existing paint flags without clearing them.
            mrpPrice.setPaintFlags(mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String text = getResources().getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(total, 2);
            payedPrice.setText(text);
            orderPrice.setText(text);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!TextUtils.isEmpty(couponCode)) {
                // "Coupon " is 7 characters, so the span starts at 7 and covers the code's length.
                // For a 6-character code, the bold 1.2x span covers characters 7 to 13.
                String word2 = "Coupon " + couponCode.toUpperCase() + " & You Save : ";
                int start = 7;
                int end = start + couponCode.length();
                SpannableStringBuilder str2 = new SpannableStringBuilder(word2);
                str2.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                str2.setSpan(new RelativeSizeSpan(1.2f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                youSaveMsg.setText(str2);
            } else {
                youSaveMsg.setText(R.string.you_save);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(couponCode)) {
                String text = getResources().getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(discountPrice, 2);
                this.discountPrice.setText(text);
            } else {
                String text = getResources().getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(discountPrice, 2);
                this.discountPrice.setText(text);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The display uses the last line's couponCode, but verification sends medicine_coupon_code
        // from the first line. The reply fills discountType and the cashback fields that
        // getPercentage reads.
        if (AppUtil.isOnline(ReOrderMedicine.this)) {
            if (medicine_coupon_code != null && medicine_coupon_code.length() > 0) {
                AppVolley.getRequestQueue().add(verifyPromoCode(medicine_coupon_code));
            }
        }

    }

    @Override
    public void SaveUserResponse(String response, Bundle bundle) {
        btnProcced.setVisibility(View.VISIBLE);
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errorCode = AppUtil.getJsonInt(jsonObject, "code");
                if (errorCode == 0) {
                    // getLong throws JSONException when orderId is missing, which skips the status
                    // switch and lands in the catch.
                    jsonObject.getLong("orderId");
                    int status = jsonObject.getInt("paymentStatus");
                    /**
                     * Code to identify transaction status
                     *
                     * 1 Success
                     * 2 Failed
                     * 3 Cancelled
                     */
                    switch (status) {
                        case 1:

                            // Success hides Proceed again, undoing the show at the top of this
                            // method.
                            btnProcced.setVisibility(View.GONE);
                            if (isFrom.equalsIgnoreCase("PAY_MEDICINE")) {
                                BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_PAY_NOW_PLACED_SUCCESSFULLY");
                            } else {
                                BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_RE_ORDER_PLACED_SUCCESSFULLY");

                            }

                           
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            // The dialog cannot be cancelled, so OK is the only way out. OK opens
                            // the dashboard on its transactions view and finishes this screen.
                            builder.setCancelable(false);
                            builder.setMessage("Order Placed Successfully")
                                    .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            Intent intent = new Intent(ReOrderMedicine.this.getApplicationContext(), G1DashBoardActivity.class);
                                            intent.putExtra("goTo", "MY_TRANSACTIONS");
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                            break;
                        case 2:
                            if (isFrom.equalsIgnoreCase("PAY_MEDICINE")) {
                                BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_PAY_NOW_FAILED");
                            } else {
                                BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_RE_ORDER_FAILED");

                            }

                            AppUtil.showToast(ReOrderMedicine.this, "Your Transaction Failed");
                            break;
                        case 3:
                            if (isFrom.equalsIgnoreCase("PAY_MEDICINE")) {
                                BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_PAY_NOW_CANCELLED");
                            } else {
                                BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_RE_ORDER_CANCELLED");
                            }
                            AppUtil.showToast(ReOrderMedicine.this, "Your Transaction Cancelled");
                            break;
                        // Any other status changes nothing beyond the Proceed button shown at the
                        // top.
                        default:
                            break;
                    }

                } else {
                    AppUtil.RetrofitServerErrorHandler(AppUtil.getJsonInt(jsonObject, "code"), this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(TAG, response);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }

    }

    @Override
    public void getPackageResponse(String response) {
        if (response != null) {
            Gson gson = new Gson();
            try {
                preReceiptModel = gson.fromJson(response, PreReceiptModel.class);
                if (preReceiptModel != null && preReceiptModel.getCode() == 0) {

                    // These overwrite the server's values, so the charge is the screen's current
                    // finalAmount, after any wallet deduction.
                    preReceiptModel.setCouponCode(medicine_coupon_code);
                    preReceiptModel.setConsumerPrice(finalAmount);
                    preReceiptModel.setTotalPrice(preReceiptModel.getConsumerPrice());

                    // Razor Payment
                    razorPayPayment.startPaymentReorder(preReceiptModel, serviceOrdersVO.getPatientId(), String.valueOf(preReceiptModel.getConsumerPrice()), serviceOrdersVO);
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                }
            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
            }

        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    @Override
    public void getOrderDetails(String getOrderId, final JSONObject jsonObject) {
        try {
            if (!getOrderId.isEmpty() && !AppUtil.getJsonString(jsonObject, "order_id").isEmpty()) {
                JSONObject obj = new JSONObject(getOrderId);
                preReceiptModel.setRazorPayOrderId(AppUtil.getJsonString(obj, "orderId"));
                preReceiptModel.setServiceOrderId(AppUtil.getJsonString(obj, "serviceOrderId"));
                // Clears user data that Checkout stored from earlier sessions before opening a new
                // one.
                Checkout.clearUserData(ReOrderMedicine.this);
                Checkout checkout = new Checkout();
                checkout.open(ReOrderMedicine.this, jsonObject);
            } else {
                // Any failure to open Checkout shows Proceed again so the user can retry.
                CommonUtils.showErrorDialog(ReOrderMedicine.this, getResources().getString(R.string.text_something_went_wrong));
                btnProcced.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            btnProcced.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds, but does not queue, a POST request for the coupon, with empty form params, the app
     * headers and a progress dialog if none is open. A reply holding a coupon code copies its
     * discount and cashback settings into the fields. An empty reply shows a "does not exist"
     * toast. On an error, only a 503 status or no response at all shows a message.
     */
    private StringRequest verifyPromoCode(final String promoCode) {

        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(ReOrderMedicine.this);
        }
        // The trimmed code is added to the end of the verify endpoint path.
        String url = "https://www.medapp.example/" + WebServiceUrls.verifyPromoCode + promoCode.trim();

        com.torbedex.utils.Log.d(TAG, "URL - " + url);

        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        dismissProgressDialog();
                        com.torbedex.utils.Log.d(TAG, "verifyPromoCode - " + response);
                        if (!TextUtils.isEmpty(response)) {
                            if (response != null && response.length() != 0) {
                                Type cartItemVO = new TypeToken<CouponCode>() {
                                }.getType();
                                couponCode = new Gson().fromJson(response, cartItemVO);
                                // Only a reply that carries a coupon code changes the fields.
                                // Otherwise the earlier values, or the defaults, stay in place.
                                if (couponCode.getCouponCode() != null) {
                                    Log.e("couponCode - ", "" + couponCode.getCouponCode());

                                    discountType = couponCode.getDiscountType();
                                    discount = couponCode.getDiscount();
                                    couponRefId = couponCode.getId();

                                    // These three fields feed getPercentage when the sheet works
                                    // out cashBackAmount.
                                    cashback = couponCode.getCashback();

                                    cashbackUpto = couponCode.getCashbackUpto();
                                    cashbackType = couponCode.getCashbackType();

                                }
                            } else {

                                AppUtil.showToast(getApplicationContext(), "Invalid Promocode");
                            }
                        } else {

                            AppUtil.showToast(getApplicationContext(), getResources().getString(R.string.text_promocode_not_exist));


                        }
                    }
                }, new Response.ErrorListener() {

            @SuppressLint("StringFormatMatches")
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    // Only 503 shows a message. Other HTTP error statuses just close the dialog.
                    if (response.statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                        AppUtil.showToast(getApplicationContext(), getResources().getString(R.string.text_server_busy));
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                }
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                return new HashMap<String, String>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

        };

        // Each attempt times out after 15000 ms, and Volley's default retry count and backoff
        // apply.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return strReq;
    }


    @Override
    public void onPaymentSuccess(String orderId, PaymentData paymentData) {
        btnProcced.setVisibility(View.VISIBLE);
        if (isFrom.equalsIgnoreCase("PAY_MEDICINE")) {
            BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_PAY_NOW_PAYMENT_SUCCESS");
        } else {
            BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_RE_ORDER_PAYMENT_SUCCESS");
        }


        HashMap<String, String> params = new HashMap<>();
        params.put("razorpay_order_id", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        params.put("razorpay_payment_id", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        params.put("razorpay_signature", TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());
        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        bundle.putString("TXNID", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        bundle.putString("TXNAMOUNT", String.valueOf(preReceiptModel.getConsumerPrice()));
        bundle.putString("RESPMSG", "SUCCESS");
        bundle.putString("PATIENTID", String.valueOf(AppUtil.getCurrentSelectedPatientId(ReOrderMedicine.this)));
        AppVolley.getRequestQueue().add(razorPayPayment.razorPayPaymentStatus(params, preReceiptModel, bundle));
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        btnProcced.setVisibility(View.VISIBLE);
        if (isFrom.equalsIgnoreCase("PAY_MEDICINE")) {
            BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_PAY_NOW_PAYMENT_FAILED");
        } else {
            BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_RE_ORDER_PAYMENT_FAILED");
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("razorpay_order_id", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        params.put("razorpay_payment_id", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        params.put("razorpay_signature", TextUtils.isEmpty(paymentData.getSignature()) ? "" : paymentData.getSignature());
        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", TextUtils.isEmpty(paymentData.getOrderId()) ? "" : paymentData.getOrderId());
        bundle.putString("TXNID", TextUtils.isEmpty(paymentData.getPaymentId()) ? "" : paymentData.getPaymentId());
        bundle.putString("TXNAMOUNT", String.valueOf(preReceiptModel.getConsumerPrice()));
        bundle.putString("RESPMSG", "CANCELLED");
        bundle.putString("PATIENTID", String.valueOf(AppUtil.getCurrentSelectedPatientId(ReOrderMedicine.this)));

        // update payment failed or cancelled status (2 = failed, 3 = cancelled)
        if (isFrom.equalsIgnoreCase("PAY_MEDICINE")) {
            // Undoes the sheet's deduction so a retry starts from the amount before the wallet.
            // For example, 450 charged with 50 used gives 500 again.
            finalAmount = finalAmount + g1CashUsed;
            // isFrom can only be PAY_MEDICINE when the IS_FROM extra was present, and that is when
            // this copy is parsed. The receipt is rebuilt from the copy's first line and
            // transaction amount, with the wallet fields set to zero.
            getPreReceiptModel(serviceOrdersVOOldData, serviceOrdersVOOldData.getOrderDetails().get(0).getDiscountType(), serviceOrdersVOOldData.getOrderDetails().get(0).getCouponCode(), serviceOrdersVOOldData.getTxnAmount());
            preReceiptModel.setG1CashUsed(0);
            preReceiptModel.setG1CashBack(0);
            // The match is case-sensitive and looks for the word anywhere in the error text.
            if (s.contains("Cancelled")) {
                razorPayPayment.SaveUserRecordMedicinePay(3, preReceiptModel, bundle, serviceOrdersVOOldData);
            } else if (s.contains("Failed")) {
                razorPayPayment.SaveUserRecordMedicinePay(2, preReceiptModel, bundle, serviceOrdersVOOldData);
            }
        } else {
            finalAmount = finalAmount + g1CashUsed;
            if (s.contains("Cancelled")) {
                razorPayPayment.SaveUserRecordMedicinePay(3, preReceiptModel, bundle, serviceOrdersVO);
            } else if (s.contains("Failed")) {
                razorPayPayment.SaveUserRecordMedicinePay(2, preReceiptModel, bundle, serviceOrdersVO);
            }
        }
    }


    /**
     * Setting the field to null makes the next verify or download create a new dialog. While the
     * activity is finishing, nothing is done and the field keeps its dialog.
     */
    private void dismissProgressDialog() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The back event is logged with the flow's name after the default back handling, then the
     * screen finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isFrom.equalsIgnoreCase("PAY_MEDICINE")) {
            BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_PAY_NOW_BACK_CLICK");
        } else {
            BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_RE_ORDER_BACK_CLICK");
        }
        finish();
    }

    /**
     * Opens the map address picker in edit mode for the selected patient, tagged as coming from
     * reorder. Request code 1001 is the one onActivityResult handles.
     */
    private void getChooseAddress() {


        if (AppUtil.isOnline(ReOrderMedicine.this)) {
            Intent intent = new Intent(this, MyAddressMapActivity.class);
            intent.putExtra("edit", true);
            //pass patient id get address.
            intent.putExtra("patient_id", AppUtil.getCurrentSelectedPatientId(ReOrderMedicine.this));
            intent.putExtra("IS_FROM", "RE_ORDER_MEDICINE");
            startActivityForResult(intent, 1001);
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                if (data != null) {
                    try {
                        BaseLogAnalyticsEvents.createCustomEvent(ReOrderMedicine.this, "MEDICINE_RE_ORDER_ADDRESS_SELECTED");

                        AddressVO addressVO = (AddressVO) data.getSerializableExtra("book_now_address");
                        btnAddress.setVisibility(View.GONE);
                        layoutBtns.setVisibility(View.VISIBLE);
                        // The id is written into serviceOrdersVO below, which goes with the order
                        // into payment.
                        shipAddressId = addressVO.getId();

                        addressVO.getCity();
                        addressLayout.setVisibility(View.VISIBLE);
                        // Three lines: name, address, mobile number. For example, additional "Flat
                        // 2" and street "Main Rd" give "Flat 2 , Main Rd" on the middle line.
                        String address = addressVO.getName() + "\n" + getAddress(addressVO) + "\n" + addressVO.getMobileNumber();
                        tvAddress.setText(address);
                        serviceOrdersVO.setShipAddressId(shipAddressId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
                break;
        }
    }


    /**
     * Returns the street alone when the additional address is empty. Otherwise it joins the two
     * parts with " , ".
     */
    private String getAddress(AddressVO addressVO) {
        String address = "";
        if (!TextUtils.isEmpty(addressVO.getAdditionalAddress())) {
            address = addressVO.getAdditionalAddress() + " , ";
        }
        // When the street is empty but the additional address is not, the result ends with " , ".
        // When both are empty, it is "".
        address += !TextUtils.isEmpty(addressVO.getStreetAddress()) ? addressVO.getStreetAddress() : "";
        return address;

    }

    /**
     * Downloads the order's attachment in the background, then opens it. The constructor runs on
     * the UI thread and shows the progress dialog. doInBackground creates the folder and file and
     * downloads into it. onPostExecute closes the dialog and opens a viewer. Only a failure to
     * create the file is reported, and the download's result is not checked here.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        String fileName;
        String content_type;
        boolean fileCreated = true;

        private DownloadFile(String content_type) {
            this.content_type = content_type;
            if (progressDialog == null) {
                progressDialog = CommonUtils.showProgressDialog(ReOrderMedicine.this);
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            fileName = strings[1];
            // mkdir returns false when the folder already exists, and that is ignored.
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "CallAMbulance_PDF");
            folder.mkdir();
            File pdfFile = new File(folder, fileName);
            try {
                // An existing file with the same name does not count as a failure, because
                // createNewFile then returns false without throwing.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                fileCreated = false;
                return null;
            }
            CommonUtils.downloadFileFromServer(fileUrl, pdfFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgressDialog();
            if (!fileCreated) {
                Toast.makeText(ReOrderMedicine.this, getString(R.string.text_something_went_wrong),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Both branches rebuild the same folder and name that doInBackground used.
            File pdfFile = null;
            if(content_type.contains("pdf")) {
              pdfFile = new File(Environment.getExternalStorageDirectory() + "/CallAMbulance_PDF/" + fileName);
            }else {
                 pdfFile = new File(Environment.getExternalStorageDirectory() + "/CallAMbulance_PDF/" + fileName);
            }
            Log.e("pdfFile", pdfFile.getAbsolutePath());
            Uri path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(ReOrderMedicine.this, getPackageName() + ".provider", pdfFile)
                    : Uri.fromFile(pdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, content_type);
            // The read grant lets the viewer app open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // When no app can view the type, a toast is shown instead of a crash.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ReOrderMedicine.this, getString(R.string.no_view_pdf),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the payment sheet. It reads the wallet percentage and balance from a CallAmbulance
     * created here and hides the wallet row when the balance is 0. The sheet cannot be dismissed
     * by back or by touching outside, so only its two buttons close it. Proceed copies the
     * cashback, wallet and amount into preReceiptModel and starts payment. Cancel puts the wallet
     * amount back.
     */
    private void bottomSheetDialog() {
        View view = getLayoutInflater().inflate(R.layout.payment_details_view, null);
        final LabeledSwitch swchButton = (LabeledSwitch) view.findViewById(R.id.custom_switch);

        TextView tvG1CashPer = (TextView) view.findViewById(R.id.g1_cash_per);
        CallAmbulance mainActivity = new CallAmbulance();
        tvG1CashPer.setText("(Maximum Applied is " + mainActivity.getG1CashPer() + "%)" );

        View divider = view.findViewById(R.id.row_g1_cash);
        TableRow layout = (TableRow) view.findViewById(R.id.wallet_toggle_layout);
        if (mainActivity.getG1Cash() == 0) {
            layout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        final TextView tvDeductedG1Cash = (TextView) view.findViewById(R.id.tv_deducted_g1_cash);
        Button bCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnProcceed = (Button) view.findViewById(R.id.btnProcced);
        TextView txtMrp = view.findViewById(R.id.tv_total_mrp_price);
        TextView txtAvailibity = view.findViewById(R.id.tvAvaliableCash);
        txtAvailibity.setVisibility(View.GONE);
        final TextView tvAvailableCash = (TextView) view.findViewById(R.id.tvAvaliableCash);
        final TextView tvCouponAmount = (TextView) view.findViewById(R.id.tv_coupon_amount);
        final TextView tvNetPayable = (TextView) view.findViewById(R.id.tv_net_payable);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        // Applies the current toggle state before the sheet is shown. With isOn true it takes the
        // wallet off once. For example, finalAmount 500, 10% and balance 30 give min(50, 30) = 30
        // used and 470 net payable.
        setStateChange(swchButton, tvDeductedG1Cash, tvNetPayable);
        tvAvailableCash.setText("(" + mainActivity.getG1Cash() + ")");
        txtMrp.setText(getString(R.string.indian_rupee_symbol) + " " + actualPrice);
        tvCouponAmount.setText(getString(R.string.indian_rupee_symbol) + " " + discountAmount);
        // The toggle only fires on a change. The new state is kept in the field so later sheets
        // start from it, then the amounts are recalculated.
        swchButton.setOnToggledListener(new OnToggledListener() {

            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                ReOrderMedicine.this.isOn = isOn;
                setStateChange(swchButton, tvDeductedG1Cash, tvNetPayable);
            }
        });


        btnProcceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed before the online check, in both branches.
                bottomSheetDialog.dismiss();
                if (AppUtil.isOnline(ReOrderMedicine.this)) {
                    // finalAmount already has the wallet taken off, so the consumer and total
                    // prices sent are the net payable.
                    preReceiptModel.setG1CashBack(cashBackAmount);
                    preReceiptModel.setG1CashUsed(g1CashUsed);
                    preReceiptModel.setConsumerPrice(finalAmount);
                    preReceiptModel.setTotalPrice(preReceiptModel.getConsumerPrice());

                    // Razor Payment
                    razorPayPayment.startPaymentReorder(preReceiptModel, serviceOrdersVO.getPatientId(), String.valueOf(preReceiptModel.getConsumerPrice()), serviceOrdersVO);
                } else {
                    AppUtil.showToast(ReOrderMedicine.this, getString(R.string.network_error));
                }

            }
        });

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                btnProcced.setVisibility(View.VISIBLE);
                // Restores the amount the sheet took off, so reopening starts clean. For example,
                // 470 + 30 gives 500.
                finalAmount = finalAmount + g1CashUsed;
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Cashback for an amount, always capped at cashbackUpto. Type 1 is the flat cashback value:
     * amount 500, cashback 50, cap 100 gives min(50, 100) = 50. Any other type treats cashback
     * as a percentage: 500 / 100 * 10 = 50, and min(50, 100) = 50. Until a coupon is verified, the
     * defaults (type 1, cap 1) give at most 1.
     */
    private double getPercentage(double amount, int cashbackType) {
        double per = 0;

        if (cashbackType == 1) {
            per = cashback;
        } else {
            per = amount / 100 * cashback;
        }

        return Math.min(per, cashbackUpto);
    }

    /**
     * Wallet use is the given percentage of the amount, capped at the wallet balance. For example,
     * 500 at 10% is 50, and a balance of 30 caps it at 30.
     */
    private double getG1CashUsed(double amount, double g1CashPer) {
        double per = amount / 100 * g1CashPer;
        return Math.min(per, callAmbulance.getG1Cash());
    }

    /**
     * On: works out the cashback from the amount before deduction, works out the wallet use from
     * the current finalAmount, subtracts it, and shows both rounded to 2 places. Off: adds the
     * wallet amount back and sets it to zero. Each branch also recolours the switch. For example,
     * 500 with type 2, 5% cashback and cap 100 gives 25 cashback, and a 30 wallet leaves 470.
     */
    private void setStateChange(LabeledSwitch swchButton, TextView tvDeductedG1Cash, TextView tvNetPayable) {
        if (isOn) {
            swchButton.setOn(true);
            swchButton.setLabelOn("");
            cashBackAmount = AppUtil.round(getPercentage(finalAmount, cashbackType), 2);
            CallAmbulance mainActivity = new CallAmbulance();
            g1CashUsed = AppUtil.round(getG1CashUsed(finalAmount, mainActivity.getG1CashPer()), 2);
            finalAmount = finalAmount - g1CashUsed;
            tvDeductedG1Cash.setText(getString(R.string.indian_rupee_symbol) + " " + g1CashUsed);
            tvNetPayable.setText(getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(finalAmount, 2));
            // The getColor overload that takes a theme exists only from API 23, so older versions
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                swchButton.setColorOn(this.getResources().getColor(R.color.connect_green, this.getTheme()));
                swchButton.setColorBorder(this.getResources().getColor(R.color.connect_green, this.getTheme()));
                swchButton.setColorOff(this.getResources().getColor(R.color.white, this.getTheme()));

            } else {
                swchButton.setColorOn(this.getResources().getColor(R.color.connect_green));
                swchButton.setColorBorder(this.getResources().getColor(R.color.connect_green));
                swchButton.setColorOff(this.getResources().getColor(R.color.white));
            }
        } else {
            // Adds back exactly what the on branch removed, for example 470 + 30 = 500. Setting
            // g1CashUsed to zero makes a later add-back, on cancel or error, add nothing.
            finalAmount = finalAmount + g1CashUsed;
            g1CashUsed = 0;
            tvDeductedG1Cash.setText(getString(R.string.indian_rupee_symbol) + " " + g1CashUsed);
            tvNetPayable.setText(getString(R.string.indian_rupee_symbol) + " " + AppUtil.round(finalAmount, 2));
            swchButton.setOn(false);
            swchButton.setLabelOff("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                swchButton.setColorOff(this.getResources().getColor(R.color.grayColor, this.getTheme()));
                swchButton.setColorBorder(this.getResources().getColor(R.color.grayColor, this.getTheme()));
                swchButton.setColorOn(this.getResources().getColor(R.color.white, this.getTheme()));

            } else {
                swchButton.setColorOff(this.getResources().getColor(R.color.grayColor));
                swchButton.setColorBorder(this.getResources().getColor(R.color.grayColor));
                swchButton.setColorOn(this.getResources().getColor(R.color.white));
            }
        }
    }
}
