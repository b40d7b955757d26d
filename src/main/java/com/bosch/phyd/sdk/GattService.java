/*
 * Gives access to a GATT service's characteristics as SDK wrappers.
 */
package com.bosch.phyd.sdk;

import java.util.List;

interface GattService {
    List<GattCharacteristic> getCharacteristics();
}
