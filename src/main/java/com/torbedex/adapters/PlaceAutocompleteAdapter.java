package com.torbedex.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

public class PlaceAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private static final StyleSpan STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    /**
     * Protected, so only subclasses or this package can create one. It is built with the given
     * context and resource 0.
     */
    protected PlaceAutocompleteAdapter(Context context) {
        super(context, 0);
    }
}
