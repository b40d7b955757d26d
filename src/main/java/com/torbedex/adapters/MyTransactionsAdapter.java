/*
 * Renders a list of service orders as transaction cards in a RecyclerView. For each card,
 * onBindViewHolder first adds up the order's detail lines into price, discount and wallet totals
 * and fills the price and pay-online views. It then uses the first detail's service type to choose
 * an icon and date lines, and uses the payment status, service type and order status to set the
 * status colour and the address and info views. A last pass for medicine orders overrides some of
 * those choices. Click handlers on each holder look up the order at the holder's current adapter
 * position and pass it to the OnItemClickListener given to the constructor.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.AddressVO;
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

public class MyTransactionsAdapter extends RecyclerView.Adapter<MyTransactionsAdapter.OrderViewHolder> {
    /**
     * Read directly by getItemCount, onBindViewHolder and every click handler, so a caller that
     * changes this list must notify the adapter before positions are read again.
     */
    private List<ServiceOrdersVO> ordersList;
    /**
     * Called without a null check from the address, file-name, reorder and pay click handlers, so
     * it must be non-null whenever those views can be clicked.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Used for string and colour resources, for the shared preferences read by the reorder helper,
     * and as the launcher of the activity started from a card click.
     */
    private Context context;
    /**
     * Overwritten from shared preferences on each call to medicineReorderLayoutVisibility and read
     * only there, so it holds the value from the most recent medicine reorder card that was bound.
     */
    private String medicinePercentage = "";

    public MyTransactionsAdapter(Context context, List<ServiceOrdersVO> ordersList, OnItemClickListener itemClickListener) {
        this.ordersList = ordersList;
        this.context = context;
        this.itemClickListener =itemClickListener;

    }


    @Override
    public MyTransactionsAdapter.OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the inflated card to the parent
        // itself; passing the parent still lets the card's layout params resolve against it.
        return new MyTransactionsAdapter.OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_transactions_card, parent, false));
    }


    @Override
    public void onBindViewHolder(MyTransactionsAdapter.OrderViewHolder holder, int position) {
        // Holders are recycled, so every view this method touches may still show the previous
        // order's state unless a branch below resets or overwrites it.
        ServiceOrdersVO serviceOrdersVO = ordersList.get(position);
        List<OrderDetail> orderDetailsList = serviceOrdersVO.getOrderDetails();
        StringBuilder skuCode_S = new StringBuilder();
        StringBuilder serviceType_S = new StringBuilder();
        double requisitionId = 0;
        // actualPrice and total are summed over all detail lines. requisitionId, g1cardCashBack,
        // g1_cash and couponCode keep only the last line's value. couponPrice is either the
        // running medicine discount or the last non-medicine line's coupon price. Example: lines
        // with actual prices 100 and 50 give actualPrice 150.
        double actualPrice = 0,couponPrice = 0,discount_price=0, total = 0,g1cardCashBack=0,g1_cash=0;
        String couponCode = "";
        for (int i = 0; i < orderDetailsList.size(); i++) {
            OrderDetail orderDetailVO = orderDetailsList.get(i);
            couponCode = orderDetailVO.getCouponCode();
            skuCode_S.append(orderDetailVO.getSkuCode());
            skuCode_S.append(",");
            serviceType_S.append(orderDetailVO.getServiceType());
            requisitionId = orderDetailVO.getDiscountPercentage();
            actualPrice += orderDetailVO.getActualPrice();
            g1cardCashBack = orderDetailVO.getG1CashBack();
            g1_cash = orderDetailVO.getG1CashUsed();
            // Medicine lines add to the running discount_price and make couponPrice follow it. Any
            // other line overwrites couponPrice. Example: medicine discounts 10 then 5 give
            // discount_price 15 and couponPrice 15. If a non-medicine line with coupon price 3
            // comes after them, couponPrice becomes 3 while discount_price stays 15.
            if ("G1_BUY_MEDICINES".equalsIgnoreCase(orderDetailVO.getServiceType())) {
                discount_price += orderDetailVO.getDiscountPrice();
                couponPrice = discount_price;
            } else {
                couponPrice = orderDetailVO.getCouponPrice();
            }
            total += orderDetailVO.getTotal();
        }
        if (skuCode_S.length() > 0) {
            skuCode_S.deleteCharAt(skuCode_S.length() - 1);
        }

        // Each wallet row is shown only for a nonzero amount, and the value is printed unrounded
        // with Java's default double text, so 25 becomes the symbol followed by " 25.0".
        if (g1_cash != 0){
            holder.ll_g1_cash.setVisibility(View.VISIBLE);
            holder.tv_g1cash.setText(context.getString(R.string.indian_rupee_symbol) + " " + g1_cash);
        }else {
            holder.ll_g1_cash.setVisibility(View.GONE);
        }
        if (g1cardCashBack != 0){
            holder.ll_g1_cash_back.setVisibility(View.VISIBLE);
            holder.tv_g1cashback.setText(context.getString(R.string.indian_rupee_symbol) + " " + g1cardCashBack);
        }else {
            holder.ll_g1_cash_back.setVisibility(View.GONE);
        }

        try {
            // Without any discount or coupon only the transaction amount is shown
            if ((requisitionId == 0 || discount_price == 0)
                    && TextUtils.isEmpty(orderDetailsList.get(0).getCouponCode())) {
                holder.discountCalLayout.setVisibility(View.GONE);
                holder.orderPrice.setVisibility(View.VISIBLE);
                try {
                    // The plain branch shows only the order's transaction amount, rounded to two
                    // places; payedPrice is not written here.
                    String string = context.getString(R.string.indian_rupee_symbol) + " " +round(serviceOrdersVO.getTxnAmount(),2);
                    holder.orderPrice.setText(string);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                // The discount branch hides orderPrice and shows the struck-through full price,
                // the payable total and the discount lines.
                holder.discountCalLayout.setVisibility(View.VISIBLE);
                holder.orderPrice.setVisibility(View.GONE);
                try {

                    String str = context.getString(R.string.indian_rupee_symbol) + " "
                            + round(actualPrice,2);
                    holder.mrpPrice.setText(str);
                    // ORs the strike-through flag onto the existing paint flags, so other flags on
                    // the view are kept.
                    holder.mrpPrice.setPaintFlags(holder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The same total text goes into both payedPrice and the hidden orderPrice,
                    // because the medicine logic later reads orderPrice's text to decide whether
                    // it is visible.
                    String string = context.getString(R.string.indian_rupee_symbol) + " " + round(total,2);
                    holder.payedPrice.setText(string);
                    holder.orderPrice.setText(string);
                    /**Medicine Order Pay Online Discount option**//**set PayOnline with Amount total*/
                    PayOnlineVO payOnlineVO = serviceOrdersVO.getPayOnlineVO();
                    // The pay-online row appears only when there is an offer, the order status is
                    // 9, and the order's coupon differs, ignoring case, from the offer's coupon.
                    // If the order's coupon code is null, the equalsIgnoreCase call throws, and
                    // the catch below skips the rest of this block.
                    if (payOnlineVO == null || serviceOrdersVO.getStatus() != 9 ||
                            serviceOrdersVO.getCouponCode().equalsIgnoreCase(payOnlineVO.getCouponCode())) {
                        holder.payOnlineLayout.setVisibility(View.GONE);
                    } else {
                        holder.payOnlineLayout.setVisibility(View.VISIBLE);
                        double payOnlineDiscount = 0;
                        //Calculation of pay online discount.
                        if (payOnlineVO.getDiscountType() == 1) { //Amount Based
                            payOnlineDiscount = payOnlineVO.getDiscount();
                            payOnlineDiscount = payOnlineDiscount + discount_price;
                        } else if (payOnlineVO.getDiscountType() == 2) { // Percentage Based
                            payOnlineDiscount = ((payOnlineVO.getDiscount() * actualPrice) / 100);
                            payOnlineDiscount = payOnlineDiscount + (discount_price);
                        }
                        // Works from the full price, not from the payable total. Continuing the
                        // example above: 200 - 20 = 180.0 shown as the pay-online price.
                        double payLinePRice = actualPrice - payOnlineDiscount;
                        String strPayline = context.getString(R.string.indian_rupee_symbol) + " "
                                + round(payLinePRice,2);
                        // The cash-on-delivery figure is the same payable total text built above.
                        holder.codTV.setText(string);
                        holder.paylineTV.setText(strPayline);

                        if (!TextUtils.isEmpty(payOnlineVO.getCouponCode())){
                            // "Coupon " is seven characters long, so offsets 7 to 7+length cover
                            // exactly the upper-cased code. Example: code "save10" gives "Coupon
                            // SAVE10 & You Save : ", and both spans cover offsets 7 to 13, which
                            // is "SAVE10".
                            int endLength = 7 + payOnlineVO.getCouponCode().length();
                            SpannableStringBuilder sb = new SpannableStringBuilder("Coupon "+payOnlineVO.getCouponCode().toUpperCase()+" & You Save : ");
                            final StyleSpan typefaceBold = new StyleSpan(Typeface.BOLD); // Span to make text bold
                            sb.setSpan(typefaceBold, 7, endLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Enlarges the coupon code to 1.2 times the surrounding text size, on
                            // the same range as the bold span.
                            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
                            sb.setSpan(sizeSpan,7, endLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.youSaveMsgPayonline.setText(sb);
                        }else {
                            // With no coupon on the offer, the plain "you save" string resource is
                            // used instead of the span text.
                            holder.youSaveMsgPayonline.setText(R.string.you_save);
                        }

                        String strDisc = context.getString(R.string.indian_rupee_symbol) + " "
                                + round(payOnlineDiscount,2);
                        holder.payonlinedicTV.setText(strDisc);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    // Builds the same span layout for the order's own coupon, taken from the last
                    // detail line, and writes it to youSaveMsg.
                    if (!TextUtils.isEmpty(couponCode)){
                        int endLength = 7 + couponCode.length();
                        SpannableStringBuilder sb = new SpannableStringBuilder("Coupon "+couponCode.toUpperCase()+" & You Save : ");
                        final StyleSpan typefaceBold = new StyleSpan(Typeface.BOLD); // Span to make text bold
                        sb.setSpan(typefaceBold, 7, endLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
                        sb.setSpan(sizeSpan,7, endLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.youSaveMsg.setText(sb);
                    }else {
                        holder.youSaveMsg.setText(R.string.you_save);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    // With a coupon, couponPrice is shown. Without one, the medicine discount is
                    // shown with the percentage appended. Example: discount_price 15,
                    // requisitionId 10 gives the symbol, then " 15.0 (10.0%)".
                    if ( !TextUtils.isEmpty(couponCode)){
                        String str = context.getString(R.string.indian_rupee_symbol) + " "
                                + round(couponPrice,2);
                        holder.discountPrice.setText(str);
                    }else {
                        String str = context.getString(R.string.indian_rupee_symbol) + " "
                                + round(discount_price,2);
                        String discountPrice1=str + " (" + requisitionId + "%)";
                        holder.discountPrice.setText(discountPrice1);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Resets the button row, payment row, ship date and nutrition tag before any per-type
        // logic, so only branches that need them make them visible again.
        holder.btnsLayout.setVisibility(View.GONE);
        paymentLayoutVisibility(holder,false);
        holder.shipDate.setVisibility(View.GONE);
        holder.nutritionFree.setVisibility(View.GONE);

        // An empty description clears the title rather than leaving a recycled card's text in
        // place.
        holder.orderType.setText(TextUtils.isEmpty(serviceOrdersVO.getDescription()) ? "" : serviceOrdersVO.getDescription());
        if (TextUtils.isEmpty(serviceOrdersVO.getDisplayMessage())) {
            holder.userNotes.setVisibility(View.GONE);
        } else {
            holder.userNotes.setVisibility(View.VISIBLE);
            holder.userNotes.setText(serviceOrdersVO.getDisplayMessage());
        }

        // Clears the tag, icon, booked date and appointment line. A service type that hits the
        // default case, or a diagnostic order without the booking SKU, therefore shows no icon or
        // date.
        holder.firstTimeFreeTag.setVisibility(View.GONE);
        holder.orderTypeIv.setImageDrawable(null);
        holder.orderedDate.setText("");
        holder.appointmentTo.setVisibility(View.GONE);
        try {
            // The first detail line alone decides the service type for the card. A null type makes
            // the string switch throw, and the catch at the end of the method then skips all
            // status handling as well.
            String serviceType = serviceOrdersVO.getOrderDetails().get(0).getServiceType();
            switch (serviceType) {
                case "IOT_DEVICE":
                    holder.orderTypeIv.setImageResource(R.drawable.rakshak_transact);
                    holder.appointmentTo.setVisibility(View.GONE);
                    try {
                        // Order dates are parsed as date, time and fraction in the default locale
                        // and shown as day, month name and year. If parsing fails, the raw string
                        // is shown after the booked-on label.
                        String convertedDate = AppUtil.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.getDefault()).parse(serviceOrdersVO.getOrderDate()), "dd MMM yyyy");
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + convertedDate);
                        // A ship date, when present, is converted from UTC to local time by
                        // AppUtil before it is shown.
                        if (serviceOrdersVO.getShipDate() != null) {
                            holder.shipDate.setVisibility(View.VISIBLE);
                            String prefix = "Shipped On : ";
                            String suffix = AppUtil.ConvertUtcToLocal(serviceOrdersVO.getShipDate(), "dd MMM yyyy");
                            String description = prefix + suffix;
                            holder.shipDate.setText(description);
                        } else {
                            holder.shipDate.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + serviceOrdersVO.getOrderDate());
                    }
                    break;
                // Insurance cards show only the booked date; they never show a ship or appointment
                // line.
                case "INSURANCE":
                    try {
                        String convertedDate = AppUtil.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.getDefault()).parse(serviceOrdersVO.getOrderDate()), "dd MMM yyyy");
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + convertedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + serviceOrdersVO.getOrderDate());
                    }
                    holder.orderTypeIv.setImageResource(R.drawable.insurance_transact);
                    holder.appointmentTo.setVisibility(View.GONE);
                    break;
                case "DIAGNOSTIC":
                case "APPOINTMENT":
                    // Only the diagnostic booking SKU fills this card. Other SKUs under these
                    // types keep the cleared icon and date. A null SKU makes equalsIgnoreCase
                    // throw and skips the rest of the bind.
                    String skuCode = serviceOrdersVO.getOrderDetails().get(0).getSkuCode();
                    if (skuCode.equalsIgnoreCase("DIAGNOSTIC_APPOINTMENT_BOOKING")) {

                        holder.orderTypeIv.setImageResource(R.drawable.labtest_transact);
                        holder.appointmentTo.setVisibility(View.VISIBLE);

                        // EnableDatesTv writes the booked date and, when the appointment falls on
                        // a different day from creation, an appointment line in the ship-date
                        // view.
                        EnableDatesTv(serviceOrdersVO,holder.orderedDate,holder.shipDate,"Appointment On : ");

                        String appointmentFor = "Appointment For " + AppUtil.getCurrentSelectedPatientName(context, serviceOrdersVO.getPatientId());
                        holder.appointmentTo.setText(appointmentFor);

                        // A test profile code replaces the order description with the line's
                        // display name, or with the fixed "G1 - Diagnostic Profile" text when that
                        // name is null or empty.
                        if (!TextUtils.isEmpty(serviceOrdersVO.getOrderDetails().get(0).getTestProfileCode())){
                            holder.orderType.setText(serviceOrdersVO.getOrderDetails().get(0).getG1DisplayName() != null
                                    && !serviceOrdersVO.getOrderDetails().get(0).getG1DisplayName().isEmpty() ?
                                    serviceOrdersVO.getOrderDetails().get(0).getG1DisplayName() : "G1 - Diagnostic Profile");
                        }
                    }
                    break;
                case "G1_HOME_RAKSHAK_DEVICE":
                case "G1_ELDERLYCARE_ONE_PERSON":
                case "G1_ELDERLYCARE_BOTH_PARENTS":
                    // These three types share the date handling below; this inner switch only
                    // picks the icon.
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
                    holder.appointmentTo.setVisibility(View.GONE);
                    try {
                        String convertedDate = AppUtil.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.getDefault()).parse(serviceOrdersVO.getOrderDate()), "dd MMM yyyy");
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + convertedDate);
                        if (serviceOrdersVO.getShipDate() != null) {
                            holder.shipDate.setVisibility(View.VISIBLE);
                            String prefix = "Shipped On : ";
                            String suffix = AppUtil.ConvertUtcToLocal(serviceOrdersVO.getShipDate(), "dd MMM yyyy");
                            String description = prefix + suffix;
                            holder.shipDate.setText(description);
                        } else {
                            holder.shipDate.setVisibility(View.GONE);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + serviceOrdersVO.getOrderDate());
                    }


                    break;
                case "G1_BUY_MEDICINES_PRESCRIPTION":
                case "G1_BUY_MEDICINES":
                    holder.orderTypeIv.setImageResource(R.drawable.medicines);
                    holder.appointmentTo.setVisibility(View.GONE);
                    // Notes are hidden for medicine orders here, and again in the final medicine
                    // pass.
                    holder.userNotes.setVisibility(View.GONE);
                    try {
                        String convertedDate = AppUtil.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.getDefault()).parse(serviceOrdersVO.getOrderDate()), "dd MMM yyyy");
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + convertedDate);
                        if (serviceOrdersVO.getShipDate() != null) {
                            holder.shipDate.setVisibility(View.VISIBLE);
                            // Medicine cards label the ship date as delivered, where device cards
                            // above say shipped.
                            String deliverDate = "Delivered On : ";
                            String suffix = AppUtil.ConvertUtcToLocal(serviceOrdersVO.getShipDate(), "dd MMM yyyy");
                            String description = deliverDate + suffix;
                            holder.shipDate.setText(description);
                        } else {
                            holder.shipDate.setVisibility(View.GONE);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                        holder.orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + serviceOrdersVO.getOrderDate());
                    }
                    break;
                case "TELEHEALTH":
                    holder.orderTypeIv.setImageResource(R.drawable.ic_my_trans_tele);
                    holder.appointmentTo.setVisibility(View.VISIBLE);

                    EnableDatesTv(serviceOrdersVO,holder.orderedDate,holder.shipDate,"Appointment On : ");

                    String appointmentFor = "Appointment For " + AppUtil.getCurrentSelectedPatientName(context, serviceOrdersVO.getPatientId());
                    holder.appointmentTo.setText(appointmentFor);

                    break;
                // Both ambulance types fall through to the same trip-date line and icon.
                case "AMBULANCE_BOOKING":

                case "G1_PREPAID_AMBULANCE_TRIP_PACKAGE":

                    EnableDatesTv(serviceOrdersVO,holder.orderedDate,holder.shipDate,"Trip Date : ");

                    holder.orderTypeIv.setImageResource(R.drawable.ambulance_transact);
                    holder.appointmentTo.setVisibility(View.GONE);
                    break;
                default:
                    // nothing to do here...
            }
            // Payment statuses other than the five handled here leave the status text and colour
            // unchanged, until the final text assignment below.
            switch (serviceOrdersVO.getPaymentStatus()) {
                case 0: // pending
                    holder.orderStatus.setText(R.string.text_transaction_pending);
                    holder.infoLayout.setVisibility(View.GONE);
                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                    // A pending payment first sets the pending text and colour and hides the info
                    // block; only diagnostic and medicine orders bring it back.
                    switch (serviceType){
                        case "DIAGNOSTIC":
                        case "APPOINTMENT":
                            holder.infoLayout.setVisibility(View.VISIBLE);
                            String skuCode = serviceOrdersVO.getOrderDetails().get(0).getSkuCode();
                            if (skuCode.equalsIgnoreCase("DIAGNOSTIC_APPOINTMENT_BOOKING")) {
                                // A cash payment replaces the pending text with the server's order
                                // status. A null payment type makes this string switch throw,
                                // which ends the bind.
                                switch (serviceOrdersVO.getPaymentType()){
                                    case "CASH":
                                        holder.orderStatus.setText(TextUtils.isEmpty(serviceOrdersVO.getOrderStatus()) ? "" : serviceOrdersVO.getOrderStatus());
                                        holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                        holder.viewSeperator.setVisibility(View.GONE);
                                        break;
                                }

                                // When an address exists its text is shown and the update button
                                // is hidden; otherwise the button lets the user add one through
                                // the listener.
                                if(serviceOrdersVO.getAddress() != null && !TextUtils.isEmpty(getAddress(serviceOrdersVO.getAddress()))) {
                                    holder.updateAddressBt.setVisibility(View.GONE);
                                    holder.shippingAddress.setVisibility(View.VISIBLE);
                                    holder.shippingAddress.setText(getAddress(serviceOrdersVO.getAddress()));
                                } else {

                                    holder.updateAddressBt.setVisibility(View.VISIBLE);
                                    holder.shippingAddress.setVisibility(View.GONE);
                                    holder.viewSeperator.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case "G1_BUY_MEDICINES":
                        case "G1_BUY_MEDICINES_PRESCRIPTION":
                            holder.infoLayout.setVisibility(View.VISIBLE);
                            holder.userNotes.setVisibility(View.GONE);
                            // Reads back text written earlier in this bind. orderPrice holds the
                            // transaction amount from the plain branch or the total from the
                            // discount branch. The check matches only when the text equals the
                            // literal zero-amount string exactly.
                            String totalAmt = holder.payedPrice.getText().toString().trim();
                            String orghPriceAmt = holder.orderPrice.getText().toString().trim();
                            if (orghPriceAmt.isEmpty() || orghPriceAmt.equalsIgnoreCase("₹ 0.0")){
                                holder.orderPrice.setVisibility(View.GONE);
                            }else {
                                holder.orderPrice.setVisibility(View.VISIBLE);
                            }
                            // A nonzero payable amount makes the discount breakdown win over the
                            // plain price; a zero or empty one hides the breakdown.
                            if (totalAmt.isEmpty()  || totalAmt.equalsIgnoreCase("₹ 0.0")){
                                holder.discountCalLayout.setVisibility(View.GONE);
                            }else {
                                holder.orderPrice.setVisibility(View.GONE);
                                holder.discountCalLayout.setVisibility(View.VISIBLE);
                            }

                            // Only the prescription SKU gets the cash status text and address
                            // handling; plain medicine SKUs skip them.
                            if (serviceOrdersVO.getOrderDetails().get(0).getSkuCode().equalsIgnoreCase("G1_BUY_MEDICINES_PRESCRIPTION")) {

                                switch (serviceOrdersVO.getPaymentType()){
                                    case "CASH":
                                        holder.orderStatus.setText(TextUtils.isEmpty(serviceOrdersVO.getOrderStatus()) ? "" : serviceOrdersVO.getOrderStatus());
                                        holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                        holder.viewSeperator.setVisibility(View.GONE);
                                        break;
                                }

                                if(serviceOrdersVO.getAddress() != null && !TextUtils.isEmpty(getAddress(serviceOrdersVO.getAddress()))) {
                                    holder.updateAddressBt.setVisibility(View.GONE);
                                    holder.shippingAddress.setVisibility(View.VISIBLE);
                                    holder.shippingAddress.setText(getAddress(serviceOrdersVO.getAddress()));

                                } else {

                                    holder.updateAddressBt.setVisibility(View.VISIBLE);
                                    holder.shippingAddress.setVisibility(View.GONE);
                                    holder.viewSeperator.setVisibility(View.GONE);
                                }
                            }
                            break;
                    }
                    break;
                case 1: // success
                    // Success shows the server's order status text; the service type then decides
                    // the colour and the address block.
                    holder.orderStatus.setText(TextUtils.isEmpty(serviceOrdersVO.getOrderStatus()) ? "" : serviceOrdersVO.getOrderStatus());
                    switch (serviceType) {
                        case "IOT_DEVICE":
                        case "G1_HOME_RAKSHAK_DEVICE":
                        case "G1_ELDERLYCARE_ONE_PERSON":
                        case "G1_ELDERLYCARE_BOTH_PARENTS":
                            holder.infoLayout.setVisibility(View.VISIBLE);
                            // Device and eldercare cards show notes together with the address and
                            // hide both when there is no address.
                            if (serviceOrdersVO.getAddress() != null && !TextUtils.isEmpty(getAddress(serviceOrdersVO.getAddress()))) {
                                holder.viewSeperator.setVisibility(View.VISIBLE);
                                holder.updateAddressBt.setVisibility(View.GONE);
                                holder.shippingAddress.setVisibility(View.VISIBLE);
                                holder.shippingAddress.setText(getAddress(serviceOrdersVO.getAddress()));
                                holder.userNotes.setVisibility(View.VISIBLE);
                            } else {
                                holder.updateAddressBt.setVisibility(View.VISIBLE);
                                holder.userNotes.setVisibility(View.GONE);
                                holder.shippingAddress.setVisibility(View.GONE);
                                holder.viewSeperator.setVisibility(View.GONE);
                            }
                            // Statuses 0 to 2 use the placed colour, 3 the confirmed colour (and
                            // hides separator and notes), and 4 the cancelled colour. Other values
                            // keep the colour from an earlier bind.
                            switch (serviceOrdersVO.getStatus()) {
                                case 0:
                                case 1:
                                case 2:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                    break;
                                case 3:
                                    holder.viewSeperator.setVisibility(View.GONE);
                                    holder.userNotes.setVisibility(View.GONE);
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_confirm_color));
                                    break;
                                case 4:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                                    break;
                            }
                            break;
                        case "G1_BUY_MEDICINES":
                        case "G1_BUY_MEDICINES_PRESCRIPTION":
                            holder.infoLayout.setVisibility(View.VISIBLE);
                            // Medicine cards hide the separator and notes whether or not an
                            // address exists.
                            if (serviceOrdersVO.getAddress() != null && !TextUtils.isEmpty(getAddress(serviceOrdersVO.getAddress()))) {
                                holder.viewSeperator.setVisibility(View.GONE);
                                holder.updateAddressBt.setVisibility(View.GONE);
                                holder.shippingAddress.setVisibility(View.VISIBLE);
                                holder.shippingAddress.setText(getAddress(serviceOrdersVO.getAddress()));
                                holder.userNotes.setVisibility(View.GONE);
                            } else {
                                holder.updateAddressBt.setVisibility(View.VISIBLE);
                                holder.userNotes.setVisibility(View.GONE);
                                holder.shippingAddress.setVisibility(View.GONE);
                                holder.viewSeperator.setVisibility(View.GONE);
                            }
                            switch (serviceOrdersVO.getStatus()) {
                                case 0:
                                case 1:
                                case 2:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                    break;
                                case 3:
                                    holder.viewSeperator.setVisibility(View.GONE);
                                    holder.userNotes.setVisibility(View.GONE);
                                    // A confirmed medicine order shows the reorder row and any
                                    // stored reorder offer.
                                    medicineReorderLayoutVisibility(holder);
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_confirm_color));
                                    break;
                                case 4:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                                    break;
                            }
                            break;
                        case "AMBULANCE_BOOKING":
                            // For ambulance bookings the info block is hidden except for status 4.
                            // Even then its address, update button and separator stay hidden, so
                            // only the block's other children show.
                            holder.infoLayout.setVisibility(View.GONE);
                            switch (serviceOrdersVO.getStatus()) {
                                case 0:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_confirm_color));
                                    break;
                                case 4:
                                    holder.infoLayout.setVisibility(View.VISIBLE);
                                    holder.shippingAddress.setVisibility(View.GONE);
                                    holder.updateAddressBt.setVisibility(View.GONE);
                                    holder.viewSeperator.setVisibility(View.GONE);
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                                    break;
                            }
                            break;
                        case "G1_PREPAID_AMBULANCE_TRIP_PACKAGE":
                            holder.infoLayout.setVisibility(View.GONE);
                            switch (serviceOrdersVO.getStatus()) {
                                case 0:
                                    // For the prepaid package, status 0 uses the cancelled colour
                                    // and status 1 the confirmed colour; status 5 opens the info
                                    // block without address views.
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                                    break;
                                case 1:
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_confirm_color));
                                    break;
                                case 5:
                                    holder.infoLayout.setVisibility(View.VISIBLE);
                                    holder.shippingAddress.setVisibility(View.GONE);
                                    holder.updateAddressBt.setVisibility(View.GONE);
                                    holder.viewSeperator.setVisibility(View.GONE);
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                                    break;
                            }
                            break;
                        // Insurance maps 0 and 1 to placed, 2 to confirmed and 3 to cancelled.
                        case "INSURANCE":
                            holder.infoLayout.setVisibility(View.GONE);
                            switch (serviceOrdersVO.getStatus()) {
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
                            holder.infoLayout.setVisibility(View.GONE);
                            // Telehealth status 0 opens the info block with address views hidden;
                            // 4 and 5 both use the cancelled colour.
                            switch (serviceOrdersVO.getStatus()) {
                                case 0:
                                    holder.infoLayout.setVisibility(View.VISIBLE);
                                    holder.shippingAddress.setVisibility(View.GONE);
                                    holder.updateAddressBt.setVisibility(View.GONE);
                                    holder.viewSeperator.setVisibility(View.GONE);
                                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                    break;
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
                    }
                    break;
                case 2: // failed
                    // Failed, cancelled and abandoned payments all switch back to the plain price
                    // and hide the discount breakdown, nutrition tag and info block.
                    holder.discountCalLayout.setVisibility(View.GONE);
                    holder.orderPrice.setVisibility(View.VISIBLE);
                    holder.nutritionFree.setVisibility(View.GONE);
                    holder.infoLayout.setVisibility(View.GONE);
                    holder.orderStatus.setText(R.string.text_transaction_failed);
                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                    break;
                case 3: // cancelled
                    holder.orderPrice.setVisibility(View.VISIBLE);
                    holder.discountCalLayout.setVisibility(View.GONE);
                    holder.nutritionFree.setVisibility(View.GONE);
                    holder.infoLayout.setVisibility(View.GONE);
                    holder.orderStatus.setText(R.string.text_transaction_cancelled);
                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                    break;
                case 5: // abandoned
                    holder.orderPrice.setVisibility(View.VISIBLE);
                    holder.discountCalLayout.setVisibility(View.GONE);
                    holder.nutritionFree.setVisibility(View.GONE);
                    holder.infoLayout.setVisibility(View.GONE);
                    holder.orderStatus.setText(R.string.text_transaction_abandoned);
                    holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                    break;
            }
            // Runs after the payment-status switch for every medicine card, so its visibility
            // choices override those set above for medicine orders.
            switch (serviceType){
                case "G1_BUY_MEDICINES":
                case "G1_BUY_MEDICINES_PRESCRIPTION":
                    holder.infoLayout.setVisibility(View.VISIBLE);
                    holder.userNotes.setVisibility(View.GONE);
                    holder.updateAddressBt.setVisibility(View.GONE);
                    holder.viewSeperator.setVisibility(View.GONE);
                    // Both a null address and an address that formats to empty text hide the
                    // address line.
                    if (serviceOrdersVO.getAddress() == null || TextUtils.isEmpty(getAddress(serviceOrdersVO.getAddress()))) {
                        holder.shippingAddress.setVisibility(View.GONE);
                        holder.viewSeperator.setVisibility(View.GONE);
                    } else {
                        holder.shippingAddress.setVisibility(View.VISIBLE);
                        holder.shippingAddress.setText(getAddress(serviceOrdersVO.getAddress()));
                    }
                    // Status 3 shows the button row and reorder offer. Status 9 shows the payment
                    // row and then repeats the price-visibility checks for unsuccessful payments.
                    switch (serviceOrdersVO.getStatus()) {
                        case 0:
                        case 1:
                        case 2:
                            holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                            break;
                        case 3:
                            holder.btnsLayout.setVisibility(View.VISIBLE);
                            medicineReorderLayoutVisibility(holder);
                            holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_confirm_color));
                            break;
                        case 4:
                            holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_cancelled_color));
                            break;
                        case 9:
                            paymentLayoutVisibility(holder,true);
                            // Payment statuses 0, 2, 3 and 5 repeat the price checks; status 1
                            // leaves the payment row shown without them.
                            switch (serviceOrdersVO.getPaymentStatus()){

                                case 0:
                                case 5:
                                case 2:
                                case 3:
                            // The outer case has already limited serviceType to the two medicine
                            // types, so this inner case always matches here.
                            switch (serviceType){
                                case "G1_BUY_MEDICINES":
                                case "G1_BUY_MEDICINES_PRESCRIPTION":
                                    holder.infoLayout.setVisibility(View.VISIBLE);
                                    holder.userNotes.setVisibility(View.GONE);
                                    // Same read-back check as in the pending branch: a zero or
                                    // empty total hides the breakdown, and otherwise the breakdown
                                    // replaces the plain price.
                                    String totalPayAmt = holder.payedPrice.getText().toString().trim();
                                    String orghPriceAmount = holder.orderPrice.getText().toString().trim();
                                    if (orghPriceAmount.isEmpty() || orghPriceAmount.equalsIgnoreCase("₹ 0.0")){
                                        holder.orderPrice.setVisibility(View.GONE);
                                    }else {
                                        holder.orderPrice.setVisibility(View.VISIBLE);
                                    }
                                    if (totalPayAmt.isEmpty()  || totalPayAmt.equalsIgnoreCase("₹ 0.0")){
                                        holder.discountCalLayout.setVisibility(View.GONE);
                                    }else {
                                        holder.orderPrice.setVisibility(View.GONE);
                                        holder.discountCalLayout.setVisibility(View.VISIBLE);
                                    }

                                    if (serviceOrdersVO.getOrderDetails().get(0).getSkuCode().equalsIgnoreCase("G1_BUY_MEDICINES_PRESCRIPTION")) {

                                        switch (serviceOrdersVO.getPaymentType()){
                                            case "CASH":
                                                holder.orderStatus.setText(TextUtils.isEmpty(serviceOrdersVO.getOrderStatus()) ? "" : serviceOrdersVO.getOrderStatus());
                                                holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.my_transaction_orderPlaced_color));
                                                holder.viewSeperator.setVisibility(View.GONE);
                                                break;
                                        }

                                        if(serviceOrdersVO.getAddress() != null && !TextUtils.isEmpty(getAddress(serviceOrdersVO.getAddress()))) {
                                            holder.updateAddressBt.setVisibility(View.GONE);
                                            holder.shippingAddress.setVisibility(View.VISIBLE);
                                            holder.shippingAddress.setText(getAddress(serviceOrdersVO.getAddress()));
                                        } else {
                                            holder.updateAddressBt.setVisibility(View.VISIBLE);
                                            holder.shippingAddress.setVisibility(View.GONE);
                                            holder.viewSeperator.setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                            }
                                break;
                        }
                      break;

                    }
                    break;
            }
            // Whenever the switches finish without an exception, this replaces every status text
            // set above with the server's order status, including the pending, failed, cancelled
            // and abandoned strings; only the colours chosen above remain.
            holder.orderStatus.setText(serviceOrdersVO.getOrderStatus());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses both dates with a date-only pattern. SimpleDateFormat reads the leading date and
     * ignores any trailing time text, so the equality test compares calendar days. The same day
     * shows only the booked date. Different days show the creation day as booked and prefix plus
     * order day in tvShipDate, which relies on the caller having hidden it beforehand.
     */
    private void EnableDatesTv(ServiceOrdersVO serviceOrdersVO,  TextView orderedDate, TextView tvShipDate, String prefix) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date = sdf.parse(serviceOrdersVO.getDateCreated());
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date orderDate = sdf1.parse(serviceOrdersVO.getOrderDate());


            // Example: created and ordered on the same day show one booked line. An order for the
            // following day adds a second line, such as "Appointment On : " followed by that day.
            if (orderDate.equals(date)){
                String convertedOrderDate = AppUtil.getFormattedDate(orderDate, "dd MMM yyyy");
                orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + convertedOrderDate);
            }else{
                String convertedOrderDate = AppUtil.getFormattedDate(date, "dd MMM yyyy");
                orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + convertedOrderDate);
                if (serviceOrdersVO.getOrderDate() != null) {
                    tvShipDate.setVisibility(View.VISIBLE);
                    String visitingDate = prefix;
                    String suffix = AppUtil.getFormattedDate(orderDate, "dd MMM yyyy");
                    String description = visitingDate + suffix;
                    tvShipDate.setText(description);
                }
            }
        } catch (ParseException e) {
            // On a parse failure the raw order date string is shown after the booked-on label, and
            // tvShipDate is not touched.
            e.printStackTrace();
            orderedDate.setText(context.getResources().getString(R.string.text_booked_on) + " " + serviceOrdersVO.getOrderDate());
        }
    }

    /**
     * Returns "additional , street", or the street alone when the additional address is empty.
     * The caller must pass a non-null address.
     */
    private String getAddress(AddressVO address) {
        String addressStr = "";

        // The street address is shown with or without a non-empty additional address
        if (!TextUtils.isEmpty(address.getAdditionalAddress())) {
            addressStr = address.getAdditionalAddress() + " , ";
        }
        // Example: additional "A" and street "B" give "A , B". Additional "A" with an empty street
        // gives "A , ". Both empty give an empty string, which callers treat as no address.
        if (!TextUtils.isEmpty(address.getStreetAddress())) {
            addressStr += address.getStreetAddress();
        }
        return addressStr;
    }

    @Override
    public int getItemCount() {
        // One card per order in the shared list.
        return ordersList.size();
    }

    /**
     * Looks up every child view once per inflated card. Click listeners are attached here, once
     * per holder, and read the adapter position at click time, so they follow whichever order the
     * recycled holder currently shows.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView orderStatus, orderType, orderedDate, mrpPrice, payedPrice, orderPrice, youSaveMsg, nutritionFree, paymentStatus,
                shippingAddress, userNotes, appointmentTo, updateAddressBt, paylineTV, codTV,payonlinedicTV,youSaveMsgPayonline,
                fileName, tvMedicineOffer, tvPaymentOffer, discountPrice,shipDate, firstTimeFreeTag,tv_g1cash,tv_g1cashback;
        private ImageView orderTypeIv;
        private LinearLayout infoLayout, discountCalLayout, btnsLayout, payOnlineLayout, paymentLayout,ll_g1_cash,ll_g1_cash_back;
        private View itemView,viewSeperator;
        private Button btnReOrder, btnPay;

        OrderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ll_g1_cash = (LinearLayout) itemView.findViewById(R.id.ll_g1_cash);
            tv_g1cash = (TextView) itemView.findViewById(R.id.tv_g1cash);
            ll_g1_cash_back = (LinearLayout) itemView.findViewById(R.id.ll_g1_cash_back);
            tv_g1cashback = (TextView) itemView.findViewById(R.id.tv_g1cashback);

            mrpPrice = (TextView) itemView.findViewById(R.id.mrpPrice);
            discountCalLayout = (LinearLayout) itemView.findViewById(R.id.discountCalLayout);
            // payedPrice is the view with id currentPrice; it holds the payable total in the
            // discount layout.
            payedPrice = (TextView) itemView.findViewById(R.id.currentPrice);
            youSaveMsg = (TextView) itemView.findViewById(R.id.youSaveMsg);
            nutritionFree = (TextView) itemView.findViewById(R.id.nutritionFree);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.infoLayout);
            btnsLayout = (LinearLayout) itemView.findViewById(R.id.btnsLayout);
            btnReOrder = (Button) itemView.findViewById(R.id.btnReOrder);
            btnPay = (Button) itemView.findViewById(R.id.btnPay);
            tvMedicineOffer = (TextView) itemView.findViewById(R.id.tvMedicineOffer);
            tvPaymentOffer = (TextView) itemView.findViewById(R.id.tvPaymentOffer);
            shippingAddress = (TextView) itemView.findViewById(R.id.shippingAddress);
            updateAddressBt = (TextView) itemView.findViewById(R.id.updateAddressBt);
            userNotes = (TextView) itemView.findViewById(R.id.userNotes);
            paymentStatus = (TextView) itemView.findViewById(R.id.paymentStatus);
            orderType = (TextView) itemView.findViewById(R.id.orderType);
            fileName = (TextView) itemView.findViewById(R.id.fileName);
            orderPrice = (TextView) itemView.findViewById(R.id.orderPrice);
            orderedDate = (TextView) itemView.findViewById(R.id.orderedDate);
            orderStatus = (TextView) itemView.findViewById(R.id.orderStatus);
            orderTypeIv = (ImageView) itemView.findViewById(R.id.orderTypeIv);
            shipDate = (TextView) itemView.findViewById(R.id.shipDate);
            firstTimeFreeTag = (TextView) itemView.findViewById(R.id.firstTimeFreeTag);
            discountPrice = (TextView) itemView.findViewById(R.id.discountPrice);
            payOnlineLayout = (LinearLayout) itemView.findViewById(R.id.payOnlineLayout);
            paymentLayout = (LinearLayout) itemView.findViewById(R.id.paymentLayout);
            // paylineTV is the view with id payonlineTV and shows the price after the pay-online
            // discount.
            paylineTV = (TextView) itemView.findViewById(R.id.payonlineTV);
            codTV = (TextView) itemView.findViewById(R.id.codTV);
            payonlinedicTV = (TextView) itemView.findViewById(R.id.payonlinedicTV);
            youSaveMsgPayonline = (TextView) itemView.findViewById(R.id.youSaveMsgPayonline);
            appointmentTo = (TextView) itemView.findViewById(R.id.appointmentTo);
            viewSeperator = itemView.findViewById(R.id.viewSeperator);
            updateAddressBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION is returned while the item is being removed or the adapter has
                    // pending updates, so the click is ignored instead of indexing the list.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        itemClickListener.updateAddress(ordersList.get(position));
                    }
                }
            });

            fileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    itemClickListener.viewOrderDetails(ordersList.get(getAdapterPosition()));
                }
            });

            btnReOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    itemClickListener.reOrderDetails(ordersList.get(getAdapterPosition()));
                }
            });
            btnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    itemClickListener.payBtnClick(ordersList.get(getAdapterPosition()));
                }
            });
            // A click on the whole card only acts for eldercare orders with status 3: it opens
            // ProfileNewActivity with "from" set to "MY_TRANSACTIONS". Starting an activity this
            // way expects an Activity context; other types and statuses do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    List<OrderDetail> orderDetailsList = ordersList.get(getAdapterPosition()).getOrderDetails();
                    // Uses the first detail line's type, as bind does. An empty detail list or a
                    // null type throws here, and nothing in this handler catches it.
                    String serviceType = orderDetailsList.get(0).getServiceType();
                    switch (serviceType) {
                        case "G1_ELDERLYCARE_ONE_PERSON":
                        case "G1_ELDERLYCARE_BOTH_PARENTS":
                            ServiceOrdersVO servicesOrder = ordersList.get(getAdapterPosition());
                            int status = servicesOrder.getStatus();
                            if (status == 3){
                                Intent i = new Intent(context, ProfileNewActivity.class);
                                i.putExtra("from", "MY_TRANSACTIONS");
                                context.startActivity(i);
                                break;
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Callbacks for the card's buttons and links; each receives the whole order at the clicked
     * position.
     */
    public interface OnItemClickListener {
        void updateAddress(ServiceOrdersVO serviceOrdersVO);

        void viewOrderDetails(ServiceOrdersVO servicesOrder);

        void reOrderDetails(ServiceOrdersVO servicesOrder);

        void payBtnClick(ServiceOrdersVO servicesOrder);

    }

    /**
     * Scales by 10^places, rounds half up with Math.round, then scales back. Example:
     * round(149.999, 2) gives 14999.9, then 15000, then 150.0, which string concatenation prints
     * as "150.0", not "150.00". Negative places throw. Above 18 places the long factor saturates
     * at Long.MAX_VALUE.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Reads the reorder offer from the private "MyOrderPref" preferences on every call and shows
     * the button row. A missing or empty value hides the offer text; any other stored value is
     * inserted as it is. A confirmed medicine card calls this twice per bind, once in the success
     * branch and once in the final pass.
     */
    private void medicineReorderLayoutVisibility(OrderViewHolder holder){
        SharedPreferences prefs = context.getSharedPreferences("MyOrderPref",Context.MODE_PRIVATE);
        medicinePercentage = prefs.getString("medicine_reorder_coupon_percentage","");
        holder.btnsLayout.setVisibility(View.VISIBLE);
        if (!medicinePercentage.isEmpty()){
            holder.tvMedicineOffer.setVisibility(View.VISIBLE);
            holder.tvMedicineOffer.setText("Flat "+ medicinePercentage+" off on your\n Re-Order");
        }else {
            holder.tvMedicineOffer.setVisibility(View.GONE);
        }

    }
    /**
     * Passing true shows the payment row and sets its fixed offer text; false only hides it and
     * leaves the text as it is. onBindViewHolder passes false first and true only for medicine
     * orders with status 9.
     */
    private void paymentLayoutVisibility(OrderViewHolder holder, boolean visible){
        if(visible == true){
            holder.paymentLayout.setVisibility(View.VISIBLE);
            holder.tvPaymentOffer.setText("Hurray! You can get extra percentage off if you pay now");
        }else {
            holder.paymentLayout.setVisibility(View.GONE);
        }

    }
}
