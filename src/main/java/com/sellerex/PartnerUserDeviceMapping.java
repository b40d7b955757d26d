/*
 * Holds one device MAC id and its address, exposed only through getters, with no setters.
 */
package com.sellerex;

import com.torbedex.VO.AddressVO;

public class PartnerUserDeviceMapping {

    String deviceMacId;
    AddressVO address;

    public String getDeviceMacId() {
        return deviceMacId;
    }

    public AddressVO getAddress() {
        return address;
    }

}
