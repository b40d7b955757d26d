package com.torbedex.VO;

import java.io.Serializable;

public class CouponCode implements Serializable {

    private double cashback;
    private int cashbackType;
    private double cashbackUpto;
    private String couponCode;
    private int discount;
    private int discountType;
    private long id;

    public double getCashback() {
        return cashback;
    }

    public int getCashbackType() {
        return cashbackType;
    }

    public double getCashbackUpto() {
        return cashbackUpto;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public int getDiscount() {
        return discount;
    }

    public int getDiscountType() {
        return discountType;
    }

    public long getId() {
        return id;
    }
}
