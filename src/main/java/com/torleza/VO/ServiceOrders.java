/*
 * Holds one long id for a service order; it reads 0 until setId is called.
 */
package com.torleza.VO;

public class ServiceOrders {
    long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
