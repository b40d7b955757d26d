/*
 * Describes one selectable health record entry with a name, a sub type, an int chip selector, a
 * date string and a checked flag. The constructor fills name, sub type and chip selector; date and
 * checked keep their initial values until their setters are called.
 */
package com.torbedex.VO;

import java.io.Serializable;

public class HealthRecord  implements Serializable {
    /**
     * Defaults to false until setChecked is called.
     */
    boolean checked;
    int chip_selector;
    /**
     * Starts as an empty string, so getDate returns a string rather than null until setDate is
     * called.
     */
    String date = "";
    String name;
    String subType;

    public HealthRecord(String name, String subType, int chip_selector) {
        this.name = name;
        this.subType = subType;
        this.chip_selector = chip_selector;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChip_selector() {
        return chip_selector;
    }

    public void setChip_selector(int chip_selector) {
        this.chip_selector = chip_selector;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
