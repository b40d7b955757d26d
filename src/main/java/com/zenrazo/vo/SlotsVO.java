package com.zenrazo.vo;

/**
 * Read-only slot record exposing timing text, meeting type, branch id and slot time through
 * getters.
 */
public class SlotsVO {
    private String slotTiming;
    private int meetingType;
    /**
     * Boxed, so getOrgBranchId may return null; unboxing that result into an int would throw
     * NullPointerException.
     */
    private Integer orgBranchId;
    private long slotTime;

    public int getMeetingType() {
        return meetingType;
    }

    public Integer getOrgBranchId() {
        return orgBranchId;
    }

    public long getSlotTime() {
        return slotTime;
    }

    public String getSlotTiming() {
        return slotTiming;
    }
}
