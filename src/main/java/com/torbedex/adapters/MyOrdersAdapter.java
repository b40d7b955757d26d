/*
 * Fills one card per order in a RecyclerView list of orders. For each order, onBindViewHolder
 * first walks the order's detail lines to build totals and choose the price text. It then uses the
 * first detail's service type to pick the icon and the date lines, and uses the payment status
 * plus the order status to choose the status label and its color. EnableDatesTv provides the
 * booked-on and appointment or trip lines for some service types. The holder's click listener
 * reads the same shared ordersList to decide whether a tap opens the profile screen.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.OrderDetail;
import com.torbedex.VO.PayOnlineVO;
import com.torbedex.VO.ServiceOrdersVO;
import com.torbedex.activity.ProfileNewActivity;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every lookup goes through ordersList by adapter position, so the list must still match what the
 * RecyclerView was last told about when a card is bound or clicked.
 */
public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersAdapter.OrderViewHolder> {

    /**
     * The list is stored exactly as passed in; the inner OrderViewHolder click listener reads this
     * same reference.
     */
    private List<ServiceOrdersVO> ordersList;
    /**
     * Used for strings, colors, patient-name lookups and starting activities, so it must be able
     * to start an Activity from a card tap.
     */
    private Context context;

    public MyOrdersAdapter(Context context, List<ServiceOrdersVO> ordersList){
        this.ordersList =ordersList;
        this.context = context;
    }


    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without attaching it, because the RecyclerView adds it to the
        // parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_orders_card, parent, false);
        return new OrderViewHolder(v);
    }


    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position){

        // Holders are recycled, so every view that a branch below may change needs a value on each
        // bind. Otherwise an earlier order's text or visibility stays on the card.
        ServiceOrdersVO serviceOrdersVO = ordersList.get(position);
        List<OrderDetail> orderDetailList=serviceOrdersVO.getOrderDetails();
        StringBuilder sbSkuCodes =new StringBuilder();
        StringBuilder sbServiceTypes =new StringBuilder();
        double totalPrice = 0.0;
        double actualPrice =0.0;
        double discountPrice =0.0;
        double disCountPer=0.0;
        // Sums all detail lines of the order. For two lines with totals 150 and 250, totalPrice
        // ends at 400. discountPrice only grows for G1_BUY_MEDICINES lines, and disCountPer keeps
        // the last line's percentage, not a sum.
        for(int component=0;component<orderDetailList.size();component++) {
            OrderDetail orderDetail = orderDetailList.get(component);
            sbSkuCodes.append(orderDetail.getSkuCode());
            sbSkuCodes.append(",");

            sbServiceTypes.append(orderDetail.getServiceType());

            disCountPer=orderDetail.getDiscountPercentage();
            actualPrice = actualPrice + orderDetail.getActualPrice();
            if("G1_BUY_MEDICINES".equalsIgnoreCase(orderDetail.getServiceType())){
                discountPrice=discountPrice+orderDetail.getDiscountPrice();
            }else {
                orderDetail.getCouponPrice();
            }
            totalPrice=totalPrice+orderDetail.getTotal();
        }
        // Drops the trailing separator, so "A,B," becomes "A,B". With no detail lines the builder
        // stays empty and nothing is removed.
        if (sbSkuCodes.length() > 0) {
            sbSkuCodes.deleteCharAt(sbSkuCodes.length() - 1);
        }


        try{
            // The transaction amount is shown when the order has no discount percentage or no
            // medicine discount, and its first detail has no coupon code. An empty detail list
            // makes get(0) throw, which the outer catch logs, and the price text is then left
            // unset.
            if ((disCountPer==0 || discountPrice==0) && (TextUtils.isEmpty(ordersList.get(position).getOrderDetails().get(0).getCouponCode())) ){
                holder.orderPrice.setVisibility(View.VISIBLE);
                try{
                    // round trims the amount to two decimals before it is joined to the currency
                    // symbol, so 199.999 becomes 200.0 here.
                    String indianRupeeSyb=context.getString(R.string.indian_rupee_symbol)+" "+round(ordersList.get(position).getTxnAmount(),2);
                    holder.orderPrice.setText(indianRupeeSyb);
                }catch (NullPointerException ne){
                    ne.printStackTrace();
                }
            }else {
                // The price view is hidden but still gets the summed total as its text. The
                // payment-status switch below can make the view visible again, and the medicine
                // branches read this text to decide its visibility.
                holder.orderPrice.setVisibility(View.GONE);
                try {
                    String actualPriceRup=context.getString(R.string.indian_rupee_symbol)+" "+round(totalPrice,2);
                    holder.orderPrice.setText(actualPriceRup);
                    PayOnlineVO payOnlineVO=serviceOrdersVO.getPayOnlineVO();
                    if(payOnlineVO!=null){
                        // The coupon breakdown is only worked out for orders whose status is 9 and
                        // whose own coupon code differs from the pay-online coupon. A null order
                        // coupon code throws here and is logged by the inner catch.
                        if (9 == ordersList.get(position).getStatus()) {
                            double totalDis=0.0;
                            if(!ordersList.get(position).getCouponCode().equalsIgnoreCase(payOnlineVO.getCouponCode())) {
                                // For discount type 1, totalDis is the actual price minus the
                                // pay-online discount, plus the medicine discount. With
                                // actualPrice 500, discount 100 and discountPrice 20, that is 400
                                // + 20 = 420, and discountAmount comes to 80.
                                if (payOnlineVO.getDiscountType() == 1) {
                                    double cDis=actualPrice-payOnlineVO.getDiscount();
                                    totalDis=cDis+discountPrice;
                                } else if (payOnlineVO.getDiscountType() == 2) {
                                    double couponPrice = actualPrice * payOnlineVO.getDiscount() / 100.0d;
                                    totalDis=couponPrice+discountPrice;
                                }
                                double discountAmount = actualPrice - totalDis;
                                String finalDiscountAmount=context.getString(R.string.indian_rupee_symbol)+" "+round(discountAmount,2);
                                //Coupon <coupon> & You Save : <final discount amount>
                                if(!TextUtils.isEmpty(payOnlineVO.getCouponCode())) {
                                    // The coupon code is upper-cased, so for code "save10" the
                                    // text reads "Coupon SAVE10 & You Save : ". Only the code
                                    // characters, positions 7 to 13, get the bold and the 1.2x
                                    // size spans.
                                    String couponText = "Coupon " + payOnlineVO.getCouponCode().toUpperCase() + " & You Save";
                                    String combinedString = couponText + " : ";
                                    SpannableStringBuilder ssBuilder = new SpannableStringBuilder(combinedString);
                                    int couponLength = payOnlineVO.getCouponCode().length();
                                    int couponStart = 7; // "Coupon " has length 7
                                    // The span end is based on the code's length before
                                    // upper-casing. This matches the displayed length as long as
                                    // toUpperCase does not change the number of characters.
                                    int couponEnd = couponStart + couponLength;
                                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                                    ssBuilder.setSpan(boldSpan, couponStart, couponEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
                                    ssBuilder.setSpan(sizeSpan, couponStart, couponEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                String totalDiscountAmount=context.getString(R.string.indian_rupee_symbol)+" "+round(totalDis,2);
                            }

                        }
                    }
                }catch (NullPointerException ne){
                    ne.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (NullPointerException ne){
            ne.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reset on every bind because the card may be recycled. Only the branches that have a ship
        // date, or whose order and creation dates differ, show this line again.
        holder.shipDate.setVisibility(View.GONE);
        // A null or empty description becomes an empty string, so any text from the card's
        // previous order is cleared.
        holder.orderType.setText(TextUtils.isEmpty(serviceOrdersVO.getDescription())?"":serviceOrdersVO.getDescription());

        try {
            // The first detail line alone decides the card's type for icon, dates and status
            // colors. Switching on a null service type throws a NullPointerException, which is
            // logged by the catch at the end of the method.
            String serviceType=ordersList.get(position).getOrderDetails().get(0).getServiceType();
            switch ((serviceType)){
                case "IOT_DEVICE":
                    holder.orderTypeIv.setImageResource(R.drawable.rakshak_transact);
                    try {
                        // The order date is expected to carry a time with fractional seconds. If
                        // parsing fails, the catch shows the raw order date string after the
                        // booked-on label instead.
                        SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.getDefault());
                        String dateTxt = AppUtil.getFormattedDate(inSDF.parse(ordersList.get(position).getOrderDate()), "dd MMM yyyy");
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + dateTxt);
                        if(ordersList.get(position).getShipDate()!=null){
                            holder.shipDate.setVisibility(View.VISIBLE);
                            // The ship date is converted from UTC to local time by AppUtil, unlike
                            // the order date, which is parsed in the device's default locale and
                            // time zone.
                            String textShipDate="Shipped On : "+AppUtil.ConvertUtcToLocal(ordersList.get(position).getShipDate(),"dd MMM yyyy");
                            holder.shipDate.setText(textShipDate);
                        }else{
                            holder.shipDate.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on)+" "+ordersList.get(position).getOrderDate());
                    }
                    break;
                case "G1_BUY_MEDICINES":
                case "G1_BUY_MEDICINES_PRESCRIPTION":
                    holder.orderTypeIv.setImageResource(R.drawable.medicines);
                    try {
                        SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.getDefault());
                        String dateTxt = AppUtil.getFormattedDate(inSDF.parse(ordersList.get(position).getOrderDate()), "dd MMM yyyy");
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + dateTxt);
                        if(ordersList.get(position).getShipDate()!=null){
                            holder.shipDate.setVisibility(View.VISIBLE);
                            // Medicine orders reuse the ship date but label it as a delivery date.
                            String textShipDate="Delivered On : "+AppUtil.ConvertUtcToLocal(ordersList.get(position).getShipDate(),"dd MMM yyyy");
                            holder.shipDate.setText(textShipDate);
                        }else{
                            holder.shipDate.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on)+" "+ordersList.get(position).getOrderDate());
                    }


                    break;
                case "TELEHEALTH":
                    holder.orderTypeIv.setImageResource(R.drawable.ic_my_trans_tele);
                    // Telehealth cards use the creation date as the booking date and the order
                    // date as the appointment date. The order-type line is then replaced with the
                    // name of the patient the appointment is for.
                    EnableDatesTv(ordersList.get(position),holder.orderedDate,holder.shipDate,"Appointment On : ");
                    String textTAppDate="Appointment For "+ AppUtil.getCurrentSelectedPatientName(context,ordersList.get(position).getPatientId());
                    holder.orderType.setText(textTAppDate);
                    break;
                case "AMBULANCE_BOOKING":
                case "G1_PREPAID_AMBULANCE_TRIP_PACKAGE":
                    // Both ambulance types label the second date line as the trip date.
                    EnableDatesTv(ordersList.get(position),holder.orderedDate,holder.shipDate,"Trip Date : ");
                    holder.orderTypeIv.setImageResource(R.drawable.ambulance_transact);
                    break;
                case "DIAGNOSTIC":
                case "APPOINTMENT":
                    OrderDetail orderDetail = ordersList.get(position).getOrderDetails().get(0);
                    String code = orderDetail.getSkuCode();
                    // Only diagnostic or appointment orders whose first SKU is
                    // DIAGNOSTIC_APPOINTMENT_BOOKING get an icon and dates. Other SKUs keep the
                    // dates and icon from whichever order this holder last showed.
                    if (code.equalsIgnoreCase("DIAGNOSTIC_APPOINTMENT_BOOKING")) {
                        holder.orderTypeIv.setImageResource(R.drawable.labtest_transact);
                        EnableDatesTv(ordersList.get(position), holder.orderedDate, holder.shipDate, "Appointment On : ");
                        String textDAppDate = "Appointment For " + AppUtil.getCurrentSelectedPatientName(context, ordersList.get(position).getPatientId());
                        holder.orderType.setText(textDAppDate);
                        // G1 diagnostic profiles show their display name
                        if (!TextUtils.isEmpty(ordersList.get(position).getOrderDetails().get(0).getTestProfileCode())) {
                            // When a test profile code is present, the profile's display name
                            // replaces the patient line. If that name is null or empty, a fixed
                            // fallback title is shown.
                            holder.orderType.setText(ordersList.get(position).getOrderDetails().get(0).getG1DisplayName() != null && !ordersList.get(position).getOrderDetails().get(0).getG1DisplayName().isEmpty() ? ordersList.get(position).getOrderDetails().get(0).getG1DisplayName() : "G1 - Diagnostic Profile");
                        }
                    }
                    break;
                case "G1_ELDERLYCARE_ONE_PERSON":
                case "G1_ELDERLYCARE_BOTH_PARENTS":
                case "G1_HOME_RAKSHAK_DEVICE":
                    // The outer case already limits serviceType to these three values, so this
                    // inner switch only chooses among their icons.
                    switch (serviceType) {
                        case "G1_HOME_RAKSHAK_DEVICE":
                            holder.orderTypeIv.setImageResource(R.drawable.iot_shop);
                            break;
                        case "G1_ELDERLYCARE_ONE_PERSON":
                            holder.orderTypeIv.setImageResource(R.drawable.elderly_shop_1);
                            break;
                        case "G1_ELDERLYCARE_BOTH_PARENTS":
                            holder.orderTypeIv.setImageResource(R.drawable.elderly_shop_2);
                            break;
                    }
                    try {
                        SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.getDefault());
                        String dateTxt = AppUtil.getFormattedDate(inSDF.parse(ordersList.get(position).getOrderDate()), "dd MMM yyyy");
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + dateTxt);
                        if(ordersList.get(position).getShipDate()!=null){
                            holder.shipDate.setVisibility(View.VISIBLE);
                            String textShipDate="Shipped On : "+AppUtil.ConvertUtcToLocal(ordersList.get(position).getShipDate(),"dd MMM yyyy");
                            holder.shipDate.setText(textShipDate);
                        }else{
                            holder.shipDate.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on)+" "+ordersList.get(position).getOrderDate());
                    }
                    break;
                // Insurance orders show only the booked-on date. The ship-date line stays hidden
                // from the reset above.
                case "INSURANCE":
                    try {
                        SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.getDefault());
                        String dateTxt = AppUtil.getFormattedDate(inSDF.parse(ordersList.get(position).getOrderDate()), "dd MMM yyyy");
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + dateTxt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on)+" "+ordersList.get(position).getOrderDate());
                    }
                    holder.orderTypeIv.setImageResource(R.drawable.insurance_transact);
                    break;
            }

            // Payment status: 0 pending, 1 complete, 2 failed, 3 cancelled, 5 abandoned
            switch (ordersList.get(position).getPaymentStatus()){
                // Pending payments get the pending label first. For cash diagnostic bookings and
                // cash prescription orders, that label is then replaced by the order's own status
                // text.
                case 0:
                    holder.orderStatus.setText(R.string.text_transaction_pending);
                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                  //pending case which are actual pending,amount null and 0(Actual pending)

                    switch (serviceType){
                        case "DIAGNOSTIC":
                        case "APPOINTMENT":
                            if (ordersList.get(position).getOrderDetails().get(0).getSkuCode().equalsIgnoreCase("DIAGNOSTIC_APPOINTMENT_BOOKING")) {
                                // The payment-type comparison is case-sensitive, unlike the SKU
                                // checks around it, so only exactly "CASH" takes this path.
                                if(ordersList.get(position).getPaymentType().equals("CASH")) {
                                    holder.orderStatus.setText(TextUtils.isEmpty(ordersList.get(position).getOrderStatus())?"":ordersList.get(position).getOrderStatus());
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                }
                            }
                            break;
                        case "G1_BUY_MEDICINES":
                        case "G1_BUY_MEDICINES_PRESCRIPTION":
                            // Visibility is decided from the text set earlier in this bind. Price
                            // text that is empty or equals the exact string "₹ 0.0" hides the
                            // price, so a total of 0 rounded to "0.0" counts as no price only if
                            // the rupee resource renders as that symbol.
                            String amount=holder.orderPrice.getText().toString().trim();
                            if (!amount.isEmpty() && !amount.equalsIgnoreCase("₹ 0.0")) {
                                holder.orderPrice.setVisibility(View.VISIBLE);
                            } else {
                                holder.orderPrice.setVisibility(View.GONE);
                            }
                            if (ordersList.get(position).getOrderDetails().get(0).getSkuCode().equalsIgnoreCase("G1_BUY_MEDICINES_PRESCRIPTION")){
                                if(ordersList.get(position).getPaymentType().equals("CASH")) {
                                    holder.orderStatus.setText(TextUtils.isEmpty(ordersList.get(position).getOrderStatus())?"":ordersList.get(position).getOrderStatus());
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                }
                            }
                            break;
                    }
                    break;
                case 2:
                    // Failed, cancelled and abandoned payments always show the price, even when
                    // the discount branch above hid it.
                    holder.orderPrice.setVisibility(View.VISIBLE);
                    holder.orderStatus.setText(R.string.text_transaction_failed);
                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                    break;
                case 1:
                    // For completed payments, the label comes from the order itself, and only its
                    // color depends on the service type and the order status code.
                    holder.orderStatus.setText(TextUtils.isEmpty(ordersList.get(position).getOrderStatus())?"":ordersList.get(position).getOrderStatus());

                    //For completed
                    switch (serviceType){
                        case "AMBULANCE_BOOKING":
                            // For ambulance bookings, status 0 uses the placed color, 1 to 3 the
                            // confirm color, and 4 the cancelled color. Any other status keeps
                            // whatever color the view already had.
                            switch (ordersList.get(position).getStatus()){
                                case 0:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_confirm_color));
                                    break;
                                case 4:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                                    break;
                            }
                            break;
                        case "G1_BUY_MEDICINES":
                        case "G1_BUY_MEDICINES_PRESCRIPTION":
                            switch (ordersList.get(position).getStatus()){
                                case 0:
                                case 1:
                                case 2:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                    break;
                                case 3:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_confirm_color));
                                    break;
                                case 4:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                                    break;
                            }
                            break;
                        case "IOT_DEVICE":
                        case "G1_HOME_RAKSHAK_DEVICE":
                        case "G1_ELDERLYCARE_ONE_PERSON":
                        case "G1_ELDERLYCARE_BOTH_PARENTS":
                            switch (ordersList.get(position).getStatus()){
                                case 0:
                                case 1:
                                case 2:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                    break;
                                case 3:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_confirm_color));
                                    break;
                                case 4:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                                    break;
                            }
                            break;
                        case "INSURANCE":
                            // Insurance uses a shorter scale than the other types. Here 2 already
                            // means confirmed and 3 means cancelled.
                            switch (ordersList.get(position).getStatus()){
                                case 0:
                                case 1:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                    break;
                                case 2:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_confirm_color));
                                    break;
                                case 3:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                                    break;
                            }
                            break;
                        case "TELEHEALTH":
                            switch (ordersList.get(position).getStatus()){
                                case 0:
                                case 1:
                                case 2:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                    break;
                                case 3:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_confirm_color));
                                    break;
                                case 4:
                                case 5:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                                    break;
                            }
                            break;
                        case "G1_PREPAID_AMBULANCE_TRIP_PACKAGE":
                            // For prepaid ambulance packages, status 0 is colored like a
                            // cancellation, 1 as confirmed, and 5 as cancelled.
                            switch (ordersList.get(position).getStatus()){
                                case 0:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                                    break;
                                case 1:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_confirm_color));
                                    break;
                                case 5:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                                    break;
                            }
                            break;
                    }
                    break;
                case 3:
                    holder.orderPrice.setVisibility(View.VISIBLE);
                    holder.orderStatus.setText(R.string.text_transaction_cancelled);
                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                    break;
                case 5:
                    holder.orderPrice.setVisibility(View.VISIBLE);
                    holder.orderStatus.setText(R.string.text_transaction_abandoned);
                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                    break;
            }

            // This runs after the payment-status switch, so for medicine orders the color set here
            // by order status wins over the one chosen above.
            switch (serviceType) {
                case "G1_BUY_MEDICINES":
                case "G1_BUY_MEDICINES_PRESCRIPTION":
                    switch (ordersList.get(position).getStatus()){
                        case 0:
                        case 1:
                        case 2:
                            holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                            break;
                        case 3:
                            holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_confirm_color));
                            break;
                        case 4:
                            holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                            break;
                        // Status 9 only changes anything when the payment is pending, abandoned,
                        // failed or cancelled. In that case it repeats the price-visibility and
                        // cash-prescription label logic from the pending branch.
                        case 9:
                            if (!(ordersList.get(position).getPaymentStatus() == 0 || ordersList.get(position).getPaymentStatus() == 5 || ordersList.get(position).getPaymentStatus() == 2 || ordersList.get(position).getPaymentStatus() == 3)){
                                break;
                            }
                            switch (serviceType){
                                case "G1_BUY_MEDICINES":
                                case "G1_BUY_MEDICINES_PRESCRIPTION":
                                    String amount=holder.orderPrice.getText().toString().trim();
                                    if (!amount.isEmpty() && !amount.equalsIgnoreCase("₹ 0.0")) {
                                        holder.orderPrice.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.orderPrice.setVisibility(View.GONE);
                                    }
                                    if (ordersList.get(position).getOrderDetails().get(0).getSkuCode().equalsIgnoreCase("G1_BUY_MEDICINES_PRESCRIPTION")){
                                        if(ordersList.get(position).getPaymentType().equals("CASH")) {
                                            holder.orderStatus.setText(TextUtils.isEmpty(ordersList.get(position).getOrderStatus())?"":ordersList.get(position).getOrderStatus());
                                            holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                        }
                                    }
                                    break;
                            }
                            break;
                    }
                    break;
            }

            // This assignment comes last, so the card's label is always the order's own status
            // string. Only the colors and price visibility chosen above remain from the earlier
            // branches.
            holder.orderStatus.setText(serviceOrdersVO.getOrderStatus());

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the booked-on line and, when the creation day and the order day differ, a second line
     * made of titleShipDate followed by the order day. The caller must hide shipDate beforehand,
     * because this method only ever makes it visible.
     */
    private void EnableDatesTv(ServiceOrdersVO serviceOrdersVO, TextView orderedDate, TextView shipDate, String titleShipDate) {
        try {
            // Only the "yyyy-MM-dd" prefix of each string is parsed, so any time part is ignored
            // and the comparison below is by calendar day. For example, "2020-01-05 10:00" and
            // "2020-01-05 18:30" count as equal.
            SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date dateCreated = inSDF.parse(serviceOrdersVO.getDateCreated());
            SimpleDateFormat outSDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date dateOrder = outSDF.parse(serviceOrdersVO.getOrderDate());
            // When both days match, only the booked-on line is set, and shipDate keeps the
            // visibility the caller gave it.
            if(dateOrder.equals(dateCreated)) {
                String dateTxt = AppUtil.getFormattedDate(dateOrder, "dd MMM yyyy");
                orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + dateTxt);
            }else{
                String dateCreatedTxt = AppUtil.getFormattedDate(dateCreated, "dd MMM yyyy");
                orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + dateCreatedTxt);
                if(serviceOrdersVO.getOrderDate()!=null){
                    shipDate.setVisibility(View.VISIBLE);
                    String tripDate=titleShipDate+AppUtil.getFormattedDate(dateOrder, "dd MMM yyyy");
                    shipDate.setText(tripDate);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // If either date fails to parse, the raw order date string is shown after the
            // booked-on label, and shipDate is left untouched.
            orderedDate.setText(context.getResources().getString(R.string.text_booked_on)+" "+serviceOrdersVO.getOrderDate());
        }
    }

    @Override
    public int getItemCount() {
        // One card per order, not per detail line.
        return ordersList.size();
    }

    /**
     * An inner, non-static class, so the click listener can read the adapter's ordersList and
     * context.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder{

        private TextView orderNo,orderType,orderedDate,orderPrice,orderStatus,shipDate;
        private ImageView orderTypeIv;
        /**
         * Keeps the root card view, which is the view that receives the click listener.
         */
        private View itemView;

        OrderViewHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            orderTypeIv = itemView.findViewById(R.id.orderTypeIv);
            shipDate = itemView.findViewById(R.id.shipDate);
            orderedDate = itemView.findViewById(R.id.orderedDate);
            orderPrice = itemView.findViewById(R.id.orderPrice);
            orderType = itemView.findViewById(R.id.orderType);
            orderStatus = itemView.findViewById(R.id.orderStatus);
            orderNo = itemView.findViewById(R.id.orderNo);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // NO_POSITION means the holder no longer maps to a list item, for example
                    // while it is being removed. Returning early avoids an index lookup with -1.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    List<OrderDetail> orderDetailList=ordersList.get(adapterPosition).getOrderDetails();
                    OrderDetail individualOrderDeatail= orderDetailList.get(0);
                    String serviceType=individualOrderDeatail.getServiceType();
                    // Only elderly-care orders with status 3 react to a tap. They open the profile
                    // screen with the "from" extra set to MY_TRANSACTIONS, and every other type or
                    // status ignores the click.
                    switch (serviceType){
                        case "G1_ELDERLYCARE_ONE_PERSON":
                        case "G1_ELDERLYCARE_BOTH_PARENTS":
                            if(ordersList.get(getAdapterPosition()).getStatus()==3){
                                Intent intent=new Intent(context, ProfileNewActivity.class);
                                intent.putExtra("from","MY_TRANSACTIONS");
                                context.startActivity(intent);
                            }
                            break;
                    }
                }
            });

        }
    }

    /**
     * Scales by 10 to the power of precision, rounds half up to a long, and scales back. With
     * 3.14159 and precision 2: factor 100, 314.159, rounded to 314, giving 3.14. A negative
     * precision throws. Values whose scaled form exceeds the long range are clamped by Math.round
     * to Long.MAX_VALUE or Long.MIN_VALUE before dividing.
     */
    public static double round(double value, int precision) {
        if (precision < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, precision);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
