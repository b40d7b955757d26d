/*
 * Holds one long id, set and read through a plain getter and setter pair.
 */
package com.torleza.VO;

public class DiagnosticRequestDetails {
    long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
