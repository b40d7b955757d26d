/*
 * Wraps a list of device-to-address mappings; the getter returns the stored list itself, null if
 * never set.
 */
package com.sellerex;

import java.util.ArrayList;

public class PartnerUserDeviceMappingLocal {
    ArrayList<PartnerUserDeviceMapping> partnerUserDeviceMappingList;

    public ArrayList<PartnerUserDeviceMapping> getPartnerUserDeviceMappingList() {
        return partnerUserDeviceMappingList;
    }
}
