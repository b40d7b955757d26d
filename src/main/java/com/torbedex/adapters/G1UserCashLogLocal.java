/*
 * Wraps a list of cash transaction entries together with a total count and a response message and
 * code, all exposed through getters with no setters in this class.
 */
package com.torbedex.adapters;

import java.util.ArrayList;

public class G1UserCashLogLocal {

    private ArrayList<G1UserCashLog> userTransactionsList;
    private int totCount;
    private String responseMessage;
    private int responseCode;

    public ArrayList<G1UserCashLog> getUserTransactionsList() {
        return userTransactionsList;
    }

    public int getTotCount() {
        return totCount;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

}
