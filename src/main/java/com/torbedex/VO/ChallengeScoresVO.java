/*
 * Carries seven separate long counters, one per challenge state plus a total, filled through
 * setters and read through getters. Nothing in the class ties the counters together, so the total
 * is never derived from the state counts.
 */
package com.torbedex.VO;

public class ChallengeScoresVO {
    /**
     * These fields have no initializer, so any count that is never set reads as 0 rather than
     * being absent.
     */
    long acceptedCount ;
    long unOpenedCount;
    long openedCount ;
    long rejectedCount ;
    long completedCount;
    long inCompleteCount;
    /**
     * Set on its own; changing the state counters does not update it.
     */
    long totalPatientsCount;

    public long getTotalPatientsCount() {
        return totalPatientsCount;
    }

    public void setTotalPatientsCount(long totalPatientsCount) {
        this.totalPatientsCount = totalPatientsCount;
    }

    public long getAcceptedCount() {
        return acceptedCount;
    }

    public void setAcceptedCount(long acceptedCount) {
        this.acceptedCount = acceptedCount;
    }

    public long getUnOpenedCount() {
        return unOpenedCount;
    }

    public void setUnOpenedCount(long unOpenedCount) {
        this.unOpenedCount = unOpenedCount;
    }

    public long getOpenedCount() {
        return openedCount;
    }

    public void setOpenedCount(long openedCount) {
        this.openedCount = openedCount;
    }

    public long getRejectedCount() {
        return rejectedCount;
    }

    public void setRejectedCount(long rejectedCount) {
        this.rejectedCount = rejectedCount;
    }

    public long getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(long completedCount) {
        this.completedCount = completedCount;
    }

    public long getInCompleteCount() {
        return inCompleteCount;
    }

    public void setInCompleteCount(long inCompleteCount) {
        this.inCompleteCount = inCompleteCount;
    }
}
