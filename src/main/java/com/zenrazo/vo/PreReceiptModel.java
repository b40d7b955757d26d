/*
 * Carries the pricing and order fields for a receipt: base, consumer and total prices, coupon and
 * discount details, G1 cash amounts, and identifiers for the service order and a Razorpay order.
 * Each field stands alone. No method derives one price from another, so every getter returns
 * exactly the value last set.
 */
package com.zenrazo.vo;

public class PreReceiptModel {
    /**
     * All price and amount fields are doubles and start at 0.0; binary floating point cannot hold
     * most decimal currency values exactly, so sums of these fields can carry small rounding
     * errors.
     */
    private double actualPrice;
    /**
     * code, orgId and serviceDescription have getters but no setters in this class, so nothing
     * here moves them off their defaults of 0, 0 and null.
     */
    private int code;
    private double consumerPrice;
    private String couponCode;
    private double couponPrice;
    private String description;
    private double discount;
    private int discountType;
    private long orgId;
    private String serviceDescription;
    private String serviceType;
    private String stockKeepingUnit;
    private double totalPrice;
    /**
     * Order identifiers are kept as strings, unlike orgId, which is a long.
     */
    private String serviceOrderId;
    private String razorPayOrderId;
    /**
     * g1CashUsed and g1CashBack are stored apart from couponPrice and discount, and both default
     * to 0.0.
     */
    private double g1CashUsed;
    private double g1CashBack;
    private String remarks;
    /**
     * Starts as an empty string rather than null, so getIsFrom returns a non-null value unless
     * setIsFrom is passed null.
     */
    private String isFrom="";

    public String getIsFrom() {
        return isFrom;
    }

    public void setIsFrom(String isFrom) {
        this.isFrom = isFrom;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public double getG1CashUsed() {
        return g1CashUsed;
    }

    public void setG1CashUsed(double g1CashUsed) {
        this.g1CashUsed = g1CashUsed;
    }

    public double getG1CashBack() {
        return g1CashBack;
    }

    public void setG1CashBack(double g1CashBack) {
        this.g1CashBack = g1CashBack;
    }

    public String getServiceOrderId() {
        return serviceOrderId;
    }

    public void setServiceOrderId(String serviceOrderId) {
        this.serviceOrderId = serviceOrderId;
    }

    public String getRazorPayOrderId() {
        return razorPayOrderId;
    }

    public void setRazorPayOrderId(String razorPayOrderId) {
        this.razorPayOrderId = razorPayOrderId;
    }

    public void setActualPrice(double actualPrice) {
        this.actualPrice = actualPrice;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public int getDiscountType() {
        return discountType;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getStockKeepingUnit() {
        return stockKeepingUnit;
    }

    public void setStockKeepingUnit(String stockKeepingUnit) {
        this.stockKeepingUnit = stockKeepingUnit;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public int getCode() {
        return code;
    }

    public void setConsumerPrice(double consumerPrice) {
        this.consumerPrice = consumerPrice;
    }

    public double getConsumerPrice() {
        return consumerPrice;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getDiscount() {
        return discount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
