/*
 * Exposes a result code, a response text and a blocked-appointment id through getters only;
 * nothing in this class assigns them.
 */
package com.zenrazo.vo;

public class BlockSlotResponceVo {
    private int code;
    private String response;
    private long apptBlockedId;

    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }

    public long getApptBlockedId() {
        return apptBlockedId;
    }
}
