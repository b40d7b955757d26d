/*
 * Wraps a set of service orders: a list of ServiceOrdersVO, a total count, a long status code and
 * a message, all moved through plain accessors.
 */
package com.torbedex.VO;

import java.util.List;

public class ServiceOrdersListVO {

    private long code;
    /**
     * This count is stored independently of ordersVO, so it can differ from the list's size, for
     * example a total of 40 alongside a list of 10.
     */
    private int totOrdersCount;
    private String responseMessage;
    private List<ServiceOrdersVO> ordersVO;

    public List<ServiceOrdersVO> getOrdersVO() {
        return ordersVO;
    }

    public void setTotOrdersCount(int totOrdersCount) {
        this.totOrdersCount = totOrdersCount;
    }

    public int getTotOrdersCount() {
        return totOrdersCount;
    }

    public void setOrdersVO(List<ServiceOrdersVO> ordersVO) {
        this.ordersVO = ordersVO;
    }



    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }


}
