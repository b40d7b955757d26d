/*
 * Wraps a single ServiceOrders reference, stored and returned as given, with no null check.
 */
package com.torleza.VO;

public class ServiceOrderDetails {
    ServiceOrders order;

    public ServiceOrders getOrder() {
        return order;
    }

    public void setOrder(ServiceOrders order) {
        this.order = order;
    }
}
