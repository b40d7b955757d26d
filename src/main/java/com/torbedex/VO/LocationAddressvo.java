package com.torbedex.VO;

import java.io.Serializable;

public class LocationAddressvo implements Serializable {
}
