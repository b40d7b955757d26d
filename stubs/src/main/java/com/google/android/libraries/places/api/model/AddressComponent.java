package com.google.android.libraries.places.api.model;

import java.util.List;

/**
 * Stand-in for the Places SDK's AddressComponent (see Places): one named part of an address and
 * its types, such as "locality" and "political".
 */
public class AddressComponent {

    private final String name;
    private final List<String> types;

    public AddressComponent(String name, List<String> types) {
        this.name = name;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }
}
