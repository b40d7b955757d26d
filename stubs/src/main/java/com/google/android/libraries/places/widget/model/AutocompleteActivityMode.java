package com.google.android.libraries.places.widget.model;

/**
 * Stand-in for the Places SDK's AutocompleteActivityMode (see Places): how the search screen would
 * be shown.
 */
public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
