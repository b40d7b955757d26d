package com.torbedex.VO;

import java.io.Serializable;

public class PayOnlineVO implements Serializable {

    private String couponCode;
    private double discount;
    private int discountType;

    public String getCouponCode() {
        return couponCode;
    }

    public double getDiscount() {
        return discount;
    }

    public int getDiscountType() {
        return discountType;
    }
}
