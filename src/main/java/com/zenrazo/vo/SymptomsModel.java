package com.zenrazo.vo;

/**
 * One symptom that can be picked: its code is sent, its display name is shown.
 */
public class SymptomsModel {
    private String code;
    private String displayName;

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }
}
