/*
 * Holds a response code, a message and a list of AddressVO entries, each behind a plain getter and
 * setter.
 */
package com.torbedex.VO;

import java.util.ArrayList;
import java.util.List;

public class AddressListVo {
    private int code;
    private String resposeMessage;
    /**
     * Starts empty, so a new instance returns an empty list rather than null until a setter
     * replaces it.
     */
    private List<AddressVO> addressList = new ArrayList<>();

    public List<AddressVO> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<AddressVO> addressList) {
        this.addressList = addressList;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResposeMessage() {
        return resposeMessage;
    }

    public void setResposeMessage(String resposeMessage) {
        this.resposeMessage = resposeMessage;
    }
}
