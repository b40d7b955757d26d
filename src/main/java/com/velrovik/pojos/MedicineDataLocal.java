/*
 * Holds a MedicineData list and an int code; this class has getters only, so neither field is set
 * here.
 */
package com.velrovik.pojos;

import java.util.List;

public class MedicineDataLocal {

    private List<MedicineData> medicineList;
    private int code;


    public List<MedicineData> getMedicineList() {
        return medicineList;
    }

    public int getCode() {
        return code;
    }
}
