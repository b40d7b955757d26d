package com.velvarex.vos;

import java.io.Serializable;

/**
 * One medicine of the medicine search result.
 */
public class MedicineSearchListVO implements Serializable {

    private String id;
    private String tradeName;

    public String getId() {
        return id;
    }

    public String getTradeName() {
        return tradeName;
    }
}
