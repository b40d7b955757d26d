package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Stand-in for the Places SDK's Place (see Places): a picked place's id, name, address, position,
 * types and address parts.
 */
public class Place {

    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG, TYPES, ADDRESS_COMPONENTS
    }

    public enum Type {
        ESTABLISHMENT, HOSPITAL, LOCALITY, POINT_OF_INTEREST, POLITICAL, STREET_ADDRESS, OTHER
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final List<Type> types;
    private final AddressComponents addressComponents;

    public Place(String id, String name, String address, LatLng latLng, List<Type> types,
                 AddressComponents addressComponents) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.types = types;
        this.addressComponents = addressComponents;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public List<Type> getTypes() {
        return types;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }
}
