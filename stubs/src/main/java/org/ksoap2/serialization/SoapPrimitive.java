package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's SoapPrimitive (not served by any registry): a simple value read from a
 * SOAP response; toString gives the value's text.
 */
public class SoapPrimitive {

    private final Object value;

    public SoapPrimitive(String namespace, String name, Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? null : value.toString();
    }
}
