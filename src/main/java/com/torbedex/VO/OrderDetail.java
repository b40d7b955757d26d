/*
 * Holds the pricing and identity fields of one order line: sku, test profile code, quantity, unit
 * name, unit price and total, several price and discount figures, coupon data, g1 cash values and
 * a service reference. Every field goes through plain accessors, and no method computes one figure
 * from another, so a total, discount or cash value is whatever the caller stored.
 */
package com.torbedex.VO;

public class OrderDetail {

    private String skuCode;
    private double unitPrice;
    private String testProfileCode;
    private int quantity;
    private String unitName;
    /**
     * Not computed from unitPrice and quantity. With unitPrice 49.5 and quantity 2, total holds
     * 99.0 only if the caller stored 99.0.
     */
    private double total;
    /**
     * orderDetailsId is a long, while serviceRefId and quantity are ints, so only this id can hold
     * values above 2147483647.
     */
    private long orderDetailsId;

    private double consumerPrice;
    private double actualPrice;
    /**
     * discountPrice, discountPercentage and couponPrice are stored separately. Nothing checks
     * that, for example, a discountPercentage of 10 on an actualPrice of 200.0 matches a
     * discountPrice of 20.0.
     */
    private double discountPrice;
    private double discountPercentage;
    private double couponPrice;
    private double g1CashBack;
    /**
     * g1CashUsed and g1CashBack are independent doubles that default to 0.0 until set.
     */
    private double g1CashUsed;
    private int serviceRefId;
    private String serviceType;

   /**
    * discountType and discount are plain ints that default to 0; the class does not link them to
    * the double discount fields.
    */
   private int discountType;
    /**
     * Null until set, and kept apart from the numeric couponPrice.
     */
    private String couponCode;
    private int discount;
    private String g1DisplayName;

    public long getOrderDetailsId() {
        return orderDetailsId;
    }

    public void setOrderDetailsId(long orderDetailsId) {
        this.orderDetailsId = orderDetailsId;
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

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getG1DisplayName() {
        return g1DisplayName;
    }

    public void setG1DisplayName(String g1DisplayName) {
        this.g1DisplayName = g1DisplayName;
    }

    public void setTestProfileCode(String testProfileCode) {
        this.testProfileCode = testProfileCode;
    }

    public String getTestProfileCode() {
        return testProfileCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setConsumerPrice(double consumerPrice) {
        this.consumerPrice = consumerPrice;
    }

    public double getConsumerPrice() {
        return consumerPrice;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(double actualPrice) {
        this.actualPrice = actualPrice;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getServiceRefId() {
        return serviceRefId;
    }

    public void setServiceRefId(int serviceRefId) {
        this.serviceRefId = serviceRefId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }
}
