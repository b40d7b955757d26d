/*
 * Groups a status code, a list of order entries and one request-details object into a single
 * mutable holder. Each field is set and read through its own accessor. The list and object
 * references are stored and returned exactly as passed, with no copying or null checks.
 */
package com.torleza.VO;

import java.util.List;

public class DiagnosticRequestDetailsVO {
    int code;
    List<ServiceOrderDetails> orderDetailsList;
    DiagnosticRequestDetails diagnosticReqDetails;

    public List<ServiceOrderDetails> getOrderDetailsList() {
        return orderDetailsList;
    }

    public void setOrderDetailsList(List<ServiceOrderDetails> orderDetailsList) {
        this.orderDetailsList = orderDetailsList;
    }

    public DiagnosticRequestDetails getDiagnosticReqDetails() {
        return diagnosticReqDetails;
    }

    public void setDiagnosticReqDetails(DiagnosticRequestDetails diagnosticReqDetails) {
        this.diagnosticReqDetails = diagnosticReqDetails;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResponseMessage(String responseMessage) {

    }
}
