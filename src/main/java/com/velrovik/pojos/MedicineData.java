package com.velrovik.pojos;

/**
 * One medicine of the medicine store list, also kept as a cart row with the chosen quantity.
 */
public class MedicineData {

    private long id;
    private String tradeName;
    private String genericName;
    private double price;
    private int quantity;

    public long getId() {
        return id;
    }

    public String getTradeName() {
        return tradeName;
    }

    public String getGenericName() {
        return genericName;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }
}
