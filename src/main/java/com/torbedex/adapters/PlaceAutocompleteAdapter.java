package com.torbedex.adapters;

import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

public class PlaceAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private static final StyleSpan STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    /**
     * Protected, so only subclasses or this package can create one. It is built with a null
     * context and resource 0.
     */
    protected PlaceAutocompleteAdapter() {
        super(null, 0);
    }
}
