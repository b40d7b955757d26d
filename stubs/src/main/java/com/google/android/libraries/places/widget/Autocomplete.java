package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Places SDK's Autocomplete widget (see Places). No places search can be reached
 * here, so the intent built names the search screen and the fields wanted but nothing answers it
 * with a search; a result intent carries the picked place as plain extras (EXTRA_* below), which
 * getPlaceFromIntent turns back into a Place.
 */
public final class Autocomplete {

    public static final String ACTION_AUTOCOMPLETE = "com.google.android.libraries.places.widget.AUTOCOMPLETE";
    public static final String EXTRA_MODE = "places/mode";
    public static final String EXTRA_FIELDS = "places/fields";
    public static final String EXTRA_ID = "places/id";
    public static final String EXTRA_NAME = "places/name";
    public static final String EXTRA_ADDRESS = "places/address";
    public static final String EXTRA_LAT = "places/lat";
    public static final String EXTRA_LNG = "places/lng";
    public static final String EXTRA_TYPES = "places/types";
    /** Address parts as "name|type,type" strings. */
    public static final String EXTRA_ADDRESS_COMPONENTS = "places/address_components";

    private Autocomplete() {
    }

    public static class IntentBuilder {

        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) {
                names.add(field.name());
            }
            return new Intent(ACTION_AUTOCOMPLETE)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_MODE, mode.name())
                    .putStringArrayListExtra(EXTRA_FIELDS, names);
        }
    }

    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = intent.hasExtra(EXTRA_LAT)
                ? new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0d), intent.getDoubleExtra(EXTRA_LNG, 0d)) : null;
        List<Place.Type> types = new ArrayList<>();
        ArrayList<String> typeNames = intent.getStringArrayListExtra(EXTRA_TYPES);
        if (typeNames != null) {
            for (String name : typeNames) {
                types.add(Place.Type.valueOf(name));
            }
        }
        List<AddressComponent> components = new ArrayList<>();
        ArrayList<String> parts = intent.getStringArrayListExtra(EXTRA_ADDRESS_COMPONENTS);
        if (parts != null) {
            for (String part : parts) {
                String[] nameAndTypes = part.split("\\|", 2);
                components.add(new AddressComponent(nameAndTypes[0],
                        nameAndTypes.length > 1 ? Arrays.asList(nameAndTypes[1].split(",")) : new ArrayList<String>()));
            }
        }
        return new Place(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_NAME),
                intent.getStringExtra(EXTRA_ADDRESS), latLng, types, new AddressComponents(components));
    }
}
