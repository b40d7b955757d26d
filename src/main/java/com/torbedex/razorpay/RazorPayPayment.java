/*
 * Runs a payment flow against a backend and a checkout: it fetches package details, asks the
 * server to prepare a payment order, then reports the payment status and saves the service order.
 * Each server reply goes to the PaymentListener given at construction. Every call is a Volley
 * StringRequest built by a factory method and queued on the queue from AppVolley. One
 * ProgressDialog field is shared by the requests: it is created on first use, shown again on later
 * use, and dismissed in their response and error paths. startPayment and startPaymentReorder load
 * the user record that the prepare response later reads for prefill, and setOrderDate supplies the
 * timestamp written into every order record these methods build.
 */
package com.torbedex.razorpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.G1UserCashLocal;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ServiceOrdersVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.interfaces.PaymentListener;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.zenrazo.Utils.TeleConstants;
import com.zenrazo.vo.PreReceiptModel;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RazorPayPayment {
    /**
     * Timestamp text put into each order record built here; it stays empty until setOrderDate is
     * called.
     */
    private String orderDate = "";
    private static final String TAG = RazorPayPayment.class.getSimpleName();
    private Activity activity;
    private PreReceiptModel preReceiptModel;
    private RequestQueue mRequestQueue;
    /**
     * Loaded by startPayment or startPaymentReorder and read by the prepare response to prefill
     * email and contact, so it is null until one of those runs.
     */
    private UserInfoVO mUserInfoVO;
    /**
     * Replaced with a new map on each start call and then handed to prepareRazorPayment, whose
     * parameter of the same name shadows this field.
     */
    private HashMap<String, String> paramMap;
    private PaymentListener paymentListener;
    /**
     * Shared by every request in this class. ShowProgress, razorPayPaymentStatus and SaveUserData
     * create it when it is null; later calls reuse the same instance.
     */
    private ProgressDialog progressDialog;
    private Context context;

    public RazorPayPayment(Context context, PaymentListener listener) {
        this.context = context;
        // The context must be an Activity: this cast throws ClassCastException for any other
        // Context, such as an application context.
        activity = ((Activity) context);
        this.paymentListener = listener;
        // The queue is fetched once here; startPayment and startPaymentReorder fetch it again from
        // AppVolley instead of using this field.
        mRequestQueue = AppVolley.getRequestQueue();
    }

    public void setPreReceiptModel(PreReceiptModel receiptModel) {
        this.preReceiptModel = receiptModel;
    }

    public void setOrderDate(Date orderDate) {
        // HH is the 24-hour clock, so 2 PM is written as 14. Locale.ENGLISH keeps ASCII digits
        // whatever the device locale is.
        this.orderDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(orderDate);
    }

    /**
     * All three overloads follow the same pattern: check connectivity, then queue the matching
     * request. When offline, only a toast appears: no request is built, no dialog is shown and the
     * listener is not called.
     */
    public void getPackageApi(long consultID, String team, String type) {
        if (AppUtil.isOnline(context)) {
            mRequestQueue.add(getPackageDetails(consultID, team, type));
        } else {
            AppUtil.showToast(context, context.getString(R.string.network_error));
        }
    }


    /**
     * Same as the other overloads, but the patient and doctor coordinates go into the request
     * path.
     */
    public void getPackageApi(long consultID, String team, String type, double patLat, double patLng, double docLat, double docLng) {
        if (AppUtil.isOnline(context)) {
            mRequestQueue.add(getPackageDetails(consultID, team, type, patLat, patLng, docLat, docLng));
        } else {
            AppUtil.showToast(context, context.getString(R.string.network_error));
        }
    }


    /**
     * The Long patientId is unboxed when passed to the private long parameter, so a null value
     * throws NullPointerException here. The status argument arrives in the parameter named
     * locationId.
     */
    public void getPackageApi(long consultID, String team, String type, Long patientId, int status) {
        if (AppUtil.isOnline(context)) {
            mRequestQueue.add(getPackageDetails(consultID, team, type, patientId, status));
        } else {
            AppUtil.showToast(context, context.getString(R.string.network_error));
        }
    }

    /**
     * Building the request already shows the progress dialog. Both the success and the error path
     * dismiss it. A 503 gets a non-cancellable busy dialog, and any other error goes to
     * showErrorDialog.
     */
    private StringRequest getPackageDetails(long consultId, String team, String type, long patientId, int locationId) {
        // Shows the dialog while the request is only being built. The listeners below call
        // progressDialog.isShowing() with no null check and depend on this call having created the
        // dialog.
        ShowProgress("Loading...");
        String url = "https://www.service.example/" + TeleConstants.getPackageDetails(consultId, team, type, patientId, locationId);
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The raw response string is passed on unparsed, and the listener does the
                // parsing.
                paymentListener.getPackageResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Volley leaves networkResponse null when no HTTP reply arrived, for example after
                // a timeout or with no connection. Those errors skip the status check and get the
                // generic dialog.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        // Back and touches outside the dialog do not close it, so the bt_done
                        // button is the only way to dismiss it.
                        alertDialog.setCancelable(false);
                        LayoutInflater inflater = activity.getLayoutInflater();
                        @SuppressLint("InflateParams")
                        View dialogView = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        alertDialog.setView(dialogView);
                        TextView serverDialogButton = dialogView.findViewById(R.id.bt_done);
                        // Declared final so the anonymous click listener can capture it and
                        // dismiss the dialog.
                        final AlertDialog alert = alertDialog.create();
                        serverDialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    } else {
                        AppUtil.showErrorDialog(context, error);
                    }
                } else {
                    AppUtil.showErrorDialog(context, error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The logged patient record is dereferenced directly, so a null return throws
                // while Volley reads the parameters.
                PatientUserVO loggedPatientVO = AppUtil.getLoggedPatientVO(context);
                Map<String, String> params = new HashMap<String, String>();
                params.put("patientId", String.valueOf(loggedPatientVO.getPatientId()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley's default headers from super are passed through AppUtil.addHeadersForApp,
                // which returns the map sent with the request.
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }
        };
        // Initial timeout 15000 ms, one retry, backoff multiplier 1.0. Volley adds timeout times
        // multiplier on a retry, so the second attempt waits 15000 + 15000 = 30000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                1.0f));
        return req;
    }

    /**
     * Variant with consultation id, team and type only. It has a longer timeout than the other two
     * overloads.
     */
    private StringRequest getPackageDetails(long consultId, String team, String type) {
        ShowProgress("Loading...");
        String url = "https://www.service.example/" + TeleConstants.getPackageDetails(consultId, team, type);
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                paymentListener.getPackageResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setCancelable(false);
                        LayoutInflater inflater = activity.getLayoutInflater();
                        @SuppressLint("InflateParams")
                        View dialogView = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        alertDialog.setView(dialogView);
                        TextView serverDialogButton = dialogView.findViewById(R.id.bt_done);
                        final AlertDialog alert = alertDialog.create();
                        serverDialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    } else {
                        AppUtil.showErrorDialog(context, error);
                    }
                } else {
                    AppUtil.showErrorDialog(context, error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                PatientUserVO loggedPatientVO = AppUtil.getLoggedPatientVO(context);
                Map<String, String> params = new HashMap<String, String>();
                params.put("patientId", String.valueOf(loggedPatientVO.getPatientId()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }
        };
        // 25000 ms for the first attempt, and one retry at 25000 + 25000 × 1.0 = 50000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                1,
                1.0f));
        return req;
    }


    /**
     * Variant that puts the patient and doctor coordinates into the request path. Its success and
     * error handling match the other overloads.
     */
    private StringRequest getPackageDetails(long consultId, String team, String type, double patLat, double patLng, double docLat, double docLng) {
        ShowProgress("Loading...");
        String url = "https://www.service.example/" + TeleConstants.getPackageDetails(consultId, team, type, patLat, patLng, docLat, docLng);
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                paymentListener.getPackageResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setCancelable(false);
                        LayoutInflater inflater = activity.getLayoutInflater();
                        @SuppressLint("InflateParams")
                        View dialogView = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        alertDialog.setView(dialogView);
                        TextView serverDialogButton = dialogView.findViewById(R.id.bt_done);
                        final AlertDialog alert = alertDialog.create();
                        serverDialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    } else {
                        AppUtil.showErrorDialog(context, error);
                    }
                } else {
                    AppUtil.showErrorDialog(context, error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                PatientUserVO loggedPatientVO = AppUtil.getLoggedPatientVO(context);
                Map<String, String> params = new HashMap<String, String>();
                params.put("patientId", String.valueOf(loggedPatientVO.getPatientId()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }
        };
        // First attempt 15000 ms, one retry at 30000 ms.
        req.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                1.0f));
        return req;
    }

    /**
     * Builds two objects: checkoutJSON holds the checkout options and paramMap holds the form
     * fields for the prepare request. It also saves an order record as JSON, then queues
     * prepareRazorPayment. Any exception thrown in the try block, such as a JSON error or a null
     * user record, dismisses the dialog and shows a toast with the exception message; nothing is
     * queued then.
     */
    public void startPayment(PreReceiptModel model, long userId, String amount) {
        Activity activity = ((Activity) context);
        final JSONObject checkoutJSON = new JSONObject();
        try {
            // The dialog is shown before any work, which is why the catch block below must dismiss
            // it.
            ShowProgress("Loading...");
            // Must be set before the prepare request runs, because its response reads email and
            // phone from this object. A null result throws at the mobile lookup below and ends in
            // the catch block.
            mUserInfoVO = DatabaseHandler.dbInit(activity).getUserInfo(userId);
            paramMap = new HashMap<>();
            checkoutJSON.put("currency", "INR");
            checkoutJSON.put("description", model.getServiceDescription());
            checkoutJSON.put("name", model.getServiceType());
            // org.json accepts this lenient literal with an unquoted key and single quotes, and
            // stores it as a nested object under theme.
            checkoutJSON.put("theme", new JSONObject("{color: '#3594E2'}"));
            paramMap.put("skuCode", model.getStockKeepingUnit());
            // userId + "" writes the long in decimal, so 42 becomes the text 42.
            paramMap.put("CUST_ID", userId + "");
            // amount is already a String. Concatenating with "" turns a null amount into the
            // four-letter text null instead of throwing.
            paramMap.put("amount", amount + "");
            paramMap.put("appPackageName", context.getString(R.string.package_name));
            paramMap.put("service", model.getServiceType());
            paramMap.put("orgId", String.valueOf(model.getOrgId()));
            paramMap.put("ORDER_DETAILS", model.getDescription());
            // TextUtils.isEmpty is true for both null and "", so the mobile field is "" in either
            // case and never null.
            paramMap.put("mobile", TextUtils.isEmpty(mUserInfoVO.getPhoneNumber()) ? "" : mUserInfoVO.getPhoneNumber());
            // This changes the caller's model, so its service order id stays "0" after the call
            // returns.
            model.setServiceOrderId("0");

            // The record is built with an empty Bundle and status 0. Its JSON text travels to the
            // server as the ordersVO form field.
            JSONObject ordersVO = AppUtil.SaveUserRecordRazorPay(context, orderDate, new Bundle(), 0, model, userId);
            paramMap.put("ordersVO", ordersVO.toString());
            // Unlike getPackageApi, there is no connectivity check here. An offline send reaches
            // the error listener of the prepare request.
            AppVolley.getRequestQueue().add(prepareRazorPayment(paramMap, checkoutJSON));

        } catch (Exception e) {
            dismissProgressDialog();
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Same steps as startPayment, with two differences: the record comes from
     * SaveUserRecordRazorPayReorder with the given ServiceOrdersVO, and the model's service order
     * id is left as it is.
     */
    public void startPaymentReorder(PreReceiptModel model, long userId, String amount, ServiceOrdersVO objServiceOrders) {
        Activity activity = ((Activity) context);
        final JSONObject checkoutJSON = new JSONObject();
        try {
            ShowProgress("Loading...");
            mUserInfoVO = DatabaseHandler.dbInit(activity).getUserInfo(userId);
            paramMap = new HashMap<>();
            checkoutJSON.put("currency", "INR");
            checkoutJSON.put("description", model.getServiceDescription());
            checkoutJSON.put("name", model.getServiceType());
            checkoutJSON.put("theme", new JSONObject("{color: '#3594E2'}"));
            paramMap.put("skuCode", model.getStockKeepingUnit());
            paramMap.put("CUST_ID", userId + "");
            paramMap.put("amount", amount + "");
            paramMap.put("appPackageName", context.getString(R.string.package_name));
            paramMap.put("service", model.getServiceType());
            paramMap.put("orgId", String.valueOf(model.getOrgId()));
            paramMap.put("ORDER_DETAILS", model.getDescription());
            paramMap.put("mobile", TextUtils.isEmpty(mUserInfoVO.getPhoneNumber()) ? "" : mUserInfoVO.getPhoneNumber());
            JSONObject ordersVO = AppUtil.SaveUserRecordRazorPayReorder(context, orderDate, new Bundle(), 0, model, userId, objServiceOrders);
            paramMap.put("ordersVO", ordersVO.toString());
            AppVolley.getRequestQueue().add(prepareRazorPayment(paramMap, checkoutJSON));

        } catch (Exception e) {
            dismissProgressDialog();
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Posts paramMap as form fields. When the reply has code 0, it completes the checkout options
     * with prefill, order_id and amount and gives the listener the raw reply and those options.
     * Any other code gives the listener an empty string and an empty JSONObject.
     */
    private StringRequest prepareRazorPayment(final Map<String, String> paramMap, final JSONObject razorJSON) {
        String url = "https://www.service.example/rest/razorPay/prepareRazorPayment";

        Log.e("url...", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @SuppressLint({"LongLogTag", "TimberArgCount"})
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "generate Order Id response : " + response);
                // The dialog shown by the start method is dismissed on every reply, before the
                // reply is parsed.
                dismissProgressDialog();
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A reply without a code field is treated the same as a nonzero code.
                        if (obj.has("code") && obj.getInt("code") == 0) {
                            JSONObject options = new JSONObject();
                            // mUserInfoVO comes from the start method that queued this request; a
                            // missing email or phone is sent as "".
                            options.put("email", TextUtils.isEmpty(mUserInfoVO.getEmailId()) ? "" : mUserInfoVO.getEmailId());
                            options.put("contact", TextUtils.isEmpty(mUserInfoVO.getPhoneNumber()) ? "" : mUserInfoVO.getPhoneNumber());
                            razorJSON.put("prefill", options);

                            // order_id and amount are taken from the server reply, so the amount
                            // in the checkout options is the server's value, not the amount string
                            // given to startPayment.
                            razorJSON.put("order_id", AppUtil.getJsonString(obj, "orderId"));
                            razorJSON.put("amount", AppUtil.getJsonString(obj, "amount"));
                            paymentListener.getOrderDetails(response, razorJSON);
                        } else {
                            paymentListener.getOrderDetails("", new JSONObject());
                        }

                    } catch (Exception e) {
                        // A reply that is not valid JSON is only printed. The listener is not
                        // called, and the dialog is already dismissed.
                        e.printStackTrace();
                    }
                } else {
                    AppUtil.showToast(context, context.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                if (error != null) {
                    // Errors that carry an HTTP response get a dialog by status code. Errors
                    // without one get the generic error dialog.
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 503) {
                            // On this path a 503 uses AppUtil.showErrorCodeDialog, not the inline
                            // busy dialog built by the package and save requests.
                            AppUtil.showErrorCodeDialog(activity);
                        } else {
                            AppUtil.showErrorDialog(context, error);
                        }
                    } else {
                        AppUtil.showErrorDialog(context, error);
                    }

                }
                android.util.Log.e(TAG, "generateChecksum error response : " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The map is returned as given. Volley sends it as a url-encoded POST body.
                return paramMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }
        };
        // Up to three attempts: 20000 ms, then 40000 ms, then 80000 ms, each timeout growing by
        // itself times 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 2, 1.0f));
        return stringRequest;
    }

    /**
     * Builds the status request and returns it for the caller to queue; the dialog is shown as
     * soon as it is built. For code 0 it writes TXNDATE into the bundle before the bundle goes to
     * SaveUserResponse. After each reply it also queues a cash refresh while online.
     */
    public StringRequest razorPayPaymentStatus(final Map<String, String> paramMap, PreReceiptModel model, final Bundle bundle) {
        if (progressDialog == null) {
            // This path uses CommonUtils.showProgressDialog without a custom message. A dialog
            // already made by ShowProgress is reused with its earlier message.
            progressDialog = CommonUtils.showProgressDialog(activity);
        } else {
            progressDialog.show();
        }
        String url = "https://www.service.example/rest/razorPay/razorPayPaymentStatus";

        Log.e("url...", url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @SuppressLint({"LongLogTag", "TimberArgCount"})
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "generate Order Id response : " + response);
                dismissProgressDialog();
                if (response != null) {
                    try {
                        JSONObject jsonResp = new JSONObject(response);
                        int code = AppUtil.getJsonInt(jsonResp, "code");
                        if (code == 0) {
                            String paymentDate = AppUtil.getJsonString(jsonResp, "paymentDate");
                            // In SimpleDateFormat, uppercase S means milliseconds, so the part
                            // after the dot holds the milliseconds padded to three digits.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                            // A non-empty server date is converted by AppUtil.getPaymentDate. An
                            // empty one falls back to the device clock.
                            if (!paymentDate.isEmpty()) {
                                bundle.putString("TXNDATE", AppUtil.getPaymentDate(paymentDate));
                            } else {
                                // A clock reading of 14:07:09 and 5 ms gives a time part of
                                // 14:07:09.005.
                                bundle.putString("TXNDATE", simpleDateFormat.format(new Date()));
                            }
                        }
                        // Reached for every code the reply parses to. With a nonzero code, the
                        // bundle goes to the listener without a TXNDATE from this call.
                        paymentListener.SaveUserResponse(response, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AppUtil.showToast(context, context.getString(R.string.server_error));
                }
                // Runs after every HTTP reply, whatever its code, and also when parsing failed. It
                // is placed after the try block.
                if (AppUtil.isOnline(context)) {
                    mRequestQueue.add(getG1UserCash());
                }
            }
        }, new Response.ErrorListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 503) {
                            AppUtil.showErrorCodeDialog(activity);
                        } else {
                            AppUtil.showErrorDialog(context, error);
                        }
                    } else {
                        AppUtil.showErrorDialog(context, error);
                    }
                }
                android.util.Log.e(TAG, "generateChecksum error response : " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return paramMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }
        };
        // Up to three attempts: 15000 ms, 30000 ms, then 60000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1.0f));
        return stringRequest;
    }

    /**
     * Uses the preReceiptModel field, so setPreReceiptModel must be called first. Long.valueOf
     * throws NumberFormatException for non-numeric text; the catch below only prints it, and
     * nothing is queued or shown.
     */
    public void SaveUserRecord(Bundle bundle, int status, String patientId) {
        try {
            JSONObject ordersVO = null;
            ordersVO = AppUtil.SaveUserRecordRazorPay(context, orderDate, bundle, status, preReceiptModel, Long.valueOf(patientId));
            if (AppUtil.isOnline(context)) {
                // The same bundle goes into the record and into the save request, so the listener
                // gets it back with the server reply.
                mRequestQueue.add(SaveUserData(ordersVO, bundle));
            } else {
                AppUtil.showToast(context, context.getString(R.string.network_error));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the patient id from the bundle's PATIENTID entry. A missing entry makes Long.valueOf
     * throw, which the catch blocks only print.
     */
    public void SaveUserRecord(int status, PreReceiptModel model, Bundle bundle) {
        try {
            JSONObject ordersVO = null;
            ordersVO = AppUtil.SaveUserRecordRazorPay(context, orderDate, bundle, status, model, Long.valueOf(bundle.getString("PATIENTID")));
            if (AppUtil.isOnline(context)) {
                // This first value is replaced below. It stays in the bundle only when parsing the
                // date throws, and in that case nothing is queued.
                bundle.putString("TXNDATE", ordersVO.getString("paymentDate"));

                // DateFormat.parse reads from the start of the text and ignores anything after the
                // seconds. The parsed Date has zero milliseconds, so a time of 14:07:09 is stored
                // as 14:07:09.000.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(ordersVO.getString("paymentDate"));
                // Same pattern as in razorPayPaymentStatus: the part after the dot holds
                // milliseconds.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                bundle.putString("TXNDATE", simpleDateFormat.format(date));

                mRequestQueue.add(SaveUserData(ordersVO, bundle));
            } else {
                AppUtil.showToast(context, context.getString(R.string.network_error));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the record from a new empty Bundle and the given service order, not from the caller's
     * bundle. The caller's bundle still receives TXNDATE and is the one the listener gets back.
     */
    public void SaveUserRecordMedicinePay(int status, PreReceiptModel model, Bundle bundle, ServiceOrdersVO objServiceOrders) {
        try {
            JSONObject ordersVO = null;
            ordersVO = AppUtil.SaveUserRecordRazorPayReorder(context, orderDate, new Bundle(), status, model, Long.valueOf(bundle.getString("PATIENTID")), objServiceOrders);
            if (AppUtil.isOnline(context)) {
                bundle.putString("TXNDATE", ordersVO.getString("paymentDate"));

                // The same parse as in SaveUserRecord: anything after the seconds is dropped, so
                // the formatted text ends in .000.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(ordersVO.getString("paymentDate"));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                bundle.putString("TXNDATE", simpleDateFormat.format(date));

                mRequestQueue.add(SaveUserData(ordersVO, bundle));
            } else {
                AppUtil.showToast(context, context.getString(R.string.network_error));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the whole order record as one form field named ordersVO and passes the raw reply with
     * the bundle to SaveUserResponse. The dialog is created here when it is null, so the isShowing
     * checks in the listeners have an instance to call.
     */
    private StringRequest SaveUserData(final JSONObject jsonObject, final Bundle bundle) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(activity);
        } else {
            progressDialog.show();
        }

        String saveOrderUrl = "https://www.service.example/rest/serviceOrders/saveOrder";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, saveOrderUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        paymentListener.SaveUserResponse(response, bundle);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The same split as the package requests: a 503 gets the non-cancellable busy
                // dialog, and other errors, or errors without an HTTP reply, get the generic
                // dialog.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setCancelable(false);
                        LayoutInflater inflater = activity.getLayoutInflater();
                        @SuppressLint("InflateParams")
                        View dialogView = inflater.inflate(R.layout.fragment_server_busy_dialog, null);
                        alertDialog.setView(dialogView);
                        TextView serverDialogButton = dialogView.findViewById(R.id.bt_done);
                        final AlertDialog alert = alertDialog.create();
                        serverDialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    } else {
                        AppUtil.showErrorDialog(context, error);
                    }
                } else {
                    AppUtil.showErrorDialog(context, error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ordersVO", jsonObject.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }
        };
        // First attempt 15000 ms, one retry at 30000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
        return stringRequest;
    }

    /**
     * The first call creates the dialog with the given message. Later calls only show the existing
     * dialog again, so their message argument is not used.
     */
    private void ShowProgress(String message) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(activity, message);
        } else {
            if (activity != null)
                progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Null-safe, so it can run on paths where no dialog was ever created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the user's cash balance and parses it with Gson into G1UserCashLocal. Only a reply
     * with code 0 and a cash object updates anything; empty replies, other codes and request
     * errors change nothing.
     */
    private StringRequest getG1UserCash() {
        String getG1UserCashURL = "https://www.service.example/v1.0/getG1UserCash";
        StringBuilder sb = new StringBuilder();
        sb.append("getG1UserCashURL \n").append(getG1UserCashURL);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getG1UserCashURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        G1UserCashLocal g1UserCash;
                        // An anonymous TypeToken subclass gives Gson the target Type.
                        Type modelType = new TypeToken<G1UserCashLocal>() {
                        }.getType();
                        // A body that is not JSON leaves it null, as an empty body does.
                        try {
                            g1UserCash = AppUtil.getGson().fromJson(response, modelType);
                        } catch (JsonParseException e) {
                            g1UserCash = null;
                        }
                        if (g1UserCash != null && g1UserCash.getCode() == 0) {
                            if (g1UserCash.getG1UserCash() != null) {
                                // The (int) cast drops any fraction, so an available cash of
                                // 249.99 becomes 249.
                                int g1Cash = (int) g1UserCash.getG1UserCash().getAvailableCash();
                                android.util.Log.e("g1UserCash", g1Cash + "");
                                android.util.Log.e("getModuleType", g1UserCash.getG1UserCash().getModuleType() + "");
                                // The value goes to setG1Cash on a CallAmbulance instance created
                                // here, not on any screen that is already showing.
                                new CallAmbulance().setG1Cash(g1Cash);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // errors are ignored
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(context, super.getHeaders());
            }
        };
        // First attempt 15000 ms, one retry at 30000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                1.0f));
        return stringRequest;
    }
}
