package com.torbedex.VO;

import java.io.Serializable;

public class PromotionsListVO implements Serializable {

    private int couponPrice;
    private String description;
    private int discount;
    private boolean displayFlag;
    private String endDate;
    private int id;
    private int price;
    private String proCouponCode;
    private String promoEndDate;
    private String promoStartDate;
    private String startDate;
    private String tags;
    private String title;
    private long updatedById;

    public int getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(int couponPrice) {
        this.couponPrice = couponPrice;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public boolean isDisplayFlag() {
        return displayFlag;
    }

    public void setDisplayFlag(boolean displayFlag) {
        this.displayFlag = displayFlag;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProCouponCode() {
        return proCouponCode;
    }

    public void setProCouponCode(String proCouponCode) {
        this.proCouponCode = proCouponCode;
    }

    public void setPromoEndDate(String promoEndDate) {
        this.promoEndDate = promoEndDate;
    }

    public void setPromoStartDate(String promoStartDate) {
        this.promoStartDate = promoStartDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedById(long updatedById) {
        this.updatedById = updatedById;
    }
}
