package com.torbedex.VO;

import java.io.Serializable;
import java.util.List;

public class ServiceOrdersVO implements Serializable {

    private AddressVO address;
    private String couponCode;
    private String dateCreated;
    private String description;
    private String displayMessage;
    private UserUploadedMedia file;
    private String orderDate;
    private List<OrderDetail> orderDetails;
    private long orderId;
    private String orderStatus;
    private long patientId;
    private PayOnlineVO payOnlineVO;
    private int paymentStatus;
    private String paymentType;
    private String remarks;
    private String shipDate;
    private long shipAddressId;
    private int status;
    private Double txnAmount;
    private boolean teleNutritionFree;

    public AddressVO getAddress() {
        return address;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public UserUploadedMedia getFile() {
        return file;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public long getPatientId() {
        return patientId;
    }

    public PayOnlineVO getPayOnlineVO() {
        return payOnlineVO;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getShipDate() {
        return shipDate;
    }

    public void setShipAddressId(long shipAddressId) {
        this.shipAddressId = shipAddressId;
    }

    public int getStatus() {
        return status;
    }

    public Double getTxnAmount() {
        return txnAmount;
    }

    public void setTeleNutritionFree(boolean teleNutritionFree) {
        this.teleNutritionFree = teleNutritionFree;
    }
}
