package com.google.android.libraries.places.api.net;

/**
 * Stand-in for the Places SDK's PlacesClient (see Places): the app only creates one and calls
 * nothing on it.
 */
public interface PlacesClient {
}
