/*
 * Carries one slot string, kept in the capitalised field Slot and returned unchanged by getSlot.
 */
package com.torleza.VO;

public class LSlotDataRes {
    String Slot;

    public String getSlot() {
        return Slot;
    }

    public void setSlot(String slot) {
        Slot = slot;
    }

    public void setId(long id) {
    }

    public void setSlotMasterId(String slotMasterId) {
    }
}
