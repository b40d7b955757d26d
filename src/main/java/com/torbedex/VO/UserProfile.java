package com.torbedex.VO;

import java.io.Serializable;

public class UserProfile implements Serializable {
}
