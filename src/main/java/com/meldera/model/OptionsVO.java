/*
 * Holds one answer choice: its display text, its numeric id and a selection flag that starts false
 * and is the only field that can change after construction.
 */
package com.meldera.model;

public class OptionsVO {
    private String option;
    private long optionId;
    private boolean select;

    public OptionsVO(String option , long optionId) {
        this.option = option;
        this.optionId = optionId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getOption() {
        return option;
    }

    public long getOptionId() {
        return optionId;
    }
}
