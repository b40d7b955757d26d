/*
 * Holds one cash transaction entry: its amount, module type, creation date and a numeric
 * transaction type, exposed only through getters.
 */
package com.torbedex.adapters;

import java.util.Date;

public class G1UserCashLog{

    double currentTxnAmount;
    String moduleType;
    Date dateCreated;
    int txnType;

    public int getTxnType() {
        return txnType;
    }

    public double getCurrentTxnAmount() {
        return currentTxnAmount;
    }

    public String getModuleType() {
        return moduleType;
    }

    public Date getDateCreated() {
        return dateCreated;
    }
}
