package com.torbedex.VO;

import java.io.Serializable;

public class RecordSchemaAttributes implements Serializable {
}
