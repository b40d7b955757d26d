/*
 * Callback with a single method that passes a filter query string to its implementer.
 */
package com.torbedex.interfaces;

public interface MembersInterface {
    void onProcessFilter(String query);
}
